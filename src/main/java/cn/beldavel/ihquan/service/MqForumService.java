package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqForum;

/**
 * 论坛业务接口 论坛(forum)为外团体或本团体内用户可使用的社区。<br/>
 * 请参见对应的entity类
 * 
 */
public class MqForumService extends BaseService {
    /** 论坛状态：一般 **/
    public static final byte STATUS_NOMAL = 1;

    /**
     * 获取论坛列表<br/>
     * ［MQFS.GFL］MqForum.GetForumList="MQFS_GFL"
     * 
     * @param unitId
     *            所属单位ID
     * @param forumIds
     *            论坛Id远程查询时需要提供,类似如：1,2,3,4,5
     * @param handler
     *            MqForum对象信息列表获取服务的回调函数处理，详细参见{@link MqForum }
     */
    public static void getForumList(Long unitId, String forumIds, QnServiceHandler<MqForum> handler) {
        RequestParams params = new RequestParams();

        // unitId is required and throws NullPointerException when null. forumIds is a
        // comma-separated string such as "1,2,3"; only null is skipped, so an empty string is
        // still sent.
        params.put("unitId", unitId.toString());

        if (forumIds != null) {
            params.put("forumIds", forumIds);
        }

        // Every call in this class posts through postJsonRequestWithOmitUl rather than
        // postJsonRequest. New forum calls here follow the same pattern.
        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQFS_GFL", params, handler);
    }

    /**
     * 添加论坛<br/>
     * ［MQFS.ADD］MqForum.AddForum="MQFS_ADD"
     * 
     * @param name
     *            论坛名称
     * @param handler
     *            论坛服务的回调函数处理，详细参见{@link MqForum }
     */
    public static void addForum(String name, QnServiceHandler<MqForum> handler) {
        RequestParams params = new RequestParams();

        // name is put unconditionally, even when null.
        params.put("name", name);

        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQFS_ADD", params, handler);
    }

    /**
     * 更新论坛<br/>
     * ［MQFS.UPDATE］MqForum.UpdateForum="MQFS_UPDATE"
     * 
     * @param forumId
     *            论坛id
     * @param key
     *            键名
     * @param value
     *            值
     * @param handler
     *            论坛服务的回调函数处理，详细参见{@link MqForum }
     */
    public static void updateForum(Long forumId, String key, String value, QnServiceHandler<MqForum> handler) {
        RequestParams params = new RequestParams();

        // forumId is required. key names the single field to change, so one call updates exactly
        // one field.
        params.put("forumId", forumId.toString());
        params.put(key, value);

        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQFS_UPDATE", params, handler);
    }

    /**
     * 移除论坛<br/>
     * ［MQFS.REMOVE］MqForum.RemoveForum="MQFS_REMOVE"
     * 
     * @param forumId
     *            论坛id
     * @param handler
     *            论坛服务的回调函数处理，详细参见{@link MqForum }
     */
    public static void removeForum(Long forumId, QnServiceHandler<MqForum> handler) {
        RequestParams params = new RequestParams();

        params.put("forumId", forumId.toString());

        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQFS_REMOVE", params, handler);
    }

    /**
     * 获取论坛话题列表<br/>
     * ［MQFS.GFTL］MqForum.GetForumTopicList="MQFS_GFTL"
     * 
     * @param forumId
     *            所属论坛ID
     * @param type
     *            类型
     * @param start
     *            记录开始条数 默认0
     * @param limit
     *            记录条数 默认10
     * @param handler
     *            MqForum对象信息列表获取服务的回调函数处理，详细参见{@link MqForum }
     */
    public static void getForumTopicList(Long forumId, Byte type, Integer start, Integer limit,
            QnServiceHandler<MqForum> handler) {
        RequestParams params = new RequestParams();

        // forumId is required; type, start and limit are optional.
        params.put("forumId", forumId.toString());

        if (type != null) {
            params.put("type", type.toString());
        }
        if (start != null) {
            params.put("start", start.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }

        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQFS_GFTL", params, handler);
    }
}
