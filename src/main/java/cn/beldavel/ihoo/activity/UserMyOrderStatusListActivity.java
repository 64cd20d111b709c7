/*
 * Lists the current user's experience notes with pull-to-refresh and load-more on scroll. onCreate
 * registers a cache item, and onResume refreshes when nothing has loaded yet or that cache has
 * expired. A pull fetches from offset 0, and scrolling to the last row while the footer is shown
 * and idle fetches the next page at list.size(). Each successful reply marks the cache updated and
 * records lastUpdateTime, then replaces or appends rows. The footer is kept only when a page holds
 * at least 10 rows.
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
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusLisAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户-体验笔记列表
 * 
 */
public class UserMyOrderStatusListActivity extends IHooActivity implements View.OnClickListener {

	/* 视图组件 */
	private RelativeLayout rlLayout;
	private PtrFrameLayout pfLayout;
	private TextView tvNoStatus;

	private ListView listview;
	private ListFootMoreBar footView;
	private StatusLisAdapter adapter;
	private List<MoStatus> list = new ArrayList<MoStatus>();

	/* 最后更新时间 */
	private long lastUpdateTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置缓存信息及界面
		setCacheInfo(new CacheItem[] { CacheItem.USER_MY_ORDER_STATUS_LIST });
		setContentView(R.layout.common_simple_pulltorefersh_list);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// lastUpdateTime stays 0 until a successful reply, so the first resume always refreshes;
		// the refresh is posted on pfLayout to run 200 ms later rather than immediately.
		if (lastUpdateTime == 0 || isCacheExpired()) {
			pfLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			}, 200L);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
		pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		listview = (ListView) findViewById(R.id.listview);
		tvNoStatus = (TextView) findViewById(R.id.tvNoDataHint);

		initHeaderBar(); // 初始化Header
		initPullToRefresh(); // 初始化下拉刷新

		pfLayout.setVisibility(View.VISIBLE);
		headerBar.setVisibility(View.VISIBLE);

		adapter = new StatusLisAdapter(this, list, null);
		listview.setAdapter(adapter);
		listview.setBackgroundColor(getResources().getColor(R.color.background_gray));

		// 初始化底部加载更多栏
		footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set in onScroll and read when scrolling stops.
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// More is loaded only when scrolling has stopped on the last adapter row, the
					// footer is shown and no load is running, which prevents duplicate requests.
					if (lastItemIndex == adapter.getCount() - 1 && footView.isShow() && !footView.isLoading()) {
						getStatusList(MoUserService.getCurrentUserId(), null, false, 0L, 0L, list.size());
					}
				}
			}

			// The second minus one leaves out the footer: with firstVisibleItem 5 and 8 visible
			// views the index is 11, which matches getCount() - 1 for 12 data rows.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
		listview.setDividerHeight(ViewUtils.dip2px(9.33f));
	}

	/**
	 * 初始化Header
	 */
	private void initHeaderBar() {
		String title = "体验笔记";
		// A "title" intent extra replaces the default heading.
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, null, null, false);
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullToRefresh() {
		PullToRefreshHeaderView headerView = new PullToRefreshHeaderView(this);
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(headerView);
		pfLayout.addPtrUIHandler(headerView);
		pfLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getStatusList(MoUserService.getCurrentUserId(), null, false, 0L, 0L, 0);
			}
		});
	}

	@Override
	public void refresh() {
		pfLayout.autoRefresh();
	}

	/**
	 * 获取笔记列表
	 * 
	 * @param userId
	 * @param contentId
	 * @param follow
	 * @param notifyId
	 * @param userId2
	 * @param start
	 */
	private void getStatusList(Long userId, String contentId, boolean follow, Long notifyId, Long userId2,
			final int start) {
		// The footer spinner is only for load-more; a refresh uses the pull header.
		if (start != 0)
			footView.showLoading();
		MoStatusService.getUserStatusList(userId, contentId, follow, notifyId, userId2, start,
				String.valueOf(2),
				null,
				new QnServiceHandler<MoStatus>() {

					@Override
					public void onComplete(QnServiceResult<MoStatus> object) {
						// The pull header and the footer spinner are both ended on every reply.
						pfLayout.refreshComplete();
						footView.hideLoading();

						if (object.errCode.equals("")) {
							// Only a successful reply marks the cache fresh and sets
							// lastUpdateTime, so after a failure the next resume tries again.
							notifyCacheDataUpdated();
							lastUpdateTime = System.currentTimeMillis();

							if (object.list != null && object.list.size() > 0) {
								// 刷新时清空列表，加载更多时删除末尾的空项
								if (start == 0) {
									list.clear();
									// A refresh replaces the adapter, bound to the cleared list,
									// before the new rows go in.
									adapter = new StatusLisAdapter(UserMyOrderStatusListActivity.this, list, null);
									listview.setAdapter(adapter);
								} else {
									// If the last row is null it is dropped before the next page
									// is appended.
									if (list.get(list.size() - 1) == null) {
										list.remove(list.size() - 1);
									}
								}
								// 隐藏暂无数据提示
								listview.setVisibility(View.VISIBLE);
								tvNoStatus.setVisibility(View.GONE);
								// 添加数据
								list.addAll(object.list);
								// The footer is attached whenever a page arrives without it and is
								// removed just below if the page is short: 10 rows keep it, 7 rows
								// remove it.
								if (listview.getFooterViewsCount() == 0) {
									listview.addFooterView(footView);
									listview.setAdapter(adapter);
								}
								// 加载显示是否显示footView or 删除footView
								if (object.list.size() < 10) {
									listview.removeFooterView(footView);
								}
								adapter.notifyDataSetChanged(); // 更新数据
							} else {
								// A refresh that returns nothing clears existing rows and shows
								// the hint.
								if (start == 0) {
									// The list is cleared and the hint shown only when a refresh
									// comes back empty; an empty later page only removes the
									// footer.
									list.clear();
									adapter.notifyDataSetChanged();
									tvNoStatus.setVisibility(View.VISIBLE);
									tvNoStatus.setText("暂无体验笔记");
									listview.setVisibility(View.GONE);
								}
								listview.removeFooterView(footView);
							}
						} else {
							// Error replies go to the base handler, leaving rows and cache state
							// unchanged.
							super.onComplete(object);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The header's right button opens the dialog for writing a new note.
		if (v == headerBar.btnHeaderRight1) {
			DialogUtils.showUserOrderStatusWrite(this, null, null, null);
		}
	}
}
