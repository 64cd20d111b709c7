/*
 * Wraps four electronic-card server calls as static methods that return nothing. Each method
 * builds a fresh RequestParams form from its arguments and posts it with the HTTP client inherited
 * from BaseService. The target is serviceUrl joined with an action code, and the reply is passed
 * to the caller's handler. No state is kept between calls, so results arrive only through that
 * handler: typed to MaCard for the card list and to MoChatContent for the other three calls.
 */
package cn.beldavel.ihclock.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihclock.entity.MaCard;
import cn.beldavel.ihold.entity.MoChatContent;

public class MaCardService extends BaseService {

    /**
     * 获取电子卡列表
     * MACS_GCL
     *
     * @param start
     * @param limit
     * @param handler
     */
    public static void getCardList(Integer start, Integer limit,
                                   QnServiceHandler<MaCard> handler) {
        RequestParams params = new RequestParams();
        // A null start becomes "0" and a null limit becomes "20", so getCardList(null, null, h)
        // posts start=0 and limit=20. Numbers are sent as decimal strings.
        params.put("start", start == null ? "0" : start.toString());
        params.put("limit", limit == null ? "20" : limit.toString());
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_GCL",
                params,
                handler);
    }

    /**
     * 获得卡片信息
     * MACS_GCI
     *
     * @param moChatContentId
     * @param handler
     */
    public static void getCardInfo(Long moChatContentId,
                                   QnServiceHandler<MoChatContent> handler) {
        RequestParams params = new RequestParams();
        // The id is dereferenced with toString, so a null moChatContentId throws
        // NullPointerException before any request is posted.
        params.put("moChatContentId", moChatContentId.toString());
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_GCI",
                params,
                handler);
    }

    /**
     * 发送一个电子卡
     * MACS_SEND
     *
     * @param cardId
     * @param targetUserIds
     * @param notes
     * @param content
     * @param from
     * @param blessCode
     * @param clockId
     * @param sendLogId
     * @param handler
     */
    public static void sendCard(Long cardId, String targetUserIds, String notes, String content, String from, String blessCode, Long clockId, Long sendLogId,
                                QnServiceHandler<MoChatContent> handler) {
        RequestParams params = new RequestParams();
        // cardId is dereferenced the same way and must not be null, while the string fields below
        // are put exactly as given, null included.
        params.put("cardId", cardId.toString());
        params.put("targetUserIds", targetUserIds);
        params.put("notes", notes);
        params.put("from", from);
        params.put("content", content);
        params.put("blessCode", blessCode);
        // clockId and sendLogId are optional: when null their keys are left out of the form
        // entirely rather than sent empty.
        if (clockId != null) {
            params.put("clockId", clockId.toString());
        }
        if (sendLogId != null) {
            params.put("sendLogId", sendLogId.toString());
        }
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_SEND",
                params,
                handler);
    }

    /**
     * 获取我收到的电子卡列表
     * MACS_GMCL
     *
     * @param handler
     */
    public static void getMyCardList(QnServiceHandler<MoChatContent> handler) {
        // An empty form is posted, so the request carries no paging or filter and the handler
        // receives whatever MACS_GMCL returns.
        RequestParams params = new RequestParams();
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_GMCL",
                params,
                handler);
    }

}
