// Stand-in for com.sina.weibo.sdk.share.WbShareHandler (Weibo SDK; plain stand-in).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the share result the Weibo client puts in the intent it sends back
 * ("_weibo_resp_errcode": 0 success, 1 cancel, other failure). An intent without a result counts
 * as a failure.
 */
public class WbShareHandler {
	public WbShareHandler(Activity activity) {
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
			callback.onWbShareFail();
			return;
		}
		int errCode = extras.getInt("_weibo_resp_errcode");
		if (errCode == 0) {
			callback.onWbShareSuccess();
		} else if (errCode == 1) {
			callback.onWbShareCancel();
		} else {
			callback.onWbShareFail();
		}
	}
}
