/*
 * Collects one text value, or a password pair, from the user and hands it back to the calling
 * activity through setResult. The caller supplies everything as Intent extras: title, hint,
 * initial value, input type, length limit, request code and button text. onCreate runs initView to
 * bind the views and fill the help panels, then refreshView to read the extras and lay out the
 * fields, header and bottom bar. onClick checks the input against the fields that refreshView
 * stored, so refreshView must run before any click is handled. On success it finishes with
 * RESULT_OK and either a "value" extra or, for REQUEST_CODE_PASSWORD, "oldpassword" and
 * "newpassword".
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

/**
 * 单行或多行文本输入页
 *
 */
public class DialogEditTextActivity extends IHooActivity implements View.OnClickListener {

    /** 总店名// 新店 */
    public static final int REQUEST_CODE_SHOPNAME = 101;
    /** 店名缩写 */
    public static final int REQUEST_CODE_SHOPNAMEABBR = 114;
    /** 地址 */
    public static final int REQUEST_CODE_ADDRESS = 102;
    /** 店简介 */
    public static final int REQUEST_CODE_INTRO = 103;
    /** 昵称 */
    public static final int REQUEST_CODE_NICKNAME = 119;

    /** 修改姓名// 修改真名// 姓名 */
    public static final int REQUEST_CODE_NAME = 104;
    /** 密码 */
    public static final int REQUEST_CODE_PASSWORD = 105;
    /** 设置密码 */
    public static final int REQUEST_CODE_SETTING_PASSWORD = 126;
    /** 手机号码 */
    public static final int REQUEST_CODE_PHONE = 106;
    /** 部门// 所属部门 */
    public static final int REQUEST_CODE_DEPARTMENT = 107;
    /** 职务// 所任职务 */
    public static final int REQUEST_CODE_POSITION = 108;
    /** 需要添加的机构名称。 */
    public static final int REQUEST_CODE_ADD_UNIT = 109;
    /** 邮箱 */
    public static final int REQUEST_CODE_EMAIL = 110;
    /** 电话 */
    public static final int REQUEST_CODE_TEL = 111;
    /** 相册名称 */
    public static final int REQUEST_CODE_MGT_NEW_ALBUM = 115;
    /** 相册名称 */
    public static final int REQUEST_CODE_MGT_ALBUM_NAME = 117;
    /** 编辑或绑定卡号 */
    public static final int REQUEST_CODE_MGT_BINDING_ORICARD = 118;
    public static final int REQUEST_CODE_MENU = 128;
    /** 新建相册 */
    public static final int REQUEST_CODE_NEW_ALBUM = 112;

    /** 新增相框库 */
    public static final int REQUEST_CODE_NEW_INTRO_ITEM = 113;
    /** 编辑相册描述 */
    public static final int REQUEST_CODE_DESCRIPTION = 120;
    /** 新增相册分类 */
    public static final int REQUEST_CODE_ALBUM_TOPIC_NEW = 121;
    /** 新增论坛 */
    public static final int REQUEST_CODE_MGT_NEW_FORUM = 122;
    /** 编辑论坛 */
    public static final int REQUEST_CODE_MGT_FORUM_NAME = 123;
    /** 编辑首屏banner */
    public static final int REQUEST_CODE_BANNER = 124;
    /** 编辑便捷功能名称 */
    public static final int REQUEST_CODE_HOME_MENU_ITEM_NAME = 125;
    /**设置提现密码*/
    public static final int REQUEST_CODE_CASH = 127;

    /** 文本输入 */
    public static final byte TYPE_SINGLE_TEXT = 1;
    /** 多行文本输入 */
    public static final byte TYPE_MULTI_TEXT = 2;
    /** 密码输入，确认密码 */
    public static final byte TYPE_PASSWORD = 3;
    /** 电话输入 */
    public static final byte TYPE_PHONE = 4;
    /** 邮件输入 */
    public static final byte TYPE_EMAIL = 5;

    private RelativeLayout rlBack;
    private TextView tvNote;// 标签
    private EditText etInput1, etInput2, etInput3; // 输入框
    private TextView tvCount;// 字数统计标签
    /**
     * Only created when the "maxLength" extra is non-zero; otherwise it stays null and tvCount is
     * hidden.
     */
    private MaxLengthTextWatcher maxLengthWatcher;// 字数统计对象

    /**
     * Tracks the current password visibility so the rlShowPassword toggle can flip it. The initial
     * true is always overwritten by refreshView in password mode.
     */
    private Boolean isShowPassword = true; // 是否显示密码
    private RelativeLayout rlShowPassword;// 设置是否显示密码
    private ImageView ivShowPassword;// 设置是否显示密码

