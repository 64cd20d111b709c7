/*
 * Stores typed app settings as text rows in the Setting table and reads them back. Unless an item
 * is public, its key gets a per-user suffix, and a missing row falls back to the item's default
 * text. Every typed getter and setter goes through get and save, which share settingCacheMap as a
 * cache of short values once initSettingCache has created it. Other helpers read manifest metadata
 * with fixed fallbacks, package version info, and device identifiers that are read from the device
 * once and then kept as settings. App parameters are parsed from a JSON setting on first use and
 * held in a static field.
 */
package cn.beldavel.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.Setting;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SettingService extends BaseService {

    /**
     * Keyed by the user-qualified code from getSettingCodeWithUserId, not the bare item code.
     * While it is null, every read goes to the database and nothing is cached.
     */
    public static Map<String, Setting> settingCacheMap;

    /**
     * Replaces any existing map, so calling it again also drops every cached value.
     */
    public static void initSettingCache() {
        settingCacheMap = new HashMap<String, Setting>();
    }

    /**
     * Public items, or any item when no user is active, use the plain code. Otherwise the code is
     * suffixed per user: code "theme" with user 42 becomes "theme_u42", so each user gets separate
     * rows.
     */
    private static String getSettingCodeWithUserId(QnSettingItem settingItem) {
        if (settingItem.isPublicSetting()) {
            return settingItem.getCode();
        } else {
            Long curActiveUserId = MoUserService.getCurrentUserId();
            if (curActiveUserId == null) {
                return settingItem.getCode();
            } else {
                return new StringBuffer().append(settingItem.getCode()).append("_u").append(curActiveUserId).toString();
            }
        }
    }

    /**
     * Values of this many characters or more are not kept in memory, so a 2000-character value is
     * re-queried on every read.
     */
    public static final int maxCacheSize = 1024;

    /**
     * A cache hit returns the stored object itself, so callers share one instance per code. On a
     * miss the row is queried by code, and it is cached only if its value is null or shorter than
     * maxCacheSize.
     */
    private static Setting get(QnSettingItem settingItem) {
        String settingCode = getSettingCodeWithUserId(settingItem);
        if (settingCacheMap != null && settingCacheMap.containsKey(settingCode)) {
            return settingCacheMap.get(settingCode);
        }
        Setting setting = (Setting) Setting.querySingle(Setting.class, "code=?", new String[]{settingCode});
        if (setting != null && settingCacheMap != null && (setting.value == null || setting.value.length() < maxCacheSize)) {
            // setting.code equals settingCode here because the query matched on it.
            settingCacheMap.put(setting.code, setting);
        }
        return setting;
    }

    /**
     * Loads the existing row through get so an update reuses it instead of inserting a duplicate
     * code. The new value and time are then written to the database before the cache is touched.
     */
    private static Setting save(QnSettingItem settingItem, String value) {
        String settingCode = getSettingCodeWithUserId(settingItem);
        Log.i("Save Setting: " + settingCode + " - " + value);
        Setting setting = get(settingItem);
        if (setting == null) {
            setting = new Setting();
            setting.code = settingCode;
        }
        setting.value = value;
        setting.modifyTime = new Date();
        setting.save();
        if (settingCacheMap != null) {
            // Unlike get, a null value is evicted rather than cached here. A long value is evicted
            // as well, so an old short copy cannot outlive the update.
            if (setting.value != null && setting.value.length() < maxCacheSize) {
                settingCacheMap.put(setting.code, setting);
            } else {
                // remove cache for empty or big size content
                settingCacheMap.remove(setting.code);
            }
        }
        return setting;
    }

    /**
     * Only the exact text "1" means true; "0", null or any other text reads as false.
     */
    public static boolean getBooleanSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return "1".equals(settingItem.getDefaultValue());
        } else {
            return "1".equals(setting.value);
        }
    }

    /**
     * Any stored text that is not a number makes parseFloat throw. The integer, long and byte
     * getters below parse the same way.
     */
    public static float getFloatSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return Float.parseFloat(settingItem.getDefaultValue());
        } else {
            return Float.parseFloat(setting.value);
        }
    }

    /**
     * A default or stored value of "NULL" means no date. Otherwise the text is epoch milliseconds,
     * as setDateSetting writes it.
     */
    public static Date getDateSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            if (settingItem.getDefaultValue().equals("NULL")) {
                return null;
            } else {
                return new Date(Long.parseLong(settingItem.getDefaultValue()));
            }
        } else {
            if ("NULL".equals(setting.value)) {
                return null;
            }
            return new Date(Long.parseLong(setting.value));
        }
    }

    public static byte getByteSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return Byte.parseByte(settingItem.getDefaultValue());
        } else {
            return Byte.parseByte(setting.value);
        }
    }

    public static int getIntegerSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return Integer.parseInt(settingItem.getDefaultValue());
        } else {
            return Integer.parseInt(setting.value);
        }
    }

    public static long getLongSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return Long.parseLong(settingItem.getDefaultValue());
        } else {
            return Long.parseLong(setting.value);
        }
    }

    public static String getStringSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        if (setting == null) {
            return settingItem.getDefaultValue();
        } else {
            return setting.value;
        }
    }

    /**
     * The stored text is used if a row exists, else the item's default. Text that is not a JSON
     * object is logged and yields an empty object instead of failing.
     */
    public static JSONObject getJSONObjSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        JSONObject jsonObject = null;
        String value = setting == null ? settingItem.getDefaultValue() : setting.value;
        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            Log.e(e);
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Same fallback as getJSONObjSetting, but an empty JSONArray is returned when the text does
     * not parse as an array.
     */
    public static JSONArray getJSONArraySetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        JSONArray jsonArray = null;
        String value = setting == null ? settingItem.getDefaultValue() : setting.value;
        try {
            jsonArray = new JSONArray(value);
        } catch (JSONException e) {
            Log.e(e);
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Reads the comma-separated text written by setHashSetSetting. Empty text gives an empty set,
     * "a" gives {"a"}, and "a,b" is split by StringUtils into {"a","b"}.
     */
    public static Set<String> getHashSetSetting(QnSettingItem settingItem) {
        Setting setting = get(settingItem);
        String value = setting == null ? settingItem.getDefaultValue() : setting.value;
        Set<String> set = new HashSet<String>();
        if (StringUtils.stringIsEmpty(value))
            return set;
        int commaIndex = value.indexOf(",");
        if (commaIndex == -1) {
            set.add(value);
            return set;
        } else {
            return StringUtils.splitStringIntoSet(set, value, ",");
        }
    }

    public static void setDateSetting(QnSettingItem settingItem, Date date) {
        // Writes the "NULL" marker for a null date so getDateSetting can return null later.
        save(settingItem, date == null ? "NULL" : Long.toString(date.getTime()));
    }

    public static void setByteSetting(QnSettingItem settingItem, byte value) {
        save(settingItem, Byte.toString(value));
    }

    public static void setBooleanSetting(QnSettingItem settingItem, boolean value) {
        save(settingItem, value ? "1" : "0");
    }

    public static void setStringSetting(QnSettingItem settingItem, String value) {
        save(settingItem, value);
    }

    public static void setJSONArraySetting(QnSettingItem settingItem, JSONArray array) {
        // A null array is saved as "[]" so the getter parses it back as an empty array.
        save(settingItem, array == null ? "[]" : array.toString());
    }

    public static void setJSONObjSetting(QnSettingItem settingItem, JSONObject object) {
        save(settingItem, object == null ? "{}" : object.toString());
    }

    public static void setHashSetSetting(QnSettingItem settingItem, Set<String> set) {
        // A null set is saved as empty text, which getHashSetSetting turns back into an empty set.
        save(settingItem, set == null ? "" : StringUtils.join(set, ","));
    }

    public static void setIntegerSetting(QnSettingItem settingItem, int intValue) {
        save(settingItem, Integer.toString(intValue));
    }

    public static void setLongSetting(QnSettingItem settingItem, long longValue) {
        save(settingItem, Long.toString(longValue));
    };

    /**
     * Each metadata helper below reads from the application context when the argument is null, and
     * substitutes a fixed fallback when the key is absent.
     */
    public static String getDBHelperClass(Context context) {
        String dbHelperClass = SystemUtils.getMetaDataString(context == null ? QnApplication.appContext : context, "QN_DB_HELPER_CLASS");
        return dbHelperClass == null ? "" : dbHelperClass;
    }

    public static String getDBName(Context context) {
        String dbName = SystemUtils.getMetaDataString(context == null ? QnApplication.appContext : context, "QN_DB_NAME");
        return dbName == null ? "BeldavelAppDB" : dbName;
    }

    /**
     * A missing or zero version becomes 1.
     */
    public static int getDBVersion(Context context) {
        Integer dbVersion = SystemUtils.getMetaDataInteger(context == null ? QnApplication.appContext : context, "QN_DB_VERSION");
        return dbVersion == null || dbVersion == 0 ? 1 : dbVersion;
    }

    public static String getServiceUrl(Context context) {
        String serviceUrl = SystemUtils.getMetaDataString(context == null ? QnApplication.appContext : context, "QN_NT_SERVICE_URL");
        // A missing key falls back to a built-in default service address.
        return serviceUrl == null ? "https://api.ihold.mobi/service/" : serviceUrl;
    }

    public static Long getAppId(Context context) {
        Integer appId = SystemUtils.getMetaDataInteger(context == null ? QnApplication.appContext : context, "QN_APP_ID");
        // The integer metadata is widened to Long, and a missing or zero id becomes 1.
        return Long.valueOf(appId == null || appId == 0 ? 1 : appId);
    }

    public static String getAppBranch(Context context) {
        String appBranch = SystemUtils.getMetaDataString(context == null ? QnApplication.appContext : context, "QN_APP_BRANCH");
        return appBranch == null ? "" : appBranch;
    }

    public static Integer getPromoSource(Context context) {
        Integer promoSource = SystemUtils.getMetaDataInteger(context == null ? QnApplication.appContext : context, "QN_PM_SOURCE");
        return promoSource == null ? 0 : promoSource;
    }

    public static String getPromoPlatform(Context context) {
        String promoPlatform = SystemUtils.getMetaDataString(context == null ? QnApplication.appContext : context, "QN_PM_PLATFORM");
        return promoPlatform == null ? "" : promoPlatform;
    }

    /**
     * Returns "" when the package has no version name. It also returns "" when the lookup throws,
     * because versionName keeps its initial value.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        context = context == null ? QnApplication.appContext : context;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.w("Couldn't get app version name.");
        }
        return versionName;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        context = context == null ? QnApplication.appContext : context;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.w("Couldn't get app version code.");
        }
        return versionCode;
    }

    /**
     * A non-empty stored value wins. Otherwise the id is read from the device and persisted, so
     * later calls skip the device lookup. An empty or null result is not saved, so the lookup is
     * retried on the next call. getAndroidId and getMacAddress follow the same pattern.
     */
    public static String getDeviceId() {
        String deviceId = SettingService.getStringSetting(SettingItem.DEVICE_ID);
        if (!deviceId.equals("")) {
            return deviceId;
        }
        if ((deviceId = PhoneUtils.getDeviceId(QnApplication.appContext)) != null && !deviceId.equals("")) {
            SettingService.setStringSetting(SettingItem.DEVICE_ID, deviceId);
            return deviceId;
        }
        return "";
    }

    public static String getAndroidId() {
        String androidId = SettingService.getStringSetting(SettingItem.ANDROID_ID);
        if (!androidId.equals("")) {
            return androidId;
        }
        if ((androidId = PhoneUtils.getAndroidId(QnApplication.appContext)) != null && !androidId.equals("")) {
            SettingService.setStringSetting(SettingItem.ANDROID_ID, androidId);
            return androidId;
        }
        return "";
    }

    public static String getMacAddress() {
        String macAddress = SettingService.getStringSetting(SettingItem.MAC_ADDRESS);
        if (!macAddress.equals("")) {
            return macAddress;
        }
        if ((macAddress = PhoneUtils.getWifiMacAddress(QnApplication.appContext)) != null && !macAddress.equals("")) {
            SettingService.setStringSetting(SettingItem.MAC_ADDRESS, macAddress);
            return macAddress;
        }
        return "";
    }

    /**
     * Filled lazily by getAppParamSetting and never refreshed there. Later changes to
     * APP_SETTING_INFO are not seen until this field is set back to null.
     */
    public static JSONObject appParamJsonObj;

    /**
     * Parses APP_SETTING_INFO and its nested "appParamSetting" JSON text only on the first
     * successful call. If parsing throws before the field is assigned, it stays null and the next
     * call tries again. Returns null when the name is absent or on any error.
     */
    public static String getAppParamSetting(String appParamName) {
        String value = null;
        try {
            if (SettingService.appParamJsonObj == null) {

                JSONObject settingInfoJsonObj = new JSONObject(SettingService.getStringSetting(SettingItem.APP_SETTING_INFO));
                if (settingInfoJsonObj.has("appParamSetting")) {
                    SettingService.appParamJsonObj = new JSONObject(settingInfoJsonObj.getString("appParamSetting"));
                } else {
                    SettingService.appParamJsonObj = new JSONObject();
                }
            }
            if (SettingService.appParamJsonObj.has(appParamName)) {
                value = SettingService.appParamJsonObj.getString(appParamName);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return value;

    }

    /**
     * Describes one setting: its storage code, the default text used when no row exists, and
     * whether it is shared across users.
     */
    public interface QnSettingItem {

        public String getCode();

        public String getDefaultValue();

        public boolean isPublicSetting();

    }

    /**
     * Each language has a numeric id, 1 to 3, paired with its Locale.
     */
    public enum Language {
        ENGLISH(1, Locale.ENGLISH), SIMPLIFIED_CHINESE(2, Locale.SIMPLIFIED_CHINESE), TAIWAN(
                3, Locale.TAIWAN);

        private int languageId;
        private Locale languageLocale;

        private Language(int languageId, Locale languageLocale) {
            this.languageId = languageId;
            this.languageLocale = languageLocale;
        }

        public int getLanguageId() {
            return this.languageId;
        }

        public Locale getLanguageLocale() {
            return this.languageLocale;
        }

        /**
         * Linear search by id. Returns null for an id not in the enum, for example 0 or 4.
         */
        public static Language getById(int id) {
            for (int i = 0, len = Language.values().length; i < len; i++) {
                if (Language.values()[i].getLanguageId() == id) {
                    return Language.values()[i];
                }
            }
            return null;
        }
    }
}
