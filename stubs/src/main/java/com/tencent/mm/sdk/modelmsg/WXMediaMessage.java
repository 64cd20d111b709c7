// Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage (WeChat SDK; plain stand-in).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** Payload of a message: web page, text or image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
