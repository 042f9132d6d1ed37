package com.sf.monarch.java.x;

import android.util.Log;

import com.util.classes.Http;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends error text to a fixed endpoint in the background. Failures are only logged and never reach
 * the caller.
 */
public class Error {
    
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    
    public static void send(String errorMessage) {
        executorService.submit(()->{
            try {
                // Every report waits 750 ms before its request.
                Thread.sleep(750);
                // Only spaces are encoded, as %20. Any other character not allowed in a URI makes
                // URI throw, and then the report only goes to the log. A null errorMessage is
                // logged the same way.
                String str = "http://203.0.113.10:3010/data?os=android&error=" + new URI(errorMessage.replace(" ", "%20")).toString();
                String response = Http.get(str);
                Log.e("::_Error", "create str " + response);
            } catch (Exception e) {
                Log.e("::_Error", "create exception " + e.toString());
            }
        });
    }

}
