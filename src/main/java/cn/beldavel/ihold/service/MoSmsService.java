/*
 * Asks the server, through the MOSM_SVS endpoint, to send a verification SMS to a phone number;
 * the result arrives through the handler.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;

/**
 * 短信验证码服务（服务器发送）
 */
public class MoSmsService extends BaseService {

	/**
	 * 发送短信验证码
	 * 
	 * @param phone
	 *            手机号
	 * @param action
	 *            用途，如 1更换手机号 2忘记密码
	 * @param handler
	 */
	public static void sendVerifySms(String phone, byte action, QnServiceHandler<MoUser> handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// action is sent as its decimal text, e.g. 2 becomes "2".
		params.put("action", Byte.toString(action));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOSM_SVS", params, handler);
	}
}
