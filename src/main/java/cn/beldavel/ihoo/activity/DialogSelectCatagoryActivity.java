/*
 * Shows a two-level category picker. List 1 holds root unit categories and list 2 the children of
 * the chosen root. A pick in list 2 finishes with the "name", "categoryId" and "mqCategory"
 * extras. A "defaultId" extra preselects the matching path. defaultCategory and
 * defaultCategoryParents hold that path and are reset when the user picks a root. parentCategory
 * records which root's children are shown.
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
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter.OnListSelectedListener;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogSelectCatagoryActivity extends IHooActivity {

	private Dialog3ListSelectAdapter adapter1, adapter2;
	private OnListSelectedListener listener;
	private ListView lvList1, lvList2;
	private ProgressBar pb1, pb2;
	private Long defaultId;
	private String title;
	private String subTitle;
	private MqCategory defaultCategory = null;
	/**
	 * Holds the default category's id and its parent's id. A row at either level is preselected
	 * when its id is in this set.
	 */
	private Set<Long> defaultCategoryParents = new HashSet<Long>();
	private MqCategory parentCategory = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		autoLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_3list_select_category);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("defaultId")) {
				defaultId = intent.getLongExtra("defaultId", 0);
			}
			if(intent.hasExtra("title")){
				title = intent.getStringExtra("title");
			}
			if(intent.hasExtra("subTitle")){
				subTitle = intent.getStringExtra("subTitle");
			}
		}
		
		initView();

		listener = new OnListSelectedListener() {
			@Override
			public void onSelectet(int selectlistid, Object obj, String selectname, byte selecttype) {
				// After a root pick the set holds only that root's id, so no child matches. List 2
				// then falls back to its first row.
				defaultCategory = null;
				if (selectlistid == 1) {
					adapter1.setSelectedName(selectname);
					adapter1.refreshListViewCurrentSelected(lvList1);
					defaultCategory = (MqCategory) obj;
					defaultCategoryParents.clear();
					defaultCategoryParents.add(defaultCategory.getId());
					refreshSubCategoryList2((MqCategory) obj);
				} else if (selectlistid == 2) {
					// A null item is the "all" row. It returns parentCategory, the root whose
					// children are listed, under the row's label.
					if(obj != null){
						adapter2.setSelectedName(selectname);
						adapter2.refreshListViewCurrentSelected(lvList2);
						Intent intent = new Intent();
						intent.putExtra("name", selectname);
						MqCategory mc = (MqCategory)obj;
						intent.putExtra("categoryId",mc.getId());
						intent.putExtra("mqCategory", mc);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						if(parentCategory != null){
							adapter2.setSelectedName(ViewUtils.getStringByResID(R.string.common_all));
							adapter2.refreshListViewCurrentSelected(lvList2);
							Intent intent = new Intent();
							intent.putExtra("name", selectname);
							intent.putExtra("categoryId",parentCategory.getId());
							intent.putExtra("mqCategory", parentCategory);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		};
		if (defaultId != null) {
			// The category found for defaultId adds its own id to the set, and its parent id if it
			// has one.
			defaultCategory = MqCategoryService.getUnitCategoryByNameId(defaultId,null);// 默认分类
			defaultCategoryParents.add(defaultCategory.getId());
			if(defaultCategory.parentId != null){
				defaultCategoryParents.add(defaultCategory.parentId);
			}

		}
		refreshRootCategoryList();
	}

	private void initView() {
		lvList1 = (ListView) findViewById(R.id.lvList1);
		lvList2 = (ListView) findViewById(R.id.lvList2);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);
		initHeaderBar();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, StringUtils.stringIsNotEmpty(title) ? title : "选择所属分类", subTitle, null, null,false);
	}

	private void refreshRootCategoryList() {
		// Called with a null parent id to get the root categories.
		List<MqCategory> mList = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_UNIT, null,true);
		String[] strs = new String[mList.size()];
		int i = 0;
		for (MqCategory mc : mList) {
			strs[i] = mc.name;
			i++;
		}
		adapter1 = new Dialog3ListSelectAdapter(this, 1, lvList1, mList, strs, listener, false, 0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);
		MqCategory tempCategory = null;
		// The loop keeps the last matching row, and the first row is the fallback. Example: a
		// default of child 12 under root 5 fills the set with {12, 5}. Root 5 is then selected in
		// list 1 and child 12 in list 2.
		if (defaultCategory != null) {
			for (MqCategory mc : mList) {
				if (defaultCategoryParents.contains(mc.getId())) {
					tempCategory = mc;
				}
			}
		}
		if (tempCategory == null && mList.size() > 0) {
			tempCategory = mList.get(0);
		}
		if (tempCategory != null) {
			adapter1.setSelectedName(tempCategory.name);
		}
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		// List 2 is filled only when list 1 has a row selected.
		if (tempCategory != null) {
			refreshSubCategoryList2(tempCategory);
		}
	}

	private void refreshSubCategoryList2(MqCategory mCategory) {
		// Set first so the null "all" row handler returns this root.
		parentCategory = mCategory;
		List<MqCategory> tempList = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_UNIT, mCategory.getId(),true);
		String[] strs = new String[tempList.size()];
		int i = 0;
		for (MqCategory mc : tempList) {
			// Null rows from the service are labelled with the common "all" string.
			if(mc == null){
				strs[i] = ViewUtils.getStringByResID(R.string.common_all);
			}else{
				strs[i] = mc.name;
			}
			i++;
		}
		adapter2 = new Dialog3ListSelectAdapter(this, 2, lvList2, tempList, strs, listener, true, 0xFFFF6600, R.drawable.bg_select_list_orange_1, R.drawable.bg_select_list_orange_1);
		MqCategory tempCategory = null;
		if (defaultCategory != null) {
			for (MqCategory mc : tempList) {
				if(mc != null){
					if (defaultCategoryParents.contains(mc.getId())) {
						tempCategory = mc;
					}
				}
			}
		}
		if (tempCategory == null && tempList.size() > 0 ) {
			tempCategory = tempList.get(0);
		}
		if (tempCategory != null) {
			adapter2.setSelectedName(tempCategory.name);
		}
		
		lvList2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		// The list is shown only after its adapter has been set.
		lvList2.setVisibility(View.VISIBLE);
	}

}
