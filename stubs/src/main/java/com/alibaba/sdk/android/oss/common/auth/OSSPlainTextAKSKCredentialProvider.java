// Stand-in for com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss.common.auth;

/**
 * Fixed access key id and secret. The stand-in store takes uploads without signatures, so they
 * are only kept.
 */
public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
	private String accessKeyId;
	private String accessKeySecret;

	public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
	}
}
