package app.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour up.
     */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
