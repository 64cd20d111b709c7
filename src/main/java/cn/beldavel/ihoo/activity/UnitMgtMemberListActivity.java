/*
 * Shows the unit's members grouped by member type in an expandable list. On resume with an expired
 * SHOP_MEMBER_LIST cache, the member types are fetched and one empty member list is created per
 * type. Members load lazily: clicking a group fetches its first page. The shared "more" footer
 * loads the next page for every expanded group that still has unloaded members. userList and
 * typeList are parallel, so index i of userList holds the members of typeList[i]. The header
 * buttons open the member picker and the member type screen, and the empty hint opens the type
 * screen too.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtMemberListAdapter;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqMemberService;
import cn.beldavel.ihquan.service.MqMemberTypeService;

import java.util.ArrayList;
import java.util.List;

public class UnitMgtMemberListActivity extends IHooActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {
	
	private TextView tvNoContent;
	private ExpandableListView elvList;
	/**
	 * Parallel to typeList and rebuilt with empty lists by initMemberList whenever the types
	 * reload.
	 */
	private List<List<MoUser>> userList = new ArrayList<List<MoUser>>();
	private List<MqMemberType> typeList = new ArrayList<MqMemberType>();
	private UnitMgtMemberListAdapter adapter;
	private LinearLayout llLoading;
	private TextView tvMore;
	private View footerView;
	/**
	 * Page size for member requests; it also sets the step of the offsets sent from the "more"
	 * footer.
	 */
	private static final int LIMIT = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_member_list);
		setCacheInfo(new CacheItem[]{CacheItem.SHOP_MEMBER_LIST});
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getMemberTypeList();
		}
	}

	private void initView() {
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		elvList = (ExpandableListView) findViewById(R.id.elvList);
		// footerView is null only on the first call, so a single footer instance is ever built.
		if (footerView == null) {
			footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
			footerView.setLayoutParams(params);
			llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
			tvMore = (TextView) footerView.findViewById(R.id.tvMore);
			tvMore.setOnClickListener(this);
		}
 		elvList.setGroupIndicator(null);
		// The footer is attached once here, before initMemberList ever sets an adapter.
		elvList.addFooterView(footerView);
		tvNoContent.setVisibility(View.GONE);
		tvNoContent.setTextColor(getResources().getColor(R.color.list_no_content));
		tvNoContent.setOnClickListener(this);
		initHeaderBar();
		elvList.setOnGroupClickListener(this);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "魅店会员", MoUserService.getCurrentUser().mqClerk != null ? MoUserService
				.getCurrentUser().mqClerk.unitName : "", R.drawable.btn_group_sent_s, null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_group_sent_s);
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.btnHeaderRight2.setOnClickListener(this);
	}
	
	/** 根据类别获取用户列表 */
	private void getUnitMemberUserList(Long typeId, int start, final int groupPosition) {
		showLoading(R.string.system_loading);
		MqMemberService.getUnitMemberUserList(typeId, start, LIMIT, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				// The cache is marked updated as soon as any response arrives, before errCode is
				// checked.
				notifyCacheDataUpdated();
				// The footer always returns to its "more" state when a response arrives.
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				tvNoContent.setVisibility(View.GONE);
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						// Clearing on the first page keeps a collapsed and re-expanded group from
						// showing its members twice.
						if (start == 0) {
							userList.get(groupPosition).clear();
						}
						tvNoContent.setVisibility(View.GONE);
						elvList.setVisibility(View.VISIBLE);
						// Inserting at the current size appends the page after the members already
						// loaded.
						userList.get(groupPosition).addAll(userList.get(groupPosition).size(), result.list);
						adapter.notifyDataSetChanged();
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	private void getMemberTypeList() {
		Long unitId = MoUserService.getCurrentClerk().unitId;
		showLoading(R.string.system_loading);
		MqMemberTypeService.getMemberTypeList(unitId,
				new QnServiceHandler<MqMemberType>() {
					@Override
					public void onComplete(QnServiceResult<MqMemberType> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							notifyCacheDataUpdated();
							RemindManager.clearNotificationIfExist((byte) 35, null);
							// Types are cleared before the result is inspected, so an empty
							// response leaves no stale groups.
							typeList.clear();
							if (result.list != null && result.list.size() > 0) {
								typeList.addAll(result.list);
								// initMemberList creates a new adapter, and the notify call that
								// follows goes to that new instance.
								initMemberList();
								adapter.notifyDataSetChanged();
							} else {
								// Even with no types, the groups are rebuilt to the empty list
								// before the hint is shown.
								initMemberList();
								tvNoContent.setVisibility(View.VISIBLE);
							}
						} else {
							super.onComplete(result);
						};
					}
				});
	}
	
	private SpannableString initText(String string) {
		SpannableString ss = new SpannableString(string);
		int color = Color.parseColor("#FFCC00");
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		int indexOf = string.indexOf("\n");
		ss.setSpan(fcs, indexOf, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}
	
	/**
	 * One empty member list per type, plus a fresh adapter; any members loaded earlier are
	 * discarded.
	 */
	private void initMemberList() {
		userList.clear();
		for (int i = 0; i < typeList.size(); i++) {
			ArrayList<MoUser> list = new ArrayList<MoUser>();
			userList.add(list);
		}
		adapter = new UnitMgtMemberListAdapter(userList, typeList, this, false);
		elvList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			startActivity(new Intent(this, DialogSelectMemberActivity.class));
		} else if (v == headerBar.btnHeaderRight2 || v == tvNoContent) {
			startActivity(new Intent(this, UnitMgtMemberTypeListActivity.class));
		} else if (v == tvMore) { // 查看更多
			// For a type with memberCount 45 that is expanded, requests start at 20, then at 40,
			// then stop at 45. Collapsed groups, groups with nothing loaded and groups with a null
			// count are skipped, and several groups may each send a request.
			for (int i = 0; i < typeList.size(); i++) {
				MqMemberType t = typeList.get(i);
				int loaded = userList.get(i).size();
				// loaded > 0 means a group's first page must come from a group click, not from the
				// footer.
				if (elvList.isGroupExpanded(i) && loaded > 0 && t.memberCount != null && loaded < t.memberCount) {
					tvMore.setVisibility(View.GONE);
					llLoading.setVisibility(View.VISIBLE);
					getUnitMemberUserList(t.getId(), loaded, i); // 加载下一页会员
				}
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// expandGroup returns true only when the group was collapsed; the first page is then
		// fetched and the click is consumed. For an already expanded group, returning false lets
		// the list's default handling collapse it.
		if(parent.expandGroup(groupPosition)){//展开点击的group
			getUnitMemberUserList(typeList.get(groupPosition).getId(), 0, groupPosition);
			return true;
		}
		return false;
	}
}
