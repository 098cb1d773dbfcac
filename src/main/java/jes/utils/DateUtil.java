package jes.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

public class DateUtil {

	/** Today as yyyy-MM-dd. */
	public static String getToday() {
		return LocalDate.now().toString();
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getNowTime() {
		return getNow("yyyy-MM-dd HH:mm:ss");
	}

	/** Now as yyyyMMddHHmmssSSS. */
	public static String getToday3() {
		return getNow("yyyyMMddHHmmssSSS");
	}

	/** Today minus days, as yyyy-MM-dd (1 gives yesterday). */
	public static String getOffsetDay(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	/** The last day of the previous month, as yyyy-MM-dd. */
	public static String getLastMonthDay() {
		return LocalDate.now().withDayOfMonth(1).minusDays(1).toString();
	}

	public static String getNow(String pattern) {
		return formatDateTime(new Date(), pattern);
	}

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
