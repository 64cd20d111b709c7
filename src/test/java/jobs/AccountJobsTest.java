package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/**
 * 账号类任务(J01–J08), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class AccountJobsTest {

	/** 后台替身"发出"的最后一条验证码 */
	static String lastSmsCode() throws Exception {
		List<String> lines = Files.readAllLines(AppHost.dataDir().resolve("sms.log"), StandardCharsets.UTF_8);
		String last = lines.get(lines.size() - 1);
		return last.substring(last.length() - 6);
	}

	@Test
	public void j04_registerWithPhoneAndSmsCode() throws Exception {
		AppHost h = AppHost.launch();
		assertEquals("AppLoginActivity", h.current().getClass().getSimpleName());
		h.run("tap 注册", "type etTel 13900001111", "tap btnGetCode", "wait 1");
		h.run("type etCode " + lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		assertEquals("MainActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j04_emptyPhoneIsRefused() {
		AppHost h = AppHost.launch();
		String out = h.run("tap 注册", "tap btnRegister");
		assertTrue(out, out.contains("toast: 请输入手机号"));
	}
}
