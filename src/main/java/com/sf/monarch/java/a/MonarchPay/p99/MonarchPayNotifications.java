/*
 * Displays a single subscription notification whose content comes wholly from intent extras.
 * onCreate logs each extra, stores the crypto and type values, and then calls setupLayout.
 * setupLayout fills the title and body views, maps the notification type to a status and action
 * label, and picks a background drawable from the crypto name. The back button is the only control
 * it handles.
 */
package com.sf.monarch.java.a.MonarchPay.p99;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MonarchPayNotifications extends ActivityX {

    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private String cryptoArg;
    private String typeArg;

    private Future future;

    private ImageView iBack;

    private TextView notificationTitle;
    private TextView subscriptionTitle;
    private TextView notificationBody, tStatus, tActions;

    private View vBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_notifications);

        portraitMode();

        try {
            // Each extra is logged at error level before any of them is used.
            Log.e("::_Notifications", "id "+getIntent().getStringExtra("id"));
            Log.e("::_Notifications", "title "+getIntent().getStringExtra("notificationTitle"));
            Log.e("::_Notifications", "body "+getIntent().getStringExtra("notificationBody"));
            Log.e("::_Notifications", "type "+getIntent().getStringExtra("type"));
            Log.e("::_Notifications", "token "+getIntent().getStringExtra("token"));
            Log.e("::_Notifications", "crypto "+getIntent().getStringExtra("crypto"));
            Log.e("::_Notifications", "subscriptionTitle "+getIntent().getStringExtra("subscriptionTitle"));

            // Both values must be read before setupLayout, which compares them; if either extra is
            // missing, the comparison throws and setupLayout's catch logs it.
            cryptoArg = getIntent().getStringExtra("crypto");
            typeArg = getIntent().getStringExtra("type");
            // setupLayout catches its own exceptions, so the empty catch here only sees failures
            // from reading and logging the extras.
            setupLayout();
        } catch (Exception e) { }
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

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:       finish();      break;
        }
    };

    private void setupLayout() {
        try {
            iBack = (ImageView) findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            subscriptionTitle = (TextView) findViewById(R.id.subscriptionTitle);
            // A missing extra gives null, which the TextView shows as empty text.
            subscriptionTitle.setText(getIntent().getStringExtra("subscriptionTitle"));

            notificationTitle = (TextView) findViewById(R.id.notificationTitle);
            notificationTitle.setText(getIntent().getStringExtra("notificationTitle"));
            notificationBody = (TextView) findViewById(R.id.notificationBody);
            notificationBody.setText(getIntent().getStringExtra("notificationBody"));

            tStatus = (TextView) findViewById(R.id.tStatus);
            tActions = (TextView) findViewById(R.id.tActions);
            // Matching ignores case. For example, "Payment-Failed" yields SUSPENDED and PAYMENT
            // FAILED in red. Both failure types give the same output, and any other type falls to
            // ACTIVE and PLAN CREATED in the default colour.
            if (typeArg.equalsIgnoreCase("user-subscribed")) {
                tStatus.setText("ACTIVE");
                tActions.setText("SUBSCRIBED");
            } else if (typeArg.equalsIgnoreCase("user-unsubscribed")) {
                tStatus.setText("CANCELLED");
                // Only the non-active states are tinted; the ACTIVE branches keep the text colour
                // from the layout.
                tStatus.setTextColor(Color.parseColor("#FF8888"));
                tActions.setText("UNSUBSCRIBED");
            } else if (typeArg.equalsIgnoreCase("payment-failed")) {
                tStatus.setText("SUSPENDED");
                tStatus.setTextColor(Color.parseColor("#FF8888"));
                tActions.setText("PAYMENT FAILED");
            } else if (typeArg.equalsIgnoreCase("user-payment-failed")) {
                tStatus.setText("SUSPENDED");
                tStatus.setTextColor(Color.parseColor("#FF8888"));
                tActions.setText("PAYMENT FAILED");
            } else {
                tStatus.setText("ACTIVE");
                tActions.setText("PLAN CREATED");
            }

            vBg = findViewById(R.id.vBg);
            // DAI and SAI share one drawable, and any other name, ETH included, gets the ETH
            // layer. This runs after the status is set, so a null crypto value still leaves the
            // status text filled.
            if (cryptoArg.equalsIgnoreCase("USDC"))
                vBg.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);
            else if (cryptoArg.equalsIgnoreCase("DAI") || cryptoArg.equalsIgnoreCase("SAI"))
                vBg.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
            else if (cryptoArg.equalsIgnoreCase("TUSD"))
                vBg.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            else
                vBg.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
        } catch (Exception e) {
            Log.e("::_Notifications", "setupLayout exception " + e.getMessage());
        }
    }
}
