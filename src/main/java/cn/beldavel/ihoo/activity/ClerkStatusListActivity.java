/*
 * Pages through one user's status list with pull-to-refresh and load-more. onCreate reads the
 * intent extras and finishes at once when userId is 0. onResume starts the first refresh only
 * while no load has yet succeeded. Each request goes through getStatusList, which fixes the
 * "types" filter on first use. Results are merged into statusList, which the adapter shares, so
 * the list is changed in place and then the adapter is notified. The header button opens a chat or
 * the user's home page depending on types.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusLisAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;

import java.util.ArrayList;
import java.util.List;

public class ClerkStatusListActivity extends IHooActivity implements
        View.OnClickListener {

    private PullToRefreshAndMoreListView lvStatusList;
    private TextView tvNoStatus;

    private StatusLisAdapter adapter;
    /**
     * Shared by reference with every adapter made here; the code clears or appends to it rather
     * than replacing it.
     */
    private List<MoStatus> statusList = new ArrayList<MoStatus>();
    /**
     * 0 means no successful load yet; it is set to the current time on each successful reply, and
     * onResume checks it.
     */
    private long lastUpdateTime = 0;

    private Long userId;
    private Long clerkId;
    private String types;
    private boolean isUser = false;
    private Long unitId;
    private String subTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clerk_status_list);
        // Missing extras give 0, which autoboxes to a non-null Long.
        userId = getIntent().getLongExtra("userId", 0);
        clerkId = getIntent().getLongExtra("clerkId", 0);
        // Finishing before initView means no view is bound or loaded for a missing user.
        if (userId == 0) {
            this.finish();
            return;
        }
        // Without the extra, unitId stays null for the dialog and favorite calls.
        if (getIntent().hasExtra("unitId"))
            unitId = getIntent().getLongExtra("unitId", 0);
        if (getIntent().hasExtra("subTitle"))
            subTitle = getIntent().getStringExtra("subTitle");
        // When no types are passed, the field stays null until getStatusList picks a value.
        if (getIntent().hasExtra("types")) {
            types = getIntent().getStringExtra("types");
        }
        initView();
    }

    private void initView() {
        lvStatusList = (PullToRefreshAndMoreListView) findViewById(R.id.lvStatusList);
        tvNoStatus = (TextView) findViewById(R.id.tvNoStatus);
        initHeaderBar();
        adapter = new StatusLisAdapter(ClerkStatusListActivity.this,
                statusList, null);
        lvStatusList.setAdapter(adapter);
        lvStatusList
                .setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {
                    // A refresh always asks for the first page (start 0), which replaces the list
                    // in the callback.
                    public void onPullToRefresh() {
                        getStatusList(userId, null,
                                isUser, 0L, 0L, 0);
                    }

                    // The offset is the current list size, so the next page starts after the rows
                    // already loaded.
                    public void onGetMore() {
                        getStatusList(userId,
                                null, isUser, 0L,
                                0L, statusList.size());
                    }
                });
        lvStatusList.setDividerHeight(ViewUtils.dip2px(9.33f));

    }

    private void initHeaderBar() {
        String mainTitle = "用户体验";
        String subTitle = "";
        if (getIntent().hasExtra("subTitle")) {
            subTitle = getIntent().getStringExtra("subTitle");
        }
        if (getIntent().hasExtra("mainTitle")) {
            mainTitle = getIntent().getStringExtra("mainTitle");
        } else {
            // String.valueOf turns a null types into "null", so with no extra the default title
            // "用户体验" stays; "2" gives "体验" and "1" gives "风采". This runs before getStatusList sets
            // types, so only the extra counts here.
            if (String.valueOf(types).equals(String.valueOf(2))) {
                mainTitle="体验";
            }else if (String.valueOf(types).equals(String.valueOf(1))) {
                mainTitle="风采";
            } 
        }
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle,
                subTitle, null, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting waits until the list view has been laid out; after one successful load, later
        // resumes do not reload.
        lvStatusList.post(new Runnable() {

            @Override
            public void run() {
                if (lastUpdateTime == 0)
                    lvStatusList.clickRefresh();
            }
        });
    }

    @Override
    public void refresh() {
        lvStatusList.clickRefresh();
    }

    private void getStatusList(Long userId, String searchKey,
            boolean isKjMember, Long utime, Long maxid, final int start) {
        // Fixed once: a non-zero clerkId gives "1", otherwise "2", so without a clerkId extra
        // (default 0) the filter is "2".
        if (types == null) {
            if ((clerkId != null) && (clerkId != 0)) {
                types = String.valueOf(1);
            } else {
                types = String.valueOf(2);
            }
        }
        MoStatusService.getUserStatusList(userId, searchKey, isKjMember, utime,
                maxid, start, types,null,
                new QnServiceHandler<MoStatus>() {
                    public void onComplete(
                            final QnServiceResult<MoStatus> result) {
                        // The loading indicator is stopped before the result is checked, so it
                        // ends on both success and error.
                        lvStatusList.LoadCompleted();
                        // An empty errCode means success; any other value goes to the base handler
                        // below.
                        if (result.errCode.equals("")) {
                            lastUpdateTime = System.currentTimeMillis();
                            if (result.list != null && result.list.size() > 0) {
                                // A first page replaces the whole list and attaches a fresh
                                // adapter over the same statusList.
                                if (start == 0) {
                                    statusList.clear();
                                    adapter = new StatusLisAdapter(
                                            ClerkStatusListActivity.this,
                                            statusList, null);
                                    lvStatusList.setAdapter(adapter);
                                } else {
                                    // On later pages, a null entry at the end of the list is
                                    // removed before the new rows are appended.
                                    if (statusList
                                            .get(statusList.size() - 1) == null) {
                                        statusList.remove(statusList.size() - 1);
                                    }
                                }
                                tvNoStatus.setVisibility(View.GONE);
                                statusList.addAll(result.list);
                                // Fewer than 10 rows ends paging, e.g. 7 hides the footer; exactly
                                // 10 keeps it, and if the next load returns nothing the empty
                                // branch hides it.
                                if (result.list.size() < 10) {
                                    lvStatusList.hideFootView();
                                } else {
                                    lvStatusList.showFootView();
                                }
                                adapter.notifyDataSetChanged();
                                // After a first page the adapter is attached again, and the
                                // selection moves to position 1 once the list has been laid out.
                                if (start == 0) {
                                    lvStatusList.setAdapter(adapter);
                                    lvStatusList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            lvStatusList.setSelection(1);
                                        }
                                    });
                                }
                            } else {
                                // 第一页并且为空
                                if (start == 0) {
                                    statusList.clear();
                                    adapter.notifyDataSetChanged();
                                    tvNoStatus.setVisibility(View.VISIBLE);
                                    lvStatusList.hideRefreshView();
                                }
                                lvStatusList.hideFootView();
                            }
                        } else {
                            // Errors are left to the base handler's default reporting.
                            super.onComplete(result);

                        }
                    }
                });
    }

    /**
     * Builds a two-item dialog; the handler compares the tapped label with each resource string,
     * so with these choices chat opens a conversation with userId and refresh reruns the list
     * refresh.
     */
    private void showDialog() {
        final String choices[] = new String[] {
                getString(R.string.dialog_select_chat_ta),
                getString(R.string.dialog_select_refresh) };
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
                .setItems(choices, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choices[which]
                                .equals(ClerkStatusListActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.dialog_select_apply_member))) {
                            DialogUtils.showMemberTypeListDialog(
                                    ClerkStatusListActivity.this, unitId,
                                    subTitle);
                        } else if (choices[which]
                                .equals(ClerkStatusListActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.dialog_select_follow_the_unit))) {
                            addFavorite();
                        } else if (choices[which]
                                .equals(ClerkStatusListActivity.this
                                        .getResources()
                                        .getString(R.string.dialog_select_chat_ta))) {
                            DialogUtils.chatTo(ClerkStatusListActivity.this,
                                    userId);
                        } else if (choices[which]
                                .equals(ClerkStatusListActivity.this
                                        .getResources()
                                        .getString(
                                                R.string.dialog_select_apply_coupon))) {
                            DialogUtils.showCouponTypeListDialog(unitId,
                                    ClerkStatusListActivity.this, subTitle);
                        } else if (choices[which]
                                .equals(ClerkStatusListActivity.this
                                        .getResources()
                                        .getString(R.string.dialog_select_refresh))) {
                            lvStatusList.clickRefresh();
                        }
                    }
                }).create();
        dialog.show();
        // Lets a touch outside the dialog close it without running any action.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void addFavorite() {
        // Adds unitId as a favorite of kind 4; on success it shows a toast and marks the cached
        // favorite topic list as changed, so views using it can reload.
        MoUserFavoriteService.addFavorite(4, unitId,
                new QnServiceHandler<MoUserFavorite>() {
                    public void onComplete(
                            QnServiceResult<MoUserFavorite> result) {
                        if (result.errCode.equals("")) {
                            ViewUtils
                                    .showToast(R.string.unit_home_add_favorite_success);
                            CacheService.notifyCacheItemChanged(
                                    CacheItem.USER_FAV_TOPIC_LIST);
                        } else {
                            super.onComplete(result);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // A types value containing "2" opens a chat with the user; anything else, including a null
        // types (which becomes "null"), opens the user's home page.
        if (view == headerBar.btnHeaderRight1) {
            if (String.valueOf(types).contains(String.valueOf(2))) {
              DialogUtils.chatTo(ClerkStatusListActivity.this, userId);
            }else {
                DialogUtils.enterUserHome(ClerkStatusListActivity.this, userId, false);
            }
        }
    }
}
