/*
 * Mirrors the BaseAdapter methods for count, item, id and view, and adds getData, which takes a
 * view and a position.
 */
package cn.bradalio.ppjy.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ICoverFlowAdapter {
	
	 public int getCount();
	 
     public Object getItem(int i);

     public long getItemId(int i);

     public View getView(int i, View view, ViewGroup viewgroup);
     
     
     public void getData(View view,int i);
}
