/*
 * Posts an empty parameter set to one endpoint and hands the resulting MqUnitAccount response to
 * the given handler.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqUnitAccount;

public class MqUnitAccountService extends BaseService {

	public static void getMyUnitAccount(QnServiceHandler<MqUnitAccount> handle){
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequest(serviceUrl + "MQTA_GMUA", params, handle);
	}
}
