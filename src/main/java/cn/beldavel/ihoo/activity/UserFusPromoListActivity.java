/*
 * Shows a paged list of promotions from the shops the user follows, loaded 20 at a time through
 * MqPromoService into a list shared with UnitPromoAdapter. initView builds the "more" footer and
 * adapter, then requests offset 0. Each footer tap requests the next page at an offset equal to
 * the count already loaded. Long-pressing a row opens a two-item dialog: follow the promotion, or
 * open its shop's home page. Both the empty-list hint and the header's more-button dialog close
 * this screen and switch the main activity to its home tab.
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
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitPromoAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注魅店的活动列表页面
 */
public class UserFusPromoListActivity extends IHooActivity implements
		View.OnClickListener {

	/**
	 * Page size; a page with fewer than this many items is taken as the last.
	 */
	public static final int LIMIT = 20;

	private ListView lvList;
	private LinearLayout llLoading;
	private RelativeLayout footerView;
	private TextView tvMore;
	private TextView tvNoDataHint;
	private UnitPromoAdapter adapter;

	private List<MqPromo> list;

	/**
	 * Read from the "title" extra but not used by the code below.
	 */
	private String title;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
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
		tvNoDataHint.setOnClickListener(this);

		initHeaderBar();

		tvNoDataHint.setText("关注魅店，掌控动态");
		tvNoDataHint.setTextColor(getResources().getColor(
				R.color.list_no_content));

		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		footerView.setOnClickListener(this);

		// The list is created before the adapter so both share the same instance, which getData
		// appends to.
		list = new ArrayList<MqPromo>();
		// The long-click listener is passed to the adapter; the listener expects each row view to
		// carry its MqPromo under R.id.tag_object.
		adapter = new UnitPromoAdapter(this, list, getResources().getString(R.string.user_fus_promo_list_title1), listener, null, true);
		lvList.setAdapter(adapter);

		lvList.setVisibility(View.VISIBLE);
		// The first page is requested once per creation; onResume does not reload.
		getData(0, LIMIT);
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "活动",
				"关注的魅店", null, null, false);
		// The header's more button opens showDialog, whose single item leads to the home tab.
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

	View.OnLongClickListener listener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			// The promotion is read from the long-pressed view's tag.
			final MqPromo promo = (MqPromo) v.getTag(R.id.tag_object);

			String[] items;
			// 活动所属魅店是否为默认魅店
			if (promo.unitId.equals(SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID))) {
				items = new String[] { getString(R.string.dialog_select_follow_unit_promo), getString(R.string.dialog_select_enter_into_unit)};
			} else {
				items = new String[] { getString(R.string.dialog_select_follow_unit_promo), getString(R.string.dialog_select_enter_into_unit) };
			}
			new AlertDialog.Builder(UserFusPromoListActivity.this).setTitle("选择")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 follows the promotion through addFavorite with type 5 and the
							// promotion's id. Success shows a toast and marks the cached
							// USER_FAV_TOPIC_LIST as changed; errors go to the base handler.
							if (which == 0) {
								MoUserFavoriteService
										.addFavorite(5, ((MqPromo)v.getTag(R.id.tag_object)).getId(), new QnServiceHandler<MoUserFavorite>() {
													@Override
													public void onComplete(
															QnServiceResult<MoUserFavorite> result) {
														if (result.errCode
																.equals("")) {
															ViewUtils.showToast(R.string.unit_home_add_favorite_success);
															CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_TOPIC_LIST);
														} else {
															super.onComplete(result);
														}
													}
												});
							} else if (which == 1) {// 跳转至魅店
								// Item 1 opens the home page of the shop that owns the promotion.
								DialogUtils.showUnitHome(UserFusPromoListActivity.this, promo.unitId);
							}
						}
					}).create().show();

			// Returning true consumes the long press, so no normal click follows.
			return true;
		}
	};

	private void showDialog() {
		String[] items = { getString(R.string.dialog_select_follow_unit_more) };

		// Any choice in this one-item dialog finishes this screen, switches the main activity to
		// the home tab and brings MainActivity forward.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UserFusPromoListActivity.this.finish();
						IHooActivity.mainActivity.changeMainTab(
								"menu_tabs_more_home",
								R.id.main_radio_more_home);
						Intent intent = new Intent(UserFusPromoListActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}).create();
		dialog.show();
		// Set after show, so touching outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 获取数据
	 */
	private void getData(final int start, final int limit) {
		// The first page uses the full-screen loader; later pages show the footer's spinner and
		// hide its "more" text.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		tvNoDataHint.setVisibility(View.GONE);

		MqPromoService.getUserFavoriteUnitPromoList(start, limit,
				new QnServiceHandler<MqPromo>() {
					@Override
					public void onComplete(QnServiceResult<MqPromo> result) {
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);

						// An empty errCode means success; other codes go to the base handler's
						// onComplete.
						if (result.errCode.equals("")) {
							if (result.list != null && result.list.size() > 0) {
								list.addAll(result.list);

								// With a limit of 20, a page of 12 removes the footer, while a
								// page of 20 adds it if absent and re-sets the adapter so the
								// footer shows.
								if (result.list.size() < limit) {
									lvList.removeFooterView(footerView);
								} else {
									if (lvList.getFooterViewsCount() == 0) {
										lvList.addFooterView(footerView);
										lvList.setAdapter(adapter);
									}
								}

								adapter.notifyDataSetChanged();
							} else {
								// The hint only appears when the first page comes back empty.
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
			// The offset equals the number already loaded; after two full pages it is 40.
			getData(list.size(), LIMIT);
		} else if (v == tvNoDataHint) {
			finish();
			// Uses the static mainActivity to switch to the home tab before starting MainActivity.
			IHooActivity.mainActivity
					.changeMainTab(
							"menu_tabs_more_home",
							R.id.main_radio_more_home);
			this.startActivity(new Intent(this, MainActivity.class));
		}
	}

}
