/*
 * Returns a not-yet-created .jpg file named after the current time in milliseconds, inside a
 * myheader folder on external storage.
 */
package cn.bradalio.ppjy.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 拍照保存的图片文件，位于/sdcard/myheader/
	 */
	public static File getImageFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "myheader");
		if (!dir.exists()) {
			// The folder is created on demand; two calls in the same millisecond get the same
			// file.
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
