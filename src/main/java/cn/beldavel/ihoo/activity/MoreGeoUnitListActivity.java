/*
 * Lists units near the user's position within a chosen distance, optionally limited to one
 * category, and loads more pages as the user scrolls. onCreate picks a starting area from the
 * intent, the last known location, the home unit's area or a fixed area id, in that order of
 * precedence. It then shows the menu labels and loads the first page. The distance and category
 * popups, and location success, each reset the list through getData(0). Scrolling to the bottom
 * appends pages. The activity listens to IHooLocationService only while resumed, and it reflects
 * retry, failure and start events in the header subtitle.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.listener.ILocationReceiveListener;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihoo.view.SelectGeoDistanceWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreGeoUnitListActivity extends IHooActivity implements View.OnClickListener, SelectCategoryWindow.OnCategorySelectedListener,
		SelectGeoDistanceWindow.OnGeoDistanceSelectedListener, ILocationReceiveListener {
	private LinearLayout llMenu;
	private RelativeLayout rlDistance;
	private TextView tvDistance;
	private ImageView ivArrowDistance;
	private ListView lvList;
	private List<MqUnit> list;
	private UnitListAdapter adapter;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;
	private int limit = 10;
	private TextView noListHint;
	private QnLocation qnLocation;
	/**
	 * Search radius in metres; it is converted to kilometres for the request.
	 */
	private Integer distance;
	private SelectGeoDistanceWindow selectGeoDistanceWindow;
	private RelativeLayout rlCategory;
	private SelectCategoryWindow selectCategoryWindow;
	private TextView tvCategory;
	private ImageView ivArrowCategory;
	private MoArea moArea;
	/**
	 * Null means every category. When a category is set, a trailing null entry is kept in the
	 * list.
	 */
	private MqCategory mqCategory = null;
	/**
	 * Set while an appending request is in flight so repeated idle scroll events do not fire
	 * duplicate page loads.
	 */
	private boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_geo_unit_list);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("moArea")) {
				moArea = (MoArea) intent.getSerializableExtra("moArea");
			}
		}
		// Starting radius is 200000 m, which refreshMenu shows as the over-10-km label.
		distance = 200000;
		// This local shadows the field of the same name; the field is only filled by getData(0).
		QnLocation qnLocation = IHooApplication.appContext.getLastPositionLocation();
		// Without a cached position the location service is started, and a later onPositionSuccess
		// reloads the list.
		if (qnLocation == null) {
			// 启动定位服务
			IHooLocationService.start();
		} else {
			headerBar.setSubTitleText("我在" + qnLocation.location);
			moArea = MoAreaService.getAreaByLocation(qnLocation);
		}
		// When neither the intent nor the location gives an area, the home unit's area is tried,
		// then a fixed area id, so getData can read moArea.getId().
		if (moArea == null) {
			MqUnit unit = getHomeUnit();
			if (unit != null) {
				if (unit.areaId != null) {
					moArea = MoAreaService.getAreaById(unit.areaId);
				}
			}
			if (moArea == null) {
				moArea = MoAreaService.getAreaById(3524l);
			}
		}
		list = new ArrayList<MqUnit>();
		// Clicks coming from the adapter open the create-unit dialog without a preset.
		adapter = new UnitListAdapter(this, list, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showCreateUnitDialog(MoreGeoUnitListActivity.this,null);
			}
		});
		lvList.setAdapter(adapter);
		refreshMenu();
		getData(0);

	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		rlDistance = (RelativeLayout) findViewById(R.id.rlDistance);
		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		ivArrowDistance = (ImageView) findViewById(R.id.ivArrowDistance);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);

		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(lp);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		initHeaderBar();

		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last item visible and no load
				// is running. If the trailing null is present it is skipped in the offset. For
				// example, 10 units plus null gives start 10; 10 units alone also gives 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1 && !loadingMore) {
					getData(list.contains(null) ? list.size() - 1 : list.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// index of the last visible item, not counting the footer
				lastItemIndex = firstVisibleItem + visibleItemCount - 2;
			}
		});
		rlDistance.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
	}

	private void initHeaderBar() {
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_PCD_TLD_M);
		headerBar.setMainTitleText(R.string.more_geo_show_list_nearby);
		headerBar.tvHeaderTitleLD.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.text_size_eq_16px));
		headerBar.ivPicBar.setImageResource(R.drawable.ic_location_small);
		// The header's more button opens the dialog that can restart location.
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == footerView) {
			getData(list.size());
		} else if (view == rlDistance) {
			if (selectGeoDistanceWindow == null) {
				selectGeoDistanceWindow = new SelectGeoDistanceWindow(this, this, lvList.getMeasuredHeight(), 2);
				selectGeoDistanceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						ivArrowDistance.setImageResource(R.drawable.ic_arrow_blue_up);
					}
				});
			}
			if (selectGeoDistanceWindow.isShowing()) {
				selectGeoDistanceWindow.dismiss();
			} else {
				// Opening one popup first dismisses the other, so at most one menu is shown.
				if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
					selectCategoryWindow.dismiss();
				}
				// The popup receives the current radius so it can mark the active choice.
				selectGeoDistanceWindow.showAsDropDown(llMenu, distance);
				ivArrowDistance.setImageResource(R.drawable.ic_arrow_blue_down);
			}
		} else if (view == rlCategory) {
			if (selectCategoryWindow == null) {
				selectCategoryWindow = new SelectCategoryWindow(this, this, lvList.getMeasuredHeight(),
						3, (byte) 1, (byte) 1);
				selectCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						ivArrowCategory.setImageResource(R.drawable.ic_arrow_blue_up);
					}
				});
			}
			if (selectCategoryWindow.isShowing()) {
				selectCategoryWindow.dismiss();
			} else {
				if (selectGeoDistanceWindow != null && selectGeoDistanceWindow.isShowing()) {
					selectGeoDistanceWindow.dismiss();
				}
				// The current category id, or null for all, is passed so the popup can mark it.
				selectCategoryWindow.showAsDropDown(llMenu, mqCategory == null ? null : mqCategory.getId());
				ivArrowCategory.setImageResource(R.drawable.ic_arrow_blue_down);
			}
		}
	}

	private void refreshMenu() {
		// Example: 200000 shows the over-10-km label, while 5000 shows as 5000 metres.
		if (distance > 10000) {
			tvDistance.setText("大于10公里");
		} else {
			tvDistance.setText(distance + "米");
		}
		if (mqCategory == null) {
			tvCategory.setText("全部");
		} else {
			tvCategory.setText(mqCategory.name);
		}
	}

	@Override
	public void onGeoDistanceSelected(String distanceStr, int distance) {
		// Any new radius or category restarts paging from offset 0.
		this.distance = distance;
		refreshMenu();
		getData(0);

	}

	@Override
	public void onCategorySelected(MqCategory mqCategory, boolean manyUnit) {
		this.mqCategory = mqCategory;
		refreshMenu();
		getData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 定位
		IHooLocationService.addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Open popups are dismissed before the activity leaves the foreground.
		if (selectGeoDistanceWindow != null && selectGeoDistanceWindow.isShowing()) {
			selectGeoDistanceWindow.dismiss();
		}
		if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
			selectCategoryWindow.dismiss();
		}
		// 删除定位监听
		IHooLocationService.removeListenner(this);
	}

	private void getData(final int start) {
		if (start == 0) {
			showLoading(R.string.system_loading);
			// A refresh re-reads the last position from the application context, so reloads after
			// a location fix use the new coordinates.
			qnLocation = IHooApplication.appContext.getLastPositionLocation();
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
			loadingMore = true;
		}
		// The category is captured at request time so the callback decides about the null entry
		// with the same category the query used.
		final Long categoryId = mqCategory == null?null:mqCategory.getId();
		noListHint.setVisibility(View.GONE);
		// The radius is sent in kilometres (200000 m becomes 200.0). Fixed coordinates are used
		// when no position is known.
		MqUnitService.getNearUnitList(null, ((double) distance / 1000d), moArea.getId(), categoryId,
				qnLocation != null ? qnLocation.lon : 121.489122d,
				qnLocation != null ? qnLocation.lat : 31.292193d, start, limit, new QnServiceHandler<MqUnit>() {

					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						hideLoading();
						// Only appending calls set the flag, so only they clear it; this happens
						// before the error branch too.
						if (start != 0) {
							loadingMore = false;
						}
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							if (start == 0) {
								list.clear();
							} else {
								if (list.size() > 0) {
									// remove(null) drops the first null, which is the trailing
									// entry left by the previous page.
									list.remove(null);
								}
							}
							if (result.list != null && result.list.size() > 0) {
								list.addAll(result.list);
								// A page shorter than the limit removes the footer and stops
								// further page growth from the footer's side.
								if (result.list.size() < limit) {
									lvList.removeFooterView(footerView);
								} else {
									if (lvList.getFooterViewsCount() == 0) {
										lvList.addFooterView(footerView);
										// The adapter is set again after adding the footer so the
										// ListView shows it.
										lvList.setAdapter(adapter);
									}
								}
								// The null entry is only appended when a category is selected;
								// with all categories the list holds units only.
								if(categoryId != null){
									list.add(null);
								}
								adapter.notifyDataSetChanged();
							} else {
								// An empty first page shows the hint only when no category is
								// chosen. With a category, the list holds just the null entry
								// instead.
								if (start == 0) {
									if(categoryId != null){
										list.add(null);
									}else{
										noListHint.setVisibility(View.VISIBLE);
									}
								} else {
									if(categoryId != null){
										list.add(null);
									}
								}
								adapter.notifyDataSetChanged();
								lvList.removeFooterView(footerView);
							}
						} else {
							// Errors go to the base handler's default handling.
							super.onComplete(result);
						}
					}
				});
	}

	public void showMoreDialog() {
		// The dialog has one option, which restarts location; the adapter below supplies its title
		// row with an empty subtitle.
		String[] items = {getResources().getString(R.string.dialog_select_refresh_location)};
		List<HashMap<String, String>> mapItems = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		for (int i = 0; i < items.length; i++) {
			map = new HashMap<String, String>();
			map.put("title", items[i]);
			map.put("subTitle", "");
			mapItems.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mapItems, R.layout.common_list_alert_row, new String[] {"title",
				"subTitle"}, new int[] {R.id.tvTitle, R.id.tvSubTitle});
		ListView lv = null;
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing option 0 restarts the location service; the resulting onPositionSuccess
				// refreshes the list.
				switch (which) {
					case 0 :
						// 启动定位服务
						IHooLocationService.start();
						break;
				}
			}
		}).create();
		ad.show();
		// Adapter要在setContentView()或show()后调用
		lv = ad.getListView();
		lv.setAdapter(adapter);
		ad.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

	}

	@Override
	public void onFixPosition(String code) {
	}

	@Override
	public void onRetryPosition(int retryTimes, int maxTimes, int action) {
		// Only the subtitle changes; the retry counts and action are not used.
		headerBar.setSubTitleText(R.string.location_retry);
	}

	@Override
	public void onPositionFailure(String errorMsg) {
		headerBar.setSubTitleText(R.string.location_positionFail);
	}

	@Override
	public void onPositionSuccess(QnLocation qnLocation) {
		headerBar.setSubTitleText("我在" + qnLocation.location);
		MoArea area = MoAreaService.getAreaByLocation(qnLocation);
		// If the position maps to no area, the previous area is kept. The list is reloaded either
		// way with the new coordinates.
		if (area != null) {
			moArea = area;
		}
		getData(0);
	}

	@Override
	public void onChangeGeoStatus() {
	}

	@Override
	public void onStartPosition() {
		headerBar.setSubTitleText(R.string.location_locationing);
	}
}
