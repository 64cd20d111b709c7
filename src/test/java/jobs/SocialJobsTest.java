package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/**
 * 社交与内容类任务(J30–J40), 从应用的启动开始, 对着后台替身
 */
@RunWith(AppHost.Runner.class)
public class SocialJobsTest {

	/** 别的用户开的魅店: 返回店长的 token 与店员 */
	static JSONObject shop(String phone, String name) throws Exception {
		String token = JobSupport.registerUser(phone, "secret12");
		JSONObject clerk = JobSupport.call("MQUS_CUBU", token, "unitName", name).getJSONObject("MqClerk");
		clerk.put("token", token);
		return clerk;
	}

	/** 注册一个用户, 返回其 id */
	static String user(String phone) throws Exception {
		return JobSupport.call("MOUI_GMP", JobSupport.registerUser(phone, "secret12")).getJSONObject("MoUser").getString("id");
	}

	@Test
	public void j30_forumFollowPostAndReply() throws Exception {
		String t = shop("13800000001", "小花店").getString("token");
		long forum = JobSupport.call("MQFS_ADD", t, "name", "花友会").getJSONObject("MqForum").getLong("id");
		JobSupport.call("MQTP_ADDT", t, "forumId", "" + forum, "content", "欢迎来聊花");
		JobSupport.call("MOCT_SDCM", t, "targetUserId", user("13800000002"), "text", "来逛逛论坛", "redirectUri", "iquan://topic_list?forumId=" + forum);
		AppHost h = JobSupport.signIn("13800000002", "secret12");
		h.run("tap 消息", "wait 2", "tap 来逛逛论坛", "wait 2", "tap 100001", "wait 2", "tap 来逛逛论坛", "wait 2");
		assertEquals("UnitTopicListActivity", h.current().getClass().getSimpleName());
		String out = h.run("tap btnHeaderRight2", "wait 1", "tap etInput", "wait 1", "tap btnPublish");
		assertTrue(out, out.contains("toast: 关注成功") && out.contains("toast: 请输入内容或上传图片！"));
		out = h.run("type etInput 月季怎么养", "tap btnPublish", "wait 2", "tap 月季怎么养", "wait 2", "tap btnHeaderRight1", "wait 1",
				"type etInput 多晒太阳", "tap btnReply", "wait 2", "show");
		assertTrue(out, out.contains("toast: 发言成功") && out.contains("toast: 提交成功") && out.contains("\"多晒太阳\""));
		assertEquals("UnitTopicDetailActivity", h.current().getClass().getSimpleName());
	}

	@Test
	public void j36_chatAndAgreeToMemberRequest() throws Exception {
		JSONObject c = shop("13800000011", "茶馆");
		String customer = JobSupport.registerUser("13800000012", "secret12");
		JobSupport.call("MQMB_RAMWC", customer, "clerkId", c.getString("id"));
		AppHost h = JobSupport.signIn("13800000011", "secret12");
		h.run("tap 消息", "wait 2", "tap 申请成为会员", "wait 2", "tap 申请成为会员", "wait 2");
		assertEquals("UserChatDetailActivity", h.current().getClass().getSimpleName());
		String out = h.run("type etInput 欢迎光临", "tap btnSend", "wait 2", "show");
		assertTrue(out, out.contains("\"欢迎光临\""));
		h.run("tap 申请成为会员", "wait 1", "tap 同意", "wait 2");
		String chat = JobSupport.call("MOCT_LSHT", customer, "targetUserId", c.getString("userId")).toString();
		assertTrue(chat, chat.contains("欢迎光临") && chat.contains("已同意会员申请"));
		assertEquals(1, JobSupport.call("MQMB_GUML", customer).getInt("rowCount"));
	}
}
