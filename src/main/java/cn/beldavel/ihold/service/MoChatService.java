/*
 * Builds chat requests for one-to-one and group conversations. Each static method fills a fresh
 * RequestParams from its arguments, appends a fixed operation code to the inherited serviceUrl,
 * and hands the params and the caller's handler to the inherited HTTP client. Every method is
 * void, so the handler passed through is the caller's only way to see the outcome. Optional
 * strings are mostly dropped when null or whitespace-only, while boxed ids are dropped only when
 * null. The byte constants give numeric codes for chat kinds, message status, message kinds and
 * related actions.
 */
package cn.beldavel.ihold.service;

import android.graphics.Bitmap;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoChatContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MoChatService extends BaseService {
	public final static byte CHAT_TYPE_SINGLE = 1;
	public final static byte CHAT_TYPE_GROUP = 2;

	public final static byte CHAT_CONTENT_STATUS_SEND = 1;
	public final static byte CHAT_CONTENT_STATUS_ARRIVED = 2;
	public final static byte CHAT_CONTENT_STATUS_READ = 3;
	public final static byte CHAT_CONTENT_STATUS_DELETED = 4;
	public final static byte CHAT_CONTENT_STATUS_FORBID = 5;

	/**
	 * Content kinds are not contiguous: text, image and voice take 1 to 3, while join and exit
	 * jump to 22 and 23, so test against these constants rather than a numeric range.
	 */
	public final static byte CHAT_CONTENT_TYPE_TEXT = 1;
	public final static byte CHAT_CONTENT_TYPE_IMG = 2;
	public final static byte CHAT_CONTENT_TYPE_VOICE = 3;
	public final static byte CHAT_CONTENT_TYPE_JOIN = 22;
	public final static byte CHAT_CONTENT_TYPE_EXIT = 23;

	public static long lastChatsUpdateTime = 0;
	public static long lastGroupChatsUpdateTime = 0;

	// 注意路由分配，避免重复和连续
	public final static byte RELATE_TYPE_EXTEND_POWER = 1; // 提升权限
	public final static byte RELATE_TYPE_REQUEST_ADD_FRIEND = 2; // 请求加好友
	public final static byte RELATE_TYPE_CARD = 3;// 名片
	public final static byte RELATE_TYPE_REQUEST_OPEN_PHONE_NUMBER = 4; // 请求对方公开手机号码
	public final static byte RELATE_TYPE_SHIP_TICKET = 5;// 船票
	public final static byte RELATE_TYPE_AGREE_OPEN_PHONE_NUMBER = 6; // 同意公开手机号码
	public final static byte RELATE_TYPE_REQUEST_ADD_MEMBER = 7; // 请求加入会员
	public final static byte RELATE_TYPE_AGREE_ADD_MEMBER = 8; // 同意加入会员
	public final static byte RELATE_TYPE_REQUEST_ADD_CLERK = 9; // 请求加为从业者
	public final static byte RELATE_TYPE_AGREE_ADD_CLERK = 10; // 同意加为从业者
	public final static byte RELATE_TYPE_REQUEST_JOIN_UNIT = 11; // 请求加入事物所
	public final static byte RELATE_TYPE_AGREE_JOIN_UNIT = 12; // 同意加入事务所
	public final static byte RELATE_TYPE_REJECT_JOIN_UNIT = 13;// 拒绝加入事务所
	public final static byte RELATE_TYPE_DELETE_SLAVE_UNIT = 14;// 删除挂靠机构
	public final static byte RELATE_TYPE_REDIRECT = 15;// 跳转

	/**
	 * Sends no parameters at all; the request is only the operation code, with the handler typed
	 * for MoChat results.
	 */
	public static void getListChat(QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_LSCT",
				params, handler);
	}

	/**
	 * Same empty-parameter shape as getListChat, differing only in the operation code it appends.
	 */
	public static void getListUnreadChat(final QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_LURC",
				params, handler);
	}

	/**
	 * Convenience overload that forwards every argument to the full sendText with redirectUri set
	 * to null, which that method then leaves out of the request.
	 */
	public static void sendText(Long targetUserId, String targetUserIds,
			String tags, String targetUserNicknames, String text,
			Long sinceId, QnServiceHandler<MoChat> handler) {
		sendText(targetUserId, targetUserIds, tags, targetUserNicknames, text,
				null, sinceId, handler);
	}

	/**
	 * Addresses a text message by one user (targetUserId), several users (targetUserIds) or tags,
	 * sending whichever are present. For example, targetUserIds of "   " is dropped by the trim
	 * check, while a targetUserId of 0 is still sent as "0".
	 */
	public static void sendText(Long targetUserId, String targetUserIds,
			String tags, String targetUserNicknames, String text,
			String redirectUri, Long sinceId,
			QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		if (targetUserId != null) {
			params.put("targetUserId", targetUserId.toString());
		}
		if (targetUserIds != null && !targetUserIds.trim().equals("")) {
			params.put("targetUserIds", targetUserIds);
		}

		if (targetUserNicknames != null
				&& !targetUserNicknames.trim().equals("")) {
			params.put("targetUserNicknames", targetUserNicknames);
		}

		if (redirectUri != null && !redirectUri.trim().equals("")) {
			params.put("redirectUri", redirectUri);
		}

		if (tags != null && !tags.trim().equals("")) {
			params.put("tags", tags);
		}
		if (sinceId != null) {
			params.put("sinceId", sinceId.toString());
		}
		// Unlike the optional fields above, text is put without any null or blank check, so an
		// empty string still carries the key.
		params.put("text", text);

		// Shares the MOCT_SDCM operation with sendImage; the two calls differ only in which
		// parameters are present.
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_SDCM",
				params, handler);
	}

	/**
	 * 发送一或多张图片
	 * 
	 * @param targetUserId
	 * @param targetUserIds
	 * @param tags
	 * @param bitmap
	 *            图片
	 * @param shareResourceId
	 *            分享结构ID(已上传图片而做为分享目标的ID)
	 * @param sinceId
	 * @param imgUrl
	 * @param handler
	 */
	public static void sendImage(Long targetUserId, String targetUserIds,
			String tags, Bitmap bitmap, Long shareResourceId, Long sinceId,
			String imgUrl, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// The bitmap is JPEG-encoded at quality 80 entirely in memory, then wrapped in a stream
		// and attached as part chatImg with file name chatImg.jpg, so the whole compressed image
		// sits in the heap before upload.
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			InputStream in = new ByteArrayInputStream(bos.toByteArray());
			params.put("chatImg", in, "chatImg.jpg");
		}

		// shareResourceId refers to an already uploaded image; if both it and a bitmap are given,
		// both are sent.
		if (shareResourceId != null) {
			params.put("shareResourceId", shareResourceId.toString());
		}

		if (targetUserId != null) {
			params.put("targetUserId", targetUserId.toString());
		}

		if (targetUserIds != null && !targetUserIds.trim().equals("")) {
			params.put("targetUserIds", targetUserIds);
		}
		if (tags != null && !tags.trim().equals("")) {
			params.put("tags", tags);
		}

		if (sinceId != null) {
			params.put("sinceId", sinceId.toString());
		}

		// imgUrl is tested with StringUtils.stringIsNotEmpty instead of the trim check used for
		// the other strings, so its blank handling rests on that helper.
		if (StringUtils.stringIsNotEmpty(imgUrl)) {
			params.put("imgUrl", imgUrl);
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_SDCM",
				params, handler);
	}

	/**
	 * 
	 * @param chatId
	 * @param text
	 * @param bitmap
	 * @param shareResourceId  MoChatContent
	 * @param sinceId
	 * @param handler
	 */
	public static void sendGroupChatMessage(Long chatId, String text,
			Bitmap bitmap, Long shareResourceId, Long sinceId,
			QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		// chatId is required: calling toString on a null Long throws NullPointerException before
		// any request is made.
		params.put("chatId", chatId.toString());

		if (shareResourceId != null) {
			params.put("shareResourceId", shareResourceId.toString());
		}

		// text is only null-checked, so an empty or whitespace-only string is still sent, unlike
		// createGroupChat, which drops blank text.
		if (text != null) {
			params.put("text", text);
		}

		// Same in-memory JPEG encoding at quality 80, under the same part and file name, as
		// sendImage.
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			InputStream in = new ByteArrayInputStream(bos.toByteArray());
			params.put("chatImg", in, "chatImg.jpg");
		}

		if (sinceId != null) {
			params.put("sinceId", sinceId.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_SDGCM",
				params, handler);
	}

	/**
	 * 获取一对一会话对象(服务仅用来获取会话对象，后面的通话记录需要另调接口)
	 * 
	 * @param targetUserId
	 * @param start
	 * @param limit
	 * @param contentId
	 * @param handler
	 *            返回MoChat对象
	 */
	public static void getChatDetail(Long targetUserId, Integer start,
			Integer limit, Long contentId, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// targetUserId is required; a null throws NullPointerException here.
		params.put("targetUserId", targetUserId.toString());
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		// The contentId argument travels under the key maxId, not under its own name.
		if (contentId != null) {
			params.put("maxId", contentId.toString());
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_GCD",
				params, handler);
	}

	public static void getGroupChatDetail(Long chatId, Integer start,
			Integer limit, Long sinceId, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// chatId is required in the same way targetUserId is in getChatDetail.
		params.put("chatId", chatId.toString());
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		// The sinceId argument is sent under the key maxId; no sinceId key is produced by this
		// method.
		if (sinceId != null) {
			params.put("maxId", sinceId.toString());
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_GGCD",
				params, handler);
	}

	/**
	 * 获取一对一会话消息（用户是参与人）
	 * 
	 * @param targetUserId
	 * @param start
	 * @param limit
	 * @param sinceId
	 * @param maxId
	 * @param handler
	 *            返回MoChatContent对象
	 */
	public static void listHistory(Long targetUserId, Integer start,
			Integer limit, Long sinceId, Long maxId,
			QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		// targetUserId is required. sinceId and maxId are independent optional bounds, each under
		// its own key, so both, one or neither may appear.
		params.put("targetUserId", targetUserId.toString());
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		if (sinceId != null) {
			params.put("sinceId", sinceId.toString());
		}
		if (maxId != null) {
			params.put("maxId", maxId.toString());
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LSHT",
				params, handler);
	}

	/**
	 * 获取群聊消息（用户是参与人）
	 * 
	 * @param chatId
	 * @param start
	 * @param limit
	 * @param sinceId
	 * @param maxId
	 * @param handler
	 */
	public static void listGroupChatHistory(Long chatId, Integer start,
			Integer limit, Long sinceId, Long maxId,
			QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		// chatId is required; the optional start, limit, sinceId and maxId follow the same rules
		// as in listHistory.
		params.put("chatId", chatId.toString());
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		if (sinceId != null) {
			params.put("sinceId", sinceId.toString());
		}

		if (maxId != null) {
			params.put("maxId", maxId.toString());
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LGCH",
				params, handler);
	}

	/**
	 * 删除会话中的一条消息
	 * 
	 * @param chatId
	 * @param chatContentId
	 * @param handler
	 *            返回MoChat对象
	 */
	public static void deleteChatHistory(Long chatId, Long chatContentId,
			QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// Both ids are optional and Long.toString unboxes only after its null check passes; with
		// both null the request goes out empty.
		if (chatId != null) {
			params.put("chatId", Long.toString(chatId));
		}
		if (chatContentId != null) {
			params.put("chatContentId", Long.toString(chatContentId));
		}
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_DLCH",
				params, handler);
	}

	public static void createGroupChat(String targetUserIds, String tags,
			String name, String text, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();

		// All four fields, text included, are dropped when null or whitespace-only, so a group can
		// be requested with no name or opening message.
		if (targetUserIds != null && !targetUserIds.trim().equals("")) {
			params.put("targetUserIds", targetUserIds);
		}
		if (tags != null && !tags.trim().equals("")) {
			params.put("tags", tags);
		}

		if (name != null && !name.trim().equals("")) {
			params.put("name", name);
		}

		if (text != null && !text.trim().equals("")) {
			params.put("text", text);
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_CGC",
				params, handler);
	}

	/**
	 * 邀请用户群聊
	 * 
	 * @param chatId
	 * @param targetUserIds
	 * @param tags
	 * @param handler
	 */
	public static void addUserToGroupChat(long chatId, String targetUserIds,
			String tags, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// chatId is a primitive long, so it is always present; concatenating with an empty string
		// turns 42 into "42".
		params.put("chatId", "" + chatId);
		if (targetUserIds != null && !targetUserIds.trim().equals("")) {
			params.put("targetUserIds", targetUserIds);
		}
		if (tags != null && !tags.trim().equals("")) {
			params.put("tags", tags);
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_AUTGC",
				params, handler);
	}

	/**
	 * 修改群聊名称
	 * 
	 * @param chatId
	 * @param name
	 * @param handler
	 */
	public static void changeChatName(long chatId, String name,
			QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		params.put("chatId", "" + chatId);
		// name is put without a null or blank check.
		params.put("name", name);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCT_CCN",
				params, handler);
	}

	/**
	 * 退出群聊
	 * 
	 * @param chatId
	 * @param handler
	 */
	public static void quitChatGroup(Long chatId,
			QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// Long.toString unboxes chatId, so a null throws NullPointerException.
		params.put("chatId", Long.toString(chatId));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_QGC",
				params, handler);
	}

	/**
	 * 删除群聊会话消息
	 * 
	 * @param chatId
	 * @param chatContentId
	 * @param handler
	 */
	public static void deleteChatGroupHistory(Long chatId, Long chatContentId,
			QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();

		// Same optional handling of both ids as deleteChatHistory, but posted to the group
		// operation MOCT_DGCH.
		if (chatId != null) {
			params.put("chatId", Long.toString(chatId));
		}

		if (chatContentId != null) {
			params.put("chatContentId", Long.toString(chatContentId));
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_DGCH",
				params, handler);
	}

	/**
	 * 获取群聊列表
	 * 
	 * @param handler
	 */
	public static void listGroupChat(QnServiceHandler<MoChat> handler) {
		// No parameters; the list is selected by the operation code alone.
		RequestParams params = new RequestParams();

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LGC",
				params, handler);
	}

	/**
	 * 获取用户群聊列表
	 * 
	 * @param handler
	 */
	public static void listUserGroupChat(QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LUGC",
				params, handler);
	}

	/**
	 * 收取用户聊天列表
	 * @param includeFriends 是否包含好友 0 否 1包括
	 * @param excludeFriends 是否只收取 两人都非好友的聊天记录 0 否 1仅非好友
	 * @param handler
	 */
	public static void listUserChat(boolean includeFriends,
			boolean excludeFriends, QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		// Each flag is sent only as "1" when true; false leaves the key out rather than sending
		// "0". For example, includeFriends true and excludeFriends false yields only
		// includeFriends=1, and both false gives an empty request.
		if (includeFriends) {
			params.put("includeFriends", "1");
		}

		if (excludeFriends) {
			params.put("excludeFriends", "1");
		}

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LUC",
				params, handler);
	}

	/**
	 * Uses the same MOCT_LUC operation as listUserChat but sends only includeClerkInfo=1, with no
	 * friend flags.
	 */
	public static void listUserChatWithClerk(QnServiceHandler<MoChat> handler) {
		RequestParams params = new RequestParams();
		params.put("includeClerkInfo", "1");

		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_LUC",
				params, handler);
	}

	/**
	 * 请求对方公开手机号码（通过交互与对方）
	 * 
	 * @param targetUserId
	 * @param handler
	 */
	public static void requestOpenPhoneNumberWithChat(Long targetUserId,
			QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		// Long.toString unboxes targetUserId, so a null throws NullPointerException.
		params.put("targetUserId", Long.toString(targetUserId));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOCT_ROPNWC",
				params, handler);

	}

	/**
	 * 同意对方公开手机号码（通过交互与对方）
	 * 
	 * @param chatContentId
	 * @param handler
	 */
	public static void agreeOpenPhoneNumberWithChat(Long chatContentId,
			QnServiceHandler<MoChatContent> handler) {
		RequestParams params = new RequestParams();
		// chatContentId is unboxed by Long.toString, so a null throws NullPointerException.
		params.put("chatContentId", Long.toString(chatContentId));
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOCT_AOPNWC", params, handler);
	}
}
