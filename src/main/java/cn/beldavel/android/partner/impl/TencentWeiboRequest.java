package cn.beldavel.android.partner.impl;

import android.graphics.Bitmap;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.partner.PartnerWeiboRequest;
import cn.beldavel.android.partner.domain.PartnerParam;
import cn.beldavel.android.partner.domain.WeiboStatus;
import cn.beldavel.android.partner.domain.WeiboUser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 腾讯微博接入，走 OAuth2 网页隐式授权及开放平台 HTTP 接口。
 * 腾讯微博接口除令牌外还要 openid，故 openid 存放在令牌密钥(tokenSecret)中。
 */
public class TencentWeiboRequest implements PartnerWeiboRequest {

	public static String APP_KEY = "YOUR_TENCENT_WEIBO_APP_KEY";
	public static String APP_REDIRECT_URI = "YOUR_TENCENT_WEIBO_REDIRECT_URI";

	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	private static final String API_URL = "https://open.t.qq.com/api/";

	/**
	 * 授权后页面跳转到 APP_REDIRECT_URI#access_token=..&expires_in=..&openid=..，由 redirectActivity 截获并返回
	 */
	@Override
	public void toAuthorize(Long siteId, BaseActivity context, Class<?> redirectActivity) throws Exception {
		SinaWeiboRequest.authorize(AUTHORIZE_URL, APP_KEY, APP_REDIRECT_URI, "", siteId, context, redirectActivity);
	}

	@Override
	public WeiboUser getCurrentUser(String url) throws Exception {
		Map<String, String> params = SinaWeiboRequest.params(url);
		return SinaWeiboRequest.user(params, "openid", params.get("openid"), "腾讯微博");
	}

	/**
	 * 发文字微博；有 picUrl 时带该网络图片发出。large 不使用。
	 */
	@Override
	public WeiboStatus sendStatus(PartnerParam param, String content, String picUrl, Bitmap large) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("oauth_consumer_key", APP_KEY);
		form.put("access_token", param.getToken());
		form.put("openid", param.getTokenSecret());
		form.put("oauth_version", "2.a");
		form.put("format", "json");
		form.put("content", content);
		String api = "t/add";
		if (picUrl != null && picUrl.length() > 0) {
			api = "t/add_pic_url";
			form.put("pic_url", picUrl);
		}
		JSONObject ret = new JSONObject(SinaWeiboRequest.post(API_URL + api, form));
		if (ret.optInt("ret") != 0) {
			throw new Exception(ret.optString("msg"));
		}
		return new WeiboStatus(ret.getJSONObject("data").optString("id"), content);
	}
}
