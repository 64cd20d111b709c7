// Stand-in for com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss.common.auth;

/**
 * Source of the access keys of a client.
 */
public interface OSSCredentialProvider {
}
