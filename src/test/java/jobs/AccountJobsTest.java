package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/**
 * 账号类任务(J01–J08), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class AccountJobsTest {

	@Test
	public void j02_signInWithPassword() throws Exception {
		JobSupport.registerUser("13900002222", "secret12");
		JobSupport.signIn("13900002222", "secret12");
	}

	@Test
	public void j04_registerWithPhoneAndSmsCode() throws Exception {
		AppHost h = AppHost.launch();
		assertEquals("AppLoginActivity", h.current().getClass().getSimpleName());
		h.run("tap 注册", "type etTel 13900001111", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		assertEquals("MainActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j04_emptyPhoneIsRefused() {
		AppHost h = AppHost.launch();
		String out = h.run("tap 注册", "tap btnRegister");
		assertTrue(out, out.contains("toast: 请输入手机号"));
	}
}
