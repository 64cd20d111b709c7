/*
 * Runs each test against a fresh local backend Server started on a new temporary directory, and
 * checks its service rules only through HTTP replies. call() posts a form body to /service/<code>
 * with an optional Authorization token and parses the JSON reply; obj() asserts that the reply
 * code is fw.success and takes out one named object. register() must request an SMS code with
 * MOSM_SVS before MOUS_REGFM, because lastSmsCode() reads that code back from the sms.log file in
 * the server's directory. Tests share no state, since tearDown stops the server and setUp starts
 * another on a new directory.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 后台替身服务器自身的规则: 注册登录、token识别、分页、购物车数量增减、标签、地区包含、版本比较
 */
public class BackendRulesTest {

	/**
	 * Per-test directory given to the server; lastSmsCode() reads sms.log from it.
	 */
	private Path dir;
	private Server server;

	@Before
	public void setUp() throws IOException {
		dir = Files.createTempDirectory("backend-test");
		// Port 0 is passed in, and call() always asks server.port() for the port in use, so no
		// fixed port is needed.
		server = Server.start(0, dir);
	}

	@After
	public void tearDown() {
		// Stopping here keeps one test's users, goods and carts from reaching the next, since each
		// setUp makes a new server.
		server.stop();
	}

	@Test
	public void registerThenLoginChecksCodeAndPassword() throws IOException {
		// Action 9 asks for a registration code; once the phone is registered, the same request is
		// refused, as the last check shows.
		assertEquals("fw.success", call("MOSM_SVS", null, "phone", "13900000001", "action", "9").get("code"));
		// A wrong code is rejected and leaves no account behind, because the same phone registers
		// on the next call.
		Map<String, Object> bad = call("MOUS_REGFM", null, "phoneNum", "13900000001", "newPassword", "secret1", "verifyCode", "x");
		assertEquals("sms.verify.code.wrong", bad.get("code"));
		// lastSmsCode() returns the newest code in the log, which is the one just sent for this
		// phone.
		Map<String, Object> reg = call("MOUS_REGFM", null, "phoneNum", "13900000001", "newPassword", "secret1", "verifyCode", lastSmsCode());
		Map<String, Object> user = obj(reg, "MoUser");
		assertNotNull(user.get("token"));
		assertNotNull(user.get("sn"));

		Map<String, Object> ok = call("MOUS_LOGINFM", null, "userName", "13900000001", "password", "secret1");
		assertEquals(user.get("id"), obj(ok, "MoUser").get("id"));
		// The sn returned at registration also works as a login name and leads to the same user
		// id.
		Map<String, Object> bySn = call("MOUS_LOGINFM", null, "userName", String.valueOf(user.get("sn")), "password", "secret1");
		assertEquals(user.get("id"), obj(bySn, "MoUser").get("id"));
		Map<String, Object> wrong = call("MOUS_LOGINFM", null, "userName", "13900000001", "password", "nope");
		assertEquals("member.login.password.wrong", wrong.get("code"));
		assertNotNull(wrong.get("msg"));
		// An unknown name gets its own code, distinct from the wrong-password code above.
		assertEquals("member.login.user.not.found", call("MOUS_LOGINFM", null, "userName", "nobody", "password", "x").get("code"));
		assertEquals("sms.verify.register.phone.is.exist", call("MOSM_SVS", null, "phone", "13900000001", "action", "9").get("code"));
	}

	@Test
	public void tokenFindsTheSignedInUser() throws IOException {
		Map<String, Object> me = register("13900000002");
		String token = (String) me.get("token");
		// The token travels in the Authorization header that call() sets.
		Map<String, Object> mine = call("MOUI_GMP", token);
		assertEquals("fw.success", mine.get("code"));
		assertEquals(me.get("id"), obj(mine, "MoUser").get("id"));
		assertNotNull(mine.get("serverTime"));
		// With no header there is no user, so the service asks for login and still returns a
		// message.
		Map<String, Object> anon = call("MOUI_GMP", null);
		assertEquals("fw.service_need_login", anon.get("code"));
		assertNotNull(anon.get("msg"));
		// 令牌也可作为参数传入(提醒轮询)
		assertEquals("fw.success", call("MORM_GURL", null, "token", token).get("code"));
		// After logout the old token no longer identifies anyone, and MOUS_RELOG reports it as
		// expired instead of signing in again.
		call("MOUS_LOGOUT", token);
		assertEquals("fw.service_need_login", call("MOUI_GMP", token).get("code"));
		assertEquals("member.login.token.expired", call("MOUS_RELOG", null, "token", token).get("code"));
	}

