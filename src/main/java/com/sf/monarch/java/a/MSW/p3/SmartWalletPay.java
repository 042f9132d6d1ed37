/*
 * Shows a pay screen titled with the symbol from the launching Intent and runs a small confirm
 * flow over an alert view. The confirm button fades the alert in. Tapping its done view opens
 * SmartWalletMonarch, fades the alert out, and on a pooled thread hides it once the 250 ms fade
 * has had time to finish. setupLayout must run after setContentView and after intentSymbol is
 * read, because it looks up the views and builds the title from that symbol.
 */
package com.sf.monarch.java.a.MSW.p3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MSW.p4.SmartWalletMonarch;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmartWalletPay extends ActivityX {
    /**
     * Public static handle set to the current instance in onCreate; it keeps pointing at that
     * instance until a later onCreate replaces it.
     */
    public static Activity activity;
    private String intentSymbol;

    /** LAYOUT - START **/
    private Button buttonConfirm;
    private ImageView imageBack;
    private TextView textTitle;
    private TextView textview1;

    private View viewAlert;
    private View viewDone;
    /** LAYOUT - END **/

    private Future future;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.imageBack:
                finish();
                break;
            case R.id.buttonConfirm:
                // Alpha is reset to 0 before the view is made visible, so the 250 ms animation
                // starts from fully transparent even if an earlier fade left it opaque.
                viewAlert.setAlpha(0);
                visibile(viewAlert, View.VISIBLE);
                viewAlert.animate().setDuration(250).alpha(1f).start();
                break;
            case R.id.viewDone:
                startActivity(new Intent(this, SmartWalletMonarch.class));
                viewAlert.animate().setDuration(250).alpha(0f).start();
                // The hide is deferred by sleep(250), the same length as the fade-out, so the
                // alert is removed only after it has faded instead of cutting the animation short.
                executorService.submit(() -> {
                    sleep(250);
                    visibile(viewAlert, View.GONE);
                });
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
        setContentView(R.layout.activity_msw_p3_pay);
        portraitMode();
        activity = SmartWalletPay.this;
        // This is null when the Intent carries no "symbol" extra, and the title then reads "PAY
        // WITH null", because string concatenation prints null that way.
        intentSymbol = getIntent().getStringExtra("symbol");
        setupLayout();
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
        super.onDestroy();
        // shutdown lets an already submitted hide task finish but refuses new tasks.
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /** Start methods **/

    private void setupLayout() {
        buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(onClickListener);
        imageBack = (ImageView)findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText("PAY WITH " + intentSymbol);
        textview1 = (TextView)findViewById(R.id.textview1);
        textview1.setText(Html.fromHtml("A <b> Monarch Smart Wallet </b> allows you to take advantage of exciting features like: "));

        viewAlert = findViewById(R.id.viewAlert);
        viewDone = findViewById(R.id.viewDone);
        viewDone.setOnClickListener(onClickListener);
    }
}
