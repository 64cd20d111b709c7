/*
 * Settings the app stores, each with a string default value and a flag telling whether it is a
 * public setting, exposed through SettingService.QnSettingItem. Each item's code is the constant's
 * own name. Numbers and flags are kept as strings: "1"/"0" stand for true/false, and
 * STATUS_TEXT_SIZE defaults to "2", the same value as TEXT_SIZE_MID. The static constants list
 * values that settings such as APP_BOOT_VIEW, STATUS_TEXT_SIZE and SHOW_PHONE_CONFIRM may hold.
 */
package cn.beldavel.ihold.enums;

import cn.beldavel.android.service.SettingService;

/**
 * 设置项
 * 
 */
public enum SettingItem implements SettingService.QnSettingItem {
	// 简体中文，对应数据字典语言枚举
	LANGUAGE(Integer.toString(SettingService.Language.SIMPLIFIED_CHINESE.getLanguageId()), true),
	// 保存mac地址
	MAC_ADDRESS("", true),

	// 当前设备的设备号
	DEVICE_ID("", true),

	// 当前设备的android id
	ANDROID_ID("", true),

	// 保存自动屏幕方向设置
	AUTO_SCREEN_ORIENTATION("0", true),

	// 保存状态的文字大小
	STATUS_TEXT_SIZE("2", true),

	// 上次上传设备信息的日期
	LAST_UPLOAD_DEVICE_INFO("NULL", true),

	// 上次拒绝升级时的版本号
	LAST_REJECT_UPGRADE("NULL", true),

	// 上次使用到的用户id
	LAST_USER_ID("0", true),

	// 当前用户的token
	USER_TOKEN("", true),

	// 保存分类方案的标志，默认1
	CATEGORY_UI_SCHEME("1", true),

	// 上次登出
	LAST_LOGIN_OUT("0", true),

	// 是否已登录过，默认为否
	HAS_ONCE_LOGIN("0", true),

	// APP的setting记录，用id，以便判断是否需要加载
	APP_SETTING_SIGN("1", true),
	// APP的setting信息
	APP_SETTING_INFO("{}", true),

	// 短状态的分类数据版本号
	STATUS_CATEGORY_JSON_SIGN("1", true),
	// 短状态的分类json数据
	STATUS_CATEGORY_JSON_STRING("", true),

	// 推送设备token
	PUSH_DEVICE_TOKEN("", true),

	// 是否在线
	USER_ONLINE_STATUS(Byte.toString((byte) 1)),

	// 启动后的APP页面
	APP_BOOT_VIEW("STATUS"),

	// 自动加载更多，默认为true
	AUTO_LOAD_MORE("1"),

	// 显示打个电话提示，默认为true
	SHOW_PHONE_CONFIRM("1"),

	// 显示快捷菜单向导，默认为true
	SCROLL_SHORTCUT("1"),

	// 保存算命最后的一次时间，格式为：yyyyMMdd
	LAST_CONSTELLATION_DAY("0"),

	// 保存算命的结果（json）
	USER_CONSTELLATION_LIST("0"),

	// 能量值扩展数据
	EXTEND_POWER_GAME_MY_VALUE("0"),

	// 是否有自己的新状态，默认为false
	HAS_SELF_NEW_STATUS("0"),

	// 喜欢的动漫分类：
	CARTOON_GROUP_IDS(""),

	// 显示打个电话提示，默认为true
	SHOW_PHONE_POINT("1"),

	// 保存上次选择的会员类别
	LAST_MEMBER_ID("-1"),

	// 显示编辑基本信息提示，默认为true
	SHOW_EDIT_MY_PROFILE_POINT("1");

	/**
	 * 保存开始的页面[状态] 
	 */
	public static final String APP_BOOT_VIEW_STATUS = "STATUS";

	/**
	 * 保存开始的页面[社交] 
	 */
	public static final String APP_BOOT_VIEW_SOCIAL = "SOCIAL";

	/**
	 * 保存开始的页面[地理] 
	 */
	public static final String APP_BOOT_VIEW_LOCATION = "LOCATION";

	// 字体大小常量
	/**
	 * 小
	 */
	public static final int TEXT_SIZE_SMALL = 1;
	/**
	 * 中
	 */
	public static final int TEXT_SIZE_MID = 2;
	/**
	 * 大
	 */
	public static final int TEXT_SIZE_BIG = 3;

	/**
	 * 显示电话提示->始终
	 */
	public static final int SHOW_PHONE_CONFIRM_1 = 1;
	/**
	 * 显示电话提示->wifi
	 */
	public static final int SHOW_PHONE_CONFIRM_2 = 2;

	/**
	 * Instance initializers run before the constructor body, so each constructor's assignment
	 * below decides the final value.
	 */
	private boolean publicSetting = false;

	/**
	 * 构造，设置默认值
	 * 
	 * @param defaultSettingValue
	 *            默认值
	 */
	private SettingItem(String defaultSettingValue) {
		// The one-argument constructor is used by USER_ONLINE_STATUS and every constant after it,
		// so all of those are not public.
		this.defaultValue = defaultSettingValue;
		this.publicSetting = false;
	}

	/**
	 * Every constant built with this constructor, LANGUAGE through PUSH_DEVICE_TOKEN, passes true.
	 */
	private SettingItem(String defaultSettingValue, boolean publicSetting) {
		this.defaultValue = defaultSettingValue;
		this.publicSetting = publicSetting;
	}

	/**
	 * toString is not overridden here, so it gives the constant's name; for example, LANGUAGE has
	 * the code "LANGUAGE".
	 */
	private String code = this.toString();

	@Override
	public String getCode() {
		return this.code;
	}

	/**
	 * There is no initializer, so the value assigned by the constructor stands.
	 */
	private String defaultValue;

	@Override
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Reports the flag chosen by the constructor; only the constants built with the two-argument
	 * constructor return true.
	 */
	@Override
	public boolean isPublicSetting() {
		return this.publicSetting;
	}
}
