// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat SDK; plain stand-in).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
