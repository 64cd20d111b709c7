package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUserSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static wrappers around the settings endpoints. Each call posts its parameters to serviceUrl plus
 * an action code and reports back through the given handler.
 */
public class MoUserSettingService extends BaseService {
	public static final byte TYPE_MAIN				= 0;
	public static final byte TYPE_PRIVACY			= 1;
	public static final byte TYPE_REMIND			= 2;
	public static final byte TYPE_PERMISSION		= 3;
	
	public static final byte TARGET_TYPE_DEFAULT	= 1;
	public static final byte TARGET_TYPE_GROUP		= 2;
	public static final byte TARGET_TYPE_USER		= 3;
	
	/**
	 * Values are compared as strings. "1" is shared by VALUE_TRUE and VALUE_ON, and "2" by
	 * VALUE_FALSE and VALUE_FANS, so a value only has meaning together with the setting it belongs
	 * to.
	 */
	public static final String VALUE_TRUE			= "1";
	public static final String VALUE_FALSE			= "2";
	public static final String VALUE_UNSET			= "0";
	public static final String VALUE_ON				= "1";
	public static final String VALUE_OFF			= "5";
	public static final String VALUE_FANS			= "2";
	public static final String VALUE_FOLLOW			= "3";
	public static final String VALUE_FRIEND			= "4";
	
	/**
	 * Every constant carries a section type, a default value and optional child settings. An
	 * aggregate "_ALL" constant must be declared after all of its children, because its
	 * constructor links each child back to it and Java rejects forward references to enum
	 * constants.
	 */
	public enum Setting {
		MS_PY_LEVEL		(TYPE_MAIN,		"1"),			// 隐私等级	1:级别1, 2:级别2, 3:级别3, 4:级别4
		MS_PY_CHANGED	(TYPE_MAIN,		VALUE_UNSET),	// 设置是否改变过	0:无, 1:是
		MS_PM_LEVEL		(TYPE_MAIN,		"2"),			// 权限等级	1:级别1, 2:级别2, 3:级别3, 4:级别4
		MS_PM_CHANGED	(TYPE_MAIN,		VALUE_UNSET),	// 设置是否改变过	0:无, 1:是
		
		PY_US_LOGIN		(TYPE_PRIVACY,	VALUE_TRUE),	// 允许他人登录
		PY_IM_LOC		(TYPE_PRIVACY),				// 公开位置信息	0:不公开, 1:公开，其它:用户组ID
		PY_IM_DT		(TYPE_PRIVACY),				// 公开设备信息	0:不公开, 1:公开，其它:用户组ID
		PY_IM_LG		(TYPE_PRIVACY),					// 公开登录信息	0:不公开, 1:公开，其它:用户组ID
		PY_IM_ACCE		(TYPE_PRIVACY),				// 公开响应时间	0:不公开, 1:公开，其它:用户组ID
		PY_IM_ALL		(TYPE_PRIVACY,	new Setting[] {PY_IM_LOC, PY_IM_DT, PY_IM_LG, PY_IM_ACCE}), // 统一设置公开IMEI
		
		PY_ST_LOC		(TYPE_PRIVACY),				// 公开地理位置	0:不公开, 1:公开，其它:用户组ID
		PY_ST_LG		(TYPE_PRIVACY),				// 公开登陆账号	0:不公开, 1:公开，其它:用户组ID
		PY_ST_ALL		(TYPE_PRIVACY,	new Setting[] {PY_ST_LOC, PY_ST_LG}), // 统一设置公开状态
		
		PY_LO_PERSON	(TYPE_PRIVACY),				// 展示私人Location	0:不展示, 1:展示，其它:用户组ID
		PY_LO_STATUS	(TYPE_PRIVACY),					// 展示在Status	0:不展示, 1:展示，其它:用户组ID
		PY_LO_GAME		(TYPE_PRIVACY),					// 展示成就信息	0:不展示, 1:展示，其它:用户组ID
		PY_LO_ACT		(TYPE_PRIVACY),					// 展示活动信息	0:不展示, 1:展示，其它:用户组ID
		PY_LO_ALL		(TYPE_PRIVACY,	new Setting[] {PY_LO_PERSON, PY_LO_STATUS, PY_LO_GAME, PY_LO_ACT}), // 统一设置展示位置
		
