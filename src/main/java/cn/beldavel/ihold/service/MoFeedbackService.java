/*
 * Submits one piece of user feedback text.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoFeedback;

public class MoFeedbackService extends BaseService {
	
	/**
	 * 提交反馈
	 */
	public static void addFeedBack(String content,
			final QnServiceHandler<MoFeedback> handler) {
		RequestParams params = new RequestParams();
		
		// Device and app fields from the inherited putDeviceAppParams go in first, then content is
		// added unchecked.
		putDeviceAppParams(params);

		params.put("content", content);
		getHttpClient().postJsonRequestWithOmitUl(
				serviceUrl + "MOFB_ADD", params, handler);
	}

}
