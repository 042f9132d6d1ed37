/*
 * Shows a fixed list of support services and animates the screen's views into place when it opens.
 * onCreate sets the layout, calls the inherited portraitMode and then setupLayout. setupLayout
 * gives each view a starting alpha or offset on the UI thread, then submits a pool task that waits
 * with the inherited sleep and posts the view's animator back to the UI thread. The back image
 * finishes the activity, and onDestroy shuts the pool down.
 */
package com.sf.monarch.java.a.Jauntin.P5;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JuantinHealth extends ActivityX {

    private ImageView imageBack, imageNavi, imageLogo;
    private TextView textServices;
    private View viewCard, viewCardInner, viewCall, viewNote;

    private Future future;
    /**
     * Four threads serve the six tasks that setupLayout submits, so the last two wait in the queue
     * until an earlier task finishes and frees a thread.
     */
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
        // setupLayout looks every view up in this layout and nothing here catches a failed lookup,
        // so each id it uses must exist in the layout.
        setContentView(R.layout.activity_jauntin_health);

        portraitMode();
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    private void setupLayout() {

        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);
        imageNavi = (ImageView) findViewById(R.id.imageNavi);
        imageNavi.setAlpha(0f);
        // setY puts the view at an absolute y equal to the screen width by changing its
        // translation, so animating translationY to 0 slides it back to its layout position.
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
        textServices = (TextView) findViewById(R.id.textServices);
        // The thirteen entries are joined by blank lines and are fixed, so this text never depends
        // on stored data.
        textServices.setText("Adult/elder support services" + "\n\n"
                + "Alcohol and drug misuse, including co-dependency" + "\n\n"
                + "Anxiety, sadness, depression, grief, and loss" + "\n\n"
                + "Child and parenting support services" + "\n\n"
                + "Chronic condition support services" + "\n\n"
                + "Convenience services" + "\n\n"
                + "Family and parenting issues, relationship problems" + "\n\n"
                + "Financial consultation" + "\n\n"
                + "Legal consultation" + "\n\n"
                + "Life changes and personal crises" + "\n\n"
                + "Life learning educational support services" + "\n\n"
                + "Mediation services" + "\n\n"
                + "Stress related to work or personal issues");
        viewCard = findViewById(R.id.viewCard);
        // The card starts at alpha 0.25, so it can be seen while it rises 96 dp over 1200 ms after
        // its task's sleep(500).
        viewCard.setAlpha(0.25f);
        viewCard.setY(dpToPx(96));
        future = executorService.submit(() -> {
            sleep(500);
            runOnUiThread(() -> viewCard.animate()
                    .alpha(1).translationY(0)
                    .setDuration(1200).setStartDelay(0).start());
        });
        viewCardInner = findViewById(R.id.viewCardInner);
        // Only alpha changes here, so the translationY(0) below has no offset to undo and the
        // inner card just fades in.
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
        // The animator adds an 800 ms start delay after the task's sleep(100), so the note starts
        // moving after most other views and takes 750 ms to settle.
        viewNote.setY(dpToPx(128));
        future = executorService.submit(() -> {
            sleep(100); runOnUiThread(() -> {
                viewNote.animate()
                        .alpha(1).translationY(0)
                        .setDuration(750).setStartDelay(800).start();
            });
        });
    }
}
