/*
 * Adds the service API's request conventions on top of the asynchronous HTTP client. Constructing
 * it passes the socket timeout and session value to the parent and runs the communication setup on
 * the application context. The JSON helpers chain together: each omit variant adds an omit value
 * and calls postJsonRequest, which adds the _mt flag and calls postRequest, which posts through
 * the parent.
 */
package cn.beldavel.android.net;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.net.http.AsyncHttpClient;
import cn.beldavel.android.net.http.JsonHttpResponseHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.util.SystemUtils;

public class QnHttpClient extends AsyncHttpClient {

	public static final String PARAM_KEY_NOT_OFFLINE_LIMIT = "notOfflineLimit";

	public QnHttpClient(Integer socketTimeoutTime, String car_session) {
		super(socketTimeoutTime, car_session);
		SystemUtils.initCommunicationVerifty(QnApplication.appContext);
	}

	public void getJsonRequest(String url, JsonHttpResponseHandler response) {
		super.get(url, response);
	}

	public void getJsonRequest(String url, RequestParams params,
			JsonHttpResponseHandler response) {
		super.get(url, params, response);
	}

	/**
	 * Unlike the QnServiceHandler overload below, this one posts params untouched; the handler's
	 * static type picks the overload, so a JsonHttpResponseHandler never gets the _mt flag.
	 */
	public void postJsonRequest(String url, RequestParams params,
			JsonHttpResponseHandler response) {
		super.post(url, params, response);
	}

	/**
	 * 发送post请求
	 * 
	 * @param url
	 * @param params
	 * @param response
	 */
	public void postRequest(String url, RequestParams params,
			QnServiceHandler<? extends BaseDomain<?>> response) {
		super.post(url, params, response);
	}

	/**
	 * 以json发送post请求
	 * 
	 * @param url
	 * @param params
	 * @param response
	 */
	public void postJsonRequest(String url, RequestParams params,
			QnServiceHandler<? extends BaseDomain<?>> response) {
		// A null params is replaced with a new set so the flag can be added; a non-null one is
		// changed in place, so the caller's object keeps _mt afterwards.
		if (params == null) {
			params = new RequestParams();
		}
		params.put("_mt", "json");
		postRequest(url, params, response);
	}

	/**
	 * 以json发送post请求并忽略所有关联对象数据
	 * 
	 * @param url
	 * @param params
	 * @param response
	 */
	public void postJsonRequestWithOmitAll(String url, RequestParams params,
			QnServiceHandler<? extends BaseDomain<?>> response) {
		if (params == null) {
			params = new RequestParams();
		}
		// The result carries both omit=ALL and _mt=json, because postJsonRequest adds its flag to
		// the same params.
		params.put("omit", "ALL");
		postJsonRequest(url, params, response);
	}

	/**
	 * 以json发送post请求，omit参数为UL
	 * 
	 * @param url
	 * @param params
	 * @param response
	 */
	public void postJsonRequestWithOmitUl(String url, RequestParams params,
			QnServiceHandler<? extends BaseDomain<?>> response) {
		if (params == null) {
			params = new RequestParams();
		}
		params.put("omit", "UL");
		postJsonRequest(url, params, response);
	}
}
