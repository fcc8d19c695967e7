/*
 * Supplies second-level area choices for single selection. Each row is itself a CheckedTextView
 * whose text is the entry's name. The tick comes from the ListView's single-choice mode, not from
 * this adapter.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.ClassAreaBean;

import java.util.ArrayList;

/**
 * 区域选择的第二级：年级的班级或公共区，单选（行为CheckedTextView，由ListView的单选模式勾选）
 */
public class SortDevAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ClassAreaBean> list;

	public SortDevAdapter(Context context, ArrayList<ClassAreaBean> list) {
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
			// The cast below requires the layout's root view to be a CheckedTextView.
			convertView = inflater.inflate(R.layout.item_grade_adddevice, parent, false);
		}
		((CheckedTextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
