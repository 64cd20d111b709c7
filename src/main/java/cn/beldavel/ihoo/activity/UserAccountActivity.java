/*
 * Lets the user withdraw part of their personal balance to an Alipay-type account. It loads the
 * balance from the server, keeps the payee address and name in persistent settings, and collects
 * each field through an edit-text dialog activity. onActivityResult routes each returned value
 * back to its field by request code. Confirming runs the checks in onClick in order, and only when
 * all pass does withdraw submit; success opens a chat with the assistant user and closes the
 * screen.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserAccount;
import cn.beldavel.ihold.service.MoUserAccountService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnitAccount;
import cn.beldavel.ihquan.service.MqAccountWithdrawService;

/**
 * 我的账户主界面
 *
 */
public class UserAccountActivity extends IHooActivity implements View.OnClickListener {
	private RelativeLayout rlAccountAddress,rlAccountName,rlCash;
	private TextView tvBalance,tvAccountAddress,tvAccountName,tvCash;
	private CommonBottomBar bottomBar;
	/**
	 * Minimum withdrawal in yuan, read from the app parameter "minUserWithdraw" and defaulting to
	 * 10 when that setting is empty.
	 */
	private int minWithdraw;
	/**
	 * Stays null until getMyAccount succeeds; the confirm check treats a null account as having
	 * too little balance.
	 */
	private MoUserAccount account;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_account);
		// Must be set before initView, which puts this minimum into the amount hint.
		minWithdraw = Integer.valueOf(StringUtils.stringIsNotEmpty(SettingService.getAppParamSetting("minUserWithdraw")) ? SettingService.getAppParamSetting("minUserWithdraw") : "10");
		initView();
		getMyAccount();
	}
	
	private void initView() {
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		rlAccountAddress = (RelativeLayout) findViewById(R.id.rlAccountAddress);
		tvAccountAddress = (TextView) findViewById(R.id.tvAccountAddress);
		rlAccountName = (RelativeLayout) findViewById(R.id.rlAccountName);
		tvAccountName = (TextView) findViewById(R.id.tvAccountName);
		rlCash = (RelativeLayout) findViewById(R.id.rlCash);
		tvCash = (TextView) findViewById(R.id.tvCash);
		bottomBar = (CommonBottomBar) findViewById(R.id.bottomBar);
		
		initHeaderBar();
		initBottomBar();
		// A null new value makes initAccountInfo only restore the saved setting into the field.
		initAccountInfo(tvAccountAddress, null, IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_ADDRESS);
		initAccountInfo(tvAccountName, null, IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_NAME);
		tvCash.setHint("最少不能低于"+minWithdraw+"元");
		
		rlAccountAddress.setOnClickListener(this);
		rlAccountName.setOnClickListener(this);
		rlCash.setOnClickListener(this);
	}
	
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的账户",	null, R.drawable.bg_btn_blue, null, false);
		headerBar.btnHeaderRight1.setText("明细");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	private void initBottomBar() {
		bottomBar.initBottomBar(null, null, null,R.drawable.bg_btn_right_angle_green, "确认提现",null, null, null, null, null);
		bottomBar.rlBtn2.setOnClickListener(this);
	}
	
	/**
	 * Clears the view first so it never keeps stale text. A non-empty new value is saved and
	 * shown; otherwise the saved value is shown if present. For example, an empty new value with
	 * "abc" saved shows "abc" and leaves the setting untouched.
	 */
	private void initAccountInfo(TextView tv,String newInfo,SettingService.QnSettingItem item) {
		tv.setText(null);
		if(StringUtils.stringIsNotEmpty(newInfo)) {
			SettingService.setStringSetting(item,newInfo);
			tv.setText(newInfo);
		}else {
			if(StringUtils.stringIsNotEmpty(SettingService.getStringSetting(item))) {
				tv.setText(SettingService.getStringSetting(item));
			}
		}
	}
	
	private void getMyAccount() {
		MoUserAccountService.getMyUserAccount(new QnServiceHandler<MoUserAccount>(){
			
			@Override
			public void onComplete(QnServiceResult<MoUserAccount> result) {
				// An empty error code means success; any other result goes to the base handler.
				if(result.errCode.equals("")){
					account = result.entity;
					// A null balance is shown as "¥ 0".
					tvBalance.setText(result.entity.balance!=null?"¥ "+result.entity.balance.toString():"¥ 0");
				}else{
					super.onComplete(result);
				}
			}});
	}
	
	/**
	 * 提现
	 */
	private void withdraw() {
		// Parses the amount text that onClick has already validated; the name and address are read
		// from their text views as displayed.
		MqAccountWithdrawService.withdraw(MqAccountWithdrawService.TYPE_USER_WITHDRAW,Double.valueOf(tvCash.getText().toString()), 
				MqAccountWithdrawService.BANK_TYPE_ALIPAY, tvAccountName.getText().toString(), tvAccountAddress.getText().toString(),
				null, null,new QnServiceHandler<MqUnitAccount>(){
			@Override
			public void onComplete(QnServiceResult<MqUnitAccount> result) {
				if(result.errCode.equals("")){
					// Success opens a chat with the assistant user and closes this screen, so the
					// balance is not reloaded here.
					DialogUtils.chatTo(UserAccountActivity.this,IHooManager.QUANQUAN_ASSISTANT_USER_ID);
					UserAccountActivity.this.finish();
				}else{
					super.onComplete(result);
				}
			}});
	}

	@Override
	public void onClick(View v) {
		if(v==rlAccountAddress) {
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_ADDRESS,DialogEditTextActivity.TYPE_SINGLE_TEXT,"收款账户","",getResources().getString(R.string.unit_mgt_account_address_hint), tvAccountAddress.getText()!=null?tvAccountAddress.getText().toString():"",true,"",150,getResources().getString(R.string.btn_ok));
		}else if(v == rlAccountName ){
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_NAME,DialogEditTextActivity.TYPE_SINGLE_TEXT,"账户姓名","",getResources().getString(R.string.unit_mgt_account_name_hint), tvAccountName.getText()!=null?tvAccountName.getText().toString():"",true,"",150,getResources().getString(R.string.btn_ok));
		}else if(v == rlCash) {
			// The amount dialog uses the phone input type; the fee wording is only hint text, and
			// no fee is computed here.
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_CASH,DialogEditTextActivity.TYPE_PHONE,"提现金额","","个人提现收取0.3%手续费，每笔最低手续费3元", tvCash.getText()!=null?tvCash.getText().toString():"",true,"",150,getResources().getString(R.string.btn_ok));
		}else if(v == bottomBar.rlBtn2){
			// Checks run in order and the first failure shows a toast and stops. With a minimum of
			// 10 and a balance of 50: "5" fails the minimum, "60" fails the balance check, "20.5"
			// passes both and is then rejected as non-integer, and "20" is submitted.
			if(StringUtils.stringIsEmpty(tvAccountAddress.getText().toString())) {
				ViewUtils.showToast("请输入支付账户");
			}else if(StringUtils.stringIsEmpty(tvAccountName.getText().toString())) {
				ViewUtils.showToast("请输入账户姓名");
			}else if(StringUtils.stringIsEmpty(tvCash.getText().toString())) {
				ViewUtils.showToast("请输入金额");
			}else if(Double.valueOf(tvCash.getText().toString())<minWithdraw) {
				ViewUtils.showToast("请输入不低于"+minWithdraw+"的整数金额");
			}else if(account==null || account.balance==null || account.balance<Double.valueOf(tvCash.getText().toString())) {
				// balance not loaded yet or empty counts as zero
				ViewUtils.showToast("请输入小于账户余额的整数金额");
			}else if(tvCash.getText().toString().lastIndexOf(".")>0) {
				ViewUtils.showToast("请输入整数金额");
			}else {
				withdraw();
			}
		}else if(v == headerBar.btnHeaderRight1){
			DialogUtils.showMyUserAccountLog(this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored, so every field keeps its current text.
		if(data==null)
			return;
		
		if(requestCode==DialogEditTextActivity.REQUEST_CODE_ADDRESS && resultCode==RESULT_OK) { //收款账户
			Bundle bundle = data.getExtras();
			// Address and name go through initAccountInfo, so they are also saved to settings for
			// later visits.
			initAccountInfo(tvAccountAddress,bundle.getString("value"),IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_ADDRESS);
		}else if(requestCode==DialogEditTextActivity.REQUEST_CODE_NAME && resultCode==RESULT_OK) { //账户姓名
			Bundle bundle = data.getExtras();
			initAccountInfo(tvAccountName,bundle.getString("value"),IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_NAME);
		}else if(requestCode==DialogEditTextActivity.REQUEST_CODE_CASH && resultCode==RESULT_OK) { //提现金额
			Bundle bundle = data.getExtras();
			// The amount is only shown, not saved, so it starts empty on each visit.
			tvCash.setText(bundle.getString("value"));
		}
	}

}
