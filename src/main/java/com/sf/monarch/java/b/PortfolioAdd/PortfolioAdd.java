/*
 * Start sets a shared flag and queues a task on a four-thread pool. That task sleeps 30 seconds
 * and then clears the flag, so updated reads true for about 30 seconds after each start.
 */
package com.sf.monarch.java.b.PortfolioAdd;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortfolioAdd {

    public static ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * The flag is volatile so that the pool thread's reset is visible to the threads that read it.
     */
    public static volatile boolean updated = false;
    static Runnable runnable = () -> {

        try {
            Thread.sleep(30000);
            updated = false;
        } catch (Exception e) {
            Log.e("", "::_ Coupons Exception " + e.toString());
        }

    };

    public static void start() {

        updated = true;
        executorService.submit(runnable);

    }

}
