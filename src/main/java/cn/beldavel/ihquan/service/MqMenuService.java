/*
 * Lists, adds or updates, and deletes goods categories (menus). getMenuList has a three-argument
 * overload that forwards to the full version with includeDefault set to false.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqMenu;

public class MqMenuService extends BaseService {
	/**
	 * <pre>
	 * 1状态--正常
	 * 9状态--已删除
	 * </pre>
	 */
	public static final byte STATUS_NOMAL = 1;
	public static final byte STATUS_REMOVED = 9;
	
	public static final byte TYPE_GOODS= 1;

	/** 
	 *  
	 * 获取商品分类列表
	 * 
	 * @param menuId  可空 指定分类id
	 * @param unitId 可空
	 * @param includeDefault 是否包含默认分类
	 * @param listener
	 */
	public static void getMenuList(Long menuId,Long unitId,boolean includeDefault,QnServiceHandler<MqMenu>listener){
		// menuId and unitId are sent only when non-null. includeDefault adds the key
		// "includeDefault"="1" only when it is true.
		RequestParams arg = new RequestParams();
		if(menuId!=null){
			arg.put("menuId", menuId.toString());
		}
		if(unitId!=null){
			arg.put("unitId", unitId.toString());
		}
		if(includeDefault){
			arg.put("includeDefault", "1");
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMU_GML", arg, listener);
	}

	public static void getMenuList(Long menuId,Long unitId,QnServiceHandler<MqMenu>listener){
		// Passing false means no "includeDefault" key is sent at all.
		getMenuList(menuId, unitId, false, listener);
	}
	
	/**
	 * <pre>
	 * 添加或更新商铺中的商品分类
	 * 
	 * @param menu 分类，id为空时不传menuId
	 * @param listener
	 * </pre>
	 */
	public static void updateMenu(MqMenu menu,QnServiceHandler<MqMenu>listener){
		RequestParams arg = new RequestParams();
		// menu itself must be non-null. When its id is null, no menuId is sent; otherwise the
		// request carries that id. name is read from the public field menu.name and put without a
		// null check.
		if(menu.getId()!=null){
			arg.put("menuId", menu.getId().toString());
		}
		arg.put("name", menu.name);
		getHttpClient().postJsonRequest(serviceUrl + "MQMU_UPDATE", arg, listener);
	}
	
	/**
	 * <pre>
	 * 删除指定分类
	 * </pre>
	 * @param menuId 指定分类id
	 * @param listener
	 */
	public static void deleteMenu(Long menuId,QnServiceHandler<MqMenu>listener){
		RequestParams arg = new RequestParams();
		// menuId is required; a null value throws NullPointerException before posting.
		arg.put("menuId", menuId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQMU_DEL", arg, listener);
	}
	
}
