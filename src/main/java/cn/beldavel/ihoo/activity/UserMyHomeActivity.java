/*
 * Builds the personal home screen, which shows one of two header panels and a role-dependent menu
 * list for either a plain user or a unit clerk. Byte codes key one shared table of title and icon
 * resources. Role arrays list which codes appear and in what order, and some codes stand for
 * horizontal shortcut rows filled from a second array. onCreate binds views once, and onResume
 * re-reads the current user and clerk and rebuilds the panel and menu. refreshMenuBadgeRemind
 * later walks the built rows to update badge counts. Menu taps go through one shared listener that
 * switches on the view's tag code, while header and panel taps go through the activity's own
 * onClick.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.DialogItemAbout;
import cn.beldavel.ihoo.dialogItem.DialogItemAddFriend;
import cn.beldavel.ihoo.dialogItem.DialogItemAppMgtAdminWeb;
import cn.beldavel.ihoo.dialogItem.DialogItemAppPromo;
import cn.beldavel.ihoo.dialogItem.DialogItemFeedback;
import cn.beldavel.ihoo.dialogItem.DialogItemLogout;
import cn.beldavel.ihoo.dialogItem.DialogItemMoreUnit;
import cn.beldavel.ihoo.dialogItem.DialogItemQrcode;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.manager.RemindManager.MenuBadgeRemind;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The mode is decided by clerk: null means plain user mode, otherwise the clerk's level picks the
 * admin, manager or clerk menus. The class is also the OnClickListener for header, panel and stat
 * views, kept apart from the listener field used by menu items.
 */
public class UserMyHomeActivity extends IHooActivity implements OnClickListener {
	
	//用户菜单栏常量
	/** 我的消费 */
	private static final byte ITEM_TYPE_USER_ORDER = 100;
	/** 我的优惠券 */
	private static final byte ITEM_TYPE_USER_COUPON = 101;
	
	/** 我的魅店 */
	private static final byte ITEM_TYPE_USER_UNIT = 102;
	/** 更换身份 */
	private static final byte ITEM_TYPE_CHANGE_USER_OR_CLERK = 104;

	/**
	 * All item, shortcut and order codes share one key space in menuItems and one dispatch chain
	 * in the listener. Each code must therefore be unique across groups and fit in a signed byte,
	 * at most 127; the ranges used are 1-8, 21-23, 31-33, 41-47, 51-55 and 100-123.
	 */
	private static final byte ITEM_TYPE_ORDER_STATUS = 107;
	/** 我的相册 */
	private static final byte ITEM_TYPE_MY_ALBUM = 108;
	/** 魅店订单 */
	private static final byte ITEM_TYPE_MGT_ORDER = 110;
	/**
	 * Opens the same list dialog as ITEM_TYPE_MGT_ORDER, but initMenuView also gives its row a
	 * badge that totals four reminder kinds.
	 */
	private static final byte ITEM_TYPE_CLERK_ORDER = 111;
	
	/**
	 * Belongs to the unit order shortcut group 41-47 although it is declared here; it is the last
	 * entry of orderMgtMenuIndex.
	 */
	private static final byte MGT_ORDER_TYPE_COMPLETED = 44;

	/** 魅店营销 */
	private static final byte ITEM_TYPE_CLERK_MARKETING = 112;
	
	
	/**
	 * Placeholder code: inside a role array it marks where a shortcut row built from the
	 * management array goes, and its menuItems entry is empty.
	 */
	private static final byte ITEM_TYPE_CLERK_MGT_MENU = 105;
	/**
	 * Placeholder for the shortcut row built from the marketing array.
	 */
	private static final byte ITEM_TYPE_CLERK_MARKETING_MENU = 113;

	/** 魅店团队 */
	private static final byte ITEM_TYPE_MGT_TEAM = 116;
	/**
	 * Placeholder for the shortcut row built from the team array.
	 */
	private static final byte ITEM_TYPE_MGT_TEAM_MENU = 117;
	

	/**
	 * Has no menuItems entry, so it may only appear in role arrays passed with a non-null
	 * management array. There, addMenuView turns it into a shortcut row and never hands it to
	 * initMenuView.
	 */
	private static final byte ITEM_TYPE_MGT_ORDER_MENU = 118;
	private static final byte ITEM_TYPE_MY_CUSTOMER = 119;
	
	private static final byte ITEM_TYPE_UNIT_CUSTOMER = 120;
	
	
	/** 我的日记 */
	private static final byte ITEM_TYPE_MY_DIATY = 121;
	/**
	 * Placeholder for the consumer order shortcut row built from userOrderMenuIndex; it has an
	 * empty menuItems entry.
	 */
	private static final byte ITEM_TYPE_USER_ORDER_MENU = 122;
	private static final byte ITEM_TYPE_STATUS = 106;
	/**
	 * Listed only in userMenuIndex, for users without a unit, and opens the same create-unit
	 * dialog the unit item uses when there is no clerk.
	 */
	private static final byte ITEM_TYPE_CREATE_UNIT = 115;
	/**
	 * Opens an in-app route through UriManage instead of a dialog.
	 */
	private static final byte ITEM_TYPE_MGT_GAME_INFO = 123;

	/** 1.魅店管理菜单 */
	private static final byte MGT_TYPE_GOODS = 1;
	private static final byte MGT_TYPE_COUPON = 2;
	private static final byte MGT_TYPE_ORDER = 3;
	// - 魅店成员
	private static final byte MGT_TYPE_CLERK = 4;
	// - 魅店相册
	private static final byte MGT_TYPE_ALBUM = 5;

	// 运营数据，关于我们，魅店名片
	private static final byte MGT_TYPE_UNIT_DATA = 6;
	/**
	 * Starts UnitMyProfileActivity with the clerk's unit id as the id extra.
	 */
	private static final byte MGT_TYPE_ABOUT_US = 7;
	/**
	 * Its shortcut label is drawn in red by initMgtView.
	 */
	private static final byte MGT_TYPE_UNIT_QR = 8;

	/** 2.魅店营销 */
	private static final byte MARKETING_TYPE_ACTIVITY = 21;
	private static final byte MARKETING_TYPE_GUIDE = 22;
	/**
	 * Opens a fixed web page route through UriManage instead of a dialog.
	 */
	private static final byte MARKETING_TYPE_GROUPON = 23;

	/** 3.魅店团队 */
	private static final byte MGT_TEAM_CLERK = 31;
	private static final byte MGT_TEAM_PEFORMANCE = 32;
	private static final byte MGT_TEAM_STATUS = 33;

	/** 4.魅店订单 */
	private static final byte MGT_ORDER_TYPE_WAITING_DELIVER = 41;
	private static final byte MGT_ORDER_TYPE_GROUPON = 43;

	/**
	 * Declared out of numeric order; a shortcut row's order comes from its index array, never from
	 * these values.
	 */
	private static final byte MGT_ORDER_TYPE_DELIVERED = 42;
	private static final byte MGT_ORDER_TYPE_GAME_EXCHANGE = 45;
	// 待发货
	private static final byte MGT_ORDER_TYPE_WAIT_DELIVER_GOODS = 46;
	// 已发货
	private static final byte MGT_ORDER_TYPE_DELIVERED_GOODS = 47;

	/** 5.我的消费 */
	private static final byte USER_ORDER_TYPE_WAITING_DELIVER = 51;
	/**
	 * Consumer order codes 51-55 mirror the unit order codes 41-45 shifted by 10. They reuse the
	 * unit title strings but have their own icons and open the user order list instead of the unit
	 * list.
	 */
	private static final byte USER_ORDER_TYPE_GROUPON = 53;
	private static final byte USER_ORDER_TYPE_COMPLETED = 54;
	private static final byte USER_ORDER_TYPE_DELIVERED = 52;
	private static final byte USER_ORDER_TYPE_GAME_EXCHANGE = 55;

	/**
	 * initMgtView builds every shortcut row with exactly this many slots. A 3-entry array leaves 2
	 * trailing slots invisible, and entries past the fifth are never shown.
	 */
	private static final int MGT_MENU_MAX_SIZE = 5;

	/**
	 * Shared lookup from code to resources, filled once in the static block and only read
	 * afterwards.
	 */
	private static final Map<Byte, Integer[]> menuItems = new HashMap<Byte, Integer[]>();

