/*
 * Passes both constructors through to the cube library's header-and-footer GridView without adding
 * behaviour, so the same type can be used from this package.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 支持头部和底部的 GridView（addFooterView / removeFooterView 等由 in.srain.cube 的同名控件提供），
 * 放在本包里供 PullToRefreshAndMoreGridView 继承
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
