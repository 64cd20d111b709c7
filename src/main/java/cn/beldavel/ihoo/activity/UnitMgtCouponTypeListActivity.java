/*
 * Shows a paged list of the coupon types for the managed unit, fetching ten records per request
 * and appending further pages as the user scrolls to the end. onCreate resolves the unit id from
 * the intent or from the current clerk, and finishes the activity when neither gives one. onResume
 * reloads from offset zero whenever the cache item registered in onCreate has expired.
 * getCouponTypeList fills couponTypeList, which the adapter reads, and adds or removes a footer
 * bar that shows loading progress and marks whether more pages remain. Tapping a row opens a
 * chooser that leads to the edit screen or to a preview screen fed through intent extras, and the
 * header add button and the empty hint both open the edit screen for a new type.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CouponTypeListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ListFootMoreBar;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.service.MqCouponTypeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 微优惠券类别管理
 */
public class UnitMgtCouponTypeListActivity extends IHooActivity implements View.OnClickListener
{
    /**
     * Reads couponTypeList directly; getCouponTypeList replaces this instance when a first page
     * arrives, so code must use the field rather than keep its own reference.
     */
    private CouponTypeListAdapter adapter;
    
    private ListView     lvList;
    /**
     * Footer under the list; its isShow and isLoading state decides whether a scroll may request
     * the next page.
     */
    private ListFootMoreBar footerView;
    
    private TextView     tvNoDataHint;
    
    /**
     * Unit whose coupon types are managed; 0 means none could be resolved and the screen closes in
     * onCreate.
     */
    private Long unitId;
    
