/*
 * Shows clerks in a selectable list. Each row displays avatar, nickname, level badge, position and
 * department, plus a ticked or unticked icon taken from the clerk's isSelected flag. Clicks go to
 * the listener passed in, which can find the row's clerk through the tag_object tag. selectMember
 * flips that flag and keeps the selected count and summary text of DialogSelectTeamMemberActivity
 * in step, so it needs the context to be that activity.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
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
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogSelectTeamMemberActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

/**
 * 选择团队成员列表框列表适配器
 */
public class DialogSelectTeamMemberAdapter extends BaseAdapter {

	private Context context;

	private List<MqClerk> clerkList;

	/**
	 * Shared by every row; when null, rows get no click handler.
	 */
	private View.OnClickListener listener;

	/**
	 * 带有三个参数的构造方法
	 * 
	 * @param context
	 * @param clerkList
	 * @param listener
	 */
	public DialogSelectTeamMemberAdapter(Context context,
			List<MqClerk> clerkList, View.OnClickListener listener) {
		this.context = context;
		this.clerkList = clerkList;
		this.listener = listener;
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
		ClerkHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils
					.buildView(R.layout.clerk_list_item, context, parent);
			holder = new ClerkHolder();
			holder.rivFace = (RoundImageView) convertView
					.findViewById(R.id.rivFace);
			holder.tvClerkName = (TextView) convertView
					.findViewById(R.id.tvClerkName);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
			holder.tvPosition = (TextView) convertView
					.findViewById(R.id.tvPosition);
			holder.rlSelectMember = (RelativeLayout) convertView
					.findViewById(R.id.rlSelectMember);
			holder.ivSelectMember = (ImageView) convertView
					.findViewById(R.id.ivSelectMember);
			holder.tvDepartment = (TextView) convertView
					.findViewById(R.id.tvDepartment);
			holder.tvGlamour = (TextView) convertView.findViewById(R.id.tvGlamour);
			convertView.setTag(holder);
		} else {
			holder = (ClerkHolder) convertView.getTag();
		}
		// A null entry returns the row as built or recycled, without binding any clerk data.
		if (holder == null || clerkList.get(position) == null) {
			return convertView;
		}
		MqClerk clerk = clerkList.get(position);
		// With a face URL the image is loaded through the activity's window manager, which needs
		// the context to be an IHooActivity. Without a URL, gender "M" gets the male placeholder
		// and every other value, null included, gets the female one.
		if (StringUtils.stringIsNotEmpty(clerk.moUser.face)) {
			ImageManager
					.loadImageS(
							clerk.moUser.face,
							holder.rivFace,
							((IHooActivity) context).getWindowManager(),
							null, null);
		} else if ("M".equals(clerk.moUser.gender)) {
			holder.rivFace.setImageResource(R.drawable.ic_face_male);
		} else {
			holder.rivFace.setImageResource(R.drawable.ic_face_female);
		}
		CommonUIUtils.refreshNickName(clerk.moUser,holder.tvClerkName);
		// Only levels 1 and 2 set the colour, visibility and text of tvLevel. Any other level
		// hides tvLevel.
		if (clerk.level.byteValue() == 1) {
			holder.tvLevel.setTextColor(Color.parseColor("#BE8530"));
			holder.tvLevel.setVisibility(View.VISIBLE);
			holder.tvLevel.setText(R.string.unit_mgt_clerk_list_level1);
		} else if (clerk.level.byteValue() == 2) {
			holder.tvLevel.setTextColor(Color.parseColor("#65817A"));
			holder.tvLevel.setVisibility(View.VISIBLE);
			holder.tvLevel.setText(R.string.unit_mgt_clerk_list_level2);
		} else {
			holder.tvLevel.setVisibility(View.GONE);
		}
		
		CommonUIUtils.refreshClerkPosition(clerk,holder.tvPosition,holder.tvDepartment);

		// The unselected icon is set first and then replaced only when selected, so a recycled row
		// never keeps the tick of the clerk it showed before.
		holder.rlSelectMember.setVisibility(View.VISIBLE);
		holder.ivSelectMember
		.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_selected_s));
		if (clerk.isSelected) {
			holder.ivSelectMember
					.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
		} 

		// The clerk is stored on the view under tag_object, apart from the holder tag, so the
		// shared listener can tell which row was clicked.
		convertView.setTag(R.id.tag_object, clerk);
		if(this.listener != null){
			convertView.setOnClickListener(this.listener);
		}

		return convertView;
	}
	
	/**选中成员或取消选中
	 * @param clerk 点击的某个成员
	 * @param holder 承载成员信息的容器
	 */
	private void selectMember(MqClerk clerk, ClerkHolder holder) {
		DialogSelectTeamMemberActivity activity = (DialogSelectTeamMemberActivity) context;
		// The flag is flipped on the list's own clerk, so getView shows the new state when the
		// list redraws.
		clerk.isSelected = !clerk.isSelected;
		/***
		 * 如果成员没有选中则选中，然后选中成员数+1
		 * 或
		 * 成员已经选中则取消选中，然后选中成员数-1
		 * 最后根据选中成员数显示不同文字内容
		 */
		if (!clerk.isSelected) {
			holder.ivSelectMember
					.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_selected_s));
			// When deselecting with the count already at 0, the method returns before changing the
			// count, the select-all button or the summary text; only the icon changes.
			if(activity.selectMemberSize == 0){
				return;
			}
			activity.selectMemberSize = activity.selectMemberSize - 1;
		} else {
			holder.ivSelectMember
					.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
			activity.selectMemberSize = activity.selectMemberSize + 1;
		}
		// The select-all button is refreshed with the new selected count against the full list
		// size; for example 3 of 5 selected passes (3, 5, true).
		activity.initSelectAllBtn(activity.selectMemberSize,clerkList.size(),true);
		String contentStr = ViewUtils
				.getStringByResID(R.string.dialog_select_team_member_define,activity.selectMemberSize.toString());
		SpannableString spannableString = new SpannableString(
				contentStr);
		ForegroundColorSpan fcs = new ForegroundColorSpan(
				Color.parseColor("#FFCC00"));
		// The colour span runs from index 2 to the end of the formatted string, leaving its first
		// two characters uncoloured.
		spannableString.setSpan(fcs, 2,
				contentStr.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		activity.setSelectedMember(spannableString);
	}

	private class ClerkHolder {

		public RoundImageView rivFace;
		
		public TextView tvClerkName;
		
		public TextView tvLevel;
		
		public TextView tvPosition;
		
		public TextView tvDepartment;
		
		public RelativeLayout rlSelectMember;
		
		public ImageView ivSelectMember;
		
		public TextView tvGlamour;

	}

}
