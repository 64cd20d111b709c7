/*
 * Builds and posts requests for the goods (service item) endpoints: listing goods by unit, URI or
 * clerk, fetching details and clerk lists, changing status, saving a goods record, and fetching
 * time-based recommendations. Every static method fills a new RequestParams and posts it through
 * the HTTP client from BaseService to serviceUrl plus an operation code, and the handler receives
 * the reply. No state is kept across calls. The BIN_PROPERTY constants are distinct single bits,
 * so they can be combined with OR; for example BIN_PROPERTY_CASH | BIN_PROPERTY_NEED_BOOK_TIME is
 * 0x9, or 9.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;

/**
 * 服务库业务接口<br/>
 * 请参见对应的entity类
 * 
 */
public class MqGoodsService extends BaseService {
    /** 商品状态：编辑中 **/
    public static final byte STATUS_EDITING = 1;
    /** 商品状态：正常 **/
    public static final byte STATUS_NOMAL = 3;
    /** 商品状态：缺货 **/
    public static final byte STATUS_OOS = 5;
    /** 商品状态：下架 **/
    public static final byte STATUS_UNSHELVE = 6;
    /** 商品状态：删除 **/
    public static final byte STATUS_REMOVED = 9;

    /** 商品员工状态：正常 **/
    public static final byte GOODS_CLERK_STATUS_NOMAL = 1;
    /** 商品员工状态：删除 **/
    public static final byte GOODS_CLERK_STATUS_REMOVED = 9;

    /** 是否支持优店券标识：已领取 **/
    public static final byte COUPON_TYPE_STATUS_HAD = 2;
    /** 是否支持优店券标识：未领取 **/
    public static final byte COUPON_TYPE_STATUS_UNCLAIMED = 1;
    /** 是否支持优店券标识：无优店券 **/
    public static final byte COUPON_TYPE_STATUS_NONE = 0;

    /** 商品属性：已现金支付 **/
    public static final int BIN_PROPERTY_CASH = 0x00000001;
    /** 商品属性：已完成支付方式 **/
    public static final int BIN_PROPERTY_PAYMENT_PLATFORM = 0x00000002;
    /** 商品属性：需要预约时间 **/
    public static final int BIN_PROPERTY_NEED_BOOK_TIME = 0x00000008;
    /** 商品属性：需要选择人员 **/
    public static final int BIN_PROPERTY_NEED_SELECT_CLERK = 0x00000004;
    /** 商品属性：可上门服务 **/
    public static final int BIN_PROPERTY_CAN_TO_HOME = 0x00000020;
    /** 商品属性：自动发货 **/
    public static final int BIN_PROPERTY_AUTO_DELIVER = 0x00000010;
    /** 商品属性：不使用优店券和转增 **/
    public static final int BIN_PROPERTY_NOT_USE_COUPON = 0x00000040;
    /** 商品属性：活动报名 **/
    public static final int BIN_PROPERTY_ACTIVITY_APPLY = 0x00000080;
    /** 商品属性：有无团购商品 **/
    public static final int BIN_PROPERTY_HAS_GROUPON = 0x00000100;
    /** 商品属性：到店消费 **/
    public static final int BIN_PROPERTY_CAN_TO_SHOP = 0x00000200;

    /** 商品种类：服务 **/
    public static final byte TYPE_SERVICE = 1;
    /** 商品种类：实体 **/
    public static final byte TYPE_ENTITY = 2;
    /** 商品种类：虚拟 **/
    public static final byte TYPE_VIRTUAL = 4;

