/*
 * Shows a shop's albums in a grid and reloads them from MqAlbumService whenever the cached copy
 * has expired. onCreate builds the grid and its adapter, then reads the relate id, album ids,
 * title and unit name from the launching Intent, falling back to the default index-unit settings.
 * It then registers cache info and styles the header. onResume checks expiry each time the screen
 * comes forward and calls getAlbumList, whose callback refills albumList in place and notifies the
 * adapter.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitAlbumListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.service.MqAlbumService;

import java.util.ArrayList;

/**
 * 功能说明	: 店铺相册列表
 */
public class UnitAlbumListActivity extends IHooActivity {
	private UnitAlbumListAdapter adapter;
	private ArrayList<MqAlbum> albumList = new ArrayList<MqAlbum>();
	private GridView gvMenu;
	/**
	 * Id of the unit whose albums are requested. It is the Intent's relateId, or the
	 * INDEX_DEFAULT_UNIT_ID setting when that extra or the Intent is absent.
	 */
	private Long relateId;
	public String albumIds;
	public String title;
	public String unitName;
	/**
	 * Stays true unless the caller supplied relateId. While true, the header shows the default
	 * unit's name as subtitle.
	 */
	private boolean showIndexShop = true;
	 
	/* 功能说明	: 此方法在整个类的生命周期内最多被调用一次
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_album_list);
		initView();
		
		Intent intent = getIntent();
		if (intent != null){
			if (intent.hasExtra("relateId")) {
				showIndexShop = false;
			}
			// The setting is only the fallback for getLongExtra, so an explicit relateId always
			// wins.
			relateId = intent.getLongExtra("relateId", SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID));
			albumIds = intent.getStringExtra("albumIds");
			title = intent.getStringExtra("title");
			unitName = intent.getStringExtra("unitName");
		} else {
			relateId = SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID);
			albumIds = null;
			title = null;
			unitName = null;
		}
		
		// Cache info is registered here, before onResume runs, so the expiry check there has a
		// key. The key is built from albumIds, which may be null.
		setCacheInfo(albumIds, CacheItem.SHOP_ALBUM_LIST);
		// Must run after title is read, because the main title text depends on it.
		initHeaderBar();
		
		// This overrides the single-line scheme set in initHeaderBar with a two-line one. A passed
		// unitName is preferred as subtitle; otherwise the default unit name setting is used, but
		// only when no relateId was given.
		if (showIndexShop || StringUtils.stringIsNotEmpty(unitName)) {
			headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);	
			if (StringUtils.stringIsNotEmpty(unitName)){
				headerBar.setSubTitleText(unitName);
			} else {
				headerBar.setSubTitleText(SettingService.getStringSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_NAME));
			}		
		}
	}
	
	private void initHeaderBar() {
		// With no parent activity the screen stands alone and shows a back control. When embedded
		// in a parent, it hides back and its gap and uses a tinted bar with adjusted title colors
		// and subtitle size.
		if(getParent() == null) {
			// 允许返回
			headerBar.rlBack.setVisibility(View.VISIBLE);
		} else {
			headerBar.rlBack.setVisibility(View.GONE);
			// 标签页中，显示背景色
			headerBar.rlBackGap.setVisibility(View.GONE);
			headerBar.setBackgroundResource(R.drawable.bg_bar_yellowish);
			headerBar.tvHeaderTitleLU.setTextColor(Color.parseColor("#863E3E"));
			headerBar.tvHeaderTitleLD.setTextColor(Color.parseColor("#C48080"));
			headerBar.tvHeaderTitleLD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_eq_26px));
		}
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
		
		if (StringUtils.stringIsNotEmpty(title)) {
			headerBar.setMainTitleText(title);
		} else {
		    headerBar.setMainTitleText(R.string.unit_album_list_title);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens only when the cache reports expiry, so returning to the screen with
		// fresh data makes no request.
		if(isCacheExpired()) {
			getAlbumList();
		}
	}
	
	private void initView() {
		gvMenu = (GridView) findViewById(R.id.gvMenu);
		adapter = new UnitAlbumListAdapter(albumList, this);
		gvMenu.setAdapter(adapter);
	}
	
	private void getAlbumList() {
		showLoading(R.string.system_loading);
		MqAlbumService.getAlbumList(MqAlbumService.TYPE_UNIT, relateId, albumIds, new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();
				// An empty errCode is the success case. Any other code goes to the base handler.
				if (result.errCode.equals("")) {
					notifyCacheDataUpdated();
					// The list given to the adapter in initView is cleared and refilled rather
					// than replaced, so repeated loads don't stack duplicates. A null or empty
					// result leaves the grid empty.
					albumList.clear();
					if (result.list != null && result.list.size() > 0) {
						albumList.addAll(result.list);
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	

}
