/*
 * BigDecimal.valueOf goes through Double.toString, so 0.1 and 0.2 are added as the decimals 0.1
 * and 0.2, giving 0.3 before the result is turned back into a double.
 */
package cn.beldavel.ihoo.util;

import java.math.BigDecimal;

/**
 * 金额的精确加减运算: double直接相加会有误差(0.1 + 0.2 = 0.30000000000000004),
 * 所以先按十进制字符串转成BigDecimal再计算。
 */
public class ArithUtil {

	/** 精确加法 */
	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 精确减法 */
	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}
}
