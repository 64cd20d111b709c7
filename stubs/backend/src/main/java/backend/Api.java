// Stand-in for the backend's business layer: the route table of plain list/get/create/update/
// delete codes, the output shaping of entities (nested objects and wrapped lists) and the shared
// helpers the special handlers in Handlers use.
package backend;

import backend.Server.Fail;
import backend.Server.Req;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 路由表与通用增删改查. 路由表每行: 代码 [+]操作 实体 选项...
 * 操作: L列表 G读取 C新建 U修改 CU新建或修改 D删除(status=9) N计数+1; "+"表示须登录.
 * 选项: id=参数名; s=me|unit 范围; f=参数[:列],... 等值过滤(csv为IN); st=状态; inc=计数列
 */
public class Api {

	static final String ROUTES =
			"MGPZ_CPZS +U MgPrize id=prizeId\n"
			+ "MGPZ_GUPLFM +L MgPrize s=unit\n"
			+ "MGPZ_UDPZ +CU MgPrize id=prizeId s=unit\n"
			+ "MOCM_CFS L MoComment f=statusId\n"
			+ "MOFB_ADD C MoFeedback\n"
			+ "MONT_GUNL +L MoNotice\n"
			+ "MOST_GUSL L MoStatus f=userId,types:type,categoryIds:categoryId\n"
			+ "MOST_UNIT_TL L MoStatus f=unitId:_unitId,types:type,categoryIds:categoryId\n"
			+ "MOST_REMOVE +D MoStatus id=statusId\n"
			+ "MOUI_GMP +G MoUser s=me\n"
			+ "MOUS_SUL L MoUser\n"
			+ "MQAB_GAL L MqAlbum f=type,relateId,albumIds:id\n"
			+ "MQAB_REMOVE +D MqAlbum id=albumId\n"
			+ "MQAB_UPDATE +U MqAlbum id=albumId\n"
			+ "MQAC_ACMT +C MqActivityComment\n"
			+ "MQCI_ATC N MqContactInfo id=contactInfoId inc=contactCount\n"
			+ "MQCP_GCD +G MqCoupon id=couponId\n"
			+ "MQCP_GUSCL +L MqCoupon s=me f=couponTypeId,unitId,status\n"
			+ "MQCS_PRAISE +N MqClerk id=clerkId inc=glamour\n"
			+ "MQCT_ADD +C MqCouponType s=unit\n"
			+ "MQCT_GCTI G MqCouponType id=couponTypeId\n"
			+ "MQCT_GCTLFM +L MqCouponType s=unit\n"
			+ "MQCT_UPDATE +U MqCouponType id=couponTypeId\n"
			+ "MQFS_ADD +C MqForum s=unit\n"
			+ "MQFS_GFL L MqForum f=unitId,forumIds:id\n"
			+ "MQFS_UPDATE +U MqForum id=forumId\n"
			+ "MQGD_CGS +U MqGoods id=goodsId\n"
			+ "MQGD_GCGL L MqGoods f=clerkId:_clerkIds st=3\n"
			+ "MQGD_GGD G MqGoods id=goodsId\n"
			+ "MQGD_GSRG L MqGoods f=areaId:_areaId st=3\n"
			+ "MQGP_GUGTL +L MqGrouponTeam f=status\n"
			+ "MQHI_GHSAT L MqHomeItem\n"
			+ "MQIS_GICD G MqIntroContent id=contentId\n"
			+ "MQIS_GICL L MqIntroContent f=itemId:introItemId\n"
			+ "MQIS_GICLFM +L MqIntroContent f=itemId:introItemId\n"
			+ "MQIS_GIIL L MqIntroItem f=unitId\n"
			+ "MQIS_RIC +D MqIntroContent id=contentId\n"
			+ "MQIS_RII +D MqIntroItem id=itemId\n"
			+ "MQIS_UIC +CU MqIntroContent id=contentId s=unit\n"
			+ "MQIS_UII +CU MqIntroItem id=itemId s=unit\n"
			+ "MQMB_GUML +L MqMember s=me\n"
			+ "MQMT_AMT +C MqMemberType s=unit\n"
			+ "MQMT_DMT +D MqMemberType id=memberTypeId\n"
			+ "MQMT_GMTI G MqMemberType id=memberTypeId\n"
			+ "MQMU_DEL +D MqMenu id=menuId\n"
			+ "MQMU_GML L MqMenu f=unitId,menuId:id\n"
			+ "MQMU_UPDATE +CU MqMenu id=menuId s=unit\n"
			+ "MQOD_GUOL +L MqOrder s=me f=status,rankStatus,types:type\n"
			+ "MQPM_GHUPL L MqPromo st=1\n"
			+ "MQPM_GPD G MqPromo id=promoId\n"
			+ "MQPM_GPL L MqPromo f=unitId\n"
			+ "MQPM_GPLFM +L MqPromo f=unitId\n"
			+ "MQPM_REMOVE +D MqPromo id=promoId\n"
			+ "MQPM_UPDATE +CU MqPromo id=promoId s=unit\n"
			+ "MQPS_GPL L MqPhoto f=albumId,type,relateId\n"
			+ "MQPS_MOVE +U MqPhoto id=photoId\n"
			+ "MQPS_REMOVE +D MqPhoto id=photoId\n"
			+ "MQPS_UPDATE +U MqPhoto id=photoId\n"
			+ "MQRK_GRL L MqRank f=clerkId,goodsId,unitId\n"
			+ "MQTP_GTL L MqTopic f=forumId,type\n"
			+ "MQTS_RTR +D MqTopicReply id=topicReplyId\n"
			+ "MQUS_GRULBC L MqUnit f=categoryId,areaId\n"
			+ "MQUS_GUP G MqUnit id=unitId\n"
			+ "MQUS_UUP +U MqUnit s=unit\n"
			+ "MOSE_GUSL +L MoUserSetting s=me f=type,targetType,targetId\n"
			+ "MOUA_GMUALL +L MoUserAccountLog s=me\n";

