/*
 * Keeps rows as maps in its own list, filled by addItem and emptied by clear. Neither call
 * notifies the view, so notifyDataSetChanged is needed afterwards to refresh the list. Subclasses
 * supply getView.
 */
package cn.bradalio.ppjy.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以Map为一行数据的列表适配器，子类只需实现getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public void addItem(Map<String, Object> item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
