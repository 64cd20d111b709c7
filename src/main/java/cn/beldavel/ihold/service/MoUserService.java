/*
 * Keeps the logged-in user of the app in memory and builds the form requests that the user's
 * account, profile, social-list and push-device operations send to the server. A login starts with
 * register, login, loginByPartner, relogin or refreshTokenAndLogin, which only post parameters and
 * hand the reply to the caller's handler. initLoginUser then installs the resulting MoUser as the
 * shared current user, fills the static friend and idol id sets, prunes expired partner passports
 * and applies the user's settings. getCurrentUser can rebuild that state from the local database
 * through the LAST_USER_ID setting, and logout tears all of it down. The list-fetching methods
 * read currentUser directly, so they need a completed login or database reload before they are
 * called.
 */
package cn.beldavel.ihold.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoFollow;
import cn.beldavel.ihold.entity.MoStatusCategory;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserCareer;
import cn.beldavel.ihold.entity.MoUserEducation;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.entity.MoUserSetting;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every field and method of the service class is static, so the current user, the id sets and the
 * update timestamps are process-wide state shared by all callers. getHttpClient, serviceUrl and
 * putDeviceAppParams are not declared here and come from BaseService.
 */
public class MoUserService extends BaseService {

	/**
	 * Each flag is a distinct power of two, so any set of them ORs into one int without overlap;
	 * for example SN | FACE | MOOD gives 1 + 2 + 4 = 7.
	 */
	public static final Integer USER_INFO_FLAG_SN = 1;
	public static final Integer USER_INFO_FLAG_FACE = 2;
	public static final Integer USER_INFO_FLAG_MOOD = 4;
	public static final Integer USER_INFO_FLAG_DESCRIPTION = 8;
	public static final Integer USER_INFO_FLAG_LOCATION = 16;
	public static final Integer USER_INFO_FLAG_SOCIAL_COUNT = 32;
	public static final Integer USER_INFO_FLAG_CONTENT_COUNT = 64;
	public static final Integer USER_INFO_FLAG_PHONE_NUMBER = 128;
	public static final Integer USER_INFO_FLAG_DEVICE_NAME = 256;
	public static final Integer USER_INFO_FLAG_CONSTELLATION = 512;
	public static final Integer USER_INFO_FLAG_FRIEND_TAG = 1024;
	public static final Integer USER_INFO_FLAG_GEO = 2048;
	public static final Integer USER_INFO_FLAG_ONLINE_STATUS = 4096;
	/**
	 * The sequence continues past 4096 as multiples: 8192, 16384 and 32768, which are bits 13, 14
	 * and 15.
	 */
	public static final Integer USER_INFO_FLAG_MOOD_DESCRIPTION_TIME = 4096*2;
	public static final Integer USER_INFO_FLAG_BIRTHDAY = 4096*4;
	public static final Integer USER_INFO_FLAG_FRIEND_LEVEL = 4096*8;
	
	/**
	 * getGeoStatus falls back to GEO_STATUS_NONE when there is no current user or the user has no
	 * geo status.
	 */
	public static final byte GEO_STATUS_NONE = 0;
	public static final byte GEO_STATUS_NORMAL = 1;
	public static final byte GEO_STATUS_FRIEND_ONLY = 2;
	public static final byte GEO_STATUS_HIDE = 3;
	
	/**
	 * changeOnlineStatus sends one of these bytes as decimal text, so USER_ONLINE_STATUS_HIDE goes
	 * out as "2".
	 */
	public static final byte USER_ONLINE_STATUS_OFFLINE = 0;
	public static final byte USER_ONLINE_STATUS_ONLINE = 1;
	public static final byte USER_ONLINE_STATUS_HIDE = 2;
	public static final byte USER_ONLINE_STATUS_CHAT = 3;

	/**
	 * refreshTokenAndLogin sends its loginMode argument as text, so passing LOGIN_MODE_FORCE_USER
	 * puts "2" in the request.
	 */
	public static final byte LOGIN_MODE_NOMAL = 1;
	public static final byte LOGIN_MODE_FORCE_USER = 2;
	/**
	 * 登陆方式（正常登陆,强制钱我登陆）
	 */

	public static final byte DEVICE_TYPE_AUTO_MATCH = 0;
	/**
	 * logout and updateUserPushDeviceInfo fill the deviceType parameter with
	 * DEVICE_PUSH_PLATFORM_UMENG. That constant is 1, so the request carries "1", the same value
	 * as DEVICE_TYPE_ANDROID.
	 */
	public static final byte DEVICE_TYPE_ANDROID = 1;
	public static final byte DEVICE_TYPE_IOS = 2;
	/**
	 * 设备类型(自动判断,安卓,苹果)
	 */

	public static final byte DEVICE_PUSH_PLATFORM_UMENG = 1;
	/**
	 * 设备推送平台(友盟)
	 */

