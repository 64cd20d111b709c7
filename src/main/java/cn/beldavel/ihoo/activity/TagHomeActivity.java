/*
 * Builds a tag home page from a server-defined custom UI layout for the tag and area in the
 * intent. onCreate checks both ids and wires the IndexView, whose pull-to-refresh callback fetches
 * the layout. onResume starts that refresh while no layout is held. A successful reply either
 * shows an empty-content panel or hands the layout to IndexView and puts the tag name in the
 * header.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqCustomUiService;

/**
 * @descrp 标签首页
 */
public class TagHomeActivity extends IHooActivity {

    private IndexView indexView;
    private Long tagId;
    private Long areaId;
    private String mainTitle;
    private String subTitle;
    /**
     * Item limit handed to IndexView.newLayout; 10 unless the intent supplies "limit".
     */
    private int limit = 10;
    private RelativeLayout rlNoContent;
    /**
     * Last non-empty layout received; null until then, and onResume uses that to decide whether to
     * load.
     */
    private MqCustomUi mqCustomUi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_item_home);
        tagId = getIntent().getLongExtra("tagId", 0);
        areaId = getIntent().getLongExtra("areaId", 0);
        // Both ids are required and an absent extra reads as 0, so the page closes with a toast;
        // finish in onCreate makes Android skip onResume, so the later code never runs without
        // views.
        if (tagId == 0 || areaId == 0) {
            ViewUtils.showToast("参数不对，你刷新后重试");
            finish();
            return;
        }
        if (getIntent().hasExtra("mainTitle")) {
            mainTitle = getIntent().getStringExtra("mainTitle");
        }
        if (getIntent().hasExtra("subTitle")) {
            subTitle = getIntent().getStringExtra("subTitle");
        }
        if (getIntent().hasExtra("limit")) {
            limit = getIntent().getIntExtra("limit", 10);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mqCustomUi == null) {
            // Delayed 200 ms and repeated on every resume while nothing is held, so an empty or
            // failed reply is retried the next time the page comes back.
            indexView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 200);
        }
        // Resets the header to the intent's titles each resume; a held layout then replaces the
        // main title with its tag name.
        initHeaderBar();
        if (mqCustomUi != null) {
            headerBar.mainTitle.setText(mqCustomUi.moTag != null ? mqCustomUi.moTag.name : "");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Starts the IndexView refresh; the callback set in initView does the fetch.
        indexView.autoRefresh();
    }

    private void initView() {
        indexView = (IndexView) findViewById(R.id.ivLayout);
        rlNoContent = (RelativeLayout) findViewById(R.id.rlNoContent);
        indexView.setContext(this);
        indexView.setPullToRefreshInterface(new IndexView.PullToRefreshInterface() {
            @Override
            public void onRefresh() {
                getIndexItemListByUri();
            }
        });
    }

    /**
     * Pull refresh reloads the layout the same way as the IndexView callback; there is no paging,
     * so onGetMore does nothing.
     */
    PullToRefreshAndMoreListView.OnRefreshListener onRefreshListener = new PullToRefreshAndMoreListView.OnRefreshListener() {
        @Override
        public void onPullToRefresh() {
            getIndexItemListByUri();
        }

        @Override
        public void onGetMore() {

        }
    };

    private void getIndexItemListByUri() {
        MqCustomUiService.getTagHomeCustomUi(tagId, areaId, new QnServiceHandler<MqCustomUi>() {
            @Override
            public void onComplete(QnServiceResult<MqCustomUi> result) {
                // Ends the refresh indicator on every outcome.
                indexView.refreshComplete();
                if (result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    // A null entity, null item list or empty list all count as no content, and
                    // mqCustomUi is not updated.
                    if (result.entity == null || result.entity.mqIndexItemList == null || result.entity.mqIndexItemList.size() == 0) {
                        rlNoContent.setVisibility(View.VISIBLE);
                        ((TextView) rlNoContent.findViewById(R.id.tvText)).setText("暂无内容");
                        indexView.setVisibility(View.GONE);
                        return;
                    }
                    indexView.setVisibility(View.VISIBLE);
                    rlNoContent.setVisibility(View.GONE);
                    mqCustomUi = result.entity;
                    headerBar.mainTitle.setText(mqCustomUi.moTag != null ? mqCustomUi.moTag.name : "");
                    // newLayout gets the stored limit and the fixed "taghome" marker along with
                    // the layout.
                    indexView.newLayout(null, null, mqCustomUi, limit, "taghome", "-1", "-1");
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    public void refreshUserCartSize() {
        headerBar.refreshUserCartSize();
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
                mainTitle, subTitle, null, null, true);
    }
}
