/*
 * Shows the unit's withdrawable balance and lets the user request an Alipay withdrawal from it.
 * onCreate reads the minimum amount, builds the views, then fetches the account asynchronously.
 * The loaded account is kept in a field that the confirm handler later checks against. Each row
 * opens a text-edit dialog whose result comes back through onActivityResult. Payee address and
 * name are saved in settings so they reappear on the next visit, while the amount is held only in
 * its view, and confirm calls withdraw only after a chain of checks passes.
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
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqUnitAccount;
import cn.beldavel.ihquan.service.MqAccountWithdrawService;
import cn.beldavel.ihquan.service.MqUnitAccountService;

/**
 * 魅店账户
 */
public class UnitMgtAccountActivity extends IHooActivity implements View.OnClickListener {
    private CommonBottomBar bottomBar;
    private RelativeLayout rlAccountAddress, rlAccountName, rlCash;
    private TextView tvCash, tvAccountAddress, tvAccountName, tvBalance;

    /**
     * Set only by a successful getMyUnitAccount response and read by onClick for the balance
     * comparison, so a confirm tapped before the response arrives is rejected.
     */
    private MqUnitAccount account;
    /**
     * Lower bound for the withdrawal amount, embedded in the amount hints and compared against the
     * parsed amount as a double in onClick.
     */
    private int minWithdraw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_account);

        // Taken from the app parameter minUnitWithdraw, falling back to 10 when that setting is
        // empty; it must be set before initView because the hint built there embeds it.
        minWithdraw = Integer.valueOf(StringUtils.stringIsNotEmpty(SettingService.getAppParamSetting("minUnitWithdraw")) ? SettingService.getAppParamSetting("minUnitWithdraw") : "10");
        initView();
        getMyUnitAccount();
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

        // Passing null makes initAccountInfo only restore the payee values saved on an earlier
        // visit, without writing anything.
        initAccountInfo(tvAccountAddress, null, IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_ADDRESS);
        initAccountInfo(tvAccountName, null, IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_NAME);
        tvCash.setHint("最少不能低于" + minWithdraw + "元");

        rlAccountAddress.setOnClickListener(this);
        rlAccountName.setOnClickListener(this);
        rlCash.setOnClickListener(this);
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "魅店账户", null, null, null, false);
    }

    private void initBottomBar() {
        bottomBar.initBottomBar(null, null, null, R.drawable.bg_btn_right_angle_green, "确认提现", null, null, null, null, null);
        bottomBar.rlBtn2.setOnClickListener(this);
    }

    /**
     * Clears the view first; a non-empty new value is then saved under settingItem and shown,
     * otherwise the stored setting is shown if non-empty, so an empty dialog result leaves the
     * saved value visible instead of blanking it.
     */
    private void initAccountInfo(TextView tvView, String account, SettingService.QnSettingItem settingItem) {
        tvView.setText(null);
        if (StringUtils.stringIsNotEmpty(account)) {
            SettingService.setStringSetting(settingItem, account);
            tvView.setText(account);
        } else if (StringUtils.stringIsNotEmpty(SettingService.getStringSetting(settingItem))) {
            tvView.setText(SettingService.getStringSetting(settingItem));
        }
    }

    private void getMyUnitAccount() {
        MqUnitAccountService.getMyUnitAccount(new QnServiceHandler<MqUnitAccount>() {

            @Override
            public void onComplete(QnServiceResult<MqUnitAccount> result) {
                // An empty errCode marks success; any other code goes to the base handler's
                // default onComplete and the balance text stays as it was.
                if (result.errCode.equals("")) {
                    account = result.entity;
                    // A null balance renders as ¥ 0, while for example a balance of 25.5 renders
                    // as ¥ 25.5.
                    tvBalance.setText(result.entity.balance != null ? "¥ " + result.entity.balance.toString() : "¥ 0");
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    private void withdraw() {
        // Amount, payee name and address are read straight from the views, so this relies on the
        // checks in onClick having already run.
        MqAccountWithdrawService.withdraw(MqAccountWithdrawService.TYPE_UNIT_WITHDRAW, Double.valueOf(tvCash.getText()
                .toString()), MqAccountWithdrawService.BANK_TYPE_ALIPAY, tvAccountName.getText()
                .toString(), tvAccountAddress.getText()
                .toString(), null, null, new QnServiceHandler<MqUnitAccount>() {

            @Override
            public void onComplete(QnServiceResult<MqUnitAccount> result) {
                if (result.errCode.equals("")) {
                    // After a successful request the user is taken into a chat with the assistant
                    // user and this screen is closed; on failure the screen stays open.
                    DialogUtils.chatTo(UnitMgtAccountActivity.this, IHooManager.QUANQUAN_ASSISTANT_USER_ID);
                    finish();
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == rlAccountAddress) {
            DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_ADDRESS, DialogEditTextActivity.TYPE_SINGLE_TEXT, "收款账户", "", getResources().getString(R.string.unit_mgt_account_address_hint), tvAccountAddress.getText() != null ? tvAccountAddress.getText()
                    .toString() : "", true, "", 150, getResources().getString(R.string.btn_ok));
        } else if (v == rlAccountName) {
            DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_NAME, DialogEditTextActivity.TYPE_SINGLE_TEXT, "账户姓名", "", getResources().getString(R.string.unit_mgt_account_name_hint), tvAccountName.getText() != null ? tvAccountName.getText()
                    .toString() : "", true, "", 150, getResources().getString(R.string.btn_ok));
        } else if (v == rlCash) {
            DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_CASH, DialogEditTextActivity.TYPE_PHONE, "提现金额", "", "输入整数金额，如：" + minWithdraw + "元", tvCash.getText() != null ? tvCash.getText()
                    .toString() : "", true, "", 150, getResources().getString(R.string.btn_ok));
        } else if (v == bottomBar.rlBtn2) {
            // Checks run in a fixed order and stop at the first failure: address, name, empty
            // amount, minimum, balance, then whole number.
            if (StringUtils.stringIsEmpty(tvAccountAddress.getText()
                    .toString())) {
                ViewUtils.showToast("请输入支付账户");
                return;
            }

            if (StringUtils.stringIsEmpty(tvAccountName.getText()
                    .toString())) {
                ViewUtils.showToast("请输入账户姓名");
                return;
            }

            if (StringUtils.stringIsEmpty(tvCash.getText()
                    .toString())) {
                ViewUtils.showToast("请输入金额");
                return;
            }

            // With the default minimum of 10, an amount of 9 is rejected here with a toast and 10
            // passes on to the balance check.
            if (Double.valueOf(tvCash.getText()
                    .toString()) < minWithdraw) {
                ViewUtils.showToast("请输入不低于" + minWithdraw + "的整数金额");
                return;
            }

            // an account not yet loaded or without balance counts as zero balance
            if (account == null || account.balance == null || account.balance < Double.valueOf(tvCash.getText()
                    .toString())) {
                ViewUtils.showToast("请输入小于账户余额的整数金额");
                return;
            }

            // The decimal-point test comes after the numeric checks, so 12.5 against a balance of
            // 100 passes the minimum and balance tests and is rejected only here.
            if (tvCash.getText()
                    .toString()
                    .lastIndexOf(".") > 0) {
                ViewUtils.showToast("请输入整数金额");
                return;
            }

            withdraw();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dialog closed without a result may return no Intent, in which case no field changes.
        if (data == null) {
            return;
        }
        if (requestCode == DialogEditTextActivity.REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Address and name go through initAccountInfo so the new value is also persisted,
            // whereas the amount branch below only sets the view.
            initAccountInfo(tvAccountAddress, bundle.getString("value"), IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_ADDRESS);
        } else if (requestCode == DialogEditTextActivity.REQUEST_CODE_NAME && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            initAccountInfo(tvAccountName, bundle.getString("value"), IHooSettingItem.UNIT_MGT_GET_CASH_ACCOUNT_NAME);
        } else if (requestCode == DialogEditTextActivity.REQUEST_CODE_CASH && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            tvCash.setText(bundle.getString("value"));
        }
    }
}