	public static final byte PROMO_TRACK_SOURCE_APP = 1;
	public static final byte PROMO_TRACK_SOURCE_QRCODE = 2;
	public static final byte PROMO_TRACK_SOURCE_BBS = 3;
	public static final byte PROMO_TRACK_SOURCE_OPEN = 4;
	public static final byte PROMO_TRACK_SOURCE_WEIBO = 5;
	public static final byte PROMO_TRACK_SOURCE_MARKET = 6;
	public static final byte PROMO_TRACK_SOURCE_WEBSITE = 7;
	public static final byte PROMO_TRACK_SOURCE_PERSON = 8;
	public static final byte PROMO_TRACK_SOURCE_SMS = 9;

	/**
	 * login(MoUserPassport, ...) sends SITE_ID_MAIN to the user-name and password login and every
	 * other site id to loginByPartner. isBindPartnerSite compares passports against these ids.
	 */
	public static final long SITE_ID_MAIN = 1;
	public static final long SITE_ID_SINA = 2;
	public static final long SITE_ID_TENCENT_WEIBO = 3;
	public static final long SITE_ID_TENCENT_QQ = 4;
	public static final long SITE_ID_TENCENT_WX = 5;

	public static final String USER_GENDER_MALE = "M";
	public static final String USER_GENDER_FEMALE = "F";

	/**
	 * Within this class only logout writes these timestamps, resetting each to 0.
	 */
	public static long lastFriendsUpdateTime = 0;
	public static long lastIdolsUpdateTime = 0;
	public static long lastFansUpdateTime = 0;

	/**
	 * Set by initLoginUser, cleared by logout and loaded on demand by getCurrentUser.
	 * getGeoStatus, isBindPartnerSite, getUserSetting and the list methods read this field
	 * directly, so they do not trigger the database reload.
	 */
	private static MoUser currentUser = null;
	/**
	 * initLoginUser clears these sets in place, but logout replaces them with new instances. A
	 * caller that kept a reference to the old set across a logout still sees the previous user's
	 * ids.
	 */
	public static Set<Long> friendIdsSet = new HashSet<Long>();
	public static Set<Long> idolsIdsSet = new HashSet<Long>();

	/**
	 * Returns null rather than throwing when neither memory nor the database yields a user.
	 */
	public static Long getCurrentUserId(){
		MoUser user = getCurrentUser();
		if(user == null) { return null; }
		return user.getId();
	}
	
	/**
	 * When no user is cached, each call retries the database load. The result stays null while
	 * LAST_USER_ID is 0 or while the load finds no user.
	 */
	public static MoUser getCurrentUser(){
		if(currentUser==null){
			return initCurrentUserFromDb(null);
		}
		return currentUser;
	}
	
	/**
	 * Each step is null-checked, so a missing user or a missing clerk gives null. A user whose
	 * mqClerk field is null also gives null.
	 */
	public static MqClerk getCurrentClerk(){
		MoUser user = getCurrentUser();
		if(user==null) return null;
		return user.mqClerk;
	}
	
	/**
	 * Builds on getCurrentClerk, so any missing link among user, clerk and unit yields null.
	 */
	public static MqUnit getCurrentUnit(){
		MqClerk clerk = getCurrentClerk();
		if(clerk==null) return null;
		return clerk.mqUnit;
	}
	
	/**
	 * Goes through getCurrentUser, so with no cached user this may first load the remembered user
	 * from the database and then save it back.
	 */
	public static void saveCurrentUser(){
		MoUser user = getCurrentUser();
		if(user!=null) user.save();
	}
	
	/**
	 * 从数据库加载最后登陆的用户, 并设为当前用户
	 * @param loginMode
	 */
	public static MoUser initCurrentUserFromDb(Byte loginMode){
		// A stored value of 0 means no user is remembered. logout writes that value, and
		// initLoginUser replaces it with the user's id on a fresh login.
		long lastUserId = SettingService.getLongSetting(SettingItem.LAST_USER_ID);
		if(lastUserId==0) return null;
		MoUser user = MoUser.load(MoUser.class, lastUserId);
		// newUser is false here, so initLoginUser neither saves the user nor rewrites the
		// remembered id and token. It still rebuilds the id sets, applies settings and fires
		// onUserLogin.
		if(user!=null) initLoginUser(user, false);
		return user;
	}
	
	public static Byte getGeoStatus(){
		// Reads the field rather than calling getCurrentUser, so before any login or reload the
		// result is GEO_STATUS_NONE.
		return (currentUser==null || currentUser.geoStatus==null) ? GEO_STATUS_NONE : currentUser.geoStatus ;
	}
	
	/**
	 * 是否绑定了某个第三方帐号
	 * @param siteId
	 * @return
	 */
	public static boolean isBindPartnerSite(long siteId){
		// Returns true on the first passport whose siteId equals the argument. A user with no
		// passport list, or an empty one, gives false.
		if(currentUser==null || currentUser.moUserPassportList==null) return false;
		for(MoUserPassport mp : currentUser.moUserPassportList){
			if(mp.siteId.equals(siteId)) return true;
		}
		return false;
	}

