/*
 * Shows a drop-down popup with three linked lists for picking an area at country, province, city
 * or county level, and reports the chosen MoArea to an OnAreaSelectedListener. Each showAsDropDown
 * call resets the selection state and, when selectable ids are given, widens them with their
 * parent and grandparent ids. It then walks the given area up its parents to decide what to
 * preselect, fills column 1, and lets refreshCityList and refreshCountyList fill columns 2 and 3.
 * The adapters call the shared listener on each tap, which updates provinceAreaId, cityAreaId and
 * countyAreaId and rebuilds the lower columns, or reports the final area and dismisses the window.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectAreaWindow extends PopupWindow {

	private ListView lvList1;
	private ListView lvList2;
	private ListView lvList3;
	private RelativeLayout rlContent;

	private Dialog3ListSelectAdapter adapter1;
	private Dialog3ListSelectAdapter adapter2;
	private Dialog3ListSelectAdapter adapter3;
	
	private Context mContext;
	private OnAreaSelectedListener resultListener;
	
	/** 是否能选国家，如是，则第1列有“中国”项 **/
	private Boolean canSelectCountry = true;
	/** 是否能选省为“全省”，如广东，该选项目的是选中后，区不显示。如是，则第2列有“全省”项 **/
	private Boolean canSelectProvince = true;
	/** 是否能选市为“全市”，如珠海，该选项目的是选中后，区不显示。如是，则第3列有“全市”项 **/
	private Boolean canSelectCity = true;

	/**
	 * Current selection at each level, read by the refresh methods and the listener; each show
	 * resets them all to null before the given area sets them again.
	 */
	private Long provinceAreaId = null;
	private Long cityAreaId = null;
	private Long countyAreaId = null;
	private Long countryAreaId = null; // 中国
	
	/** 外部传的原始值 **/
	private Set<Long> selectableIds = null;
	/** 其父级的信息也可以选，所以包含父级信息的id **/
	private Set<Long> allSelectableIds = null;

	/**
	 * Stays true until the user taps any row; while true, the refresh methods may preselect a
	 * "whole province" or "whole city" row.
	 */
	private boolean firstRefresh = true;
	
	/**
	 * height sizes the popup and the list container, and is the touch threshold below which a
	 * release dismisses; align 1 shows the left arrow, 2 the middle arrow, and any other value the
	 * right arrow.
	 */
	public SelectAreaWindow(Context cx, OnAreaSelectedListener resultListener, final Integer height, int align) {
		super(
				(
						(LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE
				)).inflate(R.layout.view_select_window_3list, null), LayoutParams.MATCH_PARENT, height, false
		);
		this.mContext = cx;
		this.resultListener = resultListener;

		lvList1 = (ListView) getContentView().findViewById(R.id.lvList1);
		lvList2 = (ListView) getContentView().findViewById(R.id.lvList2);
		lvList3 = (ListView) getContentView().findViewById(R.id.lvList3);

		rlContent = (RelativeLayout) getContentView().findViewById(R.id.rlContent);

		// 箭头初始化
		if (align == 1) {
			getContentView().findViewById(R.id.ivArrowLeft).setVisibility(View.VISIBLE);
			((ImageView)getContentView().findViewById(R.id.ivArrowLeft)).setImageResource(R.drawable.ic_arrow_blue_down_list_14);
		} else if (align == 2) {
			getContentView().findViewById(R.id.ivArrowMiddle).setVisibility(View.VISIBLE);
			((ImageView)getContentView().findViewById(R.id.ivArrowMiddle)).setImageResource(R.drawable.ic_arrow_blue_down_list_14);
		} else {
			getContentView().findViewById(R.id.ivArrowRight).setVisibility(View.VISIBLE);
			((ImageView)getContentView().findViewById(R.id.ivArrowRight)).setImageResource(R.drawable.ic_arrow_blue_down_list_14);
		}
		// Gives the list block the same height that the touch listener compares against, so the
		// area below it is the tap-to-close zone.
		getContentView().findViewById(R.id.llLists).getLayoutParams().height = height;

		getContentView().findViewById(R.id.llLine).setBackgroundColor(0xFF08AEE7);

		//透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

		// Returning true consumes every touch on the content layout, including touches that do not
		// dismiss.
		rlContent.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {
				int iY = (int)e.getY();

				switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
					// 在菜单列表，范围以下，表示消失窗口
					if (iY > height) {
						dismiss();
					}
					break;
				}
				// 为了在菜单列表处没反应。
				return true;
			}
		});
	}

	/**
	 * 对外隐藏内部逻辑细节
	 */
	public void showAsDropDown(View anchor, MoArea area, boolean canSelectCountry, boolean canSelectProvince, boolean canSelectCity) {
		// Passing null selectable ids lets every area be chosen.
		showAsDropDown(anchor, area, null, canSelectCountry, canSelectProvince, canSelectCity);
	}
	
	/**
	 * 对外隐藏内部逻辑细节
	 */
	public void showAsDropDown(View anchor, MoArea area) {
		showAsDropDown(anchor, area, null);
	}

	/**
	 * @param selectableIds 可选区域的id，为空则全部可选
	 */
	public void showAsDropDown(View anchor, MoArea area, Set<Long> selectableIds) {
		// With all three flags false, no country, whole-province or whole-city rows are added.
		showAsDropDown(anchor, area, selectableIds, false, false, false);
	}
	
	/**
	 * 根据给定的区域，联想到省市区
	 * @param anchor 按钮
	 * @param selectableIds 可选区域的id，为空则全部可选
	 * @param canSelectCountry 是否需要第一列有“中国”项
	 * @param canSelectProvince 是否需要第二列有“全省”项
	 * @param canSelectCity 是否需要第三列有“全市”项
	 */
	public void showAsDropDown(View anchor, MoArea area, Set<Long> selectableIds, boolean canSelectCountry, boolean canSelectProvince, boolean canSelectCity) {
		super.showAsDropDown(anchor);
		
		// Only hide() sets this back to false; dismiss does not change it.
		isShow = true;

		countyAreaId = null;
		cityAreaId = null;
		provinceAreaId = null;
		countryAreaId = null;
		firstRefresh = true;
		
		this.canSelectCity = canSelectCity;
		this.canSelectCountry = canSelectCountry;
		this.canSelectProvince = canSelectProvince;
		
		this.selectableIds = selectableIds;
		
		if (selectableIds == null || selectableIds.size() == 0) {
			// 全部可选，不用编其可选值
			allSelectableIds = null;
		} else {
			// Each allowed id also allows its parent and grandparent, so their rows stay visible
			// as a path to it; e.g. allowed county X in city C in province P gives {X, C, P}.
			allSelectableIds = new HashSet<Long>();
			
			for (Long id : selectableIds) {
				allSelectableIds.add(id);
				
				MoArea area2 = MoAreaService.getAreaById(id);
				if (area2 != null && area2.parentId != null) {
					allSelectableIds.add(area2.parentId);
					
					MoArea area3 = MoAreaService.getAreaById(area2.parentId);
					if (area3 != null && area3.parentId != null) {
						allSelectableIds.add(area3.parentId);
					}
				}
			}
		}

		// Climbs county, then city, then province, then country, recording each id whose type
		// matches; a city area starts at the second step, and a null parentId stops the climb
		// because the next type check fails.
		if (area != null) {
			if (area != null && area.type == MoAreaService.TYPE_COUNTY){
				countyAreaId = area.getId();
				
				if (area.parentId != null) {
					area = MoAreaService.getAreaById(area.parentId);
				}
			}
			
			if (area != null && area.type == MoAreaService.TYPE_CITY){
				cityAreaId = area.getId();

				if (area.parentId != null) {
					area = MoAreaService.getAreaById(area.parentId);
				}
			}
			
			if (area != null && area.type == MoAreaService.TYPE_PROVINCE){
				provinceAreaId = area.getId();
				
				if (area.parentId != null) {
					area = MoAreaService.getAreaById(area.parentId);
				}
			}
			
			if (area != null && area.type == MoAreaService.TYPE_COUNTRY){
				countryAreaId = area.getId();
			}
			
		}

		List<MoArea> list1 = MoAreaService.getProvinceList();
		
		// Drops provinces missing from the widened set; null entries are kept.
		if (allSelectableIds != null && allSelectableIds.size() != 0) {
			Iterator<MoArea> iter1 = list1.iterator();
			while (iter1.hasNext()) {
				MoArea item1 = iter1.next();
				if (item1 != null && !allSelectableIds.contains(item1.getId())) {
					iter1.remove();
				}
			}
		}
		
		// 插入全国数据
		if (canSelectCountry && (selectableIds == null || selectableIds.size() == 0 || selectableIds.contains(3524L))) {
			list1.add(0, null);
		}

		//填充数据：直辖市、省
		String[] str1 = new String[list1.size()];
		int z = 0;
		for (MoArea item1 : list1) {
			if (item1 == null) {
				str1[z] = "中国";
			} else {
				str1[z] = item1.name;
			}
			
			z++;
		}

		adapter1 = new Dialog3ListSelectAdapter(mContext, 1, lvList1, list1, str1, listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
		// Preselection order: the given province, else the country row, else the first province
		// when no country row exists, so column 2 can be filled at once.
		if (provinceAreaId != null) {
			MoArea ma = MoAreaService.getAreaById(provinceAreaId);
			
			adapter1.setSelectedName(ma.name);
		} else if (countryAreaId != null && canSelectCountry) {
			adapter1.setSelectedName(ViewUtils.getStringByResID(R.string.common_whole_country));
			// Leaves provinceAreaId null so columns 2 and 3 start empty.
			provinceAreaId = null;
		} else if (list1.size() != 0 && !canSelectCountry) {
			adapter1.setSelectedName(list1.get(0).name);
			provinceAreaId = list1.get(0).getId();
		}
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		
		// 根据省找到地级市
		if (this.provinceAreaId != null) {
			refreshCityList();
		} else {
			adapter2 = new Dialog3ListSelectAdapter(mContext, 2, lvList2, new ArrayList<MoArea>(), new String[0], listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			lvList2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			
			adapter3 = new Dialog3ListSelectAdapter(mContext, 3, lvList3, new ArrayList<MoArea>(), new String[0], listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			lvList3.setAdapter(adapter3);
			adapter3.notifyDataSetChanged();
		}
	}
	
	public interface OnAreaSelectedListener {

		public void onAreaSelected(MoArea point);
	};

	/**
	 * level is the column tapped, and parent is that row's item, or null for an added "whole" row.
	 */
	private Dialog3ListSelectAdapter.OnListSelectedListener listener = new Dialog3ListSelectAdapter.OnListSelectedListener() {

		public void onSelectet(int level, Object parent, String selectedName,
				byte whichList) {

			// After any tap, later refreshes no longer auto-mark "whole" rows.
			firstRefresh = false;
			
			if (level == 1) {
				adapter1.setSelectedName(selectedName);
				adapter1.refreshListViewCurrentSelected(lvList1);
				// 选中的是“全国”
				if (parent == null) {
					resultListener.onAreaSelected(MoAreaService.getAreaById(3524L));
					dismiss();
					
				} else if (provinceAreaId == null || !provinceAreaId.equals(((MoArea) parent).getId())) {
					
					adapter1.setSelectedName(selectedName);
					adapter1.refreshListViewCurrentSelected(lvList1);
					
					provinceAreaId = ((MoArea) parent).getId();

					// 重置子项
					cityAreaId = null;
					countyAreaId = null;
					
					refreshCityList();
				}
			} else if (level == 2) {
				adapter2.setSelectedName(selectedName);
				adapter2.refreshListViewCurrentSelected(lvList2);

				// 选中的是全省（只有一个地级市时为全市）
				if (parent == null && provinceAreaId != null) {
					resultListener.onAreaSelected(MoAreaService.getAreaById(MoAreaService.getAreaListByParentId(provinceAreaId).size() == 1 ? cityAreaId : provinceAreaId));
					dismiss();
				} else {
					// 选中的是市
					MoArea c = (MoArea) parent;
					// A county can appear in column 2 only in the single-city case, and picking it
					// ends the selection.
					if (c.type.equals(MoAreaService.TYPE_COUNTY)) {
						resultListener.onAreaSelected(c);
						dismiss();
					} else {
						// A different city clears the county and rebuilds column 3; tapping the
						// same city again does nothing more.
						if (cityAreaId == null || !cityAreaId.equals(c.getId())) {
								
								adapter2.setSelectedName(selectedName);
								adapter2.refreshListViewCurrentSelected(lvList2);
								
								cityAreaId = c.getId();
								
								// 重置子项
								countyAreaId = null;
								
								refreshCountyList(3);
						}
					}
				}
			} else {
				adapter3.setSelectedName(selectedName);
				adapter3.refreshListViewCurrentSelected(lvList3);

				// 选中的是全市
				if (parent == null && cityAreaId != null) {
					resultListener.onAreaSelected(MoAreaService.getAreaById(cityAreaId));
					dismiss();
				} else {
					resultListener.onAreaSelected((MoArea) parent);
					dismiss();
				}
			}
		}
	};

	/**
	 * Loads the child areas of provinceAreaId, which must be non-null when this is called.
	 */
	private void refreshCityList() {
		List<MoArea> city = MoAreaService.getAreaListByParentId(provinceAreaId);

		// With one child city, that city is selected implicitly, column 3 is emptied, and its
		// counties are shown in column 2.
		if (city.size() == 1) {
			// 只有一个地级市时，第2列直接显示区县
			cityAreaId = city.get(0).getId();
			adapter3 = new Dialog3ListSelectAdapter(mContext, 3, lvList3, new ArrayList<MoArea>(), new String[0], listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			lvList3.setAdapter(adapter3);
			adapter3.notifyDataSetChanged();
			
			refreshCountyList(2);
			
		} else {

			if (allSelectableIds != null && allSelectableIds.size() != 0) {
				Iterator<MoArea> iter2 = city.iterator();
				while (iter2.hasNext()) {
					MoArea item2 = iter2.next();
					if (item2 != null && !allSelectableIds.contains(item2.getId())) {
						iter2.remove();
					}
				}
			}

			// 插入全省数据
			if (canSelectProvince && (
					selectableIds == null
					|| selectableIds.size() == 0
					|| selectableIds.contains(provinceAreaId))) {
				city.add(0, null);
			}
			
			String[] cityName = new String[city.size()];

			int z = 0;
			for (MoArea item : city) {
				if (item == null) {
					cityName[z] = ViewUtils.getStringByResID(R.string.common_whole_province);
				} else {
					cityName[z] = item.name;
				}

				z++;
			}
			adapter2 = new Dialog3ListSelectAdapter(mContext, 2, lvList2, city, cityName, listener,
					0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			
			// 自动选中并刷新第一项
			if (cityAreaId != null) {
				MoArea ma = MoAreaService.getAreaById(cityAreaId);
				
				adapter2.setSelectedName(ma.name);
				
			} else if (city.size() != 0 && 
					!cityName[0].equals(ViewUtils.getStringByResID(R.string.common_whole_province))) {
				adapter2.setSelectedName(city.get(0).name);
				cityAreaId = city.get(0).getId();
			} else if (firstRefresh && cityName.length > 0 && cityName[0].equals(ViewUtils.getStringByResID(R.string.common_whole_province))) {
				// 第一要刷新选中“全省”
				adapter2.setSelectedName(cityName[0]);
			}
			lvList2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			
			// Column 3 is rebuilt from whichever cityAreaId was settled above.
			refreshCountyList(3);
		}
	}
	
	/**
	 * @param parentSpinnerPos 刷新的列表
	 */
	private void refreshCountyList(int parentSpinnerPos) {
		// 获取当前第几列
		ListView spinner = lvList3;
		if (parentSpinnerPos == 2) {
			spinner = lvList2;
		}
		
		Dialog3ListSelectAdapter padapter;
		
		List<MoArea> county;
		String[] countyName;
		
		if (cityAreaId != null) {
			county = MoAreaService.getAreaListByParentId(cityAreaId);

			if (allSelectableIds != null && allSelectableIds.size() != 0) {
				Iterator<MoArea> iter2 = county.iterator();
				while (iter2.hasNext()) {
					MoArea item2 = iter2.next();
					if (item2 != null && !allSelectableIds.contains(item2.getId())) {
						iter2.remove();
					}
				}
			}
			
			// 插入全城数据
			if (canSelectCity && (
					selectableIds == null
					|| selectableIds.size() == 0
					|| selectableIds.contains(cityAreaId))) {
				county.add(0, null);
			}
			
			countyName = new String[county.size()];
		
			int z = 0;
			for (MoArea item : county) {
				if (item == null) {
					countyName[z] = ViewUtils.getStringByResID(R.string.common_whole_city);
				} else {
					countyName[z] = item.name;
					
				}

				z++;
			}
		} else {
			county = new ArrayList<MoArea>();
			countyName = new String[0];
		}
		
		// The field matching the column is replaced so the listener later marks rows in the
		// adapter actually shown.
		if (parentSpinnerPos == 2) {
			adapter2 = new Dialog3ListSelectAdapter(mContext, parentSpinnerPos, spinner, county, countyName, listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			padapter = adapter2;
		} else {
			adapter3 = new Dialog3ListSelectAdapter(mContext, parentSpinnerPos, spinner, county, countyName, listener,	0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			padapter = adapter3;
		}

		// 自动选中并刷新第一项
		if (countyAreaId != null) {
			MoArea ma = MoAreaService.getAreaById(countyAreaId);
			
			padapter.setSelectedName(ma.name);
			
		} else if (firstRefresh && countyName.length > 0 
				&& countyName[0].equals(ViewUtils.getStringByResID(R.string.common_whole_city))) {
			if (parentSpinnerPos == 2) {
				adapter2.setSelectedName(countyName[0]);
			} else {
				adapter3.setSelectedName(countyName[0]);
			}
		}
		
		spinner.setAdapter(padapter);
		padapter.notifyDataSetChanged();
	}

	private boolean isShow = false;
	
	/** 显示 **/
	public boolean isShow() {
		return isShow;
	}

	/** 不显示 **/
	public void hide() {
		isShow = false;
	}
}
