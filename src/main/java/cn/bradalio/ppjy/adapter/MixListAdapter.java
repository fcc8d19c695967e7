/*
 * Binds class notices to list rows. Each row shows the author's avatar, name, formatted time and
 * text, then rebuilds a strip of image views sized from the activity's screen width. A delete icon
 * appears only when the signed-in user equals the notice's teacher. Clicks on it pass the row
 * position to the ClickDelListener given through setClickDeleteListener. The adapter casts its
 * Context to GradeNotificationActivity and reads that activity's Width and userUid fields on every
 * getView.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.GradeNotificationActivity;
import cn.bradalio.ppjy.entity.GradeNotificInfo;
import cn.bradalio.ppjy.entity.ImageInfo;
import cn.bradalio.ppjy.helper.ClickDelListener;
import cn.bradalio.ppjy.helper.ImageLoaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 班级通知列表：作者头像、姓名、时间、文字和配图，自己发的通知显示删除图标
 */
public class MixListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GradeNotificInfo> list;
	private ClickDelListener clickDelListener;
	/**
	 * One formatter is shared by all rows; time is read as epoch milliseconds through new
	 * Date(long).
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MixListAdapter(Context context, ArrayList<GradeNotificInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setClickDeleteListener(ClickDelListener clickDelListener) {
		this.clickDelListener = clickDelListener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mix_view, parent, false);
		}
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvContent = (TextView) convertView.findViewById(R.id.msg);
		LinearLayout llImages = (LinearLayout) convertView.findViewById(R.id.ll);
		ImageView ivDel = (ImageView) convertView.findViewById(R.id.del);

		GradeNotificInfo info = list.get(position);
		// The stored relative path is prefixed with the image host before loading.
		ImageLoaders.setsendimg("http://img.example/" + info.headImg, ivHead);
		tvName.setText(info.name);
		tvTime.setText(sdf.format(new Date(info.time)));
		tvContent.setText(info.content);

		// 配图：每行最多三张，按屏幕宽度缩小
		GradeNotificationActivity activity = (GradeNotificationActivity) context;
		// Old image views must be removed first because convertView is recycled; without this,
		// images from earlier rows would pile up.
		llImages.removeAllViews();
		if (info.images != null) {
			for (ImageInfo image : info.images) {
				// Entries with a null or empty url are skipped and add no view.
				if (image.url == null || image.url.length() == 0) {
					continue;
				}
				// The image's own width is capped at a third of Width, and the height keeps its
				// ratio. For example, a 600×400 image with Width 900 gives size 300 and height
				// 300*400/600 = 200, rounded down by integer division.
				int size = (int) Math.min(image.width, activity.Width / 3);
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				llImages.addView(iv, new LinearLayout.LayoutParams(size, size * image.height / image.width));
				ImageLoaders.setsendimg("http://img.example/" + image.url, iv);
			}
		}

		// 只能删除自己发的通知
		if (activity.userUid.equals(info.teacher)) {
			// Both branches set visibility and the listener, so a recycled row never keeps another
			// row's delete state.
			ivDel.setVisibility(View.VISIBLE);
			ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon can be shown before any listener is set; clicks then do nothing.
					if (clickDelListener != null) {
						// position is captured when the row is bound, and the listener is replaced
						// on each bind, so it always reports the row currently shown.
						clickDelListener.ClickDate(position);
					}
				}
			});
		} else {
			ivDel.setVisibility(View.GONE);
			ivDel.setOnClickListener(null);
		}
		return convertView;
	}
}
