/*
 * Shows members grouped by member type in an expandable list. Group i is typeList entry i and its
 * children are userList entry i, so the two lists must stay aligned by index. When
 * isShowSelectionBox is set, rows and group headers toggle selection flags kept on the MoUser and
 * MqMemberType objects. selectedGroup, selectedMember and refresh keep the host
 * DialogSelectMemberActivity's selectMemberSize count, select-all button and selected-count label
 * in step with those flags. When it is not set, tapping a face opens the user's profile and
 * tapping a row starts a chat. Selection mode requires the context to be a
 * DialogSelectMemberActivity, and loading a face requires an IHooActivity.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogSelectMemberActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UserProfileActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqMemberType;

import java.util.List;

public class UnitMgtMemberListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<List<MoUser>> userList;// 会员
	private List<MqMemberType> typeList;// 会员类型
	/**
	 * Chooses between selection mode and browse mode for every child and group view, and is set
	 * only in the constructor.
	 */
	private Boolean isShowSelectionBox = false;// 是否显示会员选择框

	public UnitMgtMemberListAdapter(List<List<MoUser>> userList,
			List<MqMemberType> typeList, Context context,
			Boolean isShowSelectionBox) {
		this.userList = userList;
		this.typeList = typeList;
		this.context = context;
		this.isShowSelectionBox = isShowSelectionBox;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return userList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MemberHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_mgt_member_list_row, context);
			// Child rows get a fixed height of 74 dp converted to pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(74)));
			holder = new MemberHolder();
			holder.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			holder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
			holder.ivSelectMember = (ImageView) convertView.findViewById(R.id.ivSelectMember);
			holder.tvApprover = (TextView) convertView.findViewById(R.id.tvApprover);
			
			convertView.setTag(holder);
		} else {
			holder = (MemberHolder) convertView.getTag();
		}
		// Returns the view unbound when there is no holder or no user at this position.
		if(holder == null || userList.get(groupPosition).get(childPosition) == null) {
		    return convertView;
		}
		
		final MoUser user = userList.get(groupPosition).get(childPosition);
		
		// 图像
		holder.ivFace.setImageBitmap(null);
		// The picture was cleared just above, so a recycled row does not keep the previous user's
		// face. A non-empty face value is then loaded; otherwise a default picture is chosen by
		// gender.
		if (StringUtils.stringIsNotEmpty(user.face)) {
		    ImageManager.loadImageS(user.face
	                , holder.ivFace
	                , ((IHooActivity) context).getWindowManager()
	                , null
	                , null);
		} else {
			// Only "M" selects the male picture. Any other gender, null included, gets the female
			// one, and putting the constant first in equals keeps a null gender from throwing.
			if("M".equals(user.gender)){
				holder.ivFace.setImageResource(R.drawable.ic_face_male);
			}else{
				holder.ivFace.setImageResource(R.drawable.ic_face_female);
			}
		}
		// 名称
		CommonUIUtils.refreshNickName(user, holder.tvName);
		
		// 会员类别文字
		holder.tvTypeName.setText(user.mqMember.mqMemberType.name);
		// 会员卡号
		if(user.mqMember.getId() == null || user.mqMember.getId().equals(0L)){
			// No card number is shown when the member id is null or 0.
			holder.tvNo.setText("");
		}else{
			// The id is left-padded with zeros, only the last nine digits are kept, and then
			// spaces are inserted at 3 and 7. For example, id 12345 becomes 00000000012345, then
			// 000012345, then 000 012 345. An id longer than nine digits shows only its last nine.
			StringBuffer memberNoString = new StringBuffer("000000000");
			memberNoString.append(user.mqMember.getId().toString());
			StringBuffer tempNo = new StringBuffer(memberNoString.substring(memberNoString.length() - 9 , memberNoString.length()));
			tempNo.insert(3, " ");
			tempNo.insert(7, " ");
			holder.tvNo.setText(ViewUtils.getStringByResID(R.string.user_profile_member_id, tempNo));
		}
		
		// 是否显示选择框
		if (isShowSelectionBox) {
			holder.ivSelectMember.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_not_selected_s));
			DialogSelectMemberActivity act = (DialogSelectMemberActivity) context;
			// A user is drawn selected when its whole group is selected, or when its own flag is
			// set while the activity's count is non-zero. The result is written back to
			// user.isSelected, so binding marks a selected group's members and clears any user
			// flags once the count is 0.
			if (typeList.get(groupPosition).isSelected
					|| (user.isSelected && act.selectMemberSize != 0)) {
				user.isSelected = true;
				holder.ivSelectMember.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_selected_s));
			} else {
				user.isSelected = false;
			}
			
			// Tapping the row flips this user's selection through selectedMember, which also
			// updates the count and the label.
			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedMember(user, !user.isSelected, groupPosition);
                }
            });
		} else {
			holder.ivFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转查看用户详情
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("id", user.getId());
                    context.startActivity(intent);
                }
            });
            
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat subtitle is the type name plus the card number text already shown
                    // in this row, read through the holder stored as the row's tag.
                    DialogUtils.chatTo(context
                            , user.getId()
                            , user.mqMember.mqMemberType.name +" "+ ((MemberHolder)v.getTag()).tvNo.getText().toString());
                }
            });
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when userList is null or empty or has no list for the group. An exception,
		// such as an index beyond userList's size, is printed and also yields 0.
		try {
			return userList != null && userList.size() > 0
					&& userList.get(groupPosition) != null ? userList.get(
					groupPosition).size() : 0;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return typeList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return typeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MemberHeadHolder holder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_mgt_member_list_parent_item, context);
			// Group headers get a fixed height of 37.33 dp converted to pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(37.33f)));
			holder = new MemberHeadHolder();
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.ivExpand = (ImageView) convertView.findViewById(R.id.ivExpand);
			holder.ivSelectGroup = (ImageView) convertView.findViewById(R.id.ivSelectGroup);
			holder.rlSelectGroup = (RelativeLayout) convertView.findViewById(R.id.rlSelectGroup);
			
			convertView.setTag(holder);
		} else {
			holder = (MemberHeadHolder) convertView.getTag();
		}
		if(holder == null || typeList.get(groupPosition) == null) {
		    return convertView;
		}
		
		final MqMemberType type = typeList.get(groupPosition);
		
		//名称显示
		holder.tvTypeName.setText(type.name);
		if (type.memberCount != null && type.memberCount >= 0) {
			holder.tvCount.setText(type.memberCount.toString());
		} else {
			holder.tvCount.setText("0");
		}
		holder.tvCount.setText(type.memberCount != null ? type.memberCount.toString() : "0");
		// Expanded groups show an up arrow and one pair of text colours; collapsed groups show a
		// down arrow and dark text.
		if (isExpanded) {
			holder.ivExpand.setBackgroundResource(R.drawable.ic_arrow_up_s);
			holder.tvTypeName.setTextColor(Color.parseColor("#5591AA"));
			holder.tvCount.setTextColor(Color.parseColor("#7EABBE"));
		} else {
			holder.ivExpand.setBackgroundResource(R.drawable.ic_arrow_down_s);
			holder.tvTypeName.setTextColor(Color.parseColor("#333333"));
			holder.tvCount.setTextColor(Color.parseColor("#333333"));
		}
		
		// Cleared first, so a recycled header shows no selection box in browse mode.
		holder.ivSelectGroup.setImageDrawable(null);
		//是否显示选择框
		if (isShowSelectionBox) {
			holder.ivSelectGroup.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_not_selected_s));
			if (type.isSelected) {
				holder.ivSelectGroup.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
			} 
			
			// Only the rlSelectGroup area toggles the group's selection.
			holder.rlSelectGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroup(type, groupPosition);
                }
            });
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	private class MemberHeadHolder {
		public TextView tvTypeName;

		public TextView tvCount;

		public ImageView ivExpand;

		public RelativeLayout rlSelectGroup;

		public ImageView ivSelectGroup;
	}

	private class MemberHolder {
		public ImageView ivFace;

		public TextView tvName;

		public TextView tvApprover;

		public TextView tvTypeName;

		public TextView tvNo;

		public ImageView ivSelectMember;
	}

	/**
	 * 选择会员
	 * 
	 * @param type
	 * @param groupPosition
	 */
	public void selectedGroup(MqMemberType type, int groupPosition) {
		// There are three cases. A type with no members only shows a toast. A type with members
		// but no loaded children is toggled, and the count moves by memberCount. Otherwise each
		// loaded user is set to the new group state through selectedMember, which counts them one
		// at a time. In the unloaded case, a count of 3 with memberCount 5 gives 8 on select and 3
		// again on deselect.
		DialogSelectMemberActivity act = (DialogSelectMemberActivity) context;
		int tempSize = 0;
		if ((type.memberCount == null) || type.memberCount == 0) {
			// 该类型无会员，不能进行勾选！
				ViewUtils.showToast("该类型无会员，不能进行勾选！");
				return;
		} else if (type.memberCount > 0 && userList.get(groupPosition).size() == 0) {
			type.isSelected = !type.isSelected;
			if (type.isSelected) {
				// The group is expanded only when it is selected; deselecting leaves its expansion
				// as it is.
				act.elvList.expandGroup(groupPosition);
				tempSize = act.selectMemberSize + type.memberCount;
			} else {
				tempSize = act.selectMemberSize - type.memberCount;
			}
			act.selectMemberSize = tempSize;
			refresh(tempSize);
		} else {
			// 取反
			type.isSelected = !type.isSelected;
			for (MoUser tempuser : userList.get(groupPosition)) {
				selectedMember(tempuser, type.isSelected, groupPosition);
			}
			// Deselecting the group also clears the activity's select-all flag and button.
			// Selecting never sets them here.
			if (!type.isSelected) {
				act.btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_not_all_s);
				act.isSelectMemberAll = false;
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 选择人员
	 * 
	 * @param isSelected
	 * @param groupPosition
	 */
	public void selectedMember(MoUser tempUser, Boolean isSelected,
			int groupPosition) {
		DialogSelectMemberActivity act = (DialogSelectMemberActivity) context;
		// A call that would not change the flag returns at once, so a group toggle does not count
		// members already in the target state a second time.
		if(tempUser.isSelected == isSelected) {
			return;
		}
		tempUser.isSelected = isSelected;

		// Deselecting a user also clears its group's flag and the select-all state, then lowers
		// the count. If the count is already 0, the method returns before the label is refreshed.
		if (!tempUser.isSelected) {
			typeList.get(groupPosition).isSelected = isSelected;
			act.btnAllSelectMember
					.setBackgroundResource(R.drawable.btn_member_select_not_all_s);
			act.isSelectMemberAll = false;
			if (act.selectMemberSize == 0) {
				return;
			}
			act.selectMemberSize--;
		} else {
			act.selectMemberSize++;
		}
		refresh(act.selectMemberSize);
	}

	private void refresh(int selectSize) {
		DialogSelectMemberActivity act = (DialogSelectMemberActivity) context;
		String tempStr = ViewUtils.getStringByResID(
                R.string.dialog_select_team_member_define, selectSize);
		// Builds the count label from its string resource, colours the characters from index 2 to
		// the end, hands the label to the activity and redraws the list.
		SpannableString selectMember = new SpannableString(tempStr);
		// 设置颜色,指定字符
		selectMember.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2,
				tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		act.setSelectedMember(selectMember);
		this.notifyDataSetChanged();
	}
}
