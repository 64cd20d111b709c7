// Stand-in for the app's backend server (QN_NT_SERVICE_URL = http://127.0.0.1:18080/service/) and
// for the Aliyun OSS bucket the app uploads pictures to: POST /service/<CODE>, GET /files/<name>,
// PUT/GET /oss/<bucket>/<key>. Data lives in <dataDir>/db.json, <dataDir>/files, <dataDir>/oss.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 后台替身服务器: HTTP入口、请求解析、应答格式、文件与OSS对象存取
 */
public class Server {

	/** 出错应答, 由处理方法抛出 */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** 非JSON应答(纯文本或网页) */
	public static class Raw {
		public final String type, body;

		public Raw(String type, String body) {
			this.type = type;
			this.body = body;
		}
	}

	/** 一次请求: 参数、上传文件、当前用户 */
	public static class Req {
		public String code, token, base;
		public final Map<String, String> p = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public Map<String, Object> me;

		/** 参数值, 空串视为没有 */
		public String s(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? null : v;
		}

		public Long l(String k) {
			return toLong(s(k));
		}

		public boolean flag(String k) {
			return "1".equals(s(k)) || "true".equals(s(k));
		}
	}

	private final HttpServer http;
	final Path dataDir;
	final Store store;
	final Api api;

	private Server(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		Files.createDirectories(dataDir.resolve("files"));
		store = new Store(dataDir.resolve("db.json"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api = new Api(this, http.getAddress().getPort());
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	/**
	 * 启动服务器
	 * @param port 端口, 0为任意空闲端口
	 * @param dataDir 数据目录
	 */
	public static Server start(int port, Path dataDir) throws IOException {
		return new Server(port, dataDir);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** 用法: java backend.Server [port=18080] [dataDir=stubs/data] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
		Server s = start(port, dir);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + "/service/ data=" + dir.toAbsolutePath());
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (path.startsWith("/service/")) {
			Req q = new Req();
			q.code = path.substring("/service/".length());
			q.base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port() : ex.getRequestHeaders().getFirst("Host"));
			q.token = ex.getRequestHeaders().getFirst("Authorization");
			parseForm(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), q);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), q);
			}
			Object out = dispatch(q);
			if (out instanceof Raw) {
				send(ex, 200, ((Raw) out).type, ((Raw) out).body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith("/files/") || path.startsWith("/oss/")) {
			Path f = dataDir.resolve(path.substring(1)).normalize();
			if (!f.startsWith(dataDir)) {
				send(ex, 403, "text/plain", new byte[0]);
			} else if (method.equals("PUT") || method.equals("POST")) {
				Files.createDirectories(f.getParent());
				Files.write(f, readAll(ex.getRequestBody()));
				// The ETag sent here is the stored object's length in hex, unlike OSS, whose ETag
				// for an object uploaded in one PUT is taken from the content's MD5, so in this
				// stub two different pictures of the same size get the same ETag.
				ex.getResponseHeaders().add("ETag", "\"" + Long.toHexString(f.toFile().length()) + "\"");
				send(ex, 200, "text/plain", new byte[0]);
			} else {
				f = original(f);
				if (f == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, guessType(f.toString()), Files.readAllBytes(f));
			}
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 缩略图请求(s_/m_前缀, @!样式后缀)回落到原图 */
	private static Path original(Path f) {
		if (Files.isRegularFile(f)) return f;
		String n = f.getFileName().toString();
		int at = n.indexOf("@!");
		if (at > 0) n = n.substring(0, at);
		if (n.startsWith("s_") || n.startsWith("m_")) n = n.substring(2);
		Path o = f.resolveSibling(n);
		return Files.isRegularFile(o) ? o : null;
	}

	private static String guessType(String n) {
		n = n.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".txt") || n.endsWith(".log")) return "text/plain; charset=UTF-8";
		return "application/octet-stream";
	}

	/** 所有业务请求串行处理, 处理后写盘 */
	synchronized Object dispatch(Req q) throws IOException {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		Object out;
		try {
			q.me = api.userOfToken(q.token);
			if (q.me == null) q.me = api.userOfToken(q.s("token"));
			out = api.handle(q, r);
			if (out == null) out = r;
			if (out == r && !r.containsKey("code")) {
				Map<String, Object> ok = new LinkedHashMap<String, Object>();
				ok.put("code", "fw.success");
				ok.putAll(r);
				r = ok;
				out = r;
			}
		} catch (Fail f) {
			r.clear();
			r.put("code", f.code);
			r.put("msg", f.getMessage());
			out = r;
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.clear();
			r.put("code", "fw.system.error");
			r.put("msg", "服务器内部错误: " + e);
			out = r;
		}
		if (out == r) r.put("serverTime", now());
		store.saveIfDirty();
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void parseForm(String s, Req q) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
			q.p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req q) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null || head.toLowerCase().contains("application/octet-stream")) {
					q.files.put(name, data);
					q.fileNames.put(name, fileName == null ? name : fileName);
				} else {
					q.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String a) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		if (from < 0) return -1;
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- 小工具 ----

	public static String now() {
		return fmt(new Date());
	}

	public static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	public static Long toLong(Object o) {
		if (o == null) return null;
		if (o instanceof Number) return ((Number) o).longValue();
		String s = o.toString().trim();
		if (s.isEmpty()) return null;
		try {
			return (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Double toDouble(Object o) {
		if (o == null) return null;
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 按值比较, 数字与数字串视为相等 */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) return a == b;
		if (a.toString().equals(b.toString())) return true;
		Double x = toDouble(a), y = toDouble(b);
		return x != null && y != null && x.doubleValue() == y.doubleValue();
	}
}
