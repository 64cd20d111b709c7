/*
 * Header row with a small progress bar and a status text for pull-to-refresh. It has three looks:
 * a pull prompt, a release prompt (mRefreshText1 or a default text), and a refreshing look with
 * the spinner shown. PtrFrameLayout drives it through the PtrUIHandler callbacks, while
 * PullToRefreshAndMoreListView calls the package-private showPull and showRefreshing directly.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrUIHandler;

/**
 * 下拉刷新头部：下拉 / 松开 / 刷新中 的文字和进度条。
 * 用于 PtrFrameLayout（setHeaderView + addPtrUIHandler），也作为 PullToRefreshAndMoreListView 的头部行。
 */
public class PullToRefreshHeaderView extends LinearLayout implements PtrUIHandler {
	/**
	 * 下拉到位（松手即刷新）时的提示，为空时显示“松开刷新”
	 */
	public String mRefreshText1;

	private ProgressBar pbLoading;
	private TextView tvText;

	public PullToRefreshHeaderView(Context context) {
		this(context, null);
	}

	public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		pbLoading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LayoutParams lp = new LayoutParams(ViewUtils.dip2px(20), ViewUtils.dip2px(20));
		lp.rightMargin = ViewUtils.dip2px(8);
		addView(pbLoading, lp);
		tvText = new TextView(context);
		// 高度由文字的上下留白撑开，作为列表头部时可用负的 paddingTop 收起
		tvText.setPadding(0, ViewUtils.dip2px(18), 0, ViewUtils.dip2px(18));
		tvText.setTextColor(Color.GRAY);
		addView(tvText);
		// The view starts in the plain pull look.
		showPull(false);
	}

	/**
	 * 下拉中
	 * @param overHeader 是否已拉过头部高度（松手即刷新）
	 */
	void showPull(boolean overHeader) {
		// The spinner is hidden in every pull look.
		pbLoading.setVisibility(View.GONE);
		String text = "下拉刷新";
		if (overHeader) {
			// A null or empty mRefreshText1 falls back to the default release text.
			text = TextUtils.isEmpty(mRefreshText1) ? "松开刷新" : mRefreshText1;
		}
		// This runs on every move event, so the text is set only when it actually changes.
		if (!text.equals(tvText.getText().toString())) {
			tvText.setText(text);
		}
	}

	/**
	 * 刷新中
	 */
	void showRefreshing() {
		pbLoading.setVisibility(View.VISIBLE);
		tvText.setText(R.string.system_loading);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		showPull(false);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		showPull(false);
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		showRefreshing();
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// The completion text is shown without the spinner until onUIReset puts the pull prompt
		// back.
		pbLoading.setVisibility(View.GONE);
		tvText.setText("刷新完成");
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentOffset) {
		// Reacts only while the finger is down in the prepare status. For example, with a header
		// height of 90, an offset of 95 shows the release prompt and an offset of 60 shows the
		// pull prompt.
		if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
			showPull(currentOffset >= getHeight());
		}
	}
}
