// Stand-in for com.alibaba.sdk.android.oss.OSS (Aliyun OSS Android SDK; plain stand-in).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
	/**
	 * Uploads in the background; progress and the result arrive on a worker thread.
	 */
	void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);
}
