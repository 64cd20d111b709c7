package cn.beldavel.ihold.enums;

import cn.beldavel.android.service.CacheService;

/**
 * 缓存项
 * 
 */
public enum CacheItem implements CacheService.QnCacheItem {
	/* ================用户模块=================== */
	// 用户好友列表
	USER_FRIENDS_LIST,
	// 用户偶像列表
	USER_IDOLS_LIST,
	// 用户粉丝列表
	USER_FANS_LIST,
	// 用户聊天列表，缓存10分钟
	USER_CHAT_LIST(600000l),
	// 用户自己的基本信息
	USER_MY_PROFILE,
	// 用户个人主页消息列表，缓存10分钟
	USER_MESSAGE_LIST(600000l),

	// 喜欢商品列表
	USER_FAV_UNIT_LIST,

	// 喜欢论坛列表
	USER_FAV_FORUM_LIST,

	// 喜欢贴子列表
	USER_FAV_TOPIC_LIST,

	// 用户我的主页
	USER_MY_HOME,

	// 用户购物车
	USER_CART,

	/* ================商店模块=================== */
	// 商店基本信息
	SHOP_MY_PROFILE,
	// 商店专辑列表
	SHOP_ALBUM_LIST,
	// 商店图片列表
	SHOP_PHOTO_LIST,
	// 商店店员列表
	SHOP_CLERK_LIST,
	// 商店会员类别列表
	SHOP_MEMBER_TYPE_LIST,
	// 商店会员列表
	SHOP_MEMBER_LIST,

	/* ================商品相关============ */
	// 贴子列表
	UNIT_TOPIC_LIST,
	// 商店专辑主题
	SHOP_ALBUM_TOPIC_LIST,
	// 我的属商品列表
	UNIT_MY_SLAVE_UNIT_LIST,
	// 我的主商品列表
	UNIT_MY_MAIN_UNIT_LIST,

	// 商品管理首页菜单列表
	UNIT_MGT_HOME_MENU_ITEM_LIST,
	// 商品管理卡券类别列表
	UNIT_MGT_COUPON_TYPE_LIST,

	// 商品主页
	UNIT_HOME,
	// 商品管理主页
	UNIT_MGT_HOME,

	/* ================更多菜单============ */
	// 更多主题列表，缓存12小时
	MORE_TOPIC_LIST(43200000l),

	/* ================店员模式=================== */
	// 店员基本信息
	CLERK_MY_PROFILE,
	// 店员顾客列表，缓存5分钟
	CLERK_CUSTOMER_LIST(300000l),
	// 店员商店相册列表
	USER_ALBUM_LIST,
	// 店员图片列表
	CLERK_PHOTO_LIST,
	// 店员我的状态分页列表
	CLERK_MY_STATUS,

	/* ================用户模式=================== */

	// 用户我的图记
	USER_MY_DIARY,

	USER_GOODS_LIST,
	// 用户我的订单列表
	USER_ORDER_STATUS_LIST,

	// 用户我的预订状态列表
	USER_MY_ORDER_STATUS_LIST,

	/* ================商品管理-----部分状态订单的存储==================== */
	// 商品管理订单列表
	UNIT_MGT_ORDER_LIST,
	// 商品管理菜单列表
	UNIT_MGT_MENU_LIST,
	// 商品状态评论
	UNIT_STATUS_COMMENT,

	/* ================商品管理-----部分订单详情的存储==================== */
	// 商品管理订单详情
	UNIT_MGT_ORDER_DETAIL,
	// 商品管理的奖品列表
	UNIT_MGT_PRIZE_LIST;

	/**
	 * The code is the constant's name because toString is not overridden, so renaming a constant
	 * changes its cache key.
	 */
	private String code = this.toString();
	private Long defaultExpiredPeriod;

	/**
	 * 构造，需要指定该缓存项的默认过期时间
	 * 
	 * @param defaultExpiredPeriod
	 *            默认，以毫秒为单位
	 */
	private CacheItem(Long defaultExpiredPeriod) {
		// Periods are in milliseconds: 600000 is 10 minutes, 300000 is 5 minutes and 43200000 is
		// 12 hours. A null argument is kept as given.
		this.defaultExpiredPeriod = defaultExpiredPeriod;
	}

	/**
	 * 构造，默认过期时间为1小时
	 */
	private CacheItem() {
		// 1000 * 3600 = 3,600,000 ms, which is one hour. Every constant declared without an
		// argument gets this.
		this.defaultExpiredPeriod = 1000l * 3600;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public Long getDefaultExpiredPeriod() {
		return this.defaultExpiredPeriod;
	}
}
