/*
 * ListView with pull-down refresh, using PullToRefreshHeaderView as header row 0, and a
 * ListFootMoreBar footer for paging. onTouchEvent moves through the DONE, PULL, RELEASE and
 * REFRESHING states by changing the header's top padding, and releasing in RELEASE calls
 * clickRefresh, which triggers onPullToRefresh. The list acts as its own scroll listener and
 * forwards scroll events to the footer, whose get-more callback reaches onGetMore and then
 * OnRefreshListener.onGetMore. Callers end either kind of request with LoadCompleted, which clears
 * the footer's loading look and collapses the header.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

/**
 * ListView：顶部下拉刷新（头部行在位置 0）+ 底部“更多”（与 PullToRefreshAndMoreGridView 相同的 ListFootMoreBar）
 */
public class PullToRefreshAndMoreListView extends ListView
		implements AbsListView.OnScrollListener {

	/** 下拉阻力：手指移动距离 / 头部露出距离 */
	private static final float RATIO = 2f;
	/**
	 * Header states; only setState changes them, and it updates the header's text and padding at
	 * the same time.
	 */
	private static final byte STATE_DONE = 0;
	private static final byte STATE_PULL = 1;
	private static final byte STATE_RELEASE = 2;
	private static final byte STATE_REFRESHING = 3;

	private PullToRefreshHeaderView headerView;
	private int headerHeight;
	private byte state = STATE_DONE;
	/** 本次触摸开始下拉时的 Y，-1 表示未在顶部 */
	private float startY = -1;

	private ListFootMoreBar listFootMore;
	/**
	 * Tracks whether the footer is currently attached, so that showFootView never adds it twice.
	 */
	private boolean isFootAdded = false;
	private OnRefreshListener mRefreshListener;

	public PullToRefreshAndMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshAndMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = new PullToRefreshHeaderView(context);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// A negative top padding equal to the measured height pushes the whole header above the
		// list's top edge.
		setHeaderPadding(-headerHeight);
		addHeaderView(headerView, null, false);

		// The root of the inflated layout must be a ListFootMoreBar, or this cast fails.
		listFootMore = (ListFootMoreBar) ViewUtils
				.buildView(R.layout.view_list_foot_more);
		listFootMore.setListener(new ListFootMoreBar.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// 底部隐藏或正在加载时不再触发
				if (listFootMore.isShow() && !listFootMore.isLoading()) {
					PullToRefreshAndMoreListView.this.onGetMore();
				}
			}
		});
		addFooterView(listFootMore);
		isFootAdded = true;
		// 自己作为滚动监听，外部再 setOnScrollListener 会使自动加载失效
		super.setOnScrollListener(this);
	}

	/********************************** 下拉刷新 *********************************/
	public interface OnRefreshListener {
		public void onPullToRefresh();

		public void onGetMore();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mRefreshListener = onRefreshListener;
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	private void setState(byte newState) {
		// Repeating the same state is a no-op, so the header text and padding are not rewritten on
		// every move event.
		if (state == newState) {
			return;
		}
		state = newState;
		if (newState == STATE_REFRESHING) {
			// Zero padding shows the header at full height while the refresh runs.
			setHeaderPadding(0);
			headerView.showRefreshing();
		} else {
			// DONE and PULL show the pull text; only RELEASE shows the release prompt.
			headerView.showPull(newState == STATE_RELEASE);
		}
	}

	/**
	 * 代码触发刷新：滚到顶部、显示刷新头部并回调 onPullToRefresh
	 */
	public void clickRefresh() {
		// Scrolls to the top so the refreshing header can be seen. Without a listener, the header
		// stays refreshing until hideRefreshView or LoadCompleted is called.
		setSelection(0);
		setState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullToRefresh();
		}
	}

	/**
	 * 收起刷新头部
	 */
	public void hideRefreshView() {
		setState(STATE_DONE);
		setHeaderPadding(-headerHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only when row 0, the header, is the first visible row; -1 marks a
			// touch that started lower down.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower down can start pulling once the list reaches the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != STATE_REFRESHING) {
				// Worked example: a finger moving 180 px gives dy 90. With a header height of 60,
				// the padding becomes 30 and the state RELEASE. Moving 80 px gives dy 40, padding
				// -20 and PULL.
				int dy = (int) ((ev.getY() - startY) / RATIO);
				if (dy > 0) {
					setHeaderPadding(dy - headerHeight);
					setState(dy >= headerHeight ? STATE_RELEASE : STATE_PULL);
					// Keeps the list pinned to the top while the header grows.
					setSelection(0);
				} else if (state != STATE_DONE) {
					hideRefreshView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the header height starts a refresh; releasing short of it springs the
			// header back.
			if (state == STATE_RELEASE) {
				clickRefresh();
			} else if (state == STATE_PULL) {
				hideRefreshView();
			}
			startY = -1;
			break;
		}
		// The event is always passed on, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	/********************************** 获取下页 *********************************/
	/**
	 * 没有更多：移除底部
	 */
	public void hideFootView() {
		// The footer is also set to GONE only when its hide() returns true; it is removed either
		// way.
		if (listFootMore.hide()) {
			listFootMore.setVisibility(View.GONE);
		}
		removeFooterView(listFootMore);
		isFootAdded = false;
	}

	/**
	 * 显示底部，已被 hideFootView 移除时重新加上
	 */
	public void showFootView() {
		listFootMore.show(true);
		if (!isFootAdded) {
			addFooterView(listFootMore);
			isFootAdded = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer decides when the end of the list is reached and calls back into onGetMore.
		listFootMore.listScrollListener.onScroll(view, firstVisibleItem,
				visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listFootMore.listScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void onGetMore() {
		if (mRefreshListener != null) {
			// 底部已在加载中时不重复请求
			if (!listFootMore.showLoading()) {
				return;
			}
			// Marks a paging request so that LoadCompleted knows to clear the footer's loading
			// look.
			isGetMore = true;
			mRefreshListener.onGetMore();
		}
	}

	boolean isGetMore = false;

	/**
	 * 一次请求结束（刷新或更多）：收起“加载中”底部和刷新头部
	 */
	public void LoadCompleted() {
		// A plain refresh leaves the footer as it is; only a paging request resets it.
		if (isGetMore) {
			isGetMore = false;
			listFootMore.hideLoading();
		}
		// This is skipped when no refresh is running, so a paging result does not disturb a partly
		// pulled header.
		if (state == STATE_REFRESHING) {
			hideRefreshView();
		}
	}

}
