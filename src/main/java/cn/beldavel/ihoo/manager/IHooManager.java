/*
 * Builds share links for the quan, member and coupon pages with ids written in hex plus tracking
 * parameters, starts IHooService, and keeps local data for the default unit and for saved login
 * accounts. The three link builders each open the query with a first parameter and then call
 * addTrackInfoToSb, which appends its parameters with '&'. Default unit data goes to
 * SettingService and, when asked, to the file beldavel/quan/defaultUnitInfo.json through
 * SystemUtils, which readDefaultUnitInfo reads back. Saved accounts form one JSON object keyed by
 * user sn. It is cached in SettingService and mirrored to an AES-encrypted file, and
 * saveCurrentUserToLocalAccount feeds saveLocalAccount from the logged-in user.
 */
package cn.beldavel.ihoo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.service.IHooService;
import cn.beldavel.ihquan.entity.MqClerk;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and static methods, so it keeps no instance state; lasting state
 * lives in SettingService and in the files it writes.
 */
public class IHooManager {

	public static final String PROMO_CODE_HOT_GIRL = "hg";
	
	public static final String PROMO_TRACK_FROM_UNIT_HOME = "unit_home";
	public static final String PROMO_TRACK_FROM_UNIT_QRCODE = "unit_qrcode";
	public static final String PROMO_TRACK_FROM_UNIT_PROFILE = "unit_profile";
	public static final String PROMO_TRACK_FROM_USER_HOME = "user_home";
	public static final String PROMO_TRACK_FROM_USER_CARD = "user_card";
	public static final String PROMO_TRACK_FROM_MEMBER_SHARE = "member_share";
	public static final String PROMO_TRACK_FROM_COUPON_SHARE = "coupon_share";
	public static final String PROMO_TRACK_FROM_COUPON_GET = "coupon_get";
	public static final String PROMO_TRACK_FROM_COUPON_SHOW = "coupon_show";
	public static final String PROMO_TRACK_FROM_COUPON_SAVE = "coupon_save";
	public static final String PROMO_TRACK_FROM_COUPON_APP = "coupon_app";
	
	public static final String PROMO_TRACK_FROM_TOPIC_SHARE = "topic_share";
	public static final String PROMO_TRACK_FROM_STATUS_SHARE = "status_share";
	public static final String PROMO_TRACK_FROM_GOODS_SHARE = "goods_share";
	public static final String PROMO_TRACK_FROM_INTRO_SHARE = "intro_share";
	public static final String PROMO_TRACK_FROM_PHOTO_SHARE = "photo_share";
	public static final String PROMO_TRACK_FROM_ORDER_SHARE = "order_share";
	public static final String PROMO_TRACK_FROM_PROMO_SHARE = "promo_share";
	public static final String PROMO_TRACK_FROM_SPREAD_SHOW = "spread_show";
	public static final String PROMO_TRACK_FROM_SPREAD_SAVE = "spread_save";
	public static final String PROMO_TRACK_FROM_SPREAD_APP = "spread_app";
	public static final String PROMO_TRACK_FROM_INNER_PROMO = "inner_promo";
	public static final String PROMO_TRACK_FROM_SPREAD_REG = "spread_reg";
	
	public static final String PROMO_TRACK_APPLY_JOIN_UNIT = "apply_join_unit";
	public static final String PROMO_TRACK_FROM_CLERK_CARD = "clerk_card";
	public static final String PROMO_TRACK_FROM_CLERK_ASSIGN = "clerk_assign";
	public static final String PROMO_TRACK_FROM_MEMBER_PREVIEW = "member_preview";
	
	
	
	public static final String TARGET_ITEM_UNIT = "ut";
	public static final String TARGET_ITEM_MAIN_UNIT = "mu";
	public static final String TARGET_ITEM_SLAVE_UNIT = "su";
	public static final String TARGET_ITEM_ALL_TEAM = "at";
	public static final String TARGET_ITEM_CLERK = "cl";
	public static final String TARGET_ITEM_MEMBER = "mb";
	public static final String TARGET_ITEM_STATUS = "st";
	public static final String TARGET_ITEM_STATUS_LIST = "sl";
	public static final String TARGET_ITEM_PROMO = "pm";
	public static final String TARGET_ITEM_FORUM_PROMO = "fm";
	public static final String TARGET_ITEM_TOPIC_PROMO = "tm";
	public static final String TARGET_ITEM_PROMO_LIST = "pl";
	public static final String TARGET_ITEM_INTRO_ITEM = "it";
	public static final String TARGET_ITEM_INTRO_CONTENT = "ic";
	public static final String TARGET_ITEM_FORUM = "fr";
	public static final String TARGET_ITEM_TOPIC = "tp";
	public static final String TARGET_ITEM_ALBUM = "ab";
	public static final String TARGET_ITEM_PHOTO = "pt";
	public static final String TARGET_ITEM_COUPON = "cp";
	public static final String TARGET_ITEM_ACTIVITY = "ac";
	public static final String TARGET_ITEM_GOODS = "gd";
	
	
	public static final String BASE_URL_QUAN = "https://web.app-host.example/s/quan";
	public static final String BASE_URL_MEMBER = "https://web.app-host.example/s/member";
	public static final String BASE_URL_COUPON = "https://web.app-host.example/s/coupon";
	
