/*
 * Runs shop, cart and order tasks against the backend stub, with one owner account, its shop and
 * its goods set up once in static state shared by every test in the class. shop() builds that
 * fixture lazily, openShop() adds a new customer and walks the home page to the shop, and
 * service() adds a booking item on demand. The static token holds whichever customer a test stored
 * there last, and the cart() and order() helpers read backend state through it, so they apply only
 * to the test that set it. Where a step happens in a web page, the test stands in for the page by
 * placing orders and calling the QuanApp bridge reflectively.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.beldavel.android.util.ImageUtils;
import host.AppHost;

/**
 * 魅店、商品、购物车与订单类任务(J16–J22), 从应用的启动开始, 对着后台替身.
 * 魅店与商品由另一个用户(店主)经后台调用建好; 首页的魅店行在商品行下面, 先往下滚.
 */
@RunWith(AppHost.Runner.class)
public class ShopJobsTest {

	/**
	 * Shared across all tests in the class; ownerToken doubles as the flag that the shop fixture
	 * already exists.
	 */
	static String ownerToken, token;
	/**
	 * unitId and goodsId come from the fixture; service stays 0 until service() creates the
	 * booking item.
	 */
	static long unitId, goodsId, service;

	/** 店主建店(美食类)并上架一件商品, 每个测试类一次 */
	static void shop() throws Exception {
		// The guard makes the fixture build only once, whichever test runs first, since JUnit
		// fixes no test order.
		if (ownerToken != null) {
			return;
		}
		ownerToken = JobSupport.registerUser("13911110001", "secret12");
		// The coordinates stored here are what the nearby-shops list in j17 measures from.
		JSONObject c = JobSupport.call("MQUS_CUBU", ownerToken, "unitName", "小林面馆", "address", "中山路1号", "categoryId", "1", "areaId", "13",
				"lat", "23.1300", "lon", "113.3300");
		unitId = c.getJSONObject("MqClerk").getLong("unitId");
		// Price 18 is the base for the totals asserted later: ¥ 54.00 for three and ¥ 36 for two.
		goodsId = JobSupport.call("MQGD_UPDATE", ownerToken, "name", "牛肉面", "price", "18").getJSONObject("MqGoods").getLong("id");
	}

	/** 顾客注册、登录, 从首页的魅店行进入魅店首页 */
	static AppHost openShop(String phone) throws Exception {
		shop();
		// token is overwritten with this customer's token, the one cart() and order() read.
		token = JobSupport.registerUser(phone, "secret12");
		AppHost h = JobSupport.signIn(phone, "secret12");
		toShopRow(h);
		assertEquals("UnitHomeActivity", h.current().getClass().getSimpleName());
		return h;
	}

	/** 首页往下翻, 直到魅店行出现在屏幕上就点它(首页上方的内容随各测试留下的数据变高) */
	static String toShopRow(AppHost h) {
		// The address is tapped before any scrolling in case the shop row is already on screen.
		String out = h.run("tap 首页", "wait 3", "tap 中山路1号", "wait 3");
		// Up to four more scroll-and-tap rounds, stopping as soon as the current activity is no
		// longer MainActivity; all round transcripts are joined so callers can search them.
		for (int i = 0; i < 4 && h.current().getClass().getSimpleName().equals("MainActivity"); i++) {
			out += h.run("scroll down", "tap 中山路1号", "wait 3");
		}
		return out;
	}

	@Test
	public void j16_followCallAndShareShop() throws Exception {
		AppHost h = openShop("13911110002");
		// The first tap follows the shop.
		String out = h.run("tap btnFavorite", "wait 2");
		assertTrue(out, out.contains("toast: 关注成功"));
		// The second tap unfollows; the phone row offers the owner's number, whose tap starts a
		// dial intent, and share lists its targets.
		out = h.run("tap btnFavorite", "wait 2", "tap rlPhone", "wait 2", "tap 电话  13911110001", "tap rlShare", "wait 1", "show");
		assertTrue(out, out.contains("toast: 已取消关注") && out.contains("act=android.intent.action.DIAL") && out.contains("微信好友"));
	}

	@Test
	public void j16_ownShopCannotBeFollowed() throws Exception {
		shop();
		AppHost h = JobSupport.signIn("13911110001", "secret12");
		// The owner reaches the shop the same way, and following their own shop is refused.
		String out = toShopRow(h) + h.run("tap btnFavorite");
		assertTrue(out, out.contains("toast: 自家魅店不能关注！"));
	}

