/*
 * Shows one clerk's profile, loaded by the "id" intent extra, and lets the user edit the name,
 * password and email. onCreate finishes when the id is missing; otherwise getClerkProfile fetches
 * the clerk, saves it locally, fills the views through refreshInfo and reveals the content. Rows
 * open DialogUtils edit dialogs with request codes, and onActivityResult routes the returned
 * values to updateUserInfo or changePassword. Those calls change the current user held by
 * MoUserService and then redraw through refreshInfo. The clerk field, set only by a successful
 * load, is the state that rendering and the dialogs read.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqClerkService;

public class UnitMgtClerkMyProfileActivity extends IHooActivity implements View.OnClickListener {
	private RelativeLayout llLevel;
	private TextView tvLevel;
	private TextView tvSn;
	private RelativeLayout rlName;
	private TextView tvName;
	private RelativeLayout rlPassword;
	private RelativeLayout llEmail;
	private RelativeLayout rlEP;
	private TextView tvEmail;
	private TextView tvGlamour;
	private TextView tvToutAmount;
	private LinearLayout llContent; // 真实个人资料
	private RelativeLayout rlGlamour;
	private RelativeLayout rlToutAmount;
	private TextView tvPasswordHint;
	/**
	 * Null until getClerkProfile succeeds; refreshInfo and the name and email handlers read it, so
	 * they depend on a completed load.
	 */
	private MqClerk clerk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_clerk_my_profile);
		initView();

		// A missing extra yields the default 0, which the next check treats as "no clerk" and
		// closes the screen.
		Long clerkId = getIntent().getLongExtra("id", 0l);
		if (clerkId == 0) {
			finish();
			return;
		}
		getClerkProfile(clerkId);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		llLevel = (RelativeLayout) findViewById(R.id.llLevel);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvSn = (TextView) findViewById(R.id.tvSn);
		rlName = (RelativeLayout) findViewById(R.id.rlName);
		tvName = (TextView) findViewById(R.id.tvName);
		rlPassword = (RelativeLayout) findViewById(R.id.rlPassword);
		llEmail = (RelativeLayout) findViewById(R.id.rlEmail);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvGlamour = (TextView) findViewById(R.id.tvGlamour);
		tvToutAmount = (TextView) findViewById(R.id.tvToutAmount);
		rlEP = (RelativeLayout) findViewById(R.id.rlEP);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		rlGlamour = (RelativeLayout) findViewById(R.id.rlGlamour);
		rlToutAmount = (RelativeLayout) findViewById(R.id.rlToutAmount);
		tvPasswordHint = (TextView) findViewById(R.id.tvPasswordHint);

		llLevel.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlPassword.setOnClickListener(this);
		llEmail.setOnClickListener(this);
		rlToutAmount.setOnClickListener(this);
		rlGlamour.setOnClickListener(this);
	}

	/***
	 * 刷新个人信息
	 */
	private void refreshInfo() {

		MoUser u = clerk.moUser;

		initHeaderBar(u);

		// Level 1 and level 2 get their own labels; any other value falls back to the level-3
		// label.
		if (clerk.level == Byte.valueOf("1")) {
			tvLevel.setText(R.string.unit_mgt_clerk_list_level1);
		} else if (clerk.level == Byte.valueOf("2")) {
			tvLevel.setText(R.string.unit_mgt_clerk_list_level2);
		} else {
			tvLevel.setText(R.string.unit_mgt_clerk_list_level3);
		}

		// Groups the sn as 3-4-rest: "12345678901" becomes "123 4567 8901", because the second
		// insert counts the space already added. The sn needs at least six characters, or
		// insert(7) throws.
		StringBuffer builder = new StringBuffer(u.sn.toString());
		builder.insert(3, " ");
		builder.insert(7, " ");
		tvSn.setText(builder.toString());

		// With no nickname, the hint shows in the smaller hint text size; otherwise the name uses
		// the normal profile size.
		if (u.nickName == null || u.nickName.equals("")) {
			tvName.setHint(MqCategoryService.getUISchemeString(
					R.string.class, "clerk_my_profile_name_hint"));
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.profile_text_hint_size));
		} else {
			CommonUIUtils.refreshNickName(u, tvName);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.profile_text_size));
		}

		// The rlEP row is shown only while no email is bound; once one is set, the email text
		// replaces it.
		if (u.email == null || u.email.equals("")) {
			rlEP.setVisibility(View.VISIBLE);
			tvEmail.setVisibility(View.GONE);
		} else {
			rlEP.setVisibility(View.GONE);
			tvEmail.setText(u.email);
			tvEmail.setVisibility(View.VISIBLE);
		}

		String glamourValue = "0";
		if (clerk.glamour != null && !clerk.glamour.equals("")) {
			glamourValue = clerk.glamour.toString();
		}
		// Shows the user's worth formatted by StringUtils.initDouble with "元", or "0元" when worth
		// is null.
		tvGlamour.setText(u.worth != null ? (StringUtils.initDouble(u.worth) + "元")
				: "0" + "元");

		// Falls back to "0" when toutAmount is null or equals the empty string.
		String toutAmountValue = "0";
		if (clerk.toutAmount != null && !clerk.toutAmount.equals("")) {
			toutAmountValue = clerk.toutAmount.toString();
		}

		tvToutAmount.setText(toutAmountValue);

		// The hint is based on the logged-in user's noPassword flag, not on the loaded clerk's
		// user.
		if (MoUserService.getCurrentUser() != null
				&& MoUserService.getCurrentUser().noPassword != null
				&& MoUserService.getCurrentUser().noPassword == true) {
			tvPasswordHint.setText("危险！还没密码！");
		} else {
			tvPasswordHint.setText("可修改");
		}

	}

	private void initHeaderBar(MoUser u) {
		// The title comes from the nickname, and the right-hand text is fixed.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, u.nickName,
				"经理", null, null, false);
	}

	@Override
	public void onClick(View clicker) {
		if (clicker == llLevel) {
			ViewUtils.alert(getResources().getString(
					R.string.unit_mgt_clerk_list_level1), getResources()
					.getString(R.string.unit_mgt_clerk_my_profile_level_text),
					"知道了", null, false);
		} else if (clicker == rlName) {
			DialogUtils.showEditTextDialog(this,
					DialogEditTextActivity.REQUEST_CODE_NAME,
					DialogEditTextActivity.TYPE_SINGLE_TEXT, getResources().getString(
							R.string.dialog_edit_modify_name_title), "",
					getResources().getString(R.string.dialog_edit_name_hint),
					clerk.moUser.nickName, true, "", 15, getResources()
							.getString(R.string.btn_ok));
		} else if (clicker == rlPassword) {
			// 没有密码时使用单独的请求码
			int requestCode = DialogEditTextActivity.REQUEST_CODE_PASSWORD;
			if (MoUserService.getCurrentUser() != null
					&& MoUserService.getCurrentUser().noPassword != null
					&& MoUserService.getCurrentUser().noPassword == true) {
				// onActivityResult handles both password request codes the same way, through
				// changePassword.
				requestCode = DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD;
			}
			DialogUtils
					.showEditTextDialog(
							UnitMgtClerkMyProfileActivity.this,
							requestCode,
							DialogEditTextActivity.TYPE_PASSWORD,
							getResources().getString(
									R.string.dialog_edit_modify_password_title),
							"", "", "", true,
							getResources().getString(
									R.string.clerk_my_profile_password_requiredhint),
							0, getResources().getString(R.string.btn_modify));
		} else if (clicker == llEmail) {
			DialogUtils
					.showEditTextDialog(
							UnitMgtClerkMyProfileActivity.this,
							DialogEditTextActivity.REQUEST_CODE_EMAIL,
							DialogEditTextActivity.TYPE_EMAIL,
							getResources().getString(
									R.string.dialog_edit_modify_email_title),
							"", "绑定邮箱是找回密码的唯一方法", clerk.moUser.email,
							true, "", 40,
							getResources().getString(R.string.btn_ok));
		} else if (clicker == rlToutAmount) {
			startActivity(new Intent(UnitMgtClerkMyProfileActivity.this,
					ClerkCustomerListActivity.class));
		} else if (clicker == rlGlamour) {
			startActivity(new Intent(UnitMgtClerkMyProfileActivity.this,
					ClerkMyPerformanceActivity.class));
		}
	}

	/**
	 * 获取店员资料
	 */
	private void getClerkProfile(Long clerkId) {
		showLoading(R.string.system_loading);
		// Content stays hidden while loading; on failure the base handler reports the error and
		// the screen closes.
		llContent.setVisibility(View.GONE);
		MqClerkService.getClerkProfile(clerkId, new QnServiceHandler<MqClerk>() {
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					clerk = result.entity;
					
					// Both the clerk and its user are stored locally before rendering.
					clerk.save();
					clerk.moUser.save();
					
					refreshInfo();
					llContent.setVisibility(View.VISIBLE);
				} else {
					super.onComplete(result);
					finish();
				}
			}
		});
	}

	/**
	 * 修改个人资料
	 * 
	 * @param code
	 * @param value
	 */
	private void updateUserInfo(final String code, final String value) {
		if (code == null || value == null)
			return;
		showLoading(R.string.system_waiting);
		MoUserService.updateMyProfile(code, value,
				new QnServiceHandler<MoUser>() {

					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							// Marks SHOP_CLERK_LIST changed, the cache item the clerk list screen
							// registers and checks on resume.
							CacheService.notifyCacheItemChanged(CacheItem.SHOP_CLERK_LIST);
							// 保存到本地账号
							if (code.equals("nickName")) {
								MoUserService.getCurrentUser().nickName = value;
								IHooManager.saveCurrentUserToLocalAccount(null);
							} else if (code.equals("mobile")) {
								MoUserService.getCurrentUser().phoneNum = value;
							} else if (code.equals("gender")) {
								MoUserService.getCurrentUser().gender = value;
								IHooManager.saveCurrentUserToLocalAccount(null);
							} else if (code.equals("email")) {
								MoUserService.getCurrentUser().email = value;
							} else if (code.equals("password")) {
								ViewUtils
										.showToast("亲，下次登录记得使用新密码哦！");
								MoUserService.getCurrentUser().noPassword = false;
								IHooManager
										.saveCurrentUserToLocalAccount(value);
							}
							
							MoUserService.saveCurrentUser();
							// Replacing clerk.moUser with the current user lets refreshInfo show
							// the edited values.
							clerk.moUser = MoUserService.getCurrentUser();
							
							refreshInfo();
						}else{
							super.onComplete(result);
						}
					}
				});
	}

	private void changePassword(String oldPassword, final String newPassword) {

		// On success, the noPassword flag is cleared and the new password is stored in the local
		// account, then the user is saved and the view redrawn.
		MoUserService.changePassword(oldPassword, newPassword,
				new QnServiceHandler<MoUser>() {

					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							ViewUtils.showToast("亲，下次登录记得使用新密码哦!");
							MoUserService.getCurrentUser().noPassword = false;
							IHooManager.saveCurrentUserToLocalAccount(newPassword);
							MoUserService.getCurrentUser().save();
							refreshInfo();
						}else{
							super.onComplete(result);
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; an unchanged nickname or email returns without a
		// server request.
		if (requestCode == DialogEditTextActivity.REQUEST_CODE_NAME
				&& resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			if (b.getString("value").equals(clerk.moUser.nickName)) {
				return;
			}
			this.updateUserInfo("nickName", b.getString("value"));
		} else if ((requestCode == DialogEditTextActivity.REQUEST_CODE_PASSWORD || requestCode == DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD)
				&& resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			// 修改密码
			this.changePassword(b.getString("oldpassword"),
					b.getString("newpassword"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_EMAIL
				&& resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			if (b.getString("value").equals(clerk.moUser.email)) {
				return;
			}
			this.updateUserInfo("email", b.getString("value"));
		}
	}

}
