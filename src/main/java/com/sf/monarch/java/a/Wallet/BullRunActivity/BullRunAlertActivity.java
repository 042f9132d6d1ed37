/*
 * Shows a confirmation screen that hands a credits transfer to another installed app. onCreate
 * sets the screen text from the "alert" intent extra. A background thread then posts the username
 * and credits from the JSON "extras" extra, with the wallet's Ethereum address, to a quote
 * endpoint, and publishes the reply in the shared volatile obj field. The Continue handler reads
 * that field on the UI thread. Until a complete reply is there it shows a wait or failure dialog,
 * chosen by quoteFailed. Once the reply is there it launches package "com.crypto.bullrun" with the
 * reply's fields as extras and closes.
 */
package com.sf.monarch.java.a.Wallet.BullRunActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BullRunAlertActivity extends ActivityX
{
    /**
     * Static handle to the instance, set in init so other code can reach this screen.
     */
    public static Activity activity;
    private TextView header;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private View vAlert;
    private View scrollAlert;
    private View vAlertCancel;
    private View vAlertContinue;
    private String argAlert;
    /**
     * Runs the single quote request; onDestroy calls shutdownNow, which tries to interrupt a
     * request still in flight.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    // variables
    private boolean isScreenEnabled = true;
    /**
     * Volatile because the worker thread writes it and the click listener reads it on the UI
     * thread; it starts empty, so the "approved" check fails until a reply arrives.
     */
    private volatile JSONObject obj = new JSONObject();
    /**
     * Set only by the worker's catch block; the Continue handler uses it to tell "still loading"
     * from "failed".
     */
    private volatile boolean quoteFailed = false;
    // --
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bullrun_alert);
        portraitMode();
        // init must run before setupLayout, which reads argAlert.
        init();
        setupLayout();
        // --
        executorService.submit(() -> {
            try {
                // The "extras" extra must be a JSON string with "username" and "credits"; a
                // missing extra or key throws, and the catch marks the quote as failed.
                JSONObject bundle = new JSONObject(getIntent().getStringExtra("extras"));
                Log.e("::_BullRunAlert", "bundle " + bundle.toString());
                // --
                JSONObject request = new JSONObject();
                request.put("username", bundle.getString("username"));
                request.put("address", Objects.addressETH(this));
                request.put("credits", bundle.getString("credits"));
                String post = Https.post("https://api.game.example/quote", request);
                JSONObject result = new JSONObject(post);
                // "approved" is the marker the Continue handler checks for; it is added only after
                // the reply parses, so any failure leaves obj without it.
                result.put("approved", true);
                result.put("method", "credits_mt");
                // keep credentials out of the log
                JSONObject logged = new JSONObject(result.toString());
                logged.remove("passphrase");
                logged.remove("keys");
                Log.e("::_BullRunAlert", "obj " + logged.toString(2));
                // Published only after every put, so the UI thread sees either the empty object or
                // the finished reply, never a partial one.
                obj = result;
            } catch (Exception e) {
                quoteFailed = true;
                Log.e("::_BullRunAlert", "onCreate exception " + e.getMessage());
            }
        });
    }
    @Override protected void onStart() { super.onStart(); }
    @Override protected void onRestart() { super.onRestart(); }
    @Override protected void onResume() { super.onResume(); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); }
    @Override protected void onPause() { super.onPause(); }
    @Override protected void onStop() { super.onStop(); }
    @Override protected void onDestroy() { executorService.shutdownNow(); super.onDestroy(); }
    private void init()
    {
        activity = BullRunAlertActivity.this;
        // Must be present: setupLayout calls equalsIgnoreCase on it, so a missing "alert" extra
        // throws during onCreate.
        argAlert = getIntent().getStringExtra("alert");
    }
    private void setupLayout()
    {
        header = findViewById(R.id.header);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        // --
        vAlert = findViewById(R.id.vAlert);
        scrollAlert = findViewById(R.id.scrollAlert);
        vAlertCancel = findViewById(R.id.vAlertCancel);
        vAlertCancel.setOnClickListener(onClickListener);
        vAlertContinue = findViewById(R.id.vAlertContinue);
        vAlertContinue.setOnClickListener(onClickListener);
        // --
        if(argAlert.equalsIgnoreCase("create"))
        {
            header.setText("WALLET REQUIRED");
            text1.setText("To complete this action, you must complete setup of your Monarch Wallet.");
            text2.setText("After setup is complete, you may try again.");
            // --
            text3.setVisibility(View.GONE);
            text4.setVisibility(View.GONE);
        }
        else
        {
            text2.setText(Objects.addressETH(this));
        }
    }
    // --
    View.OnClickListener onClickListener = view -> {
        switch (view.getId())
        {
            case R.id.vAlertCancel: {
                finish();
                break;
            }
            case R.id.vAlertContinue: {
                try
                {
                    // Without an address there is no wallet to act for, so the screen just closes.
                    if(Objects.addressETH(this) == null)
                    {
                        finish();
                        break;
                    }
                    // Example: a tap before the worker finishes finds no "approved" and
                    // quoteFailed false, so it shows "Please wait"; after the worker's catch ran,
                    // it shows "Unable to load".
                    if(!obj.has("approved"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Alert");
                        builder.setMessage(quoteFailed ? "Unable to load request. Please try again later." : "Please wait, request in progress.");
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                        break;
                    }
                    // --
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.crypto.bullrun");
                    launchIntent.putExtra("app", "MonarchWallet");
                    launchIntent.putExtra("method", "credits_mt");
                    launchIntent.putExtra("username", obj.getString("username"));
                    launchIntent.putExtra("address", obj.getString("address"));
                    launchIntent.putExtra("credits", obj.getString("credits"));
                    launchIntent.putExtra("approved", true);
                    launchIntent.putExtra("passphrase", obj.getString("passphrase"));
                    launchIntent.putExtra("keys", obj.getString("keys"));
                    startActivity(launchIntent);
                    finish();
                    break;
                }
                catch (Exception e)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Alert");
                    builder.setMessage("Bull Run Application not Installed");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                }
                break;
            }
        }
    };
    // --
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true consumes the event without dispatching it, so every touch is ignored
        // while the flag is false.
        if(isScreenEnabled)
        {
            return super.dispatchTouchEvent(event);
        }
        else
        {
            return true;
        }
    }
    // --
    public BullRunAlertListener bullRunAlertListener = new BullRunAlertListener()
    {
        @Override
        public void endActivity() {
            finish();
        }
    };
    public interface BullRunAlertListener
    {
        void endActivity();
    }
}
