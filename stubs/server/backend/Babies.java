package backend;

import backend.Server.Call;
import backend.Server.Fail;
import backend.Server.Handler;

import static backend.Server.list;
import static backend.Server.map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 后端替身（backend stand-in）：宝宝——邀请码、入班申请、宝宝资料与列表、当前宝宝、头像、签到与健康记录。
 */
final class Babies {

	private Babies() {
	}

	static void register(Map<String, Handler> r) {
		r.put("useInviteCode", c -> {
			if (Server.state().classByCode(c.need("class")) == null) throw new Fail(1030, "邀请码无效");
			c.user.inviteCode = c.get("class").trim();
			return list();
		});
		r.put("publishAudit", Babies::publishAudit);
		r.put("queryBabyProfile", c -> {
			List<Object> data = list();
			State.Baby b = Server.state().currentBaby(c.user.uid);
			if (b != null) data.add(baby(b));
			return data;
		});
		r.put("queryAllBabyInfo", Babies::all);
		r.put("setCurrentBaby", c -> {
			State.Baby b = own(c, c.needInt("baby"));
			b.major = Server.state().currentBaby(c.user.uid).major + 1;
			return list();
		});
		r.put("removeBaby", c -> {
			Server.state().babies.remove(own(c, c.needInt("baby")));
			return list();
		});
		r.put("setBabyPhoto", c -> {
			State s = Server.state();
			State.Baby b = s.currentBaby(c.user.uid);
			for (State.Baby o : s.babies) {
				if (o.owner == c.user.uid && o.avatar != null && !o.avatar.isEmpty() && o.avatar.equals(c.get("oldAvatar"))) b = o;
			}
			if (b == null) throw new Fail(1050, "还没有宝宝");
			b.avatar = c.need("avatar");
			return list();
		});
		r.put("queryBabySign", c -> {
			List<Object> data = list();
			int[] q = query(c);
			for (State.Sign s : Server.state().signs) {
				int[] d = day(q, s.baby, s.time);
				if (d != null) data.add(map("year", d[0], "month", d[1], "day", d[2], "state", s.state, "time", s.time, "images", s.images));
			}
			return nonEmpty(data);
		});
		r.put("queryBabyHealth", c -> {
			List<Object> data = list();
			int[] q = query(c);
			for (State.Health h : Server.state().healths) {
				int[] d = day(q, h.baby, h.time);
				if (d != null) data.add(map("year", d[0], "month", d[1], "day", d[2], "temperature", h.temperature, "time", h.time, "path", h.path));
			}
			return nonEmpty(data);
		});
	}

	/** json_data 形如 {babyName:"…",relation:"…"}（键没有引号），宽松解析 */
	private static Object publishAudit(Call c) {
		State s = Server.state();
		State.Clazz k = s.classByCode(c.need("target"));
		if (k == null) throw new Fail(1030, "班级码无效");
		JsonObject j;
		try {
			j = JsonParser.parseString(c.need("json_data")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(1001, "参数错误");
		}
		if (!j.has("babyName") || !j.has("relation")) throw new Fail(1001, "参数不完整");
		State.Audit a = new State.Audit();
		a.id = s.newId();
		a.uid = c.user.uid;
		a.classId = k.id;
		a.type = c.get("type");
		a.babyName = j.get("babyName").getAsString();
		a.relation = j.get("relation").getAsString();
		a.time = System.currentTimeMillis();
		s.audits.add(a);
		return list();
	}

	/** 已有的宝宝（audit 0，major 从高到低），然后是待审核的申请（audit 1） */
	private static Object all(Call c) {
		State s = Server.state();
		List<State.Baby> mine = new ArrayList<>();
		for (State.Baby b : s.babies) if (b.owner == c.user.uid) mine.add(b);
		mine.sort(Comparator.comparingInt((State.Baby b) -> b.major).reversed());
		List<Object> data = list();
		for (State.Baby b : mine) data.add(baby(b));
		for (State.Audit a : s.audits) {
			if (a.uid != c.user.uid) continue;
			State.Clazz k = s.clazz(a.classId);
			State.Grade g = s.grade(k.grade);
			State.School sc = s.school(g.school);
			data.add(map("audit", 1, "id", a.id, "name", a.babyName, "relation", a.relation, "className", k.name,
					"gradeName", g.name, "schoolName", sc.name, "time", a.time));
		}
		return data;
	}

	private static Map<String, Object> baby(State.Baby b) {
		State s = Server.state();
		State.Clazz k = s.clazz(b.classId);
		State.Grade g = k == null ? null : s.grade(k.grade);
		State.School sc = g == null ? null : s.school(g.school);
		return map("id", b.id, "name", b.name, "sex", b.sex, "birthday", b.birthday, "relationship", b.relationship,
				"className", k == null ? "" : k.name, "gradeName", g == null ? "" : g.name, "schoolName", sc == null ? "" : sc.name,
				"avatar", b.avatar, "major", b.major, "audit", 0);
	}

	private static State.Baby own(Call c, int id) {
		for (State.Baby b : Server.state().babies) if (b.id == id && b.owner == c.user.uid) return b;
		throw new Fail(1050, "宝宝不存在");
	}

	/** {当前宝宝, 年, 月} */
	private static int[] query(Call c) {
		State.Baby b = Server.state().currentBaby(c.user.uid);
		if (b == null) throw new Fail(1050, "还没有宝宝");
		return new int[] { b.id, c.needInt("year"), c.needInt("month") };
	}

	/** 记录属于所问宝宝和年月时给出 {年, 月, 日}，否则 null */
	private static int[] day(int[] q, int baby, long time) {
		ZonedDateTime t = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault());
		if (baby != q[0] || t.getYear() != q[1] || t.getMonthValue() != q[2]) return null;
		return new int[] { t.getYear(), t.getMonthValue(), t.getDayOfMonth() };
	}

	private static List<Object> nonEmpty(List<Object> data) {
		if (data.isEmpty()) throw new Fail(1027, "该月没有记录");
		return data;
	}
}
