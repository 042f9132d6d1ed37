/*
 * Shows a wallet status screen that starts in a pending state. About two seconds after onCreate, a
 * pooled thread swaps the pending views for the wallet and completion views. imageFAQ fades an FAQ
 * alert in, and buttonDone or imageExit fades it out. The hide is kept as a Future so that
 * reopening the alert can cancel it. Tapping the wallet view opens SmartWalletFunds, and onDestroy
 * calls shutdownNow on the pool before the framework teardown.
 */
package com.sf.monarch.java.a.MSW.p4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MSW.p5.SmartWalletFunds;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmartWalletMonarch extends ActivityX {

    /** LAYOUT - START **/
    private Button buttonDone;
    private ImageView imageBack;
    private ImageView imageExit;
    private ImageView imageFAQ;
    private View viewAlert;
    private View viewComplete;
    private View viewPending;
    private View viewWallet;
    private View viewWalletPending;
    /** LAYOUT - END **/

    private Future future;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.buttonDone:
                viewAlert.animate().setDuration(250).alpha(0f).start();
                // The Future is stored so imageFAQ can cancel this pending hide. The isCancelled
                // check on the UI thread is what actually skips the hide, because cancel(false)
                // does not interrupt a task that is already sleeping.
                future = executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> {
                        if (!future.isCancelled()) visibile(viewAlert, View.GONE);
                    });
                });
                break;
            case R.id.imageBack:
                finish();
                break;
            case R.id.imageExit:
                // Reuses the buttonDone path, so closing with the exit icon gets the same fade and
                // deferred hide.
                buttonDone.callOnClick();
                break;
            case R.id.imageFAQ:
                // Without this cancel, a hide scheduled by a close less than 250 ms earlier would
                // fire after the alert reappears and remove it again. future stays null until the
                // first close.
                if (future != null) future.cancel(false);
                viewAlert.setAlpha(0);
                visibile(viewAlert, View.VISIBLE);
                viewAlert.animate().setDuration(250).alpha(1f).start();
                break;
            case R.id.viewWallet:
                startActivity(new Intent(this, SmartWalletFunds.class));
                break;
        }
    };

    /**
     *  ANDROID LIFECYCLE - START method order
     *
     *  #1 onCreate
     *  #2 onStart
     *  #3 onResume
     *
     *  #4 onPause
     *  #5 onStop
     *  #6 onDestroy
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msw_p4_monarch);
        portraitMode();
        setupLayout();

        // Runs off the UI thread so the two-second wait does not block onCreate. Afterwards the
        // pending views get View.GONE and the wallet and complete views get View.VISIBLE.
        executorService.submit(()->{
            sleep(2000);
            visibile(viewWalletPending, View.GONE);
            visibile(viewPending, View.GONE);
            visibile(viewWallet, View.VISIBLE);
            visibile(viewComplete, View.VISIBLE);
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        transitionNone();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running tasks and drops queued ones, such as the two-second swap
        // or a pending alert hide. It is called before super.onDestroy.
        executorService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void setupLayout() {
        buttonDone = (Button)findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(onClickListener);

        imageBack = (ImageView)findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        imageExit = (ImageView)findViewById(R.id.imageExit);
        imageExit.setOnClickListener(onClickListener);

        imageFAQ = (ImageView)findViewById(R.id.imageFAQ);
        imageFAQ.setOnClickListener(onClickListener);

        viewWallet = findViewById(R.id.viewWallet);
        viewWallet.setOnClickListener(onClickListener);

        viewWalletPending = findViewById(R.id.viewWalletPending);
        viewPending = findViewById(R.id.viewPending);
        viewComplete = findViewById(R.id.viewComplete);

        viewAlert = findViewById(R.id.viewAlert);
        // A clickable overlay consumes taps, so touches on the shown alert do not pass through to
        // the views beneath it.
        viewAlert.setClickable(true);
    }
}
