/*
 * Keeps a volatile flag that start() sets to true and that a task on a four-thread pool clears
 * about 7.5 seconds later, even if its sleep is interrupted. future holds the latest such task.
 */
package com.sf.monarch.java.a.Celsius.P1;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CelsiusWallets {

    public static ExecutorService executorService;
    public static Future future;
    public static volatile boolean updated;

    static {
        executorService = Executors.newFixedThreadPool(4);
        updated = false;
    }

    // clears the updated flag after a delay
    static Runnable runnable = () -> {
        try {
            Thread.sleep(7500);
            updated = false;
        } catch (Exception ignored) { updated = false; }
    };

    public static void start() {
        updated = true;
        future = executorService.submit(runnable);
    }

}
