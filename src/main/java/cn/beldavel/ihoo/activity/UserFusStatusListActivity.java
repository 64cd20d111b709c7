/*
 * Shows a pull-to-refresh list of status posts from followed units, loaded page by page through
 * MoStatusService.userFavoriteUnitTimeline. onResume triggers the first refresh while
 * lastUpdateTime is still 0. A pull requests from start 0 and replaces the list, while a get-more
 * request starts at the current list size and appends. statusList is shared by reference with the
 * adapter, so each change to it becomes visible after notifyDataSetChanged. The header's more
 * button and the empty-list hint both lead back to the main screen's more tab.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusLisAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注魅店列表
 *
 */
public class UserFusStatusListActivity extends IHooActivity implements View.OnClickListener {

	public static final int LIMIT 		= 	20;
	
	private ListView lvList;
	private TextView tvNoDataHint;
	private PullToRefreshAndMoreListView plvList;
	private StatusLisAdapter adapter;
	private String categoryIds;
	
	/**
	 * Each StatusLisAdapter built here is given this same list, so the adapter reads it directly;
	 * mutate it and then call notifyDataSetChanged rather than swapping in a new list.
	 */
	private List<MoStatus> statusList 	= 	new ArrayList<MoStatus>();
	/**
	 * Stays 0 until the first successful response, and onResume uses that 0 to start the initial
	 * load. Coming back to the page after data has loaded therefore does not reload it.
	 */
	private long lastUpdateTime 		= 	0;// 以毫秒为单位:System.currentTimeMillis()
	private boolean hasPic = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		lvList 			= 	(ListView)findViewById(R.id.lvList);
		tvNoDataHint 	= 	(TextView)findViewById(R.id.tvNoDataHint);
		tvNoDataHint.setOnClickListener(this);
		plvList 		= 	(PullToRefreshAndMoreListView)findViewById(R.id.plvList);
		
		// The layout holds both a plain ListView and the pull-to-refresh list; only the
		// pull-to-refresh one is used here.
		lvList.setVisibility(View.GONE);
		plvList.setVisibility(View.VISIBLE);
		
		adapter 		= 	new StatusLisAdapter(this,statusList,null);
		plvList.setAdapter(adapter);
		
		initHeaderBar();
		
		plvList.setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onPullToRefresh() {
				// A start of 0 is what the callback uses to recognise a refresh and clear the list
				// before adding results.
				userFavoriteUnitTimeline(categoryIds, hasPic, 0L, 0L, 0);
			}
			
			@Override
			public void onGetMore() {
				// The offset is the current item count, so after 20 items the next request starts
				// at 20. A trailing null entry, if present, is counted and then removed when
				// results arrive.
				userFavoriteUnitTimeline(categoryIds, hasPic, 0L, 0L, statusList.size());
			}
		});
		
	}
	
	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "风采","关注的魅店", null, null, false);
		
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (lastUpdateTime == 0) {
			// 首次启动刷新数据
			plvList.post(new Runnable() {
				@Override
				public void run() {
					plvList.clickRefresh();
				}
			});
		}
	}
	
	/**
	 * 刷新列表
	 */
	@Override
	public void refresh() {
		plvList.clickRefresh();
	}
	
	/**
	 * 显示更多对话框
	 */
	private void showDialog() {
		String[] dialogItems = { 
				getString(R.string.dialog_select_write_status), 
				getString(R.string.dialog_select_follow_unit_more),
				getString(R.string.dialog_select_refresh)};
		
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(dialogItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == 0) {// 写风采
							DialogUtils.sendStatus(UserFusStatusListActivity.this, null, null);
						} else if (which == 1) {// 更多魅店
							// Closes this page, switches the main screen to its more tab, and then
							// brings MainActivity to the front.
							UserFusStatusListActivity.this.finish();
							mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
							Intent intent = new Intent(UserFusStatusListActivity.this, MainActivity.class);
							startActivity(intent);
						}else if (which == 2) {// 刷新列表
							refresh();
						}
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);// 点击框外取消对话框
	}
	
	
	/*------------------------------------------------------------------------------------------------------
	// 接口方法
	------------------------------------------------------------------------------------------------------*/
	
	/**
	 * 用户根据多个业务分类获取关注魅店的风采
	 */
	private void userFavoriteUnitTimeline(String categoryIds, boolean hasPic, Long moreThanId, Long lessThanId, final int start) {

		MoStatusService.userFavoriteUnitTimeline(categoryIds, hasPic, moreThanId, lessThanId, start, new QnServiceHandler<MoStatus>() {
			
			@Override
			public void onComplete(QnServiceResult<MoStatus> qnResult) {
				// Called before the result is checked, so the loading indicator stops on errors as
				// well as on success.
				plvList.LoadCompleted();
				// An empty errCode means success; any other value goes to the base handler at the
				// bottom.
				if (qnResult.errCode.equals("")) {
					lastUpdateTime = System.currentTimeMillis();
					
					if (qnResult.list != null && qnResult.list.size() > 0) {
						if (start == 0) {// 刷新数据的情况
							statusList.clear();
							tvNoDataHint.setVisibility(View.GONE);
							// On a refresh, a new adapter is built over the same cleared list and
							// attached.
							adapter = new StatusLisAdapter(UserFusStatusListActivity.this,statusList,null);
							plvList.setAdapter(adapter);
						} else {// 加载更多的情况,末尾为空项时先移除
							if(statusList.get(statusList.size()-1) == null){
								statusList.remove(statusList.size()-1);
							}
						}
						statusList.addAll(qnResult.list);
						
						// A page with fewer than 10 items is treated as the last one, so the
						// load-more footer is hidden. For example, 7 items hide it, while 10 or
						// more show it.
						if(qnResult.list.size() < 10){
							plvList.hideFootView();
						}else{
							plvList.showFootView();
						}
						
						adapter.notifyDataSetChanged();
						if (start == 0) {// 刷新数据的情况
							plvList.setAdapter(adapter);
							// Once the adapter has been re-set on a refresh, the posted call moves
							// the list to position 1 after that change has been applied.
							plvList.post(new Runnable() {
								@Override
								public void run() {
									plvList.setSelection(1);
								}
							});
						}  
					} else {// 返回结果为空时清空列表并显示提示
						// Only a refresh clears the list and shows the hint. An empty get-more
						// keeps the existing items and just hides the footer below.
						if(start == 0 && (qnResult.list == null || qnResult.list.size() == 0)){
							statusList.clear();
							adapter.notifyDataSetChanged();
							
							tvNoDataHint.setVisibility(View.VISIBLE);
							tvNoDataHint.setText("关注魅店，掌控动态");
							tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content));
							
							plvList.hideRefreshView();
						}
						plvList.hideFootView();
					}
				} else {
					super.onComplete(qnResult);
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		if (v == tvNoDataHint) {
			finish();
			mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
			Intent intent = new Intent(UserFusStatusListActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
