package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * History throttles of WalletCoinFragment, one per chain, shared by every coin screen. start*()
 * raises updated* when a history download begins and refresh*() raises refreshed* when a pull to
 * refresh begins; each flag drops again 15000 ms later, so a chain is asked at most once in that
 * time however often its screen opens or is pulled. If all four pool threads are sleeping, the
 * clear comes later still.
 */
public class WalletCoin {

    public static ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static boolean updatedBTC = false;
    public static boolean updatedBCH = false;
    public static boolean updatedETH = false;
    public static boolean updatedBSC = false;
    public static boolean updatedLTC = false;
    public static boolean updatedNEO = false;
    public static boolean updatedXRP = false;
    public static boolean updatedXLM = false;
    public static boolean updatedDGB = false;
    public static boolean updatedGO = false;
    public static boolean updatedBEP20 = false;

    public static boolean refreshedBTC = false;
    public static boolean refreshedBCH = false;

    public static void startBTC() {
        updatedBTC = true;
        executorService.submit(() -> { cooldown("BTC"); updatedBTC = false; });
    }

    public static void startBCH() {
        updatedBCH = true;
        executorService.submit(() -> { cooldown("BCH"); updatedBCH = false; });
    }

    public static void startETH() {
        updatedETH = true;
        executorService.submit(() -> { cooldown("ETH"); updatedETH = false; });
    }

    public static void startBSC() {
        updatedBSC = true;
        executorService.submit(() -> { cooldown("BSC"); updatedBSC = false; });
    }

    public static void startLTC() {
        updatedLTC = true;
        executorService.submit(() -> { cooldown("LTC"); updatedLTC = false; });
    }

    public static void startNEO() {
        updatedNEO = true;
        executorService.submit(() -> { cooldown("NEO"); updatedNEO = false; });
    }

    public static void startXRP() {
        updatedXRP = true;
        executorService.submit(() -> { cooldown("XRP"); updatedXRP = false; });
    }

    public static void startXLM() {
        updatedXLM = true;
        executorService.submit(() -> { cooldown("XLM"); updatedXLM = false; });
    }

    public static void startDGB() {
        updatedDGB = true;
        executorService.submit(() -> { cooldown("DGB"); updatedDGB = false; });
    }

    public static void startGO() {
        updatedGO = true;
        executorService.submit(() -> { cooldown("GO"); updatedGO = false; });
    }

    public static void startBEP20() {
        updatedBEP20 = true;
        executorService.submit(() -> { cooldown("BEP20"); updatedBEP20 = false; });
    }

    public static void refreshBTC() {
        refreshedBTC = true;
        executorService.submit(() -> { cooldown("BTC refresh"); refreshedBTC = false; });
    }

    public static void refreshBCH() {
        refreshedBCH = true;
        executorService.submit(() -> { cooldown("BCH refresh"); refreshedBCH = false; });
    }

    /**
     * Sleeps 15000 ms. An interrupt ends the wait early, and the flag is still cleared.
     */
    private static void cooldown(String name) {
        try {
            Thread.sleep(15000);
        } catch (Exception e) {
            Log.e("::_WalletCoin", name + " cooldown exception " + e.getMessage());
        }
    }
}
