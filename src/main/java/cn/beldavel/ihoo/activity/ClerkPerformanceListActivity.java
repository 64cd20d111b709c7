/*
 * Loads one unit's clerks and lists them: onCreate picks the unit, binds an adapter to clerkList,
 * then fetches the unit once. The service callback refills clerkList and notifies the adapter, so
 * the adapter and the request share that single list instance.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkPerformanceListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 业绩排名
 */
public class ClerkPerformanceListActivity extends IHooActivity {
	private ListView lvList;
	private MqUnit unit;
	private List<MqClerk> clerkList = new ArrayList<MqClerk>();
	private ClerkPerformanceListAdapter adapter;
	private Long unitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_performance_list);
		initView();
		// A missing unitId extra gives 0, which is taken as "no unit given", so the current
		// clerk's unit is used instead.
		unitId = getIntent().getLongExtra("unitId", 0L);
		if(unitId.equals(0L)){
			unitId = MoUserService.getCurrentClerk().unitId;
		}
		getUnitClerkList(0, 20);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		lvList = (ListView) this.findViewById(R.id.lvList);
		initHeaderBar();
		adapter = new ClerkPerformanceListAdapter(this, clerkList);
		lvList.setAdapter(adapter);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "业绩", null,
				null, null, false);
	}
	
	/** 获取干线成员 **/
	private void getUnitClerkList(int start,int limit) {
		showLoading(R.string.system_loading);
		MqUnitService.getUnitClerkList(unitId,
				0,limit, new QnServiceHandler<MqUnit>() {
					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						hideLoading();
						lvList.setVisibility(View.VISIBLE);
						// An empty errCode means success; any other code is passed to the base
						// handler's onComplete.
						if (result.errCode.equals("")){
							unit = result.entity;
							// clerkList is emptied and refilled in place rather than replaced, so
							// the adapter built in initView sees the new rows after
							// notifyDataSetChanged; an empty or null mqClerkList leaves the list
							// empty.
							clerkList.clear();
							if(unit.mqClerkList != null && unit.mqClerkList.size() > 0)clerkList.addAll(clerkList.size(), unit.mqClerkList);
							adapter.notifyDataSetChanged();	
						}else{
							super.onComplete(result);
						}							
					}
				});
	}
}
