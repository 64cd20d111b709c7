// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK; plain stand-in).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

/**
 * Single sign-on through the Weibo client; no client here, so no result ever arrives.
 */
public class SsoHandler {
	public SsoHandler(Activity activity) {
	}

	/** Activity results are not for this handler: nothing to do. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
