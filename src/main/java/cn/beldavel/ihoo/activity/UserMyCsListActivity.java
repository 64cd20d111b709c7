/*
 * Shows the current user's customer-service clerks as a paged list. Rows are fetched LIMIT at a
 * time from MqClerkService and appended to one list that the adapter shares. initView builds the
 * "more" footer and requests the first page, and each tap on the footer requests the next page
 * starting at the current list size. Each reply decides whether the footer stays: a full page
 * keeps or adds it, a short or empty page removes it, and an empty first page shows the no-list
 * hint.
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
import cn.beldavel.ihoo.adapter.UserClerkLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户-我的客服-列表
 * 
 */
public class UserMyCsListActivity extends IHooActivity implements View.OnClickListener {

	/* 条目数量 */
	public static final int LIMIT = 20;

	/* 视图组件 */
	public TextView noListHint;
	/**
	 * Inflated once and reused; it is attached to the list only after a full page arrives, so a
	 * single short page never shows it.
	 */
	private RelativeLayout footerView; // 脚部更多布局
	private LinearLayout llLoading;
	private TextView tvMore;
	private ListView listView;

	/* 用户我的客服数据列表 */
	private List<MqClerk> list;
	/* 用户我的客服列表适配器 */
	private UserClerkLisAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_cs_list);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		listView = (ListView) this.findViewById(R.id.listView);
		noListHint = (TextView) this.findViewById(R.id.noListHint);

		// 初始化HeaderBar
		initHeaderBar();

		// Inflated with a null parent, so the size is set explicitly: full width and 46.66dp
		// converted to pixels.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		footerView.setOnClickListener(this);

		// The adapter holds this same list, so rows are only ever appended here and then announced
		// with notifyDataSetChanged.
		list = new ArrayList<MqClerk>();
		adapter = new UserClerkLisAdapter(this, list);
		listView.setAdapter(adapter);
		// 获取数据
		getData(0, LIMIT);
	}

	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的客服", null, null, null, false);
	}

	/**
	 * 获取数据
	 * 
	 * @param start
	 * @param limit
	 */
	private void getData(final int start, final int limit) {
		// Start 0 is the first page and gets the full-screen loading indicator; later pages show
		// the spinner inside the footer instead of its "more" text.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		noListHint.setVisibility(View.GONE);
		// A reply shorter than limit is the last page.
		MqClerkService.getUserCsList(start, limit, new QnServiceHandler<MqClerk>() {

			@Override
			public void onComplete(QnServiceResult<MqClerk> object) {
				// Both loading indicators are reset on every reply, success or error.
				hideLoading();

				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);

				// An empty errCode means success; any other code is passed to the base handler.
				if (object.errCode.equals("")) {
					if (object.list != null && object.list.size() > 0) {
						list.addAll(object.list);
						// With limit 20, a reply of 12 rows is the last page and the footer is
						// removed; a reply of 20 keeps the footer so another tap asks for start 40
						// after two pages.
						if (object.list.size() < limit) {
							listView.removeFooterView(footerView);
						} else {
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
								// The adapter is set again after the footer is added, so the list
								// is rebuilt with the footer attached.
								listView.setAdapter(adapter);
							}
						}
					} else {
						// Only an empty first page shows the hint; an empty later page just ends
						// paging.
						if (start == 0) {
							noListHint.setVisibility(View.VISIBLE);
						}
						listView.removeFooterView(footerView);
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(object);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			// The next offset is the number of rows already loaded.
			getData(list.size(), LIMIT);
		}
	}
}
