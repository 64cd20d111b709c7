/*
 * RadioButton that draws a red circle after its normal drawing. When badgeCount is above 0 it
 * draws a larger circle with the count in white; otherwise, when showRedPoint is set, it draws a
 * small dot. Both setters store the state and call invalidate so the button redraws.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.beldavel.android.util.ViewUtils;

/**
 * 底部菜单按钮：图标右上角显示数字角标，或没有数字时显示红点
 */
public class BadgeRadioButton extends RadioButton {
	private int badgeCount = 0;
	private boolean showRedPoint = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BadgeRadioButton(Context context) {
		super(context);
	}

	public BadgeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param count 角标数字，0 表示不显示
	 */
	public void setBadgeText(int count) {
		badgeCount = count;
		invalidate();
	}

	public boolean isShowRedPoint() {
		return showRedPoint;
	}

	public void setShowRedPoint(boolean show) {
		showRedPoint = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeCount <= 0 && !showRedPoint) {
			return;
		}
		// 角标中心在顶部图标的右上角，没有顶部图标时在按钮右上方
		Drawable top = getCompoundDrawables()[1];
		// With a 48px-wide top icon on a 200px button, cx = 100 + 24 = 124; with no icon, cx = 100
		// + 50 = 150.
		float cx = getWidth() / 2f + (top != null ? top.getBounds().width() / 2f : getWidth() / 4f);
		// The radius is 8dp for a number and 4dp for a plain dot.
		float radius = badgeCount > 0 ? ViewUtils.dip2px(8) : ViewUtils.dip2px(4);
		// Places the top of the circle at the top padding.
		float cy = getPaddingTop() + radius;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);
		if (badgeCount > 0) {
			// Counts over 99 show as "99+".
			String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
			paint.setColor(Color.WHITE);
			// Three-character text is drawn at the radius size; shorter text at 1.3 times the
			// radius.
			paint.setTextSize(text.length() > 2 ? radius : radius * 1.3f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Subtracting half of descent plus ascent centres the glyphs vertically on cy.
			canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
