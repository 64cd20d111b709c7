/*
 * Requests the last-call album list with no arguments and delivers MqAlbum results to the handler;
 * TYPE_ALBUM and STATUS_NOMAL are the codes exposed alongside it.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqAlbum;

public class MqLastCallLogService extends BaseService {
	public static final byte TYPE_ALBUM=1;
	
	public static final byte STATUS_NOMAL = 1;
	
	
	public static void getLastCallAlbumList( QnServiceHandler<MqAlbum> listener){
		RequestParams arg = new RequestParams();
		getHttpClient().postJsonRequest(serviceUrl + "MQLC_GLCAL", arg, listener);
	}
}
