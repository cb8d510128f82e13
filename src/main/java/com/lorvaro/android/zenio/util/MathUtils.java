package com.lorvaro.android.zenio.util;

import java.math.BigDecimal;

/**
 * Math Utilities.
 * 
 * 
 */
public class MathUtils {
	/**
	 * Rounds the unrounded value to precision.
	 * 
	 * @param unrounded Unrounded
	 * @param precision Precision
	 * @return Rounded value
	 */
	public static double round(double unrounded, int precision) {
		// BigDecimal.valueOf takes the double's shortest decimal form, so 1.005 to 2 places gives
		// 1.01. NaN or infinity (a putt's rhythm without an impact time) has no digits to round
		// and is returned as it is.
		if (Double.isNaN(unrounded) || Double.isInfinite(unrounded))
			return unrounded;
		BigDecimal rounded = BigDecimal.valueOf(unrounded).setScale(precision, BigDecimal.ROUND_HALF_UP);

		return rounded.doubleValue();
	}

	/**
	 * Rounds the unrounded value to precision and converts it to string.
	 * 
	 * @param unrounded Unrounded
	 * @param precision Precision
	 * @return Rounded String
	 */
	public static String round2String(double unrounded, int precision) {
		if (Double.isNaN(unrounded) || Double.isInfinite(unrounded))
			return String.valueOf(unrounded);
		BigDecimal rounded = BigDecimal.valueOf(unrounded).setScale(precision, BigDecimal.ROUND_HALF_UP);

		// toPlainString avoids exponent notation and keeps trailing zeros, so 2.5 to 2 places
		// gives "2.50".
		return rounded.toPlainString();
	}
}
