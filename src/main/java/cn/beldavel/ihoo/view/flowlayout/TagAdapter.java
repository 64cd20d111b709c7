/*
 * Supplies the data and per-item views that TagFlowLayout turns into its children. The layout
 * registers itself through setLayout, so notifyDataChanged can ask it to rebuild every tag.
 */
package cn.beldavel.ihoo.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的适配器：每个数据项生成一个标签 View
 */
public abstract class TagAdapter<T> {
	private List<T> mTagDatas;
	/** 使用本适配器的布局，notifyDataChanged 时重建 */
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	void setLayout(TagFlowLayout layout) {
		mLayout = layout;
	}

	public int getCount() {
		// A null list counts as empty.
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	/**
	 * 数据变化后重建布局里的全部标签
	 */
	public void notifyDataChanged() {
		if (mLayout != null) {
			mLayout.changeAdapter();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
