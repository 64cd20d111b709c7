package cn.beldavel.ihoo.view.ptr;

import android.view.View;

/**
 * 下拉刷新的业务回调：能否开始下拉、开始刷新
 */
public interface PtrHandler {

	/**
	 * 手指向下拉时询问是否可以开始下拉（通常是内容已滚动到顶部）
	 */
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/**
	 * 开始刷新；加载结束后调用 frame.refreshComplete()
	 */
	public void onRefreshBegin(PtrFrameLayout frame);
}
