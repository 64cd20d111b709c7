/*
 * Stores service responses as text in a disk LRU cache under external storage, keyed by the MD5
 * hex of a caller key, and reads them back. The public write starts a background thread that saves
 * the text through writeToDiskCache and then reads it back. read(String) fetches the text through
 * read(DiskLruCache, String) and turns it into a QnServiceResult with initJsonToEntity. All these
 * paths share one lazily opened cache instance held in a static field. initJsonToEntity maps the
 * first JSON key found in the application's domain reflection map to a domain class, which it
 * builds by reflection.
 */
package cn.beldavel.android.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.reflect.DomainReflect;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @类描述：硬盘缓存工具
 */
public class CacheUtil {

    /**
     * 10485760 is 10 × 1024 × 1024; it is passed as the size limit when the cache is opened.
     */
    public static long CACHESIZE = 10485760;//指定的缓存大小(单位字节),当前代表10M的缓存大小。
    /**
     * Passed as the value count at open; the writer and the reader both use stream index 0, which
     * is the only slot when this is 1.
     */
    public static int CACHEVALUECOUNT = 1;//指定同一个key可以对应多少个缓存文件，一般情况下都为1
    public static int CACHEVERSION = 1;//缓存的版本号
    /**
     * Resolves to "Temp/BeldaVel/cache" under external storage.
     */
    public static String CACHEDIR = new StringBuffer().append("Temp").append("/").append("BeldaVel").append("/").append("cache").toString();//需要缓存的路径

