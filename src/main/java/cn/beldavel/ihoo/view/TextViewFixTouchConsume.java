/*
 * TextView that reports a touch as handled only when a ClickableSpan is under the finger, so
 * touches on plain text fall through to the parent, such as a list row. It works with the nested
 * LocalLinkMovementMethod, which sets the widget's linkHit flag when it finds a span. onTouchEvent
 * clears the flag, runs the normal handling, and returns the flag.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带可点击链接的 TextView：只在点中链接时消费触摸，点在普通文字上时交给列表行处理。
 * 需配合 LocalLinkMovementMethod 使用。
 */
public class TextViewFixTouchConsume extends TextView {
	/** 本次触摸是否点中了链接 */
	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared on every event, so only a span hit during this event can make it true.
		linkHit = false;
		// The superclass result is ignored; linkHit alone decides whether the event is consumed.
		super.onTouchEvent(event);
		return linkHit;
	}

	/**
	 * 只处理链接点击，不点中链接时不消费事件
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		/**
		 * Created lazily and shared by all widgets; it keeps no per-widget state.
		 */
		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only down and up are checked for links; other actions go straight to Touch.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// The touch point is converted to layout coordinates by removing padding and
				// adding the text's scroll.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				// Finds the character nearest the touch on that line; the spans covering that
				// offset count as hit.
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// The click fires on up; down only selects the span's range so the link
						// shows as highlighted.
						links[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					}
					// Plain TextViews still get link clicks, just without the flag.
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				}
				// A touch outside any link clears a highlight left from an earlier down.
				Selection.removeSelection(buffer);
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