	public static final int TYPE_QUAN = 1;
	public static final int TYPE_OO = 2;
	
	/**
	 * saveLocalAccount uses this same value both to decrypt the existing file and to encrypt the
	 * rewritten one, so a file written under one value cannot be read back under another.
	 */
	public static final String LOCAL_ACCOUNT_AES_SEED = "LOCAL_ACCOUNT_AES_SEED_PLACEHOLDER";				//本地登录信息种子，不可随意变动
	
	public static final Long QUANQUAN_ASSISTANT_USER_ID = 1L;
	
	
	/**
	 * When there is no current clerk, unit and clerk are passed as null, so the utid and cid
	 * parameters are left out of the link.
	 */
	public static String getQuanUrlByCurrentUser(Byte dataType, Byte sourceType, String fromType, String introContent, Long introItemId){
		MqClerk clerk = MoUserService.getCurrentClerk();
		
		return getQuanUrl(
				clerk==null ? null : clerk.unitId, 
				clerk==null ? null : clerk.getId(), 
				MoUserService.getCurrentUserId(), 
				dataType, 
				sourceType, 
				fromType, 
				introContent, 
				introItemId);
		
	}
	
	
	
	/**
	 * Example: unitId 16, clerkId null, userId 255, dataType 3, sourceTye 1, fromType "user_card"
	 * gives the base URL followed by ?uid=ff&utid=10&dt=3&s=1&f=user_card.
	 */
	public static String getQuanUrl(Long unitId, Long clerkId, Long userId, Byte dataType, Byte sourceTye, String fromType, String introContent, Long introItemId){
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_QUAN);
		
		// The first parameter is always written, either uid or the nouid=1 marker, so the query
		// starts with '?' and every later parameter, including the tracking ones, can begin with
		// '&'.
		if(userId!=null){
			sb.append("?uid=");
			// Ids are sent as lowercase hex without a prefix, so 255 becomes "ff" and 4096 becomes
			// "1000".
			sb.append(Long.toHexString(userId));
		}
		else{
			sb.append("?nouid=1");
		}
		
		if(unitId != null){
			sb.append("&utid=");
			sb.append(Long.toHexString(unitId));
		}
		
		if(clerkId != null){
			sb.append("&cid=");
			sb.append(Long.toHexString(clerkId));
		}
		
		if(dataType != null){
			sb.append("&dt=");
			// The Byte is appended in decimal, not hex, unlike the ids above.
			sb.append(dataType);
		}
		
		// An introContent that is null or empty adds nothing to the link.
		if(StringUtils.stringIsNotEmpty(introContent)){
			sb.append("&ic=").append(introContent);
		}
		
		if (introItemId!=null) {
			sb.append("&ii=").append(Long.toHexString(introItemId));
		}
		
		addTrackInfoToSb(sb, sourceTye, fromType);
		