	@Test
	public void listsPageWithStartAndLimit() throws IOException {
		String token = (String) register("13900000003").get("token");
		// MQUS_CUBU opens a shop for the signed-in user and returns that user's MqClerk record,
		// whose unitId scopes the goods list below.
		Map<String, Object> clerk = obj(call("MQUS_CUBU", token, "unitName", "测试店", "areaId", "440106"), "MqClerk");
		String unitId = String.valueOf(clerk.get("unitId"));
		for (int i = 1; i <= 3; i++) {
			// Three goods are created in the order goods1, goods2, goods3 under the same shop.
			assertEquals("fw.success", call("MQGD_UPDATE", token, "name", "goods" + i, "description", "d", "price", "9.9").get("code"));
		}
		// Paging example: rowCount counts all 3 goods, while start=0, limit=2 returns 2 of them,
		// newest first (goods3, goods2); start=2 then returns only goods1.
		Map<String, Object> p1 = call("MQGD_GGL", null, "unitId", unitId, "start", "0", "limit", "2");
		assertEquals(3L, p1.get("rowCount"));
		List<?> l1 = (List<?>) p1.get("MqGoods");
		assertEquals(2, l1.size());
		assertEquals("goods3", ((Map<?, ?>) l1.get(0)).get("name"));
		List<?> l2 = (List<?>) call("MQGD_GGL", null, "unitId", unitId, "start", "2", "limit", "2").get("MqGoods");
		assertEquals(1, l2.size());
		assertEquals("goods1", ((Map<?, ?>) l2.get(0)).get("name"));

		// The shop home reports pageCount 10, and its rowCount must equal the number of index
		// items its dataUri yields with start 0 and limit 10.
		Map<String, Object> home = call("MQCU_GUHCUv3", null, "unitId", unitId);
		assertEquals(10L, home.get("pageCount"));
		Map<String, Object> ui = obj(home, "MqCustomUi");
		List<?> more = (List<?>) call("MQII_GIILBU", null, "uri", (String) ui.get("dataUri"), "start", "0", "limit", "10").get("MqIndexItem");
		assertEquals(((Number) home.get("rowCount")).intValue(), more.size());
	}

	@Test
	public void cartQuantitiesAreDeltas() throws IOException {
		String seller = (String) register("13900000004").get("token");
		call("MQUS_CUBU", seller, "unitName", "卖家");
		// The goods belong to the seller's shop opened on the line before.
		String goodsId = String.valueOf(obj(call("MQGD_UPDATE", seller, "name", "g", "description", "d", "price", "5"), "MqGoods").get("id"));
		String buyer = (String) register("13900000005").get("token");
		// qty is a change, not a total: +1, +1, -1, +1 leaves 2.
		call("MQUS_UUSCI", buyer, "goodsIds", goodsId, "qty", "1");
		call("MQUS_UUSCI", buyer, "goodsIds", goodsId, "qty", "1");
		call("MQUS_UUSCI", buyer, "goodsIds", goodsId, "qty", "-1");
		call("MQUS_UUSCI", buyer, "goodsIds", goodsId, "qty", "1");
		// The whole cart is written back to JSON, so the assertion message shows it if qty 2 is
		// missing.
		String cart = Json.write(call("MQUS_GUSCI", buyer));
		assertTrue(cart, cart.contains("\"qty\":2"));
		// qty 0 is not a zero change: it takes the goods out, and the cart is then left with no
		// MqUnit at all.
		call("MQUS_UUSCI", buyer, "goodsIds", goodsId, "qty", "0");
		List<?> empty = (List<?>) call("MQUS_GUSCI", buyer).get("MqUnit");
		assertTrue(empty.isEmpty());
		// The seller's own cart holds no qty at all, so carts are kept per user.
		assertFalse(Json.write(call("MQUS_GUSCI", seller)).contains("\"qty\""));
	}

