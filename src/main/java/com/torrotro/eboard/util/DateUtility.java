package com.torrotro.eboard.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text and back: the long form is stored in the database, the short form names a day.
 */
public class DateUtility {

	private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT_FORMAT = "yyyy-MM-dd";

	public static String dateToLongString(Date date) {
		return new SimpleDateFormat(LONG_FORMAT, Locale.US).format(date);
	}

	public static String dateToShortString(Date date) {
		return new SimpleDateFormat(SHORT_FORMAT, Locale.US).format(date);
	}

	/**
	 * @return the date, or null when the text is not in the long form.
	 */
	public static Date stringToLongDate(String text) {
		return parse(text, LONG_FORMAT);
	}

	/**
	 * @return the date, or null when the text is not in the short form.
	 */
	public static Date stringToShortDate(String text) {
		return parse(text, SHORT_FORMAT);
	}

	/**
	 * @param month zero-based, as DatePicker gives it
	 */
	public static Date generateDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	private static Date parse(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
