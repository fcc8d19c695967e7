/*
 * Lists TaoCan packages in rows of R.layout.item_pay_record, each with a title, a price, the
 * package's first image and a buy button. Rows are recycled through a ViewHolder kept as the
 * view's tag. Images are shown through ImageLoaders.setsendimg with the path appended to a fixed
 * media host. The buy button starts BuyCountActivity with that package's content, price and combo
 * as extras.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.BuyCountActivity;
import cn.bradalio.ppjy.entity.TaoCan;
import cn.bradalio.ppjy.helper.ImageLoaders;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @description 套餐适配器
 */
public class TaoCanAdapter extends BaseAdapter {

	private List<TaoCan> mList;
	private Context mContext;
	private final ImageLoader imageLoader;

	public TaoCanAdapter(Context context, List<TaoCan> list) {
		this.mContext = context;
		this.mList = list;
		imageLoader = ImageLoader.getInstance();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps the row root's layout params
			// without adding the row to the parent; the list adds it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_record, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTaoCanName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_record);
			holder.btnBuy = (Button) convertView.findViewById(R.id.btnBuyRecord);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(mList.get(position).getTitle());
		// The price is stored in hundredths and shown as a double: 1990 gives "19.9" and 2000
		// gives "20.0".
		holder.tvPrice.setText(mList.get(position).getPrice() / 100.0 + "");
		
		 // Only the first image is shown, so every package needs at least one image or get(0)
		 // throws.
		 String path = mList.get(position).getImages().get(0);
    		ImageLoaders.setsendimg("http://media.example/"+path,holder.ivIcon);  
		
		// The listener captures the final position, so a recycled button opens the package now
		// bound to it; the price extra is the raw stored value, not divided by 100.
		holder.btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BuyCountActivity.class);
				intent.putExtra("content", mList.get(position).getContent());
				intent.putExtra("price",mList.get(position).getPrice());
				intent.putExtra("combo", mList.get(position).getCombo());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvPrice;
		Button btnBuy;
		ImageView ivIcon;
	}
}
