// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK; plain stand-in, no WeChat on this device).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** @return false when the request could not be handed to WeChat */
	boolean sendReq(BaseReq req);
}
