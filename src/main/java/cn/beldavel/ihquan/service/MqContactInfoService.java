/*
 * Lists a unit's contact entries, optionally of one type, and adds to the telephone count of one
 * contact entry.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqContactInfo;

/**
 * 联系信息
 */
public class MqContactInfoService extends BaseService{
	
	//类别
	public static final byte TYPE_TEL = 1;		 // 电话
	public static final byte TYPE_EMAIL = 2;     // 邮箱
	
	// 状态
    public static final byte STATUS_NOMAL = 1; // 正常
	
	/**
     * 获取联系信息简列表
     * 
     * @param unitId 单位ID
     * @param type 联系信息类别
     */
    public static void getContactInfoList(Long unitId, Byte type, QnServiceHandler<MqContactInfo> handler) {
      RequestParams params = new RequestParams();
      // unitId is required and throws on null; a null type leaves its key out.
      params.put("unitId", unitId.toString());
      if(type!=null){
        params.put("type", type.toString());
      }
      getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCI_GCIL", params, handler);
    }
    
    /**
	 * 增加电话统计量，用户未验证
	 */
	public static void addTelCount(Long contactInfoId, QnServiceHandler<MqContactInfo> handler) {
		RequestParams params = new RequestParams();
		params.put("contactInfoId", contactInfoId.toString());
		// Posts through the omit-ul variant, in line with the note that the user need not be
		// verified.
		getHttpClient().postJsonRequestWithOmitUl(BaseService.serviceUrl + "MQCI_ATC" , params, handler);
	}
}
