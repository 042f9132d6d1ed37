package com.util.classes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Purpose of Preference is to store commonly used data (user object sometimes)
 * */
public class Prefs {

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor; // when ready to save data to

    /*
    Shared Preferences store in the form (K, V). K is the preference key
    */

    public static void set(Activity activity, String key, String value) { // access resource, set/apply

        // apply() writes to disk asynchronously. The new value is visible to get() right away.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).apply();
    }

    public static String get(Activity activity, String key) {

        // Null when the key is absent. If the key holds a non-string value, getString throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    public static boolean getBool(Activity activity, String key) {

        // False when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false);
    }

    public static void set(Activity activity, String key, boolean mode) {

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, mode).apply();
    }

    public static void clear(Activity activity) {

        // Removes every key in the default preferences, not only keys written through this class.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply();
    }

    public static void clearMonarch(Activity activity) {

        // The three keys are cleared only when object_user is set. Putting null removes a key.
        if(Prefs.get(activity,"object_user") != null) {

            Prefs.set(activity, "object_user", null);
            Prefs.set(activity, "object_sendwyre", null);
            Prefs.set(activity, "object_payment", null);
        }
    }

    /**
     * One editor is created here and reused by every instance set().
     */
    public Prefs(Activity activity) {

        this.activity= activity;
        this.sharedPreferences= sharedPreferences();
        this.sharedPreferencesEditor= sharedPreferencesEditor(); // prepare object to save edit. ready to "save"
    }

    private SharedPreferences sharedPreferences() { // default preferences

        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private SharedPreferences.Editor sharedPreferencesEditor() { // editor for the default preferences

        return sharedPreferences.edit();
    }

    private void get(String key) {

        sharedPreferences.getString(key, null);
    }

    private void set(String key, String value) { // put user entered/edited version

        // Each put is applied immediately, not batched.
        sharedPreferencesEditor.putString(key, value).apply();
    }

}
