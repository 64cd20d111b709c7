/*
 * Shows a paged list of clerks from the shops the user follows, fetched through MqClerkService 20
 * at a time. onCreate requests the first page at offset 0 with a full-screen loader. A "more"
 * footer asks for the next page at an offset equal to the number of clerks already loaded. Each
 * page's results are appended to the list shared with UnitClerkLisAdapter. Tapping the empty-list
 * hint closes this screen and switches the main activity to its home tab.
 */
package cn.beldavel.ihoo.activity;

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
import cn.beldavel.ihoo.adapter.UnitClerkLisAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.List;

public class UserFusClerkListActivity extends IHooActivity implements
		View.OnClickListener {
	
	/**
	 * Page size; a page with fewer than this many items is taken as the last one.
	 */
	public static final int LIMIT = 20;

	private ListView lvList;
	private LinearLayout llLoading;
	private RelativeLayout footerView;
	private TextView tvMore;
	private TextView tvNoDataHint;
	private UnitClerkLisAdapter adapter;
	/**
	 * The list is shared with the adapter, so appending to it and calling notifyDataSetChanged
	 * updates the view.
	 */
	private List<MqClerk> list;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);

		list = new ArrayList<MqClerk>();
		
		initView();
		getClerkList(0);
	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		tvNoDataHint.setOnClickListener(this);

		initHeaderBar();

		tvNoDataHint.setText("关注魅店，掌控动态");
		tvNoDataHint.setTextColor(getResources().getColor(
				R.color.list_no_content));

		// The footer is built here but is only added to the list once a full page arrives.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		footerView.setOnClickListener(this);

		adapter = new UnitClerkLisAdapter(this, list);
		lvList.setAdapter(adapter);

		lvList.setVisibility(View.VISIBLE);

	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "风云人物",
				"关注的魅店", null, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取关注魅店的店员列表数据
	 */
	private void getClerkList(final int start) {
		// The first page uses the full-screen loader; later pages show the spinner inside the
		// footer and hide its "more" text.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		tvNoDataHint.setVisibility(View.GONE);
		
		MqClerkService.getUserFavUnitClerkList(start, LIMIT, new QnServiceHandler<MqClerk>() {
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				hideLoading();
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);

				// An empty errCode means success; errors go to the base handler's onComplete.
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						list.addAll(result.list);

						// With LIMIT 20, a page of 7 removes the footer, while a page of 20 adds
						// it if absent. A third request then starts at offset 40.
						if (result.list.size() < LIMIT) {
							lvList.removeFooterView(footerView);
						} else {
							if (lvList.getFooterViewsCount() == 0) {
								lvList.addFooterView(footerView);
								// The adapter is set again after adding the footer so the list is
								// wrapped with it; on older Android versions a footer added after
								// setAdapter is otherwise not shown.
								lvList.setAdapter(adapter);
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						// The hint only appears when the very first page is empty; an empty later
						// page just drops the footer.
						if (start == 0) {
							tvNoDataHint.setVisibility(View.VISIBLE);
						}
						lvList.removeFooterView(footerView);
					}
				} else {
					super.onComplete(result);
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			// The next offset is the count already loaded, so it stays in step with the pages
			// appended so far.
			getClerkList(list.size());
		} else if (v == tvNoDataHint) {
			finish();
			// Relies on the static mainActivity being set; it switches the main tab before
			// MainActivity is brought up again.
			IHooActivity.mainActivity
					.changeMainTab(
							"menu_tabs_more_home",
							R.id.main_radio_more_home);
			this.startActivity(new Intent(this, MainActivity.class));
		}
	}
}
