/*
 * Reads device identifiers, build and kernel details, memory, CPU data, screen metrics, network
 * state and the app signature fingerprint through Android system services and Linux /proc and /sys
 * files. The identifier getters pass raw values through trimPhoneIds, so an absent or all-zero
 * value comes back as an empty string. The file readers catch read failures and fall back to zero,
 * empty strings or "N/A", which callers must treat as unknown. getDeviceName builds a
 * manufacturer|model string that getPhoneModel later splits. All methods are static and hold no
 * state.
 */
package cn.beldavel.android.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 手机相关的API
 */
public class PhoneUtils {


    /**
     * Get device id.
     */
    public static String getDeviceId(Context context) {
        String value = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return trimPhoneIds(value);
    }

    /**
     * Get android id.
     */
    public static String getAndroidId(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(),
                "android_id");
        return trimPhoneIds(value);
    }

    /**
     * Get mac address of wifi.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String value = wifiInfo.getMacAddress();
        return trimPhoneIds(value);
    }

    /**
     * Trim the values of ids.
     */
    public static String trimPhoneIds(String values) {
        // Null, or a value made only of zeros and spaces such as "000000000000000", becomes "";
        // otherwise the value is trimmed and uppercased.
        if (values == null)
            return "";
        if (values.replace('0', ' ').trim().equals(""))
            return "";
        return values.trim().toUpperCase(Locale.getDefault());
    }

    /**
     * Get device name.
     */
    public static String getDeviceName() {
        String[] tmp = getVersionInfo();
        // Index 4 is the manufacturer and index 2 the model from getVersionInfo, joined by the
        // pipe that getPhoneModel splits on.
        return tmp[4] + "|" + tmp[2];
    }

    /**
     * Get phone model.
     */
    public static String getPhoneModel(String device_name) {
        if (device_name == null) {
            return "";
        }
        if (device_name.trim().equals(""))
            return "";
        // Reverses getDeviceName: "Maker|Model1" becomes "Maker Model1". A name without a pipe is
        // kept whole behind the fixed prefix, and a null or blank name gives "".
        int pos = device_name.indexOf("|");
        if (pos == -1)
            return "山寨 " + device_name;
        return device_name.substring(0, pos) + " "
                + device_name.substring(pos + 1);
    }

    /**
     * Check internet connection is available or not.
     */
    public static boolean internetEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifi = wifiInfo == null ? null : wifiInfo.getState();

        // Only the mobile and Wi-Fi network types are checked; a type the manager does not report
        // has a null state and counts as not connected.
        if (mobile == State.CONNECTED) {
            return true;
        }
        if (wifi == State.CONNECTED) {
            return true;
        }

        return false;
    }

    /**
     * Get available memory of phone.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Get total memory of phone.
     */
    public static long getTotalMemory() {
        long size = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // Only the first line of /proc/meminfo is read; its second token is taken as
            // kilobytes. A first line of "MemTotal: 3915412 kB" gives 3915412 * 1024 bytes. Any
            // failure returns 0.
            String str = localBufferedReader.readLine();
            str = str.split("\\s+")[1];
            size = Long.parseLong(str) * 1024;
            localBufferedReader.close();
            localFileReader.close();
        } catch (Exception e) {
            Log.e(e);
        }
        return size;
    }

    /**
     * Get Brand and Speed of CPU;
     */
    public static String[] getCpuInfo() {
        String[] cpuInfo = {"", ""}; // 0-cpu型号 //1-cpu频率
        String[] ContentArray;
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // From the first line of /proc/cpuinfo, tokens from index 2 on are joined with spaces
            // into the model. The third token of the second line is taken as the frequency.
            ContentArray = localBufferedReader.readLine().split("\\s+");
            for (int i = 2; i < ContentArray.length; i++) {
                cpuInfo[0] = cpuInfo[0] + ContentArray[i] + " ";
            }

            ContentArray = localBufferedReader.readLine().split("\\s+");
            cpuInfo[1] += ContentArray[2];

            localBufferedReader.close();
            fr.close();
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ignored) {
                }
            }
        }

        // 未读到频率时改用最大频率
        if (cpuInfo[1].trim().equals("") || cpuInfo[1].trim().equals("0")) {
            String strCpuFreq = getMaxCpuFreq();
            if (!strCpuFreq.equals("N/A") && !strCpuFreq.equals("")) {
                double dbCpuFreq = Double.parseDouble(strCpuFreq);
                dbCpuFreq /= 1000;
                cpuInfo[1] = Double.toString(dbCpuFreq);
            }
        }

        return cpuInfo;
    }

    /**
     * Get Max Frequency of CPU.
     */
    public static String getMaxCpuFreq() {
        // Runs cat on the cpufreq file and joins its output in 24-byte chunks; trim removes the
        // surrounding whitespace. An IOException gives "N/A", which getCpuInfo checks for.
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Get system version.
     */
    public static String[] getVersionInfo() {
        // Slot 0 is the third token of /proc/version, left empty if the read fails; slots 1 to 4
        // are the release, model, display and manufacturer from Build.
        String[] versionInfo = {"", "", "", "", ""};
        String str;

        try {
            FileReader localFileReader = new FileReader("/proc/version");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str = localBufferedReader.readLine();
            versionInfo[0] = str.split("\\s+")[2];
            localBufferedReader.close();
            localFileReader.close();
        } catch (Exception e) {
            Log.e(e);
        }

        versionInfo[1] = Build.VERSION.RELEASE;
        versionInfo[2] = Build.MODEL;
        versionInfo[3] = Build.DISPLAY;
        versionInfo[4] = Build.MANUFACTURER;

        return versionInfo;
    }

    /**
     * 获取屏幕相素<br>
     * 数组[0]宽， 数组[1]高
     */
    public static int[] getPixDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 获取屏幕密度<br>
     * 数组[0]xdpi， 数组[1]ydpi<br>
     * 数组[2]density 检查是什么dpi（160/240/320/480...）<br>
     * <i>DisplayMetrics.densityDpi 精细的密度</i>
     */
    public static float[] getDpiDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return new float[]{dm.xdpi, dm.ydpi, dm.density};
    }


    /**
     * 判断网络是否连接状态
     */
    public static boolean isConnected(Context context) {
        // Returns true as soon as any network reported by the manager is CONNECTED, whatever its
        // type; a missing manager or an empty list gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo[] infoArray = connectivity.getAllNetworkInfo();
        if (infoArray != null) {
            for (NetworkInfo info : infoArray) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前连接状态网络类型{WIFI}
     *
     * @return true为WiFi链接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo net = conMan.getActiveNetworkInfo();
        // Looks only at the active network, so false covers both no active network and an active
        // network that is not Wi-Fi.
        return net != null && net.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 返回飞行模式状态
     *
     * @return true代表飞行模式开启
     */
    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so it reports airplane mode as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }


    /**
     * 设置或关闭飞行模式
     *
     * @param enable true代表开启
     */
    public static void setAirplaneMode(Context context, boolean enable) {
        // 更改数据库
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
        // 发送广播
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The setting is written before the broadcast, so receivers that read it on the broadcast
        // see the new value; the "state" extra carries the same flag.
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    /**
     * 检查Android上是否安装指定包名的App
     */
    public static boolean checkAppExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed but still holding data. A
            // missing package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 检查Android上是否安装所指定的app中的某一个:用于可能出现相似包名情况
     */
    public static boolean checkAppExist(Context context, String[] packageNames) {
        // Stops at the first installed name; an empty array gives false, and null or empty entries
        // count as not installed.
        for (String packName : packageNames) {
            if (PhoneUtils.checkAppExist(context, packName))
                return true;
        }
        return false;
    }

    /**
     * 获取app签名码的md5
     */
    public static String getCertificateFingerprintMD5(Context context) {
        // A null context falls back to the application context held by QnApplication.
        if (context == null) {
            context = QnApplication.appContext;
        }
        String result = "";
        try {
            // 包名
            String PACKAGE_NAME = context.getPackageName();
            //从签名文档签名的角度获取
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            // 注意， 第一个是数字 0 ，而不是字母O
            byte[] signatures = packageInfo.signatures[0].toByteArray();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(signatures);
            String str_md5 = toHexString(md5.digest(), ":");
            result = str_md5.toUpperCase(Locale.getDefault());
        } catch (Exception ex) {
            Log.e(ex);
        }
        return result;
    }

    /**
     * Writes each byte as two lowercase hex digits, with the separator between bytes but not after
     * the last: {0x0A, 0xFF} with ":" gives "0a:ff". A 16-byte MD5 digest yields 47 characters,
     * which the caller uppercases.
     */
    private static String toHexString(byte[] b, String num) {
        StringBuilder sb = new StringBuilder();
        int size = b.length - 1;
        for (int i = 0; i < size; i++) {
            String s = Integer.toHexString(0xFF & b[i]);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s).append(num);
        }
        String last = Integer.toHexString(0xFF & b[size]);
        if (last.length() == 1) {
            sb.append("0");
        }
        sb.append(last);
        return sb.toString();
    }
}
