/*
 * Fills a dialog's list with member types, one name per row, and a row click opens
 * UserApplyMemberActivity for that type and then closes the dialog. The clerk and unit name given
 * to the constructor are shared by every row and go into each launch intent.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UserApplyMemberActivity;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqMemberType;

import java.util.List;

/**对话框中会员类列表适配器
 */
public class DialogSelectMemberTypeAdapter extends BaseAdapter {

	private Context context;

	private List<MqMemberType> typeList;

	private MqClerk clerk;
	
	private String unitName;
	
	/**
	 * Dismissed after a row starts the activity; it may be null, in which case nothing is closed.
	 */
	private AlertDialog alertDialog;

	/**
	 * 带初始化参数的构造函数
	 * 
	 * @param context
	 * @param typeList
	 */
	public DialogSelectMemberTypeAdapter(Context context,AlertDialog alertDialog, List<MqMemberType> typeList, MqClerk clerk, String unitName) {
		this.context = context;
		this.typeList = typeList;
		this.clerk = clerk;
		this.unitName = unitName;
		this.alertDialog = alertDialog;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClerkHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.common_dialogn_alert_item, context);
			// Rows get full width and a fixed height of 64 dip, converted to pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(64.0F)));
			holder = new ClerkHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ClerkHolder) convertView.getTag();
		}
		// A null entry returns the row as built or recycled, without setting its text or its click
		// listener.
		if (holder == null || typeList.get(position) == null) {
			return convertView;
		}
		final MqMemberType type = typeList.get(position);
		holder.tvName.setText(type.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(context, UserApplyMemberActivity.class);
				// With a unit name, the whole type goes as "data" after unitName is written onto
				// the list's own entry, so that change stays on the object; otherwise only its id
				// goes as "memberTypeId".
				if(StringUtils.stringIsNotEmpty(unitName)){
					type.unitName = unitName;
					intent.putExtra("data", type);
				}else{
					intent.putExtra("memberTypeId", type.getId());
				}
				intent.putExtra("clerk", clerk);
				context.startActivity(intent);
				
				if(alertDialog != null && alertDialog.isShowing())
					alertDialog.dismiss();
			}
		});
		
		return convertView;
	}

	private class ClerkHolder {

		public TextView tvName;

	}

}
