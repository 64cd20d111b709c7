// Stand-in for the backend's special endpoints: sign-in and accounts, SMS codes, version check,
// reminds, chat and chat-backed requests, custom UI feeds, likes, favourites, cart, coupons,
// orders, shops and clerks, uploads and tags. Plain CRUD codes go through Api's route table.
package backend;

import backend.Server.Fail;
import backend.Server.Raw;
import backend.Server.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static backend.Api.id;
import static backend.Api.row;
import static backend.Api.wrap;
import static backend.Server.same;
import static backend.Server.toLong;

/**
 * 需要专门逻辑的接口
 */
public class Handlers {

	static final Object NONE = new Object();
	static final int PAGE = 10;

	final Api a;
	final Store db;
	final Random rnd = new Random();
	final Push push;

	Handlers(Api a) {
		this.a = a;
		this.db = a.db;
		this.push = new Push(a);
	}

	/** 专门接口的分派; 不是专门接口时返回NONE */
	Object special(Req q, Map<String, Object> r) throws IOException {
		switch (q.code) {
		// ---- 帐号 ----
		case "MOAV_CNV": return versionCheck(q, r);
		case "MOSM_SVS": return sendSms(q);
		case "MOUS_REGFM": return register(q, r);
		case "MOUS_LOGINFM": return login(q, r);
		case "MOUS_LOGINFMPTN": return partnerLogin(q, r);
		case "MOUS_RTAL": return refresh(q, r);
		case "MOUS_RELOG": return relogin(q, r);
		case "MOUS_LOGOUT": return logout(q);
		case "MOUS_FDPW": return findPassword(q);
		case "MOUS_UDPN": return updatePhone(q, r);
		case "MOUS_UDF": return updateFace(q, r);
		case "MOUI_UMP": return updateProfile(q, r);
		case "MOPU_UUPDI": return pushInfo(q);
		case "UMPU_PULL": return push.pull(q, r);
		case "MOUS_GUI": return userInfo(q, r);
		case "MOUG_UUGI": return geo(q);
		case "MOUL_GMUL": return put(r, "MoUserLevel", level(id(a.me(q))), q);
		case "MOUP_BPFM": return bindPartner(q, r);
		case "MOUP_RPFM": return unbindPartner(q);
		case "MBSU_GSULT": return string(r, UUID.randomUUID().toString().replace("-", ""));
		case "BCIN_LWFT": return new Raw("text/html; charset=UTF-8", "<html><body><h3>管理后台</h3></body></html>");
		// ---- 提醒、消息与聊天 ----
		case "MORM_GURL": return reminds(q, r);
		case "MORM_RDRM": return readRemind(q);
		case "MOMG_GUMLv2": return messages(q, r);
		case "MOCT_GCD": return chatDetail(q, r);
		case "MOCT_LSHT": return chatHistory(q, r);
		case "MOCT_LUC": return myChats(q, r);
		case "MOCT_SDCM": return sendChat(q, r);
		case "MOSR_GCL": return stickers(q, r);
		case "MQCS_RACWC": return request(q, r, db.get("MqClerk", q.s("clerkId")), 9, q.s("content"), null);
		case "MQMB_RAMWC": return requestMember(q, r);
		case "MQUS_RQJ": return requestJoin(q, r);
		case "MQCS_AACWC": case "MQMB_AAMWC": return agree(q, r);
		case "MQUS_AJRQ": case "MQUS_CLRQ": case "MQUS_DSU": return unitRelation(q, r);
		// ---- 定制界面 ----
		case "MQCU_GIDCUv3": return ui(q, r, "idx");
		case "MQCU_GMRCUv3": return ui(q, r, "mr");
		case "MQCU_GTHCUv3": return ui(q, r, "tg");
		case "MQCU_GUHCUv3": return ui(q, r, "uh");
		case "MQCU_GUSCUv3": return ui(q, r, "us");
		case "MQCU_GUHIBM": return manageHome(q, r);
		case "MQCU_UCUI": return updateUi(q);
		case "MQII_GIILBU": return moreItems(q, r);
		// ---- 赞、关注、购物车、优惠券 ----
		case "MOUL_CUL": return like(q, r);
		case "MOUL_GLI": return likeInfo(q, r);
		case "MOUF_ADD": case "MOUF_RMV": return favorite(q, r);
		case "MOUF_GFL": return favoriteList(q, r);
		case "MQUS_UUSCI": return cartUpdate(q);
		case "MQUS_GUSCI": return cart(q, r);
		case "MQCP_UGC": return claimCoupon(q, r);
		case "MQCP_GUSCLFO": return couponsForOrder(q, r);
		case "MQCP_UCBC": return redeemCoupon(q);
		// ---- 订单 ----
		case "MQOD_AOBU": return addOrder(q, r);
		case "MQOD_PPOI": return prepareOrder(q, r);
		case "MQOD_CLOD": return orderStatus(q, r, 5);
		case "MQOD_COS": return orderStatus(q, r, (int) (long) q.l("status"));
		case "MQOD_GOD": return orderDetail(q, r);
		case "MQOD_GUTOL": return unitOrders(q, r);
		case "MQOD_GOSB": return string(r, "分享成功，奖励将在订单完成后发放");
		case "MQOD_GPSS": return paySign(q, r);
		case "MQOD_GORT": return orderTags(q, r);
		case "MQRK_ADD": return addRank(q, r);
		// ---- 魅店、店员、客户 ----
		case "MQUS_CUBU": return createUnit(q, r);
		case "MQUS_UDLG": return unitLogo(q, r);
		case "MQUS_GUL": return units(q, r);
		case "MQUS_GHUL": return hotUnits(q, r);
		case "MQUS_GNUL": return nearUnits(q, r);
		case "MQUS_GUCL": return unitClerks(q, r);
		case "MQCS_GCL": return clerks(q, r);
		case "MQCS_GCP": return clerkProfile(q, r);
		case "MQCS_GUAC": return put(r, "MqClerk", adminClerk(q.l("unitId")), q);
		case "MQCS_ADDC": return addClerk(q, r);
		case "MQCS_UCP": return updateClerk(q, r);
		case "MQCS_GCTML": return customers(q, r);
		case "MQCS_GUCSL": return myServiceClerks(q, r);
		case "MQCL_ADCT": return addClient(q);
		case "MQCL_RMCT": return removeClient(q);
		case "MQCI_GCIL": return contacts(q, r);
		case "MOAS_GUAL": return unitAreas(q, r);
		case "MQCG_GUCL": return categories(q, r, "MqUnit", "mqCategories");
		case "MQCG_GGCL": return categories(q, r, "MqGoods", "goodsCategories");
		case "MQMT_GMTL": return memberTypes(q, r);
		case "MQMT_GDMT": return defaultMemberType(q, r);
		case "MQMT_UMT": return updateMemberType(q, r);
		case "MQMB_GUMUL": return memberUsers(q, r);
		case "MQTA_GMUA": return put(r, "MqUnitAccount", account("MqUnitAccount", "unitId", a.myUnitId(q)), q);
		case "MOUA_GMUA": return put(r, "MoUserAccount", account("MoUserAccount", "userId", id(a.me(q))), q);
		case "MQAW_WD": return withdraw(q);
		case "MQOL_ADD": return operateLog(q);
		case "MOQR_PQRC": return parseQr(q, r);
		case "MQGP_GGSU": return string(r, "https://web.shop.example/s/MCGP_GS?grouponId=" + nz(q.s("grouponId")) + "&grouponTeamId=" + nz(q.s("grouponTeamId")));
		// ---- 商品、状态、论坛、相册 ----
		case "MQGD_GGL": case "MQGD_GGLBURI": return goods(q, r);
		case "MQGD_UPDATE": return updateGoods(q, r);
		case "MQGD_GGCL": return goodsClerks(q, r);
		case "MQCT_GCTL": return couponTypes(q, r);
		case "MOST_UPDATE": return sendStatus(q, r);
		case "MOST_SHOW": return showStatus(q, r);
		case "MOST_HU_TL": case "MOST_HOME_TL": return statuses(q, r, null);
		case "MOST_GSTL": return statusList(q, r);
		case "MOST_UFU_TL": return statuses(q, r, new LinkedHashSet<Object>(a.favUnits(id(a.me(q)))));
		case "MQPM_GUFUPL": return listIn(q, r, "MqPromo", new LinkedHashSet<Object>(a.favUnits(id(a.me(q)))));
		case "MOCM_COMMENT": return comment(q, r);
		case "MQFS_GFTL": return forumTopics(q, r);
		case "MQTP_GTAR": return topicReplies(q, r);
		case "MQTP_GTR": return replies(q, r);
		case "MQTP_ADDT": return addTopic(q, r);
		case "MQTP_ADDTR": return addReply(q, r);
		case "MQAB_ADD": return addAlbum(q, r);
		case "MQAB_ATC": return albumCall(q);
		case "MQLC_GLCAL": return calledAlbums(q, r);
		case "MQPS_GPLBA": return albumPhotos(q, r);
		case "MQPS_ADD": return addPhoto(q, r);
		case "MOST_UPLOAD": return new Raw("text/plain; charset=UTF-8", save(q, "image"));
		case "MOFB_SCL": return crashLog(q);
		case "MOTR_ADD": return tracks(q);
		case "MOTS_GGRT": case "MOTS_GSRT": case "MOTS_STBK": return tags(q, r);
		default: return NONE;
		}
	}

	// ======== 帐号 ========

	Object versionCheck(Req q, Map<String, Object> r) {
		// 客户端的版本号按应用写在请求里的参数名读取; 没有版本号时不推新版本
		Long vc = q.l("edoCnoisrev");
		Map<String, Object> best = null;
		for (Map<String, Object> v : db.rows("MoAppVersion")) {
			Long c = toLong(v.get("versionCode"));
			if (c != null && vc != null && c > vc && (best == null || c > toLong(best.get("versionCode")))) best = v;
		}
		if (best != null) r.put("MoAppVersion", a.out("MoAppVersion", best, q, 0));
		settings(q, r);
		return null;
	}

	/** 客户端的设置签名不同时下发appSettingSign/appSettingInfo */
	void settings(Req q, Map<String, Object> r) {
		if (!a.settingSign.equals(q.s("appSettingSign"))) {
			r.put("appSettingSign", a.settingSign);
			r.put("appSettingInfo", a.settingInfo);
		}
	}

