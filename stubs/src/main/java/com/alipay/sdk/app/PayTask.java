// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK; plain stand-in: nothing is ever paid).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Every payment ends as cancelled by the user (resultStatus 6001); the order stays unpaid.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocking call, run by the app on a worker thread. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
