/*
 * Computes [from, to] pairs of Unix seconds for report periods: today, yesterday, the last three
 * days, the current week and the current month. Start and end bounds come from helpers that set a
 * Calendar to midnight or 23:59:59 in the device's default zone. For open-ended periods, "to" is
 * the current time. The Date overload of getTimeOfDayStarted uses GMT instead of the local zone.
 */
package eu.syrario.android.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    public static long getTimeOfDayStarted(Date date) {
        // Midnight is taken in GMT, not local time. At UTC+3, for example, 01:00 local is 22:00
        // GMT the day before, so the start is that earlier GMT midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }


    public static long[] getDayInterval() {
        long[] timeFromTo = new long[2];
        // Today runs from GMT midnight up to the current second.
        timeFromTo[0] = getTimeOfDayStarted(new Date());
        timeFromTo[1] = getTimeOfDay(new Date());
        return timeFromTo;
    }

    public static long[] getYesterdayInterval() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on the 1st this lands on the last day of
        // the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long[] timeFromTo = new long[2];
        timeFromTo[0] = getTimeOfDayStarted(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timeFromTo[1] = getTimeOfDayEnd(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return timeFromTo;
    }

    /**
     * If today is the 10th, this covers the 7th at 00:00:00 to the 9th at 23:59:59, and today is
     * excluded.
     */
    public static long[] getLastThreeDaysInterval() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        long[] timeFromTo = new long[2];
        timeFromTo[0] = getTimeOfDayStarted(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        timeFromTo[1] = getTimeOfDayEnd(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return timeFromTo;
    }

    public static long[] getWeekInterval() {
        Calendar calendar = Calendar.getInstance();
        // Which Sunday this selects depends on the locale's first day of week. Subtracting 7 can
        // give 0 or a negative day; for example, Sunday the 10th gives 3. Because Calendar is
        // lenient, a day of 0 in the later set means the last day of the previous month.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH) - 7;
        Log.v(TAG, "First day of week = " + firstDayOfWeek);
        long[] timeFromTo = new long[2];
        timeFromTo[0] = getTimeOfDayStarted(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), firstDayOfWeek);
        timeFromTo[1] = getTimeOfDay(new Date());
        return timeFromTo;
    }

    public static long[] getMonthInterval() {
        Calendar calendar = Calendar.getInstance();
        long[] timeFromTo = new long[2];
        // Day 1 of the current month at local midnight, up to now.
        timeFromTo[0] = getTimeOfDayStarted(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), 1);
        timeFromTo[1] = getTimeOfDay(new Date());
        return timeFromTo;
    }

    /**
     * Month is zero-based. Out-of-range days roll into neighbouring months because Calendar is
     * lenient.
     */
    public static long getTimeOfDayStarted(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Log.v(TAG, "Time of day start = " + calendar.getTimeInMillis());
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getTimeOfDayEnd(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        Log.v(TAG, "Time of day end = " + calendar.getTimeInMillis());
        // On a day without a clock change, this is the matching start value plus 86399.
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getTimeOfDay(Date date) {
        // Drops milliseconds by integer division, giving whole Unix seconds.
        return date.getTime() / 1000;
    }

}
