// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout; com.daimajia.swipe:library not served): a small working swipe row.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The last child is the surface; the others are bottom views, one per drag edge (addDrag, or by
 * default the child before the surface on the right edge). Opening slides the surface away from
 * the edge by the bottom view's size; in PullOut mode the bottom view slides in with it. A
 * horizontal (or vertical, for Top/Bottom) drag past half the bottom view opens on release.
 */
public class SwipeLayout extends FrameLayout {
	public enum DragEdge {
		Left, Top, Right, Bottom
	}

	public enum ShowMode {
		LayDown, PullOut
	}

	public enum Status {
		Middle, Open, Close
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private ShowMode showMode = ShowMode.PullOut;
	private DragEdge currentDragEdge = DragEdge.Right;
	private Map<DragEdge, View> dragEdges = new LinkedHashMap<DragEdge, View>();
	private List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private DoubleClickListener doubleClickListener;
	private Status status = Status.Close;
	/** Surface offset along the drag axis: 0 closed, +/- bottom size open. */
	private float offset = 0;
	private float downX, downY, dragStartOffset;
	private boolean dragging;
	private int touchSlop;
	private GestureDetector gestureDetector;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickListener != null) {
					View surface = getSurfaceView();
					boolean onSurface = surface != null && e.getX() >= surface.getLeft() + surface.getTranslationX()
							&& e.getX() < surface.getRight() + surface.getTranslationX();
					doubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
				}
				return true;
			}
		});
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		requestLayout();
	}

	public void addDrag(DragEdge dragEdge, View child) {
		dragEdges.put(dragEdge, child);
		currentDragEdge = dragEdge;
		requestLayout();
	}

	public void addSwipeListener(SwipeListener l) {
		swipeListeners.add(l);
	}

	public void removeSwipeListener(SwipeListener l) {
		swipeListeners.remove(l);
	}

	public void setOnDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

	public Status getOpenStatus() {
		return status;
	}

	public View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	public View getCurrentBottomView() {
		View bottom = dragEdges.get(currentDragEdge);
		if (bottom == null && getChildCount() > 1) {
			bottom = getChildAt(getChildCount() - 2);
		}
		return bottom;
	}

	public void open() {
		open(true, true);
	}

	public void open(boolean smooth) {
		open(smooth, true);
	}

	/** Moves are immediate; notify false moves without telling the listeners. */
	public void open(boolean smooth, boolean notify) {
		moveTo(openOffset(), Status.Open, notify);
	}

	public void close() {
		close(true, true);
	}

	public void close(boolean smooth) {
		close(smooth, true);
	}

	public void close(boolean smooth, boolean notify) {
		moveTo(0, Status.Close, notify);
	}

	private boolean isHorizontal() {
		return currentDragEdge == DragEdge.Left || currentDragEdge == DragEdge.Right;
	}

	/** Surface offset when fully open; 0 until the bottom view has been laid out. */
	private float openOffset() {
		View bottom = getCurrentBottomView();
		if (bottom == null) {
			return 0;
		}
		int size = isHorizontal() ? bottom.getWidth() : bottom.getHeight();
		return currentDragEdge == DragEdge.Left || currentDragEdge == DragEdge.Top ? size : -size;
	}

	/**
	 * Leaving Close fires onStartOpen, leaving Open fires onStartClose; reaching Open or Close
	 * fires onOpen or onClose. Every move fires onUpdate.
	 */
	private void moveTo(float newOffset, Status target, boolean notify) {
		Status before = status;
		if (newOffset == offset && target == before) {
			return;
		}
		List<SwipeListener> listeners = notify ? new ArrayList<SwipeListener>(swipeListeners) : new ArrayList<SwipeListener>();
		if (before != Status.Middle && target != before) {
			for (SwipeListener l : listeners) {
				if (before == Status.Close) {
					l.onStartOpen(this);
				} else {
					l.onStartClose(this);
				}
			}
		}
		offset = newOffset;
		status = target;
		applyOffset();
		for (SwipeListener l : listeners) {
			l.onUpdate(this, isHorizontal() ? (int) offset : 0, isHorizontal() ? 0 : (int) offset);
			if (target != before && target == Status.Open) {
				l.onOpen(this);
			} else if (target != before && target == Status.Close) {
				l.onClose(this);
			}
		}
	}

	private void applyOffset() {
		View surface = getSurfaceView();
		View bottom = getCurrentBottomView();
		if (surface == null) {
			return;
		}
		if (isHorizontal()) {
			surface.setTranslationX(offset);
		} else {
			surface.setTranslationY(offset);
		}
		if (bottom != null && bottom != surface) {
			// PullOut: the bottom view starts just outside the edge and follows the surface.
			float bottomOffset = showMode == ShowMode.PullOut ? offset - openOffset() : 0;
			if (isHorizontal()) {
				bottom.setTranslationX(bottomOffset);
			} else {
				bottom.setTranslationY(bottomOffset);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left, height = bottom - top;
		for (Map.Entry<DragEdge, View> e : dragEdges.entrySet()) {
			View v = e.getValue();
			if (v == null) {
				continue;
			}
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
			int l = e.getKey() == DragEdge.Right ? width - w : 0;
			int t = e.getKey() == DragEdge.Bottom ? height - h : 0;
			v.layout(l, t, l + w, t + h);
		}
		if (status == Status.Open) {
			offset = openOffset();
		}
		applyOffset();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragStartOffset = offset;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX, dy = ev.getY() - downY;
				float along = isHorizontal() ? dx : dy, across = isHorizontal() ? dy : dx;
				if (Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across)) {
					dragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragStartOffset = offset;
				return true;
			case MotionEvent.ACTION_MOVE:
				float open = openOffset();
				float moved = dragStartOffset + (isHorizontal() ? ev.getX() - downX : ev.getY() - downY);
				// Kept between closed (0) and fully open.
				moved = open < 0 ? Math.max(open, Math.min(0, moved)) : Math.min(open, Math.max(0, moved));
				moveTo(moved, moved == 0 ? Status.Close : moved == open ? Status.Open : Status.Middle, true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
					// Velocities are always passed as 0, where the library passes the real release
					// velocity.
					l.onHandRelease(this, 0, 0);
				}
				// Only distance decides: past half the bottom view opens, otherwise it closes,
				// whereas the library also opens or closes on a fast enough fling. E.g. with a
				// right-edge bottom view 200 wide, an offset of -120 opens and -80 closes.
				if (Math.abs(offset) > Math.abs(openOffset()) / 2) {
					open();
				} else {
					close();
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
