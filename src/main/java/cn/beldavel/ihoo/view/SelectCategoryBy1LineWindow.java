/*
 * Shows a drop-down popup with a single list of unit categories under a given second-level
 * industry, with an optional "all" row at the top. On selection it reports the chosen MqCategory,
 * or null for the "all" row, together with the align value the window was built with, and then
 * closes. Columns 2 and 3 of the shared layout are hidden.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.service.MqCategoryService;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryBy1LineWindow extends PopupWindow {

	private ListView lvList1;

	private Dialog3ListSelectAdapter adapter1;
	private int align;
	private ProgressBar pb1;
	
	private Context mContext;
	private OnCategory1LineSelectedListener resultListener;
	
	public SelectCategoryBy1LineWindow(Context cx, OnCategory1LineSelectedListener resultListener,
			int height, int align) {
		super(
				(
						(LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE
				)).inflate(R.layout.view_select_window_3list, null), LayoutParams.MATCH_PARENT, height, false
		);
		this.mContext = cx;
		this.resultListener = resultListener;
		// Kept so each result tells the caller which anchor position the window belongs to; it
		// also picks the left, middle or right arrow.
		this.align = align;

		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);
		pb1 = (ProgressBar) getContentView().findViewById(R.id.pb1);
		
		getContentView().findViewById(R.id.rlList2).setVisibility(View.GONE);
		getContentView().findViewById(R.id.rlList3).setVisibility(View.GONE);

		// 箭头初始化
		if (align == 1) {
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
		} else if (align == 2) {
			getContentView().findViewById(R.id.ivArrowMiddle).setVisibility(View.VISIBLE);
			
		} else {
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
			
		}
	    
	}

	// 显示所有行业信息
	public void showAsDropDown(View anchor, Long firstIndustryId, Long secondIndustryId, Long thirdIndustryId, boolean isShowAll) {
		super.showAsDropDown(anchor);
		
		// An empty adapter is set first, so no old rows stay in the list while the categories
		// load; it is replaced below.
		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, new ArrayList<MqCategory>(), new String[0], listener);
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();

		List<MqCategory> list1 = MqCategoryService.getCategoryListFromLocal(MqCategoryService.TYPE_UNIT, secondIndustryId, false);
		
		MqCategory selected =null;
		
		if (isShowAll) {
			// 插入全行业数据
			list1.add(0, null);
		}

		String[] str1 = new String[list1.size() + 1];
		
		int i = 0;
		for (MqCategory item1 : list1) {
			
			if (item1 == null) {
				str1[i] = ViewUtils.getStringByResID(R.string.common_all);
			} else {
				// The item whose id equals firstIndustryId is preselected; without a match the
				// "all" label is marked, even when no "all" row was added.
				if (firstIndustryId!= null && item1.getId().equals(firstIndustryId)) {
					selected = item1;
				}
				str1[i] = item1.name;
			}

			i++;
		}
		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, list1, str1, listener);
		
		if (selected != null) {
			adapter1.setSelectedName(selected.name);
		} else {
			adapter1.setSelectedName(ViewUtils.getStringByResID(R.string.common_all));
		}
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();

		
	}

	public interface OnCategory1LineSelectedListener {

		public void onCategorySelected(MqCategory ct, int align);
	};

	/**
	 * Every tap re-marks the row; a null parent reports null, and a category is reported unless
	 * its id equals parentId. Both of those cases close the window.
	 */
	private Dialog3ListSelectAdapter.OnListSelectedListener listener = new Dialog3ListSelectAdapter.OnListSelectedListener() {

		public void onSelectet(int level, Object parent, String selectedName,
				byte whichList) {
			adapter1.setSelectedName(selectedName);
			adapter1.refreshListViewCurrentSelected(lvList1);

			// 选中的是全行业
			if (parent == null) {
				resultListener.onCategorySelected(null, align);
				dismiss();
			} else if (parentId == null 
					|| !parentId.equals(((MqCategory)parent).getId())) {
				
				resultListener.onCategorySelected((MqCategory) parent, align);
				
				dismiss();
			}
		}
	};

	private Long parentId;
}
