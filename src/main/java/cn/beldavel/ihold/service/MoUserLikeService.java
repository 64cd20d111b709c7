/*
 * Sends like and dislike votes and fetches like counts through two endpoint codes. The byte
 * constants pick the kind of object targeted and the direction of the vote. Several ids can be
 * sent at once as a comma-joined list, alongside a single id or in place of it.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoUserLike;

/**
 * 喜欢服务
 * 
 */
public class MoUserLikeService extends BaseService {
	/**
	 * Values for the type parameter that pick the kind of object a vote or count refers to.
	 */
	public final static byte TYPE_PIC=1;
	public final static byte TYPE_STATUS=2;
	public final static byte TYPE_COMMENT=3;
	public final static byte TYPE_MQ_ALBUM=4;
	public final static byte TYPE_MQ_TOPIC=5;
	
	//喜欢 
	public final static byte STATUS_LIKE=1;
	//讨厌
	public final static byte STATUS_OPPOSE=2;
	
	
	
	
	/**
	 * 处理类型 1=摄影 2=状态 3=评论及回复
	 * 
	 * @param type
	 * @param objectId
	 * @param objectIds
	 * @param status
	 *            1=喜欢 2=不喜欢
	 */
	public static void changeUserLike(int type, Long  objectId, Long[] objectIds,
			byte status,QnServiceHandler<MoUserLike>  handler) {
		RequestParams params = new RequestParams();
		// type is an int, so any byte TYPE_ code widens to it unchanged.
		params.put("type", Integer.toString(type));
		if(objectId!=null)
		params.put("objectId", Long.toString(objectId));
		// Example: ids {3, 9} become objectIds "3,9"; a null or empty array leaves the field out.
		if(null!=objectIds && objectIds.length!=0)
			params.put("objectIds", StringUtils.join(objectIds, ","));
		params.put("status", Byte.toString(status));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUL_CUL", params, handler);
	}
	
	/**
	 * 喜欢状态数
	 * 
	 * @param objectId
	 * @param clerkId
	 * @param handler
	 */
	public static void likeClerkStatus(Long  objectId,Long clerkId,QnServiceHandler<MoUserLike>  handler) {
		RequestParams params = new RequestParams();
		// This shortcut always posts a like on a status to the same endpoint as changeUserLike; a
		// clerkId that is null or zero is not sent.
		params.put("type", Integer.toString(TYPE_STATUS));
		params.put("objectId", Long.toString(objectId));
		if(null!=clerkId && clerkId!=0)
			params.put("clerkId",Long.toString(clerkId));
		params.put("status", Byte.toString(STATUS_LIKE));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUL_CUL", params, handler);
	}

	/**
	 * 获取喜欢与不喜欢数
	 * 
	 * @param type
	 * @param objectId
	 * @param objectIds
	 * @param handler
	 */
	public static void getLikeInfo(int type, Long objectId, Long[] objectIds,
			QnServiceHandler<MoUserLike> handler) {
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(type));
		if(null!=objectId)
		params.put("objectId", Long.toString(objectId));
		if(null!=objectIds && objectIds.length!=0)
			params.put("objectIds", StringUtils.join(objectIds, ","));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUL_GLI", params,  handler);
	}
}
