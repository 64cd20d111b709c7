/*
 * Posts coupon requests: listing a unit's or a user's coupons with optional type, status and
 * paging filters, listing user coupons usable for an order, claiming a coupon, redeeming one by a
 * clerk, and fetching one coupon's details. Optional arguments are added only when non-null. Ids
 * passed straight to toString must be non-null, or the call throws before posting.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqCoupon;

/**
 * 优惠券
 */
public class MqCouponService extends BaseService{

	//状态
	public static final byte STATUS_NOMAL = 1;  // 正常, 表示未使用
	public static final byte STATUS_USED = 6;  // 已使用
	public static final byte STATUS_EXPIRED = 7;  // 已过期
	public static final byte STATUS_DELETED = 9; // 用户删除了
	

	/**
	 * 获取单位优惠券列表（卡夹）
	 * @param couponTypeId 优惠券类型ID
	 * @param clerkId 店员为获取单个用户信息使用
	 */
	public static void getUnitCouponList(Long couponTypeId, Long clerkId, Long userId, Byte status, Integer start, Integer limit, QnServiceHandler<MqCoupon> handler) {
		// Every filter is optional; status is sent as the text of its byte, so STATUS_USED goes
		// out as "6".
		RequestParams params = new RequestParams();
		if (couponTypeId != null) {
			params.put("couponTypeId", couponTypeId.toString());
		}
		if (clerkId != null) {
			params.put("clerkId", clerkId.toString());
		}
		if (userId != null) {
			params.put("userId", userId.toString());
		}
		if(status!=null){
		  params.put("status", status.toString());
		}
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCP_GUTCL" , params, handler);
	}
	
	/**
	 * 获取用户优惠券列表（卡夹）
	 * @param couponTypeId 优惠券类型ID
	 * @param unitId 如果为空则表示获取所有用户优惠券
	 */
	public static void getUserCouponList(Long couponTypeId, Long unitId, Byte status, Integer start, Integer limit, QnServiceHandler<MqCoupon> handler) {
		// Same filters as getUnitCouponList minus clerkId and userId, posted to a different
		// action.
		RequestParams params = new RequestParams();
		if (couponTypeId != null) {
			params.put("couponTypeId", couponTypeId.toString());
		}
		if (unitId != null) {
			params.put("unitId", unitId.toString());
		}
		if(status!=null){
      params.put("status", status.toString());
    }
		if (start != null) {
			params.put("start", start.toString());
		}
		if (limit != null) {
			params.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCP_GUSCL" , params, handler);
	}
	
	/**
	 * 获取订单可用的用户优惠券列表（卡夹）
	 * @param unitId 如果为空则表示获取所有用户优惠券
	 */
	public static void getUserCouponListForOrder(Double orderAmount, Long unitId, String goodsInfo, QnServiceHandler<MqCoupon> handler) {
		// orderAmount is sent through Double.toString, so 25 goes out as "25.0"; goodsInfo is sent
		// only when non-empty.
		RequestParams params = new RequestParams();
		if (orderAmount != null) {
			params.put("orderAmount", orderAmount.toString());
		}
		if (unitId != null) {
			params.put("unitId", unitId.toString());
		}
		if (StringUtils.stringIsNotEmpty(goodsInfo)){
		  params.put("goodsInfo", goodsInfo);
		}
		getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCP_GUSCLFO" , params, handler);
	}
    
    /**
     * 用户获取优惠券(卡夹)
     */
    public static void userGetCoupon(Long couponTypeId, Long clerkId, QnServiceHandler<MqCoupon> handler){
    	RequestParams params = new RequestParams();
  		// couponTypeId is required; clerkId is optional.
  		params.put("couponTypeId", couponTypeId.toString());
  		if(clerkId!=null){
  		  params.put("clerkId", clerkId.toString());
  		}
  		getHttpClient().postJsonRequest(BaseService.serviceUrl+"MQCP_UGC", params, handler);      
    }
    
    /**
     * 店员使用用户优惠券
     */
    public static void useCouponByClerk(Long couponId, Long userId, QnServiceHandler<MqCoupon> handler){
    	RequestParams params = new RequestParams();
  		params.put("couponId", couponId.toString());
  		// A userId of 0 is treated like null and left out, so only the coupon id is sent.
  		if(userId!=null&&!userId.equals(0L)){
  		  params.put("userId", userId.toString());
  		}
  		getHttpClient().postJsonRequest(BaseService.serviceUrl+"MQCP_UCBC", params, handler);      
    }
    
    /**
     * 优惠券详情
     */
    public static void getCouponDetail(Long couponId, QnServiceHandler<MqCoupon> handler){
    	RequestParams params = new RequestParams();
  		// couponId is required; it is the only parameter.
  		params.put("couponId", couponId.toString());
  		getHttpClient().postJsonRequest(BaseService.serviceUrl+"MQCP_GCD", params, handler);
    }
}
