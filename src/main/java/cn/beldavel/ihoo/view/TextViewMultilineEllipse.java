/*
 * Draws wrapped text through a StaticLayout and, when the text needs more lines than maxLines,
 * replaces the last shown line with as much text as fits plus the ellipsis string. onMeasure
 * builds the layout, the number of lines to draw and the truncated last line, and onDraw only
 * reads them, so nothing is drawn until a measure pass has run. The setters that can change line
 * breaks call requestLayout, so the layout is rebuilt before the next draw.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 多行文字，超过最大行数时在最后一行末尾显示自定义省略符
 */
public class TextViewMultilineEllipse extends View {
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private String text = "";
	private String ellipsis = "...";
	/** 小于等于 0 表示不限行数 */
	private int maxLines = 0;

	private StaticLayout layout;
	private int drawLines;
	/** 被截断时的最后一行（已带省略符），未截断时为 null */
	private String lastLine;

	public TextViewMultilineEllipse(Context context) {
		this(context, null);
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		// The default is 14 scaled pixels, so it follows the user's font scale; for example,
		// scaledDensity 2 gives 28 px.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	public void setEllipsis(String ellipsis) {
		this.ellipsis = ellipsis;
		requestLayout();
		invalidate();
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * @param size 字号（px）
	 */
	public void setTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingH = getPaddingLeft() + getPaddingRight();
		// This is the text's width on a single unbroken line, rounded up, plus horizontal padding.
		// It is used when the parent lets the view choose its own width.
		int desired = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + paddingH;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width;
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			width = Math.min(desired, widthSize);
			break;
		default:
			width = desired;
		}
		// Clamped to zero so that padding wider than the view never gives StaticLayout a negative
		// width.
		int contentWidth = Math.max(0, width - paddingH);
		layout = new StaticLayout(text, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		int lines = layout.getLineCount();
		// Example: 5 layout lines with maxLines 3 gives drawLines 3 and a truncated last line;
		// maxLines 0 draws all 5.
		drawLines = maxLines > 0 ? Math.min(lines, maxLines) : lines;
		lastLine = null;
		if (lines > drawLines) {
			// 最后一行尽量多放文字，留出省略符的宽度
			int start = layout.getLineStart(drawLines - 1);
			// The ellipsis width is reserved first. If the ellipsis is wider than the content,
			// breakText gets 0 and the last line is only the ellipsis.
			float avail = contentWidth - paint.measureText(ellipsis);
			int count = paint.breakText(text, start, layout.getLineEnd(drawLines - 1), true, Math.max(0, avail), null);
			// Line breaks inside the slice are dropped so the ellipsis follows the visible text on
			// one drawn run.
			lastLine = text.substring(start, start + count).replace("\n", "") + ellipsis;
		}
		// Height stops at the top of the first undrawn line, so hidden lines take no space;
		// resolveSize then fits it to the height spec.
		int height = layout.getLineTop(drawLines) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (layout == null) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		int lines = lastLine == null ? drawLines : drawLines - 1;
		// When truncated, the clip ends above the last shown line, so layout.draw paints only the
		// full lines.
		canvas.clipRect(0, 0, layout.getWidth(), layout.getLineTop(lines));
		layout.draw(canvas);
		canvas.restore();
		if (lastLine != null) {
			// This runs after restore, so the padding is added by hand at the same baseline the
			// layout would have used.
			canvas.drawText(lastLine, getPaddingLeft(),
					getPaddingTop() + layout.getLineBaseline(drawLines - 1), paint);
		}
	}
}
