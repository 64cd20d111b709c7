/*
 * Shows one pull-to-refresh list of index items fetched from the dataUri intent extra, and
 * finishes at once when that extra is missing or empty. Optional extras set the header titles and
 * the page size, which defaults to 10. An onResume with nothing loaded yet triggers a refresh.
 * Each pull requests items with start 0 and the page size, then shows either an empty message or
 * the items wrapped in an MqCustomUi for the IndexView.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqIndexItem;
import cn.beldavel.ihquan.service.MqIndexItemService;

import java.util.ArrayList;

public class IndexItemListActivity extends IHooActivity {

	private String dataUri;
	private String mainTitle;
	private String subTitle;
	/**
	 * Page size for each request; a "limit" extra overrides the default of 10.
	 */
	private int limit = 10;
	private IndexView indexView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_item_home);
		if (this.getIntent().hasExtra("dataUri")) {
			this.dataUri = this.getIntent().getStringExtra("dataUri");
		}
		if (StringUtils.stringIsEmpty(dataUri)) {
			this.finish();
			return;
		}
		if (this.getIntent().hasExtra("mainTitle")) {
			this.mainTitle = this.getIntent().getStringExtra("mainTitle");
		}
		if (this.getIntent().hasExtra("subTitle")) {
			this.subTitle = this.getIntent().getStringExtra("subTitle");
		}
		if (this.getIntent().hasExtra("limit")) {
			this.limit = this.getIntent().getIntExtra("limit", 10);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only while mqCustomUi is null, which holds until a non-empty result arrives, and
		// fires the refresh 200 ms after resuming.
		if (mqCustomUi == null) {
			indexView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 200);
		}
		initHeaderBar();
	}

	@Override
	public void refresh() {
		super.refresh();
		this.indexView.autoRefresh();
	}

	private void initView() {
		indexView = (IndexView) findViewById(R.id.ivLayout);
		indexView.setContext(this);
		indexView.setPullToRefreshInterface(new IndexView.PullToRefreshInterface() {
			@Override
			public void onRefresh() {
				getIndexItemListByUri();

			}
		});

	}

	private void getIndexItemListByUri() {
		MqIndexItemService.getIndexItemListByUri(dataUri, 0, limit,
				new QnServiceHandler<MqIndexItem>() {
					@Override
					public void onComplete(QnServiceResult<MqIndexItem> result) {
						// The pull animation is ended before the result is checked, so it stops on
						// errors as well.
						indexView.refreshComplete();
						if (result.errCode.equals("")) {
							notifyCacheDataUpdated();
							// An empty result shows a "none yet" message followed by the main
							// title, and leaves mqCustomUi null so the next onResume tries again.
							if (result.list == null || result.list.size() == 0) {
								indexView.post(new Runnable() {
									@Override
									public void run() {
										indexView.initNoContent("暂无"
												+ (mainTitle == null ? "" : mainTitle));
									}
								});
							} else {
								// A fresh entity is built on each load, so a pull replaces the
								// items rather than appending to them; -1 is passed for both the
								// tab and area ids.
								mqCustomUi = new MqCustomUi();
								mqCustomUi.mqIndexItemList = new ArrayList<MqIndexItem>();
								mqCustomUi.mqIndexItemList.addAll(result.list);
								mqCustomUi.dataUri = dataUri;
								indexView.newLayout(null, null, mqCustomUi,
										limit, "indexItemList", "-1", "-1");
							}
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	private MqCustomUi mqCustomUi;
	PullToRefreshAndMoreListView.OnRefreshListener onRefreshListener = new PullToRefreshAndMoreListView.OnRefreshListener() {
		@Override
		public void onPullToRefresh() {
			getIndexItemListByUri();
		}

		@Override
		public void onGetMore() {

		}
	};

	public void refreshUserCartSize() {
		headerBar.refreshUserCartSize();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle,
				subTitle, null, null, true);
	}
}
