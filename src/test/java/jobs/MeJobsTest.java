/*
 * Runs end-to-end tasks from the "Me" area inside the AppHost runner. Each test registers its own
 * user against the backend stub through JobSupport and signs in. It then drives the UI with
 * AppHost.run scripts, and the assertions search the transcript those scripts return (toasts,
 * "show" dumps, intents leaving the app). Backend state is checked directly with JobSupport.call,
 * and web pages are exercised by calling the page's QuanApp bridge object reflectively through
 * Robolectric's WebView shadow. Pictures for the camera, crop and gallery steps come from
 * picture().
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UserMyAlbumListActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import host.AppHost;

/**
 * "我的"里的工具类任务(J41–J51), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class MeJobsTest {

	/**
	 * Names the screen by the simple class name of the activity AppHost currently holds, which the
	 * tests compare with activity class names.
	 */
	private static String screen(AppHost h) {
		return h.current().getClass().getSimpleName();
	}

	@Test
	public void j41_createTagForDiary() throws Exception {
		JobSupport.registerUser("13900150041", "secret12");
		AppHost h = JobSupport.signIn("13900150041", "secret12");
		// The tag here is twelve characters, three repeats of a four-character word, so the next
		// add is refused with the over-length toast; this run's own transcript is discarded.
		h.run("tap btnHeaderRight3", "tap rlAddTag", "type etInput 麻辣香锅麻辣香锅麻辣香锅", "tap btnSearch", "wait 1");
		String out = h.run("tap rlAddTag");
		assertTrue(out, out.contains("toast: 标签字符数过长，应小于10个字符"));
		// A two-character tag passes the length check, and adding it returns to the diary editor,
		// where it shows as the selected tag in the flow layout.
		h.run("type etInput 火锅", "tap btnSearch", "wait 1", "tap rlAddTag", "wait 1");
		out = h.run("show");
		assertEquals("UserDiaryWriteActivity", screen(h));
		assertTrue(out, out.contains("tfLayout TagFlowLayout\n        - RelativeLayout *\n          tvTagName AppCompatTextView \"火锅\""));
	}

	@Test
	public void j42_webPageAndItsBridge() throws Exception {
		JobSupport.registerUser("13900150042", "secret12");
		AppHost h = JobSupport.signIn("13900150042", "secret12");
		String out = h.run("tap ivUserFace", "wait 1", "tap 身价", "wait 1", "show");
		assertEquals("AppWebPageActivity", screen(h));
		assertTrue(out, out.contains("\"身价规则\""));
		WebView web = (WebView) h.current().findViewById(R.id.web);
		// Robolectric's WebView shadow records the last URL loaded, so the page is identified by
		// the MCUS_WIPIA code in its address.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("MCUS_WIPIA"));
		// 网页的脚本经 QuanApp 打开富文本编辑, 编辑结果以通知回到网页的回调
		Object bridge = shadowOf(web).getJavascriptInterface("QuanApp");
		// The bridge is only known as Object here, so both calls go through reflection;
		// registering first gives the editor's result a callback name to be delivered to.
		bridge.getClass().getMethod("registerNotification", String.class, String.class).invoke(bridge, "quan.bc.rich_text_editor", "onIntro");
		bridge.getClass().getMethod("gotoUri", String.class).invoke(bridge, "iquan://rich_text_editor?isWeb=1&text=你好");
		// The editor opens prefilled with the text from the URI, which the next assertion reads
		// from this transcript, before new text is typed and confirmed.
		out = h.run("wait 1", "show", "type editorFragment 春茶上新", "tap 确定", "wait 1");
		assertTrue(out, out.contains("editorFragment EditText \"你好\""));
		assertEquals("AppWebPageActivity", screen(h));
		// The callback URL arrives URL-encoded twice, so it is decoded twice; the result is a
		// javascript: call to onIntro carrying the edited text as one html item.
		String js = URLDecoder.decode(URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), "UTF-8"), "UTF-8");
		assertEquals("javascript:onIntro('{\"items\":[{\"type\":\"html\",\"data\":\"春茶上新\"}]}');", js);
	}

	@Test
	public void j43_editNickname() throws Exception {
		String token = JobSupport.registerUser("13900150043", "secret12");
		AppHost h = JobSupport.signIn("13900150043", "secret12");
		String out = h.run("tap ivUserFace", "wait 1", "scroll down", "tap 昵称", "type etInput1 小明同学", "tap btnHeaderRight1", "wait 1");
		assertTrue(out, out.contains("toast: 修改成功!"));
		// The profile is fetched from the stub so the change is checked at its source, not only
		// through the toast.
		assertEquals("小明同学", JobSupport.call("MOUI_GMP", token).getJSONObject("MoUser").getString("nickName"));
		// Submitting again without typing anything new ends with the duplicate-name toast.
		out = h.run("tap 昵称", "tap btnHeaderRight1");
		assertTrue(out, out.contains("toast: 昵称重复！"));
	}

	@Test
	public void j43_uploadFace() throws Exception {
		String token = JobSupport.registerUser("13900150143", "secret12");
		AppHost h = JobSupport.signIn("13900150143", "secret12");
		// 相机拍一张, 裁剪程序把给它的图片交回
		String out = h.run("tap ivUserFace", "wait 1", "tap 头像", "tap 拍照", "camera " + picture(null), "wait 1", "crop", "wait 3");
		assertTrue(out, out.contains("toast: 头像上传成功"));
		// Only the presence of a face field is checked, since the stored value depends on the
		// upload.
		assertTrue(JobSupport.call("MOUI_GMP", token).getJSONObject("MoUser").has("face"));
	}

	@Test
	public void j44_shareMyCard() throws Exception {
		JobSupport.registerUser("13900150044", "secret12");
		AppHost h = JobSupport.signIn("13900150044", "secret12");
		String out = h.run("tap rlUserInfo", "wait 1", "tap btnPublish", "show");
		assertEquals("ShareUserActivity", screen(h));
		assertTrue(out, out.contains("\"推广我自己\""));
		// The QR image view must hold a drawable, showing the card's code was generated.
		assertTrue(h.current().<android.widget.ImageView>findViewById(R.id.ivQR).getDrawable() != null);
		// Each of the five share targets must be listed by its title in the dump.
		for (String way : new String[] { "朋友圈", "微信好友", "新浪微博", "QQ空间", "QQ" }) {
			assertTrue(out, out.contains("tvTitle AppCompatTextView \"" + way + "\""));
		}
	}

	@Test
	public void j45_walletRefusesMoreThanBalance() throws Exception {
		JobSupport.registerUser("13900150045", "secret12");
		AppHost h = JobSupport.signIn("13900150045", "secret12");
		// A new account has a zero balance and no payout account, so confirming first asks for the
		// account.
		String out = h.run("tap 账户", "wait 1", "tap 确认提现", "show");
		assertTrue(out, out.contains("tvBalance AppCompatTextView \"¥ 0.0\""));
		assertTrue(out, out.contains("toast: 请输入支付账户"));
		// After filling in account, name and an amount of 20, the request is refused because 20
		// exceeds the zero balance.
		out = h.run("tap rlAccountAddress", "type etInput1 alipay@x.cn", "tap btnHeaderRight1", "tap rlAccountName", "type etInput1 张三", "tap btnHeaderRight1",
				"tap rlCash", "type etInput1 20", "tap btnHeaderRight1", "tap 确认提现");
		assertTrue(out, out.contains("toast: 请输入小于账户余额的整数金额"));
	}

	@Test
	public void j45_withdrawRefundedMoney() throws Exception {
		String shop = JobSupport.registerUser("13900150145", "secret12");
		// The seller's shop and a goods item priced 30 are created through backend calls; the
		// buyer then orders one unit of it.
		JobSupport.call("MQUS_CUBU", shop, "unitName", "小馆", "areaId", "440106", "categoryId", "101");
		String goodsId = JobSupport.call("MQGD_UPDATE", shop, "name", "套餐", "price", "30").getJSONObject("MqGoods").getString("id");
		String token = JobSupport.registerUser("13900150146", "secret12");
		String orderId = JobSupport.call("MQOD_AOBU", token, "goodsIds", goodsId, "qtys", "1").getJSONObject("MqOrder").getString("id");
		// 付款只由测试代码完成(支付宝替身总是未付), 然后魅店关闭订单, 货款退回买家账户
		JobSupport.call("MQOD_GOD", token, "orderId", orderId, "clientPaySucceed", "1");
		JobSupport.call("MQOD_CLOD", shop, "orderId", orderId);
		AppHost h = JobSupport.signIn("13900150146", "secret12");
		String out = h.run("tap 账户", "wait 1", "show", "tap rlAccountAddress", "type etInput1 alipay@x.cn", "tap btnHeaderRight1", "tap rlAccountName",
				"type etInput1 张三", "tap btnHeaderRight1", "tap rlCash", "type etInput1 20", "tap btnHeaderRight1", "tap 确认提现", "wait 2");
		// The refunded 30 shows as the balance, and the withdrawal of 20 moves that amount into
		// frozen, checked in the stub's account record.
		assertTrue(out, out.contains("tvBalance AppCompatTextView \"¥ 30.0\""));
		assertEquals(20.0, JobSupport.call("MOUA_GMUA", token).getJSONObject("MoUserAccount").getDouble("frozen"), 0);
		// 提现申请提交后转到小助手的聊天
		assertEquals("UserChatDetailActivity", screen(h));
		assertTrue(out, !out.contains("toast: 用户不存在"));
		// Leaving the chat and reopening the account details lists the withdrawal as a -20.0
		// entry.
		out = h.run("back", "tap 账户", "wait 1", "tap 明细", "wait 2", "show");
		assertTrue(out, out.contains("tvAmount AppCompatTextView \"-20.0\""));
	}

	@Test
	public void j46_pointsHelpFromMyCustomers() throws Exception {
		String token = JobSupport.registerUser("13900150046", "secret12");
		// The user gets a shop first; three scrolls then bring the customer entry into view.
		JobSupport.call("MQUS_CUBU", token, "unitName", "小馆", "areaId", "440106", "categoryId", "101");
		AppHost h = JobSupport.signIn("13900150046", "secret12");
		String out = h.run("scroll down", "scroll down", "scroll down", "tap 我的客户", "wait 1", "tap tvSpread", "wait 1", "show");
		assertEquals("UserGetPointsActivity", screen(h));
		assertTrue(out, out.contains("\"积分说明\""));
	}

	@Test
	public void j47_myAlbums() throws Exception {
		JobSupport.registerUser("13900150047", "secret12");
		AppHost h = JobSupport.signIn("13900150047", "secret12");
		// ✗ 界面上没有入口("我的"菜单代码 ITEM_TYPE_MY_ALBUM 未放置): 按 DialogUtils.showMyAlbumList 的方式打开
		h.current().startActivity(new Intent(h.current(), UserMyAlbumListActivity.class));
		// The empty-list prompt creates the first album, named through the input dialog.
		String out = h.run("wait 1", "tap 还无相册，新建相册", "type etInput1 旅行", "tap btnHeaderRight1", "wait 1", "show");
		assertTrue(out, out.contains("\"旅行\""));
		// Inside the new album, a camera picture is confirmed with btnOk and uploaded.
		out = h.run("tap 旅行", "wait 1", "tap btnHeaderRight1", "tap 拍照", "camera " + picture(null), "wait 1", "tap btnOk", "wait 2");
		assertTrue(out, out.contains("toast: 添加照片成功！"));
	}

	@Test
	public void j48_feedback() throws Exception {
		JobSupport.registerUser("13900150048", "secret12");
		AppHost h = JobSupport.signIn("13900150048", "secret12");
		// Submitting the empty form is refused before any text is sent.
		String out = h.run("tap rlMore", "tap 意见反馈", "tap btnHeaderRight1");
		assertTrue(out, out.contains("toast: 您还没有输入自己的意见"));
		out = h.run("type etvFeedBack 希望多一些附近的店", "tap btnHeaderRight1", "wait 1");
		assertTrue(out, out.contains("toast: 谢谢亲的意见，我们会加油的。"));
		// A successful submit closes the feedback screen and returns to the main activity.
		assertEquals("MainActivity", screen(h));
	}

	@Test
	public void j49_checkVersion() throws Exception {
		JobSupport.registerUser("13900150049", "secret12");
		AppHost h = JobSupport.signIn("13900150049", "secret12");
		// This first check sees the installed version as 3.1.8, so it must run before versionCode
		// is lowered below.
		String out = h.run("tap rlMore", "tap 关于", "show", "tap 检查新版本", "wait 1");
		assertTrue(out, out.contains("tvVersion AppCompatTextView \"魅都MCity 3.1.8\""));
		assertTrue(out, out.contains("toast: 当前版本 3.1.8 已是最新版本"));
		// 手机上装的是更早的版本(版本号 0): 后台替身存的 1.0 比它新, 提示升级, 从替身的 /files/ 下载后交给安装器
		Files.write(AppHost.dataDir().resolve("files/app.apk"), new byte[4096]);
		// Robolectric's package manager shadow exposes the mutable PackageInfo, so the installed
		// version code is changed in place.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		out = h.run("tap 检查新版本", "wait 1", "show", "tap 确定", "wait 2");
		// The transcript must show the update dialog and an intent carrying the APK MIME type,
		// which is how the downloaded file reaches the installer.
		assertTrue(out, out.contains("发现新版本 1.0") && out.contains("application/vnd.android.package-archive"));
	}

	@Test
	public void j50_scanCardFromAlbum() throws Exception {
		String tokA = JobSupport.registerUser("13900150050", "secret12");
		// User A's numeric id is read from the stub so it can be encoded into the QR and compared
		// after the scan.
		long idA = JobSupport.call("MOUI_GMP", tokA).getJSONObject("MoUser").getLong("id");
		JobSupport.registerUser("13900150051", "secret12");
		AppHost h = JobSupport.signIn("13900150051", "secret12");
		// The picture carries a QR of A's user-card link, built with the app's own
		// IHooManager.getQuanUrl, and is fed in through the gallery pick path.
		String out = h.run("tap rlMore", "tap 扫一扫", "tap 相册", "pick " + picture(IHooManager.getQuanUrl(null, null, idA, null, (byte) 2, "user_card", null, null)),
				"wait 2", "show");
		assertEquals("UserHomeActivity", screen(h));
		// The opened profile is A's, shown by the userId extra equal to idA.
		assertEquals(idA, h.current().getIntent().getLongExtra("userId", 0));
	}

	@Test
	public void j50_pictureWithoutQr() throws Exception {
		JobSupport.registerUser("13900150052", "secret12");
		AppHost h = JobSupport.signIn("13900150052", "secret12");
		// A plain white picture with no QR ends with the not-recognized toast.
		String out = h.run("tap rlMore", "tap 扫一扫", "tap 相册", "pick " + picture(null), "wait 1");
		assertTrue(out, out.contains("toast: 没有识别到二维码信息"));
	}

	@Test
	public void j51_shareFromWebPageWithoutWeChat() throws Exception {
		JobSupport.registerUser("13900150053", "secret12");
		AppHost h = JobSupport.signIn("13900150053", "secret12");
		h.run("tap ivUserFace", "wait 1", "tap 身价", "wait 1");
		WebView web = (WebView) h.current().findViewById(R.id.web);
		Object bridge = shadowOf(web).getJavascriptInterface("QuanApp");
		// toShare is called reflectively with six strings, the last three empty.
		bridge.getClass().getMethod("toShare", String.class, String.class, String.class, String.class, String.class, String.class)
				.invoke(bridge, "身价规则", "看看我的身价", "https://web.shop.example/s/MCUS_WIPIA", "", "", "");
		// Picking the first chat target with its client missing shows a toast and falls back to
		// the system chooser, which the transcript reports as an intent leaving the app.
		String out = h.run("wait 1", "tap 微信好友");
		assertTrue(out, out.contains("toast: 未安装微信客户端，请尝试其他方式分享。"));
		assertTrue(out, out.contains("outside the app: Intent { act=android.intent.action.CHOOSER"));
		// QQ 也没装: 它的错误回调以 onShareCompleted(false) 交给网页
		bridge.getClass().getMethod("toShare", String.class, String.class, String.class, String.class, String.class, String.class)
				.invoke(bridge, "身价规则", "看看我的身价", "https://web.shop.example/s/MCUS_WIPIA", "", "", "");
		h.run("wait 1", "tap QQ", "wait 1");
		// The failure reaches the page as the last URL loaded into the WebView.
		assertEquals("javascript:onShareCompleted(false);", shadowOf(web).getLastLoadedUrl());
	}

	/** 400x400 的白底 PNG, text 不为 null 时中间是它的二维码(用应用自己的 QRCodeUtils 生成) */
	private static File picture(String text) throws Exception {
		// A 300x300 QR drawn at (50, 50) leaves a 50-pixel white border on every side of the
		// 400x400 canvas.
		Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		c.drawColor(Color.WHITE);
		if (text != null) {
			c.drawBitmap(QRCodeUtils.createQRCode(text, 300, true), 50, 50, null);
		}
		// Each call writes a new temporary PNG at full quality; its path is what the camera and
		// pick steps receive.
		File f = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
