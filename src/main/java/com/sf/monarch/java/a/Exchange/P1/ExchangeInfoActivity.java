/*
 * Shows an information screen that comes before the exchange flow. A switch saves its checked
 * state as a "true"/"false" string preference and recolours itself. The exit icon closes the
 * screen, and the next button opens ExchangeActivity. setupLayout, called once from onCreate,
 * finds the views and attaches the two listener fields. Those listeners read the view fields, so
 * they only work once setupLayout has run. The executor's only job is to close this screen shortly
 * after the next one has started, and onDestroy shuts it down.
 */
package com.sf.monarch.java.a.Exchange.P1;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExchangeInfoActivity extends ActivityX {

    private Button bNext;
    private ImageView iExit;
    private Switch sSwitch;

    /**
     * Used here only for the delayed finish after bNext. shutdown in onDestroy stops new tasks but
     * lets an already-queued finish run.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        // The value is stored as the string "true" or "false" rather than as a boolean, so
        // anything reading this key gets a string.
        Prefs.set(ExchangeInfoActivity.this,"object_exchange_info_DNS", isChecked ? "true" : "false");

        // SRC_IN replaces the drawable's colour and keeps its alpha. When checked, the thumb takes
        // the gold_af7902 resource and the track takes white_cc. When unchecked, it returns to a
        // black thumb on a white track, the same look setupLayout applies at start.
        sSwitch.getThumbDrawable().setColorFilter(isChecked ? getResources().getColor(R.color.gold_af7902) : Color.BLACK, PorterDuff.Mode.SRC_IN);
        sSwitch.getTrackDrawable().setColorFilter(!isChecked ? Color.WHITE : getResources().getColor(R.color.white_cc), PorterDuff.Mode.SRC_IN);

        // setSplitTrack exists only from API 21. Passing false draws the track straight under the
        // thumb with no gap cut around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sSwitch.setSplitTrack(false);
        }
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bNext:
                stopExtraClick(bNext,250);
                // ExchangeActivity is started first. This screen finishes only after sleep(200) on
                // a pool thread, and finish() is posted back to the UI thread.
                startActivity(new Intent(ExchangeInfoActivity.this, ExchangeActivity.class));
                executorService.submit(() -> {
                    sleep(200);
                    runOnUiThread(() -> finish());
                });
                break;
            case R.id.bDone:
                finish();
                break;
            case R.id.iExit:
                finish();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_info);
        portraitMode();

        setupLayout();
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
        // Keeps the soft keyboard hidden whenever the screen resumes or pauses.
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
        executorService.shutdown();
    }

    private void setupLayout() {
        bNext = (Button) findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removing the state list animator drops the default press elevation animation on API
            // 21 and above.
            bNext.setStateListAnimator(null);
        }

        iExit = (ImageView) findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);

        sSwitch = (Switch) findViewById(R.id.sSwitch);
        sSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        // These starting colours match the unchecked look. SRC_ATOP tints only where the drawable
        // is opaque.
        sSwitch.getThumbDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        sSwitch.getTrackDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
