/*
 * Provides a 15-second flag for the add-wallet screen: start cancels any earlier timer, sets
 * isUpdated and submits a task that clears the flag after sleeping. Cancelling interrupts the old
 * sleep before it can clear the flag, so only the newest timer clears it.
 */
package com.sf.monarch.java.a.Wallet.WalletAddActivity;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WalletAdd {
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static Future future;
    public static boolean isUpdated = false;
    public static void start(){
        if (future != null) future.cancel(true);
        isUpdated = true;
        future = executorService.submit(runnable);
    }

    static Runnable runnable = () -> {
        try{
            Thread.sleep(15000);
            isUpdated = false;
            throw new Exception();
        }catch(Exception e){
            Log.e("::_","WalletAdd runnable exception "+e.getMessage());
        }
    };
}