	static {
		// Each value is {title string resource, icon drawable resource}. Readers take index 0 as
		// the title and index 1 only when the array is long enough.
		menuItems.put(ITEM_TYPE_USER_ORDER, new Integer[] { R.string.home_item_user_order, R.drawable.ic_my_order_m });
		menuItems.put(ITEM_TYPE_USER_COUPON, new Integer[] { R.string.home_item_user_coupon, R.drawable.ic_my_coupon_m });
		menuItems.put(ITEM_TYPE_USER_UNIT, new Integer[] { R.string.home_item_user_unit, R.drawable.ic_user_unit_m });
		menuItems.put(ITEM_TYPE_CHANGE_USER_OR_CLERK, new Integer[] { R.string.home_item_change_user_or_clerk, R.drawable.ic_change_m });
		menuItems.put(ITEM_TYPE_ORDER_STATUS, new Integer[] { R.string.home_item_user_order_status, R.drawable.ic_order_status_m });
		menuItems.put(ITEM_TYPE_STATUS, new Integer[] { R.string.home_item_status, R.drawable.ic_my_status_m });
		// Title only, so both initMenuView and initMgtView leave the layout's default icon for
		// this code.
		menuItems.put(ITEM_TYPE_MY_ALBUM, new Integer[] { R.string.home_item_my_album });
		menuItems.put(ITEM_TYPE_MGT_ORDER, new Integer[] { R.string.home_item_mgt_order, R.drawable.ic_unit_order_m });
		menuItems.put(ITEM_TYPE_CLERK_ORDER, new Integer[] { R.string.home_item_clerk_order, R.drawable.ic_unit_order_m });
		// An empty array marks a placeholder code. initMenuView returns early on it, and
		// addMenuView normally swaps it for a shortcut row.
		menuItems.put(ITEM_TYPE_CLERK_MGT_MENU, new Integer[] {});
		menuItems.put(ITEM_TYPE_CLERK_MARKETING, new Integer[] { R.string.home_item_clerk_marketing, R.drawable.ic_marketing_m });
		menuItems.put(ITEM_TYPE_CLERK_MARKETING_MENU, new Integer[] {});

		menuItems.put(ITEM_TYPE_MGT_TEAM, new Integer[] { R.string.home_item_mgt_team, R.drawable.ic_mgt_team_m });
		menuItems.put(ITEM_TYPE_MGT_TEAM_MENU, new Integer[] {});
		menuItems.put(ITEM_TYPE_MY_CUSTOMER, new Integer[] { R.string.home_item_my_customer, R.drawable.ic_customer_m });
		menuItems.put(ITEM_TYPE_UNIT_CUSTOMER, new Integer[] { R.string.home_item_unit_customer, R.drawable.ic_customer_m });
		menuItems.put(ITEM_TYPE_MY_DIATY, new Integer[] {R.string.home_item_my_diary, R.drawable.ic_diary_m});
		menuItems.put(ITEM_TYPE_USER_ORDER_MENU, new Integer[] {});
		menuItems.put(ITEM_TYPE_CREATE_UNIT, new Integer[] { R.string.home_item_create_unit, R.drawable.ic_create_unit_m });
		menuItems.put(ITEM_TYPE_MGT_GAME_INFO, new Integer[] { R.string.home_item_mgt_game_info, R.drawable.ic_game_info_m });
		
		// Keyed by a unit order shortcut code, not an item code; the shared map allows this only
		// because the values differ.
		menuItems.put(MGT_ORDER_TYPE_COMPLETED,
				new Integer[] { R.string.home_item_mgt_order_type_completed, R.drawable.ic_order_status_completed_m });

		/** 1.魅店管理菜单 */
		menuItems.put(MGT_TYPE_GOODS, new Integer[] { R.string.home_item_mgt_goods, R.drawable.ic_mgt_goods_m });
		menuItems.put(MGT_TYPE_COUPON, new Integer[] { R.string.home_item_mgt_coupon, R.drawable.ic_mgt_coupon_m });
		menuItems.put(MGT_TYPE_ORDER, new Integer[] { R.string.home_item_mgt_order, R.drawable.ic_order_m });
		// 魅店成员
		menuItems.put(MGT_TYPE_CLERK, new Integer[] { R.string.home_item_mgt_clerk, R.drawable.ic_mgt_clerk_m });
		// 魅店相册
		menuItems.put(MGT_TYPE_ALBUM, new Integer[] { R.string.home_item_mgt_album, R.drawable.ic_mgt_photo });

		// 运营数据，关于我们
		menuItems.put(MGT_TYPE_UNIT_DATA, new Integer[] { R.string.home_item_mgt_unit_data, R.drawable.ic_unit_data_m });
		menuItems.put(MGT_TYPE_ABOUT_US, new Integer[] { R.string.home_item_mgt_about_us, R.drawable.ic_about_us_m });
		// 魅店名片
		menuItems.put(MGT_TYPE_UNIT_QR, new Integer[] { R.string.home_item_mgt_unit_qr, R.drawable.ic_unit_business_card_m });

		/** 2.魅店营销 */
		menuItems.put(MARKETING_TYPE_ACTIVITY,
				new Integer[] { R.string.home_item_marketing_activity, R.drawable.ic_marketing_activity_m });
		menuItems.put(MARKETING_TYPE_GUIDE, new Integer[] { R.string.home_item_marketing_guide, R.drawable.ic_marketing_guide_m });
		menuItems.put(MARKETING_TYPE_GROUPON,
				new Integer[] { R.string.home_item_marketing_groupon, R.drawable.ic_marketing_groupon_m });

		/** 3.魅店团队 */
		menuItems
				.put(MGT_TEAM_CLERK, new Integer[] { R.string.home_item_mgt_team_clerk, R.drawable.ic_mgt_clerk_account_m });
		menuItems.put(MGT_TEAM_PEFORMANCE,
				new Integer[] { R.string.home_item_mgt_team_performance, R.drawable.ic_clerk_performance_m });
		menuItems.put(MGT_TEAM_STATUS, new Integer[] { R.string.home_item_mgt_team_status, R.drawable.ic_team_status_m });

		/** 4.魅店订单 */
		menuItems.put(MGT_ORDER_TYPE_WAITING_DELIVER,
				new Integer[] { R.string.home_item_mgt_order_type_waiting_deliver,
						R.drawable.ic_order_status_waiting_deliver_m });
		menuItems.put(MGT_ORDER_TYPE_GROUPON,
				new Integer[] { R.string.home_item_mgt_order_type_groupon, R.drawable.ic_order_status_groupon_m });
		menuItems.put(MGT_ORDER_TYPE_DELIVERED,
				new Integer[] { R.string.home_item_mgt_order_type_delivered, R.drawable.ic_order_status_delivered_m });
		menuItems.put(MGT_ORDER_TYPE_GAME_EXCHANGE,
				new Integer[] { R.string.home_item_mgt_order_type_game_exchange, R.drawable.ic_exchange_m });
		menuItems.put(MGT_ORDER_TYPE_WAIT_DELIVER_GOODS,
				new Integer[] { R.string.home_item_mgt_order_type_wait_deliver_goods, R.drawable.ic_wait_deliver_goods_m });
		menuItems.put(MGT_ORDER_TYPE_DELIVERED_GOODS,
				new Integer[] { R.string.home_item_mgt_order_type_deliver_goods, R.drawable.ic_delivered_goods_m });

		// 5.我的消费的订单
		menuItems.put(USER_ORDER_TYPE_WAITING_DELIVER,
				new Integer[] { R.string.home_item_mgt_order_type_waiting_deliver,
						R.drawable.ic_user_order_status_waiting_deliver_m });
		menuItems.put(USER_ORDER_TYPE_GROUPON,
				new Integer[] { R.string.home_item_mgt_order_type_groupon, R.drawable.ic_user_order_status_groupon_m });
		menuItems.put(USER_ORDER_TYPE_COMPLETED,
				new Integer[] { R.string.home_item_mgt_order_type_completed, R.drawable.ic_user_order_status_completed_m });
		menuItems.put(USER_ORDER_TYPE_DELIVERED,
				new Integer[] { R.string.home_item_mgt_order_type_delivered, R.drawable.ic_user_order_status_delivered_m });
		// Uses a drawable different from the unit game exchange shortcut, though the title string
		// is the same.
		menuItems.put(USER_ORDER_TYPE_GAME_EXCHANGE, new Integer[] { R.string.home_item_mgt_order_type_game_exchange, R.drawable.ic_exchange_m_u });

	}

	// 我的菜单栏列表

	/** 用户的菜单列表 **/
	private static final Byte[] userMenuIndex = new Byte[] { ITEM_TYPE_USER_ORDER, ITEM_TYPE_USER_ORDER_MENU,ITEM_TYPE_MY_DIATY, ITEM_TYPE_ORDER_STATUS,
			ITEM_TYPE_USER_COUPON, ITEM_TYPE_CREATE_UNIT };

	/** 店员的菜单列表 **/
	private static final Byte[] clerkMenuIndex = new Byte[] { ITEM_TYPE_CLERK_ORDER, ITEM_TYPE_MGT_ORDER_MENU,
			ITEM_TYPE_CLERK_MARKETING,
			ITEM_TYPE_CLERK_MARKETING_MENU, ITEM_TYPE_MGT_TEAM, ITEM_TYPE_MGT_TEAM_MENU, ITEM_TYPE_STATUS };

