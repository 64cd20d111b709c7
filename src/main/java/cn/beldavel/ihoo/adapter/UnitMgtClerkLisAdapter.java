/*
 * Lists a shop's clerks, one row each, showing face, nickname, worth, a level label and a status
 * mark. Tapping a row opens that clerk's management profile by id. A clerk who is neither disabled
 * nor frozen and still has an initial password also gets a side button, which opens an assignment
 * dialog with the user's sn and that password. Rows are reused, so setClerkView first hides every
 * optional widget and then shows only the ones the clerk's level and status call for.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.List;

public class UnitMgtClerkLisAdapter extends BaseAdapter {

	private Context context;
	
	private List<MqClerk> clerkList;

	public UnitMgtClerkLisAdapter(Context context,
			List<MqClerk> clerkList) {
		super();
		this.context = context;
		this.clerkList = clerkList;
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
		ShopClerkHolder shopClerkHolder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(
					R.layout.unit_mgt_clerk_list_row, context, parent);
			shopClerkHolder = new ShopClerkHolder();
			shopClerkHolder.rivFace = (RoundImageView) convertView
					.findViewById(R.id.rivFace);
			shopClerkHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			shopClerkHolder.tvLevel = (TextView) convertView
					.findViewById(R.id.tvLevel);
			shopClerkHolder.tvWorth = (TextView) convertView
					.findViewById(R.id.tvWorth);
			shopClerkHolder.btnRight = (Button) convertView
					.findViewById(R.id.btnRight);
			shopClerkHolder.ivStatus = (ImageView) convertView
					.findViewById(R.id.ivStatus);
			convertView.setTag(shopClerkHolder);
		} else {
			shopClerkHolder = (ShopClerkHolder) convertView.getTag();
		}
		// A null clerk entry leaves the row as it came, with no binding and no new click listener.
		if (shopClerkHolder == null || clerkList.get(position) == null) {
			return convertView;
		}

		final MqClerk clerk = clerkList.get(position);

		setClerkView(shopClerkHolder, clerk);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showMgtClerkProfile(context, clerk.getId());
			}
		});
		
		return convertView;
	}

	/**
	 * Requires clerk.moUser and clerk.status to be non-null, since both are dereferenced without
	 * checks.
	 */
	private void setClerkView(ShopClerkHolder shopClerkHolder,
			final MqClerk clerk) {
		shopClerkHolder.rivFace.setImageBitmap(null);
		CommonUIUtils.refreshFaceS(clerk.moUser, shopClerkHolder.rivFace, context);
		CommonUIUtils.refreshNickName(clerk.moUser, shopClerkHolder.tvName);
		// A null worth is shown as zero; any other value is formatted by StringUtils.initDouble.
		shopClerkHolder.tvWorth.setText(clerk.moUser.worth != null ? "身价 "
				+ StringUtils.initDouble(clerk.moUser.worth) + "元" : "身价 0元");
		// This reset comes first so a recycled row keeps no label, status icon or button from the
		// clerk it showed before.
		shopClerkHolder.tvLevel.setVisibility(View.GONE);
		shopClerkHolder.btnRight.setVisibility(View.GONE);
		shopClerkHolder.ivStatus.setVisibility(View.GONE);
		shopClerkHolder.tvLevel.setTextColor(Color.parseColor("#999999"));
		// Admins and managers always show their label. A plain clerk shows one only once their
		// status is no longer never-used.
		if (clerk.level == MqClerkService.LEVEL_ADMIN) {
			shopClerkHolder.tvLevel.setVisibility(View.VISIBLE);
			shopClerkHolder.tvLevel.setText(R.string.unit_mgt_clerk_list_level1);
		} else if (clerk.level == MqClerkService.LEVEL_MANAGER) {
			shopClerkHolder.tvLevel.setVisibility(View.VISIBLE);
			shopClerkHolder.tvLevel.setText(R.string.unit_mgt_clerk_list_level2);
		} else if (clerk.level == MqClerkService.LEVEL_CLERK && !clerk.status.equals(MqClerkService.STATUS_NEVER_USED)) {
			shopClerkHolder.tvLevel.setVisibility(View.VISIBLE);
			shopClerkHolder.tvLevel.setText("店员");
		}

		// Status outranks the password button. For example, a manager whose status is disabled
		// gets the manager label and the close icon, and btnRight stays hidden even if initalPass
		// is set.
		if (clerk.status.equals(MqClerkService.STATUS_DISABLED)) {
			shopClerkHolder.ivStatus.setImageResource(R.drawable.ic_close);
			shopClerkHolder.ivStatus.setVisibility(View.VISIBLE);
		} else if (clerk.status.equals(MqClerkService.STATUS_FROZEN)) {
			shopClerkHolder.ivStatus.setImageResource(R.drawable.ic_freeze);
			shopClerkHolder.ivStatus.setVisibility(View.VISIBLE);
		} else if (clerk.initalPass != null && !clerk.initalPass.equals("")) {
			shopClerkHolder.btnRight.setVisibility(View.VISIBLE);
			// The listener is set only in this branch; on every other row the button stays hidden,
			// so any listener left from reuse cannot be tapped.
			shopClerkHolder.btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showUnitMgtClerkAssign(context,
							clerk.moUser.sn.toString(), clerk.initalPass);
				}
			});
		}
	}

	private class ShopClerkHolder {
		public RoundImageView rivFace;

		public TextView tvName;

		public TextView tvLevel;

		public TextView tvWorth;
		
		public Button btnRight;
		
		public ImageView ivStatus;
	}

}