    /**
     * 获取服务(商品)列表<br/>
     * ［MQGD.GGL］MqGoods.GetGoodsList="MQGD_GGL"
     * 
     * @param unitId
     *            单位ID
     * @param isManage
     *            是否为经营者获取所有商品列表（没有编辑中的商品）
     * @param mainUnitId
     *            主单位ID
     * @param includeSelf
     *            是否包含自有单位服务(商品)
     * @param homeItemId
     *            首页项目ID
     * @param categoryId
     *            分类ID
     * @param menuId
     *            栏目ID
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param startPrice
     *            最小价格
     * @param endPrice
     *            最大价格
     * @param itemCode
     *            特殊小分类代码.
     * @param tagId
     *            标签ID.可以是多个，逗号分隔开.
     * @param areaId
     *            地区ID
     * @param handler
     *            MqGoods对象信息列表获取服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void getGoodsList(Long unitId, boolean isManage, Long mainUnitId, boolean includeSelf, Long homeItemId,
            Long categoryId, Long menuId, Integer start, Integer limit, Double startPrice, Double endPrice,
            String itemCode, Long tagId, Long areaId, QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();
        // A non-null mainUnitId takes priority over everything else: for example mainUnitId 5 with
        // includeSelf true sends mainUnitId=5 and includeSelf=1, and unitId and homeItemId are
        // ignored even if given.
        if (mainUnitId != null) {
            params.put("mainUnitId", mainUnitId.toString());
            // includeSelf only matters together with mainUnitId; in the other branch it is never
            // read.
            if (includeSelf) {
                params.put("includeSelf", "1");
            }
        } else {
            // When there is no mainUnitId, a non-zero unitId wins, and homeItemId is used only if
            // unitId is null or 0. So unitId 0 with homeItemId 7 sends homeItemId=7.
            if (unitId != null && unitId != 0) {
                params.put("unitId", unitId.toString());
            } else if (homeItemId != null) {
                params.put("homeItemId", homeItemId.toString());
            }
        }
        // isManage is independent of the unit branch above and sends "1" only when true.
        if (isManage) {
            params.put("isManage", "1");
        }

        if (categoryId != null) {
            params.put("categoryId", categoryId.toString());
        }
        if (menuId != null) {
            params.put("menuId", menuId.toString());
        }

        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        // The Double is unboxed and compared with 0, so a price bound of 0.0 is left out just like
        // null, and a zero minimum price can never be sent.
        if (startPrice != null && startPrice != 0) {
            params.put("startPrice", startPrice.toString());
        }
        if (endPrice != null && endPrice != 0) {
            params.put("endPrice", endPrice.toString());
        }

        if (StringUtils.stringIsNotEmpty(itemCode)) {
            params.put("itemCode", itemCode);
        }
        // tagId is sent whenever it is non-null, including 0, unlike areaId just below.
        if (tagId != null) {
            params.put("tagId", tagId.toString());
        }
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }

        // All filters are optional, so a call with everything null or false sends at most
        // isManage.
        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GGL", params, handler);
    }

    /**
     * 获取服务(商品)详情<br/>
     * ［MQGD.GGD］MqGoods.GetGoodsDetail="MQGD_GGD"
     * 
     * @param goodsId
     *            服务ID
     * @param clerkId
     *            员工ID
     * @param activityOrderId
     *            活动订单ID
     * @param handler
     *            MqGoods对象信息获取服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void getGoodsDetail(Long goodsId, boolean isManage, Long clerkId, Long activityOrderId,
            QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();
        // Every argument here is optional; clerkId and activityOrderId also drop 0.
        if (goodsId != null) {
            params.put("goodsId", goodsId.toString());
        }
        if (isManage) {
            params.put("isManage", "1");
        }
        if (clerkId != null && clerkId != 0) {
            params.put("clerkId", clerkId.toString());
        }
        if (activityOrderId != null && activityOrderId != 0) {
            params.put("activityOrderId", activityOrderId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GGD", params, handler);
    }

    /**
     * 获取服务(商品)的员工列表（不含当前员工）<br/>
     * ［MQGD.GGCL］MqGoods.GetGoodsClerkList="MQGD_GGCL"
     * 
     * @param goodsId
     *            服务ID
     * @param handler
     *            MqClerk对象信息获取服务的回调函数处理，详细参见{@link MqClerk }
     */
    public static void getGoodsClerkList(Long goodsId, QnServiceHandler<MqClerk> handler) {
        RequestParams params = new RequestParams();
        // goodsId is required; a null value throws NullPointerException before the request is
        // made.
        params.put("goodsId", goodsId.toString());

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GGCL", params, handler);
    }