	@Test
	public void j17_shopProfileAndBusinessCard() throws Exception {
		shop();
		// 名片在店主"我的"的快捷栏里; 资料页从魅店首页的店名进入
		AppHost h = JobSupport.signIn("13911110001", "secret12");
		// The owner saves the business card from the quick bar, goes back, then opens the shop
		// profile through the header.
		String out = h.run("scroll down", "scroll down", "tap 魅店名片", "wait 2", "tap rlSave", "back") + toShopRow(h)
				+ h.run("tap llCenterHeaderBar", "wait 2", "show", "tap 电话");
		assertEquals("UnitProfileActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 保存成功！文件:") && out.contains("\"中山路1号\"") && out.contains("act=android.intent.action.DIAL"));
		// 位置: 资料页 ⋯ → 附近魅店, 按本店存的坐标列出默认 200 公里内的邻店; 邀请自家魅店加盟被拦下
		JobSupport.call("MQUS_CUBU", JobSupport.registerUser("13911110009", "secret12"), "unitName", "老王茶馆",
				"address", "中山路9号", "categoryId", "1", "areaId", "13", "lat", "23.1310", "lon", "113.3310");
		// Invite is tapped on the owner's own shop, giving the self-shop toast. The neighbour is
		// 0.001 degrees away in latitude and longitude, roughly 0.15 km, well inside 200 km, so
		// both shops are listed.
		out = h.run("tap rlMore", "tap 邀请加盟", "wait 2", "tap rlMore", "tap 附近魅店", "wait 3", "show");
		assertEquals("UnitGeoActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 亲，这是自己的魅店哦！") && out.contains("\"中山路1号\"") && out.contains("\"老王茶馆\"")
				&& out.contains("\"中山路9号\""));
	}

	@Test
	public void j18_browseShopGoods() throws Exception {
		AppHost h = openShop("13911110004");
		// Opening the goods tab starts the goods list, and tapping the item opens its detail page.
		String out = h.run("tap 商品", "wait 3", "show", "tap 牛肉面", "wait 2");
		assertTrue(out, out.contains("start UnitGoodsListActivity") && out.contains("tvName AppCompatTextView \"牛肉面\"")
				&& out.contains("tvUnitName AppCompatTextView \"小林面馆\""));
		WebView web = (WebView) h.current().findViewById(cn.beldavel.ihoo.R.id.web);
		// The detail page URL must carry the goodsId from the fixture.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("MCGD_GDPIA?goodsId=" + goodsId));
	}

	@Test
	public void j19_cartQuantitiesTotalsAndDelete() throws Exception {
		AppHost h = openShop("13911110005");
		// Two adds make quantity 2, and confirming with nothing selected gives the select-goods
		// toast. Selecting and pressing + makes 3, so the total is 3 × 18 = 54.00 and checkout
		// shows 3.
		String out = h.run("tap 商品", "wait 3", "tap rlAdd", "wait 2", "tap rlAdd", "wait 2", "tap btnHeaderRight1", "wait 3",
				"tap rlOk", "tap rlSelected", "tap +", "wait 2", "show");
		assertEquals("UserCartActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 加入购物车成功！") && out.contains("toast: 请选择需购买的商品")
				&& out.contains("\"¥ 54.00\"") && out.contains("\"结算(3)\""));
		// The stub's cart record agrees with the screen.
		assertEquals(3, cart().getInt("qty"));
		// In edit mode the selected line is deleted, emptying the cart both on screen and in the
		// stub.
		out = h.run("tap 编辑", "tap rlSelected", "tap rlOk", "wait 2", "show");
		assertTrue(out, out.contains("toast: 删除成功！") && out.contains("购物车已空"));
		assertEquals(0, JobSupport.call("MQUS_GUSCI", token).getJSONArray("MqUnit").length());
	}

	/** 购物车里第一家魅店的第一件商品 */
	static JSONObject cart() throws Exception {
		// Walks the nested MqUnit, mqGoodsList and MqGoods arrays, taking index 0 at each level;
		// an empty cart makes it throw a JSONException.
		return JobSupport.call("MQUS_GUSCI", token).getJSONArray("MqUnit").getJSONObject(0).getJSONArray("mqGoodsList").getJSONObject(0)
				.getJSONArray("MqGoods").getJSONObject(0);
	}

	@Test
	public void j20_checkoutAndPayStaysUnpaid() throws Exception {
		AppHost h = openShop("13911110006");
		// One item is added, selected in the cart and submitted, which opens the order web page.
		h.run("tap 商品", "wait 3", "tap rlAdd", "wait 2", "tap btnHeaderRight1", "wait 3", "tap rlSelected", "tap rlOk", "wait 2");
		assertEquals("AppWebPageActivity", h.current().getClass().getSimpleName());
		WebView web = (WebView) h.current().findViewById(cn.beldavel.ihoo.R.id.web);
		// The page URL carries the goods id and the cart flag.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("MCGD_TOGPIA?goodsIds=" + goodsId + "&fromCart=true"));
		// 下单页是网页(这里不运行): 由测试代它向后台下单、取签名串, 再调用它用的 QuanApp.toPay
		JSONObject order = JobSupport.call("MQOD_AOBU", token, "goodsIds", "" + goodsId, "qtys", "1", "fromCart", "true", "payType", "2")
				.getJSONObject("MqOrder");
		// The signature string for this order comes from the stub and is passed unchanged to
		// toPay.
		String sign = JobSupport.call("MQOD_GPSS", token, "orderId", order.getString("id"), "payType", "2").getString("string");
		Object js = shadowOf(web).getJavascriptInterface("QuanApp");
		js.getClass().getMethod("toPay", String.class, String.class, String.class).invoke(js, "2", order.getString("orderNo"), sign);
		String out = h.run("wait 2");
		// 支付宝替身总是答"用户取消": 应用自己的未付款结果
		assertTrue(out, out.contains("toast: 支付失败"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("onPayCompleted('" + order.getString("orderNo") + "',false,null);"));
		// The order is still at status 1 after the failed payment.
		assertEquals(1, JobSupport.call("MQOD_GOD", token, "orderId", order.getString("id")).getJSONObject("MqOrder").getInt("status"));
		// 无订单号: 应用直接回给网页失败
		js.getClass().getMethod("toPay", String.class, String.class, String.class).invoke(js, "2", "", sign);
		h.run("wait 1");
		// The callback carries the error text as its third argument.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("onPayCompleted('',false,'orderNo is null');"));
	}

	/** 店主的一件预约类商品(属性位8: 由顾客确认完成), 建好即下架: 别的测试的商品列表里只有牛肉面 */
	static long service() throws Exception {
		shop();
		if (service == 0) {
			// With price 88, orders for this item show as ¥ 88 in the order lists.
			service = JobSupport.call("MQGD_UPDATE", ownerToken, "name", "足疗预约", "price", "88", "bp", "8").getJSONObject("MqGoods").getLong("id");
			JobSupport.call("MQGD_CGS", ownerToken, "goodsId", "" + service, "status", "9");
		}
		return service;
	}

	@Test
	public void j21_myOrdersPayCancelAndConfirm() throws Exception {
		// 顾客的两张订单由下单网页建好, 预约的一张店家已接单
		service();
		token = JobSupport.registerUser("13911110007", "secret12");
		// Two units of the 18 item make a ¥ 36 order, the label the script taps.
		String a = JobSupport.call("MQOD_AOBU", token, "goodsIds", "" + goodsId, "qtys", "2", "payType", "2").getJSONObject("MqOrder").getString("id");
		String b = JobSupport.call("MQOD_AOBU", token, "goodsIds", "" + service, "qtys", "1", "payType", "2").getJSONObject("MqOrder").getString("id");
		// The owner sets the booking order to status 3 before the customer signs in.
		JobSupport.call("MQOD_COS", ownerToken, "orderId", b, "status", "3");
		AppHost h = JobSupport.signIn("13911110007", "secret12");
		// Pay is tapped twice on the ¥ 36 order, and each attempt fails against the payment stub;
		// the order is then cancelled.
		String out = h.run("tap 我的订单", "wait 3", "scroll down", "tap ¥ 36", "wait 3", "tap 支付", "wait 2", "tap 支付", "wait 2",
				"tap 取消订单", "tap 确定", "wait 2");
		// 第一次没付成, 再点支付仍会去付
		assertTrue(out, out.split("toast: 支付失败").length == 3 && out.contains("toast: 取消成功"));
		assertEquals(5, order(a).getInt("status"));
		// Back on the list, the customer confirms the ¥ 88 booking order, which moves it to status
		// 7.
		out = h.run("back", "wait 1", "scroll up", "tap ¥ 88", "wait 3", "tap 确认完成", "tap 确定", "wait 2", "show");
		assertEquals(7, order(b).getInt("status"));
		assertTrue(out, out.contains("\"再次购买\""));
	}

	@Test
	public void j21_payAndCancelFromOrderList() throws Exception {
		// 待付款订单的行上就有支付和取消两个按钮
		shop();
		token = JobSupport.registerUser("13911110010", "secret12");
		String a = JobSupport.call("MQOD_AOBU", token, "goodsIds", "" + goodsId, "qtys", "1", "payType", "2").getJSONObject("MqOrder").getString("id");
		AppHost h = JobSupport.signIn("13911110010", "secret12");
		// Same fail-then-cancel path as above, driven from the row buttons, ending at status 5.
		String out = h.run("tap 我的订单", "wait 3", "tap btnR", "wait 2", "tap btnC", "tap 确定", "wait 2");
		assertTrue(out, out.contains("toast: 支付失败") && out.contains("toast: 取消成功"));
		assertEquals(5, order(a).getInt("status"));
	}

	static JSONObject order(String id) throws Exception {
		// Reads through the static token, so it only finds orders of the customer stored there
		// last.
		return JobSupport.call("MQOD_GOD", token, "orderId", id).getJSONObject("MqOrder");
	}

	@Test
	public void j22_writeExperienceNote() throws Exception {
		// 顾客付过款的预约单: 在订单详情里自己确认完成, 再从店家发来的链接发布体验
		token = JobSupport.registerUser("13911110008", "secret12");
		// service() runs before the order is placed and also builds the shop fixture if this test
		// runs first.
		String b = JobSupport.call("MQOD_AOBU", token, "goodsIds", "" + service(), "qtys", "1", "payType", "2").getJSONObject("MqOrder").getString("id");
		// clientPaySucceed marks the order paid through the stub, a step the UI cannot complete.
		JobSupport.call("MQOD_GOD", token, "orderId", b, "clientPaySucceed", "1");
		// The owner sends a chat message whose link opens the status writer; the customer's id is
		// looked up for targetUserId.
		JobSupport.call("MOCT_SDCM", ownerToken, "targetUserId", JobSupport.call("MOUI_GMP", token).getJSONObject("MoUser").getString("id"), "text", "写写体验吧",
				"redirectUri", "iquan://write_status?type=2");
		AppHost h = JobSupport.signIn("13911110008", "secret12");
		// The booking is confirmed first, then two backs return to where the chat can be opened.
		h.run("tap 我的订单", "wait 3", "tap ¥ 88", "wait 3", "tap 确认完成", "tap 确定", "wait 2", "back", "back");
		SocialJobsTest.openChatLink(h, "写写体验吧");
		// The three-character text is refused as under ten characters; the fourteen-character text
		// replaces it before a photo is picked.
		String out = h.run("tap ivPic", "wait 3", "tap ¥ 88", "wait 3", "type etInput 很好吃", "tap 发布",
				"type etInput 牛肉面很好吃汤头浓郁下次还来", "tap ivPic", "tap 拍照");
		assertTrue(out, out.contains("toast: 必须输入10个字"));
		// 相机在应用之外: 由测试代它把照片写进应用给的文件, 再把结果交回发出请求的选图片段
		try (FileOutputStream o = new FileOutputStream(ImageUtils.getTempImageFile(1))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The fragment field is private, so reflection reads it and calls its onActivityResult
		// with request code 12, RESULT_OK and no data Intent.
		Field f = h.current().getClass().getDeclaredField("selectPhotoFragment");
		f.setAccessible(true);
		Object frag = f.get(h.current());
		frag.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(frag, 12, Activity.RESULT_OK, null);
		// After the one chosen picture is confirmed, the note gets five stars and a tag and is
		// published.
		out = h.run("wait 2", "tap 1/1 确定", "wait 2", "tap ivStar5", "tap rlAddTag", "wait 2", "type etInput 美食", "tap btnSearch", "wait 2",
				"tap rlAddTag", "wait 1", "tap 发布", "wait 3");
		assertTrue(out, out.contains("toast: 发送成功"));
		// The published note is read back from the order's moStatus, with its text, an uploaded
		// picture path and the tag.
		JSONObject note = order(b).getJSONObject("moStatus");
		assertEquals("牛肉面很好吃汤头浓郁下次还来", note.getString("text"));
		assertTrue(note.toString(), note.getString("picInfo").contains("/oss/") && note.getString("tags").contains("美食"));
	}
}
