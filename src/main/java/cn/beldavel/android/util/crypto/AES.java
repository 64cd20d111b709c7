/*
 * Encrypts UTF-8 text with AES in CBC mode and returns hex, and reverses that. encrypt draws a
 * fresh 16-byte IV on every call and puts it in front, so the same input gives different output
 * each time. decrypt splits the first 16 bytes back off as the IV. Both derive the key by hashing
 * the key string, so a key string of any length gives a 16-byte key.
 */
package cn.beldavel.android.util.crypto;

import cn.beldavel.android.cache.CacheUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密解密（AES/CBC/PKCS5Padding，128 位密钥取 key 的 MD5）。
 * 密文为 16 进制文本：随机 IV（16 字节）在前，密文在后。
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String plainText) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        // The IV comes first, then the ciphertext. A 5-byte plaintext pads to one 16-byte block,
        // giving 32 bytes, or 64 hex characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return CacheUtil.bytesToHexString(result);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] data = hexToBytes(cipherText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is read from two hex characters, e.g. "1f" gives 31.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
