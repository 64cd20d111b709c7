/*
 * Login screen that signs in either with a typed name and password or with a saved account picked
 * from a drop-down list, both through MoUserService.login. onResume fills the list from the
 * LOCAL_LOGIN_ACCOUNTS_JSON_OBJ setting. When that setting is empty it reads an AES-encrypted JSON
 * file on external storage and copies a non-empty result into the setting. The typed path
 * (logining) and the list path (the tagged-row branch of onClick) both end in login. On success
 * login makes the user's passport the default, writes the account locally and replaces this screen
 * with MainActivity. onClick is the single click listener for every view, including list rows,
 * because the adapter is also given this activity.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserLoginAccountListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppLoginQuanActivity extends IHooActivity implements View.OnClickListener{
	
	private EditText etName;
	private EditText etPassword;
	private TextView tvForgetPassword;
	private Button btnLogin;
	private TextView tvRegister;
	private RelativeLayout rlShowPassword;
	private ImageView ivShowPassword;
	private TextView tvAgreement;
	private ImageView ivAccounts;
	private ListView lvList;
	private RelativeLayout rlRoot;
	private RelativeLayout rlAccounts;
	private TextView tvPCount;
	
	private MaxLengthTextWatcher maxLengthWatcher;
	
	private UserLoginAccountListAdapter userLoginAccountListAdapter;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means no press yet.
	 * dispatchKeyEvent reads it for the two-press exit.
	 */
	private long lastPressBackTime = 0;
	
	/**
	 * Tracks which input type the password field currently has; initView sets it to true through
	 * setShowOrHidePassword, so the password starts out visible.
	 */
	private Boolean isShowPassword = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These base-class fields are set before super.onCreate so they are already in place when
		// it runs: this screen neither logs in automatically nor requires a logged-in user.
		autoLogin = false;
		mustLogin = false;
		currentPopMenu = new PoPMenuItem[]{PoPMenuItem.UPDATING, PoPMenuItem.ABOUT};
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login_quan);
		
		initView();
		
		// Swipe-back is turned off; the back key is handled instead by dispatchKeyEvent.
		getSwipeBackLayout().setEnableGesture(false);
	}
	
	private void initView() {
		etName = (EditText)findViewById(R.id.etName);
		etPassword = (EditText)findViewById(R.id.etPassword);
		tvForgetPassword = (TextView)findViewById(R.id.tvForgetPassword);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		tvRegister = (TextView)findViewById(R.id.tvRegister);
		rlShowPassword = (RelativeLayout)findViewById(R.id.rlShowPassword);
		tvAgreement = (TextView)findViewById(R.id.tvAgreement);
		ivAccounts = (ImageView)findViewById(R.id.ivAccounts);
		lvList = (ListView)findViewById(R.id.lvList);
		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		rlAccounts = (RelativeLayout)findViewById(R.id.rlAccounts);
		ivShowPassword = (ImageView)findViewById(R.id.ivShowPassword);
		tvPCount = (TextView)findViewById(R.id.tvPCount);
		
		tvForgetPassword.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		rlShowPassword.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		rlAccounts.setOnClickListener(this);
		// Taps on the root layout collapse an open account list, so tapping outside the drop-down
		// closes it.
		rlRoot.setOnClickListener(this);
		
		setShowOrHidePassword(true);
		
	    int[][] stringIds = new int[][]{{R.string.app_login_text_1, R.string.app_login_text_2}};
	    bottomCloudBar.setStringId(stringIds);
	    bottomCloudBar.initView();
	    
	    // Tapping the name field also collapses the account list (see onClick).
	    etName.setOnClickListener(this);
	    // Caps the password at 20 characters and shows the running count in tvPCount.
	    maxLengthWatcher = new MaxLengthTextWatcher(20, tvPCount, (byte) 2);
	    etPassword.addTextChangedListener(maxLengthWatcher);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Each value in this object is itself a JSONObject describing one saved account; the
			// keys are not used beyond iteration.
			JSONObject jsonObjSetting = SettingService.getJSONObjSetting(IHooSettingItem.LOCAL_LOGIN_ACCOUNTS_JSON_OBJ);
			// With nothing in settings, the encrypted file on external storage is decrypted and
			// parsed; only a non-empty result is cached into the setting, so later visits read the
			// setting directly.
			if(jsonObjSetting.length() == 0) {
				String account = SystemUtils.readStringForSd("beldavel/quan/localAccountInfo.json");
				
				Log.i("account:" + account);
				
				if(StringUtils.stringIsNotEmpty(account)){
					jsonObjSetting = new JSONObject(CryptoUtils.AESDecrypt("<AES_KEY>", account));
					if(jsonObjSetting.length() > 0) {
						SettingService.setJSONObjSetting(IHooSettingItem.LOCAL_LOGIN_ACCOUNTS_JSON_OBJ, jsonObjSetting);
					}
				}
			}
			
			// A non-empty object shows the list expanded with the up arrow; an empty one leaves it
			// hidden with the down arrow.
			if(jsonObjSetting.length() > 0) {
				ivAccounts.setVisibility(View.VISIBLE);
				
		        List<JSONObject> jsonObjList = new ArrayList<JSONObject>();
				
		        // Collects every account object in key-iteration order; the keys themselves are
		        // dropped.
		        Iterator<String> it = jsonObjSetting.keys();
				while(it.hasNext()) {
					String key = it.next();
					jsonObjList.add(jsonObjSetting.getJSONObject(key));
				}
				// The activity is passed as both Context and OnClickListener; views carrying an
				// R.id.tag_object tag are handled in the last branch of onClick.
				userLoginAccountListAdapter = new UserLoginAccountListAdapter(this, jsonObjList, this);
				lvList.setAdapter(userLoginAccountListAdapter);
				ivAccounts.setImageResource(R.drawable.ic_arrow_up_m);
				lvList.setVisibility(View.VISIBLE);
			}else {
				ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
				lvList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while reading, decrypting or parsing the accounts ends here, and the
			// list is simply shown collapsed.
			Log.e(e);
			
			ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
			lvList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Validates the typed fields before logging in; an empty name is reported first, then an empty
	 * password, and either stops the login.
	 */
	private void logining(){
		final String userName = etName.getText().toString();
		final String password = etPassword.getText().toString();
		if(userName == null || "".equals(userName)){
			ViewUtils.showToast(R.string.app_login_userName_empty);
			return;
		}
		if(password == null || "".equals(password)){
			ViewUtils.showToast(R.string.app_login_password_empty);
			return;
		}
		
		// loginByAccount=false, so on success the typed password is stored with the local account.
		login(userName, password, false);
	}
	
	/**
	 * Shared by typed and saved-account logins. loginByAccount decides whether the password is
	 * passed to the local account store on success and how the form is reset on failure.
	 */
	private void login(String userName, String password, final boolean loginByAccount) {
		if(!showLoading(R.string.app_login_progress_logining))return;

		//先隐藏键盘
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		MoUserService.login(userName, password, new QnServiceHandler<MoUser>(){
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				// An empty errCode means the login succeeded.
				if(result.errCode.equals("")){
					// The stored passport for this name is rewritten only when it is missing,
					// removed or not the default. In that case resetDeault runs first, and then
					// this passport is saved as the active default with the new password.
					MoUserPassport defaultUserPassport = MoUserPassport.querySingle(MoUserPassport.class, "userName=?", new String[]{userName});
					if(defaultUserPassport == null || defaultUserPassport.isRemoved || !defaultUserPassport.isDefault) {
						MoUserPassportService.resetDeault();
						if(defaultUserPassport == null) {
							defaultUserPassport = new MoUserPassport();
							defaultUserPassport.userName = userName;
							defaultUserPassport.siteId = 1L;
							defaultUserPassport.isRemoved = false;
						}
						defaultUserPassport.password = password;
						defaultUserPassport.isRemoved = false;
						defaultUserPassport.isDefault = true;
						defaultUserPassport.save();
					}
					// initLoginUser runs before the local account is written;
					// saveCurrentUserToLocalAccount takes no user argument.
					MoUserService.initLoginUser(result.entity, true);
					
					//写入本地登录账号
					IHooManager.saveCurrentUserToLocalAccount(loginByAccount?null:password);
					
					// finish removes the login screen, so back from MainActivity does not return
					// here.
					Intent i = new Intent(AppLoginQuanActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				}else if(result.errCode.equals("member.login.version.too.low")){
					mustUpdateVersion();
				}else{
					// For a saved-account login the field holds the "******" set in onClick, so it
					// is cleared.
					if(loginByAccount) etPassword.setText("");
					// When a saved account has an unknown user or a wrong password, the name
					// stays, the password is emptied, and focus and the soft keyboard move to the
					// password field for manual entry.
					if((result.errCode.equals("member.login.user.not.found") || result.errCode.equals("member.login.password.wrong"))
							&& loginByAccount){
						etName.setText(userName);
						etPassword.setText("");
						etPassword.requestFocus();
						InputMethodManager inputManager =(InputMethodManager)etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(etPassword, 1);
					}
					// All other errors go to the base QnServiceHandler.onComplete.
					super.onComplete(result);
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		if(v == tvForgetPassword) {
			DialogUtils.showUserForgetPassword(AppLoginQuanActivity.this, (byte) 2, null, null, null);
		}else if(v == btnLogin) {
			logining();
		}else if(v == tvRegister) {
			Intent i = new Intent(AppLoginQuanActivity.this, AppRegisterActivity.class);
			startActivity(i);
		}else if(v == rlShowPassword) {
			setShowOrHidePassword(!isShowPassword);
		}else if(v == tvAgreement) {
			Intent i = new Intent(AppLoginQuanActivity.this, AppAgreementActiviy.class);
			startActivity(i);
		}else if(v == rlAccounts) {
			// The accounts header toggles the list and flips the arrow icon to match.
			if(lvList.getVisibility() == View.GONE) {
				ivAccounts.setImageResource(R.drawable.ic_arrow_up_m);
				lvList.setVisibility(View.VISIBLE);
			}else {
				ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
				lvList.setVisibility(View.GONE);
			}
		}else if(v == rlRoot) {
			if(lvList.getVisibility() == View.VISIBLE) {
				ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
				lvList.setVisibility(View.GONE);
			}
		}else if(v == etName) {
			if(lvList.getVisibility() == View.VISIBLE) {
				ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
				lvList.setVisibility(View.GONE);
			}
		}else {
			// A row tap collapses the list, fills the form and logs in at once with the stored
			// nickName and password. The field shows asterisks, not the stored password.
			if(v.getTag(R.id.tag_object) != null) {
				ivAccounts.setImageResource(R.drawable.ic_arrow_down_m);
				lvList.setVisibility(View.GONE);
				JSONObject json = (JSONObject)v.getTag(R.id.tag_object);
				try {
					String nickName = json.getString("nickName");
					String password = json.getString("password");
					etName.setText(nickName);
					etPassword.setText("******");
					// loginByAccount=true, so on success null is stored instead of a password.
					login(nickName, password, true);
				} catch (Exception e) {
					// A row object that lacks nickName or password throws here and is only logged;
					// no login starts.
					Log.e(e);
				}
			}
		}
	}

	/**
	 * 显示或隐藏密码明文
	 */
	private void setShowOrHidePassword(boolean isShow) {
		// Switches between visible and masked password variations of the text class, then moves
		// the cursor back to the end of the text after the type change.
		if(isShow) {
			isShowPassword = true;
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			// Visible text shows the hide icon, and masked text shows the show icon.
			ivShowPassword.setImageResource(R.drawable.btn_hide_s);
			etPassword.setSelection(etPassword.getText().toString().length());
		}else {
			isShowPassword = false;
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			ivShowPassword.setImageResource(R.drawable.btn_show_s);
			etPassword.setSelection(etPassword.getText().toString().length());
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed here. The first press, or one more than 2000 ms after the last hint,
		// records the time and shows the hint. A press within 2000 ms opens the home screen
		// without finishing this activity. Example: presses at 0 and 1500 ms go home, while
		// presses at 0 and 2500 ms only show the hint again.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(lastPressBackTime == 0 || System.currentTimeMillis() - lastPressBackTime > 2000) {
				lastPressBackTime = System.currentTimeMillis();
				ViewUtils.showToast(R.string.system_hide_confirm);
			}else {
				Intent home= new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			}
			// Returning true stops the default back handling from running.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
