/*
 * Fills a card with the holder's name and three identifier lines read from shared static JSON,
 * then animates the screen's views into place. onCreate sets the layout, calls the inherited
 * portraitMode and runs setupLayout. Each view gets a starting alpha or offset, and a pool task
 * waits with the inherited sleep before posting its animator to the UI thread. Every identifier
 * comes from entry 2 of the cards array. onDestroy stops the pool with shutdownNow before the
 * superclass teardown.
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

public class JuantinPharmacy extends ActivityX {

    private ImageView imageBack, imageNavi, imageLogo;
    private TextView textName, textId, textRxGroup, textBIN_PCN;
    private View viewCard, viewCardInner, viewCall, viewNote;

    private Future future;
    /**
     * Four threads serve six submitted tasks, so the last two queue until an earlier task ends.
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
        setContentView(R.layout.activity_jauntin_pharmacy);

        portraitMode();
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow discards tasks that have not started and interrupts running ones, so it
        // stops more than shutdown would.
        executorService.shutdownNow();
        super.onDestroy();
    }

    private void setupLayout() {

        // One try covers the whole setup; the card text has its own try, so missing stored data is
        // logged and later views still animate. Any other exception skips every later step.
        try {
            imageBack = (ImageView) findViewById(R.id.imageBack);
            imageBack.setOnClickListener(onClickListener);
            imageNavi = (ImageView) findViewById(R.id.imageNavi);
            imageNavi.setAlpha(0f);
            // setY sets the translation that puts the view at a y equal to the screen width, and
            // the later translationY(0) slides it back.
            imageNavi.setY(screenWidth());
            future = executorService.submit(() -> {
                // Even with sleep(1), the animator goes through the UI-thread queue, so it runs
                // only after onCreate returns.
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
            try {
            textName = (TextView) findViewById(R.id.textName);
            // getString throws on a missing key, so a missing name part leaves every card line
            // below with its layout text.
            textName.setText(Jauntin.objectApplicationInApp.getString("firstName") + " " + Jauntin.objectApplicationInApp.getString("lastName"));
            textId = (TextView) findViewById(R.id.textId);
            // The ID, Rx group and BIN/PCN lines all read entry 2. With fewer than three entries,
            // getJSONObject throws here, so the name is set but the other three lines are not.
            textId.setText("ID #: " + Jauntin.objectApplicationJauntin.getJSONArray("cards").getJSONObject(2).getString("cardholderId"));
            textRxGroup = (TextView) findViewById(R.id.textRxGroup);
            textRxGroup.setText("MedTrakRx Group # " + Jauntin.objectApplicationJauntin.getJSONArray("cards").getJSONObject(2).getString("medTraxRxGroupNumber"));
            textBIN_PCN = (TextView) findViewById(R.id.textBIN_PCN);
            // BIN and PCN share one view. For example, values 111 and ABC give "BIN: 111 - PCN
            // ABC".
            textBIN_PCN.setText("BIN: " + Jauntin.objectApplicationJauntin.getJSONArray("cards").getJSONObject(2).getString("bin") + " - " + "PCN " + Jauntin.objectApplicationJauntin.getJSONArray("cards").getJSONObject(2).getString("PCN"));
            } catch (Exception e) { Log.e("JuantinPharmacy", "Stored card data is incomplete", e); }
            viewCard = findViewById(R.id.viewCard);
            // Begins at alpha 0.25 and 96 dp down, then rises over 1200 ms after sleep(500).
            viewCard.setAlpha(0.25f);
            viewCard.setY(dpToPx(96));
            future = executorService.submit(() -> {
                sleep(500);
                runOnUiThread(() -> viewCard.animate()
                        .alpha(1).translationY(0)
                        .setDuration(1200).setStartDelay(0).start());
            });
            viewCardInner = findViewById(R.id.viewCardInner);
            // Only alpha is set, so this view fades in without moving.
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
                sleep(100);
                runOnUiThread(() -> {
                    viewCall.animate()
                            .alpha(1).translationY(0)
                            .setDuration(1500).setStartDelay(50).start();
                });
            });
            viewNote = findViewById(R.id.viewNote);
            viewNote.setAlpha(0f);
            viewNote.setY(dpToPx(128));
            future = executorService.submit(() -> {
                sleep(100);
                runOnUiThread(() -> {
                    // The 800 ms start delay makes the note move last, and it settles over 750 ms.
                    viewNote.animate()
                            .alpha(1).translationY(0)
                            .setDuration(750).setStartDelay(800).start();
                });
            });
        } catch (Exception e) {  }
    }
}
