/*
 * Declares the client's key-value settings, each identified by its constant name and carrying a
 * default stored as a string, so counters, timestamps, id sets and JSON objects are all kept as
 * text for callers to parse.
 */
package cn.beldavel.ihoo.enums;

import cn.beldavel.android.service.SettingService;

/**
 * 客户端设置
 * 
 */
public enum IHooSettingItem implements SettingService.QnSettingItem {
	/**
	 * Only these three constants use the two-argument constructor with true, so isPublicSetting
	 * reports true for them alone.
	 */
	APP_LAST_INSTALL_TIME("0", true), // 最后一次安装系统的时间
	APP_LAST_INSTALL_VERSION("0", true), // 最后一次安装系统的版本号
	LOCAL_LOGIN_ACCOUNTS_JSON_OBJ("{}", true),// 本地登录过的账号

	INDEX_DEFAULT_UNIT_ID("0"), // 默认进入的unitId
	INDEX_DEFAULT_UNIT_NAME(""), // 默认进入的unitName
	INDEX_DEFAULT_UNIT_CATEGORY_ID("0"), // 默认进入的unitCategoryId
	INDEX_FIRST_RUN("1"), // 程序是否第一次启动

	CLERK_VIEWED_CLIENT_USER_ID_SET(""), // 看过哪些clerk
	UNIT_VIEWED_CLIENT_USER_ID_SET(""), // 看过哪些unit
	CLERK_VIEWED_MAIN_UNIT_ID_SET(""), // 看过哪些mainUnit
	
	/**
	 * JSON_OBJ entries default to "{}", an empty JSON object, so a value that was never written
	 * still parses as an object with no keys.
	 */
	FORUM_BADGE_JSON_OBJ("{}"),// 论坛的tips
	TOPIC_BADGE_JSON_OBJ("{}"),// 话题的tips
	TOPIC_READ_HISTORY_JSON_OBJ("{}"),// 用户已读文章话题主键列表
	FUS_STATUS_LAST_ITEM_UPDATE_TIME("0"), // 动态上次更新时间
	FUS_PROMO_LAST_ITEM_UPDATE_TIME("0"), // 促销上次更新时间
	SHOW_SHARE_MYSELF_POINT("1"), // 是否显示分享我的小红点
	SHOW_SHARE_MYSELF_CLERK_POINT("1"), // 是否显示分享我的小店小红点
	DRAFT_STATUS(""), // 发状态草稿
	DRAFT_PROMO_TITLE(""), // 发促销草稿(标题)
	DRAFT_PROMO_CONTENT(""), // 发促销草稿(内容)
	DRAFT_INTRO_ITEM_TITLE(""), // 发条目草稿(标题)
	DRAFT_INTRO_ITEM_CONTENT(""), // 发条目草稿(内容)
	DRAFT_TOPIC(""), // 发帖草稿(标题)
	DRAFT_TOPIC_REPLY(""), // 发表回复草稿（回复内容）

	SHOW_EDIT_MY_PROFILE_POINT("1"), // 是否显示编辑我的资料小红点
	USER_ADD_ORDER_PHONE(""), // 购物车填写的电话
	USER_ADD_ORDER_ADDRESS(""), // 购物车填写的地址

	UNIT_MGT_GET_CASH_ACCOUNT_ADDRESS(""), // 提现支付宝号
	UNIT_MGT_GET_CASH_ACCOUNT_NAME(""), // 提现支付宝号姓名
	USER_HOME_SHARE_ME("1"), // 个人主页是否显示分享我的
	USER_CART_SIZE("0"), // 用户购物车物品数量
	INDEX_AREA_ID("0"), // 上次登录的地区
	USER_READ_LIST_ITEM_TYPE_ID(""), // 用户点击的list
	;

	private String code;
	private String defaultValue;
	private boolean publicSetting = false;

	/**
	 * Used by every other constant, so their publicSetting is false.
	 */
	private IHooSettingItem(String defaultValue) {
		// The code is the constant name because toString is not overridden, so renaming a constant
		// changes the key it reports.
		code = toString();
		this.defaultValue = defaultValue;
		publicSetting = false;
	}

	private IHooSettingItem(String defaultValue, boolean publicSetting) {
		code = toString();
		this.defaultValue = defaultValue;
		this.publicSetting = publicSetting;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean isPublicSetting() {
		return publicSetting;
	}
}
