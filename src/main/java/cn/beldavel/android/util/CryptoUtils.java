/*
 * Passes strings to the MD5 and AES helpers and returns their text results. Both AES wrappers
 * catch any exception, log it and return an empty string, so failures never reach the caller and
 * look the same as empty output.
 */
package cn.beldavel.android.util;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.crypto.AES;
import cn.beldavel.android.util.crypto.MD5;

/**
 * 类似md5 aes的加密解密工具类
 *
 */
public class CryptoUtils {
    public static String MD5Encode(String strin) {
        return MD5.encode(strin);
    }

    public static String AESEncrypt(String strin, String SecretKey_) {
        try {
            return AES.encrypt(strin, SecretKey_);
        } catch (Exception e) {
            Log.e(e);
            return "";
        }
    }

    public static String AESDecrypt(String strin, String SecretKey_) {
        try {
            return AES.decrypt(strin, SecretKey_);
        } catch (Exception e) {
            Log.e(e);
            return "";
        }
    }
}
