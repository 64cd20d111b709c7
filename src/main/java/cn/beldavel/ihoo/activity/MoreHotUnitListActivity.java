/*
 * Loads the hot unit list once on creation and shows it through UnitListAdapter in a simple list
 * layout. A "more" footer is inflated and given a click listener. The header's more button opens a
 * chooser that starts the hot status, hot promo or hot clerk activity.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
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
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多首页->热门->人物
 */
public class MoreHotUnitListActivity extends IHooActivity implements View.OnClickListener {
	
	private RelativeLayout rlLayout;
	private ListView lvList;
	private UnitListAdapter adapter;	// 适配器
	
	private LinearLayout llLoading;
	private TextView tvMore;
	private RelativeLayout footerView;
	private TextView tvNoDataHint;
	
	public static final int LIMIT = 20;
	
	/**
	 * Shared with the adapter; responses are appended to it.
	 */
	private List<MqUnit> list = new ArrayList<MqUnit>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		
		// 初始化View
		initView();
		
		// 获取热门人物列表
		getHotUnitList();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		rlLayout = (RelativeLayout) findViewById(R.id.rlLayout);
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) this.findViewById(R.id.tvNoDataHint);
		
		lvList.setVisibility(View.VISIBLE);
		
		// 初始化Header
		initHeaderBar();
		
		tvNoDataHint.setText("暂无人物可以显示");
		
		// The footer's click listener is this activity, whose onClick does nothing.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		// The footer row fills the list's width and is 46.66 dp high.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		
		
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		
		// 添加点击事件
		footerView.setOnClickListener(this);
		
		// 初始化适配器
		adapter = new UnitListAdapter(this, list, null);
		// 绑定适配器
		lvList.setAdapter(adapter);
		lvList.setDivider(null);
		
		// The background color is set on the root layout.
		rlLayout.setBackgroundColor(getResources().getColor(R.color.bgcolor_float));
	}
	
	/**
	 * 初始化Header
	 */
	private void initHeaderBar() {
		// headerBar显示样式
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.more_hot_title), null, null, null,true);
		
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
	}
	
	/**
	 * 展示更多弹出框
	 * 
	 */
	public void showMoreDialog() {
		// The choice's position in this array is the index that arrives as which.
		final String[] choices = { getResources().getString(R.string.dialog_select_hot_status), getResources().getString(R.string.dialog_select_hot_promo), getResources().getString(R.string.dialog_select_hot_clerk) };
		
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(choices, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choices are matched by their text rather than their index, so reordering the
				// array keeps each target.
				if (choices[which].equals(getResources().getString(R.string.dialog_select_hot_promo))) {
					// 热门促销
					Intent intent = new Intent(MoreHotUnitListActivity.this, MoreHusPromoListActivity.class);
					MoreHotUnitListActivity.this.startActivity(intent);
				} else if (choices[which].equals(getResources().getString(R.string.dialog_select_hot_status))) {
					// 热门状态
					Intent intent = new Intent(MoreHotUnitListActivity.this, MoreHusStatusListActivity.class);
					MoreHotUnitListActivity.this.startActivity(intent);
				} else if (choices[which].equals(getResources().getString(R.string.dialog_select_hot_clerk))) {
					// 热门人物
					Intent intent = new Intent(MoreHotUnitListActivity.this, MoreHusClerkListActivity.class);
					MoreHotUnitListActivity.this.startActivity(intent);
				}
			}
		}).create();
		
		dialog.show();
		// Tapping outside the dialog closes it.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 获取热门人物列表
	 */
	private void getHotUnitList() {
		MqUnitService.getHotUnitList(new QnServiceHandler<MqUnit>() {
			
			@Override
			public void onComplete(QnServiceResult<MqUnit> result) {
				// 根据返回码作出相应操作
				if (result.errCode.equals("")) {
					// An empty or null list leaves the adapter unchanged, and the no-data hint is
					// not shown here.
					if (result.list != null && result.list.size() > 0) {
						// 如果获取到数据
						list.addAll(result.list);
						adapter.notifyDataSetChanged();
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {}
}
