/*
 * SQLite helper for one database per account. onCreate makes every table at version 1, and each
 * other method opens the writable database, runs one statement or a short delete-then-insert
 * sequence, and closes it. Single-row tables (users, babyInfo, schoolBanner, schoolInfo) are
 * replaced by deleting and then inserting. Keyed tables are updated by device uid, id, class or
 * year and month. Callers choose between add and update themselves: add methods only insert, and
 * keyed update methods change no row when the key is absent.
 */
package cn.bradalio.ppjy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

import cn.bradalio.ppjy.entity.NewsEntity;
import cn.bradalio.ppjy.entity.SchoolInfo;

/**
 * 本地数据库，每个账号（手机号+角色）一个库。
 * 各表第0列为_id，调用方按列号读取，列的顺序不能改。
 */
public class DatabaseManager extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade is empty, so raising it changes no table.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseManager(Context context, String dbName) {
		// A null factory uses the default cursor; the file name comes from the caller, one per
		// account.
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 登录账号，只有一行
		db.execSQL("create table users (_id integer primary key autoincrement, user_name text, password text, "
				+ "role text, name text, email text, headImg text, school text, uid text)");
		// 聊天好友的昵称和头像
		db.execSQL("create table chatUser (_id integer primary key autoincrement, chat_id text unique, "
				+ "nick text, avatar text)");
		// 当前宝宝，只有一行
		db.execSQL("create table babyInfo (_id integer primary key autoincrement, name text, sex integer, "
				+ "birthday integer, relationship integer, className text, gradeName text, schoolName text, avatar text)");
		// Each banner table stores only banner text; addSchoolBanner keeps schoolBanner at one
		// row.
		db.execSQL("create table schoolBanner (_id integer primary key autoincrement, banner text)");
		db.execSQL("create table kanBaoBaoBanner (_id integer primary key autoincrement, banner text)");
		db.execSQL("create table familyBanner (_id integer primary key autoincrement, banner text)");
		db.execSQL("create table schoolInfo (_id integer primary key autoincrement, name text, logo text, summary text)");
		// 校园公告
		db.execSQL("create table schoolAnno (_id integer primary key autoincrement, id integer, ac_type integer, "
				+ "title text, content text, count integer, author integer, imgPath text, time text)");
		// 签到和健康数据：每月一行，存服务器返回的原始json
		db.execSQL("create table sign (_id integer primary key autoincrement, json text, year integer, month integer)");
		// Sign and health rows are keyed by year and month: the update methods rewrite the row for
		// that pair, and the add methods always add another row.
		db.execSQL("create table health (_id integer primary key autoincrement, json text, year integer, month integer)");
		// 学校摄像机
		db.execSQL("create table querydevicebytype (_id integer primary key autoincrement, id integer, name text, "
				+ "device_uid text, area_id integer, area integer, gradeId integer, gradeName text, className text, "
				+ "password text, on_time text, off_time text, read integer, snapshot blob, camera_channel integer, "
				+ "event_notification integer)");
		// 家庭摄像机
		db.execSQL("create table device (_id integer primary key autoincrement, dev_nickname text, dev_uid text, "
				+ "dev_name text, dev_pwd text, view_acc text, view_pwd text, event_notification integer, "
				+ "camera_channel integer)");
		// id is text here while the other id columns are integers; updateGradeById matches on it.
		db.execSQL("create table gradeQueryAll (_id integer primary key autoincrement, id text, name text)");
		// The class column holds the class id that updateClassById matches on.
		db.execSQL("create table classQuery (_id integer primary key autoincrement, name text, class integer, "
				+ "grade integer, time text, state text)");
		db.execSQL("create table areaQueryAll (_id integer primary key autoincrement, id integer, name text)");
		db.execSQL("create table userGradeInfo (_id integer primary key autoincrement, id integer, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Shared by the single-statement methods. The varargs become the bind array, so values go into
	 * ? placeholders rather than into the SQL text.
	 */
	private void exec(String sql, Object... args) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
		// The handle is closed after each statement, so every call opens the database again.
		db.close();
	}

	/**
	 * Returns an open readable handle that this method does not close; the caller reads from it
	 * and closes it.
	 */
	public SQLiteDatabase queryUser() {
		return getReadableDatabase();
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		// Null data throws on data.length; decodeByteArray returns null for bytes that are not an
		// image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
		return out.toByteArray();
	}

	/* ---------- users ---------- */

