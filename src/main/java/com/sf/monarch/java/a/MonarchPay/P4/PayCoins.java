/*
 * Throttles refreshes with one shared flag: start sets updated to true and queues a task that
 * clears it after 15 seconds, and callers check updated before refreshing.
 */
package com.sf.monarch.java.a.MonarchPay.P4;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PayCoins
{
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static Future future;
    /**
     * Volatile so that the pool thread's reset is seen by UI-thread readers.
     */
    public static volatile boolean updated = false;

    static Runnable runnable = () ->
    {
        try
        {
            Thread.sleep(15000L);
            updated = false;
        }
        catch (Exception e)
        {
            Log.e("::_Funds","runnable exception " + e.getMessage());
            updated = false;
        }
    };

    public static void start()
    {
        updated = true;
        future = executorService.submit(runnable);
    }
}