		PY_SC_FAN		(TYPE_PRIVACY),					// 展示粉丝		0:不展示, 1:展示，其它:用户组ID
		PY_SC_FOL		(TYPE_PRIVACY),					// 展示关注		0:不展示, 1:展示，其它:用户组ID
		PY_SC_FRI		(TYPE_PRIVACY),					// 展示朋友		0:不展示, 1:展示，其它:用户组ID
		PY_SC_ALL		(TYPE_PRIVACY,	new Setting[] {PY_SC_FAN, PY_SC_FOL, PY_SC_FRI}), // 统一设置展示位置
		
		PY_IP_PHONE		(TYPE_PRIVACY,	VALUE_OFF),	// 展示手机号码	0:不展示, 1:展示，其它:用户组ID
		PY_IP_EMAIL		(TYPE_PRIVACY,	VALUE_OFF),	// 展示Email	0:不展示, 1:展示，其它:用户组ID
		PY_IP_CHAT_UP	(TYPE_PRIVACY),					// 展示聊天上限	0:不展示, 1:展示，其它:用户组ID
		
		PY_BI_NAME		(TYPE_PRIVACY),					// 显示昵称		0:不展示, 1:展示，其它:用户组ID
		PY_BI_BIRTH		(TYPE_PRIVACY),					// 显示生日		0:不展示, 1:展示，其它:用户组ID
		PY_BI_CONST		(TYPE_PRIVACY),					// 显示星座		0:不展示, 1:展示，其它:用户组ID
		PY_BI_GEN		(TYPE_PRIVACY),					// 显示性别		0:不展示, 1:展示，其它:用户组ID
		PY_BI_LOC		(TYPE_PRIVACY),					// 显示地址		0:不展示, 1:展示，其它:用户组ID
		PY_BI_HOBBY		(TYPE_PRIVACY),					// 显示爱好		0:不展示, 1:展示，其它:用户组ID
		PY_BI_INTRO		(TYPE_PRIVACY),					// 显示简介		0:不展示, 1:展示，其它:用户组ID
		PY_BI_ALL		(TYPE_PRIVACY,	new Setting[] {PY_BI_NAME, PY_BI_BIRTH, PY_BI_CONST, PY_BI_GEN, PY_BI_LOC, PY_BI_HOBBY, PY_BI_INTRO}), // 统一设置展示基本信息
		
		PY_EI_ALL		(TYPE_PRIVACY),	// 统一展示成长经历	0:不展示, 1:展示，其它:用户组ID
		
		PY_CI_ALL		(TYPE_PRIVACY),	// 统一展示联系方式	0:不展示, 1:展示，其它:用户组ID
		
		RM_NF_STATUS	(TYPE_REMIND,	VALUE_OFF), // 接受状态通知		0:不展示, 1:展示，其它:用户组ID
		RM_NF_AT		(TYPE_REMIND),				// 接受@消息通知		0:不展示, 1:展示，其它:用户组ID
		RM_NF_COMM		(TYPE_REMIND,	VALUE_OFF), // 接受评论信息通知	0:不展示, 1:展示，其它:用户组ID
		RM_NF_FANS		(TYPE_REMIND,	VALUE_OFF), // 接受关注通知		0:不展示, 1:展示，其它:用户组ID
		RM_NF_FRIEND	(TYPE_REMIND,	VALUE_OFF),	// 接受成为朋友		0:不展示, 1:展示，其它:用户组ID
		RM_NF_REPT		(TYPE_REMIND,	VALUE_OFF), // 接受举报通知		0:不展示, 1:展示，其它:用户组ID
		RM_NF_CHAT		(TYPE_REMIND),				// 是否接受聊天		0:不展示, 1:展示，其它:用户组ID
		RM_ST_SMS		(TYPE_REMIND),				// 消息提示方式	0:不展示, 1:短信，其它:用户组ID
		RM_NF_ONLINE	(TYPE_REMIND),				// 在线时接收消息方式	0:所有，1:好友、@、私聊, 2:私聊和@, 3:@
		RM_NF_QA		(TYPE_REMIND),				// 问答信息通知		0:不展示, 1:展示
		RM_NF_ALL		(TYPE_REMIND,	new Setting[] {RM_NF_STATUS, RM_NF_AT, RM_NF_COMM, RM_NF_FANS, RM_NF_REPT, RM_NF_CHAT, RM_NF_FRIEND, RM_NF_ONLINE, RM_ST_SMS, RM_NF_QA}), // 统一设置状态通知
		
