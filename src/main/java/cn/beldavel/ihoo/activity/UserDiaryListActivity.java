/*
 * Shows one user's diary entries in a pull-to-refresh list that loads more pages when scrolled to
 * the bottom. onCreate reads userId and an optional "types" filter from the intent, then initView
 * wires the header, the pull-to-refresh frame and a scroll listener. Pulling down (or onResume's
 * auto refresh) loads with start 0, and reaching the bottom loads with start set to the current
 * list size. Both go through getStatusList, whose callback replaces or appends to statusList, the
 * list the adapter reads, and adds or removes the footer. A result from the detail screen removes
 * the returned entry from the list.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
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

public class UserDiaryListActivity extends IHooActivity implements View.OnClickListener {

    private RelativeLayout rlLayout;
    private ListView listview;
    private PtrFrameLayout pfLayout;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<MoStatus> statusList = new ArrayList<MoStatus>();
    private StatusLisAdapter adapter;
    private ListFootMoreBar footView;
    private TextView tvNoStatus;
    private Long userId;
    /**
     * Stays 0 until the first successful load; onResume treats 0 as "never loaded" and refreshes.
     */
    private long lastUpdateTime = 0;
    private static final int REQUEST_CODE_DETAIL = 110;
    /**
     * Passed unchanged to the service as the status type filter; replaced by the "types" intent
     * extra when present.
     */
    private String types = String.valueOf(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_pulltorefersh_list);
        setCacheInfo(new CacheItem[]{CacheItem.USER_MY_DIARY});

        // A missing extra gives 0, which is treated as no user: the activity finishes before
        // initView, so no view is touched.
        userId = getIntent().getLongExtra("userId", 0);
        if (userId == 0) {
            finish();
            return;
        }
        if (getIntent().hasExtra("types")) {
            types = getIntent().getStringExtra("types");
        }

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
        adapter = new StatusLisAdapter(this, statusList, null);
        listview.setAdapter(adapter);
        // Built here but attached to the list only after the first non-empty page arrives in
        // getStatusList.
        footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the last data row visible, so a fling does
                // not send a request on every frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
                    // 滚动到底部
                    if (footView.isShow() && !footView.isLoading()) {
                        // The current size is the paging offset, and the footer check stops a
                        // second request while one is loading or after the footer is gone.
                        getStatusList(userId, null, false, 0L, 0L, statusList.size());
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The extra -1 discounts the footer row counted in visibleItemCount. Example:
                // first=5, visible=6 gives 9, which matches adapter.getCount()-1 for a 10-item
                // adapter.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
        rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
        listview.setDividerHeight(ViewUtils.dip2px(9.33f));
    }

    private void initHeaderBar() {
        String mainTitle = getIntent().hasExtra("mainTitle") ? getIntent().getStringExtra("mainTitle") : "我的日记";
        String subTitle = getIntent().hasExtra("subTitle") ? getIntent().getStringExtra("subTitle") : "";
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, R.drawable.ic_write_white, null, false);
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh is delayed 200 ms and run through pfLayout. autoRefresh then reaches
        // onRefreshBegin, which reloads the first page.
        if (isCacheExpired() || lastUpdateTime == 0) {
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

    /**
     * 初始化下拉刷新控件的功能
     */
    private void initPullToRefresh() {
        // header
        final PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
        // 刷新完后整个HeaderView的隐藏时间
        pfLayout.setDurationToCloseHeader(500);
        pfLayout.setHeaderView(header);
        // The header is registered both as the view and as a UI handler, so it receives the pull
        // and refresh state changes it draws.
        pfLayout.addPtrUIHandler(header);
        // 刷新的获取数据监听事件
        pfLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the default handler reports the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getStatusList(userId, null, false, 0L, 0L, 0);
            }
        });
    }

    private void getStatusList(Long userId, String keyword, boolean isFilter, Long minId, Long maxId, int start) {
        // Only appends show the footer spinner. A start of 0 is a reload driven by the pull
        // header.
        if (start != 0) {
            footView.showLoading();
        }
        MoStatusService.getUserStatusList(userId, keyword, isFilter, minId, maxId, start, types, null, new QnServiceHandler<MoStatus>() {
            @Override
            public void onComplete(QnServiceResult<MoStatus> result) {
                // Both indicators are stopped before the error code is checked, so a failed
                // request still ends the spinners.
                pfLayout.refreshComplete();
                footView.hideLoading();

                if (result.errCode.equals("")) {
                    lastUpdateTime = System.currentTimeMillis();
                    notifyCacheDataUpdated();
                    if (result.list != null && result.list.size() > 0) {
                        // A reload clears the old rows and gives the list a fresh adapter over the
                        // same statusList.
                        if (start == 0) {
                            statusList.clear();
                            adapter = new StatusLisAdapter(UserDiaryListActivity.this, statusList, null);
                            listview.setAdapter(adapter);
                        }
                        else {
                            if (statusList.get(statusList.size() - 1) == null) {
                                statusList.remove(statusList.size() - 1);// 防止有两个null
                            }
                        }
                        listview.setVisibility(View.VISIBLE);
                        tvNoStatus.setVisibility(View.GONE);
                        statusList.addAll(result.list);
                        // The footer is added once. The adapter is set again after addFooterView
                        // so the list wraps it together with the footer.
                        if (listview.getFooterViewsCount() == 0) {
                            listview.addFooterView(footView);
                            listview.setAdapter(adapter);
                        }
                        // A page shorter than 10 rows is taken as the last one. Removing the
                        // footer makes footView.isShow() stop further bottom loads. Example: 7
                        // rows come back, so the footer is removed.
                        if (result.list.size() < 10) {
                            listview.removeFooterView(footView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // An empty first page shows the "no diary" hint. An empty later page only
                        // removes the footer, which stops paging.
                        if (start == 0) {
                            statusList.clear();
                            adapter.notifyDataSetChanged();
                            tvNoStatus.setVisibility(View.VISIBLE);
                            tvNoStatus.setText("暂无日记");
                            listview.setVisibility(View.GONE);
                        }
                        listview.removeFooterView(footView);
                    }
                }
                else {
                    super.onComplete(result);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == headerBar.btnHeaderRight1) {
            DialogUtils.writeDiary(this, null, null);
        }
    }

    /**
     * Opens the detail screen for the status id stored under R.id.tag_id, with a request code that
     * onActivityResult matches.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserDiaryListActivity.this, UnitStatusDetailActivity.class);
            intent.putExtra("isMyStatus", true);
            intent.putExtra("statusId", (Long) view.getTag(R.id.tag_id));
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early only when the request code is different and there is also no data. The
        // next check narrows to OK results from the detail screen.
        if (requestCode != REQUEST_CODE_DETAIL && data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            if (data.getSerializableExtra("status") == null) {
                return;
            }
            MoStatus status = (MoStatus) data.getSerializableExtra("status");
            if (statusList != null && statusList.size() > 0) {
                for (MoStatus s : statusList) {
                    // Entries are matched by id value because the returned status is a separate
                    // deserialized object.
                    if (s.getId().longValue() == status.getId().longValue()) {
                        statusList.remove(s);
                        // Breaking right after the removal keeps the for-each iterator from
                        // advancing over a modified list.
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // If the removal emptied the list, the list is hidden and the hint is shown
                // instead.
                if (statusList == null || statusList.size() == 0) {
                    listview.setVisibility(View.GONE);
                    tvNoStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
