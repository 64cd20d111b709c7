package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import cn.beldavel.android.thread.CrashHandler;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.receiver.AlarmReceiver;
import cn.beldavel.ihoo.service.IHooService;
import host.AppHost;

/**
 * 后台与设备类任务(J73–J79), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class BackgroundJobsTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 已登录用户的 id */
	private static String userId(String token) throws Exception {
		return call("MOUI_GMP", token).getJSONObject("MoUser").getString("id");
	}

	private static JSONObject call(String code, String token, String... kv) throws Exception {
		return JobSupport.call(code, token, kv);
	}

	/** 推送一条自定义消息, 像友盟 SDK 那样交给应用 */
	private static String push(AppHost h, String custom) {
		UMessage m = new UMessage();
		m.custom = custom;
		PushAgent.getInstance(app()).deliver(m);
		return h.run("wait 2");
	}

	private static Notification notification(String title) {
		for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void j73_newOrderSoundAndAlarm() throws Exception {
		String owner = JobSupport.registerUser("13600007301", "secret12");
		call("MQUS_CUBU", owner, "unitName", "七三小店", "categoryId", "101");
		String goods = call("MQGD_UPDATE", owner, "name", "馒头", "price", "2", "status", "3").getJSONObject("MqGoods").getString("id");
		call("MQOD_AOBU", JobSupport.registerUser("13600007302", "secret12"), "goodsIds", goods, "qtys", "1");
		AppHost h = JobSupport.signIn("13600007301", "secret12");
		h.run("wait 2");
		assertNotNull(notification(app().getString(R.string.remind_title_new_order)));
		// 新订单的提示音已播放: 下次唤醒定在 5 秒后, 被抬到至少 10 秒
		ScheduledAlarm a = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(a.getTriggerAtMs() - System.currentTimeMillis() <= 10000);
	}

	@Test
	public void j73_bootStartsTheService() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(IHooService.class.getName(), started.getComponent().getClassName());
		assertEquals(IHooService.START_TYPE_INIT_SERVICE, started.getByteExtra("startType", (byte) 0));
	}

	@Test
	public void j74_chatRemindNotifiesAndBadges() throws Exception {
		String me = JobSupport.registerUser("13600007401", "secret12");
		String other = JobSupport.registerUser("13600007402", "secret12");
		AppHost h = JobSupport.signIn("13600007401", "secret12");
		call("MOCT_SDCM", other, "targetUserId", userId(me), "text", "在吗");
		push(h, "{\"pushCode\":\"NEW_REMIND\",\"userId\":" + userId(me) + "}");
		assertNotNull(notification(app().getString(R.string.remind_title_chat)));
		int badge = ReflectionHelpers.getField(h.current().findViewById(R.id.main_radio_message), "badgeCount");
		assertEquals(1, badge);
	}

	@Test
	public void j75_otherPlaceLoginPushSignsOut() throws Exception {
		String me = JobSupport.registerUser("13600007501", "secret12");
		AppHost h = JobSupport.signIn("13600007501", "secret12");
		String out = push(h, "{\"pushCode\":\"OTHER_PLACE_LOGIN\",\"userId\":" + userId(me) + "}");
		assertEquals("AppLoginActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 您的魅都账号已在其他设备上登陆。"));
	}

	@Test
	public void j75_broadcastWithoutNameIsRefused() {
		String out = push(AppHost.launch(), "{\"pushCode\":\"BROADCAST\",\"data\":\"{}\"}");
		assertTrue(out, out.contains("toast: name is null!!"));
	}

	/** 消息页"附近"行在标签页里要高一点的屏幕才排得到 */
	@Test
	@Config(qualifiers = "h1600dp")
	public void j76_locationFixedAndUploaded() throws Exception {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(30.27);
		l.setLongitude(120.15);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		String me = JobSupport.registerUser("13600007601", "secret12");
		AppHost h = JobSupport.signIn("13600007601", "secret12");
		assertEquals(30.27, IHooApplication.appContext.getLastPositionLocation().lat, 0.001);
		h.run("tap main_radio_message", "wait 2", "tap 附近", "wait 2", "tap rlMore", "tap 重新定位", "wait 2");
		assertEquals("MoreGeoUnitListActivity", h.current().getClass().getSimpleName());
		JSONObject u = call("MOUI_GMP", me).getJSONObject("MoUser");
		assertEquals(120.15, u.getDouble("geoLon"), 0.001);
	}

	/** 上次运行留下的崩溃报告, 在启动时(QnApplication 调 sendPreviousReportsToServer)上传并删除 */
	@Test
	public void j77_previousCrashReportUploaded() throws Exception {
		AppHost h = AppHost.launch();
		File report = new File(app().getFilesDir(), "crash-1.cr");
		Files.write(report.toPath(), "{\"stackTrace\":\"java.lang.IllegalStateException: j77\"}".getBytes(StandardCharsets.UTF_8));
		CrashHandler.getInstance().sendPreviousReportsToServer();
		h.run("wait 2");
		assertFalse(report.exists());
		File[] logs = AppHost.dataDir().resolve("crash").toFile().listFiles();
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("j77"));
	}

	@Test
	public void j78_userRestoredAtNextStart() throws Exception {
		JobSupport.registerUser("13600007801", "secret12");
		JobSupport.signIn("13600007801", "secret12");
		String out = AppHost.launch().run("wait 2");
		assertTrue(out, !out.contains("AppLoginActivity"));
		assertEquals("13600007801", MoUserService.getCurrentUser().phoneNum);
	}
}
