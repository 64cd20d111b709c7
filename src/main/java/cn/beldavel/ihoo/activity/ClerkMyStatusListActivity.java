/*
 * Lists the user's status posts in a pull-to-refresh RecyclerView with paging and swipe-to-delete.
 * onResume calls refresh when nothing has loaded yet, when followed statuses changed after the
 * last load, or when the cache expired. refresh posts autoRefresh, whose onRefreshBegin loads the
 * first page through getStatusList. statusList is shared with the adapter, and a trailing null
 * entry stands for the load-more row: getMoreListener asks for the next page from there, and
 * delete removes rows by the position stored in each view's tag.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.DividerItemDecoration;
import cn.beldavel.ihoo.adapter.StatusListSwipeAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;

import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class ClerkMyStatusListActivity extends IHooActivity implements View.OnClickListener {
    public RecyclerView ryView;
    private PtrFrameLayout pfLayout;
    private TextView tvNoStatus;

    // property
    private StatusListSwipeAdapter adapter;

    private List<MoStatus> statusList = new ArrayList<>();
    private Long userId;
    private Long clerkId;
    private long lastUpdateTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerk_my_status_list);
        setCacheInfo(CacheItem.CLERK_MY_STATUS);
        userId = getIntent().getLongExtra("userId", 0);
        clerkId = getIntent().getLongExtra("clerkId", 0);
        // If either extra is 0 both fall back to the signed-in user; clerkId keeps its extra value
        // when there is no current clerk.
        if (userId == 0 || clerkId == 0) {
            userId = MoUserService.getCurrentUserId();
            if (MoUserService.getCurrentClerk() != null) {
                clerkId = MoUserService.getCurrentClerk().getId();
            }
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // lastUpdateTime is set on every successful load, so a newer
        // MoStatusService.lastFollowStatusUpdateTime forces a reload.
        if (lastUpdateTime == 0 || lastUpdateTime < MoStatusService.lastFollowStatusUpdateTime || isCacheExpired()) {
            refresh();
        }
    }

    private void initView() {
        pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
        ryView = (RecyclerView) findViewById(R.id.ryView);
        tvNoStatus = (TextView) findViewById(R.id.tvNoStatus);

        initHeaderBar();
        tvNoStatus.setOnClickListener(this);

        adapter = new StatusListSwipeAdapter(ClerkMyStatusListActivity.this, statusList,
                getMoreListener, deleteListener);
        // Single mode lets only one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);

        ryView.setAdapter(adapter);
        ryView.setLayoutManager(new LinearLayoutManager(this));
        ryView.addItemDecoration(new DividerItemDecoration(getResources().
                getDrawable(R.drawable.bg_divider)));
        ryView.setItemAnimator(new FadeInLeftAnimator());

        initPullToRefresh();
    }

    private void initPullToRefresh() {
        PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);

        pfLayout.setDurationToCloseHeader(500);
        pfLayout.setHeaderView(header);
        pfLayout.addPtrUIHandler(header);

        pfLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from the top: start 0, no key, and zero since and max ids.
                getStatusList(userId, null, false, 0L, 0L, 0);
            }
        });
    }

    /**
     * The right header button opens the status composer through onClick, and the more button opens
     * a dialog to write a status or refresh.
     */
    private void initHeaderBar() {
        headerBar.initHeaderBar(
                CommonHeaderBar.SHOW_TYPE_CENTER,
                getResources().getString(R.string.clerk_my_status_title),
                null,
                R.drawable.ic_write_white,
                null, true);
        headerBar.btnHeaderRight1.setOnClickListener(this);
        headerBar.bindMoreBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    private void delete(final int position) {
        // Rejects a position past the end or one holding the null load-more slot.
        if ((statusList != null && statusList.size() <= position) || statusList.get(position) == null) {
            ViewUtils.showToast("数据错误，请刷新后重试");
            return;
        }

        showLoading(R.string.system_loading);

        MoStatusService.remove(statusList.get(position).getId(), new QnServiceHandler<MoStatus>() {
            @Override
            public void onComplete(QnServiceResult<MoStatus> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    ViewUtils.showToast("删除成功！");
                    // Closing all items afterwards leaves no row swiped open; an emptied list
                    // hides the refresh frame and shows the empty text.
                    statusList.remove(position);
                    adapter.notifyDataSetChanged();
                    adapter.mItemManger.closeAllItems();
                    if (statusList.size() == 0) {
                        pfLayout.setVisibility(View.GONE);
                        tvNoStatus.setVisibility(View.VISIBLE);
                    }
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Posting queues autoRefresh on pfLayout's message queue, so it runs after the current
        // callback such as onResume returns, not inside it.
        pfLayout.post(new Runnable() {
            @Override
            public void run() {
                pfLayout.autoRefresh();
            }
        });
    }

    private void getStatusList(Long userId, String key, boolean state, Long sinceId, Long maxId, final int start) {
        // The trailing type argument is "1" when a clerk id is present and "2" when clerkId is
        // null or 0.
        MoStatusService.getUserStatusList(userId, key, state, sinceId, maxId, start, String.valueOf(clerkId == null || clerkId == 0 ? 2 : 1), null, new QnServiceHandler<MoStatus>() {
            @Override
            public void onComplete(QnServiceResult<MoStatus> result) {
                // Called on every response, so the pull header closes even on errors.
                pfLayout.refreshComplete();
                if (result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    // 屏蔽新状态
                    SettingService.setBooleanSetting(SettingItem.HAS_SELF_NEW_STATUS, false);

                    lastUpdateTime = System.currentTimeMillis();

                    if (result.list != null && result.list.size() > 0) {
                        // Start 0 replaces the list; a later page first drops the null load-more
                        // slot before appending. A page of exactly 10 gets a new null slot, as
                        // more may follow. E.g. 10 items give size 11, load more sends start 10,
                        // and a 4-item reply leaves 14 entries and no slot.
                        if (start == 0) {
                            statusList.clear();
                        } else if (start != 0 && statusList.get(statusList.size() - 1) == null) {
                            statusList.remove(statusList.size() - 1);
                        }
                        tvNoStatus.setVisibility(View.GONE);
                        pfLayout.setVisibility(View.VISIBLE);
                        statusList.addAll(statusList.size(), result.list);
                        if (result.list.size() == 10) {
                            statusList.add(null);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (start == 0) {
                        statusList.clear();
                        adapter.notifyDataSetChanged();
                        tvNoStatus.setVisibility(View.VISIBLE);
                        pfLayout.setVisibility(View.GONE);
                    } else if (start != 0 && statusList.size() > 0 && statusList.get(statusList.size() - 1) == null) {
                        statusList.remove(statusList.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    super.onComplete(result);
                    // Any error closes the screen after the default handling.
                    ClerkMyStatusListActivity.this.finish();
                }
            }
        });
    }

    private void showMoreDialog() {
        final String[] moreOption = {getResources().getString(R.string.dialog_select_write_status), getString(R.string.dialog_select_refresh)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(moreOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by label text, not by index.
                if (moreOption[which].equals(getResources().getString(R.string.dialog_select_write_status))) {
                    DialogUtils.sendStatus(ClerkMyStatusListActivity.this, null, null);
                } else if (moreOption[which].equals(getResources().getString(R.string.dialog_select_refresh))) {
                    refresh();
                }
            }
        }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if (v == headerBar.btnHeaderRight1 || v == tvNoStatus) {
            DialogUtils.sendStatus(this, null, null);
        }
    }

    /**
     * The load-more row swaps its text for a spinner; start is statusList.size() - 1, the count of
     * real items ahead of the null slot.
     */
    StatusListSwipeAdapter.GetMoreListener getMoreListener = new StatusListSwipeAdapter.GetMoreListener() {
        @Override
        public void getMoreListener(View v) {
            Log.i("get more...");
            v.findViewById(R.id.llLoading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tvMore).setVisibility(View.GONE);
            getStatusList(userId, null, false, 0L, 0L, statusList.size() - 1);
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag_id tag holds its list position as an Integer.
            delete((Integer) v.getTag(R.id.tag_id));
        }
    };
}
