/*
 * Loads up to 50 unit relations for the current clerk's unit and shows them in two expandable
 * groups: normal relations first and pending requests second. A reload happens on resume only when
 * the UNIT_MY_MAIN_UNIT_LIST cache entry has expired, or whenever refresh is called. After a
 * successful load, the adapter receives the previously stored set of viewed unit ids. The ids in
 * the normal group then replace that stored set, so the next visit compares against this one. An
 * empty result shows a hint that returns to the main tab.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtUnitListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitMgtMainUnitListActivitry extends IHooActivity implements View.OnClickListener {
	
	private ExpandableListView elvList;
	private UnitMgtUnitListAdapter adapter;
	/**
	 * Group 0 holds normal relations and group 1 pending requests, as filled by initList;
	 * titleList gives their titles in the same order.
	 */
	private List<List<MqUnit>> unitList = new ArrayList<List<MqUnit>>();
	private TextView tvNoContent;
	private List<String> titleList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache item is registered first, so isCacheExpired and notifyCacheDataUpdated in this
		// screen refer to this entry.
		setCacheInfo(new CacheItem[]{CacheItem.UNIT_MY_MAIN_UNIT_LIST});
		setContentView(R.layout.unit_mgt_main_unit_list); 
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the cache is fresh the existing adapter and groups are kept unchanged.
		if (isCacheExpired()) {
			getUnitList();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// An explicit refresh ignores the cache and always reloads.
		getUnitList();
	}
	
	private void initView(){
		elvList = (ExpandableListView) findViewById(R.id.elvList);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		initHeaderBar();
		// One row of two string ids for the bottom cloud bar.
		int[][] b = {
 			{R.string.unit_mgt_main_unit_list_text_1_1, R.string.unit_mgt_main_unit_list_text_1_2}
 		};
 		bottomCloudBar.setStringId(b);
 		bottomCloudBar.setRlCloudBackground(R.color.bgcolor_float);
 		bottomCloudBar.initView();
 		elvList.setGroupIndicator(null);
 		// Title order must match initList: the normal group first, then requests.
 		titleList.add(getResources().getString(R.string.unit_mgt_main_unit_list_title_1));
 		titleList.add(getResources().getString(R.string.unit_mgt_main_unit_list_title_2));
 		tvNoContent.setVisibility(View.GONE);
 		tvNoContent.setOnClickListener(this);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "管理加盟圈", MoUserService.getCurrentUser().mqClerk != null ? MoUserService
				.getCurrentUser().mqClerk.unitName : "", null, null, false);
	}
	
	/** 获取我的主加盟圈 */
	private void getUnitList() {
		showLoading(R.string.system_loading);
		// Reads mqClerk.unitId directly, so this screen expects a clerk to be set; only the first
		// 50 relations (offset 0) are fetched.
		MqUnitService.getUnitList(null, null, null, null, MoUserService.getCurrentUser().mqClerk.unitId, true, null, 0, 50, null, null, new QnServiceHandler<MqUnit>() {
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					// The cache is marked updated only on success, so a failed load is retried on
					// the next resume.
					notifyCacheDataUpdated();
					RemindManager.clearNotificationIfExist((byte) 32, 0L);
					if (result.list != null && result.list.size() > 0) {
						tvNoContent.setVisibility(View.GONE);
						elvList.setVisibility(View.VISIBLE);
						initList(result.list);
						// This set is read before it is overwritten below, so the adapter sees the
						// ids stored on the previous visit.
						Set<String> set = SettingService.getHashSetSetting(IHooSettingItem.CLERK_VIEWED_MAIN_UNIT_ID_SET);//需要判断该自然店的红点情况
						adapter = new UnitMgtUnitListAdapter(unitList, titleList, UnitMgtMainUnitListActivitry.this, set);
						
						//将当前第一组加盟圈的ID存为已读列表
						List<MqUnit> list = unitList.get(0);
						// The whole stored set is replaced, so pending requests are never recorded
						// and ids no longer in the normal group drop out.
						Set<String> unitIdList = new HashSet<String>();
						for (MqUnit unit : list) {
							unitIdList.add(unit.getId().toString());
						}
						SettingService.setHashSetSetting(IHooSettingItem.CLERK_VIEWED_MAIN_UNIT_ID_SET, unitIdList);
						
						elvList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						// initList always creates both groups, even when one is empty, so indexes
						// 0 and 1 are always valid.
						elvList.expandGroup(0);
						elvList.expandGroup(1);
					} else {
						tvNoContent.setVisibility(View.VISIBLE);
						elvList.setVisibility(View.GONE);
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Splits units by relation status; units with any other status are dropped. For example,
	 * statuses [normal, request, other] give one unit in group 0 and one in group 1.
	 */
	private void initList(List<MqUnit> list) {
		List<MqUnit> toCheck = new ArrayList<MqUnit>();
		List<MqUnit> checked = new ArrayList<MqUnit>();
		for (MqUnit unit : list) {
			if (unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_REQUEST)) {
				toCheck.add(unit);
			} else if (unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_NOMAL)) {
				checked.add(unit);
			}
		}
		// Clearing first keeps a reload from stacking extra groups after the two existing ones.
		unitList.clear();
		unitList.add(checked);
		unitList.add(toCheck);
	}

	@Override
	public void onClick(View v) {
		if (v == tvNoContent) {
			// Closes this screen, switches the main screen to the more/home tab and brings the
			// main activity forward.
			finish();
			mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}
