/*
 * Shows a two-column paged grid of goods for a unit, or for a tag and area when no unit is given,
 * filtered by category and price range. onCreate checks the intent extras, builds the price
 * options from the "goodsPriceLevel" app setting, applies any initial price level, then builds the
 * views and loads the first page. The category popup fetches the category list on first use and
 * collects the selectable ids together with their ancestors. Choosing a category or a price range
 * updates mCategory or min/max and reloads from offset 0. Opening either popup dismisses the
 * other, and further pages are requested by the grid's get-more callback at offset list.size().
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.GoodsListAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreGridView;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihoo.view.SelectSimpleWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnitSlaveGoodsListActivity extends IHooActivity implements
		View.OnClickListener, SelectCategoryWindow.OnCategorySelectedListener,
		SelectSimpleWindow.OnSimple1LineSelectedListener {
	/**
	 * Page size; a page of exactly this size keeps the load-more footer.
	 */
	private static final int LIMIT = 10;

	private PullToRefreshAndMoreGridView gvList;
	private TextView tvNoDataHint;
	private Button btnToTop;

	private GoodsListAdapter adapter;
	private List<MqGoods> list = new ArrayList<MqGoods>();
	/**
	 * Stays null until the first category fetch succeeds; onClick uses null to decide whether to
	 * fetch.
	 */
	private Set<Long> selectableCategoryIds;
	/**
	 * Parallel to priceRangeList: index 0 is the no-limit label, and index i+1 names the i-th pair
	 * from the setting.
	 */
	private String[] priceRangeNames;
	/**
	 * Holds "min,max" strings, with null at index 0 for no limit; priceLevel indexes into it.
	 */
	private ArrayList<String> priceRangeList = new ArrayList<String>();
	private SelectSimpleWindow choiceWindow;
	private SelectCategoryWindow categoryWindow;

	private RelativeLayout rlCategory;
	private TextView tvCategory;
	private ImageView ivArrowCategory;

	private RelativeLayout rlChoice;
	private TextView tvChoice;
	private ImageView ivArrowChoice;

	private Long unitId;
	private Long areaId;
	private Long tagId;
	private String itemCode;
	/**
	 * Null means all categories; getMenuId also treats an id of 0 as no filter.
	 */
	private MqCategory mCategory;
	private String priceRange;
	private Double max;
	private Double min;
	private String priceRangeName;
	private boolean includeSelf;
	/**
	 * Index into priceRangeList; the default of 1000 means no level was passed.
	 */
	private Integer priceLevel;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the detail for the goods stored in the clicked view's tag_object tag.
			MqGoods mqGoods = (MqGoods) v.getTag(R.id.tag_object);
			Long goodId = mqGoods.getId();
			DialogUtils.showGoodsDetail(UnitSlaveGoodsListActivity.this, goodId,
					null, null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_slave_goods_list);

		// unitId is 0 when the extra is absent, while tagId and areaId stay null unless passed.
		unitId = getIntent().getLongExtra("unitId", 0);
		if (getIntent().hasExtra("tagId"))
			tagId = getIntent().getLongExtra("tagId", 0);
		if (getIntent().hasExtra("areaId"))
			areaId = getIntent().getLongExtra("areaId", 0);

		// without a unit both tag and area are required
		if (unitId == 0l && (tagId == null || tagId == 0l || areaId == null || areaId == 0l))
			finish();
		else {
			// Must run before the priceLevel lookup because it fills priceRangeList.
			initGoodsPriceLevel();

			if (getIntent().hasExtra("min"))
				min = getIntent().getDoubleExtra("min", 0);

			if (getIntent().hasExtra("max"))
				max = getIntent().getDoubleExtra("max", 0);
			priceLevel = getIntent().getIntExtra("priceLevel", 1000);
			// With the setting "0,100,100,500" the list is [null, "0,100", "100,500"], so
			// priceLevel 2 sets min 100 and max 500, overriding any min/max extras.
			if (!priceLevel.equals(1000) && priceRangeList != null
					&& priceRangeList.size() > 0
					&& priceLevel < priceRangeList.size()) {
				String priceRange = priceRangeList.get(priceLevel);
				initMinMax(priceRange);
			}
			includeSelf = getIntent().getBooleanExtra("includeSelf", true);
			if (getIntent().hasExtra("itemCode"))
				itemCode = getIntent().getStringExtra("itemCode");
			initView();
			getGoodsList(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		headerBar.refreshUserCartSize();
	}

	private void initView() {
		gvList = (PullToRefreshAndMoreGridView) findViewById(R.id.gvList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		btnToTop = (Button) findViewById(R.id.btnToTop);

		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);

		rlChoice = (RelativeLayout) findViewById(R.id.rlChoice);
		tvChoice = (TextView) findViewById(R.id.tvChoice);
		ivArrowChoice = (ImageView) findViewById(R.id.ivArrowChoice);

		initHeaderBar();

		btnToTop.setVisibility(View.GONE);
		btnToTop.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		rlChoice.setOnClickListener(this);

		// Two columns: each one is half the window width minus 1.66dp.
		gvList.setColumnWidth(CommonUIUtils.getWindowWidth(this) / 2
				- ViewUtils.dip2px(1.66f));
		gvList.setVerticalSpacing(ViewUtils.dip2px(3.0f));
		gvList.setHorizontalSpacing(ViewUtils.dip2px(3.0f));
		adapter = new GoodsListAdapter(this, list, listener, null, true);
		gvList.setAdapter(adapter);

		gvList.setOnGetMoreListener(new PullToRefreshAndMoreGridView.OnGetMoreListener() {
			@Override
			public void onScrollShowTopButton(boolean canShow, GridView gridView) {
			}

			@Override
			public void onGetMore() {
				getGoodsList(list.size());
			}
		});

		// Sets the starting labels: "全部类目" while no category is chosen, and a price label derived
		// from min/max.
		refreshMenu(false);
		refreshPriceRange();

	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				getIntent().hasExtra("title") ? getIntent().getStringExtra(
						"title") : "魅店商品", getIntent()
						.getStringExtra("unitName"), null, null, false);
		headerBar.showUserCart(headerBar.btnHeaderRight1);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	public void refreshUserCartSize() {
		headerBar.refreshUserCartSize();
	}

	/**
	 * Turns a "min,max" string such as "100,500" into min 100 and max 500, with an empty part
	 * giving null; an empty range sets both bounds to 0.
	 */
	private void initPriceRange() {
		if (StringUtils.stringIsNotEmpty(priceRange)) {
			String[] price = priceRange.split(",");
			min = StringUtils.stringIsNotEmpty(price[0]) ? Double
					.valueOf(price[0]) : null;
			max = StringUtils.stringIsNotEmpty(price[1]) ? Double
					.valueOf(price[1]) : null;
		} else
			min = max = 0d;
	}

	private Long getMenuId() {
		return (mCategory != null && mCategory.getId() != 0 ? mCategory.getId()
				: null);
	}

	/**
	 * Every call shows the full-screen loader, including for later pages; LoadCompleted ends the
	 * grid's own loading state.
	 */
	private void getGoodsList(final int start) {
		Long menuId = getMenuId();
		showLoading(R.string.system_loading);

		MqGoodsService.getGoodsList(null, false, unitId, includeSelf, null,
				menuId, null, start, LIMIT, min, max, itemCode, tagId, areaId,
				new QnServiceHandler<MqGoods>() {
					@Override
					public void onComplete(QnServiceResult<MqGoods> result) {

						hideLoading();
						gvList.LoadCompleted();

						if (result.errCode.equals("")) {
							// The list is cleared only when results arrive; an empty first page
							// hides the grid and shows the hint instead.
							if (result.list != null && result.list.size() > 0) {
								if (start == 0)
									list.clear();

								list.addAll(list.size(), result.list);

								gvList.setVisibility(View.VISIBLE);
								tvNoDataHint.setVisibility(View.GONE);

								// A page of exactly 10 items shows the footer, while 6 items hide
								// it.
								if (result.list.size() == LIMIT)
									gvList.showFootView();
								else
									gvList.hideFootView();

								adapter.notifyDataSetChanged();

								if (start == 0) {
									// Posted so the selection is applied after the grid lays out
									// the new data.
									gvList.post(new Runnable() {
										public void run() {
											gvList.setSelection(1);
										}
									});
								}
							} else {
								if (start == 0) {
									gvList.setVisibility(View.GONE);
									tvNoDataHint.setVisibility(View.VISIBLE);
									tvNoDataHint.setText("暂无商品");
								} else {
									// An empty later page only hides the footer and shows a toast.
									ViewUtils.showToast("暂无更多商品");
									gvList.hideFootView();
								}
							}
						} else
							super.onComplete(result);
					}
				});
	}

	private void getGoodsCategoryList() {
		// On success the popup opens even when no categories come back, with the id set left as it
		// was.
		MqCategoryService.getGoodsCategoryList(null, null, unitId, null, false,
				null, new QnServiceHandler<MqCategory>() {

					@Override
					public void onComplete(QnServiceResult<MqCategory> result) {
						if (result.errCode.equals("")) {
							if (result.list != null && result.list.size() > 0) {
								initSelectableCategoryIds(result.list);
							}
							showSelectCategoryWindow();
						} else
							super.onComplete(result);
					}
				});
	}

	private void initSelectableCategoryIds(List<MqCategory> unitList) {
		// The existing set is reused, so ids from repeated fetches add up.
		if (selectableCategoryIds == null)
			selectableCategoryIds = new HashSet<Long>();
		for (MqCategory mqCategory : unitList)
			getCategoryById(mqCategory.getId());
	}

	// adds the category and all of its ancestors
	private void getCategoryById(Long mqCategoryId) {
		MqCategory category = MqCategoryService.getCategoryByNameId(
				MqCategoryService.TYPE_GOODS, mqCategoryId, null);
		if (category != null) {
			selectableCategoryIds.add(category.getId());
		}
		// Climbs parentId links until a category is not found or has no parent: leaf 12 under root
		// 3 adds 12, then 3.
		if (category != null && category.parentId != null)
			getCategoryById(category.parentId);
	}

	/**
	 * showAll puts "全部" in front of the chosen category's name.
	 */
	private void refreshMenu(boolean showAll) {
		if (mCategory == null)
			tvCategory.setText("全部类目");
		else {
			if (showAll)
				tvCategory.setText("全部" + mCategory.name);
			else
				tvCategory.setText(mCategory.name);
		}
	}

	/**
	 * The label is derived from min/max only while no name is set; a name chosen in the popup is
	 * kept as it is.
	 */
	private void refreshPriceRange() {
		if (StringUtils.stringIsEmpty(priceRangeName))
			priceRangeName = CommonUIUtils.initPriceRangeName(min, max);
		tvChoice.setText(priceRangeName);
	}

	/**
	 * Unlike initPriceRange, this leaves min and max untouched for an empty string and sets only
	 * the parts present.
	 */
	private void initMinMax(String priceRange) {
		if (StringUtils.stringIsNotEmpty(priceRange)) {
			String[] price = priceRange.split(",");
			if (price.length > 0)
				min = Double.valueOf(price[0]);
			if (price.length > 1)
				max = Double.valueOf(price[1]);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnToTop) {
			gvList.setSelection(0);
		} else if (v == rlCategory) {
			// The first tap fetches categories and the callback opens the popup; later taps open
			// it at once.
			if (selectableCategoryIds == null)
				getGoodsCategoryList();
			else
				showSelectCategoryWindow();
		} else if (v == rlChoice)
			showPriceRangeWindow();
		else if (v == headerBar.btnHeaderRight1) {
			// Admin clerks and other clerks each get a toast, and only users without a clerk
			// record see the cart.
			if (MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.level
					.equals(MqClerkService.LEVEL_ADMIN))
				ViewUtils.showToast("请切换顾客身份查看购物车！");
			else if (MoUserService.getCurrentUser().mqClerk != null)
				ViewUtils.showToast("请注册顾客账号查看购物车！");
			else
				DialogUtils.showUserCart(this);
		}

	}

	private void showSelectCategoryWindow() {
		// Created once on first use; dismissing it resets the arrow icon.
		if (categoryWindow == null) {
			categoryWindow = new SelectCategoryWindow(
					this,
					this,
					CommonUIUtils.getWindowHeight(this) - ViewUtils.dip2px(200),
					1,
					(byte) 2, (byte) 2);
			categoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivArrowCategory
							.setImageResource(R.drawable.ic_arrow_up_red_s);
				}
			});
		}
		// A tap on an open popup closes it.
		if (categoryWindow.isShowing())
			categoryWindow.dismiss();
		else {
			if (choiceWindow != null && choiceWindow.isShowing())
				choiceWindow.dismiss();
			categoryWindow.showAsDropDown(rlCategory, mCategory != null ? mCategory.getId() : null,
					selectableCategoryIds, true, true,true);
			ivArrowCategory.setImageResource(R.drawable.ic_arrow_down_red_s);
		}

	}

	private void showPriceRangeWindow() {
		if (choiceWindow == null) {
			// The popup height comes from the grid's measured height when it is first opened.
			choiceWindow = new SelectSimpleWindow(this, priceRangeNames,
					priceRangeList, this, gvList.getMeasuredHeight(), 3);
			choiceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivArrowChoice.setImageResource(R.drawable.ic_arrow_orange_up_14);
				}
			});
		}
		
		if (choiceWindow.isShowing())
			choiceWindow.dismiss();
		else {
			if (categoryWindow != null && categoryWindow.isShowing())
				categoryWindow.dismiss();
			// The current name is passed so the popup can mark the active range.
			choiceWindow.showAsDropDown(rlChoice, null, priceRangeName,false);
			ivArrowChoice.setImageResource(R.drawable.ic_arrow_orange_down_14);
		}
	}

	/**
	 * Reads the setting as a flat list of lower,upper pairs, and the loop runs length/2 times, so
	 * an odd trailing value is ignored: "0,100,100,500,500" gives three names and [null, "0,100",
	 * "100,500"].
	 */
	private void initGoodsPriceLevel() {
		String priceLevel = SettingService.getAppParamSetting("goodsPriceLevel");
		// the first entry stands for no price limit
		priceRangeList.add(null);
		if (StringUtils.stringIsNotEmpty(priceLevel)) {
			String[] priceArr = priceLevel.split(",");
			priceRangeNames = new String[priceArr.length / 2 + 1];
			for (int i = 0; i < priceArr.length / 2; i++) {
				priceRangeNames[i + 1] = CommonUIUtils.initPriceRangeName(Double
						.valueOf(priceArr[i * 2]),
						(i * 2 + 1) < priceArr.length ? Double
								.valueOf(priceArr[i * 2 + 1]) : 0);
				priceRangeList.add(priceArr[i * 2] + ","
						+ ((i * 2 + 1) < priceArr.length ? priceArr[i * 2 + 1]
								: "0"));
			}
		}else{
			priceRangeNames = new String[1];
		}
		// Index 0 always gets the no-limit label built from null bounds.
		priceRangeNames[0] = CommonUIUtils.initPriceRangeName(null, null);
	}

	@Override
	public void onCategorySelected(MqCategory category, boolean isAllUnit) {
		this.mCategory = category;
		refreshMenu(isAllUnit);
		getGoodsList(0);

	}

	@Override
	public void onSimpleSelected(Object choice, String name) {
		// choice is the entry from priceRangeList; an empty choice sets both bounds to 0 in
		// initPriceRange before the reload.
		priceRange = (String) choice;
		priceRangeName = name;
		initPriceRange();
		refreshPriceRange();
		getGoodsList(0);
	}

}
