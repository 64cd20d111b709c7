/*
 * Handles account sign-up with a phone number, a password and an SMS code, either as an individual
 * user or as a unit. onCreate sets the base-class login flags, loads the layout and wires the
 * views through initView. It then reads the "action" byte and an optional partner passport from
 * the intent; when a passport is present, the unit option is hidden. onClick validates the input,
 * then either calls userRegister or hands unit sign-up to a dialog; userRegister picks plain
 * registration or partner login and, on success, stores a default local passport and opens
 * MainActivity. getCode requests the verification SMS and runs a 60-second countdown on its
 * button, while dispatchKeyEvent turns a quick double back press into a jump to the home screen.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.detector.ShakeDetector;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoActionTrackService;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoSmsService;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;

/**
 * 用户注册
 */
public class AppRegisterActivity extends IHooActivity implements ShakeDetector.OnShakeListener, View.OnClickListener {
    /**
     * 随机切换速度
     */
    private final static long RANDOM_CHANGE_INTERVAL = 100;
    /**
     * 随机切换时长
     */
    private final static long RANDOM_CHANGE_PERIOD = 1000;
    /**
     * 停顿速度
     */
    private final static long STOP_INTERVAL = 100;
    /**
     * 每秒停顿次数
     */
    private final static long STOP_PER_TIMES = 5;
    /**
     * Cleared in onResume, so it is true only until the screen has been resumed once.
     */
    private boolean isFirst = true;
    private boolean isChanging = false;
    private boolean isGettingSn = false;
    /**
     * True from the moment userRegister starts until its server reply has been handled, whatever
     * the outcome.
     */
    private boolean isRegister = false;
    private ShakeDetector shakeDetector;
    /**
     * Sent with both the success and failure tracking events in userRegister, and reset to 0 after
     * every register reply.
     */
    private int shakeCount = 0;


    /**
     * Sent to action tracking and to the unit sign-up dialog; getSnStr renders it as nine
     * right-aligned digits.
     */
    private long sn;
    private Handler handler;
    private long beginTime;
    /**
     * Nine slots, indexes 0 to 8, filled in initView from tvSn1 to tvSn9; getSnStr relies on this
     * fixed length.
     */
    private TextView[] tvSnArr;
    private Button btnRegister;
    private TextView tvLogin; //登陆
    private TextView tvAgreement;//注册协议
    private EditText etTel;
    private EditText etPassword;
    private EditText etCode;
    private Button btnGetCode;
    private RelativeLayout rlShowPassword;
    private ImageView ivShowPassword;
    private TextView tvPCount;
    private TextView tvCCount;
    private LinearLayout bottomLine;
    private RelativeLayout rlContent;
    /**
     * Attached to the password field with limit 20 and counter view tvPCount; maxLengthWatcherC
     * does the same for the code field with limit 8 and tvCCount.
     */
    private MaxLengthTextWatcher maxLengthWatcher;
    private MaxLengthTextWatcher maxLengthWatcherC;

