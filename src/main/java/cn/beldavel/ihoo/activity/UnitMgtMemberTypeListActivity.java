/*
 * Shows the current clerk's unit's member card types in a grid, and opens the edit screen in
 * create mode from the header add button or the empty-data hint. onCreate registers the
 * SHOP_MEMBER_TYPE_LIST cache item, which the edit screen notifies after a save, and onResume
 * reloads only when isCacheExpired reports true. The loaded types live in typeList, which is
 * passed by reference to the adapter, so a reload clears and refills it and then calls
 * notifyDataSetChanged. When the list comes back empty, the unit profile is fetched and the
 * adapter is rebuilt with that unit.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtMemberTypeListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqMemberTypeService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡信息列表
 * 
 */
public class UnitMgtMemberTypeListActivity extends IHooActivity implements View.OnClickListener{
	//会员卡类型列表控件
	private GridView gvMemberTypeList;   
	//提示无信息栏
	private TextView tvNoDataHint;
	//会员卡类型列表
	private List<MqMemberType> typeList = new ArrayList<MqMemberType>();  
	//会员卡的适配器
	private UnitMgtMemberTypeListAdapter adapter;   
	//所属单位的信息
	private MqUnit unit;   
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_member_type_list);
		//添加缓存
		setCacheInfo(new CacheItem[] { CacheItem.SHOP_MEMBER_TYPE_LIST });
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getMemberTypelist();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		gvMemberTypeList = (GridView) findViewById(R.id.gvMemberTypeList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		initHeaderBar();
		int[][]stringId = new int[][]{
				{R.string.unit_mgt_member_type_list_text1,R.string.unit_mgt_member_type_list_text2}
		};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		// unit is still null here; the adapter only gets a unit once getUnitProfile rebuilds it
		// after an empty list.
		adapter = new UnitMgtMemberTypeListAdapter(typeList, this, unit);
		gvMemberTypeList.setAdapter(adapter);
		tvNoDataHint.setVisibility(View.GONE);
		tvNoDataHint.setOnClickListener(this);
	}
	
	/**
	 * 刷新头部栏
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				getIntent().hasExtra("title")?getIntent().getStringExtra("title"):"管理会员卡", 
				MoUserService.getCurrentUser().mqClerk != null?MoUserService.getCurrentUser().mqClerk.unitName:""
				, R.drawable.btn_add_type, null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_type);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	/**
	 * 获取会员卡类型信息列表
	 */
	private void getMemberTypelist() {
		Long unitId = MoUserService.getCurrentClerk().unitId;
		showLoading(R.string.system_loading);
		MqMemberTypeService.getMemberTypeList(unitId, new QnServiceHandler<MqMemberType>() {

			@Override
			public void onComplete(
					QnServiceResult<MqMemberType> result) {
				hideLoading();
				if(result.errCode.equals("")) {
					// This is called only on success, so a failed load leaves the cache state
					// unchanged.
					notifyCacheDataUpdated();
					// Clearing first makes a reload replace the items rather than append to them;
					// a null or empty result list leaves typeList empty.
					typeList.clear();
					//会员卡类型列表不为空
					if(result.list != null && result.list.size() > 0) {
						typeList.addAll(result.list);
						tvNoDataHint.setVisibility(View.GONE);
						gvMemberTypeList.setVisibility(View.VISIBLE);
					} else {   //如果当前用户没有会员卡类型，提示添加
						// The grid is hidden right away, while the profile request runs with its
						// own loading indicator and swaps the adapter when it returns.
						getUnitProfile();  //获取单位信息刷新页面
						tvNoDataHint.setVisibility(View.VISIBLE);
						gvMemberTypeList.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	//获取单位信息
	private void getUnitProfile() {
		showLoading(R.string.system_loading);
		MqUnitService.getUnitProfile(MoUserService.getCurrentClerk().unitId, new QnServiceHandler<MqUnit>() {

			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				hideLoading();
				if(result.errCode.equals("")) {
					unit = result.entity;
					// A new adapter is needed because the unit is passed in at construction; it
					// still wraps the same typeList instance.
					adapter = new UnitMgtMemberTypeListAdapter(typeList, UnitMgtMemberTypeListActivity.this, unit);
					gvMemberTypeList.setAdapter(adapter);
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Both the header's add button and the no-data hint start the edit screen with no extras,
		// which puts it in create mode.
		if(v == headerBar.btnHeaderRight1 || v == tvNoDataHint) {   //添加会员卡类型
			startActivity(new Intent(UnitMgtMemberTypeListActivity.this, UnitMgtMemberTypeEditActivity.class));
		}
	}

}
