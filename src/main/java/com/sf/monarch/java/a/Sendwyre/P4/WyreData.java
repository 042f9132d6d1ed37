/*
 * Limits transaction reloads per coin with two volatile flags that SendwyreData checks before each
 * request. startBTC or startETH sets its flag and hands a cooldown task to a static pool. The task
 * resets the flag in both its normal and exception paths, so an interrupt cannot leave a coin
 * locked.
 */
package com.sf.monarch.java.a.Sendwyre.P4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WyreData
{
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Holds only the most recently submitted cooldown task; each start call overwrites it.
     */
    public static Future future;

    /**
     * volatile so the UI thread sees the reset made on a pool thread.
     */
    public static volatile boolean isUpdatedBTC = false;
    public static volatile boolean isUpdatedETH = false;

    // clear the update flag after a 15 second cooldown
    static Runnable runnableBTC = () -> {
        try {
            Thread.sleep(15000);

            WyreData.isUpdatedBTC = false;
        }
        catch (Exception e) {
            WyreData.isUpdatedBTC = false;
        }
    };

    static Runnable runnableETH = () -> {
        try {
            Thread.sleep(15000);

            WyreData.isUpdatedETH = false;
        }
        catch (Exception e) {
            WyreData.isUpdatedETH = false;
        }
    };

    public static void startBTC() {
        isUpdatedBTC = true;
        future = executorService.submit(runnableBTC);
    }

    public static void startETH() {
        isUpdatedETH = true;
        future = executorService.submit(runnableETH);
    }
}
