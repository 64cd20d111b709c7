/*
 * ListView that reports its full content height so it can sit inside a scroll container without
 * being clipped.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 嵌套在scrollView中的listView重测
 * 
 */
public class SCListView extends ListView {
	public SCListView(Context context) {
		super(context);
	}

	public SCListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// AT_MOST with a huge bound lets ListView measure every row; the shift keeps the size out
		// of MeasureSpec's two mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
