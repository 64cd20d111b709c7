/*
 * Runs social and content jobs from app start: static helpers register users, open shops and send
 * a customer a chat message carrying an in-app link. openChatLink then enters shop screens through
 * that link, as a real customer would. Tests check the collected output text, the screen class and
 * stored backend data. faceAtRight checks from the chat row layout whose message a row shows. The
 * class keeps no fields; every test builds its own accounts with distinct phone numbers.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import host.AppHost;

/**
 * 社交与内容类任务(J30–J40), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class SocialJobsTest {

	/** 别的用户开的魅店: 返回店长的 token 与店员 */
	static JSONObject shop(String phone, String name) throws Exception {
		// The token is stored into the returned clerk object, so callers get the shop's ids and
		// the owner's token from one value.
		String token = JobSupport.registerUser(phone, "secret12");
		JSONObject clerk = JobSupport.call("MQUS_CUBU", token, "unitName", name).getJSONObject("MqClerk");
		clerk.put("token", token);
		return clerk;
	}

	/** 注册一个用户, 返回其 id */
	static String user(String phone) throws Exception {
		// The new user's own profile is read with the fresh token to get the id that chat messages
		// are sent to.
		return JobSupport.call("MOUI_GMP", JobSupport.registerUser(phone, "secret12")).getJSONObject("MoUser").getString("id");
	}

	/** 顾客从魅店首页的论坛行进入论坛 */
	@Test
	public void j30_forumFollowPostAndReply() throws Exception {
		JSONObject c = shop("13800000001", "小花店");
		String t = c.getString("token");
		// The forum id is a long; it is turned into a string when passed as a call argument below.
		long forum = JobSupport.call("MQFS_ADD", t, "name", "花友会").getJSONObject("MqForum").getLong("id");
		JobSupport.call("MQTP_ADDT", t, "forumId", "" + forum, "content", "欢迎来聊花");
		// The redirect link ends with the shop's unitId, so tapping the message opens that shop's
		// home page.
		JobSupport.call("MOCT_SDCM", t, "targetUserId", user("13800000002"), "text", "来逛逛小店", "redirectUri", "iquan://unit_home?unitId=" + c.getString("unitId"));
		AppHost h = JobSupport.signIn("13800000002", "secret12");
		openChatLink(h, "来逛逛小店");
		h.run("tap 花友会", "wait 2");
		assertEquals("UnitTopicListActivity", h.current().getClass().getSimpleName());
		// btnHeaderRight2 follows the forum, and publishing with nothing typed must be refused.
		String out = h.run("tap btnHeaderRight2", "wait 1", "tap etInput", "wait 1", "tap btnPublish");
		assertTrue(out, out.contains("toast: 关注成功") && out.contains("toast: 请输入内容或上传图片！"));
		// The reply is written on the detail page of the topic just posted, reached by tapping its
		// text.
		out = h.run("type etInput 月季怎么养", "tap btnPublish", "wait 2", "tap 月季怎么养", "wait 2", "tap btnHeaderRight1", "wait 1",
				"type etInput 多晒太阳", "tap btnReply", "wait 2", "show");
		assertTrue(out, out.contains("toast: 发言成功") && out.contains("toast: 提交成功") && out.contains("\"多晒太阳\""));
		assertEquals("UnitTopicDetailActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j36_chatAndAgreeToMemberRequest() throws Exception {
		JSONObject c = shop("13800000011", "茶馆");
		String customer = JobSupport.registerUser("13800000012", "secret12");
		// The customer's membership request to this clerk shows up as a message in the owner's
		// chat list.
		JobSupport.call("MQMB_RAMWC", customer, "clerkId", c.getString("id"));
		AppHost h = JobSupport.signIn("13800000011", "secret12");
		h.run("tap 消息", "wait 2", "tap 申请成为会员", "wait 2", "tap 申请成为会员", "wait 2");
		assertEquals("UserChatDetailActivity", h.current().getClass().getSimpleName());
		String out = h.run("type etInput 欢迎光临", "tap btnSend", "wait 2", "show");
		// The owner's own message must sit on the right.
		assertTrue(out, out.contains("\"欢迎光临\"") && faceAtRight(h, "欢迎光临"));
		// 申请在上面: 第一次滚到顶时应用去取更早的消息, 没有就跳回末尾, 再滚一次
		h.run("scroll up", "wait 1", "scroll up");
		// The request came from the customer, so its face must be on the left.
		assertFalse(faceAtRight(h, "申请成为会员"));
		h.run("tap 申请成为会员", "wait 1", "tap 同意", "wait 2");
		String chat = JobSupport.call("MOCT_LSHT", customer, "targetUserId", c.getString("userId")).toString();
		assertTrue(chat, chat.contains("欢迎光临") && chat.contains("已同意会员申请"));
		// After agreeing, the customer should have exactly one membership.
		assertEquals(1, JobSupport.call("MQMB_GUML", customer).getInt("rowCount"));
	}

	/** 聊天里写着 text 的一行, 头像是否在右半边(自己的话在右, 对方的在左) */
	static boolean faceAtRight(AppHost h, String text) {
		// Only rows the list currently holds are searched, so the wanted row must be scrolled into
		// view first.
		ViewGroup l = (ViewGroup) h.current().findViewById(R.id.lvMessageContentList);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.tvChatContentText);
			if (t != null && t.getText().toString().contains(text)) {
				// The first matching row decides: for example, in a 480 px list a face starting at
				// 400 is past 240, so it counts as right.
				return l.getChildAt(i).findViewById(R.id.rivFace).getLeft() > l.getWidth() / 2;
			}
		}
		// Throwing makes a missing row fail the test instead of reading as a left-side face.
		throw new AssertionError("no row " + text);
	}

	/** 从"消息"进入与店家的聊天, 点店家发来的链接 */
	static void openChatLink(AppHost h, String text) {
		// The text is tapped three times with waits: from the message list into the chat, then on
		// the link message itself.
		h.run("tap 消息", "wait 2", "tap " + text, "wait 2", "tap " + text, "wait 2", "tap " + text, "wait 2");
	}

	/** 魅店发一条动态, 并把"iquan://"链接发给新顾客; 返回顾客登录后的应用 */
	static AppHost shopWithPost(String shopPhone, String phone, String link, String text) throws Exception {
		JSONObject c = shop(shopPhone, "面包房");
		JobSupport.call("MOST_UPDATE", c.getString("token"), "text", "出炉啦", "tags", "12|美食");
		// The unitId is appended to link, so every link passed in must end with "unitId=".
		JobSupport.call("MOCT_SDCM", c.getString("token"), "targetUserId", user(phone), "text", text, "redirectUri", link + c.getString("unitId"));
		AppHost h = JobSupport.signIn(phone, "secret12");
		openChatLink(h, text);
		return h;
	}

	@Test
	public void j32_shopPosts() throws Exception {
		AppHost h = shopWithPost("13800000081", "13800000082", "iquan://unit_status?unitId=", "看看本店动态");
		assertEquals("UnitStatusListActivity", h.current().getClass().getSimpleName());
		String out = h.run("show");
		assertTrue(out, out.contains("\"出炉啦\""));
	}

	@Test
	public void j31_statusDetailCommentAndLike() throws Exception {
		AppHost h = shopWithPost("13800000031", "13800000032", "iquan://unit_status?unitId=", "看看本店动态");
		// The empty comment is refused first; the second like on the same post must be refused as
		// already liked.
		String out = h.run("tap 出炉啦", "wait 2", "tap etComment", "wait 1", "tap btnOk", "type etInput 还有吗", "tap btnOk", "wait 2",
				"tap rlLike", "wait 2", "tap rlLike", "wait 2");
		assertEquals("UnitStatusDetailActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("toast: 请输入内容") && out.contains("toast: 讨论成功！") && out.contains("toast: 点赞成功")
				&& out.contains("toast: 已经赞过了"));
		// 评论后详情重新载入: 评论数变为 1
		out = h.run("show");
		// After the comment the detail reloads, so the comment count view must read 1.
		assertTrue(out, out.contains("tvNumHintC AppCompatTextView \"1\""));
	}

	@Test
	public void j33_followedShopsAndTheirPosts() throws Exception {
		JSONObject c = shop("13800000021", "书店");
		JobSupport.call("MOST_UPDATE", c.getString("token"), "text", "新书上架", "tags", "12|美食");
		// 关注魅店是 J16(魅店主页)的事, 这里用后台调用准备
		JobSupport.call("MOUF_ADD", JobSupport.registerUser("13800000022", "secret12"), "type", "4", "objectId", c.getString("unitId"));
		AppHost h = JobSupport.signIn("13800000022", "secret12");
		String out = h.run("scroll down", "tap 关注魅店", "wait 2", "show");
		assertTrue(out, out.contains("\"书店\""));
		out = h.run("back", "tap 消息", "wait 2", "scroll down", "show");
		// The message tab lists the followed shop's post as "name: text".
		assertTrue(out, out.contains("\"书店: 新书上架\""));
		out = h.run("tap 关注的魅店风采", "wait 2", "show");
		assertEquals("UserFusStatusListActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("\"新书上架\""));
	}

	/** 没关注魅店的用户点店员列表的提示"关注魅店，掌控动态": 回到同一个主界面, 在发现 */
	@Test
	public void j33_emptyListHintLeadsToDiscover() throws Exception {
		JobSupport.registerUser("13800000023", "secret12");
		AppHost h = JobSupport.signIn("13800000023", "secret12");
		Activity main = IHooActivity.mainActivity;
		// The tapped hint must bring back the existing main screen, not a new one.
		h.run("scroll down", "tap 关注魅店", "wait 2", "tap 更多", "wait 1", "tap 全部店员", "wait 2", "tap 关注魅店，掌控动态", "wait 2");
		assertSame(main, h.current());
		assertEquals("menu_tabs_more_home", IHooActivity.mainActivity.getTabHost().getCurrentTabTag());
	}

	@Test
	public void j39_writeAndListDiary() throws Exception {
		JobSupport.registerUser("13800000041", "secret12");
		AppHost h = JobSupport.signIn("13800000041", "secret12");
		// 写到一半退出, 再进来草稿还在, 发布的就是它
		String out = h.run("tap btnHeaderRight3", "wait 2", "tap btnHeaderRight1", "type etInput 今天去了花市", "back", "tap btnHeaderRight3", "wait 2",
				"tap btnHeaderRight1", "wait 3");
		assertTrue(out, out.contains("toast: 请输入内容") && out.contains("toast: 发布成功，在发现-评选"));
		out = h.run("tap 我的日记", "wait 2", "show");
		assertEquals("UserDiaryListActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("\"今天去了花市\""));
	}

	/** 屏上放得下什么要按启动时的字体量: 本测试用原生图形 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j40_clerkPostsStatus() throws Exception {
		JSONObject c = shop("13800000051", "鞋店");
		// 一件大图(900×500)商品: 选中后它的名称, 价格与加照片仍在屏上
		try (FileOutputStream o = new FileOutputStream(AppHost.dataDir().resolve("files/shoe_900x500.png").toFile())) {
			Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		JobSupport.call("MQGD_UPDATE", c.getString("token"), "name", "跑鞋", "price", "199", "picUrl", "http://127.0.0.1:18080/files/shoe_900x500.png");
		AppHost h = JobSupport.signIn("13800000051", "secret12");
		// 草稿退出再进来仍在
		String out = h.run("tap btnHeaderRight3", "wait 2", "type etInput 新款上市", "back", "tap btnHeaderRight3", "wait 2", "tap btnHeaderRight1", "tap 选择商品", "wait 3", "tap 跑鞋",
				"tap 1/1 确定", "wait 3", "show");
		assertTrue(out, out.contains("toast: 请选择标签") && out.contains("tvPrice AppCompatTextView \"¥199\"") && out.contains("desc=\"加照片\""));
		// Choosing the 购物 tag is required for the second publish to be sent.
		out = h.run("tap 购物", "tap btnHeaderRight1", "wait 3");
		assertTrue(out, out.contains("toast: 发送成功"));
		out = h.run("scroll down", "scroll down", "tap 我的动态", "wait 2", "show");
		assertEquals("ClerkMyStatusListActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("\"新款上市\""));
	}

	/** 我的动态满一页(10 条)后, 滚到底接着取下一页: 第 11 条(最早的)也在 */
	@Test
	public void j40_myStatusesNextPage() throws Exception {
		JSONObject c = shop("13800000052", "鞋店");
		// Eleven posts fill one page of 10 plus one more, so the oldest shows only after the next
		// page loads.
		for (int i = 1; i <= 11; i++) {
			JobSupport.call("MOST_UPDATE", c.getString("token"), "text", "第" + i + "条动态");
		}
		AppHost h = JobSupport.signIn("13800000052", "secret12");
		h.run("scroll down", "scroll down", "tap 我的动态", "wait 2");
		// Five scrolls reach the end and start the next page; after the wait, two more bring the
		// 11th post into view.
		String out = h.run("scroll ryView down", "scroll ryView down", "scroll ryView down", "scroll ryView down", "scroll ryView down",
				"wait 2", "scroll ryView down", "scroll ryView down", "show");
		assertTrue(out, out.contains("\"第1条动态\""));
	}

	@Test
	public void j37_38_searchUserAndOpenHome() throws Exception {
		JobSupport.call("MOUI_UMP", JobSupport.registerUser("13800000061", "secret12"), "nickName", "阿杰");
		JobSupport.registerUser("13800000062", "secret12");
		AppHost h = JobSupport.signIn("13800000062", "secret12");
		// The first search with no keyword is refused; the second finds the user and opens a chat
		// with them.
		String out = h.run("tap rlMore", "wait 1", "tap 添加好友", "wait 1", "tap btnSearch", "type etInput 13800000061", "tap btnSearch", "wait 2", "tap tvName", "wait 2");
		assertTrue(out, out.contains("toast: 请输入关键字"));
		assertEquals("UserChatDetailActivity", h.current().getClass().getSimpleName());
		out = h.run("tap btnHeaderRight1", "wait 3", "show");
		assertEquals("UserHomeActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("tvHeaderTitleCL AppCompatTextView \"阿杰\"") && out.contains("rlUserInfo"));
		// Searching for the signed-in user's own number and tapping the result must be refused.
		out = h.run("back", "back", "type etInput 13800000062", "tap btnSearch", "wait 2", "tap tvName", "wait 1");
		assertTrue(out, out.contains("toast: 不能和自己聊天"));
		// 没有这个人: 说没找到, 不是一片空白
		out = h.run("type etInput 13800000069", "tap btnSearch", "wait 2", "show");
		assertTrue(out, out.contains("noListHint AppCompatTextView \"没有找到用户\""));
	}

	/** 顾客从魅店首页的团队点一位店员: 打开该店员的主页, 带其魅店(J28 → J38) */
	@Test
	public void j38_clerkHomeFromShopTeam() throws Exception {
		JSONObject c = shop("13800000091", "米粉店");
		String clerk = JobSupport.registerUser("13800000092", "secret12");
		JobSupport.call("MOUI_UMP", clerk, "nickName", "小米");
		// The clerk asks to join the shop, and the owner accepts by that request's chat message
		// id.
		String ask = JobSupport.call("MQCS_RACWC", clerk, "clerkId", c.getString("id")).getJSONObject("MoChatContent").getString("id");
		JobSupport.call("MQCS_AACWC", c.getString("token"), "chatContentId", ask);
		JobSupport.call("MOCT_SDCM", c.getString("token"), "targetUserId", user("13800000093"), "text", "认识一下我们的团队", "redirectUri",
				"iquan://unit_home?unitId=" + c.getString("unitId"));
		AppHost h = JobSupport.signIn("13800000093", "secret12");
		openChatLink(h, "认识一下我们的团队");
		// The listview is scrolled down so the clerk's shop row is included in the output.
		String out = h.run("tap 团队", "wait 3", "tap 小米", "wait 3", "scroll listview down", "show");
		assertEquals("UserHomeActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("tvHeaderTitleCL AppCompatTextView \"小米\"") && out.contains("tvOwner AppCompatTextView \"店员\"")
				&& out.contains("tvUnitName AppCompatTextView \"米粉店\""));
	}

	@Test
	public void j34_35_applyMembershipAndContacts() throws Exception {
		JSONObject c = shop("13800000071", "花店");
		// The shop's default member type id goes into the apply link.
		String t = c.getString("token"), type = JobSupport.call("MQMT_GDMT", t, "unitId", c.getString("unitId")).getJSONObject("MqMemberType").getString("id");
		String me = user("13800000072");
		JobSupport.call("MOCT_SDCM", t, "targetUserId", me, "text", "办张会员卡吧", "redirectUri", "iquan://apply_member?memberTypeId=" + type + "&clerkId=" + c.getString("id"));
		AppHost h = JobSupport.signIn("13800000072", "secret12");
		openChatLink(h, "办张会员卡吧");
		h.run("tap btnApply", "wait 2");
		assertEquals("UserChatDetailActivity", h.current().getClass().getSimpleName());
		JSONObject chat = JobSupport.call("MOCT_LSHT", t, "targetUserId", me);
		assertTrue(chat.toString(), chat.toString().contains("\"relateType\":7"));
		// 店员在聊天里同意申请(J36), 顾客点"已同意"气泡看自己的会员卡
		JSONArray list = chat.getJSONArray("MoChatContent");
		for (int i = 0; i < list.length(); i++) {
			// Every message with relateType 7 is accepted, whatever its position in the list.
			if (list.getJSONObject(i).optInt("relateType") == 7) {
				JobSupport.call("MQMB_AAMWC", t, "chatContentId", list.getJSONObject(i).getString("id"));
			}
		}
		// The backs return to the main screen, from where 我的客服 lists the shop.
		String out = h.run("back", "back", "back", "wait 2", "back", "tap 我的", "scroll down", "tap 我的客服", "wait 2", "show");
		assertTrue(out, out.contains("\"花店\""));
		h.run("tap 花店", "wait 2");
		assertEquals("UserChatDetailActivity", h.current().getClass().getSimpleName());
		// Tapping the agreed bubble in the chat opens the customer's member list.
		out = h.run("tap 已同意您的会员申请", "wait 2", "show");
		assertEquals("UserMemberListActivity", h.current().getClass().getSimpleName());
		assertTrue(out, out.contains("花店"));
	}
}
