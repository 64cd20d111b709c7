/*
 * Maps a one-byte item-type code to the class that implements that kind of index item, and hands
 * out one cached instance per code. Lookups scan the constants by code, and any code not listed
 * falls back to UNKOWN. Creating an instance first checks the static instanceMap shared by all
 * constants. On a miss it calls the class's no-argument constructor by reflection, stores the
 * result under the code and returns it.
 */
package cn.beldavel.ihoo.enums;

import cn.beldavel.android.log.Log;
import cn.beldavel.ihoo.indexItem.IIndexItemType;
import cn.beldavel.ihoo.indexItem.IndexItemTypeActivity;
import cn.beldavel.ihoo.indexItem.IndexItemTypeButton;
import cn.beldavel.ihoo.indexItem.IndexItemTypeClerk;
import cn.beldavel.ihoo.indexItem.IndexItemTypeCoupon;
import cn.beldavel.ihoo.indexItem.IndexItemTypeForum;
import cn.beldavel.ihoo.indexItem.IndexItemTypeGoods;
import cn.beldavel.ihoo.indexItem.IndexItemTypeGroupon;
import cn.beldavel.ihoo.indexItem.IndexItemTypeIntro;
import cn.beldavel.ihoo.indexItem.IndexItemTypeMore;
import cn.beldavel.ihoo.indexItem.IndexItemTypeNavi1B2S2S;
import cn.beldavel.ihoo.indexItem.IndexItemTypeNaviFlatImg;
import cn.beldavel.ihoo.indexItem.IndexItemTypeNaviMultiBtn;
import cn.beldavel.ihoo.indexItem.IndexItemTypeNaviPage2L5;
import cn.beldavel.ihoo.indexItem.IndexItemTypeNaviTagViewPager;
import cn.beldavel.ihoo.indexItem.IndexItemTypePhoto;
import cn.beldavel.ihoo.indexItem.IndexItemTypePromo;
import cn.beldavel.ihoo.indexItem.IndexItemTypeSpace;
import cn.beldavel.ihoo.indexItem.IndexItemTypeStatus;
import cn.beldavel.ihoo.indexItem.IndexItemTypeTagInfo;
import cn.beldavel.ihoo.indexItem.IndexItemTypeTitleBar;
import cn.beldavel.ihoo.indexItem.IndexItemTypeTopic;
import cn.beldavel.ihoo.indexItem.IndexItemTypeUnit;
import cn.beldavel.ihoo.indexItem.IndexItemTypeUnitInfo;
import cn.beldavel.ihoo.indexItem.IndexItemTypeUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant pairs a byte code with its item class; codes 11, 25 and 26 have no constant, and
 * TITLE_BAR (23) comes before GROUPON (22), which is harmless because lookup matches on the code,
 * not on declaration order.
 */
public enum IndexItemType {
	INFO((byte) 1,IndexItemTypeUnitInfo.class),
	GOODS((byte) 2, IndexItemTypeGoods.class),	
	CLERK((byte) 3, IndexItemTypeClerk.class),
	STATUS((byte) 4, IndexItemTypeStatus.class),
	FORUM((byte) 5, IndexItemTypeForum.class),
	PROMO((byte) 6, IndexItemTypePromo.class),
	UNIT((byte) 7, IndexItemTypeUnit.class),
	PHOTO((byte) 8, IndexItemTypePhoto.class),
	COUPON((byte) 9, IndexItemTypeCoupon.class),
	BUTTON((byte) 10, IndexItemTypeButton.class),
	MORE((byte) 12, IndexItemTypeMore.class),
	INTRO((byte) 13, IndexItemTypeIntro.class),
	SPACE((byte) 14, IndexItemTypeSpace.class),
	TOPIC((byte) 15,IndexItemTypeTopic.class),
	NAVI_5BTN((byte) 16, IndexItemTypeNaviMultiBtn.class),
	FOOTNAVI((byte) 17, IndexItemTypeNavi1B2S2S.class),
	NAVI_1B2S((byte) 18, IndexItemTypeNaviFlatImg.class),
	NAVI_PAGE_2L5((byte) 19, IndexItemTypeNaviPage2L5.class),
	ACTIVITY((byte) 20, IndexItemTypeActivity.class),
	TAG_VIEW_PAGER((byte) 21, IndexItemTypeNaviTagViewPager.class),
	TITLE_BAR((byte) 23, IndexItemTypeTitleBar.class),
	GROUPON((byte) 22,IndexItemTypeGroupon.class),
	USERINFO((byte)24,IndexItemTypeUserInfo.class),
	TAGINFO((byte)27,IndexItemTypeTagInfo.class),

	
	/**
	 * Returned for code 0 and for any unlisted code; it uses the same class as SPACE but is cached
	 * under key 0, so it gets its own instance.
	 */
	UNKOWN((byte) 0, IndexItemTypeSpace.class);
	
	//ViewType个数
	public static final int VIEW_TYPE_COUNT = 28;
	// 按类型缓存已创建的实例
	public static Map<Byte,IIndexItemType> instanceMap = new HashMap<Byte, IIndexItemType>();
	private byte itemType;
	private Class<? extends IIndexItemType> itemClass;

	private IndexItemType(byte itemType, Class<? extends IIndexItemType> itemClass) {
		this.itemType = itemType;
		this.itemClass = itemClass;
	}
	
	
	/**
	 * Linear scan over values(); codes are unique, so at most one constant matches, e.g. (byte) 11
	 * matches nothing and yields UNKOWN rather than null.
	 */
	public static IndexItemType getIndexItemType(byte itemType){
		for(IndexItemType type : IndexItemType.values()){
			if(type.getItemType() == itemType)
				return type;
		}
		return IndexItemType.UNKOWN;
	}
	
	
	/**
	 * True for code 0 as well as for every code with no constant, since both resolve to UNKOWN.
	 */
	public static boolean isUnkownItemType(byte itemType){
		return getIndexItemType(itemType).equals(IndexItemType.UNKOWN);
	}
	

	
	/**
	 * Unknown codes resolve to UNKOWN, so callers get a space item instead of null unless
	 * reflection fails.
	 */
	public static IIndexItemType getNewInstance(byte itemType)
	{
		IndexItemType indexItemType = getIndexItemType(itemType);
		if(indexItemType != null)
			return indexItemType.getNewInstance();
		return null;
	}
	
	/**
	 * The item class needs an accessible no-argument constructor; if construction throws, the
	 * error is logged, null is returned and nothing is cached, so the next call tries again.
	 */
	public IIndexItemType getNewInstance(){
		if(instanceMap.containsKey(itemType))
			return instanceMap.get(itemType);
		try {
			IIndexItemType indexItem = itemClass.getConstructor().newInstance();
			instanceMap.put(itemType, indexItem);
			return indexItem;
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}
	
	public byte getItemType() {
		return itemType;
	}
	public Class<? extends IIndexItemType> getHomeItemClass() {
		return itemClass;
	}

	
	
}
