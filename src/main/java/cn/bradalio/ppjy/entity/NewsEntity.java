/*
 * Record of one article, filled either through its setters or by getNewsEntitysFronDB. That method
 * reads every row of the local schoolAnno table into a list in _id order. Each call opens its own
 * DatabaseManager and closes the cursor and then the database before returning.
 */
package cn.bradalio.ppjy.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;

/**
 * 文章（校园公告等）
 */
public class NewsEntity {
	private int id;
	private int ac_type;
	/** 阅读数 */
	private int count;
	/** 作者uid */
	private int author;
	private String title;
	private String content;
	private String imgPath;
	/** 发布时间（毫秒） */
	private String time;

	/**
	 * 读取本地保存的校园公告
	 */
	public static List<NewsEntity> getNewsEntitysFronDB(Context context) {
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		DatabaseManager manager = new DatabaseManager(context, TApplication.db_name);
		SQLiteDatabase db = manager.getReadableDatabase();
		// Column positions are looked up by name on each row, so the column order of select * does
		// not matter. An empty table returns an empty list.
		Cursor cursor = db.rawQuery("select * from schoolAnno order by _id", null);
		while (cursor.moveToNext()) {
			NewsEntity news = new NewsEntity();
			news.id = cursor.getInt(cursor.getColumnIndex("id"));
			news.ac_type = cursor.getInt(cursor.getColumnIndex("ac_type"));
			news.title = cursor.getString(cursor.getColumnIndex("title"));
			news.content = cursor.getString(cursor.getColumnIndex("content"));
			news.count = cursor.getInt(cursor.getColumnIndex("count"));
			news.author = cursor.getInt(cursor.getColumnIndex("author"));
			news.imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
			news.time = cursor.getString(cursor.getColumnIndex("time"));
			list.add(news);
		}
		// The entities hold their own copies of the row values, so the list stays usable after the
		// cursor and database are closed.
		cursor.close();
		db.close();
		return list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAc_type() {
		return ac_type;
	}

	public void setAc_type(int ac_type) {
		this.ac_type = ac_type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAuthor() {
		return author;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
