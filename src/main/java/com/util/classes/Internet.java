package com.util.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the connection: registered on an activity, it tells its listeners each time the device
 * goes online (with the kind of network) or offline.
 */
public class Internet extends BroadcastReceiver {

    public interface InternetListener {
        void online(String connection);
        void offline(String connection);
    }

    private final Context context;
    private final List<InternetListener> listeners = new ArrayList<>();

    public Internet(Context context) {
        this.context = context;
    }

    public void register(Activity activity, Internet internet) {
        activity.registerReceiver(internet, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Activity activity, Internet internet) {
        try { activity.unregisterReceiver(internet); } catch (IllegalArgumentException notRegistered) { }
    }

    public void addListener(InternetListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(InternetListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String connection = networkClass(context);
        for (InternetListener listener : new ArrayList<>(listeners)) {
            if (connection.equals("offline")) listener.offline(connection); else listener.online(connection);
        }
    }

    public boolean isConnected() {
        NetworkInfo info = info(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or "offline". */
    public String getNetworkClass(Activity activity) {
        return networkClass(activity);
    }

    private static NetworkInfo info(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String networkClass(Context context) {
        NetworkInfo info = info(context);
        if (info == null || !info.isConnected()) return "offline";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        return "mobile";
    }
}
