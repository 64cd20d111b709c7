/*
 * Runs shop-management jobs end to end: each test first sets up accounts, shops, goods, orders or
 * clerks through JobSupport.call backend requests. It then signs in and drives the app with
 * AppHost.run command scripts, and checks both the collected output text and what the backend
 * stored. The fields token and customer are shared state: openShop and paidOrder fill them, and
 * order, status and lastPicture read them, so openShop must run before those helpers. Camera,
 * album and crop results come from outside the app, so the tests write image files and feed them
 * back.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihold.service.MoUserService;
import host.AppHost;

/**
 * 魅店管理类任务(J52–J62), 从应用的启动开始, 对着后台替身; 以经理(级别1)身份登录
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopManagementJobsTest {

	/** 本测试的店主(经理)和顾客的 token */
	private String token, customer;

	/** 群发界面的应用(teamMessage 打开) */
	private AppHost host;

	/** 注册一个用户并为他开一家店(如同他已走过 J52), 其 token 记在 token, 返回店的 id */
	private String openShop(String phone) throws Exception {
		// The new user's token goes into the field, where later helpers such as order, status and
		// lastPicture pick it up as the shop owner.
		token = JobSupport.registerUser(phone, "secret12");
		// The shop's id is read from the clerk record the call returns, because that record links
		// the new owner to the unit; name, category and area are fixed for every test.
		return JobSupport.call("MQUS_CUBU", token, "unitName", "小林花店", "categoryId", "103", "areaId", "110105")
				.getJSONObject("MqClerk").getString("unitId");
	}

	/** 从启动开始登录 */
	private static AppHost signIn(String phone) {
		// Every account in these tests is registered with the same password, so a phone number
		// alone identifies the login.
		return JobSupport.signIn(phone, "secret12");
	}

	/** 开店并以经理身份登录(无需别的准备时) */
	private AppHost manager(String phone) throws Exception {
		// The returned unit id is dropped here; tests that need it call openShop directly.
		openShop(phone);
		return signIn(phone);
	}

	/** 经理从启动开始做 commands, 应用以 message 拒绝 */
	private void refused(String phone, String message, String... commands) throws Exception {
		// The output is also the assertion message, so a failure prints the whole transcript of
		// the run.
		String out = manager(phone).run(commands);
		assertTrue(out, out.contains(message));
	}

	/** 顾客 buyer 在本店下一单(address 为 null 时到店消费), 返回订单 */
	private JSONObject order(String buyer, String tel, String address) throws Exception {
		// Each call adds another goods item, so callers that loop over order (as j57 does) leave
		// one new goods item per order.
		String goodsId = JobSupport.call("MQGD_UPDATE", token, "name", "玫瑰花束", "price", "99").getJSONObject("MqGoods").getString("id");
		// A null phone or address is sent as an empty string, and payType is always 2; an order
		// without an address is the in-store kind.
		return JobSupport.call("MQOD_AOBU", buyer, "goodsIds", goodsId, "qtys", "1", "tel", tel == null ? "" : tel,
				"address", address == null ? "" : address, "payType", "2").getJSONObject("MqOrder");
	}

	/** 新顾客(token 记在 customer)留下电话下一单, 测试代码替他付款(支付宝替身总是未付), 返回订单 */
	private JSONObject paidOrder(String phone, String address) throws Exception {
		// This overwrites customer, so only the buyer of the latest paidOrder can be used
		// afterwards.
		customer = JobSupport.registerUser(phone, "secret12");
		JSONObject o = order(customer, phone, address);
		// Reading the order again with clientPaySucceed set to 1 marks it paid on the buyer's
		// side; the returned object is still the snapshot taken before payment, so callers use
		// status() to see the new state.
		JobSupport.call("MQOD_GOD", customer, "orderId", o.getString("id"), "clientPaySucceed", "1");
		return o;
	}

	/** 后台存的订单状态 */
	private int status(JSONObject o) throws Exception {
		// The order is read with the owner's token, so this only works after openShop has set
		// token.
		return JobSupport.call("MQOD_GOD", token, "orderId", o.getString("id")).getJSONObject("MqOrder").getInt("status");
	}

	/** 从"我的"的订单入口(list)打开订单详情 */
	private static void openOrder(AppHost h, String list, JSONObject o) throws Exception {
		// The order is found in the list by its visible order number; the waits give each screen
		// time to load.
		h.run("tap " + list, "wait 2", "tap " + o.getString("orderNo"), "wait 2");
	}

	/** 写动态 → 选商品(本店还没有商品) → "添加商品" → 原生的商品编辑界面 */
	private AppHost goodsEditor(String phone) throws Exception {
		AppHost h = manager(phone);
		// btnHeaderRight3 opens the post writer, the first rlNoContent tap opens the goods picker,
		// and the second one hits its add-goods entry, which is present because the shop has no
		// goods yet.
		h.run("tap btnHeaderRight3", "wait 2", "tap rlNoContent", "wait 2", "tap rlNoContent", "wait 2");
		// Checking the screen here makes a wrong path fail at this point, not later inside a
		// test's own steps.
		assertEquals("UnitMgtGoodsEditActivity", screen(h));
		return h;
	}

	/** 优惠设置 → 添加: 填好各项, 派发数量 quantity, 点"确认添加", 返回输出 */
	private static String addCouponType(AppHost h, String quantity) {
		// Each btnOk after tapping a field accepts what the picker offers by default; only the
		// quantity varies, so j55 can send "0" through the same path.
		return h.run("scroll down", "tap 优惠设置", "wait 2", "tap btnHeaderRight1", "wait 1", "type etvTitle 立减券", "type etvContent 本店通用",
				"tap etvFaceValue", "tap btnOk", "tap etvStartTime", "tap btnOk", "tap etvEndTime", "tap btnOk",
				"type etvLimitAmount " + quantity, "scroll down", "tap 确认添加", "wait 2");
	}

	/**
	 * 在扫码界面点"相册", 把一张含 content 二维码的图片交回(相册在应用之外, 请求码 11), 返回其后的输出.
	 * 图片如同顾客手机屏幕的截图: 应用画的码(无留白)在白底上
	 */
	private static String scanFromAlbum(AppHost h, String content) throws Exception {
		return scanFromAlbum(h, QRCodeUtils.createQRCode(content, 300, true));
	}

	private static String scanFromAlbum(AppHost h, Bitmap code) throws Exception {
		// The image is 100 px larger in each dimension and the code is drawn at (50, 50), leaving
		// a 50 px white frame; for example a 300×300 code gives a 400×400 image. The frame matters
		// because the code is drawn without a border of its own.
		Bitmap shot = Bitmap.createBitmap(code.getWidth() + 100, code.getHeight() + 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(code, 50, 50, null);
		// The temp file is not deleted afterwards.
		File png = File.createTempFile("qrcode", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG keeps every pixel, so the decoder sees exactly what was drawn; the quality value
			// has no effect on PNG.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Tapping 相册 makes the scan screen wait for a result from outside the app, so it must come
		// before the result is delivered below.
		h.run("tap 相册");
		// The result is delivered with request code 11 and the file's Uri, just as if the picker
		// had returned it.
		shadowOf(h.current()).callOnActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The wait covers decoding and the backend call that follows; toasts raised during it end
		// up in the returned output.
		return h.run("wait 4");
	}

	/** 应用画的码能否被 ZXing 读回 */
	private static boolean readable(String content) throws Exception {
		// The code is drawn with the same arguments as in scanFromAlbum, so true here means the
		// album scan of that content can be decoded.
		return JobSupport.readQr(QRCodeUtils.createQRCode(content, 300, true)) != null;
	}

	/** 相机在应用之外: 测试代它把一张小照片写进应用给的文件 */
	private static void photo(File f) throws Exception {
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A blank 40×40 JPEG is enough because the flows only need a decodable image file, not
			// any particular content.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	private static String screen(AppHost h) {
		// Tests compare this simple activity class name with the screen they expect.
		return h.current().getClass().getSimpleName();
	}

	@Test
	public void j52_createMyShop() throws Exception {
		// The user is registered without a shop, so the shop is created through the app's own
		// form.
		JobSupport.registerUser("13700005201", "secret12");
		AppHost h = signIn("13700005201");
		// Area and category are picked by their visible labels, and the final wait lets creation
		// finish and return to the main screen.
		h.run("scroll down", "tap 开设魅店", "wait 1", "type etUnitName 小林花店", "tap tvArea", "wait 1", "tap 朝阳区", "tap tvCategory", "wait 1",
				"tap 甜品饮品", "tap btnCreate", "wait 4");
		assertEquals("MainActivity", screen(h));
		String out = h.run("show");
		// The quotes make the match exact, as show prints each view's text in double quotes.
		assertTrue(out, out.contains("\"小林花店\"") && out.contains("\"经理\""));
		// Logging in again with a null token returns the stored user, whose clerk level 1 confirms
		// the creator became manager.
		JSONObject me = JobSupport.call("MOUS_LOGINFM", null, "userName", "13700005201", "password", "secret12");
		assertEquals(1, me.getJSONObject("MoUser").getJSONObject("mqClerk").getInt("level"));
	}

	@Test
	public void j52_emptyShopNameIsRefused() throws Exception {
		JobSupport.registerUser("13700005202", "secret12");
		String out = signIn("13700005202").run("scroll down", "tap 开设魅店", "wait 1", "tap btnCreate");
		assertTrue(out, out.contains("toast: 亲、魅店名称还没输入哦！"));
	}

	@Test
	public void j53_editShopProfile() throws Exception {
		String unitId = openShop("13700005301");
		AppHost h = signIn("13700005301");
		// Two scrolls bring 关于我们 into view on the main screen before the name editor is opened.
		h.run("scroll down", "scroll down", "tap 关于我们", "wait 2", "tap 名称", "wait 1", "type etInput1 小林鲜花店", "tap btnHeaderRight1", "wait 2");
		assertEquals("UnitMyProfileActivity", screen(h));
		assertTrue(h.run("show").contains("\"小林鲜花店\""));
		// The name is checked in the backend too, so a screen that only updates locally would
		// fail.
		assertEquals("小林鲜花店", JobSupport.call("MQUS_GUP", token, "unitId", unitId).getJSONObject("MqUnit").getString("name"));
		// 换标志: 相机拍一张, 裁剪程序把给它的图片交回
		File f = File.createTempFile("logo", ".jpg");
		photo(f);
		// After choosing 拍照, the camera command hands over the prepared file and crop returns the
		// image; the upload then raises the success toast.
		String out = h.run("tap 标志", "tap 拍照", "camera " + f, "wait 1", "crop", "wait 3");
		assertTrue(out, out.contains("toast: 标志修改成功"));
		// A logo URL containing /oss/ shows that the uploaded image, not the old logo, was stored.
		assertTrue(JobSupport.call("MQUS_GUP", token, "unitId", unitId).getJSONObject("MqUnit").getString("logo").contains("/oss/"));
	}

	@Test
	public void j53_emptyNameIsRefused() throws Exception {
		// Nothing follows the field id in the type command, so the name is left empty when saving.
		refused("13700005302", "toast: 请输入店铺名", "scroll down", "scroll down", "tap 关于我们", "wait 2", "tap 名称", "wait 1", "type etInput1 ", "tap btnHeaderRight1");
	}

	@Test
	public void j54_takeGoodsOffSale() throws Exception {
		openShop("13700005401");
		// The goods item is created through the backend, so the goods list already holds exactly
		// one item.
		String goodsId = JobSupport.call("MQGD_UPDATE", token, "name", "玫瑰花束", "price", "99").getJSONObject("MqGoods").getString("id");
		AppHost h = signIn("13700005401");
		String out = h.run("scroll down", "scroll down", "tap 商品", "wait 2", "tap 玫瑰花束", "wait 1", "tap 下架", "wait 1");
		assertTrue(out, out.contains("toast: 下架成功"));
		// The test expects the stored status to become 6 after taking the item off sale.
		assertEquals(6, JobSupport.call("MQGD_GGD", token, "goodsId", goodsId).getJSONObject("MqGoods").getInt("status"));
		// Unlike the path in goodsEditor, 添加 from the goods list leads to a web page screen.
		h.run("tap 添加", "wait 1");
		assertEquals("AppWebPageActivity", screen(h));
	}

	@Test
	public void j54_newGoodsNeedsPicture() throws Exception {
		// Name and price are filled in and valid, so the missing picture is the only reason left
		// for refusal.
		String out = goodsEditor("13700005402").run("type etGoodsName 玫瑰花束", "type etGoodsPrice 99", "tap btnHeaderRight1");
		assertTrue(out, out.contains("toast: 请上传商品图片"));
	}

	@Test
	public void j54_addGoodsWithPicture() throws Exception {
		AppHost h = goodsEditor("13700005403");
		File f = File.createTempFile("goods", ".jpg");
		photo(f);
		// After the photo, "1/1 确定" confirms the single chosen picture, and scroll up returns to
		// the text fields before they are filled.
		String out = h.run("scroll down", "tap ivPic", "tap 拍照", "camera " + f, "wait 2", "tap 1/1 确定", "wait 2", "scroll up", "type etGoodsName 玫瑰花束", "type etGoodsPrice 99", "tap llToShop",
				"type etGoodsDescription 十一枝红玫瑰", "tap btnHeaderRight1", "wait 4");
		assertTrue(out, out.contains("toast: 添加商品成功"));
		// The shop had no goods before, so the first item of the managed list is the one just
		// added.
		JSONObject g = JobSupport.call("MQGD_GGL", token, "isManage", "1").getJSONArray("MqGoods").getJSONObject(0);
		assertEquals("十一枝红玫瑰", g.getString("description"));
		// Besides the uploaded picture path, the test expects the stored bp value to be 512.
		assertTrue(g.toString(), g.getString("picInfo").contains("/oss/") && g.getInt("bp") == 512);
		// Two backs leave the editor and the post writer; the goods list on the main screen should
		// then show the new item.
		out = h.run("back", "wait 1", "back", "wait 1", "scroll down", "scroll down", "tap 商品", "wait 2", "show");
		assertTrue(out, out.contains("\"玫瑰花束\""));
	}

	@Test
	public void j55_addCouponType() throws Exception {
		AppHost h = manager("13700005501");
		String out = addCouponType(h, "100");
		assertTrue(out, out.contains("toast: 微优惠券添加成功！"));
		assertEquals("UnitMgtCouponTypeListActivity", screen(h));
		// The shop had no coupon types before, so index 0 is the type just added.
		JSONArray types = JobSupport.call("MQCT_GCTLFM", token).getJSONArray("MqCouponType");
		assertEquals("本店通用", types.getJSONObject(0).getString("detail"));
	}

	@Test
	public void j55_zeroQuantityIsRefused() throws Exception {
		String out = addCouponType(manager("13700005502"), "0");
		assertTrue(out, out.contains("toast: 亲，优惠券派发数量不能为0哦！"));
	}

	@Test
	public void j56_redeemCustomerCoupon() throws Exception {
		openShop("13700005601");
		customer = JobSupport.registerUser("13700005602", "secret12");
		// The validity window reaches far back and far ahead, so the coupon is usable whenever the
		// test runs.
		JSONObject type = JobSupport.call("MQCT_ADD", token, "name", "立减券", "detail", "本店通用", "startTime", "2020-01-01 00:00:00",
				"endTime", "2099-12-31 23:59:59", "faceValue", "10.0", "limitAmount", "100").getJSONObject("MqCouponType");
		// 应用画码时带 utf-8 字符集(ECI), 这样画出的码 ZXing 自己有一部分读不出(ChecksumException), 故取一张读得出的券
		JSONObject coupon;
		String url;
		// Each pass claims one more coupon and builds the URL the app draws for it; the loop stops
		// at the first one ZXing can read back.
		do {
			coupon = JobSupport.call("MQCP_UGC", customer, "couponTypeId", type.getString("id")).getJSONObject("MqCoupon");
			url = IHooManager.getCouponUrl(type.getLong("unitId"), type.getLong("id"), coupon.getLong("id"), null,
					coupon.getLong("userId"), null, (byte) 1, "coupon_show");
		} while (!readable(url));
		// 顾客打开这张券(最新的在最前), 店员扫顾客屏幕上的码
		AppHost c = signIn("13700005602");
		// 无使用门槛 is tapped on the newest coupon, which is listed first, so the loop's last coupon
		// is the one opened.
		c.run("tap main_radio_home", "wait 1", "scroll down", "tap 我的优惠券", "wait 3", "tap 无使用门槛", "wait 3");
		// The code is taken from the pixels of the ivQr view, and the next line proves it is the
		// chosen coupon's URL.
		Bitmap code = JobSupport.picture(c, R.id.ivQr);
		assertEquals(url, JobSupport.readQr(code));
		// Logging out before the owner signs in keeps the customer's session from carrying over
		// into the owner's run.
		MoUserService.logout();
		AppHost h = signIn("13700005601");
		h.run("tap rlMore", "wait 1", "tap 扫一扫", "wait 1");
		// The captured bitmap is scanned, not a newly drawn code, so the check covers what the
		// customer's screen really shows.
		String out = scanFromAlbum(h, code);
		assertTrue(out, out.contains("toast: 使用成功"));
		// The coupon is read with the customer's token, and the test expects status 6 after use.
		assertEquals(6, JobSupport.call("MQCP_GCD", customer, "couponId", coupon.getString("id")).getJSONObject("MqCoupon").getInt("status"));
		// 同一张券再扫: 已用过, 拒绝
		out = h.run("tap rlMore", "wait 1", "tap 扫一扫", "wait 1") + scanFromAlbum(h, code);
		assertTrue(out, out.contains("toast: 该优惠券不可用"));
	}

	@Test
	public void j57_shipPaidOrder() throws Exception {
		openShop("13700005701");
		// With a delivery address the paid order appears under 待发货.
		JSONObject o = paidOrder("13700005702", "朝阳路1号");
		AppHost h = signIn("13700005701");
		openOrder(h, "待发货", o);
		h.run("tap btnOK", "wait 1", "tap 确认", "wait 2");
		// The title view is read directly to check the text shown after shipping.
		assertEquals("发货成功！", ((TextView) h.current().findViewById(R.id.tvOrderStatusTitle)).getText().toString());
		// The stored status is expected to be 4 once shipped.
		assertEquals(4, status(o));
	}

	@Test
	public void j57_completeByScanningRedeemCode() throws Exception {
		openShop("13700005705");
		// A null address gives an in-store order, which carries the qrCode used for redemption.
		JSONObject o = paidOrder("13700005706", null);
		String qrCode = JobSupport.call("MQOD_GOD", customer, "orderId", o.getString("id")).getJSONObject("MqOrder").getString("qrCode");
		// Each retry makes and pays a new order and replaces o, so the status check below uses the
		// order whose code was readable.
		while (!readable(qrCode)) { // 同 j56: 有的码 ZXing 读不出, 换一单
			o = order(customer, "13700005706", null);
			JobSupport.call("MQOD_GOD", customer, "orderId", o.getString("id"), "clientPaySucceed", "1");
			qrCode = JobSupport.call("MQOD_GOD", customer, "orderId", o.getString("id")).getJSONObject("MqOrder").getString("qrCode");
		}
		AppHost h = signIn("13700005705");
		openOrder(h, "订单管理", o);
		h.run("tap btnOK", "wait 1");
		assertEquals("QRCodeCaptureActivity", screen(h));
		// This overload draws the code again from the qrCode string, then show captures the screen
		// text and 确定 confirms completion.
		String out = scanFromAlbum(h, qrCode) + h.run("show", "tap 确定", "wait 2");
		assertTrue(out, out.contains("确认完成"));
		// The test expects status 7 after completion.
		assertEquals(7, status(o));
		// 扫码打开的是第二个详情; 退回订单管理, 第一个详情交回的订单已完成, 不用下拉刷新
		out = h.run("back", "wait 1", "back", "wait 2", "show");
		assertEquals("UnitMgtOrderListActivity", screen(h));
		// The first detail screen got the completed order back, so the list no longer offers the
		// scan-to-confirm action.
		assertFalse(out, out.contains("扫码确认消费"));
	}

	@Test
	public void j57_callingCustomerWithoutPhone() throws Exception {
		openShop("13700005703");
		// The phone is null, so the order is stored with an empty phone; it is not paid and
		// appears under 订单管理.
		JSONObject o = order(JobSupport.registerUser("13700005704", "secret12"), null, null);
		AppHost h = signIn("13700005703");
		openOrder(h, "订单管理", o);
		String out = h.run("tap btnCall");
		assertTrue(out, out.contains("toast: 竟没留电话，不诚恳！"));
	}

	@Test
	public void j58_withdrawFromShopAccount() throws Exception {
		openShop("13700005801");
		JSONObject o = paidOrder("13700005802", null);
		// 顾客确认消费, 钱款转入魅店账户
		JobSupport.call("MQOD_COS", customer, "orderId", o.getString("id"), "status", "6");
		AppHost h = signIn("13700005801");
		// Payout address, account name and amount are filled on separate input screens, each saved
		// with btnHeaderRight1 before 确认提现.
		h.run("tap 账户", "wait 2", "tap rlAccountAddress", "wait 1", "type etInput1 pay@example.com", "tap btnHeaderRight1", "wait 1",
				"tap rlAccountName", "wait 1", "type etInput1 林小", "tap btnHeaderRight1", "wait 1",
				"tap rlCash", "wait 1", "type etInput1 50", "tap btnHeaderRight1", "wait 1", "tap 确认提现", "wait 2");
		assertEquals("UserChatDetailActivity", screen(h));
		JSONObject acc = JobSupport.call("MQTA_GMUA", token).getJSONObject("MqUnitAccount");
		// The amount asked for, 50, is expected to be held as frozen in the shop account.
		assertEquals(50, acc.getInt("frozen"));
	}

	@Test
	public void j58_emptyAccountIsRefused() throws Exception {
		// Nothing has been entered on the account screen, so the first check, the payout account,
		// refuses the request.
		refused("13700005803", "toast: 请输入支付账户", "tap 账户", "wait 2", "tap 确认提现");
	}

	@Test
	public void j59_addClerkAndRaiseLevel() throws Exception {
		AppHost h = manager("13700005901");
		// 添加账号 creates one new clerk, leaving the manager and that clerk in the list.
		h.run("scroll down", "tap 店员", "wait 2", "tap 添加账号", "wait 2");
		JSONArray clerks = JobSupport.call("MQCS_GCL", token).getJSONArray("MqClerk");
		// The list order isn't fixed, so the clerk is whichever of the first two entries has level
		// 3.
		JSONObject clerk = clerks.getJSONObject(0).getInt("level") == 3 ? clerks.getJSONObject(0) : clerks.getJSONObject(1);
		String out = h.run("tap " + clerk.getJSONObject("moUser").getString("sn"), "wait 2", "tap 级别", "tap 主管", "wait 1");
		assertTrue(out, out.contains("toast: 权限变更，请员工重新登入后使用。"));
		// Choosing 主管 is expected to store level 2 for that clerk.
		assertEquals(2, JobSupport.call("MQCS_GCP", token, "clerkId", clerk.getString("id")).getJSONObject("MqClerk").getInt("level"));
	}

	@Test
	public void j59_managerLevelIsExplained() throws Exception {
		// The manager taps his own entry; show adds the screen text so the explanation can be
		// found in the output.
		refused("13700005902", "级别由经理设置", "scroll down", "tap 店员", "wait 2", "tap 经理", "wait 2", "tap 级别", "show");
	}

	@Test
	public void j60_messageColleague() throws Exception {
		openShop("13700006001");
		// The clerk is added through the backend, and its sn is fetched separately because the
		// colleague list is tapped by sn.
		JSONObject clerk = JobSupport.call("MQCS_ADDC", token).getJSONObject("MqClerk");
		String sn = JobSupport.call("MQCS_GCP", token, "clerkId", clerk.getString("id")).getJSONObject("MqClerk").getJSONObject("moUser").getString("sn");
		AppHost h = signIn("13700006001");
		// rl4 opens the colleague list, the first btnHeaderRight1 starts choosing, and the second
		// confirms the choice before the text is sent.
		h.run("scroll down", "scroll down", "tap rl4", "wait 2", "tap btnHeaderRight1", "wait 2", "tap " + sn, "tap btnHeaderRight1", "wait 1",
				"type etInput 今晚盘点", "tap btnSend", "wait 2");
		// The newest chat message comes first, so index 0 is the one just sent.
		JSONArray sent = JobSupport.call("MOCT_LSHT", token, "targetUserId", clerk.getString("userId")).getJSONArray("MoChatContent");
		assertEquals("今晚盘点", sent.getJSONObject(0).getString("text"));
	}

	/** 开店, 加两名店员, 经理登录后在"我的同事"→群发里选中两人, 返回两人的用户 id */
	private String[] teamMessage(String phone) throws Exception {
		openShop(phone);
		// users and sns are parallel: index i holds the same clerk in both.
		String[] users = new String[2], sns = new String[2];
		for (int i = 0; i < 2; i++) {
			JSONObject clerk = JobSupport.call("MQCS_ADDC", token).getJSONObject("MqClerk");
			users[i] = clerk.getString("userId");
			sns[i] = JobSupport.call("MQCS_GCP", token, "clerkId", clerk.getString("id")).getJSONObject("MqClerk").getJSONObject("moUser").getString("sn");
		}
		// The session is kept in host so the calling test can carry on in the group message
		// screen.
		host = signIn(phone);
		host.run("scroll down", "scroll down", "tap rl4", "wait 2", "tap btnHeaderRight1", "wait 2", "tap " + sns[0], "tap " + sns[1], "tap btnHeaderRight1", "wait 1");
		return users;
	}

	/** 发给 user 的最后一条消息的图片 */
	private String lastPicture(String user) throws Exception {
		// optString yields an empty string when there is no picture, so callers fail on their
		// assertion instead of an exception.
		return JobSupport.call("MOCT_LSHT", token, "targetUserId", user).getJSONArray("MoChatContent").getJSONObject(0).optString("picInfo");
	}

	@Test
	public void j60_photoToColleagues() throws Exception {
		String[] users = teamMessage("13700006002");
		File f = File.createTempFile("team", ".jpg");
		photo(f);
		// One photo taken in the group screen must reach every chosen colleague.
		host.run("tap btnCamera", "tap 拍照", "camera " + f, "wait 3");
		for (String user : users) {
			assertTrue(lastPicture(user), lastPicture(user).contains("/oss/"));
		}
	}

	@Test
	public void j60_stickerToColleagues() throws Exception {
		String[] users = teamMessage("13700006003");
		// The main activity is captured before sending so the test can check that the same
		// instance is shown again afterwards.
		Activity main = IHooActivity.mainActivity;
		// The sticker pack is downloaded first; tapping its picture sends it to both colleagues.
		host.run("tap btnCartoon", "wait 2", "tap 点击下载", "wait 2", "tap ivPic", "wait 2");
		// 发完回到原来那个主界面, 在"消息"上
		assertSame(main, host.current());
		assertEquals("menu_tabs_message", IHooActivity.mainActivity.getTabHost().getCurrentTabTag());
		for (String user : users) {
			assertTrue(lastPicture(user), lastPicture(user).endsWith("/files/sticker_red_circle.png"));
		}
	}

	@Test
	public void j61_teamPerformance() throws Exception {
		openShop("13700006101");
		// A clerk is added, and only the manager posts one status, so the list should show one
		// member with 1 post and one with 0.
		JobSupport.call("MQCS_ADDC", token);
		JobSupport.call("MOST_UPDATE", token, "text", "新茶到店");
		AppHost h = signIn("13700006101");
		h.run("scroll down", "tap 业绩", "wait 2");
		assertEquals("ClerkPerformanceListActivity", screen(h));
		String out = h.run("show");
		// Besides the two post counts, the output must show the 1st rank label and a customer
		// count of 0.
		assertTrue(out, out.contains("\"1st\"") && out.contains("客户 0") && out.contains("\"动态 1\"") && out.contains("\"动态 0\""));
	}

	@Test
	public void j62_shopCustomers() throws Exception {
		openShop("13700006201");
		// A single order is enough to make the buyer one of the shop's customers.
		order(JobSupport.registerUser("13700006202", "secret12"), "13700006202", null);
		// The buyer's sn is read by logging in, because the customer list shows sn.
		String sn = JobSupport.call("MOUS_LOGINFM", null, "userName", "13700006202", "password", "secret12").getJSONObject("MoUser").getString("sn");
		AppHost h = signIn("13700006201");
		String out = h.run("scroll down", "scroll down", "show");
		// The customer count on the main screen is expected to read 1.
		assertTrue(out, out.contains("tvText2 AppCompatTextView \"1\""));
		h.run("tap rl2", "wait 2");
		assertEquals("UnitCustomerListActivity", screen(h));
		assertTrue(h.run("show").contains("\"" + sn + "\""));
	}
}
