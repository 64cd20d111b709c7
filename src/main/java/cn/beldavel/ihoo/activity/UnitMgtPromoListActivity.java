/*
 * Shows a unit's promos in a paged list for management and lets the user open the promo edit
 * screen. onCreate reads the title and unit id. onResume resets the list and adapter and loads the
 * first page. getData fetches a page from MqPromoService and appends it. A footer with a more
 * button asks for the next page, and the footer is removed once a page comes back short or empty.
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
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtPromoAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠管理-优惠列表
 * 
 * @Package cn.beldavel.ihoo.activity
 * 
 */
public class UnitMgtPromoListActivity extends IHooActivity implements View.OnClickListener
{
	/**
	 * Page size for every request; a reply shorter than this is treated as the last page.
	 */
	public static final int LIMIT = 20;
	private ListView listView;
	private LinearLayout llLoading;
	/**
	 * Backing list shared with the adapter; onResume replaces both, so the list only grows within
	 * one resume.
	 */
	private List<MqPromo> list;
	private UnitMgtPromoAdapter adapter;
	/**
	 * Inflated once in initView but attached to listView only when a full page arrives.
	 */
	private RelativeLayout footerView;
	private TextView tvMore;
	public TextView tvNoContent;
	private String title;
	private long unitId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_promo_list);
		title = getIntent().getStringExtra("title");
		unitId = getIntent().getLongExtra("unitId", 0);
		// A missing or zero unitId extra falls back to the current clerk's unit.
		if (unitId == 0)
			unitId = MoUserService.getCurrentClerk().unitId;
		initView();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume starts again from an empty list and page 0, so coming back from the edit
		// screen reloads the promos instead of appending them again.
		list = new ArrayList<MqPromo>();
		adapter = new UnitMgtPromoAdapter(this, list);
		listView.setAdapter(adapter);
		getData(0, LIMIT);
	}

	private void initView()
	{
		listView = (ListView) findViewById(R.id.listView);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);

		initHeaderBar();

		tvNoContent.setOnClickListener(this);

		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		// The footer gets AbsListView layout params because the ListView is its parent; the height
		// is 46.66dp converted to pixels.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);

		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		tvMore.setOnClickListener(this);
	}

	private void initHeaderBar()
	{
		// Falls back to the title 活动 when no title extra was given; the subtitle is the current
		// clerk's unit name.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, ((title == null) ? "活动" : title), MoUserService
				.getCurrentUser().mqClerk.unitName, R.drawable.btn_publish_m, null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_publish_m);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * 获取优惠列表
	 * 
	 * @param lastId
	 * @param limit
	 */
	private void getData(final int lastId, final int limit)
	{
		// The first page uses the screen-wide loading indicator; later pages swap the more button
		// for the footer's spinner.
		if (lastId == 0)
			showLoading(R.string.system_loading);
		else
		{
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		MqPromoService.getPromoListForManage(unitId, lastId, limit, new QnServiceHandler<MqPromo>()
		{
			@Override
			public void onComplete(QnServiceResult<MqPromo> result)
			{
				// Both indicators are reset on every reply, since either one may have been shown.
				hideLoading();

				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				tvNoContent.setVisibility(View.GONE);

				if (result.errCode.equals(""))
				{
					if (result.list != null && result.list.size() > 0)
					{
						list.addAll(result.list);
						// Example with LIMIT 20: a first page of 20 rows adds the footer; tapping
						// more sends lastId 20, and a reply of 7 rows (7 < 20) removes the footer,
						// leaving 27 promos shown.
						if (result.list.size() < limit)
							listView.removeFooterView(footerView);
						else if (listView.getFooterViewsCount() == 0)
						{
							listView.addFooterView(footerView);
							// setAdapter runs again after addFooterView so the ListView picks up
							// the footer around the current adapter.
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						// An answer with no rows shows the no-content view when the list holds no
						// promos. Tapping that view opens the edit screen.
						if (list.isEmpty())
							tvNoContent.setVisibility(View.VISIBLE);
						listView.removeFooterView(footerView);
					}
				}
				else
				{
					// A non-empty errCode goes to the base QnServiceHandler handling, and the list
					// keeps what it had.
					super.onComplete(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v == tvMore)
			getData(list.size(), LIMIT);
		else if (v == headerBar.btnHeaderRight1 || v == tvNoContent)
		{
			Intent intent = new Intent();
			intent.setClass(this, UnitMgtPromoEditActivity.class);
			startActivity(intent);
		}
	}
}
