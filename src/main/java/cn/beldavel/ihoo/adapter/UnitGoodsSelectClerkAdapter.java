/*
 * Binds a list of MqClerk entries to pick-list rows and hands the tapped clerk back to the screen
 * that opened the picker. getView inflates or recycles a row and caches its child views in
 * UnitClerkHolder. It then fills the face, name, worth label and description from clerk.moUser,
 * and marks the row whose id equals selectClerkId. A tap sets RESULT_OK with the clerk under the
 * "selectedClerk" extra and finishes the hosting Activity.
 */
package cn.beldavel.ihoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

public class UnitGoodsSelectClerkAdapter extends BaseAdapter{
	private Context context;
	private List<MqClerk> clerkList;
	/**
	 * Id of the clerk already chosen. When it is null, btnSelect keeps whatever state the layout
	 * gives it on every row.
	 */
	private Long selectClerkId;
	
	public UnitGoodsSelectClerkAdapter(Context context, List<MqClerk> clerkList, Long selectClerkId){
		this.context = context;
		this.clerkList = clerkList;
		this.selectClerkId = selectClerkId;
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
		View view = convertView;
		UnitClerkHolder holder = null;
		if (view == null) {
			view = ViewUtils.buildView(R.layout.unit_goods_select_clerk_item, context, parent);
			holder = new UnitClerkHolder();
			holder.rivFace = (RoundImageView)view.findViewById(R.id.rivFace);
			holder.tvName = (TextView)view.findViewById(R.id.tvName);
			holder.tvWorth = (TextView)view.findViewById(R.id.tvWorth);
			holder.tvDescription = (TextView)view.findViewById(R.id.tvDescription);
			holder.btnSelect = (Button)view.findViewById(R.id.btnSelect);
			view.setTag(holder);
		} else {
			holder = (UnitClerkHolder)view.getTag();
		}
		// Skips binding when the recycled view has no holder tag or the list entry is null, so the
		// row keeps whatever it showed last.
		if (holder == null || clerkList.get(position) == null) {
			return view;
		}
		final MqClerk clerk = clerkList.get(position);
		CommonUIUtils.refreshFaceS(clerk.moUser, holder.rivFace, context);
		CommonUIUtils.refreshNickName(clerk.moUser, holder.tvName);
		// A null worth shows the zero label instead of going through StringUtils.initDouble.
		// clerk.moUser is dereferenced here and above, so each clerk needs a user.
		holder.tvWorth.setText(clerk.moUser.worth != null?"身价 " + StringUtils.initDouble(clerk.moUser.worth) + "元" : "身价 0元");
		holder.tvDescription.setText(CommonUIUtils.getDescription(clerk.moUser.description));
		
		if (selectClerkId != null) {
			holder.btnSelect.setVisibility(View.VISIBLE);
			// Compares unboxed ids, so clerk.getId() must be non-null. For example, ids 7 and 7
			// get the selected icon, while 7 and 9 get the not-selected one.
			if (clerk.getId().longValue() == selectClerkId.longValue()) {
				holder.btnSelect.setBackgroundResource(R.drawable.ic_selected_s);
			} else {
				holder.btnSelect.setBackgroundResource(R.drawable.ic_not_selected_s);
			}
		
		}
		
		// A new listener is set on each bind, so a recycled row returns the clerk it now shows.
		// When context is not an Activity, the tap does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					Intent intent = new Intent();
		    		intent.putExtra("selectedClerk", clerk);
		    		((Activity)context).setResult(Activity.RESULT_OK, intent);
		    		((Activity)context).finish();
				}
			}
		});
		return view;
	}
	
	private class UnitClerkHolder{
		public RoundImageView rivFace;
		public TextView tvName;
		public TextView tvWorth;
		public TextView tvDescription;
		public Button btnSelect;
	}
}
