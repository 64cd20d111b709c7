/*
 * Runs account tasks end to end. AppHost.launch() starts the app, and h.run() feeds it script
 * steps such as tap, type, wait, back, scroll and show, returning text that the assertions search
 * for toast:, screen: and view lines. JobSupport talks to the backend directly to set up users or
 * to confirm results. freshProcess must run before each test because the sandbox keeps static
 * fields, so an old currentUser would otherwise carry over.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.beldavel.android.partner.impl.SinaWeiboRequest;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import host.AppHost;

/**
 * 账号类任务(J01–J08), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class AccountJobsTest {

	/** 每个测试是一次新的启动: 沙箱在测试之间保留应用的静态字段, 清掉内存里上个测试的当前用户 */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(MoUserService.class, "currentUser", null);
	}

	private static String screen(AppHost h) {
		// Simple class name of the activity now in front.
		return h.current().getClass().getSimpleName();
	}

	@Test
	public void j01_startSignsInAutomatically() throws Exception {
		JobSupport.registerUser("13900000101", "secret12");
		JobSupport.signIn("13900000101", "secret12");
		// 再次启动: 本地库里有用户, 刷新 token 后直接进主界面
		AppHost h = AppHost.launch();
		// Reaching MainActivity with no tap shows that the login screens were skipped.
		assertEquals("MainActivity", screen(h));
	}

	@Test
	public void j01_noNetworkOffersRetry() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo i : cm.getAllNetworkInfo()) {
			// Every network the shadow manager knows is marked disconnected before launch.
			shadowOf(i).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		AppHost h = AppHost.launch();
		String out = h.run("show");
		assertTrue(out, out.contains("网络不可用，请检查网络后重试"));
		// 网络恢复后点重试, 继续启动
		for (NetworkInfo i : cm.getAllNetworkInfo()) {
			shadowOf(i).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		// With no stored user, the resumed start ends on the login screen.
		h.run("tap 重试", "wait 2");
		assertEquals("AppLoginActivity", screen(h));
	}

	@Test
	public void j02_signInWithPassword() throws Exception {
		JobSupport.registerUser("13900002222", "secret12");
		// No assert follows; the test passes if registering and signing in finish without an
		// exception.
		JobSupport.signIn("13900002222", "secret12");
	}

	@Test
	public void j02_rememberedAccountAndAgreement() throws Exception {
		JobSupport.registerUser("13900002223", "secret12");
		AppHost h = JobSupport.signIn("13900002223", "secret12");
		// 记住的帐号以编号显示(后台再登录一次会向本机推送异地登录, 编号取自应用)
		String sn = String.valueOf(MoUserService.getCurrentUser().sn);
		// 换帐号回到登录页, 点记住的帐号
		h.run("tap rlMore", "tap 切换账号", "wait 1");
		// An empty login attempt only shows a toast; the agreement link then opens
		// AppAgreementActiviy.
		String out = h.run("tap btnLogin", "tap tvAgreement", "wait 1");
		assertTrue(out, out.contains("toast: 请输入手机号或账号") && out.contains("screen: AppAgreementActiviy"));
		// back leaves the agreement page, and show must list tvName with the sn text read earlier.
		out = h.run("back", "show");
		assertTrue(out, out.contains("tvName AppCompatTextView \"" + sn + "\""));
		// Tapping the remembered account signs in without typing a password.
		h.run("tap tvName", "wait 3");
		assertEquals("MainActivity", screen(h));
	}

	@Test
	public void j03_partnerSignIn() throws Exception {
		AppHost h = AppHost.launch();
		String out = h.run("tap rlLoginWeixin", "wait 1");
		// The rlLoginWeixin button only shows a toast saying the client is not installed.
		assertTrue(out, out.contains("toast: 手机还未安装微信客户端，无法使用微信登录。"));
		// 腾讯微博与新浪微博都打开合作方授权网页
		h.run("tap rlLoginTencent", "wait 1");
		WebView web = (WebView) h.current().findViewById(R.id.web);
		// Only the prefix of the loaded URL is compared.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://open.t.qq.com/cgi-bin/oauth2/authorize?"));
		// 新浪微博: 首次使用再绑定手机号
		h.run("back");
		signInWithSina(h, "5550001");
		assertEquals("AppRegisterActivity", screen(h));
		// Binding uses the same phone, code and password steps as plain registration.
		h.run("type etTel 13900003331", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		assertEquals("MainActivity", screen(h));
		// 此后该微博帐号直接登录
		assertEquals("fw.success", JobSupport.call("MOUS_LOGINFMPTN", null, "siteId", "2", "siteUserId", "5550001").getString("code"));
	}

	@Test
	public void j03_qqSignIn() throws Exception {
		// 本机的 QQ 帐号首次登录: 绑定手机号后进入主界面
		AppHost h = AppHost.launch();
		h.run("tap rlLoginQQ", "wait 2");
		assertEquals("AppRegisterActivity", screen(h));
		h.run("type etTel 13900003332", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		assertEquals("MainActivity", screen(h));
		// Kept to show that the second QQ sign-in reaches the same user.
		Long first = MoUserService.getCurrentUserId();
		// 登出后再次启动, 再用 QQ 登录: 同一个用户, 直接进入主界面
		h.run("tap rlMore", "tap 切换账号", "wait 1");
		// A new launch after switching account starts from the login screen again.
		h = AppHost.launch();
		h.run("tap rlLoginQQ", "wait 3");
		assertEquals("MainActivity", screen(h));
		assertEquals(first, MoUserService.getCurrentUserId());
	}

	/** 在登录页点新浪微博, 授权网页授权后跳回回调地址(这里由测试代替网页) */
	private static void signInWithSina(AppHost h, String uid) {
		h.run("tap rlLoginSina", "wait 1");
		WebView web = (WebView) h.current().findViewById(R.id.web);
		// The test calls the web view client's shouldOverrideUrlLoading itself, with the redirect
		// URI and a fragment carrying access_token tk plus the uid, expires_in 3600, and the uid.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				SinaWeiboRequest.APP_REDIRECT_URI + "#access_token=tk" + uid + "&expires_in=3600&uid=" + uid);
		// Gives the app time to finish the partner sign-in.
		h.run("wait 3");
	}

	@Test
	public void j04_registerWithPhoneAndSmsCode() throws Exception {
		AppHost h = AppHost.launch();
		assertEquals("AppLoginActivity", screen(h));
		// tap 注册 opens registration; btnGetCode asks for the code that JobSupport.lastSmsCode then
		// returns.
		h.run("tap 注册", "type etTel 13900001111", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		assertEquals("MainActivity", screen(h));
	}

	@Test
	public void j04_emptyPhoneIsRefused() {
		AppHost h = AppHost.launch();
		String out = h.run("tap 注册", "tap btnRegister");
		// Registering with every field empty is stopped by the phone check first.
		assertTrue(out, out.contains("toast: 请输入手机号"));
	}

	@Test
	public void j05_resetForgottenPassword() throws Exception {
		JobSupport.registerUser("13900005555", "secret12");
		AppHost h = AppHost.launch();
		// The forgotten-password flow starts from the rlLoginQuan screen.
		h.run("tap rlLoginQuan", "tap 忘记密码", "type etPhone 13900005555", "tap btnGetCode", "wait 1");
		// A correct code alone is not enough: 验证 asks for the new password.
		String out = h.run("type etCode " + JobSupport.lastSmsCode(), "tap 验证");
		assertTrue(out, out.contains("toast: 请输入新密码"));
		out = h.run("type etPassword newpass55", "tap 验证", "wait 3");
		assertTrue(out, out.contains("toast: 新密码设置成功"));
		assertEquals("MainActivity", screen(h));
		// The backend now accepts the new password for this phone.
		assertEquals("fw.success", JobSupport.call("MOUS_LOGINFM", null, "userName", "13900005555", "password", "newpass55").getString("code"));
	}

	@Test
	public void j05_verifyPhoneNumber() throws Exception {
		// 没有手机号的帐号(按号码和密码登录), 在个人信息里验证手机
		String sn = JobSupport.call("MOUS_REGFM", null, "newPassword", "secret12").getJSONObject("MoUser").getString("sn");
		AppHost h = JobSupport.signIn(sn, "secret12");
		// 验证手机不设密码: 没有新密码框
		assertFalse(h.run("tap ivUserFace", "wait 1", "tap 手机", "show").contains("输入新密码"));
		h.run("type etPhone 13900005556", "tap btnGetCode", "wait 1");
		String out = h.run("type etCode " + JobSupport.lastSmsCode(), "tap 验证", "wait 2");
		assertTrue(out, out.contains("toast: 手机验证成功") && out.contains("screen: UserMyProfileActivity"));
		// After verification the phone works as a login name with the unchanged password.
		assertEquals("fw.success", JobSupport.call("MOUS_LOGINFM", null, "userName", "13900005556", "password", "secret12").getString("code"));
	}

	@Test
	public void j06_changePassword() throws Exception {
		JobSupport.registerUser("13900006666", "secret12");
		AppHost h = JobSupport.signIn("13900006666", "secret12");
		// abc is too short, so 修改 must be refused even though both entries match.
		h.run("tap ivUserFace", "wait 1", "tap 密码", "type etInput1 secret12", "type etInput2 abc", "type etInput3 abc");
		String out = h.run("tap 修改");
		assertTrue(out, out.contains("toast: 新密码须为6-20位数字或字母，且两次输入一致"));
		out = h.run("type etInput2 newpass66", "type etInput3 newpass66", "tap 修改", "wait 2");
		assertTrue(out, out.contains("toast: 亲，下次登录记得使用新密码哦!"));
		assertEquals("fw.success", JobSupport.call("MOUS_LOGINFM", null, "userName", "13900006666", "password", "newpass66").getString("code"));
	}

	@Test
	public void j07_logOut() throws Exception {
		JobSupport.registerUser("13900007777", "secret12");
		AppHost h = JobSupport.signIn("13900007777", "secret12");
		h.run("tap rlMore", "tap 切换账号", "wait 1");
		assertEquals("AppLoginQuanActivity", screen(h));
		// 再次启动: 上次是登出, 停在登录页
		assertEquals("AppLoginActivity", screen(AppHost.launch()));
	}

	@Test
	public void j07_passwordlessUserSetsPasswordFirst() throws Exception {
		// 绑定过新浪微博、没有设过密码的用户
		JobSupport.call("MOSM_SVS", null, "phone", "13900007778", "action", "0");
		// siteId 2 with siteUserId 5550002 and the phone code creates the bound user on the
		// backend.
		JobSupport.call("MOUS_LOGINFMPTN", null, "siteId", "2", "siteUserId", "5550002", "phoneNum", "13900007778", "verifyCode", JobSupport.lastSmsCode());
		AppHost h = AppHost.launch();
		signInWithSina(h, "5550002");
		// An update dialog may appear after sign-in; it is cancelled so the next taps reach the
		// main screen.
		if (h.run("show").contains("版本更新")) {
			h.run("tap 取消");
		}
		// Switching account first asks this user to set a password; 好的 opens
		// DialogEditTextActivity.
		String out = h.run("tap rlMore", "tap 切换账号", "tap 好的", "wait 1");
		assertTrue(out, out.contains("start DialogEditTextActivity"));
		out = h.run("type etInput1 first777", "type etInput2 first777", "tap 设置", "wait 2");
		assertTrue(out, out.contains("toast: 亲，下次登录记得使用新密码哦!"));
		// The newly set password now works for the bound phone.
		assertEquals("fw.success", JobSupport.call("MOUS_LOGINFM", null, "userName", "13900007778", "password", "first777").getString("code"));
	}

	@Test
	public void j08_switchShopAndCustomerMode() throws Exception {
		// 注册时选开魅店, 填名称、区域和类目后开店, 进入经理的主界面
		AppHost h = AppHost.launch();
		// llTypeUnit picks the shop account type before the phone steps.
		h.run("tap 注册", "tap llTypeUnit", "type etTel 13900008888", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 1");
		// Shop name, district and category are chosen on the next screen, and btnCreate opens the
		// shop.
		h.run("type etUnitName 小花店", "tap tvArea", "wait 1", "tap 海淀区", "tap tvCategory", "wait 1", "tap 甜品饮品", "tap btnCreate", "wait 3");
		assertTrue(h.run("show").contains("tvOwner AppCompatTextView \"经理\""));
		// Two scrolls bring the switch entry into view; customer mode shows 我的订单 and drops the
		// manager label.
		String out = h.run("scroll down", "scroll down", "tap 切换成顾客身份", "wait 3", "show");
		assertTrue(out, out.contains("screen: ChangeUserModeActivity") && out.contains("\"我的订单\"") && !out.contains("\"经理\""));
		// Switching back restores the shop name and the manager label.
		out = h.run("scroll down", "tap 切换成魅店身份", "wait 3", "show");
		assertTrue(out, out.contains("tvUnitName AppCompatTextView \"小花店\"") && out.contains("\"经理\""));
	}
}
