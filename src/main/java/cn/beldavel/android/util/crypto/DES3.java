package cn.beldavel.android.util.crypto;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 解密（DESede/ECB/PKCS5Padding）。密钥取 key 的 UTF-8 字节，不足 24 字节补 0，超出截断。
 */
public class DES3 {

    /**
     * @param cipherText Base64 密文
     * @return 明文（UTF-8）
     */
    public static String decode(String cipherText, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }
}
