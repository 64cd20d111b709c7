/*
 * Static request builders for photo calls. Each method fills a RequestParams and posts it to
 * serviceUrl plus a fixed suffix through postJsonRequestWithOmitUl, and results arrive only
 * through the handler. addPhoto is the only method with extra logic. It may add session parameters
 * depending on the inherited lastConnectTime, chooses the image source, and owns the upload stream
 * it opens, closing it in finally.
 */
package cn.beldavel.ihquan.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MqPhotoService extends BaseService {

	public static final byte STATUS_NOMAL = 1;

	public static long lastUpdateTime;

	public static void getPhotoList(Long albumId, Byte type, Long bindId, QnServiceHandler<MqPhoto> handler) {
		RequestParams params = new RequestParams();
		// A null albumId is sent as "0" rather than omitted, so this key is always present.
		params.put("albumId", albumId == null ? "0" : albumId.toString());
		if (type != null) {
			params.put("type", type.toString());
		}

		if (bindId != null) {
			params.put("relateId", bindId.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_GPL", params, handler);
	}
	
	public static void getPhotoListByAlbum(Long albumId, QnServiceHandler<MqAlbum> handler) {
		RequestParams params = new RequestParams();
		params.put("albumId", albumId.toString());
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_GPLBA", params, handler);
	}
	
	/**
	 * Uploads one image. A non-null bitmap takes precedence over the Uri. If both are null, the
	 * request is posted with no photoImg part.
	 */
	public static void addPhoto(Context context, Uri u, Bitmap bitmap, Byte type, Long albumId, QnServiceHandler<MqPhoto> handler) {
		RequestParams params = new RequestParams();
		if(albumId != null){
		    params.put("albumId", albumId.toString());
		}
		
		if (type != null) {
			params.put("type", type.toString());
		}
		
		// Token and device/app parameters are added only when lastConnectTime is 0 or more than
		// 180000 ms (3 * 60 * 1000) old. For example, a gap of 200000 ms adds them, while 100000
		// ms does not.
		if (lastConnectTime == 0
				|| System.currentTimeMillis() - lastConnectTime > 3 * 60 * 1000) {
			String token = SettingService
					.getStringSetting(SettingItem.USER_TOKEN);
			params.put("token", token);
			putDeviceAppParams(params);
		}
		
		// Math.random() * 1000000 is rounded, so t is a whole number from 0 to 1000000.
		params.put("t", Long.toString(Math.round(Math.random() * 1000000)));

		InputStream is = null;
		try {
			// The bitmap is re-encoded as JPEG at quality 80 into memory, and the upload reads
			// from those bytes.
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
				is = new ByteArrayInputStream(baos.toByteArray());  
				params.put("photoImg", is, "photoImg.jpg");
			} else if (u != null) {
				// The Uri is resolved to a file path and opened directly. A failure here, such as
				// a missing file, reaches the catch and is sent to handler.onFailure instead of
				// being thrown.
				String filePath = SystemUtils.getFilePath(context, u);
	            is = new FileInputStream(filePath);  
	            Log.e(filePath);
	            // The extension check ignores case, so ".GIF" also uploads as photoImg.gif; every
	            // other extension is named .jpg.
	            if (filePath.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
	            	params.put("photoImg", is, "photoImg.gif");
				} else {
					params.put("photoImg", is, "photoImg.jpg");
				}
	        }
			
			getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_ADD", params, handler);
		} catch (Exception e) {
			Log.e(e);
			handler.onFailure(e);
		} finally {  
            // The stream is closed after the post call returns. A failure while closing is only
            // logged and does not reach the handler.
            if (is != null) {  
                try {  
                    is.close();  
                } catch (IOException e) {  
                    Log.e(e);
                }  
            }  
        }
	}

	public static void updatePhoto(Long photoId, String actionTag, String updateValue, QnServiceHandler<MqPhoto> handler) {
		RequestParams params = new RequestParams();
		params.put("photoId", photoId.toString());
		// actionTag becomes the parameter name itself, so the caller decides which field is sent
		// with updateValue.
		params.put(actionTag, updateValue);

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_UPDATE", params, handler);
	}

	public static void movePhoto(Long photoId, Long albumId, QnServiceHandler<MqPhoto> handler) {
		RequestParams params = new RequestParams();
		params.put("photoId", photoId.toString());
		// Without an albumId only photoId is sent.
		if (albumId != null) {
			params.put("albumId", albumId.toString());
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_MOVE", params, handler);
	}

	/**
	 * photoId is required, since toString is called on it.
	 */
	public static void removePhoto(Long photoId, QnServiceHandler<MqPhoto> handler) {
		RequestParams params = new RequestParams();
		params.put("photoId", photoId.toString());

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQPS_REMOVE", params, handler);
	}
	
}
