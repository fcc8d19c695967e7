/*
 * Loads a network image into an ImageView through the shared universal-image-loader, with memory
 * and disk caching on.
 */
package cn.bradalio.ppjy.helper;

import android.widget.ImageView;

import cn.bradalio.ppjy.utils.ToolImage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络图片显示
 */
public class ImageLoaders {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * 把url的图片显示到imageView上
	 */
	public static void setsendimg(String url, ImageView imageView) {
		// initImageLoader sets the loader up on first use, so callers need no separate init; the
		// one options object is shared by every call.
		ToolImage.initImageLoader(imageView.getContext()).displayImage(url, imageView, options);
	}
}
