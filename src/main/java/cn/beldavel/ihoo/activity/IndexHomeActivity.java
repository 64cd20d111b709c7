/*
 * Runs the home screen as a strip of server-configured tabs, each shown as a pull-to-refresh
 * IndexView page in a ViewPager, all scoped to one area. The area comes from the saved
 * INDEX_AREA_ID setting or from the last known location. getIndexCustomUi loads an MqCustomUi for
 * an area and tab, and on a refresh load its tags rebuild tabsList, the page views and the per-tab
 * maps. Each page's entity is kept in mqCustomUiMap and its load time in lastRefreshTime, so
 * changeView and onResume reload a page only when it has no entity, was never loaded, or is older
 * than outTime. The title bar shows the area name and opens SelectAreaWindow, and a choice there
 * reloads from the first tab.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.beldavel.android.cache.CacheUtil;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.IndexPageAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemAbout;
import cn.beldavel.ihoo.dialogItem.DialogItemAddFriend;
import cn.beldavel.ihoo.dialogItem.DialogItemFeedback;
import cn.beldavel.ihoo.dialogItem.DialogItemLogout;
import cn.beldavel.ihoo.dialogItem.DialogItemMoreUnit;
import cn.beldavel.ihoo.dialogItem.DialogItemQrcode;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihoo.view.PagerSlidingTabStrip;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqCustomUiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexHomeActivity extends IHooActivity implements View.OnClickListener,
		SelectAreaWindow.OnAreaSelectedListener {
	/**
	 * Area id read from settings in onCreate and passed to every page by refreshListView; nothing
	 * else in this class assigns this field.
	 */
	private Long areId;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Each entry is {tab id, tab name, "true" or "false"}, where the flag marks the selected tab;
	 * list order is page order.
	 */
	private List<String[]> tabsList = new ArrayList<String[]>();// String[]
																// id/tagname/boolean
																// 是否被点中了
	private Map<Long, MqCustomUi> mqCustomUiMap = new HashMap<Long, MqCustomUi>();
	/**
	 * Keyed by page position, not tab id; a null or missing value means that page has never
	 * loaded.
	 */
	private Map<Integer, Long> lastRefreshTime = new HashMap<Integer, Long>();
	/**
	 * Maps a tab id to its page position in both viewlist and tabsList.
	 */
	private Map<Long, Integer> listIndexByTabId = new HashMap<Long, Integer>();
	private MoArea moArea = new MoArea();
	private MqCategory mqCategory = new MqCategory();
	/**
	 * Area ids the area picker may offer, taken from the response's areaIds; null when the
	 * response lists none.
	 */
	private Set<Long> selectableAreaIds = null;
	/**
	 * Staleness limit of 10 * 60 * 1000 = 600,000 ms, so a page loaded more than ten minutes ago
	 * reloads on its next visit.
	 */
	private static final Long outTime = 10 * 60 * 1000L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_home);
		initView();

		// A saved area wins over location; with neither, moArea stays the empty MoArea the field
		// was created with.
		areId = SettingService
				.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
		if (areId != null) {
			moArea = MoAreaService.getAreaById(areId);
		} else {
			QnLocation qnl = IHooApplication.appContext
					.getLastPositionLocation();
			if (qnl != null) {
				moArea = MoAreaService.getAreaByLocation(qnl);
			}
		}
		this.setSwipeBackEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHeaderBar();
		headerBar.refreshUserCartSize();
		// This local shadows the areId field and holds the area last saved by a refresh load in
		// getIndexCustomUi.
		Long areId = SettingService
				.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
		// Only the title is redrawn when the current tab already has an entity, its page loaded
		// within outTime, and the shown area matches the saved one. A page that never loaded
		// counts its time as 0, so now minus 0 far exceeds 600,000 ms and control falls through to
		// a reload.
		if (mqCustomUiMap.get(indexTabId) != null
				&& (lastRefreshTime == null || System.currentTimeMillis()
						- (lastRefreshTime.get(currentViewPage) == null ? 0
								: lastRefreshTime.get(currentViewPage)) <= outTime)
				&& (moArea == null || moArea.getId().equals(areId.longValue()))) {
			refreshMenu();
		} else {
			// The saved area replaces the shown one before reloading, so the request uses the area
			// the last refresh load returned.
			if (moArea == null || !moArea.getId().equals(areId.longValue())) {
				moArea = MoAreaService.getAreaById(areId);
			}
			Log.i(
					"onResume indexTabId:"
							+ indexTabId
							+ " listIndexByTabId.get(indexTabId):"
							+ (listIndexByTabId.get(indexTabId) == null ? 0
									: listIndexByTabId.get(indexTabId)));
			// isRefresh is true here, so the response rebuilds the tabs; a tab with no known
			// position is requested as position 0.
			getIndexCustomUi(moArea != null ? moArea.getId() : null,
					indexTabId, true, null,
					listIndexByTabId.get(indexTabId) != null ? listIndexByTabId
							.get(indexTabId) : 0);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the area picker so it does not stay open while the screen is paused.
		if (selectAreaWindow != null) {
			selectAreaWindow.dismiss();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Forces a reload of the current page with isRefreshPage true, so the result also rebuilds
		// the tabs.
		this.changeView(currentViewPage, true, true);
	}

	private void initView() {
		tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabStrip);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
	}

	private void initHeaderBar() {
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLAI_BB_M);
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		headerBar.btnHeaderRight3.setBackgroundResource(R.drawable.ic_write_white);
		headerBar.btnHeaderRight3.setOnClickListener(this);
		headerBar.showUserCart(headerBar.btnHeaderRight2);
		headerBar.btnHeaderRight2.setOnClickListener(this);
		headerBar.ivMore.setImageResource(R.drawable.ic_more_white);
		headerBar.bindMoreBtnClick(this);
		headerBar.rlHeaderTitleLLAndImg.setOnClickListener(this);
	}

	/**
	 * Loads the custom UI for an area and a tab, where a null tab means the first tab the server
	 * returns. A null layout marks a screen-level load that shows the loading dialog; a non-null
	 * layout is a pull-to-refresh on that page, which is ended when the reply arrives. position is
	 * the key under which the load time is recorded.
	 */
	private void getIndexCustomUi(final Long areaId, final Long indexTabId,
			final boolean isRefresh, final IndexView layout,
			final int position) {
		if (layout == null) {
			showLoading(R.string.system_loading);
		}
		MqCustomUiService.getIndexCustomUi(areaId, indexTabId,
				new QnServiceHandler<MqCustomUi>() {

					@Override
					public void onComplete(QnServiceResult<MqCustomUi> result) {
						if (layout != null) {
							refreshComplete(layout.pfLayout);
						}
						hideLoading();
						// Success branch; any other error code goes to the default
						// QnServiceHandler handling.
						if (result.errCode.equals("")) {
							MqCustomUi entity = result.entity;

							// The tabs must be rebuilt before the lookups below, because a null
							// indexTabId resolves to the first entry of tabsList.
							if (isRefresh) {
								SettingService
										.setLongSetting(
												IHooSettingItem.INDEX_AREA_ID,
												entity.areaId);
								initIndexTabs(entity);
							}
							initAreaAndCategory(entity);
							refreshMenu();
							// Stored under the requested id, which is null for a first-tab
							// request.
							mqCustomUiMap.put(indexTabId, entity);
							refreshListView(
									entity,
									indexTabId == null ? Long
											.valueOf(tabsList.get(0)[0])
											: indexTabId, result.pageCount);
							// Records the resolved first tab as current, so later onResume checks
							// and pull-to-refresh calls target it.
							if (indexTabId == null) {
								IndexHomeActivity.this.indexTabId = Long
										.valueOf(tabsList.get(0)[0]);
							}
							lastRefreshTime.put(position,
									System.currentTimeMillis());
							// Cache key parts use "0" when no tab was given and "-1" when no area
							// was given.
							setCache(
									"home",
									(indexTabId != null ? indexTabId.toString()
											: "0"),
									(areaId != null ? areaId.toString() : "-1"),
									"{\"MqCustomUi\":"
											+ result.entity.toJSON().toString()
											+ "}");
						} else {
							super.onComplete(result);
						}

					}
				});
	}

	/**
	 * Fills the page belonging to indexTabId from the entity, handing it the "home" key plus the
	 * tab id and the areId field as strings.
	 */
	public void refreshListView(MqCustomUi mqCustomUi, Long indexTabId,
			Integer pageCount) {
		IndexView indexView = (IndexView) getViewByIndexTabId(indexTabId);
		indexView.setContext(this);

		indexView.newLayout(null, null, mqCustomUi, pageCount, "home",
				indexTabId.toString(), areId.toString());
	}

	/**
	 * An id with no page, such as a null id or one from an earlier tab set, falls back to the
	 * first tab's page.
	 */
	public View getViewByIndexTabId(Long indexTabId) {
		Integer num = listIndexByTabId.get(indexTabId);
		num = (num == null) ? listIndexByTabId.get(Long
				.valueOf(tabsList.get(0)[0])) : num;
		return viewlist.get(num);
	}

	private List<View> viewlist = new ArrayList<View>();
	private int currentViewPage = 0;

	/**
	 * Parses tags such as "12|News,15|Shops" into one tab per comma item, splitting each on a
	 * literal pipe. All four collections are cleared first, so ids and positions from the previous
	 * tab set are dropped. The first tab gets this entity and is selected, while the others get
	 * null entities so their first visit loads them.
	 */
	private void initIndexTabs(MqCustomUi mqCustomUi) {
		if (mqCustomUi == null || StringUtils.stringIsEmpty(mqCustomUi.tags)) {
			return;
		}
		String[] tags = mqCustomUi.tags.split(",");
		int length = tags.length;
		if (length == 0) {
			return;
		}
		tabsList.clear();
		mqCustomUiMap.clear();
		lastRefreshTime.clear();
		listIndexByTabId.clear();
		for (int i = 0; i < length; i++) {
			String[] tab = new String[3];
			String[] t = tags[i].split("[|]");
			// An item with more than two parts ends the parse here, before the pager is rebuilt.
			if (t == null || t.length > 2) {
				return;
			}
			tab[0] = t[0];
			tab[1] = t[1];
			if (i == 0) {
				tab[2] = "true";
				mqCustomUiMap.put(Long.valueOf(tab[0]), mqCustomUi);
			} else {
				tab[2] = "false";
				mqCustomUiMap.put(Long.valueOf(tab[0]), null);
			}
			lastRefreshTime.put(i, null);
			listIndexByTabId.put(Long.valueOf(tab[0]), i);
			tabsList.add(tab);

		}
		InitViewPager();
		selectIndexTab(0);
	}

	private int currentTag = 0;

	/**
	 * Creates one fresh IndexView per tab and binds the set to both the pager and the tab strip,
	 * keeping currentViewPage selected.
	 */
	public void InitViewPager() {
		if (tabsList.size() == 0) {
			return;
		}
		int pageNum = tabsList.size();
		if (viewlist == null) {
			viewlist = new ArrayList<View>();
		}
		viewlist.clear();
		for (int i = 0; i < pageNum; i++) {
			addPageView(viewlist);
		}
		IndexPageAdapter pagerAdapter = new IndexPageAdapter(viewlist,
				tabsList, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps all but two pages alive off screen; for example, 5 tabs give a limit of 3.
		viewPager.setOffscreenPageLimit(viewlist.size() - 2);
		viewPager.setCurrentItem(currentViewPage);

		tabStrip.setViewPager(viewPager);
		// The pager and the strip each get their own listener, and onPageSelected ignores the
		// position that is already current, so changeView's own setCurrentItem does not loop back
		// into it.
		tabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
		// The scroll offset places the selected tab at half the screen width minus 28 dp.
		tabStrip.setScrollOffset(CommonUIUtils
				.getWindowWidth(IndexHomeActivity.this) / 2 - ViewUtils.dip2px(28)); // 条下面
																						// 小红条长度

		tabStrip.setTextColor(
				IndexHomeActivity.this.getResources().getColor(
						R.color.tab_text_color), IndexHomeActivity.this
						.getResources().getColor(R.color.tab_text_select_color));
		tabStrip.setCurrentTabIndex(currentViewPage);
		tabStrip.notifyDataSetChanged();
	}

	/**
	 * A pull on any page reloads the tab held in the indexTabId field, which is the current tab,
	 * at its mapped position.
	 */
	private void addPageView(List<View> viewPaperlist) {

		final IndexView indexView = (IndexView) ViewUtils
				.buildView(R.layout.index_type_viewpage_item);
		indexView.setContext(this);
		indexView
				.setPullToRefreshInterface(new IndexView.PullToRefreshInterface() {

					@Override
					public void onRefresh() {
						getIndexCustomUi(moArea != null ? moArea.getId()
								: null, indexTabId, false, indexView,
								listIndexByTabId.get(indexTabId));

					}
				});
		viewPaperlist.add(indexView);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position != currentViewPage) {
				changeView(position, false, false);
			}
		}
	}

	/**
	 * Moves the "true" flag from currentTag to tab i; the size check covers a tab list that has
	 * shrunk since the last selection.
	 */
	private void selectIndexTab(int i) {
		if (tabsList == null || tabsList.size() == 0) {
			return;
		}
		if (tabsList.size() > currentTag) {
			tabsList.get(currentTag)[2] = "false";
		}
		tabsList.get(i)[2] = "true";
		currentTag = i;
	}

	private Long indexTabId;

	/**
	 * Switches to the page at position and reloads it when needed; with no tabs yet, it runs a
	 * full refresh load instead. isForce skips the staleness test, and isRefreshPage is passed on
	 * to the load so a forced refresh also rebuilds the tabs.
	 */
	private void changeView(final int position, boolean isForce,
			final boolean isRefreshPage) {
		if (tabsList == null || tabsList.size() == 0) {
			getIndexCustomUi(moArea != null ? moArea.getId() : null, indexTabId,
					true, null,
					listIndexByTabId.get(indexTabId) != null ? listIndexByTabId
							.get(indexTabId) : 0);
			return;
		}
		final Long indexTabId = Long.valueOf(tabsList.get(position)[0]);
		// The field is updated before any load, so pull-to-refresh callbacks, which read it,
		// target this tab.
		IndexHomeActivity.this.indexTabId = indexTabId;

		currentViewPage = position;
		Log.i("System.currentTimeMillis()-lastRefreshTime.get(position)>outTime:"
				+ (System.currentTimeMillis()
				- (lastRefreshTime.get(position) == null ? 0
						: lastRefreshTime.get(position)) > outTime));

		// Reload when forced, when the tab has no entity, when its page never loaded, or when its
		// last load is more than 600,000 ms old.
		if (isForce
				|| mqCustomUiMap.get(indexTabId) == null
				|| lastRefreshTime == null
				|| lastRefreshTime.get(position) == null
				|| System.currentTimeMillis()
						- lastRefreshTime.get(position) > outTime) {
			final IndexView indexView = (IndexView) viewlist.get(position);
			PtrFrameLayout pfLayout = indexView.pfLayout;
			// The pull handler is replaced on each reload so that it captures this tab id and this
			// isRefreshPage value.
			pfLayout.setPtrHandler(new PtrHandler() {
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,
							content, header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					Log.i("changeView indexTabId:" + indexTabId);
					getIndexCustomUi(moArea != null ? moArea.getId() : null,
							indexTabId, isRefreshPage, indexView,
							listIndexByTabId.get(indexTabId));
				}
			});
			// The handler installed above issues the request when the frame begins a refresh;
			// autoRefresh is posted 300 ms later on that frame.
			pfLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					indexView.autoRefresh();
				}
			}, 300);

		}
		// currentViewPage was already set, so the onPageSelected this triggers does nothing.
		viewPager.setCurrentItem(position);
		selectIndexTab(position);
	}

	/**
	 * Ends the pull animation 100 ms later, posted on the same frame.
	 */
	private void refreshComplete(final PtrFrameLayout layout) {
		layout.postDelayed(new Runnable() {
			public void run() {
				layout.refreshComplete();
			}
		}, 100);
	}

	/**
	 * The picker's area set is replaced on every call, but area and category change only when the
	 * entity provides them; otherwise the previous values stay.
	 */
	private void initAreaAndCategory(MqCustomUi mqCustomUi) {
		if (StringUtils.stringIsNotEmpty(mqCustomUi.areaIds)) {
			selectableAreaIds = new HashSet<Long>();
			for (String id : mqCustomUi.areaIds.split(",")) {
				selectableAreaIds.add(Long.valueOf(id));
			}
		} else {
			selectableAreaIds = null;
		}
		if (mqCustomUi.areaId != null) {
			this.moArea = MoAreaService.getAreaById(mqCustomUi.areaId);
		}
		if (mqCustomUi.categoryId != null) {
			this.mqCategory = MqCategoryService.getUnitCategoryByNameId(
					mqCustomUi.categoryId, null);
		}
	}

	private SelectAreaWindow selectAreaWindow;

	/**
	 * Built once, with a height of the screen height minus 200 dp; each call toggles it between
	 * shown and dismissed.
	 */
	private void showSelectAreaWindow() {
		if (selectAreaWindow == null) {
			selectAreaWindow = new SelectAreaWindow(IndexHomeActivity.this,
					this,
					CommonUIUtils.getWindowHeight(IndexHomeActivity.this)
							- ViewUtils.dip2px(200),
					1);
			selectAreaWindow.setOutsideTouchable(true);
		}
		if (selectAreaWindow.isShow()) {
			selectAreaWindow.hide();
			selectAreaWindow.dismiss();
		} else {
			selectAreaWindow.showAsDropDown(headerBar, this.moArea,
					selectableAreaIds, true, true, true);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == headerBar.rlHeaderTitleLLAndImg) {
			showSelectAreaWindow();
		} else if (v == headerBar.rlMore) {
			showMoreDialog();
		} else if (v == headerBar.btnHeaderRight3) {
			// Clerks get the status composer and all other users get the diary composer.
			if (CommonUIUtils.isClerk(MoUserService.getCurrentUser())) {
				DialogUtils.sendStatus(this, null,
						null);
			} else {
				DialogUtils.writeDiary(this, null,
						null);
			}
		} else if (v == headerBar.btnHeaderRight2) {
			// An admin clerk is told to switch to a customer identity and any other clerk is told
			// to register a customer account; only users without a clerk profile open the cart.
			if (MoUserService.getCurrentUser().mqClerk != null
					&& MoUserService.getCurrentUser().mqClerk.level
							.equals(MqClerkService.LEVEL_ADMIN)) {
				ViewUtils.showToast("请切换顾客身份查看！");
			} else if (MoUserService.getCurrentUser().mqClerk != null) {
				ViewUtils.showToast("请注册顾客账号查看！");
			} else {
				DialogUtils.showUserCart(IndexHomeActivity.this);
			}

		}
	}

	public void showMoreDialog() {
		DialogUtils.showMoreDialog(IndexHomeActivity.this, new IDialogItem[] {
				new DialogItemMoreUnit(this), new DialogItemAddFriend(this),
				new DialogItemQrcode(this), new DialogItemFeedback(this),
				new DialogItemAbout(this), new DialogItemLogout(this) });
	}

	@Override
	public void onAreaSelected(MoArea moArea) {
		this.moArea = moArea;
		refreshMenu();
		currentViewPage = 0;
		getIndexCustomUi(moArea.getId(), null, true, null, currentViewPage);
	}

	/**
	 * Drops one trailing city, district, county or province character, so "杭州市" becomes "杭州". With
	 * no area, or with the unknown-area name, a fixed default city name is shown instead.
	 */
	private void refreshMenu() {
		if (moArea != null && !moArea.name.equals("未知区域")) {
			String areaName = moArea.name;
			if (areaName.endsWith("市") || areaName.endsWith("区")
					|| areaName.endsWith("县") || areaName.endsWith("省")) {
				areaName = areaName.substring(0, areaName.length() - 1);
			}
			headerBar.tvHeaderTitle.setText(areaName);
			headerBar.tvHeaderTitle.setTextColor(getResources().getColor(
					R.color.black));
		} else {
			headerBar.tvHeaderTitle.setText("嘉兴");
		}
	}

	public void refreshUserCartSize() {
		headerBar.refreshUserCartSize();
	}

	/**
	 * Reads a cached result under "userId_key_value_value2_1" and applies it the way a successful
	 * load does, but without recording a refresh time. Returns false when nothing is cached or no
	 * tabs exist, and true once the page is filled.
	 */
	private boolean getCache(String key, String value, String value2,
			boolean isInitTabs) {
		QnServiceResult<MqCustomUi> result = (QnServiceResult<MqCustomUi>) CacheUtil.read(MoUserService
				.getCurrentUserId().toString()
				+ "_" + key + "_" + value + "_" + value2 + "_" + 1);
		if (result == null) {
			Log.e("return false");
			return false;
		}
		MqCustomUi entity = result.entity;
		if (isInitTabs) {
			initIndexTabs(entity);
		}
		initAreaAndCategory(entity);
		refreshMenu();
		mqCustomUiMap.put(indexTabId, entity);
		if (tabsList == null || tabsList.size() == 0) {
			return false;
		}
		refreshListView(entity,
				indexTabId == null ? Long.valueOf(tabsList.get(0)[0])
						: indexTabId, result.pageCount);
		if (indexTabId == null) {
			indexTabId = Long.valueOf(tabsList.get(0)[0]);
		}
		Log.e("return true");
		return true;
	}

	private void setCache(String key, String value, String value2, String json) {
	}

}
