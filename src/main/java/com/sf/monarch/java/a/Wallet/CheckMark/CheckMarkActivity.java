/*
 * Shows a success screen after a wallet action. onCreate builds the layout, makes the check image
 * and background transparent and pushes them down, then fades them in. After 1.2 s on a pool
 * thread, it clicks the image on the UI thread so the image's frame animation starts. The "method"
 * intent extra picks the title text and decides which earlier screen, if any, the Done button ends
 * before this one closes.
 */
package com.sf.monarch.java.a.Wallet.CheckMark;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.BullRunActivity.BullRunAlertActivity;
import com.sf.monarch.java.a.Wallet.BullRunActivity.BullRunSwapActivity;
import com.util.classes.Anim;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckMarkActivity extends ActivityX {

    public static boolean isTransaction = false;
    /**
     * Holds the success_anim frame animation that setupLayout sets as the background of iSuccess.
     * The image's click listener starts it.
     */
    private AnimationDrawable animationDrawable;

    // EXECUTOR SERVICES
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    // VIEWS
    private Button bDone;
    private ImageView iSuccess;
    private TextView textTitle;
    private View vBg;

    // ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transaction);
        portraitMode();
        transistionGlitch();
        init();
        setupLayout();

        // TRANSACTION SUCCESS ANIMATION
        try {

            // SET
            iSuccess.setAlpha(0f);
            // Both views start invisible and are offset down by the background's current height
            // before the Anim helpers run.
            vBg.setAlpha(0f);
            iSuccess.setTranslationY(vBg.getHeight());
            vBg.setTranslationY(vBg.getHeight());

            // SHOW
            iSuccess.setVisibility(View.VISIBLE);
            vBg.setVisibility(View.VISIBLE);

            // ANIM
            Anim.fade(vBg, 0f, 1f, 300, 300);
            Anim.translationYWithFade(iSuccess, 0.85f, 0f, 600, 600);

            // EXEC
            executorService.submit(() -> {
                // After a 1200 ms wait off the UI thread, this simulates a tap on iSuccess. That
                // tap runs the listener from setupLayout and starts the frame animation, and any
                // failure is only logged.
                sleep(1200);
                runOnUiThread(() -> {
                    try {
                        iSuccess.callOnClick();
                    } catch (Exception ex) {
                        Log.e("::_WalletTransaction", "iSuccess callOnClick exception " + ex.getMessage());
                    }
                });
            });

        } catch (Exception ex) {
            // A failure anywhere in the setup or the animations is logged, and the screen stays
            // open.
            Log.e("::_WalletTransaction", "onStart exception " + ex.getMessage());
        }
    }

    // ON START
    @Override
    protected void onStart() {
        super.onStart();
    }

    // ON RESTART
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // ON RESUME
    @Override
    protected void onResume() {
        super.onResume();
        // The window pans for the keyboard only while the screen is resumed; onPause and onDestroy
        // switch that off again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // ON PAUSE
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    // ON STOP
    @Override
    protected void onStop() {
        super.onStop();
    }

    // ON DESTROY
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the pool and interrupts a delay task that may still be waiting.
        executorService.shutdownNow();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    // ON CLICK LISTENER
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {

            case R.id.iBack:
                finish();
                break;

            // The "method" extra is compared ignoring case. For "hex_claim" only this screen
            // closes. For "credits_mt" the alert screen's listener ends that activity, and for any
            // other value the swap screen's listener does, before finish runs.
            case R.id.bDone:

                // GO BACK TO BULL RUN
                if (!getIntent().getStringExtra("method").equalsIgnoreCase("hex_claim")) {
                    if (getIntent().getStringExtra("method").equalsIgnoreCase("credits_mt")) {
                        ((BullRunAlertActivity) BullRunAlertActivity.activity).bullRunAlertListener.endActivity();
                    } else {
                        ((BullRunSwapActivity) BullRunSwapActivity.activity).bullRunSwapListener.endActivity();
                    }
                }

                finish();

                break;

        }
    };

    // INIT
    private void init() { }

    // SETUP LAYOUT
    private void setupLayout() {
        try {

            // BUTTONS
            bDone = findViewById(R.id.bDone);
            bDone.setOnClickListener(onClickListener);

            // ANIMATION SUCCESS
            iSuccess = findViewById(R.id.iSuccess);
            iSuccess.setBackgroundResource(R.drawable.success_anim);
            // This cast holds because the background was set to success_anim just before.
            animationDrawable = (AnimationDrawable) iSuccess.getBackground();
            iSuccess.setOnClickListener(v -> animationDrawable.start());

            // TEXT TITLE
            textTitle = findViewById(R.id.textTitle);
            // Only "hex_claim" replaces the title; every other method keeps the layout's text.
            if (getIntent().getStringExtra("method").equalsIgnoreCase("hex_claim")) {
                textTitle.setText("CLAIM SUCCESSFUL");
            }

            // VIEW
            vBg = findViewById(R.id.vBg);

        } catch (Exception ex) {
            // If a lookup or the extra fails here, the trace is printed, and the fields assigned
            // after that point stay null.
            ex.printStackTrace();
        }
    }
}
