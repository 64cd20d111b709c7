/*
 * Lets the user pick an administrative area from up to three cascading lists (province, city,
 * county) and returns the chosen id as the "areaId" result extra before finishing. On start, an
 * incoming areaId is walked up through its parents so each level can be preselected. The fields
 * provinceAreaId, cityAreaId and countyAreaId hold the current path and are shared by the listener
 * and both refresh methods. Choosing a province calls refreshCityList, which then calls
 * refreshCountyList to fill the list below. A province with a single city skips the middle level
 * and shows that city's counties in the second list. Leading null rows stand for the whole
 * country, province or city when the matching flag extras allow them.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter;
import cn.beldavel.ihoo.adapter.Dialog3ListSelectAdapter.OnListSelectedListener;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectAreaActivity extends IHooActivity {

	private ListView lvList1, lvList2, lvList3;
	private Dialog3ListSelectAdapter adapter1, adapter2, adapter3;
	private OnListSelectedListener listener;
	
	/**
	 * 0 means no preset area, and the ancestor walk below runs only for a nonzero id.
	 */
	private Long areaId = 0L;
	private Boolean canSelectCountry = false;
	private Boolean canSelectProvince = false;
	private Boolean canSelectCity = false;
	private Long provinceAreaId = null;
	private Long cityAreaId = null;
	private Long countyAreaId = null;
	private Long countryAreaId = null;
	
	/**
	 * Stays true until the first user selection. While it is true, the refresh methods may
	 * preselect a leading "whole province" or "whole city" row, so those defaults appear only on
	 * the first display.
	 */
	private boolean firstRefresh = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the base onCreate
		// runs.
		autoLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_3list_select);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("areaId")) {
				areaId = intent.getLongExtra("areaId",0);
			}
			if (intent.hasExtra("canSelectCountry")) {// 是否允许选中整个国家
				canSelectCountry = intent.getBooleanExtra("canSelectCountry",false);
			}
			if (intent.hasExtra("canSelectProvince")) {// 是否允许选中省份
				canSelectProvince = intent.getBooleanExtra("canSelectProvince",false);
			}
			if (intent.hasExtra("canSelectCity")) {// 是否允许选中城市
				canSelectCity = intent.getBooleanExtra("canSelectCity",false);
			}
		}
		initHeaderBar();
		// Each step fires only when the current area has that level's type, then moves to the
		// parent. Example: a county id sets countyAreaId, then its city, province and country ids.
		// A city id skips the county step and leaves countyAreaId null.
		if(areaId != 0){
			//根据areaId找到各级行政区域ID
			MoArea targetArea = MoAreaService.getAreaById(areaId);
			if(targetArea!=null&&targetArea.type == MoAreaService.TYPE_COUNTY){//类型为: 县
				countyAreaId = targetArea.getId();
				if(targetArea.parentId != null){
					targetArea = MoAreaService.getAreaById(targetArea.parentId);
				}
			}
			if(targetArea!=null&&targetArea.type == MoAreaService.TYPE_CITY){//类型为: 市
				cityAreaId = targetArea.getId();
				if(targetArea.parentId != null){
					targetArea = MoAreaService.getAreaById(targetArea.parentId);
				}
			}
			if(targetArea!=null&&targetArea.type == MoAreaService.TYPE_PROVINCE){//类型为: 省份
				provinceAreaId = targetArea.getId();
				if(targetArea.parentId != null){
					targetArea = MoAreaService.getAreaById(targetArea.parentId);
				}
			}
			if(targetArea!=null&&targetArea.type == MoAreaService.TYPE_COUNTRY){//类型为: 整个中国
				countryAreaId = targetArea.getId();
			}
		}
		// selectlistid is the number (1, 2 or 3) given to the adapter that raised the click. obj
		// is that row's MoArea, or null for a "whole ..." row.
		listener = new OnListSelectedListener() {
			@Override
			public void onSelectet(int selectlistid, Object obj, String selectname, byte selecttype) {
				// Clearing this stops refreshes caused by clicks from preselecting the "whole"
				// rows.
				firstRefresh = false;
				if (selectlistid == 1) {
					// A null row in list 1 exists only when canSelectCountry inserted it at index
					// 0. It returns a fixed id.
					if(obj == null){//全国
						Intent intent = new Intent();
						intent.putExtra("areaId", 3524L);
						setResult(RESULT_OK, intent);
						finish();
					}else if(provinceAreaId == null || !provinceAreaId.equals(((MoArea)obj).getId())){
						adapter1.setSelectedName(selectname);
						adapter1.refreshListViewCurrentSelected(lvList1);
						provinceAreaId = ((MoArea)obj).getId();
						// Lower levels are cleared so the refreshes below do not preselect a city
						// or county from the previous province.
						cityAreaId = null;
						countyAreaId = null;
						// A province with no child areas is itself the answer.
						if (MoAreaService.getAreaListByParentId(provinceAreaId).size() == 0) {
							//该省行政区域下没有下级行政区域，直接选中区域并结束
							Intent intent = new Intent();
							intent.putExtra("areaId",provinceAreaId);
							setResult(RESULT_OK, intent);
							finish();
							return;
						}
						refreshCityList();
					}
					
				} else if (selectlistid == 2) {
					// A null item here is the "whole province" row, or the "whole city" row when the
					// province has only one city. In that case this list holds that city's counties,
					// so a type 4 item finishes straight away.
					if(obj == null && provinceAreaId != null){//该省整省
						Intent intent = new Intent();
						intent.putExtra("areaId", MoAreaService.getAreaListByParentId(provinceAreaId).size() == 1 ? cityAreaId : provinceAreaId);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						MoArea area = (MoArea) obj;
						if(area.type.equals(MoAreaService.TYPE_COUNTY)){//选中县
							adapter2.setSelectedName(selectname);
							adapter2.refreshListViewCurrentSelected(lvList2);
							Intent intent = new Intent();
							intent.putExtra("areaId", area.getId());
							setResult(RESULT_OK, intent);
							finish();
						}else if(cityAreaId == null||!cityAreaId.equals(area.getId())){//没选中县，而是市
							adapter2.setSelectedName(selectname);
							adapter2.refreshListViewCurrentSelected(lvList2);
							cityAreaId = area.getId();
							countyAreaId = null;
							refreshCountyList(3);
						}else{//同一个列表项
							return;
						}
					}
				} else {//最低一层的点击处理
					// With canSelectCity, the null row at index 0 of list 3 returns the whole
					// city.
					if(obj == null && cityAreaId != null){//该城市整个入选
						Intent intent = new Intent();
						intent.putExtra("areaId", cityAreaId);
						setResult(RESULT_OK, intent);
						finish();
					}else{//选中县
						adapter3.setSelectedName(selectname);
						adapter3.refreshListViewCurrentSelected(lvList3);
						Intent intent = new Intent();
						intent.putExtra("areaId", ((MoArea)obj).getId());
						setResult(RESULT_OK, intent);
						finish();
					}

				}
			}
		};
		
		// The null entry goes in at index 0 of the area list, so each label in strs1 stays at the
		// same position as its area.
		List<MoArea> aList1 = MoAreaService.getProvinceList();
		if(canSelectCountry){
			aList1.add(0, null);
		}
		String[] strs1 = new String[aList1.size()];
		int i = 0;
		for(MoArea a : aList1){
			if(a == null){//整个中国
				strs1[i] = ViewUtils.getStringByResID(R.string.common_whole_country);
			}else{
				strs1[i] = a.name;
			}
			i++;
		}
		adapter1 = new Dialog3ListSelectAdapter(this,1,lvList1,aList1,strs1,listener,0xFF08AEE7,R.drawable.bg_select_list_blue_1,R.drawable.bg_select_list_blue_1);
		
		// Preselection order is a preset province first, then the whole-country row if the preset
		// was the country and that row exists, then the first province when there is no country
		// row. With canSelectCountry set and no preset, nothing is selected and provinceAreaId
		// stays null.
		if (provinceAreaId != null) {
			MoArea defaultProv = MoAreaService.getAreaById(provinceAreaId);
			adapter1.setSelectedName(defaultProv.name);
		} else if(countryAreaId != null && canSelectCountry){
			adapter1.setSelectedName(strs1[0]);
			provinceAreaId = null;
		}else if (aList1.size() != 0&&!canSelectCountry) {
			adapter1.setSelectedName(aList1.get(0).name);
			provinceAreaId = aList1.get(0).getId();
		}
		lvList1.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		// Lists 2 and 3 are filled only once a province is known.
		if(provinceAreaId != null){
			refreshCityList();
		}
		
	}

	private void initView() {
		lvList1 = (ListView) findViewById(R.id.lvList1);
		lvList2 = (ListView) findViewById(R.id.lvList2);
		lvList3 = (ListView) findViewById(R.id.lvList3);
		headerBar.setMainTitleText(R.string.dialog_select_county_title);
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "选择所在地", null, null, null,false);
	}

	/**
	 * Reads provinceAreaId and may set cityAreaId, which refreshCountyList then uses.
	 */
	private void refreshCityList(){
		List<MoArea> aList = MoAreaService.getAreaListByParentId(provinceAreaId);
		// List 3 gets a new empty adapter so counties from an earlier province do not stay on
		// screen. The only city is then taken as the current one, and its counties go into list 2.
		if (aList.size() == 1) { //该省下面只有一个城市，按省下面的区县列表处理
			cityAreaId = aList.get(0).getId();
			adapter3 = new Dialog3ListSelectAdapter(this, 3, lvList3, new ArrayList<MoArea>(), new String[]{}, listener, 0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			lvList3.setAdapter(adapter3);
			adapter3.notifyDataSetChanged();
			refreshCountyList(2);
		} else {
			if(canSelectProvince){
				aList.add(0, null);
			}
			String[] strs = new String[aList.size()];
			int i = 0;
			for(MoArea a : aList){
				if(a == null){//整个省
					strs[i] = ViewUtils.getStringByResID(R.string.common_whole_province);
				}else{
					strs[i] = a.name;
				}
				i++;
			}
			adapter2 = new Dialog3ListSelectAdapter(this, 2, lvList2, aList, strs, listener, 0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
			// Preselection order is a preset city, then the first city unless row 0 is the "whole
			// province" row, then that row on the first refresh only. Example: with
			// canSelectProvince and no preset city, cityAreaId stays null and list 3 is built
			// empty.
			if (cityAreaId != null) {
				MoArea defualtCity = MoAreaService.getAreaById(cityAreaId);
				adapter2.setSelectedName(defualtCity.name);
			} else if (aList.size() != 0 && !strs[0].equals(ViewUtils.getStringByResID(R.string.common_whole_province))) {
				adapter2.setSelectedName(aList.get(0).name);
				cityAreaId =  aList.get(0).getId();
			}else if(firstRefresh && strs.length > 0&&strs[0].equals(ViewUtils.getStringByResID(R.string.common_whole_province))){
				adapter2.setSelectedName(strs[0]);
			}
			
			lvList2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			refreshCountyList(3);
		}
	}

	/**
	 * selectListId picks the target list and adapter field: 2 in the single-city case, 3
	 * otherwise. With cityAreaId null, both the area list and the labels stay empty.
	 */
	private void refreshCountyList(int selectListId) {
		ListView currentListView = (selectListId==2?lvList2:lvList3);
		List<MoArea> aList = new ArrayList<MoArea>();
		String[] strs = new String[]{};
		if(cityAreaId != null){
			aList = MoAreaService.getAreaListByParentId(cityAreaId);
			if(canSelectCity){
				aList.add(0, null);
			}
			strs = new String[aList.size()];
			int i = 0;
			for(MoArea a : aList){
				if(a == null){//整个城市
					strs[i] = ViewUtils.getStringByResID(R.string.common_whole_city);
				}else{
					strs[i] = a.name;
				}
				i++;
			}
			
		}
		if(selectListId==2){
			adapter2 = new Dialog3ListSelectAdapter(this, selectListId, currentListView, aList, strs, listener, 0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
		}else{
			adapter3 = new Dialog3ListSelectAdapter(this, selectListId, currentListView, aList, strs, listener, 0xFF08AEE7, R.drawable.bg_select_list_blue_1, R.drawable.bg_select_list_blue_1);
		}
		// A preset county wins. Otherwise the "whole city" row is preselected, but only on the
		// first refresh.
		if (countyAreaId != null) {
			MoArea defualtCounty = MoAreaService.getAreaById(countyAreaId);
			if(selectListId==2){
				adapter2.setSelectedName(defualtCounty.name);
			}else{
				adapter3.setSelectedName(defualtCounty.name);
			}
		} else if(firstRefresh && strs.length > 0&&strs[0].equals(ViewUtils.getStringByResID(R.string.common_whole_city))){
			if(selectListId==2){
				adapter2.setSelectedName(strs[0]);
			}else{
				adapter3.setSelectedName(strs[0]);
			}
		}
		if(selectListId==2){
			currentListView.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
		}else{
			currentListView.setAdapter(adapter3);
			adapter3.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
