/*
 * Draws text cut to maxLines lines with a trailing "...", doing the truncation itself instead of
 * using TextView's built-in ellipsizing. onTextChanged keeps the full text and marks the view
 * stale. The next onDraw rebuilds the shortened string with measuring layouts, puts it in without
 * treating it as new text, and tells listeners when the cut state changes. An optional
 * SpannableText hook can turn the shortened string into styled text before it is shown.
 */
package cn.beldavel.ihoo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizeText extends TextView {

	private static final String ELLIPSIS = "...";

	/**
	 * Set while resetText writes the shortened text, so onTextChanged does not take that text as
	 * the new full text.
	 */
	private boolean programmaticChange;
	private String fullText;
	private boolean isStale;
	private int maxLines;
	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;
	private SpannableText text;
	/**
	 * Interface definition for a callback to be invoked when the ellipsized state changes.
	 */
	public interface EllipsizeListener {

		/**
		 * Called when the ellipsized state of the text is changed.
		 * 
		 * @param isEllipsized
		 *            <code>true</code> if a text is being ellipsized, otherwise
		 *            <code>false</code>.
		 */
		void ellipsizeStateChanged(boolean isEllipsized);

	}
	public interface SpannableText {
		/*** 重写里边的方法进行设置spannable文本*/
		SpannableString setSpannable(String tvText);
	}

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private boolean isEllipsized;

	public EllipsizeText(Context context) {
		super(context);

		maxLines = 2;
	}

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This field has no initializer, so a value that setMaxLines stored while the superclass
		// constructor read attrs is kept; only when none was stored does the default of 2 apply.
		if (maxLines == 0) {
			maxLines = 2;
		}
	}

	public EllipsizeText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		maxLines = 2;
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	/**
	 * Ignored so callers cannot add the built-in truncation on top of this one.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt ellipsis) {
		// Ellipsizing is done by this view itself
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);

		maxLines = maxlines;
		isStale = true;
	}

	@SuppressLint("Override")
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		// Stored so createWorkingLayout measures with the same spacing as the text on screen.
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;

		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);

		if (!programmaticChange) {
			fullText = text.toString();
			isStale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			// Truncation waits until drawing, when the view width that createWorkingLayout relies
			// on has been set.
			super.setEllipsize(null);
			resetText();
		}

		super.onDraw(canvas);
	}

	private void resetText() {
		int maxLines = getMaxLines();
		String workingText = fullText;
		boolean ellipsized = false;

		// A maxLines of -1 turns truncation off and the full text is shown.
		if (maxLines != -1) {
			Layout layout = createWorkingLayout(workingText);

			if (layout.getLineCount() > maxLines) {
				// Example with maxLines 2 and the second line ending at index 40: the text is cut
				// to 37 characters to leave room for "...". Whole words are then dropped from the
				// end until the text plus "..." fits in 2 lines. If no space is left, the loop
				// stops and the current text is used.
				workingText = fullText.substring(0, Math.max(0, layout.getLineEnd(maxLines - 1)-ELLIPSIS.length())).trim();
				while (createWorkingLayout(workingText + ELLIPSIS)
						.getLineCount() > maxLines) {
					int lastSpace = workingText.lastIndexOf(' ');
					if (lastSpace == -1) {
						break;
					}
					workingText = workingText.substring(0, lastSpace);
				}
				workingText = workingText + ELLIPSIS;
				ellipsized = true;
			}
		}

		// setText runs only when the result differs from the current text.
		if (!workingText.equals(getText())) {
			programmaticChange = true;
			try {
				if(text!=null){
					setText(text.setSpannable(workingText));
				}else{
					setText(workingText);
				}
				
			} finally {
				programmaticChange = false;
			}
		}
		isStale = false;

		// Listeners hear only real changes of state, not every redraw.
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}
	

	private Layout createWorkingLayout(String workingText) {
		return new StaticLayout(workingText, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
	}
	public void setSpannableText(SpannableText text){
		this.text=text;
	}
}
