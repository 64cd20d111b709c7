/*
 * End-to-end tests that drive the app through AppHost command scripts against the backend double.
 * Each test seeds data with JobSupport.call, signs a user in, runs tap/type/wait/scroll/show
 * commands and asserts on the text that run returns. The backend data is shared across tests:
 * shop() builds the owner account and its content once, and later calls only log in again, so the
 * tests do not depend on their order. Each customer test uses its own phone number.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import host.AppHost;

/**
 * 标签页与发现类任务(J09–J15), 从应用的启动开始, 对着后台替身. 屏幕加高, 让消息中心的各行都排得下
 */
@RunWith(AppHost.Runner.class)
public class TabsJobsTest {

	/**
	 * OWNER is the shop owner's login, and PW is the password for every account the tests
	 * register.
	 */
	private static final String OWNER = "13911110000", PW = "secret12";

	/**
	 * 另一个用户开的魅店(广州天河区): 商品、风采(都带"美食"标签, 按应用发出的"tag_"+id)和促销各一条; 只建一次, 返回店主 token
	 */
	private static String shop() throws Exception {
		// A successful login means an earlier test already built the shop, so its token is reused
		// rather than registering again and adding duplicate goods, statuses and promos.
		JSONObject r = JobSupport.call("MOUS_LOGINFM", null, "userName", OWNER, "password", PW);
		if (r.getString("code").equals("fw.success")) {
			return r.getJSONObject("MoUser").getString("token");
		}
		String t = JobSupport.registerUser(OWNER, PW);
		JobSupport.call("MOUI_UMP", t, "nickName", "陈老板");
		// The shop's coordinates lie next to the 23.14,113.32 position that the nearby tests
		// simulate, and those tests expect to find this shop.
		JobSupport.call("MQUS_CUBU", t, "unitName", "老街茶餐厅", "categoryId", "101", "areaId", "13", "address", "天河路1号", "lat", "23.13", "lon", "113.33");
		JobSupport.call("MQGD_UPDATE", t, "name", "菠萝包", "price", "8", "categoryId", "1001", "tags", "tag_12");
		JobSupport.call("MOST_UPDATE", t, "text", "新品菠萝包上市", "tags", "tag_12");
		JobSupport.call("MQPM_UPDATE", t, "title", "开业八折", "content", "全场八折");
		return t;
	}

	/** 注册顾客, 店已开好, 从启动开始登录 */
	private static AppHost customer(String phone) throws Exception {
		// This makes sure the shop exists before the customer signs in, so the home and discover
		// tabs have content.
		shop();
		JobSupport.registerUser(phone, PW);
		return JobSupport.signIn(phone, PW);
	}

	@Test
	public void j09_homeTabByArea() throws Exception {
		AppHost h = customer("13911110901");
		// Once the home tab loads, the default city and tag appear quoted in the dump, together
		// with the seeded status.
		String out = h.run("tap main_radio_index", "wait 3", "show");
		assertTrue(out, out.contains("\"广州\"") && out.contains("\"美食\"") && out.contains("新品菠萝包上市"));
		// Switching the header city to the whole of 深圳 must drop the 广州 shop's status from the
		// list.
		out = h.run("tap tvHeaderTitle", "wait 1", "tap 深圳市", "wait 1", "tap 全市", "wait 3", "show");
		assertTrue(out, out.contains("\"深圳\""));
		assertFalse(out, out.contains("新品菠萝包上市"));
	}

	@Test
	public void j10_discoverTabByTag() throws Exception {
		AppHost h = customer("13911111001");
		String out = h.run("tap main_radio_more_home", "wait 3", "show");
		// The discover tab shows the tag bar, the shop name and its status together.
		assertTrue(out, out.contains("\"丽人\"") && out.contains("\"老街茶餐厅\"") && out.contains("新品菠萝包上市"));
		out = h.run("tap 美食", "wait 3", "show");
		assertTrue(out, out.contains("新品菠萝包上市"));
		// A tag that the seeded content does not carry must filter the status out.
		out = h.run("tap 丽人", "wait 3", "show");
		assertFalse(out, out.contains("新品菠萝包上市"));
	}

