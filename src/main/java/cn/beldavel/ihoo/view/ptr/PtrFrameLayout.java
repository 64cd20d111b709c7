/*
 * Pull-to-refresh container that shifts a header and the content view together by mOffset pixels.
 * The offset is driven by dispatchTouchEvent while a finger drags and by a ValueAnimator
 * otherwise. Status goes INIT, then PREPARE when a pull starts, then LOADING when released at or
 * past the header height or on autoRefresh, then COMPLETE after refreshComplete, and back to INIT
 * through onMoveEnd once the header is hidden. Transitions and offset changes are reported to the
 * PtrUIHandlers, and PtrHandler decides whether a pull may start. onLayout places both children
 * from mOffset, so relayout keeps the pull position.
 */
package cn.beldavel.ihoo.view.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：XML 中的唯一子 View 是内容，头部由 setHeaderView 加入。
 * 内容在顶部时向下拉动，头部和内容一起下移；松手时超过头部高度即开始刷新，
 * 刷新期间头部停在完全露出的位置，refreshComplete 后收起。
 */
public class PtrFrameLayout extends ViewGroup {
	public final static byte PTR_STATUS_INIT = 1;
	public final static byte PTR_STATUS_PREPARE = 2;
	public final static byte PTR_STATUS_LOADING = 3;
	public final static byte PTR_STATUS_COMPLETE = 4;

	/** 下拉阻力：手指移动距离 / 头部移动距离 */
	private static final float RESISTANCE = 1.7f;
	/** 回到刷新位置的动画时长 */
	private static final int DURATION_TO_REFRESH = 200;

	private View mHeaderView;
	private PtrHandler mPtrHandler;
	private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
	private byte mStatus = PTR_STATUS_INIT;
	/** 头部露出的高度 */
	private int mOffset = 0;
	private int mDurationToCloseHeader = 1000;
	private boolean mDisableWhenHorizontalMove = false;
	/**
	 * The animation currently moving the header, or null. It is cancelled on touch down and before
	 * each new animation, so at most one animation drives mOffset.
	 */
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	/**
	 * mLastY is the reference for per-move deltas. During a pull it is shifted back by the
	 * rounding remainder, so the remainder counts toward the next move.
	 */
	private float mDownX, mDownY, mLastY;
	private boolean mUnderTouch = false;
	private boolean mPreventForHorizontal = false;
	/** 已向子 View 发送取消事件（本次触摸被下拉占用） */
	private boolean mCancelSent = false;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHeaderView(View header) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		if (header.getLayoutParams() == null) {
			// Without its own params the header spans the full width and takes its own height.
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mHeaderView = header;
		// The header is just another child; getContentView picks the first child that is not the
		// header.
		addView(header);
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		// A handler added twice is kept once, so it never receives duplicate callbacks.
		if (!mUIHandlers.contains(handler)) {
			mUIHandlers.add(handler);
		}
	}

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	/**
	 * 刷新完成后头部收起的时长（毫秒）
	 */
	public void setDurationToCloseHeader(int duration) {
		mDurationToCloseHeader = duration;
	}

	/**
	 * 为 true 时横向滑动（如内部的 ViewPager）不触发下拉
	 */
	public void disableWhenHorizontalMove(boolean disable) {
		mDisableWhenHorizontalMove = disable;
	}

