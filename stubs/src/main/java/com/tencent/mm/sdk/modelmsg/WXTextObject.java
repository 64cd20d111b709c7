// Stand-in for com.tencent.mm.sdk.modelmsg.WXTextObject (WeChat SDK; plain stand-in).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
