package cn.beldavel.android.net.http;

/**
 * JSON 接口请求的回调类型。正文按字符串交给 onSuccess(String)，由调用方自行解析。
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
}
