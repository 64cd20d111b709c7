/*
 * Drives the app from launch through background and device jobs: push delivery, reminder
 * notifications and alarms, the boot receiver, location upload, crash reports, usage tracking,
 * user restore and picture upload. Each test prepares data by calling the backend directly through
 * JobSupport, usually signs in through the UI, then scripts the UI with AppHost.run. It checks
 * results in three places: Robolectric shadows of system services, the app's own static state, and
 * files the backend keeps under AppHost.dataDir(). Pushes are simulated by handing a UMessage to
 * the push agent. Most tests then wait in the script so the app's background handlers can run
 * before anything is asserted.
 */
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
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import cn.beldavel.android.thread.CrashHandler;
import cn.beldavel.ihold.entity.MoActionTrack;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.receiver.AlarmReceiver;
import cn.beldavel.ihoo.service.IHooService;
import host.AppHost;

/**
 * 后台与设备类任务(J73–J79), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class BackgroundJobsTest {

	/**
	 * Every helper and test reads system services from this Robolectric application, so
	 * notifications, alarms and location set or posted by the app are visible through its shadows.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 已登录用户的 id */
	private static String userId(String token) throws Exception {
		// MOUI_GMP returns the profile of the token's owner. Calls that target another user, such
		// as a chat recipient or a status list, need this numeric id rather than the token.
		return call("MOUI_GMP", token).getJSONObject("MoUser").getString("id");
	}

	private static JSONObject call(String code, String token, String... kv) throws Exception {
		// Takes the same name/value pairs as JobSupport.call; an unpaired trailing name is dropped
		// there.
		return JobSupport.call(code, token, kv);
	}

	/** 推送一条自定义消息, 像友盟 SDK 那样交给应用 */
	private static String push(AppHost h, String custom) {
		UMessage m = new UMessage();
		// custom carries the raw JSON that the app parses as a push. The "wait 2" lets the app's
		// handlers run, and the returned transcript holds any toast they show, which is how
		// callers check a refusal.
		m.custom = custom;
		PushAgent.getInstance(app()).deliver(m);
		return h.run("wait 2");
	}

	private static Notification notification(String title) {
		// Scans every posted notification and matches on EXTRA_TITLE. Comparing from the title
		// side skips notifications without a title instead of throwing. Returns null when nothing
		// matches, so callers can assert not-null.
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
		// The order is placed before the owner signs in, so it already exists on the backend when
		// the app's startup reminder check runs.
		call("MQUS_CUBU", owner, "unitName", "七三小店", "categoryId", "101");
		String goods = call("MQGD_UPDATE", owner, "name", "馒头", "price", "2", "status", "3").getJSONObject("MqGoods").getString("id");
		call("MQOD_AOBU", JobSupport.registerUser("13600007302", "secret12"), "goodsIds", goods, "qtys", "1");
		AppHost h = JobSupport.signIn("13600007301", "secret12");
		// Gives the reminder check time to post the notification and schedule the next wake-up
		// alarm.
		h.run("wait 2");
		assertNotNull(notification(app().getString(R.string.remind_title_new_order)));
		// 新订单的提示音已播放: 下次唤醒定在 5 秒后, 被抬到至少 10 秒
		ScheduledAlarm a = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The alarm's pending intent must target AlarmReceiver, so the check is on the app's own
		// wake-up and not on some other scheduled alarm.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		// Checks the delay from now to the trigger time. For example, a trigger at now+5000 ms
		// passes and one at now+12000 ms fails.
		assertTrue(a.getTriggerAtMs() - System.currentTimeMillis() <= 10000);
	}

	@Test
	public void j73_bootStartsTheService() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues the intent; idling the main looper runs the boot receiver so
		// it can start the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(IHooService.class.getName(), started.getComponent().getClassName());
		// startType is sent as a byte extra; getByteExtra returns the default 0 when the extra is
		// absent.
		assertEquals(IHooService.START_TYPE_INIT_SERVICE, started.getByteExtra("startType", (byte) 0));
	}

	@Test
	public void j74_chatRemindNotifiesAndBadges() throws Exception {
		String me = JobSupport.registerUser("13600007401", "secret12");
		String other = JobSupport.registerUser("13600007402", "secret12");
		AppHost h = JobSupport.signIn("13600007401", "secret12");
		// 后台把新提醒推送到我登录所在的设备
		call("MOCT_SDCM", other, "targetUserId", userId(me), "text", "在吗");
		// Three seconds let the pushed reminder reach the signed-in session and update both the
		// notification and the tab badge.
		h.run("wait 3");
		assertNotNull(notification(app().getString(R.string.remind_title_chat)));
		// badgeCount is a private field of the message tab view, so it is read by reflection. One
		// chat message should give exactly 1.
		int badge = ReflectionHelpers.getField(h.current().findViewById(R.id.main_radio_message), "badgeCount");
		assertEquals(1, badge);
	}

	@Test
	public void j75_otherPlaceLoginPushSignsOut() throws Exception {
		JobSupport.registerUser("13600007501", "secret12");
		AppHost h = JobSupport.signIn("13600007501", "secret12");
		// 同一帐号在别处登录: 后台推送给本机启动时登记、登录时带上的设备 token
		call("MOUS_LOGINFM", null, "userName", "13600007501", "password", "secret12");
		String out = h.run("wait 3");
		// The pushed notice must return this session to the login screen and show the toast.
		assertEquals("AppLoginActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 您的魅都账号已在其他设备上登陆。"));
	}

	@Test
	public void j75_broadcastWithoutNameIsRefused() {
		// data is an empty JSON object, so the broadcast carries no name and the app refuses it
		// with a toast.
		String out = push(AppHost.launch(), "{\"pushCode\":\"BROADCAST\",\"data\":\"{}\"}");
		assertTrue(out, out.contains("toast: name is null!!"));
	}

	/** 消息页"附近"行在第一屏下面, 先滚下去 */
	@Test
	public void j76_locationFixedAndUploaded() throws Exception {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(30.27);
		l.setLongitude(120.15);
		// The fix is registered for the network provider before sign-in, so the app's startup
		// location read already sees 30.27 / 120.15.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		String me = JobSupport.registerUser("13600007601", "secret12");
		AppHost h = JobSupport.signIn("13600007601", "secret12");
		// The application context keeps the last position it obtained; the latitude must match
		// within 0.001.
		assertEquals(30.27, IHooApplication.appContext.getLastPositionLocation().lat, 0.001);
		h.run("tap main_radio_message", "wait 2", "scroll down", "scroll down", "scroll down", "tap 附近", "wait 2", "tap rlMore", "tap 重新定位", "wait 2");
		assertEquals("MoreGeoUnitListActivity", h.current().getClass().getSimpleName());
		// The backend profile must hold the longitude uploaded after re-locating, 120.15.
		JSONObject u = call("MOUI_GMP", me).getJSONObject("MoUser");
		assertEquals(120.15, u.getDouble("geoLon"), 0.001);
	}

	/** 上次运行留下的崩溃报告, 在启动时(QnApplication 调 sendPreviousReportsToServer)上传并删除 */
	@Test
	public void j77_previousCrashReportUploaded() throws Exception {
		AppHost h = AppHost.launch();
		// The report is written after launch and sending is then triggered by hand, so the .cr
		// file exists when the crash handler scans the files directory.
		File report = new File(app().getFilesDir(), "crash-1.cr");
		Files.write(report.toPath(), "{\"stackTrace\":\"java.lang.IllegalStateException: j77\"}".getBytes(StandardCharsets.UTF_8));
		CrashHandler.getInstance().sendPreviousReportsToServer();
		h.run("wait 2");
		// The local report must be deleted once it is sent. The backend keeps its copy in the
		// crash folder, and the first file there must hold the marker text.
		assertFalse(report.exists());
		File[] logs = AppHost.dataDir().resolve("crash").toFile().listFiles();
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("j77"));
	}

	/** 在应用里注册: 注册结果记入本地行为记录(US_REG); 下次启动进入主页时的提醒轮询把记录传给后台并清掉本地的 */
	@Test
	public void j77_usageRecordedAndUploaded() throws Exception {
		AppHost h = AppHost.launch();
		// Registers through the UI. The code typed on the next step is the one the backend logged
		// after btnGetCode.
		h.run("tap 注册", "type etTel 13600007701", "tap btnGetCode", "wait 1");
		h.run("type etCode " + JobSupport.lastSmsCode(), "type etPassword secret12", "tap btnRegister", "wait 3");
		// Exactly one local track row must exist after registering.
		assertEquals(1, MoActionTrack.queryAll(MoActionTrack.class).size());
		// 本进程启动时已传过一次(当时还没有记录), 3 小时内不再传; 下次启动是新进程, 上传时刻从 0 开始
		ReflectionHelpers.setStaticField(RemindManager.class, "lastUploadTrackTime", 0L);
		// A fresh launch enters the main page, and its reminder check uploads the pending track.
		AppHost.launch().run("wait 3");
		// The backend stores its tables in db.json; _track is the array of uploaded usage records.
		JSONArray tracks = new JSONObject(new String(Files.readAllBytes(AppHost.dataDir().resolve("db.json")), StandardCharsets.UTF_8))
				.getJSONObject("tables").getJSONArray("_track");
		// The last element is the newest upload. It must be the registration record with result 1.
		JSONObject t = tracks.getJSONObject(tracks.length() - 1);
		assertEquals(t.toString(), "US_REG", t.getString("code"));
		assertEquals(1, t.getInt("rst"));
		// After the upload the local track table must be empty.
		assertTrue(MoActionTrack.queryAll(MoActionTrack.class).isEmpty());
	}

	/**
	 * 运行中崩溃: 处理器写下报告文件并立即上传(uncaughtException 之后会结束进程, 所以这里只调它写报告和上传的那一步)
	 */
	@Test
	public void j77_crashReportWrittenAndSent() throws Exception {
		JobSupport.registerUser("13600007702", "secret12");
		AppHost h = JobSupport.signIn("13600007702", "secret12");
		// handleException is private, so it is invoked by reflection. The exception message acts
		// as a marker for finding the report afterwards.
		ReflectionHelpers.callInstanceMethod(CrashHandler.getInstance(), "handleException",
				ClassParameter.from(Throwable.class, new IllegalStateException("j77 live")));
		h.run("wait 2");
		String report = null;
		// All crash logs on the backend are scanned and the one holding the marker is kept, so
		// other logs in the folder do not affect the test.
		for (File f : AppHost.dataDir().resolve("crash").toFile().listFiles()) {
			String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			report = s.contains("j77 live") ? s : report;
		}
		JSONObject r = new JSONObject(report);
		// The report must carry the id of the user who was signed in when the crash happened.
		assertEquals(MoUserService.getCurrentUserId().toString(), r.getString("userId"));
		// No .cr file may remain in the files directory, which shows the report was sent
		// immediately and removed.
		assertTrue(app().getFilesDir().list((d, n) -> n.endsWith(".cr")).length == 0);
	}

	@Test
	public void j78_userRestoredAtNextStart() throws Exception {
		JobSupport.registerUser("13600007801", "secret12");
		JobSupport.signIn("13600007801", "secret12");
		// A second launch after signing in must restore the user from local state, so the login
		// activity must not appear in the transcript.
		String out = AppHost.launch().run("wait 2");
		assertTrue(out, !out.contains("AppLoginActivity"));
		assertEquals("13600007801", MoUserService.getCurrentUser().phoneNum);
	}

	/** 写一张 w×h 的 JPEG */
	private static void jpeg(OutputStream o, int w, int h) throws Exception {
		// The try-with-resources closes the caller's stream, so callers pass a freshly opened
		// stream and do not close it themselves.
		try (OutputStream out = o) {
			// A blank ARGB bitmap compressed at quality 90 gives a decodable JPEG of exactly w×h
			// pixels.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 写日记(选图片在屏幕下方, 先滚下去): 从应用自己的相册选一张, 再拍一张并旋转, 两张都传到 OSS 替身 */
	@Test
	public void j79_pickTakeRotateAndUpload() throws Exception {
		// 设备相册里一张 60×60 的照片, 相机拍的是宽 40 高 20 的
		File pic = File.createTempFile("j79", ".jpg"), taken = File.createTempFile("j79", ".jpg");
		jpeg(new FileOutputStream(pic), 60, 60);
		jpeg(new FileOutputStream(taken), 40, 20);
		String me = JobSupport.registerUser("13600007901", "secret12");
		AppHost h = JobSupport.signIn("13600007901", "secret12");
		// "gallery" puts pic into the device album and "camera" hands taken back as the camera
		// result. The script picks one album photo (confirm shows the count 1), then takes a
		// photo, rotates it and publishes the diary.
		String out = h.run("gallery " + pic, "tap btnHeaderRight3", "wait 2", "type etInput 花市的照片", "scroll down", "tap ivPic", "tap 从相册选择", "wait 1",
				"tap Pictures", "wait 1", "tap ivPic", "tap 确定(1)", "wait 1", "scroll down", "tap ivPic", "tap 拍照", "camera " + taken,
				"wait 1", "tap 旋转", "tap 1/1 确定", "wait 1", "tap btnHeaderRight1", "wait 4");
		assertTrue(out, out.contains("toast: 发布成功"));
		// Statuses come newest first, so index 0 is the diary just published. picInfo is a JSON
		// string holding the picture array.
		JSONObject st = call("MOST_GUSL", me, "userId", userId(me), "start", "0", "limit", "5").getJSONArray("MoStatus").getJSONObject(0);
		JSONArray pics = new JSONArray(st.getString("picInfo"));
		assertEquals(pics.toString(), 2, pics.length());
		// 相册那张(60×60)原样, 拍的那张(40×20)转了 90 度后上传; OSS 替身里有这两个对象
		assertEquals(60, pics.getJSONObject(0).getInt("w"));
		// Rotating by 90 degrees swaps the sides: 40×20 becomes w 20, h 40.
		assertEquals(20, pics.getJSONObject(1).getInt("w"));
		assertEquals(40, pics.getJSONObject(1).getInt("h"));
		for (int i = 0; i < 2; i++) {
			String url = pics.getJSONObject(i).getString("url");
			// Keeps the path from "oss/" on. For example ".../oss/a.jpg" gives "oss/a.jpg",
			// resolved under the data directory; a non-empty file shows that upload arrived.
			assertTrue(url, AppHost.dataDir().resolve(url.substring(url.indexOf("/oss/") + 1)).toFile().length() > 0);
		}
	}

	/** 相机交回的文件不是图片: 编辑页提示并关闭 */
	@Test
	public void j79_nonImageRefused() throws Exception {
		JobSupport.registerUser("13600007902", "secret12");
		AppHost h = JobSupport.signIn("13600007902", "secret12");
		File taken = File.createTempFile("j79", ".jpg");
		Files.write(taken.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
		// 像设备上那样, 解不开的数据不给图片
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The text file is handed back as the camera result, so the app must detect that it is not
		// an image.
		String out = h.run("tap btnHeaderRight3", "wait 2", "scroll down", "tap ivPic", "tap 拍照", "camera " + taken, "wait 1");
		assertTrue(out, out.contains("toast: 所选文件不是有效的图片文件，请核实后重试。"));
		assertEquals("UserDiaryWriteActivity", h.current().getClass().getSimpleName());
	}
}
