/*
 * Divider for a vertical RecyclerView. getItemOffsets reserves the divider's intrinsic height
 * above every item except the first, and onDraw paints the divider into that gap for each visible
 * child.
 */
package cn.beldavel.ihoo.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向RecyclerView的分割线: 在相邻两项之间画divider, 高度取divider的固有高度。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable divider;

	public DividerItemDecoration(Drawable divider) {
		this.divider = divider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// 第一项上方不留分割线
		if (parent.getChildAdapterPosition(view) > 0) {
			outRect.top = divider.getIntrinsicHeight();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Skips the first adapter item, and also children whose position is NO_POSITION (-1),
			// such as views being removed.
			if (parent.getChildAdapterPosition(child) <= 0) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Uses the top of the child's margin box plus its translation, so the divider follows
			// animating items. For example, top 100, margin 0 and a 2px divider draw from 98 to
			// 100.
			int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
			divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
			divider.draw(c);
		}
	}
}
