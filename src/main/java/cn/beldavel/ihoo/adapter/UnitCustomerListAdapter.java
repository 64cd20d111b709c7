/*
 * Lists customers in reusable rows with a face, nickname, member number or worth line,
 * description, coupon icon and a red dot for customers not yet viewed. The caller's set of viewed
 * user ids decides the red dot. The holder is cached in the row tag. Tapping the face opens the
 * user's profile, and tapping elsewhere in the row starts a chat.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserProfileActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;

import java.util.List;
import java.util.Set;

public class UnitCustomerListAdapter extends BaseAdapter {

	private List<MoUser> customerList;
	private Context context;
	/**
	 * Ids are matched as strings; a null or empty set hides every red dot.
	 */
	private Set<String> viewedCustomerUserId;

	public UnitCustomerListAdapter(Context context, List<MoUser> customerList, Set<String> viewedCustomerUserId) {
		this.customerList = customerList;
		this.context = context;
		this.viewedCustomerUserId = viewedCustomerUserId;
	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public Object getItem(int position) {
		return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitCustomerHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.clerk_customer_list_row, context, parent);
			holder = new UnitCustomerHolder();
			holder.rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
			holder.ivRedDot = (ImageView) convertView.findViewById(R.id.ivRedDot);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.tvClerkName = (TextView) convertView.findViewById(R.id.tvClerkName);
			holder.ivCoupon = (ImageView) convertView.findViewById(R.id.ivCoupon);

			convertView.setTag(holder);

		} else {
			holder = (UnitCustomerHolder) convertView.getTag();
		}
		// A null customer returns the row unchanged, so a recycled row keeps the old content.
		if (holder == null || customerList.get(position) == null) {
			return convertView;
		}

		final MoUser user = customerList.get(position);
		holder.rivFace.setImageBitmap(null);

		// The dot shows only when the set has entries and lacks this user's id, which must not be
		// null.
		if (viewedCustomerUserId == null || viewedCustomerUserId.size() == 0 || viewedCustomerUserId.contains(user.getId().toString())) {
			holder.ivRedDot.setVisibility(View.GONE);

		} else {
			holder.ivRedDot.setVisibility(View.VISIBLE);
		}

		// A null or empty face falls back to a placeholder: "M" gets male, anything else gets
		// female.
		if (user.face != null && !user.face.equals("")) {
			ImageManager.loadImageS(user.face, holder.rivFace, ((IHooActivity) context).getWindowManager(), null, null);

		} else {
			if ("M".equals(user.gender)) {
				holder.rivFace.setImageResource(R.drawable.ic_face_male);

			} else {
				holder.rivFace.setImageResource(R.drawable.ic_face_female);
			}
		}
		
		CommonUIUtils.refreshNickName(user, holder.tvName);

		// Members get a 9-digit number grouped 3-3-3: id 12345 becomes "00000000012345", whose
		// last nine characters "000012345" become "000 012345" and then "000 012 345". Longer ids
		// keep only their last nine digits, and a null or zero id clears the text.
		if (user.mqMember != null) {
			holder.ivVip.setVisibility(View.VISIBLE);
			if (user.mqMember.getId() != null && !user.mqMember.getId().equals(0L)) {
				StringBuffer content = new StringBuffer("000000000");
				content.append(user.mqMember.getId().toString());
				StringBuffer vipNumber = new StringBuffer(content.substring(content.length() - 9, content.length()));
				vipNumber.insert(3, " ");
				vipNumber.insert(7, " ");
				holder.tvWorth.setText(ViewUtils.getStringByResID(R.string.user_profile_member_id, vipNumber));
			} else {
				holder.tvWorth.setText("");
			}

		} else {
			holder.ivVip.setVisibility(View.GONE);
			// Non-members get their worth instead; a null worth shows "身价 0元".
			holder.tvWorth.setText(user.worth != null ? "身价 " + StringUtils.initDouble(user.worth) + "元" : "身价 0元");
		}

		holder.ivVip.setVisibility(View.GONE); // 不显示VIP标志
		holder.tvDescription.setText(CommonUIUtils.getDescription(user.description));

		convertView.setTag(R.id.tag_moUser, user);

		// The coupon icon shows for any non-null count other than zero.
		if (user.unitCouponCount != null && user.unitCouponCount.intValue() != 0) {
			holder.ivCoupon.setVisibility(View.VISIBLE);

		} else {
			holder.ivCoupon.setVisibility(View.GONE);
		}

		holder.rivFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserProfileActivity.class);
				// The profile screen gets the user's id under "id".
				intent.putExtra("id", user.getId());
				context.startActivity(intent);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere outside the face starts a chat with this customer.
				DialogUtils.chatTo(context, user.getId());

			}
		});
		return convertView;
	}

	private class UnitCustomerHolder {
		public RoundImageView rivFace;
		public TextView tvName;
		public TextView tvWorth;
		public ImageView ivVip;
		public ImageView ivCoupon;
		public ImageView ivRedDot;
		public TextView tvClerkName;
		public TextView tvDescription;
	}

}