    private LinearLayout llTypeUser;
    private ImageView ivTypeUser;
    private LinearLayout llTypeUnit;
    private ImageView ivTypeUnit;
    /**
     * Non-null only when the intent carries "moUserPassport"; it switches userRegister from plain
     * registration to partner login and hides the unit option.
     */
    private MoUserPassport moUserPassport;//外部合作方账号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate runs, so they already hold
        // these values during it.
        autoLogin = false;//这里不需要自动登陆
        mustLogin = false;
        currentPopMenu = new PoPMenuItem[]{
                PoPMenuItem.UPDATING,
                PoPMenuItem.ABOUT,
        };
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_register);
        isShowPopMenu(false);
        initView();
        // Falls back to 9 when the extra is absent; the value is passed unchanged to sendVerifySms
        // in getCode.
        action = this.getIntent().getByteExtra("action", (byte) 9);
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("moUserPassport")) {
            moUserPassport = (MoUserPassport) intent.getSerializableExtra("moUserPassport");
            ViewUtils.showToast("亲，您已登陆了微信账号，再填写手机号便可进入哦！");
        }

        //有外部账号的注册不能注册单位账号
        llTypeUnit.setVisibility(View.VISIBLE);
        // The unit option is reset to visible first, so it is hidden only when a partner passport
        // was found.
        if (moUserPassport != null) {
            llTypeUnit.setVisibility(View.GONE);
        }
        // Turns off the swipe-back gesture, so the page cannot be dismissed by swiping.
        getSwipeBackLayout().setEnableGesture(false);
    }

    public void initView() {
        tvSnArr = new TextView[9];

        tvSnArr[0] = (TextView) findViewById(R.id.tvSn1);
        tvSnArr[1] = (TextView) findViewById(R.id.tvSn2);
        tvSnArr[2] = (TextView) findViewById(R.id.tvSn3);
        tvSnArr[3] = (TextView) findViewById(R.id.tvSn4);
        tvSnArr[4] = (TextView) findViewById(R.id.tvSn5);
        tvSnArr[5] = (TextView) findViewById(R.id.tvSn6);
        tvSnArr[6] = (TextView) findViewById(R.id.tvSn7);
        tvSnArr[7] = (TextView) findViewById(R.id.tvSn8);
        tvSnArr[8] = (TextView) findViewById(R.id.tvSn9);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        llTypeUser = (LinearLayout) findViewById(R.id.llTypeUser);
        ivTypeUser = (ImageView) findViewById(R.id.ivTypeUser);
        llTypeUnit = (LinearLayout) findViewById(R.id.llTypeUnit);
        ivTypeUnit = (ImageView) findViewById(R.id.ivTypeUnit);
        etTel = (EditText) findViewById(R.id.etTel);
        etPassword = (EditText) findViewById(R.id.etPassword);
        rlShowPassword = (RelativeLayout) findViewById(R.id.rlShowPassword);
        ivShowPassword = (ImageView) findViewById(R.id.ivShowPassword);
        tvPCount = (TextView) findViewById(R.id.tvPCount);
        etCode = (EditText) findViewById(R.id.etCode);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        tvCCount = (TextView) findViewById(R.id.tvCCount);
        bottomLine = (LinearLayout) findViewById(R.id.bottomLine);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        btnRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);//用户注册协议
        llTypeUser.setOnClickListener(this);
        llTypeUnit.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        int[][] stringIds = {
                {R.string.app_register_text_1, R.string.app_register_text_2},
        };
        // One row with two string ids is set before bottomCloudBar.initView, which is called next.
        bottomCloudBar.setStringId(stringIds);
        bottomCloudBar.initView();
        // These icons match the field default isTypeUser = true, so the user type starts selected.
        ivTypeUser.setImageResource(R.drawable.ic_selected_s);
        ivTypeUnit.setImageResource(R.drawable.ic_not_selected_s);
        // The password starts visible, in line with the default isShowPassword = true.
        setShowOrHidePassword(true);
        rlShowPassword.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // Puts focus and the keyboard request on the phone field after a 200 ms delay, so the
        // phone number is the first thing typed.
        showKeyboardDelay(etTel, 200);
        maxLengthWatcher = new MaxLengthTextWatcher(20, tvPCount, (byte) 2);
        etPassword.addTextChangedListener(maxLengthWatcher);
        maxLengthWatcherC = new MaxLengthTextWatcher(8, tvCCount, (byte) 2);
        etCode.addTextChangedListener(maxLengthWatcherC);
        controlKeyboardLayout(rlContent);
    }

    /**
     * 键盘弹出时隐藏底部栏，收起时显示
     */
    private void controlKeyboardLayout(final View root) {
        // The listener fires on every layout pass of root, so it re-checks the keyboard state each
        // time the window is resized.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = root.getRootView().getHeight();
                        // The gap between the full root height and the bottom of the visible frame
                        // is taken as the keyboard height; for example, 1920 - 1100 = 820 is above
                        // 1920 / 3 = 640, so the keyboard counts as shown.
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > screenHeight / 3) {
                            //键盘弹出
                            bottomLine.post(new Runnable() {
                                @Override
                                public void run() {
                                    bottomLine.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            //键盘收起
                            bottomLine.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One handler serves every clickable view and branches by comparing view identity.
        if (v == btnRegister) {
            final String phone = etTel.getText().toString();
            final String password = etPassword.getText().toString();
            String smsCode = etCode.getText().toString();
            // The checks run in order (phone empty, phone format, password, code); the first
            // failure shows a toast and returns without sending anything.
            if (StringUtils.stringIsEmpty(phone)) {
                ViewUtils.showToast("请输入手机号");
                return;
            }

            if (!CommonUIUtils.isPhone(phone)) {
                ViewUtils.showToast("手机号输入有误，请重新输入");
                return;
            }

            if (StringUtils.stringIsEmpty(password)) {
                ViewUtils.showToast("请输入密码");
                return;
            }

            if (StringUtils.stringIsEmpty(smsCode)) {
                ViewUtils.showToast("请输入验证码");
                return;
            }
            //用户注册
            if (isTypeUser) {
                // Without a location fix, or when no area matches it, areaId stays null and
                // registration still proceeds.
                QnLocation qnLocation = IHooApplication.appContext.getLastPositionLocation();//定位经纬度
                MoArea moArea = null;
                if (qnLocation != null) {
                    moArea = MoAreaService.getAreaByLocation(qnLocation);
                }
                Long areaId = moArea != null ? moArea.getId() : null;
                userRegister(areaId, phone, password, smsCode);
                return;
            }
            //单位注册
            DialogUtils.showCreateUnit(this, null, sn, phone, password, smsCode);
        } else if (v == tvLogin) {
            Intent intent = new Intent(this, AppLoginActivity.class);
            startActivity(intent);
            // Finishing here keeps the register screen off the back stack behind the login screen.
            finish();
        } else if (v == tvAgreement) {//注册协议
            Intent intent = new Intent(this, AppAgreementActiviy.class);
            startActivity(intent);
        } else if (v == llTypeUser) { //注册类型切换：普通用户/企业单位
            // Clicking the type that is already selected returns early, so the icons are not
            // reset.
            if (isTypeUser) {
                return;
            }
            isTypeUser = true;
            ivTypeUser.setImageResource(R.drawable.ic_selected_s);
            ivTypeUnit.setImageResource(R.drawable.ic_not_selected_s);
        } else if (v == llTypeUnit) {
            if (!isTypeUser) {
                return;
            }
            isTypeUser = false;
            ivTypeUser.setImageResource(R.drawable.ic_not_selected_s);
            ivTypeUnit.setImageResource(R.drawable.ic_selected_s);
        } else if (v == rlShowPassword) {
            setShowOrHidePassword(!isShowPassword);
        } else if (v == btnGetCode) {
            final String phone = etTel.getText().toString();
            // Only the phone format is checked before requesting a code; password and code fields
            // are ignored here.
            if (!CommonUIUtils.isPhone(phone)) {
                ViewUtils.showToast("手机号输入有误，请重新输入");
                return;
            }
            getCode(phone);
        }
    }

    /**
     * Set once in onCreate from the intent and used only as the SMS request type.
     */
    private byte action;
    private int stopCount1;
    private int stopCount2;


    /**
     * Keeps isShowPassword, the input type and the eye icon in step. After the input type is
     * switched, the cursor is moved back to the end of the text.
     */
    private void setShowOrHidePassword(boolean isShow) {
        if (isShow) {
            isShowPassword = true;
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPassword.setImageResource(R.drawable.btn_hide_s);
            etPassword.setSelection(etPassword.getText().toString().length());
        } else {
            isShowPassword = false;
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPassword.setImageResource(R.drawable.btn_show_s);
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    }

    /**
     * Marks a pending request and builds the reply handler first, then sends either a plain
     * registration or a partner login to the server.
     */
    private void userRegister(Long areaId, final String phone, final String password, final String smsCode) {
        showLoading(R.string.system_waiting);
        isRegister = true;
        QnServiceHandler<MoUser> serviceHandler = new QnServiceHandler<MoUser>() {
            @Override
            public void onComplete(final QnServiceResult<MoUser> result) {
                hideLoading();
                // An empty errCode means success; any other code is an error key from the server.
                if (result.errCode.equals("")) {
                    MoActionTrackService.add("US_REG", 1, null, sn, null, shakeCount);
                    MoUserService.initLoginUser(result.entity, true);
                    // The local account name is the nickname when present; otherwise it is the
                    // user's sn as text.
                    String saveUserName;
                    if (StringUtils.stringIsNotEmpty(result.entity.nickName)) {
                        saveUserName = result.entity.nickName;
                    } else {
                        saveUserName = result.entity.sn.toString();
                    }
                    // Looks up an existing local passport stored under that name.
                    MoUserPassport moUserPassport = (MoUserPassport) MoUserPassport.querySingle(MoUserPassport.class, "userName=?", new String[]{saveUserName});
                    //本地账号不存在、已删除或非默认时，保存为默认账号
                    if (moUserPassport == null || moUserPassport.isRemoved || !moUserPassport.isDefault) {
                        // Existing defaults are cleared before this record is marked default, so
                        // only one default remains.
                        MoUserPassportService.resetDeault();
                        if (moUserPassport == null) {
                            moUserPassport = new MoUserPassport();
                            moUserPassport.userName = saveUserName;
                            // A record created here gets siteId 1; a record that already exists
                            // keeps its own siteId.
                            moUserPassport.siteId = 1L;
                            moUserPassport.isRemoved = false;
                        }
                        // Whenever the record is saved, it takes the password just entered.
                        moUserPassport.password = password;
                        moUserPassport.isRemoved = false;
                        moUserPassport.isDefault = true;
                        moUserPassport.save();
                    }
                    // 初始化信息
                    MoUserService.initLoginUser(result.entity, true);
                    IHooManager.saveCurrentUserToLocalAccount(password);
                    ViewUtils.showToast(R.string.register_success);
                    Intent intent = new Intent(AppRegisterActivity.this, MainActivity.class);
                    intent.putExtra("showHomeRedPoint", true);
                    // This is the local passport looked up above, not the partner passport field,
                    // which the local variable shadows.
                    intent.putExtra("moUserPassport", moUserPassport);
                    startActivity(intent);
                    finish();
                } else if (result.errCode.equals("member.login.version.too.low")) {
                    // The server rejected the app version, so the base-class update flow is
                    // started instead of showing an error.
                    mustUpdateVersion();
                } else {
                    // Failures are tracked with result 0 and the error code, then passed to the
                    // default handler of QnServiceHandler.
                    MoActionTrackService.add("US_REG", 0, null, sn, result.errCode, shakeCount);
                    super.onComplete(result);
                }
                // Runs after every branch, so the next attempt starts with shakeCount at 0 and
                // isRegister cleared.
                shakeCount = 0;
                isRegister = false;
            }
        };
        showLoading(R.string.system_waiting);
        // Without a partner passport, a normal registration is sent with areaId. Otherwise the
        // stored partner site, user id and tokens are sent with the phone, password and code, and
        // areaId is not used.
        if (moUserPassport == null) {
            MoUserService.register(null, areaId, phone, password, smsCode, serviceHandler);
        } else {
            MoUserService.loginByPartner(null, moUserPassport.siteId, moUserPassport.siteUserId,
                    moUserPassport.token, moUserPassport.tokenSecret, moUserPassport.tokenExpires, phone, password, smsCode, serviceHandler);
        }
    }

    /**
     * 注册获取验证码
     *
     * @param phone
     */
    private void getCode(final String phone) {
        showLoading(R.string.system_loading);
        // Success starts a countdown, an already-registered phone offers password recovery, and
        // any other error goes to the default handler.
        MoSmsService.sendVerifySms(phone, action, new QnServiceHandler<MoUser>() {
            @Override
            public void onComplete(QnServiceResult<MoUser> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    ViewUtils.showToast("发送成功！");
                    // The timer runs 60000 ms with a tick every 1000 ms, keeping the button
                    // disabled and showing whole seconds left; for example, millis 45300 shows
                    // "45秒". onFinish enables the button again.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millis) {
                            btnGetCode.setEnabled(false);
                            btnGetCode.setText(String.format("%d秒", millis / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnGetCode.setEnabled(true);
                            btnGetCode.setText("获取验证码");
                        }
                    }.start();
                } else if (result.errCode.equals("sms.verify.register.phone.is.exist")) {
                    // The first button opens the forgot-password dialog pre-filled with this phone
                    // number; the second button has no action of its own.
                    ViewUtils.alert("提示", result.errMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //添加找回密码
                            DialogUtils.showUserForgetPassword(AppRegisterActivity.this, (byte) 2, null, null, phone);
                        }
                    }, "找回密码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "确定", true);
                } else {
                    super.onComplete(result);
                }
            }
        });


    }

    /**
     * Holds the time of the last back press in milliseconds; 0 means no press has been recorded
     * yet.
     */
    private long lastPressBackTime = 0;//判断是否按了两次back键

    private boolean isTypeUser = true;
    private Boolean isShowPassword = true;

    @Override
    protected void onResume() {
        super.onResume();
        isFirst = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Runnable randomRunnable = new Runnable() {
        public void run() {

        }
    };
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    private void refreshSn(long sn) {

    }

    /**
     * Returns the digit at position i (0 to 8) of sn, right-aligned in nine places with leading
     * zeros. For sn = 12345, length 5: i = 4 gives sc[0] = "1", i = 8 gives sc[4] = "5", and i = 3
     * gives "0". With more than nine digits, only the last nine are used.
     */
    private String getSnStr(final int i) {

        char[] sc = Long.toString(this.sn).toCharArray();
        int l = sc.length;
        if (l >= 9 - i) {
            return Character.toString(sc[i - (9 - l)]);
        }
        return "0";
    }

    @Override
    public void onShake() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of BACK is handled here, and the event is always consumed, so the
        // activity is never finished by the back key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms of the first sends the app to the home screen. For
            // example, presses 1500 ms apart leave the app, while presses 2500 ms apart count as a
            // new first press and restart the timer.
            if (lastPressBackTime != 0 && (System.currentTimeMillis() - lastPressBackTime) <= 2000) {
                // 隐藏
                startActivity(new Intent()
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME));
            } else {
                lastPressBackTime = System.currentTimeMillis();
                ViewUtils.showToast(R.string.system_hide_confirm);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void getFreeSn() {

    }
}
