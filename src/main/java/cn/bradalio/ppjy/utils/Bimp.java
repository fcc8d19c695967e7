/*
 * Holds the selected Bitmaps in one static list shared across the whole process.
 */
package cn.bradalio.ppjy.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 已选择的图片
 */
public class Bimp {
	public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
}
