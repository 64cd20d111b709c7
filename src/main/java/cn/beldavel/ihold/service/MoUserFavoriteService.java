package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUserFavorite;

/**
 * 收藏（关注）服务。type：4=店铺 5=论坛
 */
public class MoUserFavoriteService extends BaseService {

	/**
	 * 添加收藏
	 * 
	 * @param type
	 * @param objectId
	 * @param handler
	 */
	public static void addFavorite(int type, Long objectId, QnServiceHandler<MoUserFavorite> handler) {
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(type));
		params.put("objectId", objectId.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUF_ADD", params, handler);
	}

	/**
	 * 取消收藏
	 * 
	 * @param type
	 * @param objectId
	 * @param handler
	 */
	public static void removeFavorite(int type, Long objectId, QnServiceHandler<MoUserFavorite> handler) {
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(type));
		params.put("objectId", objectId.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUF_RMV", params, handler);
	}

	/**
	 * 取得收藏列表（含收藏对象 mqUnit / mqForum 等）
	 * 
	 * @param userId
	 *            为 null 时取当前用户
	 * @param type
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getFavoriteList(Long userId, String type, int start, int limit,
			QnServiceHandler<MoUserFavorite> handler) {
		RequestParams params = new RequestParams();
		if (userId != null) {
			params.put("userId", userId.toString());
		}
		params.put("type", type);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequest(serviceUrl + "MOUF_GFL", params, handler);
	}
}
