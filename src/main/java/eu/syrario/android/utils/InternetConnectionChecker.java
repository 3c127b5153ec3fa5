/*
 * Tells whether the device's active network is connected, reaching the connectivity service
 * through the application instance, so it can run only once WialonApplication.onCreate has set
 * that instance.
 */
package eu.syrario.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.syrario.android.application.WialonApplication;

public class InternetConnectionChecker {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) WialonApplication.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
