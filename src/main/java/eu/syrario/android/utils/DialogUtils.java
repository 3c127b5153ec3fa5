package eu.syrario.android.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Shows an alert with the title, the message and an OK button that closes it.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
