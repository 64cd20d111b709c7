/*
 * Adds or removes a user as a client of a clerk, and lists client users by unit or by clerk, each
 * by posting RequestParams to an action under BaseService.serviceUrl.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihquan.entity.MqClerk;

/**
 * 店员客户
 */
public class MqClientService extends BaseService {

  /**
   * 增加客户
   * @param clerkId 店员ID
   */
  public static void addClient(Long clerkId, QnServiceHandler<MqClerk> handler) {
    RequestParams params = new RequestParams();
    // clerkId is required; toString throws on null before posting.
    params.put("clerkId", clerkId.toString());
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCL_ADCT", params, handler);
  }
  
  /**
   * 删除客户
   * @param clerkId 店员ID
   * @param userId 用户ID
   */
  public static void removeClient(Long clerkId, Long userId, QnServiceHandler<MqClerk> handler) {
    RequestParams params = new RequestParams();
    if(clerkId!=null){
      params.put("clerkId", clerkId.toString());
    }
    if(userId!=null){
      params.put("userId", userId.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCL_RMCT", params, handler);
  }

  /**
   * 获取客户用户列表
   */
  public static void getCustomerList(Long unitId, Long clerkId, QnServiceHandler<MoUser> handler) {
    // unitId wins: when both ids are given, only unitId is sent. The action is the same one
    // MqClerkService.getCustomerList uses.
    RequestParams params = new RequestParams();
    if(unitId!=null){
      params.put("unitId", unitId.toString());
    }else if(clerkId!=null){
      params.put("clerkId", clerkId.toString());
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCS_GCTML", params, handler);
  }
}