	Object sendSms(Req q) throws IOException {
		String phone = q.s("phone") != null ? q.s("phone") : q.s("phoneNum");
		if (phone == null) throw new Fail("sms.verify.phone.required", "请输入手机号");
		boolean exists = db.find("MoUser", "phoneNum", phone) != null;
		if ("2".equals(q.s("action"))) {
			if (!exists) throw new Fail("member.login.user.not.found", "该手机号尚未注册");
		} else if (exists) {
			throw new Fail("sms.verify.register.phone.is.exist", "该手机号已注册，可通过找回密码登录");
		}
		String code = String.format("%06d", rnd.nextInt(1000000));
		db.insert("_sms", row("phone", phone, "code", code, "action", q.s("action"), "time", System.currentTimeMillis()));
		String line = Server.now() + " SMS to " + phone + " (action " + q.s("action") + "): verify code " + code;
		System.out.println("[backend] " + line);
		Files.write(a.sv.dataDir.resolve("sms.log"), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return null;
	}

	/** 核对并作废该手机最近一次验证码 */
	void checkSms(String phone, String code) {
		Map<String, Object> last = null;
		for (Map<String, Object> s : db.rows("_sms")) if (phone.equals(s.get("phone"))) last = s;
		if (last == null || System.currentTimeMillis() - toLong(last.get("time")) > 30 * 60 * 1000L) {
			throw new Fail("sms.verify.code.invalid", "验证码已失效，请重新获取");
		}
		if (!last.get("code").equals(code)) throw new Fail("sms.verify.code.wrong", "验证码错误");
		db.remove("_sms", last.get("id"));
	}

	Map<String, Object> newUser(String phone, String password, Req q) {
		long sn = 100000;
		for (Map<String, Object> u : db.rows("MoUser")) sn = Math.max(sn, toLong(u.get("sn")));
		if (q.l("sn") != null && db.find("MoUser", "sn", q.l("sn")) == null) sn = q.l("sn") - 1;
		// 新用户的昵称默认为其号码, 性别未填
		Map<String, Object> u = db.insert("MoUser", row("sn", sn + 1, "nickName", String.valueOf(sn + 1), "gender", "", "phoneNum", phone, "phoneVerify", phone == null ? 0 : 1,
				"areaId", q.s("areaId"), "deviceName", q.s("deviceName"), "status", 1, "createTime", Server.now(),
				"_password", password == null ? null : Api.hash(password)));
		level(id(u));
		return u;
	}

	Object register(Req q, Map<String, Object> r) {
		String phone = q.s("phoneNum");
		if (phone != null) {
			if (db.find("MoUser", "phoneNum", phone) != null) throw new Fail("sms.verify.register.phone.is.exist", "该手机号已注册，可通过找回密码登录");
			checkSms(phone, q.s("verifyCode"));
		}
		Map<String, Object> u = newUser(phone, q.s("newPassword"), q);
		if (q.s("unitName") != null) newUnit(q, u);
		loginReply(q, r, u, null, true);
		return null;
	}

	Object login(Req q, Map<String, Object> r) {
		String name = q.s("userName");
		Map<String, Object> u = null;
		for (Map<String, Object> x : db.rows("MoUser")) {
			if (name != null && !same(x.get("status"), 9) && (same(x.get("sn"), name) || name.equals(x.get("phoneNum"))
					|| name.equals(x.get("nickName")) || name.equals(x.get("email")))) u = x;
		}
		if (u == null) throw new Fail("member.login.user.not.found", "用户不存在");
		if (u.get("_password") == null || !u.get("_password").equals(Api.hash(nz(q.s("password")))) && !u.get("_password").equals(q.s("password"))) throw new Fail("member.login.password.wrong", "密码错误");
		if (same(u.get("status"), 8)) throw new Fail("member.status.is.disabled", "帐号已被停用");
		if (q.s("deviceName") != null) u.put("deviceName", q.s("deviceName"));
		loginReply(q, r, u, null, true);
		return null;
	}

	Object partnerLogin(Req q, Map<String, Object> r) {
		Map<String, Object> pp = null;
		for (Map<String, Object> p : db.rows("MoUserPassport")) {
			if (same(p.get("siteId"), q.s("siteId")) && same(p.get("siteUserId"), q.s("siteUserId")) && !Boolean.TRUE.equals(p.get("isRemoved"))) pp = p;
		}
		Map<String, Object> u;
		if (pp != null) {
			u = db.get("MoUser", pp.get("userId"));
		} else {
			String phone = q.s("phoneNum");
			if (phone == null) throw new Fail("member.register.phone.required", "首次使用请绑定手机号");
			checkSms(phone, q.s("verifyCode"));
			u = db.find("MoUser", "phoneNum", phone);
			if (u == null) u = newUser(phone, q.s("newPassword"), q);
			pp = db.insert("MoUserPassport", row("userId", id(u), "siteId", toLong(q.s("siteId")), "siteUserId", q.s("siteUserId"),
					"isDefault", false, "isRemoved", false));
		}
		pp.put("token", q.s("partnerToken"));
		pp.put("tokenSecret", q.s("partnerTokenSecret"));
		if (q.l("tokenExpires") != null) pp.put("tokenExpires", Server.fmt(new java.util.Date(q.l("tokenExpires"))));
		loginReply(q, r, u, null, true);
		return null;
	}

	Object refresh(Req q, Map<String, Object> r) {
		Map<String, Object> u = a.userOfToken(q.s("token"));
		// 未知token: 成功但不带用户, 客户端随即登出并改走登录
		if (u != null) loginReply(q, r, u, q.s("token"), !"2".equals(q.s("loginMode")));
		settings(q, r);
		return null;
	}

	Object relogin(Req q, Map<String, Object> r) {
		Map<String, Object> u = a.userOfToken(q.s("token"));
		if (u == null) throw new Fail("member.login.token.expired", "登录已失效，请重新登录");
		if (same(u.get("status"), 8)) throw new Fail("member.status.is.disabled", "帐号已被停用");
		loginReply(q, r, u, q.s("token"), !q.flag("forceUserMode"));
		return null;
	}

	/** 登录应答: 用户+token, 帐号绑定与设置; 用户模式时不带店员身份 */
	void loginReply(Req q, Map<String, Object> r, Map<String, Object> u, String token, boolean withClerk) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			db.insert("_token", row("token", token, "userId", id(u), "createTime", Server.now()));
			push.signedIn(q, u);
		}
		q.me = u;
		Map<String, Object> o = a.out("MoUser", u, q, 0);
		o.put("token", token);
		if (!withClerk) o.remove("mqClerk");
		List<Object> pl = new ArrayList<Object>();
		for (Map<String, Object> p : a.where("MoUserPassport", "userId", id(u))) if (!Boolean.TRUE.equals(p.get("isRemoved"))) pl.add(a.out("MoUserPassport", p, q, 1));
		o.put("moUserPassportList", wrap("MoUserPassport", pl));
		o.put("moUserSettingList", wrap("MoUserSetting", outs("MoUserSetting", a.where("MoUserSetting", "userId", id(u)), q)));
		o.put("friendIds", "");
		o.put("idolIds", "");
		r.put("MoUser", o);
	}

	Object logout(Req q) {
		for (Map<String, Object> t : db.rows("_token")) {
			if (t.get("token").equals(q.token) || t.get("token").equals(q.s("token"))) db.remove("_token", t.get("id"));
		}
		if (q.me != null) q.me.remove("_pushDeviceToken");
		db.touch();
		return null;
	}

	Object findPassword(Req q) {
		String phone = q.s("phoneNum");
		Map<String, Object> u = phone == null ? null : db.find("MoUser", "phoneNum", phone);
		if (u == null) throw new Fail("member.login.user.not.found", "该手机号尚未注册");
		if (q.s("password") == null) throw new Fail("member.password.required", "请输入新密码");
		checkSms(phone, q.s("verifyCode"));
		u.put("_password", Api.hash(q.s("password")));
		db.touch();
		return null;
	}

	Object updatePhone(Req q, Map<String, Object> r) {
		Map<String, Object> me = a.me(q);
		String phone = q.s("phoneNum");
		Map<String, Object> other = phone == null ? null : db.find("MoUser", "phoneNum", phone);
		if (other != null && other != me) throw new Fail("sms.verify.register.phone.is.exist", "该手机号已被其他帐号使用");
		checkSms(nz(phone), q.s("verifyCode"));
		me.put("phoneNum", phone);
		me.put("phoneVerify", 1);
		db.touch();
		return put(r, "MoUser", me, q);
	}

	Object updateFace(Req q, Map<String, Object> r) {
		Map<String, Object> me = a.me(q);
		me.put("face", a.pic(q.s("imgUrl")));
		db.touch();
		return put(r, "MoUser", me, q);
	}

	Object updateProfile(Req q, Map<String, Object> r) {
		Map<String, Object> me = a.me(q);
		if (q.s("password") != null) {
			if (me.get("_password") != null && !me.get("_password").equals(Api.hash(nz(q.s("oriPassword"))))) {
				throw new Fail("member.login.password.wrong", "原密码错误");
			}
			me.put("_password", Api.hash(q.s("password")));
		}
		Map<String, Object> info = null;
		for (Map.Entry<String, String> e : q.p.entrySet()) {
			String k = e.getKey();
			if (Api.RESERVED.contains(k) || k.equals("password") || k.equals("oriPassword")) continue;
			if (k.equals("name") || k.equals("birthday")) {
				if (info == null) info = db.find("MoUserInfo", "userId", id(me));
				if (info == null) info = db.insert("MoUserInfo", row("userId", id(me)));
				info.put(k, e.getValue());
			} else {
				me.put(k.equals("mobile") ? "phoneNum" : k, e.getValue());
			}
		}
		db.touch();
		return put(r, "MoUser", me, q);
	}

	Object pushInfo(Req q) {
		push.device(q);
		if (q.me == null) return null;
		Map<String, Object> me = q.me;
		me.put("_pushDeviceToken", q.s("pushDeviceToken"));
		me.put("_pushPlatform", q.s("pushPlatform"));
		db.touch();
		return null;
	}

	Object userInfo(Req q, Map<String, Object> r) {
		Map<String, Object> u = db.get("MoUser", q.s("userId"));
		if (u == null) throw new Fail("fw.object_not_found", "用户不存在");
		Map<String, Object> o = a.out("MoUser", u, q, 0);
		if (q.flag("includeAlbum")) o.put("mqAlbumList", wrap("MqAlbum", outs("MqAlbum", a.where("MqAlbum", "type", 1, "relateId", id(u)), q)));
		r.put("MoUser", o);
		return null;
	}

	Object geo(Req q) {
		Map<String, Object> me = a.me(q);
		Map<String, Object> g = db.find("MoUserGeo", "userId", id(me));
		if (g == null) g = db.insert("MoUserGeo", row("userId", id(me)));
		for (String k : new String[] { "lon", "lat", "locType", "accuracy", "location" }) g.put(k, q.s(k));
		g.put("locTime", q.s("locTime") != null ? q.s("locTime") : Server.now());
		me.put("geoLat", q.s("lat"));
		me.put("geoLon", q.s("lon"));
		me.put("geoLocation", q.s("location"));
		me.put("geoLocTime", g.get("locTime"));
		db.touch();
		return null;
	}

	Map<String, Object> level(Long userId) {
		Map<String, Object> l = db.find("MoUserLevel", "userId", userId);
		if (l == null) l = db.insert("MoUserLevel", row("userId", userId, "level", 1, "exp", 0, "point", 0, "gold", 0, "rmb", 0, "rmbSum", 0));
		return l;
	}

	Object bindPartner(Req q, Map<String, Object> r) {
		Map<String, Object> me = a.me(q);
		for (Map<String, Object> p : a.where("MoUserPassport", "userId", id(me), "siteId", q.s("siteId"))) db.remove("MoUserPassport", p.get("id"));
		Map<String, Object> p = row("userId", id(me), "isDefault", false, "isRemoved", false);
		a.copy(q, p, "MoUserPassport", null);
		return put(r, "MoUserPassport", db.insert("MoUserPassport", p), q);
	}

	Object unbindPartner(Req q) {
		for (Map<String, Object> p : a.where("MoUserPassport", "userId", id(a.me(q)), "siteId", q.s("siteId"))) db.remove("MoUserPassport", p.get("id"));
		return null;
	}

	// ======== 提醒、消息、聊天 ========

	Object reminds(Req q, Map<String, Object> r) {
		Map<String, Object> u = a.userOfToken(q.s("token"));
		if (u == null) u = a.me(q);
		if (same(u.get("status"), 8)) throw new Fail("member.status.is.disabled", "帐号已被停用");
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> c : chatsOf(id(u))) {
			long unread = unread(c, id(u));
			if (unread <= 0) continue;
			Long other = same(c.get("userId"), id(u)) ? toLong(c.get("targetUserId")) : toLong(c.get("userId"));
			l.add(row("id", id(c), "userId", id(u), "type", 6, "relateObjectId", id(c), "relateUserId", other, "relateName", nick(db.get("MoUser", other)),
					"lastAmount", unread, "remindedAmount", 0, "relateFlag", 1, "opened", 0));
		}
		Map<String, Object> clerk = a.clerkOfUser(id(u));
		if (clerk != null) {
			int n = 0;
			for (Map<String, Object> o : a.where("MqOrder", "unitId", clerk.get("unitId"))) if (!same(o.get("_seen"), 1) && (same(o.get("status"), 1) || same(o.get("status"), 2))) n++;
			if (n > 0) l.add(row("id", 61L, "userId", id(u), "type", 61, "relateObjectId", 0, "relateUserId", 0, "lastAmount", n, "remindedAmount", 0, "relateFlag", 1, "opened", 0));
		}
		r.put("MoRemind", l);
		settings(q, r);
		return null;
	}

	Object readRemind(Req q) {
		Map<String, Object> me = a.me(q);
		if ("6".equals(q.s("type"))) {
			Map<String, Object> c = db.get("MoChat", q.s("relateObjectId"));
			if (c != null) markRead(c, id(me));
		} else if ("61".equals(q.s("type")) && a.myUnitIdOrNull(q) != null) {
			for (Map<String, Object> o : a.where("MqOrder", "unitId", a.myUnitIdOrNull(q))) o.put("_seen", 1);
			db.touch();
		}
		return null;
	}

	/** 消息中心: 固定入口 + 每个会话一条 */
	Object messages(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> chats = chatsOf(me);
		Map<String, Object> lastChat = chats.isEmpty() ? null : db.get("MoChatContent", chats.get(0).get("_lastContentId"));
		long unread = 0;
		for (Map<String, Object> c : chats) unread += unread(c, me);
		l.add(row("id", 3L, "userId", me, "type", 3, "relateNum", unread, "relateText", lastChat == null ? null : lastChat.get("text"),
				"updateTime", lastChat == null ? null : lastChat.get("chatTime")));
		List<Map<String, Object>> notices = db.rows("MoNotice");
		l.add(row("id", 9L, "userId", me, "type", 9, "relateText", notices.isEmpty() ? null : notices.get(notices.size() - 1).get("title")));
		Set<Object> fav = new LinkedHashSet<Object>(a.favUnits(me));
		l.add(row("id", 4L, "userId", me, "type", 4, "updateTime", lastTime("MoStatus", fav, "createTime", a.me(q).get("createTime")),
				"relateText", latest("MoStatus", fav, "text")));
		l.add(row("id", 5L, "userId", me, "type", 5, "updateTime", lastTime("MqPromo", fav, "createTime", a.me(q).get("createTime")),
				"relateText", latest("MqPromo", fav, "title")));
		Map<String, Object> topic = null; // 关注论坛最新的话题
		for (Map<String, Object> t : db.rows("MqTopic")) {
			if (!same(t.get("status"), 9) && db.find("MoUserFavorite", "userId", me, "type", 5, "objectId", t.get("forumId"), "status", 1) != null) topic = t;
		}
		l.add(row("id", 6L, "userId", me, "type", 6, "updateTime", topic == null ? null : topic.get("createTime"),
				"relateText", topic == null ? null : db.get("MqForum", topic.get("forumId")).get("name") + "：" + topic.get("content")));
		l.add(row("id", 7L, "userId", me, "type", 7));
		l.add(row("id", 8L, "userId", me, "type", 8));
		for (Map<String, Object> c : chats) {
			Map<String, Object> m = row("id", id(c), "userId", me, "objectId", id(c), "type", 1, "relateNum", unread(c, me), "updateTime", c.get("lastChatTime"));
			Map<String, Object> last = db.get("MoChatContent", c.get("_lastContentId"));
			if (last != null) m.put("relateText", last.get("text"));
			m.put("_chat", c);
			l.add(m);
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : a.page(q, l)) {
			Map<String, Object> o = a.out("MoMessage", m, q, 0);
			if (m.get("_chat") != null) o.put("moChat", a.out("MoChat", (Map<String, Object>) m.get("_chat"), q, 1));
			out.add(o);
		}
		r.put("rowCount", l.size());
		r.put("MoMessage", out);
		return null;
	}

	/** 这些单位最后一条的时间, 没有时为 t(消息行建立的时间) */
	Object lastTime(String ent, Set<Object> units, String col, Object t) {
		for (Map<String, Object> x : db.rows(ent)) if (units.contains(Api.unitOf(x))) t = x.get(col);
		return t;
	}

	/** 关注魅店最新一条的 "店名：内容" */
	String latest(String ent, Set<Object> units, String col) {
		String t = null;
		for (Map<String, Object> x : db.rows(ent)) {
			if (units.contains(Api.unitOf(x))) t = db.get("MqUnit", Api.unitOf(x)).get("name") + "：" + x.get(col);
		}
		return t;
	}

	List<Map<String, Object>> chatsOf(Long me) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : db.rows("MoChat")) {
			if ((same(c.get("userId"), me) || same(c.get("targetUserId"), me)) && !same(c.get("status"), 9) && toLong(c.get("lastChatSn")) > 0) l.add(c);
		}
		Api.sortDesc(l, "_lastContentId");
		return l;
	}

	Map<String, Object> chatOf(Long u1, Long u2, boolean create) {
		for (Map<String, Object> c : db.rows("MoChat")) {
			if ((same(c.get("userId"), u1) && same(c.get("targetUserId"), u2)) || (same(c.get("userId"), u2) && same(c.get("targetUserId"), u1))) return c;
		}
		if (!create) return null;
		return db.insert("MoChat", row("userId", u1, "targetUserId", u2, "type", 1, "status", 1, "userAmount", 2, "lastChatSn", 0,
				"userChatSn", 0, "targetChatSn", 0, "createTime", Server.now()));
	}

	long unread(Map<String, Object> c, Long me) {
		return toLong(c.get("lastChatSn")) - toLong(c.get(same(c.get("userId"), me) ? "userChatSn" : "targetChatSn"));
	}

	void markRead(Map<String, Object> c, Long me) {
		c.put(same(c.get("userId"), me) ? "userChatSn" : "targetChatSn", c.get("lastChatSn"));
		db.touch();
	}

	/** 发一条聊天内容, 发送者视为已读 */
	Map<String, Object> send(Long from, Long to, Map<String, Object> content) {
		Map<String, Object> c = chatOf(from, to, true);
		long sn = toLong(c.get("lastChatSn")) + 1;
		Map<String, Object> row = row("chatId", id(c), "userId", from, "targetUserId", to, "chatSn", sn, "status", 1, "chatTime", Server.now());
		row.putAll(content);
		db.insert("MoChatContent", row);
		c.put("lastChatSn", sn);
		c.put("lastChatTime", row.get("chatTime"));
		c.put("_lastContentId", id(row));
		c.put("status", 1);
		markRead(c, from);
		push.send(to, "NEW_REMIND", null);
		return row;
	}

	List<Map<String, Object>> contents(Map<String, Object> chat, Long sinceId, Long maxId, int limit) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (chat == null) return l;
		for (Map<String, Object> c : a.where("MoChatContent", "chatId", id(chat))) {
			if ((sinceId == null || id(c) > sinceId) && (maxId == null || id(c) < maxId)) l.add(c);
		}
		if (sinceId == null && l.size() > limit) l = l.subList(l.size() - limit, l.size());
		return l;
	}

	Object chatDetail(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> target = db.get("MoUser", q.s("targetUserId"));
		if (target == null) throw new Fail("fw.object_not_found", "用户不存在");
		Map<String, Object> c = chatOf(me, id(target), true);
		markRead(c, me);
		Map<String, Object> o = a.out("MoChat", c, q, 0);
		o.put("moChatContentList", wrap("MoChatContent", outs("MoChatContent", contents(c, null, q.l("maxId"), limit(q)), q)));
		r.put("MoChat", o);
		return null;
	}

	Object chatHistory(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> c = chatOf(me, q.l("targetUserId"), false);
		r.put("MoChatContent", outs("MoChatContent", contents(c, q.l("sinceId"), q.l("maxId"), limit(q)), q));
		if (c != null) markRead(c, me);
		return null;
	}

	Object myChats(Req q, Map<String, Object> r) {
		r.put("MoChat", outs("MoChat", chatsOf(id(a.me(q))), q));
		return null;
	}

	Object sendChat(Req q, Map<String, Object> r) throws IOException {
		Long me = id(a.me(q));
		Set<String> targets = Api.csv(q.s("targetUserIds") != null ? q.s("targetUserIds") : q.s("targetUserId"));
		if (targets.isEmpty()) throw new Fail("mo.chat.target.required", "请选择聊天对象");
		Map<String, Object> sticker = db.get("MoShareResource", q.s("shareResourceId"));
		String pic = q.files.containsKey("chatImg") ? save(q, "chatImg") : sticker != null ? (String) sticker.get("picUrl") : a.pic(q.s("imgUrl"));
		Map<String, Object> content = row("type", pic != null ? 2 : 1, "text", q.s("text"), "picInfo", pic);
		if (q.s("redirectUri") != null) {
			content.put("relateType", 15);
			content.put("relateInfo", q.s("redirectUri"));
		}
		Map<String, Object> last = null;
		for (String t : targets) {
			if (db.get("MoUser", t) == null) throw new Fail("fw.object_not_found", "用户不存在");
			last = send(me, toLong(t), new LinkedHashMap<String, Object>(content));
		}
		Map<String, Object> chat = db.get("MoChat", last.get("chatId"));
		Map<String, Object> o = a.out("MoChat", chat, q, 0);
		List<Map<String, Object>> l = q.l("sinceId") != null ? contents(chat, q.l("sinceId"), null, 0) : Collections.singletonList(last);
		o.put("moChatContentList", wrap("MoChatContent", outs("MoChatContent", l, q)));
		r.put("MoChat", o);
		return null;
	}

	/** 贴图: 还没打开的组(不在groupIds中)给组行, 打开了的组给其贴图 */
	Object stickers(Req q, Map<String, Object> r) {
		Set<String> open = Api.csv(q.s("groupIds"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : db.rows("MoShareResource")) {
			if (Boolean.TRUE.equals(s.get("groupFlag")) != open.contains(String.valueOf(s.get("groupId")))) l.add(s);
		}
		a.reply(q, r, "MoShareResource", l);
		return null;
	}

	/** 通过聊天发出的申请(relateType: 7入会 9入职 11加盟) */
	Object request(Req q, Map<String, Object> r, Map<String, Object> clerk, int type, String text, Map<String, Object> extra) {
		Long me = id(a.me(q));
		if (clerk == null) throw new Fail("fw.object_not_found", "店员不存在");
		Map<String, Object> unit = db.get("MqUnit", clerk.get("unitId"));
		String unitName = unit == null ? "" : String.valueOf(unit.get("name"));
		Map<String, Object> c = row("type", 1, "text", text != null ? text : "申请" + (type == 9 ? "加入" : type == 7 ? "成为会员：" : "加盟") + unitName,
				"relateType", type, "relateInfo", unitName, "relateObjectId", clerk.get("unitId"));
		if (extra != null) c.putAll(extra);
		return put(r, "MoChatContent", send(me, toLong(clerk.get("userId")), c), q);
	}

	Object requestMember(Req q, Map<String, Object> r) {
		Map<String, Object> clerk = db.get("MqClerk", q.s("clerkId"));
		Map<String, Object> mt = q.l("memberTypeId") != null ? db.get("MqMemberType", q.l("memberTypeId"))
				: clerk == null ? null : defaultType(toLong(clerk.get("unitId")));
		return request(q, r, clerk, 7, null, mt == null ? null : row("relateInfo", mt.get("name"), "relateObjectId", id(mt)));
	}

	Object requestJoin(Req q, Map<String, Object> r) {
		Long mine = a.myUnitId(q);
		Map<String, Object> main = db.get("MqUnit", q.s("mainUnitId"));
		if (main == null) throw new Fail("fw.object_not_found", "魅店不存在");
		Map<String, Object> rel = db.find("_unitRel", "mainUnitId", id(main), "slaveUnitId", mine);
		if (rel == null) rel = db.insert("_unitRel", row("mainUnitId", id(main), "slaveUnitId", mine));
		rel.put("status", 1);
		Map<String, Object> my = db.get("MqUnit", mine);
		return request(q, r, adminClerk(id(main)), 11, "申请加盟" + main.get("name"), row("relateInfo", my.get("name") + "|" + main.get("name"), "relateObjectId", mine));
	}

	/** 同意聊天中的申请: 9入职 7入会 */
	Object agree(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> c = db.get("MoChatContent", q.s("chatContentId"));
		if (c == null || !same(c.get("targetUserId"), me)) throw new Fail("fw.object_not_found", "申请不存在");
		Long unitId = a.myUnitId(q), uid = toLong(c.get("userId"));
		Map<String, Object> unit = db.get("MqUnit", unitId);
		Map<String, Object> reply;
		c.put("status", 2);
		if (same(c.get("relateType"), 9)) {
			if (a.clerkOfUser(uid) != null) throw new Fail("mq.clerk.exists", "对方已是其他魅店的店员");
			db.insert("MqClerk", row("userId", uid, "unitId", unitId, "name", nick(db.get("MoUser", uid)), "level", 3, "status", 1, "createTime", Server.now()));
			reply = send(me, uid, row("type", 1, "text", "已同意您加入" + unit.get("name"), "relateType", 10,
					"relateInfo", unit.get("name") + "|" + db.get("MoUser", uid).get("sn") + "|"));
			return put(r, "MoChatContent", reply, q);
		}
		Long typeId = toLong(c.get("relateObjectId"));
		Map<String, Object> mt = db.get("MqMemberType", typeId);
		if (mt == null || !same(mt.get("unitId"), unitId)) mt = defaultType(unitId);
		Map<String, Object> m = db.find("MqMember", "userId", uid, "unitId", unitId);
		if (m == null) m = db.insert("MqMember", row("userId", uid, "unitId", unitId, "createTime", Server.now()));
		m.put("memberTypeId", id(mt));
		m.put("status", 1);
		m.put("approverId", me);
		reply = send(me, uid, row("type", 1, "text", "已同意您成为" + unit.get("name") + "的会员", "relateType", 8, "relateInfo", mt == null ? null : mt.get("name")));
		return put(r, "MoChatContent", reply, q);
	}

	/** 加盟关系: 批准/拒绝、取消/退出、删除/暂停 */
	Object unitRelation(Req q, Map<String, Object> r) {
		Long me = id(a.me(q)), mine = a.myUnitId(q);
		boolean asMain = !q.code.equals("MQUS_CLRQ");
		Long other = asMain ? q.l("slaveUnitId") : q.l("mainUnitId");
		Map<String, Object> rel = asMain ? db.find("_unitRel", "mainUnitId", mine, "slaveUnitId", other) : db.find("_unitRel", "mainUnitId", other, "slaveUnitId", mine);
		if (rel == null) throw new Fail("fw.object_not_found", "加盟关系不存在");
		int status, type;
		if (q.code.equals("MQUS_AJRQ")) {
			status = q.flag("pass") ? 4 : 3;
			type = q.flag("pass") ? 12 : 13;
		} else if (q.code.equals("MQUS_CLRQ")) {
			status = q.flag("quit") ? 8 : 2;
			type = 14;
		} else {
			status = q.flag("pause") ? 8 : 9;
			type = 14;
		}
		rel.put("status", status);
		Map<String, Object> otherAdmin = adminClerk(other);
		Map<String, Object> my = db.get("MqUnit", mine), ou = db.get("MqUnit", other);
		String text = type == 12 ? "已同意加盟" : type == 13 ? "已拒绝加盟申请" : "加盟关系已变更";
		return put(r, "MoChatContent", send(me, toLong(otherAdmin.get("userId")), row("type", 1, "text", text, "relateType", type,
				"relateInfo", my.get("name") + "|" + ou.get("name"), "relateObjectId", mine)), q);
	}

	// ======== 定制界面 ========

	Object ui(Req q, Map<String, Object> r, String kind) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		Map<String, Object> ui = new LinkedHashMap<String, Object>();
		if (kind.equals("idx") || kind.equals("mr") || kind.equals("tg")) {
			Long area = q.l("areaId") != null ? q.l("areaId") : toLong(a.seed.get("defaultAreaId"));
			args.put("areaId", String.valueOf(area));
			ui.put("areaId", area);
			StringBuilder tags = new StringBuilder();
			Long first = null;
			for (Map<String, Object> t : db.rows("MoTag")) {
				if (!same(t.get("_tab"), 1)) continue;
				if (first == null) first = id(t);
				tags.append(tags.length() == 0 ? "" : ",").append(id(t)).append('|').append(t.get("name"));
			}
			ui.put("tags", tags.toString());
			Long tag = q.l("tagId") != null ? q.l("tagId") : first;
			if (tag != null) args.put("tagId", String.valueOf(tag));
			if (tag != null && kind.equals("mr")) ui.put("tagId", tag);
			if (kind.equals("tg")) {
				Map<String, Object> t = db.get("MoTag", q.s("tagId"));
				if (t == null) throw new Fail("fw.object_not_found", "标签不存在");
				ui.put("tagId", id(t));
				ui.put("moTag", a.out("MoTag", t, q, 1));
			}
		} else if (kind.equals("uh")) {
			Map<String, Object> u = db.get("MqUnit", q.s("unitId"));
			if (u == null) throw new Fail("fw.object_not_found", "魅店不存在");
			a.inc(u, "viewAll", 1); // 打开一次魅店首页是一次访问
			args.put("unitId", String.valueOf(id(u)));
			ui.put("unitId", id(u));
			ui.put("mqUnit", a.out("MqUnit", u, q, 1));
			Map<String, Object> cu = db.find("MqCustomUi", "unitId", id(u));
			if (cu != null) ui.put("headerSubText", cu.get("headerSubText"));
		} else {
			Map<String, Object> u = q.s("userId") != null ? db.get("MoUser", q.s("userId")) : a.me(q);
			if (u == null) throw new Fail("fw.object_not_found", "用户不存在");
			args.put("userId", String.valueOf(id(u)));
			Map<String, Object> o = a.out("MoUser", u, q, 1);
			if (q.flag("forceUser")) o.remove("mqClerk");
			ui.put("moUser", o);
		}
		StringBuilder uri = new StringBuilder("feed:" + kind + "?");
		for (Map.Entry<String, String> e : args.entrySet()) uri.append(e.getKey()).append('=').append(e.getValue()).append('&');
		ui.put("dataUri", uri.toString());
		List<Map<String, Object>> items = feed(q, kind, args);
		ui.put("mqIndexItemList", wrap("MqIndexItem", items.subList(0, Math.min(PAGE, items.size()))));
		r.put("pageCount", PAGE);
		r.put("rowCount", items.size());
		r.put("MqCustomUi", ui);
		return null;
	}

	Object moreItems(Req q, Map<String, Object> r) {
		String uri = nz(q.s("uri"));
		Map<String, String> args = new LinkedHashMap<String, String>();
		String kind = uri.startsWith("feed:") ? uri.substring(5, uri.indexOf('?') < 0 ? uri.length() : uri.indexOf('?')) : "idx";
		if (uri.indexOf('?') >= 0) {
			for (String kv : uri.substring(uri.indexOf('?') + 1).split("&")) {
				if (kv.contains("=")) args.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
		}
		List<Map<String, Object>> items = feed(q, kind, args);
		r.put("rowCount", items.size());
		r.put("MqIndexItem", a.page(q, items));
		return null;
	}

	/** 组装界面条目: 1单位(界面自带) 2商品 3状态 4优惠券 5店员 11单位 25用户 27标签 */
	List<Map<String, Object>> feed(Req q, String kind, Map<String, String> args) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Long area = toLong(args.get("areaId")), unitId = toLong(args.get("unitId")), userId = toLong(args.get("userId"));
		Map<String, Object> tag = db.get("MoTag", args.get("tagId"));
		if (kind.equals("uh")) {
			items.add(row("id", unitId, "type", 1, "unitId", unitId));
			items.add(unitNav(unitId));
			for (Map<String, Object> g : a.where("MqGoods", "unitId", unitId, "status", 3)) items.add(item(q, 2, "mqGoods", "MqGoods", g));
			for (Map<String, Object> c : a.where("MqCouponType", "unitId", unitId, "status", 1)) items.add(item(q, 4, "mqCouponType", "MqCouponType", c));
			List<Map<String, Object>> team = a.where("MqClerk", "unitId", unitId, "status", 1);
			items.add(row("id", unitId, "type", 5, "unitId", unitId, "mqClerkList", wrap("MqClerk", outs("MqClerk", team.subList(0, Math.min(4, team.size())), q))));
			List<Map<String, Object>> st = a.where("MoStatus", "_unitId", unitId);
			Collections.reverse(st);
			for (Map<String, Object> s : st) items.add(item(q, 3, "moStatus", "MoStatus", s));
			return pairGoods(items);
		}
		if (kind.equals("us")) {
			items.add(row("id", userId, "type", 25));
			List<Map<String, Object>> st = a.where("MoStatus", "userId", userId);
			Collections.reverse(st);
			for (Map<String, Object> s : st) items.add(item(q, 3, "moStatus", "MoStatus", s));
			return items;
		}
		if (kind.equals("tg")) {
			items.add(row("id", id(tag), "type", 27));
			// 标签首页的导航按钮: 该标签在此地区的商品、魅店、店员、动态、优惠券
			String[] b = { "tag_goods", "商品", "tag_unit", "魅店", "tag_clerk", "店员", "tag_status", "动态", "tag_coupon", "优惠券" };
			Map<String, Object> nav = row("btnCount", b.length / 2);
			for (int i = 0; i < b.length; i += 2) {
				nav.put("pic_btn" + (i / 2 + 1), q.base + "/files/" + b[i] + ".png");
				nav.put("title_btn" + (i / 2 + 1), b[i + 1]);
				nav.put("uri_btn" + (i / 2 + 1), "iquan://" + b[i] + "?tagId=" + id(tag) + "&areaId=" + area + "&mainTitle=" + tag.get("name"));
			}
			items.add(row("type", 33, "relateData", Json.write(nav)));
		}
		if (kind.equals("mr")) items.add(row("type", 35));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		if (!kind.equals("mr")) {
			for (Map<String, Object> u : a.where("MqUnit", "status", 1)) if (inArea(u, area) && (tag == null || a.tagged(u, tag) || unitTagged(u, tag))) all.add(item(q, 11, "mqUnit", "MqUnit", u));
			for (Map<String, Object> g : a.where("MqGoods", "status", 3)) if (inArea(db.get("MqUnit", g.get("unitId")), area) && (tag == null || a.tagged(g, tag))) all.add(item(q, 2, "mqGoods", "MqGoods", g));
			for (Map<String, Object> c : a.where("MqCouponType", "status", 1)) if (inArea(db.get("MqUnit", c.get("unitId")), area) && (tag == null || a.tagged(c, tag) || Server.same(tag.get("_all"), 1))) all.add(item(q, 4, "mqCouponType", "MqCouponType", c));
		}
		for (Map<String, Object> s : a.where("MoStatus")) {
			if ((s.get("_unitId") != null || !kind.equals("mr")) && inArea(db.get("MqUnit", s.get("_unitId")), area) && (tag == null || a.tagged(s, tag))) all.add(item(q, 3, "moStatus", "MoStatus", s));
		}
		Api.sortDesc(all, "id");
		items.addAll(all);
		return pairGoods(items);
	}

	/** 相邻的商品条目两个一行(mqGoodsList), 应用按行显示两个商品 */
	List<Map<String, Object>> pairGoods(List<Map<String, Object>> items) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Object> two = null;
		for (Map<String, Object> it : items) {
			if (!same(it.get("type"), 2)) {
				two = null;
			} else if (two != null && two.size() < 2) {
				two.add(it.get("mqGoods"));
				continue;
			} else {
				two = new ArrayList<Object>();
				two.add(it.remove("mqGoods"));
				it.put("mqGoodsList", wrap("MqGoods", two));
			}
			l.add(it);
		}
		return l;
	}

	/** 魅店首页的导航按钮行(33): 魅店已有的优惠券、活动、动态、相册、简介、论坛与各种会员卡, 加上团队、总店与加盟店 */
	Map<String, Object> unitNav(Long unitId) {
		Map<String, Object> u = db.get("MqUnit", unitId);
		String q = "?unitId=" + unitId;
		List<String[]> b = new ArrayList<String[]>();
		if (!a.where("MqGoods", "unitId", unitId, "status", 3).isEmpty()) b.add(new String[] { "商品", "unit_goods" + q });
		if (!a.where("MqCouponType", "unitId", unitId, "status", 1).isEmpty()) b.add(new String[] { "优惠券", "unit_coupon" + q });
		if (!a.where("MqPromo", "unitId", unitId).isEmpty()) b.add(new String[] { "活动", "unit_promo" + q + "&mainTitle=" + u.get("name") + "&subTitle=活动" });
		if (!a.where("MoStatus", "_unitId", unitId).isEmpty()) b.add(new String[] { "动态", "unit_status" + q + "&mainTitle=动态&subTitle=" + u.get("name") });
		for (Map<String, Object> al : a.where("MqAlbum", "type", 3, "relateId", unitId)) b.add(new String[] { String.valueOf(al.get("name")), "photo_list?albumId=" + id(al) + "&subTitle=" + u.get("name") });
		for (Map<String, Object> it : a.where("MqIntroItem", "unitId", unitId)) b.add(new String[] { String.valueOf(it.get("name")), "intro_items" + q + "&itemId=" + id(it) + "&mainTitle=" + it.get("name") });
		for (Map<String, Object> f : a.where("MqForum", "unitId", unitId)) b.add(new String[] { String.valueOf(f.get("name")), "topic_list?forumId=" + id(f) });
		for (Map<String, Object> mt : a.where("MqMemberType", "unitId", unitId)) b.add(new String[] { String.valueOf(mt.get("name")), "apply_member?memberTypeId=" + id(mt) + "&clerkId=" + id(adminClerk(unitId)) });
		b.add(new String[] { "团队", "unit_clerk" + q });
		b.add(new String[] { "总店", "main_unit" + q + "&mainTitle=" + u.get("name") + "&subTitle=总店" });
		b.add(new String[] { "加盟店", "slave_unit" + q });
		Map<String, Object> d = row("btnCount", b.size());
		for (int i = 0; i < b.size(); i++) {
			d.put("pic_btn" + (i + 1), u.get("logo") != null ? u.get("logo") : "");
			d.put("title_btn" + (i + 1), b.get(i)[0]);
			d.put("uri_btn" + (i + 1), "iquan://" + b.get(i)[1]);
		}
		return row("id", unitId, "type", 33, "unitId", unitId, "relateData", Json.write(d));
	}

	/** 标签下的魅店(店员、优惠券按其魅店归标签): 魅店或其商品带此标签 */
	Set<Object> unitsTagged(Map<String, Object> tag) {
		Set<Object> s = new LinkedHashSet<Object>();
		for (Map<String, Object> u : db.rows("MqUnit")) if (a.tagged(u, tag) || unitTagged(u, tag)) s.add(id(u));
		return s;
	}

	boolean unitTagged(Map<String, Object> u, Map<String, Object> tag) {
		for (Map<String, Object> g : a.where("MqGoods", "unitId", id(u), "status", 3)) if (a.tagged(g, tag)) return true;
		return false;
	}

	Map<String, Object> item(Req q, int type, String key, String ent, Map<String, Object> obj) {
		Map<String, Object> it = row("id", id(obj), "type", type, "unitId", Api.unitOf(obj));
		it.put(key, a.out(ent, obj, q, 0));
		// 店员行按列表显示(每行一列表); 商品行由 pairGoods 两个一行
		if (type == 5) it.put(key + "List", wrap(ent, Collections.singletonList(it.remove(key))));
		return it;
	}

	/** 单位在地区(含下级地区)内; 无地区的单位处处可见, 地区 0(应用还没有地区)与全国(没有上级的地区)不限 */
	boolean inArea(Map<String, Object> unit, Long area) {
		if (unit == null || area == null || area == 0 || unit.get("areaId") == null) return true;
		if (db.get("MoArea", area) != null && db.get("MoArea", area).get("parentId") == null) return true;
		Object x = unit.get("areaId");
		for (int i = 0; i < 6 && x != null; i++) {
			if (same(x, area)) return true;
			Map<String, Object> ar = db.get("MoArea", x);
			x = ar == null ? null : ar.get("parentId");
		}
		return false;
	}

	Object manageHome(Req q, Map<String, Object> r) {
		Long unitId = a.myUnitId(q);
		Map<String, Object> cu = db.find("MqCustomUi", "unitId", unitId);
		Map<String, Object> ui = row("unitId", unitId, "headerSubText", cu == null ? null : cu.get("headerSubText"));
		ui.put("mqUnit", a.out("MqUnit", db.get("MqUnit", unitId), q, 1));
		ui.put("mqHomeItemList", wrap("MqHomeItem", outs("MqHomeItem", a.where("MqHomeItem", "unitId", unitId), q)));
		r.put("MqCustomUi", ui);
		return null;
	}

	Object updateUi(Req q) {
		Long unitId = a.myUnitId(q);
		Map<String, Object> cu = db.find("MqCustomUi", "unitId", unitId);
		if (cu == null) cu = db.insert("MqCustomUi", row("unitId", unitId, "status", 1));
		a.copy(q, cu, "MqCustomUi", null);
		return null;
	}

	// ======== 赞、关注、购物车、优惠券 ========

	Object like(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> created = null;
		for (String obj : Api.csv(q.s("objectIds") != null ? q.s("objectIds") : q.s("objectId"))) {
			Map<String, Object> l = db.find("MoUserLike", "userId", me, "type", q.s("type"), "objectId", obj);
			if (l == null) {
				created = db.insert("MoUserLike", row("userId", me, "type", toLong(q.s("type")), "objectId", toLong(obj), "status", toLong(q.s("status")), "createTime", Server.now()));
			} else {
				l.put("status", toLong(q.s("status")));
				db.touch();
			}
		}
		if (created != null) put(r, "MoUserLike", created, q);
		return null;
	}

	Object likeInfo(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		List<Object> l = new ArrayList<Object>();
		for (String obj : Api.csv(q.s("objectIds") != null ? q.s("objectIds") : q.s("objectId"))) {
			Map<String, Object> like = db.find("MoUserLike", "userId", me, "type", q.s("type"), "objectId", obj);
			l.add(row("id", like == null ? toLong(obj) : id(like), "userId", me, "type", toLong(q.s("type")), "objectId", toLong(obj), "status", like == null ? null : like.get("status")));
		}
		r.put("MoUserLike", l);
		return null;
	}

	Object favorite(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> f = db.find("MoUserFavorite", "userId", me, "type", q.s("type"), "objectId", q.s("objectId"));
		if (f == null) f = db.insert("MoUserFavorite", row("userId", me, "type", toLong(q.s("type")), "objectId", q.l("objectId"), "createTime", Server.now()));
		f.put("status", q.code.equals("MOUF_ADD") ? 1 : 9);
		db.touch();
		return put(r, "MoUserFavorite", f, q);
	}

	Object favoriteList(Req q, Map<String, Object> r) {
		Long uid = q.l("userId") != null ? q.l("userId") : id(a.me(q));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : a.where("MoUserFavorite", "userId", uid, "status", 1)) if (q.s("type") == null || same(f.get("type"), q.s("type"))) l.add(f);
		Collections.reverse(l);
		a.reply(q, r, "MoUserFavorite", l);
		return null;
	}

	Object cartUpdate(Req q) {
		Long me = id(a.me(q));
		long qty = q.l("qty") == null ? 1 : q.l("qty");
		for (String g : Api.csv(q.s("goodsIds"))) {
			Map<String, Object> line = db.find("_cart", "userId", me, "goodsId", toLong(g));
			if (qty == 0) {
				if (line != null) db.remove("_cart", line.get("id"));
				continue;
			}
			if (db.get("MqGoods", g) == null) throw new Fail("fw.object_not_found", "商品不存在");
			if (line == null) line = db.insert("_cart", row("userId", me, "goodsId", toLong(g), "qty", 0L));
			long n = toLong(line.get("qty")) + qty;
			if (n <= 0) db.remove("_cart", line.get("id"));
			else line.put("qty", n);
			db.touch();
		}
		return null;
	}

	Object cart(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<Long, List<Object>> byUnit = new LinkedHashMap<Long, List<Object>>();
		for (Map<String, Object> line : a.where("_cart", "userId", me)) {
			Map<String, Object> g = db.get("MqGoods", line.get("goodsId"));
			if (g == null) continue;
			Map<String, Object> o = a.out("MqGoods", g, q, 2);
			o.put("qty", line.get("qty"));
			Long u = toLong(g.get("unitId"));
			if (!byUnit.containsKey(u)) byUnit.put(u, new ArrayList<Object>());
			byUnit.get(u).add(o);
		}
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<Long, List<Object>> e : byUnit.entrySet()) {
			Map<String, Object> u = a.out("MqUnit", db.get("MqUnit", e.getKey()), q, 1);
			if (u == null) u = row("id", e.getKey());
			u.put("mqGoodsList", wrap("MqGoods", e.getValue()));
			l.add(u);
		}
		r.put("MqUnit", l);
		return null;
	}

	boolean inTime(Map<String, Object> x) {
		String now = Server.now();
		return (x.get("startTime") == null || x.get("startTime").toString().compareTo(now) <= 0)
				&& (x.get("endTime") == null || x.get("endTime").toString().compareTo(now) >= 0);
	}

	Object claimCoupon(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> t = db.get("MqCouponType", q.s("couponTypeId"));
		if (t == null || !same(t.get("status"), 1) || !inTime(t)) throw new Fail("mq.coupon.type.invalid", "该优惠券已失效");
		Long limit = toLong(t.get("limitAmount"));
		if (limit != null && limit > 0 && a.count("MqCoupon", "userId", me, "couponTypeId", id(t)) >= limit) throw new Fail("mq.coupon.limit", "您已领取过该优惠券");
		Object end = t.get("endTime");
		Long days = toLong(t.get("validityPeriod"));
		if (days != null && days > 0) end = Server.fmt(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
		Map<String, Object> c = db.insert("MqCoupon", row("couponTypeId", id(t), "unitId", t.get("unitId"), "clerkId", q.l("clerkId"), "userId", me,
				"startTime", t.get("startTime") != null ? t.get("startTime") : Server.now(), "endTime", end, "createTime", Server.now(), "status", 1));
		return put(r, "MqCoupon", c, q);
	}

	Object couponsForOrder(Req q, Map<String, Object> r) {
		Double amount = Server.toDouble(q.s("orderAmount"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : a.where("MqCoupon", "userId", id(a.me(q)), "status", 1)) {
			Map<String, Object> t = db.get("MqCouponType", c.get("couponTypeId"));
			Double min = t == null ? null : Server.toDouble(t.get("orderAmount"));
			if (inTime(c) && (q.s("unitId") == null || same(c.get("unitId"), q.s("unitId"))) && (min == null || amount == null || min <= amount)) l.add(c);
		}
		r.put("MqCoupon", outs("MqCoupon", l, q));
		return null;
	}

	Object redeemCoupon(Req q) {
		Map<String, Object> c = db.get("MqCoupon", q.s("couponId"));
		if (c == null || !same(c.get("unitId"), a.myUnitId(q))) throw new Fail("fw.object_not_found", "该优惠券不属于本店");
		if (q.s("userId") != null && !same(c.get("userId"), q.s("userId"))) throw new Fail("mq.coupon.user.wrong", "优惠券与顾客不符");
		if (!same(c.get("status"), 1) || !inTime(c)) throw new Fail("mq.coupon.status.invalid", "该优惠券不可用");
		c.put("status", 6);
		c.put("clerkId", id(a.clerkOfUser(id(q.me))));
		push.send(c.get("userId"), "COUPON_USED", id(c));
		db.touch();
		return null;
	}

	// ======== 订单 ========

	Object addOrder(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		String[] ids = nz(q.s("goodsIds")).split(","), qtys = nz(q.s("qtys")).split(",");
		List<Object> lines = new ArrayList<Object>();
		Object unitId = null;
		double amount = 0;
		long bp = 0;
		for (int i = 0; i < ids.length; i++) {
			Map<String, Object> g = db.get("MqGoods", ids[i]);
			if (g == null) throw new Fail("fw.object_not_found", "商品不存在");
			if (unitId != null && !same(unitId, g.get("unitId"))) throw new Fail("mq.order.unit.mixed", "只能选择同一魅店的商品");
			unitId = g.get("unitId");
			long n = i < qtys.length && toLong(qtys[i]) != null ? toLong(qtys[i]) : 1;
			double price = Server.toDouble(g.get("price")) == null ? 0 : Server.toDouble(g.get("price"));
			amount += price * n;
			lines.add(row("goodsId", id(g), "qty", n, "price", price));
			// 商品的属性位(如8: 预约服务, 由顾客确认完成)带到订单
			bp |= toLong(g.get("bp")) == null ? 0 : toLong(g.get("bp"));
			if (q.flag("fromCart")) {
				Map<String, Object> line = db.find("_cart", "userId", me, "goodsId", id(g));
				if (line != null) db.remove("_cart", line.get("id"));
			}
		}
		Map<String, Object> coupon = db.get("MqCoupon", q.s("couponId"));
		double ori = amount;
		if (coupon != null && same(coupon.get("status"), 1)) {
			Map<String, Object> t = db.get("MqCouponType", coupon.get("couponTypeId"));
			Double fv = t == null ? null : Server.toDouble(t.get("faceValue"));
			if (fv != null) amount = Math.max(0, amount - fv);
			coupon.put("status", 6);
		}
		// rankStatus 1: 体验笔记未写(写过后为2)
		Map<String, Object> o = row("userId", me, "unitId", unitId, "clerkId", q.l("clerkId"), "amount", amount, "oriAmount", ori,
				"address", q.s("address"), "tel", q.s("tel"), "userNote", q.s("userNote"), "payType", q.s("payType"), "bookTime", q.s("bookTime"),
				"couponId", coupon == null ? null : id(coupon), "activityOrderId", q.s("activityOrderId"), "status", 1, "payStatus", 0,
				"rankStatus", 1, "type", 1, "bp", bp, "deliveryType", q.s("address") != null ? 3 : 1, "createTime", Server.now(), "_lines", lines);
		db.insert("MqOrder", o);
		for (Map<String, Object> c : a.where("MqClerk", "unitId", unitId)) push.send(c.get("userId"), "NEW_REMIND", null);
		o.put("orderNo", new java.text.SimpleDateFormat("yyMMddHHmm").format(new java.util.Date()) + id(o));
		// 顾客出示的消费码(二维码内容)与核销码
		o.put("_redeemCode", String.format("%08d", rnd.nextInt(100000000)));
		o.put("qrCode", "iquan-order-" + id(o) + "-" + o.get("_redeemCode"));
		return put(r, "MqOrder", o, q);
	}

	Object prepareOrder(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		List<Object> gl = new ArrayList<Object>();
		Object unitId = null;
		double amount = 0;
		for (String g : Api.csv(q.s("goodsIds"))) {
			Map<String, Object> goods = db.get("MqGoods", g);
			if (goods == null) continue;
			Map<String, Object> line = db.find("_cart", "userId", me, "goodsId", id(goods));
			Map<String, Object> o = a.out("MqGoods", goods, q, 2);
			long n = q.flag("fromCart") && line != null ? toLong(line.get("qty")) : 1;
			o.put("qty", n);
			amount += n * (Server.toDouble(goods.get("price")) == null ? 0 : Server.toDouble(goods.get("price")));
			unitId = goods.get("unitId");
			gl.add(o);
		}
		Map<String, Object> o = row("userId", me, "unitId", unitId, "amount", amount, "oriAmount", amount, "bp", 0, "bookTime", Server.now());
		o.put("mqGoodsList", wrap("MqGoods", gl));
		o.put("mqUnit", a.out("MqUnit", db.get("MqUnit", unitId), q, 1));
		o.put("mqClerk", a.out("MqClerk", q.l("clerkId") != null ? db.get("MqClerk", q.l("clerkId")) : adminClerk(toLong(unitId)), q, 1));
		o.put("moUserAddressList", wrap("MoUserAddress", outs("MoUserAddress", a.where("MoUserAddress", "userId", me), q)));
		r.put("MqOrder", o);
		return null;
	}

	Object orderStatus(Req q, Map<String, Object> r, int status) {
		Map<String, Object> me = a.me(q);
		Map<String, Object> o = db.get("MqOrder", q.s("orderId"));
		if (o == null || !(same(o.get("userId"), id(me)) || same(o.get("unitId"), a.myUnitIdOrNull(q)))) throw new Fail("fw.object_not_found", "订单不存在");
		if (q.s("redeemCode") != null && !q.s("redeemCode").equals(o.get("_redeemCode"))) throw new Fail("mq.order.redeem.code.wrong", "消费码不正确");
		// 确认收货或消费(6)后服务端结算, 订单即为已完成(7)
		if (status == 6) status = 7;
		o.put("status", status);
		String col = status == 3 ? "confirmTime" : status == 4 ? "deliveryTime" : status == 7 ? "completeTime" : null;
		if (col != null) o.put(col, Server.now());
		if (status == 2) o.put("payStatus", 1);
		if (status == 5 && same(o.get("payStatus"), 1) && o.get("_refunded") == null) refund(o);
		if (status == 7 && o.get("_settled") == null) {
			// 确认消费或收货后钱款转入魅店账户
			Map<String, Object> acc = account("MqUnitAccount", "unitId", toLong(o.get("unitId")));
			acc.put("balance", Server.toDouble(acc.get("balance")) + Server.toDouble(o.get("amount")));
			o.put("_settled", 1);
		}
		db.touch();
		return put(r, "MqOrder", o, q);
	}

	/** 待付款订单的支付宝签名串(只有支付宝, 类型2) */
	Object paySign(Req q, Map<String, Object> r) {
		Map<String, Object> o = q.s("orderId") != null ? db.get("MqOrder", q.s("orderId")) : db.find("MqOrder", "orderNo", q.s("orderNo"));
		if (o == null || !same(o.get("userId"), id(a.me(q)))) throw new Fail("fw.object_not_found", "订单不存在");
		if (!"2".equals(nz(q.s("payType")))) throw new Fail("mq.order.pay.type", "暂不支持此支付方式");
		if (!same(o.get("status"), 1)) throw new Fail("mq.order.status.wrong", "该订单不是待付款状态");
		String info = "out_trade_no=\"" + o.get("orderNo") + "\"&total_fee=\"" + o.get("amount") + "\"&subject=\"" + id(o) + "\"";
		return string(r, info + "&sign=\"" + Api.md5(info) + "\"");
	}

	/** 已付款的订单关闭后, 货款退到买家的账户(账户明细类型5退款) */
	void refund(Map<String, Object> o) {
		Map<String, Object> acc = account("MoUserAccount", "userId", toLong(o.get("userId")));
		double amount = Server.toDouble(o.get("amount")), bal = Server.toDouble(acc.get("balance")) + amount;
		acc.put("balance", bal);
		o.put("_refunded", 1);
		db.insert("MoUserAccountLog", row("userId", o.get("userId"), "type", 5, "relateObjId", id(o), "amount", amount, "balance", bal,
				"frozen", acc.get("frozen"), "hint", "订单退款", "createTime", Server.now()));
	}

	Object orderDetail(Req q, Map<String, Object> r) {
		a.me(q);
		Map<String, Object> o = q.s("orderId") != null ? db.get("MqOrder", q.s("orderId")) : db.find("MqOrder", "orderNo", q.s("orderNo"));
		if (o == null) throw new Fail("fw.object_not_found", "订单不存在");
		if (q.flag("clientPaySucceed") && same(o.get("status"), 1)) {
			// 付款后拼团订单待商家确认(2), 其余待消费/待发货(3)
			o.put("status", same(o.get("type"), 3) ? 2 : 3);
			o.put("payStatus", 1);
			db.touch();
		}
		return put(r, "MqOrder", o, q);
	}

	Object unitOrders(Req q, Map<String, Object> r) {
		Api.Route u = route("MqOrder", "status", "types:type", "deliveryTypes:deliveryType");
		u.scope = "unit";
		if (q.flag("onlyClerk")) {
			q.p.put("_clerk", String.valueOf(id(a.clerkOfUser(id(a.me(q))))));
			u.filters.add(new String[] { "_clerk", "clerkId" });
		}
		a.reply(q, r, "MqOrder", a.list(u, q, null));
		return null;
	}

	Object orderTags(Req q, Map<String, Object> r) {
		Map<String, Object> o = db.get("MqOrder", q.s("orderId"));
		if (o == null) throw new Fail("fw.object_not_found", "订单不存在");
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
		for (Object line : (List<?>) (o.get("_lines") instanceof List ? o.get("_lines") : new ArrayList<Object>())) {
			Map<String, Object> g = db.get("MqGoods", ((Map<?, ?>) line).get("goodsId"));
			if (g == null) continue;
			for (Map<String, Object> t : db.rows("MoTag")) if (!tags.contains(t) && a.tagged(g, t) && !same(t.get("_all"), 1)) tags.add(t);
		}
		return string(r, tagString(tags));
	}

	Object addRank(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Map<String, Object> o = db.get("MqOrder", q.s("orderId"));
		if (o == null || !same(o.get("userId"), me)) throw new Fail("fw.object_not_found", "订单不存在");
		Map<String, Object> rk = db.insert("MqRank", row("userId", me, "unitId", o.get("unitId"), "clerkId", o.get("clerkId"), "orderId", id(o),
				"comment", q.s("comment"), "picInfo", a.pic(q.s("imgUrl")), "rank", q.l("rank"), "parentId", q.l("rankId"), "status", 3, "createTime", Server.now()));
		o.put("rankStatus", 1);
		return put(r, "MqRank", rk, q);
	}

	// ======== 魅店、店员、客户 ========

	/** 建店: 单位 + 管理员店员(级别1) + 默认会员类型 */
	Map<String, Object> newUnit(Req q, Map<String, Object> user) {
		if (a.clerkOfUser(id(user)) != null) throw new Fail("mq.unit.exists", "您已经有魅店了");
		if (q.s("unitName") == null) throw new Fail("mq.unit.name.required", "请输入魅店名称");
		Map<String, Object> u = db.insert("MqUnit", row("name", q.s("unitName"), "categoryId", q.l("categoryId"), "areaId", q.l("areaId"),
				"address", q.s("address"), "lat", q.s("lat"), "lon", q.s("lon"), "tel", user.get("phoneNum"), "adminUserId", id(user),
				"status", 1, "verify", 0, "level", 1, "viewAll", 0, "callAll", 0, "chatAll", 0, "shareCount", 0, "createTime", Server.now()));
		u.put("qrCode", "iquan-unit-" + id(u));
		db.insert("MqMemberType", row("unitId", id(u), "name", "会员", "sn", 0, "status", 1, "createTime", Server.now()));
		return db.insert("MqClerk", row("userId", id(user), "unitId", id(u), "name", nick(user), "level", 1, "status", 1, "createTime", Server.now()));
	}

	Object createUnit(Req q, Map<String, Object> r) {
		return put(r, "MqClerk", newUnit(q, a.me(q)), q);
	}

	Object unitLogo(Req q, Map<String, Object> r) {
		Map<String, Object> u = db.get("MqUnit", a.myUnitId(q));
		u.put("logo", a.pic(q.s("imgUrl")));
		db.touch();
		return put(r, "MqUnit", u, q);
	}

	Map<String, Object> adminClerk(Long unitId) {
		Map<String, Object> u = db.get("MqUnit", unitId);
		if (u == null) throw new Fail("fw.object_not_found", "魅店不存在");
		Map<String, Object> c = db.find("MqClerk", "unitId", unitId, "userId", u.get("adminUserId"));
		if (c == null) c = db.find("MqClerk", "unitId", unitId, "level", 1);
		if (c == null) throw new Fail("fw.object_not_found", "魅店管理员不存在");
		return c;
	}

	Set<Object> unitsInArea(Long area) {
		Set<Object> s = new LinkedHashSet<Object>();
		for (Map<String, Object> u : db.rows("MqUnit")) if (inArea(u, area)) s.add(id(u));
		return s;
	}

	/** 加盟关系中的对方单位 */
	Set<Object> related(Long unitId, boolean slaves) {
		Set<Object> s = new LinkedHashSet<Object>();
		for (Map<String, Object> rel : db.rows("_unitRel")) {
			if (same(rel.get(slaves ? "mainUnitId" : "slaveUnitId"), unitId) && (same(rel.get("status"), 4) || same(rel.get("status"), 1))) {
				s.add(toLong(rel.get(slaves ? "slaveUnitId" : "mainUnitId")));
			}
		}
		return s;
	}

	/** 按uri(本服务的"?k=v&..."形式)补参数 */
	void uriParams(Req q) {
		String uri = q.s("uri");
		if (uri == null || uri.indexOf('?') < 0) return;
		for (String kv : uri.substring(uri.indexOf('?') + 1).split("&")) {
			if (kv.contains("=")) q.p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
	}

	Object units(Req q, Map<String, Object> r) {
		uriParams(q);
		Api.Route rt = route("MqUnit", "categoryId");
		Set<Object> only = q.l("areaId") != null ? unitsInArea(q.l("areaId")) : null;
		Long main = q.l("mainUnitId"), slave = q.l("slaveUnitId");
		if (main != null) only = intersect(only, related(main, true));
		if (slave != null) only = intersect(only, related(slave, false));
		List<Object> l = new ArrayList<Object>();
		List<Map<String, Object>> rows = a.list(rt, q, only);
		r.put("rowCount", rows.size());
		for (Map<String, Object> u : a.page(q, rows)) {
			Map<String, Object> o = a.out("MqUnit", u, q, 0);
			Map<String, Object> rel = main != null ? db.find("_unitRel", "mainUnitId", main, "slaveUnitId", id(u))
					: slave != null ? db.find("_unitRel", "mainUnitId", id(u), "slaveUnitId", slave) : null;
			if (rel != null) o.put("unitRelatedStatus", rel.get("status"));
			l.add(o);
		}
		r.put("MqUnit", l);
		return null;
	}

	Object hotUnits(Req q, Map<String, Object> r) {
		List<Map<String, Object>> l = a.where("MqUnit", "status", 1);
		Collections.reverse(l);
		Api.sortDesc(l, "viewAll");
		a.reply(q, r, "MqUnit", l.subList(0, Math.min(20, l.size())));
		return null;
	}

	Object nearUnits(Req q, Map<String, Object> r) {
		Double lat = Server.toDouble(q.s("lat")), lon = Server.toDouble(q.s("lon")), dist = Server.toDouble(q.s("distance"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Map<Object, Double> d = new java.util.HashMap<Object, Double>();
		for (Map<String, Object> u : a.where("MqUnit", "status", 1)) {
			if (same(id(u), q.s("unitId")) || (q.s("categoryId") != null && !same(u.get("categoryId"), q.s("categoryId"))) || !inArea(u, q.l("areaId"))) continue;
			Double ulat = Server.toDouble(u.get("lat")), ulon = Server.toDouble(u.get("lon"));
			double km = lat == null || ulat == null ? 0 : km(lat, lon, ulat, ulon);
			if (dist != null && dist > 0 && lat != null && (ulat == null || km > dist)) continue;
			d.put(id(u), km);
			l.add(u);
		}
		final Map<Object, Double> dd = d;
		Collections.sort(l, (x, y) -> Double.compare(dd.get(id(x)), dd.get(id(y))));
		r.put("rowCount", l.size());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : a.page(q, l)) {
			Map<String, Object> o = a.out("MqUnit", u, q, 0);
			o.put("distance", d.get(id(u)));
			out.add(o);
		}
		r.put("MqUnit", out);
		return null;
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double p = Math.PI / 180, x = Math.sin((lat2 - lat1) * p / 2), y = Math.sin((lon2 - lon1) * p / 2);
		return 12742 * Math.asin(Math.sqrt(x * x + Math.cos(lat1 * p) * Math.cos(lat2 * p) * y * y));
	}

	Object unitClerks(Req q, Map<String, Object> r) {
		Map<String, Object> u = db.get("MqUnit", q.s("unitId"));
		if (u == null) throw new Fail("fw.object_not_found", "魅店不存在");
		Map<String, Object> o = a.out("MqUnit", u, q, 0);
		List<Map<String, Object>> cl = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : a.where("MqClerk", "unitId", id(u))) if (!same(c.get("status"), 8)) cl.add(c);
		// 店员在顶层输出, 其用户带上自己的统计(业绩排行读 moUser.statusCount)
		List<Object> ol = new ArrayList<Object>();
		for (Map<String, Object> c : a.page(q, cl)) ol.add(a.out("MqClerk", c, q, 0));
		o.put("mqClerkList", wrap("MqClerk", ol));
		r.put("MqUnit", o);
		return null;
	}

	Object clerks(Req q, Map<String, Object> r) {
		uriParams(q);
		Map<String, Object> tag = db.get("MoTag", q.p.remove("tagId"));
		Api.Route rt = route("MqClerk");
		Set<Object> only = q.l("areaId") != null ? unitsInArea(q.l("areaId")) : null;
		if (tag != null) only = intersect(only, unitsTagged(tag));
		Long unitId = q.l("unitId");
		if (unitId != null) {
			Set<Object> s = new LinkedHashSet<Object>();
			if (q.s("includeSelf") == null || q.flag("includeSelf")) s.add(unitId);
			if (q.flag("includeSlave")) s.addAll(related(unitId, true));
			only = intersect(only, s);
		}
		if (q.flag("includeUfs")) only = intersect(only, new LinkedHashSet<Object>(a.favUnits(id(a.me(q)))));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : a.list(rt, q, only)) if (q.flag("manage") || !same(c.get("status"), 8)) l.add(c);
		if (q.flag("includeHus")) Api.sortDesc(l, "callAll");
		a.reply(q, r, "MqClerk", l);
		return null;
	}

	Object clerkProfile(Req q, Map<String, Object> r) {
		Map<String, Object> c = q.s("clerkId") != null ? db.get("MqClerk", q.s("clerkId")) : a.clerkOfUser(q.l("userId"));
		if (c == null) throw new Fail("fw.object_not_found", "店员不存在");
		return put(r, "MqClerk", c, q);
	}

	Object addClerk(Req q, Map<String, Object> r) {
		Long unitId = a.myUnitId(q);
		String pass = String.format("%06d", rnd.nextInt(1000000));
		Map<String, Object> u = newUser(null, pass, new Req());
		Map<String, Object> c = db.insert("MqClerk", row("userId", id(u), "unitId", unitId, "name", nick(u), "level", 3, "status", 1,
				"initalPass", pass, "createTime", Server.now()));
		return put(r, "MqClerk", c, q);
	}

	Object updateClerk(Req q, Map<String, Object> r) {
		Map<String, Object> c = q.s("clerkId") != null ? db.get("MqClerk", q.s("clerkId")) : a.clerkOfUser(id(a.me(q)));
		if (c == null || !same(c.get("unitId"), a.myUnitId(q))) throw new Fail("fw.object_not_found", "店员不存在");
		for (Map.Entry<String, String> e : q.p.entrySet()) {
			String k = e.getKey();
			if (Api.RESERVED.contains(k) || k.equals("clerkId")) continue;
			if (k.equals("disable")) c.put("status", 8);
			else if (k.equals("enable") || k.equals("unfreeze")) c.put("status", 1);
			else if (k.equals("freeze")) c.put("status", 7);
			else if (k.equals("reset")) {
				String pass = String.format("%06d", rnd.nextInt(1000000));
				c.put("initalPass", pass);
				db.get("MoUser", c.get("userId")).put("_password", Api.hash(pass));
			} else c.put(k.equals("clerkLevel") ? "level" : k, e.getValue());
		}
		db.touch();
		return put(r, "MqClerk", c, q);
	}

	@SuppressWarnings("unchecked")
	Object customers(Req q, Map<String, Object> r) {
		a.me(q);
		Set<Object> clerkIds = new LinkedHashSet<Object>();
		Long unitId = q.l("unitId");
		Map<String, Object> k = unitId == null ? a.clerkOfUser(id(a.me(q))) : null;
		if (q.l("clerkId") != null) clerkIds.add(q.l("clerkId"));
		else if (k != null && !same(k.get("level"), 1)) clerkIds.add(id(k)); // 店员: 自己的客户; 经理: 全店的
		else {
			if (unitId == null) unitId = a.myUnitId(q);
			for (Map<String, Object> c : a.where("MqClerk", "unitId", unitId)) clerkIds.add(id(c));
		}
		List<Map<String, Object>> l = a.customers(unitId, clerkIds);
		a.reply(q, r, "MoUser", l);
		Long mine = unitId != null ? unitId : a.myUnitIdOrNull(q);
		for (Object o : (List<?>) r.get("MoUser")) ((Map<String, Object>) o).put("mqMember", a.out("MqMember", db.find("MqMember", "userId", ((Map<?, ?>) o).get("id"), "unitId", mine, "status", 1), q, 1));
		return null;
	}

	Object myServiceClerks(Req q, Map<String, Object> r) {
		Long me = id(a.me(q));
		Set<Object> ids = new LinkedHashSet<Object>();
		for (Map<String, Object> cl : a.where("_client", "userId", me)) ids.add(toLong(cl.get("clerkId")));
		for (Map<String, Object> c : chatsOf(me)) {
			Map<String, Object> k = a.clerkOfUser(toLong(same(c.get("userId"), me) ? c.get("targetUserId") : c.get("userId")));
			if (k != null) ids.add(id(k));
		}
		for (Map<String, Object> o : a.where("MqOrder", "userId", me)) if (o.get("clerkId") != null) ids.add(toLong(o.get("clerkId")));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object id : ids) if (db.get("MqClerk", id) != null) l.add(db.get("MqClerk", id));
		r.put("MqClerk", outs("MqClerk", a.page(q, l), q));
		return null;
	}

	Object addClient(Req q) {
		Long me = id(a.me(q));
		if (db.find("_client", "clerkId", q.l("clerkId"), "userId", me) == null) db.insert("_client", row("clerkId", q.l("clerkId"), "userId", me, "createTime", Server.now()));
		return null;
	}

	Object removeClient(Req q) {
		Long me = id(a.me(q));
		Long clerk = q.l("clerkId"), user = q.l("userId");
		for (Map<String, Object> c : db.rows("_client")) {
			boolean mine = user != null ? same(c.get("userId"), user) && (clerk == null || same(c.get("clerkId"), clerk))
					: same(c.get("userId"), me) && same(c.get("clerkId"), clerk);
			if (mine) db.remove("_client", c.get("id"));
		}
		return null;
	}

	/** 联系方式由单位电话派生(类型1), 以便计数 */
	Object contacts(Req q, Map<String, Object> r) {
		Map<String, Object> u = db.get("MqUnit", q.s("unitId"));
		if (u == null) throw new Fail("fw.object_not_found", "魅店不存在");
		Map<String, Object> c = db.find("MqContactInfo", "unitId", id(u), "type", 1);
		if (u.get("tel") != null) {
			if (c == null) c = db.insert("MqContactInfo", row("unitId", id(u), "type", 1, "name", "电话", "contactCount", 0));
			c.put("content", u.get("tel"));
			c.put("status", 1);
		} else if (c != null) {
			c.put("status", 9);
		}
		db.touch();
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : a.where("MqContactInfo", "unitId", id(u))) if (q.s("type") == null || same(x.get("type"), q.s("type"))) l.add(x);
		r.put("MqContactInfo", outs("MqContactInfo", l, q));
		return null;
	}

	List<Map<String, Object>> matchingUnits(Req q) {
		Set<Object> only = null;
		if (q.l("mainUnitId") != null) only = related(q.l("mainUnitId"), true);
		if (q.l("slaveUnitId") != null) only = intersect(only, related(q.l("slaveUnitId"), false));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : a.where("MqUnit", "status", 1)) {
			if ((only == null || only.contains(id(u))) && (q.s("keyword") == null || Api.has(u, "name", q.s("keyword")))
					&& (q.s("categoryId") == null || same(u.get("categoryId"), q.s("categoryId"))) && inArea(u, q.l("areaId"))
					&& !Api.csv(q.s("excludeIds")).contains(String.valueOf(id(u)))) l.add(u);
		}
		return l;
	}

	Object unitAreas(Req q, Map<String, Object> r) {
		Set<Object> ids = new LinkedHashSet<Object>();
		for (Map<String, Object> u : matchingUnits(q)) if (u.get("areaId") != null) ids.add(toLong(u.get("areaId")));
		List<Object> l = new ArrayList<Object>();
		for (Object id : ids) if (db.get("MoArea", id) != null) l.add(a.out("MoArea", db.get("MoArea", id), q, 1));
		r.put("MoArea", l);
		return null;
	}

	Object categories(Req q, Map<String, Object> r, String ent, String kind) {
		Set<Object> ids = new LinkedHashSet<Object>();
		if (ent.equals("MqUnit")) {
			for (Map<String, Object> u : matchingUnits(q)) if (u.get("categoryId") != null) ids.add(toLong(u.get("categoryId")));
		} else {
			Set<Object> units = new LinkedHashSet<Object>();
			String kw = q.s("keyword");
			q.p.remove("keyword");
			for (Map<String, Object> u : matchingUnits(q)) units.add(id(u));
			for (Map<String, Object> g : a.where("MqGoods", "status", 3)) {
				if (units.contains(toLong(g.get("unitId"))) && g.get("categoryId") != null && (kw == null || Api.has(g, "name", kw))) ids.add(toLong(g.get("categoryId")));
			}
		}
		List<Object> l = new ArrayList<Object>();
		for (Object id : ids) {
			Map<String, Object> c = a.category(kind, id);
			if (c != null) l.add(row("id", c.get("id"), "name", c.get("name"), "parentId", c.get("parentId"), "sn", c.get("sn"), "bp", c.get("bp"), "prop", c.get("prop")));
		}
		r.put("MqCategory", l);
		return null;
	}

	Object memberTypes(Req q, Map<String, Object> r) {
		Long unitId = q.l("unitId") != null ? q.l("unitId") : a.myUnitId(q);
		r.put("MqMemberType", outs("MqMemberType", a.where("MqMemberType", "unitId", unitId), q));
		return null;
	}

	Map<String, Object> defaultType(Long unitId) {
		Map<String, Object> best = null;
		for (Map<String, Object> t : a.where("MqMemberType", "unitId", unitId)) {
			if (best == null || toLong(t.get("sn") == null ? 99 : t.get("sn")) < toLong(best.get("sn") == null ? 99 : best.get("sn"))) best = t;
		}
		return best;
	}

	Object defaultMemberType(Req q, Map<String, Object> r) {
		Map<String, Object> t = defaultType(q.l("unitId") != null ? q.l("unitId") : a.myUnitId(q));
		if (t == null) throw new Fail("fw.object_not_found", "该魅店还没有会员类型");
		return put(r, "MqMemberType", t, q);
	}

	Object updateMemberType(Req q, Map<String, Object> r) {
		Map<String, Object> t = db.get("MqMemberType", q.s("memberTypeId"));
		if (t == null || !same(t.get("unitId"), a.myUnitId(q))) throw new Fail("fw.object_not_found", "会员类型不存在");
		a.copy(q, t, "MqMemberType", "memberTypeId");
		t.remove("setDefaultType");
		if (q.flag("setDefaultType")) {
			for (Map<String, Object> x : a.where("MqMemberType", "unitId", t.get("unitId"))) x.put("sn", x == t ? 0 : 1);
		}
		return put(r, "MqMemberType", t, q);
	}

	Object memberUsers(Req q, Map<String, Object> r) {
		Long unitId = a.myUnitId(q);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : a.where("MqMember", "unitId", unitId, "status", 1)) {
			if ((q.s("memberTypeId") == null || same(m.get("memberTypeId"), q.s("memberTypeId"))) && db.get("MoUser", m.get("userId")) != null) l.add(db.get("MoUser", m.get("userId")));
		}
		a.reply(q, r, "MoUser", l);
		return null;
	}

	Map<String, Object> account(String ent, String col, Long owner) {
		Map<String, Object> acc = db.find(ent, col, owner);
		if (acc == null) acc = db.insert(ent, row(col, owner, "balance", 0.0, "frozen", 0.0, "status", 1));
		return acc;
	}

	Object withdraw(Req q) {
		boolean unit = "2".equals(q.s("type"));
		Map<String, Object> acc = unit ? account("MqUnitAccount", "unitId", a.myUnitId(q)) : account("MoUserAccount", "userId", id(a.me(q)));
		double amount = Server.toDouble(q.s("amount")) == null ? 0 : Server.toDouble(q.s("amount"));
		double bal = Server.toDouble(acc.get("balance")), frozen = Server.toDouble(acc.get("frozen"));
		if (amount <= 0 || amount > bal - frozen) throw new Fail("mo.account.balance.not.enough", "可提现余额不足");
		acc.put("frozen", frozen + amount);
		db.insert("_withdraw", row("accountType", unit ? 2 : 1, "accountId", id(acc), "amount", amount, "bankType", q.s("bankType"), "accountName", q.s("accountName"),
				"accountNo", q.s("accountNo"), "bankName", q.s("bankName"), "bankBranch", q.s("bankBranch"), "createTime", Server.now()));
		if (!unit) { // 提现不在明细的类型(1–6, 8)里: 不写类型, 应用按金额自己的负号显示
			db.insert("MoUserAccountLog", row("userId", id(q.me), "amount", -amount, "balance", bal, "frozen", frozen + amount,
					"hint", "提现申请", "createTime", Server.now()));
		}
		return null;
	}

	/** 操作日志: 浏览、电话、聊天、分享计数 */
	Object operateLog(Req q) {
		int type = q.l("type") == null ? 0 : (int) (long) q.l("type");
		Map<String, Object> unit = db.get("MqUnit", q.s("unitId")), rel = null;
		if (type == 3 || type == 4) rel = db.get("MqClerk", q.s("relateId"));
		if (type == 5) rel = db.get("MqAlbum", q.s("relateId"));
		if (type == 1 && unit != null) a.inc(unit, "viewAll", 1);
		if (type == 2 && unit != null) a.inc(unit, "callAll", 1);
		if (rel != null) a.inc(rel, type == 4 ? "chatAll" : "callAll", 1);
		if (type >= 8 && type <= 13 && unit != null) a.inc(unit, "shareCount", 1);
		db.insert("_operateLog", row("userId", q.me == null ? null : id(q.me), "type", type, "unitId", q.l("unitId"), "relateId", q.l("relateId"), "createTime", Server.now()));
		return null;
	}

	Object parseQr(Req q, Map<String, Object> r) {
		a.me(q);
		String code = nz(q.s("qrCode"));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(unit|user)[-_=]?(?:Id=)?(\\d+)").matcher(code);
		// 应用自己的名片链接: uid/utid 为十六进制的用户/魅店id
		java.util.regex.Matcher card = java.util.regex.Pattern.compile("[?&](uid|utid)=([0-9a-f]+)").matcher(code);
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		// 顾客出示的优惠券码(cpid/uid为十六进制): 本店店员扫到即核销
		java.util.regex.Matcher cp = java.util.regex.Pattern.compile("[?&]uid=([0-9a-f]+).*[?&]cpid=([0-9a-f]+)").matcher(code);
		Map<String, Object> coupon = cp.find() ? db.get("MqCoupon", Long.parseLong(cp.group(2), 16)) : null;
		if (coupon != null && same(coupon.get("unitId"), a.myUnitIdOrNull(q))) {
			s.put("uri", "iquan://use_coupon?couponId=" + id(coupon) + "&userId=" + Long.parseLong(cp.group(1), 16));
		} else if (m.find(0) && db.get(m.group(1).equals("unit") ? "MqUnit" : "MoUser", m.group(2)) != null) {
			s.put("uri", "iquan://" + m.group(1) + "_home?" + m.group(1) + "Id=" + m.group(2));
		} else if (card.find() && db.get(card.group(1).equals("uid") ? "MoUser" : "MqUnit", Long.parseLong(card.group(2), 16)) != null) {
			s.put("uri", card.group(1).equals("uid") ? "iquan://user_home?userId=" + Long.parseLong(card.group(2), 16)
					: "iquan://unit_home?unitId=" + Long.parseLong(card.group(2), 16));
		} else if (db.find("MqOrder", "qrCode", code) != null && same(db.find("MqOrder", "qrCode", code).get("unitId"), a.myUnitIdOrNull(q))) {
			Map<String, Object> o = db.find("MqOrder", "qrCode", code);
			s.put("uri", "iquan://order_detail?orderId=" + id(o) + "&action=complete&redeemCode=" + o.get("_redeemCode"));
		} else if (db.find("MqOrder", "orderNo", code) != null) {
			s.put("uri", "iquan://order_detail?orderId=" + id(db.find("MqOrder", "orderNo", code)));
		} else if (code.startsWith("http")) {
			s.put("uri", "iquan://web_page?url=" + code);
		} else {
			s.put("alertTitle", "提示");
			s.put("alertText", "无法识别的二维码");
			s.put("positiveBtn", "确定");
		}
		s.put("close", true);
		return string(r, Json.write(s));
	}

	// ======== 商品、状态、论坛、相册 ========

	Object goods(Req q, Map<String, Object> r) {
		uriParams(q);
		Api.Route rt = route("MqGoods", "homeItemId", "categoryId", "menuId");
		rt.st = "3";
		Set<Object> only = q.l("areaId") != null ? unitsInArea(q.l("areaId")) : null;
		if (q.l("mainUnitId") != null) {
			Set<Object> s = related(q.l("mainUnitId"), true);
			if (q.flag("includeSelf")) s.add(q.l("mainUnitId"));
			only = intersect(only, s);
		}
		if (q.l("unitId") != null && !q.flag("isManage")) only = intersect(only, new LinkedHashSet<Object>(Collections.singleton(q.l("unitId"))));
		a.reply(q, r, "MqGoods", a.list(rt, q, only));
		return null;
	}

	Object updateGoods(Req q, Map<String, Object> r) {
		Long unitId = a.myUnitId(q);
		Map<String, Object> g;
		if (q.s("goodsId") != null) {
			g = db.get("MqGoods", q.s("goodsId"));
			if (g == null || !same(g.get("unitId"), unitId)) throw new Fail("fw.object_not_found", "商品不存在");
			a.copy(q, g, "MqGoods", "goodsId");
		} else {
			g = a.create(q, "MqGoods", true);
		}
		registerTags(g, q.s("tags"));
		return put(r, "MqGoods", g, q);
	}

	Object goodsClerks(Req q, Map<String, Object> r) {
		Map<String, Object> g = db.get("MqGoods", q.s("goodsId"));
		if (g == null) throw new Fail("fw.object_not_found", "商品不存在");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String c : Api.csv((String) g.get("_clerkIds"))) if (db.get("MqClerk", c) != null) l.add(db.get("MqClerk", c));
		r.put("MqClerk", outs("MqClerk", l, q));
		return null;
	}

	Object couponTypes(Req q, Map<String, Object> r) {
		uriParams(q);
		Map<String, Object> tag = db.get("MoTag", q.p.remove("tagId"));
		Set<Object> only = q.l("areaId") != null ? unitsInArea(q.l("areaId")) : null;
		if (tag != null) only = intersect(only, unitsTagged(tag));
		Map<String, Object> g = db.get("MqGoods", q.s("goodsId"));
		if (g != null) only = intersect(only, new LinkedHashSet<Object>(Collections.singleton(toLong(g.get("unitId")))));
		if (q.l("unitId") != null) {
			Set<Object> s = new LinkedHashSet<Object>(Collections.singleton(q.l("unitId")));
			if (q.flag("includeSlave")) s.addAll(related(q.l("unitId"), true));
			only = intersect(only, s);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Api.Route rt = route("MqCouponType");
		rt.st = "1";
		for (Map<String, Object> t : a.list(rt, q, only)) if (t.get("endTime") == null || t.get("endTime").toString().compareTo(Server.now()) >= 0) l.add(t);
		a.reply(q, r, "MqCouponType", l);
		return null;
	}

	Object sendStatus(Req q, Map<String, Object> r) throws IOException {
		Map<String, Object> me = a.me(q);
		q.p.remove("userId");
		Map<String, Object> s = a.create(q, "MoStatus", false);
		s.remove("rank");
		s.put("postTime", s.get("createTime"));
		Map<String, Object> order = db.get("MqOrder", s.get("_orderId"));
		Map<String, Object> clerk = a.clerkOfUser(id(me));
		if (order != null) {
			s.put("type", 2);
			s.put("_unitId", order.get("unitId"));
			order.put("_statusId", id(s));
			order.put("rankStatus", 2);
			if (q.l("rank") != null) {
				db.insert("MqRank", row("userId", id(me), "unitId", order.get("unitId"), "clerkId", order.get("clerkId"), "orderId", id(order), "comment", s.get("text"),
						"picInfo", s.get("picInfo"), "rank", q.l("rank"), "status", 3, "createTime", Server.now(), "_statusId", id(s)));
			}
		} else if (clerk != null) {
			s.put("type", 1);
			s.put("_unitId", clerk.get("unitId"));
		} else {
			s.put("type", 3);
		}
		if (s.get("_goodsId") != null && s.get("_unitId") == null) s.put("_unitId", db.get("MqGoods", s.get("_goodsId")) == null ? null : db.get("MqGoods", s.get("_goodsId")).get("unitId"));
		if (q.flag("syncToAlbum") && s.get("picInfo") != null) {
			boolean unit = s.get("_unitId") != null && clerk != null;
			for (String url : nz(q.s("imgUrl")).split("[|]")) {
				db.insert("MqPhoto", row("type", unit ? 3 : 1, "relateId", unit ? s.get("_unitId") : id(me), "picInfo", a.pic(url), "statusId", id(s), "status", 1, "createTime", Server.now()));
			}
		}
		registerTags(s, q.s("tags"));
		return put(r, "MoStatus", s, q);
	}

	Object showStatus(Req q, Map<String, Object> r) {
		Map<String, Object> s = db.get("MoStatus", q.s("statusId"));
		if (s == null || same(s.get("status"), 9)) throw new Fail("fw.object_not_found", "内容不存在或已删除");
		a.inc(s, "viewCount", 1);
		Map<String, Object> o = a.out("MoStatus", s, q, 0);
		List<Map<String, Object>> cl = a.where("MoComment", "statusId", id(s));
		if (!"asc".equals(q.s("orderdir"))) Collections.reverse(cl);
		o.put("moCommentList", wrap("MoComment", outs("MoComment", a.page(q, cl), q)));
		r.put("MoStatus", o);
		return null;
	}

	/** 单位状态流: 指定单位集合(关注的)或全部单位按热度 */
	Object statuses(Req q, Map<String, Object> r, Set<Object> units) {
		if (units == null) {
			units = new LinkedHashSet<Object>();
			List<Map<String, Object>> l = a.where("MqUnit", "status", 1);
			Api.sortDesc(l, "viewAll");
			for (Map<String, Object> u : l) units.add(id(u));
		}
		return listIn(q, r, "MoStatus", units);
	}

	/** 状态列表; 地区含下级地区, 按状态自带的地区或其魅店的地区 */
	Object statusList(Req q, Map<String, Object> r) {
		Api.Route rt = route("MoStatus", "userIds:userId", "goodsIds:_goodsId", "unitIds:_unitId", "types:type");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : a.list(rt, q, null)) {
			if (inArea(s.get("_areaId") != null ? row("areaId", s.get("_areaId")) : db.get("MqUnit", s.get("_unitId")), q.l("areaId"))) l.add(s);
		}
		a.reply(q, r, "MoStatus", l);
		return null;
	}

	Object listIn(Req q, Map<String, Object> r, String ent, Set<Object> units) {
		Api.Route rt = route(ent, "categoryIds:categoryId");
		if (ent.equals("MqPromo")) rt.st = "1";
		a.reply(q, r, ent, a.list(rt, q, units));
		return null;
	}

	Object comment(Req q, Map<String, Object> r) {
		Map<String, Object> s = db.get("MoStatus", q.s("statusId"));
		if (s == null) throw new Fail("fw.object_not_found", "内容不存在或已删除");
		Map<String, Object> c = a.create(q, "MoComment", false);
		c.remove("isRepost");
		c.put("statusUserId", s.get("userId"));
		c.put("sn", a.count("MoComment", "statusId", id(s)));
		Map<String, Object> reply = db.get("MoComment", c.get("replyCommentId"));
		if (reply != null) c.put("replyUserId", reply.get("userId"));
		return put(r, "MoComment", c, q);
	}

	Object forumTopics(Req q, Map<String, Object> r) {
		Map<String, Object> f = db.get("MqForum", q.s("forumId"));
		if (f == null) throw new Fail("fw.object_not_found", "论坛不存在");
		Map<String, Object> o = a.out("MqForum", f, q, 0);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : a.where("MqTopic", "forumId", id(f))) if (q.s("type") == null || same(t.get("type"), q.s("type"))) l.add(t);
		Collections.reverse(l);
		o.put("mqTopicList", wrap("MqTopic", outs("MqTopic", a.page(q, l), q)));
		r.put("MqForum", o);
		return null;
	}

	Object topicReplies(Req q, Map<String, Object> r) {
		Map<String, Object> t = db.get("MqTopic", q.s("topicId"));
		if (t == null) throw new Fail("fw.object_not_found", "话题不存在");
		Map<String, Object> o = a.out("MqTopic", t, q, 0);
		List<Map<String, Object>> l = a.where("MqTopicReply", "topicId", id(t));
		if ("desc".equals(q.s("orderdir"))) Collections.reverse(l);
		o.put("mqTopicReplyList", wrap("MqTopicReply", outs("MqTopicReply", a.page(q, l), q)));
		r.put("MqTopic", o);
		return null;
	}

	/** 主题的回复(再加载一页), 与MQTP_GTAR同序 */
	Object replies(Req q, Map<String, Object> r) {
		List<Map<String, Object>> l = a.where("MqTopicReply", "topicId", q.l("topicId"));
		if ("desc".equals(q.s("orderdir"))) Collections.reverse(l);
		a.reply(q, r, "MqTopicReply", l);
		return null;
	}

	Object addTopic(Req q, Map<String, Object> r) {
		Map<String, Object> f = db.get("MqForum", q.s("forumId"));
		if (f == null) throw new Fail("fw.object_not_found", "论坛不存在");
		Map<String, Object> t = a.create(q, "MqTopic", false);
		if (t.get("type") == null) t.put("type", 1);
		t.put("shareCount", 0);
		t.put("lastReplyTime", t.get("createTime"));
		f.put("lastTopicId", id(t));
		f.put("lastTopicTime", t.get("createTime"));
		return put(r, "MqTopic", t, q);
	}

	Object addReply(Req q, Map<String, Object> r) {
		Map<String, Object> t = db.get("MqTopic", q.s("topicId"));
		if (t == null) throw new Fail("fw.object_not_found", "话题不存在");
		Map<String, Object> rp = a.create(q, "MqTopicReply", false);
		rp.put("sn", a.count("MqTopicReply", "topicId", id(t)));
		t.put("lastReplyId", id(rp));
		t.put("lastReplyTime", rp.get("createTime"));
		return put(r, "MqTopicReply", rp, q);
	}

	Object addAlbum(Req q, Map<String, Object> r) {
		Map<String, Object> me = a.me(q);
		Map<String, Object> al = a.create(q, "MqAlbum", false);
		al.put("relateId", "3".equals(q.s("type")) ? a.myUnitId(q) : id(me));
		al.put("callAll", 0);
		return put(r, "MqAlbum", al, q);
	}

	Object albumCall(Req q) {
		Map<String, Object> al = db.get("MqAlbum", q.s("albumId"));
		if (al == null) throw new Fail("fw.object_not_found", "相册不存在");
		a.inc(al, "callAll", 1);
		al.put("lastCallTime", Server.now());
		if (q.me != null) db.insert("_callLog", row("userId", id(q.me), "albumId", id(al), "createTime", Server.now()));
		return null;
	}

	Object calledAlbums(Req q, Map<String, Object> r) {
		Set<Object> ids = new LinkedHashSet<Object>();
		List<Map<String, Object>> logs = a.where("_callLog", "userId", id(a.me(q)));
		Collections.reverse(logs);
		for (Map<String, Object> l : logs) ids.add(toLong(l.get("albumId")));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object id : ids) if (db.get("MqAlbum", id) != null && !same(db.get("MqAlbum", id).get("status"), 9)) l.add(db.get("MqAlbum", id));
		r.put("MqAlbum", outs("MqAlbum", l, q));
		return null;
	}

	Object albumPhotos(Req q, Map<String, Object> r) {
		Map<String, Object> al = db.get("MqAlbum", q.s("albumId"));
		if (al == null) throw new Fail("fw.object_not_found", "相册不存在");
		Map<String, Object> o = a.out("MqAlbum", al, q, 0);
		o.put("mqPhotoList", wrap("MqPhoto", outs("MqPhoto", a.photos(id(al)), q)));
		r.put("MqAlbum", o);
		return null;
	}

	Object addPhoto(Req q, Map<String, Object> r) throws IOException {
		Map<String, Object> me = a.me(q);
		String url = save(q, "photoImg");
		Map<String, Object> al = db.get("MqAlbum", q.s("albumId"));
		Object type = al != null ? al.get("type") : q.l("type") != null ? q.l("type") : 1L;
		Object rel = al != null ? al.get("relateId") : same(type, 3) ? a.myUnitId(q) : id(me);
		Map<String, Object> p = db.insert("MqPhoto", row("albumId", al == null ? null : id(al), "type", type, "relateId", rel, "picInfo", url,
				"status", 1, "createTime", Server.now()));
		return put(r, "MqPhoto", p, q);
	}

	/** 保存上传的文件部分, 返回可访问的URL */
	String save(Req q, String part) throws IOException {
		byte[] data = q.files.get(part);
		if (data == null) throw new Fail("fw.upload.file.required", "没有收到文件");
		String fn = q.fileNames.get(part), ext = fn != null && fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
		Files.write(a.sv.dataDir.resolve("files").resolve(name), data);
		return q.base + "/files/" + name;
	}

	Object crashLog(Req q) throws IOException {
		if (q.files.containsKey("log")) {
			Files.createDirectories(a.sv.dataDir.resolve("crash"));
			Files.write(a.sv.dataDir.resolve("crash").resolve(System.currentTimeMillis() + "_" + nz(q.s("versionName")) + ".log"), q.files.get("log"));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	Object tracks(Req q) {
		Object c = q.s("content") == null ? null : Json.parse(q.s("content"));
		if (c instanceof Map && ((Map<String, Object>) c).get("tracks") instanceof List) {
			for (Object t : (List<Object>) ((Map<String, Object>) c).get("tracks")) {
				if (t instanceof Map) {
					Map<String, Object> row = new LinkedHashMap<String, Object>((Map<String, Object>) t);
					row.remove("id");
					row.put("_trackId", ((Map<String, Object>) t).get("id"));
					row.put("userId", q.me == null ? null : id(q.me));
					row.put("deviceCode", q.s("deviceCode"));
					db.insert("_track", row);
				}
			}
		}
		return null;
	}

	Object tags(Req q, Map<String, Object> r) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : db.rows("MoTag")) {
			if (!same(t.get("_all"), 1) && (q.s("keyword") == null || Api.has(t, "name", q.s("keyword")))) l.add(t);
		}
		Api.sortDesc(l, "useCount");
		return string(r, tagString(l.subList(0, Math.min(20, l.size()))));
	}

	/**
	 * 应用发来的标签("tag_"+id 为已有标签, 其余为新标签名, 也收"id|名称")累计使用次数, 新名称登记为MoTag;
	 * 行的tags存为应用解析的"id|名称,..."形式. 没有tags参数时行不变
	 */
	void registerTags(Map<String, Object> row, String tags) {
		if (tags == null) return;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String t : tags.split("[,，\\s]+")) {
			String[] p = t.split("[|]");
			String name = p.length > 1 ? p[1] : p[0];
			Map<String, Object> tag = t.startsWith("tag_") ? db.get("MoTag", t.substring(4)) : p.length > 1 ? db.get("MoTag", p[0]) : null;
			if (tag == null && !t.startsWith("tag_") && !name.isEmpty()) {
				tag = db.find("MoTag", "name", name);
				if (tag == null) tag = db.insert("MoTag", row("name", name, "useCount", 0));
			}
			if (tag == null || l.contains(tag)) continue;
			a.inc(tag, "useCount", 1);
			l.add(tag);
		}
		row.put("tags", tagString(l));
	}

	static String tagString(List<Map<String, Object>> tags) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> t : tags) b.append(b.length() == 0 ? "" : ",").append(id(t)).append('|').append(t.get("name"));
		return b.toString();
	}

	// ======== 小工具 ========

	Object put(Map<String, Object> r, String ent, Map<String, Object> row, Req q) {
		if (row != null) r.put(ent, a.out(ent, row, q, 0));
		return null;
	}

	List<Object> outs(String ent, List<Map<String, Object>> rows, Req q) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> x : rows) l.add(a.out(ent, x, q, 1));
		return l;
	}

	static Object string(Map<String, Object> r, String s) {
		r.put("string", s);
		return null;
	}

	static Api.Route route(String ent, String... filters) {
		Api.Route rt = new Api.Route();
		rt.ent = ent;
		for (String f : filters) rt.filters.add(f.contains(":") ? f.split(":") : new String[] { f, f });
		return rt;
	}

	static Set<Object> intersect(Set<Object> a, Set<Object> b) {
		if (a == null) return b;
		Set<Object> s = new LinkedHashSet<Object>(a);
		s.retainAll(b);
		return s;
	}

	int limit(Req q) {
		return q.l("limit") == null ? PAGE : (int) (long) q.l("limit");
	}

	static String nick(Map<String, Object> u) {
		if (u == null) return "";
		return u.get("nickName") != null ? String.valueOf(u.get("nickName")) : String.valueOf(u.get("sn"));
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
