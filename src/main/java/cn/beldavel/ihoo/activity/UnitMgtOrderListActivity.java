/*
 * Shows a unit administrator's orders in a tabbed pager, one pull-to-refresh list per tab built
 * from TABSTRING. The fields status and type always describe the current tab. changeView,
 * onResume, load-more and onActivityResult all find their page by passing type to getPosition.
 * viewlist, lists, adapterList and footViewList are parallel lists that share one index per tab.
 * Each page is filled by getOrderList or getUnitGrouponTeamList, whose callbacks hand the rows to
 * refreshView. Opening an order starts the detail screen, and its result patches the current list
 * in place.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.IndexPageAdapter;
import cn.beldavel.ihoo.adapter.UnitMgtOrderListAdapter;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PagerSlidingTabStrip;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqGrouponTeam;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqGrouponService;
import cn.beldavel.ihquan.service.MqOrderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 单位管理员订单列表
 */
public class UnitMgtOrderListActivity extends IHooActivity implements View.OnClickListener {
	// 每个标签格式：状态|标题|类型
	private static final String TABSTRING = " |\u5168\u90e8|ALL,3|\u5f85\u6d88\u8d39|DELIVERED,3|\u5f85\u53d1\u8d27|WAIT_DELIVER_GOODS,4|\u5df2\u53d1\u8d27|DELIVERED_GOODS,7|\u5df2\u5b8c\u6210|COMPLETED";
	/**
	 * Page size for each request; a reply shorter than this tells refreshView that the last page
	 * has been reached.
	 */
	private static final int LIMIT = 10;
	private static final int REQUEST_CODE_DETAIL = 1;
	
	private String mainTitle;
	/**
	 * Null means the current tab filters on no status; onCreate sets it from the intent only when
	 * the extra is present and nonzero.
	 */
	private Byte status;
	/**
	 * Type key of the current tab, matched against tab[3] by getPosition; it defaults to "ALL",
	 * the first tab's key.
	 */
	private String type;
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Each entry is {status text, title, "true"/"false" selected flag, type key}, so the type key
	 * moves from the third field of TABSTRING to index 3.
	 */
	private List<String[]> tabsList = new ArrayList<String[]>();
	private List<View> viewlist = new ArrayList<View>();
	/**
	 * Row data for each page; a page's rows are all MqOrder or all MqGrouponTeam, depending on
	 * which loader filled it.
	 */
	private List<List<Object>> lists = new ArrayList<List<Object>>();
	private List<UnitMgtOrderListAdapter> adapterList = new ArrayList<UnitMgtOrderListAdapter>();
	private List<ListFootMoreBar> footViewList = new ArrayList<ListFootMoreBar>();
	
