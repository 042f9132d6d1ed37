package com.sf.monarch.java.x;

import android.os.Handler;

/**
 * Global throttle flag. start() sets it, and it clears itself 15 seconds later.
 */
public class CMC {

    public static boolean reachedLimit = false;
    /**
     * Created with no Looper argument, so it binds to the looper of whichever thread first loads
     * this class. That thread must have one.
     */
    public static Handler handler = new Handler();

    public static boolean isLimit() {
        return reachedLimit;
    }

    public static void start() {
        // Calls made while the limit is set do nothing, so the 15 s window is not extended or
        // restarted.
        if (!reachedLimit) {
            reachedLimit = true;
            cancelRequest();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 15000);
        }
    }

    private static void cancelRequest() {
        handler.removeCallbacks(null);
    }

    private static void refresh() {
        reachedLimit = false;
    }

}
