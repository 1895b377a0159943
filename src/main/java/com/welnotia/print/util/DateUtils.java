/*
 * Converts between date strings, Date objects and epoch milliseconds with SimpleDateFormat,
 * building a new formatter on each call. The millisecond helpers go through parseDate, which
 * returns the current time for empty input and null on a parse error. So they give "now" for empty
 * text and 0 for unparseable text. Failures are printed with printStackTrace, not thrown.
 */
package com.welnotia.print.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static long parseDateToMillis(String stringDate) {
        // Uses the pattern yyyy-MM-dd in the default time zone, so the result is local midnight of
        // that day.
        Date date = parseDate(stringDate, "yyyy-MM-dd");
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

	public static long parseDateToMillisWithFormat(String stringDate , String format){
		Date date = parseDate(stringDate, format);
		if (date != null) {
			return date.getTime();
		}
		return 0;
	}

	/**
	 * 根据传入的毫秒数，生成对应format 的时间字符串
	 */
	public static String formatMillis(long millis, String format) {
        // The formatter is built outside the try, so an invalid pattern throws to the caller. Only
        // errors raised while formatting are caught, and those return "".
        SimpleDateFormat formater = new SimpleDateFormat(format);
        String date = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            date = formater.format(c.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }


	/**
	 * 根据传入的format的形式，对时间字符串进行转换
	 */
    public static String formatDateString(String stringDate, String format) {
		if (TextUtils.isEmpty(stringDate)) {
			return "";
		}
		// Replacing T with a space and / with - lets ISO-style and slash-separated input parse
		// with a dash-and-space pattern. The string is then parsed and re-formatted with the same
		// pattern, and a parse error returns "".
		if (stringDate.contains("T")) {
			stringDate = stringDate.replace("T", " ");
		}
		if (stringDate.contains("/")) {
			stringDate = stringDate.replaceAll("/", "-");
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		String date = "";
		try {
			date = simpleDateFormat.format(simpleDateFormat.parse(stringDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/** 根据时间字符串和格式，解析成时间类*/
	public static Date parseDate(String stringDate, String format) {
        Date date = null;
        if (TextUtils.isEmpty(stringDate)) {
            date = new Date();
        } else {
            try {
                SimpleDateFormat formater = new SimpleDateFormat(format);
                date = formater.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
