/*
 * Lists coupon types filtered by optional tag, area and item code, ten per page, and opens a
 * coupon's detail dialog when an item is clicked. onCreate reads the filter extras and requests
 * page one; the scroll listener fetches each next page at offset list.size() while the footer bar
 * is attached. The footer is added after the first non-empty page and removed once a page comes
 * back short or empty, which ends paging.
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
import cn.beldavel.ihoo.adapter.CouponTypeListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.service.MqCouponTypeService;

import java.util.ArrayList;
import java.util.List;

public class TagCouponListActivity extends IHooActivity{
	
	private ListView lvList;
	private CouponTypeListAdapter adapter;
	private TextView tvNoDataHint;
	/**
	 * Shared with the adapter; a request at offset 0 replaces its contents, later offsets append.
	 */
	private List<MqCouponType> list = new ArrayList<MqCouponType>();
	private ListFootMoreBar footerView;
	private String title;
	private String subTitle;
	private Long tagId;
	private Long areaId;
	private String itemCode;
	
	/**
	 * Boxed page size; comparisons with it unbox, and a page with fewer rows marks the end.
	 */
	private static final Integer LIMIT = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		
		if(getIntent().hasExtra("tagId")){
			tagId=getIntent().getLongExtra("tagId",0l);
		}
		if(getIntent().hasExtra("areaId")){
			areaId=getIntent().getLongExtra("areaId", 0l);
		}
		if(getIntent().hasExtra("itemCode")){
			itemCode = getIntent().getStringExtra("itemCode");
		}
		if(getIntent().hasExtra("title")){
			title=getIntent().getStringExtra("title");
		}
		if(getIntent().hasExtra("subTitle")){
			subTitle=getIntent().getStringExtra("subTitle");
		}
		initView();
		getCouponTypeList(0);
	}
	
	private void initView(){
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		// Starts with the list visible and the no-data hint hidden; only an empty first page
		// changes this.
		lvList.setVisibility(View.VISIBLE);
		tvNoDataHint.setVisibility(View.GONE);
		initHeaderBar();
		
		footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops on the last coupon row, while the
				// footer is shown and not already loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1 && footerView.isShow()
						&& !footerView.isLoading())
					getCouponTypeList(list.size());
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Subtracts one more for the footer row, so with 10 coupons plus the footer,
				// first=3 and visible=8 give 3+8-2 = 9, equal to adapter.getCount()-1.
				this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		// The listener field is set by its initializer before onCreate runs, so the adapter
		// receives a non-null click listener.
		adapter = new CouponTypeListAdapter(this,list,listener);
		lvList.setAdapter(adapter);
		
		// White backgrounds and no divider for this screen.
		findViewById(R.id.rlLayout).setBackgroundColor(getResources().getColor(R.color.white));
		lvList.setBackgroundColor(getResources().getColor(R.color.white));
		lvList.setDivider(null);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, StringUtils.stringIsNotEmpty(title)?title:"优惠券列表",
				subTitle, null, null, false);
	}
	
	private void getCouponTypeList(final Integer start){
		// The loading dialog is shown for every page, not just the first.
		showLoading(R.string.system_loading);
		footerView.showLoading();
		MqCouponTypeService.getCouponTypeList(null, true,true, start, TagCouponListActivity.LIMIT, tagId, areaId, itemCode,
				new QnServiceHandler<MqCouponType>() {
					@Override public void onComplete(QnServiceResult<MqCouponType> serviceResult) {
						hideLoading();
						footerView.hideLoading();
						// An empty errCode is success; otherwise the base handler deals with the
						// result.
						if(serviceResult.errCode.equals("")){
							if (start == 0) {
								list.clear();
							}
							if (serviceResult.list != null && serviceResult.list.size() > 0) {
								list.addAll(list.size(), serviceResult.list);
								// On the first non-empty page the footer is attached once and the
								// adapter set again so the list picks the footer up.
								if (lvList.getFooterViewsCount() == 0) {
									lvList.addFooterView(footerView);
									lvList.setAdapter(adapter);
								}
								// A page shorter than LIMIT means no more data, so the footer goes
								// away.
								if(serviceResult.list.size()<LIMIT){
									lvList.removeFooterView(footerView);
								}
							} else {
								// An empty first page shows the no-data hint in place of the list;
								// an empty later page just removes the footer.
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
						}else{
							super.onComplete(serviceResult);
						}
					}
				});
	}
	
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Expects the clicked view to carry its MqCouponType under tag_object; the dialog is
			// opened by the coupon type id alone.
			MqCouponType couponType = (MqCouponType) v.getTag(R.id.tag_object);
			DialogUtils.showCouponDetail(TagCouponListActivity.this, couponType.getId(), null, null, null);
		}
	};
}
