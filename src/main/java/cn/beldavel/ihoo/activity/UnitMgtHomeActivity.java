/*
 * Unit management home screen: it builds a menu from a static table of entry types and shows the
 * unit's logo, name and banner from customised-UI data. That data is fetched on resume only when
 * the cached copy has expired, and marked fresh after a successful load. Menu taps dispatch on the
 * Byte type stored as each row's tag. Profile, coupon and statistics actions wait until the data
 * has loaded.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.HomeItemType;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCustomUiService;

import java.util.HashMap;
import java.util.Map;

public class UnitMgtHomeActivity extends IHooActivity implements View.OnClickListener{
	
	// menu type -> {title string, icon drawable}
	private static final Map<Byte, Integer[]> menuItems = new HashMap<Byte, Integer[]>();
	/**
	 * Used for clerks of level 1; each entry must be a key of menuItems, because addView indexes
	 * the returned array without a null check.
	 */
	private static final Byte[] adminMenuIndex = {
		(byte) 13,
		(byte) 15
	};
	/**
	 * Used for every other clerk, including when no current clerk exists.
	 */
	private static final Byte[] manageMenuIndex = {
		(byte) 13,
		(byte) 15
	};
	
	
	static {
		menuItems.put((byte) 13, new Integer[]{R.string.unit_mgt_home_goods, R.drawable.ic_mgt_goods_s});
		menuItems.put((byte) 15, new Integer[]{R.string.unit_mgt_home_coupon, R.drawable.ic_my_coupon_m});
		menuItems.put((byte) 18, new Integer[]{R.string.unit_mgt_home_order, R.drawable.ic_unit_order_m});
		menuItems.put((byte) 2, new Integer[]{R.string.unit_mgt_home_clerk, R.drawable.ic_mgt_team_m});
		
	}
	
	
	private LinearLayout llMenu;
	private RoundImageView ivLogo;
	private RelativeLayout rlTitle;
	private TextView tvUnitName;
	private RelativeLayout rlBtn;
	private TextView tvBanner;
	
	private MqCustomUi mqCustomUi;
	private MqUnit mqUnit;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_home);
		
		// Registers this screen's cache item; onResume then uses isCacheExpired to decide whether
		// to fetch.
		setCacheInfo(new CacheItem[]{CacheItem.UNIT_MGT_HOME});
		
		initView();
	}
	
	private void initView() {
		
		ivLogo=(RoundImageView) findViewById(R.id.ivLogo);
		rlTitle=(RelativeLayout) findViewById(R.id.rlTitle);
		tvUnitName=(TextView) findViewById(R.id.tvUnitName);
		rlBtn=(RelativeLayout) findViewById(R.id.rlBtn);
		tvBanner=(TextView) findViewById(R.id.tvBanner);
		llMenu=(LinearLayout) findViewById(R.id.llMenu);
		
		initHeaderBar();
		initMenuLayout();
		
		rlBtn.setOnClickListener(this);
		ivLogo.setOnClickListener(this);
		rlTitle.setOnClickListener(this);
	}
	
	private void initHeaderBar() {
		
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "魅店装饰", null, null, null, false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getUnitHomeInfoByManage();
		}
	}
	
	/**
	 * Expects mqUnit and mqCustomUi to be set; the load callback assigns both just before calling
	 * this.
	 */
	private void initUnitInfo() {
		if (StringUtils.stringIsNotEmpty(mqUnit.logo)) {
			ImageManager.loadImageS(mqUnit.logo, ivLogo,getWindowManager(), null, null);
		} else {
			ivLogo.setImageResource(R.drawable.ic_unit_default_100);
		}
		// Name and banner are written only when a banner text exists; otherwise the layout's own
		// text stays.
		if (StringUtils.stringIsNotEmpty(mqCustomUi.headerSubText)) {
			tvUnitName.setText(mqUnit.name);
			tvBanner.setText(mqCustomUi.headerSubText);
		}
	}
	
	private void initMenuLayout() {
		// Clearing first keeps a rebuild from duplicating menu rows.
		llMenu.removeAllViews();
		if (MoUserService.getCurrentClerk() != null && MoUserService.getCurrentClerk().level.byteValue() == 1) {
			for (int i = 0;i < adminMenuIndex.length;i++) {
				addView(adminMenuIndex[i]);
			}
		} else {
			for (int i = 0;i < manageMenuIndex.length;i++) {
				addView(manageMenuIndex[i]);
			}
		
		}
		
	}
	
	/**
	 * The array parameter is Byte, so each element unboxes here and reboxes for the map lookup,
	 * matching the Byte keys.
	 */
	private void addView(byte type) {
		View view = ViewUtils.buildView(R.layout.common_menu_item, llMenu);
		view.setVisibility(View.VISIBLE);
		Integer[] intArray = menuItems.get(type);
		((TextView) view.findViewById(R.id.tvTitle)).setText(intArray[0]);
		if (intArray.length > 1) {
			((ImageView) view.findViewById(R.id.ivIco)).setImageResource(intArray[1]);
		}
		// The stored Byte tag is what the shared listener reads to resolve the title and pick an
		// action.
		view.setTag(type);
		view.setOnClickListener(listener);
		llMenu.addView(view);
	}
	
	//查询魅店装饰信息
	private void getUnitHomeInfoByManage() {
		showLoading(R.string.system_loading, false);
		MqCustomUiService.getUnitHomeInfoByManage(new QnServiceHandler<MqCustomUi>() {
			
			@Override
			public void onComplete(QnServiceResult<MqCustomUi> result) {
				hideLoading();
				
				if (result.errCode.equals("")) {
					// Marks the cache fresh so later resumes skip the fetch until it expires
					// again.
					notifyCacheDataUpdated();
					mqCustomUi = result.entity;
					mqUnit=mqCustomUi.mqUnit;
					initUnitInfo();
				} else {
					super.onComplete(result);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View view) {
		if (view == rlBtn) {	//统计
			showUnitDataDialog();
			
		}else if ((view == ivLogo || view == rlTitle) && mqCustomUi != null) {
			Intent intent = new Intent(this, UnitMyProfileActivity.class);
			intent.putExtra("id", mqCustomUi.unitId);
			startActivity(intent);
		}
	}
	

	
	private void showUnitDataDialog() {
		int forumNum = 0;
		if (mqCustomUi != null && mqCustomUi.mqHomeItemList != null) {
			for (MqHomeItem homeItem : mqCustomUi.mqHomeItemList) {
				// Forum counts are summed across home items: forum items carrying 3 and 5 give 8,
				// and items with no extIntData add nothing.
				if (homeItem.itemType == HomeItemType.FORUM_ITEM.getItemType()) {
					if (homeItem.extIntData != null) {
						forumNum += homeItem.extIntData;
					}
				}
			}
		}
		
			// No dialog can be built before the unit data arrives.
			if (mqUnit == null) {
				return;
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(BaseActivity.currentActivity);
			builder.setTitle(mqUnit.name);
			// Lines are joined with CRLF: the creation date formatted as yyyy-MM-dd, then one line
			// per counter.
			String dataStr=new StringBuffer()
		     			   .append(DateTimeUtils.formatDateByPattern(mqUnit.createTime,"yyyy-MM-dd")+"至今运营数据")
		     			   .append("\r\n").append("访客 "+mqUnit.viewAll)
		     			   .append("\r\n").append("关注 "+mqUnit.favorite)
		     			   .append("\r\n").append("风采 "+mqUnit.statusCount)
		     			   .append("\r\n").append("话题 "+forumNum)
		     			   .append("\r\n").append("电话 "+mqUnit.callAll)
		     			   .append("\r\n").append("联络 "+mqUnit.chatAll).toString();
			builder.setMessage(dataStr);
			// Not cancelable, so only the button closes it.
			builder.setCancelable(false);
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Index 0 of the table entry is the title string resource, which is passed on as the
			// next screen's title.
			int num = menuItems.get(view.getTag())[0];
			// (byte) 13 boxes to a Byte and so can equal the Byte tag; a plain 13 would box to
			// Integer and never match.
			if (view.getTag().equals((byte) 13)) {
				DialogUtils.showUnitMgtGoodsList(UnitMgtHomeActivity.this,getResources().getString(num));
			}else if (view.getTag().equals((byte) 15) && mqCustomUi != null) {
				DialogUtils.showUnitMgtCoupon(UnitMgtHomeActivity.this, mqCustomUi.mqUnit.name, mqCustomUi.unitId, getResources().getString(num));
			}else if (view.getTag().equals((byte) 18)) {
				DialogUtils.showUnitMgtOrderList(UnitMgtHomeActivity.this, getResources().getString(num), null, "ALL");
			}else if (view.getTag().equals((byte) 2)) {
				DialogUtils.showUnitMgtClerkList(UnitMgtHomeActivity.this,getResources().getString(num));
			}else if (view.getTag().equals((byte) 8)) {
				DialogUtils.showUserStatusList(UnitMgtHomeActivity.this, getResources().getString(num));
			}
		}
	};
	
}
