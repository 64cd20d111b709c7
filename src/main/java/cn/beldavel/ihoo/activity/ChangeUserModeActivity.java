/*
 * Switches the logged-in account between user mode and unit mode. On each resume it reads
 * "forceUserMode" from the intent and asks the server to log in again in that mode. On success it
 * initializes the login user, saves it to the local account and opens MainActivity; if the server
 * rejects the app version it starts the update flow, and any other error sends the user to the
 * login screen. startActivityDelay closes any existing main activity, starts the service, and
 * keeps this screen up for at least one second after onCreate.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.service.IHooService;
import cn.beldavel.ihquan.entity.MqClerk;

/**
 * 切换用户/单位模式界面
 */
public class ChangeUserModeActivity extends IHooActivity {

    /**
     * Set in onCreate; startActivityDelay uses it to keep this screen visible for at least one
     * second.
     */
    private long startTime;
    private Boolean forceUserMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        autoLogin = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_mode);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, so each resume sends a new relogin; a missing extra means
        // unit mode.
        forceUserMode = getIntent().getBooleanExtra("forceUserMode", false);
        relogin(forceUserMode);
    }

    private void relogin(final boolean isUserMode) {
        //登陆
        if (isUserMode) {
            showLoading(R.string.system_loading_change_user_mode, true, this);
        } else {
            showLoading(R.string.system_loading_change_unit_mode, true, this);
        }
        MoUserService.relogin(isUserMode, new QnServiceHandler<MoUser>() {
            @Override
            public void onComplete(QnServiceResult<MoUser> result) {
                if (result.errCode.equals("")) {
                    Log.i("login by server.");
                    // 初始化店员信息
                    if (result.entity.mqClerk == null) {
                        result.entity.mqClerk = new MqClerk();
                    }
                    MoUserService.initLoginUser(result.entity, true);
                    if (result.entity.mqClerk.getId() == null) {
                        result.entity.mqClerk = null;
                    }
                    IHooManager.saveCurrentUserToLocalAccount(null);
                    Intent intent = new Intent(ChangeUserModeActivity.this, MainActivity.class);
                    // 需要进入我的主页时带上标记
                    if (ChangeUserModeActivity.this.getIntent().hasExtra("menu") &&
                            StringUtils.stringIsNotEmpty(ChangeUserModeActivity.this.getIntent().getStringExtra("menu")) &&
                            ChangeUserModeActivity.this.getIntent().getStringExtra("menu").equals("enterMyHome")) {
                        intent.putExtra("enterMyHome", true);
                    }
                    startActivityDelay(intent);
                } else if (result.errCode.equals("member.login.version.too.low")) {
                    mustUpdateVersion();
                } else {
                    Intent intent = new Intent(ChangeUserModeActivity.this, AppLoginActivity.class);
                    startActivityDelay(intent);
                }
            }
        });
    }

    private void startActivityDelay(final Intent intent) {
        // 删除主页面
        if (IHooActivity.mainActivity != null) {
            // The old main activity is finished, so only the one about to be started remains.
            IHooActivity.mainActivity.finish();
            mainActivity = null;
        }
        IHooManager.startService(ChangeUserModeActivity.this, IHooService.START_TYPE_ENTER_APP, true);
        long haveTime = System.currentTimeMillis() - startTime;
        // If 1200 ms have passed, the next screen opens at once; if only 400 ms have passed, it is
        // posted with a 600 ms delay.
        if (haveTime >= 1000L) {
            hideLoading();
            startActivity(intent);
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideLoading();
                    startActivity(intent);
                    finish();
                }
            }, 1000L - haveTime);
        }
    }
}