	private int currentViewPage = 0;
	private int currentTag = 0;
	/**
	 * X position of the last ACTION_DOWN, written by the pager's touch listener and by
	 * dispatchTouchEvent, and read on ACTION_UP to detect a rightward swipe.
	 */
	private float x;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_viewpage_list);
		// Registers the cache item whose expiry onResume checks, and which the loaders mark as
		// updated after a successful fetch.
		setCacheInfo(new CacheItem[]{CacheItem.UNIT_MGT_ORDER_LIST});
		
		// 获取上级Activity传递的参数
		if(getIntent().hasExtra("mainTitle")) {
			mainTitle = getIntent().getStringExtra("mainTitle");
		}
		// A status extra of 0 is treated as absent, so status stays null and no status filter
		// applies.
		if(getIntent().hasExtra("status") && getIntent().getByteExtra("status", Byte.valueOf("0")) != Byte.valueOf("0")) {
			status  = getIntent().getByteExtra("status", Byte.valueOf("0"));
		}
		if (getIntent().hasExtra("type") && StringUtils.stringIsNotEmpty(getIntent().getStringExtra("type"))) {
			type = getIntent().getStringExtra("type");
		} else {
			type = "ALL";
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the cache has expired, the code returns to the tab for the current type. A page
		// with no rows is refreshed by changeView's delayed autoRefresh, so only a page that
		// already has rows is refreshed here.
		if (isCacheExpired()) {
			int position = getPosition(status, type);
			Log.i("statu:" + status + " position:" + position);
			changeView(position);
			if (lists.get(position).size() > 0) {
				((PtrFrameLayout) viewlist.get(position).findViewById(R.id.pfLayout)).autoRefresh();
			}
		}
	}

	private void initView() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// The swipe-back gesture is turned off because horizontal drags belong to the pager; the
		// touch listener below closes the screen by hand instead.
		getSwipeBackLayout().setEnableGesture(false);
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				event.getAction();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					getSwipeBackLayout().setEnabled(false);
					x = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// 在第一页向右滑动时关闭页面
					int position = getPosition(status, type);
					// Closes the screen only on the first tab, after a rightward drag of more than
					// 50 px since ACTION_DOWN. For example, a down at x=100 and an up at x=180
					// gives 80 > 50. Returning false lets the ViewPager still handle the event.
					if (event.getX() - x > 50 && position == 0) {
						getSwipeBackLayout().scrollToFinishActivity();
					}
					break;
				}
				return false;
			}
		});
		initHeaderBar();
		initIndexTabs();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Records the down position before any child sees the event, and always reports the event
		// as consumed.
		super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
		}
		return true;
	}

	/**
	 * 初始化Header Bar
	 */
	private void initHeaderBar() {
		// 根据帐户级别，判断右键是否显示
		if (MoUserService.getCurrentClerk().level == MqClerkService.LEVEL_ADMIN) {
			// The right header button gets a click handler only in this admin branch, so onClick
			// is reached only from an admin's button.
			headerBar.btnHeaderRight1.setOnClickListener(this);
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, 
					StringUtils.stringIsNotEmpty(mainTitle) ? mainTitle : "魅店订单", 
					null, 
					R.drawable.bg_btn_blue, 
					null,
					false);
			headerBar.btnHeaderRight1.setText("账户");
		} else {
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, 
					StringUtils.stringIsNotEmpty(mainTitle) ? mainTitle : "魅店订单", 
					null, 
					null, 
					null,
					false);
		}
	}

	private void initIndexTabs() {

		// Every TABSTRING entry must hold three "|"-separated fields, because temp[2] is read
		// unconditionally.
		String[] tabArray = TABSTRING.split(",");
		int count = tabArray.length;
		if (count == 0) {
			return;
		}
		tabsList.clear();

		for (int i = 0; i < count; i++) {
			String[] tab = new String[4];
			String[] temp = tabArray[i].split("[|]");
			if (temp == null) {
				return;
			}
			tab[0] = temp[0];
			tab[1] = temp[1];
			if (i == 0) {
				tab[2] = "true";
			} else {
				tab[2] = "false";
			}
			tab[3] = temp[2];
			tabsList.add(tab);
		}
		// The pages must be built after tabsList is filled, because InitViewPager creates one page
		// per tab entry.
		InitViewPager();
		selectIndexTab(0);

	}

	public void InitViewPager() {
		if (tabsList.size() == 0) {
			return;
		}
		int size = tabsList.size();

		if (viewlist == null) {
			viewlist = new ArrayList<View>();
		}
		viewlist.clear();
		lists.clear();
		adapterList.clear();
		footViewList.clear();

		for (int i = 0; i < size; i++) {
			// addPageView appends to all four parallel lists in order, so index i in each one
			// refers to tab i.
			addPageView(i);
		}

		IndexPageAdapter mAdapter = new IndexPageAdapter(viewlist, tabsList,
				UnitMgtOrderListActivity.this);

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 keeps the other pages alive, so their lists and scroll positions survive
		// tab switches.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(currentViewPage);

		tabStrip.setViewPager(viewPager);
		// The tab strip gets its own listener instance; both instances call changeView only when
		// the selected page differs from currentViewPage.
		tabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_eq_42px));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color),
				getResources().getColor(R.color.tab_text_select_color));
		tabStrip.setCurrentTabIndex(currentViewPage);
		tabStrip.notifyDataSetChanged();

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 != currentViewPage) {
				changeView(arg0);
			}
		}

	}

	/**
	 * 添加页面
	 */
	private void addPageView(final int index) {
		View page = ViewUtils.buildView(R.layout.common_viewpage_list_item);
		final PtrFrameLayout layout = (PtrFrameLayout) page.findViewById(R.id.pfLayout);
		
		// 设置下拉刷新header
		final PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
		layout.setDurationToCloseHeader(200);
		layout.setHeaderView(header);
		layout.addPtrUIHandler(header);
		layout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refreshing is allowed only when the list is scrolled to its top, as the ptr
				// library's default check decides.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A GROUPING tab loads groupon teams; every other tab parses its status text,
				// using null when it is empty, and loads orders for its own type.
				if(tabsList.get(index)[3].equals("GROUPING")){
					getUnitGrouponTeamList(0, status, getPosition(status, "GROUPING"));
				}else {
					Byte tabStatus = StringUtils.stringIsNotEmpty(tabsList.get(index)[0]) ? Byte.valueOf(tabsList.get(index)[0]) : null;
					getOrderList(0, tabStatus, index, tabsList.get(index)[3]);
				}
			}
		});

		// 设置"正在加载更多bar"
		final ListView listView = (ListView) page.findViewById(R.id.listview);
		
		final List<Object> dataList = new ArrayList<Object>();		// 数据列表
		final UnitMgtOrderListAdapter adapter = new UnitMgtOrderListAdapter(this, dataList, listener);
		final ListFootMoreBar footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, listView);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// More rows are requested only when scrolling stops on the last data row while the
				// footer is shown and not already loading.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& lastItemIndex == adapter.getCount() - 1
						&& footerView.isShow() && !footerView.isLoading()) {
					
					// Rows already loaded decide which loader to call. The next page is requested
					// with the current row count as its offset and the current tab's status and
					// type.
					if(dataList.get(0) instanceof MqOrder){
						getOrderList(dataList.size() , status, getPosition(status, type), String.valueOf(type));
					}else {
						getUnitGrouponTeamList(dataList.size(), status, getPosition(status, type));
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The extra minus one skips the footer row, which ListView counts as visible. For
				// example, with 10 rows plus the footer, first=5 and visible=6 give 9, which
				// equals adapter.getCount()-1.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		listView.setAdapter(adapter);
		listView.setDividerHeight(ViewUtils.dip2px(11.6f));
		// The list stays hidden until refreshView receives rows, so an empty page can show its
		// no-data hint instead.
		listView.setVisibility(View.GONE);

		lists.add(dataList);
		adapterList.add(adapter);
		footViewList.add(footerView);
		viewlist.add(page);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UnitMgtOrderListActivity.this, UnitMgtOrderDetailActivity.class);
			// Each row view carries its MqOrder under tag_object; the detail screen's result comes
			// back through onActivityResult.
			intent.putExtra("orderId", ((MqOrder)v.getTag(R.id.tag_object)).getId());
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	};
	
	private void selectIndexTab(int tag) {
		if (tabsList == null || tabsList.size() == 0) {
			return;
		}
		if (tabsList.size() > currentTag) {
			// Clears the old tab's selected flag before the new tab is marked, so at most one flag
			// is "true" at a time.
			tabsList.get(currentTag)[2] = "false";
		}
		tabsList.get(tag)[2] = "true";
		currentTag = tag;
	}

	private void changeView(int arg0) {
		
		// The status and type fields are switched to the new tab first, because the loaders,
		// setNoDataHint and onActivityResult all read them afterwards.
		status = StringUtils.stringIsNotEmpty(tabsList.get(arg0)[0])? Byte.valueOf(tabsList.get(arg0)[0]) : null;
		type = tabsList.get(arg0)[3];
		currentViewPage = arg0;
		
		if (lists.get(arg0).size() == 0) {
			Log.i("list size=0");
			final PtrFrameLayout layout = (PtrFrameLayout) viewlist.get(arg0).findViewById(R.id.pfLayout);
			// Only a page with no rows is refreshed automatically, 300 ms later, so the refresh
			// runs after the page switch has begun.
			layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					layout.autoRefresh();
				}
			}, 300);
		}
		viewPager.setCurrentItem(arg0);
	}

	/**
	 * Matches only on type and ignores status; an unknown type falls back to tab 0.
	 */
	private int getPosition(Byte status, String type) {
		if (tabsList == null || tabsList.size() == 0)
			return 0;
		for (int i = 0; i < tabsList.size(); i++) {
			if (tabsList.get(i)[3].equals(type)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList(final int start, Byte status, final int position, String type) {
		
		if (MoUserService.getCurrentClerk() == null) {
			return;
		}
		
		final ListFootMoreBar footMoreBar = footViewList.get(position);
		
		if (start != 0) {
			footMoreBar.showLoading();
		}

		// Maps the tab's type key to the search type and delivery type that the order service
		// expects; the first argument is true for clerks who are not admins.
		String searchType = MqOrderService.typeItem.get(type);
		String deliverType = MqOrderService.deliveryTypeItem.get(type); 
		MqOrderService.getUnitOrderList(!CommonUIUtils.isAdmin(MoUserService.getCurrentClerk()), start, LIMIT, status, searchType, deliverType, 
				new QnServiceHandler<MqOrder>() {

			@Override
			public void onComplete(QnServiceResult<MqOrder> result) {
				
				// An offset of 0 means a pull-to-refresh, so the header is closed after 100 ms.
				// Any other offset is a load-more, so the footer spinner is hidden. This runs
				// whether the request succeeded or failed.
				if (start == 0) {
					// 刷新完成
					final PtrFrameLayout layout = (PtrFrameLayout) viewlist.get(position).findViewById(R.id.pfLayout);
					layout.postDelayed(new Runnable() {
						@Override
						public void run() {
							layout.refreshComplete();
						}
					}, 100);
				} else {
					// 隐藏正在loading
					footMoreBar.hideLoading();
				}
				
				// An empty errCode means success. Any other value goes to the base handler, and
				// the list is left unchanged.
				if(result.errCode.equals("")) {
					notifyCacheDataUpdated();
					refreshView(position, result.list, start);
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	private void getUnitGrouponTeamList(final int start, Byte status, final int position){
		
		if (MoUserService.getCurrentClerk() == null) {
			return;
		}
		
		final ListFootMoreBar footMoreBar = footViewList.get(position);
		if (start != 0) {
			footMoreBar.showLoading();
		}
		
		MqGrouponService.getUnitGrouponTeamList(start, LIMIT, status, new QnServiceHandler<MqGrouponTeam>() {
			
			@Override
			public void onComplete(QnServiceResult<MqGrouponTeam> result) {
				
				// Unlike getOrderList, the refresh header and footer spinner are reset only on
				// success; on failure only the base handler runs.
				if(result.errCode.equals("")) {
					if (start == 0) {
						// 刷新完成
						final PtrFrameLayout layout = (PtrFrameLayout) viewlist.get(position).findViewById(R.id.pfLayout);
						layout.postDelayed(new Runnable() {
							@Override
							public void run() {
								layout.refreshComplete();
							}
						}, 100);
					} else {
						// 隐藏正在loading
						footMoreBar.hideLoading();
					}
					
					if(result.errCode.equals("")) {
						notifyCacheDataUpdated();
						refreshView(position, result.list, start);
					} else {
						super.onComplete(result);
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 刷新列表UI
	 */
	private void refreshView(int position, List result, int start) {
		
		ListView listView = (ListView) viewlist.get(position).findViewById(R.id.listview);
		TextView tvNoDataHint = (TextView) viewlist.get(position).findViewById(R.id.tvNoDataHint);
		
		// loading指示器用于判断是否已加载全部
		ListFootMoreBar loadingFooterView = footViewList.get(position);

		UnitMgtOrderListAdapter adapter = adapterList.get(position);
		List currentList = lists.get(position);

		if (result != null && result.size() > 0) {

			// A refresh replaces the page's rows; a load-more appends to them.
			if(start == 0) {
				// Refreshing the GAME_EXCHANGE list under any status other than 3 also clears the
				// matching pending notification.
				if ((status == null || status.byteValue() != 3) 
						&& type != null && type.equals("GAME_EXCHANGE")) {
					// 刷新时清除对应的通知
					RemindManager.clearNotificationIfExist((byte) 71, null);
				}
				currentList.clear();
			}
			
			listView.setVisibility(View.VISIBLE);
			tvNoDataHint.setVisibility(View.GONE);
			currentList.addAll(currentList.size(), result);
			// The footer is added only once, and the adapter is set again so the list wraps it
			// together with the new footer.
			if(listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadingFooterView);
				listView.setAdapter(adapter);
			}

			// A short page means the server has no more rows. Removing the footer makes the
			// load-more check fail from then on. For example, 7 rows with LIMIT 10 ends paging.
			if(result.size() < LIMIT){
				listView.removeFooterView(loadingFooterView);
			}
		
		} else {

			// An empty refresh shows the no-data hint, while an empty load-more only removes the
			// footer and shows a toast.
			if (start == 0) {
				listView.setVisibility(View.GONE);
				tvNoDataHint.setVisibility(View.VISIBLE);
				setNoDataHint();
			} else {
				listView.removeFooterView(loadingFooterView);
				ViewUtils.showToast("无更多订单");
			}
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		// The detail screen returns the updated order as a serializable "order" extra when it
		// finishes with RESULT_OK.
		if(requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
			
			MqOrder order = (MqOrder) data.getSerializableExtra("order");
			int currentPosition = getPosition(status, type);
			
			List<Object> list = lists.get(currentPosition);
			UnitMgtOrderListAdapter adapter = adapterList.get(currentPosition);
			
			for(int i = 0 ; i < list.size() ; i ++) {
				if((list.get(i)) instanceof MqOrder){
					MqOrder orderItem = (MqOrder)list.get(i);
					// Acts only on the row with the same id whose status has changed. On the tab
					// with no status filter, the row is replaced at the same index. On a filtered
					// tab, the row is dropped because it no longer matches the filter.
					if(orderItem.getId().longValue() == order.getId().longValue() && orderItem.status.byteValue() != order.status.byteValue()) {
						list.remove(orderItem);
						if(this.status == null) {
							list.add(i, order);
						}
						break;
					}
				}
				
			}
			
			adapter.notifyDataSetChanged();
			
			// If removing the row emptied the page, the empty-page state is shown just as
			// refreshView does after an empty refresh.
			if(list.size() == 0) {
				viewlist.get(currentPosition).findViewById(R.id.listview).setVisibility(View.GONE);
				viewlist.get(currentPosition).findViewById(R.id.tvNoDataHint).setVisibility(View.VISIBLE);
				setNoDataHint();
			}
		}
		
	}
	
	/**
	 * 设置当前没有数据时的提示
	 */
	private void setNoDataHint() {
		
		// Finds the hint view of the current tab through status and type; every status branch
		// currently sets the same text.
		TextView tvNoDataHint = (TextView) viewlist.get(getPosition(status, type)).findViewById(R.id.tvNoDataHint);
		if(status == null) {
			tvNoDataHint.setText("暂无订单");
		} else if(status.byteValue() == 2) {
			tvNoDataHint.setText("暂无订单");
		} else if(status.byteValue() == 3) {
			tvNoDataHint.setText("暂无订单");
		} else {
			tvNoDataHint.setText("暂无订单");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == headerBar.btnHeaderRight1) {
			// Admins open the account screen; the dialog branch is reached only if the clerk's
			// level has changed since the header was set up.
			if (MoUserService.getCurrentClerk().level == MqClerkService.LEVEL_ADMIN) {
				startActivity(new Intent(UnitMgtOrderListActivity.this, UnitMgtAccountActivity.class));
			} else {
				DialogUtils.showUserOrderList(this);
			}
		}
	}
}
