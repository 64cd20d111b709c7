/*
 * Fetches the user's own level with a POST that carries no parameters; the handler receives the
 * result as a MoUserLevel.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUserLevel;

/**
 * 用户等级等级服务
 * 
 */
public class MoUserLevelService extends BaseService {
	/**
	 * 取得我的等级
	 * 
	 * @param handler
	 */
	public static void getMyUserLevel(QnServiceHandler<MoUserLevel> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUL_GMUL", params, handler);
	}
}
