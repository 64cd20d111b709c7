/*
 * Lists clerks inside a dialog, one fixed-height row per MqClerk, showing nickname, position,
 * department and a glamour count. The adapter handles no clicks itself: each row carries its clerk
 * under R.id.tag_first and forwards clicks to the listener passed in.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

public class ClerkListAlertAdapter extends BaseAdapter {
	private List<MqClerk> clerkList;
	private Context context;
	private AlertDialog dialog;
	private View.OnClickListener listener;
	
	public ClerkListAlertAdapter(List<MqClerk> clerkList,Context context,
			AlertDialog dialog,View.OnClickListener listener){
		this.clerkList=clerkList;
		this.context=context;
		this.dialog=dialog;
		this.listener= listener;
	}
	
	@Override
	public int getCount() {
		return clerkList.size();
	}

	@Override
	public Object getItem(int position) {
		return clerkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClerkListAlertHolder holder= null;
		if(convertView == null){
			convertView= ViewUtils.buildView(R.layout.clerk_list_alert_row,context);
			holder= new ClerkListAlertHolder();
			
			// Rows span the full width and are 60 dp high; dip2px converts dp to pixels for the
			// screen density.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(60)));
			
			holder.tvName= (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPosition= (TextView) convertView.findViewById(R.id.tvPosition);
			holder.tvDepartment=(TextView) convertView.findViewById(R.id.tvDepartment);
			holder.tvGlamour= (TextView) convertView.findViewById(R.id.tvGlamour);
			convertView.setTag(holder);
		}else{
			holder= (ClerkListAlertHolder) convertView.getTag();
		}
		// A null list entry is returned without binding.
		if(holder == null || clerkList.get(position) == null)
			return convertView;
		
		MqClerk clerk= clerkList.get(position);
		CommonUIUtils.refreshNickName(clerk.moUser, holder.tvName);
		// The department view is capped at 80 dp before refreshClerkPosition fills both the
		// position and department views.
		holder.tvDepartment.setMaxWidth(ViewUtils.dip2px(80));
		CommonUIUtils.refreshClerkPosition(clerk, holder.tvPosition, holder.tvDepartment);
		// The label is a fixed prefix plus glamour's toString(), so glamour must be non-null.
		String glamourString = "魅力 "+clerk.glamour.toString();
		holder.tvGlamour.setText(glamourString);
		// The clerk is stored so the shared listener can tell which row was clicked; the listener
		// is set again on every bind.
		convertView.setTag(R.id.tag_first, clerk);
		convertView.setOnClickListener(listener);
		return convertView;
	}
	
	/**
	 * Holds the four text views looked up once per built row, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ClerkListAlertHolder{
		public TextView tvName;
		public TextView tvPosition;
		public TextView tvDepartment;
		public TextView tvGlamour;
	}

}
