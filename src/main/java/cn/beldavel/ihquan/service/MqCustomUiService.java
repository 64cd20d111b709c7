/*
 * Builds and posts requests for customised UI data: a unit's, user's or tag's home layout, the
 * index and "more" pages, and updates to a unit's own layout. Each static method fills a new
 * RequestParams and posts it to serviceUrl plus an operation code, passing the handler through for
 * the reply. Most id arguments treat both null and 0 as absent. getUnitHomeInfo and updateCustomUi
 * each have two overloads that share one endpoint and differ only in which keys they send. No
 * state is held between calls; the byte constants are the menu2_type and status codes.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;

/**
 * 用户自定义UI服务<br/>
 * 请参见对应的entity类
 * 
 */
public class MqCustomUiService extends BaseService {
    /** 自定义UI menu2_type：图文 **/
    public static final byte MENU2_TYPE_STATUS = 1;

    /** 自定义UI menu2_type：关联相册 **/
    public static final byte MENU2_TYPE_UNITE_ALBUM = 2;
    /** 自定义UI menu2_type：主题活动 **/
    public static final byte MENU2_TYPE_TOPIC_LIST = 3;

    /** 自定义UI status：一般 **/
    public static final byte STATUS_NOMAL = 1;

    /**
     * 分配单位UI ． <b>MqCustomUi.InitDefaultUnitInfo="MQCU_IDUI"</b>
     * 
     * @param embedUnitId
     *            单位id
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void initDefaultUnitInfo(Long embedUnitId, Long unitId, QnServiceHandler<MqCustomUi> handler) {
        // Both ids are optional and are sent only when non-null; zero is still sent here, unlike
        // the zero checks in later methods.
        RequestParams params = new RequestParams();
        if (embedUnitId != null) {
            params.put("embedUnitId", embedUnitId.toString());
        }
        if (unitId != null) {
            params.put("unitId", unitId.toString());
        }
        // The reply is handed to the handler; this method returns nothing itself.
        getHttpClient().postJsonRequest(serviceUrl + "MQCU_IDUI", params, handler);
    }

    /**
     * 获取单位的定制界面信息 ． <b>MqCustomUi.GetUnitHomeInfoByManage="MQCU_GUHIBM"</b>
     * 
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getUnitHomeInfoByManage(QnServiceHandler<MqCustomUi> handler) {
        // No parameters are added, so the request body is an empty parameter set.
        RequestParams params = new RequestParams();
        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GUHIBM", params, handler);
    }

    /**
     * 获取单位的定制界面信息 ． <b>MqCustomUi.GetUnitHomeInfo="MQCU_GUHI"</b>
     * 
     * @param unitId
     *            需要获取的单位ID
     * @param recommendClerkId
     *            推荐码
     * @param addFavorite
     *            自动关注
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getUnitHomeInfo(Long unitId, Long recommendClerkId, boolean addFavorite,
            QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();
        // In this overload unitId is required and is not checked for zero; a null value throws
        // NullPointerException when toString is called.
        params.put("unitId", unitId.toString());
        // A recommendClerkId of 0 is treated like null and left out.
        if (recommendClerkId != null && recommendClerkId != 0) {
            params.put("recommendClerkId", recommendClerkId.toString());
        }
        // addFavorite is a primitive boolean, so it cannot be null; true sends "1", and false
        // sends nothing at all rather than "0".
        if (addFavorite) {
            params.put("addFavorite", "1");
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GUHI", params, handler);
    }

    /**
     * 获取单位的定制界面信息 根据地区ID和首页展示获取单位定制UI
     * <b>MqCustomUi.GetUnitHomeInfo="MQCU_GUHI"</b>
     * 
     * @param unitId
     *            需要获取的单位ID
     * @param areaId
     *            定位或选择的地区ID
     * @param categoryId
     *            分类ID
     * @param showHome
     *            首页展示
     * @param recommendClerkId
     *            推荐码
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getUnitHomeInfo(Long unitId, Long areaId, Long categoryId, boolean showHome,
            Long recommendClerkId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();
        // This overload posts to the same MQCU_GUHI operation, but here unitId is optional and a
        // value of 0 is also left out.
        if (unitId != null && unitId != 0) {
            params.put("unitId", unitId.toString());
        }
        if (recommendClerkId != null && recommendClerkId != 0) {
            params.put("recommendClerkId", recommendClerkId.toString());
        }
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        if (categoryId != null && categoryId != 0) {
            params.put("categoryId", categoryId.toString());
        }
        // showHome sends "1" only when true, in the same way as addFavorite above.
        if (showHome) {
            params.put("showHome", "1");
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GUHI", params, handler);
    }

    /**
     * 获取定制化ＵＩ<br/>
     * ［MQCU.GCUI］MqCustomUi.GetCustomUi="MQCU_GCUI"
     * 
     * @param unitId
     *            朝向单位id
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getCustomUi(Long unitId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        // unitId must be non-null; unlike getUnitHomeCustomUi there is no null or zero check here.
        params.put("unitId", unitId.toString());

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GCUI", params, handler);
    }

    /**
     * 获取首页信息 ． <b>MqCustomUi.GetIndexCustomUi="MQCU_GIDCUv3"</b><br/>
     * 
     * @param areaId
     *            定位或选择的地区ID
     * @param tagId
     *            标签ID
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi}
     */
    public static void getIndexCustomUi(Long areaId, Long tagId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        // Both filters drop both null and 0, so getIndexCustomUi(0L, 0L, h) posts an empty
        // parameter set.
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        if (tagId != null && tagId != 0) {
            params.put("tagId", tagId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GIDCUv3", params, handler);
    }

    /**
     * 获取更多列表 ． <b>MqCustomUi.GetMoreCustomUi="MQCU_GMRCU"</b><br/>
     * 
     * @param areaId
     *            定位或选择的地区ID
     * @param categoryId
     *            分类ID
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi}
     */
    public static void getMoreCustomUi(Long areaId, Long categoryId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        if (categoryId != null && categoryId != 0) {
            params.put("categoryId", categoryId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GMRCU", params, handler);
    }

    /**
     * 定制化修改自己的首页布局，提供simpleCustomUi的json数据 <br/>
     * ［MQCU.UCUI］MqCustomUi.UpdateCustomUi="MQCU_UCUI"
     * 
     * @param keyName
     *            自定义内容1
     * @param value
     *            自定义内容1
     * @param key2
     *            自定义内容2
     * @param value2
     *            自定义内容2
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void updateCustomUi(String keyName, String value, String key2, String value2,
            QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        // keyName is used as the parameter name itself, so keyName "title" with value "Shop" sends
        // title=Shop; an empty or null key drops the pair and its value is ignored.
        if (StringUtils.stringIsNotEmpty(keyName)) {
            params.put(keyName, value);
        }
        // The second pair is checked on its own, so a call can send either pair, both, or neither.
        if (StringUtils.stringIsNotEmpty(key2)) {
            params.put(key2, value2);
        }
        getHttpClient().postJsonRequest(serviceUrl + "MQCU_UCUI", params, handler);
    }

    /**
     * 定制化修改自己的首页布局<br/>
     * ［MQCU.UCUI］MqCustomUi.UpdateCustomUi="MQCU_UCUI"
     * 
     * @param keyName
     *            自定义内容
     * @param value
     *            自定义内容
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void updateCustomUi(String keyName, String value, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        // This single-pair form behaves like the first pair of the four-argument overload and
        // posts to the same MQCU_UCUI operation.
        if (StringUtils.stringIsNotEmpty(keyName)) {
            params.put(keyName, value);
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_UCUI", params, handler);
    }

    /**
     * 根据单位ID来获取单位自定义界面<br/>
     * ［MQCU.GUHCUv3］MqCustomUi.GetUnitHomeCustomUi="MQCU_GUHCUv3"
     * 
     * @param unitId
     *            朝向单位id
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getUnitHomeCustomUi(Long unitId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();
        // A unitId of 0 is left out, just like null.
        if (unitId != null && unitId != 0) {
            params.put("unitId", unitId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GUHCUv3", params, handler);
    }

    /**
     * 根据用户ID来获取用户自定义界面<br/>
     * ［MQCU.GUSCUv3］MqCustomUi.GetUserHomeCustomUi="MQCU_GUSCUv3"
     * 
     * @param userId
     *            朝向用户id
     * @param forceUser
     *            是否强制成用户
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getUserHomeCustomUi(Long userId, boolean forceUser, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();
        if (userId != null && userId != 0) {
            params.put("userId", userId.toString());
        }
        // forceUser sends "1" only when true; false adds nothing.
        if (forceUser) {
            params.put("forceUser", "1");
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GUSCUv3", params, handler);
    }

    /**
     * 获取标签样式 ． <b>MqCustomUi.GetMoreCustomUiByTag="MQCU_GMRCUv3"</b><br/>
     * 
     * @param tagId
     *            标签ID
     * @param areaId
     *            定位或选择的地区ID
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi}
     */
    public static void getMoreCustomUiByTag(Long tagId, Long areaId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();

        // The tag and area filters drop zero and null, as in getIndexCustomUi; only the operation
        // code differs.
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        if (tagId != null && tagId != 0) {
            params.put("tagId", tagId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GMRCUv3", params, handler);
    }

    /**
     * 根据标签ID来获取标签自定义界面<br/>
     * ［MQCU.GTHCUv3］MqCustomUi.GetTagHomeCustomUi="MQCU_GTHCUv3"
     * 
     * @param tagId
     *            朝向标签id
     * @param areaId
     *            定位或选择的地区ID
     * @param handler
     *            MqCustomUi对象信息获取服务的回调函数处理，详细参见{@link MqCustomUi }
     */
    public static void getTagHomeCustomUi(Long tagId, Long areaId, QnServiceHandler<MqCustomUi> handler) {
        RequestParams params = new RequestParams();
        // Same filtering as getMoreCustomUiByTag, but this posts to the tag home operation
        // MQCU_GTHCUv3.
        if (areaId != null && areaId != 0) {
            params.put("areaId", areaId.toString());
        }
        if (tagId != null && tagId != 0) {
            params.put("tagId", tagId.toString());
        }

        getHttpClient().postJsonRequest(serviceUrl + "MQCU_GTHCUv3", params, handler);
    }
}