    private RelativeLayout rlHelpSNA;// 助记名管理：店铺取名说明
    private ImageView ivPic1;
    private TextView tvText11;
    private TextView tvText12;
    private TextView tvText13;
    private TextView tvText14;
    private TextView tvText15;
    private TextView tvText16;

    private RelativeLayout rlHelpSN;// 助记名管理：取店名说明
    private TextView tvText21;
    private TextView tvText22;
    private ImageView ivPic2;// 设置图片

    private String title; // 标题，其实也是头部显示的文字
    private String textHint; // 输入提示
    /**
     * The initial text passed in by the caller. It prefills etInput1 and is the baseline for the
     * nickname duplicate check in onClick.
     */
    private String value; // 输入的值
    private String requiredHint;// 必填提示
    /**
     * Defaults to true when the extra is absent. It is not applied when valueChoosable is true or
     * for the department and position codes.
     */
    private boolean required;// 是否必填
    private byte type; // 输入类型
    private int maxLength;// 文字长度限制
    private String btnText;// 右侧button文字（覆盖默认提交）
    /**
     * Read from the "requestCode" extra, not from the code given to startActivityForResult. It
     * picks the header, bottom bar, help panel and extra validation.
     */
    private int requestCode;
    /**
     * When true, the required-field check in onClick is skipped.
     */
    private Boolean valueChoosable = false;// 选值后退出，默认为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before refreshView, because refreshView uses every view reference
        // that initView looks up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_edit_text);
        initView();
        refreshView();

