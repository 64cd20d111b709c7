/*
 * Posts comment requests: creating a comment on a status, paging the comments of a status, and
 * deleting one comment. Each method fills RequestParams and passes them with the handler to the
 * inherited HTTP client.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.entity.MoStatus;

public class MoCommentService extends BaseService {
	/**
	 * 发布评论
	 * 
	 * @param statusId
	 *            被评论的事件ID
	 * @param replyId
	 *            被回复的评论的ID,不是回复则传null
	 * @param text 评论内容
	 * @param imgUrl
	 * @param isRepost 是否也转发
	 * @param handler
	 */
	public static void sendComment(Long statusId, Long replyId, String text,
			String imgUrl, boolean isRepost, QnServiceHandler<MoComment> handler) {
		RequestParams params = new RequestParams();
		// statusId is required, because toString on null throws, and text is put unchecked.
		// isRepost is always sent, encoded as "1" or "0" rather than omitted when false.
		params.put("statusId", statusId.toString());
		params.put("text", text);
		params.put("isRepost", (isRepost ? "1" : "0"));
		// imgUrl is only null-checked, so an empty string is still sent.
		if (imgUrl != null) {
			params.put("imgUrl", imgUrl);
		}

		if (replyId != null) {
			params.put("replyId", replyId.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(
				serviceUrl + "MOCM_COMMENT", params, handler);
	}

	/**
	 * 谓定用户评论列表
	 * @param statusId  状态ID
	 * @param userId  用户ID(空则收取所有人的评论)
	 * @param start	 开始页数
	 * @param limit  每页大小
	 * @param orderdir null=正序,"desc"=倒序
	 * @param handler
	 */
	public static void commentsForStatus(Long statusId, Long userId,
			Integer start, Integer limit, String orderdir,
			QnServiceHandler<MoComment> handler) {
		RequestParams params = new RequestParams();
		params.put("statusId", statusId.toString());
		if (userId != null) {
			params.put("userId", userId.toString());
		}
		
		// orderdir is passed through verbatim, and null leaves the key out, which the javadoc
		// gives as ascending order.
		if(orderdir != null){
			params.put("orderdir", orderdir);
		}

		if (start != null) {
			params.put("start", start.toString());
		}

		if (limit != null) {
			params.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOCM_CFS",
				params, handler);
	}
	
	/**
	 * 删除评论
	 * @param commentId 评论ID
	 */
	public static void remove(long commentId, QnServiceHandler<MoStatus> handler) {
		// commentId is a primitive long, so it is always sent; the handler is typed for MoStatus,
		// not MoComment.
		RequestParams params = new RequestParams();
		params.put("commentId", Long.toString(commentId));
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOCM_REMOVE", params, handler);
	}

}
