/*
 * Static helpers used across the app: blank and format checks for user input, date, number,
 * currency and percent formatting with fixed locales, URL encoding and decoding, random strings
 * and relative time labels. The only shared state is the precompiled email pattern, and each
 * formatter is created per call.
 */
package com.miririx.ride.utils;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jodd.util.StringUtil;

public class StringUtils {

	/**
	 * Compiled once and reused by isEmail; because matches() requires the whole string to fit,
	 * text around an address makes the check fail.
	 */
	private final static Pattern emailer = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	public static boolean isBlankOrNull(String txt) {
		// Also treats the literal text null as blank, so a value that was turned into a string
		// from null counts as missing.
		return StringUtil.isBlank(txt) || StringUtil.equals(txt, "null");
	}

	public static boolean isEmail(String email) {
		// Null or whitespace-only input returns false before the pattern runs, so matcher is never
		// given null.
		return (email == null || email.trim().length() == 0) ? false : emailer
				.matcher(email).matches();
	}

	/**
	 * 时间格式化成字符串
	 * 
	 * @param time
	 * @param reg
	 * @return
	 */
	public static String dateFormat(Date time, String reg) {
		// A new SimpleDateFormat per call means no formatter instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(reg, Locale.CHINA);
		return sdf.format(time);
	}

	/**
	 * 数字格式化
	 * 
	 * @param num
	 * @param fracDigits
	 * @return
	 */
	public static String numFormat(double num, int fracDigits) {
		NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
		// Only the maximum is set, so trailing zeros are dropped: numFormat(2.50, 2) gives 2.5,
		// and numFormat(1234.5678, 2) gives 1,234.57 with the CHINA grouping.
		nf.setMaximumFractionDigits(fracDigits);
		return nf.format(num);
	}

	/**
	 * 金钱格式化
	 * 
	 * @param num
	 * @param fracDigits
	 * @return
	 */
	public static String moneyFormat(double num, int fracDigits) {
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(fracDigits);
		return nf.format(num);
	}

	/**
	 * 取得任一长度的随机字符串
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < length; i++) {
			// 62 is the length of str, so each index falls inside it; a length of zero or less
			// gives an empty string.
			int number = random.nextInt(62);
			sb.append(str.charAt(number));
		}

		return sb.toString();
	}

	/**
	 * 图片储存目录
	 * 
	 * @return
	 */
	public static String getImagePath() {
		return Environment.getExternalStorageDirectory().toString()
				+ "/dianjin/images/";
	}

	/**
	 * 将URL地址解码
	 * 
	 * @param src
	 * @param encode
	 * @return
	 */
	public static String urlDecode(String src, String encode) {
		String result = "";
		// Blank input skips decoding and returns the empty string; an unsupported charset name
		// also ends in the empty string after the stack trace.
		if (!StringUtil.isBlank(src)) {
			try {
				result = URLDecoder.decode(src, encode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将URL地址进行编码(utf-8)
	 * 
	 * @param src
	 * @return
	 */
	public static String urlEncode(String src) {
		return urlEncode(src, "utf-8");
	}

	/**
	 * 将URL地址进行编码
	 * 
	 * @param src
	 * @param charset
	 * @return
	 */
	public static String urlEncode(String src, String charset) {
		String result = "";
		// Follows the same contract as urlDecode: blank input or an unsupported charset yields an
		// empty string.
		if (!StringUtil.isBlank(src)) {
			try {
				result = URLEncoder.encode(src, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将日期转换成友好的字符串
	 * 
	 * @param time
	 * @return
	 */
	public static String friendlyDate(Date time) {
		// 距今的秒数
		int ct = (int) ((System.currentTimeMillis() - time.getTime()) / 1000L);
		String ftime;
		// ct is whole seconds since time. 30 s gives 1分钟前 because of the Math.max floor, 7200 s
		// gives 2小时前, and 90000 s gives days 1 and so 昨天. 2592000 s (30 days) or more falls
		// through to a plain yyyy-MM-dd date. A time in the future makes ct negative and also
		// gives 1分钟前.
		if (ct < 3600) {
			ftime = Math.max(ct / 60, 1) + "分钟前";
		} else if (ct >= 3600 && ct < 86400) {
			ftime = ct / 3600 + "小时前";
		} else if (ct >= 86400 && ct < 2592000) {
			int days = ct / 86400;
			ftime = days > 1 ? days + "天前" : "昨天";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINESE);
			ftime = sdf.format(time);
		}
		return ftime;
	}

	/**
	 * 字符串转变成时间
	 * 
	 * @param time
	 * @param reg
	 * @return
	 */
	public static Date convertToDate(String time, String reg) {
		SimpleDateFormat sdf = new SimpleDateFormat(reg, Locale.CHINESE);
		Date when = null;
		try {
			// Any failure, including a null or unparsable string, is swallowed and the method
			// returns null, so callers must check the result.
			when = sdf.parse(time);
		} catch (Exception e) {
		}
		return when;
	}

	/**
	 * 百分数格式化(小数点后2位)
	 * 
	 * @param value
	 * @return
	 */
	public static String percentNumberFormat(double value) {
		NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// The value is not multiplied by 100: 12.3 becomes 12.30% and 0.5 becomes 0.50%.
		return nf.format(value) + "%";
	}

	/**
	 * 手机号码判断
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNumber(String mobiles) {
		// Accepts only 11 digits in all: 13 then any digit, 15 then any digit but 4, or 18 then
		// any digit but 1 or 4, followed by eight more digits.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[^1^4,\\D]))\\d{8}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
