/*
 * Builds and posts groupon requests: the management list of a unit's groupon teams, a share link
 * for a groupon or team, and the groupon list tied to a URI. Each static method fills a new
 * RequestParams with the arguments that are present and posts it to serviceUrl plus an operation
 * code, with the handler receiving the reply. No state is shared between calls.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqGrouponTeam;

/**
 * Team status codes are 1, 3 and 5 for grouping, failed and succeeded; the string constant is a
 * channel value.
 */
public class MqGrouponService extends BaseService {
    /** 团购团队状态status： 组团中 **/
    public static final byte TEAM_STATUS_GROUPING = 1;
    /** 团购团队状态status： 失败 **/
    public static final byte TEAM_STATUS_FAILED = 3;
    /** 团购团队状态status： 成功 **/
    public static final byte TEAM_STATUS_SUCCEED = 5;
    /** 团购订单分享到朋友圈/QQ空间的推广渠道 **/
    public static final String PROMO_TRACK_FROM_GROUPON_UNIT_ORDER_SHARE = "groupon_utod";

    /**
     * 获取商户组团列表<br/>
     * ［MQGP.GUGTL］MqGrouponTeam.GetUnitGrouponTeamList="MQGP_GUGTL"
     * 
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param status
     *            状态
     * @param handler
     *            MqGrouponTeam对象信息列表获取服务的回调函数处理，详细参见{@link MqGrouponTeam }
     */
    public static void getUnitGrouponTeamList(Integer start, Integer limit, Byte status,
            QnServiceHandler<MqGrouponTeam> handler) {

        RequestParams params = new RequestParams();

        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        // status is optional; when it is null, the request carries no status filter.
        if (status != null) {
            params.put("status", status.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQGP_GUGTL", params, handler);
    }

    /**
     * 获取团购分享的链接<br/>
     * ［MQGP.GGSU］MqGrouponTeam.GetGrouponShareUrl="MQGP_GGSU"
     * 
     * @param from
     *            渠道,来自 订单订单成功后分享（grouponUnitOrderFinishShare)
     *            优店券转增（couponTransfer） 领券（receiveCoupon)
     * @param grouponId
     *            团购id
     * @param grouponTeamId
     *            团购团id
     * @param handler
     *            MqGrouponTeam对象信息获取服务的回调函数处理，详细参见{@link MqGrouponTeam}
     */
    public static void getGrouponShareUrl(String from, Long grouponId, Long grouponTeamId,
            QnServiceHandler<MqGrouponTeam> handler) {

        RequestParams params = new RequestParams();
        // A null or empty channel is left out, and grouponId and grouponTeamId are each sent only
        // when non-null.
        if (StringUtils.stringIsNotEmpty(from)) {
            params.put("from", from);
        }
        if (grouponId != null) {
            params.put("grouponId", grouponId.toString());
        }
        if (grouponTeamId != null) {
            params.put("grouponTeamId", grouponTeamId.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQGP_GGSU", params, handler);
    }

    /**
     * 根据先知URI来获取关联的团购
     * <b>[MQGP.GGPLBURI] MqGroupon.GetGrouponListByUri="MQGP_GGPLBURI"</b><br/>
     * 前端URI传入先知URI。
     * 
     * @param uri
     *            按照先知URI来获取关联的团购列表
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param handler
     *            团购对象列表获取服务的回调函数处理，详细参见{@link MqGroupon}
     */
    public static void getGrouponListByUri(String uri, Integer start, Integer limit,
            QnServiceHandler<MqGroupon> handler) {
        RequestParams params = new RequestParams();
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        // As in the coupon-type URI lookup, an empty uri is left out, so a call can post just the
        // paging values.
        if (StringUtils.stringIsNotEmpty(uri)) {
            params.put("uri", uri);
        }
        // The reply for this URI lookup goes to the handler as MqGroupon objects, not
        // MqGrouponTeam.
        getHttpClient().postJsonRequest(serviceUrl + "MQGP_GGPLBURI", params, handler);

    }
}
