/*
 * Sets up process-wide state when the app starts, in a fixed order: a static handle to itself, the
 * log level from manifest meta-data, the service URL, the database manager, crash reporting, a
 * table of reflected domain metadata, the settings cache and the thread manager. The metadata
 * table is built by scanning every class name in the installed dex file. Each direct subclass of
 * BaseDomain or DbDomain is mapped to its table fields, keyed by lowercase names. Static helpers
 * lazily cache the app id and branch and shift local time by a shared server offset. The login,
 * logout and cache callbacks do nothing here, while onAppSettingInfoChanged resets setting-derived
 * caches.
 */
package cn.beldavel.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.reflect.ColumnReflect;
import cn.beldavel.android.core.reflect.DomainReflect;
import cn.beldavel.android.core.reflect.FieldType;
import cn.beldavel.android.db.DbDomain;
import cn.beldavel.android.db.QnDbManager;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.CrashHandler;
import cn.beldavel.android.thread.ThreadManager;
import cn.beldavel.android.util.ReflectionUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihold.entity.MoUserSetting;
import cn.beldavel.ihquan.service.MqCategoryService;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App入口
 */
public class QnApplication extends Application {
	
	/**
	 * Assigned in onCreate; static helpers such as changeLanguage and the null-context path of
	 * getAppId read it, so they must not run before onCreate.
	 */
	public static QnApplication appContext;
	/**
	 * Filled on first successful lookup and never reset here, so later setting changes are not
	 * picked up.
	 */
	private static Long appId;
	private static String appBranch;
	
	/**
	 * Milliseconds added to the local clock to get server time; stays 0 until some other code
	 * assigns it.
	 */
	public static long serverLocalTimeDiff = 0L;

	protected QnHttpClient httpClient;

	/**
	 * Created in onCreate before the reflection scan and closed in onTerminate.
	 */
	protected QnDbManager qnDbManager;
	/**
	 * 定义domain反射建立map（key为表名小写，value为表反射信息）
	 */
	public Map<String, DomainReflect> domainReflectMap;
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Stored first so every later step and any static helper can rely on appContext.
        appContext = (QnApplication)getApplicationContext();

        // 根据 meta 设置 log 级别
        String debugString = SystemUtils.getMetaDataString(this, "QN_ON_DEBUG");
        // Only the exact string "T" enables debug logging; missing meta-data, "t" or "true" all
        // leave it off.
        if (debugString != null && debugString.equals("T")) {
        	Log.isDebug = true;
        } else {
        	Log.isDebug = false;
        }
        
        // 设置 服务器 地址
        BaseService.serviceUrl = SettingService.getServiceUrl(this);
        
        qnDbManager = new QnDbManager(this);

        // 注册 日志处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Runs after init so the handler is configured before earlier reports are sent.
        crashHandler.sendPreviousReportsToServer();
        
        // 反射初始化 domain 表信息
    	initTableReflect();

    	// Runs after initTableReflect, so domainReflectMap is already filled when the settings
    	// cache is built.
    	SettingService.initSettingCache();
    	
