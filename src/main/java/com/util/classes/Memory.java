/*
 * Logs native heap and Java runtime memory, in megabytes, once per second after start is first
 * called.
 */
package com.util.classes;

import android.app.Activity;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;

import java.text.DecimalFormat;

public class Memory extends Activity {

    /**
     * Each run posts itself again with a 1000 ms delay on a new Handler, so logging continues
     * until the process ends. The calling thread needs a Looper, or new Handler() throws.
     */
    public static void start() {

        // Dividing by 1048576 (1024 × 1024) turns bytes into megabytes, so 5,242,880 bytes prints
        // as 5.00.
        final Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        final Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        final Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;


        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        Log.e("::_", "debug. =================================");
        Log.e("::_", "debug.heap native: allocated "+decimalFormat.format(allocated)+"MB of "+decimalFormat.format(available)+"MB ("+decimalFormat.format(free)+"MB free)");

        Log.e("::_", "debug.memory: allocated: "+decimalFormat.format(new Double(Runtime.getRuntime().totalMemory()/1048576))+"MB of "+decimalFormat.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + decimalFormat.format(new Double(Runtime.getRuntime().freeMemory()/1048576))+"MB free)");

        final Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                start();
            }

        }, 1000);
    }
}
