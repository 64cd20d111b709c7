/*
 * Client-side wrappers for the unit calls of a remote service. Most methods build a new
 * RequestParams, add optional arguments only when they are non-null (some strings only when
 * non-empty, booleans only as "1" when true), and post to serviceUrl plus a fixed endpoint code
 * through the client from getHttpClient. The methods return nothing, and results reach the caller
 * only through the QnServiceHandler argument, typed per call as MqUnit, MqClerk, MoUser,
 * MoChatContent or MoTag. The shorter overloads of updateUnitProfile and getUnitList forward to
 * one full version each. The class keeps no state of its own, so calls need no order among
 * themselves.
 */
package cn.beldavel.ihquan.service;

import android.graphics.Bitmap;

import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MqUnitService extends BaseService {
	/**
	 * Level codes; the value 3 is absent, so these must be compared by value, not treated as a
	 * contiguous range.
	 */
	public static final byte LEVEL_NOMAL = 1;
	public static final byte LEVEL_CERTIFIED = 2;
	public static final byte LEVEL_RESERVE = 4;
	public static final byte LEVEL_SELFSUPPORT = 5;
	
	public static final byte VERIFY_NONE = 1;
	public static final byte VERIFY_BASIC = 2;
	
	public static final byte STATUS_NOMAL = 1;
	
	/**
	 * Relation type and status codes, none of them read inside this class. Status codes run 1 to 4
	 * and then jump to 8 and 9.
	 */
	public static final byte UNIT_RELATED_TYPE_BRANCH = 1;
	public static final byte UNIT_RELATED_TYPE_LOCATED = 2;
	public static final byte UNIT_RELATED_TYPE_JOIN = 3;
	
	public static final byte UNIT_RELATED_STATUS_REQUEST = 1;
	public static final byte UNIT_RELATED_STATUS_CANCEL = 2;
	public static final byte UNIT_RELATED_STATUS_REJECT = 3;
	public static final byte UNIT_RELATED_STATUS_NOMAL = 4;
	public static final byte UNIT_RELATED_STATUS_SLAVE_DELETED = 8;
	public static final byte UNIT_RELATED_STATUS_MAIN_DELETED = 9;

	
	public MqUnitService() {
		super();		
	}
	
	/**
	 * 获取单位资料
	 * @param unitId
	 * @param handle
	 */
	public static void getUnitProfile(Long unitId, QnServiceHandler<MqUnit> handle){
		// unitId is required: a null Long fails at toString with NullPointerException before any
		// request is made.
		RequestParams params = new RequestParams();		
		params.put("unitId", unitId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GUP", params, handle);			
	}
	
	/**
	 * 获取单位的理员列表
	 * @param unitId 单位id
	 * @param start 起始
	 * @param limit 分页
	 * @param handle
	 */
	public static void getUnitClerkList(Long unitId, Integer start, Integer limit, QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		// unitId is required. start and limit are paging values that are omitted when null, so in
		// that case only unitId is sent.
		params.put("unitId", unitId.toString());
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
		
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GUCL", params, handle);
	}
	/**
	 * 单位资料更新
	 * @param key1 资料字段，
	 * @param value1
	 * @param handle
	 */
	public static void updateUnitProfile(String key1, String value1, QnServiceHandler<MqUnit> handle){
		// Single-pair form: passes null for both unused pairs, and the full version skips those
		// pairs.
		updateUnitProfile(key1, value1, null, null, null, null, handle);
	}
	
	/**
	 * 单位资料更新
	 * @param key1 资料字段，
	 * @param value1
	 * @param key2 资料字段，
	 * @param value2
	 * @param handle
	 */
	public static void updateUnitProfile(String key1, String value1, String key2, String value2, QnServiceHandler<MqUnit> handle){
		// Two-pair form: the third pair is passed as null and so is skipped by the full version.
		updateUnitProfile(key1, value1, key2, value2, null, null, handle);
	}
	
	/**
	 * 单位资料更新
	 * @param key1 资料字段，
	 * @param value1
	 * @param key2 资料字段，
	 * @param value2
	 * @param key3 资料字段，
	 * @param value3
	 * @param handle
	 */
	public static void updateUnitProfile(String key1, String value1, String key2, String value2, String key3, String value3, QnServiceHandler<MqUnit> handle){
		// A pair is added only when both its key and its value are non-null, and the request is
		// posted even when all three pairs are skipped. Example: ("name", "A", null, "x", null,
		// null) sends only name=A, because the second pair has a null key.
		RequestParams params = new RequestParams();	
		if(key1!=null && value1!=null){
			params.put(key1, value1);
		}
		if(key2!=null && value2!=null){
			params.put(key2, value2);
		}
		if(key3!=null && value3!=null){
			params.put(key3, value3);
		}		
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_UUP", params, handle);
	}
	
	/**
	 * 上传单位logo
	 * @param bitmap
	 * @param handle
	 */
	public static void uploadUnitLogo(Bitmap bitmap, QnServiceHandler<MqUnit> handle){
		// The bitmap, which must be non-null, is compressed to JPEG at quality 80 into memory. Its
		// bytes are then wrapped in a stream and sent as the logo part through
		// postJsonRequestWithOmitAll, not the postJsonRequest used by most calls here.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);		
		RequestParams params = new RequestParams();
	    params.put("logo", new ByteArrayInputStream(bos.toByteArray()));
	    getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MQUS_UPULG", params, handle);
	}
	
	/**
	 * 按条件筛选单位列表
	 * @param keyword
	 * @param areaId
	 * @param categoryId
	 * @param mainUnitId
	 * @param slaveUnitId
	 * @param allMainSlave
	 * @param excludeIds
	 * @param start
	 * @param limit
	 * @param itemCode
	 * @param tagId
	 * @param handle
	 */
	public static void getUnitList(String keyword, Long areaId, Long categoryId, Long mainUnitId, Long slaveUnitId, boolean allMainSlave, String excludeIds, Integer start, Integer limit, String itemCode, Long tagId, QnServiceHandler<MqUnit> handle){		
		// Every filter is optional. keyword, excludeIds and itemCode are sent only when
		// StringUtils reports them non-empty, the Long and Integer filters only when non-null, and
		// allMainSlave only as "1" when true. Example: keyword "" with limit 20 and all else null
		// or false sends only limit=20.
		RequestParams params = new RequestParams();
		if(StringUtils.stringIsNotEmpty(keyword))
			params.put("keyword", keyword);
		if(categoryId != null)
			params.put("categoryId", categoryId.toString());
		if(areaId != null)
			params.put("areaId", areaId.toString());
		if(mainUnitId != null)
			params.put("mainUnitId", mainUnitId.toString());
		if(slaveUnitId != null)
			params.put("slaveUnitId", slaveUnitId.toString());
		if(allMainSlave)
			params.put("allMainSlave", "1");		
		if(StringUtils.stringIsNotEmpty(excludeIds))
			params.put("excludeIds", excludeIds);
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
		if(StringUtils.stringIsNotEmpty(itemCode))
			params.put("itemCode", itemCode);
		if (tagId != null)
		params.put("tagId", tagId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GUL", params, handle);
	}

	/**
	 * 按条件筛选单位列表（通用版）
	 * @param keyword
	 * @param areaId
	 * @param tagId
	 * @param start
	 * @param limit
	 * @param handle
	 */
	public static void getUnitList(String keyword, Long areaId, Long tagId, Integer start, Integer limit, QnServiceHandler<MqUnit> handle){
		// Forwards to the full version. mainUnitId, slaveUnitId, excludeIds, itemCode and the
		// trailing tagId argument are null and allMainSlave is false, so none of those keys is
		// sent.
		getUnitList(keyword, areaId, tagId, null, null, false, null, start, limit, null, null, handle);
	}
	
	
	public static void getRecommendUnitListByCategoryId( Long areaId, Long categoryId, QnServiceHandler<MqUnit> handle){
		// Both filters are optional; with both null the request is posted with no parameters.
		RequestParams params = new RequestParams();
		if (categoryId != null)
			params.put("categoryId", categoryId.toString());
		if (areaId != null)
			params.put("areaId", areaId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GRULBC", params, handle);
	}
	
	/**
	 * 加载附近的单位列表
	 * @param unitId
	 * @param lon
	 * @param lat
	 * @param tagId
	 * @param start
	 * @param limit
	 * @param handle
	 */
	public static void getNearUnitList(Long unitId, Double distance, Long areaId, Long tagId, Double lon, Double lat, Integer start, Integer limit, QnServiceHandler<MqUnit> handle){
		// Every argument is optional and skipped when null. The Double values are turned into text
		// with toString, so a longitude of 121.5 is sent as "121.5".
		RequestParams params = new RequestParams();
		if(unitId!=null)
			params.put("unitId", unitId.toString());
		if(areaId != null)
			params.put("areaId", areaId.toString());
		if(distance != null)
			params.put("distance", distance.toString());
		if(lon != null)
			params.put("lon", lon.toString());
		if(lat != null)
			params.put("lat", lat.toString());
		if(tagId!=null)
	    params.put("categoryId", tagId.toString());		
		if(start != null)
			params.put("start", start.toString());
		if(limit != null)
			params.put("limit", limit.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GNUL", params, handle);
	}
	
	/**
	 * 注册账户，并创建单位
	 * @param unitName
	 * @param nickName
	 * @param password
	 * @param areaId
	 * @param categoryId
	 * @param lat
	 * @param lon
	 * @param handle
	 */
	public static void registerAndCreateUnit(String unitName, String nickName, String password, Long areaId, Long categoryId, Double lat, Double lon, QnServiceHandler<MoUser> handle){
		// Unlike most calls here, this first adds device and app parameters through
		// putDeviceAppParams, then adds promotion data read from SettingService under the short
		// keys s and f.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		// The promo source is read with a null argument and converted with longValue before it is
		// sent as text.
		Long promoSource = SettingService.getPromoSource(null).longValue();
		params.put("s", promoSource.toString());
		String promoFrom = SettingService.getPromoPlatform(null);
		params.put("f", promoFrom);
		// unitName, nickName and password are always put. Category, area and coordinates are added
		// only when non-null.
		params.put("unitName", unitName);
		params.put("nickName", nickName);
		params.put("password", password);
		if(categoryId != null)
			params.put("categoryId", categoryId.toString());
		if(areaId != null)
			params.put("areaId", areaId.toString());
		if(lat != null)
			params.put("lat", lat.toString());
		if(lon != null)
			params.put("lon", lon.toString());
		
		httpClient.postJsonRequest(serviceUrl + "MQUS_RACU", params, handle);
	}
	
	/**
	 * 用户创建单位
	 * @param unitName
	 * @param areaId
	 * @param categoryId
	 * @param address
	 * @param lat
	 * @param lon
	 * @param handle
	 */
	public static void createUnit(String unitName, Long areaId, Long categoryId, String address, Double lat, Double lon, QnServiceHandler<MqClerk> handle){
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		// Adds device and app parameters as registerAndCreateUnit does, but no promotion data.
		// address is sent only when StringUtils reports it non-empty.
		putDeviceAppParams(params);
		params.put("unitName", unitName);
		if(categoryId != null)
			params.put("categoryId", categoryId.toString());
		if(areaId != null)
			params.put("areaId", areaId.toString());
		if(StringUtils.stringIsNotEmpty(address))
			params.put("address", address.toString());
		if(lat != null)
			params.put("lat", lat.toString());
		if(lon != null)
			params.put("lon", lon.toString());
		
		httpClient.postJsonRequest(serviceUrl + "MQUS_CUBU", params, handle);		
	}
	
	/**
	 * 请求加入某个单位为子单位
	 * @param mainUnitId
	 * @param handle
	 */
	public static void requestJoin(Long mainUnitId, QnServiceHandler<MoChatContent> handle){
		RequestParams params = new RequestParams();
		// mainUnitId is required. The reply is typed MoChatContent, as it is for the other
		// relation calls below.
		params.put("mainUnitId", mainUnitId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_RQJ", params, handle);		
	}
	
	/**
	 * 同意或拒绝子单位的加入请求
	 * @param pass
	 * @param handle
	 */
	public static void approveJoinRequest(Long slaveUnitId, boolean pass, QnServiceHandler<MoChatContent> handle){
		RequestParams params = new RequestParams();
		params.put("slaveUnitId", slaveUnitId.toString());
		// pass is sent as "1" only when true; for false the request carries only slaveUnitId.
		if(pass)
			params.put("pass", "1");
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_AJRQ", params, handle);		
	}
	
	/**
	 * 请求认领单位
	 * @param unitId
	 * @param handle
	 */
	public static void requestClaimUnit(Long unitId, QnServiceHandler<MoUser> handle){
		RequestParams params = new RequestParams();
		params.put("unitId", unitId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_RCU", params, handle);
	}
	
	/**
	 * 取消请求, quit是true时，则是子单位从主单位退出
	 * @param mainUnitId
	 * @param quit
	 * @param handle
	 */
	public static void cancelRequest(Long mainUnitId, boolean quit, QnServiceHandler<MoChatContent> handle){
		RequestParams params = new RequestParams();
		params.put("mainUnitId", mainUnitId.toString());
		// quit is added as "1" only when true, so a plain cancel sends only mainUnitId.
		if(quit)
			params.put("quit", "1");
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_CLRQ", params, handle);
	}
	
	/**
	 * 删除子单位
	 * @param slaveUnitId
	 * @param pause
	 * @param handle
	 */
	public static void deleteSlaveUnit(Long slaveUnitId, boolean pause, QnServiceHandler<MoChatContent> handle){
		RequestParams params = new RequestParams();
		params.put("slaveUnitId", slaveUnitId.toString());
		// pause is sent as "1" only when true; otherwise only slaveUnitId goes out.
		if(pause)
			params.put("pause", "1");
		
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_DSU", params, handle);
	}
	
	/**
	 * 获取热门单位列表
	 * @param handle
	 */
	public static void getHotUnitList(QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		// Takes no filters and posts an empty parameter set.
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GHUL", params, handle);
	}
	
	public static void getUnitRelatedTags(Long unitId, QnServiceHandler<MoTag> handle ){
		RequestParams params = new RequestParams();
		// unitId is required, and the tags come back through a handler typed MoTag.
		params.put("unitId", unitId.toString());
		
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GURT", params, handle);
	}

	/***********************************************************************
	*方法功能：	根据uri 获取单位列表
	*参数：	[uri [start [limit [handle ]]]]
	*返回值：	void
	**********************************************************************/
	public static void getUnitListByUri(String uri, Integer start, Integer limit, QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		params.put("uri",uri);
		// start and limit are put on every call through String.valueOf, not only when non-null, so
		// callers pass both to page this list.
		params.put("start",String.valueOf(start));
		params.put("limit",String.valueOf(limit));
		getHttpClient().postJsonRequest(serviceUrl + "MQUS_GULBURI", params, handle);
	}

	/***********************************************************************
	*方法功能： 更改单位头像
	*参数：	[imgUrl [handle ]]
	*返回值：	void
	**********************************************************************/
	public static void updateLogo(String imgUrl, QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		// imgUrl is sent as given, with no null check, through postJsonRequestWithOmitUl.
		// uploadUnitLogo sends image bytes instead.
		params.put("imgUrl",imgUrl);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQUS_UDLG", params, handle);
	}

	/***********************************************************************
	*方法功能：  获得用户购物车多信息
	*参数：	[handle ]
	*返回值：	void
	**********************************************************************/
	public static void getUserShoppingCartInfo(QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		// Posts an empty parameter set; the cart data comes back through the MqUnit-typed handler.
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQUS_GUSCI", params, handle);

	}

	/***********************************************************************
	*方法功能：	更新用户购物车信息
	*参数：	[goodsIds [qty [handle ]]]
	*返回值：	void
	**********************************************************************/
	public static void updateUserShoppingCartInfo(String goodsIds, Integer qty, QnServiceHandler<MqUnit> handle){
		RequestParams params = new RequestParams();
		// goodsIds is one string, sent only when non-empty, and qty is sent only when non-null, so
		// a call may carry either, both or neither.
		if(StringUtils.stringIsNotEmpty(goodsIds))
			params.put("goodsIds", goodsIds);
		if(qty != null)
			params.put("qty", qty.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQUS_UUSCI", params, handle);

	}
}