	public void addUser(String phone, String password, String role) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first keeps users at one row, which the updates below rely on because they have
		// no where clause.
		db.execSQL("delete from users");
		db.execSQL("insert into users (user_name, password, role) values (?, ?, ?)",
				new Object[] { phone, password, role });
		db.close();
	}

	public void updatePassword(String password) {
		// Changes every row in users, which is at most one, since addUser is the only insert.
		exec("update users set password = ?", password);
	}

	public void updateUserPassword(String password) {
		// Same statement as updatePassword.
		exec("update users set password = ?", password);
	}

	public void updateUserAccount(String phone, String password, String role) {
		// This overload rewrites the login fields; the one-argument form below changes only the
		// display name.
		exec("update users set user_name = ?, password = ?, role = ?", phone, password, role);
	}

	public void updateUserAccount(String name) {
		exec("update users set name = ?", name);
	}

	public void updateUserInfo(String name, String email, String headImg) {
		exec("update users set name = ?, email = ?, headImg = ?", name, email, headImg);
	}

	public void updateUserSchoolAndUid(String school, String uid) {
		exec("update users set school = ?, uid = ?", school, uid);
	}

	public void updateChatIconAndNickName(String nick, String avatar, String chatId) {
		// chat_id is unique, so a known id has its row replaced (with a new _id) rather than
		// duplicated. The bind order differs from the parameter order.
		exec("insert or replace into chatUser (chat_id, nick, avatar) values (?, ?, ?)", chatId, nick, avatar);
	}

	/* ---------- 宝宝 ---------- */

	public void addBabyInfo(String name, int sex, String birthday, int relationship, String className,
			String gradeName, String schoolName, String avatar) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first keeps babyInfo at one row, which updateBabyInfo changes without a where
		// clause.
		db.execSQL("delete from babyInfo");
		// The birthday string goes into an integer column; column affinity stores it as an integer
		// when it is numeric.
		db.execSQL("insert into babyInfo (name, sex, birthday, relationship, className, gradeName, schoolName, avatar) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { name, sex, birthday, relationship, className, gradeName, schoolName, avatar });
		db.close();
	}

	public void updateBabyInfo(String name, int sex, String birthday, int relationship, String className,
			String gradeName, String schoolName, String avatar) {
		exec("update babyInfo set name = ?, sex = ?, birthday = ?, relationship = ?, className = ?, gradeName = ?, "
				+ "schoolName = ?, avatar = ?", name, sex, birthday, relationship, className, gradeName, schoolName, avatar);
	}

	/* ---------- 学校 ---------- */

	public void addSchoolBanner(String banner) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from schoolBanner");
		db.execSQL("insert into schoolBanner (banner) values (?)", new Object[] { banner });
		db.close();
	}

	/**
	 * Closes the handle passed in, so the caller cannot use it afterwards.
	 */
	public void removeKanBaoBaoBanner(SQLiteDatabase db) {
		db.execSQL("delete from kanBaoBaoBanner");
		db.close();
	}

	public void addSchoolInfo(SchoolInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from schoolInfo");
		db.execSQL("insert into schoolInfo (name, logo, summary) values (?, ?, ?)",
				new Object[] { info.name, info.logo, info.summary });
		db.close();
	}

	/**
	 * 保存校园公告，替换原有的
	 */
	public void updateShoolAnno(List<NewsEntity> list) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction covers the delete and all inserts: if an insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back the delete too. An
		// empty list leaves the table empty.
		db.beginTransaction();
		try {
			db.execSQL("delete from schoolAnno");
			for (NewsEntity news : list) {
				db.execSQL("insert into schoolAnno (id, ac_type, title, content, count, author, imgPath, time) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { news.getId(), news.getAc_type(), news.getTitle(), news.getContent(),
								news.getCount(), news.getAuthor(), news.getImgPath(), news.getTime() });
			}
			db.setTransactionSuccessful();
		} finally {
			// Runs even when an exception is thrown, so the transaction always ends and the handle
			// is closed.
			db.endTransaction();
			db.close();
		}
	}

	/* ---------- 签到、健康 ---------- */

	public void addSign(String json, int year, int month) {
		// No constraint stops a second row for the same year and month.
		exec("insert into sign (json, year, month) values (?, ?, ?)", json, year, month);
	}

	public void updateSign(String json, int year, int month) {
		exec("update sign set json = ? where year = ? and month = ?", json, year, month);
	}

	public void addHealth(String json, int year, int month) {
		exec("insert into health (json, year, month) values (?, ?, ?)", json, year, month);
	}

	public void updateHealth(String json, int year, int month) {
		exec("update health set json = ? where year = ? and month = ?", json, year, month);
	}

	/* ---------- 学校摄像机 ---------- */

	public void addDevByType(String id, String name, String device_uid, int area_id, int area, int gradeId,
			String gradeName, String className, String password, String on_time, String off_time, int read,
			int camera_channel, int event_notification) {
		// id arrives as a String and is bound into an integer column.
		exec("insert into querydevicebytype (id, name, device_uid, area_id, area, gradeId, gradeName, className, "
				+ "password, on_time, off_time, read, camera_channel, event_notification) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, name, device_uid, area_id, area, gradeId,
				gradeName, className, password, on_time, off_time, read, camera_channel, event_notification);
	}

	/**
	 * Matches on device_uid, so this method never changes the uid; it is bound last to fill the
	 * where placeholder.
	 */
	public void updateDevByUID(String id, String name, String device_uid, int area_id, int area, int gradeId,
			String gradeName, String className, String password, String on_time, String off_time, int read,
			int camera_channel, int event_notification) {
		exec("update querydevicebytype set id = ?, name = ?, area_id = ?, area = ?, gradeId = ?, gradeName = ?, "
				+ "className = ?, password = ?, on_time = ?, off_time = ?, read = ?, camera_channel = ?, "
				+ "event_notification = ? where device_uid = ?", id, name, area_id, area, gradeId, gradeName,
				className, password, on_time, off_time, read, camera_channel, event_notification, device_uid);
	}

	public void updateDevByUID(String uid, int eventNotification) {
		// Changes only the notification flag of the matching camera.
		exec("update querydevicebytype set event_notification = ? where device_uid = ?", eventNotification, uid);
	}

	public void updateDevAreaByUID(String uid, int classId, int areaId, int gradeId, String gradeName,
			String className) {
		// classId is stored in area_id and areaId in area.
		exec("update querydevicebytype set area_id = ?, area = ?, gradeId = ?, gradeName = ?, className = ? "
				+ "where device_uid = ?", classId, areaId, gradeId, gradeName, className, uid);
	}

	public void updateDevPswByUID(String uid, String password) {
		exec("update querydevicebytype set password = ? where device_uid = ?", password, uid);
	}

	public void updateDevNickNameByUID(String uid, String name) {
		exec("update querydevicebytype set name = ? where device_uid = ?", name, uid);
	}

	public void updateDevByTypeSnapshotByUID(String uid, byte[] snapshot) {
		// The byte array is bound as a blob; getByteArrayFromBitmap produces it and
		// getBitmapFromByteArray reads it back.
		exec("update querydevicebytype set snapshot = ? where device_uid = ?", snapshot, uid);
	}

	public void removeDeviceByTypeByUID(String uid) {
		exec("delete from querydevicebytype where device_uid = ?", uid);
	}

	/* ---------- 家庭摄像机 ---------- */

	public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd, String view_acc,
			String view_pwd, int event_notification, int camera_channel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", dev_nickname);
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", camera_channel);
		SQLiteDatabase db = getWritableDatabase();
		// insert returns the new row id, or -1 when the insert fails.
		long id = db.insert("device", null, values);
		db.close();
		return id;
	}

	public void updateDeviceInfoByUID(String dev_uid, String dev_nickname) {
		exec("update device set dev_nickname = ? where dev_uid = ?", dev_nickname, dev_uid);
	}

	public void removeAllDevice() {
		// Removes every home camera.
		exec("delete from device");
	}

	/* ---------- 年级、班级、公共区 ---------- */

	public void addGrade(String id, String name) {
		exec("insert into gradeQueryAll (id, name) values (?, ?)", id, name);
	}

	public void updateGradeById(String id, String name) {
		exec("update gradeQueryAll set name = ? where id = ?", name, id);
	}

	public void addClassQuery(String name, int classId, int grade, String time, String state) {
		exec("insert into classQuery (name, class, grade, time, state) values (?, ?, ?, ?, ?)", name, classId,
				grade, time, state);
	}

	public void updateClassById(String name, int classId, int grade, String time, String state) {
		// Matches on the class column, so the class id itself is not changed; it is bound last.
		exec("update classQuery set name = ?, grade = ?, time = ?, state = ? where class = ?", name, grade, time,
				state, classId);
	}

	public void addPublicAll(int id, String name) {
		exec("insert into areaQueryAll (id, name) values (?, ?)", id, name);
	}

	public void updatePublicAll(int id, String name) {
		// Renames the public area whose id matches; other rows are untouched.
		exec("update areaQueryAll set name = ? where id = ?", name, id);
	}
}
