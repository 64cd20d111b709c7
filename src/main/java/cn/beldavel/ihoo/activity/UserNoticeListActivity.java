/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. On the first
 * resume, before any successful load, it starts a refresh, and pulling down also loads from offset
 * 0. Scrolling to the end while the footer is shown and idle loads the next page from list.size().
 * Both paths end in one callback, which resets or extends the shared list, rebinds the adapter
 * when needed, and toggles the footer and the empty hint. A successful load also sets
 * lastUpdateTime, which stops onResume from auto-refreshing again.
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
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoNotice;
import cn.beldavel.ihold.service.MoNoticeService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般通知的列表页
 */
public class UserNoticeListActivity extends IHooActivity {

    /**
     * Pull-to-refresh container; its refresh callback always requests the first page.
     */
    private         PtrFrameLayout                      pfLayout;
    private         ListView                            listview;
    private         CommonSimpleAdapter<MoNotice>       adapter;
    private         RelativeLayout                      rlLayout;
    private         TextView                            tvNoStatus;
    private         ListFootMoreBar                     footView;
    /**
     * The rows the adapter renders; getNoticeList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private         List<MoNotice>                      list                    = new ArrayList<MoNotice>();
    /**
     * Page size for each request; offsets come from list.size(), so after one full page the next
     * request starts at 20.
     */
    private static final int                            LIMIT                   = 20;
    /**
     * Stays 0 until a load succeeds, so onResume auto-refreshes only until the first page has
     * arrived.
     */
    private             long                lastUpdateTime          = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_pulltorefersh_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(lastUpdateTime==0){
            // The refresh is posted through pfLayout with a 200 ms delay instead of being run
            // inline.
            pfLayout.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Goes through autoRefresh, so the header animates and onRefreshBegin performs
                    // the actual load.
                    refresh();
                }
            },200);
        }
    }

    public void initView(){
        rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
        pfLayout = (PtrFrameLayout) this.findViewById(R.id.pfLayout);
        listview = (ListView) findViewById(R.id.listview);
        tvNoStatus = (TextView) findViewById(R.id.tvNoDataHint);
        initHeaderBar();
        initPullToRefresh();
        pfLayout.setVisibility(View.VISIBLE);
        headerBar.setVisibility(View.VISIBLE);
        initAdapter();
        listview.setAdapter(adapter);

        // Built once and reused; it is attached to the list only after a page has arrived.
        footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped on the last adapter position. The
                // footer must be showing and not already loading, which prevents duplicate page
                // requests.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1){
                    if(footView.isShow() && !footView.isLoading())
                        getNoticeList(list.size());
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 -1;
            }
        });
        rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
        listview.setDividerHeight(ViewUtils.dip2px(9.33f));
    }

    private void initHeaderBar(){
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "通知", null, null, null, false);
    }

    private void initPullToRefresh(){
        final PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
        pfLayout.setDurationToCloseHeader(500);
        pfLayout.setHeaderView(header);
        pfLayout.addPtrUIHandler(header);
        pfLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the default check reports the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getNoticeList(0);
            }
        });
    }

    @Override
    public void refresh(){
        pfLayout.autoRefresh();
    }

    public void initAdapter(){
        // Each row shows the title, the formatted notice time and the content. Tapping a row opens
        // its uri through UriManage, and does nothing when the uri is empty.
        adapter = new CommonSimpleAdapter<MoNotice>(this,list,R.layout.notice_list_item) {
            @Override
            public void convert(CommonSimpleHolder holder, final MoNotice item) {
                holder.setText(R.id.tvTitle, item.title);
                holder.setText(R.id.tvTime, DateTimeUtils.initDate(item.noticeTime));
                holder.setText(R.id.tvContent, item.content);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(StringUtils.stringIsNotEmpty(item.uri))
                            UriManage.goTo(UserNoticeListActivity.this, item.uri);
                    }
                });
            }
        };
    }

    /**
     * start is the offset, and 0 means reload from the top. Only later pages show the footer
     * spinner, because a refresh already shows the pull header.
     */
    private void getNoticeList(final int start) {
        if(start != 0)
            footView.showLoading();
        MoNoticeService.getUserNoticeList(start, LIMIT,new QnServiceHandler<MoNotice>(){

            @Override
            public void onComplete(QnServiceResult<MoNotice> result) {
                // Both progress indicators are stopped first, whatever the outcome.
                pfLayout.refreshComplete();
                footView.hideLoading();
                if (result.errCode.equals("")){
                    lastUpdateTime = System.currentTimeMillis();
                    // Clears the pending reminder notification, using a different code depending
                    // on whether a current clerk exists.
                    if(MoUserService.getCurrentClerk() == null){
                        RemindManager.clearNotificationIfExist((byte) 16, null);
                    }else{
                        RemindManager.clearNotificationIfExist((byte) 17, null);
                    }

                    if (result.list != null && result.list.size() > 0) {
                        if(list == null){
                            list = new ArrayList<MoNotice>();
                        }
                        // A refresh empties the list and binds a fresh adapter before the new rows
                        // are added.
                        if (start == 0){
                            list.clear();
                            initAdapter();
                            listview.setAdapter(adapter);
                        }else if(list.get(list.size() - 1) == null){
                            list.remove(list.size() - 1);
                        }
                        listview.setVisibility(View.VISIBLE);
                        tvNoStatus.setVisibility(View.GONE);
                        list.addAll(result.list);
                        // The footer is added only once. The adapter is set again after adding it
                        // so that the ListView includes the footer.
                        if(listview.getFooterViewsCount()==0){
                            listview.addFooterView(footView);
                            listview.setAdapter(adapter);
                        }
                        // A page with fewer than 10 items ends paging. For example, 7 results
                        // remove the footer, and scrolling then triggers no further loads.
                        if(result.list.size() < 10){
                            listview.removeFooterView(footView);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page clears any shown notices and shows the empty hint.
                        // An empty later page only ends paging.
                        if (start == 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            tvNoStatus.setVisibility(View.VISIBLE);
                            tvNoStatus.setText("暂无通知");
                            listview.setVisibility(View.GONE);
                        }
                        listview.removeFooterView(footView);
                    }

                }else{
                    // Other results go to the base handler, then the screen closes.
                    super.onComplete(result);
                    finish();
                }
            }

        });
    }

}
