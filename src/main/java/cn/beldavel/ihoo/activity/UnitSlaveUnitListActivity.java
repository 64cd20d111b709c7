/*
 * Shows a paged list of the units linked to the unit whose id arrives in the "unitId" extra,
 * filtered by area and by category through two drop-down windows. onCreate reads the extras, binds
 * the adapter to the shared `list`, and calls refreshUnitList, which sets the filter labels and
 * loads from offset 0 through getData. The first time each drop-down is opened it fetches its
 * selectable ids from the server, then calls itself again to show the window. A pick in either
 * window comes back through onAreaSelected or onCategorySelected, which store the filter and
 * reload from offset 0. Tapping the footer loads the next page; the header's more button and the
 * empty-list hint lead to chat or join requests.
 */
package cn.beldavel.ihoo.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 加盟魅店列表
 * 
 */
public class UnitSlaveUnitListActivity extends IHooActivity implements
		View.OnClickListener, SelectAreaWindow.OnAreaSelectedListener,
		SelectCategoryWindow.OnCategorySelectedListener {
	/**
	 * Current filters; null means no filter, and refreshMenu then shows the default "中国" and
	 * "全部类目" labels.
	 */
	private MoArea moArea = null;
	private MqCategory mqCategory = null;
	/**
	 * Stay null until the first successful server load, and each show method uses that null to
	 * decide whether to fetch. Once filled, they also hold every ancestor id of each returned
	 * item, collected by initArea and initCategory.
	 */
	private Set<Long> selectableCategoryIds = null;
	private Set<Long> selectableAreaIds = null;

	// 控件
	private ListView lvList;

	private RelativeLayout rlArea;// 地区按钮
	private RelativeLayout rlCategory;// 类目按钮

	private LinearLayout llMenu;// 菜单背景

	private ImageView ivArrowArea;// 地区标签箭头
	private ImageView ivArrowCategory;// 品类标签箭头

	private TextView tvArea;// 地区文字
	private TextView tvCategory;// 品类文字

	private TextView noListHint;// 空列表提示

	// 列表
	private UnitListAdapter unitListAdapter;
	private List<MqUnit> list;// 魅店列表
	/**
	 * Page size sent to the server; a page shorter than this tells getData there are no more
	 * pages.
	 */
	private int limit = 10;
	private RelativeLayout footerView;// 底部页脚
	private LinearLayout llLoading;// 加载进度
	private TextView tvMore;// 加载更多

	// 弹出列表 - 地区
	private SelectAreaWindow selectAreaWindow;// 选择区域对话框
	// 弹出列表 - 品类
	private SelectCategoryWindow selectCategoryWindow;// 选择品类对话框

	/**
	 * Taken from the intent; a value of 0 closes the activity in onCreate.
	 */
	private Long unitId;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_slave_unit_list);

		Intent intent = getIntent();
		if (intent != null) {
			// A default of 0 means a missing extra leads to the finish() check below.
			unitId = intent.getLongExtra("unitId", 0);
			name = intent.getStringExtra("name");
		}

		// The return after finish() keeps initView and the first request from running for a screen
		// that is closing.
		if (unitId == 0) {
			finish();
			return;
		}
		initView();

		// 拼装List
		list = new ArrayList<MqUnit>();
		// The adapter wraps the same list instance that getData clears and fills, so
		// notifyDataSetChanged is enough to show new pages.
		unitListAdapter = new UnitListAdapter(this, list, null);
		lvList.setAdapter(unitListAdapter);

		// 刷新魅店列表
		refreshUnitList();
	}

	/**
	 * 初始化页面
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);

		noListHint = (TextView) findViewById(R.id.noListHint);

		rlArea = (RelativeLayout) findViewById(R.id.rlArea);

		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);

		llMenu = (LinearLayout) findViewById(R.id.llMenu);

		ivArrowArea = (ImageView) findViewById(R.id.ivArrowArea);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvCategory = (TextView) findViewById(R.id.tvCategory);

		// 初始化header
		initHeaderBar();

		// The footer is inflated with no parent, so its layout params, a full-width row 46.66dp
		// high converted to pixels, are set explicitly.
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_more, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(46.66f));
		footerView.setLayoutParams(params);

		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		// 初始化控件绑定事件
		footerView.setOnClickListener(UnitSlaveUnitListActivity.this);

		rlArea.setOnClickListener(this);
		rlCategory.setOnClickListener(this);

		// When the current user's clerk belongs to this very unit, the empty hint is plain text
		// only. Otherwise it is styled as clickable and starts the join flow in onClick.
		if(MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.unitId.equals(unitId)){
			noListHint.setText(R.string.unit_slave_unit_list_no_content_my_unit);
			noListHint.setTextColor(getResources().getColor(R.color.list_no_content));
		}else{
			noListHint.setText(R.string.unit_slave_unit_list_no_content);
			noListHint.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
			noListHint.setOnClickListener(this);
		}
	}

	/**
	 * 初始化HeaderBar
	 */
	private void initHeaderBar() {

		// A "title" extra replaces the default title, and the unit name from the intent is the
		// subtitle.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				getIntent().hasExtra("title") ? getIntent()
						.getStringExtra("title") : "加盟魅店", name, null, null,
				false);

		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * 刷新菜单
	 * 
	 * @param showAllText
	 */
	private void refreshMenu(boolean showAllText) {
		// showAllText is true only when the category window reports an all-selected pick; the
		// label then reads "全部" plus the category name.
		if (moArea == null) {
			tvArea.setText("中国");
		} else {
			tvArea.setText(moArea.name);
		}

		if (mqCategory == null) {
			tvCategory.setText("全部类目");
		} else {
			if (showAllText) {
				tvCategory.setText("全部" + mqCategory.name);
			} else {
				tvCategory.setText(mqCategory.name);
			}
		}
	}

	/**
	 * 刷新魅店列表
	 */
	private void refreshUnitList() {
		refreshMenu(false);
		getData(0);
	}

	/**
	 * Builds the header's more menu with two items: a chat item for this unit and a join request
	 * item. The join item shows only an alert when the "noUnitHost" extra is true, and sends no
	 * request in that case.
	 */
	private void showDialog() {
		List<IDialogItem> dialogItem = new ArrayList<IDialogItem>();

		dialogItem.add(new DialogItemChat(UnitSlaveUnitListActivity.this,
				unitId));
		dialogItem.add(new IDialogItem() {

			@Override
			public String getTitle() {
				return getString(R.string.dialog_apply_join_other);
			}

			@Override
			public void onClick(DialogInterface dialog) {
				if (getIntent().getBooleanExtra("noUnitHost", false)) {
					// 如果没有魅店东
					ViewUtils.alert("申请加盟到该魅店", R.string.unit_home_no_unit_host,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					return;
				}
				DialogUtils.requestJoinUnit(UnitSlaveUnitListActivity.this,
						unitId);

			}

			@Override
			public void getTitleSize() {

			}

		});

		DialogUtils.showMoreDialog(UnitSlaveUnitListActivity.this,
				dialogItem.toArray(new IDialogItem[dialogItem.size()]));
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v == rlArea) {
			showSelectAreaWindow();
		} else if (v == rlCategory) {
			showSelectCategoryWindow();
		} else if (v == footerView) {
			// The next page starts at the current list size: after two full pages of 10, start is
			// 20.
			getData(list.size());
		}else if (v == noListHint){
			// With no unit host, the alert's button opens UnitProfileActivity for this unit with
			// showDialog set. Otherwise a join request is sent directly.
			if (getIntent().getBooleanExtra("noUnitHost", false)) {
				// 如果没有魅店东
				ViewUtils.alert("申请加盟", R.string.unit_home_no_unit_host,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(UnitSlaveUnitListActivity.this,
										UnitProfileActivity.class);
								intent.putExtra("id",unitId);
								intent.putExtra("showDialog",true);
								startActivity(intent);
								
							}
						});
				return;
			}
			
			DialogUtils.requestJoinUnit(UnitSlaveUnitListActivity.this,unitId);
		}
	}

	/**
	 * 显示地区选择对话框
	 */
	private void showSelectAreaWindow() {
		// On the first call the area ids are fetched, the set is built, and the method calls
		// itself; the set is now non-null, so the second pass shows the window. If the request
		// fails, the set stays null and the next tap tries again.
		if (selectableAreaIds == null) {
			showLoading(R.string.system_waiting);
			MoAreaService.getUnitAreaList(null, null, unitId, null, false,
					null, new QnServiceHandler<MoArea>() {
						@Override
						public void onComplete(QnServiceResult<MoArea> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								selectableAreaIds = new HashSet<Long>();
								if (result.list != null && result.list.size() > 0) {
									for (MoArea area : result.list) {
										initArea(area.getId());
									}
								}
								// A fixed area id is added to the selectable set alongside the
								// fetched ones.
								selectableAreaIds.add(3524L);
								showSelectAreaWindow();
							} else {
								super.onComplete(result);
							}
						}
					});
		} else {
			if (selectAreaWindow == null) {
				// The window is created once, lazily; its height comes from the list's measured
				// height at the moment of creation.
				selectAreaWindow = new SelectAreaWindow(this, this,
						lvList.getMeasuredHeight(), 1);
				selectAreaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivArrowArea
								.setImageResource(R.drawable.ic_arrow_blue_up_14);
					}
				});
			}
			// A second tap closes the open window. Opening it first closes the category window, so
			// only one drop-down shows at a time, and the arrow flips until onDismiss flips it
			// back.
			if (selectAreaWindow.isShowing()) {
				selectAreaWindow.dismiss();
			} else {
				if (selectCategoryWindow != null
						&& selectCategoryWindow.isShowing()) {
					selectCategoryWindow.dismiss();
				}
				selectAreaWindow.showAsDropDown(llMenu, moArea,
						selectableAreaIds, true, true, true);
				ivArrowArea
						.setImageResource(R.drawable.ic_arrow_blue_down_14);
			}
		}
	}

	/**
	 * 递归初始化地区
	 * 
	 * @param id
	 */
	private void initArea(Long id) {
		// Walks up the parent chain, adding each id, so the parents of a selectable area can be
		// picked too; a district, its city and its province would all be added. The walk stops at
		// an area that cannot be found or one with no parentId.
		MoArea area = MoAreaService.getAreaById(id);
		if (area == null) {
			return;
		}

		selectableAreaIds.add(area.getId());
		if (area.parentId != null) {
			initArea(area.parentId);
		}
	}

	/**
	 * 显示品类选择对话框
	 */
	private void showSelectCategoryWindow() {
		// Uses the same fetch-once-then-call-itself flow as showSelectAreaWindow, and likewise
		// retries after a failure because the set stays null.
		if (selectableCategoryIds == null) {
			showLoading(R.string.system_waiting);
			MqCategoryService.getUnitCategoryList(null, null,
					unitId, null, false, null,
					new QnServiceHandler<MqCategory>() {
						@Override
						public void onComplete(QnServiceResult<MqCategory> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								selectableCategoryIds = new HashSet<Long>();
								if (result.list != null && result.list.size() > 0) {
									for (MqCategory category : result.list) {
										initCategory(category.getId());
									}
								}
								showSelectCategoryWindow();
							} else {
								super.onComplete(result);
							}
						}
					});
		} else {
			if (selectCategoryWindow == null) {
				selectCategoryWindow = new SelectCategoryWindow(this, this,
						lvList.getMeasuredHeight(),
						3,
						(byte) 1, (byte) 1);
				selectCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivArrowCategory
								.setImageResource(R.drawable.ic_arrow_orange_up_14);
					}
				});
			}
			// A second tap closes the window. Opening it closes the area window first and passes
			// the current category id, or null when no category filter is set.
			if (selectCategoryWindow.isShowing()) {
				selectCategoryWindow.dismiss();
			} else {
				if (selectAreaWindow != null && selectAreaWindow.isShowing()) {
					selectAreaWindow.dismiss();
				}
				selectCategoryWindow.showAsDropDown(llMenu, mqCategory != null ? mqCategory.getId() : null, selectableCategoryIds, true, true, true);
				ivArrowCategory
						.setImageResource(R.drawable.ic_arrow_orange_down_14);
			}
		}
	}

	/**
	 * 递归初始化品类
	 * 
	 * @param id
	 */
	private void initCategory(Long id) {
		// Adds the category and then each of its ancestors through parentId, stopping when a
		// lookup returns null or a category has no parent.
		MqCategory category = MqCategoryService.getUnitCategoryByNameId(
				id, null);
		if (category == null) {
			return;
		}

		selectableCategoryIds.add(category.getId());
		if (category.parentId != null) {
			initCategory(category.parentId);
		}
	}

	/**
	 * 获取页面数据
	 */
	private void getData(final int start) {
		// A load from offset 0 uses the full-screen loading indicator. A later page instead swaps
		// the footer's "more" text for its spinner, and the callback swaps them back.
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}

		Long categoryId = mqCategory != null ? mqCategory.getId() : null;
		// The hint stays hidden while loading and is shown again only if the first page comes back
		// empty.
		noListHint.setVisibility(View.GONE);
		MqUnitService.getUnitList(null, moArea !=null ? moArea.getId():null, categoryId,unitId,
				null, false, null, start,
				limit, null, null, new QnServiceHandler<MqUnit>() {
					public void onComplete(QnServiceResult<MqUnit> result) {
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							// Offset 0 replaces the list rather than appending to it, since every
							// filter change reloads from 0.
							if (start == 0) {
								list.clear();
							}
							if (result.list != null && result.list.size() > 0) {
								list.addAll(result.list);
								// With limit 10, a page of 7 means there is nothing more, so the
								// footer is removed. A full page of 10 adds the footer if the list
								// does not already have it.
								if (result.list.size() < limit) {
									lvList.removeFooterView(footerView);
								} else {
									if (lvList.getFooterViewsCount() == 0) {
										lvList.addFooterView(footerView);
										// The adapter is set again right after the footer is
										// added.
										lvList.setAdapter(unitListAdapter);
									}
								}
								unitListAdapter.notifyDataSetChanged();
							} else {
								// An empty first page shows the hint. When neither filter is set,
								// the menu and list are hidden entirely; with a filter active they
								// stay, so the user can change it.
								if (start == 0) {
									unitListAdapter.notifyDataSetChanged();
									noListHint.setVisibility(View.VISIBLE);
									if (mqCategory == null && moArea == null) {
										llMenu.setVisibility(View.GONE);
										lvList.setVisibility(View.GONE);
									}
								}
								// An empty page also removes the footer, because there is nothing
								// more to load.
								lvList.removeFooterView(footerView);
							}
						} else {
							// An error code is passed to the base handler's onComplete.
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * 类目选择回调
	 */
	@Override
	public void onCategorySelected(MqCategory category, boolean isAllSelected) {
		// The category window passes isAllSelected through to the label, then the list is reloaded
		// from the first page under the new filter.
		mqCategory = category;
		refreshMenu(isAllSelected);
		getData(0);
	}

	/**
	 * 地区选择回调
	 */
	@Override
	public void onAreaSelected(MoArea area) {
		// Stores the picked area, updates the labels and reloads the list from offset 0.
		moArea = area;
		refreshMenu(false);
		getData(0);
	}
}
