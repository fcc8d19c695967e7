/*
 * Public-field record of one class notice: its id, time, text, teacher uid, name, headImg and
 * attached ImageInfo list.
 */
package cn.bradalio.ppjy.entity;

import java.util.ArrayList;

/**
 * 班级通知
 */
public class GradeNotificInfo {
	public int id;
	/** 发布时间（毫秒） */
	public long time;
	public String content;
	/** 发布老师的uid */
	public String teacher;
	public String name;
	public String headImg;
	public ArrayList<ImageInfo> images;
}
