/*
 * Makes an activity's window translucent so the activity beneath shows through during a swipe.
 * Which call is made depends on the API level. Any exception or error, including a missing method,
 * is swallowed, and the caller carries on with an opaque window.
 */
package cn.beldavel.android.view.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 滑动返回用到的窗口工具
 */
public class Utils {

	/**
	 * 把 Activity 的窗口转为半透明，使下层 Activity 可见。
	 * API 30 起用公开的 setTranslucent，之前经反射调用隐藏的 convertToTranslucent；失败则忽略。
	 */
	public static void convertActivityToTranslucent(Activity activity) {
		try {
			if (Build.VERSION.SDK_INT >= 30) {
				activity.setTranslucent(true);
				return;
			}
			Class<?> listener = Class.forName("android.app.Activity$TranslucentConversionListener");
			Method method;
			if (Build.VERSION.SDK_INT >= 21) {
				method = Activity.class.getDeclaredMethod("convertToTranslucent", listener,
						Class.forName("android.app.ActivityOptions"));
				method.setAccessible(true);
				method.invoke(activity, null, null);
			} else {
				method = Activity.class.getDeclaredMethod("convertToTranslucent", listener);
				method.setAccessible(true);
				method.invoke(activity, new Object[] { null });
			}
		} catch (Throwable t) {
			// 不支持时保持不透明，滑动返回仍可用
		}
	}
}
