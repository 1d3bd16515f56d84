// Stand-in for B4A's DateTime keyword: ticks are milliseconds; the date format and the time zone are kept between calls.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTime {
    private static String dateFormat = "MM/dd/yyyy";
    private static TimeZone timeZone = TimeZone.getDefault();

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static String getDateFormat() {
        return dateFormat;
    }

    public static void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(dateFormat, anywheresoftware.b4a.BA.cul);
        f.setTimeZone(timeZone);
        return f;
    }

    public static String Date(long ticks) {
        return format().format(new java.util.Date(ticks));
    }

    public static long DateParse(String text) throws ParseException {
        return format().parse(text).getTime();
    }

    public static long Add(long ticks, int years, int months, int days) {
        Calendar c = Calendar.getInstance(timeZone);
        c.setTimeInMillis(ticks);
        c.add(Calendar.YEAR, years);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static double getTimeZoneOffset() {
        return timeZone.getOffset(getNow()) / 3600000.0;
    }

    public static void SetTimeZone(double hours) {
        timeZone = new java.util.SimpleTimeZone((int) (hours * 3600000), "");
    }
}
