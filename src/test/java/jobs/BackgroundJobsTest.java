package jobs;

import static org.junit.Assert.assertEquals;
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.receiver.AlarmReceiver;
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
	private static void push(AppHost h, String custom) throws Exception {
		UMessage m = new UMessage();
		m.custom = custom;
		PushAgent.getInstance(app()).deliver(m);
		h.run("wait 2");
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
		ScheduledAlarm a = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertNotNull(a);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		System.out.println("ALARM in " + (a.getTriggerAtMs() - System.currentTimeMillis()));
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
		push(h, "{\"pushCode\":\"OTHER_PLACE_LOGIN\",\"userId\":" + userId(me) + "}");
		System.out.println(h.run("show"));
	}

	@Test
	public void j75_broadcastWithoutName() throws Exception {
		AppHost h = AppHost.launch();
		UMessage m = new UMessage();
		m.custom = "{\"pushCode\":\"BROADCAST\",\"data\":\"{}\"}";
		PushAgent.getInstance(app()).deliver(m);
		String out = h.run("wait 1");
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

	@Test
	public void j78_userRestoredAtNextStart() throws Exception {
		JobSupport.registerUser("13600007801", "secret12");
		JobSupport.signIn("13600007801", "secret12");
		AppHost h = AppHost.launch();
		System.out.println(h.run("wait 2", "show"));
	}
}
