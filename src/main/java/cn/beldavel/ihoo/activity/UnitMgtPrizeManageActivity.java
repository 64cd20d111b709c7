/*
 * Shows the unit's prizes in a pull-to-refresh list, loaded page by page, LIMIT rows at a time. A
 * pull, or an auto-refresh on resume, loads from offset 0 and replaces the list. Scrolling to the
 * bottom while the footer is shown loads the next page, starting at list.size(), and appends it. A
 * page shorter than LIMIT, or an empty one, removes the footer, which stops further paging. An
 * empty first page swaps the list for the no-content view. The header's add button and the
 * no-content view both open the prize edit dialog.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtPrizeListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MgPrize;
import cn.beldavel.ihquan.service.MgPrizeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖品管理界面
 */
public class UnitMgtPrizeManageActivity extends IHooActivity implements View.OnClickListener {

	private RelativeLayout rlLayout;
	private PtrFrameLayout pfLayout;
	private ListView listview;
	private RelativeLayout rlNoContent;
	
	private UnitMgtPrizeListAdapter adapter;
	/**
	 * This is the adapter's backing list, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<MgPrize> list = new ArrayList<MgPrize>();
	private ListFootMoreBar footView;
	private static final int LIMIT = 10;
	/**
	 * Zero means no load has succeeded yet, which makes onResume refresh even when the cache has
	 * not expired.
	 */
	private long lastUpdateTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_pulltorefersh_list);
		// Registering this item lets isCacheExpired in onResume pick up changes notified by the
		// edit screen.
		setCacheInfo(new CacheItem[]{CacheItem.UNIT_MGT_PRIZE_LIST});
		initView();
	}

	private void initView() {
		rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
		pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		listview = (ListView) findViewById(R.id.listview);
		rlNoContent = (RelativeLayout) findViewById(R.id.rlNoContent);
		
		initHeaderBar();
		initPullToRefresh();
		pfLayout.setVisibility(View.VISIBLE);
		headerBar.setVisibility(View.VISIBLE);
		rlNoContent.setOnClickListener(this);
		initNoContent();
		
		initHeaderBar();
		headerBar.btnHeaderRight1.setOnClickListener(this);
		
		adapter = new UnitMgtPrizeListAdapter(list,this);
		listview.setAdapter(adapter);
		// The footer is not attached here. It is added after the first non-empty page.
		footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(lastItemIndex == adapter.getCount() - 1) {
						//到达了底部
						if(footView.isShow() && !footView.isLoading()) {
							//开始加载更多数据
							getUnitPrizeListForManage(list.size(), LIMIT);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts as a visible item, so one more is subtracted. With 10 adapter
				// rows and the footer showing, first=0 and visible=11 give 9, which equals
				// getCount()-1.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
		listview.setDividerHeight(ViewUtils.dip2px(9.33f));
	}
	
	private void initHeaderBar() {
		headerBar.setVisibility(View.VISIBLE);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "奖品设置", null, R.drawable.ic_add_l, null,false);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerBar.btnHeaderRight1.getLayoutParams();
		layoutParams.width = ViewUtils.dip2px(24f);
		layoutParams.height = ViewUtils.dip2px(24f);
		layoutParams.rightMargin = ViewUtils.dip2px(13f);
	}
	
	private void initNoContent() {
		ImageView imageView = (ImageView) rlNoContent.findViewById(R.id.ivPic);
		imageView.setImageResource(R.drawable.ic_add_xxl);
		TextView textView = (TextView) rlNoContent.findViewById(R.id.tvText);
		SpannableStringBuilder builder = new SpannableStringBuilder("添加吸引顾客的奖品"); 
		//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色 
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00B0A3")); 
		// Colours only the first two characters.
		builder.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		textView.setText(builder);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh is delayed 200 ms. autoRefresh then reaches onRefreshBegin, which loads from
		// offset 0.
		if(isCacheExpired() || lastUpdateTime == 0) {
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
		pfLayout.autoRefresh();
	}
	
	private void initPullToRefresh() {
		PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(header);
		pfLayout.addPtrUIHandler(header);
		pfLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getUnitPrizeListForManage(0, LIMIT);
			}
		});
	}
	
	//-------------------获取奖品列表-------------------------
	private void getUnitPrizeListForManage(final Integer start, Integer limit) {
		// Only later pages show the footer spinner. The first page uses the pull header.
		if(start != 0) {
			footView.showLoading();
		}
		MgPrizeService.getUnitPrizeListForManage(start,limit,new QnServiceHandler<MgPrize>() {
			@Override
			public void onComplete(QnServiceResult<MgPrize> result) {
				// Both indicators are cleared whichever request finished, including on failure.
				pfLayout.refreshComplete();
				footView.hideLoading();
				if(result.errCode.equals("")) {
					//填充列表数据
					lastUpdateTime = System.currentTimeMillis();
					notifyCacheDataUpdated();
					if(result.list != null && result.list.size() > 0) {
						if(start == 0) {
							list.clear();
							// Refreshing builds a fresh adapter over the same list object.
							adapter = new UnitMgtPrizeListAdapter(list, UnitMgtPrizeManageActivity.this);
							listview.setAdapter(adapter);
						} else {
							if(list.get(list.size() - 1) == null) {
								//移除末尾多余的空项
								list.remove(list.size() - 1);
							}
						}
						listview.setVisibility(View.VISIBLE);
						rlNoContent.setVisibility(View.GONE);
						list.addAll(result.list);
						// The footer may have been removed by an earlier short page. Setting the
						// adapter again makes the ListView wrap it with the re-added footer.
						if(listview.getFooterViewsCount() == 0) {
							//重新加回footView
							listview.addFooterView(footView);
							listview.setAdapter(adapter);
						}
						// Example: 7 rows returned against a LIMIT of 10 removes the footer, so
						// scrolling stops loading. 10 rows keep it, and the next idle scroll at
						// the bottom requests start=10.
						if(result.list.size() < LIMIT) {
							//没有更多了，去掉
							listview.removeFooterView(footView);
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page shows the empty view only if no rows exist. Rows
						// already loaded are cleared first.
						if(start == 0) {
							list.clear();
							adapter.notifyDataSetChanged();
							if(list.size() == 0) {
								//没有内容
								rlNoContent.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
						}
						//去掉上拉加载
						listview.removeFooterView(footView);
					}
				} else {
					// Any non-empty errCode leaves the list as it was and goes to the base
					// handler.
					super.onComplete(result);
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		// Both entry points pass a null prize to the dialog.
		if(v == headerBar.btnHeaderRight1 || v == rlNoContent) {
			//添加
			DialogUtils.showUnitMgtPrizeEdit(this, null);
		}
	}
}
