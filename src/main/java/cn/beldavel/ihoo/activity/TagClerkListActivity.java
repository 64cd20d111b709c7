/*
 * Lists clerks filtered by optional tag, area and item code, loading them 20 at a time as the user
 * scrolls. onCreate reads the filter extras and requests the first page; the scroll listener
 * requests each following page at offset list.size(). The footer bar doubles as the paging marker:
 * it is added once results arrive and removed when a short or empty page shows there is nothing
 * more, which also stops the scroll trigger from matching.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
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
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitClerkLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

public class TagClerkListActivity extends IHooActivity implements View.OnClickListener{

	private ListView lvList;
	private UnitClerkLisAdapter adapter;
	private TextView tvNoDataHint;
	private TextView tvMore;
	private RelativeLayout rlBack;
	/**
	 * Backing list shared with the adapter; requests append to it and a request at offset 0
	 * replaces its contents.
	 */
	private List<MqClerk> list = new ArrayList<MqClerk>();
	private ListFootMoreBar footerView;
	private LinearLayout llLoading;
	/**
	 * Stays null unless the extra is present; null is then passed to the service as is.
	 */
	private Long tagId;
	private Long areaId;
	private String title;
	private String subTitle;
	private String itemCode;

	/**
	 * Page size; a page shorter than this marks the end of the list.
	 */
	public static final int LIMIT = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_clerk_list);

		if(getIntent()==null){
			finish();
			return;
		}
		if(getIntent().hasExtra("tagId")){
			tagId=getIntent().getLongExtra("tagId",0l);
		}
		if(getIntent().hasExtra("areaId")){
			areaId=getIntent().getLongExtra("areaId", 0l);
		}

		if(getIntent().hasExtra("title")){
			title=getIntent().getStringExtra("title");
		}
		if(getIntent().hasExtra("subTitle")){
			subTitle=getIntent().getStringExtra("subTitle");
		}
		if(getIntent().hasExtra("itemCode")){
			itemCode=getIntent().getStringExtra("itemCode");
		}
		initView();
		getClerkList(0);
	}

	private void initView(){
		tvNoDataHint=(TextView) findViewById(R.id.noListHint);
		lvList = (ListView) findViewById(R.id.lvClerkList);
		rlBack=(RelativeLayout) findViewById(R.id.rlBack);
		initHeaderBar();
		footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, lvList);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page only when scrolling stops with the last clerk row
				// visible, the footer showing and no request already running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1 && footerView.isShow()
						&& !footerView.isLoading())
					getClerkList(list.size());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The extra minus one skips the footer row: with 20 clerks plus the footer,
				// first=12 and visible=9 give 12+9-2 = 19, matching adapter.getCount()-1. Once the
				// footer is removed the result falls one short and paging stops.
				this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		adapter = new UnitClerkLisAdapter(this,list);
		lvList.setAdapter(adapter);
		rlBack.setOnClickListener(this);
	}

	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, StringUtils.stringIsNotEmpty(title)?title:"员工列表",
				subTitle, null, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v == rlBack){
			finish();
		}
	}

	private void getClerkList(final int start) {
		// Only the first page blocks with a loading dialog; later pages show progress in the
		// footer.
		if (start == 0)
			showLoading(R.string.system_loading);
		footerView.showLoading();
		tvNoDataHint.setVisibility(View.GONE);
		MqClerkService.getClerkList(null,false,false,false,start,LIMIT,tagId,areaId,itemCode, new QnServiceHandler<MqClerk>() {
			@Override
			public void onComplete(QnServiceResult<MqClerk> serviceResult) {
				hideLoading();
				footerView.hideLoading();
				// An empty errCode means success; any other code goes to the base handler.
				if (serviceResult.errCode.equals("")) {
					if (start == 0) {
						list.clear();
					}
					if (serviceResult.list != null && serviceResult.list.size() > 0) {
						list.addAll(list.size(), serviceResult.list);
						// The footer is added once, and the adapter is set again so the list wraps
						// it together with the new footer.
						if (lvList.getFooterViewsCount() == 0) {
							lvList.addFooterView(footerView);
							lvList.setAdapter(adapter);
						}
						// A page shorter than LIMIT means no more data, so the footer goes away.
						if(serviceResult.list.size()<LIMIT){
							lvList.removeFooterView(footerView);
						}
					} else {
						// An empty first page swaps the list for the no-data hint; an empty later
						// page just ends paging.
						if (start == 0) {
							tvNoDataHint.setVisibility(View.VISIBLE);
							lvList.setVisibility(View.GONE);
						} else {
							if (lvList.getFooterViewsCount() > 0) {
								lvList.removeFooterView(footerView);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(serviceResult);
				}
			}
		});
	}

}
