/*
 * Shows a paged list of intro content entries for the item id passed in the intent, with a publish
 * button in the header. onResume rebuilds the list and adapter and fetches the first LIMIT
 * entries. The footer's "more" text calls getData again, using the number of entries already
 * loaded as the offset, and the results are appended. The footer stays attached only while full
 * pages come back. An empty first page shows a tappable hint. Both the hint and the publish button
 * open the edit screen with the same item id and title.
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
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtIntroAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.service.MqIntroService;

import java.util.ArrayList;
import java.util.List;

public class UnitMgtIntroListActivity extends IHooActivity implements View.OnClickListener {
	
	private ListView listView;
	public TextView tvNoContent;
	private UnitMgtIntroAdapter adapter;
	private List<MqIntroContent> list;
	private LinearLayout llLoading;
	private RelativeLayout footerView;
	private TextView tvMore;
	/**
	 * Defaults to 0 when the intent has no "itemId" extra; it is passed unchanged to the service
	 * and to the edit screen.
	 */
	private long itemId;
	/**
	 * May be null; the adapter, header and edit intent then fall back to "新闻".
	 */
	private String title;
	
	/**
	 * Page size for every request; a page shorter than this marks the end of the list.
	 */
	public static final int LIMIT = 20;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_intro_list);
		itemId = this.getIntent().getLongExtra("itemId", 0);
		title = this.getIntent().getStringExtra("title");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recreating the list and adapter on every resume drops loaded entries, so returning from
		// the edit screen reloads from offset 0.
		list = new ArrayList<MqIntroContent>();
		adapter = new UnitMgtIntroAdapter(this, list, (title == null) ? "新闻" : title);
		listView.setAdapter(adapter);
		getData(0, LIMIT);
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		initHeaderBar();
		tvNoContent.setOnClickListener(this);
		// Inflated once but not attached here; it is added only after a full page arrives in
		// getData.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
    	// Fixed footer height of 46.66dp, converted to pixels.
    	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
    	footerView.setLayoutParams(params);
    	llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
    	tvMore = (TextView) footerView.findViewById(R.id.tvMore);
    	tvMore.setOnClickListener(this);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				StringUtils.stringIsNotEmpty(title) ? title : "新闻", MoUserService.getCurrentUser().mqClerk != null ? MoUserService
						.getCurrentUser().mqClerk.unitName : "", R.drawable.btn_publish_m,
				null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_publish_m);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	private void getData(int start, final int limit) {
		// Offset 0 uses the full-screen loading dialog; later pages show the spinner inside the
		// footer and hide the "more" text so it can't be tapped twice.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		MqIntroService.getIntroContentListForManage(itemId, start, limit, new QnServiceHandler<MqIntroContent>() {
			@Override
			public void onComplete(QnServiceResult<MqIntroContent> result) {
				// Both loading indicators and the hint are cleared before the result is inspected,
				// so none stays visible on any outcome.
				hideLoading();
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				tvNoContent.setVisibility(View.GONE);
				// An empty errCode means success; any other code goes to the handler's default
				// onComplete.
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						list.addAll(result.list);
						// With LIMIT 20, a page of 12 removes the footer and ends paging, while a
						// page of 20 keeps it so the next tap requests offset list.size().
						if (result.list.size() < limit) {
							listView.removeFooterView(footerView);
						} else {
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
								// Resetting the adapter after adding the footer lets the list pick
								// up the footer it has just added.
								listView.setAdapter(adapter);
							}
						}
						adapter.notifyDataSetChanged();
					}
					else {
						// An empty page with no entries loaded shows a hint in the clickable colour.
						// Tapping it opens the edit screen.
						if (list.isEmpty()) {
							tvNoContent.setVisibility(View.VISIBLE);
						}
						tvNoContent.setText(ViewUtils.getStringByResID(R.string.unit_mgt_intro_hint, title, title));
						tvNoContent.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
						listView.removeFooterView(footerView);
					}
				}
				else {
					super.onComplete(result);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v == tvMore) {
			// The offset is the count already shown, so with 40 entries loaded the next request
			// starts at 40.
			getData(list.size(), LIMIT);
		} else if(v == headerBar.btnHeaderRight1 || v == tvNoContent) {
    		Intent intent = new Intent();
    		intent.setClass(UnitMgtIntroListActivity.this, UnitMgtIntroEditActivity.class);
    		intent.putExtra("itemId", itemId);
    		intent.putExtra("title", (title == null) ? "新闻" : title);
    		startActivity(intent);
    	}
	}
}
