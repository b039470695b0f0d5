/*
 * Static helpers for null-tolerant string conversion and for format checks of phone and ID
 * numbers.
 */
package com.example.cxvolunteer.util;

import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tools {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/** 转为字符串，null 为空串 */
	public static String formatString(Object o) {
		return o == null ? "" : o.toString();
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean validatePhone(String phone) {
		// Checks only the shape: any 11 digits starting with 1 pass, while spaces or a leading +
		// fail.
		return phone != null && Pattern.matches("1\\d{10}", phone);
	}

	/** 身份证号码：15 位数字，或 17 位数字加校验码（数字或 X） */
	public static boolean validateIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// 15-digit numbers are accepted without any checksum.
		if (Pattern.matches("\\d{15}", idCard)) {
			return true;
		}
		if (!Pattern.matches("\\d{17}[0-9Xx]", idCard)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Example: seventeen 1s give a sum equal to the total of the weights, 100; 100 % 11 =
			// 1, so the last character must be '0'.
			sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// A lowercase x is accepted as X.
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
