/*
 * Shows a paged list of a unit's clerks. Optional intent extras (includeSelf, includeSlave, tagId,
 * areaId) are passed unchanged to MqClerkService.getClerkList. Each page of up to LIMIT clerks is
 * appended to clerkList, which the adapter shares, and the list size is the offset for the next
 * request. A "more" footer stays while full pages arrive and is removed on a short or empty page.
 * Footer spinner visibility doubles as the in-flight flag. The header's more button opens a dialog
 * offering chat and a request to join the team.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitClerkLisAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

public class UnitClerkListActivity extends IHooActivity implements View.OnClickListener{
	
	/**
	 * Page size; a page with fewer entries is taken as the last one.
	 */
	public static final int LIMIT = 20;
	
	private Long unitId;
	/**
	 * Shared by reference with the adapter and only ever appended to, so its size is always the
	 * next start offset.
	 */
	private List<MqClerk> clerkList = new ArrayList<MqClerk>();
	private UnitClerkLisAdapter adapter;
	
	private TextView noListHint;
	private ListView lvClerkList;
	private RelativeLayout rlBack;
	
	private TextView tvMore;
	private LinearLayout llLoading;
	private RelativeLayout footerView;
	
	/**
	 * Defaults used when the matching extra is absent; the extras override them only if present.
	 */
	boolean includeSelf = true;
	boolean includeSlave = false;
	/**
	 * Stay null when their extras are absent and are passed to getClerkList as they are.
	 */
	private Long tagId;
	private Long areaId;
	private String mainTitle;
	private String subTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unit_clerk_list);
		Intent intent = this.getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// includeSelf自己，includeSlave分店员工
		this.unitId = getIntent().getLongExtra("unitId", 0);
		if (intent.hasExtra("includeSelf"))this.includeSelf = intent.getBooleanExtra("includeSelf", true);
		if (intent.hasExtra("includeSlave"))this.includeSlave = intent.getBooleanExtra("includeSlave", true);
		if (getIntent().hasExtra("tagId")) this.tagId = getIntent().getLongExtra("tagId", 0);
        if (getIntent().hasExtra("areaId")) this.areaId = getIntent().getLongExtra("areaId", 0);
		if (getIntent().hasExtra("mainTitle")) this.mainTitle = getIntent().getStringExtra("mainTitle");
        if (getIntent().hasExtra("subTitle")) this.subTitle = getIntent().getStringExtra("subTitle");
        
        initView();
        getShopClerkList(0);
	}

	private void initView() {
		noListHint = (TextView) findViewById(R.id.noListHint);
		lvClerkList = (ListView) findViewById(R.id.lvClerkList);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		initHeaderBar();
		
		// Inflated once and reused; it is attached to the ListView only after a full page arrives.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
        footerView.setLayoutParams(lp);
        llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
        tvMore = (TextView) footerView.findViewById(R.id.tvMore);
        footerView.setOnClickListener(this);
        adapter = new UnitClerkLisAdapter(this, clerkList);
        lvClerkList.setAdapter(adapter);
        rlBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
	}

	private void initHeaderBar() {
		// Falls back to a default title when the extra is missing or empty.
		if (StringUtils.stringIsEmpty(mainTitle)) {
			this.mainTitle = "魅店团队";			
		}
		if (this.includeSlave) {
			this.headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
					mainTitle, subTitle, null, null, false);
		} else {
			this.headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
					mainTitle, subTitle, null, null, false);
		}
		// The header's more button opens the chat / join-team dialog.
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
    }
	
	private void getShopClerkList(int start) {
		// The first page uses the full-screen loader. Later pages show the footer spinner and hide
		// the "more" text, and onClick checks that spinner to block repeat requests.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		noListHint.setVisibility(View.GONE);

		MqClerkService.getClerkList(unitId, includeSelf, this.includeSlave, false, start, 
				 LIMIT, this.tagId, this.areaId, null, new QnServiceHandler<MqClerk>() {

					@Override
					public void onComplete(
							QnServiceResult<MqClerk> result) {
						// Both loading indicators are reset whatever the outcome, so the footer
						// becomes clickable again.
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							if (result.list != null && result.list.size() > 0) {
								// Appends at the end; e.g. 20 existing plus 20 returned gives 40,
								// so the next request starts at 40.
								clerkList.addAll(clerkList.size(), result.list);
								// A short page ends paging; e.g. 13 returned with LIMIT 20 removes
								// the footer.
								if (result.list.size() < LIMIT) {
									lvClerkList.removeFooterView(footerView);
								} else {
									// The footer is added only once. The adapter is set again
									// afterwards so the ListView wraps it together with the
									// footer.
									if (lvClerkList.getFooterViewsCount() == 0) {
										lvClerkList.addFooterView(footerView);
										lvClerkList.setAdapter(adapter);
									}
								}
							} else {
								// An empty first page shows the no-data hint; an empty later page
								// only drops the footer.
								if (start == 0) {
									noListHint.setVisibility(View.VISIBLE);
								}
								lvClerkList.removeFooterView(footerView);
							}
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}

				});

	}

	//消息和加入团队
	private void showMoreDialog() {

		// Offers two entries: chat with the unit, and a request to join its team.
		DialogUtils.showMoreDialog(this, new IDialogItem[] {
				new DialogItemChat(this, unitId),
				new IDialogItem() {

					@Override
					public void onClick(DialogInterface dialog) {
						showAddClerkDialog(UnitClerkListActivity.this, unitId);
					}

					@Override
					public String getTitle() {
						return getString(R.string.dialog_select_join_team);
					}

					@Override
					public void getTitleSize() {
						
					}

				}
						});
	}

	private void showAddClerkDialog(final Context context, final Long unitId) {
		// If the current clerk already belongs to this unit, a toast is shown instead. With no
		// current clerk, the join confirmation is shown.
		if (MoUserService.getCurrentClerk() != null && MoUserService.getCurrentClerk().unitId.equals(unitId)) {
			ViewUtils.showToast("亲，这是自己的魅店哦");
	    } else {
			ViewUtils.alert("申请加入该魅店团队", "成为团队的一员，参与经营，共同发展。",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtils.requestAddClerkWithChat(context, unitId);
					    }
					}, "申请", null, "取消", true);
	    }
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			finish();
		}  else if (v == footerView || v == tvMore) {
			// A visible spinner means a page request is still running; skipping here avoids
			// appending the same page twice.
			if (llLoading.getVisibility() != View.VISIBLE) {
				getShopClerkList(clerkList.size());
			}
		}
	}
}
