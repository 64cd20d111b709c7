/*
 * Lists the franchised units of the current clerk's unit in two expandable groups: units with a
 * normal relation and units with a pending request. The units are fetched in one request of up to
 * 500 through MqUnitService. The screen is tied to the UNIT_MY_SLAVE_UNIT_LIST cache item, so
 * onResume fetches only when isCacheExpired reports true, while refresh always fetches. initList
 * splits the answer into groups that pair by position with the two titles added in initView. When
 * no units come back, a hint shows that opens UnitSpreadActivity.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtUnitListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家本身和所有加盟商家的列表
 * 
 * @Package cn.beldavel.ihoo.activity
 *
 */
public class UnitMgtSlaveUnitListActivitry extends IHooActivity implements View.OnClickListener{

	private ExpandableListView elvList;
	private UnitMgtUnitListAdapter adapter;
	/**
	 * After initList the outer list holds exactly two groups: index 0 for normal units, index 1
	 * for requests.
	 */
	private List<List<MqUnit>> unitList = new ArrayList<List<MqUnit>>();
	/**
	 * Group headers in the same order as unitList; they are added only once, in initView.
	 */
	private List<String> titleList = new ArrayList<String>();
	private TextView noListHint;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Declares the cache item this screen depends on; onResume checks isCacheExpired before
		// fetching.
		setCacheInfo(new CacheItem[] { CacheItem.UNIT_MY_SLAVE_UNIT_LIST });
		setContentView(R.layout.unit_mgt_slave_unit_list);
		initView();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (isCacheExpired())
		{
			getUnitList();
		}
	}
	@Override
	public void refresh()
	{
		super.refresh();
		getUnitList();
	}
	private void initView()
	{
		elvList = (ExpandableListView) findViewById(R.id.elvList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		noListHint.setOnClickListener(this);
		
		initHeaderBar();	
		int[][] stringIds={
		{R.string.unit_mgt_slave_unit_list_text_1_1,R.string.unit_mgt_slave_unit_list_text_1_2},		
		};
		bottomCloudBar.setStringId(stringIds);
        bottomCloudBar.setRlCloudBackground(R.color.bgcolor_float);
		bottomCloudBar.initView();
		
		// A null group indicator drops the default expand arrow; the hint stays hidden until an
		// empty answer arrives.
		elvList.setGroupIndicator(null);
		noListHint.setVisibility(View.GONE);
		
		titleList.add(getResources().getString(R.string.unit_mgt_slave_unit_list_title_1));
		titleList.add(getResources().getString(R.string.unit_mgt_slave_unit_list_title_2));
	}

	private void initHeaderBar()
	{
		// Uses the title extra when present, else the default title string.
		headerBar.setMainTitleText(this.getIntent().hasExtra("title")?this.getIntent().getStringExtra("title"):getResources().getString(R.string.unit_mgt_slave_unit_list_title));
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLUR_TLD_M);
        headerBar.setSubTitleText(MoUserService.getCurrentUser().mqClerk.unitName); 
        headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_group_sent_s);
        headerBar.tvHeaderTitleLUR.setText("（有如下加盟魅店）");
    	headerBar.tvHeaderTitleLUR.setTextColor(getResources().getColor(R.color.bar_header_sub_title));
    	// The size is set in raw pixels from getDimension, which already returns a scaled pixel
    	// value, so it is not scaled a second time.
    	headerBar.tvHeaderTitleLUR.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_40px));
    	headerBar.tvHeaderTitleLUR.setPadding(0, ViewUtils.dip2px(4), 0, 0);	
	}
	private void getUnitList()
	{
		showLoading(R.string.system_loading);
		// Passes the clerk's unit id with a true flag, offset 0 and limit 500, so every unit must
		// fit in one answer; nothing here asks for more pages.
		MqUnitService.getUnitList(null, null, null, MoUserService.getCurrentUser().mqClerk.unitId,  null, true, null, 0, 500, null, null, new QnServiceHandler<MqUnit>()
		{
			@Override
			public void onComplete(QnServiceResult<MqUnit> result)
			{
				hideLoading();
				if (result.errCode.equals(""))
				{
					// Called on any successful answer, whether it is empty or not.
					notifyCacheDataUpdated();
					if (result.list == null||result.list.size()==0)
					{
						ViewUtils.showToast("没有加盟站可以显示！");
						elvList.setVisibility(View.GONE);
						noListHint.setVisibility(View.VISIBLE);
						return;
					}
					elvList.setVisibility(View.VISIBLE);
					noListHint.setVisibility(View.GONE);
					// initList must run before the adapter is built, because the adapter is given
					// unitList; a new adapter is made on each load.
					initList(result.list);
					adapter = new UnitMgtUnitListAdapter(unitList, titleList, UnitMgtSlaveUnitListActivitry.this, null);
					elvList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Both groups open by default; initList always adds two groups, even empty
					// ones, so indices 0 and 1 exist.
					elvList.expandGroup(0);
					elvList.expandGroup(1);
				}
				else
				{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 将list中的加盟商家分类
	 * 
	 * @param list
	 */
	private void initList(List<MqUnit> list)
	{
		List<MqUnit> list1 = new ArrayList<MqUnit>();
		List<MqUnit> list4 = new ArrayList<MqUnit>();
		for (MqUnit unit : list)
		{
			// Units whose status matches neither constant fall into no group and are not shown.
			if (unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_REQUEST))
			{
				list1.add(unit);
			}
			else if (unit.unitRelatedStatus.equals(MqUnitService.UNIT_RELATED_STATUS_NOMAL))
			{
				list4.add(unit);
			}
		}
		// Clearing first keeps repeated loads from stacking groups; the order of the two adds must
		// match titleList.
		unitList.clear();
		unitList.add(list4);
		unitList.add(list1);
	}

	@Override
	public void onClick(View v)
	{
		if (v == noListHint)
		{
			startActivity(new Intent(UnitMgtSlaveUnitListActivitry.this, UnitSpreadActivity.class));
		}
	}

}
