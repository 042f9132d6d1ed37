/*
 * Keeps a shared static flag, updated, that start() raises and a pool task lowers after sleeping
 * 15 seconds. The flag therefore reads true for 15 seconds after a start, and volatile makes the
 * change visible across threads. Each call submits its own task, so with starts at 0 s and 10 s
 * the flag drops at 15 s, when the first task ends.
 */
package com.sf.monarch.java.a.Exchange.P2;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Exchange {

    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    private static Future future;
    public static volatile boolean updated = false;

    public static void start() {
        try {
            updated = true;
            future = executorService.submit(runnable);
        } catch (Exception e) {
            updated = false;
        }
    }

    static Runnable runnable = () -> {
        try {
            Thread.sleep(15 * 1000);
            updated = false;
        } catch (Exception e) {
            updated = false;
            Log.e("::_Exchange", "runnable exception " + e.getMessage());
        }
    };
}
