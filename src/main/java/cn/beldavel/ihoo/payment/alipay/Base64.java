/*
 * Static wrappers around android.util.Base64 using NO_WRAP, so encoded output has no line breaks.
 */
package cn.beldavel.ihoo.payment.alipay;

/**
 * 支付宝签名用的Base64编解码(不换行), 由android.util.Base64完成。
 */
public final class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
