/*
 * Builds and posts requests to the coupon-type endpoints of the remote service: listing coupon
 * types by unit, goods or URI, listing them for management, fetching one, and adding, updating or
 * closing one. Every method is static and follows one pattern. It fills a fresh RequestParams with
 * only the arguments that are present and turns numbers and dates into strings. It then posts to
 * serviceUrl plus an operation code through the HTTP client from BaseService, and the reply goes
 * to the caller's handler. No state is kept between calls, so the methods can run in any order;
 * the byte constants are the status, type, provide-type and condition codes these requests use.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqCouponType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 优店券业务接口 优店券(coupon_type)为商家在店铺或活动中发行的一类优惠券，商家可设置的优店券属性较多。<br/>
 * 请参见对应的entity类
 * 
 */
public class MqCouponTypeService extends BaseService {
    /** 优店券类型status：一般 **/
    public static final byte STATUS_NOMAL = 1;

    /** 优店券类型型type：一般 **/
    public static final byte TYPE_NOMAL = 1;
    /** 优店券类型型type：优惠 **/
    public static final byte TYPE_REDUCE = 2;
    /** 优店券类型型type：代金 **/
    public static final byte TYPE_GOODS = 2;
    /** 优店券类型型type：赠送 **/
    public static final byte TYPE_FREE = 3;
    /** 优店券类型provideType：代金 **/
    public static final byte TYPE_SPOT = 1;

    /** 优店券类型发券方式：公开 **/
    public static final byte PROVIDE_TYPE_PUBLIC = 1;
    /** 优店券类型发券方式：定向 **/
    public static final byte PROVIDE_TYPE_GIVE = 2;
    /** 优店券类型发券方式：活动 **/
    public static final byte PROVIDE_TYPE_ACTIVITY = 3;

    /** 优店券类型领取条件：抵消 **/
    public static final byte CONDITION_TYPE_SHARE = 1;