	/** 应用发来的"tag_"+id 指已有标签, 存成应用解析的"id|名称"; 新名称登记为标签, 不存在的引用不建标签 */
	@Test
	public void tagsAreStoredAsTheAppParsesThem() throws IOException {
		String token = (String) register("13900000006").get("token");
		call("MQUS_CUBU", token, "unitName", "丽人店", "areaId", "13");
		// Three tags go in: tag_13 becomes 13|丽人, the new name 新品 gets a fresh numeric id, and
		// tag_999 is dropped, so the regex demands exactly those two entries in that order.
		Map<String, Object> st = obj(call("MOST_UPDATE", token, "text", "护理", "tags", "tag_13,新品,tag_999"), "MoStatus");
		String tags = (String) st.get("tags");
		assertTrue(tags, tags.matches("13[|]丽人,\\d+[|]新品"));
		// The all-tags string must not hold any raw tag_ reference.
		String all = (String) call("MOTS_GSRT", null).get("string");
		assertFalse(all, all.contains("tag_"));
		// The status can be found again by tag id 13.
		List<?> liren = (List<?>) call("MOST_GSTL", null, "tagId", "13").get("MoStatus");
		assertEquals(1, liren.size());
	}

	/** 区县的魅店在其市、省与全国之内; 地区不明的魅店在全国之内 */
	@Test
	public void shopsInADistrictAreInItsCityAndProvince() throws IOException {
		String a = (String) register("13900000007").get("token");
		call("MQUS_CUBU", a, "unitName", "青禾小馆", "areaId", "4");
		String b = (String) register("13900000008").get("token");
		call("MQUS_CUBU", b, "unitName", "维意定制", "areaId", "4");
		// Shop b is moved from area 4 to area 0, so below it can be matched only through the rule
		// for an unknown area.
		call("MQUS_UUP", b, "areaId", "0");
		// Shop a, set to area 4, must be listed exactly once for each of these four area ids.
		for (String area : new String[] { "4", "2", "1", "3524" }) {
			assertEquals(area, 1L, call("MQUS_GUL", null, "keyword", "青禾", "areaId", area).get("rowCount"));
		}
		assertEquals(0L, call("MQUS_GUL", null, "keyword", "青禾", "areaId", "11").get("rowCount"));
		assertEquals(1L, call("MQUS_GUL", null, "keyword", "维意", "areaId", "3524").get("rowCount"));
		// With no areaId at all, the search still finds the shop whose area is unknown.
		assertEquals(1L, call("MQUS_GUL", null, "keyword", "维意").get("rowCount"));
	}

	/** 版本检查按应用发出的参数名读版本号, 只推比它新的版本 */
	@Test
	public void versionCheckOffersOnlyANewerVersion() throws IOException {
		// The version record is written straight into the server's store without any service call;
		// its versionCode 94 is the value the check compares against.
		server.store.insert("MoAppVersion", new java.util.LinkedHashMap<String, Object>(Map.of("versionName", "3.1.9", "versionCode", 94)));
		// The app's version is read from the edoCnoisrev parameter; 93 is below 94, so version
		// 3.1.9 is offered.
		assertEquals("3.1.9", obj(call("MOAV_CNV", null, "edoCnoisrev", "93"), "MoAppVersion").get("versionName"));
		// An equal versionCode is not newer, so the reply carries no MoAppVersion key.
		assertFalse(call("MOAV_CNV", null, "edoCnoisrev", "94").containsKey("MoAppVersion"));
	}