	/** 主管的菜单列表 **/
	private static final Byte[] manageMenuIndex = new Byte[] { ITEM_TYPE_CLERK_ORDER, ITEM_TYPE_MGT_ORDER_MENU, ITEM_TYPE_MGT_GAME_INFO
			, ITEM_TYPE_CLERK_MARKETING, ITEM_TYPE_CLERK_MARKETING_MENU, ITEM_TYPE_MGT_TEAM, ITEM_TYPE_MGT_TEAM_MENU,
			ITEM_TYPE_USER_UNIT, ITEM_TYPE_CLERK_MGT_MENU, ITEM_TYPE_STATUS
	};

	/** 经理的菜单列表 */
	private static final Byte[] adminMenuIndex = new Byte[] { ITEM_TYPE_MGT_ORDER, ITEM_TYPE_MGT_ORDER_MENU, ITEM_TYPE_MGT_GAME_INFO
			, ITEM_TYPE_CLERK_MARKETING, ITEM_TYPE_CLERK_MARKETING_MENU, ITEM_TYPE_MGT_TEAM, ITEM_TYPE_MGT_TEAM_MENU,
			ITEM_TYPE_USER_UNIT, ITEM_TYPE_CLERK_MGT_MENU, ITEM_TYPE_STATUS, ITEM_TYPE_CHANGE_USER_OR_CLERK };

	/** 有魅店的用户切换为顾客身份时的菜单列表 */
	private static final Byte[] adminUserModeMenuIndex = new Byte[] { ITEM_TYPE_USER_ORDER, ITEM_TYPE_USER_ORDER_MENU,ITEM_TYPE_MY_DIATY,
			ITEM_TYPE_ORDER_STATUS, ITEM_TYPE_USER_COUPON,
			ITEM_TYPE_CHANGE_USER_OR_CLERK };

	// 管理快捷栏
	private static final Byte[] clerkMgtMenuIndex = new Byte[] { MGT_TYPE_UNIT_QR, MGT_TYPE_ORDER };
	private static final Byte[] manageMgtMenuIndex = new Byte[] { MGT_TYPE_UNIT_QR, MGT_TYPE_UNIT_DATA, MGT_TYPE_ABOUT_US, MGT_TYPE_GOODS };
	/**
	 * Holds the same codes as manageMgtMenuIndex, so admins and managers get the same four
	 * management shortcuts.
	 */
	private static final Byte[] AdminMgtMenuIndex = new Byte[] { MGT_TYPE_UNIT_QR, MGT_TYPE_UNIT_DATA, MGT_TYPE_ABOUT_US, MGT_TYPE_GOODS };
	// 营销快捷栏
	private static final Byte[] clerkMarketingMenuIndex = new Byte[] { MARKETING_TYPE_GROUPON, MARKETING_TYPE_ACTIVITY,
			MARKETING_TYPE_GUIDE };
	// 店员团队快捷栏
	private static final Byte[] clerkMgtTeamkMenuIndex = new Byte[] { MGT_TEAM_PEFORMANCE, MGT_TEAM_STATUS };
	// 经理团队快捷栏
	private static final Byte[] adminMgtTeamkMenuIndex = new Byte[] { MGT_TEAM_CLERK, MGT_TEAM_PEFORMANCE, MGT_TEAM_STATUS };
	// 订单快捷栏
	private static final Byte[] orderMgtMenuIndex = new Byte[] { MGT_ORDER_TYPE_DELIVERED, MGT_ORDER_TYPE_WAIT_DELIVER_GOODS, MGT_ORDER_TYPE_DELIVERED_GOODS,
			MGT_ORDER_TYPE_COMPLETED };

	// 我的消费订单
	private static final Byte[] userOrderMenuIndex = new Byte[] { USER_ORDER_TYPE_DELIVERED, USER_ORDER_TYPE_GAME_EXCHANGE, USER_ORDER_TYPE_GROUPON,
			 USER_ORDER_TYPE_WAITING_DELIVER,USER_ORDER_TYPE_COMPLETED 
		};

	/**
	 * Children alternate between a row (or shortcut row) and its separator, so each menu code
	 * takes two child positions.
	 */
	private LinearLayout llMenu;

	private TextView tvUnitName;
	private TextView tvOwner;
	/**
	 * Re-read from MoUserService on every onResume; clerk is its mqClerk and decides user versus
	 * clerk mode throughout the class.
	 */
	private MoUser user;
	private MqClerk clerk;
	/**
	 * Hint dot beside the profile, shown while SHOW_EDIT_MY_PROFILE_POINT is set and cleared on
	 * the first tap.
	 */
	private ImageView ivPoint;
	private RelativeLayout rlClerkInfo;
	private RelativeLayout rlUserInfo;
	/**
	 * Share hint whose icon changes with the mode; a tap clears the matching setting.
	 */
	private ImageView ivSharePoint;
	private RoundImageView ivUserFace;
	/**
	 * Four header stat cells whose labels, counts and visibility depend on the mode; see
	 * refreshClerkInfo and refreshUserInfo.
	 */
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private TextView tvClerkWorth;
	/**
	 * Captured from the inflated layout in initView, so refreshClerkInfo can undo the top margin
	 * that refreshUserInfo sets to 0.
	 */
	private int tvTitle4TopMargin;
	/**
	 * Original CENTER_VERTICAL rule value of rlR. Re-adding it restores the layout after
	 * refreshUserInfo forces centering.
	 */
	private int rlRCenterVerticalRule;

	private ImageView ivQR;
	private TextView tvUserWorth;

