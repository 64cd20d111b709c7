/*
 * Lists the membership card types of the current clerk's unit for sharing. onCreate binds an
 * adapter over typeList and then starts an asynchronous fetch. The callback refills that same list
 * in place and notifies the adapter. When the fetch returns nothing, a hint replaces the list.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkShareMemberListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqMemberTypeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 微会员列表
 *
 */
public class ClerkShareMemberListActivity extends IHooActivity {

	// UI references.
	private ListView lvList;
	private TextView tvNoDataHint;
	private ClerkShareMemberListAdapter adapter;

	// data
	private List<MqMemberType> typeList = new ArrayList<MqMemberType>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_simple_list);

		// 初始化数据
		initView();
		
		// Runs after initView so the callback finds the list view, hint and adapter already
		// assigned.
		getMemberTypelist();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);

		// 适配器
		adapter = new ClerkShareMemberListAdapter(typeList, this);
		lvList.setAdapter(adapter);
		lvList.setDivider(null);
		lvList.setDividerHeight(ViewUtils.dip2px(6));
		lvList.setVisibility(View.VISIBLE);
		tvNoDataHint.setVisibility(View.GONE);

		// 初始化标题栏
		initHeaderBar();

	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		// 标题栏
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				"分享微会员卡", null, null, null, false);
	}

	/**
	 * 获取会员类型列表
	 */
	private void getMemberTypelist() {
		// Requires a current clerk; with none, this line throws before the loading indicator
		// appears.
		Long unitId = MoUserService.getCurrentClerk().unitId;
		showLoading(R.string.system_loading);
		MqMemberTypeService.getMemberTypeList(unitId,
				new QnServiceHandler<MqMemberType>() {

					@Override
					public void onComplete(QnServiceResult<MqMemberType> result) {
						hideLoading();
						// An empty errCode means success. Any other code is passed to the base
						// handler's onComplete, and the list stays as it was.
						if (result.errCode.equals("")) {
							notifyCacheDataUpdated();
							typeList.clear();
							// A null or empty result hides the list and shows the hint text.
							if (result.list != null && result.list.size() > 0) {
								typeList.addAll(result.list);
								lvList.setVisibility(View.VISIBLE);
								tvNoDataHint.setVisibility(View.GONE);
							} else {
								lvList.setVisibility(View.GONE);
								tvNoDataHint.setVisibility(View.VISIBLE);
								tvNoDataHint.setText("自家魅店暂无二维码会员卡");
							}
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}
				});
	}
}
