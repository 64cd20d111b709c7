/*
 * Static helpers that read the app's manifest meta-data, check whether a service with a given
 * class name is running, turn an image Uri into a file path, and read or write UTF-8 text files
 * under the external storage root. Both meta-data getters share one private reader that yields
 * null when the package lookup fails or no bundle exists. Both file helpers share a close routine
 * that logs rather than throws. No state is kept apart from a one-time initialisation flag.
 */
package cn.beldavel.android.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.beldavel.android.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统相关的工具方法
 */
public class SystemUtils {

    private static boolean communicationVerified = false;

    /**
     * 通讯校验初始化。请求签名所需的数据（Setting.COMMUNICATION_KEY、设备与应用信息）由
     * BaseService.putDeviceAppParams 在每次请求时读取，这里只记录已初始化，重复调用不做事。
     */
    public static synchronized void initCommunicationVerifty(Context context) {
        // The method is synchronized on the class, so when threads race only one of them sets the
        // flag and writes the log line.
        if (communicationVerified) return;
        communicationVerified = true;
        Log.i("communication verify initialized");
    }

    /**
     * @return application 的 meta-data 字符串，不存在时为 null
     */
    public static String getMetaDataString(Context context, String key) {
        Object value = getMetaData(context, key);
        return value == null ? null : value.toString();
    }

    /**
     * @return application 的 meta-data 整数，不存在时为 null
     */
    public static Integer getMetaDataInteger(Context context, String key) {
        Object value = getMetaData(context, key);
        // Integer values in the bundle are returned as they are. Any other type is parsed from its
        // text, so a non-numeric string such as "abc" throws NumberFormatException instead of
        // returning null.
        if (value instanceof Integer) return (Integer) value;
        return value == null ? null : Integer.valueOf(value.toString());
    }

    private static Object getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled. An application without a
            // meta-data block also yields null here.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the error is logged and callers get
            // the same null as for a missing key.
            Log.e(e);
            return null;
        }
    }

    /**
     * @param serviceClassName service 的完整类名
     * @return 该 service 是否在运行
     */
    public static boolean isServiceStarted(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so none is cut off. The match uses only
        // the class name of each ComponentName, not its package.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /**
     * @return file:// 或 content:// 图片地址对应的文件路径，取不到时为 null
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * 读取外部存储根目录下的文本文件（UTF-8）
     *
     * @param relativePath 如 "a/b.json"
     * @return 文件内容，文件不存在或读取失败时为 null
     */
    public static String readStringForSd(String relativePath) {
        // relativePath is resolved against the external storage root, e.g. "a/b.json" becomes
        // root/a/b.json.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!file.exists()) return null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The whole file is buffered in memory through 4 KB reads and decoded once at the end,
            // so multi-byte UTF-8 characters are never split across reads.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) os.write(buffer, 0, n);
            return os.toString("UTF-8");
        } catch (IOException e) {
            Log.e(e);
            return null;
        } finally {
            // This runs after both the return and the catch, so the stream is closed on success
            // and on failure.
            close(is);
        }
    }

    /**
     * 把文本（UTF-8）写入外部存储根目录下的文件，目录不存在时创建
     */
    public static void saveStringToSd(String relativePath, String content) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        File dir = file.getParentFile();
        // Missing parent directories are created. The mkdirs result is not checked, so a failure
        // surfaces as the IOException from opening the stream.
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream os = null;
        try {
            // Without append mode, any existing content is replaced. Write errors are only logged,
            // and the caller gets no signal.
            os = new FileOutputStream(file);
            os.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(e);
        } finally {
            close(os);
        }
    }

    /**
     * Null is accepted so callers can pass a stream that never opened. A failing close is logged
     * and swallowed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(e);
        }
    }
}
