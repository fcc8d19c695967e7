/*
 * Holds the backend's whole data set as public lists and maps that tests can read and write
 * directly. load() decodes each base64 entry of seedFiles into files and then empties seedFiles.
 * It also turns the relative seed values into absolute ones: weekOffset becomes a week number
 * counted since the epoch, and daysAgo plus an HH:mm time becomes epoch milliseconds in the system
 * time zone. Lookup methods scan a list and return the first match or null. newId counts up from
 * lastId, so the first id it gives is 101.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 后端替身（backend stand-in）的全部状态：由 seed.json 载入（学校后台录入的数据），应用的每次写入都改变它。
 * 测试可在请求之间直接读写这些字段。
 */
public class State {
	public List<School> schools = new ArrayList<>();
	public List<Grade> grades = new ArrayList<>();
	public List<Clazz> classes = new ArrayList<>();
	public List<Area> areas = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Baby> babies = new ArrayList<>();
	public List<Audit> audits = new ArrayList<>();
	public List<Article> articles = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public List<Menu> menus = new ArrayList<>();
	public List<Sign> signs = new ArrayList<>();
	public List<Health> healths = new ArrayList<>();
	public List<Device> devices = new ArrayList<>();
	public List<Combo> combos = new ArrayList<>();
	public List<Charge> charges = new ArrayList<>();
	public List<Map<String, String>> payReports = new ArrayList<>();
	public List<Map<String, String>> logs = new ArrayList<>();
	public List<Map<String, String>> advice = new ArrayList<>();
	/** 会话 sid → uid */
	public Map<String, Integer> sessions = new HashMap<>();
	/** 手机号 → 未用的验证码 */
	public Map<String, String> smsCodes = new HashMap<>();
	/** getToken 发出的上传凭证 */
	public Set<String> tokens = new HashSet<>();
	public String version_android;
	public int lastId = 100;
	/** 图片/文件主机上的文件：路径（哈希或 app/tonglian.apk）→ 内容；seed.json 里是 base64 */
	public Map<String, String> seedFiles = new HashMap<>();
	public transient Map<String, byte[]> files = new HashMap<>();

	public static class School {
		public int id;
		public String name, summary, logo, banner;
	}

	public static class Grade {
		public int id, school;
		public String name;
	}

	public static class Clazz {
		public int id, grade;
		public String name, code, time, state;
	}

	public static class Area {
		public int id, school;
		public String name;
	}

	/** role "0" 家长，"2" 园长，"1" 老师（不登录应用，只是联系人和通知作者） */
	public static class User {
		public int uid, school;
		public Integer classId;
		public String phone, password, role, name, headImg;
		/** useInviteCode 用过的邀请码（看视频的解锁） */
		public String inviteCode;
		/** 剩余观看秒数、包时截止（毫秒）；只由已付款的订单增加 */
		public long dueTime, dueDay;
	}

	public static class Baby {
		public int id, owner, sex, relationship, classId, major;
		public long birthday;
		public String name, avatar;
	}

	/** publishAudit 提交的入班申请，等学校审核 */
	public static class Audit {
		public int id, uid, classId;
		public String type, babyName, relation;
		public long time;
	}

	public static class Article {
		public int id, school, ac_type, read, author;
		public String title, content, image;
		public long time;
	}

	public static class Notice {
		public int id, classId, teacher;
		public String content, path;
		public long time;
	}

	/** seed 里 weekOffset 相对本周（0 = 本周），载入时换算成 week */
	public static class Menu {
		public int school, weekOffset;
		public long week;
		public String dish_name;
	}

	/** seed 里 daysAgo + at（HH:mm）换算成 time */
	public static class Sign {
		public int baby, state, daysAgo;
		public String at;
		public long time;
		/** 图片键，用 # 连接 */
		public String images;
	}

	public static class Health {
		public int baby, temperature, daysAgo;
		public String at;
		public long time;
		/** 图片键，用 # 连接 */
		public String path;
	}

	public static class Device {
		public int id, school, area, area_id, read;
		public String type, name, device_uid, password, on_time, off_time;
	}

	public static class Combo {
		/** unit 0：online 小时的观看时间；unit 1：online 天的包时 */
		public int id, unit, online, price;
		public long on_time, off_time;
		public String title, content, paths;
	}

	/** payCameraService 开出的支付凭据（发给支付 SDK 的对象）；只有 Purchases.markPaid 能把它标成已付 */
	public static class Charge {
		public String id, object = "charge", order_no, channel, currency, subject, body, client_ip = "127.0.0.1";
		public int amount;
		public boolean paid, livemode;
		public long created, time_paid;
		public transient int uid, combo, count;
		public transient boolean credited;
	}

	void load() {
		for (Map.Entry<String, String> e : seedFiles.entrySet()) files.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
		seedFiles.clear();
		long week = System.currentTimeMillis() / 604800000L;
		for (Menu m : menus) m.week = week + m.weekOffset;
		for (Sign s : signs) s.time = at(s.daysAgo, s.at);
		for (Health h : healths) h.time = at(h.daysAgo, h.at);
	}

	private static long at(int daysAgo, String hhmm) {
		ZoneId zone = ZoneId.systemDefault();
		return LocalDate.now(zone).minusDays(daysAgo).atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant().toEpochMilli();
	}

	public User user(int uid) {
		for (User u : users) if (u.uid == uid) return u;
		return null;
	}

	public User user(String phone, String role) {
		for (User u : users) if (u.phone.equals(phone) && u.role.equals(role)) return u;
		return null;
	}

	public School school(int id) {
		for (School s : schools) if (s.id == id) return s;
		return null;
	}

	public Grade grade(int id) {
		for (Grade g : grades) if (g.id == id) return g;
		return null;
	}

	public Clazz clazz(int id) {
		for (Clazz c : classes) if (c.id == id) return c;
		return null;
	}

	public Clazz classByCode(String code) {
		for (Clazz c : classes) if (c.code.equalsIgnoreCase(code.trim())) return c;
		return null;
	}

	public int schoolOf(Clazz c) {
		Grade g = grade(c.grade);
		return g == null ? 0 : g.school;
	}

	public Device device(int id) {
		for (Device d : devices) if (d.id == id) return d;
		return null;
	}

	/** 用户当前的宝宝：major 最大的那个 */
	public Baby currentBaby(int uid) {
		Baby best = null;
		for (Baby b : babies) if (b.owner == uid && (best == null || b.major > best.major)) best = b;
		return best;
	}

	/** 应用新建的用户、宝宝、申请、设备等的编号 */
	int newId() {
		return ++lastId;
	}
}
