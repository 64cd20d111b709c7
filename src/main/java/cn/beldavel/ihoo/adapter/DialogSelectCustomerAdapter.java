/*
 * Lists customers in a selection dialog and keeps their selection in step with the hosting
 * DialogSelectCustomerActivity. Each row shows an avatar (a placeholder by gender, or a loaded
 * image) and the nickname. It also shows either the member type with a zero-padded member id, or
 * the user's worth. The check icon mirrors user.isSelected. Tapping the row or its check area
 * calls selectMember, which flips the flag on the MoUser, updates the icon and updates the
 * activity's selected count, all-select state and count text. getView and selectMember cast
 * context to that activity, so it must be one.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogSelectCustomerActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;

import java.util.List;

public class DialogSelectCustomerAdapter extends BaseAdapter{
	private List<MoUser> customerList;
	private Context context;
	private Integer size;

	public DialogSelectCustomerAdapter(List<MoUser> customerList, Context context) {
		super();
		this.customerList = customerList;
		this.context = context;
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
		CustomerHolder holder = null;
		if (convertView==null) {
			convertView=ViewUtils.buildView(R.layout.dialog_select_customer_row, context);
			holder = new CustomerHolder();
			holder.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
			holder.rlSelectMember= (RelativeLayout) convertView.findViewById(R.id.rlSelectMember);
			holder.ivSelectMember = (ImageView) convertView.findViewById(R.id.ivSelectMember);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			convertView.setTag(holder);
		} else {
			holder=(CustomerHolder) convertView.getTag();
		}
		if (holder!=null) {
			// A null entry returns the row as it is, without binding any field.
			if (customerList.get(position)==null) {
				return convertView;
			}
			final MoUser user = customerList.get(position);
			// The old bitmap is cleared first so a recycled row does not show the previous user's
			// face while a new one is set.
			holder.ivFace.setImageBitmap(null);
			if (user.face == null || user.face.equals("")) {
				// Gender "M" gets the male placeholder; any other value, including null, gets the
				// female one.
				if ("M".equals(user.gender)) {
					holder.ivFace.setImageResource(R.drawable.ic_face_male);
				} else {
					holder.ivFace.setImageResource(R.drawable.ic_face_female);
				}
			} else {
				ImageManager.loadImageS(user.face, holder.ivFace, ((IHooActivity)context).getWindowManager(), null, null);
			}
			CommonUIUtils.refreshNickName(user, holder.tvName);
			if (user.mqMember != null) {
				holder.ivVip.setVisibility(View.VISIBLE);
				holder.tv1.setText(user.mqMember.mqMemberType.name);
				// A null or zero id leaves tvWorth unchanged. Otherwise the id is left-padded with
				// nine zeros, only the last nine characters are kept, and spaces are inserted
				// after the third and sixth digits. For example, 12345 becomes 000012345, then 000
				// 012345, then 000 012 345. Ids with more than nine digits lose their leading
				// digits.
				if (user.mqMember.getId() != null && !user.mqMember.getId().equals(0l)) {
					StringBuffer sb=new StringBuffer("000000000");
					sb.append(user.mqMember.getId().toString());
					StringBuffer s=new StringBuffer(sb.substring(sb.length()-9,sb.length()));
					s.insert(3, " ");
					s.insert(7, " ");
					holder.tvWorth.setText(ViewUtils.getStringByResID(R.string.user_profile_member_id,s));
					
					
				}
			} else {
				holder.ivVip.setVisibility(View.GONE);
				holder.tv1.setText("身价");
				holder.tvWorth.setText(user.worth != null ? StringUtils.initDouble(user.worth) + "元" : "0元");
				holder.tvWorth.setTextColor(Color.parseColor("#666666"));
			}
			
			// Reset to the unselected icon first because a recycled row may still carry the
			// selected one.
			holder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_selected_s));//初始未选择会员
			if (user.isSelected) {
				holder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
			}
			
			final DialogSelectCustomerActivity act = (DialogSelectCustomerActivity) context;
			
			size = 0;
			if (act.selectList != null) {
				size = act.selectList.size();
			}
			
			// A final copy lets the anonymous listeners below capture this row's holder.
			final CustomerHolder clerkHolder = holder;
			// Both listeners are replaced on every bind, so a tap always toggles the user
			// currently shown in the row.
			holder.rlSelectMember.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectMember(user, clerkHolder);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selectMember(user, clerkHolder);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Deselecting sets the all-select button to its not-all state and clears isSelectMemberAll. It
	 * then lowers the count with a floor of zero, and returns before the count text is refreshed
	 * if the count was already zero. Selecting raises the count by one. For example, a count of 3
	 * followed by one deselect shows 2.
	 */
	public void selectMember(MoUser user, CustomerHolder holder) {
		DialogSelectCustomerActivity act = (DialogSelectCustomerActivity) context;
		user.isSelected = !user.isSelected;
		if (!user.isSelected) {
			holder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_selected_s));
			act.btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_not_all_s);
			act.isSelectMemberAll = false;
			if (act.selectMemberSize == 0) {
				return;
			}
			act.selectMemberSize = (act.selectMemberSize - 1) > 0 ? (act.selectMemberSize - 1) : 0;
		} else {
			holder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
			act.selectMemberSize = act.selectMemberSize + 1;
		}
		String str = ViewUtils.getStringByResID(R.string.dialog_select_team_member_define, act.selectMemberSize.toString());
		SpannableString spanStr = new SpannableString(str);
		// Colours from the third character to the end of the text, so the formatted text must be
		// at least two characters long or setSpan throws.
		spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		act.setSelectedCustomer(spanStr);
	}
	
	/**
	 * Child views of a customer row, stored as the row's tag and reused when the row is recycled.
	 */
	private class CustomerHolder {
		public ImageView ivFace;
		public ImageView ivSelectMember;
		public ImageView ivVip;
		public TextView tvName;
		public TextView tvWorth;
		public RelativeLayout rlSelectMember;
		public TextView tv1;
	}
}
