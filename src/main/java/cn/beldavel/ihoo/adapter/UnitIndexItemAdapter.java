/*
 * Lists IndexItem entries and hands each row's creation and binding to the handler that
 * IndexItemType.getNewInstance builds for the item's type, passing context and mqCustomUi through.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.ihoo.enums.IndexItemType;
import cn.beldavel.ihoo.indexItem.IndexItem;
import cn.beldavel.ihquan.entity.MqCustomUi;

import java.util.List;

public class UnitIndexItemAdapter extends BaseAdapter{
	private Context context;
	private MqCustomUi mqCustomUi;
	private List<IndexItem> list;
	
	public UnitIndexItemAdapter(Context context, List<IndexItem> list, MqCustomUi mqCustomUi) {
		this.context = context;
		this.list = list;
		this.mqCustomUi = mqCustomUi;
	}
	
	@Override
	public int getItemViewType(int position) {
		return list.get(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to lie between 0 and this count minus one, so every
		// IndexItem.type must be between 0 and 27.
		return 28;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexItem indexItem = list.get(position);
		if (indexItem == null) return convertView;
		// A fresh handler is built on each call and convertView is passed on to it, so reusing the
		// row is left to the handler.
		return IndexItemType.getNewInstance(indexItem.type).getView(position, convertView, parent, indexItem, context, mqCustomUi);
	}
}
