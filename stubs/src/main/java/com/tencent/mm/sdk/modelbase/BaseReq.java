// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK; plain stand-in).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
	public String openId;
}
