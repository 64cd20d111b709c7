/*
 * Lists units, filtered by the area, tag and item code in the intent, LIMIT per page in a ListView
 * with a load-more footer. onCreate reads the extras, builds the views, then creates the shared
 * list and adapter and asks for the first page. Scrolling to rest at the last item asks for the
 * next page at offset list.size(). Each reply is added to the list. The footer stays only while
 * full pages arrive, and an empty first page shows the hint text instead.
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
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrp 标签单位列表
 */
public class TagUnitListActivity extends IHooActivity {

    private List<MqUnit> list;
    private UnitListAdapter adapter;
    private ListFootMoreBar footerView;
    private ListView lvList;
    private TextView tvNoDataHint;
    private String title;
    private String subTitle;
    private String itemCode;
    /**
     * Null when the extra is absent and passed to the service as null.
     */
    private Long tagId;
    private Long areaId;
    private static final int LIMIT = 10;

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
        if (getIntent().hasExtra("itemCode")) {
            itemCode = getIntent().getStringExtra("itemCode");
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("subTitle")) {
            subTitle = getIntent().getStringExtra("subTitle");
        }
        initView();
        // The list and adapter exist before the first request, whose reply writes into this list.
        list = new ArrayList<MqUnit>();
        adapter = new UnitListAdapter(this, list, null);
        lvList.setAdapter(adapter);
        refreshUnitList();
    }

    private void initView() {
        lvList = (ListView) findViewById(R.id.lvList);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
        lvList.setVisibility(View.VISIBLE);
        initHeaderBar();
        // Attached to the list only when the first non-empty page arrives.
        footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Next page only when scrolled to the last data item with the footer shown and
                    // not already loading.
                    if (this.lastItemIndex == adapter.getCount() - 1 && footerView.isShow() && !footerView.isLoading()) {
                        getUnitList(list.size());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One less than the last visible position, so the footer row is not counted: first
                // 3 with 8 visible gives 9, the last index of 10 units; without the footer the
                // index stays one short and no request starts.
                this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
    }

    private void refreshUnitList() {
        getUnitList(0);
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
                StringUtils.stringIsNotEmpty(title) ? title : "商品列表",
                subTitle, null, null, false);
    }

    /**
     * Requests LIMIT units from offset start; only start 0 shows the full-screen loader, while the
     * footer loader runs for every call, the first included.
     */
    private void getUnitList(final int start) {
        if (start == 0) {
            showLoading(R.string.system_loading);
        }
        tvNoDataHint.setVisibility(View.GONE);
        footerView.showLoading();
        MqUnitService.getUnitList(null, areaId, null, null, null, false, null, start, LIMIT, itemCode, tagId,
                new QnServiceHandler<MqUnit>() {
                    @Override
                    public void onComplete(QnServiceResult<MqUnit> result) {
                        hideLoading();
                        footerView.hideLoading();
                        if (result.errCode.equals("")) {
                            if (start == 0) {
                                // Cleared on any successful first-page reply, so an empty reload
                                // leaves no old units behind.
                                list.clear();
                            }
                            if (result.list != null && result.list.size() > 0) {
                                list.addAll(list.size(), result.list);
                                if (lvList.getFooterViewsCount() == 0) {
                                    lvList.addFooterView(footerView);
                                    // Set again after the footer is added so the ListView wraps
                                    // the same adapter together with its footer.
                                    lvList.setAdapter(adapter);
                                }
                                // A short page, such as 4 of 10, is the last, so the footer is
                                // removed and load-more stops.
                                if (result.list.size() < LIMIT) {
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

}
