/*
 * Static request builders for unit promotions. Each method copies optional paging and id arguments
 * into a RequestParams and posts to serviceUrl plus a fixed suffix. The list and detail calls go
 * through postJsonRequestWithOmitUl, while updatePromo and removePromo use postJsonRequest.
 * Results reach the caller only through the handler.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqPromo;

public class MqPromoService extends BaseService {
	public static final byte STATUS_NOMAL = 1;

	/**
	 * unitId is required, since toString is called on it. isOwner adds includeAll=1, and start and
	 * limit are omitted when null.
	 */
	public static void getPromoList(Long unitId, boolean isOwner, Integer start, Integer limit,
									QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		params.put("unitId", unitId.toString());
		if (isOwner) {
			params.put("includeAll", "1");
		}
		if (start != null) {
			params.put("start", start.toString());
		}

		if (limit != null) {
			params.put("limit", limit.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPM_GPL", params, handler);
	}

	/**
	 * This call and the hot-list call below take only paging, with no unit or user id in the
	 * parameters.
	 */
	public static void getUserFavoriteUnitPromoList(Integer start, Integer limit,
													QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		if (start != null) {
			params.put("start", start.toString());
		}

		if (limit != null) {
			params.put("limit", limit.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPM_GUFUPL", params, handler);
	}

	public static void getHotUnitPromoList(Integer start, Integer limit,
										   QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		if (start != null) {
			params.put("start", start.toString());
		}

		if (limit != null) {
			params.put("limit", limit.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPM_GHUPL", params, handler);
	}

	public static void getPromoDetail(Long promoId, QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		params.put("promoId", promoId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPM_GPD", params, handler);
	}

	/**
	 * This takes the same unitId and paging as getPromoList but never sends includeAll.
	 */
	public static void getPromoListForManage(Long unitId, Integer start, Integer limit, QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		params.put("unitId", unitId.toString());
		if (start != null) {
			params.put("start", start.toString());
		}

		if (limit != null) {
			params.put("limit", limit.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPM_GPLFM", params, handler);
	}

	/**
	 * promoId is optional, and without it no promoId key is sent. title and content are always
	 * put, while the time and picture fields are added only when non-null.
	 */
	public static void updatePromo(Long promoId, String title, String content, String beginTime, String endTime, String picUrl, QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		if (promoId != null) {
			params.put("promoId", promoId.toString());
		}

		params.put("title", title);
		params.put("content", content);
		if (beginTime != null) {
			params.put("beginTime", beginTime);
		}

		if (endTime != null) {
			params.put("endTime", endTime);
		}

		if (picUrl != null) {
			params.put("picUrl", picUrl);
		}

		getHttpClient().postJsonRequest(serviceUrl + "MQPM_UPDATE", params, handler);
	}

	/**
	 * promoId is required, since toString is called on it.
	 */
	public static void removePromo(Long promoId, QnServiceHandler<MqPromo> handler) {
		RequestParams params = new RequestParams();
		params.put("promoId", promoId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQPM_REMOVE", params, handler);
	}
}
