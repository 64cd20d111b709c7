/*
 * Exercises shop-facing customer jobs from launch: claiming and redeeming coupons, viewing
 * promotions, album photos, intro pages, team join requests and franchise requests. Each test
 * first creates owners, shops and content by calling the backend directly, then signs in another
 * user (or the owner) and opens the newest shop's home page through the UI. Results are checked
 * both from toasts and screens in the AppHost transcript and by reading the backend back
 * afterwards. The class runs with native graphics so that rendered bitmaps hold real pixels, which
 * j24 needs for QR decoding. addPhoto posts a multipart upload by hand, the way a clerk's photo
 * upload would arrive.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import cn.beldavel.ihoo.R;
import host.AppHost;

/**
 * 优惠券、活动、相册、简介、团队与加盟类任务(J23–J29), 从应用的启动开始, 对着后台替身.
 */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponAlbumJobsTest {

	/** 注册店主并开一家魅店, 返回店主 token 与魅店 id */
	private static String[] openShop(String phone, String name) throws Exception {
		String token = JobSupport.registerUser(phone, "secret12");
		// Element 0 of the returned array is the owner's token, used to authorize later calls.
		// Element 1 is the new shop's unit id, used for lookups by shop.
		JSONObject c = JobSupport.call("MQUS_CUBU", token, "unitName", name, "categoryId", "101", "areaId", "13");
		return new String[] { token, c.getJSONObject("MqClerk").getString("unitId") };
	}

	private static String addCouponType(String owner) throws Exception {
		// The validity window runs from 2024 to 2030, so the coupon type is current when the tests
		// run. It has face value 10, usable on orders of 50.
		return JobSupport.call("MQCT_ADD", owner, "name", "满50减10", "detail", "全场通用", "startTime", "2024-01-01 00:00:00",
				"endTime", "2030-01-01 00:00:00", "faceValue", "10", "limitAmount", "100", "orderAmount", "50")
				.getJSONObject("MqCouponType").getString("id");
	}

	/** 从启动登录, 在首页点最新的魅店(本测试刚开的店), 停在魅店首页 */
	private static AppHost openNewestShopHome(String phone) {
		AppHost h = JobSupport.signIn(phone, "secret12");
		// Taps the first tvIntro on the index tab, which the javadoc takes to be the newest shop.
		// The assert fails early if the tap landed anywhere else.
		h.run("tap main_radio_index", "wait 3", "tap tvIntro", "wait 3");
		assertEquals("UnitHomeActivity", h.current().getClass().getSimpleName());
		return h;
	}

	private static String screen(AppHost h) {
		return h.current().getClass().getSimpleName();
	}

	@Test
	public void j23_getShopCoupon() throws Exception {
		// The owner creates the shop and coupon type before the customer signs in, so the shop
		// home already lists the coupon.
		addCouponType(openShop("13800002301", "小熊面包")[0]);
		String customer = JobSupport.registerUser("13800002302", "secret12");
		AppHost h = openNewestShopHome("13800002302");
		h.run("tap 优惠券", "wait 3", "tap 满50可用", "wait 3");
		assertEquals("UserGetCouponActivity", screen(h));
		String out = h.run("tap 领取", "wait 3");
		assertTrue(out, out.contains("toast: 你已领取成功"));
		assertEquals("UserCouponPreviewActivity", screen(h));
		// After claiming, the customer must own exactly one coupon on the backend.
		assertEquals(1, JobSupport.call("MQCP_GUSCL", customer).getJSONArray("MqCoupon").length());
	}

	@Test
	public void j23_shopIdentityCannotGetCoupon() throws Exception {
		String[] shop = openShop("13800002311", "小熊蛋糕");
		addCouponType(shop[0]);
		// The owner views their own shop, so claiming is refused because of the shop identity.
		AppHost h = openNewestShopHome("13800002311");
		String out = h.run("tap 优惠券", "wait 3", "tap 满50可用", "wait 3", "tap 领取", "wait 1");
		assertTrue(out, out.contains("toast: 商家身份不能领优惠券！"));
	}

	@Test
	public void j24_showMyCouponAndClerkRedeems() throws Exception {
		String[] shop = openShop("13800002401", "小熊咖啡");
		String type = addCouponType(shop[0]);
		String customer = JobSupport.registerUser("13800002402", "secret12");
		// The coupon is granted through the backend so the test starts with it already in the
		// customer's list.
		String couponId = JobSupport.call("MQCP_UGC", customer, "couponTypeId", type).getJSONObject("MqCoupon").getString("id");
		AppHost h = JobSupport.signIn("13800002402", "secret12");
		h.run("tap main_radio_home", "wait 1", "scroll down", "tap 我的优惠券", "wait 3", "tap 满50可用", "wait 3");
		assertEquals("UserCouponPreviewActivity", screen(h));
		String code = JobSupport.readQr(JobSupport.picture(h, R.id.ivQr));
		// The QR text carries the coupon id in hexadecimal. For example, id 255 must appear as
		// "&cpid=ff".
		assertTrue(code, code.contains("&cpid=" + Long.toHexString(Long.parseLong(couponId))));
		// 店员核销, 后台把 COUPON_USED 推给顾客登录所在的设备
		JobSupport.call("MQCP_UCBC", shop[0], "couponId", couponId);
		String out = h.run("wait 3");
		assertTrue(out, out.contains("toast: 商家已确认您使用该优惠券"));
		assertEquals("UserCouponListActivity", screen(h));
		// Status 6 is what the backend reports for this coupon after the clerk's redemption.
		assertEquals(6, JobSupport.call("MQCP_GCD", customer, "couponId", couponId).getJSONObject("MqCoupon").getInt("status"));
	}

	@Test
	public void j25_shopPromotions() throws Exception {
		String[] shop = openShop("13800002501", "小熊甜品");
		JobSupport.call("MQPM_UPDATE", shop[0], "title", "周末买一送一", "content", "周末全场甜品买一送一", "beginTime", "2024-01-01", "endTime", "2030-01-01");
		JobSupport.registerUser("13800002502", "secret12");
		AppHost h = openNewestShopHome("13800002502");
		String out = h.run("tap 活动", "wait 3", "show");
		// The "show" dump lists each view as id, class and quoted text. The header must show both
		// the page title and the shop's name.
		assertTrue(out, out.contains("tvHeaderTitleCU AppCompatTextView \"活动\"") && out.contains("tvHeaderTitleCD AppCompatTextView \"小熊甜品\""));
		h.run("tap 周末买一送一", "wait 3");
		assertEquals("UnitPromoDetailActivity", screen(h));
		assertTrue(h.run("show").contains("tvContent AppCompatTextView \"周末全场甜品买一送一\""));
	}

	@Test
	public void j26_albumPhotoLikeAndCall() throws Exception {
		String[] shop = openShop("13800002601", "小熊花店");
		// Type 3 is the album kind queried again at the end. The tel set by the update is what the
		// dial button uses.
		String album = JobSupport.call("MQAB_ADD", shop[0], "type", "3", "name", "店内环境").getJSONObject("MqAlbum").getString("id");
		JobSupport.call("MQAB_UPDATE", shop[0], "albumId", album, "tel", "02088886666");
		addPhoto(shop[0], album);
		JobSupport.registerUser("13800002602", "secret12");
		AppHost h = openNewestShopHome("13800002602");
		h.run("tap 店内环境", "wait 3", "tap ivPic", "wait 2");
		assertEquals("UnitPhotoDetailActivity", screen(h));
		// The first tap on the header button likes the photo; the second is refused as a repeat.
		String out = h.run("tap rlHeaderRight1", "wait 2", "tap rlHeaderRight1", "wait 2");
		assertTrue(out, out.contains("toast: 点赞成功"));
		assertTrue(out, out.contains("toast: 已经赞过了"));
		out = h.run("tap rlHeaderRight", "wait 2");
		// Dialing leaves the app, so the host reports the outgoing DIAL intent instead of opening
		// a dialer.
		assertTrue(out, out.contains("outside the app: Intent { act=android.intent.action.DIAL"));
		// The backend must count one call and one like; the refused second like adds nothing.
		JSONArray albums = JobSupport.call("MQAB_GAL", null, "type", "3", "relateId", shop[1]).getJSONArray("MqAlbum");
		assertEquals(1, albums.getJSONObject(0).getInt("callAll"));
		assertEquals(1, albums.getJSONObject(0).getInt("likeCount"));
	}

	@Test
	public void j27_introPages() throws Exception {
		String[] shop = openShop("13800002701", "小熊书店");
		String item = JobSupport.call("MQIS_UII", shop[0], "name", "品牌故事").getJSONObject("MqIntroItem").getString("id");
		// The content is attached to the intro item just created, so the item name leads to its
		// page.
		JobSupport.call("MQIS_UIC", shop[0], "itemId", item, "title", "我们的故事", "content", "小熊书店始于2010年");
		JobSupport.registerUser("13800002702", "secret12");
		AppHost h = openNewestShopHome("13800002702");
		h.run("tap 品牌故事", "wait 3", "tap 我们的故事", "wait 3");
		assertEquals("UnitIntroDetailActivity", screen(h));
		assertTrue(h.run("show").contains("tvContent AppCompatTextView \"小熊书店始于2010年\""));
	}

	@Test
	public void j28_askToJoinShopTeam() throws Exception {
		String[] shop = openShop("13800002801", "小熊茶馆");
		JobSupport.registerUser("13800002802", "secret12");
		AppHost h = openNewestShopHome("13800002802");
		// Applying opens a chat with the shop and sends the join request there.
		h.run("tap 团队", "wait 3", "tap rlMore", "tap 加入团队", "tap 申请", "wait 3");
		assertEquals("UserChatDetailActivity", screen(h));
		assertTrue(h.run("show").contains("\"申请加入小熊茶馆\""));
		JSONObject chats = JobSupport.call("MOCT_LUC", shop[0]);
		// The request must appear in the owner's chats as a record with relateType 9.
		assertTrue(chats.toString(), chats.toString().contains("\"relateType\":9"));
	}

	@Test
	public void j28_ownShopTeamIsRefused() throws Exception {
		openShop("13800002811", "小熊酒馆");
		AppHost h = openNewestShopHome("13800002811");
		String out = h.run("tap 团队", "wait 3", "tap rlMore", "tap 加入团队");
		assertTrue(out, out.contains("toast: 亲，这是自己的魅店哦"));
	}

	@Test
	public void j29_requestToJoinAsFranchisee() throws Exception {
		String[] mine = openShop("13800002902", "小熊面馆天河店");
		// The head shop opens last, so it is the newest shop. openNewestShopHome then lands on it
		// even though the user signed in owns the other shop.
		String[] head = openShop("13800002901", "小熊面馆");
		AppHost h = openNewestShopHome("13800002902");
		h.run("tap 加盟店", "wait 3");
		assertEquals("UnitSlaveUnitListActivity", screen(h));
		h.run("tap rlMore", "tap 申请加盟", "tap 我要加盟", "wait 3");
		assertEquals("UserChatDetailActivity", screen(h));
		JSONObject slaves = JobSupport.call("MQUS_GUL", null, "mainUnitId", head[1]);
		// Listing the head shop's franchisees must return the requesting shop first.
		assertEquals(mine[1], slaves.getJSONArray("MqUnit").getJSONObject(0).getString("id"));
	}

	@Test
	public void j29_ownShopIsRefused() throws Exception {
		openShop("13800002911", "小熊粥铺");
		// The newest shop is this owner's own, so applying to join it is refused.
		AppHost h = openNewestShopHome("13800002911");
		String out = h.run("tap 加盟店", "wait 3", "tap rlMore", "tap 申请加盟");
		assertTrue(out, out.contains("toast: 亲，这是自己的魅店哦"));
	}

	/** 像店员上传照片一样, 以 multipart 调 MQPS_ADD */
	private static void addPhoto(String token, String albumId) throws Exception {
		// The boundary separates the multipart parts and must not occur inside any part's bytes.
		String b = "----j26";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/service/MQPS_ADD").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		c.setRequestProperty("Authorization", token);
		// A small PNG used as the uploaded photo bytes.
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		try (OutputStream out = c.getOutputStream()) {
			// Each part starts with "--" plus the boundary, then its headers and a blank line. The
			// albumId part comes first, then the image part's headers.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"albumId\"\r\n\r\n" + albumId + "\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"photoImg\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(png);
			// The closing delimiter is the boundary followed by "--".
			out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// getInputStream throws on an HTTP error status; otherwise the body must report
			// success.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("fw.success"));
		}
	}
}
