/*
 * Shows a screen of test buttons, most of which open one of the app's activities with fixed sample
 * extras so that screen can be reached directly. onCreate inflates ui_test, looks up the sixteen
 * buttons and registers this activity as the one click listener for all of them. onClick finds the
 * clicked button by comparing references against the stored fields, then builds the matching
 * Intent. Ids go in as long extras, unit types as Byte values, and titles or names as strings. The
 * banner dialog is opened with startActivityForResult and request code 1; every other target uses
 * startActivity.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.beldavel.ihoo.R;

/**
 * 功能说明	: UI测试Activity
 */
public class UITestActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Each button is kept in a field so onClick can tell which one was pressed by reference
	 * equality.
	 */
	private Button btnCreateUnit;
	private Button btnLogin;
	private Button btnSelectCounty;
	private Button btnUnitMyProfile;
	private Button btnClerkMyProfile;
	private Button btnSelectUnit;
	private Button btnClerkMessageList;
	private Button btnUnitMgtIntroList;
	private Button btnClerkMyStatusList;
	private Button btnUnitClerkList;
	private Button btnUnitMyClerkList;
	private Button btnCustomerList;
	private Button btnDialogSetUnitBanner;
	private Button btnClerkMyAlbumList;
	private Button btnUnitMgtPromoList;
	private Button btnUnitMgtAlbumList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.ui_test);
		
		btnCreateUnit = (Button)findViewById(R.id.btnCreateUnit);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnSelectCounty = (Button)findViewById(R.id.btnSelectCounty);
		btnUnitMyProfile = (Button)findViewById(R.id.btnUnitMyProfile);
		btnClerkMyProfile = (Button)findViewById(R.id.btnClerkMyProfile);
		btnSelectUnit = (Button)findViewById(R.id.btnSelectUnit);
		btnClerkMessageList = (Button)findViewById(R.id.btnClerkMessageList);
		btnUnitMgtIntroList = (Button)findViewById(R.id.btnUnitMgtIntroList);
		btnClerkMyStatusList = (Button)findViewById(R.id.btnClerkMyStatusList);
		btnUnitClerkList = (Button)findViewById(R.id.btnUnitClerkList);
		btnUnitMyClerkList = (Button)findViewById(R.id.btnUnitMyClerkList);
		btnCustomerList = (Button)findViewById(R.id.btnCustomerList);
		btnDialogSetUnitBanner = (Button)findViewById(R.id.btnDialogSetUnitBanner);
		btnClerkMyAlbumList = (Button)findViewById(R.id.btnClerkMyAlbumList);
		btnUnitMgtPromoList = (Button)findViewById(R.id.btnUnitMgtPromoList);
		btnUnitMgtAlbumList = (Button)findViewById(R.id.btnUnitMgtAlbumList);
		
		// All buttons share this activity as listener, so every click is routed through the one
		// onClick below.
		btnCreateUnit.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnSelectCounty.setOnClickListener(this);
		btnUnitMyProfile.setOnClickListener(this);
		btnClerkMyProfile.setOnClickListener(this);
		btnSelectUnit.setOnClickListener(this);
		btnClerkMessageList.setOnClickListener(this);
		btnUnitMgtIntroList.setOnClickListener(this);
		btnClerkMyStatusList.setOnClickListener(this);
		btnUnitClerkList.setOnClickListener(this);
		btnUnitMyClerkList.setOnClickListener(this);
		btnCustomerList.setOnClickListener(this);
		btnDialogSetUnitBanner.setOnClickListener(this);
		btnClerkMyAlbumList.setOnClickListener(this);
		btnUnitMgtPromoList.setOnClickListener(this);
		btnUnitMgtAlbumList.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity rather than by id, which works because the fields hold the
		// exact instances found in onCreate.
		if(v == btnCreateUnit) {
			
		} else if (v == btnLogin) {
			startActivity(new Intent(UITestActivity.this, AppLoginActivity.class));
		} else if (v == btnUnitMyProfile) {
			Intent i = new Intent(UITestActivity.this, UnitMyProfileActivity.class);
			// The L suffix makes this a long extra, so a receiver reading it with getLongExtra
			// gets 1. A plain int literal would be stored as an int and that read would return its
			// default instead.
			i.putExtra("id", 1L);
			startActivity(i);
		} else if (v == btnClerkMyProfile) {
			Intent i = new Intent(UITestActivity.this, UserMyProfileActivity.class);
			i.putExtra("id", 5L);
			startActivity(i);
		} else if (v == btnSelectCounty) {
			// The county and unit buttons open the same dialog activity. Only the unit case adds a
			// defaultId extra.
			startActivity(new Intent(UITestActivity.this, DialogSelectCatagoryActivity.class));
		} else if (v == btnSelectUnit) {
			Intent i = new Intent(UITestActivity.this, DialogSelectCatagoryActivity.class);
			i.putExtra("defaultId", 188L);
			startActivity(i);			
		} else if (v == btnClerkMessageList) {
			
		} else if (v == btnUnitMgtIntroList) {
			Intent i = new Intent(UITestActivity.this, UnitMgtIntroListActivity.class);
			i.putExtra("itemId", 1L);
			i.putExtra("title", "新闻");
			startActivity(i);
		} else if (v == btnClerkMyStatusList) {
			Intent i = new Intent(UITestActivity.this, ClerkMyStatusListActivity.class);
			i.putExtra("userId", 5L);
			i.putExtra("clerkId", 2L);
			i.putExtra("name", "示例商贸公司");
			startActivity(i);
		} else if (v == btnUnitClerkList) {
			Intent i = new Intent(UITestActivity.this, UnitMgtClerkListActivity.class);
			// Byte.valueOf parses the string "2" into a Byte holding 2, so the unit type travels
			// as a Byte rather than a long.
			i.putExtra("unitType", Byte.valueOf("2"));
			i.putExtra("unitId", 1L);
			startActivity(i);
		} else if (v == btnUnitMyClerkList) {
			Intent i = new Intent(UITestActivity.this, UnitMyClerkListActivity.class);
			i.putExtra("unitType", Byte.valueOf("2"));
			i.putExtra("unitId", 1L);
			startActivity(i);
		} else if (v == btnCustomerList) {
			startActivity(new Intent(UITestActivity.this, ClerkCustomerListActivity.class));
		} else if (v == btnDialogSetUnitBanner) {
			Intent i = new Intent(UITestActivity.this, DialogSetUnitBannerActivity.class);
			// Both header texts are passed as empty strings.
			i.putExtra("headerText", "");
			i.putExtra("headerSubText", "");
			startActivityForResult(i, 1);
		} else if (v == btnClerkMyAlbumList) {
			Intent i = new Intent(UITestActivity.this, UserMyAlbumListActivity.class);
			// This album screen gets unit type 1 with id 5, while the unit management screens in
			// this method get type 2 with id 1.
			i.putExtra("unitType", Byte.valueOf("1"));
			i.putExtra("unitId", 5L);
			startActivity(i);
		} else if (v == btnUnitMgtPromoList) {
			Intent i = new Intent(UITestActivity.this, UnitMgtPromoListActivity.class);
			i.putExtra("unitType", Byte.valueOf("2"));
			i.putExtra("unitId", 1L);
			i.putExtra("title", "活动");
			startActivity(i);
		} else if (v == btnUnitMgtAlbumList) {
			Intent i = new Intent(UITestActivity.this, UnitMgtAlbumListActivity.class);
			i.putExtra("unitType", Byte.valueOf("2"));
			i.putExtra("unitId", 1L);
			startActivity(i);
		}
	}
}
