/*
 * Wraps the clerk-related server actions. Each method puts its arguments into a RequestParams and
 * posts it to BaseService.serviceUrl plus an action code, and the response goes to the handler.
 * Optional ids and flags are added only when set, while methods that call toString on an id
 * directly need that id to be non-null. Each status change goes through updateClerkProfile with
 * one key set to "1". Three list methods post to the same action and differ only in the parameters
 * they send.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihquan.entity.MqClerk;

/**
 * 店员
 */
public class MqClerkService extends BaseService {

  public static final byte LEVEL_ADMIN = 1;   // 管理员
  public static final byte LEVEL_MANAGER = 2; // 店长
  public static final byte LEVEL_CLERK = 3;   // 店员
  
  public static final byte STATUS_NOMAL = 1;      // 正常
  public static final byte STATUS_NEVER_USED = 2; // 从未使用
  public static final byte STATUS_FROZEN = 7;     // 冻结
  public static final byte STATUS_DISABLED = 8;   // 禁用
  
  // 本地店员更新时间
  public static long lastUpdateTime = 0l;  

  /**
   * 获取店员的主页信息，用户已验证
   */
  public static void getClerkHomeInfo(Long clerkId, Long userId, QnServiceHandler<MqClerk> handler) {
    // Either id, both or neither may be supplied; with both null the request carries no
    // parameters.
    RequestParams params = new RequestParams();
    if (clerkId != null) {
      params.put("clerkId", clerkId.toString());
    }
    if(userId!=null){
      params.put("userId", userId.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCHI", params, handler);
  }
  
  /**
   * 获取店员资料，用户已验证
   * @param excludeUserInfo 排除用户资料
   */
  public static void getClerkProfile(Long clerkId, Long userId, boolean excludeUserInfo, QnServiceHandler<MqClerk> handler) {
    // excludeUserInfo is sent as "1" only when true; false leaves the key out.
    RequestParams params = new RequestParams();
    if (clerkId != null) {
      params.put("clerkId", clerkId.toString());
    }
    if(userId!=null){
      params.put("userId", userId.toString());
    }
    if(excludeUserInfo){
      params.put("excludeUserInfo", "1");
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCP", params, handler);
  }
  
  /**
   * 获取店员资料，用户已验证
   */
  public static void getClerkProfile(Long clerkId, QnServiceHandler<MqClerk> handler) {
    // Looks up by clerk id only, with user info included.
    getClerkProfile(clerkId, null, false, handler);
  }

  /**
   * 增加店员
   */
  public static void addClerk(QnServiceHandler<MqClerk> handler) {
    // Posts an empty parameter set; no argument describes the clerk to add.
    RequestParams params = new RequestParams();
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_ADDC", params, handler);
  }
  
  /**
   * 修改店员资料
   * 
   * @param field 字段名
   * @param value 字段值
   */
  public static void updateClerkProfile(Long clerkId, String field, String value, QnServiceHandler<MqClerk> handler) {
    // field becomes the parameter key itself, so the caller picks which profile attribute changes;
    // disableClerk, for example, sends disable=1.
    RequestParams params = new RequestParams();
    if(clerkId!=null){
      params.put("clerkId", clerkId.toString());
    }
    // A null clerkId leaves its key out, but the field/value pair is still sent.
    params.put(field, value);
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_UCP", params, handler);
  }
  
  /**
   * 停用店员
   */
  public static void disableClerk(Long clerkId, QnServiceHandler<MqClerk> handler) {
    // This and the four status methods below differ only in the key they set to "1".
    updateClerkProfile(clerkId, "disable", "1", handler);
  }
  
  /**
   * 启用店员
   */
  public static void enableClerk(Long clerkId, QnServiceHandler<MqClerk> handler) {
    updateClerkProfile(clerkId, "enable", "1", handler);
  }
  
  /**
   * 冻结店员
   */
  public static void freezeClerk(Long clerkId, QnServiceHandler<MqClerk> handler) {
    updateClerkProfile(clerkId, "freeze", "1", handler);
  }
  
  /**
   * 解除冻结店员
   */
  public static void unfreezeClerk(Long clerkId, QnServiceHandler<MqClerk> handler) {
    updateClerkProfile(clerkId, "unfreeze", "1", handler);
  }
  
  /**
   * 重置店员
   */
  public static void resetClerk(Long clerkId, QnServiceHandler<MqClerk> handler) {
    updateClerkProfile(clerkId, "reset", "1", handler);
  }
  
  /**
   * 赞店员
   */
  public static void praise(Long clerkId, QnServiceHandler<MqClerk> handler) {
    RequestParams params = new RequestParams();
    // clerkId must be non-null; toString on null throws before any request is made.
    params.put("clerkId", clerkId.toString());
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_PRAISE", params, handler);
  }
  
  /**
   * 获取单位店员列表
   * 
   * @param unitId 单位Id
   * @param includeSelf 是否包含自己
   * @param includeSlave 是否包含次单位
   * @param manage 是否用于管理
   * @param tagId 标签Id
   * @param areaId 地区，为0时表示所有地区
   * @param itemCode 服务方案码
   */
  public static void getClerkList(Long unitId, boolean includeSelf, boolean includeSlave, boolean manage, Integer start, Integer limit,
          Long tagId, Long areaId, String itemCode, QnServiceHandler<MqClerk> handler) {
    // Flags are sent as "1" when true. areaId 0 is treated like null and left out, matching "all
    // areas", and an empty itemCode is left out too.
    RequestParams params = new RequestParams();
    if (unitId != null) {
      params.put("unitId", unitId.toString());
    }
    if (manage) {
      params.put("manage", "1");
    }
    if (includeSelf) {
      params.put("includeSelf", "1");
    }
    if (includeSlave) {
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
    if (areaId != null && areaId != 0) {
      params.put("areaId", areaId.toString());
    }
    if(StringUtils.stringIsNotEmpty(itemCode)){
      params.put("itemCode", itemCode);
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCL", params, handler);
  }
  
  /**
   * 获取用户关注的单位店员列表
   */
  public static void getUserFavUnitClerkList(Integer start, Integer limit, QnServiceHandler<MqClerk> handler) {
    RequestParams params = new RequestParams();
    // Same action as getClerkList; the includeUfs flag selects this list instead of unit filters.
    params.put("includeUfs", "1");
    if (start != null) {
      params.put("start", start.toString());
    }
    if (limit != null) {
      params.put("limit", limit.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCL", params, handler);
  }
  
  /**
   * 获取热门单位店员列表
   */
  public static void getHotUnitClerkList(Integer start, Integer limit, QnServiceHandler<MqClerk> handler) {
    RequestParams params = new RequestParams();
    // Same action again; the includeHus flag selects this list.
    params.put("includeHus", "1");
    if (start != null) {
      params.put("start", start.toString());
    }
    if (limit != null) {
      params.put("limit", limit.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCL", params, handler);
  }
  
  /**
   * 获取用户店员列表
   * @param start 起始位置，为null时取全部
   */
  public static void getUserCsList(Integer start, Integer limit, QnServiceHandler<MqClerk> handler) {
    // Only paging is sent; a null start or limit leaves its key out.
    RequestParams params = new RequestParams();
    if (start != null) {
      params.put("start", start.toString());
    }
    if (limit != null) {
      params.put("limit", limit.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GUCSL", params, handler);
  }
  
  /**
   * 获取店员客户列表
   * @param clerkId 店员ID
   */
  public static void getCustomerList(Long clerkId, QnServiceHandler<MoUser> handler) {
    // A null clerkId sends an empty request to the customer-list action.
    RequestParams params = new RequestParams();
    if (clerkId != null) {
      params.put("clerkId", clerkId.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCTML", params, handler);
  }
  
  /**
   * 申请加为店员，并微聊
   */
  public static void requestAddClerkWithChat(Long clerkId, String content, QnServiceHandler<MoChatContent> handler) {
    RequestParams params = new RequestParams();
    // The clerk id and the chat text go in one call, and the handler is typed for chat content
    // rather than a clerk.
    params.put("clerkId", clerkId.toString());
    params.put("content", content);
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_RACWC", params, handler);
  }
  
  /**
   * 同意加为店员，并微聊
   * @param chatContentId 对方申请加为店员的聊天内容ID
   */
  public static void agreeAddClerkWithChat(Long chatContentId, QnServiceHandler<MoChatContent> handler) {
    RequestParams params = new RequestParams();
    // Only the chat content id of the original request is sent; there is no clerk id.
    params.put("chatContentId", chatContentId.toString());
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_AACWC", params, handler);
  }
  
  /**
   * 获取单位的管理员店员
   */
  public static void getUnitAdminClerk(Long unitId, QnServiceHandler<MqClerk> handler){
    RequestParams params = new RequestParams();
    params.put("unitId", unitId.toString());
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GUAC", params, handler);
  }
  
  /**
   * 根据URI获取店员列表
   */
  public static void getClerkListByUri(String uri, Integer start, Integer limit, QnServiceHandler<MqClerk> handler){
    RequestParams params = new RequestParams();
    params.put("uri", uri);
    // String.valueOf turns a null start or limit into the text "null" instead of leaving the key
    // out.
    params.put("start", String.valueOf(start));
    params.put("limit", String.valueOf(limit));
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCLBURI", params, handler);
  }
}