	/**
	 * register new user
	 * @param sn
	 * @param areaId
	 * @param phoneNum
	 * @param password
	 * @param verifyCode
	 * @param handler
	 */
	public static void register(Long sn, Long areaId, String phoneNum, String password, String verifyCode, QnServiceHandler<MoUser> handler){
		// The sn is sent only when it is non-null and non-zero, so passing 0 behaves like passing
		// null. Empty phone, password and verify-code strings are left out, and the password
		// travels under the key newPassword.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		if(sn!=null && sn!=0) params.put("sn", sn.toString());
		params.put("deviceName", PhoneUtils.getDeviceName());
		putDeviceAppParams(params);
		// HAS_ONCE_LOGIN is set by initLoginUser and never cleared by logout. Every registration
		// after the first login on this install therefore carries sockpuppet=1.
		if(SettingService.getBooleanSetting(SettingItem.HAS_ONCE_LOGIN)){
			params.put("sockpuppet", "1");
		}
		if(areaId!=null) params.put("areaId", areaId.toString());
		if(StringUtils.stringIsNotEmpty(phoneNum)) params.put("phoneNum", phoneNum);
		if(StringUtils.stringIsNotEmpty(password)) params.put("newPassword", password);
		if(StringUtils.stringIsNotEmpty(verifyCode)) params.put("verifyCode", verifyCode);
		params.put("s", SettingService.getPromoSource(null).toString());
		params.put("f", SettingService.getPromoPlatform(null));
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_REGFM", params, handler);
	}

