/*
 * Base class for list adapters that use one layout for every row. getView gets a
 * CommonSimpleHolder for the position, reusing convertView when one is given, then calls the
 * subclass's convert to bind the item, and returns the holder's view. datas is held by reference,
 * so changes made by the caller appear after notifyDataSetChanged.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表Adapter: 每行用同一个布局, 行视图由CommonSimpleHolder复用,
 * 子类只需在convert中把数据填到holder上。调用方改动datas后调用notifyDataSetChanged即可。
 */
public abstract class CommonSimpleAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonSimpleAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonSimpleHolder holder = CommonSimpleHolder.get(context, position, layoutId, convertView, parent);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** 把item填到holder对应的行视图上 */
	public abstract void convert(CommonSimpleHolder holder, T item);
}
