/*
 * Feeds a ListView with pending baby entries: each new row inflates the audit-item layout once,
 * keeps its two text views in a ViewHolder stored as the row's tag, and every call rebinds the
 * name and relation for the requested position.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.AuditBabyInfo;

import java.util.ArrayList;

/**
 * 
 * @description 待审核宝宝（入班申请）的适配器
 * 
 */
public class BabyAuditListAdapter extends BaseAdapter {

	/**
	 * Kept by reference as passed in, so changes made by the caller appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<AuditBabyInfo> list;
	private Context mContext;

	public BabyAuditListAdapter(Context context, ArrayList<AuditBabyInfo> list) {
		this.mContext = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audit_baby, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvRelationship = (TextView) convertView.findViewById(R.id.tv_relationship);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on both new and recycled rows, so a reused row never keeps another
		// entry's name.
		AuditBabyInfo info = list.get(position);
		holder.tvName.setText(info.getName());
		holder.tvRelationship.setText(info.getRelation());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvRelationship;
	}
}
