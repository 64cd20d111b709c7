package cn.beldavel.android.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求参数。只有字符串参数时以 application/x-www-form-urlencoded (UTF-8) 发送，
 * 含文件/流参数时以 multipart/form-data 发送。key 或 value 为 null 的参数被忽略。
 */
public class RequestParams {

	private static final String ENCODING = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	private final Set<InputStream> ownedStreams = new HashSet<InputStream>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		put(key, stream, null);
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			streamParams.put(key, stream);
			fileNames.put(key, fileName);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		ownedStreams.add(in);
		put(key, in, file.getName());
	}

	boolean hasStreams() {
		return !streamParams.isEmpty();
	}

	/**
	 * @return 如 a=1&b=%E4%B8%AD 的 UTF-8 编码参数串（不含流参数）
	 */
	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(e.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 写出 multipart/form-data 正文。流在这里被读完（调用方可能随后就关闭它）。
	 */
	void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			writePartHeader(out, boundary, "form-data; name=\"" + e.getKey() + "\"",
					"text/plain; charset=" + ENCODING);
			out.write(e.getValue().getBytes(ENCODING));
			out.write("\r\n".getBytes(ENCODING));
		}
		byte[] buf = new byte[8192];
		try {
			for (Map.Entry<String, InputStream> e : streamParams.entrySet()) {
				String fileName = fileNames.get(e.getKey());
				writePartHeader(out, boundary, "form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ (fileName == null ? e.getKey() : fileName) + "\"", "application/octet-stream");
				int n;
				while ((n = e.getValue().read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.write("\r\n".getBytes(ENCODING));
			}
		} finally {
			for (InputStream in : ownedStreams) {
				in.close();
			}
			ownedStreams.clear();
		}
		out.write(("--" + boundary + "--\r\n").getBytes(ENCODING));
	}

	private static void writePartHeader(OutputStream out, String boundary, String disposition,
			String contentType) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: " + disposition
				+ "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(ENCODING));
	}

	/**
	 * 请求正文：boundary 为 null 时是表单参数串，否则是 multipart 正文
	 */
	byte[] toBody(String boundary) throws IOException {
		if (boundary == null) {
			return getParamString().getBytes(ENCODING);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeMultipart(out, boundary);
		return out.toByteArray();
	}
}
