/*
 * Covers shop-owner marketing and network jobs from launch: prizes, customer messaging, franchise
 * requests handled from notifications and chats, promotion posters, albums, text columns, member
 * card types and operator tools. Owners and their relationships are created by calling the backend
 * directly before signing in through the UI. Screens without a reachable entry are started with an
 * explicit Intent, or through the app's own URI and dialog helpers. Each test asserts on the
 * current activity, toasts in the transcript, or backend reads.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import cn.beldavel.ihoo.activity.ClerkSpreadWaysActivity;
import cn.beldavel.ihoo.activity.UnitMgtForumListActivity;
import cn.beldavel.ihoo.activity.UnitMgtIntroItemListActivity;
import cn.beldavel.ihoo.activity.UnitMgtMemberTypeListActivity;
import cn.beldavel.ihoo.activity.UnitMgtMenuListActivity;
import cn.beldavel.ihoo.activity.UnitMgtPromoListActivity;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.DialogUtils;
import host.AppHost;

/**
 * 魅店营销与网络类任务(J63–J72), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class MarketingJobsTest {

	/** 注册用户并开一家魅店, 返回店主的 token */
	private static String owner(String phone, String unitName) throws Exception {
		String token = JobSupport.registerUser(phone, "secret12");
		// Category 101 is used for every shop created in these tests.
		JobSupport.call("MQUS_CUBU", token, "unitName", unitName, "categoryId", "101");
		return token;
	}

	/** 店主的一件在售商品, 返回商品 id */
	private static String goods(String token, String name) throws Exception {
		// Creates goods with price 20 and status 3, and returns the new id for linking prizes or
		// orders.
		return JobSupport.call("MQGD_UPDATE", token, "name", name, "price", "20", "status", "3").getJSONObject("MqGoods").getString("id");
	}

	/**
	 * "游戏信息"网页里的奖品管理链接(iquan://unit_prize_manage)在主机的 WebView 里点不到, 用网页会交给的 URI 打开
	 */
	private static AppHost prizeEditor(String phone) throws Exception {
		// Signs in, opens the game info web page, then follows the prize management URI as that
		// page would. The header button opens the add-prize form.
		AppHost h = JobSupport.signIn(phone, "secret12");
		h.run("tap 游戏信息", "wait 1");
		assertEquals("AppWebPageActivity", h.current().getClass().getSimpleName());
		UriManage.goTo(h.current(), "iquan://unit_prize_manage");
		h.run("wait 2", "tap btnHeaderRight1", "wait 1");
		return h;
	}

	@Test
	public void j65_addPrize() throws Exception {
		String token = owner("13500006501", "六五小店");
		String id = goods(token, "布娃娃");
		AppHost h = prizeEditor("13500006501");
		// rlNoContent opens the goods picker. Choosing the goods and confirming returns to the
		// form, where the settle price is typed.
		h.run("tap rlNoContent", "wait 2", "tap 布娃娃", "tap btnHeaderRight1", "wait 1", "type etSettlePrice 15");
		String out = h.run("tap btnHeaderRight1", "wait 2");
		assertTrue(out, out.contains("toast: 添加成功"));
		// The newest prize must point to the chosen goods and keep its settle price of 15.
		JSONObject prize = JobSupport.call("MGPZ_GUPLFM", token).getJSONArray("MgPrize").getJSONObject(0);
		assertEquals(id, prize.getString("objId"));
		assertEquals("布娃娃", prize.getJSONObject("mqGoods").getString("name"));
		assertEquals(15, prize.getDouble("settlePrice"), 0.001);
	}

	@Test
	public void j65_prizeWithoutGoodsIsRefused() throws Exception {
		owner("13500006502", "六五二店");
		AppHost h = prizeEditor("13500006502");
		// Only a price is given and no goods are chosen, so saving is refused.
		String out = h.run("type etSettlePrice 15", "tap btnHeaderRight1");
		assertTrue(out, out.contains("toast: 请选择一个商品用为奖品"));
	}

	@Test
	public void j67_businessCardAndOperatingData() throws Exception {
		owner("13500006701", "六七小店");
		AppHost h = JobSupport.signIn("13500006701", "secret12");
		h.run("scroll down", "scroll down", "tap 魅店名片", "wait 2");
		assertEquals("UnitBusinessCardActivity", h.current().getClass().getSimpleName());
		String out = h.run("back", "tap 运营数据", "wait 2", "show");
		// A new shop has had no visits, so the operating data shows 0 visitors.
		assertTrue(out, out.contains("访客 0"));
	}

	@Test
	public void j63_sendToSelectedCustomers() throws Exception {
		String token = owner("13500006301", "六三小店");
		String customer = JobSupport.registerUser("13500006302", "secret12");
		// Ordering makes the customer one of the shop's customers.
		JobSupport.call("MQOD_AOBU", customer, "goodsIds", goods(token, "面条"), "qtys", "1");
		// 顾客申请成为会员, 店主同意: 魅店客户里有其会员卡号, 群发的"全选"选中这位会员
		String clerkId = JobSupport.call("MOUI_GMP", token).getJSONObject("MoUser").getJSONObject("mqClerk").getString("id");
		// The membership request returns its chat message id, which the owner's approval must
		// reference.
		String request = JobSupport.call("MQMB_RAMWC", customer, "clerkId", clerkId).getJSONObject("MoChatContent").getString("id");
		JobSupport.call("MQMB_AAMWC", token, "chatContentId", request);
		AppHost h = JobSupport.signIn("13500006301", "secret12");
		String out = h.run("scroll down", "scroll down", "scroll down", "tap 魅店客户", "wait 2", "show");
		assertTrue(out, out.contains("会员卡号："));
		// Opens the broadcast selection, selects all members and moves on to the message editor.
		h.run("tap btnHeaderRight1", "wait 2", "tap btnAllSelectMember", "tap btnHeaderRight1", "wait 1");
		h.run("type etInput 新品到店", "tap btnSend", "wait 3");
		assertEquals("MainActivity", h.current().getClass().getSimpleName());
		// The customer's newest message must carry the broadcast text.
		assertEquals("新品到店", JobSupport.call("MOMG_GUMLv2", customer).getJSONArray("MoMessage").getJSONObject(0).getString("relateText"));
	}

	@Test
	public void j63_noCustomerSelectedIsRefused() throws Exception {
		owner("13500006303", "六三二店");
		AppHost h = JobSupport.signIn("13500006303", "secret12");
		// Continues past selection with no customer chosen, so sending is refused.
		String out = h.run("scroll down", "scroll down", "scroll down", "tap 魅店客户", "wait 2", "tap btnHeaderRight1", "wait 2", "tap btnHeaderRight1");
		assertTrue(out, out.contains("toast: 请选择客户！"));
	}

	/**
	 * 加盟站收到"加盟申请"提醒(推送里的 32 号提醒), 点通知打开我加盟的总店, 取消还在审核的申请
	 */
	@Test
	public void j66_cancelJoinRequestFromNotification() throws Exception {
		String main = owner("13500006601", "六六总店");
		// The shop's unit id comes from the owner's clerk record in the profile.
		String unitId = JobSupport.call("MOUI_GMP", main).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		String slave = owner("13500006602", "六六分店");
		JobSupport.call("MQUS_RQJ", slave, "mainUnitId", unitId);
		AppHost h = JobSupport.signIn("13500006602", "secret12");
		String me = JobSupport.call("MOUI_GMP", slave).getJSONObject("MoUser").getString("id");
		UMessage m = new UMessage();
		// Builds a NEW_REMIND push for the signed-in franchisee with numeric ids inserted
		// unquoted. Reminder type 32 is tied to the head shop's unit id, and it is marked as not
		// yet reminded or opened.
		m.custom = "{\"pushCode\":\"NEW_REMIND\",\"userId\":" + me + ",\"moRemind\":{\"id\":1,\"userId\":" + me
				+ ",\"type\":32,\"relateObjectId\":" + unitId + ",\"lastAmount\":1,\"remindedAmount\":0,\"relateFlag\":1,\"opened\":0}}";
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(m);
		h.run("wait 1");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification's content intent holds the Intent that tapping it would
		// start.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		RuntimeEnvironment.getApplication().startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		h.run("wait 4");
		assertEquals("UnitMgtMainUnitListActivitry", h.current().getClass().getSimpleName());
		h.run("tap 六六总店", "tap 取消申请", "wait 2");
		// After the cancel, the head shop must list no franchisees.
		assertEquals(0, JobSupport.call("MQUS_GUL", main, "mainUnitId", unitId).getJSONArray("MqUnit").length());
	}

	/** 总店管理员在聊天里收到加盟申请(relateType 11), 点开加盟店列表, 批准加盟 */
	@Test
	public void j66_approveJoinRequestFromChat() throws Exception {
		String main = owner("13500006603", "六六二总店");
		String unitId = JobSupport.call("MOUI_GMP", main).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		JobSupport.call("MQUS_RQJ", owner("13500006604", "六六二分店"), "mainUnitId", unitId);
		AppHost h = JobSupport.signIn("13500006603", "secret12");
		// Opens the chat holding the request and taps the request message, which leads to the
		// franchisee list.
		h.run("tap 消息", "wait 2", "tap 申请加盟六六二总店", "wait 2", "tap 申请加盟六六二总店", "wait 2", "tap 六六二分店申请加入六六二总店", "wait 2");
		assertEquals("UnitMgtSlaveUnitListActivitry", h.current().getClass().getSimpleName());
		String out = h.run("tap 六六二分店", "tap 批准加盟", "wait 2", "show");
		assertTrue(out, out.contains("\"已同意对方加入\""));
		JSONObject slave = JobSupport.call("MQUS_GUL", main, "mainUnitId", unitId).getJSONArray("MqUnit").getJSONObject(0);
		assertEquals("六六二分店", slave.getString("name"));
		// After approval the backend lists the franchisee with relation status 4.
		assertEquals(4, slave.getInt("unitRelatedStatus"));
	}

	/** 加盟站在聊天里收到"已同意加盟", 点开我加盟的总店, 退出此魅店 */
	@Test
	public void j66_franchiseeQuitsHeadShopFromChat() throws Exception {
		String main = owner("13500006607", "六六四总店");
		String unitId = JobSupport.call("MOUI_GMP", main).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		String slave = owner("13500006608", "六六四分店");
		String slaveId = JobSupport.call("MOUI_GMP", slave).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		JobSupport.call("MQUS_RQJ", slave, "mainUnitId", unitId);
		// pass 1 approves the request before the franchisee signs in, so their chat already holds
		// the approval.
		JobSupport.call("MQUS_AJRQ", main, "slaveUnitId", slaveId, "pass", "1");
		AppHost h = JobSupport.signIn("13500006608", "secret12");
		h.run("tap main_radio_message", "wait 2", "tap 已同意加盟", "wait 2", "tap 已同意加盟", "wait 2", "tap 您已成功加入", "wait 2");
		assertEquals("UnitMgtMainUnitListActivitry", h.current().getClass().getSimpleName());
		String out = h.run("tap 六六四总店", "show");
		// On the franchisee's side only the quit action is offered, not the head shop's terminate
		// action.
		assertTrue(out, out.contains("\"退出此魅店\"") && !out.contains("\"终止加盟\""));
		h.run("tap 退出此魅店", "wait 2");
		assertEquals(0, JobSupport.call("MQUS_GUL", main, "mainUnitId", unitId).getJSONArray("MqUnit").length());
	}

	/** 申请已被撤回: 总店点聊天里的申请(第一次滚到顶先加载更早的消息, 列表跳回, 再滚一次), 加盟店列表为空 */
	@Test
	public void j66_noFranchiseesAfterWithdrawnRequest() throws Exception {
		String main = owner("13500006605", "六六三总店");
		String unitId = JobSupport.call("MOUI_GMP", main).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		String slave = owner("13500006606", "六六三分店");
		JobSupport.call("MQUS_RQJ", slave, "mainUnitId", unitId);
		// The request is withdrawn before the head shop owner looks at it.
		JobSupport.call("MQUS_CLRQ", slave, "mainUnitId", unitId);
		AppHost h = JobSupport.signIn("13500006605", "secret12");
		String out = h.run("tap 消息", "wait 2", "tap 加盟关系已变更", "wait 2", "tap 加盟关系已变更", "wait 2", "scroll lvMessageContentList up", "scroll lvMessageContentList up",
				"tap 六六三分店申请加入六六三总店", "wait 2");
		assertTrue(out, out.contains("toast: 没有加盟站可以显示！"));
	}

	/** 店主登录后, 按界面自己读的 Intent 打开一个没有入口的管理界面(✗) */
	private static AppHost open(String phone, Class<?> screen) {
		AppHost h = JobSupport.signIn(phone, "secret12");
		// The Intent is explicit and carries no extras, matching what the screen reads.
		h.current().startActivity(new Intent(h.current(), screen));
		h.run("wait 2");
		return h;
	}

	/** ✗ 店员推广(ClerkSpreadWaysActivity 不读 extra): 二维码海报改标题和文案后保存; 文案清空时被拒 */
	@Test
	public void j68_editAndSaveSpreadPoster() throws Exception {
		owner("13500006801", "六八小店");
		AppHost h = open("13500006801", ClerkSpreadWaysActivity.class);
		// "type etInput2" with no text leaves the field empty, which triggers the refusal.
		String out = h.run("tap llQuanByQR", "wait 1", "tap btnHeaderRight1", "wait 1", "type etInput1 开业大吉", "type etInput2", "tap btnOk");
		assertTrue(out, out.contains("toast: 内容不能为空"));
		out = h.run("type etInput2 扫码领券", "tap btnOk", "wait 1", "tap rlSaveAll", "show");
		// Saving must show both new texts and report the written poster file.
		assertTrue(out, out.contains("\"开业大吉\"") && out.contains("\"扫码领券\"") && out.contains("toast: 保存成功！文件在/sdcard/printFile.png"));
	}

	/** ✗ 魅店相册(按 DialogUtils.showUnitMgtAlbum(ctx, null) 打开): 新建相册, 进相册加电话 */
	@Test
	public void j70_newAlbumWithPhone() throws Exception {
		String token = owner("13500007001", "七零小店");
		AppHost h = JobSupport.signIn("13500007001", "secret12");
		DialogUtils.showUnitMgtAlbum(h.current(), null);
		h.run("wait 2", "tap 新建", "wait 1", "type etInput1 门店环境", "tap btnHeaderRight1", "wait 2");
		// A 200×200 PNG is handed back as the camera result for the album photo.
		File photo = File.createTempFile("j70", ".png");
		try (FileOutputStream f = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		h.run("tap 门店环境", "wait 2", "tap btnHeaderRight1", "wait 1", "type etInput 02088886666", "tap btnOk", "wait 2", "tap btnHeaderRight2", "tap 拍照");
		String out = h.run("camera " + photo, "wait 1", "tap btnOk", "wait 2");
		assertTrue(out, out.contains("toast: 添加照片成功！"));
		JSONObject album = JobSupport.call("MQAB_GAL", token, "type", "3").getJSONArray("MqAlbum").getJSONObject(0);
		assertEquals("门店环境", album.getString("name"));
		assertEquals("02088886666", album.getString("tel"));
		// The album must hold exactly one photo after the upload.
		assertEquals(1, JobSupport.call("MQPS_GPL", token, "albumId", album.getString("id")).getJSONArray("MqPhoto").length());
	}

	/** ✗ 文字栏目: 新建栏目, 发一篇介绍(空标题先被拒); 再新建商品分类和论坛栏目 */
	@Test
	public void j71_introPageCategoryAndForum() throws Exception {
		String token = owner("13500007101", "七一小店");
		String unitId = JobSupport.call("MOUI_GMP", token).getJSONObject("MoUser").getJSONObject("mqClerk").getString("unitId");
		AppHost h = open("13500007101", UnitMgtIntroItemListActivity.class);
		h.run("tap 新建", "wait 1", "type etInput1 品牌故事", "tap btnHeaderRight1", "wait 2");
		// Publishing before a title is typed is refused.
		String out = h.run("tap 品牌故事", "wait 2", "tap btnHeaderRight1", "wait 1", "tap btnPublish");
		assertTrue(out, out.contains("toast: 请填写品牌故事标题"));
		out = h.run("type etvTitle 创店十年", "type etvContent 十年只做一碗面", "tap btnPublish", "wait 2");
		assertTrue(out, out.contains("toast: 处理成功"));
		JSONObject item = JobSupport.call("MQIS_GIIL", token, "unitId", unitId).getJSONArray("MqIntroItem").getJSONObject(0);
		assertEquals("品牌故事", item.getString("name"));
		assertTrue(JobSupport.call("MQIS_GICLFM", token, "itemId", item.getString("id")).toString().contains("十年只做一碗面"));
		// Opens the menu list directly, in the same way the intro list was opened.
		h.current().startActivity(new Intent(h.current(), UnitMgtMenuListActivity.class));
		out = h.run("wait 2", "tap btnHeaderRight1", "wait 1", "type etInput1 饮品", "tap btnHeaderRight1", "wait 2");
		assertTrue(out, out.contains("toast: 新建分类成功"));
		h.current().startActivity(new Intent(h.current(), UnitMgtForumListActivity.class));
		h.run("wait 2", "tap 新建", "wait 1", "type etInput1 周末聚会", "tap btnHeaderRight1", "wait 2");
		// The new category and forum column must be stored for this shop.
		assertTrue(JobSupport.call("MQMU_GML", token, "unitId", unitId).toString().contains("饮品"));
		assertTrue(JobSupport.call("MQFS_GFL", token, "unitId", unitId).toString().contains("周末聚会"));
	}

	/** 种子数据里的平台运营账号(其 id 在应用设置 am_ids 中) */
	@Test
	public void j72_operatorOpensWebAdmin() throws Exception {
		// Signs in as the seeded operator account, which the admin entries require.
		AppHost h = JobSupport.signIn("13000000900", "operator1");
		h.run("tap rlMore", "tap 网页管理", "wait 2");
		assertEquals("AppMgtAdminWebActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j72_forumPromoWithoutForumIdIsRefused() throws Exception {
		AppHost h = JobSupport.signIn("13000000900", "operator1");
		h.run("tap rlMore", "tap 应用推广", "wait 1");
		// Sharing without a forum id is refused.
		String out = h.run("tap btnShare");
		assertTrue(out, out.contains("toast: 发现栏目Id不能为空!"));
	}

	/** ✗ 没有可达入口: 按调用者(UnitMgtMemberListActivity)的 Intent 打开会员卡类型列表 */
	@Test
	public void j64_addMemberCardType() throws Exception {
		String token = owner("13500006401", "六四小店");
		AppHost h = JobSupport.signIn("13500006401", "secret12");
		// Opens the member type list directly from the main screen.
		h.current().startActivity(new Intent(h.current(), UnitMgtMemberTypeListActivity.class));
		h.run("wait 2", "tap btnHeaderRight1", "wait 1", "type etName 金卡", "type etDetail 九折");
		String out = h.run("tap btnAdd", "wait 2");
		assertTrue(out, out.contains("toast: 添加成功"));
		assertTrue(JobSupport.call("MQMT_GMTL", token).toString().contains("金卡"));
	}

	/** ✗ 没有可达入口: 按调用者(UITestActivity)的 Intent 打开活动管理 */
	@Test
	public void j69_promoWithoutTitleIsRefused() throws Exception {
		owner("13500006901", "六九小店");
		AppHost h = JobSupport.signIn("13500006901", "secret12");
		h.current().startActivity(new Intent(h.current(), UnitMgtPromoListActivity.class));
		// Publishing a promotion with no title is refused.
		String out = h.run("wait 2", "tap btnHeaderRight1", "wait 1", "tap btnPublish");
		assertTrue(out, out.contains("toast: 您还没有输入活动标题"));
	}
}
