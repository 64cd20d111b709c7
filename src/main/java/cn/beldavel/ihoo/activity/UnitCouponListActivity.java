/*
 * Lists coupon types either for a unit, with tag, area and branch filters, or for a goods item.
 * The source is chosen by which id extra is non-zero, with unitId first; if both are 0 the screen
 * closes. Both sources feed refreshResult, which resets or appends to the shared list, switches
 * the empty hint and adds or removes the "more" footer. Scrolling idle onto the last row while the
 * footer is shown and not loading fetches the next page from the same source, using list.size() as
 * the offset. Tapping a coupon opens its detail dialog.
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

public class UnitCouponListActivity extends IHooActivity {

	private Long unitId;
	private Long goodsId;
	/**
	 * Page size; a response with fewer items removes the footer.
	 */
	private static final Integer LIMIT = 10;
	
	private List<MqCouponType> list = new ArrayList<MqCouponType>();
	private ListView lvList;
	private ListFootMoreBar footerView;
	private CouponTypeListAdapter adapter;
	private TextView tvNoDataHint;
	private Long tagId;
	private Long areaId;
	private String mainTitle;
	private String subTitle;

	/**
	 * False when the extra is absent.
	 */
	private Boolean isIncludeSlave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_simple_list);
		unitId = getIntent().getLongExtra("unitId", 0);
		// 0 when absent; it is also passed to the coupon detail dialog.
		goodsId = getIntent().getLongExtra("goodsId", 0);
		isIncludeSlave = getIntent().getBooleanExtra("isIncludeSlave", false);
		if (getIntent().hasExtra("tagId")) this.tagId = getIntent().getLongExtra("tagId", 0);
        if (getIntent().hasExtra("areaId")) this.areaId = getIntent().getLongExtra("areaId", 0);
        if (getIntent().hasExtra("mainTitle")) this.mainTitle = getIntent().getStringExtra("mainTitle");
        if (getIntent().hasExtra("subTitle")) this.subTitle = getIntent().getStringExtra("subTitle");
        list.clear();
        // unitId takes precedence when both ids are set.
        if (unitId != 0) {
        	getCouponTypeList(0);
		} else if (goodsId != 0) {
			getCouponTypeListByGoodsId(0);			
		} else {
			finish();
			return;
		}
        // Runs after the first request is issued. The request's handler uses the lvList, adapter
        // and footerView set up here.
        initView();
	}

	private void initView() {
		lvList = (ListView)this.findViewById(R.id.lvList);
		tvNoDataHint = (TextView) this.findViewById(R.id.tvNoDataHint);
		lvList.setVisibility(View.VISIBLE);
		tvNoDataHint.setVisibility(View.GONE);
		initHeaderBar();
		// Built here but attached to the list only in refreshResult.
		footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, lvList);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Position of the last visible data row, with the footer row excluded.
			private int lastItemIndex;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped, the last data row is visible, the
				// footer is shown and no load is in progress.
				if (scrollState == SCROLL_STATE_IDLE
						&& lastItemIndex == adapter.getCount() - 1 && footerView.isShow() 
							&& !footerView.isLoading()) {
					// load the next page from the same source as the first one
					if (unitId != 0) {
						getCouponTypeList(list.size());
					} else {
						getCouponTypeListByGoodsId(list.size());
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The extra -1 skips the footer. E.g. first 5 and 6 visible covers positions 5–10,
				// with the footer at 10, giving 9. That equals getCount()-1 when the adapter holds
				// 10 items.
				this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 -1;
			}
		});
		adapter = new CouponTypeListAdapter(this, list, listener);
		lvList.setAdapter(adapter);
		this.findViewById(R.id.rlLayout).setBackgroundColor(getResources().getColor(R.color.white));
		this.lvList.setBackgroundColor(getResources().getColor(R.color.white));
		this.lvList.setDivider(null);
	}

	private void initHeaderBar() {
		if (StringUtils.stringIsEmpty(mainTitle)) {
			this.mainTitle = "微优惠券";			
		}
		this.headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				mainTitle, subTitle, null, null, false);
	}
	
    /**
     * 获取优惠券类型
     * @param start
     */
	private void getCouponTypeList(final Integer start) {
		// Shows the full-screen loader for every page, not only the first.
		showLoading(R.string.system_loading);
		MqCouponTypeService.getCouponTypeList(unitId, true, this.isIncludeSlave, start, LIMIT, 
				tagId, areaId, null, new QnServiceHandler<MqCouponType>() {

			@Override
			public void onComplete(QnServiceResult<MqCouponType> result) {
				hideLoading();
				// Clears the footer's loading state so the scroll listener can request again.
				footerView.hideLoading();
				if (result.errCode.equals("")) {
					refreshResult(result, start);
				} else {
					super.onComplete(result);
				}
			}
			
		});
	}
	/**
	 * 获取当前商品的优惠券
	 * @param start
	 */
	private void getCouponTypeListByGoodsId(final Integer start) {
		showLoading(R.string.system_loading);
		MqCouponTypeService.getCouponTypeListByGoodsId(
				goodsId, start, LIMIT, new QnServiceHandler<MqCouponType>() {
					@Override
					public void onComplete(
							QnServiceResult<MqCouponType> result) {
						hideLoading();
						footerView.hideLoading();
						if (result.errCode.equals("")) {
							refreshResult(result, start);
						} else {
							super.onComplete(result);
						}
					}

				});
	}
	private void refreshResult(QnServiceResult<MqCouponType> result,
			Integer start) {
		if (result.list != null && result.list.size() > 0) {
			lvList.setVisibility(View.VISIBLE);
			tvNoDataHint.setVisibility(View.GONE);
			// A first page replaces the contents and installs a fresh adapter, so a reload does
			// not keep old rows.
			if (start == 0) {
				list.clear();
				adapter = new CouponTypeListAdapter(this, list, listener);
				lvList.setAdapter(adapter);
			}
			list.addAll(list.size(), result.list);
			adapter.notifyDataSetChanged();
		} else if (start == 0) {
			lvList.setVisibility(View.GONE);
			tvNoDataHint.setVisibility(View.VISIBLE);
			tvNoDataHint.setText("暂无优惠券");
		}
		// Adds the footer once and sets the adapter again so the footer is shown. E.g. 10 returned
		// keeps it; 7 returned removes it just below.
		if (lvList.getFooterViewsCount() == 0) {
			lvList.addFooterView(footerView);
			lvList.setAdapter(adapter);
		}
		if (result.list == null || result.list.size() < LIMIT) {
			lvList.removeFooterView(footerView);
		}
	}
	
	/**
	 * Initialised as a field before onCreate runs, so initView and refreshResult can pass it to
	 * new adapters.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the MqCouponType stored on the clicked view under R.id.tag_object.
			MqCouponType mqCouponType = (MqCouponType) v.getTag(R.id.tag_object);
			// Passes goodsId, which is 0 when the list is shown by unit.
			DialogUtils.showCouponDetail(UnitCouponListActivity.this, 
										 mqCouponType.getId(), goodsId, null, null);

		}
	};

}
