// Stand-in for the backend's push side and the push channel it sends through (Umeng push): device
// tokens the app uploads (MOPU_UUPDI), the device each user signed in on, messages queued for that
// device (COUPON_USED, NEW_REMIND, OTHER_PLACE_LOGIN), and UMPU_PULL, where the push stand-in in
// the app fetches the messages queued for its device token.
package backend;

import backend.Server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Api.id;
import static backend.Api.row;

/**
 * 推送: 设备登记, 用户登录所在的设备, 按设备排队的推送消息
 */
class Push {

	/** 登录等请求里带的本设备推送token, 参数名照应用所写(BaseService.putDeviceAppParams) */
	static final String DEVICE_TOKEN_PARAM = "nekoTeciveDhsup";

	final Api a;
	final Store db;

	Push(Api a) {
		this.a = a;
		this.db = a.db;
	}

	/** 登记上传的设备token(应用启动时上传, 此时多半还未登录); 换了token时去掉旧的 */
	void device(Req q) {
		String t = q.s("pushDeviceToken");
		if (q.s("lastDeviceToken") != null && !q.s("lastDeviceToken").equals(t)) {
			Map<String, Object> old = db.find("_pushDevice", "token", q.s("lastDeviceToken"));
			if (old != null) db.remove("_pushDevice", old.get("id"));
		}
		if (t != null && db.find("_pushDevice", "token", t) == null) {
			db.insert("_pushDevice", row("token", t, "platform", q.s("pushPlatform"), "createTime", Server.now()));
		}
	}

	/** 新的登录: 用户原先所在的设备不是这次登录的设备时, 向原设备推送异地登录; 记下这次登录的设备 */
	void signedIn(Req q, Map<String, Object> u) {
		String t = q.s(DEVICE_TOKEN_PARAM);
		Object old = u.get("_pushDeviceToken");
		if (old != null && !old.equals(t)) queue(old.toString(), u, "OTHER_PLACE_LOGIN", null);
		if (t != null) u.put("_pushDeviceToken", t);
		else u.remove("_pushDeviceToken");
		db.touch();
	}

	/** 给用户推送一条消息(发往其登录所在的设备; 不在任何设备上时不发) */
	void send(Object userId, String pushCode, Object objId) {
		Map<String, Object> u = db.get("MoUser", userId);
		if (u != null && u.get("_pushDeviceToken") != null) queue(u.get("_pushDeviceToken").toString(), u, pushCode, objId);
	}

	void queue(String token, Map<String, Object> u, String pushCode, Object objId) {
		String custom = Json.write(row("pushCode", pushCode, "userId", id(u), "objId", objId));
		db.insert("_push", row("token", token, "custom", custom, "createTime", Server.now()));
	}

	/** UMPU_PULL: 设备取走排给它的消息(custom: 消息正文列表, 先排的在前) */
	Object pull(Req q, Map<String, Object> r) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> m : db.rows("_push")) {
			if (m.get("token").equals(q.s("deviceToken"))) {
				l.add(m.get("custom"));
				db.remove("_push", m.get("id"));
			}
		}
		r.put("custom", l);
		return null;
	}
}
