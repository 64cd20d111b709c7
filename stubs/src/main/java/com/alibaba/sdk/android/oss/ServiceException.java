// Stand-in for com.alibaba.sdk.android.oss.ServiceException (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss;

/**
 * The storage server answered with an error status.
 */
public class ServiceException extends Exception {
	private int statusCode;
	private String errorCode;
	private String requestId;
	private String hostId;
	private String rawMessage;

	public ServiceException(int statusCode, String message, String errorCode, String requestId, String hostId, String rawMessage) {
		super(message);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.requestId = requestId;
		this.hostId = hostId;
		this.rawMessage = rawMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getHostId() {
		return hostId;
	}

	public String getRawMessage() {
		return rawMessage;
	}
}