    /**
     * Shared with the adapter and only changed in place (cleared or appended), so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<MqCouponType> couponTypeList = new ArrayList<MqCouponType>();
    
    //每页显示记录数
    private static final Integer LIMIT = 10;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_list);
        // Registering the cache item lets isCacheExpired in onResume decide whether the list must
        // be reloaded.
        setCacheInfo(new CacheItem[]
                { CacheItem.UNIT_MGT_COUPON_TYPE_LIST });
        // An explicit "unitId" extra wins; otherwise the current clerk's unit is used, or 0 when
        // the user has no clerk.
        unitId = this.getIntent().getLongExtra("unitId", MoUserService.getCurrentUser().mqClerk != null ? MoUserService.getCurrentUser().mqClerk.unitId : 0);
        // Returning skips initView; because finish() is called from onCreate, the activity goes on
        // to onDestroy without reaching onResume, so the unset adapter is never touched.
        if(unitId == 0){
        	finish();
        	return;
        }
        initView();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (isCacheExpired())
        {
        	// Emptying the rows first keeps stale entries from showing while the offset-0 request
        	// is in flight.
        	couponTypeList.clear();
        	adapter.notifyDataSetChanged();
            getCouponTypeList(0);
        }
    }
    
    private void initView()
    {
        lvList = (ListView) this.findViewById(R.id.lvList);
        tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
        
        initHeaderBar();
        
        tvNoDataHint.setOnClickListener(this);
        
        int[][] stringId =
            { { R.string.unit_mgt_coupon_type_list_text_1_1, R.string.unit_mgt_coupon_type_list_text_1_2 } };
        // The cloud bar gets one pair of strings but is hidden straight away.
        bottomCloudBar.setStringId(stringId);
        bottomCloudBar.initView();
        bottomCloudBar.setVisibility(View.GONE);
        
        // Inflated against lvList but attached only after the first successful response.
        footerView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more, lvList);
        lvList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Position of the last data row currently visible, updated on every scroll callback.
            private int lastItemIndex;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Loads more only once scrolling stops with the last adapter row in view; with 10
                // rows loaded this needs lastItemIndex == 9.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1)
                {
                    if (footerView.isShow() && !footerView.isLoading())
                    {
                        // The offset is the number of rows already held, so after a first page of
                        // 10 the next request starts at 10.
                        getCouponTypeList(couponTypeList.size());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // first + visible - 1 is the last visible position, and the further -1 steps past
                // the footer, which counts as a visible item; e.g. first 5 with 6 visible covers
                // positions 5 to 10, so the footer is 10 and the last data row is 9.
                lastItemIndex = (firstVisibleItem + visibleItemCount - 1) - 1;
            }
            
        });
        
        adapter = new CouponTypeListAdapter(UnitMgtCouponTypeListActivity.this, couponTypeList, listener, null, true);
        
        lvList.setAdapter(adapter);
        // The container and the list are painted white and the divider is removed in code.
        this.findViewById(R.id.rlLayout).setBackgroundColor(this.getResources().getColor(R.color.white));
        lvList.setBackgroundColor(this.getResources().getColor(R.color.white));
        lvList.setDivider(null);
        
        lvList.setVisibility(View.VISIBLE);
    }
    
    /**
     * Given to the adapter; each row view must carry its MqCouponType under tag R.id.tag_object
     * for the dialog to get its data.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final MqCouponType type = (MqCouponType) v.getTag(R.id.tag_object);
			showDialog(type);
		}
	};
    
    private void initHeaderBar()
    {
        // Title comes from the "title" extra when present, else a fixed text; the right button
        // shows the add icon.
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "管理微优惠券", null, R.drawable.ic_add_m, null, false);
        // Resizes the right header button to a 20dp square, centred vertically, 13.33dp from the
        // right edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBar.btnHeaderRight1.getLayoutParams();
        params.width = ViewUtils.dip2px(20);
        params.height = ViewUtils.dip2px(20);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ViewUtils.dip2px(13.33f);
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }
    
    /**
     * 对话框
     */
    private void showDialog(final MqCouponType type)
    {
    	 // The chooser has two items: index 0 opens the edit screen, index 1 the preview.
    	 final String[] items = new String[]
                 { getResources().getString(R.string.unit_mgt_member_type_list_info), getResources().getString(R.string.unit_mgt_member_type_list_preview) };
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                { 
                    Intent intent = new Intent(UnitMgtCouponTypeListActivity.this, UnitMgtCouponTypeEditActivity.class);
                    intent.putExtra("couponType", type);
                    startActivity(intent);
                }
                else if (which == 1)
                {
                    Intent intent = new Intent(UnitMgtCouponTypeListActivity.this, UnitMgtCouponTypePreviewActivity.class);
                    intent.putExtra("title", "选择");
                    // Missing start times go out as an empty string, which the preview replaces
                    // with its placeholder text.
                    intent.putExtra("startTime", type.startTime != null ? DateTimeUtils.formatDateByPattern(type.startTime, "M月d日") : "");
                    // endTime is left out when year, month and getDate() of both times match, so
                    // the preview then shows only the start.
                    if(type.startTime!=null && type.endTime!=null){
	                    // A coupon that starts and ends on the same calendar day sends no endTime,
	                    // so the preview shows a single date; different days give a start-end
	                    // range.
	                    if(!(type.startTime.getYear() == type.endTime.getYear()
	                            && type.startTime.getMonth() == type.endTime.getMonth()
	                            && type.startTime.getDate() == type.endTime.getDate())){
	                            intent.putExtra("endTime", type.endTime != null ? DateTimeUtils.formatDateByPattern(type.endTime, "M月d日") : "");
	                    }
                    }
                    intent.putExtra("content", type.detail);
                    intent.putExtra("faceValue", StringUtils.initDouble(type.faceValue));
                    intent.putExtra("limitAmount", type.limitAmount.toString());
                    // orderAmount is sent only when set; without it the preview shows its
                    // no-threshold text.
                    if(type != null && type.orderAmount != null){
                    	intent.putExtra("orderAmount", StringUtils.initDouble(type.orderAmount));
                    }
                    if(type != null && type.getId() != null){
                    	intent.putExtra("couponTypeId", type.getId());
                    }
                    if(type != null && type.mqUnit != null){
                    	// Passing the unit lets the preview skip its own fetch of the unit
                    	// profile.
                    	intent.putExtra("unit", type.mqUnit);
                    }
                    startActivity(intent);
                }
                else if (which == 2){
                    Intent intent = new Intent (UnitMgtCouponTypeListActivity.this, ClerkShareCouponWaysActivity.class);
                    intent.putExtra("couponType", type);
                    startActivity(intent);
                }
            }
        }).create();
        dialog.show();
        // Tapping outside the dialog dismisses it without opening anything.
        dialog.setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void onClick(View v)
    {
        // Creating a new type: the edit screen receives couponId 0.
        if (v == headerBar.btnHeaderRight1 || v == tvNoDataHint)
        {
            Intent intent = new Intent(this, UnitMgtCouponTypeEditActivity.class);
            intent.putExtra("couponId", 0L);
            startActivity(intent);
        }
        if (v == headerBar.btnHeaderRight2)
        {
            DialogUtils.showUserCouponList(this);
        }
    }
    
    
    /**
     * 获取优惠券类别列表
     * 
     * @param start
     */
    private void getCouponTypeList(final int start)
    {
        // The spinner is hidden at the start of the callback on both success and error.
        showLoading(R.string.system_loading);
        MqCouponTypeService.getCouponTypeListForManage(start, LIMIT, new QnServiceHandler<MqCouponType>()
        {
            @Override
            public void onComplete(QnServiceResult<MqCouponType> result)
            {
                hideLoading();
                footerView.hideLoading();
                // An empty errCode means success; any other code is handed to the base handler.
                if (result.errCode.equals(""))
                {
                    // Marks the cache fresh, so onResume will not reload again until it expires.
                    notifyCacheDataUpdated();
                    if (result.list != null && result.list.size() > 0)
                    {
                        lvList.setVisibility(View.VISIBLE);
                        tvNoDataHint.setVisibility(View.GONE);
                        // A first page clears the rows and installs a fresh adapter, so a reload
                        // starts from the top.
                        if (start == 0)
                        {
                            //清空列表
                            couponTypeList.clear();
                            //重新加载适配器
                            adapter = new CouponTypeListAdapter(UnitMgtCouponTypeListActivity.this, couponTypeList, listener, null, true);
                            lvList.setAdapter(adapter);
                        }
                        couponTypeList.addAll(couponTypeList.size(), result.list);
                        adapter.notifyDataSetChanged();
                    }
                    else if (start == 0)
                    {
                        lvList.setVisibility(View.GONE);
                        tvNoDataHint.setVisibility(View.VISIBLE);
                        tvNoDataHint.setText(R.string.unit_mgt_coupon_type_list_no_list_hint);
                        tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
                    }
                    
                    //没有FooterView时先添加
                    if (lvList.getFooterViewsCount() == 0)
                    {
                        lvList.addFooterView(footerView);
                        lvList.setAdapter(adapter);
                    }
                    //判断是否加载完成，完成则移出
                    if (result.list == null || result.list.size() < LIMIT)
                    {
                        lvList.removeFooterView(footerView);
                    }
                }
                else
                {
                    super.onComplete(result);
                }
            }
        });
    }
}
