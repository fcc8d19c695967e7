/*
 * Empties cache directories by recursively deleting everything inside them, while the directory
 * itself stays in place.
 */
package cn.bradalio.ppjy.helper;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除自定义目录下的文件
	 */
	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除目录下的所有内容，目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		// A null path, a missing path or a plain file all return here, so nothing outside a
		// directory is touched.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		// listFiles gives null when the directory cannot be read, which quietly ends this level.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			// Children go first because File.delete only removes a directory once it is empty; a
			// file that cannot be deleted stays and the loop moves on.
			deleteFilesByDirectory(item);
			item.delete();
		}
	}
}
