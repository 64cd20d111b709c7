/*
 * Renders a status row by handing the MoStatus from the item to a StatusItemView in an inflated
 * layout. On every bind the view receives the context, this type object and the item, so a
 * recycled row shows the current status.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.commonView.StatusItemView;
import cn.beldavel.ihquan.entity.MqCustomUi;

public class IndexItemTypeStatus extends BaseIndexItemType {

	
	private Context context;
	
	private StatusHolder initLayout(View view, Context context, MqCustomUi mqCustomUi){
		StatusHolder holder = new StatusHolder();
		holder.statusItemView = (StatusItemView) view.findViewById(R.id.statusItemView);
		return holder;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		this.context = context;
		StatusHolder holder = null;
		View rootView = null;
		if(convertView == null){
			rootView = ViewUtils.buildView(R.layout.index_type_status_item, parent);
			holder = initLayout(rootView, context, mqCustomUi);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (StatusHolder) rootView.getTag();
		}
		if(holder == null)
			return rootView;
		MoStatus moStatus = (MoStatus) indexItem.object;
		// Context and this object are passed before initData, so both are in place while the view
		// binds the status.
		holder.statusItemView.setContext(context);
		holder.statusItemView.setBaseIndexItemType(this);
		holder.statusItemView.initData(moStatus, indexItem);
		return rootView;
	}

	@Override
	public void onClickItem(BaseDomain baseDomain, String refreshUrl) {
		super.onClickItem(baseDomain, refreshUrl);
	}
	
	private static class StatusHolder{
		public StatusItemView statusItemView;
	}
	
}
