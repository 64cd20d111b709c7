/*
 * Lists status posts, filtered by the tag, area, types and item code from the intent, ten per page
 * in a ListView with a load-more footer. The first page loads on the first resume and again on
 * refresh(). Scrolling to rest at the last item asks for the next page at offset list.size().
 * Replies are added to the list shared with the adapter. The footer's presence marks whether more
 * pages may exist, and an empty first page swaps the list for a hint text.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * @descrp 标签列表
 */
public class TagStatusListActivity extends IHooActivity implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; reloads clear it in place.
     */
    private List<MoStatus> list;
    private StatusLisAdapter adapter;
    private ListFootMoreBar footerView;
    private ListView lvList;
    private TextView tvNoDataHint;
    private Long tagId;
    private Long areaId;
    private String title;
    private String subTitle;
    private String types;
    private String itemCode;
    /**
     * Time of the last successful load; 0 means nothing has loaded yet.
     */
    private long lastUpdateTime = 0L;

    public TagStatusListActivity() {
        list = new ArrayList<MoStatus>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_list);
        if (getIntent().hasExtra("tagId")) {
            tagId = getIntent().getLongExtra("tagId", 0);
        }
        if (getIntent().hasExtra("areaId")) {
            areaId = getIntent().getLongExtra("areaId", 0);
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("subTitle")) {
            subTitle = getIntent().getStringExtra("subTitle");
        }
        if (getIntent().hasExtra("types")) {
            types = getIntent().getStringExtra("types");
        }
        if (getIntent().hasExtra("itemCode")) {
            itemCode = getIntent().getStringExtra("itemCode");
        }
        initView();
    }

    private void initView() {
        lvList = (ListView) findViewById(R.id.lvList);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
        initHeaderBar();
        adapter = new StatusLisAdapter(this, list, null);
        lvList.setAdapter(adapter);
        lvList.setVisibility(View.VISIBLE);
        lvList.setDividerHeight(ViewUtils.dip2px(10));
        // Built here but attached only once the first non-empty page arrives.
        footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, lvList);
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page only when the computed index reaches the last data item
                    // and the footer reports it is shown and idle.
                    if (this.lastItemIndex == adapter.getCount() - 1 && footerView.isShow() && !footerView.isLoading()) {
                        getStatusList(list.size());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One less than the last visible position, so with the footer row on screen it
                // lands on the last data row: first 5 with 6 visible gives 5+6-2=9, matching a
                // count of 10. With the footer removed the last row is data, the index falls one
                // short and no request starts.
                this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
        // Hint text falls back to the default label when no title is given.
        tvNoDataHint.setText("暂无" + (StringUtils.stringIsNotEmpty(title) ? title : "风采"));
        tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content));
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
                StringUtils.stringIsNotEmpty(title) ? title : "风采",
                subTitle, null, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only until one call succeeds, so a failed first load is retried on each return to
        // the page.
        if (lastUpdateTime == 0) {
            getStatusList(0);
        }
    }

    @Override
    public void refresh() {
        // Reloads from offset 0, replacing the current items.
        getStatusList(0);
    }

    /**
     * Requests ten statuses from offset start; start 0 shows the full-screen loader and clears the
     * list on success, later pages show the footer loader.
     */
    private void getStatusList(final int start) {
        tvNoDataHint.setVisibility(View.GONE);
        if (start == 0) {
            showLoading(R.string.system_loading);
        } else {
            footerView.showLoading();
        }
        MoStatusService.getStatusList(null, null, null, false,
                null, null, start, 10, types, tagId, areaId, itemCode, new QnServiceHandler<MoStatus>() {
                    @Override
                    public void onComplete(QnServiceResult<MoStatus> result) {
                        footerView.hideLoading();
                        hideLoading();
                        if (result.errCode.equals("")) {
                            // Set for any successful reply, even an empty one, so onResume stops
                            // reloading.
                            lastUpdateTime = System.currentTimeMillis();
                            if (start == 0) {
                                list.clear();
                                lvList.setVisibility(View.VISIBLE);
                            }
                            if (result.list != null && result.list.size() > 0) {
                                list.addAll(list.size(), result.list);
                                if (lvList.getFooterViewsCount() == 0) {
                                    lvList.addFooterView(footerView);
                                    // Set again after the footer is added so the ListView wraps
                                    // the same adapter together with its footer.
                                    lvList.setAdapter(adapter);
                                }
                                // Fewer than ten items marks the last page; dropping the footer
                                // stops further load-more requests.
                                if (result.list.size() < 10) {
                                    lvList.removeFooterView(footerView);
                                }
                            } else {
                                if (start == 0) {
                                    tvNoDataHint.setVisibility(View.VISIBLE);
                                    lvList.setVisibility(View.GONE);
                                } else {
                                    // An empty later page only drops the footer if it is still
                                    // attached.
                                    if (lvList.getFooterViewsCount() > 0) {
                                        lvList.removeFooterView(footerView);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Error replies go to the handler's default processing, and the list
                            // stays unchanged.
                            super.onComplete(result);
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {

    }

}
