package cn.beldavel.android.partner.impl;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.partner.PartnerWeiboRequest;
import cn.beldavel.android.partner.domain.PartnerParam;
import cn.beldavel.android.partner.domain.WeiboStatus;
import cn.beldavel.android.partner.domain.WeiboUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新浪微博接入，走 OAuth2 网页授权及开放平台 HTTP 接口（不依赖微博 SDK）。
 * APP_KEY 等在应用启动时设置（IHooApplication）。
 */
public class SinaWeiboRequest implements PartnerWeiboRequest {

	public static String APP_KEY;
	public static String APP_SECRET; // 网页隐式授权不需要，保留给 code 方式
	public static String APP_REDIRECT_URI;

	private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";
	private static final String API_URL = "https://api.weibo.com/2/";
	private static final String ENCODING = "UTF-8";
	private static final int TIMEOUT = 30000;

	/**
	 * 用隐式授权(response_type=token)打开授权页；授权后页面跳转到
	 * APP_REDIRECT_URI#access_token=..&expires_in=..&uid=..，由 redirectActivity 截获并返回该地址
	 */
	@Override
	public void toAuthorize(Long siteId, BaseActivity context, Class<?> redirectActivity) throws Exception {
		authorize(AUTHORIZE_URL, APP_KEY, APP_REDIRECT_URI, "&display=mobile", siteId, context, redirectActivity);
	}

	/**
	 * 由 redirectActivity 打开隐式授权(response_type=token)页
	 */
	static void authorize(String authorizeUrl, String appKey, String redirectUri, String extra, Long siteId,
			BaseActivity context, Class<?> redirectActivity) throws IOException {
		String url = authorizeUrl + "?client_id=" + URLEncoder.encode(appKey, ENCODING)
				+ "&redirect_uri=" + URLEncoder.encode(redirectUri, ENCODING) + "&response_type=token" + extra;
		Intent intent = new Intent(context, redirectActivity);
		intent.putExtra("url", url);
		intent.putExtra("siteId", siteId.longValue());
		context.startActivityForResult(intent, REQUEST_CODE_AUTHORIZE);
	}

	/**
	 * 从授权跳转地址的参数（# 或 ? 之后）中读出 uid、access_token、refresh_token、expires_in(秒)
	 */
	@Override
	public WeiboUser getCurrentUser(String url) throws Exception {
		Map<String, String> params = params(url);
		return user(params, "uid", params.get("refresh_token"), "新浪微博");
	}

	/**
	 * 发文字微博；有 picUrl 时带该网络图片发出。large 不使用（调用方均传 null）。
	 */
	@Override
	public WeiboStatus sendStatus(PartnerParam param, String content, String picUrl, Bitmap large) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("access_token", param.getToken());
		form.put("status", content);
		String api = "statuses/update.json";
		if (picUrl != null && picUrl.length() > 0) {
			api = "statuses/upload_url_text.json";
			form.put("url", picUrl);
		}
		JSONObject ret = new JSONObject(post(API_URL + api, form));
		return new WeiboStatus(ret.optString("id"), ret.optString("text"));
	}

	/**
	 * 跳转地址 # 或 ? 之后的参数
	 */
	static Map<String, String> params(String url) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), ENCODING));
			}
		}
		return params;
	}

	/**
	 * 由授权跳转参数建合作方用户：idKey 为用户编号参数名，secret 存为令牌密钥，expires_in(秒) 换成过期时刻
	 */
	static WeiboUser user(Map<String, String> params, String idKey, String secret, String site) throws Exception {
		if (params.get("access_token") == null || params.get(idKey) == null) {
			throw new Exception(site + "授权信息不完整，请重试。");
		}
		WeiboUser user = new WeiboUser();
		user.setUserId(params.get(idKey));
		user.setToken(params.get("access_token"));
		user.setTokenSecret(secret);
		if (params.get("expires_in") != null) {
			user.setExpiresTime(System.currentTimeMillis() + Long.parseLong(params.get("expires_in")) * 1000);
		}
		return user;
	}

	static String post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), ENCODING));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(ENCODING));
			out.close();
			int status = conn.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
			if (!ok) {
				throw new IOException("新浪微博接口错误 HTTP " + status + " " + text);
			}
			return text;
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString(ENCODING);
	}
}
