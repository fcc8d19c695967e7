/*
 * Binds a list of BabyInfo records to rows of R.layout.item_baby_list. getView reuses recycled
 * rows through a ViewHolder kept as the view's tag, then fills the name, school, grade and class
 * text. It loads the avatar through the image loader built in the constructor, using a girl or boy
 * placeholder chosen by sex. Only the first row shows the current-baby marker.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * @description 所有宝贝信息的适配器
 * 
 */
public class BabyListAdapter extends BaseAdapter {

	private ArrayList<BabyInfo> list;
	private Context mContext;

	private final ImageLoader imagelLoader;

	public BabyListAdapter(Context context, ArrayList<BabyInfo> list) {
		this.mContext = context;
		this.list = list;
		// The loader is built once from this adapter's context and serves every avatar request
		// made in getView.
		imagelLoader = ToolImage.initImageLoader(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null parent, the layout params declared on the row layout's root are ignored
			// when it is inflated.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baby_list, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.icon);

			holder.tvAudit = (TextView) convertView.findViewById(R.id.tvAudit);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvSchoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
			holder.tvGradeName = (TextView) convertView.findViewById(R.id.tvGradeName);
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tvClasslName);
			holder.tvCurrentBaby = (TextView) convertView.findViewById(R.id.tvCurrentBaby);

			// The holder is stored as the tag so a recycled convertView skips the findViewById
			// lookups; the else branch relies on every row having been tagged here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyInfo babyInfo = list.get(position);
		holder.tvName.setText(babyInfo.getName());
		// School and grade get a trailing comma, so the three views read as "school, grade, class"
		// in sequence.
		holder.tvSchoolName.setText(babyInfo.getSchoolName() + ",");
		holder.tvGradeName.setText(babyInfo.getGradeName() + ",");
		holder.tvClassName.setText(babyInfo.getClassName());

		// Sex 0 selects the girl drawable; any other value selects the boy drawable. The same
		// drawable is passed for all three fade options, and the avatar path is appended to a
		// fixed media host.
		if (babyInfo.getSex() == 0) {
			imagelLoader.displayImage("http://media.example/" + babyInfo.getAvatar(), holder.ivImg, ToolImage.getFadeOptions(R.drawable.icon_pic_girl,
					R.drawable.icon_pic_girl, R.drawable.icon_pic_girl));
		} else {
			imagelLoader.displayImage("http://media.example/" + babyInfo.getAvatar(), holder.ivImg, ToolImage.getFadeOptions(R.drawable.icon_pic_boy,
					R.drawable.icon_pic_boy, R.drawable.icon_pic_boy));
		}
		// Visibility is set in both branches because recycled rows keep the state of their last
		// position; index 0 alone is marked, so the list must put the current baby first.
		if (position == 0) {
			holder.tvCurrentBaby.setVisibility(View.VISIBLE);
		} else {
			holder.tvCurrentBaby.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivImg;
		TextView tvAudit;
		TextView tvName;
		TextView tvSchoolName;
		TextView tvGradeName;
		TextView tvClassName;
		TextView tvCurrentBaby;
	}
}
