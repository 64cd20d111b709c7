/*
 * Posts follow and friendship requests: following and unfollowing a user, searching friends and
 * followed users by keyword, and adding a friend either directly from a chat or through a request
 * message the other side agrees to. The byte constants give numeric codes for follow types,
 * relations, statuses and a friend yes/no value.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoFollow;
import cn.beldavel.ihold.entity.MoUser;

public class MoFollowService extends BaseService {

	public final static byte TYPE_SOCIAL = 1;
	public final static byte TYPE_MOBILE = 2;

	public final static byte RELATION_FANS = 1;
	public final static byte RELATION_IDOL = 2;
	/**
	 * Relation codes 1, 2 and 4 are distinct powers of two, each occupying its own bit.
	 */
	public final static byte RELATION_FRIEND = 4;

	public final static byte STATUS_NOMAL = 1;
	public final static byte STATUS_FANS_REMOVE = 2;
	public final static byte STATUS_IDOL_REMOVE = 3;

	public final static byte FRIEND_NO = 0;
	public final static byte FRIEND_YES = 1;

	/*
	 * 
	 *  关注用户（这里的关注包含好友关系）
	 */
	public static void follow(Long value, final QnServiceHandler<MoFollow> handler) {
		RequestParams params = new RequestParams();
		// value is the id of the user to follow; a null throws NullPointerException on toString.
		params.put("idolId", value.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOFL_FOLLOW", params,handler);
	}

	/*
	 *
	 *  删除用户的朋友或关注(单向的）
	 */
	public static void removeIdos(Long idolId, final QnServiceHandler<MoFollow> handler) {
		RequestParams params = new RequestParams();
		// idolId is required in the same way as in follow.
		params.put("idolId", idolId.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOFL_RM_I", params, handler);
	}

	/**
	 * 获取好友与关注用户
	 * 
	 * @param userId
	 *            为0时不传
	 * @param keyword
	 *            关键字
	 * @param friend
	 *            好友
	 * @param idol
	 *            关注
	 * @param start
	 *            开始头标
	 * @param limit
	 *            页面大小
	 * @param handler
	 */
	public static void getFriendAndIdolByKeyword(Long userId, String keyword,
			int friend, int idol, int start, int limit,
			final QnServiceHandler<MoUser> handler) {
		RequestParams params = new RequestParams();
		// userId != 0 unboxes the Long, so a null throws NullPointerException; only 0 means leave
		// the key out.
		if (userId != 0) {
			params.put("userId", userId.toString());
		}

		// friend and idol are sent as "1" only when exactly 1; any other value, such as 2, is
		// treated like 0 and omitted.
		if (friend == 1) {
			params.put("friend", "1");
		}
		if (idol == 1) {
			params.put("idol", "1");
		}
		// keyword, start and limit are always sent, and keyword has no null or blank check.
		params.put("keyword", keyword);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));

		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOFL_GFIBK", params, handler);
	}

	/**
	 * 自动添加关注（双方）(成为好友) （自动添加）
	 * 
	 * @param chatId
	 * @param handler
	 */
	public static void addFriendWithChatUp(Long chatId,
			final QnServiceHandler<MoFollow> handler) {
		RequestParams params = new RequestParams();
		// Long.toString unboxes chatId, so a null throws NullPointerException.
		params.put("chatId", Long.toString(chatId));
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOFL_AFWCU", params, handler);
	}

	/**
	 * 请求加为好友（通过交互与对方）
	 */
	public static void requestAddFriendWithChat(Long targetUserId,
			String content, final QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		params.put("targetUserId", Long.toString(targetUserId));
		// content is put unchecked alongside the required targetUserId.
		params.put("content", content);
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOFL_RAFWC", params, handler);

	}

	/**
	 * 同意加为好友（通过交互与对方）
	 */
	public static void agreeAddFriendWithChat(Long chatContentId,
			final QnServiceHandler<MoFollow> handler) {
		RequestParams params = new RequestParams();
		// chatContentId is unboxed by Long.toString, so a null throws NullPointerException.
		params.put("chatContentId", Long.toString(chatContentId));
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOFL_AAFWC", params, handler);
	}
}
