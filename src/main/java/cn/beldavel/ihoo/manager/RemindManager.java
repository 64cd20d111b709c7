/*
 * Polls a remind endpoint and turns the returned reminds into status-bar notifications, per-menu
 * badge counts and server-side read marks. remindHandler builds the poll request and posts it to a
 * random server from remindServerList, or to BaseService.serviceUrl. remindProcessHandler takes
 * the reply, passes the list to processRemind, and asks IHooManager to start the service again for
 * the next round. processRemind branches on the remind type byte: it fills badgeRemindMap through
 * initRemindItem and addBadgeRemindToMap, posts notifications via sendNotification, or calls
 * readRemind, which cancels a notification and posts a read mark. The count methods read
 * badgeRemindMap to draw badges, and processRemind, readRemind and clearNotificationIfExist build
 * notification ids the same way: type times notificationIdBaseNum, plus objectId modulo it when an
 * object is involved.
 */
package cn.beldavel.ihoo.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoRemind;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoActionTrackService;
import cn.beldavel.ihold.service.MoRemindService.Remind;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.MainActivity;
import cn.beldavel.ihoo.activity.UserChatDetailActivity;
import cn.beldavel.ihoo.activity.UserChatListActivity;
import cn.beldavel.ihoo.net.IHooHttpClient;
import cn.beldavel.ihoo.service.IHooService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindManager {

	/**
	 * Filled lazily by processRemind, readRemind and clearLocalNotification. sendNotification
	 * fetches its own copy into its parameter and leaves this field unset.
	 */
	private static NotificationManager mNotificationManager;
	/**
	 * Time of the last poll reply, whether it succeeded or failed. Together with
	 * maxSucceedReturnTimeOut it clears a getingRemind flag that was left set.
	 */
	private static long lastSucceedReturnTime = 0L;
	/**
	 * Set while a poll request is in flight, so handleMessage does not start a second one.
	 * remindProcessHandler clears it.
	 */
	private static boolean getingRemind = false;
	/**
	 * Four minutes, the same as the timeout given to httpClient.
	 */
	private static long maxSucceedReturnTimeOut = 4 * 60 * 1000;
	/**
	 * Allows at most one action-track upload every three hours, and only while connected.
	 */
	private static long lastUploadTrackTime = 0L;
	/**
	 * Once six hours have passed since this time, the next poll asks the server for a fresh server
	 * list.
	 */
	private static long lastRefreshRemindServerListTime = 0L;
	/**
	 * Replaced by type 20 reminds. It is set to null on any error reply, so the next poll falls
	 * back to BaseService.serviceUrl.
	 */
	private static List<String> remindServerList;
	/**
	 * Created on the first poll with a four-minute timeout and the Wi-Fi MAC address, then reused
	 * for every later poll.
	 */
	private static IHooHttpClient httpClient;

	/**
	 * Multiplier for notification ids. Type 61 gives 610000000, and type 6 with object 12345678901
	 * gives 60000000 + 5678901 = 65678901, which stays within int range for type bytes up to 127.
	 */
	private static int notificationIdBaseNum = 10000000;
	/**
	 * Ids posted by this class and not yet read. clearNotificationIfExist checks it to decide
	 * whether a server read mark is needed.
	 */
	private static Set<Integer> notifyIdSet = new HashSet<Integer>();

	/**
	 * Only the value "1" switches a feature on. The bell starts on, while vibration and SMS
	 * notifications start off with "5".
	 */
	public static String openBell = "1";
	public static String openShake = "5";
	public static String smsNotify = "5";

	/**
	 * Badge counts keyed first by badge kind, then by related object id. 0L is the key when a
	 * remind has no object, and each value is the last count stored, not a running total.
	 */
	public static Map<MenuBadgeRemind, Map<Long, Integer>> badgeRemindMap = new HashMap<MenuBadgeRemind, Map<Long, Integer>>();
	/**
	 * sendNotification puts fixed soundId keys here for order and groupon reminds instead of
	 * setting the default sound, so a later entry with the same key overwrites the earlier one.
	 */
	public static Map<Integer, Integer> soundList = new HashMap<Integer, Integer>();// soundId, resId

	/**
	 * 发起新的Remind请求
	 */
	public static Handler remindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message runs one poll attempt. Track upload comes first, so it still happens
			// when nobody is logged in.
			super.handleMessage(msg);
			try {
				boolean connected = PhoneUtils.isConnected(IHooApplication.appContext);
				long now = System.currentTimeMillis();
				if (connected && (lastUploadTrackTime == 0L || (now - lastUploadTrackTime) > (3 * 60 * 60 * 1000))) {
					Log.i("MoRemindService.handleMessage()- upload ActionTrack");
					lastUploadTrackTime = now;
					MoActionTrackService.upload();
				}
				// Stop here when nobody is logged in, because the request below needs the user id
				// and token.
				if (MoUserService.getCurrentUser() == null) {
					return;
				}
				// If the last reply is older than four minutes, treat the in-flight request as
				// lost. While lastSucceedReturnTime is still 0L this reset cannot happen.
				if (lastSucceedReturnTime != 0L && (now - lastSucceedReturnTime) > maxSucceedReturnTimeOut) {
					getingRemind = false;
				}
				if (getingRemind == false) {
					if (httpClient == null) {
						httpClient = new IHooHttpClient(4 * 60 * 1000, PhoneUtils.getWifiMacAddress(QnApplication.appContext));
					}
					RequestParams params = new RequestParams();
					params.put("_mt", "json");
					params.put("userId", MoUserService.getCurrentUserId().toString());
					params.put("onlineStatus", Byte.toString(MoUserService.getOnlineStatus()));
					params.put("appId", QnApplication.getAppId(null).toString());
					params.put("token", SettingService.getStringSetting(SettingItem.USER_TOKEN));
					params.put("omit", "ALL");
					// A random number from 0 to 1000000 sent with each request, so that no two
					// requests are the same.
					params.put("t", Long.toString(Math.round(Math.random() * 1000000)));
					
					String remindUrl = null;
					// With no known server list, poll the default service URL. Otherwise pick one
					// server at random for each poll.
					if (remindServerList == null || remindServerList.size() == 0) {
						remindUrl = BaseService.serviceUrl;
					} else {
						Random r = new Random();
						int i = r.nextInt(remindServerList.size());
						remindUrl = remindServerList.get(i);
					}
					// Asks the server to include its server list, which comes back as a type 20
					// remind. This happens when there is no list, when none was ever stored, or
					// when the list is over six hours old.
					if (remindServerList == null || (lastRefreshRemindServerListTime == 0L)
							|| (System.currentTimeMillis() - lastRefreshRemindServerListTime) > 6 * 60 * 60 * 1000) {
						params.put("getServerList", "1");
					}
					
					Log.i("MoRemindService.handleMessage()-MORM_GURL " + remindUrl);
					// Set before the post and cleared in remindProcessHandler.onComplete. While it
					// is set, the branch above skips further polls.
					getingRemind = true;
					params.put("appSettingSign", SettingService.getStringSetting(SettingItem.APP_SETTING_SIGN));
					params.put("versionCode", Integer.toString(SettingService.getAppVersionCode(null)));
					params.put("deviceType", Byte.toString((byte) 1));
					httpClient.post(remindUrl + "MORM_GURL", params, remindProcessHandler);
				}
			} catch (Exception ex) {
				// Any failure while building or sending the request is only logged.
				Log.e(ex);
			}
		}
	};

	public static QnServiceHandler<MoRemind> remindProcessHandler = new QnServiceHandler<MoRemind>() {
		@Override
		public void onComplete(QnServiceResult<MoRemind> result) {
			// The reply timestamp is stored before any checks, so error replies also count for the
			// four-minute timeout.
			Log.i("MoRemindService.handleMessage()-BACK");
			lastSucceedReturnTime = System.currentTimeMillis();
			List<MoRemind> remindList = result.list;
			// Only a successful reply with at least one remind is processed. resetAll is true, so
			// the badges are rebuilt from this reply alone.
			if (result.errCode.equals("") && (remindList != null) && (remindList.size() != 0)) {
				processRemind(remindList, true);
			} else if (result.errCode.equals("member.status.is.disabled")) {
				IHooApplication.appContext.relogin();
			} else if (!result.errCode.equals("")) {
				// Any other error drops the server list, so the next poll goes to
				// BaseService.serviceUrl and asks for a new list.
				remindServerList = null;
			}
			getingRemind = false;
			// Restarting the service with START_TYPE_GET_REMIND_BACK sets off the next poll cycle
			// after every reply.
			IHooManager.startService(IHooApplication.appContext, IHooService.START_TYPE_GET_REMIND_BACK, false);
		}
	};

	/**
	 * 处理Remind内容
	 * 
	 * @param remindList
	 * @param resetAll
	 */
	public static void processRemind(List<MoRemind> remindList, boolean resetAll) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) IHooApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// With resetAll every badge count is dropped, so a kind missing from this list shows no
		// badge. Without it, entries from earlier calls are kept and overwritten per object.
		if (resetAll) {
			badgeRemindMap.clear();
		}
		// Types already toasted and marked read in this call, so the fallback branch handles each
		// unknown type only once.
		Set<Byte> refreshReminds = new HashSet<Byte>();
		boolean hadChatRemind = false;
		for (MoRemind remind : remindList) {
			// Reminds for another user are skipped. When no user id is known, every remind is
			// processed.
			if (MoUserService.getCurrentUserId() != null && !MoUserService.getCurrentUserId().equals(remind.userId)) {// 不是自己的remind则不接收
				continue;
			}
			// Chat remind. If the chat detail screen is showing this same chat, it only reloads
			// its content: no notification, badge or read mark.
			if (remind.type.equals((byte) 6)) {// 处理last newContent
				UserChatDetailActivity chatActivity = null;
				MoChat currentChat = null;
				if ((BaseActivity.currentActivity != null) && (BaseActivity.currentActivity instanceof UserChatDetailActivity)) {
					chatActivity = (UserChatDetailActivity) BaseActivity.currentActivity;
					if ((chatActivity.getMoChat() != null) && (chatActivity.getMoChat().getId() != null)
							&& chatActivity.getMoChat().getId().equals(remind.relateObjectId)) {
						currentChat = chatActivity.getMoChat();
					}
				}
				if (currentChat != null) {
					chatActivity.getNewContent();
				} else if (remind.relateFlag == null || remind.relateFlag.equals(Byte.valueOf("1"))) {
					hadChatRemind = true;
					CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
					// Each chat gets its own id, so reminds for different chats show as separate
					// notifications.
					Integer notiId = remind.type.byteValue() * notificationIdBaseNum + (int) (remind.relateObjectId % notificationIdBaseNum);
					Intent intent = new Intent(IHooApplication.appContext, MainActivity.class);
					intent.putExtra("remindRelateObjectId", remind.relateObjectId);
					if (remind.relateUserId != 0L) {
						intent.putExtra("remindRelateUserId", remind.relateUserId);
					}
					String msg = ViewUtils.getStringByResID(R.string.remind_title_chat);
					// The text shows lastAmount, or 1 when it is null or 0. The badge below uses 1
					// only for null, so a 0 is stored and then left out by the count methods.
					String content = ViewUtils.getStringByResID(R.string.remind_content_chat, remind.relateName, (remind.lastAmount != null && remind.lastAmount != 0) ? remind.lastAmount : 1);
					initRemindItem(null, notiId, intent, msg, remind, content, MenuBadgeRemind.SOCIAL_CHAT, remind.relateObjectId, remind.lastAmount != null ? remind.lastAmount : 1);
				} else {
					readRemind(remind.type, remind.relateObjectId);
				}
			} else if (remind.type.equals((byte) 8)) {
				// Type 8 is ignored: no badge, no notification, no read mark.
				continue;
			} else if (remind.type.equals((byte) 32)) {
				// Types 32, 61, 63, 64, 70, 71, 17, 31, 34 and 35 apply only when a clerk is set.
				// Types 62 and 16 apply only when none is set.
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				// The count not yet reminded. lastAmount 5 with remindedAmount 2 gives 3, while 2
				// and 2, a 0, or a null lastAmount each give 1.
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_main_unit, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_main_unit);
				// Object id 0L keeps a single badge entry. OO_MAIN_UNIT has no tab button, so
				// countBadgeRemindNumByMenuId never counts it.
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_MAIN_UNIT, 0L, num);
			} else if (remind.type.equals((byte) 61)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				// Here the id has no object part, so every remind of this type shares one
				// notification and a new one replaces the last.
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_new_order, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_new_order);
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_NEW_ORDER, remind.relateObjectId, num);
			} else if (remind.type.equals((byte) 62)) {
				if (MoUserService.getCurrentClerk() != null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				String content = ViewUtils.getStringByResID(R.string.remind_content_order_delivered);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_order_delivered);
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_USER_ORDER_DELIVERED, remind.relateObjectId, num);
			} else if (remind.type.equals((byte) 70)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_groupon_in_progress, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_groupon_in_progress);
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_GROUPON_IN_PROGRESS, remind.relateObjectId, num);
			} else if (remind.type.equals((byte) 63)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				String content = null;
				String msg = null;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				// An orderType of "3" in relateInfo chooses the groupon-succeeded wording. If the
				// JSON fails to parse, this remind gets no badge and no notification.
				if (StringUtils.stringIsNotEmpty(remind.relateInfo)) {
					try {
						JSONObject jo = new JSONObject(remind.relateInfo);
						if (jo.has("orderType") && (jo.getString("orderType").equals("3"))) {
							msg = ViewUtils.getStringByResID(R.string.remind_title_groupon_succeed);
							content = ViewUtils.getStringByResID(R.string.remind_content_groupon_succeed, num);
							initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED, remind.relateObjectId, num);
						} else {
							msg = ViewUtils.getStringByResID(R.string.remind_title_order_delivered);
							content = ViewUtils.getStringByResID(R.string.remind_content_order_delivered, num);
							initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED, remind.relateObjectId, num);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg = ViewUtils.getStringByResID(R.string.remind_title_order_delivered);
					content = ViewUtils.getStringByResID(R.string.remind_content_order_delivered, num);
					initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_DELIVERED, remind.relateObjectId, num);
				}
			} else if (remind.type.equals((byte) 64)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				String content = null;
				String msg = null;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				// Same choice as type 63, but it uses the delivered2 text and the
				// confirmed-express badge.
				if (StringUtils.stringIsNotEmpty(remind.relateInfo)) {
					try {
						JSONObject jo = new JSONObject(remind.relateInfo);
						if (jo.has("orderType") && (jo.getString("orderType").equals("3"))) {
							msg = ViewUtils.getStringByResID(R.string.remind_title_groupon_succeed);
							content = ViewUtils.getStringByResID(R.string.remind_content_groupon_succeed, num);
							initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS, remind.relateObjectId, num);
						} else {
							msg = ViewUtils.getStringByResID(R.string.remind_title_order_delivered);
							content = ViewUtils.getStringByResID(R.string.remind_content_order_delivered2, num);
							initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS, remind.relateObjectId, num);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg = ViewUtils.getStringByResID(R.string.remind_title_order_delivered);
					content = ViewUtils.getStringByResID(R.string.remind_content_order_delivered2, num);
					initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_ORDER_CONFIRMED_EXPRESS, remind.relateObjectId, num);
				}
			} else if (remind.type.equals((byte) 71)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_game_order_delivered, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_game_order_delivered);
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.OO_UNIT_GAME_ORDER_DELIVERED, remind.relateObjectId, num);
			} else if (remind.type.equals((byte) 13)) {
				Log.i("TYPE_FRIEND_CHANGED: " + System.currentTimeMillis());
				MoUserService.lastFriendsUpdateTime = System.currentTimeMillis();
				String extInfoStr = remind.extendInfo;
				// extendInfo is a comma-separated list of ids that replaces the cached friend set.
				// friendCount is the id count plus one, so "4,9" gives 3.
				if ((extInfoStr != null && !extInfoStr.equals(""))) {
					MoUserService.friendIdsSet.clear();
					String[] extInfos = extInfoStr.split(",");
					for (String extInfo : extInfos) {
						MoUserService.friendIdsSet.add(Long.valueOf(extInfo));
					}
					if (MoUserService.getCurrentUser() != null) {
						MoUserService.getCurrentUser().friendIds = extInfoStr;
						MoUserService.getCurrentUser().friendCount = extInfos.length + 1;
						MoUserService.saveCurrentUser();
					}
				}
				// A null object id cancels and marks read the type-level notification, type *
				// notificationIdBaseNum.
				readRemind(remind.type, null);
			} else if (remind.type.equals((byte) 12)) {
				MoUserService.lastIdolsUpdateTime = System.currentTimeMillis();
				String extInfoStr = remind.extendInfo;
				// The same replacement as for friends, but for idol ids and without changing any
				// count.
				if ((extInfoStr != null && !extInfoStr.equals(""))) {
					MoUserService.idolsIdsSet.clear();
					String[] extInfos = extInfoStr.split(",");
					for (String extInfo : extInfos) {
						MoUserService.idolsIdsSet.add(Long.valueOf(extInfo));
					}
					if (MoUserService.getCurrentUser() != null) {
						MoUserService.getCurrentUser().idolIds = extInfoStr;
						MoUserService.saveCurrentUser();
					}
				}
				readRemind(remind.type, null);
			} else if (remind.type.equals((byte) 11)) {
				// Only records the update time and marks the type read, leaving the fan data as it
				// is.
				MoUserService.lastFansUpdateTime = System.currentTimeMillis();
				readRemind(remind.type, null);
			} else if (remind.type.equals((byte) 20)) {
				try {
					JSONObject extInfo = new JSONObject(remind.extendInfo);
					JSONArray remindServerObjArray = extInfo.getJSONArray("remindServerList");
					// An empty array keeps the old list and its timestamp, so the refresh request
					// is repeated on later polls. Parse errors are logged and the remind is
					// dropped.
					if (remindServerObjArray.length() != 0) {
						remindServerList = new ArrayList<String>();
						for (int i = 0; i < remindServerObjArray.length(); i++) {
							remindServerList.add(remindServerObjArray.getString(i));
						}
						lastRefreshRemindServerListTime = System.currentTimeMillis();
					}
				} catch (Exception ex) {
					Log.e(ex);
				}
			} else if (remind.type.equals((byte) 17)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_new_notice, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_new_notice);
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.MEMBER_UNIT_NOTICE, remind.relateObjectId, num);
			} else if (remind.type.equals((byte) 16)) {
				if (MoUserService.getCurrentClerk() != null) {
					continue;
				}
				// User-side counterpart of type 17 for non-clerks. It uses the same strings but
				// its own badge kind.
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				String content = ViewUtils.getStringByResID(R.string.remind_content_new_notice, num);
				String msg = ViewUtils.getStringByResID(R.string.remind_title_new_notice);
				initRemindItem(null, notiId, null, msg, remind, content, MenuBadgeRemind.MEMBER_USER_NOTICE, remind.relateObjectId, num);
			} else if (!remind.type.equals((byte) 31) && !remind.type.equals((byte) 34) && !remind.type.equals((byte) 35)) {
				ViewUtils.showToast(R.string.remind_ihold);
				if (!refreshReminds.contains(remind.type)) {
					refreshReminds.add(remind.type);
					readRemind(remind.type, null);
				}
			}
			// A separate check after the branch chain, reached only by types 31, 34 and 35, which
			// skip every branch above.
			if (remind.type.equals((byte) 34)
					|| remind.type.equals((byte) 35)
					|| remind.type.equals((byte) 31)) {
				if (MoUserService.getCurrentClerk() == null) {
					continue;
				}
				MenuBadgeRemind badgeRemindType;
				String descTitle = null;
				int descMsgResId;
				if (remind.type.equals((byte) 31)) {
					badgeRemindType = MenuBadgeRemind.OO_CLIENT;
					descTitle = ViewUtils.getStringByResID(R.string.remind_title_client);
					descMsgResId = R.string.remind_content_client;
				} else if (remind.type.equals((byte) 34)) {
					badgeRemindType = MenuBadgeRemind.OO_UNIT_CLIENT;
					descTitle = ViewUtils.getStringByResID(R.string.remind_title_unit_client);
					descMsgResId = R.string.remind_content_unit_client;
				} else {
					badgeRemindType = MenuBadgeRemind.OO_UNIT_MEMBER;
					descTitle = ViewUtils.getStringByResID(R.string.remind_title_unit_member);
					descMsgResId = R.string.remind_content_unit_member;
				}
				// A flag other than 1 stores only a badge, with no notification. Here lastAmount -
				// remindedAmount is not clamped, so 0 or a negative value gives no badge in the
				// count methods.
				if (remind.relateFlag != null && !remind.relateFlag.equals(Byte.valueOf("1"))) {
					addBadgeRemindToMap(badgeRemindType, 0L, (remind.lastAmount != null ? remind.lastAmount - remind.remindedAmount : 1));
					continue;
				}
				Integer notiId = remind.type.byteValue() * notificationIdBaseNum;
				Intent intent = new Intent(IHooApplication.appContext, MainActivity.class);
				int num = (remind.lastAmount != null && remind.lastAmount != 0 && remind.remindedAmount < remind.lastAmount) ? remind.lastAmount - remind.remindedAmount : 1;
				// A fresh MainActivity intent is passed only so initRemindItem can add remindType
				// to it. With object 0L there is one badge entry and one notification per type.
				initRemindItem(null, notiId, intent, descTitle, remind, ViewUtils.getStringByResID(descMsgResId, num), badgeRemindType, 0L, num);
			}
		}
		// After the loop the current screen redraws its badges. The chat list also reloads when at
		// least one chat notification was produced.
		if (BaseActivity.currentActivity != null && (BaseActivity.currentActivity instanceof IHooActivity)) {
			((IHooActivity) BaseActivity.currentActivity).refreshMenuBadgeRemind();
			Log.i("refreshMenuBadgeRemind(); ");
			if (hadChatRemind && (BaseActivity.currentActivity instanceof UserChatListActivity)) {
				UserChatListActivity chatListActivity = (UserChatListActivity) BaseActivity.currentActivity;
				chatListActivity.getMessageList();
			}
		}
	}

	/**
	 * 处理mainTabButtonId, badgeRemind 且发送下拉通知
	 * 
	 * @param pendingIntent
	 * @param notificationId
	 * @param activityIntent
	 * @param descTitle
	 * @param remind
	 * @param descMsg
	 * @param badgeRemindType
	 * @param number
	 */
	public static void initRemindItem(PendingIntent pendingIntent, Integer notificationId, Intent activityIntent, String descTitle, MoRemind remind, String descMsg, MenuBadgeRemind badgeRemindType,
			Long objectId, Integer number) {
		// A null intent opens MainActivity. The remindType extra tells it which remind was tapped.
		if (activityIntent == null) {
			activityIntent = new Intent(IHooApplication.appContext, MainActivity.class);
		}
		activityIntent.putExtra("remindType", remind.type);
		if (pendingIntent == null) {
			// The notification id doubles as the PendingIntent request code. With flags 0, a match
			// already in place is returned as it is and keeps its earlier extras.
			pendingIntent = PendingIntent.getActivity(IHooApplication.appContext, notificationId, activityIntent, 0);
		}
		// The badge is stored before the checks below, so it updates even when no notification is
		// shown.
		addBadgeRemindToMap(badgeRemindType, objectId, number);

		// Only reminds whose opened value is null or 0 raise a notification. The id is recorded so
		// a later clearNotificationIfExist can cancel it and mark it read.
		if (notificationId != null && pendingIntent != null && (remind.opened == null || remind.opened.equals((byte) 0))) {
			sendNotification(notificationId, descTitle, descMsg, descMsg, pendingIntent, number, remind, mNotificationManager);
			notifyIdSet.add(notificationId);
		}
	}

	/**
	 * 发送下拉通知
	 * 
	 * @param notificationId
	 * @param descTitle
	 * @param descMsg
	 * @param tickerText
	 * @param pendingIntent
	 * @param number
	 * @param remind
	 * @param mNotificationManager
	 * @return
	 */
	private static Notification sendNotification(int notificationId, String descTitle, String descMsg, String tickerText, PendingIntent pendingIntent, int number,
			MoRemind remind, NotificationManager mNotificationManager) {
		Notification.Builder tBuilder = new Notification.Builder(IHooApplication.appContext).setAutoCancel(true).setContentTitle(descTitle).setContentText(descMsg).setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_app).setWhen(System.currentTimeMillis());
		Notification notification = tBuilder.build();

		// A number of 0 keeps the builder's default.
		if (number != 0) {
			notification.number = number;
		}
		if (openShake.equals("1")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// With the bell on, types 61, 63 and 64 record a custom sound in soundList and type 70
		// stays silent. Every other remind, including SMS with a null remind, uses the default
		// sound.
		if (openBell.equals("1")) {
			if (remind != null && (remind.type.byteValue() == 61)) {
				soundList.put(103, R.raw.order_new);
			} else if (remind != null && (remind.type.byteValue() == 70)) {
				// do nothing
			} else if (remind != null && (remind.type.byteValue() == 63 || remind.type.byteValue() == 64)) {
				// Changes the caller's remind object, setting opened to 0.
				remind.opened = 0;
				if (StringUtils.stringIsNotEmpty(remind.relateInfo)) {
					try {
						JSONObject jo = new JSONObject(remind.relateInfo);
						if (jo.has("orderType") && (jo.getString("orderType").equals("3"))) {
							soundList.put(101, R.raw.groupon_succeed);
						} else {
							soundList.put(102, R.raw.beep);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					soundList.put(102, R.raw.beep);
				}
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// This assigns the parameter, which hides the static field, so the field stays unset.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) IHooApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.notify(notificationId, notification);
		return notification;
	}

	/**
	 * 取消对应通知并向服务器标记已读
	 * 
	 * @param remindType
	 * @param objectId
	 */
	private static void readRemind(Byte remindType, Long objectId) {
		RequestParams readRemindParams = new RequestParams();
		int notificationId;
		// The id is built the same way as in processRemind. A null or 0 object gives the
		// type-level id and sends no relateObjectId.
		if (objectId != null && objectId != 0) {
			notificationId = remindType.byteValue() * notificationIdBaseNum + (int) (objectId % notificationIdBaseNum);
			readRemindParams.put("relateObjectId", objectId.toString());
		} else {
			notificationId = remindType.byteValue() * notificationIdBaseNum;
		}
		readRemindParams.put("type", remindType.toString());
		// Removed from the set before cancelling, so clearNotificationIfExist no longer treats it
		// as pending.
		notifyIdSet.remove(notificationId);
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) IHooApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancel(notificationId);
		// Redraws the badges from badgeRemindMap, which this method does not change.
		if (BaseActivity.currentActivity != null && (BaseActivity.currentActivity instanceof IHooActivity)) {
			((IHooActivity) BaseActivity.currentActivity).refreshMenuBadgeRemind();
		}
		readRemindParams.put("notOfflineLimit", "1");
		// Always goes to BaseService.serviceUrl through the application's client, not the polling
		// httpClient or a server from the list. Failures are only logged.
		IHooApplication.appContext.getHttpClient().postJsonRequestWithOmitAll(BaseService.serviceUrl + "MORM_RDRM", readRemindParams, new QnServiceHandler<MoRemind>() {

			@Override
			public void onComplete(QnServiceResult<MoRemind> result) {
				if (!result.errCode.equals("")) {
					Log.e("readRemind Error:" + result.errMsg);
				}
			}

		});
	}

	/**
	 * @param remindObjectId
	 *            1.有remindType与remindObjectId则取消指定通知并从RemindMap中删除。 2.有remindType没有remindObjectId，则取消该类型下所有通知并从RemindMap中删除该类型及所有子项。
	 */
	public static void clearNotificationIfExist(Byte remindType, Long remindObjectId) {
		// Set when an entry is removed from a badge map of this type. A null object id empties
		// every matching map, while a given id removes only that key.
		boolean delFormMap = false;
		for (Entry<MenuBadgeRemind, Map<Long, Integer>> remindItemEntry : RemindManager.badgeRemindMap.entrySet()) {
			if (remindItemEntry.getKey().getRelatedRemind().getType().equals(remindType)) {
				Map<Long, Integer> remindObjectIdNumMap = remindItemEntry.getValue();
				if (remindObjectId == null) {
					if (remindObjectIdNumMap.size() == 0) {
						continue;
					}
					remindObjectIdNumMap.clear();
				} else {
					if (remindObjectIdNumMap.containsKey(remindObjectId)) {
						remindObjectIdNumMap.remove(remindObjectId);
					} else {
						continue;
					}
				}
				delFormMap = true;
			}
		}
		int notificationId;
		// For object 0 this builds the type-level id, matching the 0L key that single-entry badges
		// use.
		if (remindObjectId != null && remindObjectId != 0) {
			notificationId = remindType.byteValue() * notificationIdBaseNum + (int) (remindObjectId % notificationIdBaseNum);
		} else {
			notificationId = remindType.byteValue() * notificationIdBaseNum;
		}
		// The server read mark is sent only when this class posted the notification or a badge
		// entry was actually removed.
		if (notifyIdSet.contains(notificationId) || delFormMap) {
			readRemind(remindType, remindObjectId);
		}
	}

	public static void sendReceiveSmsNotification(String descTitle, String descMsg, int number) {
		// Returns early unless smsNotify is "1". Its initial value is "5".
		if (!smsNotify.equals("1")) {
			return;
		}
		// Fixed id 510000000, so a new SMS notification replaces the one before it.
		Integer notificationId = notificationIdBaseNum * 51;
		Intent intent = new Intent(IHooApplication.appContext, MainActivity.class);
		intent.putExtra("remindType", (byte) 51);
		PendingIntent pendingIntent = PendingIntent.getActivity(IHooApplication.appContext, notificationId, intent, 0);
		sendNotification(notificationId, descTitle, descMsg, descMsg, pendingIntent, number, null, mNotificationManager);
		notifyIdSet.add(notificationId);
	}

	public static void clearLocalNotification(Byte type) {
		// Cancels only the type-level id. It sends no server read mark and leaves notifyIdSet and
		// badgeRemindMap unchanged.
		int notificationId = type.byteValue() * notificationIdBaseNum;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) IHooApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNotificationManager.cancel(notificationId);
	}

	/**
	 * 计算menuId对应的所有projectId的number之和
	 * 
	 * @param menuId
	 * @return
	 */
	public static int countBadgeRemindNumByMenuId(int menuId) {
		// Sums the positive counts of every badge kind on this tab. SOCIAL_CHAT {101:2, 102:0}
		// plus MEMBER_USER_NOTICE {0:3} gives 5 for main_radio_message.
		int num = 0;
		for (Entry<MenuBadgeRemind, Map<Long, Integer>> remindItemEntry : badgeRemindMap.entrySet()) {
			if (remindItemEntry.getKey().checkMenuId(menuId)) {
				for (Entry<Long, Integer> remindObjectIdNumEntry : remindItemEntry.getValue().entrySet()) {
					if (remindObjectIdNumEntry.getValue() != null && remindObjectIdNumEntry.getValue() > 0) {
						num += remindObjectIdNumEntry.getValue();
					}
				}
			}
		}
		return num;
	}

	public static int countBadgeRemindNumByRemind(Remind... reminds) {
		// A badge kind matching several of the given reminds, including a repeated argument, is
		// added once per match.
		int num = 0;
		for (Entry<MenuBadgeRemind, Map<Long, Integer>> remindItemEntry : badgeRemindMap.entrySet()) {
			for (Remind remind : reminds) {
				if (remindItemEntry.getKey().checkRemind(remind)) {
					for (Entry<Long, Integer> remindObjectIdNumEntry : remindItemEntry.getValue().entrySet()) {
						if (remindObjectIdNumEntry.getValue() != null && remindObjectIdNumEntry.getValue() > 0) {
							num += remindObjectIdNumEntry.getValue();
						}
					}
				}
			}
		}
		return num;
	}

	/**
	 * 计算MenuBadgeRemind对应的所有projectId的number之和
	 * 
	 * @param badgeRemind
	 * @return
	 */
	public static int countBadgeRemindNumByBadgeRemind(MenuBadgeRemind badgeRemind) {
		// Null, zero and negative counts are skipped, and a kind with no entry gives 0.
		int num = 0;
		if (badgeRemindMap.containsKey(badgeRemind)) {
			for (Entry<Long, Integer> remindObjectIdNumEntry : badgeRemindMap.get(badgeRemind).entrySet()) {
				if (remindObjectIdNumEntry.getValue() != null && remindObjectIdNumEntry.getValue() > 0) {
					num += remindObjectIdNumEntry.getValue();
				}
			}
		}
		return num;
	}

	public static void addBadgeRemindToMap(MenuBadgeRemind badgeRemind, Long projectId, int number) {
		// put replaces the count rather than adding to it. Chat 101 stored with 2 and then with 3
		// ends at 3.
		if (badgeRemindMap.containsKey(badgeRemind)) {
			badgeRemindMap.get(badgeRemind).put(projectId, number);
		} else {
			Map<Long, Integer> remindObjectIdNumMap = new HashMap<Long, Integer>();
			remindObjectIdNumMap.put(projectId, number);
			badgeRemindMap.put(badgeRemind, remindObjectIdNumMap);
		}
	}

	/**
	 * Links each badge kind to a Remind and to the main tab button that shows its count. A null
	 * button id keeps the kind out of tab totals.
	 */
	public enum MenuBadgeRemind {
		SOCIAL_CHAT(Remind.CHAT, R.id.main_radio_message), MEMBER_USER_NOTICE(Remind.USER_NOTICE, R.id.main_radio_message),
		MEMBER_UNIT_NOTICE(Remind.UNIT_NOTICE, R.id.main_radio_message),
		OO_CLIENT(Remind.CLIENT, R.id.main_radio_home), OO_UNIT_CLIENT(Remind.UNIT_CLIENT, R.id.main_radio_home), OO_UNIT_MEMBER(Remind.UNIT_MEMBER,
				R.id.main_radio_home), OO_MAIN_UNIT(Remind.MAIN_UNIT, null), OO_NEW_ORDER(Remind.NEW_ORDER, R.id.main_radio_home), OO_USER_ORDER_DELIVERED(Remind.USER_ORDER_DELIVERED,
				R.id.main_radio_home), OO_UNIT_ORDER_DELIVERED(Remind.UNIT_ORDER_DELIVERED, R.id.main_radio_home), OO_UNIT_ORDER_CONFIRMED_EXPRESS(Remind.UNIT_ORDER_CONFIRMED_EXPRESS,
				R.id.main_radio_home), OO_UNIT_GROUPON_IN_PROGRESS(Remind.UNIT_GROUPON_IN_PROGRESS, R.id.main_radio_home), OO_UNIT_GAME_ORDER_DELIVERED(Remind.UNIT_GAME_ORDER_DELIVERED,
				R.id.main_radio_home);

		private Integer mainTabButtonId;
		private Remind relatedRemind;

		private MenuBadgeRemind(Remind relatedRemind, Integer mainTabButtonId) {
			this.relatedRemind = relatedRemind;
			this.mainTabButtonId = mainTabButtonId;
		}

		/**
		 * false whenever the button id is null.
		 */
		public boolean checkMenuId(int menuId) {
			return (mainTabButtonId != null && mainTabButtonId.equals(menuId));
		}

		public boolean checkRemind(Remind remind) {
			// false whenever no Remind is attached.
			return (relatedRemind != null && relatedRemind.equals(remind));
		}

		public Integer getMainTabButtonId() {
			return mainTabButtonId;
		}

		public Remind getRelatedRemind() {
			return relatedRemind;
		}
	}
}