	/** 不带 id 的客户列表: 店员得自己的客户, 经理得全店的 */
	@Test
	public void clerkListsOwnCustomersManagerTheShops() throws IOException {
		String boss = (String) register("13900000009").get("token");
		// Opening the shop makes the boss its manager, who is returned as an MqClerk.
		Map<String, Object> manager = obj(call("MQUS_CUBU", boss, "unitName", "茶舍"), "MqClerk");
		// MQCS_ADDC creates a clerk account; its moUser sn and initalPass are then used to sign in
		// as that clerk.
		Map<String, Object> clerk = obj(call("MQCS_ADDC", boss), "MqClerk");
		String clerkToken = (String) obj(call("MOUS_LOGINFM", null, "userName", String.valueOf(((Map<?, ?>) clerk.get("moUser")).get("sn")),
				"password", (String) clerk.get("initalPass")), "MoUser").get("token");
		// Customers reach a clerk in two ways: user 10 binds to the clerk and user 11 to the
		// manager, while user 12 orders goods through the clerk.
		call("MQCL_ADCT", (String) register("13900000010").get("token"), "clerkId", String.valueOf(clerk.get("id")));
		call("MQCL_ADCT", (String) register("13900000011").get("token"), "clerkId", String.valueOf(manager.get("id")));
		String goods = String.valueOf(obj(call("MQGD_UPDATE", boss, "name", "绿茶", "price", "9"), "MqGoods").get("id"));
		obj(call("MQOD_AOBU", (String) register("13900000012").get("token"), "goodsIds", goods, "clerkId", String.valueOf(clerk.get("id"))), "MqOrder");
		// Worked count: the clerk sees users 10 and 12, which is 2, and the manager sees all three
		// of the shop's customers, which is 3.
		assertEquals(2, ((List<?>) call("MQCS_GCTML", clerkToken).get("MoUser")).size());
		assertEquals(3, ((List<?>) call("MQCS_GCTML", boss).get("MoUser")).size());
		// 我的客户的计数与列表相同
		assertEquals(2, ((Number) obj(call("MQCS_GCP", clerkToken, "clerkId", String.valueOf(clerk.get("id"))), "MqClerk").get("clientCount")).intValue());
		assertEquals(3, ((Number) obj(call("MQCS_GCP", boss, "clerkId", String.valueOf(manager.get("id"))), "MqClerk").get("clientCount")).intValue());
	}

	/** 打开魅店首页算一次访问: 访客数与热门的次序由访问而来 */
	@Test
	public void fetchingAShopsHomeCountsAVisit() throws IOException {
		String first = String.valueOf(obj(call("MQUS_CUBU", (String) register("13900000013").get("token"), "unitName", "甲店"), "MqClerk").get("unitId"));
		call("MQUS_CUBU", (String) register("13900000014").get("token"), "unitName", "乙店");
		// Each home fetch counts one visit, so after this fetch and the next one the shop's
		// viewAll is 2.
		call("MQCU_GUHCUv3", null, "unitId", first);
		Map<String, Object> home = obj(call("MQCU_GUHCUv3", null, "unitId", first), "MqCustomUi");
		assertEquals(2, ((Number) ((Map<?, ?>) home.get("mqUnit")).get("viewAll")).intValue());
		// With 甲店 at two visits and 乙店 at none, 甲店 heads the hot list.
		Map<?, ?> hot = (Map<?, ?>) ((List<?>) call("MQUS_GHUL", null).get("MqUnit")).get(0);
		assertEquals("甲店", hot.get("name"));
		assertEquals(2, ((Number) hot.get("viewAll")).intValue());
	}

	// ---- helpers ----

	private Map<String, Object> register(String phone) throws IOException {
		// Every helper registration uses the password pw.
		call("MOSM_SVS", null, "phone", phone, "action", "9");
		return obj(call("MOUS_REGFM", null, "phoneNum", phone, "newPassword", "pw", "verifyCode", lastSmsCode()), "MoUser");
	}

	private String lastSmsCode() throws IOException {
		// The whole log is read each time, and the loop keeps the last six-digit match, so earlier
		// codes for other phones are passed over; with no match the result is null.
		Matcher m = Pattern.compile("verify code (\\d{6})").matcher(new String(Files.readAllBytes(dir.resolve("sms.log")), StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Map<String, Object> reply, String key) {
		// The full reply is the assertion message, so a failure shows the server's code and msg.
		assertEquals(Json.write(reply), "fw.success", reply.get("code"));
		return (Map<String, Object>) reply.get(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> call(String code, String token, String... kv) throws IOException {
		StringBuilder body = new StringBuilder("_mt=json");
		// kv holds name and value in turn; an odd count would make kv[i + 1] run past the end.
		// Only values are URL-encoded, so names must already be form-safe.
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/service/" + code).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (token != null) c.setRequestProperty("Authorization", token);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Service errors such as a wrong password still come back as HTTP 200 with their own code,
		// so every call, failing ones included, expects 200.
		assertEquals(200, c.getResponseCode());
		return (Map<String, Object>) Json.parse(new String(Server.readAll(c.getInputStream()), StandardCharsets.UTF_8));
	}
}
