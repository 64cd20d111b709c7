/*
 * Shows the signed-in user's orders as swipeable tabs, one pull-to-refresh list per order
 * category, each loaded page by page from MqOrderService. The tab table is parsed once into
 * tabsList, and InitViewPager builds one page per entry, keeping four parallel lists (views, rows,
 * adapters, footers) indexed by tab position. The fields status and type always describe the
 * selected tab: changeView sets them, and getOrderList, refreshView and setNoDataHint read them. A
 * list is fetched the first time its tab is shown or when the cache expires on resume. Order
 * clicks either open a detail screen or return a completed order for note writing.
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
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.IndexPageAdapter;
import cn.beldavel.ihoo.adapter.UserOrderListAdapter;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PagerSlidingTabStrip;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqOrderService;

import java.util.ArrayList;
import java.util.List;

public class UserOrderListActivity extends IHooActivity {
    private static final int REQUEST_CODE_DETAIL = 200;
    /**
     * Page size for each order request; a reply shorter than this means the list has no more
     * pages.
     */
    private static final int LIMIT = 10;
    public static final byte TYPE_ORDER = 0;
    public static final byte TYPE_GROUPON = 1;
    public static final byte TYPE_GAME_EXCHANGE = 100;
    public static final int REQUEST_CODE_RANK = 100;


    /**
     * Comma-separated tabs, each written as code|title|type: the code is the status sent to the
     * server (blank for tabs that filter by type only), and the type is matched by getPosition.
     */
    private static final String TABSTRING = " |全部|ALL,3|待消费|DELIVERED, |兑奖|GAME_EXCHANGE,1|拼团中|GROUPING,2|待接单|WAITING_DELIVER,7|已消费|COMPLETED";
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Each entry holds {code, title, selected flag "true"/"false", type}, built by initIndexTabs.
     */
    private List<String[]> tabsList = new ArrayList<String[]>();
    private List<View> viewlist = new ArrayList<>();
    /**
     * Parallel to viewlist, adapterList and footViewList: index i of each belongs to tab i, so all
     * four must be filled and cleared together.
     */
    private List<List<MqOrder>> lists = new ArrayList<>();
    private List<UserOrderListAdapter> adapterList = new ArrayList<>();
    private List<ListFootMoreBar> footViewList = new ArrayList<>();
    /**
     * Index of the page shown, updated only by changeView; onActivityResult uses it to find the
     * list to patch.
     */
    private int currentViewPage = 0;
    private int currentTag = 0;

    /**
     * Server status filter of the selected tab; null for tabs whose code is blank.
     */
    private Byte status = null;
    /**
     * Extra filter passed unchanged to every order request; stays null unless the launching intent
     * supplies it.
     */
    private Byte rankStatus = null;
    /**
     * X position of the last ACTION_DOWN, used to detect a right swipe that closes the screen.
     */
    private float x;

    public boolean submitOrderFlag = true;
    private boolean isSelectOrder = false;//判断是从哪里进入订单详情(true:选择界面进入写笔记)
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_viewpage_list);

        setCacheInfo(new CacheItem[]{CacheItem.USER_ORDER_STATUS_LIST});
        isSelectOrder = getIntent().getBooleanExtra("isSelectOrder", false);
        // Without a "status" extra this defaults to 0, but onResume picks the tab by type, and
        // changeView then replaces status with that tab's code.
        status = getIntent().getByteExtra("status", (byte) 0);
        if (getIntent().hasExtra("rankStatus")) {
            rankStatus = getIntent().getByteExtra("rankStatus", (byte) 0);
        }
        if(getIntent().hasExtra("type") && StringUtils.stringIsNotEmpty(getIntent()
                .getStringExtra("type"))) {
            type = getIntent().getStringExtra("type");
        } else {
            type = "ALL";
        }

        initView();
    }

    protected void onResume() {
        super.onResume();
        // Runs on first show as well as on return, so the first fetch happens here through
        // changeView's auto refresh.
        if (isCacheExpired()) {
            Log.i("statu:" + status + " position:" + getPosition(status, type));
            changeView(getPosition(status, type));
        }
    }

    private void initView() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The swipe-back gesture is turned off so it does not fight the pager; the touch listener
        // below rebuilds it for the first tab only.
        getSwipeBackLayout().setEnableGesture(false);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://当手指按下的时候
                        getSwipeBackLayout().setEnabled(false);
                        x = event.getX();
                        break;

                    case MotionEvent.ACTION_UP://当手指离开的时候
                        int tab = getPosition(status, type);
                        // A finger moving more than 50 px to the right on the first tab closes the
                        // activity, since the pager has no page to its left.
                        if (event.getX() - x > 50 && tab == 0) {
                            getSwipeBackLayout().scrollToFinishActivity();
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so paging still works.
                return false;
            }
        });
        initHeaderBar();
        initIndexTabs();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is recorded here as well, because child views may consume the event
        // before the pager's listener sees it; the event is always reported as handled.
        super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
        }
        return true;

    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
                getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "消费记录", null, R.drawable.bg_btn_blue, null, false);
        headerBar.btnHeaderRight1.setText("账户");
        headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogUtils.showUserAccount(UserOrderListActivity.this);
            }
        });

    }

    private void initIndexTabs() {
        String[] tabs = TABSTRING.split(",");
        int length = tabs.length;
        if (length == 0) {
            return;
        }

        tabsList.clear();
        for (int i = 0; i < length; i++) {
            String[] item = new String[4];
            // The regex "[|]" splits on a literal pipe, since a bare "|" is regex alternation;
            // "3|title|DELIVERED" gives {"3", "title", "DELIVERED"}.
            String[] temp = tabs[i].split("[|]");
            if (temp == null) {
                return;
            }
            item[0] = temp[0];//code
            item[1] = temp[1];//标题
            if (i == 0) {
                item[2] = "true";//是否选中
            } else {
                item[2] = "false";
            }
            item[3] = temp[2];
            tabsList.add(item);
        }
        InitViewPager();
        // The first tab is marked selected, matching the initial currentViewPage of 0.
        selectIndexTab(0);
    }

    /**
     * Rebuilds every page from tabsList and binds the tab strip to the pager; call only after
     * tabsList is filled, or it returns without building anything.
     */
    public void InitViewPager() {
        if (tabsList.size() == 0) {
            return;
        }
        int size = tabsList.size();
        if (viewlist == null) {
            viewlist = new ArrayList<>();
        }
        viewlist.clear();
        lists.clear();
        adapterList.clear();
        footViewList.clear();

        for (int i = 0; i < size; i++) {
            addPageView(i);
        }

        final IndexPageAdapter pager = new IndexPageAdapter(viewlist, tabsList, this);
        viewPager.setAdapter(pager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps up to three pages on each side alive, so loaded lists and scroll positions survive
        // tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(currentViewPage);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_eq_42px));
        tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color), getResources().getColor(R.color.tab_text_select_color));
        tabStrip.setCurrentTabIndex(currentViewPage);
        tabStrip.notifyDataSetChanged();

    }

    /**
     * Builds page index with its own row list, adapter and load-more footer, then appends each to
     * its parallel list so they share that index.
     */
    private void addPageView(final int index) {
        View view = ViewUtils.buildView(R.layout.common_viewpage_list_item);
        final PtrFrameLayout layout = (PtrFrameLayout) view.findViewById(R.id.pfLayout);
        final PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
        layout.setDurationToCloseHeader(200);
        layout.setHeaderView(header);
        layout.addPtrUIHandler(header);
        layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads from offset 0, using this page's own code as the
                // status filter.
                Byte sta = null;
                if (StringUtils.stringIsNotEmpty(tabsList.get(index)[0])) {
                    sta = Byte.valueOf(tabsList.get(index)[0]);
                }
                // getPosition matches the current type field, so the refreshed tab must also be
                // the selected one.
                getOrderList(0, sta, getPosition(sta, type));
            }
        });

        final ListView listView = (ListView) view.findViewById(R.id.listview);
        final List<MqOrder> list = new ArrayList<>();
        final UserOrderListAdapter adapter = new UserOrderListAdapter(this, list, listener);
        final ListFootMoreBar footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the bottom while idle loads the next page at offset list.size(), but
                // only while the footer is shown and not already loading, which blocks duplicate
                // requests.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastItemIndex == adapter.getCount() - 1) {
                    if (footerView.isShow() && !footerView.isLoading()) {
                        getOrderList(list.size(), status, getPosition(status, type));
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The extra minus one skips the footer row: with 10 orders plus the footer visible
                // from 0, count 11 gives 9, which equals adapter.getCount() - 1.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }

        });

        listView.setAdapter(adapter);

        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setDividerHeight(ViewUtils.dip2px(11.6f));
        // Stays hidden until refreshView receives rows, so the empty-data hint shows in its place.
        listView.setVisibility(View.GONE);

        lists.add(list);
        adapterList.add(adapter);
        footViewList.add(footerView);
        viewlist.add(view);
    }

    /**
     * Moves the "true" selection flag from the previous tab entry to tag.
     */
    private void selectIndexTab(int tag) {
        if (tabsList == null || tabsList.size() == 0) {
            return;
        }
        if (tabsList.size() > currentTag) {
            tabsList.get(currentTag)[2] = "false";
        }
        tabsList.get(tag)[2] = "true";
        currentTag = tag;
    }

    /**
     * Makes tab position current: it copies its code and type into status and type, then triggers
     * a delayed auto refresh if the tab has no rows yet.
     */
    private void changeView(int position) {
        status = StringUtils.stringIsNotEmpty(tabsList.get(position)[0]) ?
                Byte.valueOf(tabsList.get(position)[0]) : null;
        type = tabsList.get(position)[3];
        currentViewPage = position;
        if (lists.get(position).size() == 0) {
            final PtrFrameLayout layout = (PtrFrameLayout) viewlist.get(position).findViewById(R.id.pfLayout);
            // The 300 ms delay lets the pager show the page before the refresh header animates.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.autoRefresh();
                }
            }, 300);

        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Matches only on type (field 3); the status argument is not consulted, and an unknown type
     * falls back to the first tab.
     */
    private int getPosition(Byte status, String type) {
        if (tabsList == null || tabsList.size() == 0) {
            return 0;
        }
        for (int i = 0; i < tabsList.size(); i++) {
            if (tabsList.get(i)[3].equals(type)) {
                return i;
            }
        }
        return 0;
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

            // Skips the call when changeView itself moved the pager, which would otherwise run it
            // again for the same page.
            if (arg0 != currentViewPage) {
                changeView(arg0);
            }

        }

    }

    private void setNoDataHint() {
        // The hint is placed on the page of the currently selected type.
        TextView tvNoDataHint = (TextView) viewlist.get(getPosition(status, type)).findViewById(R.id.tvNoDataHint);
        if (status == null) {
            tvNoDataHint.setText("暂无订单");
        } else {
            if (status.byteValue() == 2) { //待接单
                tvNoDataHint.setText("暂无订单");
            } else if (status.byteValue() == 3) {//待消费
                tvNoDataHint.setText("暂无订单");
            } else {
                tvNoDataHint.setText("暂无订单");
            }
        }
    }

    /**
     * Applies one fetched page to tab pos: offset 0 replaces the rows, a later offset appends
     * them.
     */
    private void refreshView(int pos, List<MqOrder> data, final int start) {
        ListView listView = (ListView) viewlist.get(pos).findViewById(R.id.listview);
        TextView tvNoDataHint = (TextView) viewlist.get(pos).findViewById(R.id.tvNoDataHint);
        ListFootMoreBar footerView = footViewList.get(pos);
        UserOrderListAdapter adapter = adapterList.get(pos);
        List<MqOrder> list = lists.get(pos);
        if (data != null && data.size() > 0) {
            if (start == 0) {
                if (status != null && status.byteValue() == 3) {
                    // 清除待消费相关的提醒通知
                    RemindManager.clearNotificationIfExist((byte) 62, null);
                }
                list.clear();
            }
            listView.setVisibility(View.VISIBLE);
            tvNoDataHint.setVisibility(View.GONE);
            // Appends after existing rows, so load-more keeps earlier pages in order.
            list.addAll(list.size(), data);
            // The footer is added only once; setting the adapter again lets the ListView wrap it
            // so the footer row appears.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                listView.setAdapter(adapter);
            }
            // A short page, e.g. 7 rows with LIMIT 10, means the end is reached, so the load-more
            // footer is removed.
            if (data.size() < LIMIT) {
                listView.removeFooterView(footerView);
            }

        } else {
            // An empty first page shows the no-data hint, while an empty later page only drops the
            // footer and tells the user nothing remains.
            if (start == 0) {
                listView.setVisibility(View.GONE);
                tvNoDataHint.setVisibility(View.VISIBLE);
                setNoDataHint();
            } else {
                listView.removeFooterView(footerView);
                ViewUtils.showToast("无更多订单");
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches LIMIT orders from offset start into page position; start 0 is a refresh, any other
     * value is a load-more.
     */
    private void getOrderList(final int start, Byte status, final int position) {
        final ListFootMoreBar footerView = footViewList.get(position);
        if (start != 0) {
            footerView.showLoading();
        }
        Log.i("status:" + status + " type:" + type + " position:" + position);
        // The tab's type key is mapped through MqOrderService.typeItem into the value the service
        // expects.
        String type1 = MqOrderService.typeItem.get(type);

        MqOrderService.getUserOrderList(start, LIMIT, status, rankStatus, type1, new QnServiceHandler<MqOrder>() {
            @Override
            public void onComplete(QnServiceResult<MqOrder> result) {
                if (start == 0) { //下拉刷新
                    // A refresh is ended after 100 ms so the header's completion state is briefly
                    // visible.
                    final PtrFrameLayout layout = (PtrFrameLayout) viewlist.get(position).findViewById(R.id.pfLayout);
                    layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout.refreshComplete();
                        }
                    }, 100);
                } else {
                    footerView.hideLoading();
                }
                // Only a successful reply marks the cached data fresh and updates the list; other
                // results go to the base handler's onComplete.
                if (result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    refreshView(position, result.list, start);
                } else {
                    super.onComplete(result);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from both the detail screen and the rank screen carry the updated order under
        // "order".
        if (requestCode == REQUEST_CODE_RANK || data != null) {


            if (requestCode == REQUEST_CODE_RANK || requestCode == REQUEST_CODE_DETAIL) {
                if (resultCode == RESULT_OK) {
                    MqOrder order = (MqOrder) data.getSerializableExtra("order");
                    if (order == null)
                        return;
                    List<MqOrder> list = lists.get(currentViewPage);
                    MqOrder mqOrder = null;
                    // Replaces the order with the same id at the same index, so the row keeps its
                    // place in the current tab.
                    for (int i = 0; i < list.size(); i++) {
                        mqOrder = list.get(i);
                        if (mqOrder.getId().longValue() == order.getId().longValue()) {
                            list.remove(mqOrder);
                            list.add(i, order);
                            break;
                        }
                    }

                    adapterList.get(currentViewPage).notifyDataSetChanged();

                }
            }
        }
    }
    /**
     * Row click handler; each row stores its MqOrder under the R.id.tag_object tag.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MqOrder order = (MqOrder) v.getTag(R.id.tag_object);
            // In select mode only completed orders may be chosen; the note dialog gets the
            // launching intent's "content" and "tags", and this screen closes.
            if (isSelectOrder) {
                if (!order.status.equals(MqOrderService.STATUS_COMPLETED)) {
                    ViewUtils.showToast("该订单未完成，不能写笔记");
                    return;
                }

                DialogUtils.showUserOrderStatusWrite(UserOrderListActivity.this, order,
                        getIntent().hasExtra("content") ? getIntent().getStringExtra("content") : null,
                        getIntent().hasExtra("tags") ? getIntent().getStringExtra("tags") : null);
                finish();
            } else {
                // Group-buy orders (type 3) whose status is not 1 open a web page titled with the
                // team's minimum size instead of the native detail screen.
                if (order.type.byteValue() == 3 && order.status.byteValue() != 1) {
                    if (order.mqGrouponTeam == null) return;
                    String navi = StringUtils.getQuanUri("web_page", order.mqGrouponTeam.minSize + "人拼团",
                            null, "pageUrl", "https://web.shop.example/s/MCGP_GODPIA?orderNo=" + order.orderNo);
                    UriManage.goTo(UserOrderListActivity.this, navi);
                } else {
                    Intent intent = new Intent(UserOrderListActivity.this, UserOrderDetailActivity.class);
                    intent.putExtra("orderId", order.getId());
                    // Started for a result, so onActivityResult can replace the row with the order
                    // returned by the detail screen.
                    startActivityForResult(intent, REQUEST_CODE_DETAIL);
                }
            }
        }
    };
}
