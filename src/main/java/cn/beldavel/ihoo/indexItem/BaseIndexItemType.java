/*
 * Holds the byte codes for the kinds of index row, and the base renderer that each row class
 * extends. Subclasses override getView to build or reuse a row view. They call onClickItem so that
 * the tapped object is added to a comma-separated read list kept in settings.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihquan.entity.MqCustomUi;

/**
 * The base getView returns null, so a row view comes only from a subclass that overrides it.
 */
public class BaseIndexItemType implements IIndexItemType {

	/**
	 * These are byte codes for row kinds. Their values are not in declaration order (TOPIC is 15
	 * and INTRO is 13), and no constant takes 25 or 26.
	 */
	public static final byte ITEM_TYPE_UNKNOWN = 0;// 未知
	public static final byte ITEM_TYPE_INFO = 1;
	public static final byte ITEM_TYPE_GOODS = 2;
	public static final byte ITEM_TYPE_CLERK = 3;
	// 店员
	public static final byte ITEM_TYPE_STATUS = 4;
	public static final byte ITEM_TYPE_FORUM = 5;
	public static final byte ITEM_TYPE_PROMO = 6;
	public static final byte ITEM_TYPE_UNIT = 7;
	// 门店
	public static final byte ITEM_TYPE_PHOTO = 8;
	// 相册
	public static final byte ITEM_TYPE_COUPON = 9;
	// 优惠券
	public static final byte ITEM_TYPE_BUTTON = 10;
	// 入口按钮
	public static final byte ITEM_TYPE_TITLE = 11;
	// 标题
	public static final byte ITEM_TYPE_MORE = 12;
	// 更多
	public static final byte ITEM_TYPE_TOPIC = 15;
	// 话题
	public static final byte ITEM_TYPE_INTRO = 13;
	public static final byte ITEM_TYPE_SPACE = 14;
	/** 导航 多按钮*/
	public static final byte ITEM_TYPE_NAVI_MULTI_BTN = 16;
	/**  导航 参照 1B2S2S */
	public static final byte ITEM_TYPE_NAVI_1B2S2S = 17;
	/**  导航 单图平铺 */
	public static final byte ITEM_TYPE_NAVI_FLAT_IMG = 18;
	/**  导航 分页导航 2L5 */
	public static final byte ITEM_TYPE_NAVI_PAGE_2L5 = 19;
	
	/**  活动 */
	public static final byte ITEM_TYPE_ACTIVITY = 20;
	

	public static final byte ITEM_TYPE_NAVI_TAG_VIEW_PAGER = 21;

	public static final byte ITEM_TYPE_GROUPON = 22;

	public static final byte ITEM_TYPE_TITLE_BAR = 23;

	public static final byte ITEM_TYPE_USER_INFO = 24;

	public static final byte ITEM_TYPE_TAG_INFO = 27;

	@Override
	public View getView(int position, View view, ViewGroup parent,
			IndexItem item, Context context,MqCustomUi mqCustomUi) {
		return null ;
	}
	
	/**
	 * Appends code_id for the clicked object to the stored read list, adding a comma only when the
	 * list already holds something. For a stored "5_12", code "5" and id 30, the result is
	 * "5_12,5_30". Existing entries are not checked, so a repeat click appends the same pair
	 * again.
	 */
	public void onClickItem(BaseDomain mobj,String code){
		// 已读记录格式：code_id,code_id
		String sharedValue = SettingService.getStringSetting(IHooSettingItem.USER_READ_LIST_ITEM_TYPE_ID);
		if(StringUtils.stringIsNotEmpty(sharedValue)){
			sharedValue += ",";
		}
		sharedValue =sharedValue+code+"_"+mobj.getId().toString();
		SettingService.setStringSetting(IHooSettingItem.USER_READ_LIST_ITEM_TYPE_ID, sharedValue);
	}
}