		/**
		 * The default of 600 seconds is a ten-minute reminder interval.
		 */
		RM_ST_INTV		(TYPE_REMIND, "600"),		// 消息提示间隔	0:不提示, 正数:间隔秒数，负数：按规则
		RM_ST_BELL		(TYPE_REMIND),				// 响铃提示		0:不展示, 1:提示，其它:用户组ID
		RM_ST_SHAK		(TYPE_REMIND),				// 震动提示		0:不展示, 1:展示，其它:用户组ID
		
		// TARGET_ID与IM公开设置中的相同
		PM_FB_HIDE		(TYPE_PERMISSION,	VALUE_OFF), // 公开总开关		0:不展示, 1:展示，其它:用户组ID
		PM_FB_FBFL		(TYPE_PERMISSION,	VALUE_OFF), // 是否允许使用反馈功能	0:不展示, 1:展示，其它:用户组ID
		PM_FB_FBCT		(TYPE_PERMISSION,	VALUE_OFF), // 是否允许使用回访功能	0:不展示, 1:展示，其它:用户组ID
		/**
		 * This is the only aggregate with an explicit default; the others fall back to "1".
		 */
		PM_FB_ALL		(TYPE_PERMISSION,	VALUE_OFF, new Setting[] {PM_FB_HIDE, PM_FB_FBFL, PM_FB_FBCT}), // 统一设置声望相关操作
		
		
		PM_US_LOGIN		(TYPE_PERMISSION),			// 允许其它账号登录	0:不展示, 1:展示，其它:用户组ID
		PM_US_CHAT		(TYPE_PERMISSION),				// 允许私信和聊天		0:不展示, 1:展示，其它:用户组ID
		PM_US_SHOW		(TYPE_PERMISSION,	VALUE_OFF), // 允许被关注和查看	0:不展示, 1:展示，其它:用户组ID
		PM_US_NOTE		(TYPE_PERMISSION,	VALUE_OFF), // 允许添加备注		0:不展示, 1:展示，其它:用户组ID
		PM_US_ALL		(TYPE_PERMISSION,	new Setting[] {PM_US_LOGIN, PM_US_CHAT, PM_US_SHOW, PM_US_NOTE}), // 统一设置用户操作
		
		// 适用于修改资料信息，TARGET_ID为要修改的项目代码
		PM_US_PHONE		(TYPE_PERMISSION), // 未验证手机号码	0:不展示, 1:展示，其它:用户组ID
		PM_US_EMAIL		(TYPE_PERMISSION), // 未验证Email		0:不展示, 1:展示，其它:用户组ID
		
		;
		
		/**
		 * Enum toString is not overridden here, so the code is the constant name, e.g.
		 * "PY_IM_LOC". Renaming a constant changes its key in settingMap.
		 */
		private String code = this.toString();
		private Byte type;
		private String defaultValue;
		private Setting[] childSettings = null;
		private Setting parentSetting = null;
		
		/**
		 * These are filled once in the static block below and returned directly by
		 * getSettingListByType, so every caller shares the same modifiable list.
		 */
		public static final List<Setting> privacySettingList = new ArrayList<Setting>();
		public static final List<Setting> remindSettingList = new ArrayList<Setting>();
		public static final List<MoUserSettingService.Setting> permissionSettingList = new ArrayList<MoUserSettingService.Setting>();
		public static final Map<String, Setting> settingMap = new HashMap<String, Setting>();
		
		static {
			// The static block runs after all constants exist, so each list follows declaration
			// order.
			for (Setting setting : Setting.values()) {
				// TYPE_PRIVACY boxes to Byte, so equals can match. Comparing against an int
				// literal would box to Integer and never match.
				if (setting.getType().equals(TYPE_PRIVACY)) {
					privacySettingList.add(setting);
					// Privacy settings also go into the permission list. They come ahead of the
					// permission settings because they are declared first.
					permissionSettingList.add(setting);
				}
				
				if (setting.getType().equals(TYPE_REMIND)) {
					remindSettingList.add(setting);
				}
				
				if (setting.getType().equals(TYPE_PERMISSION)) {
					permissionSettingList.add(setting);
				}
				
				// Codes are constant names, so keys never collide.
				settingMap.put(setting.getCode(), setting);
			}
		}
		
