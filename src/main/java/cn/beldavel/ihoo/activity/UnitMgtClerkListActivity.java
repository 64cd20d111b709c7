/*
 * Shows the clerks of the current clerk's unit and lets the header button add a clerk. onCreate
 * registers the SHOP_CLERK_LIST cache item, and onResume reloads the list only when isCacheExpired
 * reports it stale. A successful load marks the cache as updated and refills clerkList, with
 * level-admin clerks moved first and level-manager clerks after them. initView must run before any
 * load, because it sets unitId and the adapter that the load callback uses.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtClerkLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

public class UnitMgtClerkListActivity extends IHooActivity implements View.OnClickListener {
	private ListView lvClerkList;
	private Long unitId;
	private UnitMgtClerkLisAdapter adapter;
	/**
	 * The adapter holds this same list object, so every change here must be followed by
	 * adapter.notifyDataSetChanged to show up.
	 */
	private List<MqClerk> clerkList = new ArrayList<MqClerk>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_clerk_list);
		setCacheInfo(new CacheItem[] { CacheItem.SHOP_CLERK_LIST });
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			// 刷新列表
			getUnitClerkList(0, 20);
		}
	}

	private void initView() {
		lvClerkList = (ListView) findViewById(R.id.lvClerkList);

		initHeaderBar();
		MqClerk clerk = MoUserService.getCurrentClerk();
		// Assumes getCurrentClerk returns a clerk; its unitId picks the unit for every later list
		// request.
		unitId = clerk.unitId;
		adapter = new UnitMgtClerkLisAdapter(this, clerkList);
		lvClerkList.setAdapter(adapter);
		// Kept hidden until the first successful load makes it visible.
		lvClerkList.setVisibility(View.GONE);
	}

	private void initHeaderBar() {
		headerBar
				.initHeaderBar(
						CommonHeaderBar.SHOW_TYPE_CENTER,
						getIntent().hasExtra("title") ? getIntent().getStringExtra("title")
								: "员工管理",
						"", R.drawable.bg_btn_blue, null, false);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dip2px(27.33f));
		layoutParams.rightMargin = ViewUtils.dip2px(13.33f);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headerBar.btnHeaderRight1.setLayoutParams(layoutParams);
		headerBar.btnHeaderRight1.setText("添加账号");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * 获取员工列表
	 * 
	 * @param offset
	 * @param limit
	 */
	private void getUnitClerkList(int offset, int limit) {
		showLoading(R.string.system_loading);
		MqClerkService.getClerkList(unitId, true, false, true, offset, limit,
				null, null, null, new QnServiceHandler<MqClerk>() {
					@Override
					public void onComplete(QnServiceResult<MqClerk> result) {
						hideLoading();
						// Only an errCode equal to the empty string takes the success path; any
						// other code goes to the base QnServiceHandler.onComplete.
						if(result.errCode.equals("")){
							notifyCacheDataUpdated();
						// Clearing first makes a reload replace the list instead of appending to
						// it.
						clerkList.clear();
						lvClerkList.setVisibility(View.VISIBLE);
						if (result.list != null
								&& result.list.size() > 0) {
							clerkList.addAll(result.list);
							// The loop walks result.list, not clerkList, so moving entries inside
							// clerkList does not disturb it. Level 1 is moved to the front and
							// level 2 just behind it, so [c3, c1, c2] becomes [c1, c2, c3].
							for (MqClerk clerk : result.list) {
								// Each moved admin goes to index 0, so admins end up in reverse of
								// their received order: [a1, a2] becomes [a2, a1].
								if (clerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
									clerkList.remove(clerk);
									clerkList.add(0, clerk);
								} else if (clerk.level.equals(MqClerkService.LEVEL_MANAGER)) {
									clerkList.remove(clerk);
									// Index 1 is used when the head is an admin, else 0; managers
									// are also reversed: [a, m1, m2] becomes [a, m2, m1].
									clerkList.add(!clerkList.isEmpty()
											&& clerkList.get(0).level.equals(MqClerkService.LEVEL_ADMIN) ? 1 : 0, clerk);
								}
							}
						}
						adapter.notifyDataSetChanged();
						}else{
							super.onComplete(result);
						}
					}
				});
	}

	@Override
	public void onClick(View clicker) {
		if (headerBar.btnHeaderRight1 == clicker) {
			showLoading(R.string.system_loading);

			// The new clerk is appended at the end without reordering, so it stays behind admins
			// and managers until the next reload.
			MqClerkService.addClerk(new QnServiceHandler<MqClerk>() {
				@Override
				public void onComplete(QnServiceResult<MqClerk> result) {
					hideLoading();
					if(result.errCode.equals("")){
					// 显示增加的员工
					clerkList.add(result.entity);
					adapter.notifyDataSetChanged();
					}else{
						super.onComplete(result);
					}
				}
			});
		}
	}

}
