/*
 * Time helpers built on millisecond unit constants and one static "yyyy-MM-dd HH:mm:ss" parser.
 * They check whether an amount of time has passed, reformat timestamp strings, produce relative
 * labels in Chinese such as "3天前", and format durations as clock text. Most methods swallow parse
 * errors and return the input or a default value instead of throwing.
 */
package my.cyh.dota2baby.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    public final static long minute = 60 * 1000;
    public final static long hour = 60 * minute;
    public final static long day = 24 * hour;
    /**
     * A month is fixed at 31 days and a year at 12 such months (372 days), so relative labels are
     * approximate.
     */
    public final static long month = 31 * day;
    public final static long year = 12 * month;
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    //距今是否超过指定时长
    public static boolean exceed(long date, long time) {
        // A zero timestamp is treated as never set and always counts as exceeded.
        if (date == 0) return true;
        try {
            long diff = System.currentTimeMillis() - date;
            // Exactly time milliseconds elapsed still counts as not exceeded.
            if (diff <= time)
                return false;
        } catch (Exception ignored) {
        }
        return true;
    }

    //距今是否超过指定时长
    public static boolean exceed(String date, long time) {
        // An unparseable string returns false here, while a zero timestamp in the long overload
        // returns true.
        try {
            long diff = System.currentTimeMillis() - format.parse(date).getTime();
            if (diff > time)
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean compare(long date_rec, long date_call, long time) {
            // True only when date_call is more than time after date_rec; a negative gap gives
            // false.
            long diff = date_call - date_rec;
            if (diff > time)
                return true;
        return false;
    }

    public static String format(String outFormat, String time) {
        try {
            SimpleDateFormat outFormater = new SimpleDateFormat(outFormat, Locale.getDefault());
            // On a parse failure the input string is returned unchanged.
            time = outFormater.format(format.parse(time).getTime());
        } catch (Exception ignored) {
        }
        return time;
    }

    public static String formatUTC(String outFormat, String time) {
        try {
            SimpleDateFormat outFormater = new SimpleDateFormat(outFormat, Locale.getDefault());
            // Removing "T" and "Z" lets ISO-style strings match the shared pattern; the result is
            // parsed as local time, with no shift from UTC.
            time = outFormater.format(format.parse(time.replace("T", " ").replace("Z", "")).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String prase(String timeString) {
        try {
            // Strings shorter than 12 characters are returned as they are, without parsing.
            if (timeString.length() < 12) return timeString;
            long time = format.parse(timeString).getTime();
            long diff = System.currentTimeMillis() - time;
            // Checks the largest unit first and uses integer division; a gap of 5,400,000 ms (90
            // minutes) exceeds hour and yields "1个小时前", and anything up to one minute yields "刚刚".
            if (diff > year)
                timeString = diff / year + "年前";
            else if (diff > month)
                timeString = diff / month + "个月前";
            else if (diff > day)
                timeString = diff / day + "天前";
            else if (diff > hour)
                timeString = diff / hour + "个小时前";
            else if (diff > minute)
                timeString = diff / minute + "分钟前";
            else
                timeString = "刚刚";
        } catch (Exception ignored) {
        }
        return timeString;
    }

    public static String prase(long time) {
        String timeString = "未知时间";
        try {
            long diff = System.currentTimeMillis() - time;
            // A future time gives a negative gap and falls through to "刚刚".
            if (diff > year)
                timeString = diff / year + "年前";
            else if (diff > month)
                timeString = diff / month + "个月前";
            else if (diff > day)
                timeString = diff / day + "天前";
            else if (diff > hour)
                timeString = diff / hour + "个小时前";
            else if (diff > minute)
                timeString = diff / minute + "分钟前";
            else
                timeString = "刚刚";
        } catch (Exception ignored) {
        }
        return timeString;
    }

    /**
     * 毫秒转时间
     */
    public static String secToTime(long time_ms) {
        String timeStr;
        int hour;
        int minute;
        int second;
        // Truncates to whole seconds; 3,725,000 ms gives 3725 s, minute 62, then hour 1, minute 2,
        // second 5, and so "01:02:05".
        int time = (int) (time_ms / 1000);
        // Zero, negative and sub-second inputs all give "00:00".
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            // Durations under an hour drop the hour field, so 125 s gives "02:05".
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Anything of 100 hours or more is capped at "99:59:59".
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static String unitFormat(int i) {
        String retStr;
        // Pads 0 to 9 to two digits; negative values and values of 10 or more are left as they
        // are.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
