/*
 * Shows a list of units filtered by a chosen area and category, with the recommended units for
 * that filter first and then other units loaded page by page. `refreshRecommendUnitList` fetches
 * the recommended units and joins their ids into a comma-separated string. It then calls
 * `getUnitList(0)`, which requests units that leave out those ids. Later pages are requested by
 * scrolling to the bottom or tapping the footer. `unitList` holds the recommended units, the paged
 * units and one trailing null entry, and it is shared with the adapter. Selections from the area
 * and category popups feed back through the two listener callbacks and reload everything from the
 * start.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

public class MoreUnitListActivity extends IHooActivity implements View.OnClickListener,
		SelectAreaWindow.OnAreaSelectedListener, SelectCategoryWindow.OnCategorySelectedListener {

	private EditText etInput;
	private Button btnSearch;
	private RelativeLayout rlBack;
	private ListView lvList;
	private RelativeLayout rlArea;
	private RelativeLayout rlCategory;
	private LinearLayout llMenu;
	private ImageView ivArrowArea;
	private ImageView ivArrowCategory;
	private TextView tvArea;
	private TextView tvCategory;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;

	private SelectAreaWindow selectAreaWindow;
	private SelectCategoryWindow selectCategoryWindow;

	/**
	 * The area stays null until the first refresh fills it from the saved `INDEX_AREA_ID` setting.
	 * A null category means all categories.
	 */
	private Long homeUnitId = null;
	private MoArea moArea = null;
	private MqCategory mqCategory = null;

	/**
	 * Kept apart from `unitList` so that each reload from offset 0 can put these entries back at
	 * the head of the list, and so that they can be subtracted when working out the paging offset.
	 */
	private List<MqUnit> recommendUnitList = new ArrayList<MqUnit>();
	/**
	 * The recommended ids joined with commas, for example "5,9,12". `getUnitList` sends this
	 * string so the server leaves these units out of the paged results.
	 */
	private String recommendUnitIds = null;
	/**
	 * Backs the adapter directly, so every change must be followed by `notifyDataSetChanged`.
	 * After each successful page it ends with a single null entry.
	 */
	private List<MqUnit> unitList = new ArrayList<MqUnit>();
	private UnitListAdapter unitListAdapter;
	/**
	 * Page size. A page with fewer units than this is taken as the last one, and the footer is
	 * removed.
	 */
	private int limit = 10;
	/**
	 * Raised only by reloads from offset 0. Responses that carry an older value are ignored, so a
	 * page from a previous filter cannot be mixed into the new list.
	 */
	private int pageRequestSeq = 0;
	boolean loadSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_unit_list);

		initView();

		// The click listener passed to the adapter opens the create-unit dialog with the current
		// category id, or null when no category is chosen.
		unitListAdapter = new UnitListAdapter(this, unitList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCreateUnitDialog(MoreUnitListActivity.this,
						mqCategory == null ? null : mqCategory.getId());
			}
		});
		lvList.setAdapter(unitListAdapter);

		refreshRecommendUnitList(false);
	}

	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		lvList = (ListView) findViewById(R.id.lvList);
		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		ivArrowArea = (ImageView) findViewById(R.id.ivArrowArea);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvCategory = (TextView) findViewById(R.id.tvCategory);

		// The "more" footer is inflated once and then added to or removed from the list as paging
		// requires. Its fixed height is given in dp and converted to pixels.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more,
				null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);

		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		btnSearch.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlArea.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		etInput.setOnClickListener(this);
		footerView.setOnClickListener(this);

		// 监听滚动
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// One less than the last visible row position. The extra minus one skips the footer
			// row.
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check can only match while the footer is attached. For example, with a count
				// of 14 and the footer present, the last visible position 14 gives 13, which
				// matches. Without the footer, the bottom gives 12, so no page is requested once
				// the footer has been removed.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == unitListAdapter.getCount() - 1) {
					// 滚动到底部
					getUnitList(unitList.size() - 1 - recommendUnitList.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Up arrows show that no popup is open. `onClick` sets the down arrow while a popup is
		// shown.
		ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up_14);
		ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_up_14);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Open popups are closed on pause, and their dismiss listeners also reset the arrows.
		if (selectAreaWindow != null && selectAreaWindow.isShowing()) {
			selectAreaWindow.dismiss();
		}
		if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
			selectCategoryWindow.dismiss();
		}
		ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up_14);
		ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_up_14);
	}

	/** 加载推荐单位列表，然后加载其它单位 */
	private void refreshRecommendUnitList(boolean showAll) {

		// Only the first call reads the saved area setting. After that, `moArea` comes from the
		// area popup.
		if (moArea == null) {
			moArea = MoAreaService.getAreaById(SettingService
					.getLongSetting(IHooSettingItem.INDEX_AREA_ID));
		}
		if (moArea != null) {
			tvArea.setText(moArea.name);
		}
		if (mqCategory != null) {
			if (showAll) {
				tvCategory.setText("全部" + mqCategory.name);
			} else {
				tvCategory.setText(mqCategory.name);
			}
		} else {
			tvCategory.setText("全部类目");
		}

		showLoading(R.string.system_loading);

		// 所在地（ID 为 3524 时不按地区筛选）
		Long areaId = moArea == null || moArea.getId().equals(Long.valueOf(3524L))
				? null : moArea.getId();
		// 分类
		Long categoryId = mqCategory == null ? null : mqCategory.getId();
		// On success, the recommended units and the exclusion string are replaced, and the old
		// list is cleared before the first page is requested. On failure, the loading dialog is
		// hidden and the base handler deals with the error.
		MqUnitService.getRecommendUnitListByCategoryId(areaId, categoryId,
				new QnServiceHandler<MqUnit>() {
					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						if (result.errCode.equals("")) {
							loadSuccess = true;

							recommendUnitList.clear();
							if (result.list != null && result.list.size() != 0) {
								recommendUnitList.addAll(result.list);
							}

							StringBuffer buffer = new StringBuffer();
							for (MqUnit unit : recommendUnitList) {
								if (buffer.length() != 0)
									buffer.append(",");
								buffer.append(unit.getId());
							}
							recommendUnitIds = buffer.toString();

							// The list is emptied here, but the recommended units are added back
							// only when the first page arrives, so both appear together.
							unitList.clear();
							unitListAdapter.notifyDataSetChanged();
							getUnitList(0);// 加载首页数据
						} else {
							hideLoading();
							super.onComplete(result);
						}
					}
				});
	}

	/** 加载除推荐单位外的其它数据 */
	private void getUnitList(final int start) {
		// A page request is already running while the footer shows its loading state, so a second
		// 'more' request is dropped; a reload from offset 0 still runs.
		if (start != 0 && llLoading.getVisibility() == View.VISIBLE)
			return;
		// A reload starts a new request generation. Paging requests reuse the current one, so they
		// stay valid until the next reload.
		if (start == 0)
			pageRequestSeq++;
		final int seq = pageRequestSeq;

		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}
		Long areaId = moArea == null || moArea.getId().equals(Long.valueOf(3524L))
				? null : moArea.getId();
		Long categoryId = mqCategory == null ? null : mqCategory.getId();

		MqUnitService.getUnitList(null,
				areaId,// 所在地
				categoryId,// 分类
				null,
				null,
				false,
				recommendUnitIds,// 忽略列表（推荐单位）
				start,// 起始
				limit,// 分页大小
				null, null,
				new QnServiceHandler<MqUnit>() {
					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						// A response from an older generation is dropped before it can touch the
						// loading state or the list.
						if (seq != pageRequestSeq)
							return;
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							// For the first page, the list is rebuilt as the recommended units
							// followed by this page.
							if (start == 0) {
								unitList.clear();
								unitList.addAll(recommendUnitList);
							}
							// This removes the trailing null left by the previous page, so the
							// null entry always stays last and appears only once.
							if (unitList.size() > 0) {
								unitList.remove(null);
							}
							if (result.list != null && result.list.size() > 0) {
								unitList.addAll(result.list);
								// For example, with a limit of 10, a page of 7 removes the footer
								// and ends paging. A full page of 10 adds the footer back if it is
								// missing.
								if (result.list.size() < limit) {
									lvList.removeFooterView(footerView);
								} else if (lvList.getFooterViewsCount() == 0) {
									lvList.addFooterView(footerView);
									// The adapter is set again after the footer is added, so the
									// list wraps it together with the new footer.
									lvList.setAdapter(unitListAdapter);
								}
							} else {
								lvList.removeFooterView(footerView);
							}
							// The null entry is added after every successful load, including empty
							// ones. This is why the paging offset subtracts one.
							unitList.add(null);
							unitListAdapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == rlArea) {
			// 地区
			if (selectAreaWindow == null) {
				// The popup is created on first use, with a height taken from the list's measured
				// height.
				selectAreaWindow = new SelectAreaWindow(this, this, lvList.getMeasuredHeight(),
						1);
				selectAreaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up_14);
					}
				});
			}
			if (selectAreaWindow.isShowing()) {
				selectAreaWindow.dismiss();
			} else {
				// Only one popup is shown at a time. Opening the area popup closes the category
				// popup, and the category branch does the reverse.
				if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
					selectCategoryWindow.dismiss();
				}
				selectAreaWindow.showAsDropDown(llMenu, moArea, true, true, true);
				ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_down_14);
			}
		} else if (v == rlCategory) {
			// 单位分类
			if (selectCategoryWindow == null) {
				selectCategoryWindow = new SelectCategoryWindow(this, this,
						lvList.getMeasuredHeight(), 3,
						(byte) 1, (byte) 1);
				selectCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_up_14);
					}
				});
			}
			if (selectCategoryWindow.isShowing()) {
				selectCategoryWindow.dismiss();
			} else {
				if (selectAreaWindow != null && selectAreaWindow.isShowing()) {
					selectAreaWindow.dismiss();
				}
				selectCategoryWindow.showAsDropDown(llMenu, mqCategory != null ? mqCategory.getId()
						: null, null, true, true, true);
				ivArrowCategory.setImageResource(R.drawable.ic_arrow_orange_down_14);
			}
		} else if (v == etInput || v == btnSearch) {
			// The search screen opens with the current area and category. Both go as extras and
			// may be null.
			Intent intent = new Intent(this, MoreSearchUnitListActivity.class);
			intent.putExtra("moArea", moArea);
			intent.putExtra("mqCategory", mqCategory);
			startActivity(intent);
		} else if (v == rlBack) {
			finish();
		} else if (v == footerView) {
			// 点击更多
			getUnitList(unitList.size() - 1 - recommendUnitList.size());
		}
	}

	@Override
	public void onAreaSelected(MoArea moArea) {
		// Changing the area reloads from the start, which also starts a new request generation.
		this.moArea = moArea;
		tvArea.setText(moArea.name);
		refreshRecommendUnitList(false);
	}

	@Override
	public void onCategorySelected(MqCategory mqCategory, boolean showAll) {
		// `showAll` only changes the category label, which gets a "全部" prefix. The query uses the
		// category id either way.
		this.mqCategory = mqCategory;
		refreshRecommendUnitList(showAll);
	}

}
