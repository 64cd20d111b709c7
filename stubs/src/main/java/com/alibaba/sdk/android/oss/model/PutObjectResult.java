// Stand-in for com.alibaba.sdk.android.oss.model.PutObjectResult (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
	private int statusCode;
	private String requestId;
	private String eTag;

	public PutObjectResult(int statusCode, String requestId, String eTag) {
		this.statusCode = statusCode;
		this.requestId = requestId;
		this.eTag = eTag;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getETag() {
		return eTag;
	}
}
