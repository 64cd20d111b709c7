/*
 * Shows a paged list of coupon types for one unit, and tapping a row opens
 * ClerkShareCouponWaysActivity for that coupon type. The unit id comes from the "unitId" extra,
 * falling back to the current user's clerk unit; with neither, the screen closes.
 * getCouponTypeList fetches LIMIT items at a time, starting at the current list size, and appends
 * them to couponTypeList. A footer bar, driven by list scrolling, requests the next page.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CouponTypeListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.service.MqCouponTypeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 分享微优惠券-微优惠券列表页面
 *
 */
public class ClerkShareCouponListActivity extends IHooActivity { 

	private Long unitId;
	private ListView lvList;
	private TextView tvNoDataHint;
	private ListFootMoreBar view;
	
	private List<MqCouponType> couponTypeList = new ArrayList<MqCouponType>(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		// The default is 0 when the user has no clerk, and unitId 0 closes the screen before any
		// view is built.
		unitId = getIntent().getLongExtra("unitId", MoUserService.getCurrentUser().mqClerk != null
				? MoUserService.getCurrentUser().mqClerk.unitId :0L);
		if(unitId == 0){
			finish();
			return;
		}
		initView();
		getCouponTypeList(0);
	}
	
	/**
	 * 
	 * 初始化界面
	 * 
	 */
	private void initView(){
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		initHeaderBar();
		// The footer requests more only while shown and not already loading, so one page request
		// runs at a time; the next start is the count already loaded, e.g. 10 after the first
		// page.
		if(view == null){
			view = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
			view.setListener(new ListFootMoreBar.OnGetMoreListener(){
				@Override
				public void onGetMore() {
					if(view.isShow() && !view.isLoading()){
						view.showLoading();
						getCouponTypeList(couponTypeList.size());
					}
				}
			});
		}
		view.hide();
		// Scroll events are forwarded to the footer's own listener, which drives onGetMore.
		lvList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				ClerkShareCouponListActivity.this.view.listScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ClerkShareCouponListActivity.this.view.listScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
		});
		adapter = new CouponTypeListAdapter(this,couponTypeList,listener);
		lvList.setAdapter(adapter);
		lvList.setDivider(null);
		lvList.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ClerkShareCouponListActivity.this, ClerkShareCouponWaysActivity.class);
			// Each row carries its MqCouponType under tag_object, passed on as the couponType
			// extra.
			intent.putExtra("couponType", (MqCouponType)v.getTag(R.id.tag_object));
			startActivity(intent);
		}
	}; 

	/**
	 * 
	 * 获取微优惠券列表
	 * @param start
	 * 
	 */
	private void getCouponTypeList(final int start){
		showLoading(R.string.system_loading);
		MqCouponTypeService.getCouponTypeList(unitId, false, false, start, LIMIT, null, null, null, new QnServiceHandler<MqCouponType>(){

			@Override
			public void onComplete(QnServiceResult<MqCouponType> serviceResult) {
				hideLoading();
				view.hideLoading();
				if(serviceResult.errCode.equals("")){
					tvNoDataHint.setVisibility(View.GONE);
					lvList.setVisibility(View.VISIBLE);
					if(serviceResult.list!=null && serviceResult.list.size()>0){
						couponTypeList.addAll(serviceResult.list);
						adapter.notifyDataSetChanged();
						// The footer is added once, with the first non-empty page.
						if(start == 0){
							lvList.addFooterView(view);
						}
					}else{
						// An empty first page hides the list and shows the no-coupon hint; an
						// empty later page changes only the footer.
						if(start == 0){
							tvNoDataHint.setVisibility(View.VISIBLE);
							lvList.setVisibility(View.GONE);
							tvNoDataHint.setText("自家魅店暂无微优惠券");
							tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content));
						}
					}
					// A full page of LIMIT items means more may exist, so the footer stays shown;
					// a shorter page, e.g. 4 items, hides it.
					if(serviceResult.list!=null && serviceResult.list.size()==LIMIT){
						view.show();
					}else{
						view.hide();
					}
				}else{
					super.onComplete(serviceResult);
				}
			}
			
		});
	}

	private CouponTypeListAdapter adapter;
	
	/**
	 * Page size sent with each request and compared against each returned page.
	 */
	private static final Integer LIMIT = 10; 
	
	/**
	 * 
	 * initial the header bar
	 * 
	 */
	private void initHeaderBar(){
		headerBar.initHeaderBar(
				CommonHeaderBar.SHOW_TYPE_CENTER, 
				"分享微优惠券",
				null, null, null, false);
	}
	
}
