/*
 * Formats the current or a given date as day.month.year, with or without hour and minute, in the
 * device's default locale.
 */
package eu.syrario.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormaterUtils {

    public static String getFormattedDate() {
        // The "kk" pattern counts hours 1 to 24, so five past midnight prints as 24.05, not 00.05.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy kk.mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String getShortFormattedDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String getFormattedDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy kk.mm", Locale.getDefault());
        return sdf.format(date);
    }

    public static String getShortFormattedDate(int year, int month, int day) {
        // The month argument is zero-based, as in Calendar. For example, (year, 0, 5) gives
        // "05.01." followed by the unpadded year.
        int mMonth = month + 1;
        return (day < 10 ? "0" + day : day) +  "." + (mMonth < 10 ? "0" + mMonth : mMonth) + "." + year;
    }

}
