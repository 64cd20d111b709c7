/*
 * Fetches index items for a uri, with optional paging, through a single static call. The file also
 * defines the byte codes for index item types and statuses. The type constants are not in numeric
 * order and skip some values (for example 12 to 14), so check the existing values before adding a
 * new one.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqIndexItem;

public class MqIndexItemService extends BaseService {
	public static final byte TYPE_UNIT_INFO= 1;
	public static final byte TYPE_GOODS= 2;
	public static final byte TYPE_STATUS= 3;
	public static final byte TYPE_COUPON= 4;
	public static final byte TYPE_CLERK= 5;
	public static final byte TYPE_PHOTO= 6;
	public static final byte TYPE_INTRO= 7;	
	public static final byte TYPE_FORUM= 9;	
	public static final byte TYPE_UNIT= 11;
	public static final byte TYPE_USER_INFO= 25;
	public static final byte TYPE_TAG_INFO= 27;
	public static final byte TYPE_ACTIVITY = 21;
	public static final byte TYPE_TOPIC = 15;
	public static final byte TYPE_MEMBER = 10;
	public static final byte TYPE_GROUPON = 20;
	public static final byte TYPE_PROMO = 8;
	
	public static final byte TYPE_CLERK_UNIT_INFO = 32;
	public static final byte TYPE_NAVI_MULTI_BTN = 33;
	public static final byte TYPE_HOME_NAVI_CATEGORY = 30;
	public static final byte TYPE_HOME_NAVI_FLAT_IMG = 31;
	public static final byte TYPE_HOME_NAVI_FOOT = 34;
	public static final byte TYPE_HOME_NAVI_TAG = 35;
	public static final byte TYPE_TITLE_BAR= 36;	
	
	public static final byte STATUS_NOMAL = 1;
	public static final byte STATUS_HIDE = 2;
	public static final byte STATUS_REMOVED = 9;
	
	public static void getIndexItemListByUri(String uri, Integer start, Integer limit, QnServiceHandler<MqIndexItem> listener) {
		RequestParams arg = new RequestParams();
		// A uri is sent only if StringUtils.stringIsNotEmpty accepts it, and start and limit only
		// when they are non-null. For example, getIndexItemListByUri("", 0, 20, h) sends start=0
		// and limit=20 with no uri key.
		if(StringUtils.stringIsNotEmpty(uri)){
			arg.put("uri", uri);
		}
		if(start != null){
			arg.put("start", start.toString());
		}		
		if(limit != null){
			arg.put("limit", limit.toString());
		}
		// This call uses postJsonRequest, not the postJsonRequestWithOmitUl variant used by the
		// home item calls.
		getHttpClient().postJsonRequest(serviceUrl + "MQII_GIILBU", arg, listener);
	}
}
