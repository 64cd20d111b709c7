/*
 * ScrollView that leaves mostly horizontal drags to its children and notifies a callback when
 * scrolled to the bottom.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {

	/** 记录以前位置，解决冲突 **/
	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 解决与listview的冲突
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Distances build up from ACTION_DOWN; e.g. moves of (10,2) then (5,1) give 15 against
			// 3, so the event is not intercepted and the child keeps the gesture.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 滚动刷新,处理功能
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滚动到底部时通知回调
		if ((t + getHeight()) >= computeVerticalScrollRange()) {
			if (callback != null)
				callback.updateData();
		}
	}

	private ScrolloviewCallback callback;

	public void setScrolloviewCallback(ScrolloviewCallback callback) {
		this.callback = callback;
	}

	public interface ScrolloviewCallback {
		void updateData();
	}
}
