/*
 * Shows a two-column grid of goods, filtered by the tag, area and item code from the intent and
 * loaded LIMIT items per page. onCreate reads the extras, builds the grid and header, then asks
 * for the first page. Reaching the end of the grid asks for the next page at offset list.size(),
 * and each reply is added to the list that backs the adapter. Tapping a cell opens a goods detail
 * dialog, and the header's right button opens the cart for users without a clerk record.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.GoodsListAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreGridView;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrp 商品标签商品列表
 */
public class TagGoodsListActivity extends IHooActivity implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter must be
     * notified after each change.
     */
    private List<MqGoods> list;
    private GoodsListAdapter adapter;
    /**
     * Page size; a reply with exactly this many items means more pages may follow.
     */
    private static final int LIMIT = 10;
    private Button btnToTop;
    private PullToRefreshAndMoreGridView gvList;
    private TextView tvNoDataHint;
    /**
     * Filter values from the intent; each stays null when its extra is absent and is passed to the
     * service as null.
     */
    private Long tagId;
    private Long areaId;
    private String itemCode;
    private String title;
    private String subTitle;
    private PtrFrameLayout pfLayout;

    public TagGoodsListActivity() {
        list = new ArrayList<MqGoods>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_goods_list);

        // Each extra is read only when present, so a missing one leaves the field null instead of
        // the 0 default of getLongExtra.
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
        // First page at offset 0, which also replaces any held goods when a non-empty reply
        // arrives.
        getGoodsList(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新购物车数量
        headerBar.refreshUserCartSize();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expects the adapter to have stored the cell's MqGoods under tag_object; the detail
            // dialog is opened with its id.
            MqGoods tag = (MqGoods) view.getTag(R.id.tag_object);
            DialogUtils.showGoodsDetail(TagGoodsListActivity.this, tag.getId(), null, null);
        }
    };
    private void initView() {
        pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
        gvList = (PullToRefreshAndMoreGridView) findViewById(R.id.gvList);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
        initHeaderBar();
        // unitName comes straight from the intent and is null when that extra is absent.
        adapter = new GoodsListAdapter(this, list, listener, getIntent().getStringExtra("unitName"), true);
        // Each of the two columns is half the window width less 1.66dp, so with the 3dp spacing
        // both fit; a 1080-pixel window gives 540 pixels minus the converted 1.66dp per column.
        gvList.setColumnWidth(CommonUIUtils.getWindowWidth(this) / 2 - ViewUtils.dip2px(1.66f));
        gvList.setVerticalSpacing(ViewUtils.dip2px(3.0f));
        gvList.setHorizontalSpacing(ViewUtils.dip2px(3.0f));
        gvList.setVisibility(View.VISIBLE);
        gvList.setAdapter(adapter);
        gvList.setOnGetMoreListener(new PullToRefreshAndMoreGridView.OnGetMoreListener() {

            @Override
            public void onGetMore() {
                // Offset paging: the next request starts at the count already held, so after two
                // full pages it asks from offset 20.
                getGoodsList(list.size());
            }

            @Override
            public void onScrollShowTopButton(boolean show, GridView view) {
            }
        });
    }

    public void refreshUserCartSize() {
        headerBar.refreshUserCartSize();
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
                StringUtils.stringIsNotEmpty(title) ? title : "商品列表",
                subTitle, null, null, false);
        headerBar.showUserCart(headerBar.btnHeaderRight1);
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }


    /**
     * Requests one page from offset start; start 0 replaces the list, any other value appends to
     * it.
     */
    private void getGoodsList(int start) {
        showLoading(R.string.system_loading);
        MqGoodsService.getGoodsList(null, false, null, false,
                null, null, null, start, LIMIT, null, null, itemCode, tagId, areaId, new QnServiceHandler<MqGoods>() {
                    @Override
                    public void onComplete(QnServiceResult<MqGoods> result) {
                        hideLoading();
                        // Ends the grid's load state before any branch, so empty or failed replies
                        // do not leave it loading.
                        gvList.LoadCompleted();
                        if (result.errCode.equals("")) {
                            if (result.list != null && result.list.size() > 0) {
                                // The list is cleared only once a non-empty first page arrives; an
                                // empty first page hides the grid instead.
                                if (start == 0) {
                                    list.clear();
                                }
                                list.addAll(list.size(), result.list);
                                gvList.setVisibility(View.VISIBLE);
                                tvNoDataHint.setVisibility(View.GONE);
                                // A full page of 10 shows the footer for more; a reply of 7 means
                                // the end was reached, so it is hidden.
                                if (result.list.size() == LIMIT) {
                                    gvList.showFootView();
                                } else {
                                    gvList.hideFootView();
                                }
                                adapter.notifyDataSetChanged();
                                if (start == 0) {
                                    // Posted so the selection runs after the grid has laid out the
                                    // new data.
                                    gvList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gvList.setSelection(1);

                                        }
                                    });
                                }
                            } else {
                                if (start == 0) {
                                    gvList.setVisibility(View.GONE);
                                    tvNoDataHint.setVisibility(View.VISIBLE);
                                    tvNoDataHint.setText("暂无商品");

                                } else {
                                    // An empty later page keeps the current goods, shows a toast
                                    // and hides the footer.
                                    ViewUtils.showToast("暂无更多商品");
                                    gvList.hideFootView();
                                }
                            }
                        } else {
                            // A non-empty error code goes to the handler's default processing, and
                            // the list stays unchanged.
                            super.onComplete(result);
                        }

                    }
                });
    }

    /**
     * For the cart button, a clerk with the admin level is told to switch to the customer identity
     * and any other clerk to register a customer account; only a user with no clerk record reaches
     * the cart dialog.
     */
    @Override
    public void onClick(View v) {
        if(v == btnToTop){
            gvList.setSelection(0);
        }else if(v == headerBar.btnHeaderRight1){
            //购物车
            //如果是雇员身份不能查看购物车
            if(MoUserService.getCurrentUser().mqClerk!=null && MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)){
                ViewUtils.showToast("请切换顾客身份查看购物车！");
                return;
            }else if(MoUserService.getCurrentUser().mqClerk!=null){
                ViewUtils.showToast("请注册顾客账号查看购物车！");
                return;
            }
            DialogUtils.showUserCart(this);
        }
    }
}
