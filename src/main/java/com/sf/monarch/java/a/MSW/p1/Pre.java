/*
 * Intro screen that shows four formatted feature lines and offers a setup button that opens
 * SmartWallet, plus a back image that finishes. It publishes itself in the static activity field
 * when created and clears that field on destroy. The public listener field lets other code finish
 * this screen through onKill.
 */
package com.sf.monarch.java.a.MSW.p1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MSW.p2.SmartWallet;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Pre extends ActivityX {
    /**
     * Variables
     */

    // Buttons
    private Button buttonSetup;

    // Etc
    private ImageView imageBack;
    private TextView textview1;
    private TextView textview2;
    private TextView textview3;
    private TextView textview4;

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
        setContentView(R.layout.activity_msw_p1_pre);
        portraitMode();
        // Set before setupLayout, so the static field points at this instance from creation until
        // onDestroy.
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
        // The identity check means an older instance destroyed after a newer one was created
        // leaves the newer reference in place.
        if (activity == this) {
            activity = null;
        }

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
        int id = view.getId();

        switch (id) {
            case R.id.buttonSetup: {
                startActivity(new Intent(this, SmartWallet.class));
                break;
            }
            case R.id.imageBack: {
                finish();
                break;
            }
        }
    };

    /**
     * Calling onKill on this field finishes this activity.
     */
    public listener listener = () -> {
        finish();
    };

    public interface listener {
        void onKill();
    }

    private void setupLayout() {
        buttonSetup = findViewById(R.id.buttonSetup);
        buttonSetup.setOnClickListener(onClickListener);

        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        textview1 = findViewById(R.id.textview1);
        // Html.fromHtml turns the b and i tags into bold and italic spans, so each TextView shows
        // formatted text rather than raw tags.
        textview1.setText(Html.fromHtml("A <b> Nova Vault </b> allows you to take advantage of exciting features like: "));

        textview2 = findViewById(R.id.textview2);
        textview2.setText(Html.fromHtml("<b> Auto Pay </b> - Create or subscribe to recurring payment plans."));

        textview3 = findViewById(R.id.textview3);
        textview3.setText(Html.fromHtml("<b> Same Token Fees </b> - pay Ethereum transaction fees in the same currency as the token being transferred <i> (ETH is not needed). </i>"));

        textview4 = findViewById(R.id.textview4);
        textview4.setText(Html.fromHtml("For a limited time, the processing and deployment of your Nova Vault is <b> FREE. </b>"));
    }
}
