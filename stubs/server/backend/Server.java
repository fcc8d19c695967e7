package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 后端替身（backend stand-in）：代替应用的服务器。
 * 127.0.0.1:3003 是接口，127.0.0.1:80 是七牛上传、图片与文件主机（见 FileHost）。
 * 每个回复都由 State 计算；学校后台录入的初始数据来自 stubs/server/seed.json。
 * 本文件：启动、会话、参数、回复格式、短信发件箱。
 */
public final class Server {

	/** 一个接口：返回 data，出错时抛 Fail。 */
	interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** 失败回复：{"status":0,"errno":N,"responseText":"…"} */
	static final class Fail extends RuntimeException {
		final int errno;

		Fail(int errno, String text) {
			super(text);
			this.errno = errno;
		}
	}

	/** 一次请求：参数、当前用户、会话。 */
	static final class Call {
		final Map<String, String> p;
		State.User user;
		String sid;
		String newSid;

		Call(Map<String, String> p) {
			this.p = p;
		}

		String get(String k) {
			return p.get(k);
		}

		String need(String k) {
			String v = p.get(k);
			if (v == null || v.isEmpty()) throw new Fail(1001, "参数不完整");
			return v;
		}

		int needInt(String k) {
			try {
				return Integer.parseInt(need(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail(1001, "参数错误");
			}
		}

		void principal() {
			if (!"2".equals(user.role)) throw new Fail(1040, "没有权限");
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final SecureRandom RANDOM = new SecureRandom();
	static final Object LOCK = new Object();
	private static final Map<String, Handler> ROUTES = new HashMap<>();
	private static final List<String> OPEN = Arrays.asList("login", "isExist", "sendSMS", "register", "resetPassword", "versionQuery", "uploadLog");
	private static final List<String[]> OUTBOX = new ArrayList<>();
	private static State state;
	private static boolean started;

	static {
		Accounts.register(ROUTES);
		SchoolContent.register(ROUTES);
		Babies.register(ROUTES);
		Cameras.register(ROUTES);
		Purchases.register(ROUTES);
	}

	private Server() {
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** 每个 JVM 只启动一次；端口被占用说明它已在运行。 */
	public static synchronized void start() {
		if (started) return;
		started = true;
		if (state == null) reset();
		listen(3003, Server::api);
		listen(80, FileHost::handle);
	}

	/** 重新载入 seed.json，清空会话、短信和一切写入。 */
	public static void reset() {
		synchronized (LOCK) {
			try (Reader r = new InputStreamReader(Files.newInputStream(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)) {
				state = GSON.fromJson(r, State.class);
			} catch (IOException e) {
				throw new IllegalStateException("读不到 stubs/server/seed.json", e);
			}
			state.load();
			OUTBOX.clear();
		}
	}

	/** 服务器的状态（测试直接读写）。 */
	public static State state() {
		return state;
	}

	/** 发给这个手机号的最后一条验证码，没有则为 null。 */
	public static String sms(String phone) {
		synchronized (LOCK) {
			for (int i = OUTBOX.size() - 1; i >= 0; i--) {
				if (OUTBOX.get(i)[0].equals(phone)) return OUTBOX.get(i)[1];
			}
			return null;
		}
	}

	/** 短信发件箱：每条 {手机号, 验证码}。 */
	public static List<String[]> outbox() {
		synchronized (LOCK) {
			return new ArrayList<>(OUTBOX);
		}
	}

	/**
	 * No text message is sent: the code is only added to the outbox, which sms() and outbox() read
	 * back, and printed to standard output.
	 */
	static void sendSms(String phone, String code) {
		OUTBOX.add(new String[] { phone, code });
		System.out.println("[短信] " + phone + " 验证码 " + code);
	}

	static String random(int digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++) b.append(RANDOM.nextInt(10));
		return b.toString();
	}

	static List<Object> list() {
		return new ArrayList<>();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static void listen(int port, HttpHandler h) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", h);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-" + port);
				t.setDaemon(true);
				return t;
			}));
			s.start();
		} catch (BindException e) {
			System.out.println("端口 " + port + " 已被占用：后端已在运行");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void api(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1).trim();
		if (name.isEmpty()) { // 社区页（GlobalConst.URI_BASE，社区 Tab 的网页）
			send(ex, 200, "text/html; charset=utf-8", SchoolContent.community().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Handler h = ROUTES.get(name);
		if (h == null) {
			send(ex, 404, "application/json; charset=utf-8", fail(1404, "接口不存在").getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
		Call c = new Call(p);
		String reply;
		synchronized (LOCK) {
			try {
				c.sid = cookie(ex);
				Integer uid = c.sid == null ? null : state.sessions.get(c.sid);
				c.user = uid == null ? null : state.user(uid);
				if (c.user == null && !OPEN.contains(name)) throw new Fail(1011, "登录已过期，请重新登录");
				JsonObject o = new JsonObject();
				o.addProperty("status", 1);
				o.add("data", GSON.toJsonTree(h.handle(c)));
				reply = GSON.toJson(o);
			} catch (Fail f) {
				reply = fail(f.errno, f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = fail(1500, "服务器错误");
			}
		}
		if (c.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + c.newSid + "; Path=/; HttpOnly");
		send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String fail(int errno, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("errno", errno);
		o.addProperty("responseText", text);
		return GSON.toJson(o);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String cookie(HttpExchange ex) {
		List<String> all = ex.getRequestHeaders().get("Cookie");
		if (all == null) return null;
		String sid = null;
		for (String line : all) {
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith("sid=")) sid = part.substring(4);
			}
		}
		return sid;
	}
}
