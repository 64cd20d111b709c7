/*
 * Lists MqClerk entries in reusable rows showing each clerk's face, nickname, worth and
 * description, all read from the clerk's moUser. The holder is cached in the row tag. Tapping a
 * row opens the home page of the user given by clerk.userId.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

public class UnitClerkLisAdapter extends BaseAdapter {
	private List<MqClerk> clerkList;
	private Context context;

	public UnitClerkLisAdapter(Context context, List<MqClerk> clerkList) {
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
		UnitClerkHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_goods_select_clerk_item, context, parent);
			holder = new UnitClerkHolder();
			holder.rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

			convertView.setTag(holder);

		} else {
			holder = (UnitClerkHolder) convertView.getTag();
		}
		// A null clerk returns the row unchanged, so a recycled row keeps the old clerk's content.
		if (holder == null || clerkList.get(position) == null) {
			return convertView;
		}

		final MqClerk clerk = clerkList.get(position);
		CommonUIUtils.refreshFaceS(clerk.moUser, holder.rivFace, context);
		CommonUIUtils.refreshNickName(clerk.moUser, holder.tvName);

		// moUser must not be null here. A null worth shows "身价 0元"; otherwise the value formatted
		// by StringUtils.initDouble sits between "身价 " and "元".
		holder.tvWorth.setText(clerk.moUser.worth != null ? "身价 " + StringUtils.initDouble(clerk.moUser.worth) + "元" : "身价 0元");

		holder.tvDescription.setText(CommonUIUtils.getDescription(clerk.moUser.description));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the clerk's userId field, not the id inside moUser.
				DialogUtils.enterUserHome(context, clerk.userId, false);
			}
		});
		return convertView;
	}

	private class UnitClerkHolder {
		public RoundImageView rivFace;
		public TextView tvName;
		public TextView tvWorth;
		public TextView tvDescription;
	}

}
