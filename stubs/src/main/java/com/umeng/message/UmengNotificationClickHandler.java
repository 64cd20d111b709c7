// Stand-in for com.umeng.message.UmengNotificationClickHandler (Umeng push SDK; plain stand-in).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Told when the user opens a push notification with a custom action; the app overrides it.
 */
public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
