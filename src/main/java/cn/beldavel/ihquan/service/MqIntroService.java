package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.entity.MqIntroItem;

/**
 * Static wrappers for intro items and their contents; each method builds parameters and posts them
 * to one endpoint.
 */
public class MqIntroService extends BaseService {
	/**
	 * 状态，正常 
	 */
	public static final byte STATUS_NOMAL = 1;
	
	/**
	 * 获得单位简介条目列表
	 * 
	 * @param unitId
	 * @param listener
	 */
	public static void getIntroItemList(Long unitId, QnServiceHandler<MqIntroItem> listener){
		RequestParams arg = new RequestParams();
		// unitId must not be null; toString on it throws NullPointerException before any request
		// is made.
		arg.put("unitId", unitId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_GIIL", arg, listener);
	}
	
	/**
	 * 更新单位简介条目
	 * 
	 * @param itemId
	 * @param name
	 * @param listener
	 */
	public static void updateIntroItem(Long itemId, String name, QnServiceHandler<MqIntroItem> listener){
		RequestParams arg = new RequestParams();
		// itemId is optional, but name is put unconditionally, so a null name is passed straight
		// to RequestParams.
		if(itemId != null){
			arg.put("itemId", itemId.toString());
		}
		arg.put("name", name);
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_UII", arg, listener);
	}
	
	/**
	 * <pre>
	 * 删除单位简介条目，并且同时删除此条目下的所有内容
	 * 
	 * @param itemId
	 * @param listener
	 * </pre>
	 */
	public static void removeIntroItem(Long itemId, QnServiceHandler<MqIntroItem> listener){
		RequestParams arg = new RequestParams();
		// itemId is required, as toString is called on it.
		arg.put("itemId", itemId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_RII", arg, listener);
	}
	
	/**
	 * <pre>
	 * 获得单位简介条目内容列表
	 * 
	 * @param itemId
	 * @param start
	 * @param limit
	 * @param listener
	 * </pre>
	 */
	public static void getIntroContentList(Long itemId, Integer start, Integer limit, QnServiceHandler<MqIntroContent> listener){
		RequestParams arg = new RequestParams();
		// itemId is required here; start and limit are optional and are left out when null.
		arg.put("itemId", itemId.toString());
		if(start != null){
			arg.put("start", start.toString());
		}
		if(limit != null){
			arg.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_GICL", arg, listener);
	}
	
	/**
	 * <pre>
	 * 获得单位简介条目内容详细
	 * 
	 * @param contentId
	 * @param listener
	 * </pre>
	 */
	public static void getIntroContentDetail(Long contentId, QnServiceHandler<MqIntroContent> listener){
		RequestParams arg = new RequestParams();
		arg.put("contentId", contentId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_GICD", arg, listener);
	}
	
	/**
	 * <pre>
	 * 获得某一单位简介条目，其下的内容列表，用于管理界面
	 * 
	 * @param itemId
	 * @param start
	 * @param limit
	 * @param listener
	 * </pre>
	 */
	public static void getIntroContentListForManage(Long itemId, Integer start, Integer limit, QnServiceHandler<MqIntroContent> listener){
		RequestParams arg = new RequestParams();
		// Takes the same parameters as getIntroContentList but posts to a separate endpoint for
		// the management view.
		arg.put("itemId", itemId.toString());
		if(start != null){
			arg.put("start", start.toString());
		}
		if(limit != null){
			arg.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_GICLFM", arg, listener);
	}
	
	/**
	 * <pre>
	 * 更新单位简介条目内容
	 * 
	 * @param itemId 可空
	 * @param contentId 可空
	 * @param title
	 * @param content
	 * @param picUrl 可空
	 * @param listener
	 * </pre>
	 */
	public static void updateIntroContent(Long itemId, Long contentId, String title, String content, String picUrl, QnServiceHandler<MqIntroContent> listener){
		RequestParams arg = new RequestParams();
		// itemId, contentId and picUrl are skipped when null, while title and content are always
		// put, even if null.
		if(itemId != null){
			arg.put("itemId", itemId.toString());
		}		
		if(contentId != null){
			arg.put("contentId", contentId.toString());
		}
		arg.put("title", title);
		arg.put("content", content);
		if(picUrl != null){
			arg.put("picUrl", picUrl);
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_UIC", arg, listener);
	}
	
	/**
	 * <pre>
	 * 删除单位简介条目内容
	 * 
	 * @param contentId
	 * @param listener
	 * </pre>
	 */
	public static void removeIntroContent(Long contentId, QnServiceHandler<MqIntroContent> listener){
		RequestParams arg = new RequestParams();
		arg.put("contentId", contentId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQIS_RIC", arg, listener);
	}
	
}
