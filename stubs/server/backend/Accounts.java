package backend;

import backend.Server.Call;
import backend.Server.Fail;
import backend.Server.Handler;

import static backend.Server.list;
import static backend.Server.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 后端替身（backend stand-in）：账号与资料——登录、注册、短信验证码、改密码、上传凭证、个人资料、版本、日志、意见反馈。
 */
final class Accounts {

	private Accounts() {
	}

	static void register(Map<String, Handler> r) {
		r.put("login", Accounts::login);
		r.put("logout", c -> {
			Server.state().sessions.remove(c.sid);
			return list();
		});
		r.put("isExist", Accounts::isExist);
		r.put("sendSMS", c -> {
			String phone = c.need("phone");
			String code = Server.random(6);
			Server.state().smsCodes.put(phone, code);
			Server.sendSms(phone, code);
			return list();
		});
		r.put("register", Accounts::register);
		r.put("resetPassword", c -> {
			checkCode(c);
			State.User u = Server.state().user(c.need("phone"), c.need("role"));
			if (u == null) throw new Fail(1002, "该账号不存在");
			u.password = c.need("password");
			return list();
		});
		r.put("passwordUpdate", c -> {
			if (!c.user.password.equals(c.get("oldPwd"))) throw new Fail(1003, "原密码错误");
			c.user.password = c.need("newPwd");
			return list();
		});
		r.put("getToken", c -> {
			String token = UUID.randomUUID().toString();
			Server.state().tokens.add(token);
			return token;
		});
		r.put("profileSave", c -> {
			if (c.get("name") != null) c.user.name = c.get("name");
			// 我的资料只改名字时，没有本机上传过的头像就传 ""：头像不变
			if (c.get("headImg") != null && !c.get("headImg").isEmpty()) c.user.headImg = c.get("headImg");
			return list();
		});
		r.put("profileQueryByUid", Accounts::profile);
		r.put("versionQuery", c -> {
			List<Object> data = list();
			if ("0".equals(c.get("platform"))) data.add(map("version_android", Server.state().version_android));
			return data;
		});
		r.put("uploadLog", c -> {
			Server.state().logs.add(form(c, "content", "device_info", "platform"));
			return list();
		});
		r.put("adviceAdd", c -> {
			c.need("content");
			Map<String, String> a = form(c, "title", "content");
			a.put("uid", String.valueOf(c.user.uid));
			a.put("time", String.valueOf(System.currentTimeMillis()));
			Server.state().advice.add(a);
			return list();
		});
	}

	private static Object login(Call c) {
		State s = Server.state();
		State.User u = s.user(c.need("phone"), c.need("role"));
		if (u == null) throw new Fail(1002, "该账号不存在");
		if (!u.password.equals(c.get("password"))) throw new Fail(1003, "密码错误");
		c.newSid = UUID.randomUUID().toString().replace("-", "");
		s.sessions.put(c.newSid, u.uid);
		List<Object> family = list(), teacher = list();
		for (State.User o : s.users) {
			if (o == u || !sameCircle(s, u, o)) continue;
			if ("0".equals(o.role)) {
				State.Baby b = s.currentBaby(o.uid);
				if (b == null) continue;
				family.add(map("headImg", o.headImg, "babyName", b.name, "mobile", o.phone, "utype", 0, "relation", b.relationship));
			} else if ("1".equals(o.role)) {
				teacher.add(map("headImg", o.headImg, "name", o.name, "mobile", o.phone, "utype", 1));
			}
		}
		Map<String, Object> data = map("family", family, "teacher", teacher, "uid", String.valueOf(u.uid));
		State.School school = s.school(u.school);
		if (school != null) data.put("school", school.name);
		if (u.classId != null) data.put("classId", String.valueOf(u.classId));
		return data;
	}

	/** 家长看到同班的人，园长看到全园的人 */
	private static boolean sameCircle(State s, State.User u, State.User o) {
		if ("2".equals(u.role)) return u.school != 0 && u.school == o.school;
		return u.classId != null && u.classId.equals(o.classId);
	}

	private static Object isExist(Call c) {
		List<Object> data = list();
		String phone = c.need("phone"), role = c.get("role");
		for (State.User u : Server.state().users) {
			if (u.phone.equals(phone) && (role == null || u.role.equals(role))) data.add(map("phone", u.phone, "role", u.role));
		}
		return data;
	}

	private static Object register(Call c) {
		checkCode(c);
		State s = Server.state();
		String phone = c.need("phone"), role = c.need("role");
		if (s.user(phone, role) != null) throw new Fail(1004, "该手机号已注册");
		State.User u = new State.User();
		u.uid = s.newId();
		u.phone = phone;
		u.role = role;
		u.password = c.need("password");
		u.headImg = "";
		s.users.add(u);
		return list();
	}

	private static Object profile(Call c) {
		State.User u = c.user;
		if (!"true".equals(c.get("isMe"))) {
			try {
				u = Server.state().user(Integer.parseInt(c.need("uid").trim()));
			} catch (NumberFormatException e) {
				u = null;
			}
		}
		List<Object> data = list();
		if (u != null) data.add(map("headImg", u.headImg, "name", u.name, "mobile", u.phone));
		return data;
	}

	/** 验证码对上后作废 */
	private static void checkCode(Call c) {
		String phone = c.need("phone");
		String code = Server.state().smsCodes.get(phone);
		if (code == null || !code.equals(c.get("code"))) throw new Fail(1005, "验证码错误");
		Server.state().smsCodes.remove(phone);
	}

	private static Map<String, String> form(Call c, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, c.get(k));
		return m;
	}
}
