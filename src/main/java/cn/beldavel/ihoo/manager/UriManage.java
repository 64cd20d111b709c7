package cn.beldavel.ihoo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.AppWebPageActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.MainActivity;
import cn.beldavel.ihoo.activity.UserCreateUnitActivity;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihquan.entity.MqClerk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UriManage {
	public static final String ACTION_TYPE_PAY = "pay";
	public static final String ACTION_TYPE_COMPLETE = "complete";
	public static void goTo(Context context, String strUri) {
		if (context == null 
				|| StringUtils.stringIsEmpty(strUri)
				|| !strUri.startsWith("iquan://")) {
			ViewUtils.showToast("请刷新后重试");
			return;
		}		
		Uri uri = Uri.parse(strUri);
		String host = uri.getHost();
		// These shared values are parsed once for all branches; each is null when the key is
		// absent or not a valid number.
		Long unitId = getLongParameter(uri, "unitId");
		Long clerkId = getLongParameter(uri, "clerkId");
		Long userId = getLongParameter(uri, "userId");
		// Titles are trimmed to an empty string rather than null, so branches can pass them on
		// without null checks.
		String mainTitle = StringUtils.trimToEmpty(uri.getQueryParameter("mainTitle"));
		String subTitle = StringUtils.trimToEmpty(uri.getQueryParameter("subTitle"));
		// getBooleanParameter always returns true or false, so the unboxing in the final closeSelf
		// check never meets null.
		Boolean isClose = getBooleanParameter(uri, "closeSelf");
		if (host.equals("more")) {
			// Switches the tab on the statically held main activity before bringing MainActivity
			// forward, so the main screen opens on that tab; the home, message and index branches
			// follow the same two steps.
			IHooActivity.mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
			context.startActivity(new Intent(context, MainActivity.class));
		} else if (host.equals("logout")) {
			// The optional toast is shown before logout so the message appears even though the
			// context is cast to IHooActivity and torn down.
			String msg = uri.getQueryParameter("toast");
			if (StringUtils.stringIsNotEmpty(msg)) {
				ViewUtils.showToast(msg);
			}
			((IHooActivity) context).logout();
		} else if (host.equals("create_unit")) {
			context.startActivity(new Intent(context, UserCreateUnitActivity.class));
		} else if (host.equals("index")) {
			IHooActivity.mainActivity.changeMainTab("menu_tabs_index", R.id.main_radio_index);
			context.startActivity(new Intent(context, MainActivity.class));
		} else if (host.equals("allTeams") || host.equals("all_teams")) {
			// no action for this host
		} else if (host.equals("userCouponList") || host.equals("user_coupon_list")) {
			DialogUtils.showUserCouponList(context);
		} else if (host.equals("requestJoinUnit") || host.equals("request_join_unit")) {
			// Like most branches below, a missing or non-numeric unitId ends goTo here with no
			// message and without the closeSelf finish.
			if (unitId == null) {
				return;
			}
			DialogUtils.requestJoinUnit(context, unitId);
		} else if (host.equals("unit_goods")) {
			if (unitId == null) {
				return;
			}
			// priceLevel defaults to 0: "priceLevel=2" gives 2, while "priceLevel=abc" passes the
			// presence test but parses to null and so falls back to 0.
			Integer levelCode = 0;
			if(uri.getQueryParameter("priceLevel") != null){
				levelCode = getIntegerParameter(uri, "priceLevel") != null ? getIntegerParameter(uri, "priceLevel") : 0;
			}
			DialogUtils.showGoodsList(context, mainTitle, subTitle, unitId, null, null, levelCode, true, getStringParameter(uri,"itemCode"), getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"));
		} else if (host.equals("recommend_goods") || host.equals("slave_goods")) {
			if (unitId == null) {
				return;
			}
			Integer levelCode = 0;
			if(uri.getQueryParameter("priceLevel") != null){
				levelCode = getIntegerParameter(uri, "priceLevel") != null ? getIntegerParameter(uri, "priceLevel") : 0;
			}
			DialogUtils.showSlaveGoodsList(context, mainTitle, subTitle, unitId, null, null, levelCode, true, getStringParameter(uri,"itemCode"), getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"));
		} else if (host.equals("unit_clerk") || host.equals("slave_clerk")) {
			if (unitId == null) {
				return;
			}
			// The two hosts set opposite flags: unit_clerk gives excludeMembers=true and
			// singleCategory=false, and slave_clerk gives the reverse.
			boolean excludeMembers = host.equals("unit_clerk");
			boolean singleCategory = host.equals("slave_clerk");
			DialogUtils.showClerkList(context, mainTitle, unitId, subTitle, excludeMembers, singleCategory, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"));
		} else if (host.equals("unit_coupon") || host.equals("slave_coupon")) {
			if (unitId == null) {
				return;
			}
			// The boolean argument is true only for the slave_coupon host, so both hosts share one
			// list call.
			DialogUtils.showUnitCouponList(context, unitId, host.equals("slave_coupon"), getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), mainTitle, subTitle);
		} else if (host.equals("slave_unit")) {
			if (unitId == null) {
				return;
			}
			DialogUtils.showSlaveUnitList(context, unitId, mainTitle, subTitle);
		} else if (host.equals("main_unit")) {
			if (unitId == null) {
				return;
			}
			DialogUtils.showMainUnitList(context, unitId, mainTitle, subTitle);
		} else if (host.equals("favorite_unit")) {
			// Unlike the other unit lists, no id is required here; userId is passed through even
			// when it is null.
			DialogUtils.showFavUnitList(context, getLongParameter(uri, "userId"));
		} else if (host.equals("hot_unit")) {
			DialogUtils.showHotUnitList(context);
		} else if (host.equals("unit_status") || host.equals("recommend_status")) {
			if (unitId == null) {
				return;
			}
			DialogUtils.showStatusList(context, unitId,subTitle, true, mainTitle, getStringParameter(uri,"itemCode"), getStringParameter(uri, "types"));
		} else if (host.equals("topic_list")) {
			// Only the presence of the raw value is tested, so the list receives whatever
			// getLongParameter yields for it; photo_list and intro_items use the same pattern.
			if (uri.getQueryParameter("forumId") == null) {
				return;
			}
			DialogUtils.showTopicList(context, getLongParameter(uri, "forumId"));
		} else if (host.equals("photo_list")) {
			if (uri.getQueryParameter("albumId") == null) {
				return;
			}
			DialogUtils.showUnitPhotoList(context, getLongParameter(uri, "albumId"), subTitle);
		} else if (host.equals("intro_items")) {
			// intro_items needs both itemId and unitId before the intro list is opened.
			if (uri.getQueryParameter("itemId") == null) {
				return;
			}
			Long itemCategoryId = getLongParameter(uri, "itemId");
			if (unitId == null) {
				return;
			}
			DialogUtils.showUnitIntroList(context, itemCategoryId, unitId, mainTitle, subTitle);
		} else if (host.equals("unit_promo")) {
			if (unitId == null) {
				return;
			}
			DialogUtils.showPromoList(context, unitId, mainTitle, true,subTitle);
		} else if (host.equals("clerk_goods")) {
			if (clerkId == null) {
				return;
			}
			// Builds a minimal clerk from the URI instead of loading one: the id, the unit name,
			// and a user whose nickname is the trimmed subTitle.
			MqClerk clerk = new MqClerk();
			clerk.setId(clerkId);
			clerk.unitName = getStringParameter(uri, "unitName");
			MoUser moUser = new MoUser();
			moUser.nickName = subTitle;
			clerk.moUser = moUser;
			DialogUtils.showClerkGoodsList(context, clerk);
		} else if (host.equals("user_status")) {
			if (userId == null) {
				return;
			}
			DialogUtils.showClerkStatusList(context, subTitle, userId, false, mainTitle, getStringParameter(uri, "types"));
		} else if (host.equals("goods_detail")) {
			if (uri.getQueryParameter("goodsId") == null) {
				return;
			}
			// clerkId and the statistics values are optional here and may be passed as null; only
			// goodsId has to be present.
			DialogUtils.showGoodsDetail(context, getLongParameter(uri, "goodsId"), clerkId, getByteParameter(uri, "stsType"), getLongParameter(uri, "stsObjId"), getLongParameter(uri, "activityOrderId"),null);
		} else if (host.equals("web_page")) {
			if (uri.getQueryParameter("pageUrl") == null) {
				return;
			}
			// Title extras are added only when non-empty, so the web page activity sees them as
			// absent rather than as blank strings.
			Intent intent = new Intent(context, AppWebPageActivity.class);
			intent.putExtra("pageUrl", getStringParameter(uri, "pageUrl"));
			if (StringUtils.stringIsNotEmpty(mainTitle)) {
				intent.putExtra("mainTitle", mainTitle);
			}
			if (StringUtils.stringIsNotEmpty(subTitle)) {
				intent.putExtra("subTitle", subTitle);
			}
			context.startActivity(intent);
		} else if (host.equals("to_share")) {
			// shareWays is a comma list of byte codes: "1,3" becomes {1,3}. If any entry is
			// non-numeric or outside -128..127, as in "1,x" or "300", the whole array is reset to
			// null. An empty value also leaves it null.
			String shareWays = getStringParameter(uri, "shareWays");
			byte[] arySharWays = null;
			if (StringUtils.stringIsNotEmpty(shareWays)) {
				String[] shareWaysStrAry = shareWays.split(",");
				arySharWays = new byte[shareWaysStrAry.length];
				try {
					for (int i = 0;i < shareWaysStrAry.length;i++) {
						arySharWays[i] = Byte.parseByte(shareWaysStrAry[i]);
					}
				} catch (NumberFormatException e) {
					Log.e(e);
					arySharWays = null;
				}
			}			
			ShareUtils.share(context, getStringParameter(uri, "title"), getStringParameter(uri, "content"), getStringParameter(uri, "url"), null, getStringParameter(uri, "imageUrl"), getStringParameter(uri, "dialogTitle"), arySharWays);
		} else if (host.equals("chat_to")) {
			if (uri.getQueryParameter("targetUserId") == null) {
				return;
			}
			// Auto-send is enabled only when isAutoSend is exactly "1".
			DialogUtils.chatTo(context, getLongParameter(uri, "targetUserId"), getStringParameter(uri, "content"), "1".equals(uri.getQueryParameter("isAutoSend")));
		} else if (host.equals("coupon_type_detail")) {
			if (uri.getQueryParameter("couponTypeId") == null) {
				return;
			}
			DialogUtils.showCouponDetail(context, getLongParameter(uri, "couponTypeId"), null, null);
		} else if (host.equals("unit_home")) {
			if (unitId == null) {
				return;
			}
			DialogUtils.showUnitHome(context, unitId);
		} else if (host.equals("user_home")) {
			if (userId == null) {
				return;
			}
			DialogUtils.enterUserHome(context, userId, false);
		} else if (host.equals("topic_detail")) {
			if (uri.getQueryParameter("topicId") == null) {
				return;
			}
			DialogUtils.showTopicDetail(context, getLongParameter(uri, "topicId"), unitId);
		} else if (host.equals("home")) {
			IHooActivity.mainActivity.changeMainTab("menu_tabs_home", R.id.main_radio_home);
			context.startActivity(new Intent(context, MainActivity.class));
		} else if (host.equals("message")) {
			IHooActivity.mainActivity.changeMainTab("menu_tabs_message", R.id.main_radio_message);
			context.startActivity(new Intent(context, MainActivity.class));
		} else if (host.equals("user_order")) {
			DialogUtils.showUserOrderList(context);
		} else if (host.equals("unit_order")) {
			// The merchant order list is refused with a toast when the current user has no clerk
			// role.
			if (MoUserService.getCurrentUser().mqClerk == null) {
				ViewUtils.showToast("你不是商户！");
				return;
			}
			DialogUtils.showUnitMgtOrderList(context, mainTitle, getByteParameter(uri, "status"), "ALL");
		} else if (host.equals("order_detail")) {
			// Either orderId or orderNo is enough; the current user's clerk role then chooses
			// between the customer view and the merchant view of the order.
			if (uri.getQueryParameter("orderId") == null && uri.getQueryParameter("orderNo") == null) {
				ViewUtils.showToast("参数错误，请刷新后重试");
				return;
			}
			if (MoUserService.getCurrentUser().mqClerk == null) {
				DialogUtils.showUserOrderDetail(context, getLongParameter(uri, "orderId"), getStringParameter(uri, "orderNo"), null, null, getStringParameter(uri, "action"));
			} else {
				DialogUtils.showUnitMgtOrderDetail(context, getLongParameter(uri, "orderId"), getStringParameter(uri, "orderNo"),getStringParameter(uri, "action"),getStringParameter(uri, "redeemCode"));
			}
		} else if (host.equals("user_profile")) {
			if (userId == null) {
				return;
			}
			DialogUtils.showUserProfile(context, userId, mainTitle, subTitle);
		} else if (host.equals("my_profile")) {
			DialogUtils.showMyProfile(context);
		} else if (host.equals("unit_profile")) {
			DialogUtils.showMyProfile(context);
		} else if (host.equals("search_unit")) {
			DialogUtils.showMoreUnit(context);
		} else if (host.equals("search_user")) {
			DialogUtils.addFriend(context);//添加好友
		} else if (host.equals("write_status")) {
			// When no type is given, the default follows the user's role: clerks get "1" and
			// everyone else gets "3".
			String type = getStringParameter(uri, "type");
			Log.i("text:" + getStringParameter(uri, "text"));
			if(StringUtils.stringIsEmpty(type)){
				if(MoUserService.getCurrentUser().mqClerk != null){//商家
					type = String.valueOf(1);//商品动态
				} else {
					type = String.valueOf(3);//日记
				}
			}
			
			// Each type also checks the role: types 3 and 2 reject clerks, type 1 requires a
			// clerk, and any other type value does nothing.
			if (type.equals(String.valueOf(3))) {//日记
				if(MoUserService.getCurrentUser().mqClerk != null){
					ViewUtils.showToast("请注册成顾客或切换到顾客身份");
					return;
				}
				DialogUtils.writeDiary(context, getStringParameter(uri, "text"), getStringParameter(uri, "tags"));
			}else if (type.equals(String.valueOf(1))) {//发表动态
				if(MoUserService.getCurrentUser().mqClerk == null){
					ViewUtils.showToast("请注册成商家或切换到商家身份");
					return;
				}
				DialogUtils.sendStatus(context, getStringParameter(uri, "text"), getStringParameter(uri, "tags"));
			} else if (type.equals(String.valueOf(2))) {//发表点评
				if(MoUserService.getCurrentUser().mqClerk != null){
					ViewUtils.showToast("请注册成顾客或切换到顾客身份");
					return;
				}
				DialogUtils.showUserOrderStatusWrite(context, null, getStringParameter(uri, "text"), getStringParameter(uri, "tags"));
			}
		} else if (host.equals("apply_member")) {
			if(getLongParameter(uri, "memberTypeId") == null){
				return;
			}
			DialogUtils.showApplyMember(context, getLongParameter(uri, "memberTypeId"), getLongParameter(uri, "clerkId"));
		} else if (host.equals("use_coupon")) {
			if(getLongParameter(uri, "couponId")==null){
				return;
			}
			DialogUtils.useCoupon(context, getLongParameter(uri, "couponId"), getLongParameter(uri, "userId"));
		} else if (host.equals("open_url")) {//打开第三方网址
			if(getStringParameter(uri, "url")==null){
				return;
			}
			DialogUtils.openUrl(context, getStringParameter(uri, "url"));
		} else if (host.equals("copy_clip")) {//复制到剪贴板
			if(getStringParameter(uri, "content")==null){
				return;
			}
			DialogUtils.copyContent(getStringParameter(uri, "content"), context);
		} else if (host.equals("add_order")) {
			if(getStringParameter(uri, "goodsIds")==null){
				return;
			}
			// fromCart is true only for "fromCart=1"; goodsIds is passed through as the raw
			// string.
			boolean fromCart = getBooleanParameter(uri, "fromCart");
			DialogUtils.showAddOrder(context, getStringParameter(uri, "goodsIds"), getLongParameter(uri, "clerkId"), getByteParameter(uri, "stsType"), getLongParameter(uri, "stsObjId"), getLongParameter(uri, "activityOrderId"), fromCart,null);
		} else if (host.equals("show_toast")) {
			if(getStringParameter(uri, "content")==null){
				return;
			}
			// Without btn the content is shown as a plain toast; with btn it becomes an alert
			// dialog that uses btn as its button label.
			if(getStringParameter(uri, "btn")==null){
				ViewUtils.showToast(getStringParameter(uri, "content"));
			}else{
				ViewUtils.alert("提示", getStringParameter(uri, "content"), getStringParameter(uri, "btn"), null, false);
			}
		} else if (host.equals("refresh")) {
			// refresh is only invoked when the context is an IHooActivity; other contexts ignore
			// this host.
			if (context instanceof IHooActivity) {
				((IHooActivity) context).refresh();
			}
		} else if (host.equals("tag_status")) {
			// Every tag_* host needs both tagId and areaId to parse as numbers before its list is
			// opened.
			if(getLongParameter(uri, "tagId") == null || getLongParameter(uri, "areaId") == null){
				return;
			}
			DialogUtils.showTagStatusList(context, mainTitle, subTitle, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), getStringParameter(uri, "types"), getStringParameter(uri,"itemCode"));
		} else if (host.equals("tag_goods")) {
			if(getLongParameter(uri, "tagId") == null || getLongParameter(uri, "areaId") == null){
				return;
			}
			DialogUtils.showTagGoodsList(context, mainTitle, subTitle, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), getStringParameter(uri,"itemCode"));
		} else if (host.equals("tag_unit")) {
			if(getLongParameter(uri, "tagId") == null || getLongParameter(uri, "areaId") == null){
				return;
			}
			DialogUtils.showTagUnitList(context, mainTitle, subTitle, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), getStringParameter(uri,"itemCode"));
		} else if (host.equals("tag_clerk")) {
			if(getLongParameter(uri, "tagId") == null || getLongParameter(uri, "areaId") == null){
				return;
			}
	DialogUtils.showTagClerkList(context, mainTitle, subTitle, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), getStringParameter(uri,"itemCode"));
		} else if (host.equals("tag_coupon")) {
			if(getLongParameter(uri, "tagId") == null || getLongParameter(uri, "areaId") == null){
				return;
			}
			DialogUtils.showTagCouponList(context, mainTitle, subTitle, getLongParameter(uri, "tagId"), getLongParameter(uri, "areaId"), getStringParameter(uri,"itemCode"));
		} else if (host.equals("send_comment")) {//发送动态评论
			if(getLongParameter(uri, "statusId")==null){
				return;
			}
			// The literal 1 here and the 2 in send_activity_comment are the only difference
			// between the two reply popups, apart from which id is passed.
			DialogUtils.showRelyPopupWindow(context, getStringParameter(uri, "title"),getLongParameter(uri, "statusId"), 1, getStringParameter(uri, "hint"), getStringParameter(uri, "text"), getBooleanParameter(uri, "isWeb"), null);
		} else if (host.equals("select_goods")) {
			if(getStringParameter(uri, "dataUri")==null){
				return;
			}
			Integer max = getIntegerParameter(uri, "max");
			// The title defaults to "选择商品" when mainTitle is empty, and max defaults to 1 when it
			// is absent or non-numeric.
			DialogUtils.showSelectGoods(context, StringUtils.stringIsNotEmpty(mainTitle) ? mainTitle : "选择商品", null,null,getStringParameter(uri, "defaultIds"),max != null ? max.intValue() : 1,getStringParameter(uri, "dataUri"), getBooleanParameter(uri, "isWeb"), getStringParameter(uri, "bcName"));
		} else if (host.equals("status_detail")) {			
			if(getLongParameter(uri, "statusId")==null){
				return;
			}
			DialogUtils.showStatusDetail(context, getLongParameter(uri, "statusId"), false, hasParameter(strUri, "#comment"));
		} else if (host.equals("user_account")) {
			DialogUtils.showUserAccount(context);
		} else if (host.equals("unit_account")) {
			DialogUtils.showUnitAccount(context);
		} else if (host.equals("index_item")) {
			if (StringUtils.stringIsEmpty(getStringParameter(uri, "dataUri"))) {
				return;
			}
			// This branch rereads the titles through getStringParameter, so they reach the list
			// untrimmed and as null when absent, unlike the shared mainTitle and subTitle.
			DialogUtils.showIndexItemList(context, getStringParameter(uri, "mainTitle"), getStringParameter(uri, "subTitle"), getStringParameter(uri, "dataUri"));
		} else if (host.equals("send_activity_comment")) {
			if(getLongParameter(uri, "activityId")==null){
				return;
			}
			DialogUtils.showRelyPopupWindow(context, getStringParameter(uri, "title"),getLongParameter(uri, "activityId"), 2, getStringParameter(uri, "hint"), getStringParameter(uri, "text"), getBooleanParameter(uri, "isWeb"), null);
		} else if (host.equals("call_to")) {//拨打电话
			// A missing phone number only shows a toast; the call is not attempted.
			if(getStringParameter(uri, "phoneNum")==null){
				ViewUtils.showToast("您拨打的电话暂时无法接通");
			}else{
				DialogUtils.call(context, getStringParameter(uri, "phoneNum"));
			}
		} else if(host.equals("coupon_detail")){//优惠券详情
			if(getLongParameter(uri, "couponId")==null){
				return;
			}
			DialogUtils.showUserCouponDetail(context, getLongParameter(uri, "couponId"), null, null,null);
		}else if(host.equals("unit_prize_manage")){//奖品管理
			DialogUtils.showUnitMgtPrizeManage(context);
		}else if(host.equals("unit_game_manage")){//游戏管理
			DialogUtils.showMgtGameInfo(context);
		}else if(host.equals("rich_text_editor")){//富文本编辑
			DialogUtils.showRichEditor(context, getStringParameter(uri, "mainTitle"), getStringParameter(uri, "text"),getBooleanParameter(uri, "isWeb"),getStringParameter(uri, "bcName"));
		}else if(host.equals("tag_selector")){//标签选择
			DialogUtils.SearchTag(context, getBooleanParameter(uri, "isWeb"), getStringParameter(uri, "bcName"), getStringParameter(uri, "mainTitle"));
		}else if(host.equals("unit_coupon_type_list")){//商品适用优惠券类型列表
			// goodsId is not checked here and may be passed as null.
			DialogUtils.showUnitCouponListByGoodsId(context, getLongParameter(uri, "goodsId"), getStringParameter(uri, "mainTitle"), getStringParameter(uri, "subTitle"));
		}
		else {
			// Reached for any host not matched above; the closeSelf finish below still runs after
			// this toast.
			ViewUtils.showToast("无法执行此操作，请升级到最新版本后重试。");
		}
		// The calling activity is finished after the action only when closeSelf=1 and the context
		// is an Activity.
		if (isClose && (context instanceof Activity)) {
			((Activity) context).finish();
		}
	}
	
	/**
	 * An empty or absent value gives null. A parse failure, as in "12a", is logged and also gives
	 * null, so callers cannot tell a bad value from a missing one.
	 */
	private static Long getLongParameter(Uri uri, String key) {
		String str = uri.getQueryParameter(key);
		if (StringUtils.stringIsEmpty(str)) {
			return null;
		}
		try {
			return Long.valueOf(str);
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}

	/**
	 * Same contract as getLongParameter, but limited to the int range.
	 */
	private static Integer getIntegerParameter(Uri uri, String key) {
		String str = uri.getQueryParameter(key);
		if (StringUtils.stringIsEmpty(str)) {
			return null;
		}
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}
	
	/**
	 * Byte range is -128..127, so "200" fails to parse, is logged, and yields null.
	 */
	private static Byte getByteParameter(Uri uri, String key) {
		String str = uri.getQueryParameter(key);
		if (StringUtils.stringIsEmpty(str)) {
			return null;
		}
		try {
			return Byte.valueOf(str);
		} catch (Exception e) {
			Log.e(e);
		}
		return null;
	}
	
	/**
	 * getQueryParameter has already decoded the value once. If the result still matches the
	 * percent-escape pattern, as "a%20b" does, it is decoded again as UTF-8, which also turns '+'
	 * into a space. If that decoding throws, the once-decoded string is returned.
	 */
	private static String getStringParameter(Uri uri, String key) {
		String str = uri.getQueryParameter(key);
		if (StringUtils.stringIsEmpty(str)) {
			return null;
		}
		if (StringUtils.hasSpecialChar("(%[0-9A-Fa-f]{2})+", str)) {
			try {
				return URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * Only the exact string "1" counts as true; values such as "true" or "yes" give false, and the
	 * result is never null.
	 */
	private static Boolean getBooleanParameter(Uri uri, String key) {
		String str = uri.getQueryParameter(key);
		if(StringUtils.stringIsNotEmpty(str) && str.equals("1")){
			return true;
		}
		return false;
	}
	
	/**
	 * The whole raw string is searched, not just the query. A match at index 0 is not counted
	 * because the test is strictly greater than zero.
	 */
	private static Boolean hasParameter(String uri,String text){
		if(uri.indexOf(text) > 0)
			return true;
		return false;
	}

}
