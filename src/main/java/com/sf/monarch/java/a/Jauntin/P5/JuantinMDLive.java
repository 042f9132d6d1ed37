/*
 * Shows one group ID from stored card data and animates the screen's views into place. onCreate
 * sets the layout, calls the inherited portraitMode and setupLayout, then logs the size of the
 * stored object. setupLayout gives each view a starting alpha or offset and submits a pool task
 * that waits and then posts its animator to the UI thread. Only the group ID read and the log sit
 * inside a try, so a failed view lookup throws out of onCreate.
 */
package com.sf.monarch.java.a.Jauntin.P5;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JuantinMDLive extends ActivityX {

    private ImageView imageBack, imageNavi, imageLogo;
    private TextView textGroupId;
    private View viewCard, viewCardInner, viewCall, viewNote;

    private Future future;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.imageBack:
                finish();
                break;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_mdlive);

        portraitMode();
        setupLayout();
        // Runs after setupLayout has already read the same object; any exception, such as a null
        // object, is ignored and only the log line is lost.
        try {
            Log.e("::_JauntinActivity", "objectApplicationJauntin keys " + Jauntin.objectApplicationJauntin.length());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Called before the superclass teardown; new submissions are rejected, but queued and
        // sleeping tasks still run and post their animators.
        executorService.shutdown();
        super.onDestroy();
    }

    private void setupLayout() {

        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);
        imageNavi = (ImageView) findViewById(R.id.imageNavi);
        imageNavi.setAlpha(0f);
        // setY places the view at a y equal to the screen width by setting its translation, and
        // animating translationY to 0 brings it back to its layout position.
        imageNavi.setY(screenWidth());
        future = executorService.submit(() -> {
            sleep(1); runOnUiThread(() -> {
                imageNavi.animate().alpha(1).translationY(0).setDuration(1200).start();
            });
        });
        imageLogo = (ImageView) findViewById(R.id.imageLogo);
        imageLogo.setAlpha(0f);
        imageLogo.setY(dpToPx(128));
        future = executorService.submit(() -> {
            sleep(1); runOnUiThread(() -> {
                imageLogo.animate().alpha(1).translationY(0).setDuration(1750).start();
            });
        });
        textGroupId = (TextView) findViewById(R.id.textGroupId);
        // Reads cards entry 1. A missing array, entry or key is ignored, the view keeps its layout
        // text and the animations below still run.
        try {
            textGroupId.setText("GROUP ID: " + Jauntin.objectApplicationJauntin.getJSONArray("cards").getJSONObject(1).getString("groupId"));
        } catch (Exception e) {
        }
        viewCard = findViewById(R.id.viewCard);
        viewCard.setAlpha(0.25f);
        // The card is visible at alpha 0.25 from the start and rises 96 dp over 1200 ms once
        // sleep(500) ends.
        viewCard.setY(dpToPx(96));
        future = executorService.submit(() -> {
            sleep(500);
            runOnUiThread(() -> viewCard.animate()
                    .alpha(1).translationY(0)
                    .setDuration(1200).setStartDelay(0).start());
        });
        viewCardInner = findViewById(R.id.viewCardInner);
        // No offset is set, so this view only fades in.
        viewCardInner.setAlpha(0f);
        future = executorService.submit(() -> {
            sleep(750);
            runOnUiThread(() -> {
                viewCardInner.animate()
                        .alpha(1).translationY(0)
                        .setDuration(1200).setStartDelay(0).start();
            });
        });
        viewCall = findViewById(R.id.viewCall);
        viewCall.setAlpha(0f);
        // Starts at a y equal to the screen width, then after a 50 ms start delay rises to its
        // layout position over 1500 ms.
        viewCall.setY(screenWidth());
        future = executorService.submit(() -> {
            sleep(100); runOnUiThread(() -> {
                viewCall.animate()
                        .alpha(1).translationY(0)
                        .setDuration(1500).setStartDelay(50).start();
        });
        });
        viewNote = findViewById(R.id.viewNote);
        viewNote.setAlpha(0f);
        viewNote.setY(dpToPx(128));
        // The 800 ms start delay makes the note the last to move, and it settles over 750 ms.
        future = executorService.submit(() -> {
            sleep(100); runOnUiThread(() -> {
                viewNote.animate()
                        .alpha(1).translationY(0)
                        .setDuration(750).setStartDelay(800).start();
            });
        });
    }
}