	@Test
	public void j11_findShopsByAreaAndKeyword() throws Exception {
		AppHost h = customer("13911111101");
		String out = h.run("tap main_radio_index", "wait 3", "tap rlMore", "tap 搜索魅店", "wait 3", "show");
		assertTrue(out, out.contains("\"广州市\"") && out.contains("\"老街茶餐厅\""));
		// Searching with an empty box must be refused with a toast.
		out = h.run("tap etInput", "wait 1", "tap btnSearch");
		assertTrue(out, out.contains("toast: 请输入关键字"));
		out = h.run("type etInput 茶餐", "tap btnSearch", "wait 3", "tap 老街茶餐厅", "wait 3");
		// Tapping a search result opens the shop's home page, which is checked by the current
		// activity rather than by dump text.
		assertEquals(out, "UnitHomeActivity", h.current().getClass().getSimpleName());
	}

	/** 附近按分类: 中餐有店, 换到没有店的西餐, 列表里不再留着上一类的店 */
	@Test
	public void j11_nearbyEmptyCategoryShowsNoShop() throws Exception {
		AppHost h = customer("13911111102");
		// Three scrolls bring the 附近 row of the message hub into view.
		h.run("tap main_radio_message", "wait 3", "scroll down", "scroll down", "scroll down", "tap 附近", "wait 3");
		// The position is faked before tapping 重新定位, so the relocation picks up these coordinates.
		String out = h.run("position 23.14,113.32", "tap rlMore", "tap 重新定位", "wait 3", "tap rlCategory", "tap 中餐", "wait 3", "show");
		assertTrue(out, out.contains("\"老街茶餐厅\""));
		// Switching to a category with no shop must clear the earlier results rather than leave
		// them on screen.
		out = h.run("tap rlCategory", "tap 西餐", "wait 3", "show");
		assertFalse(out, out.contains("\"老街茶餐厅\""));
	}

	@Test
	public void j12_hotShopsAndTheirPromos() throws Exception {
		AppHost h = customer("13911111201");
		String out = h.run("tap main_radio_message", "wait 3", "scroll down", "scroll down", "tap 热门", "wait 3", "show");
		assertTrue(out, out.contains("MoreHotUnitListActivity") && out.contains("\"老街茶餐厅\""));
		out = h.run("tap rlMore", "tap 热门活动", "wait 3", "show");
		assertTrue(out, out.contains("MoreHusPromoListActivity") && out.contains("开业八折"));
		// The back command returns to the hot-shops list before its menu is opened again.
		out = h.run("back", "wait 1", "tap rlMore", "tap 热门店员", "wait 3", "show");
		assertTrue(out, out.contains("MoreHusClerkListActivity") && out.contains("\"陈老板\""));
	}

	@Test
	public void j13_browseByTag() throws Exception {
		AppHost h = customer("13911111301");
		// From the status detail, two scrolls of lvList reach the tag row; tapping 美食 opens the
		// tag home page, whose 商品 section lists the seeded goods.
		String out = h.run("tap main_radio_more_home", "wait 3", "tap 新品菠萝包上市", "wait 3", "scroll lvList down", "scroll lvList down", "tap 美食", "wait 3", "show");
		assertTrue(out, out.contains("TagHomeActivity") && out.contains("\"优惠券\""));
		out = h.run("tap 商品", "wait 3", "show");
		assertTrue(out, out.contains("TagGoodsListActivity") && out.contains("\"菠萝包\""));
	}

