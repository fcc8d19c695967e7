/*
 * Draws the image inside a circle, cropped around its centre. The bitmap is scaled until its
 * shorter side fills the circle's diameter. A matrix centres it in the padded area, and a shader
 * paints it onto the circle. If the drawable is not a BitmapDrawable, the bitmap is null or empty,
 * or the padded area has no size, the view falls back to ImageView's normal drawing.
 */
package cn.bradalio.ppjy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片居中裁剪后画在圆内
 */
public class RoundImageView extends ImageView {
	/**
	 * Both the paint and the matrix are reused on every draw; each draw only resets the matrix and
	 * installs a new shader on the paint.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// The circle uses the shorter side of the padded area, so it fits entirely inside it.
		float diameter = Math.min(width, height);
		// Taking the larger ratio covers the circle in both directions. For a 200x100 bitmap and
		// an 80-pixel diameter, max(0.4, 0.8) = 0.8 gives 160x80, and the overflowing width is cut
		// off by the circle.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		matrix.setScale(scale, scale);
		// This moves the scaled bitmap's centre onto the circle's centre. For the 160x80 case with
		// centre (40, 40), the offset is (-40, 0).
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
