package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后端替身（backend stand-in）：127.0.0.1:80 上的七牛上传（upload.qiniu.com 的 POST /，multipart 的 file 与 token）、
 * 各图片主机的 GET /&lt;hash&gt; 和安装包 GET /app/tonglian.apk。文件存在 State.files 里。
 */
final class FileHost {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private FileHost() {
	}

	static void handle(HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring(1);
		byte[] body = ex.getRequestBody().readAllBytes();
		if ("POST".equals(ex.getRequestMethod()) && key.isEmpty()) {
			upload(ex, body);
			return;
		}
		byte[] file;
		synchronized (Server.LOCK) {
			file = Server.state().files.get(key);
		}
		if (file == null) {
			Server.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			Server.send(ex, 200, key.endsWith(".apk") ? "application/vnd.android.package-archive" : type(file), file);
		}
	}

	private static void upload(HttpExchange ex, byte[] body) throws IOException {
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
		byte[] file = parts.get("file");
		byte[] token = parts.get("token");
		String reply;
		int code = 200;
		synchronized (Server.LOCK) {
			// A token passes only if it is one issued by getToken and kept in the state, unlike
			// Qiniu, which checks the upload token's signature and policy.
			if (token == null || !Server.state().tokens.contains(new String(token, StandardCharsets.UTF_8))) {
				code = 401;
				reply = "{\"error\":\"bad token\"}";
			} else if (file == null || file.length == 0) {
				code = 400;
				reply = "{\"error\":\"file is empty\"}";
			} else {
				// The hash is the file's hex SHA-1 and is reused as the key, and a key field in
				// the form is ignored, unlike Qiniu, whose hash is a URL-safe Base64 etag and
				// which honours a given key.
				String hash = sha1(file);
				Server.state().files.put(hash, file);
				reply = "{\"hash\":\"" + hash + "\",\"key\":\"" + hash + "\"}";
			}
		}
		Server.send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	/** 各部分的名字 → 内容（按字节切，ISO-8859-1 一字节一字符） */
	private static Map<String, byte[]> multipart(String type, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return parts;
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int at = all.indexOf(boundary);
		while (at >= 0) {
			int start = at + boundary.length();
			if (all.startsWith("--", start)) break;
			int head = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + boundary, head);
			if (head < 0 || next < 0) break;
			Matcher m = NAME.matcher(all.substring(start, head));
			if (m.find()) parts.put(m.group(1), all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			at = next + 2;
		}
		return parts;
	}

	private static String type(byte[] f) {
		if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P') return "image/png";
		if (f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
		return "application/octet-stream";
	}

	private static String sha1(byte[] f) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(f));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
