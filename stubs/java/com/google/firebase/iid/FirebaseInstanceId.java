package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Firebase messaging is a Google service that can't
 * run here): the install's id and push token, made once per install on the device and kept until
 * deleteInstanceId. A new token is handed to the app's messaging service (onNewToken).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return made().getString("token", null);
    }

    public String getInstanceId() {
        return made().getString("id", null);
    }

    public void deleteInstanceId() {
        prefs().edit().clear().commit();
    }

    /** The kept id and token, made first when there are none. */
    private synchronized SharedPreferences made() {
        SharedPreferences prefs = prefs();
        if (prefs.getString("token", null) == null) {
            String id = random(8);
            String token = id + ":" + random(32);
            prefs.edit().putString("id", id).putString("token", token).commit();
            Application app = ActivityThread.currentApplication();
            app.startService(new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName())
                    .putExtra(FirebaseMessagingService.NEW_TOKEN, token));
        }
        return prefs;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_instance_id", 0);
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        new SecureRandom().nextBytes(value);
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
