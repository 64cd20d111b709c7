// Stand-in for com.alibaba.sdk.android.oss.ClientException (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss;

/**
 * Local failure: unreadable file, no connection, bad endpoint.
 */
public class ClientException extends Exception {
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
