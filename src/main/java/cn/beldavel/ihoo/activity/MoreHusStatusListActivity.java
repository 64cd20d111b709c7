/*
 * Shows a pull-to-refresh timeline of hot-unit statuses from MoStatusService. A refresh (pulling
 * down, the dialog entry, or the automatic one in onResume) requests from offset 0 and replaces
 * the list, while "more" requests from the current list size and appends. lastUpdateTime is set on
 * each successful response and stops onResume from refreshing again. The header's more button
 * opens a dialog that leads to the hot unit, promotion and clerk lists, or triggers a refresh.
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
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MoreHusStatusListActivity extends IHooActivity {
	public static final int LIMIT = 20;
	private PullToRefreshAndMoreListView plvList;
	private List<MoStatus> statusList = new ArrayList<MoStatus>();
	private StatusLisAdapter adapter;
	private TextView tvNoDataHint;
	private ListView lvList;
	/**
	 * Stays 0 until the first successful response, and onResume checks it to decide whether to
	 * load.
	 */
	private long lastUpdateTime = 0;
	/**
	 * hasPic and categoryIds are passed unchanged on every request, and nothing in this class
	 * changes them.
	 */
	private boolean hasPic = false;
	private String categoryIds;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		initView();
	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		plvList = (PullToRefreshAndMoreListView) findViewById(R.id.plvList);
		// The shared layout has both kinds of list; this screen hides the plain one and uses the
		// pull-to-refresh list.
		lvList.setVisibility(View.GONE);
		plvList.setVisibility(View.VISIBLE);
		adapter = new StatusLisAdapter(this, statusList, null);
		plvList.setAdapter(adapter);
		initHeaderBar();

		plvList.setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {
			// 下拉刷新
			@Override
			public void onPullToRefresh() {
				// Offset 0 marks a refresh, and the response handler treats it as a replace rather
				// than an append.
				userFavoriteUnitTimeline(categoryIds, hasPic, 0l, 0l, 0);
			}

			// 点击更多
			@Override
			public void onGetMore() {
				// The offset is the number of statuses already shown, so the next batch continues
				// from there.
				userFavoriteUnitTimeline(categoryIds, hasPic, 0l, 0l, statusList.size());
			}
		});
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "风采", "热门", null, null, false);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}

		});
	}

	protected void onResume() {
		super.onResume();
		if (lastUpdateTime == 0) {
			// Posting makes clickRefresh run after the current UI work instead of inside onResume.
			plvList.post(new Runnable() {
				@Override
				public void run() {
					plvList.clickRefresh();
				}
			});
		}
	}

	@Override
	public void refresh() {
		plvList.clickRefresh();
	}

	private void showDialog() {
		String[] items = new String[] { getString(R.string.dialog_select_hot_unit),
				getString(R.string.dialog_select_hot_promo), getString(R.string.dialog_select_hot_clerk),
				getString(R.string.dialog_select_refresh) };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The which values follow the order of the items array: hot units, hot
						// promotions, hot clerks, then refresh.
						if (which == 0) {
							Intent intent = new Intent(MoreHusStatusListActivity.this, MoreHotUnitListActivity.class);
							startActivity(intent);
						} else if (which == 1) {
							Intent intent = new Intent(MoreHusStatusListActivity.this, MoreHusPromoListActivity.class);
							startActivity(intent);
						} else if (which == 2) {
							Intent intent = new Intent(MoreHusStatusListActivity.this, MoreHusClerkListActivity.class);
							startActivity(intent);
						} else if (which == 3) {
							refresh();
						}
					}

				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void userFavoriteUnitTimeline(String categoryIds, boolean hasPic, Long minTime, Long maxTime, final int start) {
		MoStatusService.hotUnitTimeline(categoryIds, hasPic, minTime, maxTime, start, new QnServiceHandler<MoStatus>() {
			@Override
			public void onComplete(QnServiceResult<MoStatus> result) {
				// Called first on every response, error or not, so the list always leaves its
				// loading state.
				plvList.LoadCompleted();
				if (result.errCode.equals("")) {
					lastUpdateTime = System.currentTimeMillis();
					if (result.list != null && result.list.size() > 0) {
						// A refresh clears the list and sets a new adapter over the same list
						// before the new page is added.
						if (start == 0) {
							statusList.clear();
							tvNoDataHint.setVisibility(View.GONE);
							adapter = new StatusLisAdapter(MoreHusStatusListActivity.this, statusList, null);
							plvList.setAdapter(adapter);
						} else {
							// Only the last element is checked before appending.
							if (statusList.get(statusList.size() - 1) == null) {// 如果已经分页到底，底部还会有一个没正常添加的 （null）
								statusList.remove(statusList.size() - 1);
							}
						}
						statusList.addAll(result.list);
						// The cutoff is 10, not LIMIT: a batch of 8 hides the "more" footer, while
						// a batch of 10 or more shows it.
						if (result.list.size() < 10) {
							plvList.hideFootView();
						} else {
							plvList.showFootView();
						}
						adapter.notifyDataSetChanged();
						// After a refresh, the adapter is set again and the selection is posted so
						// that it applies once the new rows exist.
						if (start == 0) {
							plvList.setAdapter(adapter);
							plvList.post(new Runnable() {
								public void run() {
									plvList.setSelection(1);
								}
							});
						}
					} else {
						// An empty refresh clears the rows and shows the hint; an empty "more"
						// response keeps the existing rows and only hides the footer.
						if (start == 0 && (result.list == null || result.list.size() == 0)) {
							// 刷新无数据
							statusList.clear();
							adapter.notifyDataSetChanged();
							tvNoDataHint.setVisibility(View.VISIBLE);
							plvList.hideRefreshView();
						}
						plvList.hideFootView();
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}

}
