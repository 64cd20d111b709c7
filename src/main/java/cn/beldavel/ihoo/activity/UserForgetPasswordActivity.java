/*
 * Collects a phone number, an SMS code and, in one mode, a new password, then submits them in the
 * mode chosen by the byte "action" extra: 2 resets a forgotten password and 1 sets a new phone
 * number on the current user. The code button checks the phone number and asks MoSmsService to
 * send a code. On success it locks the button for a 60-second countdown. The header's right button
 * checks the fields and calls findPassword or updatePhoneNum. A successful reset then logs in with
 * the same phone and password, stores that account as the default passport and opens MainActivity.
 * Each service call shows the loading indicator and hides it first thing in its callback.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoSmsService;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;

public class UserForgetPasswordActivity extends IHooActivity implements
		View.OnClickListener {

	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private TextView tvPhoneCount, tvPCount,tvCCount;
	private Button btnGetCode;
	private ImageView ivShowPassword;
	private RelativeLayout rlPassword, rlShowPassword;
	private MaxLengthTextWatcher maxLengthWatcher;
	private MaxLengthTextWatcher maxLengthWatcherC;
	/**
	 * Whether the password field shows plain text; setShowOrHidePassword keeps this flag and the
	 * eye icon in step.
	 */
	private Boolean isShowPassword = true;
	private String subTitle;
	private String mainTitle;
	/**
	 * Holds 0 unless the intent carries an "action" extra; only 1 and 2 make the header button
	 * send a request.
	 */
	private byte action;// 1更换手机号。2忘记密码。
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags are cleared before super.onCreate, so they already hold false when the base
		// class's onCreate runs.
		autoLogin = false;
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password);
		if (getIntent().hasExtra("mainTitle")) {
			mainTitle = getIntent().getStringExtra("mainTitle");
		}
		if (getIntent().hasExtra("subTitle")) {
			subTitle = getIntent().getStringExtra("subTitle");
		}
		if (getIntent().hasExtra("action")) {
			// The default 2 is not reached here, because hasExtra was checked first.
			action = getIntent().getByteExtra("action", (byte) 2);
		}
		if (getIntent().hasExtra("phone")) {
			phone = getIntent().getStringExtra("phone");
		}
		initView();
		showKeyboardDelay(etPhone, 200);
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		tvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
		rlPassword = (RelativeLayout) findViewById(R.id.rlPassword);
		etPassword = (EditText) findViewById(R.id.etPassword);
		rlShowPassword = (RelativeLayout) findViewById(R.id.rlShowPassword);
		ivShowPassword = (ImageView) findViewById(R.id.ivShowPassword);
		etCode = (EditText) findViewById(R.id.etCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		tvPCount = (TextView) findViewById(R.id.tvPCount);

		// A null or empty mainTitle falls back to the fixed title text.
		initHeaderBar(StringUtils.stringIsNotEmpty(mainTitle) ? mainTitle
				: "忘记密码", subTitle);
		// The password row starts hidden; setShowOrHidePassword makes it visible, so only mode 2
		// shows it, beginning in plain-text mode.
		rlPassword.setVisibility(View.GONE);
		if (action == 2) {
			setShowOrHidePassword(true);
		}

		if (StringUtils.stringIsNotEmpty(phone)) {
			etPhone.setText(phone);
		}

		// The phone, password and code watchers are built with 13, 20 and 8 and all share
		// changeInterface, which re-checks the header button's colour.
		maxLengthWatcher = new MaxLengthTextWatcher(13, tvPhoneCount,
				(byte) 1, null, changeInterface);
		etPhone.addTextChangedListener(maxLengthWatcher);
		tvPhoneCount.setVisibility(View.GONE);
		rlShowPassword.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

		maxLengthWatcher = new MaxLengthTextWatcher(20, tvPCount,
				(byte) 2, null, changeInterface);
		etPassword.addTextChangedListener(maxLengthWatcher);
		maxLengthWatcherC = new MaxLengthTextWatcher(8, tvCCount,
				(byte) 2, null, changeInterface);
		etCode.addTextChangedListener(maxLengthWatcherC);
	}
	

	/**
	 * Turns the header button blue only when every field the current mode needs is filled. For
	 * example, mode 1 with phone and code filled is blue, while mode 2 with an empty password
	 * stays gray; the length argument is not used.
	 */
	MaxLengthTextWatcher.ChangeInterface changeInterface=new MaxLengthTextWatcher.ChangeInterface() {
		
		@Override
		public void change(int length) {
			if(etCode.getText().toString().length()>0&&
					(action != 2 || etPassword.getText().toString().length()>0)&&etPhone.getText().toString().length()>0){
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			}else{
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
		}
	};

	private void initHeaderBar(String title, String rbTitle) {
		// The button starts gray to match the empty form; changeInterface swaps the background as
		// fields fill.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title,
				rbTitle, R.drawable.bg_btn_gray, null, false);
		headerBar.btnHeaderRight1.setText("验证");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnGetCode) {
			// The phone number is checked before any request, so a bad number never reaches the
			// SMS service.
			if (!CommonUIUtils.isPhone(etPhone.getText().toString())) {
				ViewUtils.showToast("手机号输入有误，请重新输入");
				return;
			}
			getCode(etPhone.getText().toString());
		} else if (v == headerBar.btnHeaderRight1) {// 确定修改
			if (!CommonUIUtils.isPhone(etPhone.getText().toString())) {
				ViewUtils.showToast("手机号输入有误，请重新输入");
				return;
			}
			// Checks run in order phone, password (mode 2 only), code, and the first failure shows
			// its toast and stops.
			if (action == 2
					&& StringUtils.stringIsEmpty(etPassword.getText()
							.toString())) {
				ViewUtils.showToast("请输入新密码");
				return;
			}
			if (StringUtils.stringIsEmpty(etCode.getText().toString())) {
				ViewUtils.showToast("请输入验证码");
				return;
			}
			if (action == 2) {// 忘记密码设置新密码
				findPassword(etPhone.getText().toString(), etPassword.getText()
						.toString(), etCode.getText().toString());
			} else if (action == 1) {// 更改手机号
				updatePhoneNum(etPhone.getText().toString(), etCode.getText()
						.toString());
			}

		}

		// A separate if rather than else-if; it still matches only the eye view, since v is one
		// view.
		if (v == rlShowPassword) {// 眼睛
			setShowOrHidePassword(!isShowPassword);
		}
	}

	/**
	 * Also makes the password row visible, so calling this is what reveals the row in mode 2.
	 */
	private void setShowOrHidePassword(boolean bool) {
		rlPassword.setVisibility(View.VISIBLE);
		if (bool) {// 显示
			isShowPassword = true;
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 设置为可见
			ivShowPassword.setImageResource(R.drawable.btn_hide_s);
			// The cursor is put after the last character so that switching the input type does not
			// leave it elsewhere in the text.
			etPassword.setSelection(etPassword.getText().toString().length());// 把光标移到最后
		} else {// 隐藏
			isShowPassword = false;
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ivShowPassword.setImageResource(R.drawable.btn_show_s);
			etPassword.setSelection(etPassword.getText().toString().length());// 把光标移到最后
		}
	}

	private void getCode(String phoneNum) {
		showLoading(R.string.system_loading);
		// The current mode is sent along with the number; the handler is typed MoUser though only
		// errCode is read.
		MoSmsService.sendVerifySms(phoneNum, action,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						// An empty errCode means success; any other code is passed to the base
						// handler's onComplete.
						if (result.errCode.equals("")) {
							ViewUtils.showToast("发送成功！");
							// 开始倒计时
							new CountDownTimer(60 * 1000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									btnGetCode.setEnabled(false);
									btnGetCode.setText(String.format("%d秒",
											millisUntilFinished / 1000));
								}

								@Override
								public void onFinish() {
									btnGetCode.setEnabled(true);
									btnGetCode.setText("获取验证码");
								}

							}.start();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * 忘记密码
	 */
	private void findPassword(final String phoneNum, final String pwd,
			String code) {
		showLoading(R.string.system_loading);
		MoUserService.findPassword(phoneNum, pwd, code,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							ViewUtils.showToast("新密码设置成功");
							// 登陆
							login(phoneNum, pwd);
							finish();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * 更改手机号
	 */
	private void updatePhoneNum(final String phoneNum, String code) {
		showLoading(R.string.system_loading);
		MoUserService.updatePhoneNum(phoneNum, code,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							ViewUtils.showToast("手机验证成功");
							// Updates the locally held current user to the new number, marks it
							// verified with 1 and saves it.
							MoUserService.getCurrentUser().phoneNum = phoneNum;
							MoUserService.getCurrentUser().phoneVerify = 1;
							MoUserService.getCurrentUser().save();
							finish();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	private void login(final String nickNameOrPhoneNumOrEmail, final String pwd) {
		showLoading(R.string.system_loading);
		MoUserService.login(nickNameOrPhoneNumOrEmail, pwd,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();

						if (result.errCode.equals("")) {
							// Looks up a saved passport whose userName equals the nickname
							// returned by login.
							MoUserPassport passport = MoUserPassport.querySingle(
									MoUserPassport.class,
									"userName=?",
									new String[] { result.entity.nickName });
							// Any existing defaults are reset unless the found passport is already
							// the default and not removed. A new passport is made with siteId 1
							// only when none was found.
							if (passport == null || passport.isRemoved
									|| passport.isDefault == false) {// 将原有默认账号设为不默认
								MoUserPassportService.resetDeault();
								if (passport == null) {
									passport = new MoUserPassport();
									passport.userName = result.entity.nickName;
									passport.siteId = 1L;
									passport.isRemoved = false;
								}
							}

							// Whichever passport was chosen gets the new password and becomes the
							// default, not removed.
							passport.password = pwd;
							passport.isRemoved = false;
							passport.isDefault = true;
							passport.save();

							// The logged-in user is registered before MainActivity starts, and the
							// password is also saved as the local account.
							MoUserService.initLoginUser(result.entity, true);
							IHooManager.saveCurrentUserToLocalAccount(pwd);
							// 跳转
							Intent intent = new Intent(
									UserForgetPasswordActivity.this,
									MainActivity.class);
							startActivity(intent);
							UserForgetPasswordActivity.this.finish();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

}