	/** 还没打开过首页或发现(没有地区)时点风采的标签: 标签页提示后关掉, 风采详情留在屏幕上 */
	@Test
	public void j13_tagWithoutAreaIsRefused() throws Exception {
		shop();
		// The owner's unitId is read from the clerk record nested in the login reply.
		String unitId = JobSupport.call("MOUS_LOGINFM", null, "userName", OWNER, "password", PW).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		// A type 4 favourite on the shop puts its statuses in the customer's followed feed,
		// without the customer ever opening the home or discover tab.
		JobSupport.call("MOUF_ADD", JobSupport.registerUser("13911111302", PW), "type", "4", "objectId", unitId);
		AppHost h = JobSupport.signIn("13911111302", PW);
		String out = h.run("tap main_radio_message", "wait 2", "scroll down", "tap 关注的魅店风采", "wait 2", "tap 新品菠萝包上市", "wait 3", "scroll lvList down", "tap 美食", "wait 1");
		// The toast must appear, and the run must not report "cannot open".
		assertTrue(out, out.contains("toast: 参数不对，你刷新后重试") && !out.contains("cannot open"));
		// The status detail must still be the current activity.
		assertEquals("UnitStatusDetailActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j14_messageHubAndNotices() throws Exception {
		String owner = shop();
		String me = JobSupport.registerUser("13911111401", PW);
		// The chat needs the customer's numeric user id, which is read from their own profile.
		String myId = JobSupport.call("MOUI_GMP", me).getJSONObject("MoUser").get("id").toString();
		JobSupport.call("MOCT_SDCM", owner, "targetUserId", myId, "text", "您的菠萝包好了");
		long forum = JobSupport.call("MQFS_ADD", owner, "name", "吃货会").getJSONObject("MqForum").getLong("id");
		JobSupport.call("MQTP_ADDT", owner, "forumId", "" + forum, "content", "今天吃什么");
		// A type 5 favourite follows the forum, so its latest topic shows in the hub as "forum:
		// topic".
		JobSupport.call("MOUF_ADD", me, "type", "5", "objectId", "" + forum);
		// 手机在天河区(定位得到的最后位置), "附近"按它找店
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.14);
		here.setLongitude(113.32);
		// The location is simulated before sign-in, so it is already the last known position when
		// 附近 is opened.
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AppHost h = JobSupport.signIn("13911111401", PW);
		String out = h.run("tap main_radio_message", "wait 3", "show");
		assertTrue(out, out.contains("您的菠萝包好了"));
		out = h.run("tap 通知", "wait 3", "show");
		// No step in this test creates this notice; it is expected to be there for a new account.
		assertTrue(out, out.contains("UserNoticeListActivity") && out.contains("欢迎来到魅店"));
		out = h.run("back", "wait 1", "scroll down", "show");
		assertTrue(out, out.contains("\"关注的魅店风采\""));
		out = h.run("scroll down", "show");
		assertTrue(out, out.contains("\"吃货会: 今天吃什么\""));
		out = h.run("scroll down", "tap 附近", "wait 3", "show");
		assertTrue(out, out.contains("MoreGeoUnitListActivity") && out.contains("\"老街茶餐厅\""));
	}

	@Test
	public void j15_managerPersonalCentre() throws Exception {
		shop();
		// The owner signs in as a manager, so the personal centre shows the role and the shop
		// name.
		AppHost h = JobSupport.signIn(OWNER, PW);
		String out = h.run("show");
		assertTrue(out, out.contains("\"经理\"") && out.contains("\"老街茶餐厅\""));
		out = h.run("scroll down", "scroll down", "scroll down", "show");
		assertTrue(out, out.contains("\"我的同事\""));
		out = h.run("scroll up", "tap 运营数据", "wait 3", "show");
		// The statistics count one status, the one that shop() posted.
		assertTrue(out, out.contains("至今运营数据") && out.contains("风采 1"));
	}

	/** J09/J14/J15 的检查: 店长在首页、消息、我的点购物车, 被请去切换顾客身份 */
	@Test
	public void j15_managerCartIsRefused() throws Exception {
		shop();
		AppHost h = JobSupport.signIn(OWNER, PW);
		// The three tabs are visited in turn within one session, and the cart button
		// btnHeaderRight2 must be refused for the manager on each of them.
		for (String tab : new String[] { "main_radio_home", "main_radio_index", "main_radio_message" }) {
			String out = h.run("tap " + tab, "wait 2", "tap btnHeaderRight2");
			assertTrue(out, out.contains("toast: 请切换顾客身份查看！"));
		}
	}
}
