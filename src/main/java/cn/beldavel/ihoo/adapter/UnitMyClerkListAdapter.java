/*
 * Binds each MqClerk in a list to a row showing the clerk's avatar, nickname, level badge,
 * position and department. getView reuses recycled rows through a holder stored as the view tag.
 * On every bind it sets fresh click listeners that capture that row's clerk: tapping the avatar
 * opens the user's home, and tapping the row opens a chat unless the clerk is the current user.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

/**
 * 我的店员列表页面适配器
 */

public class UnitMyClerkListAdapter extends BaseAdapter {

	private Context context;
	private List<MqClerk> clerkList;

	public UnitMyClerkListAdapter(Context context, List<MqClerk> clerkList) {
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
		// Ids are simply list positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		UnitMyClerkHolder holder = null;
		// Only a new row is inflated and has its child views looked up; a recycled row takes its
		// holder back from the tag.
		if (view == null) {// 新View，初始化控件
			view = ViewUtils.buildView(R.layout.unit_my_clerk_list_row, context);
			holder = new UnitMyClerkHolder();
			holder.ivClerkFace = (ImageView) view
					.findViewById(R.id.ivClerkFace);
			holder.tvClerkName = (TextView) view
					.findViewById(R.id.tvClerkName);
			holder.tvLevel = (TextView) view.findViewById(R.id.tvLevel);
			holder.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
			holder.tvDepartment = (TextView) view
					.findViewById(R.id.tvDepartment);
			view.setTag(holder);
		} else {// 已初始化，从holder取出数据
			holder = (UnitMyClerkHolder) view.getTag();
		}

		if (holder == null || clerkList.get(position) == null) {
			return view;
		}
		final MqClerk clerk = clerkList.get(position);
		// Cleared first so a recycled row does not show the previous clerk's face while loading. A
		// non-empty face needs the context to be an IHooActivity for the window-manager cast. Any
		// gender other than "M", null included, gets the female default.
		holder.ivClerkFace.setImageBitmap(null);
		// 设置头像，如果没有上传头像，按性别设置默认头像
		if (StringUtils.stringIsNotEmpty(clerk.moUser.face)) {
			ImageManager.loadImageS(clerk.moUser.face, holder.ivClerkFace,
					((IHooActivity) context).getWindowManager(), null, null);
		} else if ("M".equals(clerk.moUser.gender)) {
			holder.ivClerkFace.setImageResource(R.drawable.ic_face_male);
		} else {
			holder.ivClerkFace.setImageResource(R.drawable.ic_face_female);
		}
		//更新昵称
		CommonUIUtils.refreshNickName(clerk.moUser, holder.tvClerkName);

		// 如果是管理员或者经理，显示文字提醒
		if (clerk.level.byteValue() == (byte) 1) {
			holder.tvLevel.setTextColor(Color.parseColor("#A45928"));
			holder.tvLevel.setVisibility(View.VISIBLE);
			holder.tvLevel.setText(R.string.unit_mgt_clerk_list_level1);
		} else if (clerk.level.byteValue() == (byte) 2) {
			holder.tvLevel.setTextColor(Color.parseColor("#65817A"));
			holder.tvLevel.setVisibility(View.VISIBLE);
			holder.tvLevel.setText(R.string.unit_mgt_clerk_list_level2);
		} else {
			holder.tvLevel.setVisibility(View.GONE);
		}
		//显示职位部门
		CommonUIUtils.refreshClerkPosition(clerk, holder.tvPosition, holder.tvDepartment);
		
		//设置头像的点击事件
		holder.ivClerkFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.enterUserHome(context, clerk.userId, false);
			}
		});
		
		//	点击此行与该店员聊天，不能与自己聊天
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast is also shown when moUser or its id is null, not only when the id is
				// the current user's.
				if (clerk.moUser != null && clerk.moUser.getId() != null && !clerk.moUser.getId().equals(MoUserService.getCurrentUserId())) {
					DialogUtils.chatTo(context, clerk.moUser.getId());
				}else {
					ViewUtils.showToast(R.string.unit_my_clerk_list_can_not_own_chat);
				}
				
			}
		});
		return view;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	private class UnitMyClerkHolder {
		public ImageView ivClerkFace;
		public TextView tvClerkName;
		public TextView tvLevel;
		public TextView tvPosition;
		public TextView tvDepartment;
	}

}
