/*
 * Lists, adds and accepts suggestions on the server, each through one static call. A call builds
 * RequestParams and posts them with the BaseService HTTP client to serviceUrl plus an action code.
 * The reply goes to a handler typed to MaClockSuggest. Nothing is cached here, so each call is
 * independent.
 */
package cn.beldavel.ihclock.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihclock.entity.MaClockSuggest;

import java.util.Date;

public class MaClockSuggestService extends BaseService {

    /**
     * 列出待处理的建议
     * MACS_LIST
     *
     * @param start
     * @param limit
     * @param orderby
     * @param handler
     */
    public static void list(Integer start, Integer limit, String orderby, QnServiceHandler<MaClockSuggest> handler) {
        RequestParams params = new RequestParams();
        // Paging and ordering defaults are start 0, limit 20 and orderby "id", so list(null, null,
        // null, h) posts start=0, limit=20, orderby=id.
        params.put("start", start == null ? "0" : start.toString());
        params.put("limit", limit == null ? "20" : limit.toString());
        params.put("orderby", orderby == null ? "id" : orderby);
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_LIST",
                params,
                handler);

    }

    /**
     * 添加建议
     * MACS_ADD
     *
     * @param name
     * @param note
     * @param content
     * @param timeHint
     * @param expiredTime
     * @param handler
     */
    public static void add(String name, String note, String content, String timeHint, Date expiredTime,
                           QnServiceHandler<MaClockSuggest> handler) {
        RequestParams params = new RequestParams();
        // The text fields are put as given, null values included.
        params.put("name", name);
        params.put("note", note);
        params.put("content", content);
        params.put("timeHint", timeHint);
        // expiredTime is sent as epoch milliseconds, so a Date one second past the epoch goes out
        // as "1000". A null date leaves the key out.
        if (expiredTime != null) {
            params.put("expiredTime", Long.toString(expiredTime.getTime()));
        }
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_ADD",
                params,
                handler);

    }


    /**
     * 接受建议
     * MACS_ACCEPT
     *
     * @param id
     * @param handler
     */
    public static void accept(Long id, QnServiceHandler<MaClockSuggest> handler) {
        RequestParams params = new RequestParams();
        // A null id throws NullPointerException here, before anything is posted.
        params.put("id", id.toString());
        getHttpClient().postJsonRequest(
                serviceUrl + "MACS_ACCEPT",
                params,
                handler);
    }

}
