/*
 * Formats times, file sizes and versions for display and converts between dp, sp and pixels. The
 * time helpers turn a yyyy-MM-dd HH:mm:ss string into a Date through parseDate, then render it as
 * Chinese relative wording, as a coarse elapsed count or as a plain date. The formatters and the
 * calendar are static and shared, so each call reuses and overwrites the same objects.
 */
package com.weltano.yfl.utils;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {

	private static SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat CN_TIME_FORMAT = new SimpleDateFormat(
			"y年M月d日");
	private static SimpleDateFormat CN_FULL_TIME_FORMAT = new SimpleDateFormat(
			"M月d日 H:mm");
	private static SimpleDateFormat CN_BEFORE_TIME_FORMAT = new SimpleDateFormat(
			"前天 H:mm");
	private static SimpleDateFormat CN_YESTERDAY_TIME_FORMAT = new SimpleDateFormat(
			"昨天 H:mm");
	private static SimpleDateFormat CN_TODAY_TIME_FORMAT = new SimpleDateFormat(
			"H:mm");

	/**
	 * Shared calendar fixed to GMT+8. getMessageTime sets it twice per call, so the target time's
	 * fields must be read before it is set to now.
	 */
	private static Calendar calendar = Calendar.getInstance(TimeZone
			.getTimeZone("GMT+8"));

	public static String getMessageTime(long nowInMillis, String time) {
		Date date = Utils.parseDate(time);
		return getMessageTime(nowInMillis, date);
	}

	public static String getMessageTime(long nowInMillis, Date date) {
		long timeInMillis = date.getTime();
		long between = nowInMillis - timeInMillis;
		// A time later than now counts as just now.
		if (between < 0)
			return "刚刚";

		calendar.setTimeInMillis(timeInMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		calendar.setTimeInMillis(nowInMillis);
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH);
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMin = calendar.get(Calendar.MINUTE);
		if (year != nowYear) {
			return CN_TIME_FORMAT.format(date);
		}
		if (month != nowMonth) {
			return CN_FULL_TIME_FORMAT.format(date);
		}
		// This point is only reached within the same year and month, so the day-of-month
		// difference is the day gap; for example, posted on the 3rd and read on the 6th gives 3
		// and the full date form.
		int lday = nowDay - day;
		if (lday > 2) {
			return CN_FULL_TIME_FORMAT.format(date);
		}
		if (lday == 2) {
			return CN_BEFORE_TIME_FORMAT.format(date);
		}
		if (lday == 1) {
			return CN_YESTERDAY_TIME_FORMAT.format(date);
		}
		// On the same calendar day this compares clock fields. Posted 9:00 and now 13:00 gives 4
		// hours and plain "9:00"; posted 13:05 and now 13:45 gives 0 hours and 40 minutes, so
		// "半小时前".
		int lHour = nowHour - hour;
		if (lHour > 2) {
			return CN_TODAY_TIME_FORMAT.format(date);
		}
		if (lHour > 0) {
			return lHour + "小时前";
		}
		int lMin = nowMin - min;
		if (lMin >= 30) {
			return "半小时前";
		}
		if (lMin > 0) {
			return lMin + "分钟前";
		}

		return "刚刚";
	}

	public static String getGameTime(long nowInMillis, String time) {
		Date date = Utils.parseDate(time);
		return getGameTime(nowInMillis, date);
	}

	/**
	 * Returns the whole count of the largest unit that fits into the elapsed time, from 365-day
	 * years down to seconds; for example, 90 minutes gives "1小时前". Under one second, or a future
	 * date, matches no unit and returns the empty string.
	 */
	public static String getGameTime(long nowInMillis, Date date) {
		String rtn = "";
		long timeInMillis = date.getTime();
		long between = nowInMillis - timeInMillis;
		// Parallel to sunits: index i in both arrays describes the same unit, so both must keep
		// the same order and length.
		long[] itimes = new long[] { TimeUnit.DAYS.toMillis(365),
				TimeUnit.DAYS.toMillis(30), TimeUnit.DAYS.toMillis(7),
				TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(1),
				TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1) };
		String[] sunits = new String[] { "年前", "个月前", "周前", "天前", "小时前",
				"分钟前", "秒前" };
		int len = itimes.length;
		for (int i = 0; i < len; i++) {
			long unit = itimes[i];
			if (between >= unit) {
				long count = between / unit;
				if (count > 0){
					return count + sunits[i];
				}
			}
		}

		return rtn;
	}

	public static String getCNTime(String time) {
		// An empty string formats today's date, through parseDate's fallback.
		Date date = Utils.parseDate(time);
		return CN_TIME_FORMAT.format(date);
	}

	public static Date parseDate(String time) {
		// Empty or unparsable input falls back to the current time instead of null, so callers
		// always get a Date; a parse failure only prints its stack trace.
		Date date = new Date();
		if (!TextUtils.isEmpty(time)) {
			try {
				date = DEFAULT_TIME_FORMAT.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public static int dp2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds plus or minus 0.5 before truncating, so values round half away from zero; for
		// example, 3dp at density 1.5 is 4.5 + 0.5, giving 5px.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	public static int px2dp(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Always adds 0.5, so only non-negative values round to nearest; negative ones truncate
		// toward zero.
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/***
	 * 转换文件大小,判断当前Mb还是Gb或者是Kb
	 * */
	public static String formatFileSize(long filesize) {
		// Units are tried from largest down, each dividing to two decimals rounded up, and a unit
		// is chosen only when the quotient exceeds 1. So exactly 1073741824 bytes gives 1.00 GB,
		// fails the test, and prints as "1024.0Mb"; zero bytes gives "0.0Kb".
		BigDecimal size = new BigDecimal(filesize);
		BigDecimal gigabyte = new BigDecimal(1024 * 1024 * 1024);
		float returnValue = size.divide(gigabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "Gb");
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		returnValue = size.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "Mb");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = size.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "Kb");
	}

	/**
	 * 按点分的各段数字比较版本号，"1.4.10" 比 "1.4.5" 新；v1 旧于 v2 时返回负数
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			// A longer segment is larger and equal lengths compare as text, so "10" beats "5".
			// Missing segments count as "0", making "1.0" equal to "1". The result is the first
			// nonzero length or character difference, so only its sign matters.
			int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static String getGender(int gender) {
		// Code 1 maps to 男, 2 to 女, and any other code to the empty string.
		String str = "";
		switch (gender) {
		case 1:
			str = "男";
			break;
		case 2:
			str = "女";
			break;
		}
		return str;
	}

	public static float Rating(float score) {
		// Math.round on a float gives an int, which is widened back to float; halves round upward,
		// so 2.5 gives 3.0 and -2.5 gives -2.0.
		return Math.round(score);
	}
}
