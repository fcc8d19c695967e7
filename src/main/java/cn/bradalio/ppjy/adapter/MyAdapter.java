/*
 * Supplies first-level area choices to a list, one row per GradeBean showing its grade name. The
 * list is held by reference, and rows reuse convertView but look up the text view on every call.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.GradeBean;

import java.util.List;

/**
 * 区域选择的第一级：年级、公共区、未定义
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GradeBean> list;

	public MyAdapter(Context context, List<GradeBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row.
			convertView = inflater.inflate(R.layout.item_area_fir, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getGradeName());
		return convertView;
	}
}
