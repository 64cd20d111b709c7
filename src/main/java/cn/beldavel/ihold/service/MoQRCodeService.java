/*
 * Sends a scanned QR code string to the server for parsing; the handler receives the result typed
 * as a user.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;

/**
 * 二维码Service
 *
 */
public class MoQRCodeService extends BaseService{
	/**
	 * 解析二维码
	 * 
	 * @param qrCode 二维码
	 * @param confirm 是否确认
	 * @param handler 请求回调
	 */
	public static void parseQRCode(String qrCode,boolean confirm,QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		params.put("qrCode", qrCode);
		// The confirm field is sent as "1" only when true; false leaves it out entirely.
		if(confirm) params.put("confirm", "1");
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOQR_PQRC", params, handler);
	}
	
}
