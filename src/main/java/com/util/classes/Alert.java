package com.util.classes;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Base of the coins' Alerts classes (BTC.Alerts, DGB.Alerts): a one-button dialog shown on the UI
 * thread of the given activity.
 */
public class Alert extends Activity {

    public static void alert(Activity activity, String title, String message) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, Styles.alert());
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", null);
            builder.show();
        });
    }
}
