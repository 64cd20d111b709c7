/*
 * Posts a comment on an activity for the current jointly logged-in user and holds the byte codes
 * for activity types, statuses and rebate methods. The status codes are not contiguous (1, 3, 5,
 * 6, 9), so compare against the named constants rather than numeric ranges.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqActivityComment;

/**
 * 爱上门活动相关服务
 */
public class MqActivityService extends BaseService {
	/**
	 * 评论（当前联合登录用户）
	 * 
	 * @param activityId
	 * @param replyId
	 * @param text
	 * @param qnServiceHandler
	 */
	public static void addComment(Long activityId, Long replyId, String text, final QnServiceHandler<MqActivityComment> qnServiceHandler) {
		// activityId is required, because its toString is called directly and a null throws before
		// the request is sent.
		RequestParams params = new RequestParams();
		params.put("activityId", activityId.toString());
		params.put("text", text);
		// replyId is optional and is added only when given, so a call without it sends only
		// activityId and text.
		if (null != replyId)
			params.put("replyId", replyId.toString());
		// Uses postJsonRequestWithOmitUl, as MqAlbumService does, rather than the postJsonRequest
		// used by MgPrizeService.
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAC_ACMT", params, qnServiceHandler);
	}

	/**
	 * 类型:指导类
	 */
	public static final byte	TYPE_GUIDE				= 1;

	/**
	 * 类型:活动类
	 */
	public static final byte	TYPE_ACTIVITY			= 2;

	/**
	 * 类型:试用类
	 */
	public static final byte	TYPE_TRIAL				= 3;

	/**
	 * 类型:投票类
	 */
	public static final byte	TYPE_VOTE				= 4;

	/**
	 * 状态：备用状态
	 */
	public static final byte	STATUS_STANDBY			= 1;

	/**
	 * 状态：正常状态
	 */
	public static final byte	STATUS_NORMAL			= 3;

	/**
	 * 状态：已满
	 */
	public static final byte	STATUS_FULL				= 5;

	/**
	 * 状态：活动结束
	 */
	public static final byte	STATUS_FINISH			= 6;

	/**
	 * 状态：删除
	 */
	public static final byte	STATUS_REMOVED			= 9;

	/**
	 * 返利方式：打折
	 */
	public static final byte	REBATE_TYPE_DISCOUNT	= 1;

	/**
	 * 返利方式：返现
	 */
	public static final byte	REBATE_TYPE_RETURN		= 2;

}