    	// init ThreadManager
    	ThreadManager.init();
	}
	
	@Override
    public void onTerminate() {
		// Guards the case where onCreate never got far enough to create the manager.
		if (qnDbManager != null) {
			qnDbManager.closeDB();
		}
		
		ThreadManager.close();
		
		super.onTerminate();
	}
	
	public final QnDbManager getDbManager() {
		return qnDbManager;
	}
	
	/**
	 * A null context falls back to appContext; only a non-null result is cached, so a null result
	 * is looked up again on the next call.
	 */
	public static Long getAppId(Context context) {
		if (appId == null) {
			appId = SettingService.getAppId(context == null ? appContext : context);
		}
		
		return appId;
	}
	
	public static String getAppBranch(Context context) {
		if (appBranch == null) {
			appBranch = SettingService.getAppBranch(context == null ? appContext : context);
		}
		
		return appBranch;
	}
	
	public static Date getServerSideTime() {
		// Example: with serverLocalTimeDiff 5000 and a local clock at 12:00:00.000, this returns
		// 12:00:05.000.
		return new Date(System.currentTimeMillis() + serverLocalTimeDiff);
	}
	
	public static Date getServerSideTime(Date localTime) {
		// localTime must not be null; the same offset is applied to any given instant.
		return new Date(localTime.getTime() + serverLocalTimeDiff);
	}
	
    public void applySettings(List<MoUserSetting> settings, boolean clearFirst) {
    	
	}

	public QnLocation getLastPositionLocation() {
		return null;
	}
	
	public void onCacheItemChanged(CacheService.QnCacheItem item, String id) {
		
	}

	/**
	 * 当 app 登录成功
	 */
	public void onUserLogin() {
		
	}
	
	/**
	 * 当 app 退出登录
	 */
	public void onUserLogout() {
		
	}

	/**
	 * 当设置被修改后更新缓存
	 */
	public void onAppSettingInfoChanged() {
		// reset some static field
		SettingService.appParamJsonObj = null;
		SystemUtils.initCommunicationVerifty(getApplicationContext());

		// clear cache
        MqCategoryService.clearCategoryListCache();
	}
	
	public void onHasNewRemind() {
		Log.i("QnApplication.onHasNewRemind(): ");
	}
	
	/**
	 * 改变当前应用语言
	 * @param lang
	 */
	public static void changeLanguage(SettingService.Language lang) {
        // Mutates the shared Configuration in place and pushes it back with updateConfiguration,
        // so resources loaded afterwards through appContext use the locale of lang.
        Resources resources = appContext.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        
        Log.i("language = " + lang.getLanguageId());
        configuration.locale = lang.getLanguageLocale();
        resources.updateConfiguration(configuration, dm);
	}
	
	public void relogin() {
		
	}

	private void initTableReflect() {
		// Recreated on each call; if the package lookup or dex open fails, it stays empty but
		// non-null and the final log reports 0.
		domainReflectMap = new HashMap<String, DomainReflect>();
		try {
            // sourceDir is the installed APK path, which DexFile opens to list every class name it
            // contains.
            String path = getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
            DexFile dex = new DexFile(path);
            try {
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
            	String className = entries.nextElement();
            	// Prefix test: only class names that start with "cn.beldavel." are examined.
            	if (className.indexOf("cn.beldavel.") != 0) {
            		continue;
            	}
            	Class<?> clazz = null, superClazz = null;
        		try {
        			// Passing true runs the static initializer of each scanned class; a failed
        			// load is logged and that class skipped.
        			clazz = Class.forName(className, true, getClass().getClassLoader());
        			superClazz = clazz.getSuperclass();
				} catch (ClassNotFoundException e) {
                    Log.e(e);
				}
        		// getSuperclass is null for interfaces, so they are skipped; DbDomain itself is
        		// skipped so it is never registered as a table.
        		if (clazz == null || superClazz == null || clazz.equals(DbDomain.class)) {
            		continue;
        		}
        		
    			// Only direct subclasses qualify: a class extending some subclass of DbDomain is
    			// not registered.
    			if (superClazz.equals(BaseDomain.class) || superClazz.equals(DbDomain.class)) {
    				DomainReflect domainReflect = new DomainReflect();
    				domainReflect.clazz = (Class<? extends BaseDomain<?>>) clazz;
    				domainReflect.name = ReflectionUtils.getDomainName(clazz);
    				// Persistent only when the direct parent is DbDomain; BaseDomain subclasses
    				// are registered but flagged non-persistent.
    				domainReflect.persistent = superClazz.equals(DbDomain.class);

    				Map<String, ColumnReflect> columnReflectMap = new HashMap<String, ColumnReflect>();
    				for (Field field : ReflectionUtils.getTableFields(clazz)) {

    					ColumnReflect columnReflect = new ColumnReflect();
    					Class<?> fieldClass = field.getType();
    					// Makes private fields readable and writable later through
    					// columnReflect.field.
    					field.setAccessible(true);
    					try {
    						columnReflect.name = ReflectionUtils.getColumnName(field);
    						columnReflect.length = ReflectionUtils.getColumnLength(field);
    						columnReflect.persistent = ReflectionUtils.getColumnPersistent(field);
    						columnReflect.field = field;
    						// Each branch matches the wrapper and the primitive together, so
    						// Integer and int both become INTEGER.
    						if (fieldClass.equals(Boolean.class) || fieldClass.equals(Boolean.TYPE)) {
    							columnReflect.fieldType = FieldType.BOOLEAN;
    						} else if (fieldClass.equals(Byte.class) || fieldClass.equals(Byte.TYPE)) {
    							columnReflect.fieldType = FieldType.BYTE;
    						} else if (fieldClass.equals(Date.class)) {
    							columnReflect.fieldType = FieldType.DATE;
    						} else if (fieldClass.equals(java.sql.Date.class)) {
    							columnReflect.fieldType = FieldType.SQLDATE;
    						} else if (fieldClass.equals(Double.class) || fieldClass.equals(Double.TYPE)) {
    							columnReflect.fieldType = FieldType.DOUBLE;
    						} else if (fieldClass.equals(Character.class) || fieldClass.equals(Character.TYPE)) {
    							columnReflect.fieldType = FieldType.CHARACTER;
    						} else if (fieldClass.equals(Float.class) || fieldClass.equals(Float.TYPE)) {
    							columnReflect.fieldType = FieldType.FLOAT;
    						} else if (fieldClass.equals(Integer.class) || fieldClass.equals(Integer.TYPE)) {
    							columnReflect.fieldType = FieldType.INTEGER;
    						} else if (fieldClass.equals(Long.class) || fieldClass.equals(Long.TYPE)) {
    							columnReflect.fieldType = FieldType.LONG;
    						} else if (fieldClass.equals(String.class)) {
    							columnReflect.fieldType = FieldType.STRING;
    						} else if (fieldClass.equals(Bitmap.class)) {
    							columnReflect.fieldType = FieldType.BITMAP;
    						} else if (byte[].class.isAssignableFrom(fieldClass)) {
    							columnReflect.fieldType = FieldType.BYTES;
    						} else if (List.class.isAssignableFrom(fieldClass)) {
    							// Index 0 is the first type argument, so a List<Foo> field yields
    							// Foo; a raw List may give null.
    							Class<?> genricType = ReflectionUtils.getFieldGenricType(field, 0);
    							if (genricType != null && genricType.getSuperclass() != null && (genricType.getSuperclass().equals(BaseDomain.class) ||
    									genricType.getSuperclass().equals(DbDomain.class))) {
    								columnReflect.fieldType = FieldType.DOMAINS;
    								columnReflect.domainName = ReflectionUtils.getDomainName(genricType);
    							} else {
    								// Lists of non-domain elements are forced non-persistent,
    								// overriding whatever getColumnPersistent returned.
    								columnReflect.persistent = false;
    								if (genricType != null && genricType.equals(String.class)) {
    									columnReflect.fieldType = FieldType.STRINGS;
    								} else {
        								columnReflect.fieldType = FieldType.OTHERS;
    								}
    							}
    						} else if (!fieldClass.isPrimitive() &&
    								fieldClass.getSuperclass() != null &&
    								(fieldClass.getSuperclass().equals(DbDomain.class) ||
    								 fieldClass.getSuperclass().equals(BaseDomain.class))) {
    							columnReflect.fieldType = FieldType.DOMAIN;
    							columnReflect.domainName = ReflectionUtils.getDomainName(fieldClass);
    						} else {
    							// Any other type, such as an enum or arbitrary object, falls
    							// through to OTHER.
    							columnReflect.fieldType = FieldType.OTHER;
    						}
    						// Lowercase keys let lookups ignore case; two fields whose names
    						// differ only by case overwrite each other, the later one winning.
    						columnReflectMap.put(columnReflect.name.toLowerCase(), columnReflect);
						} catch (IllegalArgumentException e) {
                            Log.e(e);
						}
    				}

    				domainReflect.columnReflectMap = columnReflectMap;
    				// A later class with the same lowercase domain name replaces the earlier
    				// entry.
    				domainReflectMap.put(domainReflect.name.toLowerCase(), domainReflect);
    			}
            }
            } finally {
                // In finally so the dex file is closed even when a runtime exception escapes the
                // scan.
                dex.close();
            }
        } catch (IOException e) {
            Log.e(e);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }
		Log.i(domainReflectMap.size() + " table reflect initialized.");
	}


	public QnHttpClient getHttpClient() {
		return httpClient;
	}

}
