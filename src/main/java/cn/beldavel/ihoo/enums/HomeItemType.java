/*
 * Maps the byte item-type codes of home list entries to IHomeItemType classes and hands out one
 * shared instance per code. Lookup scans values() by code, so declaration order (12 is declared
 * before 6) does not matter, and any undeclared code resolves to UNKOWN (99). Instances are built
 * by reflection on first request and kept in a static map for later calls.
 */
package cn.beldavel.ihoo.enums;

import cn.beldavel.android.log.Log;
import cn.beldavel.ihoo.homeItem.HomeItemTypeAllTeams;
import cn.beldavel.ihoo.homeItem.HomeItemTypeClerk;
import cn.beldavel.ihoo.homeItem.HomeItemTypeCoupon;
import cn.beldavel.ihoo.homeItem.HomeItemTypeDefaultAlbum;
import cn.beldavel.ihoo.homeItem.HomeItemTypeForumItem;
import cn.beldavel.ihoo.homeItem.HomeItemTypeGoods;
import cn.beldavel.ihoo.homeItem.HomeItemTypeInfo;
import cn.beldavel.ihoo.homeItem.HomeItemTypeIntroItem;
import cn.beldavel.ihoo.homeItem.HomeItemTypeMainUnit;
import cn.beldavel.ihoo.homeItem.HomeItemTypeMember;
import cn.beldavel.ihoo.homeItem.HomeItemTypePhone;
import cn.beldavel.ihoo.homeItem.HomeItemTypePhotoItem;
import cn.beldavel.ihoo.homeItem.HomeItemTypePromo;
import cn.beldavel.ihoo.homeItem.HomeItemTypeSlaveGoods;
import cn.beldavel.ihoo.homeItem.HomeItemTypeSlaveUnit;
import cn.beldavel.ihoo.homeItem.HomeItemTypeStatus;
import cn.beldavel.ihoo.homeItem.HomeItemTypeUniteAlbum;
import cn.beldavel.ihoo.homeItem.HomeItemTypeUnknown;
import cn.beldavel.ihoo.homeItem.IHomeItemType;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页列表中的定义的itemTypeId
 * 
 */
public enum HomeItemType {
	INFO((byte) 1, HomeItemTypeInfo.class), // 基本资料
	CLERK((byte) 2, HomeItemTypeClerk.class), // 导购
	PHONE((byte) 3, HomeItemTypePhone.class), // 电话
	PROMO((byte) 4, HomeItemTypePromo.class), // 促销
	SLAVE_UNIT((byte) 5, HomeItemTypeSlaveUnit.class), // 分店
	ALL_TEAMS((byte) 12, HomeItemTypeAllTeams.class), // 全站导购
	PHOTO_ITEM((byte) 6, HomeItemTypePhotoItem.class), // 照片条目
	INTRO_ITEM((byte) 7, HomeItemTypeIntroItem.class), // 简介条目
	STATUS((byte) 8, HomeItemTypeStatus.class), // 动态
	MEMBER((byte) 9, HomeItemTypeMember.class), // 成员
	UNITE_ALBUM((byte) 10, HomeItemTypeUniteAlbum.class), // 专辑
	FORUM_ITEM((byte) 11, HomeItemTypeForumItem.class), // 论坛块
	GOODS((byte) 13, HomeItemTypeGoods.class), // 宝贝
	COUPON((byte) 15, HomeItemTypeCoupon.class), // 优惠券
	DEFAULT_ALBUM((byte) 16, HomeItemTypeDefaultAlbum.class), // 默认宝贝
	SLAVE_GOODS((byte) 17, HomeItemTypeSlaveGoods.class), // 分店宝贝
	MAIN_UNIT((byte) 14, HomeItemTypeMainUnit.class), // 总店
	UNKOWN((byte) 99, HomeItemTypeUnknown.class); // 未知的itemType

	/**
	 * Shared by every constant and keyed by the constant's own code, so repeated getNewInstance
	 * calls return the same object rather than a fresh one.
	 */
	public static Map<Byte, IHomeItemType> instanceMap = new HashMap<Byte, IHomeItemType>();

	private byte itemType;
	private Class<? extends IHomeItemType> homeItemClass;

	private HomeItemType(byte itemType,
			Class<? extends IHomeItemType> homeItemClass) {
		this.itemType = itemType;
		this.homeItemClass = homeItemClass;
	}

	/**
	 * Linear scan over all constants; for example, 14 gives MAIN_UNIT and 42 gives UNKOWN, so the
	 * result is never null.
	 */
	public static HomeItemType getHomeItemType(byte itemType) {
		for (HomeItemType type : values())
			if (type.getItemType() == itemType) {
				return type;
			}
		return UNKOWN;
	}

	/**
	 * True both for undeclared codes and for 99 itself.
	 */
	public static boolean isUnkownItemType(byte itemType) {
		return getHomeItemType(itemType).equals(UNKOWN);
	}

	/**
	 * An undeclared code such as 42 resolves to UNKOWN, so it gets the HomeItemTypeUnknown
	 * instance cached under 99, not under 42.
	 */
	public static IHomeItemType getNewInstance(byte itemType) {
		HomeItemType homeItemType = HomeItemType.getHomeItemType(itemType);
		if (homeItemType != null)
			return homeItemType.getNewInstance();
		return null;
	}

	public IHomeItemType getNewInstance() {
		if (instanceMap.containsKey(itemType))
			return instanceMap.get(itemType);
		// Needs a public no-argument constructor; on any failure the error is logged, null is
		// returned and nothing is cached, so the next call tries again.
		try {
			IHomeItemType obj = (IHomeItemType) this.homeItemClass
					.getConstructor().newInstance();
			instanceMap.put(this.itemType, obj);
			return obj;
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}

	public byte getItemType() {
		return itemType;
	}

	public Class<? extends IHomeItemType> getHomeItemClass() {
		return homeItemClass;
	}

}
