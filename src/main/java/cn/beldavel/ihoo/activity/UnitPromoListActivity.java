/*
 * Shows a paged list of promotions for one unit, fetched from MqPromoService twenty at a time.
 * onCreate reads the intent extras, then initView builds the list with a tap-to-load-more footer
 * and requests the first page. Each response either replaces the shared list behind the adapter
 * (offset 0) or appends to it, and the footer stays only while full pages keep arriving. The
 * header's more button opens a dialog whose optional second item flips includeAll and reloads from
 * the start.
 */
package cn.beldavel.ihoo.activity;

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
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitPromoAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.util.ArrayList;
import java.util.List;

public class UnitPromoListActivity extends IHooActivity implements
		View.OnClickListener {

	/**
	 * Page size; a response shorter than this is taken as the last page.
	 */
	public static final int LIMIT = 20;

	private String title;
	private Long unitId;
	/**
	 * Sent with every request and flipped by the dialog item; it starts true whatever the intent
	 * says.
	 */
	private boolean includeAll = true;

	private TextView noListHint;

	private ListView listView;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;

	private UnitPromoAdapter adapter;
	private List<MqPromo> list;
	/**
	 * Taken from the "includeAll" extra; it decides whether the dialog offers the toggle item and
	 * is handed to the adapter.
	 */
	private Boolean hasCludeAll = false;
	private String unitName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_promo_list);
		Intent i = getIntent();
		if (i != null) {
			title = i.getStringExtra("title");
			// Falls back to 0 when the extra is absent.
			unitId = i.getLongExtra("unitId", 0);
			hasCludeAll = i.getBooleanExtra("includeAll", false);
			if (i.hasExtra("unitName")) {
				unitName = i.getStringExtra("unitName");
			}
		}
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		noListHint = (TextView) findViewById(R.id.noListHint);

		initHeaderBar();
		noListHint.setText("暂无魅店活动");

		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);

		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		footerView.setOnClickListener(this);

		list = new ArrayList<MqPromo>();
		adapter = new UnitPromoAdapter(this, list, title, null, unitName,
				hasCludeAll);
		listView.setAdapter(adapter);

		getData(0, LIMIT);
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title,
				StringUtils.stringIsNotEmpty(unitName) ? unitName : "", null,
				null, true);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * start is the offset into the server list; offset 0 shows the full-screen loader and clears
	 * the list on success, while later offsets show the spinner inside the footer.
	 */
	private void getData(final int start, final int limit) {
		if (start == 0)
			showLoading(R.string.system_loading);
		else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		noListHint.setVisibility(View.GONE);

		MqPromoService.getPromoList(unitId, includeAll, start, limit,
				new QnServiceHandler<MqPromo>() {

					@Override
					public void onComplete(QnServiceResult<MqPromo> result) {

						hideLoading();

						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);

						// An empty errCode means success; any other code goes to the handler's
						// default reporting.
						if (result.errCode.equals("")) {
							if (start == 0)
								list.clear();

							if (result.list != null && result.list.size() > 0) {

								list.addAll(result.list);
								// With 20 requested and 7 returned, the footer is removed and no
								// more pages can be asked for; a full page re-adds the footer if
								// it is missing and sets the adapter again so the list shows it.
								if (result.list.size() < limit)
									listView.removeFooterView(footerView);
								else if (listView.getFooterViewsCount() == 0) {
									listView.addFooterView(footerView);
									listView.setAdapter(adapter);
								}

								adapter.notifyDataSetChanged();
							} else {
								// An empty first page shows the hint, while an empty later page
								// only drops the footer.
								if (start == 0) {
									noListHint.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								}
								listView.removeFooterView(footerView);
							}
						} else
							super.onComplete(result);
					}
				});
	}

	private void showDialog() {
		// The array holds one item, or two when the toggle is offered.
		IDialogItem[] items = new IDialogItem[hasCludeAll ? 2 : 1];
		items[0] = new DialogItemChat(this, unitId);
		if (hasCludeAll) {
			items[1] = new IDialogItem() {

				@Override
				public void onClick(DialogInterface dialog) {
					// Flipping the mode reloads from offset 0, and getTitle reads the new value
					// the next time the dialog is built.
					includeAll = !includeAll;
					getData(0, LIMIT);
				}

				@Override
				public String getTitle() {
					return includeAll ? getString(R.string.dialog_select_see_unit_promo)
							: getString(R.string.dialog_select_see_all_unit_promo);
				}

				@Override
				public void getTitleSize() {

				}
			};
		}
		DialogUtils.showMoreDialog(this, items);

	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			// The next offset equals the number already loaded, so after 40 items this requests
			// items 40 to 59.
			getData(list.size(), LIMIT);
		} else if (v == headerBar.btnHeaderRight1) {
			// unitId and unitName are read again from the intent here rather than from the fields.
			DialogUtils.showMemberTypeListDialog(
					this,
					getIntent().getLongExtra("unitId", 0),
					getIntent().getStringExtra("unitName"));
		}

	}
}
