/*
 * A FlowLayout whose children all come from a TagAdapter. setAdapter links the two and rebuilds,
 * and each data change removes every child and adds one fresh view per item in adapter order.
 */
package cn.beldavel.ihoo.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签流式布局：按 TagAdapter 每项生成一个子 View
 */
public class TagFlowLayout extends FlowLayout {
	private TagAdapter mTagAdapter;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		mTagAdapter.setLayout(this);
		changeAdapter();
	}

	@SuppressWarnings("unchecked")
	void changeAdapter() {
		removeAllViews();
		for (int i = 0; i < mTagAdapter.getCount(); i++) {
			addView(mTagAdapter.getView(this, i, mTagAdapter.getItem(i)));
		}
	}
}
