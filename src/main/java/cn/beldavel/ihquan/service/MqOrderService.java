/*
 * Static request builders for order calls, plus the numeric and string codes those calls exchange.
 * Each method copies its arguments into a fresh RequestParams and posts it to serviceUrl with a
 * fixed operation suffix. Optional arguments are left out when null, and for some methods also
 * when zero or empty. Results reach the caller only through the handler, and no state is kept
 * between calls. The only shared data are the two filter maps built once in the static block;
 * their values are comma-separated code strings of the kind the list methods pass through as types
 * and deliveryTypes.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihquan.entity.MqOrder;

import java.util.HashMap;
import java.util.Map;

public class MqOrderService extends BaseService {

    /**
     * 99 lies outside the 1..6 range of the real payment types declared below, so it cannot
     * collide with any of them.
     */
    public static final byte PAY_TYPE_NONE = 99;
    /**
     * Rebate type codes run 1 to 6 with no gaps.
     */
    public static final byte REBATE_TYPE_COUPON_REDUCE = 1;
    public static final byte REBATE_TYPE_ACTIVITY = 2;
    public static final byte REBATE_TYPE_GROUPON = 3;
    public static final byte REBATE_TYPE_GROUPON_LEADER = 4;
    public static final byte REBATE_TYPE_GROUPON_SINGLE = 5;
    public static final byte REBATE_TYPE_COUPON_FREE = 6;

    public static final byte PAY_TYPE_CASH = 1;
    /**
     * alipay
     */
    public static final byte PAY_TYPE_ALIPAY = 2;
    /**
     * weixin
     */
    public static final byte PAY_TYPE_WEIXIN = 3;
    /**
     * weixin mp pay
     */
    public static final byte PAY_TYPE_WEIXIN_MP = 4;
    /**
     * minus user account
     */
    public static final byte PAY_TYPE_USER_ACCOUNT = 5;
    /**
     * minus unit account
     */
    public static final byte PAY_TYPE_UNIT_ACCOUNT = 6;

    /**
     * Payment status codes; they are compared by value, so each must stay distinct from the others
     * in this group.
     */
    public static final byte PAY_STATUS_NONE = 1;
    public static final byte PAY_STATUS_ORDER_CREATED = 2;
    public static final byte PAY_STATUS_TIMEOUT = 4;
    public static final byte PAY_STATUS_FAILED = 5;
    public static final byte PAY_STATUS_SUCCEED = 6;
    public static final byte PAY_STATUS_REFUND_APPLY = 7;
    public static final byte PAY_STATUS_REFUND_AUDITING = 8;
    public static final byte PAY_STATUS_REFUND_AUDIT_FAILD = 9;
    public static final byte PAY_STATUS_REFUND_AUDITED = 10;
    public static final byte PAY_STATUS_REFUNDING = 11;
    public static final byte PAY_STATUS_REFUND_FAILD = 12;
    public static final byte PAY_STATUS_REFUND_SUCCEED = 13;

    /**
     * Order status codes are spread across the class: CREATING 0, WAITING_PAY 1, WAITING_CONFIRM
     * 2, CONFIRMED 3, DELIVERED 4, CLOSED 5, RECEIVED 6, COMPLETED 7, LOCKED 8, REMOVED 9.
     * Together they cover 0 to 9 with no repeats, so check the whole set before adding a new one.
     */
    public static final byte STATUS_DELIVERED = 4;
    public static final byte STATUS_RECEIVED = 6;
    public static final byte STATUS_COMPLETED = 7;

    /**
     * Delivery type codes are also split across the class: TO_SHOP 1, TO_HOME 2, LOCAL 3, EXPRESS
     * 4, ONLINE 5.
     */
    public static final byte DELIVERY_TYPE_TO_SHOP = 1;
    public static final byte DELIVERY_TYPE_EXPRESS = 4;
    public static final byte DELIVERY_TYPE_ONLINE = 5;

    public static final byte ORDER_GOODS_STATUS_NOMAL = 1;

    /**
     * TYPE_GAME (4) is also the value both filter maps give GAME_EXCHANGE.
     */
    public static final byte TYPE_SHOP = 1;
    public static final byte TYPE_ACTIVITY = 2;
    public static final byte TYPE_GROUPON = 3;
    public static final byte TYPE_GAME = 4;
    
    /**
     * These filter names, and the three below, are the keys of typeItem and deliveryTypeItem.
     */
    public static final String TYPE_DELIVERED = "DELIVERED";
    public static final String TYPE_WAITING_DELIVER = "WAITING_DELIVER";
    public static final String TYPE_COMPLETED = "COMPLETED";
    public static final String TYPE_ALL = "ALL";
    
    public static final String TYPE_GAME_EXCHANGE = "GAME_EXCHANGE";
    public static final String TYPE_GROUPING = "GROUPING";
    
    public static final String TYPE_WAIT_DELIVER_GOODS = "WAIT_DELIVER_GOODS";
    public static final String TYPE_DELIVERED_GOODS = "DELIVERED_GOODS";
    
    public static final byte DELIVERY_TYPE_TO_HOME = 2;
    public static final byte DELIVERY_TYPE_LOCAL = 3;
    public static final byte STATUS_WAITING_PAY = 1;
    public static final byte STATUS_WAITING_CONFIRM = 2;
    public static final byte STATUS_CONFIRMED = 3;
    public static final byte STATUS_CLOSED = 5;
    
    public static final byte STATUS_CREATING = 0;
    /**
     * Both maps share the same eight keys but give several of them different code lists, so a
     * caller must pick the map that matches the parameter it fills.
     */
    public static final Map<String, String> typeItem;
    public static final Map<String, String> deliveryTypeItem;
    
    static{
        // Filled once during class initialisation, before any static method can run.
        typeItem = new HashMap<String, String>();
        
        typeItem.put(TYPE_ALL, "");
        // String concatenation of the two byte codes gives "1,3".
        typeItem.put(TYPE_DELIVERED, String.valueOf(DELIVERY_TYPE_TO_SHOP) + "," + String.valueOf(DELIVERY_TYPE_LOCAL));
        typeItem.put(TYPE_GAME_EXCHANGE,  String.valueOf(TYPE_GAME));
        typeItem.put(TYPE_GROUPING,  String.valueOf(DELIVERY_TYPE_LOCAL));
        typeItem.put(TYPE_WAITING_DELIVER,  String.valueOf(DELIVERY_TYPE_TO_SHOP));
        // ALL and COMPLETED map to an empty string. getUnitOrderList drops empty strings, so these
        // keys add no filter there. getUserOrderList checks only for null, so it sends the empty
        // value.
        typeItem.put(TYPE_COMPLETED,  "");
        typeItem.put(TYPE_WAIT_DELIVER_GOODS,  String.valueOf(DELIVERY_TYPE_TO_SHOP) + "," + String.valueOf(DELIVERY_TYPE_LOCAL));
        typeItem.put(TYPE_DELIVERED_GOODS,  String.valueOf(DELIVERY_TYPE_TO_SHOP) + "," + String.valueOf(DELIVERY_TYPE_LOCAL));
        
        deliveryTypeItem = new HashMap<String, String>();
        
        deliveryTypeItem.put(TYPE_ALL, "");
        // Unlike typeItem, DELIVERED here becomes "1,2", that is TO_SHOP and TO_HOME.
        deliveryTypeItem.put(TYPE_DELIVERED, String.valueOf(DELIVERY_TYPE_TO_SHOP) + "," + String.valueOf(DELIVERY_TYPE_TO_HOME));
        deliveryTypeItem.put(TYPE_GAME_EXCHANGE,  String.valueOf(TYPE_GAME));
        deliveryTypeItem.put(TYPE_GROUPING,  String.valueOf(DELIVERY_TYPE_LOCAL));
        deliveryTypeItem.put(TYPE_WAITING_DELIVER,  String.valueOf(DELIVERY_TYPE_TO_SHOP));
        deliveryTypeItem.put(TYPE_COMPLETED,  "");
        // This gives "3,4,5" (LOCAL, EXPRESS, ONLINE), and DELIVERED_GOODS below gets the same
        // list.
        deliveryTypeItem.put(TYPE_WAIT_DELIVER_GOODS,  String.valueOf(DELIVERY_TYPE_LOCAL) + "," + String.valueOf(DELIVERY_TYPE_EXPRESS)
                + "," + String.valueOf(DELIVERY_TYPE_ONLINE));
        deliveryTypeItem.put(TYPE_DELIVERED_GOODS,  String.valueOf(DELIVERY_TYPE_LOCAL) + "," + String.valueOf(DELIVERY_TYPE_EXPRESS)
                + "," + String.valueOf(DELIVERY_TYPE_ONLINE));
    }
    public static final byte STATUS_REMOVED = 9;
    public static final byte STATUS_LOCKED = 8;

    /**
     * Each value is a distinct power of two (8 to 128), so each property has its own bit and
     * several can be combined and tested with a mask.
     */
    public static final int BIN_PROPERTY_USER_COMPLETE = 8;
    public static final int BIN_PROPERTY_AUTO_DELIVER = 16;
    public static final int BIN_PROPERTY_USER_NOT_REBUY = 32;
    public static final int BIN_PROPERTY_USER_NOT_RANK = 64;
    public static final int BIN_PROPERTY_FORBID_COUPON = 128;
    public static final byte USER_STATUS_NOMAL = 1;
    /**
     * Rank status codes 1 to 3.
     */
    public static final byte RANK_STATUS_NONE = 1;
    public static final byte RANK_STATUS_DONE = 2;
    public static final byte RANK_STATUS_TWICE = 3;
    public static final byte USER_STATUS_REMOVED = 9;

    /**
     * Places an order. itemIdQtys is sent as goodsIds, bookTele as bookTime and poiId as
     * activityOrderId. payType and amount are required, because they are unboxed or dereferenced
     * without a null check and a null throws NullPointerException before any request is sent.
     */
    public static void addOrderByUser(String itemIdQtys,
                                      String qtys,
                                      Long clerkId,
                                      String address,
                                      String tel,
                                      String bookTele,
                                      String userNote,
                                      Byte payType,
                                      Double amount,
                                      Long couponId,
                                      Byte stsType,
                                      Long stsObjId,
                                      Long poiId,
                                      Boolean fromCart,
                                      String receiver,
                                      QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        params.put("goodsIds", itemIdQtys);
        params.put("qtys", qtys);
        // Only null is skipped here, so a clerkId of 0 is still sent; prepareOrderInfo drops 0 as
        // well.
        if (clerkId != null) {
            params.put("clerkId", clerkId.toString());
        }

        params.put("address", address);
        params.put("tel", tel);
        if (bookTele != null) {
            params.put("bookTime", bookTele);
        }

        params.put("userNote", userNote);
        params.put("payType", Byte.toString(payType));
        params.put("amount", amount.toString());
        if (couponId != null) {
            params.put("couponId", couponId.toString());
        }
        // A zero stsType or stsObjId counts as absent, just like null.
        if (stsType != null && stsType.byteValue() != 0) {
            params.put("stsType", stsType.toString());
        }
        if (stsObjId != null && stsObjId.longValue() != 0L) {
            params.put("stsObjId", stsObjId.toString());
        }
        if (poiId != null && poiId.longValue() != 0L) {
            params.put("activityOrderId", poiId.toString());
        }
        // fromCart is sent only as "1" when true. A false or null value leaves the key out instead
        // of sending "0".
        if (fromCart != null && fromCart) {
            params.put("fromCart", "1");
        }
        // The receiver is added only when it is non-empty, whereas address, tel and userNote are
        // put without any check.
        if (StringUtils.stringIsNotEmpty(receiver)) {
            params.put("receiver", receiver);
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_AOBU", params, handler);
    }

    /**
     * Lists the caller's orders with optional paging, status and rankStatus filters. Each key is
     * omitted when its argument is null.
     */
    public static void getUserOrderList(Integer start, Integer limit, Byte status, Byte rankStatus,
                                        String types,
                                        QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        if (status != null) {
            params.put("status", status.toString());
        }
        if (rankStatus != null) {
            params.put("rankStatus", rankStatus.toString());
        }
        // Only null is filtered here, so an empty types string such as typeItem's ALL value is
        // still sent.
        if (types != null) {
            params.put("types", types);
        }

        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GUOL", params, handler);
    }

    /**
     * Lists orders for a unit. onlyClerk adds the key "1" when true. types and deliveryTypes are
     * sent only when non-empty, so the empty ALL and COMPLETED values from the filter maps produce
     * no filter.
     */
    public static void getUnitOrderList(boolean onlyClerk, Integer start, Integer limit, Byte status,
                                        String types,
                                        String deliveryTypes,
                                        QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        if (onlyClerk) {
            params.put("onlyClerk", "1");
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        if (status != null) {
            params.put("status", status.toString());
        }
        if (StringUtils.stringIsNotEmpty(types)) {
            params.put("types", types);
        }
        if (StringUtils.stringIsNotEmpty(deliveryTypes)) {
            params.put("deliveryTypes", deliveryTypes);
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GUTOL", params, handler);
    }

    /**
     * Fetches one order by orderId, by uqQrCode (sent as orderNo), or by both if both are given.
     * Neither is required by this code.
     */
    public static void getOrderDetail(Long orderId, String uqQrCode,
                                      Boolean clientPaySucceed,
                                      QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        if (orderId != null) {
            params.put("orderId", orderId.toString());
        }
        // clientPaySucceed is auto-unboxed, so passing null throws NullPointerException; callers
        // must pass true or false.
        if(clientPaySucceed) {
            params.put("clientPaySucceed", "1");
        }
        if(StringUtils.stringIsNotEmpty(uqQrCode)) {
            params.put("orderNo", uqQrCode);
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GOD", params, handler);
    }

    /**
     * orderId and status are both required, since toString is called on each. redeemCode is
     * attached only when non-empty.
     */
    public static void changeOrderStatus(Long orderId, Byte status, String redeemCode,
                                         QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId.toString());
        params.put("status", status.toString());
        if (StringUtils.stringIsNotEmpty(redeemCode)) {
            params.put("redeemCode", redeemCode);
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_COS", params, handler);
    }

    /**
     * Sends just the orderId, which must not be null.
     */
    public static void closeOrder(Long orderId, QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId.toString());
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_CLOD", params, handler);
    }

    /**
     * Both orderId and payType are required. payType is expected to be one of the PAY_TYPE_*
     * codes.
     */
    public static void getPaySignString(Long orderId, Byte payType, QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId.toString());
        params.put("payType", payType.toString());
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GPSS", params, handler);
    }

    /**
     * Unlike the other order calls, this one is typed for MoTag results, so the handler must
     * accept tags rather than orders.
     */
    public static void getOrderRelatedTags(Long orderId, QnServiceHandler<MoTag> handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId.toString());
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GORT", params, handler);
    }

    /**
     * Builds the same goodsIds, clerkId, activityOrderId and fromCart keys as addOrderByUser, but
     * treats 0 as absent for every id. An orderId is added only here.
     */
    public static void prepareOrderInfo(String itemIdQtys,
                                        Long clerkId,
                                        Long poiId,
                                        Boolean fromCart,
                                        Long orderId,
                                        QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        params.put("goodsIds", itemIdQtys);
        if (clerkId != null && clerkId != 0) {
            params.put("clerkId", clerkId.toString());
        }
        if (poiId != null && poiId != 0) {
            params.put("activityOrderId", poiId.toString());
        }
        if (fromCart != null && fromCart) {
            params.put("fromCart", "1");
        }
        if(orderId != null && orderId != 0){
            params.put("orderId", orderId.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_PPOI", params, handler);
    }

    /**
     * With a null or zero orderId the request is posted with no parameters at all.
     */
    public static void getOrderShareBonus(Long orderId, QnServiceHandler<MqOrder> handler) {
        RequestParams params = new RequestParams();
        if (orderId != null && orderId != 0) {
            params.put("orderId", orderId.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl
                + "MQOD_GOSB", params, handler);
    }
}
