/*
 * Shows a grid of the current unit's home items whose type maps to the united-album type, taken
 * from the main activity's unit UI data. onCreate builds and styles the header once. onResume
 * rebuilds the filtered list and adapter each time the screen returns, and closes the screen when
 * that data is absent.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitHomeMenuAdapter;
import cn.beldavel.ihoo.enums.HomeItemType;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqHomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织相册 列表
 *
 */
public class UnitUniteAlbumListActivity extends IHooActivity {
	private GridView gvMenu;
	public UnitHomeMenuAdapter unitHomeMenuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_unite_album_list);
		// initView must run first: it finds the grid and applies the header scheme, and the
		// subtitle color it sets is then replaced by the calls below.
		initView();
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		headerBar.setBackgroundResource(R.drawable.bg_bar_yellowish);
		headerBar.tvHeaderTitleLU.setTextColor(Color.parseColor("#863E3E"));
		headerBar.tvHeaderTitleLD.setTextColor(Color.parseColor("#C48080"));
		headerBar.tvHeaderTitleLD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_26px));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both checks guard the calls that follow; if either value is missing the activity
		// finishes rather than showing an empty grid.
		if(mainActivity!=null && mainActivity.getHomeUnitCustomUi()!=null){
			headerBar.setSubTitleText(mainActivity.getHomeUnitCustomUi().mqUnit.name);
			
			List<MqHomeItem> mqHomeItemList = mainActivity.getHomeUnitCustomUi().mqHomeItemList;
			List<MqHomeItem> list = new ArrayList<MqHomeItem>();

			for(MqHomeItem item : mqHomeItemList){
				// Keeps only the items whose type code maps to UNITE_ALBUM, in their original
				// order, copying them into a new list so the shared home item list is left
				// unchanged.
				if(HomeItemType.getHomeItemType(item.itemType).equals(HomeItemType.UNITE_ALBUM)) {
					list.add(item);
				}
			}
			// A new adapter is built on every resume, so changes to the unit's home items show
			// after coming back.
			unitHomeMenuAdapter = new UnitHomeMenuAdapter(this, mainActivity.getHomeUnitCustomUi(), list);
			gvMenu.setAdapter(unitHomeMenuAdapter);
		}else{
			finish();
		}
	}
	
	private void initView() {
		gvMenu = (GridView) findViewById(R.id.gvMenu);
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
		headerBar.tvHeaderTitleLD.setTextColor(Color.parseColor("#9CD7F0"));
	}

}
