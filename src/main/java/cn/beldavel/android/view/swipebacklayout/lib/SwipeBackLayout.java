/*
 * A frame layout that hosts an activity's content view and lets the user drag it to the right with
 * ViewDragHelper. attachToActivity must run before gestures do anything, because the drag callback
 * only captures that content view. A drag starts on the tracked edge or, in full mode, anywhere on
 * the content. On release the content settles either fully off-screen or back to 0, depending on
 * how far it moved. Reaching the full width finishes the activity with no exit animation.
 * computeScroll drives the settling animation frame by frame.
 */
package cn.beldavel.android.view.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回布局：包住 Activity 的内容，向右拖动内容超过阈值后结束该 Activity。
 */
public class SwipeBackLayout extends FrameLayout {

	/** 从左边缘开始拖动 */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

	/** 在内容任意位置都可开始拖动 */
	public static final int SWIPE_MODE_FULL = 0;
	/** 只能从 setEdgeTrackingEnabled 指定的边缘开始拖动 */
	public static final int SWIPE_MODE_EDGE = 1;

	/** 松手时内容移出超过宽度的这一比例即结束 Activity */
	private static final float SCROLL_THRESHOLD = 0.3f;

	/**
	 * Created in the constructor with this layout as the parent whose child it drags.
	 */
	private final ViewDragHelper mDragHelper;
	private Activity mActivity;
	private View mContentView;
	private boolean mEnable = true;
	private int mSwipeMode = SWIPE_MODE_EDGE;
	private int mEdgeFlags = EDGE_LEFT;
	/**
	 * The last horizontal offset reported during a drag, reapplied in onLayout.
	 */
	private int mContentLeft;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * @param edgeFlags 可开始拖动的边缘，如 EDGE_LEFT
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
		mDragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	/**
	 * @param swipeMode SWIPE_MODE_FULL 或 SWIPE_MODE_EDGE
	 */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/**
	 * 把内容滑出屏幕并结束 Activity（不受 setEnableGesture 影响）
	 */
	public void scrollToFinishActivity() {
		if (mContentView == null) {
			return;
		}
		// Sliding to x equal to the width lets onViewPositionChanged reach the width and finish
		// the activity. With no content attached, the method does nothing.
		mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
		invalidate();
	}

	/**
	 * 把 DecorView 的内容子视图移入本布局，再把本布局放进 DecorView。
	 * 内容子视图取窗口背景，以便窗口本身可以透明。
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The background comes from the theme's windowBackground and is 0 when the theme sets
		// none.
		decorChild.setBackgroundResource(background);
		// The child is removed before addView because a view can have only one parent.
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this layout.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 重新布局时保持拖动中的位置
		if (mContentView != null) {
			// A layout pass puts the child back at x 0. Shifting it by the stored offset (e.g. 200
			// minus 0) keeps a half-dragged view in place.
			mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
		}
	}

	@Override
	public void computeScroll() {
		// continueSettling returns true while the animation runs, so each frame schedules the next
		// until the view has settled.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			if (child != mContentView) {
				return false;
			}
			// In edge mode only a pointer that started on the tracked edge captures. Full mode
			// captures any touch on the content.
			boolean capture = mSwipeMode != SWIPE_MODE_EDGE || mDragHelper.isEdgeTouched(mEdgeFlags, pointerId);
			if (capture && mActivity != null) {
				// 让下层的 Activity 在拖动时可见
				Utils.convertActivityToTranslucent(mActivity);
			}
			return capture;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Positions are clamped to the range 0 to width, so the content never moves left of
			// its start or past the right edge.
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			// The isFinishing check stops a second finish when the full-width position is reported
			// again.
			if (left >= getWidth() && mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// On a 1080-pixel-wide layout the threshold is 324: a release at 400 settles to 1080
			// and finishes, while a release at 300 returns to 0. Release velocity is not
			// considered.
			int left = releasedChild.getLeft() > getWidth() * SCROLL_THRESHOLD ? getWidth() : 0;
			mDragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}
	}
}