        // Focus goes to etInput1, which in every mode is the primary field: the text to edit, the
        // new password when setting one, or the old password when changing one.
        showKeyboardDelay(etInput1, 200L);
    }

    /**
     * 初始化控件。
     */
    public void initView() {
        // Binds all views and fills the two help panels. Only rlBack and rlShowPassword get click
        // listeners here; the header's right button gets its listener in initHeaderBar.
        etInput1 = (EditText) findViewById(R.id.etInput1);
        etInput2 = (EditText) findViewById(R.id.etInput2);
        etInput3 = (EditText) findViewById(R.id.etInput3);
        tvNote = (TextView) findViewById(R.id.tvNote);
        tvCount = (TextView) findViewById(R.id.tvCount);

        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rlShowPassword = (RelativeLayout) findViewById(R.id.rlShowPassword);
        ivShowPassword = (ImageView) findViewById(R.id.ivShowPassword);

        rlHelpSNA = (RelativeLayout) findViewById(R.id.rlHelpSNA);
        ivPic1 = (ImageView) findViewById(R.id.ivPic1);

        tvText11 = (TextView) findViewById(R.id.tvText11);
        tvText12 = (TextView) findViewById(R.id.tvText12);
        tvText13 = (TextView) findViewById(R.id.tvText13);
        tvText14 = (TextView) findViewById(R.id.tvText14);
        tvText15 = (TextView) findViewById(R.id.tvText15);
        tvText16 = (TextView) findViewById(R.id.tvText16);

        rlHelpSN = (RelativeLayout) findViewById(R.id.rlHelpSN);
        ivPic2 = (ImageView) findViewById(R.id.ivPic2);

        tvText21 = (TextView) findViewById(R.id.tvText21);
        tvText22 = (TextView) findViewById(R.id.tvText22);
        rlBack.setOnClickListener(this);
        rlShowPassword.setOnClickListener(this);

        // 新店取名
        initImageView(ivPic1, "help7");
        // Each help text is resolved by name through MqCategoryService against R.string, so these
        // names must exist for the resolved scheme.
        initTextView(tvText11, "shop_help_text_7_1");
        initTextView(tvText12, "shop_help_text_7_2");
        initTextView(tvText13, "shop_help_text_7_3");
        initTextView(tvText14, "shop_help_text_7_4");
        initTextView(tvText15, "shop_help_text_7_5");
        initTextView(tvText16, "shop_help_text_7_6");

        // 取店名和开通服务
        initImageView(ivPic2, "help1");
        initTextView(tvText21, "shop_help_text_1_1");
        initTextView(tvText22, "shop_help_text_1_7");

    }

    /**
     * Passes the R.drawable class and a resource name to MqCategoryService and uses the returned
     * int as the image resource id.
     */
    private void initImageView(ImageView v, String res) {
        v.setImageResource(MqCategoryService.getUISchemeDrawable(R.drawable.class, res));
    }

    /**
     * Same as initImageView, but resolves against R.string and sets the result as the text.
     */
    private void initTextView(TextView v, String res) {
        v.setText(MqCategoryService.getUISchemeString(R.string.class, res));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the Intent extras into fields, then configures the inputs by type, the header by
     * title, and the bottom bar and help panels by requestCode. Because password mode overwrites
     * title and btnText, those assignments must happen before initHeaderBar at the end.
     */
    private void refreshView() {
        // 取标题
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            textHint = intent.getStringExtra("textHint");
            value = intent.getStringExtra("value");
            // Missing extras fall back to defaults: required is true, type is TYPE_SINGLE_TEXT,
            // and maxLength and requestCode are 0, which turns off the counter and matches no
            // request code.
            required = intent.getBooleanExtra("required", true);
            requiredHint = intent.getStringExtra("requiredHint");
            type = intent.getByteExtra("type", TYPE_SINGLE_TEXT);
            maxLength = intent.getIntExtra("maxLength", 0);
            btnText = intent.getStringExtra("btnText");
            requestCode = intent.getIntExtra("requestCode", 0);
            valueChoosable = intent.getBooleanExtra("valueChoosable", false);

        }

        // 没有标题，直接退出
        if ((title == null) || title.equals("")) {
            // An empty or missing title ends the activity. Even in password mode, where the title
            // is replaced later, the caller must send a non-empty one.
            finish();
        }

        // 显示btnText(右部按钮文字)
        if (StringUtils.stringIsNotEmpty(btnText)) {
            headerBar.btnHeaderRight1.setText(btnText);
        }

        if (maxLength != 0) {
            // 区分maxLength类别
            byte maxLengthType;
            // Email, phone and telephone inputs pass type 2 to MaxLengthTextWatcher; every other
            // code passes 3.
            if ((requestCode == REQUEST_CODE_EMAIL) || (requestCode == REQUEST_CODE_PHONE)
                    || (requestCode == REQUEST_CODE_TEL)) {
                maxLengthType = (byte) 2;
            } else {
                maxLengthType = (byte) 3;
            }
            maxLengthWatcher = new MaxLengthTextWatcher(maxLength, tvCount, maxLengthType);
            // The watcher is attached only to etInput1, so the password confirmation fields are
            // never counted.
            etInput1.addTextChangedListener(maxLengthWatcher);
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // Both extra fields start hidden. Only the password branches below show them again: one
        // extra field for setting a password, two for changing one.
        etInput2.setVisibility(View.GONE);
        etInput3.setVisibility(View.GONE);
        if (type == TYPE_PASSWORD) {
            tvNote.setVisibility(View.GONE);

            // 设置密码
            if (requestCode == REQUEST_CODE_SETTING_PASSWORD) {
                etInput2.setVisibility(View.VISIBLE);
                etInput1.setHint(R.string.clerk_my_profile_input_new_password);
                etInput1.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etInput2.setHint(R.string.clerk_my_profile_input_new_password_again);
                etInput2.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                // 设置是否显示密码
                rlShowPassword.setVisibility(View.VISIBLE);
                rlShowPassword.setVisibility(View.VISIBLE);
                ivShowPassword.setImageResource(R.drawable.btn_show_s);
                isShowPassword = false;
                btnText = "设置";
                title = "设置密码";
                // 修改密码
            } else {
                // In change mode the three fields are old, new and confirm. They start visible
                // through setShowOrHidePassword(true), which shows the "hide" icon.
                etInput2.setVisibility(View.VISIBLE);
                etInput3.setVisibility(View.VISIBLE);
                etInput1.setHint("原密码");
                etInput2.setHint("新密码");
                etInput3.setHint("确认新密码");

                // 设置是否可见密码
                rlShowPassword.setVisibility(View.VISIBLE);
                setShowOrHidePassword(true);

                // These override any caller values and are used when initHeaderBar runs below.
                btnText = "修改";
                title = "修改密码";
            }
        } else {
            if (type == TYPE_PHONE) {
                etInput1.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (type == TYPE_MULTI_TEXT) {
                // A multi-line field gets a taller minimum height converted from dp to pixels, and
                // top gravity so text starts at the top edge instead of the vertical center.
                etInput1.setMinHeight(ViewUtils.dip2px(158.33f));
                etInput1.setGravity(Gravity.TOP);
            }
            etInput1.setHint(textHint);
            if ((value != null) && !value.equals("")) {
                etInput1.setText(value);
            }
            // Puts the cursor after any prefilled value. With no value the text is empty and the
            // cursor stays at 0.
            etInput1.setSelection(etInput1.getText().toString().length());
        }

        // 初始化底部cloudbar
        bottomCloudBar.setVisibility(View.GONE);

        // Sets the default header with no back text. The branches below may call initHeaderBar
        // again with a subtitle, and each call resets the right button label.
        initHeaderBar(title, null);

        // 新建相册
        if (requestCode == REQUEST_CODE_MGT_NEW_ALBUM) {

            bottomCloudBar.setVisibility(View.VISIBLE);
            // One row of two string ids. setStringId must be called before initView so the bar
            // builds from these rows.
            int[][] stringId = {{R.string.unit_mgt_album_new_write_text3,
                    R.string.unit_mgt_album_new_write_text4},};
            bottomCloudBar.setStringId(stringId);
            bottomCloudBar.initView();

            // The header's back text becomes the current clerk's unit name.
            initHeaderBar(title, MoUserService.getCurrentClerk().unitName);
        } else

            // 绑定
            if (requestCode == REQUEST_CODE_MGT_BINDING_ORICARD) {

                // The subtitle comes from the optional "subTitle" extra, and falls back to an
                // empty string when it is absent.
                initHeaderBar(title, getIntent().hasExtra("subTitle") ? getIntent().getStringExtra(
                        "subTitle") : "");

                bottomCloudBar.setVisibility(View.VISIBLE);
                // Two rows of string id pairs, fed to the bottom bar in the same
                // setStringId-then-initView order.
                int[][] stringId = {
                        {R.string.dialog_edit_binding_oricard_text1,
                                R.string.dialog_edit_binding_oricard_text2},
                        {R.string.dialog_edit_binding_oricard_text3,
                                R.string.dialog_edit_binding_oricard_text4},};
                bottomCloudBar.setStringId(stringId);
                bottomCloudBar.initView();

            } else

                // 相框库
                if (requestCode == REQUEST_CODE_NEW_INTRO_ITEM) {
                    initHeaderBar(title, MoUserService.getCurrentClerk().unitName);

                } else

                    // 新建论坛和修改论坛名
                    if ((requestCode == REQUEST_CODE_MGT_NEW_FORUM)
                            || (requestCode == REQUEST_CODE_MGT_FORUM_NAME)) {

                        initHeaderBar(title, getIntent().hasExtra("subTitle") ? getIntent()
                                .getStringExtra("subTitle") : "");

                        bottomCloudBar.setVisibility(View.VISIBLE);
                        int[][] stringId = {{R.string.dialog_edit_new_forum_text3,
                                R.string.dialog_edit_new_forum_text4},};
                        bottomCloudBar.setStringId(stringId);
                        bottomCloudBar.initView();

                    }

                    // 修改名称
                    else if (requestCode == REQUEST_CODE_NAME) {
                        // Set after the header was last initialized, so "修改" replaces the label
                        // initHeaderBar applied from btnText.
                        headerBar.btnHeaderRight1.setText("修改");
                    }
                    // 添加电话
                    else if (requestCode == REQUEST_CODE_TEL) {
                        initHeaderBar(title, MoUserService.getCurrentClerk().unitName);
                    }

        // The shop-name-abbreviation help panel appears only for REQUEST_CODE_SHOPNAMEABBR. The
        // other help panel is always hidden here, although initView fills its texts.
        rlHelpSNA.setVisibility(View.GONE);

        // 新店
        if (requestCode == REQUEST_CODE_SHOPNAMEABBR) {
            rlHelpSNA.setVisibility(View.VISIBLE);
        }

        rlHelpSN.setVisibility(View.GONE);

        int code = requestCode;
    }

    /**
     * Switches all three fields between visible and masked password input and updates the icon.
     * Changing the input type can move the cursor, so each field's cursor is put back at the end
     * of its text.
     */
    private void setShowOrHidePassword(boolean showPassword) {
        if (showPassword) {
            /** 可见密码 */
            isShowPassword = true;
            etInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etInput3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPassword.setImageResource(R.drawable.btn_hide_s);

            etInput1.setSelection(etInput1.getText().toString().length());
            etInput2.setSelection(etInput2.getText().toString().length());
            etInput3.setSelection(etInput3.getText().toString().length());
        } else {
            /** 不可见密码 */
            isShowPassword = false;
            etInput1.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etInput2.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etInput3.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            ivShowPassword.setImageResource(R.drawable.btn_show_s);
            etInput1.setSelection(etInput1.getText().toString().length());
            etInput2.setSelection(etInput2.getText().toString().length());
            etInput3.setSelection(etInput3.getText().toString().length());
        }
    }

    /**
     * 初始化头部
     *
     * @param title
     * @param backText
     */
    private void initHeaderBar(String title, String backText) {
        // Centered title, optional back text, and a blue right button wired to this activity's
        // onClick.
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, backText,
                R.drawable.bg_btn_blue, null, false);
        // Every call resets the right button to btnText, or 确定 when it is empty, so any other label
        // meant to stay must be set after the last call, as the REQUEST_CODE_NAME branch does.
        headerBar.btnHeaderRight1.setText(StringUtils.stringIsNotEmpty(btnText) ? btnText : "确定");
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing without setResult gives the caller the default canceled result and no data.
        if (v == rlBack) {
            finish();
        } else if (v == headerBar.btnHeaderRight1) {// 确定
            // 判断SINGLE必填项
            if (!valueChoosable
                    && (requestCode != REQUEST_CODE_DEPARTMENT)
                    && (requestCode != REQUEST_CODE_POSITION)) {
                // The caller's requiredHint is shown when it is non-empty; otherwise a generic
                // required-input string is used.
                if (required && !StringUtils.stringIsNotEmpty(etInput1.getText().toString())) {
                    ViewUtils.showToast((requiredHint != null && !requiredHint.equals("")) ? requiredHint
                            : ViewUtils.getStringByResID(R.string.view_dialog_input_required));
                    return;
                }
            }

            // 其他判断
            if (type == TYPE_PASSWORD) {// 判断密码一致
                // A visible etInput3 means change mode. Checks run in order: new password length 6
                // to 20 (for example 5 characters fails), confirmation not empty, confirmation
                // equal to the new password, old password not empty.
                if (etInput3.getVisibility() == View.VISIBLE) {// 修改密码
                    if ((etInput2.length() < 6) || (etInput2.length() > 20)) {
                        ViewUtils.showToast(R.string.clerk_my_profile_modify_password_error);
                        return;
                    } else if (etInput3.length() == 0) {
                        ViewUtils.showToast("请再次输入新密码，6-20数字或字母！");
                        return;
                    } else if (!etInput3.getText().toString().equals(etInput2.getText().toString())) {
                        ViewUtils.showToast(R.string.clerk_my_profile_modify_password_error);
                        return;
                    } else if (etInput1.getText().toString().equals("")) {
                        ViewUtils.showToast("原密码不能为空");
                        return;
                    }
                } else { // 设置密码
                    // Set mode checks that etInput1 is 6 to 20 characters and equals etInput2; any
                    // other combination shows the error and stays on the page.
                    if ((etInput1.length() < 6) || (etInput1.length() > 20)) {
                        ViewUtils.showToast(R.string.clerk_my_profile_modify_password_error);
                        return;
                    } else if (etInput1.getText().toString().equals(etInput2.getText().toString())) {
                        ;
                    } else {
                        ViewUtils.showToast(R.string.clerk_my_profile_modify_password_error);
                        return;
                    }

                }

                // Only REQUEST_CODE_PASSWORD returns the old and new passwords as separate extras
                // and returns early. Any other password request code falls through to the generic
                // "value" result built from etInput1.
                if (requestCode == REQUEST_CODE_PASSWORD) {
                    Intent intent = new Intent();
                    intent.putExtra("oldpassword", etInput1.getText().toString());
                    intent.putExtra("newpassword", etInput2.getText().toString());

                    // 页面跳转前，执行startActivityForResult时设置的返回码和要传的数据
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

            } else if (type == TYPE_EMAIL) {
                String myEmailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
                if (!etInput1.getText().toString().matches(myEmailRegex)) {
                    ViewUtils.showToast(R.string.clerk_my_profile_modify_email_error);
                    return;
                }

                // 修改昵称不能与原值重复
            } else if (requestCode == REQUEST_CODE_NICKNAME) {
                // Rejects the input only when the caller sent a non-empty original nickname and
                // the text is exactly equal to it. An empty original accepts any text.
                if (StringUtils.stringIsNotEmpty(value)
                        && etInput1.getText().toString().equals(value)) {
                    ViewUtils.showToast("昵称重复！");
                    return;
                }
            }

            // Every non-password path that passes validation returns etInput1's text as "value".
            // For REQUEST_CODE_SETTING_PASSWORD that is the new password, already confirmed equal
            // to etInput2.
            Intent intent = new Intent();
            intent.putExtra("value", etInput1.getText().toString());
            // 页面跳转前，执行startActivityForResult时设置的返回码和要传的数据
            setResult(Activity.RESULT_OK, intent);
            finish();

            // 设置密码是否显示
        } else if (v == rlShowPassword) {
            // Flips the current visibility. In set mode etInput3 stays hidden but still gets the
            // new input type.
            setShowOrHidePassword(!isShowPassword);
        }
    }
}