    /**
     * @return 创建获取一个缓存目录
     */
    public static File getDiskLruCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), CACHEDIR);
        // The result of mkdirs is not checked, so the File is returned whether or not creation
        // succeeded.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Shared by every read and write, and set only by getDiskLruCache.
     */
    private static DiskLruCache sDiskLruCache;

    /**
     * Opens the cache once under the class lock, so concurrent callers get one instance; if open
     * throws, the field stays null and the next call tries again.
     */
    private static synchronized DiskLruCache getDiskLruCache() throws IOException {
        if (sDiskLruCache == null) sDiskLruCache = DiskLruCache.open(getDiskLruCacheDir(), CACHEVERSION, CACHEVALUECOUNT, CACHESIZE);
        return sDiskLruCache;
    }

    /**
     * @return 当前app的版本号，获取失败时为1
     */
    public static int getAppVersion(Context context) {
        // This fallback is returned when the package lookup fails.
        int version = 1;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 返回MD5摘要的16进制字符串(每个字节不补零)
     */
    public static String getStringByMD5(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
            byte[] bytes = md5.digest();
            if (bytes == null || bytes.length == 0) return null;
            StringBuffer stringBuffer = new StringBuffer();
            // Each byte is written without a leading zero, e.g. 0x05 gives "5" and 0xAB gives
            // "ab", so a 16-byte digest yields between 16 and 32 characters.
            for (byte a : bytes)
                stringBuffer.append(Integer.toHexString(a & 0xFF));
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 使用MD5算法对传入的key进行加密并返回。
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the key is the decimal String hashCode instead, which may
            // start with a minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 将字节转换成16进制数
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a value
            // below 16 such as 0x0A gives "a" and is padded to "0a", so each byte yields two
            // characters and an MD5 digest yields 32.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) builder.append('0');
            builder.append(hex);
        }
        return builder.toString();
    }

    //----------------------------------------写入硬盘缓存-----------------------------------------------------

    /**
     * 写入缓存，并将缓存记录同步到journal文件中。
     *
     * @return 是否写入成功
     */
    public static boolean writeToDiskCache(DiskLruCache mDiskLruCache, String key, String url) {
        boolean ok = false;
        try {
            // The caller key is hashed so the entry name on disk contains hex digits only.
            final String cacheKey = hashKeyForDisk(key);
            DiskLruCache.Editor editor = mDiskLruCache.edit(cacheKey);
            // A null editor means nothing is written; ok stays false, but flush still runs.
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                // StringToOutputStream closes the stream itself, so the stream is already closed
                // when commit or abort is called.
                if (StringToOutputStream(url, outputStream)) {
                    ok = true;
                    editor.commit();
                } else editor.abort();
            }
            // Flush runs after either outcome, so the journal is written whether the commit
            // succeeded or not.
            mDiskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means the caller always gets the boolean; any exception
            // thrown in the try, checked or not, is dropped.
            return ok;
        }
    }

    public static String read(DiskLruCache mDiskLruCache, String key) {
        String str = null;
        try {
            String cacheKey = hashKeyForDisk(key);
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(cacheKey);
            // A miss returns null before any stream is opened.
            if (snapShot == null) return null;
            InputStream is = snapShot.getInputStream(0);
            try {
                str = inputStreamToString(is);
            } finally {
                // The snapshot is closed even when reading fails, before the IOException reaches
                // the outer catch.
                snapShot.close();
            }
            Log.e("read:" + str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            return str;
        }
    }

    /**
     * 写入内容到输出流，并关闭输出流
     */
    public static boolean StringToOutputStream(String data, OutputStream os) {
        try {
            // getBytes uses the platform default charset, and inputStreamToString decodes with the
            // same default.
            os.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The stream is closed on success and on failure; an error while closing is
                // printed and does not change the result.
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the write itself succeeded.
        return true;
    }

    public static String inputStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int n;
        while ((n = is.read()) != -1) os.write(n);
        return os.toString();
    }

    //------------------------------------------------外部调用------------------------------------------------

    public static void write(final String key, final String text) {
        Log.e("key:" + key);
        try {
            // The shared cache instance is fetched on every write, and the background thread uses
            // that instance.
            final DiskLruCache mDiskLruCache = getDiskLruCache();
            // The write and the read-back run off the calling thread, so write returns before
            // either finishes and the caller learns nothing of the outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeToDiskCache(mDiskLruCache, key, text);
                    // This calls the key-only overload, which reads the shared cache and
                    // parses the stored text again.
                    read(key);
                }
            }).start();
        } catch (IOException e) {
            // If the cache cannot be opened, nothing is written and no thread starts.
            e.printStackTrace();
        }
    }

    public static QnServiceResult<?> read(String key) {
        QnServiceResult<?> result = null;
        try {
            DiskLruCache mDiskLruCache = getDiskLruCache();
            String str = read(mDiskLruCache, key);
            // A miss or empty text yields null without parsing.
            if (!StringUtils.stringIsNotEmpty(str)) return null;
            result = initJsonToEntity(str);
            // The log line reads the parsed entity as MqCustomUi.
            Log.e("result:"+((MqCustomUi)result.entity).toJSON().toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }

    public static <T extends BaseDomain<?>> QnServiceResult<T> initJsonToEntity(String response) {
        // This object is returned even when parsing fails, so callers get a non-null result whose
        // entity and list may be unset.
        QnServiceResult<T> servicerResult = new QnServiceResult<T>("", "");
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            Object jsonValue = jsonParser.nextValue();
            if (jsonValue instanceof JSONObject) {// Object对象处理
                JSONObject sonJson = (JSONObject) jsonValue;
                Iterator<String> iter = sonJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next().toString();
                    Map<String, DomainReflect> domainMap = QnApplication.appContext.domainReflectMap;
                    // The lookup uses the lowercased key, so "User" and "user" both match an entry
                    // stored as "user".
                    if (!domainMap.containsKey(key.toLowerCase())) {
                        continue;
                    }
                    DomainReflect reflect = domainMap.get(key.toLowerCase());
                    JSONObject dataObj = sonJson.optJSONObject(key);
                    // An object value gives one entity, which is also wrapped as a one-element
                    // list.
                    if (dataObj != null) {
                        try {
                            Class clazz = reflect.clazz;
                            Constructor constructor = clazz.getConstructor();
                            BaseDomain domain = (BaseDomain<?>) constructor
                                    .newInstance();
                            domain.parseFromJSON(dataObj);
                            servicerResult.entity = (T) domain;
                            List<T> list = new ArrayList<T>();
                            list.add((T) domain);
                            servicerResult.list = list;
                        } catch (NoSuchMethodException e) {
                            Log.e(e);
                        } catch (java.lang.InstantiationException e) {
                            Log.e(e);
                        } catch (InvocationTargetException e) {
                            Log.e(e);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else {// list 处理
                        // Otherwise the value is tried as an array, and each element gets a fresh
                        // instance from the no-argument constructor.
                        JSONArray arr = sonJson.optJSONArray(key);
                        if (arr != null) {
                            try {
                                Class clazz = reflect.clazz;
                                Constructor constructor = clazz.getConstructor();
                                List<T> list = new ArrayList<T>();
                                for (int i = 0; i < arr.length(); i++) {
                                    BaseDomain domain = (BaseDomain<?>) constructor.newInstance();
                                    // getJSONObject throws JSONException for a non-object element;
                                    // that reaches the outer catch, so the list is never assigned
                                    // and a toast is shown.
                                    domain.parseFromJSON(arr.getJSONObject(i));
                                    list.add((T) domain);
                                }
                                servicerResult.list = list;
                                // For an array of three objects, list holds all three and entity
                                // is the first; an empty array sets an empty list and leaves
                                // entity unset.
                                if (list.size() > 0) {// 第一个元素同时作为entity
                                    servicerResult.entity = list.get(0);
                                }
                            } catch (NoSuchMethodException e) {
                                Log.e(e);
                            } catch (java.lang.InstantiationException e) {
                                Log.e(e);
                            } catch (InvocationTargetException e) {
                                Log.e(e);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only the first key found in the map is handled; the loop stops here even
                    // when that key's value is neither an object nor an array.
                    break;
                }
                // 更新lastConnectTime
                if (servicerResult.errCode.equals("")) {
                    // Updated only when errCode is still empty after parsing.
                    BaseService.lastConnectTime = System.currentTimeMillis();
                }

                // hasNewRemind is a nullable Boolean, so it is checked for null before unboxing.
                if (servicerResult.hasNewRemind!=null&& servicerResult.hasNewRemind) {
                    QnApplication.appContext.onHasNewRemind();
                }

            } else {
                // 其他数据类型暂不做处理(目前必须是JSONObject)
                ViewUtils.showToast("数据有问题，有刷新后重试");
            }

        } catch (JSONException e) {
            ViewUtils.showToast("数据有问题，有刷新后重试");
        } finally {
            return servicerResult;
        }

    }

}
