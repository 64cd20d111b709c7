/*
 * Shows the start screen and decides which screen comes next. onResume first refreshes the
 * location when the last fix is more than six hours old, then posts a setup task to the front of
 * the handler queue. On first run that task fetches version info before logging in. On later runs
 * it clears image caches, may check for an upgrade, and logs in either from the stored user or
 * through the server. Each route that leaves this screen goes through startActivityDelay, which
 * keeps the screen up for at least one second and passes on any scanned URL, while the static
 * processing flag blocks a second run.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoAppVersion;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.SettingManager;
import cn.beldavel.ihoo.manager.UpgradeManager;
import cn.beldavel.ihoo.service.IHooService;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;

/**
 * 起始页
 */
public class WelcomeActivity extends IHooActivity {

    /**
     * Static, so every instance of this screen shares it. It is set in onResume and cleared only
     * in startActivityDelay or by the cancel button of a retry dialog; while it is true, onResume
     * returns early.
     */
    private static boolean processing; // 是否正在启动中

    private Handler handler;
    private Intent mIntent;
    /**
     * Time of the last onResume pass, which startActivityDelay measures against to hold the screen
     * for at least 1000 ms.
     */
    private long startTime;

    private String qrCodeUrl = null; // 扫码后收到的url

    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so they already hold these values while the base class's
        // onCreate runs.
        autoLogin = false;
        mustLogin = false;

