/*
 * Public-field record of one notice image: its key and pixel size. toString returns just the key.
 */
package cn.bradalio.ppjy.entity;

/**
 * 通知中的图片
 */
public class ImageInfo {
	/** 图片key */
	public String url;
	public int width;
	public int height;

	@Override
	public String toString() {
		return url;
	}
}
