package backend;

import backend.Server.Call;
import backend.Server.Fail;
import backend.Server.Handler;

import static backend.Server.list;
import static backend.Server.map;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后端替身（backend stand-in）：观看时间与购买——剩余时间、套餐、支付凭据（始终未付）、支付回报、购买记录。
 * 观看时间只由已付款的订单增加；除测试外没有任何东西把订单标成已付（markPaid）。
 */
public final class Purchases {

	private static final List<String> CHANNELS = Arrays.asList("alipay", "wx", "upmp");

	private Purchases() {
	}

	/** 只给测试用：把这个订单号的支付凭据标成已付（相当于支付渠道的到账通知）。 */
	public static void markPaid(String orderNo) {
		synchronized (Server.LOCK) {
			for (State.Charge ch : Server.state().charges) {
				if (ch.order_no.equals(orderNo)) {
					ch.paid = true;
					ch.time_paid = System.currentTimeMillis() / 1000;
				}
			}
		}
	}

	static void register(Map<String, Handler> r) {
		r.put("deviceChargeQuery", c -> {
			c.need("type");
			List<Object> data = list();
			data.add(map("due_time", c.user.dueTime, "due_day", c.user.dueDay));
			return data;
		});
		r.put("updateDueTime", c -> {
			long left;
			try {
				left = (long) Double.parseDouble(c.need("due_time"));
			} catch (NumberFormatException e) {
				throw new Fail(1001, "参数错误");
			}
			c.user.dueTime = Math.max(0, Math.min(c.user.dueTime, left));
			return list();
		});
		r.put("comBoQuery", c -> Server.state().combos);
		r.put("payCameraService", Purchases::charge);
		r.put("payListener", Purchases::report);
		r.put("payRecord", c -> {
			List<Object> data = list();
			for (State.Charge ch : Server.state().charges) {
				if (ch.uid != c.user.uid || !ch.paid) continue;
				State.Combo k = combo(ch.combo);
				data.add(map("name", k == null ? ch.subject : k.title, "price", ch.amount / 100.0, "order_no", ch.order_no, "time", ch.time_paid));
			}
			return data;
		});
	}

	/** 开一张未付的支付凭据；套餐按 subject（套餐内容）认出 */
	private static Object charge(Call c) {
		State s = Server.state();
		String channel = c.need("channel");
		if (!CHANNELS.contains(channel)) throw new Fail(1060, "不支持的支付方式");
		int amount;
		try {
			amount = Integer.parseInt(c.need("amount").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		State.Combo k = null;
		for (State.Combo o : s.combos) if (o.content.equals(c.get("subject"))) k = o;
		if (k == null) throw new Fail(1061, "套餐不存在");
		if (amount <= 0 || amount % k.price != 0) throw new Fail(1062, "金额不对");
		String orderNo = c.need("order_no");
		for (State.Charge o : s.charges) if (o.order_no.equals(orderNo)) throw new Fail(1063, "订单号重复");
		State.Charge ch = new State.Charge();
		ch.id = "ch_" + Server.random(24);
		ch.order_no = orderNo;
		ch.channel = channel;
		ch.currency = c.get("currency") == null ? "cny" : c.get("currency");
		ch.subject = c.get("subject");
		ch.body = c.get("body");
		ch.amount = amount;
		ch.created = System.currentTimeMillis() / 1000;
		ch.uid = c.user.uid;
		ch.combo = k.id;
		ch.count = amount / k.price;
		s.charges.add(ch);
		return ch;
	}

	/** 记下回报；订单已付且还没记账时才给账户加观看时间 */
	private static Object report(Call c) {
		State s = Server.state();
		Map<String, String> rep = new LinkedHashMap<>();
		rep.put("uid", String.valueOf(c.user.uid));
		for (String k : new String[] { "amount", "order_no", "combo" }) rep.put(k, c.get(k));
		s.payReports.add(rep);
		for (State.Charge ch : s.charges) {
			if (!ch.order_no.equals(c.get("order_no")) || ch.uid != c.user.uid || !ch.paid || ch.credited) continue;
			ch.credited = true;
			State.Combo k = combo(ch.combo);
			if (k.unit == 0) {
				c.user.dueTime += 3600L * k.online * ch.count;
			} else {
				long now = System.currentTimeMillis();
				c.user.dueDay = Math.max(c.user.dueDay, now) + 86400000L * k.online * ch.count;
			}
		}
		return list();
	}

	private static State.Combo combo(int id) {
		for (State.Combo k : Server.state().combos) if (k.id == id) return k;
		return null;
	}
}
