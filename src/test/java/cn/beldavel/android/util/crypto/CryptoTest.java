/*
 * Checks the MD5 and AES helpers in CryptoUtils, and checks the DES3 decoder against ciphertext
 * made here with the JDK's own DESede cipher.
 */
package cn.beldavel.android.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.beldavel.android.util.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	@Test
	public void md5KnownVector() {
		// The standard MD5 digest of abc, in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.MD5Encode("abc"));
	}

	@Test
	public void aesRoundTripsWithKeyFirstThroughCryptoUtils() {
		String key = "seed-key";
		String plain = "{\"13800000000\":{\"pwd\":\"中文\"}}";
		// CryptoUtils takes the key first and returns lowercase hex.
		String cipher = CryptoUtils.AESEncrypt(key, plain);
		assertTrue(cipher.matches("[0-9a-f]+"));
		assertNotEquals(plain, cipher);
		assertEquals(plain, CryptoUtils.AESDecrypt(key, cipher));
	}

	@Test
	public void des3DecodesBase64WithPaddedKey() throws Exception {
		String key = "LOCAL_KEY_14ch";
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// The 14-byte key is zero-padded to the 24 bytes DESede needs, so DES3.decode must pad the
		// same way to recover the text.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 24), "DESede"));
		String encoded = java.util.Base64.getEncoder().encodeToString(cipher.doFinal("oss-secret".getBytes("UTF-8")));
		assertEquals("oss-secret", DES3.decode(encoded, key));
	}
}
