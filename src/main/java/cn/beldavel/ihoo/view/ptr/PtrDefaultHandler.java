/*
 * A PtrHandler that allows a pull only when the content cannot scroll further up; subclasses still
 * supply onRefreshBegin.
 */
package cn.beldavel.ihoo.view.ptr;

import android.view.View;

/**
 * 默认的下拉判断：内容滚动到顶部时才可下拉
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	/**
	 * 内容已在顶部（不能再向上滚动）时返回 true
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		// A negative direction asks about scrolling toward the top.
		return !content.canScrollVertically(-1);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
