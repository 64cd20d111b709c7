/*
 * Wires a SwipeBackLayout into an activity in two steps. onActivityCreate clears the window and
 * decor backgrounds and creates the layout. onPostCreate then moves the content into it, so
 * calling onPostCreate first would hit a null layout. findViewById searches inside the layout and
 * returns null until the layout exists.
 */
package cn.beldavel.android.view.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cn.beldavel.android.view.swipebacklayout.lib.SwipeBackLayout;

/**
 * 为 Activity 接上 SwipeBackLayout：onCreate 中调用 onActivityCreate，onPostCreate 中调用 onPostCreate。
 */
public class SwipeBackActivityHelper {

	private Activity mActivity;
	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 窗口背景设为透明（背景改由内容视图绘制），并创建 SwipeBackLayout
	 */
	@SuppressWarnings("deprecation")
	public void onActivityCreate() {
		mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mActivity.getWindow().getDecorView().setBackgroundDrawable(null);
		mSwipeBackLayout = new SwipeBackLayout(mActivity);
	}

	public void onPostCreate() {
		mSwipeBackLayout.attachToActivity(mActivity);
	}

	public View findViewById(int id) {
		if (mSwipeBackLayout != null) {
			return mSwipeBackLayout.findViewById(id);
		}
		return null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
