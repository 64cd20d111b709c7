/*
 * Base activity for the app's screens: it gates each screen on a logged-in user, enables a
 * translucent status bar, binds the shared header and bottom bars, builds the options menu, and
 * offers logout, keyboard and image-viewer helpers. Both onCreate and onResume call checkLogin
 * first and stop if it fails. When the check passes, onResume refreshes menu badges and starts the
 * background service at most once a minute. Static state is shared across all screens:
 * mainActivity is read by the home-unit lookups and badge refresh, and logout clears it, while
 * lastNotifyServiceTime throttles the service starts.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.UpgradeManager;
import cn.beldavel.ihoo.service.IHooService;
import cn.beldavel.ihoo.view.CommonBottomBarCloud;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.ImageViewerDialog;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class IHooActivity extends BaseActivity {
    /**
     * Static link to the main screen, shared by every instance; home-unit lookups and
     * refreshMenuBadgeRemind read it, and logout finishes it and sets it back to null.
     */
    public static MainActivity mainActivity = null;
    /**
     * Milliseconds of the last service start from onResume, static so the one-minute throttle
     * spans all screens; zero means no start yet.
     */
    private static long lastNotifyServiceTime = 0;

    protected CommonBottomBarCloud bottomCloudBar; //底部工具云条
    protected CommonHeaderBar headerBar; //页头

    protected boolean autoLogin = true; //是否启用自动登录(默认启用)
    /**
     * checkLogin only rejects when both this and autoLogin are true, so a subclass that clears
     * either lets the screen open without a user.
     */
    protected boolean mustLogin = true; //必须登录, 否则跳转到登录页面

    private boolean isShowPoPMenu = true; //是否显示菜单栏(默认显示)
    protected PoPMenuItem[] currentPopMenu = null; //当前页面菜单
    /**
     * The order in this array becomes the menu order, because onCreateOptionsMenu passes array
     * index plus one as each item's order.
     */
    public static PoPMenuItem[] defaultPopMenu = new PoPMenuItem[]{PoPMenuItem.SHARE, PoPMenuItem.QRCODE, PoPMenuItem.UPDATING, PoPMenuItem.FEEDBACK, PoPMenuItem.ABOUT,PoPMenuItem.LOGOUT}; //普通用户的默认菜单

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no user, checkLogin has already called finish, so the status bar and
        // protected view are not set up.
        if(!checkLogin()) return;

        setTranslucentStatus();

        //如果没有拥有受保护区域，则自动创建出来
        if(bottomPopupView==null) {
            bottomPopupView = new View(this);
            this.addContentView(bottomPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Analytics resumes before the login check, so it is recorded even when checkLogin
        // finishes the screen.
        if(!checkLogin()) return;
        currentActivity = this;
        refreshMenuBadgeRemind();

        //定时通知服务器获取最新信息
        if (lastNotifyServiceTime==0 || System.currentTimeMillis()-lastNotifyServiceTime>1*60000)
            if(MoUserService.getCurrentUser()!=null){
                // The stamp is set before the service starts. A resume at t=0 starts it, one at
                // t=30000 skips it, and one at t=61000 starts it again. With no current user no
                // stamp is written, so the next resume tries again.
                lastNotifyServiceTime = System.currentTimeMillis();
                IHooManager.startService(IHooActivity.this,IHooService.START_TYPE_APP_SHOW,false);
            }

        IHooApplication.appContext.lastActivityShowTime = System.currentTimeMillis();
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only this resource-id overload binds the bars. headerBar and bottomCloudBar stay null when
     * the layout lacks those ids or another overload is used.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        headerBar = (CommonHeaderBar) findViewById(R.id.headerBar);
        if(headerBar!=null){
            headerBar.bindBackToFinish(this);
        }
        bottomCloudBar = (CommonBottomBarCloud)findViewById(R.id.bottomCloudBar);
    }

    /** 设置透明状态栏  */
    private void setTranslucentStatus() {
        // 安卓版本4.4及以上，则启用透明状态栏.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing keeps the window's other flags; below API 19 the window is left unchanged.
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    /**受保护区域视图*/
    private View bottomPopupView;
    /**
     * Lazily creates the same empty view onCreate adds, so callers get one even if onCreate
     * returned early.
     */
    public View getBottomPopupView() {
        if(bottomPopupView==null){
            bottomPopupView = new View(this);
            this.addContentView(bottomPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return bottomPopupView;
    }

    /** 检测登陆状态*/
    private boolean checkLogin() {
        // The database load runs only when no user is in memory, and it runs before mustLogin is
        // tested, so it happens even on screens that don't require login.
        if(autoLogin && MoUserService.getCurrentUser() ==null && MoUserService.initCurrentUserFromDb(null)==null && mustLogin){
            // A top-level screen only finishes; a screen embedded in a parent asks the parent to
            // open WelcomeActivity first.
            if(getParent()==null){
                finish();
            }else{
                Intent intent = new Intent();
                intent.setClass(this, WelcomeActivity.class);
                getParent().startActivity(intent);
                finish();
            }
            return false;
        }
        return true;
    }

	/**
     * 刷新菜单角标提醒
	 */
	public void refreshMenuBadgeRemind() {
        // Only screens hosted inside a parent forward the refresh to mainActivity.
        if(getParent()==null){
            return;
        }
        if(mainActivity!=null){
            mainActivity.refreshMenuBadgeRemind();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        if(!isShowPoPMenu) return false;   //如果不显示菜单，则退出

        // A subclass may set currentPopMenu before the menu is built; otherwise the default array
        // is used and stored.
        if(currentPopMenu==null) currentPopMenu = defaultPopMenu;
        for (int i = 0; i < currentPopMenu.length; i++) {
            // With the default array, SHARE gets order 1 and LOGOUT order 6, and every item is in
            // group 0.
            menu.add(currentPopMenu[i].getGroupId(),currentPopMenu[i].getItemId(),i+1,currentPopMenu[i].getTitleRes()).setIcon(currentPopMenu[i].getIconRes());
        }
        return true;
    }

    public void isShowPopMenu(boolean isShowPoPMenu) {
        this.isShowPoPMenu = isShowPoPMenu;
    }

    /**
     * 主页根伙伴种类ID
     */
    public static Long getHomeUnitCategoryId() {
        // Returns null whenever mainActivity is null without reading the saved setting, unlike
        // getHomeUnitId, which still falls back to it.
        if (mainActivity==null) return null;
        MqCustomUi mqCustomUi = mainActivity.getHomeUnitCustomUi(); //这个方法建立在mainActivity的基础之上
        if (mqCustomUi!=null && mqCustomUi.mqUnit!=null){
            return mqCustomUi.mqUnit.categoryId;
        }
        Long categoryId = SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_CATEGORY_ID);
        // A stored 0 counts as unset, the same as a missing value.
        if (categoryId!=null&&!categoryId.equals(0L)) {
            return categoryId;
        }
        return null;
    }

    /**
     * 主页伙伴ID
     */
    public static Long getHomeUnitId() {
        MqCustomUi mqCustomUi = null;
        if(mainActivity!=null){
            mqCustomUi = mainActivity.getHomeUnitCustomUi(); //这个方法建立在mainActivity的基础之上
        }
        if (mqCustomUi!=null && mqCustomUi.mqUnit!=null){
            return mqCustomUi.mqUnit.getId();
        }
        // Reached when there is no main screen or it has no home unit; a saved 0 yields null.
        Long unitId = SettingService.getLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID);
        if (unitId!=null&&!unitId.equals(0L)) {
            return unitId;
        }
        return null;
    }

    /**
     * 主页根伙伴
     */
    public static MqUnit getHomeUnit() {
        if (mainActivity==null) return null;
        MqCustomUi mqCustomUi = mainActivity.getHomeUnitCustomUi(); //这个方法建立在mainActivity的基础之上
        if (mqCustomUi!=null && mqCustomUi.mqUnit!=null){
            return mqCustomUi.mqUnit;
        }
        return null;
    }


    /**
     * Options-menu entries with group id, item id, title string and icon. Every constant uses the
     * three-argument constructor, so each group id is 0.
     */
    public enum PoPMenuItem{
        SETTING(1,R.string.popmenu_item_setting,android.R.drawable.ic_menu_call),
        ACCOUNT(2,R.string.popmenu_item_account,android.R.drawable.ic_menu_compass),
        FEEDBACK(3,R.string.popmenu_item_feedback,android.R.drawable.ic_menu_agenda),
        SHARE(4,R.string.popmenu_item_share,android.R.drawable.ic_menu_share),
        UPDATING(5,R.string.popmenu_item_updating,android.R.drawable.ic_menu_upload),
        ABOUT(6,R.string.popmenu_item_about,android.R.drawable.ic_menu_upload),
        TEST(7,R.string.popmenu_item_test,android.R.drawable.ic_menu_help),
        QRCODE(8,R.string.popmenu_item_qrcode,android.R.drawable.ic_menu_search),
        LOGOUT(9,R.string.popmenu_item_logout,android.R.drawable.ic_menu_close_clear_cancel);

        PoPMenuItem(int groupId, int itemId,int titleRes,int iconRes) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
        PoPMenuItem(int itemId,int titleRes,int iconRes) {
            this.groupId = 0;
            this.itemId = itemId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getItemId() {
            return itemId;
        }

        public int getTitleRes() {
            return titleRes;
        }

        private int groupId;
        private int itemId;
        private int titleRes;
        private int iconRes;

        public int getIconRes() {
            return iconRes;
        }
    }

    public void logout() {
        // The prompt appears only when mainActivity exists and the user's noPassword is TRUE; a
        // null flag takes the logout branch. The prompt branch does not log the user out.
        if (mainActivity!=null && MoUserService.getCurrentUser()!=null && MoUserService.getCurrentUser().noPassword!=null && MoUserService.getCurrentUser().noPassword){
            //检测到用户是无密码登录，则需要提醒用户设置密码
            ViewUtils.alert(ViewUtils.getStringByResID(R.string.user_no_password_logout_hint_title),
                    ViewUtils.getStringByResID(R.string.user_no_password_logout_hint_content),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming opens MainActivity with mainAction=changePassword; the cancel
                    // button has no listener and only closes the dialog.
                    Intent intent = new Intent(IHooActivity.this, MainActivity.class);
                    intent.putExtra("mainAction", "changePassword");
                    startActivity(intent);
                }
                },"好的",null,"取消",false	);
        }else{
            // Clears the user, opens the login screen, then finishes the main screen. Nulling
            // mainActivity makes later home-unit lookups fall back or return null.
            MoUserService.logout();
            Intent intent=new Intent(this,AppLoginQuanActivity.class);
            startActivity(intent);
            if(mainActivity!=null){
                mainActivity.finish();
                mainActivity = null;
            }
        }
    }

    /**
     * Request codes shared by subclasses; each value in this list is distinct, though not declared
     * in numeric order.
     */
    public static final int REQUEST_CODE_PHOTO_GET = 11;
    public static final int REQUEST_CODE_PHOTO_TAKE = 12;
    public static final int REQUEST_CODE_PHOTO_CROP = 13;
    public static final int REQUEST_CODE_PHOTO_EDIT = 14;

    public static final int REQUEST_CODE_TOPIC_REPLY = 21;//共享的发表回复的绑定参数

    public static final int REQUEST_CODE_SELECT_AREA = 24;//选择地区

    public static final int REQUEST_CODE_EDIT_SHOP_BANNER = 30;//修改商店banner

    public static final int REQUEST_CODE_SELECT_CATAGORY = 27;//选择种类
    public static final int REQUEST_CODE_SELECT_CLERK = 28;//选择服务人员

    public static final int REQUEST_CODE_SELECT_GOODS = 50;//选择分类的商品
    public static final int REQUEST_CODE_SELECT_TAG = 51;//选择微标签

    public static final int REQUEST_CODE_SYN = 40;//同步通讯录


    /**强制升级新版本*/
    public void mustUpdateVersion() {
        ViewUtils.showToast("当前应用版本过低，请升级到最新版本。");
        // The toast shows first, then UpgradeManager runs its version check.
        UpgradeManager.checkNewVersion(false,true,null);
    }

    /**
     * 弹出软键盘
     * @param view 输入法定位点视图
     */
    public void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    /**
     * 延时弹出软键盘
     * @param view 输入法定位点视图
     * @param delayTime 延时(毫秒)
     */
    public void showKeyboardDelay(final View view,long delayTime) {
        // One-shot timer: the task cancels its own Timer so the timer thread ends after one run.
        // showKeyboard is called on that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                showKeyboard(view);
            }
        }, delayTime);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty by default; subclasses override it to react to send progress counts.
     */
    public void onSending(Long groupId, Long typeId, byte sendFlag, byte msgType, int groupSize, int successGroupSize, int errorGroupSize) { }

    public static void showImgViewerDialog(Context context, String imgUrl) {
        // Opens the viewer at index 0.
        showImgViewerDialog(context,imgUrl,0);
    }

    public static void showImgViewerDialog(Context context, String imgUrl, int currentIndex) {
        ImageViewerDialog mImageViewerDialog = new cn.beldavel.ihoo.view.ImageViewerDialog(context, imgUrl,currentIndex);
        // Touching outside the dialog closes it.
        mImageViewerDialog.setCanceledOnTouchOutside(true);
        mImageViewerDialog.show();
    }
    public static void showImgViewerDialog(Context context, Drawable bitmap) {
        ImageViewerDialog mImageViewerDialog = new cn.beldavel.ihoo.view.ImageViewerDialog(context, bitmap);
        mImageViewerDialog.setCanceledOnTouchOutside(true);
        mImageViewerDialog.show();
    }

    /**
     * Empty by default; subclasses override it to react when a setting key changes.
     */
    public void onSettingChanged(String itemKey) { }
}
