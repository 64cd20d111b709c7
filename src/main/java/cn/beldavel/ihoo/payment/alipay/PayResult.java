/*
 * Splits the raw string on ";" and, for the resultStatus item, keeps the text between "={" and the
 * last "}". Null input, or no such item, leaves the status null.
 */
package cn.beldavel.ihoo.payment.alipay;

/**
 * 支付宝支付结果, 原始串形如 "resultStatus={9000};memo={...};result={...}"。
 * resultStatus为"9000"表示支付成功, "8000"表示结果确认中。
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				// For example, "resultStatus={9000}" yields "9000".
				resultStatus = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
