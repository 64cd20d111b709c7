/*
 * Extends QnHttpClient so that each postRequest first adds an Authorization header from the stored
 * user token and a random "t" parameter, then delegates to the base client.
 */
package cn.beldavel.ihoo.net;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;

/**
 * 网络访问客户端
 *
 */
public class IHooHttpClient extends QnHttpClient {
	/**
	 * 构造函数
	 * @param threadCount 线程数量
	 * @param userAgent
	 */
	public IHooHttpClient(Integer threadCount, String userAgent) {
		super(threadCount, userAgent);

	}

	/**
	 * 执行请求
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	@Override
	public void postRequest(String url, RequestParams params,
			QnServiceHandler<? extends BaseDomain<?>> responseHandler) {
		// 添加请求头信息
		String token = SettingService.getStringSetting(SettingItem.USER_TOKEN);
		// The header is added only when a non-empty token is stored.
		if(!"".equals(token)){
			addHeader("Authorization", token);
		}
		// Math.random() lies in [0,1), so the value ranges from 0 to 1000000. For example, 0.4237
		// gives "423700".
		params.put("t", Long.toString(Math.round(Math.random() * 1000000)));
		super.postRequest(url, params, responseHandler);
	}
}
