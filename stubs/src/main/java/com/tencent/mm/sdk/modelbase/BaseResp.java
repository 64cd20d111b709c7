// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK; plain stand-in).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Result WeChat sends back in the extras of the intent it starts.
 */
public abstract class BaseResp {
	/** 0 OK, -2 user cancelled, -4 auth denied. */
	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** Reads the fields from the intent extras, under WeChat's keys. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
		openId = bundle.getString("_wxapi_baseresp_openId");
	}
}
