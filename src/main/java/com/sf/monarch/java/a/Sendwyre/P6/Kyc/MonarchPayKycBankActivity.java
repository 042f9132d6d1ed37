/*
 * Hosts a local web page through which the user links a bank, then submits that link to the
 * payment service. The page reports back through MonarchPayKycBankJavascript. Its bankSession call
 * reaches the listener, which stores the token in bankSession and swaps the WebView for the
 * vView/vEdit summary. Tapping vEdit swaps back and reloads the page. Submit posts the token,
 * stores the payment reply, refetches the user profile and rewrites the stored user and wyre
 * objects before finishing. While a submit runs, isScreenEnabled blocks touches and back presses.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Anim;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonarchPayKycBankActivity extends ActivityX {
    private Activity activity;
    /**
     * Token set only by listener.bankSession and sent as publicToken on submit; it is null until
     * the page reports a non-null session.
     */
    private String bankSession;
    public static Fragment fragment;
    private Button bSubmit;
    /**
     * False while a submit is in flight; during that time dispatchTouchEvent swallows every touch
     * and onBackPressed does nothing.
     */
    private boolean isScreenEnabled = true;
    private ImageView iBack;
    private ProgressBar progressBar;
    private View vEdit, vView;
    private WebView webView;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_bank);
        portraitMode();
        // init must run before setupWebView, which hands activity to the JavaScript bridge.
        // setupLayout must also run first, since it looks up webView.
        init();
        setupLayout();
        setupWebView();
        setupWyre();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While visible, the window pans rather than doing nothing when the keyboard opens;
        // onPause switches back to ADJUST_NOTHING.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void init() {
        activity = this;
    }

    private void setupLayout() {
        bSubmit = (Button) findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(onClickListener);

        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        vEdit = findViewById(R.id.vEdit);
        vEdit.setOnClickListener(onClickListener);

        vView = findViewById(R.id.vView);

        webView = (WebView) findViewById(R.id.webView);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.enableSmoothTransition();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // File access stays on so the asset page can load, but pages from file URLs may not read
        // other file URLs or reach any origin through scripts.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Remote debugging of web content is turned on only for debuggable builds on API 19 and
        // above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            webView.setWebContentsDebuggingEnabled(true);
        // Page scripts see the bridge as window.MonarchPay and can call its bankSession, exit and
        // error methods.
        webView.addJavascriptInterface(new MonarchPayKycBankJavascript(activity), "MonarchPay");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        // Calling setupWebView again, as onExit does, re-applies these settings, registers the
        // bridge again and reloads this page from the start.
        webView.loadUrl("file:///android_asset/index.html");
    }

    private void setupWyre() {
        try {
            JSONObject errors = new JSONObject();
            // A stored value that does not parse, or has no profileFields array, lands in the
            // catch and is only logged.
            JSONObject wyre = new JSONObject(Prefs.get(this, "object_wyre"));
            JSONArray profileFields = wyre.getJSONArray("profileFields");

            for (int i = 0; i < profileFields.length(); i++) {
                String fieldName = profileFields.getJSONObject(i).getString("fieldId");
                String fieldStatus = profileFields.getJSONObject(i).getString("status");
                String fieldNote = profileFields.getJSONObject(i).getString("note");

                // Only an OPEN individualSourceOfFunds field counts, and only when its note is not
                // the not-yet-submitted placeholder; with several matches, the last note
                // overwrites the earlier ones under the single bank key. A field lacking fieldId,
                // status or note throws and ends the loop in the catch.
                if (fieldName.equalsIgnoreCase("individualSourceOfFunds") && !fieldNote.equalsIgnoreCase("Payment method not yet submitted") && fieldStatus.equalsIgnoreCase("OPEN")) errors.put("bank", fieldNote);
            }

            // At most one alert is shown. For example, an OPEN source-of-funds field noted
            // "Account closed" shows exactly that text.
            if (errors.length() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            alert("Invalid Information", errors.getString("bank"));

                        } catch (Exception error2) {
                        }
                    }
                });
            }
        } catch (Exception error1) {
            Log.e("", "::_ setupWyre exception " + error1.toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (isScreenEnabled) super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isScreenEnabled ? super.dispatchTouchEvent(ev) : true;
    }

    //
    // Listener
    //

    public interface Listener {
        void onEditPressed();

        void bankSession(String session);

        void onExit();
    }

    /**
     * The bridge calls these methods from a WebView background thread, so every view change is
     * posted to the UI thread.
     */
    Listener listener = new Listener() {
        public void onEditPressed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    Anim.fade(activity, vEdit, 1f, 0f, 400, 0);
                    Anim.fade(activity, vView, 1f, 0f, 400, 0);
                    Anim.fade(activity, webView, 0f, 1f, 400, 0);
                    // Besides swapping views, onExit reloads the page, so the bank flow starts
                    // again from the beginning.
                    onExit();

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Waits 500 ms, longer than the 400 given to each fade, then sets the
                            // faded views to GONE so they no longer take clicks.
                            sleep(500);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vEdit.setVisibility(View.GONE);
                                    vView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            });
        }

        public void bankSession(String session) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null session from the page is ignored, which leaves the WebView showing
                    // and any earlier token in place.
                    if (session != null) {
                        bankSession = session;
                        vView.setVisibility(View.VISIBLE);
                        vEdit.setVisibility(View.VISIBLE);
                        Anim.fade(activity, webView, 1f, 0f, 400, 0);
                        Anim.fade(activity, vView, 0f, 1f, 400, 0);
                        Anim.fade(activity, vEdit, 0f, 1f, 400, 0);


                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Same delay pattern: the WebView is only set to GONE after its
                                // fade-out has had time to run.
                                sleep(500);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });

                    }
                }
            });
        }

        // Also reached when the page calls exit. It sleeps 400 ms on a background thread, then
        // reloads the page on the UI thread.
        public void onExit() {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    sleep(400);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupWebView();
                        }
                    });
                }
            });
        }
    };

    //
    // WebView
    //

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs accepted by MonarchPayKycP5Fragment.isAssetUrl stay in this WebView; any other
            // URL goes to an outside app through ACTION_VIEW. Returning true in both cases stops
            // the WebView from loading it itself.
            if (MonarchPayKycP5Fragment.isAssetUrl(url)) {
                view.loadUrl(url);
                return true;
            }

            try {
                // If no app can handle the URL, the start throws, and the exception is only
                // logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception error) {
                Log.e("", "::_ shouldOverrideUrlLoading exception " + error.toString());
            }
            return true;
        }

        public void onPageFinished(WebView view, final String url) {
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    };

    //
    // OnClick
    //

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bSubmit:
                    // Locks the screen before the request starts. The error-reply branch and the
                    // catch below set the lock back to true.
                    isScreenEnabled = false;
                    bSubmit.setText("");
                    progressBar.setVisibility(View.VISIBLE);

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject data = new JSONObject();
                                // org.json drops the key when bankSession is still null, so the
                                // body then carries no publicToken.
                                data.put("publicToken", bankSession);

                                String paymentStr = Http.requestWithToken("POST", Sendwyre.paymentURL, 25000, 25000, true, true, data.toString(), Sendwyre.session(activity));
                                // A null reply is treated as a failure and goes to the catch,
                                // which shows the generic retry alert.
                                if (paymentStr == null) throw new Exception();

                                final JSONObject payment = new JSONObject(paymentStr);
                                // For a reply such as {"error":{"message":"..."}}, the message is
                                // shown and the button, spinner and lock are reset.
                                if (payment.has("error")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                alert("Error Message", payment.getJSONObject("error").getString("message"));
                                                bSubmit.setText("SUBMIT");
                                                progressBar.setVisibility(View.GONE);
                                                isScreenEnabled = true;

                                            } catch (JSONException e) {
                                            }
                                        }
                                    });
                                } else {
                                    // On success, the payment reply is cached and the stored kyc
                                    // bank list is reset to an empty array.
                                    Prefs.set(activity, "object_payment", payment.toString());

                                    JSONObject object_kyc = new JSONObject(Prefs.get(activity, "object_kyc"));
                                    object_kyc.put("bank", new JSONArray());
                                    Prefs.set(activity, "object_kyc", object_kyc.toString());

                                    // Sleeps 1.5 s on this background thread before reloading the
                                    // user profile.
                                    sleep(1500);

                                    String userStr = Http.request("GET", Sendwyre.loginURL, 90000, 90000, Sendwyre.session(activity));
                                    JSONObject user = new JSONObject(userStr);
                                    if (user.has("error")) {
                                        final String error = user.getString("error");
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                alert("Error", error);
                                            }
                                        });

                                        // Throwing here sends control to the catch. The user
                                        // therefore sees this error alert and then the generic
                                        // retry alert, with the screen unlocked.
                                        throw new Exception();
                                    }

                                    String fName = user.getString("first_name");
                                    String lName = user.getString("last_name");
                                    String email = user.getString("email");
                                    String paymentMethods = "";

                                    // Only the first payment_methods entry is kept, as a string;
                                    // it is "" when the array is absent or empty.
                                    if (user.has("payment_methods")) {
                                        JSONArray paymentMethodsArray = user.getJSONArray("payment_methods");
                                        if (paymentMethodsArray.length() != 0)
                                            paymentMethods = paymentMethodsArray.get(0).toString();
                                    }

                                    // Only session (required) and password (optional) carry over
                                    // from the stored user; any other stored keys are dropped from
                                    // updatedUser.
                                    String session = new JSONObject(Prefs.get(activity, "object_user")).getString("session");
                                    String password = new JSONObject(Prefs.get(activity, "object_user")).optString("password");
                                    JSONObject updatedUser = new JSONObject();
                                    updatedUser.put("session", session);
                                    updatedUser.put("fName", fName);
                                    updatedUser.put("lName", lName);
                                    updatedUser.put("email", email);
                                    updatedUser.put("password", password);
                                    updatedUser.put("payment_methods", paymentMethods);

                                    Prefs.set(activity, "object_user", updatedUser.toString(2));
                                    // object_user is already written at this point, so a profile
                                    // with no wyre object sends control to the catch after that
                                    // write.
                                    Prefs.set(activity, "object_wyre", user.getJSONObject("wyre").toString());

                                    finish();
                                    // Falls through to the catch below, which re-enables the screen
                                    throw new Exception();
                                }
                            } catch (Exception error) {
                                // This runs on the background thread; the button and spinner
                                // resets below are posted to the UI thread.
                                isScreenEnabled = true;
                                // a failure, not the finish() above, brings the button back and says so
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            alert("Error Message", "Unable to submit. Please try again.");
                                            bSubmit.setText("SUBMIT");
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    break;

                case R.id.iBack:
                    // Goes through onBackPressed so the back icon follows the same isScreenEnabled
                    // check as the system back button.
                    onBackPressed();
                    break;

                case R.id.vEdit:
                    // Brings the WebView back and reloads it, so the user can link a bank again.
                    listener.onEditPressed();
                    break;
            }
        }
    };
}
