// Stand-in for com.tencent.tauth.Tencent (QQ Connect SDK; plain stand-in, no QQ on this device).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Answers as on a device without QQ: login and both shares end in listener.onError, so the app
 * shows its own error / share-failed result.
 */
public class Tencent {
	/** Error code reported when QQ is not installed. */
	private static final int ERROR_QQ_NOT_INSTALLED = -6;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** @return -1, nothing was started */
	public int login(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener);
		return -1;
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
}
