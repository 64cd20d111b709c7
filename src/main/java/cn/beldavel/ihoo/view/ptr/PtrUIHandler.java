package cn.beldavel.ihoo.view.ptr;

/**
 * 下拉刷新头部的界面回调，由 PtrFrameLayout 在状态和位置变化时调用
 */
public interface PtrUIHandler {

	/** 头部完全收起，回到初始状态 */
	public void onUIReset(PtrFrameLayout frame);

	/** 开始下拉 */
	public void onUIRefreshPrepare(PtrFrameLayout frame);

	/** 开始刷新 */
	public void onUIRefreshBegin(PtrFrameLayout frame);

	/** 刷新结束，头部开始收起 */
	public void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * 头部位置变化
	 * @param currentOffset 头部露出的高度（px）
	 */
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentOffset);
}
