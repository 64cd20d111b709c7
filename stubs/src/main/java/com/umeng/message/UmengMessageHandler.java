// Stand-in for com.umeng.message.UmengMessageHandler (Umeng push SDK; plain stand-in).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives custom (pass-through) push messages; the app overrides dealWithCustomMessage.
 */
public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