    /**
     * 获取优店券列表<br/>
     * <b>[MQCT.GCTL] MqCouponType.GetCouponTypeList="MQCT_GCTL"</b>
     * 
     * @param unitId
     *            当前单位ID
     * @param includeSelf
     *            是否包含自有优惠券
     * @param includeSlave
     *            是否包含从属单位优惠券
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param tagId
     *            标签ID.可以是多个，逗号分隔开.
     * @param areaId
     *            地区标签ID.用于过滤同一级分类中，有地区限制的优惠券，unitId的地区标签包含areaId时，，用于筛选掉不能使用的优惠券 .
     * @param itemCode
     *            特殊小分类代码.
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void getCouponTypeList(Long unitId, Boolean includeSelf, Boolean includeSlave, Integer start,
            Integer limit, Long tagId, Long areaId, String itemCode, QnServiceHandler<MqCouponType> handler) {

        // Each call gets its own parameter set, and a filter reaches the server only when its
        // argument is given, so a call with every argument null posts an empty set.
        RequestParams params = new RequestParams();
        if (unitId != null) {
            params.put("unitId", unitId.toString());
        }
        // Boolean.TRUE.equals covers null as well as false: only an explicit true sends "1", and
        // null or false both leave the key out.
        if (Boolean.TRUE.equals(includeSelf)) {
            params.put("includeSelf", "1");
        }
        if (Boolean.TRUE.equals(includeSlave)) {
            params.put("includeSlave", "1");
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        if (tagId != null) {
            params.put("tagId", tagId.toString());
        }
        // A zero areaId counts as no area, so areaId 0 sends nothing while areaId 12 sends "12".
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        // A null or empty itemCode is left out rather than sent as an empty value.
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            params.put("itemCode", itemCode);
        }
        // The endpoint is the inherited serviceUrl with the operation code appended, and the
        // result reaches the caller only through the handler.
        getHttpClient().postJsonRequest(serviceUrl + "MQCT_GCTL", params, handler);
    }

    /**
     * 获取经营者优店券列表<br/>
     * ［MQCT.GCTLFM］MqCouponType.GetCouponTypeListForManage="MQCT_GCTLFM"
     * 
     * @param start
     *            开始记录下标
     * @param limit
     *            显示条数
     * 
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void getCouponTypeListForManage(Integer start, Integer limit, QnServiceHandler<MqCouponType> handler) {

        RequestParams params = new RequestParams();

        if (start != null) {
            params.put("start", start.toString());
        }

        if (limit != null) {
            params.put("limit", limit.toString());
        }

        // start and limit are the only filters, and both are optional.
        getHttpClient().postJsonRequest(serviceUrl + "MQCT_GCTLFM", params, handler);
    }

    /**
     * 根据服务ID或商品ID获取优店券列表<br/>
     * <b>［MQCT.GCTL］MqCouponType.GetCouponTypeListByGoodsId="MQCT_GCTL"</b>
     * 
     * @param goodsId
     *            服务ID
     * @param start
     *            开始记录下标
     * @param limit
     *            显示条数
     * 
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void getCouponTypeListByGoodsId(Long goodsId, Integer start, Integer limit,
            QnServiceHandler<MqCouponType> handler) {

        RequestParams params = new RequestParams();

        if (goodsId != null) {
            params.put("goodsId", goodsId.toString());
        }

        if (start != null) {
            params.put("start", start.toString());
        }

        if (limit != null) {
            params.put("limit", limit.toString());
        }

        // This posts to the same MQCT_GCTL operation as getCouponTypeList, so only the parameters
        // sent (goodsId instead of unit filters) tell the two uses apart.
        getHttpClient().postJsonRequest(serviceUrl + "MQCT_GCTL", params, handler);
    }

    /**
     * 获取优惠券类型信息<br/>
     * ［MQCT.GCTI］MqCouponType.GetCouponTypeInfo="MQCT_GCTI"
     * 
     * @param couponTypeId
     *            优店券id
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void getCouponTypeInfo(Long couponTypeId, QnServiceHandler<MqCouponType> handler) {

        RequestParams params = new RequestParams();

        // couponTypeId is required; calling toString on a null Long throws NullPointerException
        // before any request is built.
        params.put("couponTypeId", couponTypeId.toString());

        getHttpClient().postJsonRequest(serviceUrl + "MQCT_GCTI", params, handler);
    }

    /**
     * 添加优店券<br/>
     * ［MQCT.ADD］MqCouponType.AddCouponType="MQCT_ADD"
     * 
     * @param name
     *            名称
     * @param detail
     *            描述
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param faceValue
     *            面值
     * @param limitAmount
     *            领取限制，每人最多领取数量
     * @param conditionId
     *            领取优惠券的条件方式 暂时为抵消时，直接往coupon表中添加该用户
     * @param orderAmount
     *            领取需要抵消的金额
     * @param provideType
     *            发券方式
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void addCouponType(String name, String detail, Date startTime, Date endTime, Double faceValue,
            Integer limitAmount, Long conditionId, Double orderAmount, Byte provideType,
            QnServiceHandler<MqCouponType> handler) {
        RequestParams params = new RequestParams();

        // name and detail are put without a presence check, unlike every later field in this
        // method.
        params.put("name", name);
        params.put("detail", detail);

        // yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // The yyyy-MM-dd HH:mm:ss pattern uses a 24-hour clock, and the formatter is built inside
        // the call, so no instance is shared between calls; a null date is simply left out.
        if (startTime != null) {
            params.put("startTime", sdf.format(startTime));
        }
        if (endTime != null) {
            params.put("endTime", sdf.format(endTime));
        }
        if (faceValue != null) {
            // Double.toString always carries a decimal part, so a face value of 10 is sent as
            // "10.0" and 12.5 as "12.5".
            params.put("faceValue", faceValue.toString());
        }
        if (limitAmount != null) {
            params.put("limitAmount", limitAmount.toString());
        }
        if (conditionId != null) {
            params.put("conditionId", conditionId.toString());
        }
        if (orderAmount != null) {
            params.put("orderAmount", orderAmount.toString());
        }
        if (provideType != null) {
            // The byte code goes out as its decimal string; PROVIDE_TYPE_ACTIVITY, for example, is
            // sent as "3".
            params.put("provideType", provideType.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCT_ADD", params, handler);
    }

    /**
     * 修改优店券<br/>
     * ［MQCT.UPDATE］MqCouponType.UpdateCouponType="MQCT_UPDATE"
     * 
     * @param couponTypeId
     *            优店券id
     * @param name
     *            名称
     * @param detail
     *            描述
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param provideType
     *            发券方式
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void updateCouponType(Long couponTypeId, String name, String detail, Date startTime, Date endTime,
            Byte provideType, QnServiceHandler<MqCouponType> handler) {
        RequestParams params = new RequestParams();

        // couponTypeId must be non-null here, while each other field is optional and a null one is
        // left out of the request.
        params.put("couponTypeId", couponTypeId.toString());

        if (name != null) {
            params.put("name", name);
        }
        if (detail != null) {
            params.put("detail", detail);
        }

        // yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (startTime != null) {
            // Dates are formatted the same way as in addCouponType, so both methods send the same
            // text layout.
            params.put("startTime", sdf.format(startTime));
        }
        if (endTime != null) {
            params.put("endTime", sdf.format(endTime));
        }

        if (provideType != null) {
            params.put("provideType", provideType.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQCT_UPDATE", params, handler);
    }

    /**
     * 关闭优店券<br/>
     * ［MQCT.DEL］MqCouponType.DeleteCouponType="MQCT_DEL"
     * 
     * @param couponTypeId
     *            优店券id
     * @param handler
     *            MqCouponType对象信息列表获取服务的回调函数处理，详细参见{@link MqCouponType }
     */
    public static void deleteCouponType(Long couponTypeId, QnServiceHandler<MqCouponType> handler) {
        RequestParams params = new RequestParams();

        // The id must be non-null; it is the only parameter this close request sends.
        params.put("couponTypeId", couponTypeId.toString());

        getHttpClient().postJsonRequest(serviceUrl + "MQCT_DEL", params, handler);
    }

    /**
     * 根据先知URI来获取关联的优店券列表
     * <b>[MQCT.GCTLBURI] MqCouponType.GetCouponTypeListByUri="MQCT_GCTLBURI"</b><br/>
     * 前端URI传入先知URI。
     * 
     * @param uri
     *            先知URI
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param handler
     *            优店券对象列表获取服务的回调函数处理，详细参见{@link MqCouponType}
     */
    public static void getCouponTypeListByUri(String uri, Integer start, Integer limit,
            QnServiceHandler<MqCouponType> handler) {
        RequestParams params = new RequestParams();

        // A null or empty uri is left out instead of being sent blank.
        if (StringUtils.stringIsNotEmpty(uri)) {
            params.put("uri", uri);
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }

        // The paging arguments are optional here in the same way as in the other list calls.
        getHttpClient().postJsonRequest(serviceUrl + "MQCT_GCTLBURI", params, handler);
    }
}
