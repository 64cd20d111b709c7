/*
 * Turns touch events from registered views into horizontal flings, taps, long presses and cancels,
 * and forwards each one to the listener bound to the view where the touch began. onTouch records
 * the down position and a copy of the down event, then decides the gesture on release. A Handler
 * message scheduled at down delivers the long press. All touch state is shared across views, so
 * only one gesture is tracked at a time.
 */
package cn.beldavel.android.detector;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class QnGestureDetector implements View.OnTouchListener {

	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;
	private final Handler mHandler = new QnGestureHandler();
	public int flingXOffset = 50;
	public int downOffset = 10;
	public long longPressTime = 1000;
	public double xyFlingRate = 1;
	private boolean mInLongPress = false;
	private boolean mIsLongpressEnabled = true;
	List<QnOnGestureListener> mListeners = new ArrayList<QnGestureDetector.QnOnGestureListener>();
	List<View> mViews = new ArrayList<View>();

	/**
	 * Each view has one listener: adding a listener for a view that already has one replaces the
	 * older listener.
	 */
	public void addListener(QnOnGestureListener gestureListener) {
		if (mListeners.contains(gestureListener))
			return;
		if (mViews.contains(gestureListener.getView())) {
			for (QnOnGestureListener listener : mListeners) {
				if (listener.getView().equals(gestureListener.getView())) {
					mListeners.remove(listener);
					break;
				}
			}
			mViews.remove(gestureListener.getView());
		}
		mListeners.add(gestureListener);
		mViews.add(gestureListener.getView());
		gestureListener.getView().setOnTouchListener(this);
	}

	public void removeListener(QnOnGestureListener gestureListener) {
		gestureListener.getView().setOnTouchListener(null);
		mViews.remove(gestureListener.getView());
		mListeners.remove(gestureListener);
	}

	private View downTouchView = null;
	private MotionEvent downTouchEvent = null;
	private int downTouchX = 0;
	private int downTouchY = 0;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();
		boolean result = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downTouchView = view;
			downTouchX = touchX;
			downTouchY = touchY;
			if (downTouchEvent != null) {
				downTouchEvent.recycle();
			}
			// The down event is copied because the system may reuse the event it passes; the
			// previous copy is recycled first.
			downTouchEvent = MotionEvent.obtain(event);
			mInLongPress = false;
			if (mIsLongpressEnabled) {
				mHandler.removeMessages(LONG_PRESS);
				// The long press is due at the down time plus the tap and long-press timeouts, and
				// both times use the uptime clock that the Handler schedules on.
				mHandler.sendEmptyMessageAtTime(LONG_PRESS, downTouchEvent.getDownTime()
						+ TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			}
			result = true;
			break;
		case MotionEvent.ACTION_UP:
			mHandler.removeMessages(LONG_PRESS);
			if (downTouchView == null) {
				break;
			}
			double xyOffsets = Math.abs(downTouchX - touchX);
			double xyOffsetd = Math.abs(downTouchY - touchY);
			// A release that moved more vertically than horizontally (a ratio below xyFlingRate, 1
			// by default) is dropped; the test is skipped when there was no vertical movement.
			if (xyOffsetd != 0 && xyOffsets / xyOffsetd < xyFlingRate) {
				downTouchView = null;
				break;
			}
			double xOffset = downTouchX - touchX;
			// A down at x 100 and an up at x 180 give xOffset -80, past the 50 threshold, so a
			// fling is sent with velocityX 1; a leftward move gives -1. This check comes before
			// mInLongPress, so a fling still fires after a long press.
			if (xOffset >= flingXOffset || xOffset <= -flingXOffset) {
				result = onFling(downTouchView, downTouchEvent, event, xOffset < 0 ? 1 : -1, 0);
				downTouchView = null;
				break;
			}
			// Anything else counts as a tap only if it stayed within downOffset horizontally and
			// no long press fired.
			if (xOffset >= downOffset || xOffset <= -downOffset || mInLongPress) {
				downTouchView = null;
				break;
			}
			result = onDown(downTouchView, downTouchEvent);
			downTouchView = null;
			break;
		case MotionEvent.ACTION_MOVE:
			double dOffsets = Math.abs(downTouchX - touchX);
			double dOffsetd = Math.abs(downTouchY - touchY);
			// Moving beyond downOffset on either axis cancels the pending long press.
			if (dOffsets > downOffset || dOffsetd > downOffset) {
				mHandler.removeMessages(LONG_PRESS);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeMessages(LONG_PRESS);
			onCancel(downTouchView, downTouchEvent);
			break;
		}
		return result;
	}

	private class QnGestureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LONG_PRESS:
				// 长触屏事件
				if (downTouchView != null) {
					onLongPress(downTouchView, downTouchEvent);
				}
				break;
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	/**
	 * Each dispatch helper calls the first listener whose view equals the given one and returns
	 * its result, or false when no listener matches.
	 */
	private boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		for (QnOnGestureListener listener : mListeners) {
			if (listener.getView().equals(view)) {
				return listener.onFling(e1, e2, velocityX, velocityY);
			}
		}
		return false;
	}

	private boolean onDown(View view, MotionEvent e) {
		for (QnOnGestureListener listener : mListeners) {
			if (listener.getView().equals(view)) {
				return listener.onDown(e);
			}
		}
		return false;
	}

	private boolean onCancel(View view, MotionEvent e) {
		for (QnOnGestureListener listener : mListeners) {
			if (listener.getView().equals(view)) {
				return listener.onCancel(e);
			}
		}
		return false;
	}

	private void onLongPress(View view, MotionEvent e) {
		mHandler.removeMessages(TAP);
		mInLongPress = true;
		for (QnOnGestureListener listener : mListeners) {
			if (listener.getView().equals(view)) {
				listener.onLongPress(e);
				return;
			}
		}
		return;
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mIsLongpressEnabled = isLongpressEnabled;
	}

	public boolean isLongpressEnabled() {
		return mIsLongpressEnabled;
	}

	public interface QnOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY); // normal fling
		public boolean onDown(MotionEvent e); // normal touch down
		public boolean onCancel(MotionEvent e); // normal cancel
		public void onLongPress(MotionEvent e); // long press
		public View getView();
	}

	/**
	 * Every boolean callback returns false, so the gesture is reported as unhandled; the view
	 * given here is the one the listener binds to.
	 */
	public static class QnSimpleGestureListener implements QnOnGestureListener {
		private View view;

		public QnSimpleGestureListener(View view) {
			this.view = view;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onCancel(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public View getView() {
			return view;
		}
	}
}
