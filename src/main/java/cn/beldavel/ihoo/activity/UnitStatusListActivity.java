/*
 * Shows a unit's status timeline in a list that supports pull-to-refresh and loading more pages.
 * onCreate reads the unit and its filters from the intent, and initView wires up the list, the
 * shared adapter, the footer bar and the scroll listener. onResume starts the first refresh, and a
 * refresh always reaches getStatusList with offset 0, while scrolling to the bottom asks for the
 * next page at offset statusList.size(). The refreshing flag and refreshCount are shared between
 * these requests so that page results arriving after a newer refresh are thrown away. The header's
 * more button opens a dialog that can toggle includeAll and refresh again.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusLisAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqUnit;

import java.util.ArrayList;
import java.util.List;

public class UnitStatusListActivity extends IHooActivity implements
        View.OnClickListener {

    private ListView listview;
    private TextView tvNoStatus;

    /**
     * The adapter is always handed this same list, which is changed in place before
     * notifyDataSetChanged.
     */
    private List<MoStatus> statusList = new ArrayList<MoStatus>();
    private StatusLisAdapter adapter;
    /**
     * Zero means no load has succeeded yet; onResume refreshes while it is zero and resets it to
     * zero when the default unit changes.
     */
    private long lastUpdateTime = 0;
    private Long unitId;

    private boolean hasPic = false;
    private String categoryIds;
    private String title;
    private String subTitle;
    private MqUnit unit;

    private RelativeLayout rlLayout;

    private PtrFrameLayout pfLayout;

    private ListFootMoreBar footView;

    private boolean includeAll = false;//是否包括店铺
    /**
     * When true, the more dialog gets a third item that toggles includeAll.
     */
    private Boolean hasCludeAll = false;//是否有包括店铺的选项
    private String itemCode;
    private String types;
    /**
     * True when no unitId extra was given, so on each resume the screen follows the default unit
     * setting.
     */
    private boolean showIndexShop = true;
    private boolean refreshing = false;//是否正在下拉刷新
    private int refreshCount = 0;//刷新次数，用于识别过期的分页结果


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_pulltorefersh_list);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("unitId")) {
                showIndexShop = false;
                // hasExtra already found the key, so the settings default only applies when the
                // extra is not a long.
                unitId = intent.getLongExtra("unitId",
                        SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID));
                categoryIds = intent.getStringExtra("categoryIds");
                hasPic = intent.getBooleanExtra("hasPic", false);
                hasCludeAll = intent.getBooleanExtra("includeAll", false);
                subTitle = intent.getStringExtra("subTitle");

                // getExtras is non-null here because hasExtra just found a key in it.
                Bundle unit_ext = getIntent().getExtras();
                if (unit_ext.containsKey("unit")) {
                    unit = (MqUnit) unit_ext.getSerializable("unit");
                }
                if(intent.hasExtra("itemCode")){
                    itemCode = intent.getStringExtra("itemCode");
                }
                if(intent.hasExtra("types")){
                    types = intent.getStringExtra("types");
                }


            }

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
        adapter = new StatusLisAdapter(UnitStatusListActivity.this, statusList, null);
        listview.setAdapter(adapter);

        // The footer is built once, added on the first non-empty page, and removed when a page
        // comes back short or empty.
        footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last data row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == adapter.getCount() - 1) {
                    // Skip while a refresh or page load is in flight or while the footer bar is not shown.
                    if (refreshing || footView.isLoading() || !footView.isShow()) {
                        return;
                    }

                    // The offset equals the number of rows already loaded, so the next page of 10
                    // starts right after them.
                    getStatusList(unitId, categoryIds, hasPic, 0l, 0l, statusList.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Visible counts include the footer row, hence the extra minus one. With 10 rows
                // plus the footer, first 5 and 6 visible gives 5+6-1-1=9, which matches
                // adapter.getCount()-1.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });

        rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
        listview.setDividerHeight(ViewUtils.dip2px(9.33f));
    }

    private void initHeaderBar() {
        // This title also builds the empty hint shown when a refresh returns nothing.
        title = getIntent().hasExtra("mainTitle") ? getIntent().getStringExtra("mainTitle") : "风采";
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, subTitle, null, null, false);
        headerBar.rlMore.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (showIndexShop) {
            long id = SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID);
            // A changed default unit drops the include-all choice and clears lastUpdateTime, so
            // the block below reloads the new unit.
            if (unitId == null || unitId.longValue() != id) {
                unitId = id;
                includeAll = false;
                getHomeUnit();
                lastUpdateTime = 0l;
            }
        }
        //首次
        if (lastUpdateTime == 0) {
            // The refresh runs through pfLayout's message queue 200 ms later.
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
        // autoRefresh shows the header and ends in onRefreshBegin, so every refresh loads from
        // offset 0.
        pfLayout.autoRefresh();
    }

    //下拉刷新初始化
    private void initPullToRefresh() {

        PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
        pfLayout.setDurationToCloseHeader(500);
        pfLayout.setHeaderView(header);
        pfLayout.addPtrUIHandler(header);
        pfLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                getStatusList(unitId, categoryIds, hasPic, 0l, 0l, 0);
            }
        });
    }


    /**
     * Offset 0 is a refresh: it sets refreshing and bumps refreshCount. Any other offset shows the
     * footer spinner. The count captured below ties the reply to the refresh that was current when
     * the request was sent.
     */
    private void getStatusList(final Long unitId, String ids, boolean hasPic, Long fromTime, Long endTime, final int offset) {
        if (offset != 0)
            footView.showLoading();
        else {
            refreshing = true;
            refreshCount++;
        }
        final int count = refreshCount;

        MoStatusService.getUnitTimeline(unitId,
                ids, hasPic, includeAll, fromTime, endTime, offset, 10,itemCode,types,
                new QnServiceHandler<MoStatus>() {
                    @Override
                    public void onComplete(QnServiceResult<MoStatus> serviceResult) {
                        // A page requested before the latest refresh no longer matches the list.
                        if (offset != 0 && count != refreshCount) {
                            footView.hideLoading();
                            return;
                        }
                        // Only the newest refresh clears the flag. If refreshes 1 and 2 overlap,
                        // reply 1 carries count 1 against refreshCount 2, so refreshing stays true
                        // until reply 2 arrives.
                        if (offset == 0 && count == refreshCount) {
                            refreshing = false;
                        }
                        pfLayout.refreshComplete();
                        footView.hideLoading();
                        // An empty errCode is success; any other code goes to the base handler.
                        if (serviceResult.errCode.equals("")) {

                            lastUpdateTime = System.currentTimeMillis();

                            if (serviceResult.list != null
                                    && serviceResult.list.size() > 0) {
                                //最新拉取
                                if (offset == 0) {
                                    // A fresh adapter over the same cleared list replaces the old
                                    // one.
                                    statusList.clear();
                                    adapter = new StatusLisAdapter(UnitStatusListActivity.this, statusList, null);
                                    listview.setAdapter(adapter);

                                } else { //加载更多
                                    // A trailing null entry is removed before the new page is
                                    // appended.
                                    if (statusList.get(statusList.size() - 1) == null) {//末尾为空项时先移除
                                        statusList.remove(statusList.size() - 1);
                                    }
                                }

                                listview.setVisibility(View.VISIBLE);
                                tvNoStatus.setVisibility(View.GONE);

                                statusList.addAll(serviceResult.list);

                                // The adapter is set again after adding the footer so the list
                                // shows it together with the footer.
                                if(listview.getFooterViewsCount() == 0){
                                    listview.addFooterView(footView);
                                    listview.setAdapter(adapter);
                                }
                                // A page shorter than the page size of 10 means there is nothing
                                // more to load.
                                if(serviceResult.list.size() < 10){
                                    listview.removeFooterView(footView);
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                //最新拉取
                                if (offset == 0) {
                                    // An empty refresh drops any earlier rows and shows the empty hint.
                                    statusList.clear();
                                    adapter.notifyDataSetChanged();
                                    tvNoStatus.setVisibility(View.VISIBLE);
                                    tvNoStatus.setText("暂无"+title);
                                    listview.setVisibility(View.GONE);
                                }
                                // Without the footer, no further page loads are offered.
                                listview.removeFooterView(footView);

                            }

                        } else {
                            super.onComplete(serviceResult);
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the header's more view.
        if(v == headerBar.rlMore){
            showMoreDialog();
        }
    }

    private void showMoreDialog(){
        // The chat item is always first and the refresh item always last; the include-all toggle
        // sits between them only when offered.
        IDialogItem[] items = new IDialogItem[hasCludeAll?3:2];
        items[0] = new DialogItemChat(this,unitId);
        int position;

        if(hasCludeAll){
            position = 2;
            items[1] = new IDialogItem() {
                @Override
                public String getTitle() {
                    // The title offers the opposite of the current includeAll state.
                    return includeAll?"只看本魅店风采":"看包括加盟魅店的全部风采";
                }

                @Override
                public void onClick(DialogInterface di) {
                    // Flipping the flag and refreshing reloads from offset 0 with the new filter.
                    includeAll = !includeAll;
                    refresh();
                }
                
                @Override
                public void getTitleSize() {
                    
                }
            };

        }else {
            position = 1;
        }

        // position is 2 or 1, which is always the last slot of the array.
        items[position] = new IDialogItem() {
            @Override
            public String getTitle() {
                return getString(R.string.dialog_select_refresh);
            }

            @Override
            public void onClick(DialogInterface di) {
                refresh();
            }
            
            @Override
            public void getTitleSize() {
                
            }
        };
        DialogUtils.showMoreDialog(UnitStatusListActivity.this, items);
    }
}
