/*
 * Login screen offering several partner sign-ins, a community login, registration and the service
 * agreement. Each partner path ends the same way: it finds or creates a MoUserPassport keyed by
 * siteId and the partner's user id, makes it the default with fresh tokens, saves it and passes it
 * to loginByPartnerUser. The QQ flow gets its result through an SDK listener, the WeChat flow's
 * authorization code is read from an Intent extra and exchanged over HTTP in processIntent, and
 * the two weibo-style flows return through onActivityResult. The partnerProcessing flag keeps the
 * loading indicator up across onResume while a returned authorization is still being handled.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.entity.Setting;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.partner.domain.WeiboUser;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;

import org.json.JSONObject;

public class AppLoginActivity extends IHooActivity implements View.OnClickListener {

	private Button btnRegister;
	private RelativeLayout rlLoginSina, rlLoginWeixin, rlLoginTencent, rlLoginQuan, rlLoginQQ;
	private TextView tvAgreement;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; 0 means there has
	 * been none yet.
	 */
	private long lastPressBackTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		autoLogin = false;
		mustLogin = false;
		currentPopMenu = new PoPMenuItem[] { PoPMenuItem.UPDATING, PoPMenuItem.ABOUT };
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login);
		initView();

		getSwipeBackLayout().setEnableGesture(false); // 禁用滑动关闭该activity功能
	}

	private void initView() {
		rlLoginQuan = (RelativeLayout) findViewById(R.id.rlLoginQuan);
		rlLoginSina = (RelativeLayout) findViewById(R.id.rlLoginSina);
		rlLoginTencent = (RelativeLayout) findViewById(R.id.rlLoginTencent);
		rlLoginWeixin = (RelativeLayout) findViewById(R.id.rlLoginWeixin);
		rlLoginQQ = (RelativeLayout) findViewById(R.id.rlLoginQQ);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);

		rlLoginQuan.setOnClickListener(this);
		rlLoginQQ.setOnClickListener(this);
		rlLoginSina.setOnClickListener(this);
		rlLoginTencent.setOnClickListener(this);
		rlLoginWeixin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);

		int[][] im = { { R.string.app_register_text_1, R.string.app_register_text_2 } };
		bottomCloudBar.setStringId(im);
		bottomCloudBar.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When onActivityResult has just set partnerProcessing, onResume, which runs after it,
		// leaves the indicator showing until the partner lookup finishes.
		if (!partnerProcessing) {
			hideLoading();
		}
		processIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	/**
	 * Only acts when the Intent carries WEI_XIN_LOGIN_CODE; any other Intent, or null, is ignored.
	 */
	private void processIntent(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra(WEI_XIN_LOGIN_CODE)) {
				showLoading(R.string.system_waiting);
				final String code = intent.getStringExtra(WEI_XIN_LOGIN_CODE);
				// Removing the extra means that processing the same Intent again, as onResume does
				// with getIntent() each time, will not send the code a second time.
				intent.removeExtra(WEI_XIN_LOGIN_CODE);
				QnHttpClient httpClient = IHooApplication.appContext.getHttpClient();

				// Exchanges the authorization code for tokens at the WeChat OAuth endpoint; the
				// reply must carry openid, access_token and refresh_token, or the catch block
				// reports a failed login.
				RequestParams params = new RequestParams();
				params.put("appid", "YOUR_WX_APP_ID");
				params.put("secret", Setting.WX_SECRET_KEY);
				params.put("code", code);
				params.put("grant_type", "authorization_code");
				httpClient.get("https://api.weixin.qq.com/sns/oauth2/access_token", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String userId = jsonObject.getString("openid");
							// siteId 5 is the value this branch stores for its passports, so the
							// lookup and any new record use the same key.
							MoUserPassport mup = MoUserPassport.querySingle(MoUserPassport.class, "siteId=? and siteUserId=?", new String[] { Long.toString(5), userId });
							// A passport that is missing, removed or not the default triggers
							// MoUserPassportService.resetDeault before it is marked default below;
							// an existing default passport skips that call and only gets its
							// tokens refreshed.
							if (mup == null || mup.isRemoved || !mup.isDefault) {
								MoUserPassportService.resetDeault();
								if (mup == null) {
									mup = new MoUserPassport();
									mup.siteUserId = userId;
									mup.siteId = 5L;
									mup.isRemoved = false;
								}
							}
							mup.token = jsonObject.getString("access_token");
							mup.tokenSecret = jsonObject.getString("refresh_token");
							mup.isRemoved = false;
							mup.isDefault = true;
							if (jsonObject.has("expires_in")) {
								// expires_in is in seconds: a value of 7200 gives an expiry of now
								// plus 7,200,000 ms, two hours ahead. Without the field the
								// previous tokenExpires is kept.
								mup.tokenExpires = new Date(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
							}
							mup.save();
							loginByPartnerUser(mup);
						} catch (Exception e) {
							Log.e(e);
							hideLoading();
							ViewUtils.showToast("微信登录失败。");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						hideLoading();
						ViewUtils.showToast("网络异常，微信登录失败。");
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// siteId starts at 2 and becomes 3 for rlLoginTencent; the flow stops when showLoading
		// returns false.
		if (v == rlLoginSina || v == rlLoginTencent) {
			if (!showLoading(R.string.login_progress_getWeiboOAth))
				return;
			long siteId = 2;
			if (v == rlLoginSina) {
				siteId = 2;
			} else {
				siteId = 3;
			}
			// Cleared before leaving for authorization; onActivityResult sets it again when the
			// result comes back.
			partnerProcessing = false;
			PartnerService.toAuthorize(siteId, this, AppPartnerLoginActivity.class);
		} else if (v == rlLoginQQ) { // QQ 登陆

			// The listener receives a JSONObject with openid, access_token and optionally
			// expires_in; QQ passports use siteId 4 and store an empty tokenSecret.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			IUiListener loginListener = new IUiListener() {
				@Override
				public void onComplete(Object arg0) {
					try {
						JSONObject jsonObject = (JSONObject) arg0;
						String userId = jsonObject.getString("openid");
						MoUserPassport mup = MoUserPassport.querySingle(MoUserPassport.class, "siteId=? and siteUserId=?", new String[] { Long.toString(4), userId });
						if (mup == null || mup.isRemoved || !mup.isDefault) {
							MoUserPassportService.resetDeault();
							if (mup == null) {
								mup = new MoUserPassport();
								mup.siteUserId = userId;
								mup.siteId = 4L;
								mup.isRemoved = false;
							}
						}
						mup.token = jsonObject.getString("access_token");
						mup.tokenSecret = "";
						mup.isRemoved = false;
						mup.isDefault = true;
						if (jsonObject.has("expires_in")) {
							mup.tokenExpires = new Date(System.currentTimeMillis() + jsonObject.getLong("expires_in") * 1000);
						}
						mup.save();
						loginByPartnerUser(mup);
					} catch (Exception e) {
						// A malformed reply only logs and hides the indicator, with no toast.
						Log.e(e);
						hideLoading();
					}
				}

				@Override
				public void onCancel() {
					hideLoading();
					ViewUtils.showToast("已取消");
				}

				@Override
				public void onError(UiError arg0) {
					hideLoading();
					ViewUtils.showToast("QQ登录时发生错误");
					Log.e("qq login: onError " + arg0);
				}
			};

			showLoading(R.string.system_loading);
			mTencent.login(this, "all", loginListener);
		} else if (v == rlLoginWeixin) { // 微信登陆
			IWXAPI mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			// When the WeChat client is absent, the flow returns before any loading indicator is
			// shown.
			if (!mWXAPI.isWXAppInstalled()) {
				ViewUtils.showToast("手机还未安装微信客户端，无法使用微信登录。");
				return;
			}
			showLoading(R.string.system_waiting);

			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_olao_login";
			mWXAPI.sendReq(req);
		} else if (v == rlLoginQuan) { // 社区登陆
			// Community login and registration replace this screen with finish(); the agreement
			// screen is opened on top of it.
			startActivity(new Intent(this, AppLoginQuanActivity.class));
			finish();
		} else if (v == btnRegister) { // 帐户注册
			startActivity(new Intent(this, AppRegisterActivity.class));
			finish();
		} else if (v == tvAgreement) { // 服务协议
			startActivity(new Intent(this, AppAgreementActiviy.class));
		}
	}

	/**
	 * Extra key under which processIntent reads the WeChat authorization code.
	 */
	public static final String WEI_XIN_LOGIN_CODE = "WeiXinLoginCode";
	private boolean partnerProcessing = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult requestCode = " + requestCode);
		// Any result, even one without data, sets partnerProcessing so the following onResume does
		// not hide the indicator; when data is null the indicator is hidden here instead.
		partnerProcessing = true;
		if (data == null) {
			hideLoading();
			return;
		} else if (requestCode == REQUEST_CODE_PARTNER_AUTHORIZE) {
			String authorizationCode = data.getStringExtra("url");
			// getLongExtra falls back to 1 when no siteId is present, so 1 is rejected just like a
			// missing or empty authorization code.
			final long siteId = data.getLongExtra("siteId", 1);
			if (authorizationCode == null || authorizationCode.equals("") || siteId == 1) {
				ViewUtils.alert(R.string.error_partner_interface);
				hideLoading();
				return;
			}

			PartnerService.getWeiboUser(siteId, authorizationCode, new QnSimpleTaskHandler() {

				@Override
				public void onSuccess(Object result) {
					// The weibo user's id, token and secret go into the passport as in the other
					// flows; an expiry of null or 0 leaves tokenExpires unchanged.
					WeiboUser su = (WeiboUser) result;
					MoUserPassport mup = MoUserPassport.querySingle(MoUserPassport.class, "siteId=? and siteUserId=?", new String[] { Long.toString(siteId), su.getUserId() });
					if (mup == null || mup.isRemoved || !mup.isDefault) {
						MoUserPassportService.resetDeault();
						if (mup == null) {
							mup = new MoUserPassport();
							mup.siteUserId = su.getUserId();
							mup.siteId = siteId;
							mup.isRemoved = false;
						}
					}
					mup.token = su.getToken();
					mup.tokenSecret = su.getTokenSecret();
					mup.isRemoved = false;
					mup.isDefault = true;
					if (su.getExpiresTime() != null && su.getExpiresTime() != 0) {
						mup.tokenExpires = new Date(su.getExpiresTime());
					}
					mup.save();
					loginByPartnerUser(mup);
				}

				@Override
				public void onFailure(String errMsg) {
					ViewUtils.showToast(errMsg);
					hideLoading();
				}
			});
		} else {
			// Only reached with non-null data; other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Logs in with the saved passport, hiding the indicator first in every case. An empty errCode
	 * means success: the user is initialised and MainActivity replaces this screen. The four
	 * registration or SMS error codes send the passport to AppRegisterActivity as the
	 * moUserPassport extra; a too-low version calls mustUpdateVersion, and any other code shows
	 * errMsg in an alert.
	 */
	private void loginByPartnerUser(final MoUserPassport mup) {
		MoUserService.login(mup, null, null, null, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					MoUserService.initLoginUser(result.entity, true);
					Intent intent = new Intent(AppLoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else if (result.errCode.equals("member.register.need.sn") || result.errCode.equals("member.register.phone.required") || result.errCode.equals("sms.verify.code.wrong")
						|| result.errCode.equals("sms.verify.code.invalid")) {
					Intent intent = new Intent(AppLoginActivity.this, AppRegisterActivity.class);
					intent.putExtra("moUserPassport", mup);
					startActivity(intent);
					finish();
				} else {
					if (result.errCode.equals("member.login.version.too.low")) {
						mustUpdateVersion();
					} else {
						ViewUtils.alert(null, result.errMsg);
					}
				}
			}
		});
	}

	// 重写KEY事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Two Back presses within 2000 ms send the user to the home screen rather than finishing:
		// a press at 0 ms shows the hint, one at 1500 ms goes home, and one at 2500 ms would
		// instead show the hint again and restart the window. Back key-down is always consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (lastPressBackTime == 0 || System.currentTimeMillis() - lastPressBackTime > 2000) {
					lastPressBackTime = System.currentTimeMillis();
					ViewUtils.showToast(R.string.system_hide_confirm);
				} else {
					Intent i = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
