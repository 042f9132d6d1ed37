/*
 * Dashboard shown once enrollment is complete. It reloads the three JSON objects saved by
 * JuantinPayment into Jauntin static fields and shows the subscription status. Each tile and panel
 * opens its own detail screen. The four tiles, the enrollment and activity panels and a blurred
 * background are animated in by pool tasks that wait 10 ms and then post to the UI thread. A
 * request to API.api3 with the session is also sent when the screen is created.
 */
package com.sf.monarch.java.a.Jauntin.P4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.a.Jauntin.P5.JuantinHealth;
import com.sf.monarch.java.a.Jauntin.P5.JuantinLab;
import com.sf.monarch.java.a.Jauntin.P5.JuantinMDLive;
import com.sf.monarch.java.a.Jauntin.P5.JuantinPharmacy;
import com.sf.monarch.java.a.Jauntin.P6.JuantinEnrollment;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Blur;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class JuantinActivity extends ActivityX {

    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Reassigned by each submit in setupLayout, so it ends up holding the blur task.
     */
    private Future future;

    private ImageView imageBackground, imageBackground2,
            imageBack;

    private TextView textStatus;

    private View viewEnrollment,
            view1, view2,
            view3, view4,
            viewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_activity);
        portraitMode();

        try {
            // These three keys are written by JuantinPayment. If one fails to parse, its static
            // field keeps its previous value and the others are still read.
            Jauntin.objectApplicationInApp = new JSONObject(Prefs.get(this, "jauntin_healthcare_application"));
        } catch (Exception e) {}
        try {
            Jauntin.objectApplicationJauntin = new JSONObject(Prefs.get(this, "jauntin_healthcare_application_jauntin"));
        } catch (Exception e) {}
        try {
            Jauntin.objectSubscribeJauntin = new JSONObject(Prefs.get(this, "jauntin_healthcare_creditcard"));
        } catch (Exception e) {}

        setupLayout();

        executorService.submit(() -> {
            try {
                String result = API.get(API.api3, Objects.session(JuantinActivity.this));
            } catch (Exception e) {}
        });
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running tasks and drops queued ones, so animation posts still
        // waiting may never run after the screen closes.
        executorService.shutdownNow();
        super.onDestroy();
    }

    View.OnClickListener onClickListener = v -> {
        // Back only closes this screen, while each tile and the enrollment panel calls
        // stopExtraClick on itself with 1500 before starting its own activity.
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;

            case R.id.viewEnrollment:
                stopExtraClick(viewEnrollment, 1500);

                startActivity(new Intent(this, JuantinEnrollment.class));
                break;

            case R.id.view1:
                stopExtraClick(view1, 1500);

                startActivity(new Intent(this, JuantinMDLive.class));
                break;

            case R.id.view2:
                stopExtraClick(view2, 1500);

                startActivity(new Intent(this, JuantinPharmacy.class));
                break;

            case R.id.view3:
                stopExtraClick(view3, 1500);

                startActivity(new Intent(this, JuantinLab.class));
                break;

            case R.id.view4:
                stopExtraClick(view4, 1500);

                startActivity(new Intent(this, JuantinHealth.class));
                break;
        }
    };

    private void setupLayout() {
        // Any exception in this block skips everything after it, including the later animations,
        // and the screen shows whatever was set up so far.
        try {
            imageBack = findViewById(R.id.imageBack);
            imageBack.setOnClickListener(onClickListener);

            textStatus = findViewById(R.id.textStatus);
            // If subscription.status is missing, only the status text is skipped and the views
            // below are still set up.
            try {
                // The nested status text is shown in upper case, for example "active" becomes
                // "ACTIVE", using the default locale.
                textStatus.setText(Jauntin.objectSubscribeJauntin.getJSONObject("subscription").getString("status").toUpperCase());
            } catch (Exception e) {}

            view1 = findViewById(R.id.view1);
            view1.setOnClickListener(onClickListener);
            // Tiles start hidden at zero scale, and the animation task later brings alpha and
            // scale to 1.
            view1.setAlpha(0f);
            view1.setScaleX(0f);
            view1.setScaleY(0f);
            // On every layout pass the height is set to the current width, keeping the tile
            // square; a width of 300 px gives a height of 300.
            view1.getViewTreeObserver().addOnGlobalLayoutListener(() -> view1.getLayoutParams().height = view1.getWidth());

            view2 = findViewById(R.id.view2);
            view2.setOnClickListener(onClickListener);
            view2.setAlpha(0f);
            view2.setScaleX(0f);
            view2.setScaleY(0f);
            view2.getViewTreeObserver().addOnGlobalLayoutListener(() -> view2.getLayoutParams().height = view2.getWidth());

            view3 = findViewById(R.id.view3);
            view3.setOnClickListener(onClickListener);
            view3.setAlpha(0f);
            view3.setScaleX(0f);
            view3.setScaleY(0f);
            view3.getViewTreeObserver().addOnGlobalLayoutListener(() -> view3.getLayoutParams().height = view3.getWidth());

            view4 = findViewById(R.id.view4);
            view4.setOnClickListener(onClickListener);
            view4.setAlpha(0f);
            view4.setScaleX(0f);
            view4.setScaleY(0f);
            view4.getViewTreeObserver().addOnGlobalLayoutListener(() -> view4.getLayoutParams().height = view4.getWidth());

            // boxes

            viewEnrollment = findViewById(R.id.viewEnrollment);
            viewEnrollment.setAlpha(0f);
            // setY places the panel one screen width below the top, and animating translationY to
            // 0 slides it back up to its laid-out spot.
            viewEnrollment.setY(screenWidth());
            viewEnrollment.setOnClickListener(onClickListener);

            // The short sleep and post let the first layout run before the 1500 ms slide and fade
            // begins.
            future = executorService.submit(() -> {
                sleep(10L);

                runOnUiThread(() -> viewEnrollment.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(1500)
                        .setStartDelay(50)
                        .start());
            });

            viewActivity = findViewById(R.id.viewActivity);
            viewActivity.setAlpha(0f);
            // A negative offset places the panel above the top, so it slides down over 1000 ms.
            viewActivity.setY(-screenWidth());

            future = executorService.submit(() -> {
                sleep(10L);

                runOnUiThread(() -> viewActivity.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(1000)
                        .setStartDelay(50)
                        .start());
            });

            // animations

            future = executorService.submit(() -> {
                sleep(10L);

                runOnUiThread(() -> {
                    // Start delays of 50, 100, 150 and 200 ms stagger the tiles, and with 500 ms
                    // each the last one settles at 700 ms.
                    view1.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(500)
                            .setStartDelay(50)
                            .start();

                    view2.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(500)
                            .setStartDelay(100)
                            .start();

                    view3.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(500)
                            .setStartDelay(150)
                            .start();

                    view4.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(500)
                            .setStartDelay(200)
                            .start();
                });
            });

            // animate blur

            imageBackground = findViewById(R.id.imageBackground);
            imageBackground2 = findViewById(R.id.imageBackground2);

            // The background bitmap is decoded here on the UI thread, and the task below uses it.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_jauntin);

            future = executorService.submit(() -> {
                sleep(10L);

                runOnUiThread(() -> {
                    imageBackground2.setAlpha(0f);
                    // The blur runs inside the UI-thread post, and the result fades in on the
                    // second image over 400 ms.
                    imageBackground2.setImageBitmap(Blur.start(bm, 1f, 75));
                    imageBackground2.animate()
                            .alpha(1f)
                            .setDuration(400)
                            .start();
                });
            });
        } catch (Exception e) {}
    }

}
