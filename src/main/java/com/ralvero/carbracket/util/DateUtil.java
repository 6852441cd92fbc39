package com.ralvero.carbracket.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting.
 */
public class DateUtil {

    public static String getStringDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * @return today's weekday, 0 = 星期日 .. 6 = 星期六
     */
    public static int getWeekOfDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * @param seconds a trip time in seconds
     * @return e.g. "1小时20分钟" or "20分钟"
     */
    public static String getNaviTime(int seconds) {
        int minutes = (seconds + 59) / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        return hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }

    /**
     * @return e.g. "2016-05-20 星期五"
     */
    public static String get_YYMMDD_W_String(long millis) {
        return getStringDate("yyyy-MM-dd EEEE", millis);
    }

    /**
     * Splits a get_YYMMDD_W_String text into year, month, day and weekday.
     */
    public static String[] getYMDTime(String s) {
        return s.split("[- ]");
    }
}
