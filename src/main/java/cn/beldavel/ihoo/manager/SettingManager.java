/*
 * Static wrappers over SettingService that read or write values keyed by SettingItem: the
 * language, automatic screen orientation, and the time device info was last uploaded.
 */
package cn.beldavel.ihoo.manager;

import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;

import java.util.Date;

/**
 * 设置类
 */
public class SettingManager {

	/**
	 * 取得语言设置
	 *
	 * @return
	 */
	public static SettingService.Language getLanguageSetting() {
		Integer value = SettingService.getIntegerSetting(SettingItem.LANGUAGE);
		// The stored integer is mapped to a Language value through getById.
		return SettingService.Language.getById(value);
	}

	/**
	 * 自动屏幕方向设置
	 *
	 * @return
	 */
	public static boolean getAutoScreenOrientation() {
		return SettingService.getBooleanSetting(SettingItem.AUTO_SCREEN_ORIENTATION);
	}

	/**
	 * 取得上一次上传当前设备参数的时间
	 */
	public static Date getLastUploadDeviceInfoTime() {
		return SettingService.getDateSetting(SettingItem.LAST_UPLOAD_DEVICE_INFO);
	}

	/**
	 * 设置上传当前设备参数的时间
	 */
	public static void setLastUploadDeviceInfoTime(Date date) {
		// UpgradeManager calls this after each successful version check.
		SettingService.setDateSetting(SettingItem.LAST_UPLOAD_DEVICE_INFO, date);
	}

}
