/*
 * Searches units by keyword, optionally narrowed by an area and a category picked from two
 * drop-down popup windows. A search starts from the search button, the Enter key, or any change of
 * area or category, and every path needs a non-empty keyword. The footer loads further pages of
 * 10, starting at the current list size. moArea and mqCategory hold the current filters and are
 * shared by the menu labels, the popups and each request; the popups report choices back through
 * onAreaSelected and onCategorySelected. When a first page is empty, a hint appears, and tapping
 * it opens a create-unit dialog.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihoo.view.SelectCategoryWindow;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.List;

public class MoreSearchUnitListActivity extends IHooActivity implements View.OnClickListener, SelectAreaWindow.OnAreaSelectedListener, SelectCategoryWindow.OnCategorySelectedListener {
	private RelativeLayout rlBack;
	private Button btnSearch;
	private EditText etInput;

	private ListView lvList;
	private List<MqUnit> list;
	private UnitListAdapter unitListAdapter;
	private RelativeLayout footerView;
	private LinearLayout llLoading;
	private TextView tvMore;

	// 区域主题分类菜单
	private TextView tvArea;
	private TextView tvCategory;
	private ImageView ivArrowArea;
	private ImageView ivArrowCategory;
	private LinearLayout llMenu;
	private RelativeLayout rlArea;
	private RelativeLayout rlCategory;
	private TextView noListHint;

	private SelectAreaWindow selectAreaWindow;
	private SelectCategoryWindow selectCategoryWindow;

	private MoArea moArea = null;
	private MqCategory mqCategory = null;

	/**
	 * Page size per request; a page shorter than this means no more results.
	 */
	private int limit = 10;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_search_unit_list);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			moArea = (MoArea) intent.getSerializableExtra("moArea");
		}
		// An incoming area whose type is 4 is replaced by its parent, looked up through
		// MoAreaService by parentId.
		if (moArea != null && moArea.type.byteValue() == 4) {
			moArea = MoAreaService.getAreaById(moArea.parentId);
		}

		list = new ArrayList<MqUnit>();
		// The adapter wraps this list, so getData updates rows by changing the list and calling
		// notifyDataSetChanged.
		unitListAdapter = new UnitListAdapter(this, list, null);

		lvList.setAdapter(unitListAdapter);
		
		// Only the menu labels are filled in here; no search runs until the user supplies a
		// keyword.
		refreshMenu();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		lvList = (ListView) findViewById(R.id.lvList);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		noListHint = (TextView) findViewById(R.id.noListHint);

		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
		etInput = (EditText) findViewById(R.id.etInput);

		ivArrowArea = (ImageView) findViewById(R.id.ivArrowArea);
		ivArrowCategory = (ImageView) findViewById(R.id.ivArrowCategory);
		
		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, ViewUtils.dip2px(46.66f));

		footerView.setLayoutParams(lp);

		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		footerView.setOnClickListener(this);

		btnSearch.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlArea.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		noListHint.setOnClickListener(this);

		// 选择搜索框
		etInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input closes whichever filter popup is open, so only the keyboard
				// and the list remain.
				if (selectAreaWindow != null && selectAreaWindow.isShowing()) {
					selectAreaWindow.dismiss();
				}
				if (selectCategoryWindow != null && selectCategoryWindow.isShowing()) {
					selectCategoryWindow.dismiss();
				}
			}
		});
		etInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one Enter press starts one search even though a
				// key-up event follows.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (StringUtils.stringIsEmpty(etInput.getText().toString())) {
						ViewUtils.showToast("请输入关键字");
						return false;
					}
					// 隐藏键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					getData(0);
				}
				// Returning false on both paths lets the EditText still handle the key itself.
				return false;
			}

		});

	}

	private void refreshMenu() {
		if(moArea==null){
			// Defaults shown when no area or category filter is set.
			tvArea.setText("中国");
		}else{
			tvArea.setText(moArea.name);
		}
		if(mqCategory==null){
			tvCategory.setText("全部");
		}else{
			tvCategory.setText(mqCategory.name);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rlArea) {
			etInput.clearFocus();
			// 隐藏键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The decor view's window token is used because etInput has just lost focus and may no
			// longer be the focused view.
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// The popup is created once, on first use, with the list's measured height, and reused
			// after that; its dismiss listener puts the arrow back.
			if (selectAreaWindow == null) {
				selectAreaWindow = new SelectAreaWindow(this, this, lvList.getMeasuredHeight(), 1);
				selectAreaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_up);
					}
				});
			}
			// Acts as a toggle, and opening one popup first closes the other, so at most one is
			// showing.
			if (selectAreaWindow.isShowing()) {
				selectAreaWindow.dismiss();
			} else {
				if (selectCategoryWindow != null && selectCategoryWindow.isShowing())
					selectCategoryWindow.dismiss();

				// The current area is passed in so the popup can open on it.
				selectAreaWindow.showAsDropDown(llMenu, moArea);
				ivArrowArea.setImageResource(R.drawable.ic_arrow_blue_down);
			}
		} else if (v == rlCategory) {
			etInput.clearFocus();

			// 隐藏键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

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
				if (selectAreaWindow != null && selectAreaWindow.isShowing())
					selectAreaWindow.dismiss();

				// Passes the current category id, or null when no category is chosen.
				selectCategoryWindow.showAsDropDown(llMenu, mqCategory != null ? mqCategory.getId() : null);
				ivArrowCategory.setImageResource(R.drawable.ic_arrow_blue_down);
			}
		} else if (v == footerView) {
			getData(list.size());
		} else if (v == btnSearch) {
			getData(0);
		} else if (v == rlBack) {
			finish();
		} else if (v == noListHint) {
			// The create-unit dialog starts from the currently chosen category id, or null if
			// there is none.
			DialogUtils.showCreateUnitDialog(this, mqCategory != null ? mqCategory.getId() : null);
		}
	}

	private void getData(final int start) {
		String keyword = etInput.getText().toString();
		// An empty keyword stops the search before any loading state is shown, so the footer and
		// menu choices only show a toast until text is entered.
		if (StringUtils.stringIsEmpty(keyword)) {
			ViewUtils.showToast("请输入关键字");
			return;
		}
		if (start == 0) {
			showLoading(R.string.system_loading);
		} else {
			llLoading.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.GONE);
		}

		Long categoryId = mqCategory!=null?mqCategory.getId():null;
		noListHint.setVisibility(View.GONE);

		// A null area id or category id is sent when that filter is not set.
		MqUnitService.getUnitList(keyword, moArea == null ? null : moArea.getId(), categoryId,
				start, limit, new QnServiceHandler<MqUnit>() {
					@Override
					public void onComplete(QnServiceResult<MqUnit> result) {
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							// The list is cleared only on a successful first page, so a failed
							// search keeps the previous results on screen.
							if (start == 0) {
								list.clear();
							}
							if (result.list != null && result.list.size() > 0) {
								list.addAll(result.list);
								// With limit 10, a page of 7 removes the footer, while a page of
								// 10 adds it if it is missing and sets the adapter again so the
								// footer appears.
								if (result.list.size() < limit) {
									lvList.removeFooterView(footerView);
								} else if(lvList.getFooterViewsCount()==0){
									lvList.addFooterView(footerView);
									lvList.setAdapter(unitListAdapter);
								}
								unitListAdapter.notifyDataSetChanged();
							} else {
								// An empty first page shows the hint and redraws the just-cleared
								// list so old results disappear.
								if(start==0){
									noListHint.setVisibility(View.VISIBLE);
									unitListAdapter.notifyDataSetChanged();
								}
								// The footer is removed only if it is attached, which covers an
								// empty first search where it was never added.
								if (lvList.getFooterViewsCount() != 0) {
									lvList.removeFooterView(footerView);
								}
							}
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	@Override
	public void onCategorySelected(MqCategory category, boolean cancel) {
		// Every selection, including a null category, updates the label and starts a new search
		// from offset 0.
		mqCategory = category;
		refreshMenu();
		getData(0);
	}

	@Override
	public void onAreaSelected(MoArea moArea) {
		// A new area replaces the filter and restarts the search from offset 0, which fails with a
		// toast if the keyword is empty.
		this.moArea = moArea;
		refreshMenu();
		getData(0);
	}

}
