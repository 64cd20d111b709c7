/*
 * Shows a paged, pull-to-refresh list of status entries filtered by the user, goods or unit ids
 * passed in the launching intent. onCreate copies the intent extras into fields and closes the
 * screen if none of the three id filters is set; those fields are then sent unchanged with every
 * request. All loading goes through getStatusList: a pull-down or refresh() runs it with offset 0,
 * and scrolling to the last row runs it with the current row count as the offset. Each response
 * either replaces or extends statusList, which the adapter reads directly, and then adds or
 * removes the load-more footer.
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
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位物品相关的状态列表
 */
public class UnitGoodsStatusListActivity extends IHooActivity {

	/**
	 * Id filters read from the intent; if all three are empty, onCreate finishes the activity
	 * before any view is built.
	 */
	private String goodsIds;
	private String userIds;
	private String unitIds;
	private String types;
	private boolean hasPic;
	/**
	 * Boxed so they stay null unless the intent supplies them; passed as-is to every request.
	 */
	private Long maxId;
	private Long sinceId;
	private String itemCode;
	/**
	 * Page size for each request; a page with fewer rows than this is treated as the last one.
	 */
	private static final int LIMIT = 10;
	private RelativeLayout rlLayout;
	private ListView listview;
	private PtrFrameLayout pfLayout;
	private StatusLisAdapter adapter;
	private ListFootMoreBar footView;
	/**
	 * Backing list shared with every StatusLisAdapter built here, so edits to it only need
	 * notifyDataSetChanged to show.
	 */
	private List<MoStatus> statusList = new ArrayList<MoStatus>();
	private MqUnit unit;
	/**
	 * Set on each successful response; zero means nothing has loaded yet, which is how onResume
	 * decides to start the first load.
	 */
	private long lastUpdateTime = 0;
	private String mainTitle;
	private String subTitle;
	private int start;
	private Long tagId;
	private TextView tvNoStatus;
	private Long areaId;
	private Long unitId;
	private String unitName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_pulltorefersh_list);
		if (getIntent().hasExtra("goodsIds")) {
			this.goodsIds = getIntent().getStringExtra("goodsIds");
		}
		if (getIntent().hasExtra("userIds")) {
			this.userIds = getIntent().getStringExtra("userIds");
		}
		if (getIntent().hasExtra("unitIds")) {
			this.unitIds = getIntent().getStringExtra("unitIds");
		}
		if (getIntent().hasExtra("hasPic")) {
			this.hasPic = getIntent().getBooleanExtra("hasPic", false);
		}
		if (getIntent().hasExtra("maxId")) {
			this.maxId = getIntent().getLongExtra("maxId", 0);
		}
		if (getIntent().hasExtra("sinceId")) {
			this.sinceId = getIntent().getLongExtra("sinceId", 0);
		}
		if (getIntent().hasExtra("types")) {
			this.types = getIntent().getStringExtra("types");
		}
		if (getIntent().hasExtra("mainTitle")) {
			this.mainTitle = getIntent().getStringExtra("mainTitle");
		}
		if (getIntent().hasExtra("subTitle")) {
			this.subTitle = getIntent().getStringExtra("subTitle");
		}
		if (getIntent().hasExtra("tagId")) {
			this.tagId = getIntent().getLongExtra("tagId", 0);
		}
		if (getIntent().hasExtra("areaId")) {
			this.areaId = getIntent().getLongExtra("areaId", 0);
		}
		// Returning before initView matters: pfLayout and headerBar setup would otherwise run for
		// a screen that is already finishing.
		if (StringUtils.stringIsEmpty(userIds)
				&& StringUtils.stringIsEmpty(goodsIds)
				&& StringUtils.stringIsEmpty(unitIds)) {
			ViewUtils.showToast("参数不对，请稍后再试");
			this.finish();
			return;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume with no successful load triggers a fetch; returning from another
		// screen later keeps the current rows.
		if (lastUpdateTime == 0) {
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
		// Does not fetch by itself: autoRefresh shows the pull header and the PtrHandler's
		// onRefreshBegin then calls getStatusList(0).
		this.pfLayout.autoRefresh();
	}

	private void initView() {
		rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
		pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		listview = (ListView) this.findViewById(R.id.listview);
		tvNoStatus = (TextView) this.findViewById(R.id.tvNoDataHint);
		this.initPullToRefresh();
		this.initHeaderBar();
		pfLayout.setVisibility(View.VISIBLE);
		headerBar.setVisibility(View.VISIBLE);
		adapter = new StatusLisAdapter(UnitGoodsStatusListActivity.this,
				statusList, null);
		listview.setAdapter(adapter);
		// Built here but attached only after the first non-empty page arrives.
		footView = (ListFootMoreBar) ViewUtils
				.buildView(R.layout.view_list_foot_more);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last data row and the footer is
				// showing but not already loading, which prevents duplicate requests for the same
				// offset.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == adapter.getCount() - 1) {
					if (footView.isShow() && !footView.isLoading()) {
						getStatusList(statusList.size());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracts one more so the footer row is not counted; e.g. first=5 and visible=6
				// gives 9, which matches the last data index when the adapter holds 10 rows.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		rlLayout.setBackgroundColor(getResources().getColor(
				R.color.background_gray));
		listview.setDividerHeight(ViewUtils.dip2px(9.33f));
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				StringUtils.stringIsNotEmpty(mainTitle) ? mainTitle : "相关体验笔记", subTitle,
				null, null, false);		
	}

	private void initPullToRefresh() {
		final PullToRefreshHeaderView headTransView = new PullToRefreshHeaderView(
				this);
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(headTransView);
		pfLayout.addPtrUIHandler(headTransView);
		pfLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list content can be pulled down, as
				// decided by PtrDefaultHandler.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getStatusList(0);
			}
		});
	}

	/**
	 * start is the row offset; 0 means reload from the top, anything else appends the next page.
	 */
	private void getStatusList(final int start) {
		if (start != 0) {
			footView.showLoading();
		}
		MoStatusService.getStatusList(userIds, goodsIds, unitIds, hasPic,
				maxId, sinceId, start, LIMIT, types,tagId, areaId, null,
				new QnServiceHandler<MoStatus>() {
					@Override
					public void onComplete(QnServiceResult<MoStatus> result) {
						// Both progress indicators are cleared before the result is checked, so
						// neither stays on after an error.
						pfLayout.refreshComplete();
						footView.hideLoading();
						// An empty errCode marks success; any other code goes to the default
						// handler below.
						if (result.errCode.equals("")) {
							lastUpdateTime = System.currentTimeMillis();
							if (null != result.list && result.list.size() > 0) {
								// A first-page reload clears the rows and sets a fresh adapter,
								// which also resets the scroll position to the top.
								if (start == 0) {
									statusList.clear();
									adapter = new StatusLisAdapter(
											UnitGoodsStatusListActivity.this,
											statusList, null);
									listview.setAdapter(adapter);
								} else {
									// Drops a trailing null entry, if present, before appending
									// the new page.
									if(statusList.get(statusList.size() - 1) == null) {
										statusList.remove(statusList.size() - 1);
									}							
								}
								listview.setVisibility(View.VISIBLE);
								tvNoStatus.setVisibility(View.GONE);
								statusList.addAll(result.list);
								// The footer is added once; setting the adapter again after
								// addFooterView makes the ListView include the footer row.
								if (listview.getFooterViewsCount() == 0) {
									listview.addFooterView(footView);
									listview.setAdapter(adapter);
								}
								// A short page, e.g. 7 rows against a LIMIT of 10, means there is
								// no more data, so the footer and the load-more trigger are
								// removed.
								if (result.list.size() < LIMIT) {
									listview.removeFooterView(footView);
								}
								adapter.notifyDataSetChanged();
							} else {
								// An empty first-page load clears the old rows and shows the empty
								// hint. An empty later page just drops the footer.
								if (start == 0) {
									statusList.clear();
									adapter.notifyDataSetChanged();
									tvNoStatus.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}
								listview.removeFooterView(footView);
							}
						} else {
							// 其余返回码交给默认处理
							super.onComplete(result);
						}
					}
				});
	}
}