	/**
	 * 注册用户并创建单位
	 * 
	 * @param sn
	 * @param unitName
	 * @param areaId
	 * @param categoryId
	 * @param address
	 * @param lat
	 * @param lon
	 * @param phoneNum
	 * @param password
	 * @param verifyCode
	 * @param handler
	 */
	public static void registerAndCreateUnit(Long sn, String unitName, Long areaId, Long categoryId, String address,
			Double lat, Double lon, String phoneNum, String password, String verifyCode,
			QnServiceHandler<MoUser> handler) {
		// Posts to the same MOUS_REGFM endpoint as register with the same device, sockpuppet,
		// promo and credential parameters. It adds unit fields, each sent only when present.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		if (sn != null && sn != 0) {
			params.put("sn", sn.toString());
		}
		params.put("deviceName", PhoneUtils.getDeviceName());
		putDeviceAppParams(params);
		if (SettingService.getBooleanSetting(SettingItem.HAS_ONCE_LOGIN)) {
			params.put("sockpuppet", "1");
		}
		params.put("s", SettingService.getPromoSource(null).toString());
		params.put("f", SettingService.getPromoPlatform(null));
		if (StringUtils.stringIsNotEmpty(unitName)) {
			params.put("unitName", unitName);
		}
		if (categoryId != null) {
			params.put("categoryId", categoryId.toString());
		}
		if (areaId != null) {
			params.put("areaId", areaId.toString());
		}
		if (StringUtils.stringIsNotEmpty(address)) {
			params.put("address", address.toString());
		}
		// Coordinates are sent as Double.toString text; for example, a latitude of 31.2 becomes
		// "31.2".
		if (lat != null) {
			params.put("lat", lat.toString());
		}
		if (lon != null) {
			params.put("lon", lon.toString());
		}
		if (StringUtils.stringIsNotEmpty(phoneNum)) {
			params.put("phoneNum", phoneNum);
		}
		if (StringUtils.stringIsNotEmpty(password)) {
			params.put("newPassword", password);
		}
		if (StringUtils.stringIsNotEmpty(verifyCode)) {
			params.put("verifyCode", verifyCode);
		}
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_REGFM", params, handler);
	}
	
	/**
	 * 根据passPort进行登陆
	 * @param passport
	 * @param handler
	 */
	public static void login(MoUserPassport passport, String phoneNum, String password, String verifyCode, QnServiceHandler<MoUser> handler){
		// For the main site only the stored userName and password are used, and the phoneNum,
		// password and verifyCode arguments are ignored. Partner sites get no sn, and their
		// passport token fields are forwarded unchanged.
		if(passport.siteId.equals(SITE_ID_MAIN)){
			login(passport.userName, passport.password, handler);
		}else{
			loginByPartner(null, passport.siteId, passport.siteUserId, passport.token, passport.tokenSecret, passport.tokenExpires, phoneNum, password, verifyCode, handler);
		}
	}
	
	/**
	 * 本站登陆,不需session
	 * @param userName
	 * @param password
	 * @param handler
	 */
	public static void login(String userName, String password, QnServiceHandler<MoUser> handler){
		// Unlike the registration and partner paths, this path sends no sockpuppet flag or sn. The
		// online status comes from the stored USER_ONLINE_STATUS setting.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("deviceName", PhoneUtils.getDeviceName());
		putDeviceAppParams(params);
		params.put("onlineStatus", SettingService.getStringSetting(SettingItem.USER_ONLINE_STATUS));
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_LOGINFM", params, handler);
	}
	
	/**
	 * 第三方登陆,不需session,直接登陆
	 * @param siteId
	 * @param siteUserId
	 * @param partnerToken
	 * @param partnerTokenSecret
	 * @param handler
	 */
	public static void loginByPartner(Long sn, Long siteId, String siteUserId, String partnerToken, String partnerTokenSecret, Date tokenExpires, String phoneNum, String password, String verifyCode,  QnServiceHandler<MoUser> handler){
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		// The sn is checked only for null here, so an sn of 0 is sent as "0". A null siteId makes
		// the toString call throw.
		if(sn!=null) params.put("sn", sn.toString());
		params.put("siteId", siteId.toString());
		params.put("siteUserId", siteUserId);
		params.put("partnerToken", partnerToken);
		params.put("partnerTokenSecret", partnerTokenSecret);
		// The expiry goes out as epoch milliseconds from Date.getTime; when it is null, the
		// parameter is omitted.
		if(tokenExpires!=null) params.put("tokenExpires", Long.toString(tokenExpires.getTime()));
		putDeviceAppParams(params);
		params.put("onlineStatus", SettingService.getStringSetting(SettingItem.USER_ONLINE_STATUS));
		if(SettingService.getBooleanSetting(SettingItem.HAS_ONCE_LOGIN)){
			params.put("sockpuppet", "1");
		}
		if(StringUtils.stringIsNotEmpty(phoneNum)) params.put("phoneNum", phoneNum);
		if(StringUtils.stringIsNotEmpty(password)) params.put("newPassword", password);
		if(StringUtils.stringIsNotEmpty(verifyCode)) params.put("verifyCode", verifyCode);
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_LOGINFMPTN", params, handler);
	}
	
	/**
	 * 使用token重新登陆
	 * @param handler
	 */
	public static void relogin(boolean forceUser, QnServiceHandler<MoUser> handler){
		// Authenticates with the stored USER_TOKEN instead of credentials. forceUserMode is added
		// only when forceUser is true, while notOfflineLimit is always sent as "1".
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		params.put("token", SettingService.getStringSetting(SettingItem.USER_TOKEN));
		params.put("onlineStatus", SettingService.getStringSetting(SettingItem.USER_ONLINE_STATUS));
		params.put("notOfflineLimit", "1");
		if(forceUser){
			params.put("forceUserMode", "1");
		}
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_RELOG", params, handler);
	}
	
	/**
	 * 获取token
	 * @param handler
	 */
	public static void refreshTokenAndLogin(Byte loginMode, QnServiceHandler<MoUser> handler){
		// loginMode must be non-null, because its toString call throws otherwise. Besides the
		// token and online status, the request carries the stored APP_SETTING_SIGN.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		params.put("token", SettingService.getStringSetting(SettingItem.USER_TOKEN));
		params.put("onlineStatus", SettingService.getStringSetting(SettingItem.USER_ONLINE_STATUS));
		params.put("appSettingSign", SettingService.getStringSetting(SettingItem.APP_SETTING_SIGN));
		params.put("loginMode", loginMode.toString());
		params.put("notOfflineLimit", "1");
		httpClient.postJsonRequestWithOmitUl(serviceUrl + "MOUS_RTAL", params, handler);
	}

	/**
	 * 改变在线状态(隐身,在线)
	 * @param onlineStatus
	 * @param handler
	 */
	public static void changeOnlineStatus(Byte onlineStatus, QnServiceHandler<MoUser> handler){
		// onlineStatus must be non-null, for the same toString reason. The request posts through
		// postJsonRequestWithOmitAll rather than the OmitUl variant used by the login calls.
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", SettingService.getStringSetting(SettingItem.USER_TOKEN));
		params.put("onlineStatus", onlineStatus.toString());
		putDeviceAppParams(params);
		params.put("notOfflineLimit", "1");
		httpClient.postJsonRequestWithOmitAll(serviceUrl + "MOUS_CUOS", params, handler);
	}
	
	/**
	 * 成功登陆
	 * @param user
	 * @param newUser
	 */
	public static void initLoginUser(MoUser user, boolean newUser){
		//提取setting层的user信息
		if(newUser){
			// Only a fresh login saves the user and remembers its id and token. A reload from the
			// database (newUser false) skips this, so those settings keep their stored values.
			user.save();
			SettingService.setLongSetting(SettingItem.LAST_USER_ID, user.getId());
			SettingService.setStringSetting(SettingItem.USER_TOKEN, user.token);
		}
		currentUser = user;
		//friendIdsSet, idolsIdsSet
		friendIdsSet.clear();
		idolsIdsSet.clear();
		// The id lists are comma-separated, so "12,34" yields {12, 34}. String.split drops
		// trailing empty pieces, so "12,34," also works. An empty piece in the middle, such as
		// "12,,34", reaches Long.valueOf as "" and throws NumberFormatException.
		if(currentUser.friendIds != null && !currentUser.friendIds.equals("")){
			String[] friendIds = currentUser.friendIds.split(",");
			for(String friendId : friendIds){
				friendIdsSet.add(Long.valueOf(friendId));
			}
		}
		if(currentUser.idolIds != null && !currentUser.idolIds.equals("")){
			String[] idolIds = currentUser.idolIds.split(",");
			for(String idolId : idolIds){
				idolsIdsSet.add(Long.valueOf(idolId));
			}
		}
		//清洗实效的token
		if(currentUser.moUserPassportList!=null && currentUser.moUserPassportList.size()!=0){
			Iterator<MoUserPassport> iter = currentUser.moUserPassportList.iterator();
			while(iter.hasNext()){
				MoUserPassport passport = iter.next();
				if(passport.tokenExpires==null) continue; //主站
				//过期时间早于2000年的视为无效值, 不做清洗
				if(passport.tokenExpires.getTime() < System.currentTimeMillis() && passport.tokenExpires.getTime() > 946656000000L){
					iter.remove();
					currentUser.moUserPassportList.remove(passport);
				}
			}
		}
		//用户设置
		QnApplication.appContext.applySettings(currentUser.moUserSettingList, false);
		SettingService.setBooleanSetting(SettingItem.LAST_LOGIN_OUT, false);
		SettingService.setBooleanSetting(SettingItem.HAS_ONCE_LOGIN, true);
		QnApplication.appContext.onUserLogin();
	}
	
	/**
	 * 获取用户某个setting值,不存在则取缺省值
	 * @param settingCode
	 * @return
	 */
	public static String getUserSetting(String settingCode){
		// Falls back to the setting's default when there is no user or no setting list, and also
		// when no entry matches the code. If several entries share a code, the first one in list
		// order wins.
		if(currentUser==null || currentUser.moUserSettingList==null || currentUser.moUserSettingList.size()==0) {
			return MoUserSettingService.Setting.getSettingByCode(settingCode).getDefaultValue();
		}
		for(MoUserSetting setting : currentUser.moUserSettingList){
			if(setting.code.equals(settingCode)) return setting.value;
		}
		return MoUserSettingService.Setting.getSettingByCode(settingCode).getDefaultValue();
	}
	
	/**
	 * 判断是否是偶像
	 * @param userId
	 * @return
	 */
	public static boolean isMyIdol(Long userId){
		// The answer reflects only the ids parsed at the last initLoginUser. The set is not
		// refreshed when the relationship changes on the server.
		return idolsIdsSet.contains(userId);
	}
	
	/**
	 * 判断是否是朋友
	 * @param userId
	 * @return
	 */
	public static boolean isMyFriend(Long userId){
		return friendIdsSet.contains(userId);
	}
	/**
	 * 判断是否是我的联系人
	 * @param userId
	 * @return
	 */
	public static boolean isMyContacts(Long userId){
		return false;
	}
	
	/**
	 * 判断用户群体中是否有我的朋友
	 * @param mos
	 * @return
	 */
	public static boolean hasMyFriend(List<MoUser> mos){
		// A null or empty list gives false; otherwise the loop stops at the first user found in
		// friendIdsSet.
		if(mos==null || mos.size()==0) return false;
		for(MoUser mo : mos){
			if(isMyFriend(mo.getId())) return true;
		}
		return false;
	}
	
	/**
 	 * 获取用户信息
	 * @param userId
	 * @param handler
	 */
	public static void getUserInfo(Long userId, QnServiceHandler<MoUser> handler){
		//服务器请求
		RequestParams params = new RequestParams();
		// userId must be non-null, since toString is called on it. This overload and the next one
		// post to the same MOUS_GUI endpoint.
		params.put("userId", userId.toString() );
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_GUI", params, handler);
	}

	public static void getUserInfo(Long userId, boolean includeAlbum, QnServiceHandler<MoUser> handler){
		//服务器请求
		RequestParams params = new RequestParams();
		params.put("userId", userId.toString() );
		// The album flag is sent only when requested; otherwise the request is identical to the
		// one-argument form.
		if (includeAlbum) params.put("includeAlbum", "1");
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_GUI", params, handler);
	}
	
	/**
	 * 获取附近用户列表
	 * @param start
	 * @param limit
	 * @param lon
	 * @param lat
	 * @param handler
	 */
	public static void getNearUserList(int start, int limit, double lon, double lat, QnServiceHandler<MoUser> handler){
		// The coordinates are formatted with String.valueOf, so 121.47 becomes "121.47". start and
		// limit page the results on the server.
		RequestParams params = new RequestParams();
		params.put("start", Integer.toString(start));
		params.put("limit", Integer.toString(limit));
		params.put("lon", String.valueOf(lon));
		params.put("lat", String.valueOf(lat));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUG_NUL", params, handler);
	}
	/**
	 * 上传用户头像
	 * @param bitmap
	 * @param handler
	 */
	public static void uploadUserFace(Bitmap bitmap, QnServiceHandler<MoUser> handler){
		// The bitmap is encoded as JPEG at quality 80 entirely in memory, then wrapped in a stream
		// and uploaded as the "face" part.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        
        RequestParams params = new RequestParams();
        ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());  
        params.put("face", is);
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_ULF", params, handler);
	}
	/**
	 * 更新用户个人简介
	 * @param description
	 * @param handler
	 */
	public static void updateUserDescription(String description, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
        params.put("description", description);
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_UDES", params, handler);
	}
	
	/**
	 * getFreeSn, findSn and getSysUserLoginToken each send only the device and app parameters, so
	 * the three differ only in endpoint.
	 */
	public static void getFreeSn(QnServiceHandler<MoUser> handler){
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		
		httpClient.postJsonRequestWithOmitAll(serviceUrl + "MOUS_GFSN", params, handler);
	}
	
	public static void findSn(QnServiceHandler<MoUser> handler){
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		
		httpClient.postJsonRequestWithOmitAll(serviceUrl + "MOUS_FDSN", params, handler);
	}
	
	public static void getSysUserLoginToken(QnServiceHandler<MoUser> handler){
		QnHttpClient httpClient = getHttpClient();
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		
		httpClient.postJsonRequestWithOmitAll(serviceUrl + "MBSU_GSULT", params, handler);
	}
	
	/**
	 * 更新用户心情
	 * @param mood
	 * @param handler
	 */
	public static void updateUserMood(String mood, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
        params.put("mood", mood);
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_UDMD", params, handler);
	}

	/**
	 * 获取朋友列表
	 * @param start
	 * @param limit
	 * @param userInfoSuit
	 * @param handler
	 */
	public static void getFriendList(int start, int limit, Integer userInfoSuit, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		// currentUser is dereferenced without a null check, so this method throws unless a login
		// or getCurrentUser has already set the user. getFansList and getIdolList have the same
		// precondition.
		params.put("userId", Long.toString(currentUser.getId()) );
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		// userInfoSuit is sent only when non-null, and the shorter overload passes null.
		if(userInfoSuit!=null) params.put("userInfoSuit", userInfoSuit.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOFL_FRIEND_L", params, handler);
	}
	
	/**
	 * 获取朋友列表
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getFriendList(int start, int limit, QnServiceHandler<MoUser> handler){
		// Delegates with userInfoSuit null, so no userInfoSuit parameter is sent.
		getFriendList(start, limit, null, handler);
	}
		
	/**
	 * 获取粉丝列表
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getFansList(int start, int limit, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		// Like getFriendList, this reads the id from currentUser directly.
		params.put("userId", Long.toString(currentUser.getId()) );
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOFL_FANS_L", params, handler);
	}
	
	/**
	 * 获取偶像列表
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getIdolList(int start, int limit, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		// Same precondition: currentUser must already be set.
		params.put("userId", Long.toString(currentUser.getId()) );
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOFL_IDOL_L", params, handler);
	}
	
	/**
	 * 获取设备信息
	 * @return
	 */
	public static RequestParams getDeviceInfoParams(boolean isFirstLogin){
		// Always contains the device and app parameters. Hardware details are added only when
		// isFirstLogin is true.
		RequestParams params = new RequestParams();
		putDeviceAppParams(params);
		if(isFirstLogin){
			String cpuInfo[] = PhoneUtils.getCpuInfo();
			params.put("cpuType", cpuInfo[0]);
			params.put("cpuRate", cpuInfo[1]);
			float[] displayInfo = PhoneUtils.getDpiDisplayMetrics(QnApplication.appContext);
			params.put("dpiX", Float.toString(displayInfo[0]));
			params.put("dpiY", Float.toString(displayInfo[1]));
			params.put("density", Float.toString(displayInfo[2]));
			int[] pixInfo = PhoneUtils.getPixDisplayMetrics(QnApplication.appContext);
			params.put("pixelX", Integer.toString(pixInfo[0]));
			params.put("pixelY", Integer.toString(pixInfo[1]));
			String[] versionInfo = PhoneUtils.getVersionInfo();
			params.put("deviceName", versionInfo[2]);
			params.put("systemVer", versionInfo[1]);
			params.put("manufacturer", versionInfo[4]);
			// Integer division truncates; for example, 3000000000 / 1048576 gives 2861.
			long memTotal = PhoneUtils.getTotalMemory() / 1048576;
			params.put("memTotal", Long.toString(memTotal));
			// Each sensor sets bit (type - 1) of the mask, so sensors of types 1 and 4 give 1 | 8
			// = 9. Two sensors of the same type set the same bit once.
			int sensorCode = 0x0;
			SensorManager sensorManager = (SensorManager) QnApplication.appContext.getSystemService(Context.SENSOR_SERVICE);  
	        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);  
	        for(Sensor sensor : sensors){  
	        	sensorCode |= (0x1 << (sensor.getType() - 1));
	        }
	        params.put("sensor", Integer.toString(sensorCode));
		}
		return params;
	}

	
	/**
	 * 注销当前用户
	 * 1. 清空用户列表
	 * 2. 清空登陆id
	 * 3. 通知服务器登出
	 */
	public static void logout(){
		// onUserLogout runs before any state is cleared, so listeners can still read the departing
		// user.
		QnApplication.appContext.onUserLogout();
		//清除最后一次登陆的id和token
		long lastUserId = SettingService.getLongSetting(SettingItem.LAST_USER_ID);
		SettingService.setLongSetting(SettingItem.LAST_USER_ID, 0);
		SettingService.setStringSetting(SettingItem.USER_TOKEN, "");
		//清空内存缓存
		MoUserService.currentUser = null;
		//清除好友集合
		friendIdsSet = new HashSet<Long>();
		idolsIdsSet = new HashSet<Long>();
		//最后更新时间归零
		lastFriendsUpdateTime = 0;
		lastIdolsUpdateTime = 0;
		lastFansUpdateTime = 0;
		//表示注销
		SettingService.setBooleanSetting(SettingItem.LAST_LOGIN_OUT, true);
		//删除本地数据
		if(lastUserId != 0){
			MoUser.delete(MoUser.class, lastUserId);
		}
		//通知服务器登出
		RequestParams params = new RequestParams();

		// The push token is sent only when one is stored and non-empty, so the server can drop
		// that device's registration. Both deviceType and pushPlatform carry "1".
		String pushDeviceToken = SettingService.getStringSetting(SettingItem.PUSH_DEVICE_TOKEN);
		if(pushDeviceToken!=null && !pushDeviceToken.equals("")){
			params.put("pushDeviceToken", pushDeviceToken);
			params.put("deviceType", Byte.toString(DEVICE_PUSH_PLATFORM_UMENG));
			params.put("pushPlatform", Byte.toString(DEVICE_PUSH_PLATFORM_UMENG));
		}
        // The reply is ignored. Local logout has already completed, whether or not the server call
        // succeeds.
        getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUS_LOGOUT", params, new QnServiceHandler<MoUser>(){
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {}
        });
	}
	
	/**
	 * 获取我的详细信息
	 * @param handler
	 */
	public static void getMyProfile(QnServiceHandler<MoUser> handler){
		// The request carries no parameters, so the server identifies the user from the session
		// alone.
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUI_GMP", null, handler);
	}
	
	/**
	 * 更新我的个人资料字段
	 * @param field
	 * @param value
	 * @param handler
	 */
	public static void updateMyProfile(String field, String value, QnServiceHandler<MoUser> handler){
		// The caller picks the parameter name; changePassword and updateMyMemberProfile post other
		// keys to the same MOUI_UMP endpoint.
		RequestParams params = new RequestParams();
		params.put(field, value);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_UMP", params, handler);
	}

	/**
	 * 修改密码
	 * @param oriPassword
	 * @param password
	 * @param handler
	 */
	public static void changePassword(String oriPassword, String password, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		// The old password is left out when it is empty, while the new password is always sent.
		if(StringUtils.stringIsNotEmpty(oriPassword)) params.put("oriPassword", oriPassword);
		params.put("password", password);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_UMP", params, handler);
	}
	
	/**
	 * 更新教育信息
	 * @param id
	 * @param name
	 * @param type
	 * @param handler
	 */
	public static void updateEducationInfo(long id, String name, int type, QnServiceHandler<MoUserEducation> handler){
		RequestParams params = new RequestParams();
		// An id of 0 leaves the id out of the request; type is sent as decimal text.
		if(id!=0) params.put("id", id+"");
		params.put("type", type+"");
		params.put("name", name);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_UEI", params, handler);
	}
	
	/**
	 * @param userId
	 * @param handler
	 */
	public static void getOthresProfile(Long userId, QnServiceHandler<MoUser> handler){
		// Posts to MOUI_GOP, unlike getUserInfo, which uses MOUS_GUI for the same userId input.
		RequestParams params = new RequestParams();
		params.put("userId", userId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_GOP", params, handler);
	}
	/**
	 * 更新关注信息
	 * @param userId
	 * @param field
	 * @param value
	 * @param handler
	 */
	public static void updateOthersInfo(Long userId, String field, String value, QnServiceHandler<MoFollow> handler){
		// The userId names the other user, and field and value form one caller-chosen key and
		// value pair.
		RequestParams params = new RequestParams();
		params.put("userId", userId.toString());
		params.put(field, value);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_UDOI", params, handler);
	}
	
	/**
	 * 添加或移除喜欢的状态分类
	 */
	public static void changeLikeStatusCategories(Long userId, String categoryIds, boolean isAdd, QnServiceHandler<MoStatusCategory> handler){
		// The user id and the category ids are each optional. isAdd is sent as "1" only when true
		// and is left out otherwise.
		RequestParams params = new RequestParams();
		if(userId!=null){
			params.put("id", userId.toString());
		}
		if(categoryIds!=null && !categoryIds.equals("")){
			params.put("ids", categoryIds);
		}
		if(isAdd) params.put("isAdd", "1");
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_CLSC", params, handler);
	}
	
	/**
	 * 更新职业信息
	 */
	public static void updateCarrierInfo(long id, String field, String value, QnServiceHandler<MoUserCareer> handler){
		// As in updateEducationInfo, an id of 0 omits the id, while the field and value pair is
		// always sent.
		RequestParams params = new RequestParams();
		if(id!=0) params.put("id", id+"");
		params.put(field, value);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOSE_UCI", params, handler);
	}
	
	/**
	 * 按关键字搜索用户
	 * @param keyWord
	 * @param handler
	 */
	public static void searchUserByKeyword(String keyWord, int start, int limit, QnServiceHandler<MoUser> handler) {
		// searchUserByKeyword and searchUserList send identical parameters and differ only in
		// endpoint, MOUI_SUBK versus MOUS_SUL.
		RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUI_SUBK", params, handler);
	}
	
	/**
	 * 按关键字搜索用户列表
	 * @param keyWord
	 * @param handler
	 */
	public static void searchUserList(String keyWord, int start, int limit, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_SUL", params, handler);
	}
	
	/**
	 * 查询获得推荐用户
	 * @param handler
	 */
	public static void  getRecommendUserList(QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUS_GRUL", params, handler);
	}
	
	/**
	 * 更新个人用户信息
	 * 姓名,出生年月,电话号码
	 */
	public static void  updateMyMemberProfile(String name, String birthday, String mobile, QnServiceHandler<MoUser> handler){
		// Null or empty values are skipped, so if all three are empty the post to MOUI_UMP has no
		// parameters.
		RequestParams params = new RequestParams();
		if(name != null && !name.equals(""))
			params.put("name", name);
		if(birthday != null && !birthday.equals(""))
			params.put("birthday", birthday);
		if(mobile != null && !mobile.equals(""))
			params.put("mobile", mobile);
		
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUI_UMP", params, handler);
	}	
	/**
	 * 更新用户推送设备信息（device, platform, token）
	 * @param deviceTolen 要更新的设备token
	 * @param lastDeviceTolen 原来废弃的设备token
	 */
	public static void updateUserPushDeviceInfo(String deviceTolen, String lastDeviceTolen, QnServiceHandler<MoUser> handler){
		// The previous token is included only when it is non-empty. Both deviceType and
		// pushPlatform carry DEVICE_PUSH_PLATFORM_UMENG as "1".
		RequestParams params = new RequestParams();
		params.put("deviceType", Byte.toString(DEVICE_PUSH_PLATFORM_UMENG));
		params.put("pushPlatform", Byte.toString(DEVICE_PUSH_PLATFORM_UMENG));
		params.put("pushDeviceToken", deviceTolen);
		if(lastDeviceTolen != null && !lastDeviceTolen.equals("")){
			params.put("lastDeviceToken", lastDeviceTolen);
		}
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOPU_UUPDI", params, handler);
	}
	
	/**
	 * 更新用户当前头像
	 * @param url：头像链接
	 */
	public static void updateFace(String url, QnServiceHandler<MoUser> handler){
		// Sends an image URL under imgUrl; uploadUserFace instead uploads the JPEG bytes to a
		// different endpoint.
		RequestParams params = new RequestParams();
		params.put("imgUrl", url);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUS_UDF", params, handler);
	}
	
	/**
	 * 忘记密码时,重新设置密码
	 * @param phoneNum
	 * @param password
	 * @param verifyCode
	 * @param handler
	 */
	public static void findPassword(String phoneNum, String password, String verifyCode, QnServiceHandler<MoUser> handler){
		// All three values are sent as given, with no empty checks, unlike register.
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("password", password);
		params.put("verifyCode", verifyCode);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUS_FDPW", params, handler);
	}
	
	/**
	 * 修改绑定手机号
	 * @param phoneNum
	 * @param verifyCode
	 * @param handler
	 */
	public static void updatePhoneNum(String phoneNum, String verifyCode, QnServiceHandler<MoUser> handler){
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("verifyCode", verifyCode);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOUS_UDPN", params, handler);
	}

	/**
	 * 获取在线状态
	 * @return
	 */
	public static byte getOnlineStatus(){
		return USER_ONLINE_STATUS_ONLINE;
	}

	
	/**
	 * The twenty moods form five groups of four consecutive constants, and each group shares one
	 * color value.
	 */
	public static enum Mood{
		mood1("得意", 0xFF50D24F), 
		mood2("害羞", 0xFF50D24F), 
		mood3("乐", 0xFF50D24F), 
		mood4("爽", 0xFF50D24F), 
		mood5("糗", 0xFF01BABA), 
		mood6("惊讶", 0xFF01BABA), 
		mood7("囧", 0xFF01BABA), 
		mood8("倒", 0xFF01BABA), 
		mood9("郁闷", 0xFF714A4A), 
		mood10("吐血", 0xFF714A4A), 
		mood11("晕", 0xFF714A4A), 
		mood12("悲", 0xFF714A4A), 
		mood13("生气", 0xFFFD0280), 
		mood14("怒", 0xFFFD0280), 
		mood15("沮丧", 0xFFFD0280), 
		mood16("抓狂", 0xFFFD0280), 
		mood17("委屈", 0xFF6018CD), 
		mood18("槑", 0xFF6018CD), 
		mood19("无语", 0xFF6018CD), 
		mood20("汗", 0xFF6018CD);
		
		
		private String name;
		private Integer color;
		
		private Mood(String name, Integer color) {
			this.name = name;
			this.color = color;
		}
		
		/**
		 * Searches the constants in declaration order for an exact name match. It returns null
		 * when nothing matches, including when name is null.
		 */
		public static Mood getByName(String name) {
			for(Mood mood : values()) {
				if(mood.getName().equals(name)) {
					return mood;
				}
			}
			
			return null;
		}
		
		public String getName() {
			return name;
		}
		
		public Integer getColor() {
			return color;
		}
	}
}
