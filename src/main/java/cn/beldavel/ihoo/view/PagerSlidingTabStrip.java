/*
 * Tab strip for a ViewPager: a horizontally scrolling row with one TextView per adapter page,
 * built by notifyDataSetChanged. setViewPager replaces the pager's page listener with
 * PageListener, so callers must register their own listener through setOnPageChangeListener, which
 * receives every event forwarded. PageListener stores the scroll position and fraction that onDraw
 * uses to place the indicator, scrolls the strip to keep the current tab in view, and recolours
 * the selected tab. The pager must have an adapter before setViewPager is called, because the tabs
 * are built from it straight away.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;

/**
 * ViewPager 的标签栏：标签文字取自 PagerAdapter.getPageTitle，选中标签变色并在下方画指示条，
 * 标签放得下时平分宽度，放不下时可横向滚动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * currentPosition and currentPositionOffset follow the live scroll and place the indicator;
	 * selectedPosition decides text colour and changes only when a page is selected.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	/**
	 * The last scroll target is kept so that repeated scroll events with the same result skip
	 * scrollTo.
	 */
	private int lastScrollX = 0;

	/**
	 * Gap in pixels kept to the left of the current tab after the strip scrolls.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int tabPadding;
	private int textSize;
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.RED;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the tab row to at least the strip's width, so weighted tabs can
		// share leftover space. setWillNotDraw(false) makes sure onDraw runs for the indicator.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollOffset = ViewUtils.dip2px(52);
		indicatorHeight = ViewUtils.dip2px(2);
		tabPadding = ViewUtils.dip2px(12);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This overwrites any page listener already set on the pager.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 按适配器重建全部标签
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of the index is made for the click listener, which switches the pager
			// to this page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Each tab gets its text width plus an equal share of any leftover width. When the
			// texts are too wide to fit, the row grows beyond the strip and scrolls instead.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// New tabs need the current size and colours, because nothing else styles them.
		updateTabStyles();
	}

	/**
	 * 选中并高亮某个标签
	 */
	public void setCurrentTabIndex(int index) {
		// This changes only the highlight and the indicator; it neither moves the pager nor
		// scrolls the strip.
		selectedPosition = index;
		currentPosition = index;
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	/**
	 * 选中标签滚动后距左边的距离（px）
	 */
	public void setScrollOffset(int scrollOffsetPx) {
		this.scrollOffset = scrollOffsetPx;
		invalidate();
	}

	/**
	 * @param textColor 普通标签颜色
	 * @param selectedTextColor 选中标签和指示条颜色
	 */
	public void setTextColor(int textColor, int selectedTextColor) {
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Pixels are used because textSize is already converted from sp in the constructor, or
			// given in px through setTextSize.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		// Worked example: a tab left of 300 with an offset of 40 and a scrollOffset of 156 gives a
		// scroll of 184. Only position 0 with offset 0 skips the subtraction, so the first tab
		// sits flush left at scroll 0.
		int newScrollX = child.getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		// 滑动中指示条在当前和下一个标签之间按偏移插值
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			// Linear blend toward the next tab. With the current tab spanning 0 to 100, the next
			// spanning 100 to 250, and an offset of 0.4, the bar runs from 40 to 160.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		indicatorPaint.setColor(selectedTextColor);
		// The bar is indicatorHeight tall at the bottom edge. Tab left and right values are in
		// content coordinates, which match the scrolled canvas.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only the stored state changes here; the indicator moves on the invalidate below.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View child = tabsContainer.getChildAt(position);
			if (child != null) {
				// The pixel offset is the scrolled fraction of the current tab's width, so the
				// strip follows the finger smoothly.
				scrollToChild(position, (int) (positionOffset * child.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, the strip snaps to the settled page with no partial
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Text colour follows the selected page, which can change before the scroll animation
			// ends.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
