/*
 * Requests a page of the user's notices by posting optional paging values, with the outcome passed
 * to the supplied handler.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoNotice;

/**
 * 消息通知service
 **/
public class MoNoticeService extends BaseService{
	
	/**
	 * 查询用户Notice消息
	 * 
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getUserNoticeList(Integer start,
			Integer limit,QnServiceHandler<MoNotice> handler) {
		RequestParams params = new RequestParams();
		// A null start or limit is left out of the request instead of being sent as text.
		if (start != null)
			params.put("start", start.toString());
		if (limit != null)
			params.put("limit", limit.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MONT_GUNL", params, handler);
	}
	
}
