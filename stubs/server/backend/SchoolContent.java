package backend;

import backend.Server.Call;
import backend.Server.Fail;
import backend.Server.Handler;

import static backend.Server.list;
import static backend.Server.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 后端替身（backend stand-in）：学校内容——封面、学校简介、文章、班级通知、一周食谱、年级、班级、公共区。
 */
final class SchoolContent {

	private SchoolContent() {
	}

	static void register(Map<String, Handler> r) {
		r.put("querySchoolBanner", c -> {
			State.School s = Server.state().school(c.user.school);
			List<Object> data = list();
			if (s != null) data.add(map("banner", s.banner));
			return data;
		});
		r.put("querySchoolInfo", c -> {
			State.School s = Server.state().school(c.user.school);
			List<Object> data = list();
			if (s != null) data.add(map("name", s.name, "summary", s.summary, "logo", s.logo));
			return data;
		});
		r.put("articleQuery", SchoolContent::articles);
		r.put("articleAddReadById", c -> {
			int id = c.needInt("id");
			for (State.Article a : Server.state().articles) {
				if (a.id == id && a.school == c.user.school) {
					a.read++;
					return list();
				}
			}
			throw new Fail(1001, "文章不存在");
		});
		r.put("queryInform", SchoolContent::notices);
		r.put("delInformById", c -> {
			c.principal();
			int id = c.needInt("id");
			State s = Server.state();
			State.Notice gone = s.notices.stream().filter(n -> n.id == id && inSchool(c, n.classId)).findFirst().orElseThrow(() -> new Fail(1001, "通知不存在"));
			s.notices.remove(gone);
			// paths 里属于这条通知、且别的通知不再用的图片，从图片主机删除
			for (String key : c.get("paths") == null ? new String[0] : c.get("paths").split("#")) {
				if (images(gone).contains(key) && s.notices.stream().noneMatch(n -> images(n).contains(key))) s.files.remove(key);
			}
			return list();
		});
		r.put("menuQuery", c -> {
			long week = Long.parseLong(c.need("week").trim());
			List<Object> data = list();
			for (State.Menu m : Server.state().menus) {
				if (m.school == c.user.school && m.week == week) data.add(map("week", m.week, "dish_name", m.dish_name));
			}
			return data;
		});
		r.put("gradeQueryAll", c -> {
			List<Object> data = list();
			for (State.Grade g : Server.state().grades) {
				if (g.school == c.user.school) data.add(map("id", String.valueOf(g.id), "name", g.name));
			}
			return data;
		});
		r.put("classQuery", c -> {
			List<Object> data = list();
			for (State.Clazz k : Server.state().classes) {
				if (!inSchool(c, k.id) || (c.get("state") != null && !c.get("state").equals(k.state))) continue;
				data.add(map("class", k.id, "name", k.name, "grade", k.grade, "time", k.time, "state", k.state));
			}
			return data;
		});
		r.put("areaQueryAll", c -> {
			List<Object> data = list();
			for (State.Area a : Server.state().areas) {
				if (a.school == c.user.school) data.add(map("id", a.id, "area_name", a.name));
			}
			return data;
		});
	}

	/** 社区页：各园的名称、简介和校园公告标题（网页不带会话，列出全部学校） */
	static String community() {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>社区</title></head><body>");
		synchronized (Server.LOCK) {
			for (State.School s : Server.state().schools) {
				b.append("<h2>").append(html(s.name)).append("</h2><p>").append(html(s.summary)).append("</p><ul>");
				for (State.Article a : Server.state().articles) {
					if (a.school == s.id && a.ac_type == 0) b.append("<li>").append(html(a.title)).append("</li>");
				}
				b.append("</ul>");
			}
		}
		return b.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static boolean inSchool(Call c, int classId) {
		State.Clazz k = Server.state().clazz(classId);
		return k != null && c.user.school != 0 && Server.state().schoolOf(k) == c.user.school;
	}

	private static Object articles(Call c) {
		int type = c.needInt("type");
		List<State.Article> all = new ArrayList<>();
		for (State.Article a : Server.state().articles) if (a.school == c.user.school && a.ac_type == type) all.add(a);
		all.sort(Comparator.comparingLong((State.Article a) -> a.time).reversed());
		List<Object> data = list();
		for (State.Article a : page(c, all)) {
			data.add(map("id", a.id, "ac_type", a.ac_type, "title", a.title, "read", a.read, "content", a.content,
					"time", a.time, "author", a.author, "image", a.image));
		}
		return data;
	}

	/** 家长看本班通知，园长看全园通知 */
	private static Object notices(Call c) {
		State s = Server.state();
		List<State.Notice> all = new ArrayList<>();
		for (State.Notice n : s.notices) {
			if ("2".equals(c.user.role) ? inSchool(c, n.classId) : c.user.classId != null && c.user.classId == n.classId) all.add(n);
		}
		all.sort(Comparator.comparingLong((State.Notice n) -> n.time).reversed());
		List<Object> data = list();
		for (State.Notice n : page(c, all)) {
			State.User t = s.user(n.teacher);
			data.add(map("id", n.id, "content", n.content, "time", n.time, "teacher", String.valueOf(n.teacher),
					"name", t == null ? "" : t.name, "headImg", t == null ? "" : t.headImg, "path", n.path));
		}
		return data;
	}

	/** page 从 1 开始 */
	static <T> List<T> page(Call c, List<T> all) {
		int page = Math.max(1, c.needInt("page")), size = Math.max(1, c.needInt("size"));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static List<String> images(State.Notice n) {
		return Arrays.asList(n.path.split("#"));
	}
}