	/**
	 * 代码触发刷新：露出头部并调用 PtrHandler.onRefreshBegin；正在刷新或收起中时不处理
	 */
	public void autoRefresh() {
		// Only from INIT, so a running refresh or a closing header is not restarted.
		if (mStatus != PTR_STATUS_INIT) {
			return;
		}
		mStatus = PTR_STATUS_PREPARE;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshPrepare(this);
		}
		// LOADING is set before the animation starts, so onMoveEnd leaves it alone. Before the
		// first measure the header height is 0, animateTo finds nothing to move, and onLayout
		// reveals the header later.
		beginRefresh();
		animateTo(getHeaderHeight(), DURATION_TO_REFRESH);
	}

	/**
	 * 刷新结束，收起头部；不在刷新状态时不处理
	 */
	public void refreshComplete() {
		if (mStatus != PTR_STATUS_LOADING) {
			return;
		}
		mStatus = PTR_STATUS_COMPLETE;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshComplete(this);
		}
		// 手指还按着时，松手再收起
		if (!mUnderTouch) {
			animateTo(0, mDurationToCloseHeader);
		}
	}

	private void beginRefresh() {
		mStatus = PTR_STATUS_LOADING;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshBegin(this);
		}
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	private void reset() {
		mStatus = PTR_STATUS_INIT;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIReset(this);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
	}

	/**
	 * 内容 View：不是头部的那个子 View
	 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mHeaderView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * 把头部和内容移到露出 to 像素的位置
	 */
	private void moveTo(int to) {
		// Negative targets clamp to 0, so an upward drag can hide the header but never moves the
		// content above its resting place.
		if (to < 0) {
			to = 0;
		}
		int delta = to - mOffset;
		if (delta == 0) {
			return;
		}
		mOffset = to;
		if (mHeaderView != null) {
			// The shift is relative, so both children move from wherever the last layout put them.
			mHeaderView.offsetTopAndBottom(delta);
		}
		View content = getContentView();
		if (content != null) {
			content.offsetTopAndBottom(delta);
		}
		invalidate();
		for (PtrUIHandler h : mUIHandlers) {
			// Handlers are called after mOffset is updated, so they receive the new offset.
			h.onUIPositionChange(this, mUnderTouch, mStatus, mOffset);
		}
	}

	private void animateTo(int to, int duration) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// With nothing to move, the end handling runs at once so a PREPARE or COMPLETE state at
		// offset 0 still resets.
		if (mOffset == to) {
			onMoveEnd();
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame supplies an absolute offset; moveTo turns it into a delta.
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// onAnimationEnd also fires after a cancel. This flag keeps a cancelled animator from
			// clearing mAnimator, which may already hold a newer one, or from calling onMoveEnd.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					mAnimator = null;
					onMoveEnd();
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * 头部收回顶部后（下拉未到位或刷新已完成）回到初始状态
	 */
	private void onMoveEnd() {
		// A LOADING state at offset 0 is left alone, so a refresh started before the header had a
		// height stays active.
		if (mOffset == 0 && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
			reset();
		}
	}

	private void onRelease() {
		// Example: with a 120 px header, a release at 130 starts loading and settles back to 120;
		// a release at 80 stays PREPARE, closes to 0 and resets.
		if (mStatus == PTR_STATUS_PREPARE && mOffset >= getHeaderHeight()) {
			beginRefresh();
		}
		if (mStatus == PTR_STATUS_LOADING) {
			animateTo(getHeaderHeight(), DURATION_TO_REFRESH);
		} else {
			// If the refresh already finished while the finger was still down, the header closes
			// over the configured close duration.
			animateTo(0, mStatus == PTR_STATUS_COMPLETE ? mDurationToCloseHeader : DURATION_TO_REFRESH);
		}
	}

	private void sendCancelEvent(MotionEvent e) {
		// A copy of the current event with action CANCEL goes to the children, so they drop the
		// gesture they were tracking; the copy is recycled right after.
		MotionEvent cancel = MotionEvent.obtain(e);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		mCancelSent = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		View content = getContentView();
		// When disabled, or without a header or content, touches pass straight through.
		if (!isEnabled() || content == null || mHeaderView == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = mLastY = e.getY();
			mUnderTouch = true;
			mPreventForHorizontal = false;
			mCancelSent = false;
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			// DOWN always reaches the children, but returning true keeps the rest of the gesture
			// coming here even if no child consumed it.
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			mLastY = e.getY();
			// The sideways test runs only while the header is hidden. Once the finger has moved
			// past touch slop and more sideways than vertically, the rest of the gesture goes to
			// the children untouched.
			if (mDisableWhenHorizontalMove && !mPreventForHorizontal && mOffset == 0) {
				float tx = Math.abs(e.getX() - mDownX);
				if (tx > mTouchSlop && tx > Math.abs(e.getY() - mDownY)) {
					mPreventForHorizontal = true;
				}
			}
			if (mPreventForHorizontal) {
				break;
			}
			// A pull starts only on a downward move from rest that the handler allows; once the
			// header shows, any move up or down adjusts it.
			boolean pullDown = dy > 0 && mOffset == 0 && mPtrHandler != null
					&& mPtrHandler.checkCanDoRefresh(this, content, mHeaderView);
			if (pullDown || mOffset > 0) {
				if (mStatus == PTR_STATUS_INIT) {
					mStatus = PTR_STATUS_PREPARE;
					for (PtrUIHandler h : mUIHandlers) {
						h.onUIRefreshPrepare(this);
					}
				}
				// Example: dy 10 gives move (int)(10 / 1.7) = 5; 5 × 1.7 = 8.5 is consumed, so
				// mLastY moves back 1.5 and that remainder joins the next move.
				int move = (int) (dy / RESISTANCE);
				mLastY -= dy - move * RESISTANCE;
				moveTo(mOffset + move);
				// The cancel is sent once per gesture, on the first move this view takes over.
				if (!mCancelSent) {
					sendCancelEvent(e);
				}
				// Returning without calling super means the children receive no moves while the
				// header is being pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUnderTouch = false;
			// With the header showing, onRelease settles it; otherwise onMoveEnd can reset a
			// PREPARE state whose pull was pushed back to 0.
			if (mOffset > 0) {
				onRelease();
			} else {
				onMoveEnd();
			}
			// The children already got a cancel, so this UP or CANCEL is not passed to them.
			if (mCancelSent) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This view's own size comes straight from the parent's specs; each child is then measured
		// against the same specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// autoRefresh 在首次布局前调用时头部高度为 0，布局后再露出头部
		if (mStatus == PTR_STATUS_LOADING && mOffset == 0 && !mUnderTouch && mAnimator == null) {
			mOffset = getHeaderHeight();
		}
		int left = getPaddingLeft();
		// The header's bottom edge meets the content's top, so at offset 0 the header lies
		// entirely above the visible area.
		int top = getPaddingTop() + mOffset;
		if (mHeaderView != null) {
			mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
					left + mHeaderView.getMeasuredWidth(), top);
		}
		View content = getContentView();
		if (content != null) {
			content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
		}
	}
}
