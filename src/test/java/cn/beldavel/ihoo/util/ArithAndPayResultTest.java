/*
 * Checks that PayResult parses resultStatus and that ArithUtil adds and subtracts without binary
 * rounding error.
 */
package cn.beldavel.ihoo.util;

import static org.junit.Assert.assertEquals;

import cn.beldavel.ihoo.payment.alipay.PayResult;

import org.junit.Test;

public class ArithAndPayResultTest {

	@Test
	public void payResultReadsResultStatus() {
		assertEquals("6001", new PayResult("resultStatus={6001};memo={操作已经取消。};result={}").getResultStatus());
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}").getResultStatus());
	}

	@Test
	public void arithIsExact() {
		// Delta 0 demands exact equality; plain 0.1 + 0.2 in double is not 0.3.
		assertEquals(0.3, ArithUtil.add(0.1, 0.2), 0);
		assertEquals(0.1, ArithUtil.sub(1.0, 0.9), 0);
	}
}
