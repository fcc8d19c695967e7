package backend;

import backend.Server.Call;
import backend.Server.Fail;
import backend.Server.Handler;

import static backend.Server.list;
import static backend.Server.map;

import java.util.List;
import java.util.Map;

/**
 * 后端替身（backend stand-in）：学校的摄像头——添加、查询、删除、改名、改密码、换区域、观看次数。
 * area：0 未定义，1 班级（area_id = 班级 id），2 公共区（area_id = 公共区 id）。
 */
final class Cameras {

	/** 新设备的开放时间：当天 0 点起的毫秒数，默认全天 */
	static final String ALL_DAY_ON = "0", ALL_DAY_OFF = "86340000";

	private Cameras() {
	}

	static void register(Map<String, Handler> r) {
		r.put("deviceAddToSchool", c -> {
			c.principal();
			State s = Server.state();
			String uid = c.need("device_uid").trim();
			for (State.Device d : s.devices) if (d.device_uid.equalsIgnoreCase(uid)) throw new Fail(1021, "设备已被添加");
			State.Device d = new State.Device();
			place(c, d);
			d.school = c.user.school;
			d.type = c.need("type");
			d.device_uid = uid;
			d.name = c.need("name");
			d.password = c.need("password");
			d.on_time = ALL_DAY_ON;
			d.off_time = ALL_DAY_OFF;
			d.id = s.newId();
			s.devices.add(d);
			return list();
		});
		r.put("queryDeviceByType", c -> {
			String type = c.need("type");
			List<Object> data = list();
			for (State.Device d : Server.state().devices) {
				if (d.school != c.user.school || !d.type.equals(type) || !visible(c, d)) continue;
				data.add(map("id", String.valueOf(d.id), "name", d.name, "device_uid", d.device_uid, "area_id", d.area_id, "area", d.area,
						"password", d.password, "on_time", d.on_time, "off_time", d.off_time, "read", d.read));
			}
			return data;
		});
		r.put("deviceDelById", c -> {
			c.principal();
			Server.state().devices.remove(mine(c));
			return list();
		});
		r.put("updateDeviceName", c -> {
			c.principal();
			mine(c).name = c.need("name");
			return list();
		});
		r.put("updateDevicePassword", c -> {
			c.principal();
			mine(c).password = c.need("password");
			return list();
		});
		r.put("videoAlterToArea", c -> {
			c.principal();
			place(c, mine(c));
			return list();
		});
		r.put("deviceAddReadById", c -> {
			State.Device d = mine(c);
			if (!d.password.equals(c.get("password"))) throw new Fail(1022, "设备密码错误");
			d.read++;
			return list();
		});
	}

	/** 家长看得到公共区、本班和用过邀请码的班级的摄像头，园长看得到全部 */
	private static boolean visible(Call c, State.Device d) {
		if ("2".equals(c.user.role)) return true;
		State.Clazz invited = c.user.inviteCode == null ? null : Server.state().classByCode(c.user.inviteCode);
		return d.area == 2 || d.area == 1 && (c.user.classId != null && c.user.classId == d.area_id || invited != null && invited.id == d.area_id);
	}

	private static State.Device mine(Call c) {
		State.Device d;
		try {
			d = Server.state().device(Integer.parseInt(c.need("id").trim()));
		} catch (NumberFormatException e) {
			d = null;
		}
		if (d == null || d.school != c.user.school) throw new Fail(1020, "设备不存在");
		return d;
	}

	private static void place(Call c, State.Device d) {
		int area = c.needInt("area");
		int areaId = area == 0 ? 0 : c.needInt("area_id");
		State s = Server.state();
		boolean ok = area == 0;
		if (area == 1) ok = SchoolContent.inSchool(c, areaId);
		if (area == 2) for (State.Area a : s.areas) ok |= a.id == areaId && a.school == c.user.school;
		if (!ok) throw new Fail(1001, "区域不存在");
		d.area = area;
		d.area_id = areaId;
	}
}
