package cn.beldavel.android.net.http;

/**
 * 异步请求的回调。AsyncHttpClient 在主线程上调用 handleSuccessMessage / handleFailureMessage，
 * 默认实现再转给 onSuccess / onFailure。子类覆盖 onSuccess / onFailure 处理结果。
 */
public class AsyncHttpResponseHandler {

	/**
	 * 请求成功（HTTP 2xx），content 为响应正文
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 请求失败：网络异常，或非 2xx 的 HTTP 状态（AsyncHttpClient.HttpStatusException）
	 */
	public void onFailure(Throwable error) {
	}

	protected void handleSuccessMessage(String responseBody) {
		onSuccess(responseBody);
	}

	protected void handleFailureMessage(Throwable e) {
		onFailure(e);
	}
}
