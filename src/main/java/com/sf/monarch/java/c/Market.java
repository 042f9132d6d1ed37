/*
 * Throttles refreshes with a static flag: start sets isUpdated, then a pooled task sleeps 30
 * seconds and clears it, so the flag reads true during that window.
 */
package com.sf.monarch.java.c;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Market {

    public static boolean isUpdated = false;
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static void start() {
        isUpdated = true;
        executorService.submit(runnable);
    }

    //region ******************************* Runnable

    static Runnable runnable = () -> {
        try {
            // Each pending start holds one of the four pool threads for the whole sleep.
            Thread.sleep(30000);
            isUpdated = false;
            Log.e("::_Wallet", "is ready to refresh ");
        } catch (Exception e) {
            Log.e("::_Wallet", "runnable exception " + e.toString());
        }
    };

    //endregion
}
