// Stand-in for com.tencent.tauth.Tencent (QQ Connect SDK; plain stand-in signing in as the QQ user of this device).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login signs in as the QQ user of this device, who is named after the device (its android_id and
 * build fingerprint): listener.onComplete gets, on the main thread, a JSON object with that user's
 * openid for this app id, an access_token and expires_in (seconds). Both stay the same for this
 * device and app id, also after the app is installed again. Both shares end in listener.onError as
 * before (the QQ share screens are not stood in for), so the app shows its share-failed result.
 */
public class Tencent {
	/** Error code reported when QQ is not installed. */
	private static final int ERROR_QQ_NOT_INSTALLED = -6;
	/** Lifetime of an access token, in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** @return 0, the sign-in was started */
	public int login(Activity activity, String scope, final IUiListener listener) {
		String qqUser = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "/" + Build.FINGERPRINT;
		String openid = md5Hex("openid:" + appId + ":" + qqUser);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("openid", openid);
			answer.put("access_token", md5Hex("access_token:" + openid));
			answer.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private static void notInstalled(IUiListener listener) {
		listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装手机QQ", null));
	}

	/** Upper-case hex MD5 of the text (32 characters). */
	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
