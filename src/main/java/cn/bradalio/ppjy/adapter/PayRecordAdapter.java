/*
 * Lists purchase records by name and price. It reuses the shared purchase-item layout, hides its
 * icon and buy button once when a row is inflated, and caches the two text views in a ViewHolder
 * tag for recycled rows.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.RecodeBean;

import java.util.List;

/**
 * 购买记录适配器：每行一条记录（套餐名、价格）
 */
public class PayRecordAdapter extends BaseAdapter {

	private List<RecodeBean> mList;
	private Context mContext;

	public PayRecordAdapter(Context context, List<RecodeBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_record, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvTaoCanName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_record);
			// 记录行不显示套餐图片和购买按钮
			convertView.findViewById(R.id.iv_icon_buy).setVisibility(View.GONE);
			convertView.findViewById(R.id.btnBuyRecord).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mList.get(position).getName());
		// Concatenating with "" turns whatever getPrice returns into text before it is shown.
		holder.tvPrice.setText(mList.get(position).getPrice() + "");
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvPrice;
	}
}
