/*
 * Wraps the server calls for a unit's home directory items as static methods. Each call builds a
 * fresh RequestParams, adds only the arguments that are present, and posts it to serviceUrl plus a
 * fixed endpoint name; the result goes to the given QnServiceHandler. The byte constants are the
 * item type and status codes used with these calls, for example as the itemType and status values
 * sent by updateHomeItemInfo. No state is kept between calls, so they can be made in any order.
 */
package cn.beldavel.ihquan.service;

import android.graphics.Bitmap;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqHomeItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MqHomeItemService extends BaseService {
	/**
	 * The unknown type is 99, which lies outside both the regular range of 1 to 18 and the 81/82
	 * "more" types.
	 */
	public static final byte ITEM_TYPE_UNKNOWN= 99;
	public static final byte ITEM_TYPE_INFO= 1;
	public static final byte ITEM_TYPE_CLERK= 2;
	public static final byte ITEM_TYPE_PHONE= 3;
	public static final byte ITEM_TYPE_PROMO= 4;
	public static final byte ITEM_TYPE_SLAVE_UNIT= 5;
	public static final byte ITEM_TYPE_PHOTO_ITEMS= 6;
	public static final byte ITEM_TYPE_INTRO_ITEMS= 7;
	public static final byte ITEM_TYPE_STATUS= 8;
	public static final byte ITEM_TYPE_MEMBER_CARD= 9;
	public static final byte ITEM_TYPE_UNITE_ALBUM= 10;
	public static final byte ITEM_TYPE_FORUM_ITEMS= 11;
	public static final byte ITEM_TYPE_ALL_TEAMS= 12;
	public static final byte ITEM_TYPE_GOODS= 13;
	public static final byte ITEM_TYPE_MAIN_UNIT= 14;
	public static final byte ITEM_TYPE_COUPON= 15;
	public static final byte ITEM_TYPE_DEFAULT_ALBUM= 16;// 默认相册
	public static final byte ITEM_TYPE_SLAVE_GOODS= 17;
	public static final byte ITEM_TYPE_ORDER= 18;
	
	
	public static final byte ITEM_TYPE_MORE_STATUS= 81;//更多热点
	public static final byte ITEM_TYPE_MORE_TOPIC= 82;//更多热点
	
	public static final byte STATUS_NOMAL = 1;
	public static final byte STATUS_HIDE = 2;
	public static final byte STATUS_REMOVED = 9;
	
	/**
	 * <pre>
	 * 获得API->单位的首页目录Item列表，用于后台编辑
	 * 
	 * @param listener
	 * </pre>
	 */
	public static void getHomeItemListForManage(QnServiceHandler<MqHomeItem> listener){
		// No arguments are put into arg before it is posted.
		RequestParams arg = new RequestParams();
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQHI_GHILFM", arg, listener);
	}
	
	/**
	 * <pre>
	 * 更新单位首页目录项信息，包括[名字、图标、类型、状态]，不包含排序字段
	 * 
	 * @param homeItemId
	 * @param itemType 
	 * @param name 
	 * @param ico 
	 * @param restoreIco 传入true则将ico还原成系统ico
	 * @param status 
	 * @param listener
	 * </pre>
	 */
	public static void updateHomeItemInfo(Long homeItemId, Byte itemType, String name, Bitmap ico, boolean restoreIco, Byte status, QnServiceHandler<MqHomeItem> listener){
		RequestParams arg = new RequestParams();
		// Each field is sent only when it is non-null. A null argument leaves that key out of the
		// request instead of sending an empty value.
		if(homeItemId != null){
			arg.put("homeItemId", homeItemId.toString());
		}
		if(itemType != null){
			arg.put("itemType", itemType.toString());
		}
		if(name != null){
			arg.put("name", name.toString());
		}
		if(status != null){
			arg.put("status", status.toString());
		}
		
		// restoreIco takes precedence. When it is true, only "restoreIco"="1" is sent, and any ico
		// bitmap passed in is ignored and never compressed. When it is false and ico is null,
		// neither key is sent.
		if(restoreIco){
			arg.put("restoreIco", "1");
		}else{
			if(ico != null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is encoded in memory as JPEG at quality 80, and the bytes are put
				// under "ico" as a stream. JPEG has no alpha channel, so any transparency in the
				// icon is lost.
				ico.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				arg.put("ico", new ByteArrayInputStream(baos.toByteArray()));
			}
		}
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQHI_UHII", arg, listener);
	}
	
	/**
	 * <pre>
	 * 获得热点状态和热点讨论
	 * 
	 * @param listener
	 * </pre>
	 */
	public static void getHotStatusAndTopic(QnServiceHandler<MqHomeItem> listener){
		RequestParams arg = new RequestParams();
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQHI_GHSAT", arg, listener);
	}
}
