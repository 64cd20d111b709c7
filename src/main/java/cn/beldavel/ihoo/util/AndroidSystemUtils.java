package cn.beldavel.ihoo.util;

import android.os.Build;

/**
 * 系统(ROM)相关的判断
 */
public class AndroidSystemUtils {

	/**
	 * 是否为魅族Flyme系统: Flyme把系统名写在Build.DISPLAY中, 如 "Flyme OS 4.5.4.2U"。
	 */
	public static boolean isFlyme() {
		return Build.DISPLAY.contains("Flyme");
	}
}
