/*
 * Keeps a process-wide "updated" flag. start() sets it to true and submits a task to a four-thread
 * pool, and that task clears the flag after sleeping 15 seconds. CelsiusCoinActivity reads the
 * flag to skip its first transaction fetch while the flag is set.
 */
package com.sf.monarch.java.a.Celsius.P5;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CelsiusCoin {

    // Threads
    public static ExecutorService executorService;
    public static boolean updated;
    static Runnable runnable;
    public static Future future;

    static {

        executorService = Executors.newFixedThreadPool(4);
        updated = false;

        // Clears the updated flag after a delay
        runnable = () -> {

            try {

                // Wait 15 seconds
                Thread.sleep(15000);

                updated = false;

            } catch (Exception e) {

                Log.e("::_CelsiusCoin", "runnable exception " + e.toString());

                updated = false;
            }
        };
    }

    public static void start() {

        updated = true;

        future = executorService.submit(runnable);
    }
}
