/*
 * Receives push messages and registration tokens from Firebase Cloud Messaging. Message payloads
 * are passed on to MainActivityJ. New tokens are saved in Prefs through the main activity, and the
 * static update method later posts the saved token to the notifications settings endpoint on a
 * background pool.
 */
package com.sf.monarch.java.x;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Http;
import com.util.classes.Prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PushNotifications extends FirebaseMessagingService
{
    private static final String TAG = "::_MyFirebaseMsgService";

    /**
     * Static, so all calls to update share these four threads.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);

    //
    //  onMessageReceived...
    //

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.e("::_PushNotifications","onMessageReceived " + remoteMessage.getData().toString());
        MainActivityJ.pushNotification(remoteMessage);
    }

    //
    //  onNewToken...
    //

    @Override
    public void onNewToken(String token)
    {
        Log.e("::_PushNotifications","onNewToken token");

        // The token is stored through MainActivityJ.activity rather than this service. If no
        // activity is set, a new token is dropped.
        if (token == null) { return; }

        if (MainActivityJ.activity == null) { return; }

        Prefs.set(MainActivityJ.activity,"notifications_token",token);
    }

    //
    //  update...
    //

    public static void update(Activity activity)
    {
        executorService.submit(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject();
                            // Sends a body of the form {"android": token}, using whatever token
                            // Prefs currently holds.
                            jsonObject.put("android",Prefs.get(activity,"notifications_token"));

                            if (Http.postJsonS("https://api.service.example/notifications/settings",jsonObject.toString(),Objects.mpSession(activity)) == null)
                            {
                                // A null reply from Http.postJsonS counts as failure, which is
                                // only logged and not retried.
                                throw new Exception(); //  failed
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("::_PushNotifications","update excpetion " + e.getMessage());
                        }
                    }
                });
    }

    //
    //  sendNotification...
    //

    private void sendNotification(String messageBody)
    {
        Intent intent = new Intent(this,MainActivityJ.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the pending intent usable once, and CLEAR_TOP brings an existing
        // MainActivityJ to the front.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);
    }
}
