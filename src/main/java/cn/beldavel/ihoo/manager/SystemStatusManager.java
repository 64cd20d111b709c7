/*
 * Tints the status bar area. The constructor adds a full-width view to the top of the activity's
 * decor view, with the system status_bar_height as its height and semi-transparent black as its
 * colour, initially GONE. The two setters then switch its visibility and set its alpha.
 */
package cn.beldavel.ihoo.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏着色: 在DecorView顶部加一个与状态栏等高的着色View。
 * 须在窗口设置FLAG_TRANSLUCENT_STATUS之后创建。
 */
public class SystemStatusManager {
	/** 默认着色(半透明黑) */
	private static final int DEFAULT_TINT_COLOR = Color.argb(0x99, 0, 0, 0);

	private View statusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
		statusBarTintView.setVisibility(View.GONE);
		// Added last, so it is drawn above the decor view's existing children.
		decorView.addView(statusBarTintView);
	}

	/** 是否显示状态栏着色 */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** 状态栏着色的透明度, 0为全透明 */
	public void setStatusBarAlpha(float alpha) {
		statusBarTintView.setAlpha(alpha);
	}

	private static int getStatusBarHeight(Resources res) {
		int resId = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, which gives a view of zero
		// height.
		return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
	}
}
