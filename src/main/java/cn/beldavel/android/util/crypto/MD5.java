package cn.beldavel.android.util.crypto;

import cn.beldavel.android.cache.CacheUtil;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * @return 32 位小写 16 进制 MD5 摘要，例如 "abc" 为 "900150983cd24fb0d6963f7d28e17f72"
     */
    public static String encode(String str) {
        return CacheUtil.hashKeyForDisk(str);
    }
}
