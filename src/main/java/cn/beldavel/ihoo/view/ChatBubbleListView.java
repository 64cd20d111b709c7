/*
 * Builds a chat message list whose first row is a non-selectable header with a small progress bar
 * and a text label, used to load older messages. Public calls switch that header between an idle
 * prompt (resetHeader), a loading look (showGetingMore), an end-of-history message
 * (notMoreContent) and a hidden state (hideHeader). These calls share the isLoading flag, so
 * showGetingMore refuses a second start until another of them clears it. The header's height is
 * measured once, at construction, while the idle prompt is showing.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

/**
 * 聊天消息列表：顶部一行“查看更早的消息”（位置 0），点击或滚到顶部时加载历史
 */
public class ChatBubbleListView extends ListView {
	/**
	 * Outer wrapper that is registered as the list header; only the inner llHeader is hidden, so
	 * the header row always stays at position 0 even when it has no height.
	 */
	private LinearLayout headerView;
	/** 头部内容行，hideHeader 时隐藏使头部高度为 0 */
	private LinearLayout llHeader;
	private ProgressBar pbLoading;
	private TextView tvHeader;
	/**
	 * Measured in the idle state, with the progress bar gone, before the list lays anything out.
	 */
	private int headerHeight;
	/**
	 * Set only by showGetingMore; cleared by hideHeader, resetHeader and notMoreContent.
	 */
	private boolean isLoading = false;

	public ChatBubbleListView(Context context) {
		super(context);
		init(context);
	}

	public ChatBubbleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		llHeader = new LinearLayout(context);
		llHeader.setGravity(Gravity.CENTER);
		pbLoading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dip2px(16), ViewUtils.dip2px(16));
		lp.rightMargin = ViewUtils.dip2px(8);
		llHeader.addView(pbLoading, lp);
		tvHeader = new TextView(context);
		tvHeader.setPadding(0, ViewUtils.dip2px(12), 0, ViewUtils.dip2px(12));
		tvHeader.setTextColor(Color.GRAY);
		llHeader.addView(tvHeader);

		headerView = new LinearLayout(context);
		headerView.addView(llHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is put into its idle look first so that the measurement below reflects the
		// visible prompt row.
		resetHeader();
		// An UNSPECIFIED measure gives the natural height now, while getHeight would still be 0
		// because the view has not been laid out.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// With null data and isSelectable false, the row never becomes a list selection; taps
		// reach it only through setHeadOnClickListener.
		addHeaderView(headerView, null, false);
	}

	public View getHeaderView() {
		return headerView;
	}

	/**
	 * 头部行显示时的高度
	 */
	public int getHeaderViewHeight() {
		return headerHeight;
	}

	public void setHeadOnClickListener(View.OnClickListener listener) {
		headerView.setOnClickListener(listener);
	}

	public boolean isHeaderShow() {
		// Checks the inner row rather than headerView, because headerView stays visible even after
		// hideHeader.
		return llHeader.getVisibility() == View.VISIBLE;
	}

	/**
	 * 头部切换为“加载中”
	 * @return 已在加载中时返回 false
	 */
	public boolean showGetingMore() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		showHeader(true);
		return true;
	}

	/**
	 * 加载结束，收起头部
	 */
	public void hideHeader() {
		isLoading = false;
		// The text is left unchanged here; the next showHeader call rewrites it.
		llHeader.setVisibility(View.GONE);
	}

	/**
	 * 恢复为“查看更早的消息”
	 */
	public void resetHeader() {
		isLoading = false;
		showHeader(false);
	}

	/**
	 * 没有更多历史消息
	 */
	public void notMoreContent(String msg) {
		isLoading = false;
		showHeader(false);
		// The text is set after showHeader, so msg replaces the idle prompt that showHeader has
		// just written.
		tvHeader.setText(msg);
	}

	private void showHeader(boolean loading) {
		llHeader.setVisibility(View.VISIBLE);
		// The spinner is visible only in the loading look; in every other state it is GONE.
		pbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			tvHeader.setText(R.string.system_loading);
		} else {
			tvHeader.setText("查看更早的消息");
		}
	}
}
