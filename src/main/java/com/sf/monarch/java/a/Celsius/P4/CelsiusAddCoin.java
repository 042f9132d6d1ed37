/*
 * Throttles fetches on the add-coin screen with its own updated flag. start sets the flag and
 * queues, on a static four-thread pool, a task that sleeps 15 seconds and then clears it. future
 * holds that task so it can be cancelled.
 */
package com.sf.monarch.java.a.Celsius.P4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CelsiusAddCoin
{
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static boolean updated = false;
    public static Future future;
    // Keeps the "updated" flag set for 15 seconds to throttle refreshes
    static Runnable runnable = (() -> {
                try
                {
                    Thread.sleep(15000);
                    updated = false;
                }
                catch(Exception ex)
                {
                    updated = false;
                }
            });

    public static void start()
    {
        updated = true;
        future = executorService.submit(runnable);
    }
}
