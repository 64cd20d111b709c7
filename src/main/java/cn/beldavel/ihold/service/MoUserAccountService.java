/*
 * Fetches the current user's account and a paged list of its log from the server. Each call posts
 * its parameters to an endpoint built from serviceUrl and reports back through the handler.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUserAccount;
import cn.beldavel.ihold.entity.MoUserAccountLog;

/**
 * 用户账户服务
 */
public class MoUserAccountService extends BaseService {

	/**
	 * 取得我的账户
	 * 
	 * @param handler
	 */
	public static void getMyUserAccount(QnServiceHandler<MoUserAccount> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUA_GMUA", params, handler);
	}

	/**
	 * 取得我的账户明细
	 * 
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getMyUserAccountLogList(Integer start, Integer limit,
			QnServiceHandler<MoUserAccountLog> handler) {
		RequestParams params = new RequestParams();
		// start and limit must be non-null, because toString on a null Integer throws before any
		// request is sent.
		params.put("start", start.toString());
		params.put("limit", limit.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUA_GMUALL", params, handler);
	}
}
