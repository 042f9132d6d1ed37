/*
 * Screen listing token options with a fading alert overlay: viewTUSD fades the alert in, viewDone
 * fades it out and then hides it, viewUSDC opens SmartWalletPay with a symbol extra, and the back
 * image finishes. The hide after a fade-out runs from a worker after a 250 ms wait, and the field
 * future holds that delayed task so a following fade-in can cancel it. Like Pre, it stores itself
 * in the static activity field when created.
 */
package com.sf.monarch.java.a.MSW.p2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MSW.p3.SmartWalletPay;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmartWallet extends ActivityX {
    /**
     * Variables
     */

    // Etc
    private ImageView imageBack;
    private TextView textview1;
    private TextView textview2;
    private TextView textview3;
    private View viewAlert;
    private View viewDAI;
    private View viewDone;
    private View viewETH;
    private View viewTUSD;
    private View viewUSDC;

    // Threads
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    // Custom Classes
    private Future future;

    // Extras
    public static Activity activity;

    /**
     * Lifecycles
     */

    // OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msw_p2_setup);
        portraitMode();
        activity = this;
        setupLayout();
    }

    // OnRestart
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    // OnStart
    @Override
    protected void onStart() {
        super.onStart();

    }

    // OnResume
    @Override
    protected void onResume() {
        super.onResume();

    }

    // OnPause
    @Override
    protected void onPause() {
        super.onPause();
        transitionNone();

    }

    // OnStop
    @Override
    protected void onStop() {
        super.onStop();

    }

    // OnDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a delayed hide task that is still waiting and drops queued ones, so none of
        // them runs against a destroyed screen.
        executorService.shutdownNow();

    }

    // OnBackPressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Layout
     */

    // OnClick
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.imageBack: {
                finish();
                break;
            }
            case R.id.viewDone: {
                // The fade takes 250 ms, and the worker waits the same 250 ms, so the view is set
                // to GONE only once it has faded out.
                viewAlert.animate().setDuration(250).alpha(0).start();

                future = executorService.submit(() -> {
                    sleep(250);

                    runOnUiThread(() -> {
                        // If a viewTUSD click cancelled this task during the wait, this check
                        // stops the hide from undoing the alert that was just shown again.
                        if (!future.isCancelled()) visibile(viewAlert, View.GONE);
                    });
                });
                break;
            }
            case R.id.viewTUSD: {
                // cancel(false) does not interrupt the pending wait; it only marks the task
                // cancelled so the isCancelled check in the viewDone branch skips the hide.
                if (future != null) future.cancel(false);
                // Alpha is reset to 0 before showing so the fade always starts from fully
                // transparent, even if a previous fade-out stopped partway.
                viewAlert.setAlpha(0);
                visibile(viewAlert, View.VISIBLE);
                viewAlert.animate().setDuration(250).alpha(1.0f).start();
                break;
            }
            case R.id.viewUSDC: {
                Intent intent = new Intent(this, SmartWalletPay.class);
                // SmartWalletPay receives the chosen token under the symbol extra key.
                intent.putExtra("symbol", "USDC");

                startActivity(intent);
                break;
            }
        }
    };

    private void setupLayout() {
        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        textview1 = findViewById(R.id.textview1);
        textview1.setText(Html.fromHtml("A <b> Nova Vault </b> allows you to take advantage of exciting features like: "));

        textview2 = findViewById(R.id.textview2);
        textview2.setText(Html.fromHtml("<b> Auto Pay </b> - Create or subscribe to recurring payment plans."));

        textview3 = findViewById(R.id.textview3);
        textview3.setText(Html.fromHtml("<b> Same Token Fees </b> - pay Ethereum transaction fees in the same currency as the token being transferred <i> (ETH is not needed). </i>"));

        viewTUSD = findViewById(R.id.viewTUSD);
        viewTUSD.setOnClickListener(onClickListener);

        viewUSDC = findViewById(R.id.viewUSDC);
        viewUSDC.setOnClickListener(onClickListener);

        viewDAI = findViewById(R.id.viewDAI);
        viewDAI.setOnClickListener(onClickListener);

        viewETH = findViewById(R.id.viewETH);
        viewETH.setOnClickListener(onClickListener);

        // viewAlert gets no click listener; in this screen it is dismissed only through viewDone.
        viewAlert = findViewById(R.id.viewAlert);

        viewDone = findViewById(R.id.viewDone);
        viewDone.setOnClickListener(onClickListener);
    }
}