		/**
		 * "1" is the same string as VALUE_TRUE and VALUE_ON.
		 */
		private Setting(Byte type) {
			this.type = type;
			this.defaultValue = "1";
		}
		
		private Setting(Byte type, String defaultValue) {
			this.type = type;
			this.defaultValue = defaultValue;
		}
		
		private Setting(Byte type, Setting[] childSettings) {
			this.type = type;
			this.defaultValue = "1";
			setChildSettings(childSettings);
		}
		
		private Setting(Byte type, String defaultValue, Setting[] childSettings) {
			this.type = type;
			this.defaultValue = defaultValue;
			setChildSettings(childSettings);
		}
		
		/**
		 * Returns null for TYPE_MAIN and any other type not listed. A null type throws
		 * NullPointerException.
		 */
		public static List<Setting> getSettingListByType(Byte type) {
			if (type.equals(TYPE_PRIVACY)) {
				return privacySettingList;
			}
			
			if (type.equals(TYPE_REMIND)) {
				return remindSettingList;
			}
			
			if (type.equals(TYPE_PERMISSION)) {
				return permissionSettingList;
			}
			
			return null;
		}
		
		public String getCode() {
			return code;
		}
		
		public Byte getType() {
			return type;
		}
		
		/**
		 * Returns null for an unknown code.
		 */
		public static Setting getSettingByCode(String code) {
			return settingMap.get(code);
		}
		
		public String getDefaultValue() {
			return defaultValue;
		}
		
		/**
		 * childSettings must not be null. A child keeps only the last parent assigned, so a
		 * setting listed in two aggregates points to the later one.
		 */
		public void setChildSettings(Setting[] childSettings) {
			this.childSettings = childSettings;
			for (Setting setting : this.childSettings) {
				setting.setParentSetting(this);
			}
		}
		
		public Setting[] getChildSettings() {
			return childSettings;
		}
		
		public Setting getParentSetting() {
			return parentSetting;
		}
	
		public void setParentSetting(Setting parentSetting) {
			this.parentSetting = parentSetting;
		}
	}
	
	/**
	 * 获取设置列表
	 * @param type
	 * @param targetType
	 * @param targetId
	 */
	public static void getSettingListByType(Byte type, Byte targetType, Long targetId, QnServiceHandler<MoUserSetting> handler) {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("targetType", String.valueOf(targetType));
		// targetId is unboxed for the comparison, so it must not be null here. A value of 0 leaves
		// the parameter out.
		if (targetId != 0)
			params.put("targetId", String.valueOf(targetId));
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_GUSL", params, handler);
	}
	
	public static void updateSettingList(Byte targetType, Long targetId, String code, String value, QnServiceHandler<MoUserSetting> handler) {
		RequestParams params = new RequestParams();
		params.put("targetType", String.valueOf(targetType));
		// A null or 0 targetId both leave the parameter out of the request.
		if (targetId != null && targetId != 0)
			params.put("targetId", String.valueOf(targetId));
		params.put("code", code);
		params.put("value", value);
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_UUS", params, handler);
	}
	
	/**
	 * 更改用户隐私等级
	 * @param level
	 */
	public static void updateUserPrivacyLevel(int level, QnServiceHandler<MoUserSetting> handler) {
		RequestParams params = new RequestParams();
		// The level is sent as given; nothing here restricts it to the 1–4 range listed on the
		// level settings.
		params.put("level", Integer.toString(level));
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_UUPL", params, handler);
	}
	
	/**
	 * 更改用户对某个用户的权限等级
	 * @param userId
	 * @param level
	 */
	public static void updateUserPermissionLevel(long userId, int level, QnServiceHandler<MoUserSetting> handler) {
		RequestParams params = new RequestParams();
		params.put("userId", Long.toString(userId));
		params.put("level", Integer.toString(level));
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_UUPML", params, handler);
	}
}
