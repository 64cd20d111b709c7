/*
 * Lists the user's coupons in two modes, chosen by whether a non-zero order amount arrives in the
 * Intent. Browse mode pages through usable coupons LIMIT at a time and opens a detail dialog on
 * tap. Selection mode fetches the coupons that apply to one order in a single call and returns the
 * tapped coupon as the activity result. Every load starts from the pull-to-refresh layout:
 * onResume calls refresh, which triggers autoRefresh, which calls onRefreshBegin. Both fetch paths
 * end in refreshView, which replaces the shared couponList when start is 0 and appends to it
 * otherwise.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserCouponListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihoo.view.PullToRefreshHeaderView;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.service.MqCouponService;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心——优惠券列表
 *
 */
public class UserCouponListActivity extends IHooActivity  implements View.OnClickListener{
	private PtrFrameLayout pfLayout;
	private ListView listview;
	private RelativeLayout rlLayout;
	private TextView tvNoStatus;
	private UserCouponListAdapter adapter;
	/**
	 * Page size sent to the browse-mode request.
	 */
	private static final Integer LIMIT  = 10;
	private ListFootMoreBar footView;
	private List<MqCoupon> couponList = new ArrayList<MqCoupon>();
	private Long selectCouponId;			//已选择的优惠券Id
	private Boolean isSelectCoupon = false;	//是否为选择优惠券
	/**
	 * Zero means browse mode. Any non-zero amount switches the screen to selection mode in
	 * onCreate.
	 */
	private Double orderAmount = 0D;
	private Long unitId;
	private String goodsInfo;  //商品信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_pulltorefersh_list);
		if (getIntent().hasExtra("orderAmount")) {
			orderAmount = getIntent().getDoubleExtra("orderAmount", 0);
		}
		if (getIntent().hasExtra("unitId")) {
			unitId = getIntent().getLongExtra("unitId", 0);
		}
		if(orderAmount != 0){
			isSelectCoupon = true;
		}
		if (getIntent().hasExtra("couponId")) {
			selectCouponId = getIntent().getLongExtra("couponId", 0);
		}
		if (getIntent().hasExtra("goodsInfo")) {
			goodsInfo = getIntent().getStringExtra("goodsInfo");
		}
		initView();
		couponList.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The 200 ms delay leaves time for the layout to be attached before autoRefresh, so a full
		// reload runs on every return to the screen.
		pfLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refresh();
			}
		}, 200);
	}
	
	private void initView(){
		rlLayout = (RelativeLayout)findViewById(R.id.rlLayout);
		pfLayout = (PtrFrameLayout) findViewById(R.id.pfLayout);
		listview = (ListView) findViewById(R.id.listview);
		tvNoStatus = (TextView)findViewById(R.id.tvNoDataHint);
		initHeaderBar();
		initPullToRefresh();
		pfLayout.setVisibility(View.VISIBLE);
		headerBar.setVisibility(View.VISIBLE);
		adapter = new UserCouponListAdapter(this,couponList,listener);
		listview.setAdapter(adapter);
		footView =  (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Adapter position of the last visible coupon, kept by onScroll for the idle check
			// below.
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page only when scrolling stops on the last coupon, the footer
					// is showing and not already loading, and the screen is in browse mode. The
					// next start offset is the number of coupons already loaded.
					if (lastItemIndex == adapter.getCount()-1) {
						if (footView.isShow() && !footView.isLoading()) {
							if (orderAmount == 0) {
								getUserCouponList(null, null, MqCouponService.STATUS_NOMAL, couponList.size());
							}
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The extra minus one skips the footer row. Example: 10 coupons plus the footer,
				// with firstVisibleItem 5 and visibleItemCount 6, covers positions 5 to 10.
				// Position 10 is the footer, so lastItemIndex is 9, which equals
				// adapter.getCount() - 1.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 -1;
			}
		});
		rlLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
	}
	
	private void initHeaderBar(){
		// In selection mode the right header button is wired to this activity's onClick, which
		// returns no coupon.
		if (isSelectCoupon) {
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "微优惠券", getIntent().getStringExtra("unitName"), R.drawable.btn_unused, null, false);
			headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_unused);
			headerBar.btnHeaderRight1.setOnClickListener(this);
		}else {
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的微优惠券", null, null, null, false);
		}
	}
	
	@Override
	public void refresh() {
		pfLayout.autoRefresh();
	}
	
	private void initPullToRefresh(){
		PullToRefreshHeaderView header = new PullToRefreshHeaderView(this);
		pfLayout.setDurationToCloseHeader(500);
		pfLayout.setHeaderView(header);
		pfLayout.addPtrUIHandler(header);
		pfLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (orderAmount == 0) {
					getUserCouponList(null, null, MqCouponService.STATUS_NOMAL , 0);
				}else {
					getUserCouponListForOrder(0);
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	
	private void getUserCouponList(Long bamId,Long cluId , Byte status , final Integer start){
		// A start of 0 is a full reload that already shows the pull header, so the footer spinner
		// is used only for later pages.
		if (start!=0) {
			footView.showLoading();
		}
		MqCouponService.getUserCouponList(bamId, cluId, status, start, LIMIT, new QnServiceHandler<MqCoupon>() {
			
			@Override
			public void onComplete(QnServiceResult<MqCoupon> result) {
				// Both loading indicators are cleared before the result is checked, so a failed
				// request does not leave a spinner running.
				pfLayout.refreshComplete();
				footView.hideLoading();
				if (result.errCode.equals("")) {
					refreshView(result, start);
				}else {
					super.onComplete(result);
				}
			}
		});
	}
	
	private void getUserCouponListForOrder(final int start){
		if (start!=0) {
			footView.showLoading();
		}
		// The order request takes no offset, so start only controls the footer spinner and whether
		// refreshView replaces the list.
		MqCouponService.getUserCouponListForOrder(orderAmount, unitId, goodsInfo, new QnServiceHandler<MqCoupon>() {
			
			@Override
			public void onComplete(QnServiceResult<MqCoupon> result) {
				pfLayout.refreshComplete();
				footView.hideLoading();
				if (result.errCode.equals("")) {
					refreshView(result, start);
				}else {
					super.onComplete(result);
				}
			}
		});
	}
	
	private void refreshView(QnServiceResult<MqCoupon> result ,final Integer start){
		if (result.list != null && result.list.size()>0) {
			// A reload clears the list and attaches a fresh adapter over the same couponList
			// object.
			if (start == 0) {
				couponList.clear();
				adapter = new UserCouponListAdapter(UserCouponListActivity.this, couponList,listener);
				listview.setAdapter(adapter);
			}else {
				// On an appended page, a trailing null entry is dropped before the new coupons are
				// added.
				if (couponList.get(couponList.size()-1) == null) {
					couponList.remove(couponList.size()-1);
				}
			}
			listview.setVisibility(View.VISIBLE);
			tvNoStatus.setVisibility(View.GONE);
			couponList.addAll(initCouponList(result.list));
			// Adds the footer once, then sets the adapter again so the ListView includes the
			// footer row.
			if (listview.getFooterViewsCount() == 0) {
				listview.addFooterView(footView);
				listview.setAdapter(adapter);
			}
			// A page with fewer than 10 coupons is taken as the last page, so the footer is
			// removed and scrolling stops requesting more. Example: 7 results remove it, 10
			// results keep it.
			if (result.list.size() < 10) {
				listview.removeFooterView(footView);
			}
			adapter.notifyDataSetChanged();
		}else {
			// An empty reload shows the no-coupons hint. An empty later page only removes the
			// footer and keeps the loaded coupons.
			if (start == 0) {
				couponList.clear();
				adapter.notifyDataSetChanged();
				tvNoStatus.setVisibility(View.VISIBLE);
				tvNoStatus.setText("我还没微优惠券\n逛逛发现找优惠");
				listview.setVisibility(View.GONE);
			}
			listview.removeFooterView(footView);
		}

	}
	
	/**
	 * Shared with every adapter built here. The tapped coupon is read from the view tag under
	 * R.id.tag_object.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isSelectCoupon) {
				Intent intent = new Intent();
				intent.putExtra("coupon", (MqCoupon)v.getTag(R.id.tag_object));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				MqCoupon coupon =  (MqCoupon)v.getTag(R.id.tag_object);
				DialogUtils.showUserCouponDetail(UserCouponListActivity.this,
						null, coupon ,null,null);
			}
		}
	};
	
	/**
	 * 标记优惠券是否被选中
	 */
	private List<MqCoupon> initCouponList(List<MqCoupon> list){
		
		// With no selected id or an id of 0, the coupons' isSelected flags are left untouched.
		// Otherwise exactly the coupon whose id equals selectCouponId is flagged, and the rest are
		// cleared.
		if (selectCouponId != null && selectCouponId != 0) {
			for (MqCoupon coupon : list) {
				if (coupon.getId().doubleValue() == selectCouponId.doubleValue()) {
					coupon.isSelected = true;
				}else {
					coupon.isSelected = false;
				}
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			// Returns RESULT_OK with no coupon extra, unlike the list tap, which puts the chosen
			// coupon under "coupon".
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
