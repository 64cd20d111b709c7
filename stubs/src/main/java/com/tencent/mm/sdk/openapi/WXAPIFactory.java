// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK; plain stand-in, no WeChat on this device).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The API it makes answers as on a device without WeChat: not installed, and no request can be
 * sent, so the app takes its own "not installed" path.
 */
public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
