/*
 * Shows a paged list of units for one category in one area, with an area picker popup and a button
 * for creating a unit. onCreate reads the category and area from the launching intent and closes
 * the activity if either is missing or zero. It then loads the first page. getData is the single
 * loader: offset 0 rebuilds the list, and any other offset appends a page fetched through
 * MqUnitService. The list always ends with a null entry after a successful non-empty load, and the
 * paging offsets are computed around that entry. Choosing another area or tapping the footer calls
 * getData again.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

public class MoreCategoryUnitListActivity extends IHooActivity implements View.OnClickListener,SelectAreaWindow.OnAreaSelectedListener{
	private RelativeLayout rlBack;
	private TextView tvArea;
	private RelativeLayout rlArea;
	private LinearLayout llMenu;
	private ListView lvList;
	private List<MqUnit> list;
	private UnitListAdapter unitListAdapter;
	private MoArea moArea;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;
	private Long categoryId;
	/**
	 * Page size; a page shorter than this is taken as the last one and removes the footer.
	 */
	private int limit = 10;
	private TextView noListHint;
	private SelectAreaWindow selectAreaWindow;
	private ImageView ivArrowArea;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_category_unit_list);
		initView();
		// getLongExtra returns a primitive with default 0, so areaId is autoboxed and never null;
		// a missing extra shows up as 0.
		Long areaId = getIntent().getLongExtra("areaId", 0);
		moArea = MoAreaService.getAreaById(areaId);
		tvArea.setText(MoAreaService.getDisplayName(areaId, "-"));
		// categoryId has already been set by initHeaderBar, which runs inside initView above. A
		// missing extra reads as 0 and ends the activity here.
		if(categoryId == null || categoryId == 0 || areaId == null || areaId == 0){
			finish();
			return;
		}
		list = new ArrayList<MqUnit>();
		// The same create-unit listener is used by the header button, so both paths apply the same
		// clerk check.
		unitListAdapter = new UnitListAdapter(this, list, listener);
		lvList.setAdapter(unitListAdapter);
		getData(0);
	}
	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		lvList = (ListView) findViewById(R.id.lvList);
		tvArea = (TextView) findViewById(R.id.tvArea);
		noListHint = (TextView) findViewById(R.id.noListHint);
		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		ivArrowArea = (ImageView) findViewById(R.id.ivArrowArea);
		
		// The footer is inflated once and then attached or detached by getData depending on
		// whether more pages may exist.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(lp);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		footerView.setOnClickListener(this);
		
		initHeaderBar();
		rlBack.setOnClickListener(this);
		rlArea.setOnClickListener(this);
	}
	private void initHeaderBar() {
		String mainTitle = "";
		String subTitle = "";
		Intent intent = getIntent();
		if(intent !=null){
			categoryId = intent.getLongExtra("categoryId", 0);
			mainTitle = intent.getStringExtra("title");
			subTitle = intent.getStringExtra("subTitle");
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, R.drawable.btn_green_s, null, false);
		headerBar.btnHeaderRight1.setText(R.string.btn_create_unit_n);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if(view == rlArea){
			if(selectAreaWindow == null){
				// The popup is created on first use and sized from the list's measured height;
				// dismissing it by any route resets the arrow.
				selectAreaWindow = new SelectAreaWindow(this, this,lvList.getMeasuredHeight(), 2);
				selectAreaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_down);
					}
				});
			}
			if(selectAreaWindow.isShowing()){
				selectAreaWindow.dismiss();
			}else{
				selectAreaWindow.showAsDropDown(llMenu,moArea);
				ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up);
			}
		}else if(view == footerView){
			// Because the list ends with a null entry, size minus one is the number of real units.
			// With 10 units plus null (size 11), the next request starts at 10.
			getData(list.size() - 1);
		}else if(view == rlBack){
			finish();
		}else if(view == headerBar.btnHeaderRight1){
			// An account that already has a clerk gets a toast instead of the creation screen.
			if (MoUserService.getCurrentClerk() != null) {
				ViewUtils.showToast("这个账号已经建过站点，如需建站，请重新注册！");
			} else {
				Intent createUnitIntent = new Intent(MoreCategoryUnitListActivity.this, UserCreateUnitActivity.class);
				createUnitIntent.putExtra("categoryId", categoryId);
				startActivity(createUnitIntent);
			}
		}
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (MoUserService.getCurrentClerk() != null) {
				ViewUtils.showToast("这个账号已经建过站点，如需建站，请重新注册！");
			} else {
				Intent createUnitIntent = new Intent(MoreCategoryUnitListActivity.this, UserCreateUnitActivity.class);
				createUnitIntent.putExtra("categoryId", categoryId);
				startActivity(createUnitIntent);
			}
		}
	};
	@Override
	public void onAreaSelected(MoArea moArea) {
		// A null area is kept and later sent as a null area id, so the query runs without an area
		// filter; only the label update is skipped.
		this.moArea = moArea;
		if(moArea!=null){
			tvArea.setText(MoAreaService.getDisplayName(moArea.getId(), "-"));
		}
		getData(0);
	}
	/**
	 * start is the server offset. Zero is a full refresh behind the loading dialog, and any other
	 * value shows the spinner inside the footer instead.
	 */
	private void getData(final int start) {
		if (start==0) {
			showLoading(R.string.system_loading);
		}else{
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		noListHint.setVisibility(View.GONE);
		MqUnitService.getUnitList(null,moArea == null?null:moArea.getId(), categoryId, start, limit, new QnServiceHandler<MqUnit>() {
			
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				hideLoading();
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				// An empty errCode is treated as success.
				if (result.errCode.equals("")) {
					if (start==0) {
						list.clear();
					}
					if (result.list != null && result.list.size() > 0) {
						if (list.size()>0) {
							// The trailing null from the previous load is dropped so new units
							// follow the real ones. On a refresh, the list was just cleared, so
							// nothing is removed.
							list.remove(list.size()-1);
						}
						list.addAll(result.list);
						// Example: 4 results against a limit of 10 means no further page, so the
						// footer goes away.
						if(result.list.size()<limit){
							lvList.removeFooterView(footerView);
						}else {
							if (lvList.getFooterViewsCount()==0) {
								lvList.addFooterView(footerView);
								// The adapter is set again after adding the footer so the ListView
								// picks up the new footer view.
								lvList.setAdapter(unitListAdapter);
							}
						}
						// A null entry is appended after every non-empty load. 10 units plus 4
						// more gives 14 units followed by null, size 15.
						list.add(null);
						unitListAdapter.notifyDataSetChanged();
					}else{
						// An empty first page shows the hint and adds no null entry. An empty
						// later page keeps the existing trailing null and only drops the footer.
						if (start==0) {
							noListHint.setVisibility(View.VISIBLE);
							unitListAdapter.notifyDataSetChanged();
						}
						lvList.removeFooterView(footerView);
					}
				}else {
					// Errors are passed to the base handler's default handling.
					super.onComplete(result);
				}
			}
		});
	}
}
