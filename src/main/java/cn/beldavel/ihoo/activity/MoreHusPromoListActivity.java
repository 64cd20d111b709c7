/*
 * Shows a paged list of hot promotions fetched from MqPromoService, 20 at a time. onCreate reads
 * an optional "title" extra, and initView builds the list with a tappable footer and requests the
 * first page. Each footer click asks for the next page, starting at the current list size. Each
 * page is appended to the list that the adapter displays, and the footer is removed once a page
 * comes back shorter than LIMIT. Long-pressing a row opens a dialog that leads to that promotion's
 * unit home.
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
import cn.beldavel.ihoo.adapter.UnitPromoAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.util.ArrayList;
import java.util.List;

public class MoreHusPromoListActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Page size sent with every request, and compared with each page's length to decide whether
	 * more pages may exist.
	 */
	public static final int LIMIT = 20;
	private ListView lvList;
	private TextView tvNoDataHint;
	private String title;
	private List<MqPromo> list;
	private UnitPromoAdapter adapter;
	private RelativeLayout footerView;
	
	private TextView tvMore;
	private LinearLayout llLoading;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_list);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
		}
		initView();
	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		initHeaderBar();
		// Falls back to a default word when no "title" extra was passed, so the hint never
		// contains "null".
		tvNoDataHint.setText("暂无" + (title == null ? "活动" : title));
		
		// Inflated without a parent so it can be added to and removed from the list later; its
		// height is converted from dip to pixels.
		footerView =(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(lp);
		
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		
		footerView.setOnClickListener(this);
		
		list = new ArrayList<MqPromo>();
		// The adapter holds this same list instance, so appending to it and calling
		// notifyDataSetChanged is enough to show new rows; the long-click listener field is
		// already set because field initializers run before onCreate.
		adapter = new UnitPromoAdapter(this, list, getResources().getString(R.string.user_fus_promo_list_title1), listener, null, true);
		lvList.setAdapter(adapter);
		lvList.setVisibility(View.VISIBLE);
		
		getData(0, LIMIT);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "活动", "热门", null, null, false);
	}

	protected void onResume() {
		super.onResume();
	}

	private void getData(final int start, final int limit) {
		// The first page shows a screen-wide loading dialog; later pages show a spinner inside the
		// footer instead.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		tvNoDataHint.setVisibility(View.GONE);
		MqPromoService.getHotUnitPromoList(start, limit, new QnServiceHandler<MqPromo>() {
			@Override
			public void onComplete(QnServiceResult<MqPromo> result) {
				hideLoading();
				llLoading.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				// An empty errCode means success; any other code goes to the base handler.
				if (result.errCode.equals("")) {
					if (result.list != null && result.list.size() > 0) {
						list.addAll(result.list);
						// With LIMIT 20, a page of 13 removes the footer because nothing more is
						// expected, while a page of 20 adds it if it is not already there.
						if (result.list.size() < limit) {
							lvList.removeFooterView(footerView);
						} else if(lvList.getFooterViewsCount()==0){
							lvList.addFooterView(footerView);
							// The adapter is set again after addFooterView so the list re-wraps it
							// and the newly added footer is shown.
							lvList.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty page shows the hint only when it is the first page; the footer
						// is removed in either case.
						if (start == 0) {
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

	View.OnLongClickListener listener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			String[] items = new String[] { getString(R.string.dialog_select_enter_into_unit) };
			AlertDialog dialog = new AlertDialog.Builder(MoreHusPromoListActivity.this).setTitle("选择").setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the promotion stored on the long-pressed row view under
							// R.id.tag_object.
							MqPromo promo = (MqPromo) v.getTag(R.id.tag_object);
							DialogUtils.showUnitHome(MoreHusPromoListActivity.this, promo.unitId);
						}

					}).create();
			dialog.show();

			return true;
		}

	};
	
	@Override
	public void onClick(View v) {
		// The next page starts at the number of rows already loaded; for example, after two full
		// pages start is 40.
		if(v == footerView){
			getData(list.size(), LIMIT);
		}else if(v == headerBar.btnHeaderRight1){
			DialogUtils.showMoreUnit(MoreHusPromoListActivity.this);
		}
	}

}
