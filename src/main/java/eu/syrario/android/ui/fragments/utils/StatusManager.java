/*
 * Turns a satellite count into a red, yellow or green status icon or map marker, and a Unix
 * timestamp into one of two text colors depending on how recent it is.
 */
package eu.syrario.android.ui.fragments.utils;

import android.graphics.Color;

import eu.syrario.android.R;

import java.util.Date;

public class StatusManager {

    private static final String TAG = StatusManager.class.getSimpleName();

    private static final class TimeInterval {
        /**
         * In seconds, to match the seconds-based timestamps compared in getStatusColor.
         */
        public static final long TEN_MINUTES = 600;
    }

    /**
     * Counts below 3 map to red, 3 or 4 to yellow, and 5 or more to green, in both icon methods.
     */
    private static final class StatusSignal{
        public static final int STATUS_LOW_SIGNAL = 3;
        public static final int STATUS_NORMAL_SIGNAL = 5;
    }

    public static int getStatusIcon(long satelliteCount){
        int statusIcon;
        if(satelliteCount < StatusSignal.STATUS_LOW_SIGNAL)
            statusIcon = R.drawable.ic_status_red;
        else if (satelliteCount < StatusSignal.STATUS_NORMAL_SIGNAL)
            statusIcon = R.drawable.ic_status_yellow;
        else
            statusIcon = R.drawable.ic_status_green;
        return statusIcon;
    }

    public static int getStatusColor(long unitTime){
        Date date = new Date();
        // Current time is cut to whole seconds, so unitTime must be Unix seconds too. For example,
        // a timestamp 300 seconds old gives the first color, while one 600 or more seconds old
        // gives white. A future timestamp gives a negative difference and so also the first color.
        long currentUnitTime = date.getTime() / 1000;
        if(currentUnitTime - unitTime < TimeInterval.TEN_MINUTES) {
            return Color.parseColor("#64e28d");
        } else {
            return Color.parseColor("#ffffff");
        }
    }

    public static int getMarkerIcon(long satelliteCount){
        int markerIcon;
        if(satelliteCount < StatusSignal.STATUS_LOW_SIGNAL)
            markerIcon = R.drawable.map_marker_red;
        else if (satelliteCount < StatusSignal.STATUS_NORMAL_SIGNAL)
            markerIcon = R.drawable.map_marker_yellow;
        else
            markerIcon = R.drawable.map_marker_green;
        return markerIcon;
    }

}
