/*
 * Converts between time strings, Date values and epoch milliseconds, and turns them into display
 * text: absolute formats, relative "ago" phrases from plural resources, and durations. The shared
 * static formatters are reused across methods, and all except sdfGMT use the device's default
 * zone. parseTimeString is the common parser and expects "yyyy-MM-dd HH:mm:ss"; fullTime2Std
 * reshapes "T"/"Z" style strings toward that form. getGMTTime sets the shared sdfGMT to GMT on
 * every call, and that setting stays on the field afterwards.
 */
package com.dradefen.cougard.tool;

import android.content.Context;
import android.util.Log;

import com.dradefen.cougard.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static final String TAG = "DateTimeUtil";
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",
            Locale.US);
    public static SimpleDateFormat stdSdf = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);
    public static SimpleDateFormat simpleSdf = new SimpleDateFormat("yyyyMMdd",
            Locale.US);
    public static SimpleDateFormat sdfOut = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    public static SimpleDateFormat ymOut = new SimpleDateFormat("MMM dd",
            Locale.US);
    public static SimpleDateFormat stdUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.US);
    public static SimpleDateFormat stdFullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"
            , Locale.US);
    public static SimpleDateFormat stdPartSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
    public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM-dd", Locale.US);
    public static SimpleDateFormat msgTimeSdf = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat msgTimeFullSdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
    public static SimpleDateFormat sdfGMT = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'",
            Locale.US);

    public static DecimalFormat dFormat = new DecimalFormat("00");

    public static final double TIME_R = 1000;
    public static final long SECONDS_IN_MINUTE = 60;
    public static final long SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
    public static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;
    /**
     * Month and year are fixed spans of 30 and 365 days; getWechatTime repeats the same spans in
     * milliseconds.
     */
    public static final long SECONDS_IN_MONTH = 30 * SECONDS_IN_DAY;
    public static final long SECONDS_IN_YEAR = 365 * SECONDS_IN_DAY;

    /**
     * Compares year, month and day in the default zone. If either date is null, the result is
     * false.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        boolean result = false;

        if (date1 != null && date2 != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);

            result = (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
                    && (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
                    && (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }

    /**
     * Both strings go through parseTimeString, so both must match "yyyy-MM-dd HH:mm:ss". The
     * interval is in milliseconds and the test is strict, so 10:00:00 and 10:01:00 with an
     * interval of 60000 give false. The difference is absolute, so argument order does not matter.
     */
    public static boolean isInTimeInterval(String timeStr1, String timeStr2, int interval) {
        boolean result = false;

        Date date1 = DateTimeUtil.parseTimeString(timeStr1);
        Date date2 = DateTimeUtil.parseTimeString(timeStr2);
        if (!CommonUtil.empty(date1) && !CommonUtil.empty(date2)) {
            long d = Math.abs(date1.getTime() - date2.getTime());
            result = d < interval;
        }
        return result;
    }

    /**
     * A "/" after the first character selects the month/day/year parser; otherwise year-month-day
     * is used. Any failure, including a null input, returns an empty string.
     */
    public static String toStandardDateFormat(String dateStr) {
        String result = "";
        Date date = null;
        try {
            if (dateStr.indexOf("/") > 0) {
                date = sdf.parse(dateStr);
            } else {
                date = stdSdf.parse(dateStr);
            }
            result = sdfOut.format(date);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * A Date is a bare instant, so the output zone is the formatter's own; the UTC calendar only
     * carries the milliseconds through.
     */
    public static String utcTimeFormat(long tsT, SimpleDateFormat formatter) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(tsT);
        Date date = calendar.getTime();
        return formatter.format(date);
    }

    /**
     * Normalises the text with fullTime2Std, drops everything from a "+" onward, then parses with
     * in and formats with out. A parse failure is logged and gives an empty string.
     */
    public static String timeFormat(String timeStr, SimpleDateFormat in, SimpleDateFormat out) {
        String result = "";
        String stdTime = fullTime2Std(timeStr);
        if (stdTime.indexOf("+") > 1) {
            stdTime = stdTime.substring(0, timeStr.indexOf("+"));
        }
        try {
            Date date = in.parse(stdTime);
            result = out.format(date);
        } catch (ParseException e) {
            Log.d("parse UTC time", "failed to parse time string: " + timeStr);
        }

        return result;
    }

    /**
     * "T" and "Z" contain no regex metacharacters, so every T becomes a space and every Z is
     * removed wherever they appear, not only at the separator and the end.
     */
    public static String fullTime2Std(String fullDate) {
        String result = fullDate.replaceAll("T", " ");
        result = result.replaceAll("Z", "");
        return result;
    }

    public static String getGMTTime(Date d) {
        if (d == null) return "";

        sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        String result = sdfGMT.format(d);
        return result;
    }

    /**
     * Reads the text as GMT wall time and writes it back with stdFullSdf in the default zone,
     * giving the same instant in local time. On failure it returns the T/Z-stripped input, not the
     * original.
     */
    public static String formatGMTTime(String timeStr) {
        String result = fullTime2Std(timeStr);
        try {
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = gmt.parse(result);
            result = getFormatTime(d, stdFullSdf);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getFormatTime(Date d, SimpleDateFormat sdf) {
        if (d == null) return "";
        return sdf.format(d);
    }

    /**
     * An empty input or a parse failure gives null; failures are also logged.
     */
    public static Date parseTimeString(String timeStr) {
        if (CommonUtil.empty(timeStr)) return null;

        Date result = null;

        try {
            result = stdFullSdf.parse(timeStr);
        } catch (Exception e) {
            Log.e("DateUtil", e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A numeric string is taken as epoch seconds and multiplied by 1000. Anything else, or "0", is
     * parsed as a full time string. If no positive time results, the input is returned unchanged.
     * Example: 5,400,000 ms ago falls in the hour branch, and 1.5 floors to 1 hour.
     */
    public static String getWechatTime(Context context, String timeStr) {
        long t = 0;
        try {
            t = Long.valueOf(timeStr) * 1000;
        } catch (NumberFormatException e) {}

        if (t == 0) {
            Date d = DateTimeUtil.parseTimeString(timeStr);
            if (d != null) {
                t = d.getTime();
            }
        }

        // A time in the future gives a negative diff, which lands in the seconds branch.
        if (t > 0) {
            long diff = System.currentTimeMillis() - t;
            if (diff < 60 * 1000) {
                // This branch rounds up while the others round down: 59,001 ms gives 60 seconds.
                int seconds = (int) Math.ceil(diff / 1000D);
                return context.getResources().getQuantityString(R.plurals.secondsAgo, seconds, seconds);
            } else if (diff < 60 * 60 * 1000) {
                int minutes = (int) Math.floor(diff / 60000D);
                return context.getResources().getQuantityString(R.plurals.minutesAgo, minutes, minutes);
            } else if (diff < 24 * 60 * 60 * 1000) {
                int hours = (int) Math.floor(diff / (double) (60 * 60 * 1000));
                return context.getResources().getQuantityString(R.plurals.hoursAgo, hours, hours);
            } else if (diff < 30L * 24 * 60 * 60 * 1000) {
                int days = (int) Math.floor(diff / (double) (24 * 60 * 60 * 1000));
                return context.getResources().getQuantityString(R.plurals.daysAgo, days, days);
            } else if (diff < 365L * 24 * 60 * 60 * 1000) {
                int months = (int) Math.floor(diff / (double) (30L * 24 * 60 * 60 * 1000));
                return context.getResources().getQuantityString(R.plurals.monthsAgo, months, months);
            } else {
                int years = (int) Math.floor(diff / (double) (365L * 24 * 60 * 60 * 1000));
                return context.getResources().getQuantityString(R.plurals.yearsAgo, years, years);
            }
        }
        return timeStr;
    }

    public static String fromTimestamp(long l, SimpleDateFormat format) {
        Calendar cur = Calendar.getInstance();
        cur.setTimeInMillis(l);

        return format.format(cur.getTime());
    }

    /**
     * A time on the same calendar day as now shows only "HH:mm"; any other day shows "MM/dd/yyyy".
     */
    public static String getSimpleTime(long t0) {
        Calendar cur = Calendar.getInstance();
        cur.setTimeInMillis(t0);

        return isSameDate(cur.getTime(), new Date()) ? msgTimeSdf.format(cur.getTime()) : sdf.format(cur.getTime());
    }

    /**
     * Unparsable text is returned as given.
     */
    public static String getSimpleTime(String timeStr) {
        String result = timeStr;
        Date date = parseTimeString(timeStr);
        if (date != null) {
            result = getSimpleTime(date.getTime());
        }
        return result;
    }

    /**
     * Only the minute and second fields in the GMT zone are read, so whole hours do not count:
     * 3,725,000 ms (1 h 2 min 5 s) gives "125".
     */
    public static String calcVoiceLength(long t0) {
        Calendar sd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        sd.setTime(new Date(t0));
        double value = sd.get(Calendar.MINUTE) * 60D + sd.get(Calendar.SECOND);
        return Integer.valueOf((int) value).toString();
    }

    /**
     * Reads the GMT fields of a millisecond span, so whole days are dropped: 90,061,000 ms (25 h 1
     * min 1 s) gives "01:01:01". dFormat pads each part to two digits.
     */
    public static String formatDuration(long d) {
        Calendar sd = Calendar.getInstance();
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        sd.setTimeZone(gmt);
        sd.setTime(new Date(d));
        double hh = sd.get(Calendar.HOUR_OF_DAY);
        double mm = sd.get(Calendar.MINUTE);
        double ss = sd.get(Calendar.SECOND);
        return dFormat.format(hh) + ":" + dFormat.format(mm) + ':' + dFormat.format(ss);
    }

    /**
     * Minutes are unpadded and hours are dropped: 3,725,000 ms gives "2:05".
     */
    public static String formatVideoTime(long t0) {
        Calendar sd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        sd.setTime(new Date(t0));
        return sd.get(Calendar.MINUTE) + ":" + dFormat.format(sd.get(Calendar.SECOND));
    }

    /**
     * Goes back age years from now, then sets month index 1 and day 1. Calendar months start at 0,
     * so index 1 is February. The time of day is kept.
     */
    public static Date getAgeYear(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -age);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTime();
    }
}
