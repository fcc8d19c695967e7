/*
 * A RadioGroup that draws an icon bitmap centred horizontally at its top edge, then lets the
 * group's own drawing run on a canvas shifted down. The two-argument constructor used by layout
 * inflation loads a default drawable, and setIcon swaps the bitmap and requests a redraw.
 */
package cn.bradalio.ppjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import cn.bradalio.ppjy.R;

public class ImageTextRadioButton extends RadioGroup {
	private Bitmap bitmap;
	private String bottomTitle;
	private int r_id = 0;

	public ImageTextRadioButton(Context context) {
		super(context);
	}

	public ImageTextRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		r_id = R.drawable.icon_right;
		bitmap = BitmapFactory.decodeResource(getResources(), r_id);
		// ViewGroups skip onDraw by default, so without this the icon would never be painted.
		setWillNotDraw(false);
	}

	public void setIcon(int id) {
		bitmap = BitmapFactory.decodeResource(getResources(), id);
		setWillNotDraw(false);
		invalidate();
	}

	public void setText(int id) {
		bottomTitle = getResources().getString(id);
	}

	public void setText(String s) {
		bottomTitle = s;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Icon centered horizontally at the top, children drawn shifted below it
		int left = (getMeasuredWidth() - bitmap.getWidth()) / 2;
		int top = 0;
		canvas.drawBitmap(bitmap, left, top, null);
		// With a measured height of 100 this shifts later drawing down by 45 pixels.
		canvas.translate(0, getMeasuredHeight() / 2 - 5);
		super.onDraw(canvas);
	}

}
