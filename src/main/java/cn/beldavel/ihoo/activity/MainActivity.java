/*
 * Runs the app's tabbed main screen: four tabs in a TabHost, each backed by an Intent, are
 * switched by a RadioGroup of buttons whose view tags are the tab tags. onCreate makes sure a
 * logged-in user exists (otherwise it triggers relogin and finishes), builds the intents, wires
 * the buttons, registers the tabs and selects the "menu_tabs_home" tab. Incoming intents, on every
 * resume and on onNewIntent, are routed by a "remindType" byte or a "mainAction" string to other
 * screens. Two flags coordinate the group's checked-change callback with each button's click
 * callback, so tapping the already-selected tab refreshes the current page while tab switches do
 * not. The back key needs a second press within 2 seconds and then sends the user to the launcher,
 * first offering to set a password if the user has none.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.listener.ILocationReceiveListener;
import cn.beldavel.android.listener.OnScrollShowTopButtonListener;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoAppVersion;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.QRCodeManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.manager.SystemStatusManager;
import cn.beldavel.ihoo.manager.UpgradeManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.BadgeRadioButton;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqCategoryService;

import com.umeng.message.PushAgent;

/**
 * 系统主界面类
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,OnScrollShowTopButtonListener,ILocationReceiveListener{
	/**
	 * The onCheckedChanged handler passes each child button's view tag to setCurrentTabByTag, so
	 * these tags must match the tab tags registered in setupIntent.
	 */
	private RadioGroup rgMainTabs;
	
	private BadgeRadioButton rbHome;
	private RadioButton rbIndex;
	private BadgeRadioButton rbMessage;
	private BadgeRadioButton rbMoreHome;
	/**
	 * Assigned only through setHomeUnitCustomUi. Whether it is non-null is what
	 * onSaveInstanceState records.
	 */
	private MqCustomUi homeUnitCustomUi = null;
	private Intent mIndexIntent;
	private Intent mMessageIntent;
	private Intent mMoreHomeIntent;
	private Intent mHomeIntent;
	private TabHost mHost;
	/**
	 * Guards showLoading so at most one progress dialog is open; hideLoading resets it.
	 */
	private boolean isLoading;
    private ProgressDialog progressDialog;
    public static boolean showContacterRedPoint = false;
    /**
     * Static one-shot flag: onCreate sets it when the intent carries the extra, and onResume
     * consumes it to light rbHome's red point once.
     */
    public static boolean showHomeRedPoint = false;
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static one-shot value: onResume shows the upgrade notice and clears it, but only on a resume
     * with no pending recommendUri.
     */
    public static MoAppVersion newVersion = null;
    /**
     * Zero means no back press is pending confirmation.
     */
    private long lastPressBackTime = 0;
    
	/**
	 * For a RadioButton tap, Android toggles the checked state (firing onCheckedChanged) before
	 * calling the click listener. So when onClick sees this flag true, the same tap has just
	 * switched tabs.
	 */
	private boolean radioChangedFlag = false;	//手动改变当前的菜单，则不执行刷新
	/**
	 * Set by changeMainTab right before a programmatic setChecked, so the resulting callback
	 * returns early and leaves radioChangedFlag untouched.
	 */
	private boolean radioChangedByCodeFlag = false;	//代码改变当前的菜单，则不处理选中事件
    
    private int oldMenuId=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		// Publishes this instance through a static field so other screens can reach the tab
		// container.
		IHooActivity.mainActivity = this;
		
		//设置沉浸式状态栏
		setTranslucentStatus();
		
		//初始化当前登录用户信息（已登录的用户，不再进行一次登陆）
		MoUser user = MoUserService.getCurrentUser();
		// Looks up the user in memory first, then in the database; only when both are null does
		// the screen give up and finish.
		if(user == null){
			user = MoUserService.initCurrentUserFromDb(null);
			if(user==null){
				//当前登录用户尚未初始化，说明还未登陆，因此应该重新登陆或现实登陆界面
				IHooApplication.appContext.relogin();
				finish();
				return ;
			}else{
				MoUserService.initLoginUser(user,false);
			}
		}
		// Order matters: setupIntent builds the tab specs from the intents created by initIntent,
		// and it assigns mHost, which the tab selection below uses.
		initIntent();
		initView();
		setupIntent();
		
		boolean enterMyHome = false;
		Intent i=getIntent();
		if(i!=null && i.hasExtra("enterMyHome")){
			enterMyHome = getIntent().getBooleanExtra("enterMyHome", false);
		}
		// Only the presence of the extra counts; its value is never read.
		if(i!=null && i.hasExtra("showHomeRedPoint")){
			showHomeRedPoint = true;
		}
		
		RadioButton radio;
		if(enterMyHome){
			mHost.setCurrentTabByTag("menu_tabs_home");
			radio = (RadioButton)rgMainTabs.getChildAt(3);
		}else{
			mHost.setCurrentTabByTag("menu_tabs_home");
			radio = (RadioButton)rgMainTabs.getChildAt(3);
		}
		// Checking the button fires onCheckedChanged (the listener is already set in initView)
		// unless it is already checked. That call sets radioChangedFlag, so the user's first tap
		// on this same tab clears the flag instead of refreshing.
		radio.setChecked(true);
		oldMenuId = radio.getId();
		
		//触发通知提醒处理
		RemindManager.remindHandler.sendEmptyMessage(1);
		PushAgent.getInstance(this).onAppStart();
		
	}
	
	/**
	 * On API 19 and above, makes the status bar translucent and gives it a fully transparent tint
	 * (alpha 0.0). On older versions it does nothing.
	 */
	private void setTranslucentStatus() {
		//当前系统版本不低于4.4
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			
			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarAlpha(0.0f);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Handled extras are removed from the intent, so later resumes with the same intent do not
		// repeat the navigation.
		processIntent(getIntent());
		
		// Registered here and removed in onPause, so the listener is only attached while the
		// screen is in the foreground.
		IHooLocationService.addListener(this);
		
		// The label is the same in both branches; only the icon depends on whether the current
		// user has a clerk.
		if(MoUserService.getCurrentUser().mqClerk==null){
			rbHome.setText("我的");
			Drawable topDrawable = getResources().getDrawable(R.drawable.btn_main_tabs_home_src);
			rbHome.setCompoundDrawablesWithIntrinsicBounds(null,topDrawable,null,null);
		}else{
			rbHome.setText("我的");
			Drawable topDrawable = getResources().getDrawable(R.drawable.btn_main_tabs_business);
			rbHome.setCompoundDrawablesWithIntrinsicBounds(null,topDrawable,null,null);
		}
		// The recommended-user link takes priority over the upgrade notice, which then waits for a
		// later resume. Each is cleared after use so it fires once.
		if(MoUserService.getCurrentUser().recommendUri!=null){//显示该用户推荐用户
			UriManage.goTo(this, MoUserService.getCurrentUser().recommendUri);
			MoUserService.getCurrentUser().recommendUri = null;
		}else if(newVersion!=null){
			UpgradeManager.upgradeNotice(this,newVersion);
			newVersion=null;
		}
		
		
		if(showHomeRedPoint){
			showHomeRedPoint = false;
			rbHome.setShowRedPoint(true);
		}
		
		if(getIntent()!=null && getIntent().hasExtra("moUserPassport")){
			MoUserPassport mup = (MoUserPassport)getIntent().getSerializableExtra("moUserPassport");
			getIntent().removeExtra("moUserPassport");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records only whether a custom UI had been loaded, not the UI itself.
		super.onSaveInstanceState(outState);
		if(homeUnitCustomUi!=null){
			outState.putBoolean("customUiLoaded", true);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// If the saved state says a custom UI was loaded but this new instance has none yet, it
		// skips the superclass restore of the tab state. The tab selection made in onCreate then
		// stands.
		if(savedInstanceState.getBoolean("customUiLoaded",false) && this.homeUnitCustomUi==null){
			return;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		processIntent(intent);
	}
	
	/**
	 * For "remindType", a branch that finds the wrong identity returns before the extra is removed
	 * and before the notification is cleared, so the same intent is handled again on the next
	 * onResume. Types with no branch still have their extra and notification cleared.
	 */
	private void processIntent(Intent intent) {
				
		if(intent!=null && intent.hasExtra("remindType")){
			Byte remindType = intent.getByteExtra("remindType", (byte) 6);
			Long remindRelateObjectId = intent.getLongExtra("remindRelateObjectId", 0);
			// The boxed Byte is compared by value against an autoboxed byte. Type 6 opens a chat
			// only when a non-zero remindRelateUserId is present.
			if(remindType.equals((byte) 6)){
				long remindRelateUserId = 0;
				if(intent.hasExtra("remindRelateUserId")) remindRelateUserId = intent.getLongExtra("remindRelateUserId", 0);
				if(remindRelateUserId!=0){
					DialogUtils.chatTo(MainActivity.this, remindRelateUserId);
				}
			}else if(remindType.equals((byte) 31)){
				if(MoUserService.getCurrentClerk()==null){
					ViewUtils.showToast("请切换成商家身份查看");
					return;
				}
				Intent customerJoinin = new Intent(MainActivity.this, ClerkCustomerListActivity.class);
				startActivity(customerJoinin);
			}else if(remindType.equals((byte) 34)){
				if(MoUserService.getCurrentClerk()==null){
					ViewUtils.showToast("请切换成商家身份查看");
					return;
				}
				Intent clerkJoinin = new Intent(MainActivity.this, UnitCustomerListActivity.class);
				startActivity(clerkJoinin);
			}else if(remindType.equals((byte) 32)){
				if(MoUserService.getCurrentClerk()==null){
					ViewUtils.showToast("请切换成商家身份查看");
					return;
				}
				Intent compoundList = new Intent(MainActivity.this, UnitMgtMainUnitListActivitry.class);
				startActivity(compoundList);
			}else if(remindType.equals((byte) 61)){
				if(MoUserService.getCurrentClerk()==null){
					ViewUtils.showToast("请切换成商家身份查看");
					return;
				}
				Intent intent_ = new Intent(MainActivity.this, UnitMgtOrderListActivity.class);
				startActivity(intent_);
			}else if(remindType.equals((byte) 62)){
				if(MoUserService.getCurrentClerk()!=null){
					ViewUtils.showToast("请切换成用户身份查看");
					return;
				}
				Intent intent_ = new Intent(MainActivity.this, UserOrderListActivity.class);
				startActivity(intent_);
			}else if(remindType.equals((byte) 16) || remindType.equals((byte) 17)){
				
				Intent msgList = new Intent(MainActivity.this,UserNoticeListActivity.class);
				startActivity(msgList);
				
			}
			intent.removeExtra("remindType");
			RemindManager.clearNotificationIfExist(remindType,remindRelateObjectId);
		}else if(intent!=null && intent.hasExtra("mainAction")){
			String action = intent.getStringExtra("mainAction");
			if(action!=null){
				intent.removeExtra("mainAction");
				if(action.equals("changePassword")){
					DialogUtils.showEditTextDialog(MainActivity.this, DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD, DialogEditTextActivity.TYPE_PASSWORD, getResources().getString(R.string.dialog_edit_modify_password_title), "", "","",true,getResources().getString(R.string.clerk_my_profile_password_requiredhint),0,getResources().getString(R.string.btn_modify));
				}else if(action.equals("processQRCode")){
					String qrCodeUrl = intent.getStringExtra("qrCodeUrl");
					if(qrCodeUrl.startsWith("iquan://")){
						UriManage.goTo(MainActivity.this, qrCodeUrl);
					}else{
						QRCodeManager.processQRCode(this, qrCodeUrl, new QRCodeManager.OnProcessQRCodeListener(){
							@Override
							public void onSuccess() {}
							@Override
							public void onFail() {}
						});
					}
				}
				
			}
		}
	}

	/**
	 * 重新设置菜单消息提醒数字
	 */
	public void refreshMenuBadgeRemind(){
		// Each badge shows the remind count RemindManager reports for that button's menu id. Only
		// the message and home buttons carry badges here.
		rbMessage.setBadgeText(RemindManager.countBadgeRemindNumByMenuId(R.id.main_radio_message));
		rbHome.setBadgeText(RemindManager.countBadgeRemindNumByMenuId(R.id.main_radio_home));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IHooLocationService.removeListenner(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A tab's tag, label resource, icon resource and content intent become one TabHost spec.
	 */
	private TabHost.TabSpec buildTabSpec(String tag,int resLabel,int resIcon,final Intent content){
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}
	
	/**
	 * 初始化控件 
	 */
	public void initView(){
		rgMainTabs = (RadioGroup)this.findViewById(R.id.rgMainTabs);
		rbHome = (BadgeRadioButton)this.findViewById(R.id.main_radio_home);
		rbIndex = (RadioButton)this.findViewById(R.id.main_radio_index);
		rbMessage = (BadgeRadioButton)this.findViewById(R.id.main_radio_message);
		rbMoreHome = (BadgeRadioButton)this.findViewById(R.id.main_radio_more_home);

		rgMainTabs.setOnCheckedChangeListener(this);
		
		int m = rgMainTabs.getChildCount();
		
		for(int i=0;i<m;i++){
			View child = rgMainTabs.getChildAt(i);
			child.setOnClickListener(this);
		}
	}
	
	/**
	 * 初始化页面Intent
	 */
	public void initIntent(){
		mIndexIntent = new Intent(this,IndexHomeActivity.class);
		mMessageIntent = new Intent(this,UserMessageListActivity.class);
		mMoreHomeIntent = new Intent(this,MoreHomeActivity.class);
		mHomeIntent = new Intent(this,UserMyHomeActivity.class);
	}
	
	/**
	 * 销毁TabActivity
	 */
	public void destroyTabActivity(){
		LocalActivityManager lam = getLocalActivityManager();
		lam.destroyActivity("menu_tabs_message",true);
		lam.destroyActivity("menu_tabs_index",true);
		lam.destroyActivity("menu_tabs_home",true);
		lam.destroyActivity("menu_tabs_more_home",true);
	}
	
    @SuppressWarnings("deprecation")
	private void setupIntent() {
        mHost = this.getTabHost();
        TabHost host = mHost;
        host.clearAllTabs();

        host.addTab(buildTabSpec("menu_tabs_index", R.string.main_tabs_index,R.drawable.ic_menu_home, mIndexIntent));
        
        host.addTab(buildTabSpec("menu_tabs_more_home", R.string.main_tabs_more_home, R.drawable.ic_menu_home, mMoreHomeIntent));
        
        host.addTab(buildTabSpec("menu_tabs_message", R.string.main_tabs_message, R.drawable.ic_menu_home, mMessageIntent));
        
        host.addTab(buildTabSpec("menu_tabs_home", R.string.main_tabs_home, R.drawable.ic_menu_home, mHomeIntent));
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(radioChangedByCodeFlag){
			radioChangedByCodeFlag = false;
			return;
		}
		radioChangedFlag = true;
		View view = this.findViewById(checkedId);
		String tag = (String)view.getTag();
		
		//先清除该菜单的红点提醒
		if(view instanceof BadgeRadioButton){
			BadgeRadioButton brb = (BadgeRadioButton)view;
			if(brb.isShowRedPoint()){
				brb.setShowRedPoint(false);
			}
		}
		
		//切换到对应的Tab
		mHost.setCurrentTabByTag(tag);
		oldMenuId = view.getId();
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(lastPressBackTime==0 || System.currentTimeMillis()-lastPressBackTime>2000){
				lastPressBackTime = System.currentTimeMillis();
				ViewUtils.showToast(R.string.system_hide_confirm);
			}else{
				//处理是否弹出强制更改密码窗口
				if(MoUserService.getCurrentUser()!=null && MoUserService.getCurrentUser().noPassword!=null && MoUserService.getCurrentUser().noPassword){
					// The dialog is built on the current foreground activity and cannot be
					// cancelled. Cancel still goes to the launcher, while OK opens the same
					// password dialog used for the "changePassword" action.
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity);
					builder.setTitle(ViewUtils.getStringByResID(R.string.user_no_password_exit_hint_title));
					builder.setMessage(ViewUtils.getStringByResID(R.string.user_no_password_exit_hint_content));
					builder.setCancelable(false);
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
					        Intent startActivity = new Intent().setAction(Intent.ACTION_MAIN)
					                .addCategory(Intent.CATEGORY_HOME);
					        startActivity(startActivity);
						}
					});
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtils.showEditTextDialog(MainActivity.this, DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD, DialogEditTextActivity.TYPE_PASSWORD, getResources().getString(R.string.dialog_edit_modify_password_title), "", "","",true,getResources().getString(R.string.clerk_my_profile_password_requiredhint),0,getResources().getString(R.string.btn_modify));
						}
					});
					builder.create().show();
				}else{
			        Intent startActivity = new Intent().setAction(Intent.ACTION_MAIN)
			                .addCategory(Intent.CATEGORY_HOME);
			        startActivity(startActivity);
				}
			}
			return true;
		}
    	return super.dispatchKeyEvent(event);
    }
	
    /**
     * 切换到指定的菜单
     */
	public void changeMainTab(String tagName,int menuId) {
		mHost.setCurrentTabByTag(tagName);
		if(menuId!=0){
			RadioButton rb = (RadioButton)this.findViewById(menuId);
			if(!rb.isChecked()){
				radioChangedByCodeFlag = true;
				rb.setChecked(true);
				oldMenuId = menuId;
			}
		}
	}

    /**
     * Returns false without opening a second dialog if one is already showing.
     */
    public boolean showLoading(int resId){
    	if(isLoading)return false;
    	isLoading =true;
    	progressDialog = ViewUtils.showProdgressDialog(this, resId);
    	return true;
    }
    
    public boolean isLoading(){
    	return isLoading;
    }
    
    /**
     * Clears the flag even when no dialog was stored.
     */
    public void hideLoading(){
    	if(progressDialog!=null){
    		progressDialog.dismiss();
    	}
    	isLoading = false;
    }

	@Override
	public void onClick(View v) {
		if(v instanceof RadioButton && ((RadioButton)v).isChecked()){
			//再次点击当前菜单时刷新当前页
			if(!radioChangedFlag){
				BaseActivity.currentActivity.refresh();
			}else{
				radioChangedFlag = false;
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD&&resultCode==RESULT_OK){
			Bundle extras = intent.getExtras();
			showLoading(R.string.system_waiting);
			final String password = extras.getString("value");
			MoUserService.changePassword(null, password, new QnServiceHandler<MoUser>() {
				@Override
				public void onComplete(QnServiceResult<MoUser> r) {
					hideLoading();
					if(r.errCode.equals("")){
						ViewUtils.showToast("亲，下次登录记得使用新密码哦!");
						MoUserService.getCurrentUser().noPassword=false;
						MoUserService.getCurrentUser().save();
						IHooManager.saveCurrentUserToLocalAccount(password);
					}else{
						super.onComplete(r);
					}
				}
			});
		}
	}

	@Override
	public void onFixPosition(String errorMsg) {}

	@Override
	public void onChangeGeoStatus() {}
	@Override
	public void onStartPosition() {}
	@Override
	public void onRetryPosition(int taskType, int times, int total) {}
	@Override
	public void onPositionFailure(String error) {}
	@Override
	public void onPositionSuccess(QnLocation location) {}
	@Override
	public void onScrollShowTopButton(boolean show, ListView listView) {}

	public MqCustomUi getHomeUnitCustomUi() {
		return homeUnitCustomUi;
	}

	/**
	 * The UI scheme setting comes from the unit's category when a unit is present, else it is set
	 * to 1. setupIntent then rebuilds all tabs so they pick up the new scheme.
	 */
	public void setHomeUnitCustomUi(MqCustomUi homeUnitCustomUi) {
		
		this.homeUnitCustomUi = homeUnitCustomUi;
		
		//1.设置当前我的商家的视图方案
		if(this.homeUnitCustomUi.mqUnit!=null){
			SettingService.setByteSetting(SettingItem.CATEGORY_UI_SCHEME, MqCategoryService.getUISchemeByCategoryId(this.homeUnitCustomUi.mqUnit.categoryId));
		}else{
			SettingService.setByteSetting(SettingItem.CATEGORY_UI_SCHEME, (byte) 1);
		}
		//2.重新刷新菜单内容
		setupIntent();
	}
	
}
