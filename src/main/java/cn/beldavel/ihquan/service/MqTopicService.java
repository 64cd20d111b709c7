/*
 * Wraps the forum topic calls of a remote service. Each static method copies its arguments into a
 * new RequestParams, adds optional ones only when they are non-null, and posts them to serviceUrl
 * plus a fixed endpoint code through the client from getHttpClient. The response goes to the
 * QnServiceHandler passed in, typed as MqTopic or MqTopicReply. The class keeps no state between
 * calls, so they need no order, and its byte constants are not read inside this class.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;

public class MqTopicService extends BaseService {
	/**
	 * Type codes numbered 1 to 6, with 99 kept apart as the catch-all, so compare these by value
	 * and never treat them as a dense range.
	 */
	public static final byte TYPE_ALBUM = 1;
	public static final byte TYPE_SHOP = 2;
	public static final byte TYPE_MALL = 3;
	public static final byte TYPE_AREA = 4;
	public static final byte TYPE_BRAND = 5;
	public static final byte TYPE_SCHOOL = 6;
	public static final byte TYPE_OTHER = 99;
	
	public static final byte TYPE_TOPIC_NOMAL = 1;
	public static final byte TYPE_TOPIC_ELITE = 2;
	
	public static final byte STATUS_TOPIC_NOMAL = 1;
	public static final byte STATUS_TOPIC_TOP = 2;
	public static final byte STATUS_TOPIC_REMOVED = 9;
	
	public static final byte STATUS_REPLY_NOMAL = 1;
	public static final byte STATUS_REPLY_REMOVED = 9;
	

	public MqTopicService() {
		super();		
	}
	

	/**
	 * forumId is required: toString on a null Long throws NullPointerException before anything is
	 * posted. type, start and limit are left out of the request when null.
	 */
	public static void getTopicList(Long forumId, Byte type, Integer start, Integer limit, QnServiceHandler<MqTopic> handle){
		RequestParams params = new RequestParams();
		params.put("forumId", forumId.toString());
		if(type != null)
			params.put("type", type.toString());
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
			
		getHttpClient().postJsonRequest(serviceUrl + "MQTP_GTL", params, handle);
	}

	public static void addTopic(Long forumId, String content,String imgUrl, QnServiceHandler<MqTopic> handle){
		RequestParams params = new RequestParams();
			// content is always put, while imgUrl is added only when non-null, so a text-only
			// topic carries no imgUrl key at all.
			params.put("forumId", forumId.toString());
			params.put("content", content);
			if(imgUrl != null)
			params.put("imgUrl", imgUrl);
			getHttpClient().postJsonRequest(serviceUrl + "MQTP_ADDT", params, handle);
		}
		
	public static void addTopicReply(Long topicId, Long toReplyId, String content, String imgUrl, QnServiceHandler<MqTopicReply> handle){
		RequestParams params = new RequestParams();
		// topicId is required, while toReplyId and imgUrl are sent only when non-null.
		params.put("topicId", topicId.toString());
		if(toReplyId != null)
			params.put("toReplyId", toReplyId.toString());
		params.put("content", content);
		if(imgUrl != null)
			params.put("imgUrl", imgUrl);
		
		getHttpClient().postJsonRequest(serviceUrl + "MQTP_ADDTR", params, handle);
	}
	
	public static void getTopicAndReplies(Long topicId, Long userId, String orderDir, Integer start, Integer limit, QnServiceHandler<MqTopic> handle){
		RequestParams params = new RequestParams();
		// Takes the same parameters as getTopicReplies but posts to a different endpoint and types
		// the handler as MqTopic. orderDir is sent under the lower-case key orderdir.
		params.put("topicId", topicId.toString());
		if(userId != null)
			params.put("userId", userId.toString());
		if(orderDir != null)
			params.put("orderdir", orderDir);
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
		
		getHttpClient().postJsonRequest(serviceUrl + "MQTP_GTAR", params, handle);
	}
	
	public static void getTopicReplies(Long topicId, Long userId, String orderDir, Integer start, Integer limit, QnServiceHandler<MqTopicReply> handle){
		RequestParams params = new RequestParams();
		params.put("topicId", topicId.toString());
		if(userId != null)
			params.put("userId", userId.toString());
		if(orderDir != null)
			params.put("orderdir", orderDir);
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
		
		getHttpClient().postJsonRequest(serviceUrl + "MQTP_GTR", params, handle);
	}
	
	public static void updateTopic(Long topicId, String key, String value, QnServiceHandler<MqTopic> handle){
		RequestParams params = new RequestParams();
		// key is chosen by the caller and becomes the parameter name, with value as its content,
		// so one call changes one field. This call posts with postJsonRequestWithOmitUl, as
		// removeTopicReply does.
		params.put("topicId", topicId.toString());
		params.put(key, value);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQTS_UPDATE", params, handle);
	}
	

	public static void removeTopicReply(Long topicReplyId, QnServiceHandler<MqTopicReply> handle){
		RequestParams params = new RequestParams();
		params.put("topicReplyId", topicReplyId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQTS_RTR", params, handle);
	}
}
