/*
 * Sends prize management requests for the current jointly logged-in user. Each static method
 * builds RequestParams and posts them to serviceUrl plus an action code, and the reply goes to the
 * given QnServiceHandler. The constants give the status values that changePrizeStatus sends.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MgPrize;

/**
 * 奖品相关服务
 */
public class MgPrizeService extends BaseService {
	/**
	 * 获取本单位资源列表（当前联合登录用户）
	 * 
	 * @param start
	 * @param limit
	 * @param qnServiceHandler
	 */
	public static void getUnitPrizeListForManage(Integer start, Integer limit, final QnServiceHandler<MgPrize> qnServiceHandler) {
		// start and limit are required, because toString is called on them directly and a null
		// throws a NullPointerException before any request is made.
		RequestParams params = new RequestParams();
		params.put("start", start.toString());
		params.put("limit", limit.toString());
		// Paging values go out as strings. For example, start 0 and limit 20 post start=0 and
		// limit=20 to the MGPZ_GUPLFM action.
		getHttpClient().postJsonRequest(serviceUrl + "MGPZ_GUPLFM", params, qnServiceHandler);
	}

	/**
	 * 定义奖品
	 * 
	 * @param prizeId
	 * @param objType
	 * @param objId
	 * @param settlePrice
	 * @param qnServiceHandler
	 */
	public static void updatePrize(Long prizeId, Byte objType, Long objId, Double settlePrice, final QnServiceHandler<MgPrize> qnServiceHandler) {
		// Every argument is optional here. Each is added only when it is non-null, so the request
		// carries only the fields the caller supplied.
		RequestParams params = new RequestParams();
		if (null != prizeId)
			params.put("prizeId", prizeId.toString());
		if (null != objType)
			params.put("objType", objType.toString());
		if (null != objId)
			params.put("objId", objId.toString());
		if (null != settlePrice)
			params.put("settlePrice", settlePrice.toString());
		// For example, updatePrize(5L, null, null, 9.9, h) posts only prizeId=5 and
		// settlePrice=9.9 to MGPZ_UDPZ.
		getHttpClient().postJsonRequest(serviceUrl + "MGPZ_UDPZ", params, qnServiceHandler);
	}

	/**
	 * 改变奖品状态
	 * 
	 * @param prizeId
	 * @param status
	 *            状态，参考 {@link #STATUS_NORMAL}，{@link #STATUS_PRE_UNSHELVE}，
	 *            {@link #STATUS_UNSHELVE}
	 * @param qnServiceHandler
	 */
	public static void changePrizeStatus(Long prizeId, Byte status, final QnServiceHandler<MgPrize> qnServiceHandler) {
		// Both arguments are optional, and only the non-null ones are added.
		RequestParams params = new RequestParams();
		if (null != prizeId)
			params.put("prizeId", prizeId.toString());
		if (null != status)
			params.put("status", status.toString());
		// For example, passing STATUS_UNSHELVE autoboxes the byte 3 and posts status=3 to
		// MGPZ_CPZS.
		getHttpClient().postJsonRequest(serviceUrl + "MGPZ_CPZS", params, qnServiceHandler);
	}

	/**
	 * 正常状态（上架）
	 */
	public static final byte	STATUS_NORMAL			= 1;
	/**
	 * 预下架
	 */
	public static final byte	STATUS_PRE_UNSHELVE		= 2;
	/**
	 * 下架
	 */
	public static final byte	STATUS_UNSHELVE			= 3;
}
