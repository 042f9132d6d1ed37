package com.sf.monarch.java.a.MSW.p6;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Smart {

    /**
     * The pool is static and shared by every caller of start(). It is never shut down.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static Future future;
    public static boolean updated = false;

    /**
     * Clears the flag 15 s after start(). The flag is also cleared if the sleep is interrupted.
     */
    static Runnable runnable = () -> {
        try {
            Thread.sleep(15000);
            updated = false;
        } catch (Exception e) {
            Log.e("::_Funds", "runnable exception " + e.getMessage());
            updated = false;
        }
    };

    /**
     * While updated is true, a refresh in SmartWalletHistory is skipped.
     */
    public static void start() {
        updated = true;
        future = executorService.submit(runnable);
    }

}
