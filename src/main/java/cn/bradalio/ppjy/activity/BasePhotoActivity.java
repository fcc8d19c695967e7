/*
 * Lets a screen choose an avatar. Tapping one of three header views opens PopPhoto, and its camera
 * or gallery result is passed to the system crop action. The crop result is decoded into bitmap
 * and mClipImagePath. Subclasses read these fields after super.onActivityResult returns; they
 * change only when a crop succeeds and its file decodes.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.menu.PopPhoto;
import cn.bradalio.ppjy.utils.FileUtils;

import java.io.File;

/**
 * 带头像设置的页面：点头像弹出拍照/图库，选好后裁剪，
 * 裁剪完成(请求码3)时bitmap和mClipImagePath已经填好，子类再显示和上传
 */
public class BasePhotoActivity extends BaseActivity {
	// 裁剪后的头像
	protected Bitmap bitmap;
	// 裁剪后头像的文件路径，上传用
	protected String mClipImagePath;
	// 裁剪输出的文件
	private File mClipFile;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_icon:
		case R.id.head:
		case R.id.avatar:
			new PopPhoto(this, v).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return here and leave bitmap and mClipImagePath unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PopPhoto.IMAGE_TAKE_PIC_RESULT:
			// 拍照完成，裁剪拍下的文件
			if (PopPhoto.mImageFile != null) {
				clipPhoto(Uri.fromFile(PopPhoto.mImageFile));
			}
			break;
		case PopPhoto.IMAGE_PIC_LIB_RESULT:
			// 图库选图完成，裁剪选中的图片
			if (data != null && data.getData() != null) {
				clipPhoto(data.getData());
			}
			break;
		case PopPhoto.IMAGE_CLIP_PIC_RESULT:
			// 裁剪完成，读出裁剪后的图片
			if (mClipFile != null) {
				// decodeFile returns null for a missing or unreadable file. In that case
				// mClipImagePath keeps its previous value.
				bitmap = BitmapFactory.decodeFile(mClipFile.getPath());
				if (bitmap != null) {
					mClipImagePath = mClipFile.getPath();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 调用系统裁剪，正方形，输出到/sdcard/myheader/下的文件
	 */
	private void clipPhoto(Uri uri) {
		File file = FileUtils.getImageFile();
		// The crop output sits beside FileUtils.getImageFile's file with a "clip_" prefix, so
		// a.jpg gives clip_a.jpg. mClipFile must be set before the crop starts because
		// onActivityResult reads it.
		mClipFile = new File(file.getParentFile(), "clip_" + file.getName());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// With return-data false, the 1:1, 300x300 result is written to the EXTRA_OUTPUT file
		// instead of being returned in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mClipFile));
		startActivityForResult(intent, PopPhoto.IMAGE_CLIP_PIC_RESULT);
	}
}