		return sb.toString();
	}
	
	/**
	 * userId is unboxed by Long.toHexString with no null check, so a null userId throws
	 * NullPointerException; every other id may be null and is then left out.
	 */
	public static String getMemberUrl(Long unitId, Long vipTypeId, Long vipId, Long clerkId, Long userId, Byte dataType, Byte sourceTye, String fromType){
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_MEMBER);
		
		sb.append("?uid=");
		sb.append(Long.toHexString(userId));
		
		if(unitId != null){
			sb.append("&utid=");
			sb.append(Long.toHexString(unitId));
		}
		
		if(vipTypeId != null){
			sb.append("&mtid=");
			sb.append(Long.toHexString(vipTypeId));
		}
		
		if(vipId != null){
			sb.append("&mid=");
			sb.append(Long.toHexString(vipId));
		}
		
		if(clerkId != null){
			sb.append("&cid=");
			sb.append(Long.toHexString(clerkId));
		}
		
		if(dataType != null){
			sb.append("&dt=");
			sb.append(dataType);
		}
		
		addTrackInfoToSb(sb, sourceTye, fromType);
		
		return sb.toString();
	}
	
	/**
	 * Like getMemberUrl, a null userId throws NullPointerException here, while the unit, coupon
	 * type, coupon and clerk ids are optional.
	 */
	public static String getCouponUrl(Long unitId, Long couponTypeId, Long couponId, Long clerkId, Long userId, Byte dataType, Byte sourceTye, String fromType){
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_COUPON);
		
		sb.append("?uid=");
		sb.append(Long.toHexString(userId));
		
		if(unitId != null){
			sb.append("&utid=");
			sb.append(Long.toHexString(unitId));
		}
		
		if(couponTypeId != null){
			sb.append("&ctid=");
			sb.append(Long.toHexString(couponTypeId));
		}
		
		if(couponId != null){
			sb.append("&cpid=");
			sb.append(Long.toHexString(couponId));
		}
		
		if(clerkId != null){
			sb.append("&cid=");
			sb.append(Long.toHexString(clerkId));
		}
		
		if(dataType != null){
			sb.append("&dt=");
			sb.append(dataType);
		}
		
		addTrackInfoToSb(sb, sourceTye, fromType);
		
		return sb.toString();
	}
	
	/**
	 * Callers must already have written the '?' parameter, since both values are added with '&'; a
	 * null srcType or an empty fromType leaves its parameter out.
	 */
	private static void addTrackInfoToSb(StringBuffer sb, Byte srcType, String fromType){
		if(srcType !=null){
			sb.append("&s=");
			sb.append(srcType);
		}
		
		if(StringUtils.stringIsNotEmpty(fromType)){
			sb.append("&f=");
			sb.append(fromType);
		}
	}
	
	
	
	/**
	 * The start type is passed as a byte extra under the key "startType". FLAG_ACTIVITY_NEW_TASK
	 * is added only when the caller asks for it.
	 */
	public static void startService(Context context, byte startType, boolean newTask){
		Intent serviceInetent = new Intent(context, IHooService.class);
		serviceInetent.putExtra("startType", startType);
		if(newTask){
			serviceInetent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startService(serviceInetent);
	}
	
	/**
	 * Returns null when the file is missing or empty, or when its text is not valid JSON; the
	 * parse error is logged, not thrown.
	 */
	public static JSONObject readDefaultUnitInfo(Context context){
		String defaultUnitStr = SystemUtils.readStringForSd("beldavel/quan/defaultUnitInfo.json");
		if(StringUtils.stringIsNotEmpty(defaultUnitStr)){
			try {
				return new JSONObject(defaultUnitStr);
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return null;
	}
	
	/**
	 * Records the modification time of the installed APK file and the current version code, which
	 * together give a point of reference for a later reinstall or upgrade.
	 */
	public static void resetReinstallInfo(Context context){
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// sourceDir is the path of the installed APK, so its lastModified time changes when a
			// new package is installed.
			File zipFile = new File(pi.applicationInfo.sourceDir);
			long apkLastModifyTime = zipFile.lastModified();
			int  currentVersion = SettingService.getAppVersionCode(context);
			
			SettingService.setLongSetting(IHooSettingItem.APP_LAST_INSTALL_TIME, apkLastModifyTime);
			SettingService.setIntegerSetting(IHooSettingItem.APP_LAST_INSTALL_VERSION, currentVersion);
			
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public static void saveDefaultUnitInfo(Context context, Long unitId, String unitName){
		JSONObject unitInfo;
		try {
			unitInfo = new JSONObject();
			// With org.json, putting a null value removes the key, so a null unitId or unitName is
			// simply absent from the saved object.
			unitInfo.put("unitId", unitId);
			unitInfo.put("unitName", unitName);
			saveDefaultUnitInfo(context, unitInfo);
		} catch (JSONException e) {
			Log.e(e);
		}
	}
	
	public static void saveDefaultUnitInfo(Context context, JSONObject unitInfo){
		// Overwrites the whole file with the given object's text.
		SystemUtils.saveStringToSd("beldavel/quan/defaultUnitInfo.json", unitInfo.toString());
	}
	
	public static void changeDefaultUnit(Context context, Long unitId, String unitName, boolean saveDefault){
		// On first run, the install info is recorded before the flag is cleared, so this happens
		// only once unless the flag is set again.
		if(SettingService.getBooleanSetting(IHooSettingItem.INDEX_FIRST_RUN)){
			//第一次运行，记录apk安装时间与app版本
			resetReinstallInfo(context);
			SettingService.setBooleanSetting(IHooSettingItem.INDEX_FIRST_RUN, false);
		}
		
		// The settings are always updated; the file copy is written only when saveDefault is true,
		// so readDefaultUnitInfo may return an older unit.
		SettingService.setLongSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_ID, unitId);
		SettingService.setStringSetting(IHooSettingItem.INDEX_DEFAULT_UNIT_NAME, unitName);
		
		if(saveDefault){
			saveDefaultUnitInfo(context, unitId, unitName);
		}
	}

	
	/**
	 * 保存本地多账号登录信息
	 * @param user
	 * @param password
	 * @param unitName
	 * @param currentDate
	 */
	public static void saveLocalAccount(MoUser user, String password, String unitName, Date currentDate){
		try {
			// The cached object is read first; the encrypted file is consulted only when the cache
			// is empty.
			JSONObject accountsObj =  SettingService.getJSONObjSetting(IHooSettingItem.LOCAL_LOGIN_ACCOUNTS_JSON_OBJ);
			
			if(accountsObj.length()==0){
				//如果accountsObj长度为0，可能是第一次读取，缓存还没有数据，从本地sd卡读取localAccountInfo.json文件，并解密
				String localAccountInfoStr = SystemUtils.readStringForSd("beldavel/quan/localAccountInfo.json");
				if(StringUtils.stringIsNotEmpty(localAccountInfoStr)){
					accountsObj = new JSONObject( CryptoUtils.AESDecrypt(LOCAL_ACCOUNT_AES_SEED, localAccountInfoStr) );
				}
			}
			
			JSONObject account;
			
			// Accounts are keyed by sn as a string, so saving the same user twice updates one
			// entry instead of adding another.
			if(accountsObj.has(user.sn.toString())){
				//如已存在该账号信息则使用原有的account
				account = accountsObj.getJSONObject(user.sn.toString());
			}
			else if(password==null || password.equals("")){
				//密码为空、并且本地之前无保存相关信息，直接返回，不需要处理
				return;
			}
			else{
				//不存在该账号信息，并且用户登录输入了密码，保存账号信息
				account = new JSONObject();
			}
			
			// Profile fields are refreshed on every save, even when no new password is given, so
			// an existing entry keeps its stored password while its name, face and gender follow
			// the user.
			account.put("sn", user.sn);
			account.put("nickName",  user.nickName);
			account.put("face", user.face);
			account.put("gender", user.gender);
			
			if (password != null && !password.equals("")) {
				//保存密码
				String md5PassWord = CryptoUtils.MD5Encode(password.trim()).toUpperCase(Locale.US).substring(4, 28);
				account.put("password", md5PassWord);
			}
			
			// A null unitName keeps whatever unit name the entry already had.
			if (unitName != null) {
				account.put("unitName",  unitName);
			}
			
			// Without a date, the current time in milliseconds is used.
			account.put("lastLoginTime", currentDate == null ? System.currentTimeMillis() : currentDate.getTime());
			
			accountsObj.put(user.sn.toString(), account);
			
			Log.i("accounts: " + accountsObj.length());
			
			// The cache is updated before encryption, so if encryption returns an empty result the
			// cache holds the new data while the file keeps the old content.
			SettingService.setJSONObjSetting(IHooSettingItem.LOCAL_LOGIN_ACCOUNTS_JSON_OBJ, accountsObj);
			
			String localAccountInfoStr = CryptoUtils.AESEncrypt(LOCAL_ACCOUNT_AES_SEED, accountsObj.toString());
			if(StringUtils.stringIsNotEmpty(localAccountInfoStr)){
				//保存账户信息到本地sd卡,加密后保存
				SystemUtils.saveStringToSd("beldavel/quan/localAccountInfo.json", localAccountInfoStr);
			}
			
		} catch (Exception e) {
			// Any failure, including a file that cannot be decrypted or parsed, is logged and ends
			// the save with nothing further written.
			Log.e(e);
		}
		
	}
	
	/**
	 * 保存当前登录用户信息
	 * @param password
	 */
	public static void saveCurrentUserToLocalAccount(String password){
		MoUser currentUser = MoUserService.getCurrentUser();
		if (currentUser==null) {
			return;
		}
		// A null noPassword counts as a normal user whose account is saved.
		if (currentUser.noPassword!=null && currentUser.noPassword) {
			//免密码登录的用户不保存账号信息
			return;
		}
		// The unit name comes from the user's clerk when there is one; passing null for the date
		// makes saveLocalAccount stamp the current time.
		saveLocalAccount(
				currentUser,
				password,
				currentUser.mqClerk==null ? null : currentUser.mqClerk.unitName,
				null);
	}
}
