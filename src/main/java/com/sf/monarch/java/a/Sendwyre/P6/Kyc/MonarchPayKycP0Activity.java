/*
 * Entry screen of a verification flow. The start button opens MonarchPayKycReviewActivity, and
 * 1750 ms later a covering layer is shown if this screen has not come back to the front. onResume
 * hides that layer, marks the screen visible, and finishes the screen once
 * MonarchPayKycP7FinishActivity.isFinished is set, clearing that flag. At creation a background
 * task waits 2500 ms and posts an empty block to the UI thread.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.util.extensions.FragmentActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MonarchPayKycP0Activity extends FragmentActivityX {

    /**
     * Eight threads, though only one task is ever submitted; the pool is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    private Button bStart;

    private ImageView iBack;

    private View vLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc);
        setActivityOrientation();

        setupLayout();
        setupAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marking the screen visible here stops a pending overlay task from showing vLayer after
        // the user has returned.
        this.isVisible = true;
        vLayer.setVisibility(View.GONE);

        // The static flag is cleared as it is consumed, so this screen closes once and a later
        // launch does not close at once.
        if (MonarchPayKycP7FinishActivity.isFinished) {
            MonarchPayKycP7FinishActivity.isFinished = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts the task still waiting in runnable before the activity is torn
        // down.
        executorService.shutdownNow();
        super.onDestroy();
    }

    private void setupLayout() {

        this.bStart = findViewById(R.id.bStart);
        this.bStart.setOnClickListener(onClickListener);

        this.iBack = findViewById(R.id.iBack);
        this.iBack.setOnClickListener(onClickListener);

        this.vLayer = findViewById(R.id.vLayer);

    }

    /**
     * Waits 2500 ms off the UI thread, then posts a block that does nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            sleep(2500);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private void setupAccount() {

        executorService.submit(runnable);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {


                case R.id.bStart: {

                    // Cleared before leaving. If onResume has not set it back within 1750 ms, the
                    // layer appears; for example, a return after 1 s keeps the layer hidden.
                    isVisible = false;
                    stopExtraClick(bStart, 750);
                    startActivity(new Intent(MonarchPayKycP0Activity.this, MonarchPayKycReviewActivity.class));

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            sleep(1750);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isVisible)
                                        vLayer.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });

                }
                break;


                case R.id.iBack: {
                    onBackPressed();
                }
                break;


            }

        }
    };

    /**
     * Written in onResume and the click handler and read in the posted block, all on the UI
     * thread.
     */
    private boolean isVisible = false;

}
