/*
 * Lists the user's account log entries in pages of LIMIT, with pull-to-refresh and load-more on
 * scroll. The first resume starts an automatic refresh that requests from offset 0. Scrolling to
 * the footer requests from offset list.size(). Both requests go through getMyUserAccountLogList,
 * whose callback replaces or appends to the shared list and adds or removes the footer depending
 * on whether a full page came back.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserAccountLog;
import cn.beldavel.ihold.service.MoUserAccountService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserAccountLogAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class UserAccountLogActivity extends IHooActivity{
	private RelativeLayout rlLayout;
	private PtrFrameLayout pfLayout;
	private ListView listview;
	private TextView tvNoStatus;
	private UserAccountLogAdapter adapter;
	private ListFootMoreBar footView;
	/**
	 * Page size; a page shorter than this is taken as the last one.
	 */
	private static final int LIMIT = 10;
	private List<MoUserAccountLog> list = new ArrayList<MoUserAccountLog>();
	/**
	 * Remains 0 until a load succeeds; onResume uses it to refresh automatically only while
	 * nothing has loaded.
	 */
	private long lastUpdateTime = 0l;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_pulltorefersh_list);
		initView();
	}
	
	private void initView() {
		rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
		pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		listview = (ListView) findViewById(R.id.listview);
		tvNoStatus = (TextView) findViewById(R.id.tvNoDataHint);
		
		initHeaderBar();
		initPullToRefresh();
		
		pfLayout.setVisibility(View.VISIBLE);
		headerBar.setVisibility(View.VISIBLE);
		adapter = new UserAccountLogAdapter(list, this);
		listview.setAdapter(adapter);
		footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped on the last adapter row, with the
				// footer shown and not already loading, so one scroll cannot start two requests.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1 && footView.isShow()
						&& !footView.isLoading()) {
					getMyUserAccountLogList(list.size(), LIMIT);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracts one more to skip the footer row. For example, with the first row at 0
				// and 11 rows visible, including the footer, this gives 9, matching an adapter
				// count of 10.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
		listview.setDividerHeight(ViewUtils.dip2px(0.66f));
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "明细",	null, null, null, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only before the first successful load; later resumes keep the rows already
		// shown.
		if (lastUpdateTime == 0l) {
			pfLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 200);
		}
	}
	
	@Override
	public void refresh() {
		// Starts the pull header's refresh; the handler set in initPullToRefresh then loads from
		// offset 0.
		pfLayout.autoRefresh();
	}
	
	private void initPullToRefresh() {
		final PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(header);
		pfLayout.addPtrUIHandler(header);
		pfLayout.setPtrHandler(new PtrHandler(){

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the content can be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getMyUserAccountLogList(0, LIMIT);
			}});
	}
	
	/**
	 * 我的账户明细
	 */
	private void getMyUserAccountLogList(final Integer start,final Integer limit) {
		// The footer spinner shows only for later pages; a refresh uses the pull header instead.
		if(start!=0){
			footView.showLoading();
		}
		MoUserAccountService.getMyUserAccountLogList(start,limit,new QnServiceHandler<MoUserAccountLog>(){
			
			@Override
			public void onComplete(QnServiceResult<MoUserAccountLog> result) {
				// Both loading indicators are stopped whatever the result.
				pfLayout.refreshComplete();
				footView.hideLoading();
				if(result.errCode.equals("")){
					lastUpdateTime = System.currentTimeMillis();
					if(result.list!=null &&result.list.size()>0){
						// A refresh drops the old rows and attaches a fresh adapter over the same
						// list.
						if(start==0){
							list.clear();
							adapter = new UserAccountLogAdapter(list, UserAccountLogActivity.this);
							listview.setAdapter(adapter);
						}else{
							// Drops a trailing null entry before appending the new page.
							if(list.get(list.size()-1)==null ) {
								list.remove(list.size()-1);
							}
						}
						listview.setVisibility(View.VISIBLE);
						tvNoStatus.setVisibility(View.GONE);
						list.addAll(result.list);
						
					    // The footer is added only once, and the adapter is set again after adding
					    // it.
					    if(listview.getFooterViewsCount()==0){
					    	listview.addFooterView(footView);
					    	listview.setAdapter(adapter);
					    }
					    // A short page, such as 7 rows when LIMIT is 10, means there is no more,
					    // so the footer is removed.
					    if(result.list.size() <LIMIT) {
							listview.removeFooterView(footView);
					    }
					    
						adapter.notifyDataSetChanged();
					}else{
						// An empty later page keeps the rows already shown. A refresh that finds
						// nothing clears the rows and shows the empty hint.
						if(start==0){
							list.clear();
							adapter.notifyDataSetChanged();
							tvNoStatus.setVisibility(View.VISIBLE);
							tvNoStatus.setText("暂无记录");
							listview.setVisibility(View.GONE);
						}
						// In both empty cases the footer is removed, since there is nothing more
						// to load.
						listview.removeFooterView(footView);
					}
				}else{
					// Errors go to the base handler and leave the list unchanged.
					super.onComplete(result);
				}
			}
		});
	}
}
