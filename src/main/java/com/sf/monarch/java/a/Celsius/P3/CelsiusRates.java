/*
 * Throttles rate fetches. start sets the shared updated flag and queues the timer on a static
 * four-thread pool, and callers read updated before fetching.
 */
package com.sf.monarch.java.a.Celsius.P3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CelsiusRates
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
            // Also clearing the flag here means that future.cancel(true), by interrupting the
            // sleep, ends the throttle early.
            updated = false;
        }
    });

    public static void start()
    {
        updated = true;
        future = executorService.submit(runnable);
    }
}
