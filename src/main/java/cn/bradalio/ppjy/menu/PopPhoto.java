/*
 * Shows a bottom popup that lets the user take a photo or pick one from the gallery. Both choices
 * start an activity for result on the given Activity, which must handle the request codes below in
 * onActivityResult. Any click in the popup closes it, including cancel and the background. The
 * camera path stores its target file in the static mImageFile, so the result handler can read the
 * saved photo from there.
 */
package cn.bradalio.ppjy.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.PopupWindowHelper;
import cn.bradalio.ppjy.utils.FileUtils;

import java.io.File;

public class PopPhoto implements View.OnClickListener{
	//拍照
	public static final int IMAGE_TAKE_PIC_RESULT = 1;
	/**
	 * The camera result returns with code 1 and a gallery pick with code 2. Code 3 is for a crop
	 * result, and nothing in this class starts that step.
	 */
	public static final int IMAGE_PIC_LIB_RESULT = 2;
	//裁剪
	public static final int IMAGE_CLIP_PIC_RESULT = 3;
	private Activity context;
	private View view;
	private PopupWindowHelper popupHelper;
	//原始文件
	public static File mImageFile;
	
	public PopPhoto(Activity context,View view) {
		this.context = context;
		// view is the anchor handed to showFromBottom, not the popup's content.
		this.view = view;
		View pop = initView();
		popupHelper = new PopupWindowHelper(pop);
	}
	
	private View initView() {
		View view = context.getLayoutInflater().inflate(R.layout.pop_takephoto, null);
		view.findViewById(R.id.pop).setOnClickListener(this);
		view.findViewById(R.id.ll_takePhoto).setOnClickListener(this);
		view.findViewById(R.id.ll_location).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_location:
			//打开图库
			openPhotoLib();
			break;
		case R.id.ll_takePhoto:
			//拍照
			takePhoto();
			break;
		default:
			break;
		}
		// This runs after every case, so the popup closes even for cancel or a tap outside the two
		// options.
		popupHelper.dismiss();
	}
	
	public void show(){
		popupHelper.showFromBottom(view);
	}
	
	//获取到原始文件
	private void takePhoto(){
		mImageFile = FileUtils.getImageFile();
		Uri imageFileUri = Uri.fromFile(mImageFile);
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT makes the camera app write the full image into mImageFile instead of
		// returning only a small bitmap in the result.
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		context.startActivityForResult(getImageByCamera, IMAGE_TAKE_PIC_RESULT);
	}
	//打开图库
	private void openPhotoLib(){
		// The pick result's data holds the content Uri of the chosen image.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		context.startActivityForResult(intent, IMAGE_PIC_LIB_RESULT);
	}
}
