/*
 * Static request builders for order ratings. addRank posts a rating for an order, and getRankList
 * queries ratings by optional clerk, goods, unit and paging filters. Each method posts to
 * serviceUrl plus a fixed suffix and returns results only through the handler.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqRank;

public class MqRankService extends BaseService {

    public static final byte STATUS_PENDING = 1;
    public static final byte STATUS_NOMAL = 3;

    public static final byte STATUS_REMOVED = 9;
    
    /**
     * orderId is required. comment and imgUrl are put without a null check.
     */
    public static void addRank(Long orderId, String comment, String imgUrl, Long typeItemId, Integer rank, QnServiceHandler<MqRank> handler) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId.toString());

        params.put("comment", comment);
        params.put("imgUrl", imgUrl);
        // Exactly one of rankId or rank is sent. typeItemId wins when non-null, and otherwise rank
        // must be non-null or toString throws NullPointerException.
        if(typeItemId != null){
            params.put("rankId", typeItemId.toString());
        }else{
            params.put("rank", rank.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl +"MQRK_ADD", params, handler);
    }

    /**
     * Every filter is optional and is omitted when null. With all of them null, the request is
     * posted with no parameters.
     */
    public static void getRankList(Long clerkId, Long goodsId, Long unitId,
                                   Integer start, Integer limit,
                                   QnServiceHandler<MqRank> handler) {
        RequestParams params = new RequestParams();
        if (clerkId != null) {
            params.put("clerkId", clerkId.toString());
        }
        if (goodsId != null) {
            params.put("goodsId", goodsId.toString());
        }
        if (unitId != null) {
            params.put("unitId", unitId.toString());
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQRK_GRL", params, handler);
    }
}
