/*
 * Records a user operation for a unit through a single add call. The operation types cover
 * viewing, calling, chatting, a refresh click and sharing, and each is a byte code. No constant
 * has the value 6.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqCustomUi;

public class MqOperateLogService extends BaseService {
	/**
	 * 查看单位首页
	 */
	public static final byte TYPE_VIEW_UNIT_INDEX = 1;
	/**
	 * 呼叫单位
	 */
	public static final byte TYPE_CALL_UNIT = 2;
	/**
	 * 呼叫店员
	 */
	public static final byte TYPE_CALL_CLERK = 3;
	/**
	 * 与店员聊天
	 */
	public static final byte TYPE_CHAT_CLERK = 4;
	/**
	 * 呼叫相册
	 */
	public static final byte TYPE_CALL_ALBUM = 5;
	/**
	 *更多热点点击刷新按钮 
	 */
	public static final byte TYPE_MORE_HOT_TOPIC_REFRESH = 7;
	/**
	 * 分享状态
	 */
	public static final byte TYPE_SHARE_STATUS = 8;
	/**
	 * 分享话题
	 */
	public static final byte TYPE_SHARE_TOPIC = 9;
	/**
	 * 分享单位
	 */
	public static final byte TYPE_SHARE_UNIT = 10;
	/**
	 * 分享优惠券
	 */
	public static final byte TYPE_SHARE_COUPON = 11;
	/**
	 * 分享会员卡
	 */
	public static final byte TYPE_SHARE_MEMBER = 12;
	/**
	 * 分享商品
	 */
	public static final byte TYPE_SHARE_GOODS = 13;
	/**
	 * 添加日志
	 * @param type
	 * @param unitId
	 * @param relateId	like: topicId
	 * @param listener
	 */
	public static void add(Byte type, Long unitId,Long relateId, QnServiceHandler<MqCustomUi> listener){
		// type is required, because type.toString() throws NullPointerException on null. unitId
		// and relateId are sent only when non-null. For example, add(TYPE_SHARE_TOPIC, 5L, null,
		// h) sends type="9" and unitId="5" with no relateId key. The handler is typed to
		// MqCustomUi.
		RequestParams arg = new RequestParams();
		
		arg.put("type", type.toString());
		if(unitId!=null){
			arg.put("unitId", unitId.toString());
		}
		if(relateId!=null){
			arg.put("relateId", relateId.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQOL_ADD", arg, listener);
	}
}
