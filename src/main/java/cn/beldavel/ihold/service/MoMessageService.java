/*
 * Pages a user message list, and defines the numeric codes for message kinds and message statuses.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoMessage;

public class MoMessageService extends BaseService {
	public final static byte TYPE_CHAT = 1;
	public final static byte TYPE_TOPIC = 2;
	public final static byte TYPE_CHAT_LIST = 3;
	public final static byte TYPE_FUS_STATUS_LIST = 4;
	public final static byte TYPE_FUS_PROMO_LIST = 5;
	public final static byte TYPE_FAV_FORUM_LIST = 6;
	public final static byte TYPE_HOT = 7;
	public final static byte TYPE_NEARBY = 8;
	public final static byte TYPE_USER_NOTICE = 9;
	public final static byte TYPE_UNIT_NOTICE = 10;

	/**
	 * Status codes jump from 1 to 9, so compare against these constants rather than a range.
	 */
	public final static byte STATUS_NOMAL = 1;
	public final static byte STATUS_REMOVED = 9;

	public static void getUserMessageList(Integer start, Integer limit,
			final QnServiceHandler<MoMessage> handler) {
		RequestParams params = new RequestParams();
		
		// start and limit are both optional; with both null the request carries no parameters.
		if (start != null) {
			params.put("start", start.toString());
		}
		
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		
		// Unlike most list calls in these services, this one goes through
		// postJsonRequestWithOmitUl.
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOMG_GUMLv2", params, handler);
	}

	
}
