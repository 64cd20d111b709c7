/*
 * A grid view with a "load more" footer bar. Scroll events go both to the footer and to a listener
 * that decides whether to show a back-to-top button. When the footer asks for more data, onGetMore
 * puts the footer into its loading state and notifies the listener. The caller must then call
 * LoadCompleted so the loading state is cleared.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

public class PullToRefreshAndMoreGridView extends GridViewWithHeaderAndFooter
		implements AbsListView.OnScrollListener {

	public Activity context;
	private ListFootMoreBar listFootMore;
	private OnGetMoreListener mGetMoreListener;
	private boolean scrollFlag = false;

	public PullToRefreshAndMoreGridView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshAndMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The cast requires an Activity context; any other Context type throws ClassCastException
		// here.
		this.context = (Activity) context;

		listFootMore = (ListFootMoreBar) ViewUtils
				.buildView(R.layout.view_list_foot_more);
		listFootMore.setListener(new ListFootMoreBar.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// Footer requests are ignored while the footer is hidden or already loading, so
				// one page is not requested twice.
				if (listFootMore.isShow() && !listFootMore.isLoading()) {
					PullToRefreshAndMoreGridView.this.onGetMore();
				}
			}
		});
		addFooterView(listFootMore);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public void hideFootView() {
		// The footer is removed from the grid whether or not hide() succeeds; showFootView does
		// not add it back.
		if (listFootMore.hide()) {
			listFootMore.setVisibility(View.GONE);
		}
		removeFooterView(listFootMore);
	}

	public void showFootView() {
		listFootMore.show(true);
	}

	/********************************** 获取下页 *********************************/
	public interface OnGetMoreListener {
		public void onGetMore();

		public void onScrollShowTopButton(boolean visibility,
				GridView gridView);
	}

	public void setOnGetMoreListener(OnGetMoreListener onGetMoreListener) {
		this.mGetMoreListener = onGetMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mGetMoreListener != null) {
			// The back-to-top callback fires on every scroll event, with true only once the first
			// visible item is past index 10.
			if (firstVisibleItem > 10) {
				mGetMoreListener.onScrollShowTopButton(true, this);
			} else {
				mGetMoreListener.onScrollShowTopButton(false, this);
			}
		}
		if (listFootMore != null) {
			listFootMore.listScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& !scrollFlag) {
			scrollFlag = true;
		}

		if (listFootMore != null) {
			listFootMore.listScrollListener.onScrollStateChanged(view,
					scrollState);
		}
	}

	public void onGetMore() {
		if (mGetMoreListener != null) {
			// If the footer refuses to enter its loading state, the listener is not called and
			// isGetMore stays unchanged.
			if (!listFootMore.showLoading()) {
				return;
			}
			isGetMore = true;
			mGetMoreListener.onGetMore();
		}
	}

	boolean isGetMore = false;

	/**
	 * Only hides the footer's loading state when this view itself started a get-more, so calls
	 * after a plain refresh have no effect.
	 */
	public void LoadCompleted() {
		if (isGetMore) {
			isGetMore = false;
			listFootMore.hideLoading();
		}
	}

}
