/*
 * Lets the user pick a goods category through three linked lists: root categories, their children
 * and grandchildren, all read from local data by MqCategoryService. Picking a row in one list
 * rebuilds the next, and picking a row in list 3 returns name, categoryId and the MqCategory
 * itself with RESULT_OK and closes. When a "defaultId" extra is given, onCreate looks up that
 * category and its ancestors first. Their ids go into two sets so that each refresh method can
 * pre-highlight the matching row and cascade down that path.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogSelectGoodsCategoryActivity extends IHooActivity {
	private ListView lvList1;
	private ListView lvList2;
	private ListView lvList3;
	private ProgressBar pb1, pb2;
	/**
	 * Category whose ancestors drive pre-selection; set from defaultId at start, to the tapped
	 * root at level 1, and null after any other tap.
	 */
	private MqCategory defaultCategory = null;
	private MqCategory defaultParentCategory2 = null;
	/**
	 * Ids matched against the root list: the default category's parent and grandparent.
	 */
	private Set<Long> defaultCategoryParents = new HashSet<Long>();
	/**
	 * Ids matched against lists 2 and 3: the default category itself and its parent.
	 */
	private Set<Long> defaultCategoryParents2 = new HashSet<Long>();
	private Dialog3ListSelectAdapter adapter1, adapter2, adapter3;
	private Dialog3ListSelectAdapter.OnListSelectedListener listener;
	private Long defaultId;
	private String title;
	private String subTitle;
	/**
	 * Category whose children currently fill list 2.
	 */
	private MqCategory parentCategory = null;
	/**
	 * Category whose children currently fill list 3; the "all" row in list 3 returns it.
	 */
	private MqCategory parentCategory2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_3list_select);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("defaultId")) {
				defaultId = intent.getLongExtra("defaultId", 0);
			}
			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
			if (intent.hasExtra("subTitle")) {
				subTitle = intent.getStringExtra("subTitle");
			}
		}
		initView();
		listener = new Dialog3ListSelectAdapter.OnListSelectedListener() {

			@Override
			public void onSelectet(int level, Object result, String name, byte ExId) {
				// Cleared on every tap, so a level-2 tap leaves it null and list 3 then opens on
				// its first row instead of a remembered one.
				defaultCategory = null;
				if (level == 1) {
					adapter1.setSelectedName(name);
					adapter1.refreshListViewCurrentSelected(lvList1);
					defaultCategory = (MqCategory) result;
					defaultCategoryParents.clear();
					// Only the tapped root is kept for matching in the root list;
					// defaultCategoryParents2 keeps its earlier ids for list 2.
					defaultCategoryParents.add(defaultCategory.getId());
					refreshSubCategoryList2(defaultCategory);
				} else if (level == 2) {
					adapter2.setSelectedName(name);
					adapter2.refreshListViewCurrentSelected(lvList2);
					defaultParentCategory2 = (MqCategory) result;
					defaultCategoryParents2.clear();
					// A null result at level 2 empties the set and leaves list 3 unchanged.
					if (defaultParentCategory2 != null) {
						defaultCategoryParents2.add(defaultParentCategory2.getId());
						refreshSubCategoryList3(defaultParentCategory2);
					}
				} else if (level == 3) {
					// A null result is the "all" row. It returns parentCategory2, which is the
					// category whose children fill list 3.
					if (result != null) {
						adapter3.setSelectedName(name);
						adapter3.refreshListViewCurrentSelected(lvList3);
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("categoryId", ((MqCategory) result).getId());
						intent.putExtra("mqCategory", (MqCategory) result);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						if (parentCategory2 != null) {
							adapter3.setSelectedName(ViewUtils.getStringByResID(R.string.common_all));
							adapter3.refreshListViewCurrentSelected(lvList3);
							Intent intent = new Intent();
							intent.putExtra("name", name);
							intent.putExtra("categoryId", parentCategory2.getId());
							intent.putExtra("mqCategory", parentCategory2);
							setResult(RESULT_OK, intent);
							finish();
						}

					}
				}
			}
		};

		// Example: default C (id 30) under B (20) under A (10) gives defaultCategoryParents2 =
		// {30, 20} and defaultCategoryParents = {20, 10}. Root list then matches A, list 2 matches
		// B and list 3 matches C.
		if (defaultId != null) {
			defaultCategory = MqCategoryService.getGoodsCategoryByNameId(defaultId, null);
			defaultCategoryParents2.add(defaultCategory.getId());
			if (defaultCategory.parentId != null) {
				defaultCategoryParents2.add(defaultCategory.parentId);
				defaultParentCategory2 = MqCategoryService.getGoodsCategoryByNameId(defaultCategory.parentId, null);
				defaultCategoryParents.add(defaultParentCategory2.getId());
				if (defaultParentCategory2.parentId != null) {
					defaultCategoryParents.add(defaultParentCategory2.parentId);
				}
			}
		}
		refreshRootCategoryList();

	}

	private void initView() {
		lvList1 = (ListView) findViewById(R.id.lvList1);
		lvList2 = (ListView) findViewById(R.id.lvList2);
		lvList3 = (ListView) findViewById(R.id.lvList3);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);
		initHeaderBar();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
				StringUtils.stringIsNotEmpty(title) ? title : "选择所属商品类目", subTitle, null, null, false);

	}

	private void refreshRootCategoryList() {
		MqCategory currentSelect = null;
		List<MqCategory> list1;
		// A null parent id asks for the top-level goods categories.
		list1 = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_GOODS, null, true);
		String[] names = new String[list1.size()];
		int index = 0;
		for (MqCategory category : list1) {
			names[index] = category.name;
			index++;
		}
		adapter1 = new Dialog3ListSelectAdapter(this, 1, lvList1, list1, names, listener, false, 0xFFFF6600,
				R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);
		// Root matching only runs when the default category has a parent; if several rows match,
		// the last one wins.
		if (defaultParentCategory2 != null) {
			for (MqCategory category : list1) {
				if (defaultCategoryParents.contains(category.getId())) {
					currentSelect = category;
				}
			}
		}
		// Without a match the first root is highlighted, and its children are loaded as if it had
		// been tapped.
		if (currentSelect == null && list1.size() > 0) {
			currentSelect = list1.get(0);
		}
		if (currentSelect != null) {
			adapter1.setSelectedName(currentSelect.name);
		}
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		if (currentSelect != null) {
			refreshSubCategoryList2(currentSelect);
		}

	}

	/**
	 * Fills list 2 with the children of the given category, highlights the matching or first row,
	 * then cascades into list 3.
	 */
	private void refreshSubCategoryList2(MqCategory parentCategory) {
		this.parentCategory = parentCategory;
		List<MqCategory> list2 = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_GOODS,
				parentCategory.getId(), true);
		String[] names = new String[list2.size()];
		int index = 0;
		for (MqCategory category : list2) {
			if (category == null) {
				// Null entries are shown as the "all" row.
				names[index] = ViewUtils.getStringByResID(R.string.common_all);
			} else {
				names[index] = category.name;
			}
			index++;
		}
		adapter2 = new Dialog3ListSelectAdapter(this, 2, lvList2, list2, names, listener, true, 0xFFFF6600,
				R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);
		MqCategory currentSelect = null;
		if (defaultCategory != null) {
			for (MqCategory category : list2) {

				if (category != null && defaultCategoryParents2.contains(category.getId())) {
					currentSelect = category;
				}
			}
		}
		// The first row may be the null "all" row; it is then neither highlighted nor expanded
		// into list 3.
		if (currentSelect == null && list2.size() > 0) {
			currentSelect = list2.get(0);
		}
		if (currentSelect != null) {
			adapter2.setSelectedName(currentSelect.name);
		}
		lvList2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		if (currentSelect != null) {
			refreshSubCategoryList3(currentSelect);
		}
		lvList2.setVisibility(View.VISIBLE);

	}

	/**
	 * Fills list 3 with the children of the given category and highlights a row, but does not
	 * cascade further; a tap in this list ends the screen.
	 */
	private void refreshSubCategoryList3(MqCategory parentCategory2) {
		this.parentCategory2 = parentCategory2;
		List<MqCategory> list3 = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_GOODS,
				parentCategory2.getId(), true);
		String[] names = new String[list3.size()];
		int index = 0;
		for (MqCategory category : list3) {
			if (category == null) {
				names[index] = ViewUtils.getStringByResID(R.string.common_all);
			} else {
				names[index] = category.name;
			}
			index++;
		}
		adapter3 = new Dialog3ListSelectAdapter(this, 3, lvList3, list3, names, listener, false, 0xFFFF6600,
				R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);
		MqCategory currentSelect = null;
		// Matching only runs while a default category is set; otherwise the first row is
		// highlighted.
		if (defaultCategory != null) {
			for (MqCategory category : list3) {
				if (category != null) {
					if (defaultCategoryParents2.contains(category.getId())) {
						currentSelect = category;
					}
				}
			}
		}
		if (currentSelect == null && list3.size() > 0) {
			currentSelect = list3.get(0);
		}
		if (currentSelect != null) {
			adapter3.setSelectedName(currentSelect.name);
		}
		lvList3.setAdapter(adapter3);
		adapter3.notifyDataSetChanged();

		lvList3.setVisibility(View.VISIBLE);

	}

}