	/** 通用复制时不落库的参数 */
	static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("_mt", "omit", "t", "token", "sign", "start",
			"limit", "deviceCode", "subDeviceCode", "mac", "appId", "appBranch", "versionCode", "deviceType", "tsp",
			"pushDeviceToken", "pushPlatform", "notOfflineLimit", "onlineStatus", "isManage", "includeAll", "orderdir",
			"keyword", "maxId", "sinceId", "hasPic", "tagId", "excludeIds", "format", "sockpuppet", "s", "f",
			"atUserIds", "pictureId", "shareResourceId", "syncToAlbum", "clientPaySucceed", "manual"));

	static class Route {
		String op, ent, idParam, scope, st, inc;
		boolean auth;
		List<String[]> filters = new ArrayList<String[]>();
	}

	final Server sv;
	final Store db;
	final Map<String, Route> routes = new HashMap<String, Route>();
	final Handlers h;
	Map<String, Object> seed;
	String settingInfo, settingSign, ossBase;

	@SuppressWarnings("unchecked")
	Api(Server sv, int port) throws IOException {
		this.sv = sv;
		this.db = sv.store;
		for (String line : ROUTES.split("\n")) {
			String[] w = line.trim().split(" +");
			Route r = new Route();
			r.auth = w[1].startsWith("+");
			r.op = w[1].replace("+", "");
			r.ent = w[2];
			for (int i = 3; i < w.length; i++) {
				String k = w[i].substring(0, w[i].indexOf('=')), v = w[i].substring(w[i].indexOf('=') + 1);
				if (k.equals("id")) r.idParam = v;
				else if (k.equals("s")) r.scope = v;
				else if (k.equals("st")) r.st = v;
				else if (k.equals("inc")) r.inc = v;
				else for (String f : v.split(",")) r.filters.add(f.contains(":") ? f.split(":") : new String[] { f, f });
			}
			routes.put(w[0], r);
		}
		// 种子数据: 数据目录下的seed.json, 类路径/backend/seed.json, 或工程内的资源文件
		String text = null;
		Path p = sv.dataDir.resolve("seed.json");
		if (Files.exists(p)) text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		if (text == null) {
			InputStream in = Api.class.getResourceAsStream("/backend/seed.json");
			if (in != null) text = new String(Server.readAll(in), StandardCharsets.UTF_8);
		}
		if (text == null) {
			p = Paths.get("stubs/backend/src/main/resources/backend/seed.json");
			if (Files.exists(p)) text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		}
		if (text == null) text = "{}";
		// 种子引用的文件(${base}/files/名字)从资源/backend/files复制到数据目录
		java.util.regex.Matcher fm = java.util.regex.Pattern.compile("\\$\\{base\\}/files/([\\w.]+)").matcher(text);
		while (fm.find()) {
			InputStream in = Api.class.getResourceAsStream("/backend/files/" + fm.group(1));
			if (in != null) Files.write(sv.dataDir.resolve("files").resolve(fm.group(1)), Server.readAll(in));
		}
		text = text.replace("${base}", "http://127.0.0.1:" + port);
		seed = (Map<String, Object>) Json.parse(text);
		if (!(seed.get("appSettingInfo") instanceof Map)) seed.put("appSettingInfo", new LinkedHashMap<String, Object>());
		Map<String, Object> info = (Map<String, Object>) seed.get("appSettingInfo");
		Map<String, Object> param = info.get("appParamSetting") instanceof Map ? (Map<String, Object>) info.get("appParamSetting")
				: new LinkedHashMap<String, Object>();
		ossBase = param.get("oss_p") + "/" + param.get("oss_b") + "/";
		Map<String, Object> wire = new LinkedHashMap<String, Object>(info);
		wire.put("appParamSetting", Json.write(param));
		settingInfo = Json.write(wire);
		settingSign = md5(settingInfo);
		if (db.isNew() && seed.get("tables") instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("tables")).entrySet()) {
				for (Object row : (List<Object>) e.getValue()) db.insert(e.getKey(), new LinkedHashMap<String, Object>((Map<String, Object>) row));
			}
			db.saveIfDirty();
		}
		h = new Handlers(this);
	}

	Object handle(Req q, Map<String, Object> r) throws IOException {
		Object out = h.special(q, r);
		if (out != Handlers.NONE) return out;
		Route rt = routes.get(q.code);
		if (rt == null) throw new Fail("fw.service_not_found", "服务不存在: " + q.code);
		if (rt.auth) me(q);
		generic(rt, q, r);
		return null;
	}

	// ---- 通用操作 ----

	void generic(Route rt, Req q, Map<String, Object> r) {
		if (rt.op.equals("L")) {
			reply(q, r, rt.ent, list(rt, q, null));
			return;
		}
		Map<String, Object> row = null;
		boolean create = rt.op.equals("C") || (rt.op.equals("CU") && q.s(rt.idParam) == null);
		if (!create) {
			if (rt.idParam != null) row = db.get(rt.ent, q.s(rt.idParam));
			else if ("me".equals(rt.scope)) row = me(q);
			else if ("unit".equals(rt.scope)) row = db.get("MqUnit", myUnitId(q));
			if (row == null) throw new Fail("fw.object_not_found", "数据不存在或已删除");
		}
		if (create) {
			row = create(q, rt.ent, "unit".equals(rt.scope));
		} else if (rt.op.equals("D")) {
			row.put("status", 9);
			db.touch();
		} else if (rt.op.equals("N")) {
			inc(row, rt.inc, 1);
		} else if (!rt.op.equals("G")) {
			copy(q, row, rt.ent, rt.idParam);
		}
		r.put(rt.ent, out(rt.ent, row, q, 0));
	}

	/** 通用列表: 过滤、排序、分页 */
	List<Map<String, Object>> list(Route rt, Req q, Set<Object> onlyUnits) {
		List<Map<String, Object>> rows = db.rows(rt.ent);
		boolean manage = q.flag("isManage") || q.flag("includeAll") || q.flag("manage");
		Long scopeVal = null;
		String scopeCol = null;
		if ("me".equals(rt.scope)) {
			scopeCol = "userId";
			scopeVal = id(me(q));
		} else if ("unit".equals(rt.scope) || (manage && rt.ent.equals("MqGoods"))) {
			scopeCol = "unitId";
			scopeVal = myUnitIdOrNull(q);
			if (scopeVal == null) return new ArrayList<Map<String, Object>>();
		}
		String kw = q.s("keyword");
		Long maxId = q.l("maxId"), sinceId = q.l("sinceId");
		Set<String> excl = csv(q.s("excludeIds"));
		Map<String, Object> tag = q.l("tagId") == null ? null : db.get("MoTag", q.l("tagId"));
		Double lo = Server.toDouble(q.s("startPrice")), hi = Server.toDouble(q.s("endPrice"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (scopeCol != null && !Server.same(row.get(scopeCol), scopeVal)) continue;
			boolean ok = true;
			for (String[] f : rt.filters) {
				String v = q.s(f[0]);
				if (v == null) continue;
				Object cell = row.get(f[1]);
				if (f[1].equals("_clerkIds")) {
					ok = csv(cell == null ? null : cell.toString()).contains(v);
				} else if (v.equals("0") && cell == null) {
					ok = true;
				} else {
					ok = cell != null && csv(v).contains(String.valueOf(Server.toLong(cell) == null ? cell : Server.toLong(cell)));
				}
				if (!ok) break;
			}
			if (!ok) continue;
			Object st = row.get("status");
			if (rt.st != null && !manage) {
				if (!Server.same(st, rt.st)) continue;
			} else if (!manage && Server.same(st, 9)) continue;
			if (kw != null && !(has(row, "name", kw) || has(row, "nickName", kw) || has(row, "title", kw) || has(row, "content", kw)
					|| has(row, "text", kw) || has(row, "sn", kw) || has(row, "phoneNum", kw))) continue;
			if (q.flag("hasPic") && row.get("picInfo") == null) continue;
			if (maxId != null && id(row) >= maxId) continue;
			if (sinceId != null && id(row) <= sinceId) continue;
			if (excl.contains(String.valueOf(id(row)))) continue;
			if (tag != null && !tagged(row, tag)) continue;
			if (lo != null && (Server.toDouble(row.get("price")) == null || Server.toDouble(row.get("price")) < lo)) continue;
			if (hi != null && (Server.toDouble(row.get("price")) == null || Server.toDouble(row.get("price")) > hi)) continue;
			if (onlyUnits != null && !onlyUnits.contains(unitOf(row))) continue;
			out.add(row);
		}
		if (!"asc".equals(q.s("orderdir"))) Collections.reverse(out);
		return out;
	}

	/** 分页并输出列表, 带rowCount */
	void reply(Req q, Map<String, Object> r, String ent, List<Map<String, Object>> rows) {
		r.put("rowCount", rows.size());
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> row : page(q, rows)) l.add(out(ent, row, q, 0));
		r.put(ent, l);
	}

	<T> List<T> page(Req q, List<T> rows) {
		if (q.s("limit") == null && q.s("start") == null) return rows;
		int start = (int) (q.l("start") == null ? 0 : q.l("start"));
		int limit = (int) (q.l("limit") == null ? 10 : q.l("limit"));
		if (start >= rows.size()) return new ArrayList<T>();
		return rows.subList(start, Math.min(rows.size(), start + limit));
	}

	/** 用参数新建一行, 补齐归属、时间与状态 */
	Map<String, Object> create(Req q, String ent, boolean unitScoped) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (q.me != null && !ent.equals("MoUser")) row.put("userId", id(q.me));
		if (unitScoped) row.put("unitId", myUnitId(q));
		row.put("status", ent.equals("MqGoods") || ent.equals("MqRank") ? 3 : 1);
		if (ent.equals("MqCouponType")) row.put("type", 1);
		row.put("createTime", Server.now());
		copy(q, row, ent, null);
		return db.insert(ent, row);
	}

	/** 把请求参数复制到行(保留字除外, 按约定改名) */
	void copy(Req q, Map<String, Object> row, String ent, String idParam) {
		for (Map.Entry<String, String> e : q.p.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (RESERVED.contains(k) || k.equals(idParam)) continue;
			if (k.equals("imgUrl") || k.equals("picUrl")) {
				k = "picInfo";
				v = pic(v);
			} else if (k.equals("replyId")) {
				k = "replyCommentId";
			} else if (k.equals("itemId") && ent.equals("MqIntroContent")) {
				k = "introItemId";
			} else if (k.equals("clerkIds") && ent.equals("MqGoods")) {
				k = "_clerkIds";
			} else if (k.equals("clerkLevel")) {
				k = "level";
			} else if (k.equals("mobile")) {
				k = "phoneNum";
			} else if (k.equals("partnerToken")) {
				k = "token";
			} else if (k.equals("partnerTokenSecret")) {
				k = "tokenSecret";
			} else if (k.equals("password") || k.equals("newPassword")) {
				k = "_password";
				v = hash(v);
			} else if (k.equals("tokenExpires") || k.equals("expiredTime")) {
				v = Server.fmt(new java.util.Date(Server.toLong(v)));
			} else if (k.equals("expiresTime")) {
				k = "tokenExpires";
				v = Server.fmt(new java.util.Date(Server.toLong(v) * 1000));
			} else if ((k.equals("goodsId") || k.equals("orderId") || k.equals("areaId")) && ent.equals("MoStatus")) {
				k = "_" + k;
			}
			row.put(k, v);
		}
		db.touch();
	}

	// ---- 输出整形 ----

	/** 实体输出: 去掉私有列, 按外键补嵌套对象与统计 */
	Map<String, Object> out(String ent, Map<String, Object> row, Req q, int d) {
		if (row == null) return null;
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!e.getKey().startsWith("_")) o.put(e.getKey(), e.getValue());
		}
		// 店员处处带其魅店(应用读用户的店员时读 mqClerk.mqUnit 的名称与关注)
		if (ent.equals("MqClerk") && db.get("MqUnit", row.get("unitId")) != null) {
			o.put("unitName", db.get("MqUnit", row.get("unitId")).get("name"));
			o.put("mqUnit", out("MqUnit", db.get("MqUnit", row.get("unitId")), q, 1));
		}
		if (d > 1) return o;
		Long id = id(row);
		Object uid = row.get("userId"), unitId = row.get("unitId");
		switch (ent) {
		case "MoUser": {
			Map<String, Object> c = clerkOfUser(id);
			if (c != null) o.put("mqClerk", out("MqClerk", c, q, d + 1));
			o.put("moUserLevel", out("MoUserLevel", db.find("MoUserLevel", "userId", id), q, d + 1));
			o.put("moUserInfo", out("MoUserInfo", db.find("MoUserInfo", "userId", id), q, d + 1));
			o.put("hasUnit", db.find("MqUnit", "adminUserId", id) != null);
			o.putIfAbsent("worth", 0.0);
			o.put("noPassword", row.get("_password") == null);
			o.put("statusCount", count("MoStatus", "userId", id));
			o.put("favoriteUnitCount", favUnits(id).size());
			o.put("unitCouponCount", count("MqCoupon", "userId", id, "status", 1));
			break;
		}
		case "MqClerk": {
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) {
				o.put("unitName", u.get("name"));
				o.put("unitNameAbbr", u.get("name"));
			}
			if (!q.flag("excludeUserInfo")) o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			// 我的客户的计数: 店员数自己的客户, 经理数全店的(同 MQCS_GCTML 的列表)
			boolean manager = Server.same(row.get("level"), 1);
			Set<Object> ids = new LinkedHashSet<Object>();
			if (manager) for (Map<String, Object> c : where("MqClerk", "unitId", unitId)) ids.add(id(c));
			else ids.add(id);
			o.put("clientCount", customers(manager ? Server.toLong(unitId) : null, ids).size());
			o.put("toutAmount", o.get("clientCount"));
			o.putIfAbsent("chatAll", 0);
			o.putIfAbsent("callAll", 0);
			break;
		}
		case "MqUnit":
			o.put("favorited", q.me != null && favUnits(id(q.me)).contains(id));
			o.put("favorite", count("MoUserFavorite", "type", 4, "objectId", id, "status", 1));
			o.put("clerkCount", count("MqClerk", "unitId", id, "status", 1));
			o.put("memberCount", count("MqMember", "unitId", id, "status", 1));
			o.put("statusCount", count("MoStatus", "_unitId", id));
			Set<Object> clerkIds = new LinkedHashSet<Object>();
			for (Map<String, Object> c : where("MqClerk", "unitId", id)) clerkIds.add(id(c));
			o.put("clientCount", customers(id, clerkIds).size());
			o.put("categoryName", categoryName("mqCategories", row.get("categoryId")));
			break;
		case "MqGoods": {
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) {
				o.put("unitName", u.get("name"));
				o.put("mqUnit", out("MqUnit", u, q, d + 1));
			}
			List<Object> cl = new ArrayList<Object>();
			for (String c : csv((String) row.get("_clerkIds"))) cl.add(out("MqClerk", db.get("MqClerk", c), q, d + 1));
			o.put("mqClerkList", wrap("MqClerk", cl));
			Map<String, Object> ct = db.find("MqCouponType", "unitId", unitId, "status", 1);
			if (ct != null) o.put("mqCouponType", out("MqCouponType", ct, q, d + 1));
			Map<String, Object> menu = db.get("MqMenu", row.get("menuId"));
			if (menu != null) o.put("menuName", menu.get("name"));
			break;
		}
		case "MoStatus":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("relUnit", out("MqUnit", db.get("MqUnit", row.get("_unitId")), q, d + 1));
			o.put("relGoods", out("MqGoods", db.get("MqGoods", row.get("_goodsId")), q, d + 1));
			o.put("relRank", out("MqRank", db.find("MqRank", "_statusId", id), q, d + 1));
			o.put("commentCount", count("MoComment", "statusId", id));
			o.put("likeCount", count("MoUserLike", "type", 2, "objectId", id, "status", 1));
			o.put("opposeCount", count("MoUserLike", "type", 2, "objectId", id, "status", 2));
			break;
		case "MoComment":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("replyComment", out("MoComment", db.get("MoComment", row.get("replyCommentId")), q, d + 1));
			break;
		case "MqActivityComment":
		case "MoChatContent":
		case "MoUserLike":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			break;
		case "MoChat": {
			// user 只在它是对方时给出: 应用把 user(有时)当作对方, 否则用 targetUser
			if (!Server.same(uid, id(q.me))) o.put("user", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("targetUser", out("MoUser", db.get("MoUser", row.get("targetUserId")), q, d + 1));
			o.put("lastChatContent", out("MoChatContent", db.get("MoChatContent", row.get("_lastContentId")), q, 2));
			if (q.me != null) {
				Object other = Server.same(uid, id(q.me)) ? row.get("targetUserId") : uid;
				Map<String, Object> c = clerkOfUser(Server.toLong(other));
				if (c != null) o.put("mqClerk", out("MqClerk", c, q, d + 1));
			}
			break;
		}
		case "MqTopic":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("replyCount", count("MqTopicReply", "topicId", id));
			o.put("likeCount", count("MoUserLike", "type", 5, "objectId", id, "status", 1));
			o.put("lastReply", out("MqTopicReply", db.get("MqTopicReply", row.get("lastReplyId")), q, d + 1));
			o.put("mqForum", out("MqForum", db.get("MqForum", row.get("forumId")), q, d + 1));
			break;
		case "MqTopicReply":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("toReply", out("MqTopicReply", db.get("MqTopicReply", row.get("toReplyId")), q, d + 1));
			break;
		case "MqForum": {
			o.put("topicCount", count("MqTopic", "forumId", id));
			o.put("lastTopic", out("MqTopic", db.get("MqTopic", row.get("lastTopicId")), q, d + 1));
			o.put("favorited", q.me != null && db.find("MoUserFavorite", "userId", id(q.me), "type", 5, "objectId", id, "status", 1) != null);
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) o.put("unitName", u.get("name"));
			break;
		}
		case "MqAlbum": {
			List<Map<String, Object>> ph = photos(id);
			o.put("photoCount", ph.size());
			if (!ph.isEmpty() && row.get("picInfo") == null) o.put("picInfo", ph.get(ph.size() - 1).get("picInfo"));
			o.put("likeCount", count("MoUserLike", "type", 4, "objectId", id, "status", 1));
			break;
		}
		case "MqPhoto":
			o.put("likeCount", count("MoUserLike", "type", 1, "objectId", id, "status", 1));
			break;
		case "MqCoupon":
			o.put("mqCouponType", out("MqCouponType", db.get("MqCouponType", row.get("couponTypeId")), q, d + 1));
			break;
		case "MqCouponType": {
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) {
				o.put("unitName", u.get("name"));
				o.put("unitNameAbbr", u.get("name"));
				o.put("mqUnit", out("MqUnit", u, q, d + 1));
			}
			o.put("haveOne", q.me != null && db.find("MqCoupon", "userId", id(q.me), "couponTypeId", id) != null);
			o.put("offerCount", count("MqCoupon", "couponTypeId", id));
			o.put("usedCount", count("MqCoupon", "couponTypeId", id, "status", 6));
			o.put("mqCouponCondition", out("MqCouponCondition", db.get("MqCouponCondition", row.get("conditionId")), q, d + 1));
			break;
		}
		case "MqMember": {
			o.put("mqMemberType", out("MqMemberType", db.get("MqMemberType", row.get("memberTypeId")), q, d + 1));
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) o.put("unitName", u.get("name"));
			break;
		}
		case "MqMemberType": {
			o.put("memberCount", count("MqMember", "memberTypeId", id, "status", 1));
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) o.put("unitName", u.get("name"));
			break;
		}
		case "MqOrder":
		case "MgPrize": {
			Map<String, Object> u = db.get("MqUnit", unitId);
			o.put("mqUnit", out("MqUnit", u, q, d + 1));
			if (u != null) o.put("unitName", u.get("name"));
			o.put("mqGoods", out("MqGoods", db.get("MqGoods", row.get("objId")), q, d + 1));
			if (ent.equals("MgPrize")) break;
			o.put("mqGoodsList", wrap("MqGoods", lines(row, q, d + 1)));
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("mqClerk", out("MqClerk", db.get("MqClerk", row.get("clerkId")), q, d + 1));
			o.put("mqCoupon", out("MqCoupon", db.get("MqCoupon", row.get("couponId")), q, d + 1));
			o.put("moStatus", out("MoStatus", db.get("MoStatus", row.get("_statusId")), q, d + 1));
			o.put("mqRank", out("MqRank", db.find("MqRank", "orderId", id), q, d + 1));
			break;
		}
		case "MqRank":
			o.put("moUser", out("MoUser", db.get("MoUser", uid), q, d + 1));
			o.put("mqGoods", out("MqGoods", db.get("MqGoods", row.get("goodsId")), q, d + 1));
			o.put("mqClerk", out("MqClerk", db.get("MqClerk", row.get("clerkId")), q, d + 1));
			break;
		case "MoUserFavorite": {
			Object obj = row.get("objectId");
			if (Server.same(row.get("type"), 4)) o.put("mqUnit", out("MqUnit", db.get("MqUnit", obj), q, d + 1));
			if (Server.same(row.get("type"), 5)) o.put("mqForum", out("MqForum", db.get("MqForum", obj), q, d + 1));
			break;
		}
		case "MqPromo": {
			Map<String, Object> u = db.get("MqUnit", unitId);
			if (u != null) {
				o.put("unitName", u.get("name"));
				o.put("unitNameAbbr", u.get("name"));
			}
			break;
		}
		default:
		}
		return o;
	}

	/** 订单行: 商品加数量与成交价 */
	@SuppressWarnings("unchecked")
	List<Object> lines(Map<String, Object> order, Req q, int d) {
		List<Object> l = new ArrayList<Object>();
		if (!(order.get("_lines") instanceof List)) return l;
		for (Object o : (List<Object>) order.get("_lines")) {
			Map<String, Object> line = (Map<String, Object>) o;
			Map<String, Object> g = out("MqGoods", db.get("MqGoods", line.get("goodsId")), q, 2);
			if (g == null) continue;
			g.put("qty", line.get("qty"));
			g.put("orderPrice", line.get("price"));
			l.add(g);
		}
		return l;
	}

	/** 嵌套列表的包装形式 [{"Ent":[...]}]; 空列表不输出 */
	static List<Object> wrap(String ent, List<?> l) {
		if (l == null || l.isEmpty()) return null;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(ent, l);
		List<Object> w = new ArrayList<Object>();
		w.add(m);
		return w;
	}

	// ---- 关系与统计 ----

	/** 当前用户, 未登录抛出需登录 */
	Map<String, Object> me(Req q) {
		if (q.me == null) throw new Fail("fw.service_need_login", "请先登录");
		return q.me;
	}

	Map<String, Object> userOfToken(String token) {
		if (token == null || token.isEmpty()) return null;
		Map<String, Object> t = db.find("_token", "token", token);
		return t == null ? null : db.get("MoUser", t.get("userId"));
	}

	Map<String, Object> clerkOfUser(Long userId) {
		for (Map<String, Object> c : db.table("MqClerk").values()) {
			if (Server.same(c.get("userId"), userId) && !Server.same(c.get("status"), 9) && !Server.same(c.get("status"), 8)) return c;
		}
		return null;
	}

	Long myUnitIdOrNull(Req q) {
		if (q.me == null) return null;
		Map<String, Object> c = clerkOfUser(id(q.me));
		return c == null ? null : Server.toLong(c.get("unitId"));
	}

	Long myUnitId(Req q) {
		me(q);
		Long u = myUnitIdOrNull(q);
		if (u == null) throw new Fail("mq.clerk.not.found", "您还没有魅店");
		return u;
	}

	Set<Long> favUnits(Long userId) {
		Set<Long> s = new HashSet<Long>();
		for (Map<String, Object> f : db.table("MoUserFavorite").values()) {
			if (Server.same(f.get("userId"), userId) && Server.same(f.get("type"), 4) && Server.same(f.get("status"), 1)) s.add(Server.toLong(f.get("objectId")));
		}
		return s;
	}

	/** 行所属的单位id(unitId或状态的私有_unitId; 单位自身为其id) */
	static Object unitOf(Map<String, Object> row) {
		return Server.toLong(row.containsKey("_unitId") ? row.get("_unitId") : row.containsKey("unitId") ? row.get("unitId") : row.get("id"));
	}

	List<Map<String, Object>> photos(Long albumId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : db.table("MqPhoto").values()) {
			if (Server.same(p.get("albumId"), albumId) && !Server.same(p.get("status"), 9)) l.add(p);
		}
		return l;
	}

	/** 店(unitId, 可为 null)或这些店员的客户: 店员的客户和在店里或经店员下过单的用户 */
	List<Map<String, Object>> customers(Long unitId, Set<Object> clerkIds) {
		Set<Object> users = new LinkedHashSet<Object>();
		for (Map<String, Object> cl : db.rows("_client")) if (clerkIds.contains(Server.toLong(cl.get("clerkId")))) users.add(Server.toLong(cl.get("userId")));
		for (Map<String, Object> o : db.rows("MqOrder")) if ((unitId != null && Server.same(o.get("unitId"), unitId)) || clerkIds.contains(Server.toLong(o.get("clerkId")))) users.add(Server.toLong(o.get("userId")));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object u : users) if (db.get("MoUser", u) != null) l.add(db.get("MoUser", u));
		return l;
	}

	/** 满足键值且未删除的行数 */
	int count(String ent, Object... kv) {
		int n = 0;
		for (Map<String, Object> r : db.table(ent).values()) {
			boolean ok = !Server.same(r.get("status"), 9);
			for (int i = 0; i < kv.length && ok; i += 2) ok = Server.same(r.get((String) kv[i]), kv[i + 1]);
			if (ok) n++;
		}
		return n;
	}

	List<Map<String, Object>> where(String ent, Object... kv) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.table(ent).values()) {
			boolean ok = !Server.same(r.get("status"), 9);
			for (int i = 0; i < kv.length && ok; i += 2) ok = Server.same(r.get((String) kv[i]), kv[i + 1]);
			if (ok) l.add(r);
		}
		return l;
	}

	void inc(Map<String, Object> row, String col, long by) {
		Long v = Server.toLong(row.get(col));
		row.put(col, (v == null ? 0 : v) + by);
		db.touch();
	}

	/** 行的tags文本是否含标签(名称或"id|") */
	boolean tagged(Map<String, Object> row, Map<String, Object> tag) {
		if (Server.same(tag.get("_all"), 1)) return true;
		String name = String.valueOf(tag.get("name"));
		Object tags = row.get("tags");
		if (tags != null) {
			for (String t : tags.toString().split("[,，\\s]+")) {
				String[] p = t.split("[|]");
				if (p[0].equals(name) || p[0].equals(String.valueOf(id(tag))) || (p.length > 1 && p[1].equals(name))) return true;
			}
		}
		Map<String, Object> c = row.containsKey("categoryId") ? category("mqCategories", row.get("categoryId")) : null;
		if (c != null && (name.equals(c.get("name")) || name.equals(categoryName("mqCategories", c.get("parentId"))))) return true;
		return name.equals(categoryName("goodsCategories", row.get("categoryId"))) && row.containsKey("price");
	}

	@SuppressWarnings("unchecked")
	String categoryName(String kind, Object id) {
		Map<String, Object> c = category(kind, id);
		return c == null ? null : (String) c.get("name");
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> category(String kind, Object id) {
		if (id == null) return null;
		Object l = ((Map<String, Object>) seed.get("appSettingInfo")).get(kind);
		if (l instanceof List) {
			for (Object o : (List<Object>) l) {
				if (Server.same(((Map<String, Object>) o).get("id"), id)) return (Map<String, Object>) o;
			}
		}
		return null;
	}

	/** OSS对象键或URL ("k1|k2") 转为picInfo: 单张为URL, 多张为JSON数组 */
	String pic(String v) {
		if (v == null || v.isEmpty()) return v;
		String[] ks = v.split("[|]");
		List<Object> l = new ArrayList<Object>();
		for (String k : ks) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("url", k.startsWith("h") ? k : ossBase + k);
			java.util.regex.Matcher wh = java.util.regex.Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(k);
			if (wh.find()) {
				m.put("w", Long.valueOf(wh.group(1)));
				m.put("h", Long.valueOf(wh.group(2)));
			}
			l.add(m);
		}
		return l.size() == 1 ? (String) ((Map<?, ?>) l.get(0)).get("url") : Json.write(l);
	}

	// ---- 小工具 ----

	static Long id(Map<String, Object> row) {
		return row == null ? null : Server.toLong(row.get("id"));
	}

	static boolean has(Map<String, Object> row, String col, String kw) {
		Object v = row.get(col);
		return v != null && v.toString().toLowerCase().contains(kw.toLowerCase());
	}

	static Set<String> csv(String s) {
		Set<String> set = new java.util.LinkedHashSet<String>();
		if (s == null) return set;
		for (String x : s.split(",")) {
			x = x.trim();
			if (x.isEmpty()) continue;
			Long l = Server.toLong(x);
			set.add(l == null ? x : l.toString());
		}
		return set;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 存储的密码摘要, 即客户端记住帐号时保存的形式(登录时也可代替密码) */
	static String hash(String s) {
		return md5(s.trim()).toUpperCase(java.util.Locale.US).substring(4, 28);
	}

	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按某列降序 */
	static void sortDesc(List<Map<String, Object>> l, final String col) {
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Double x = Server.toDouble(a.get(col)), y = Server.toDouble(b.get(col));
				return Double.compare(y == null ? 0 : y, x == null ? 0 : x);
			}
		});
	}
}
