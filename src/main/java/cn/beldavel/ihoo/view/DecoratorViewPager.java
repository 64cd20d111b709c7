/*
 * Keeps horizontal swipes inside this ViewPager when it sits in a scrolling parent. For each
 * gesture, dispatchTouchEvent switches whether the parent may intercept, so setNestedpParent must
 * be called before the first touch. Events then go on to normal ViewPager handling.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 一个能消除嵌套滑动冲突的ViewPager
 * 
 * 需要指定Parent(调用setNestedpParent(ViewGroup)方法)，水平滑动时由此ViewPager接管。
 * 
 */
public class DecoratorViewPager extends ViewPager {
	private float downX;
	private float downY;

	private ViewGroup parent;

	public DecoratorViewPager(Context context) {
		super(context);
	}
	
	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置ViewPager 的嵌套容器被嵌套后（水平滑动），需要由此ViewPager接管时设置。 注意：调用该方法后，父容器失去其水平拦截的能力。
	 * 
	 * @param parent
	 *            待接管的父容器
	 */
	public void setNestedpParent(ViewGroup parent) {
		this.parent = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Blocking the parent at the down event stops it from taking the gesture before its
			// direction is known.
			parent.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares the distance from the down point on each axis. With dx 30 and dy 10 the
			// pager keeps the gesture; with dx 5 and dy 20 the parent may intercept to scroll
			// vertically.
			if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
				parent.requestDisallowInterceptTouchEvent(true);
			} else {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Gives interception back to the parent so its next gesture is unaffected.
			parent.requestDisallowInterceptTouchEvent(false);
			break;
		}

		return super.dispatchTouchEvent(event);
	}
}
