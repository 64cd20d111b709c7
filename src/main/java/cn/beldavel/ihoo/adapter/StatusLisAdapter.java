/*
 * Shows a list of statuses, each in a row inflated from index_type_status_item that holds one
 * StatusItemView. The row's holder caches that view, and every bind sets the context, the shared
 * click listener when one was given, and then the status data.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.commonView.StatusItemView;

import java.util.List;

public class StatusLisAdapter extends BaseAdapter {

	public static final int TYPE_USER_STATUS = 1;
	
	public static final int TYPE_SHOP_STATUS = 2;
	
	public static final int TYPE_MY_STATUS = 3;
	
	public static final int TYPE_GOODS_STATUS = 4;
	
	private Context context;

	private List<MoStatus> statusList;

	private OnClickListener onClickListener;


	public StatusLisAdapter(Context context, List<MoStatus> statusList, OnClickListener onClickListener) {
		this.context = context;
		this.statusList = statusList;
		this.onClickListener = onClickListener;

	}
	@Override
	public int getCount() {
		return statusList.size();
	}

	@Override
	public Object getItem(int position) {
		return statusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusListHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.index_type_status_item, this.context, parent);
			holder = new StatusListHolder();
			holder.statusItemView = (StatusItemView) convertView.findViewById(R.id.statusItemView);
			convertView.setTag(holder);
		} else {
			holder = (StatusListHolder) convertView.getTag();
		}
		// The holder is null only if a convertView without a tag is passed in; it is returned
		// without binding.
		if (holder == null)
			return convertView;
		MoStatus status = statusList.get(position);
		holder.statusItemView.setContext(context);
		// A null listener leaves a recycled item view with whatever listener it already had.
		if (onClickListener != null)
			holder.statusItemView.setOnClicklistener(onClickListener);
		holder.statusItemView.initData(status,null);

		return convertView;
	}
	
	public class StatusListHolder {

		public StatusItemView statusItemView;

	}
	
}