	/**
	 * Boxed flags loaded in onCreate. Clicks clear both the field and the stored setting, so a
	 * hint stays hidden until some other code sets it again.
	 */
	private Boolean isShowEditMyProfilePoint = false;
	private Boolean isShowShareMySelfPoint = false;
	private Boolean isShowShareMySelfClerkPoint = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_home);
		// The cache item registered here is the one refreshed by notifyCacheDataUpdated after the
		// unit profile load.
		setCacheInfo(new CacheItem[] { CacheItem.USER_MY_HOME });

		// Swipe-back is off, matching the back button that initHeaderBar hides.
		setSwipeBackEnable(false);
		isShowEditMyProfilePoint = SettingService.getBooleanSetting(IHooSettingItem.SHOW_EDIT_MY_PROFILE_POINT);
		// The share flag that gets read depends on whether a clerk exists when the screen is
		// created; the other flag keeps its false default.
		if (MoUserService.getCurrentClerk() != null) {
			isShowShareMySelfClerkPoint = SettingService.getBooleanSetting(IHooSettingItem.SHOW_SHARE_MYSELF_CLERK_POINT);
		} else {
			isShowShareMySelfPoint = SettingService.getBooleanSetting(IHooSettingItem.SHOW_SHARE_MYSELF_POINT);
		}

		// Views are looked up once here. onResume runs after onCreate and relies on these fields
		// being set.
		initView();
	}

	/**
	 * Recomputes badge numbers on already built rows according to the clerk's level; plain users
	 * get nothing beyond the base class refresh.
	 */
	@Override
	public void refreshMenuBadgeRemind() {
		super.refreshMenuBadgeRemind();
		// 更新标记数量
		if (clerk != null) {
			// Each call passes one reminder kind and one target shortcut. The list is cleared
			// between calls because refreshRemind adds every reminder in the list into a single
			// badge.
			if (clerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
				// adminMenuIndex
				List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_NEW_ORDER);
				// Targets the order shortcut row; a menuType that is not in orderMgtMenuIndex
				// matches no child and changes nothing.
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAITING_DELIVER, menuBadgeRemindList);
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_DELIVERED, menuBadgeRemindList);
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAIT_DELIVER_GOODS, menuBadgeRemindList);

				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GROUPON, menuBadgeRemindList);

				// 游戏订单
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GAME_EXCHANGE, menuBadgeRemindList);
			} else if (clerk.level.equals(MqClerkService.LEVEL_MANAGER)) {
				List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_NEW_ORDER);
				refreshMgtViewBadgeRemind(clerkMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAITING_DELIVER, menuBadgeRemindList);
				// The list is not cleared after the first call, so it grows to four reminders and
				// the clerk order row shows their total. For example, 2 new + 1 delivered + 0
				// groupon + 3 game gives a badge of 6.
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
				// menuType is null, so the badge goes on the ITEM_TYPE_CLERK_ORDER row itself; the
				// shortcut array is then never read.
				refreshMgtViewBadgeRemind(clerkMenuIndex, manageMgtMenuIndex, ITEM_TYPE_CLERK_ORDER, null,
						menuBadgeRemindList);
				// From here the list holds one reminder again, one per call, as in the admin
				// branch.
				menuBadgeRemindList.clear();
				// 已发货
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(clerkMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_DELIVERED, menuBadgeRemindList);
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAIT_DELIVER_GOODS, menuBadgeRemindList);

				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GROUPON, menuBadgeRemindList);
				// 游戏订单
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GAME_EXCHANGE, menuBadgeRemindList);
			} else {
				// clerkMenuIndex
				List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_NEW_ORDER);
				refreshMgtViewBadgeRemind(clerkMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAITING_DELIVER, menuBadgeRemindList);
				// Same accumulation as the manager branch: four reminder kinds are summed into the
				// clerk order row badge.
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(clerkMenuIndex, clerkMgtMenuIndex, ITEM_TYPE_CLERK_ORDER, null,
						menuBadgeRemindList);
				menuBadgeRemindList.clear();
				// 已发货
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(clerkMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_DELIVERED, menuBadgeRemindList);
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_WAIT_DELIVER_GOODS, menuBadgeRemindList);

				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GROUPON, menuBadgeRemindList);
				// 游戏订单
				menuBadgeRemindList.clear();
				menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
				refreshMgtViewBadgeRemind(adminMenuIndex, orderMgtMenuIndex, ITEM_TYPE_MGT_ORDER_MENU,
						MGT_ORDER_TYPE_GAME_EXCHANGE, menuBadgeRemindList);
			}
		}
	}

	/**
	 * Shared click handler for every standard row and shortcut slot. Views are routed by the byte
	 * code stored as their tag, so a new code needs both a menuItems entry and a branch here.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be a Byte, as set by initMenuView and initMgtView. Row containers and
			// placeholder rows never get this listener, so codes with empty arrays never reach the
			// index 0 lookup.
			final byte menuIndex = (byte) v.getTag();
			// Resolved as a title resource id; branches that open a list dialog use it as the
			// dialog title.
			final Integer catagoryId = menuItems.get(menuIndex)[0];
			if (menuIndex == ITEM_TYPE_USER_ORDER) {
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, getResources().getString(catagoryId), false, null,
						null, null, null, null);
			} else if (menuIndex == ITEM_TYPE_USER_COUPON) {
				DialogUtils.showUserCouponList(UserMyHomeActivity.this);
			} else if (menuIndex == ITEM_TYPE_USER_UNIT) {
				// With no clerk the unit item offers unit creation, otherwise it edits the
				// existing unit.
				if(clerk == null) {
					DialogUtils.showCreateUnit(UserMyHomeActivity.this, null, null, null, null, null);
				}else {
					DialogUtils.editMyUnit(UserMyHomeActivity.this);					
				}
			} else if (menuIndex == ITEM_TYPE_MGT_ORDER || menuIndex == ITEM_TYPE_CLERK_ORDER
					) {
				// Both order items open the unit order list with no byte filter and the "ALL"
				// status key.
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, getResources().getString(catagoryId), null, "ALL");
			} else if (menuIndex == ITEM_TYPE_STATUS) {
				DialogUtils.showUserStatusList(UserMyHomeActivity.this, getResources().getString(catagoryId));
			} else if (menuIndex == MGT_TYPE_GOODS) {
				DialogUtils.showUnitMgtGoodsList(UserMyHomeActivity.this, getResources().getString(catagoryId));
			} else if (menuIndex == MGT_TYPE_COUPON) {
				// Reads the clerk's unit name and id, so this code is only valid in clerk mode,
				// where its shortcut would be shown.
				DialogUtils.showUnitMgtCoupon(UserMyHomeActivity.this, clerk.unitName, clerk.unitId,
						getResources().getString(catagoryId));
			} else if (menuIndex == ITEM_TYPE_CHANGE_USER_OR_CLERK) {
				if (clerk == null) {
					// The boolean tells changeUserMode whether the current mode is clerk.
					DialogUtils.changeUserMode(UserMyHomeActivity.this, false, "enterMyHome");
				} else {
					DialogUtils.changeUserMode(UserMyHomeActivity.this, true, "enterMyHome");
				}
			} else if (menuIndex == ITEM_TYPE_ORDER_STATUS) {
				DialogUtils.showMyOrderStatusList(UserMyHomeActivity.this, getResources().getString(catagoryId));
			} else if (menuIndex == MGT_TYPE_CLERK) {
				DialogUtils.showUnitMgtClerkList(UserMyHomeActivity.this, null);
			} else if (menuIndex == ITEM_TYPE_MY_ALBUM) {
				DialogUtils.showMyAlbumList(UserMyHomeActivity.this);
			} else if (menuIndex == MGT_TYPE_ALBUM) {
				DialogUtils.showUnitMgtAlbum(UserMyHomeActivity.this, null);
			} else if (menuIndex == ITEM_TYPE_CREATE_UNIT) {
				DialogUtils.showCreateUnit(UserMyHomeActivity.this, null, null, null, null, null);
			} else if (menuIndex == MARKETING_TYPE_ACTIVITY) {
				// Marketing shortcuts appear only in clerk menus, where getCurrentClerk is
				// expected to be non-null; the team status branch below guards null instead.
				DialogUtils.showStatusList(UserMyHomeActivity.this, MoUserService.getCurrentClerk().unitId, null, true,
						"活动营销", "HMMK", String.valueOf(5));
			} else if (menuIndex == MARKETING_TYPE_GUIDE) {
				DialogUtils.showStatusList(UserMyHomeActivity.this, MoUserService.getCurrentClerk().unitId, null, true,
						"攻略营销", "HMMK", String.valueOf(4));
			} else if (menuIndex == MGT_TEAM_CLERK) {
				DialogUtils.showUnitMgtClerkList(UserMyHomeActivity.this, null);
			}
			else if (menuIndex == MGT_TEAM_PEFORMANCE) {
				DialogUtils.showClerkPerformanceList(UserMyHomeActivity.this);
			} else if (menuIndex == MGT_TEAM_STATUS) {
				DialogUtils.showStatusList(UserMyHomeActivity.this,
						MoUserService.getCurrentClerk() != null ? MoUserService.getCurrentClerk().unitId : null, null, true,
						"团队风采", null, String.valueOf(1));
			} else if (menuIndex == MARKETING_TYPE_GROUPON) {
				UriManage.goTo(UserMyHomeActivity.this,
						"iquan://web_page?mainTitle=%E6%8B%BC%E5%9B%A2%E8%90%A5%E9%94%80&pageUrl=http%3A%2F%2Fweb.mall.example%2Fs%2FMCGP_GMLP");
			}
			
			else if (menuIndex == MGT_ORDER_TYPE_WAITING_DELIVER) {
				// Each unit order shortcut opens the same list with a fixed title, a byte argument
				// and a status key; game exchange passes null for the byte.
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 2,
						"WAITING_DELIVER");
			} else if (menuIndex == MGT_ORDER_TYPE_DELIVERED) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 3,
						"DELIVERED");
			} else if (menuIndex == MGT_ORDER_TYPE_GROUPON) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 1,
						"GROUPING");
			} else if (menuIndex == MGT_ORDER_TYPE_COMPLETED) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 7,
						"COMPLETED");
			} else if (menuIndex == MGT_ORDER_TYPE_GAME_EXCHANGE) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", null,
						"GAME_EXCHANGE");
			} else if (menuIndex == MGT_ORDER_TYPE_WAIT_DELIVER_GOODS) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 3,
						"WAIT_DELIVER_GOODS");
			} else if (menuIndex == MGT_ORDER_TYPE_DELIVERED_GOODS) {
				DialogUtils.showUnitMgtOrderList(UserMyHomeActivity.this, "魅店订单", (byte) 4,
						"DELIVERED_GOODS");
			} else if (menuIndex == MGT_TYPE_UNIT_DATA) {
				// Loads the unit profile over the network and shows a stats dialog when it
				// arrives.
				getUnitInfo();
			} else if (menuIndex == MGT_TYPE_ABOUT_US) {
				Intent intent = new Intent(UserMyHomeActivity.this, UnitMyProfileActivity.class);
				// user.mqClerk must be set; this shortcut is only listed for admins and managers.
				intent.putExtra("id", user.mqClerk.unitId);
				UserMyHomeActivity.this.startActivity(intent);
			} else if (menuIndex == ITEM_TYPE_MY_CUSTOMER) {
				DialogUtils.showClerkCustomerList(UserMyHomeActivity.this);
			} else if (menuIndex == ITEM_TYPE_UNIT_CUSTOMER) {
				DialogUtils.showUnitCustomerList(UserMyHomeActivity.this);
			} else if (menuIndex == ITEM_TYPE_MY_DIATY) {
				DialogUtils.showUserDiaryList(UserMyHomeActivity.this, MoUserService.getCurrentUserId(), null,null); 
			} else if (menuIndex == USER_ORDER_TYPE_WAITING_DELIVER) {
				// Consumer order shortcuts mirror the unit ones but call the user order list with
				// the consumer title and no unit arguments.
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, "我的消费记录", false, (byte) 2, null, null, null, "WAITING_DELIVER");
			} else if (menuIndex == USER_ORDER_TYPE_DELIVERED) {
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, "我的消费记录", false, (byte) 3, null, null, null, "DELIVERED");
			} else if (menuIndex == USER_ORDER_TYPE_GROUPON) {
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, "我的消费记录", false, (byte) 1, null, null, null, "GROUPING");
			} else if (menuIndex == USER_ORDER_TYPE_COMPLETED) {
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, "我的消费记录", false, (byte) 7, null, null, null, "COMPLETED");
			} else if(menuIndex == USER_ORDER_TYPE_GAME_EXCHANGE){
				// Unlike the unit game exchange shortcut, this one passes 100 as the byte
				// argument.
				DialogUtils.showUserOrderList(UserMyHomeActivity.this, "我的消费记录", false, (byte) 100, null, null, null, "GAME_EXCHANGE");
			}
			
			else if(menuIndex == MGT_TYPE_UNIT_QR){
				// Needs a current clerk; the business card shortcut is the first entry of every
				// management array.
				DialogUtils.showUnitBusinessCard(UserMyHomeActivity.this,MoUserService.getCurrentClerk().unitId);
			}
			
			else if(menuIndex == ITEM_TYPE_MGT_GAME_INFO){
				UriManage.goTo(UserMyHomeActivity.this, "iquan://unit_game_manage");
			}
			
		}
	};

	/**
	 * Rebuilds the whole screen on every return, so a mode switch or profile change made in
	 * another screen shows up. The steps are ordered: user and clerk must be set before
	 * initMenuLayout and the panel refresh read them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The cart count is refreshed before the rest of the header is configured in
		// initHeaderBar.
		headerBar.refreshUserCartSize();
		user = MoUserService.getCurrentUser();
		clerk = user.mqClerk;
		initMenuLayout();
		// Both panels are hidden first, and exactly one is shown again below according to the
		// mode.
		rlUserInfo.setVisibility(View.GONE);
		rlClerkInfo.setVisibility(View.GONE);
		if (clerk != null) {
			// Makes sure clerk.mqUnit exists and carries the unit name, since the user object may
			// hold a clerk without a loaded unit.
			if (clerk.mqUnit == null) {
				clerk.mqUnit = new MqUnit();
			}
			clerk.mqUnit.name = clerk.unitName;
			rlClerkInfo.setVisibility(View.VISIBLE);
			refreshClerkInfo();

		} else {
			rlUserInfo.setVisibility(View.VISIBLE);
			refreshUserInfo();
		}
		// Runs after clerk is known, because showPoint picks the share icon by mode.
		showPoint();
		initHeaderBar();
	}

	private void initView() {
		ivUserFace = (RoundImageView) findViewById(R.id.ivUserFace);
		ivQR = (ImageView) findViewById(R.id.ivQR);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		tvOwner = (TextView) findViewById(R.id.tvOwner);
		ivPoint = (ImageView) findViewById(R.id.ivPoint);
		rlClerkInfo = (RelativeLayout) findViewById(R.id.rlClerkInfo);
		rlUserInfo = (RelativeLayout) findViewById(R.id.rlUserInfo);
		ivSharePoint = (ImageView) findViewById(R.id.ivSharePoint);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);

		tvClerkWorth = (TextView) findViewById(R.id.tvClerkWorth);
		tvUserWorth = (TextView) findViewById(R.id.tvUserWorth);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		// Captures the original cell 4 layout before any mode change edits it; see
		// refreshClerkInfo.
		tvTitle4TopMargin = ((RelativeLayout.LayoutParams) rl4.findViewById(R.id.tvTitle4).getLayoutParams()).topMargin;
		rlRCenterVerticalRule = ((RelativeLayout.LayoutParams) rl4.findViewById(R.id.rlR).getLayoutParams()).getRules()[RelativeLayout.CENTER_VERTICAL];

		// Hint dots start hidden; showPoint decides their state on each resume.
		ivPoint.setVisibility(View.GONE);
		ivSharePoint.setVisibility(View.GONE);

		// All of these route to the activity's onClick, which tells them apart by identity.
		ivUserFace.setOnClickListener(this);
		ivQR.setOnClickListener(this);
		rlClerkInfo.setOnClickListener(this);
		rlUserInfo.setOnClickListener(this);
		ivPoint.setOnClickListener(this);
		ivSharePoint.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);

		tvUserWorth.setOnClickListener(this);
		tvClerkWorth.setOnClickListener(this);

	}

	/**
	 * Sets the two hint dots from the flags loaded in onCreate. A pending user-mode share hint is
	 * promoted to the clerk hint once the user has become a clerk.
	 */
	private void showPoint() {
		if (isShowEditMyProfilePoint) {
			ivPoint.setVisibility(View.VISIBLE);
		} else {
			ivPoint.setVisibility(View.GONE);
		}
		// Promotion only touches the field. The stored clerk setting is unchanged until the hint
		// is tapped, which then clears the clerk setting.
		if (isShowShareMySelfPoint && clerk != null) {
			isShowShareMySelfClerkPoint = true;
		}
		// The clerk hint takes priority, so at most one share icon is chosen.
		if (isShowShareMySelfClerkPoint) {
			ivSharePoint.setImageResource(R.drawable.ic_share_myself_clerk);
			ivSharePoint.setVisibility(View.VISIBLE);
		} else if (isShowShareMySelfPoint) {
			ivSharePoint.setImageResource(R.drawable.ic_share_myself);
			ivSharePoint.setVisibility(View.VISIBLE);
		} else {
			ivSharePoint.setVisibility(View.GONE);
		}
		ivSharePoint.setVisibility(View.GONE);
	}

	/**
	 * Fills the clerk panel and the four stat cells. The cell 4 layout is first restored to its
	 * inflated values, because an earlier user-mode refresh may have changed it.
	 */
	private void refreshClerkInfo() {
		// Counts below are read from MoUserService at call time rather than from the cached user
		// field. A null count shows as "0".
		CommonUIUtils.refreshFaceS(user, ivUserFace, this);
		((TextView) rl1.findViewById(R.id.tvText1)).setText(MoUserService.getCurrentUser().favoriteUnitCount != null ? MoUserService
				.getCurrentUser().favoriteUnitCount.toString() : "0");
		((TextView) rl1.findViewById(R.id.tvTitle1)).setText("关注魅店");

		((TextView) rl2.findViewById(R.id.tvText2)).setText(MoUserService.getCurrentUnit().clientCount != null ? MoUserService
				.getCurrentUnit().clientCount.toString() : "0");
		((TextView) rl2.findViewById(R.id.tvTitle2)).setText("魅店客户");

		((TextView) rl3.findViewById(R.id.tvText3)).setText(MoUserService.getCurrentClerk().clientCount != null ? MoUserService
				.getCurrentClerk().clientCount.toString() : "0");
		((TextView) rl3.findViewById(R.id.tvTitle3)).setText("我的客户");
		// Cell 3 is shown again after refreshUserInfo may have hidden it.
		rl3.setVisibility(View.VISIBLE);
		// Cell 4 counts colleagues as clerkCount minus 1, leaving out the viewer. For example,
		// clerkCount 5 shows 4, and null or 0 shows 0.
		rl4.findViewById(R.id.tvText4).setVisibility(View.VISIBLE);
		((RelativeLayout.LayoutParams) rl4.findViewById(R.id.rlR).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, rlRCenterVerticalRule);
		((RelativeLayout.LayoutParams) rl4.findViewById(R.id.tvTitle4).getLayoutParams()).topMargin = tvTitle4TopMargin;

		((TextView) rl4.findViewById(R.id.tvText4))
				.setText(MoUserService.getCurrentUnit().clerkCount != null && MoUserService.getCurrentUnit().clerkCount > 0 ? String
						.valueOf(MoUserService.getCurrentUnit().clerkCount - 1) : "0");
		((TextView) rl4.findViewById(R.id.tvTitle4)).setText("我的同事");

		// Level 1 gets its own role label and the unit customer cell. Level 2 and every other
		// level get other labels and hide cell 2.
		if (clerk.level.byteValue() == 1) {
			tvOwner.setText("经理");
			rl2.setVisibility(View.VISIBLE);
		} else {
			if (clerk.level.byteValue() == 2) {
				tvOwner.setText("主管");
			} else {
				tvOwner.setText("店员");
			}

			rl2.setVisibility(View.GONE);
		}
		tvUnitName.setText(clerk.unitName);
		// A null worth shows as 0 with the unit suffix instead of calling initDouble.
		tvClerkWorth.setText("身价 "
				+ (user.worth != null ? StringUtils.initDouble(user.worth) + "元" : "0元"));
	}

	/**
	 * Fills the user panel. Cells 2 and 3 are hidden and cell 4 is turned into a single centered
	 * label with no count; refreshClerkInfo reverses this.
	 */
	private void refreshUserInfo() {
		CommonUIUtils.refreshFaceS(user, ivUserFace, this);
		((TextView) rl1.findViewById(R.id.tvText1)).setText(MoUserService.getCurrentUser().favoriteUnitCount != null ? MoUserService
				.getCurrentUser().favoriteUnitCount.toString() : "0");
		((TextView) rl1.findViewById(R.id.tvTitle1)).setText("关注魅店");

		// Cell 4 now opens the customer service contact in onClick instead of the colleague list.
		rl4.findViewById(R.id.tvText4).setVisibility(View.GONE);
		TextView tvTitle4 = (TextView)rl4.findViewById(R.id.tvTitle4);
		tvTitle4.setText("我的客服");
		((RelativeLayout.LayoutParams) rl4.findViewById(R.id.rlR).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams) (tvTitle4.getLayoutParams())).topMargin = 0;

		rl2.setVisibility(View.GONE);
		rl3.setVisibility(View.GONE);

		String desc = user.description;
		// An empty description is replaced with a fixed placeholder sentence, so the text view
		// never shows blank.
		if (StringUtils.stringIsEmpty(desc)) {
			desc = "此人很懒，什么都没留下";
		}
		((TextView) rlUserInfo.findViewById(R.id.tvDescription)).setText(desc);
		tvUserWorth.setText("身价 "
				+ (user.worth != null ? StringUtils.initDouble(user.worth) + "元" : "0元"));
	}

	/**
	 * Configures the shared header for this root screen: no back button, nickname as title, a
	 * compose button and a cart button. Listeners point at this activity.
	 */
	private void initHeaderBar() {
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLAI_BB_M);
		headerBar.bindMoreBtnClick(this);
		// This is a top-level screen, so both the back button and its spacing are removed.
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		headerBar.tvHeaderTitle.setText(MoUserService.getCurrentUser().nickName);
		headerBar.tvHeaderTitle.setTextColor(getResources().getColor(R.color.black));

		headerBar.btnHeaderRight3.setBackgroundResource(R.drawable.ic_write_white);
		headerBar.btnHeaderRight3.setOnClickListener(this);

		// Right2 shows the cart. onClick still blocks clerks from opening it with a toast.
		headerBar.showUserCart(headerBar.btnHeaderRight2);

		headerBar.btnHeaderRight2.setOnClickListener(this);
		headerBar.ivMore.setImageResource(R.drawable.ic_more_white);

		headerBar.hideArrow();
	}

	/**
	 * Chooses which arrays feed addMenuView by mode and level. Clerk roles get four shortcut
	 * arrays, and plain users get only the consumer order shortcut array.
	 */
	private void initMenuLayout() {
		// Clears the previous build so repeated onResume calls do not stack duplicate menus.
		llMenu.removeAllViews();
		if (clerk != null) {
			if (clerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
				addMenuView(adminMenuIndex, AdminMgtMenuIndex, clerkMarketingMenuIndex, adminMgtTeamkMenuIndex,
						orderMgtMenuIndex, null);
			} else if (clerk.level.equals(MqClerkService.LEVEL_MANAGER)) {
				addMenuView(manageMenuIndex, manageMgtMenuIndex, clerkMarketingMenuIndex, clerkMgtTeamkMenuIndex,
						orderMgtMenuIndex, null);
			} else {
				addMenuView(clerkMenuIndex, clerkMgtMenuIndex, clerkMarketingMenuIndex, clerkMgtTeamkMenuIndex,
						orderMgtMenuIndex, null);
			}
		} else {
			// hasUnit is a boxed Boolean. The null check lets users without the field fall through
			// to the plain user menu.
			if (user.hasUnit != null && user.hasUnit) {
				addMenuView(adminUserModeMenuIndex, null, null, null, null, userOrderMenuIndex);
			} else {
				addMenuView(userMenuIndex, null, null, null, null, userOrderMenuIndex);
			}
		}
	}

	// 加载菜单，每个菜单项后面加一条分隔
	private void addMenuView(Byte[] menus, Byte[] mgtMenus, Byte[] marketingMenus, Byte[] teamMenus,
			Byte[] orderMgtMenus,Byte[] orderUserMenu) {
		// For each code it adds either a shortcut row or a standard row, then a separator, keeping
		// the order of the menus array. The separator is built first so initMenuView can shrink it
		// for some items.
		for (int i = 0; i < menus.length; i++) {
			final LinearLayout llLine = new LinearLayout(UserMyHomeActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ViewUtils.dip2px(20));
			llLine.setLayoutParams(lp);
			llLine.setBackgroundColor(getResources().getColor(R.color.bgcolor_float));

			// A placeholder code becomes a shortcut row only when its source array is present.
			// Team and order rows are gated on mgtMenus, the marketing row on marketingMenus, and
			// the user order row on orderUserMenu.
			if ((mgtMenus != null && menus[i] == ITEM_TYPE_CLERK_MGT_MENU)
					|| (marketingMenus != null && menus[i] == ITEM_TYPE_CLERK_MARKETING_MENU)
					|| (mgtMenus != null && menus[i] == ITEM_TYPE_MGT_TEAM_MENU)
					|| (mgtMenus != null && menus[i] == ITEM_TYPE_MGT_ORDER_MENU)
					|| (orderUserMenu != null && menus[i] == ITEM_TYPE_USER_ORDER_MENU)
					
					) {
				LinearLayout llMgtLayout = new LinearLayout(UserMyHomeActivity.this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						ViewUtils.dip2px(71.66f));
				llMgtLayout.setLayoutParams(lp1);
				llMgtLayout.setBackgroundColor(getResources().getColor(R.color.white));
				// The container is tagged with its placeholder code, which
				// refreshMgtViewBadgeRemind uses to find it again. It has no click listener, only
				// its slots do.
				llMgtLayout.setTag(menus[i]);
				if (menus[i] == ITEM_TYPE_CLERK_MGT_MENU) {
					initMgtView(llMgtLayout, mgtMenus);
				} else if (menus[i] == ITEM_TYPE_CLERK_MARKETING_MENU) {
					initMgtView(llMgtLayout, marketingMenus);
				} else if (menus[i] == ITEM_TYPE_MGT_TEAM_MENU) {
					initMgtView(llMgtLayout, teamMenus);
				} else if (menus[i] == ITEM_TYPE_MGT_ORDER_MENU) {
					initMgtView(llMgtLayout, orderMgtMenus);
				} else if (menus[i] == ITEM_TYPE_USER_ORDER_MENU) {
					initMgtView(llMgtLayout, orderUserMenu);
				}
				llMenu.addView(llMgtLayout);
			} else {
				// The row is inflated against llMenu for layout params but only added here, after
				// initMenuView has set it up.
				View menuView = ViewUtils.buildView(R.layout.common_menu_item, llMenu);
				initMenuView(menuView, menus[i], llLine);
				llMenu.addView(menuView);
			}
			llMenu.addView(llLine);
		}
	}

	/**
	 * Applies title, icon, tag and the shared click listener to a standard row, then makes
	 * per-item changes: a right-hand link, a badge, or removing the row's own click. It may also
	 * shrink the separator that follows.
	 */
	private void initMenuView(View menuView, byte item, LinearLayout llLine) {
		final Integer[] menuResources = menuItems.get(item);
		menuView.setVisibility(View.VISIBLE);
		// An empty resource array (placeholder code) leaves the row visible but untitled, untagged
		// and unclickable.
		if (menuResources.length == 0) {
			return;
		}
		((TextView) menuView.findViewById(R.id.tvTitle)).setText(menuResources[0]);
		// The icon is set only for two-element entries, so a title-only entry keeps the layout's
		// icon.
		if (menuResources.length > 1) {
			((ImageView) menuView.findViewById(R.id.ivIco)).setImageResource(menuItems.get(item)[1]);
		}
		// The tag is boxed to Byte here. The listener and refreshMgtViewBadgeRemind both compare
		// it as a Byte.
		menuView.setTag(item);
		menuView.setOnClickListener(listener);

		// The row still opens the user order list, while the right-hand text separately opens the
		// account dialog.
		if (item == ITEM_TYPE_USER_ORDER) {
			TextView tvTitleR = (TextView) menuView.findViewById(R.id.tvTitleR);
			LayoutParams layoutParams = (LayoutParams) tvTitleR.getLayoutParams();
			layoutParams.rightMargin = ViewUtils.dip2px(34.66f);
			tvTitleR.setVisibility(View.VISIBLE);
			tvTitleR.setText("账户");
			tvTitleR.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* 查看账户 */
					DialogUtils.showUserAccount(UserMyHomeActivity.this);
				}
			});
		} else if (item == ITEM_TYPE_MGT_ORDER) {
			TextView tvTitleR = (TextView) menuView.findViewById(R.id.tvTitleR);
			LayoutParams layoutParams = (LayoutParams) tvTitleR.getLayoutParams();
			layoutParams.rightMargin = ViewUtils.dip2px(34.66f);
			tvTitleR.setVisibility(View.VISIBLE);
			tvTitleR.setText("账户");
			tvTitleR.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* 魅店账户 */
					DialogUtils.showUnitAccount(UserMyHomeActivity.this);
				}
			});
		} else if (item == ITEM_TYPE_CLERK_ORDER) {
			// Row badge = sum of four reminder counts; refreshMenuBadgeRemind later recomputes the
			// same total.
			List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
			menuBadgeRemindList.add(MenuBadgeRemind.OO_NEW_ORDER);
			menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
			menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
			menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
			refreshRemind(menuView, menuBadgeRemindList);
		} else if (item == ITEM_TYPE_USER_UNIT) {
			// The row itself becomes inert, with no arrow and no click. Only the optional coupon
			// link below is interactive.
			menuView.findViewById(R.id.ivArrow).setVisibility(View.GONE);

			menuView.setOnClickListener(null);

			// Levels below 3, that is 1 and 2, get the coupon settings link and the arrow back.
			if (clerk != null && clerk.level.byteValue() < 3) {
				final TextView tvTitleR = (TextView) menuView.findViewById(R.id.tvTitleR);
				LayoutParams layoutParams = (LayoutParams) tvTitleR.getLayoutParams();
				layoutParams.rightMargin = ViewUtils.dip2px(34.66f);
				menuView.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
				tvTitleR.setVisibility(View.VISIBLE);
				tvTitleR.setText("优惠设置");
				tvTitleR.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 魅店优惠
						DialogUtils.showUnitMgtCoupon(UserMyHomeActivity.this, clerk.unitName, clerk.unitId, "微优惠券");
					}
				});
			}
			// Overrides the subtitle when there is no clerk.
			if (clerk == null) {
				((TextView) menuView.findViewById(R.id.tvText)).setText("免费开启魅店创业");
			}
		} else if (item == ITEM_TYPE_CHANGE_USER_OR_CLERK) {
			// The subtitle is restyled smaller and grey and placed right after the title with a
			// 10dp gap, instead of in its default position.
			TextView tvText = (TextView) menuView.findViewById(R.id.tvText);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_eq_36px));
			tvText.setTextColor(Color.parseColor("#999999"));
			RelativeLayout.LayoutParams params =(LayoutParams) tvText.getLayoutParams();
			
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tvTitle);
			params.leftMargin = ViewUtils.dip2px(10);
		
			// The label offers the opposite of the current mode: unit identity for a user who owns
			// a unit, customer identity otherwise.
			if (clerk == null && user.hasUnit != null && user.hasUnit) {
				((TextView) menuView.findViewById(R.id.tvTitle)).setText("切换成魅店身份");
				tvText.setText("可发布风采，做生意");
			} else {
				((TextView) menuView.findViewById(R.id.tvTitle)).setText("切换成顾客身份");
				tvText.setText("可购物，发日记");
			}
		} else if (item == ITEM_TYPE_CLERK_MARKETING) {
			// Only level 1 gets the promotion effect link. For others the row loses its arrow and
			// click and works as a section header.
			if (clerk != null && clerk.level.byteValue() == 1) {
				TextView tvTitleR = (TextView) menuView.findViewById(R.id.tvTitleR);
				LayoutParams layoutParams = (LayoutParams) tvTitleR.getLayoutParams();
				layoutParams.rightMargin = ViewUtils.dip2px(34.66f);
				menuView.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
				tvTitleR.setVisibility(View.VISIBLE);
				tvTitleR.setText("广告效益");
				tvTitleR.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.showUnitPromotionEffectPage(UserMyHomeActivity.this, clerk.unitName);
					}
				});
			} else {
				menuView.findViewById(R.id.ivArrow).setVisibility(View.GONE);
				menuView.setOnClickListener(null);
			}
		} else if (item == ITEM_TYPE_MGT_TEAM) {
			// The team row is always a non-clickable header above its shortcut row.
			menuView.findViewById(R.id.ivArrow).setVisibility(View.GONE);

			menuView.setOnClickListener(null);
		}

		// 这些菜单项后面只留一条细分隔线
		if ((item == ITEM_TYPE_USER_UNIT && clerk != null && clerk.level.byteValue() < 3) || item == ITEM_TYPE_CLERK_MARKETING
				|| item == ITEM_TYPE_MGT_TEAM || item == ITEM_TYPE_USER_ORDER || item == ITEM_TYPE_MGT_ORDER
				|| item == ITEM_TYPE_CLERK_ORDER || item == ITEM_TYPE_MY_DIATY) {
			// These rows sit directly on top of their related content, so they get a 0.33dp
			// hairline instead of the 20dp band.
			llLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dip2px(0.33f)));
		}
	}

	/**
	 * Fills a shortcut row with MGT_MENU_MAX_SIZE slots from the given codes. It sets each visible
	 * slot's title, icon, badge and click, and hides the divider after the last real item.
	 */
	private void initMgtView(LinearLayout llMgtLayout, Byte[] menus) {
		// Clearing first makes the call safe to repeat on the same container.
		llMgtLayout.removeAllViews();
		for (int j = 0; j < MGT_MENU_MAX_SIZE; j++) {
			View menuView = ViewUtils.buildView(R.layout.user_my_home_navi_item, llMgtLayout);
			// INVISIBLE, not GONE, so unused slots keep their space and a short row still lays out
			// across five positions.
			menuView.setVisibility(View.INVISIBLE);
			if (j < menus.length) {
				menuView.setVisibility(View.VISIBLE);
				// Each code must have a menuItems entry with a title; a placeholder code here
				// would fail at index 0.
				Integer[] menuResources = menuItems.get(menus[j]);
				((TextView) menuView.findViewById(R.id.tvText)).setText(menuResources[0]);
				// Also skips a null icon element, not only a missing one.
				if (menuResources.length > 1 && menuResources[1] != null) {
					((ImageView) menuView.findViewById(R.id.ivPic)).setImageResource(menuResources[1]);
				}

				// Some order shortcuts get their badge at build time. Others receive it only when
				// refreshMenuBadgeRemind runs.
				if (menus[j] == MGT_ORDER_TYPE_WAITING_DELIVER) {

					CommonUIUtils.refreshNumHint(
							RemindManager.countBadgeRemindNumByBadgeRemind(MenuBadgeRemind.OO_NEW_ORDER),
							(TextView) menuView.findViewById(R.id.tvNumHint),
							(RelativeLayout) menuView.findViewById(R.id.rlNumHint)
							);
				} else if (menus[j] == MGT_ORDER_TYPE_DELIVERED) {
					int size = RemindManager.countBadgeRemindNumByBadgeRemind(MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED);
					Log.i("size:" + size);
					CommonUIUtils.refreshNumHint(size,
							(TextView) menuView.findViewById(R.id.tvNumHint),
							(RelativeLayout) menuView.findViewById(R.id.rlNumHint));
				} else if (menus[j] == MGT_ORDER_TYPE_GROUPON) {
					List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
					// 拼团
					menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS);
					refreshRemind(menuView, menuBadgeRemindList);
				} else if (menus[j] == MGT_TYPE_UNIT_QR) {
					((TextView) menuView.findViewById(R.id.tvText)).setTextColor(getResources().getColor(R.color.red));
				} else if (menus[j] == MGT_ORDER_TYPE_GAME_EXCHANGE) {
					//游戏订单
					List<MenuBadgeRemind> menuBadgeRemindList = new ArrayList<>();
					menuBadgeRemindList.add(MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED);
					refreshRemind(menuView, menuBadgeRemindList);
				} else if (menus[j] == MGT_ORDER_TYPE_WAIT_DELIVER_GOODS) {
					//待发货
					int size = RemindManager.countBadgeRemindNumByBadgeRemind(MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS);
					Log.i("MGT_ORDER_TYPE_WAIT_DELIVER_GOODS size:" + size);
					CommonUIUtils.refreshNumHint(size,
							(TextView) menuView.findViewById(R.id.tvNumHint),
							(RelativeLayout) menuView.findViewById(R.id.rlNumHint));
				}
				// The tag carries the code for the shared listener. Slot position j also matches
				// the code's index in menus, which refreshMgtViewBadgeRemind relies on.
				menuView.setTag(menus[j]);
				menuView.setOnClickListener(listener);
				// No trailing divider after the last filled slot. For a 2-entry array, slot 1
				// hides it and slots 2-4 stay invisible.
				if (j == menus.length - 1) {
					menuView.findViewById(R.id.tvLine).setVisibility(View.GONE);
				}
			}
			// Every slot, used or not, is added so child positions stay equal to array indices.
			llMgtLayout.addView(menuView);
		}
	}

	/**
	 * @param parentMenuType 父菜单类型
	 * @param menuType 子菜单类型
	 * @param menuBadgeRemindList 菜单标记枚举
	 */
	private void refreshMgtViewBadgeRemind(Byte[] menuIndexList, Byte[] mgtIndexList, byte parentMenuType, Byte menuType,
			List<MenuBadgeRemind> menuBadgeRemindList) {
		// 查找parentMenuType View
		View parentMenuTypeView = null;
		// Scans the first menuIndexList.length children of llMenu for a view tagged with
		// parentMenuType. If several match, the last one wins.
		for (int i = 0; i < menuIndexList.length; i++) {
			// getTag() holds a Byte, and parentMenuType is autoboxed to Byte for equals, so the
			// codes compare by value.
			if (i < llMenu.getChildCount() && llMenu.getChildAt(i).getTag() != null
					&& llMenu.getChildAt(i).getTag().equals(parentMenuType)) {
				parentMenuTypeView = llMenu.getChildAt(i);
			}
		}
		// When the parent row is not among the scanned children the badge is left untouched.
		if (parentMenuTypeView == null) return;
		// 直接刷新menuView
		if (menuType == null) {
			refreshRemind(parentMenuTypeView, menuBadgeRemindList);
			return;
		}

		// 刷新匹配menuType的子菜单
		for (int i = 0; i < mgtIndexList.length; i++) {
			// menuType's index in mgtIndexList picks the same child index in the row. This needs
			// mgtIndexList to be the array that built the row. For example, orderMgtMenuIndex {42,
			// 46, 47, 44} with menuType 46 updates child 1.
			if (mgtIndexList[i] == menuType) {
				// The cast assumes each slot's root view is a RelativeLayout.
				refreshRemind((RelativeLayout) ((LinearLayout) parentMenuTypeView).getChildAt(i), menuBadgeRemindList);
			}
		}
	}

	/**
	 * Sums the current count of every reminder kind in the list and shows the total on the view's
	 * number hint. A null or empty list leaves the hint unchanged.
	 */
	private void refreshRemind(View menuView, List<MenuBadgeRemind> menuBadgeRemindList) {
		// 刷新
		TextView tvNumHint = (TextView) menuView.findViewById(R.id.tvNumHint);
		RelativeLayout rlNumHint = (RelativeLayout) menuView.findViewById(R.id.rlNumHint);
		// 得到Remind数量
		if (menuBadgeRemindList == null || menuBadgeRemindList.size() == 0) return;
		// For example, counts 2, 0 and 3 give a badge of 5, and an all-zero sum is still passed to
		// refreshNumHint.
		int size = 0;
		for (MenuBadgeRemind menuBadgeRemind : menuBadgeRemindList) {
			size += RemindManager.countBadgeRemindNumByBadgeRemind(menuBadgeRemind);
			Log.i("menuBadgeRemind:" + menuBadgeRemind + "size:" + size);
		}

		CommonUIUtils.refreshNumHint(size, tvNumHint, rlNumHint);
	}

	/**
	 * Handles header, panel and stat views by comparing identity with the stored fields. The first
	 * matching branch wins.
	 */
	@Override
	public void onClick(View v) {

		// The profile picture and its hint dot both open the profile and clear the hint for good.
		if (v == ivUserFace || v == ivPoint) {

			SettingService.setBooleanSetting(IHooSettingItem.SHOW_EDIT_MY_PROFILE_POINT, false);
			isShowEditMyProfilePoint = false;
			DialogUtils.showMyProfile(this);
		} else if (v == rlUserInfo || v == rlClerkInfo) {
			// Either panel opens the share dialog for the current user.
			DialogUtils.showShareUser(this, null, null, user, true);
		} else if (v == tvUnitName) {
			DialogUtils.enterMyUnitHome(this);
		} else if (v == headerBar.rlMore) {
			// Users whose id appears in the comma-separated am_ids list of the stored app settings
			// get two extra entries in the more dialog.
			boolean amIds = false;
			try {
				// A missing or malformed setting throws, is only logged, and leaves amIds false,
				// so the standard dialog is shown.
				JSONObject appConfig = new JSONObject(
						SettingService.getStringSetting(SettingItem.APP_SETTING_INFO));
				// Ids are matched as strings against user.getId().toString(). For example, am_ids
				// "7,12" matches user id 12.
				if (appConfig.has("am_ids")
						&& StringUtils.splitStringIntoSet(null, appConfig.getString("am_ids"), ",").contains(
						user.getId().toString())) {
					amIds = true;
				}
			} catch (Exception e) {
				Log.e(e);
			}
			if (amIds) {
				DialogUtils.showMoreDialog(this, new IDialogItem[] { new DialogItemMoreUnit(this),
						new DialogItemAddFriend(this), new DialogItemQrcode(this), new DialogItemFeedback(this),
						new DialogItemAbout(this), new DialogItemLogout(this),new DialogItemAppPromo(this) , new DialogItemAppMgtAdminWeb(this)});
			} else {
				DialogUtils.showMoreDialog(this, new IDialogItem[] { new DialogItemMoreUnit(this),
						new DialogItemAddFriend(this), new DialogItemQrcode(this), new DialogItemFeedback(this),
						new DialogItemAbout(this), new DialogItemLogout(this) });
			}
		} else if (v == ivQR || v == ivSharePoint) {
			// Clears the share hint for the current mode only, both in the stored settings and in
			// the field.
			ivSharePoint.setVisibility(View.GONE);
			if (clerk != null) {
				SettingService.setBooleanSetting(IHooSettingItem.SHOW_SHARE_MYSELF_CLERK_POINT, false);
				isShowShareMySelfClerkPoint = false;
			} else {
				SettingService.setBooleanSetting(IHooSettingItem.SHOW_SHARE_MYSELF_POINT, false);
				isShowShareMySelfPoint = false;

			}
			DialogUtils.showShareUser(this, null, null, user, true);
		} else if (v == headerBar.btnHeaderRight3) {
			// Clerks compose a status post, and everyone else writes a diary entry.
			if (CommonUIUtils.isClerk(MoUserService.getCurrentUser())) {
				// 店员发布风采
				DialogUtils.sendStatus(this, null, null);
			} else {
				DialogUtils.writeDiary(this, null, null);
			}
		} else if (v == headerBar.btnHeaderRight2) {
			// The admin check comes first, so admins get the switch-mode toast and other clerks
			// get the register toast. Only non-clerks reach the cart.
			if (MoUserService.getCurrentUser().mqClerk != null
					&& MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)) {

				ViewUtils.showToast("请切换顾客身份查看！");
				return;
			}
			if (MoUserService.getCurrentUser().mqClerk != null) {
				ViewUtils.showToast("请注册顾客账号查看！");
				return;
			}
			DialogUtils.showUserCart(this);
		} else if (v == rl1) {
			DialogUtils.showFavUnitList(UserMyHomeActivity.this, null);
		} else if (v == rl2) {
			DialogUtils.showUnitCustomerList(UserMyHomeActivity.this);
		} else if (v == rl3) {
			DialogUtils.showClerkCustomerList(UserMyHomeActivity.this);
		} else if (v == rl4) {

			// Cell 4 opens the colleague list for clerks and customer service for users, matching
			// what the refresh methods put in it.
			if (MoUserService.getCurrentClerk() != null) {
				DialogUtils.showMyClerkList(UserMyHomeActivity.this);
			} else {
				DialogUtils.showUserContact(this);
			}
		} else if (v == tvUserWorth || v == tvClerkWorth) {
			// Both worth labels open the same worth page for the current user id.
			DialogUtils.showWorth(UserMyHomeActivity.this, MoUserService.getCurrentUserId());
		}

	}

	/**
	 * Fetches the clerk's unit profile asynchronously and shows its stats in a dialog. A loading
	 * indicator covers the request and is hidden when the callback runs, whatever the result.
	 */
	private void getUnitInfo() {
		showLoading(R.string.system_loading, false);
		// Needs user.mqClerk; the unit data shortcut is only listed for admins and managers.
		MqUnitService.getUnitProfile(user.mqClerk.unitId, new QnServiceHandler<MqUnit>() {

			@Override
			public void onComplete(QnServiceResult<MqUnit> rst) {
				UserMyHomeActivity.this.hideLoading();
				// The first branch counts as success: it refreshes the registered cache and then
				// shows the dialog if an entity came back.
				if (rst.errCode.equals("")) {
					UserMyHomeActivity.this.notifyCacheDataUpdated();
					// A successful response without an entity closes the loading indicator and
					// shows nothing.
					if (rst.entity == null)
						return;
					showUnitDataDialog(rst.entity);
				} else {
					// Any other error code falls to the base handler.
					super.onComplete(rst);
				}
			}

		});
	}

	/**
	 * Shows the unit's running totals as a plain text alert, one stat per line. The dialog can
	 * only be closed with its button.
	 */
	private void showUnitDataDialog(MqUnit unit) {
		// Built on BaseActivity.currentActivity, the activity in front when the network callback
		// arrives, not necessarily this one.
		Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity);
		builder.setTitle(unit.name);
		// The first line is the creation date in yyyy-MM-dd form, followed by visitor, favorite,
		// status, topic, call and chat counts. The topic count is always 0.
		builder.setMessage(new StringBuffer().append(
				DateTimeUtils.formatDateByPattern(unit.createTime, "yyyy-MM-dd") + "至今运营数据").append("\r\n")
				.append("访客 ").append(unit.viewAll).append("\r\n").append("关注 ").append(unit.favorite).append("\r\n")
				.append("风采 ").append(unit.statusCount).append("\r\n").append("话题 ").append(0).append("\r\n").append("电话 ")
				.append(unit.callAll).append("\r\n").append("联络 ").append(unit.chatAll).toString());
		// Not cancelable, so the back key and outside taps do not close it.
		builder.setCancelable(false);
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
