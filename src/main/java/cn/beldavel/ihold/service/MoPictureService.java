/*
 * Turns each picture operation into one POST. The method converts its arguments into string
 * request parameters, appends an operation code to serviceUrl, and hands the caller's handler to
 * the shared HTTP client. Uploads first turn the bitmap into JPEG bytes in memory.
 */
package cn.beldavel.ihold.service;

import android.graphics.Bitmap;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoPicture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MoPictureService  extends BaseService{

	/**
	 * 查询用户图片列表
	 * @param userId
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getPictureList(Long userId, Integer start, Integer limit,QnServiceHandler<MoPicture> handler) {
		RequestParams params = new RequestParams();
		// Every argument must be non-null here, since toString is called on each without a check.
		params.put("userId", userId.toString());
		params.put("start", start.toString());
		params.put("limit", limit.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOPS_LUP", params, handler);
	}
	
	/**
	 * 查看图片明细
	 * @param pictureId
	 * @param handler
	 */
	public static void getPictureDetail(Long pictureId,QnServiceHandler<MoPicture> handler) {
		RequestParams params = new RequestParams();		
		params.put("pictureId", pictureId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOPS_PD", params, handler);
	}
	
	/**
	 * 上传图片
	 * @param picture
	 */
	public static void uploadImage(Bitmap picture,QnServiceHandler<MoPicture> handler) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 80 on the 0–100 JPEG scale; the whole compressed image is held in memory before
		// it is wrapped as the upload stream.
		picture.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		RequestParams params = new RequestParams();
		// Sent as a stream part under the field name mypicture, with the file name mypicture.jpg.
		params.put("mypicture", new ByteArrayInputStream(baos.toByteArray()), "mypicture.jpg");

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOPS_UPIMG", params, handler);
		
	}
	
	/**
	 * 删除图片
	 * 
	 * @param pictureId
	 * @param handler
	 */
	public static void deletePicture(Long pictureId, QnServiceHandler<MoPicture> handler) {
		RequestParams params = new RequestParams();
		params.put("pictureId", pictureId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOPS_DEL", params, handler);
	}
	
	
}
