/*
 * Shows hot clerks in pages of LIMIT items, using the current list size as the next offset. The
 * first page shows a full loading indicator; later pages show the footer's small spinner. The
 * "more" footer is added after a full page and removed after a short or empty page. Clicking it
 * loads the next page. An empty first page shows the no-data hint.
 */
package cn.beldavel.ihoo.activity;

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
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitClerkLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多首页->热门->人物
 */
public class MoreHusClerkListActivity extends IHooActivity implements View.OnClickListener {
	
	private ListView lvList;
	private UnitClerkLisAdapter adapter;	// 适配器
	
	private LinearLayout llLoading;
	private TextView tvMore;
	private RelativeLayout footerView;
	private TextView tvNoDataHint;
	
	/**
	 * The page size, and also the threshold for keeping the footer: a page with fewer items ends
	 * paging.
	 */
	public static final int LIMIT = 20;
	
	/**
	 * The adapter's backing list; pages are appended, so its size is the next offset.
	 */
	private List<MqClerk> list = new ArrayList<MqClerk>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		
		// 初始化View
		initView();
		
		// 获取热门人物列表
		getClerkList(0);
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		
		// 初始化Header
		initHeaderBar();
		
		tvNoDataHint.setText("暂无人物可以显示");
		
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		
		
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		
		// 添加点击事件
		footerView.setOnClickListener(this);
		
		// 初始化适配器
		adapter = new UnitClerkLisAdapter(this, list);
		// 绑定适配器
		lvList.setAdapter(adapter);
		lvList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化Header
	 */
	private void initHeaderBar() {
		// headerBar显示样式
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "风云人物", "热门", null, null, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取热门人物列表
	 * 
	 * @param offset
	 */
	private void getClerkList(final int offset) {
		// Offset 0 means the first page, which gets the full-screen loading indicator.
		if (offset == 0) {
			// 第一页显示加载大按钮
			showLoading(R.string.system_loading);
		} else {
			// 非第一页显示加载小按钮
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		// The hint is hidden before each request and shown again only when the first page is
		// empty.
		tvNoDataHint.setVisibility(View.GONE);
		
		MqClerkService.getHotUnitClerkList(offset, LIMIT, new QnServiceHandler<MqClerk>() {
			
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				// 隐藏加载大按钮
				hideLoading();
				// 隐藏加载小按钮显示正常按钮
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				
				// 根据返回码作出相应操作
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						// 如果获取到数据
						list.addAll(result.list);
						// For example, at offset 20 a response with 13 items is below 20, so the
						// footer is removed and paging stops.
						if (result.list.size() < LIMIT) {
							// 如果当前所需数量小于最大数量，移除底部更多
							lvList.removeFooterView(footerView);
						} else if (lvList.getFooterViewsCount() == 0) {
							// 如果存在底部更多的个数小于1，则添加底部更多
							lvList.addFooterView(footerView);
							// The adapter is set again after adding the footer so the footer is
							// included in the list.
							lvList.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} else {
						// 如果没有返回获取到的数据
						if (offset == 0) {
							// An empty later page only removes the footer; items already shown
							// stay visible.
							tvNoDataHint.setVisibility(View.VISIBLE);
						}
						lvList.removeFooterView(footerView);
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == footerView) {
			// After two full pages the list holds 40 items, so the next request uses offset 40.
			this.getClerkList(list.size());
		}
	}
}