        currentPopMenu = new PoPMenuItem[]{PoPMenuItem.ABOUT};

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_welcome);
        getSwipeBackLayout().setEnableGesture(false);

        // 根据SDK版本号设置设定背景图片
        int version = Build.VERSION.SDK_INT;

        ImageView ivPic = (ImageView) findViewById(R.id.ivPic);
        // On API 19 and lower the picture is set as the view background; on newer versions it is
        // set as the image content.
        if (version <= 19) {
            ivPic.setBackgroundResource(R.drawable.pic_welcome_bg);
        } else {
            ivPic.setImageResource(R.drawable.pic_welcome_bg);
        }

        handler = new Handler();

        Intent intent = this.getIntent();
        // indexOf(...) == 0 acts as a prefix test, the same as startsWith. Any other action, or a
        // missing data string, leaves qrCodeUrl null.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) && intent.getDataString() != null
                && (intent.getDataString().indexOf("http://") == 0 || intent.getDataString().startsWith("iquan"))) {
            qrCodeUrl = intent.getDataString();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the queued setup task if it has not run yet, and any pending delayed start, so no
        // screen is launched after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A repeated resume while setup or a retry dialog is pending must not start a second login
        // run.
        if (processing) {
            Log.e("调试信息: 重复启动提示。");
            return;
        }

        processing = true;

        // 检查定位服务
        QnLocation location = IHooApplication.appContext.getLastPositionLocation();
        // A missing fix counts as infinitely old, so the refresh below always starts. Six hours is
        // 21,600,000 ms, which fits in int arithmetic before it is compared with the long.
        long diffTime = (location == null) ? Long.MAX_VALUE : System.currentTimeMillis() - location.locTime.getTime();

        if (diffTime > 6 * 60 * 60 * 1000) {
            // 检查当前位置是否获取，如果上次获取时间超过六个小时，则重新获取
            IHooLocationService.start();
        }

        mIntent = getIntent();

        startTime = System.currentTimeMillis();

        // Runs on this screen's handler at the front of its queue, so it starts after onResume
        // returns rather than inside it.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // A "Next" extra of "main" skips all setup and goes straight to MainActivity,
                // marked as coming from this screen.
                if (mIntent != null && "main".equals(mIntent.getStringExtra("Next"))) { // 通知发动后
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("From", "Welcome");
                    startActivityDelay(intent);
                } else {
                    Log.i("CertFP_MD5: " + PhoneUtils.getCertificateFingerprintMD5(WelcomeActivity.this));

                    // 注册微信
                    IWXAPI wx = WXAPIFactory.createWXAPI(WelcomeActivity.this, null);
                    wx.registerApp("YOUR_WECHAT_APP_ID");

                    Date lastUploadDeviceInfoTime = SettingManager.getLastUploadDeviceInfoTime();

                    // True when no upload time is stored, or when the natural day difference to
                    // now is above zero. For example, a last upload yesterday gives 1, so
                    // needUpload is true.
                    boolean needUpload = ((lastUploadDeviceInfoTime == null || DateTimeUtils.getNaturalDiffDaysActual(lastUploadDeviceInfoTime, new Date()) > 0));
                    if (needUpload) { // 如果是第一次启动或隔天登录,则删除图片缓存
                        AsyncImageLoader.deleteDbImageCache("type=? or type=?", new String[]{"4", "5"});
                    }
                    // This cache type is cleared on every start, unlike types "4" and "5" above,
                    // which are cleared only when needUpload holds.
                    AsyncImageLoader.deleteDbImageCache("type=?", new String[]{Byte.toString((byte) 91)});

                    String sign = SettingService.getStringSetting(SettingItem.APP_SETTING_SIGN);
                    // A sign still equal to its default means setup never finished, so login waits
                    // for the version check in initAppSetting.
                    if (sign.equals(SettingItem.APP_SETTING_SIGN.getDefaultValue())) { // 第一次初始化
                        initAppSetting();
                    } else {
                        IHooApplication.appContext.onAppSettingInfoChanged(); // 每次初始化基础设置

                        boolean networkConnected = PhoneUtils.isConnected(WelcomeActivity.this);
                        byte onlineStatus = MoUserService.getOnlineStatus();
                        // The upgrade check needs a network, a nonzero online status and a new
                        // day. Its first argument is true only when no upload time has ever been
                        // stored.
                        if (networkConnected && onlineStatus != 0 && needUpload) { // 检查新版本
                            // 版本提示周期是4天
                            Date lastRetryDate = SettingService.getDateSetting(SettingItem.LAST_REJECT_UPGRADE);
                            // The check waits until more than 4 natural days have passed since the
                            // last rejected upgrade. For example, a rejection 4 days ago gives 4,
                            // which is not greater than 4, so there is no check.
                            boolean needCheck = (lastRetryDate == null || DateTimeUtils.getNaturalDiffDaysActual(lastRetryDate, new Date()) > 4);

                            if (needCheck) {
                                UpgradeManager.checkNewVersion((lastUploadDeviceInfoTime == null) ? true : false, false, null);
                            }
                        }

                        login();
                    }
                }
            }
        });
    }

    /**
     * 初始化基础设置
     */
    private void initAppSetting() {
        // An empty errCode counts as success and goes on to login. Any other error opens a retry
        // dialog, and retry calls this method again.
        UpgradeManager.checkNewVersion(true, false, new QnServiceHandler<MoAppVersion>() {
            @Override
            public void onComplete(QnServiceResult<MoAppVersion> result) {
                if (result.errCode.equals("")) {
                    login();
                } else { // 提示重试
                    retryInit(result.errMsg);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick retry or cancel. Cancel clears
     * processing and closes the screen, so a later launch can start over.
     */
    private void retryInit(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(IHooApplication.appContext.getaAppName());
        builder.setMessage(text);
        builder.setCancelable(false);

        // 设置取消按钮(关闭)
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processing = false;
                finish();
            }
        });

        // 设置确定按钮
        builder.setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initAppSetting();
            }
        });

        builder.create().show();
    }

    /**
     * Tries the stored user first, refreshing its token with the server. With no stored user, a
     * set logout flag leads to the login screen; otherwise a server relogin is attempted.
     */
    private void login() {
        // 如果网络不可以用，则提示重新登入
        if (!PhoneUtils.isConnected(WelcomeActivity.this)) {
            // Without a network no request is made; the user gets a retry dialog that calls this
            // method again.
            retryLogin(ViewUtils.getStringByResID(R.string.net_offline_retry));
            return;
        }

        final MoUser moUser = MoUserService.initCurrentUserFromDb(MoUserService.getOnlineStatus());
        if (moUser != null) {
            Log.i("login by db");

            // Login type 1 when the stored user has a clerk record, 2 otherwise.
            byte loginType = (moUser.mqClerk != null) ? (byte) 1 : (byte) 2;

            MoUserService.refreshTokenAndLogin(loginType, new QnServiceHandler<MoUser>() {
                @Override
                public void onComplete(QnServiceResult<MoUser> result) {
                    if (result.errCode.equals("")) {
                        // A missing user, or a different one, from the server counts as a
                        // mismatch: the local user is logged out and a server relogin follows.
                        if (result.entity != null && result.entity.getId().equals(moUser.getId())) { //两边的用户一致
                            // The token is stored and onUserLogin is fired only when the returned
                            // token is nonempty.
                            if (StringUtils.stringIsNotEmpty(result.entity.token)) {
                                SettingService.setStringSetting(SettingItem.USER_TOKEN, result.entity.token);
                                QnApplication.appContext.onUserLogin();
                            }

                            if (StringUtils.stringIsNotEmpty(result.entity.recommendUri)) {
                                moUser.recommendUri = result.entity.recommendUri;
                            }
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivityDelay(intent);
                        } else {
                            MoUserService.logout();
                            relogin();
                        }
                    } else if (result.errCode.equals("member.login.version.too.low")) { // 版本过低
                        mustUpdateVersion();
                    } else { // 提示重试
                        retryLogin(result.errMsg);
                    }
                }
            });
        } else {
            // Reached only when no user could be built from the database.
            boolean isLogout = SettingService.getBooleanSetting(SettingItem.LAST_LOGIN_OUT);
            if (isLogout) { // 用户登出
                Intent intent = new Intent(this, AppLoginActivity.class);
                startActivityDelay(intent);
            } else { //  重新登录
                relogin();
            }
        }
    }

    /**
     * Same dialog as retryInit, except that retry calls login rather than initAppSetting.
     */
    private void retryLogin(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(IHooApplication.appContext.getaAppName());
        builder.setMessage(text);
        builder.setCancelable(false);

        // 设置取消按钮(关闭)
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processing = false;
                finish();
            }
        });

        // 设置确定按钮
        builder.setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login();
            }
        });

        builder.create().show();
    }

    /**
     * Server login. On success the returned user is installed and saved as a local account before
     * going to the main screen. A too-old version goes to mustUpdateVersion. Any other error falls
     * back to the login screen rather than a dialog.
     */
    private void relogin() {
        MoUserService.relogin(false, new QnServiceHandler<MoUser>() {
            @Override
            public void onComplete(QnServiceResult<MoUser> result) {
                if (result.errCode.equals("")) {
                    Log.i("login by server.");

                    MoUserService.initLoginUser(result.entity, true);
                    IHooManager.saveCurrentUserToLocalAccount(null);

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivityDelay(intent);
                } else if (result.errCode.equals("member.login.version.too.low")) { // 版本过低
                    mustUpdateVersion();
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, AppLoginActivity.class);
                    startActivityDelay(intent);
                }
            }
        });
    }

    private void startActivityDelay(final Intent intent) {
        // Cleared here so that a later launch can run setup again.
        processing = false;

        // Starts the service with the enter-app type on each route out of this screen.
        IHooManager.startService(this, IHooService.START_TYPE_ENTER_APP, true);

        if (qrCodeUrl != null) {
            intent.putExtra("mainAction", "processQRCode");
            intent.putExtra("qrCodeUrl", qrCodeUrl);
        }

        // For example, 300 ms since onResume posts the start 700 ms later, while 1000 ms or more
        // starts it at once. Both paths finish this activity.
        long diff = System.currentTimeMillis() - startTime;
        if (diff >= 1000) {
            startActivity(intent);
            this.finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            }, 1000 - diff);
        }
    }
}
