/*
 * Binds the "more" row, which reuses a RelativeLayout inflated from index_type_more_item. When the
 * IndexItem carries its own click listener, that listener is attached to the row, and the
 * MqIndexItem is stored under tag_object so the listener can read which entry was tapped. A null
 * object leaves the row as it is.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqIndexItem;

/**
 * 更多视图
 *
 */
public class IndexItemTypeMore extends BaseIndexItemType {
	/**
	 * Each getView call overwrites these three fields with its latest arguments.
	 */
	private Context context;
	private MqCustomUi mqCustomUi;
	private IndexItem item;

	/**
	 * 初始化布局
	 */
	private MoreHolder initLayout(View contentView){
		MoreHolder holder = new MoreHolder();
		holder.rlMoer = (RelativeLayout) contentView;
		return  holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
						final IndexItem item, Context context, MqCustomUi customUi) {
		this.context = context;
		this.mqCustomUi = customUi;
		this.item = item;
		MoreHolder holder;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_more_item, parent);
			holder = initLayout(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MoreHolder) convertView.getTag();
		}
		
		if (holder == null) {
			return convertView;
		}
		
		MqIndexItem mqMore = (MqIndexItem)item.object;
		
		if (mqMore==null) {
			return convertView;
		}

		// The click behaviour comes from the item, not from this class.
		if (item.onClickListener!=null) {
			convertView.setTag(R.id.tag_object,mqMore);
			convertView.setOnClickListener(item.onClickListener);
		}
		return convertView;
	}

	/**
	 * 视图管理类
	 */
	private class MoreHolder{
		public RelativeLayout rlMoer;
	}


	
}
