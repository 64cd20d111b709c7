// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK; plain stand-in, nothing is recorded).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