    /**
     * 改变商品状态<br/>
     * ［MQGD.CGS］MqGoods.ChangeGoodsStatus="MQGD_CGS"
     * 
     * @param goodsId
     *            商品id
     * @param status
     *            状态
     * @param handler
     *            商品服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void changeGoodsStatus(Long goodsId, byte status, QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();
        params.put("goodsId", goodsId.toString());
        // The primitive status is sent as its decimal string; STATUS_UNSHELVE, for example,
        // becomes "6".
        params.put("status", Byte.toString(status));

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_CGS", params, handler);
    }

    /**
     * 更新（新建服务也可以使用此更新）<br/>
     * ［MQGD.UPDATE］MqGoods.UpdateGoods="MQGD_UPDATE"
     * 
     * @param goods
     *            商品对象
     * @param clerkIds
     *            员工ID以逗号分隔的字符串
     * @param imgUrl
     *            图片地址以逗号分隔的字符串
     * @param tags
     *            标签ID
     * @param handler
     *            商品服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void updateGoods(MqGoods goods, String clerkIds, String imgUrl, Integer bp, String tags,
            QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();

        // A goods object with no id sends no goodsId at all. goods itself must be non-null, since
        // getId is called on it.
        if (goods.getId() != null) {
            params.put("goodsId", goods.getId().toString());
        }
        // name and description are put without any check, and price.toString() requires a non-null
        // price or it throws NullPointerException.
        params.put("name", goods.name);
        params.put("description", goods.description);
        params.put("price", goods.price.toString());
        if (goods.type != null) {
            params.put("type", goods.type.toString());
        }
        if (goods.oriPrice != null && !goods.oriPrice.equals(0)) {
            params.put("oriPrice", goods.oriPrice.toString());
        }
        if (goods.menuId != null) {
            params.put("menuId", goods.menuId.toString());
        }
        if (goods.categoryId != null) {
            params.put("categoryId", goods.categoryId.toString());
        }
        // A null or empty clerkIds string is left out; otherwise it is passed through unchanged as
        // a comma-separated list.
        if (StringUtils.stringIsNotEmpty(clerkIds)) {
            params.put("clerkIds", clerkIds.toString());
        }
        if (StringUtils.stringIsNotEmpty(imgUrl)) {
            params.put("imgUrl", imgUrl.toString());
        }
        // bp is sent as its decimal string whenever it is non-null, including 0.
        if (bp != null) {
            params.put("bp", bp.toString());
        }
        // An empty or null tags string is left out, in the same way as clerkIds and imgUrl.
        if (StringUtils.stringIsNotEmpty(tags)) {
            params.put("tags", tags.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_UPDATE", params, handler);
    }

    /**
     * 根据客户ID获取商品列表(用户购买过的商品)<br/>
     * ［MQGD.GCGL］MqGoods.GetClerkGoodsList="MQGD_GCGL"
     * 
     * @param clerkId
     *            客户Id
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param handler
     *            商品对象信息列表获取服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void getClerkGoodsList(Long clerkId, Integer start, Integer limit, QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();
        // clerkId is required; start and limit are optional paging values.
        params.put("clerkId", clerkId.toString());
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GCGL", params, handler);
    }

    /**
     * 根据先知URI来获取关联的商品列表(服务库列表)
     * <b>[MQGD.GGLBURI] MqGoods.GetGoodsListByUri="MQGD_GGLBURI"</b><br/>
     * 前端URI传入先知URI。
     * 
     * @param uri
     *            uri
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param handler
     *            商品对象列表获取服务的回调函数处理，详细参见{@link MqGoods}
     */
    public static void getGoodsListByUri(String uri, Integer start, Integer limit, QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();

        // Unlike the coupon and groupon URI lookups, uri is put here without an emptiness check.
        params.put("uri", uri);

        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GGLBURI", params, handler);
    }

    /**
     * 获取时间推荐的商品<br/>
     * ［MQGD_GSRG］MqGoods.GetStatusRecommendGoods="MQGD_GSRG"
     * 
     * @param type
     *            获取时间
     * @param areaId
     *            地区ID
     * @param handler
     *            商品服务的回调函数处理，详细参见{@link MqGoods }
     */
    public static void getStatusRecommendGoods(Byte type, Long areaId, QnServiceHandler<MqGoods> handler) {
        RequestParams params = new RequestParams();

        // The type byte is passed as its decimal string when present.
        if (type != null) {
            params.put("type", type.toString());
        }
        // areaId is sent whenever it is non-null, so 0 is sent here, unlike in getGoodsList where
        // 0 is dropped.
        if (areaId != null) {
            params.put("areaId", areaId.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQGD_GSRG", params, handler);
    }
}
