/*
 * Lists the devices found by a local network search, one row per SearchLanInfo showing its UID.
 * The list is held by reference, so calling notifyDataSetChanged after adding results refreshes
 * the rows.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.SearchLanInfo;

import java.util.List;

/**
 * 局域网搜索到的设备列表，每行显示设备UID
 */
public class SearchLanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchLanInfo> list;

	public SearchLanAdapter(Context context, List<SearchLanInfo> list) {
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
			// A recycled row is reused as is; only its text changes.
			convertView = inflater.inflate(R.layout.item_searchlan, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getUID());
		return convertView;
	}
}
