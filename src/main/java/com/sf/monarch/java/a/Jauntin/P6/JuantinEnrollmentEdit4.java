/*
 * Shows the two payment panels built from the shared JSON object Jauntin.objectSubscribeJauntin: a
 * card, shown by its last four digits, and a wallet entry, each either active or offering setup.
 * setupLayout binds the views and styles both panels from that object. The public listener reruns
 * it on the UI thread, so other code can refresh the screen after the object changes. Clicks open
 * the wallet-setup screen or the card-change screen, or close this one. onResume and onDestroy run
 * a delayed keyboard-mode switch on a small thread pool.
 */
package com.sf.monarch.java.a.Jauntin.P6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.a.MSW.p1.Pre;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JuantinEnrollmentEdit4 extends ActivityX {

    /**
     * globals
     */
    public static Activity activity;
    private ImageView imageBack;
    private TextView textCC, textSmartWallet;
    private View viewCryptoBG, viewCardBG, viewCryptoActive, viewSetupMSW, viewCardActive,
            viewAddCard, viewChangeCard, viewSave;
    /**
     * Handle to the latest delayed keyboard-mode task, cancelled in onDestroy.
     */
    private Future future;

    /**
     * thread executor
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * activity state change
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_enrollment_edit_4);
        portraitMode();
        activity = this;
        setupLayout();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
        // The keyboard neither resizes nor pans at first, then switches to pan mode on the UI
        // thread once sleep(2500) returns on a pool thread.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        future = executorService.submit(() -> {
            sleep(2500);

            runOnUiThread(() -> {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            });
        });
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if(future != null) {
            future.cancel(true);
            future = null;
        }

        // shutdownNow interrupts any task still running on the pool, as well as the cancelled
        // switch.
        executorService.shutdownNow();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * functions
     */
    private void setupLayout() {
        // Any exception, such as a missing "card" key, jumps to the catch and skips every later
        // step, including the wallet panel.
        try {
            imageBack = (ImageView) findViewById(R.id.imageBack);
            imageBack.setOnClickListener(onClickListener);

            textCC = (TextView) findViewById(R.id.textCC);
            textSmartWallet = (TextView) findViewById(R.id.textSmartWallet);

            viewCryptoBG = findViewById(R.id.viewCryptoBG);
            viewCardBG = findViewById(R.id.viewCardBG);

            /**
             * crypto
             */
            viewCryptoActive = findViewById(R.id.viewCryptoActive);
            viewSetupMSW = findViewById(R.id.viewSetupMSW);
            viewSetupMSW.setOnClickListener(onClickListener);

            /**
             * card
             */
            viewCardActive = findViewById(R.id.viewCardActive);
            viewAddCard = findViewById(R.id.viewAddCard);
            viewAddCard.setOnClickListener(onClickListener);
            viewChangeCard = findViewById(R.id.viewChangeCard);
            viewChangeCard.setOnClickListener(onClickListener);
            viewSave = findViewById(R.id.viewSave);
            viewSave.setOnClickListener(onClickListener);

            /**
             * layout
             */
            {
                // A non-empty "card" object shows the masked number built from "last4" with the
                // highlighted background and the active view; an empty one shows the placeholder
                // text and the add-card button. getJSONObject throws if "card" is absent or is not
                // an object.
                if (Jauntin.objectSubscribeJauntin.getJSONObject("card").length() > 0) {
                    textCC.setText("xxxx xxxx xxxx " + Jauntin.objectSubscribeJauntin.getJSONObject("card").getString("last4"));
                    viewCardBG.setBackgroundResource(R.drawable.layer_000000_r6_s4);
                    viewCardActive.setVisibility(View.VISIBLE);
                    viewAddCard.setVisibility(View.GONE);
                } else {
                    textCC.setText("No Card on File");
                    viewCardBG.setBackgroundResource(R.drawable.layer_000000_r6);
                    viewCardActive.setVisibility(View.GONE);
                    viewAddCard.setVisibility(View.VISIBLE);
                }

                // The wallet counts as set up only when "MSW" exists and is a non-empty object. An
                // absent key and an empty object both show the setup view, and a value that is not
                // an object throws into the catch.
                if (Jauntin.objectSubscribeJauntin.has("MSW")) {
                    if (Jauntin.objectSubscribeJauntin.getJSONObject("MSW").length() > 0) {
                        viewCryptoBG.setBackgroundResource(R.drawable.layer_000000_r6_s4);
                        // The label is fixed text and does not depend on what "MSW" holds.
                        textSmartWallet.setText("Ethereum (ETH)");
                        viewCryptoActive.setVisibility(View.VISIBLE);
                        viewSetupMSW.setVisibility(View.GONE);
                    } else {
                        viewCryptoBG.setBackgroundResource(R.drawable.layer_000000_r6);
                        viewCryptoActive.setVisibility(View.GONE);
                        viewSetupMSW.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewCryptoBG.setBackgroundResource(R.drawable.layer_000000_r6);
                    viewCryptoActive.setVisibility(View.GONE);
                    viewSetupMSW.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception exception) {
            Log.e("::_", "setupLayout exception " + exception.getMessage());
        }
    }

    /**
     * listener(s)
     */
    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.imageBack:
                finish();
                break;

            case R.id.viewSetupMSW:
                startActivity(new Intent(this, Pre.class));
                break;

            case R.id.viewAddCard:
            case R.id.viewChangeCard:
                // Adding and changing a card open the same screen.
                startActivity(new Intent(this, JuantinEnrollmentEdit4ChangeCard.class));
                break;

            case R.id.viewSave:
                // Save only closes the screen; nothing is written here.
                finish();
                break;
        }
    };

    /**
     * Callback that other code can hold to ask this screen to rebuild from the shared object.
     */
    public static interface Listener {
        void onLayoutUpdate();
    }

    public Listener listener = new Listener() {
        public void onLayoutUpdate() {

            // onLayoutUpdate may be called from any thread, so the rebuild moves to the UI thread.
            // setupLayout binds the views and sets the listeners again each time, so repeated
            // calls only reapply the current state.
            runOnUiThread(() -> {
                setupLayout();
            });
        }
    };
}
