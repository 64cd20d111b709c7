/*
 * Feeds an expandable list of units grouped into sections. Each group header shows a title from
 * titleList and the size of the matching inner list of unitList, so both lists are indexed by the
 * same group position. Each child row stores its MqUnit under a keyed view tag and sends clicks to
 * onClick, which picks a set of actions from the unit's relation status and the section titles and
 * hands them to showDialog. Each dialog choice calls one of the service methods below. These show
 * a loading indicator when the context is a BaseActivity, and on success they invalidate cached
 * unit data, refresh that activity and open a chat with the other party.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitHomeActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.List;
import java.util.Set;

public class UnitMgtUnitListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	/**
	 * The outer index is the group position and each inner list holds that group's units;
	 * getGroupCount and getChildrenCount read these sizes directly.
	 */
	private List<List<MqUnit>> unitList;
	/**
	 * Header text per group; a group whose index has no non-null title gets a header view that is
	 * returned unfilled.
	 */
	private List<String> titleList;
	private Context context;
	/**
	 * Ids of units, as strings, checked against each unit's id to decide the red dot; a null or
	 * empty set hides every dot.
	 */
	private Set<String> viewedUnitIds;

	public UnitMgtUnitListAdapter(List<List<MqUnit>> unitList,
			List<String> titleList, Context context,
			Set<String> viewedUnitIds) {
		this.unitList = unitList;
		this.titleList = titleList;
		this.context = context;
		this.viewedUnitIds = viewedUnitIds;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return unitList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain child positions, so the same id repeats across groups, which matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		UnitListHolder holder = null;
		// A recycled row reuses the holder kept in its plain tag; only a new row is inflated and
		// has its child views looked up.
		if (view == null) {// 新View，初始化控件
			view = ViewUtils.buildView(R.layout.unit_list_item, context);
			holder = new UnitListHolder();
			holder.init(view);
			view.setTag(holder);
		} else {// 已初始化，从holder取出数据
			holder = (UnitListHolder) view.getTag();
		}

		// A row whose unit is null is returned without any data bound to it.
		if (holder == null || unitList.get(groupPosition).get(childPosition) == null) {
			return view;
		}
		MqUnit unit = unitList.get(groupPosition).get(childPosition);
		// The logo is cleared first so a recycled row does not keep showing the previous unit's
		// logo while the new one loads. Loading a logo needs the context to be an IHooActivity,
		// since it is cast to get the window manager.
		holder.ivLogo.setImageBitmap(null);
		// 设置logo
		if (unit.logo != null && !unit.logo.equals("")) {
			ImageManager.loadImageS(unit.logo, holder.ivLogo,
					((IHooActivity) context).getWindowManager(), null, null);
		} else {
			holder.ivLogo.setImageResource(R.drawable.ic_unit_default_100);
		}
		// 设置新公告提示
		if (groupPosition==1||viewedUnitIds == null || viewedUnitIds.size() == 0
				|| viewedUnitIds.contains(unit.getId().toString())) {
			// The red dot stays hidden for group 1, when no viewed set is given, or when the
			// unit's id is in the set. For example, with viewed {"5"}, a unit with id 7 in group 0
			// shows the dot.
			holder.ivRedDot.setVisibility(View.GONE);
		} else {
			holder.ivRedDot.setVisibility(View.VISIBLE);
		}
		// The tip view is hidden on every row this adapter binds.
		holder.tvTip.setVisibility(View.GONE);
		// 设置名称，简介及各种统计信息字段
		holder.tvName.setText(unit.name);
		holder.tvIntro.setText(CommonUIUtils.initUnitAddress(unit.address, unit.areaId));
		// A null count shows as "0" rather than as blank text.
		holder.tvUnitCollectedCount
				.setText(unit.favorite != null ? unit.favorite.toString() : "0");
		holder.tvUnitVisitorCount
				.setText(unit.viewAll != null ? unit.viewAll.toString() : "0");
		holder.tvUnitShareCount
				.setText(unit.shareCount != null ? unit.shareCount.toString()
						: "0");
		// 把mqUnit实体对象存入view的tag数据，供后续通过view点击事件达成跳转等功能使用。
		view.setTag(R.id.tag_mqUnit, unit);
		// The unit is stored under the R.id.tag_mqUnit key, so it sits beside the holder kept in
		// the plain tag; onClick reads it back from that key.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return unitList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return unitList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return unitList.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		UnitHeadHolder holder = null;
		if (view == null) { // 新View，初始化控件
			view = ViewUtils.buildView(R.layout.unit_mgt_unit_list_parent_item,
					context);
			// A new header is given a fixed height of 37.33dp, converted to pixels, as a row of
			// the enclosing AbsListView.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					ViewUtils.dip2px(37.33f)));
			holder = new UnitHeadHolder();
			holder.tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			holder.ivExpand = (ImageView) view.findViewById(R.id.ivExpand);
			view.setTag(holder);
		} else { // 已初始化，从holder取出数据
			holder = (UnitHeadHolder) view.getTag();
		}

		// A group index without a non-null title returns the header without setting text or
		// colours.
		if (holder == null || titleList.size() <= groupPosition
				|| titleList.get(groupPosition) == null) {
			return view;
		}
		String type = titleList.get(groupPosition);
		holder.tvTypeName.setText(type);
		holder.tvCount.setText(String.valueOf(unitList.get(groupPosition)
				.size()));
		// The expansion state swaps the arrow drawable and switches both header texts between the
		// expanded and the collapsed colours.
		if (isExpanded) {
			holder.ivExpand.setBackgroundResource(R.drawable.ic_arrow_up_s);
			holder.tvTypeName.setTextColor(Color.parseColor("#3D6678"));
			holder.tvCount.setTextColor(Color.parseColor("#7EABBE"));
		} else {
			holder.ivExpand.setBackgroundResource(R.drawable.ic_arrow_down_s);
			holder.tvTypeName.setTextColor(Color.parseColor("#333333"));
			holder.tvCount.setTextColor(Color.parseColor("#333333"));
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps are handled by the click listener set on each row view in
		// getChildView.
		return false;
	}

	/**
	 * choices holds action keys and items holds labels at the same indexes, so the tapped index
	 * selects the key. The pause and stop choices ask for a second confirmation, then run
	 * deleteSlaveUnit with pauseUnion set to true or false respectively.
	 */
	private void showDialog(final MqUnit unit, final String[] choices,
			String[] items) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle(unit.name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (choices[which].equals("view")) {
							Intent intent = new Intent(context,
									UnitHomeActivity.class);
							intent.putExtra("unitId", unit.getId());
							context.startActivity(intent);
						} else if (choices[which].equals("chat")) {
							getUnitAdmin(unit.getId());
						} else if (choices[which].equals("aprrove")) {
							approveJoinRequest(unit, true);
						} else if (choices[which].equals("reject")) {
							approveJoinRequest(unit, false);
						} else if (choices[which].equals("cancel")) {
							cancelRequest(unit, false);
						} else if (choices[which].equals("quit")) {
							cancelRequest(unit, true);
						} else if (choices[which].equals("pause")) {
							String content = "暂停加盟后，" + unit.name
									+ "将被移出已加盟，移到待审核。确认暂停加盟？";
							ViewUtils.alert("暂停加盟", content,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteSlaveUnit(unit, true);
										}
									});
						} else if (choices[which].equals("stop")) {
							String content = "终止加盟后，" + unit.name
									+ "将永久移出加盟魅店。确认终止加盟？";
							ViewUtils.alert("终止加盟", content,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteSlaveUnit(unit, false);
										}
									});
						}
					}
				}).create();

		// Touching outside the dialog dismisses it; the flag is set on the dialog after it is
		// shown.
		alert.show();
		alert.setCanceledOnTouchOutside(true);
	}

	// 获取店铺管理员信息
	private void getUnitAdmin(Long unitId) {
		// Loads the unit's admin clerk and opens a chat with that clerk's userId. The loading
		// indicator is hidden as soon as the reply arrives, and a failed result is passed to the
		// base handler's onComplete.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_waiting);
		}
		MqClerkService.getUnitAdminClerk(unitId,
				new QnServiceHandler<MqClerk>() {
					@Override
					public void onComplete(QnServiceResult<MqClerk> result) {
						if (context instanceof BaseActivity) {
							((BaseActivity) context).hideLoading();
						}
						if (result.errCode.equals("")) {
							DialogUtils.chatTo(context,
									result.entity.userId);
						} else {// 发生错误
							if (context instanceof BaseActivity) {
								((BaseActivity) context).hideLoading();
							}
							super.onComplete(result);
						}
					}
				});
	}

	// 同意/拒绝别人加盟某个店铺分店的请求
	private void approveJoinRequest(final MqUnit unit, final boolean approve) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_waiting);
		}
		// Approves when approve is true and rejects otherwise. On success it invalidates the
		// slave-unit list, unit home and menu-item caches, refreshes the activity, and opens a
		// chat with whichever of userId or targetUserId is not the current user.
		MqUnitService.approveJoinRequest(unit.getId(), approve,
				new QnServiceHandler<MoChatContent>() {
					@Override
					public void onComplete(QnServiceResult<MoChatContent> result) {
						if (result.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MY_SLAVE_UNIT_LIST);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_HOME);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
							if (context instanceof BaseActivity) {
								((BaseActivity) context).refresh();
							}
							// Example: if userId equals the current user's id, the chat goes to
							// targetUserId; otherwise it goes to userId.
							if (result.entity.userId.equals(
									MoUserService.getCurrentUserId())) {
								DialogUtils.chatTo(context,
										result.entity.targetUserId);
							} else {
								DialogUtils.chatTo(context,
										result.entity.userId);
							}
						} else {// 发生错误
							if (context instanceof BaseActivity) {
								((BaseActivity) context).hideLoading();
							}
							super.onComplete(result);
						}
					}
				});
	}

	// 撤销目前的主/店关系申请,quit = true主动退出
	private void cancelRequest(final MqUnit unit, final boolean quit) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_waiting);
		}
		// quit is true for leaving an existing relation and false for withdrawing a pending
		// request. On success it invalidates the main-unit list rather than the slave-unit list,
		// and it skips the follow-up chat when the reply carries no entity.
		MqUnitService.cancelRequest(unit.getId(), quit,
				new QnServiceHandler<MoChatContent>() {
					@Override
					public void onComplete(QnServiceResult<MoChatContent> result) {
						if (result.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MY_MAIN_UNIT_LIST);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_HOME);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
							if (context instanceof BaseActivity) {
								((BaseActivity) context).refresh();
							}
							if (result.entity != null) {
								if (result.entity.userId.equals(
										MoUserService.getCurrentUserId())) {
									DialogUtils.chatTo(context,
											result.entity.targetUserId);
								} else {
									DialogUtils.chatTo(context,
											result.entity.userId);
								}
							}
						} else {// 发生错误
							if (context instanceof BaseActivity) {
								((BaseActivity) context).hideLoading();
							}
							super.onComplete(result);
						}
					}
				});
	}

	private void deleteSlaveUnit(final MqUnit unit, final boolean pauseUnion) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading(R.string.system_waiting);
		}
		// pauseUnion is true from the pause choice and false from the stop choice. Success is
		// handled as in cancelRequest, except that the slave-unit list cache is the one
		// invalidated.
		MqUnitService.deleteSlaveUnit(unit.getId(), pauseUnion,
				new QnServiceHandler<MoChatContent>() {
					@Override
					public void onComplete(QnServiceResult<MoChatContent> result) {
						if (result.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MY_SLAVE_UNIT_LIST);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_HOME);
							CacheService
									.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
							if (context instanceof BaseActivity) {
								((BaseActivity) context).refresh();
							}
							if (result.entity != null) {
								if (result.entity.userId.equals(
										MoUserService.getCurrentUserId())) {
									DialogUtils.chatTo(context,
											result.entity.targetUserId);
								} else {
									DialogUtils.chatTo(context,
											result.entity.userId);
								}
							}
						} else {// 发生错误
							if (context instanceof BaseActivity) {
								((BaseActivity) context).hideLoading();
							}
							super.onComplete(result);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		MqUnit unit = (MqUnit) v.getTag(R.id.tag_mqUnit);
		if (unit == null) {
			return;
		}

		String[] choices;
		// 处理申请加盟列表，弹出框有相应的操作
		boolean hasTwoSubMenu = titleList.size() > 1 && titleList.get(1).equals(
				context.getResources().getString(
						R.string.unit_mgt_slave_unit_list_title_2));
		// Branch order matters. A request-status unit gets view, chat, aprrove and reject when
		// hasTwoSubMenu holds, and otherwise view, chat and cancel. A non-request unit gets pause
		// and stop when the first title equals unit_mgt_slave_unit_list_title_1, and quit in every
		// other case.
		if (hasTwoSubMenu && unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_REQUEST)) {
			choices = new String[] { "view", "chat", "aprrove", "reject" };
		} else if (unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_REQUEST)) {
			choices = new String[] { "view", "chat", "cancel" };
		} else if (!titleList.isEmpty() && titleList
				.get(0)
				.equals(context
						.getResources()
						.getString(R.string.unit_mgt_slave_unit_list_title_1))) {
			choices = new String[] { "view", "chat", "pause", "stop" };
		} else {
			choices = new String[] { "view", "chat", "quit" };
		}
		// Labels are built index by index so items stays aligned with choices; an unrecognised key
		// gets an empty label.
		String[] items = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].equals("view")) {
				items[i] = "查看";
			} else if (choices[i].equals("chat")) {
				items[i] = "联络";
			} else if (choices[i].equals("aprrove")) {
				items[i] = "批准加盟";
			} else if (choices[i].equals("reject")) {
				items[i] = "拒绝加盟";
			} else if (choices[i].equals("cancel")) {
				items[i] = "取消申请";
			} else if (choices[i].equals("quit")) {
				items[i] = "退出此魅店";
			} else if (choices[i].equals("pause")) {
				items[i] = "暂停加盟";
			} else if (choices[i].equals("stop")) {
				items[i] = "终止加盟";
			} else {
				items[i] = "";
			}
		}
		showDialog(unit, choices, items);
	}

	/**
	 * Holds the header's child views so a recycled group view skips findViewById.
	 */
	private class UnitHeadHolder {

		public TextView tvTypeName;
		public TextView tvCount;
		public ImageView ivExpand;
	}
}
