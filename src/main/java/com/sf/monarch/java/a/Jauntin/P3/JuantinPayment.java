/*
 * Sets up a card for a health subscription through the Stripe SDK and then completes enrollment.
 * On start, a backend request supplies a setup intent client secret and a publishable key. Tapping
 * pay confirms the typed card against that intent, and the setup result arrives through
 * onActivityResult. A succeeded intent triggers three ordered server calls on a four-thread pool,
 * whose responses are stored in Prefs for the next screen. The earlier application screens are
 * then closed and JuantinActivity opens. The progress bar and pay label are swapped between busy
 * and idle states, always on the UI thread.
 */
package com.sf.monarch.java.a.Jauntin.P3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.a.Jauntin.P1.JuantinPre;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication1;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication2;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication3;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication4;
import com.sf.monarch.java.a.Jauntin.P4.JuantinActivity;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Objects;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class JuantinPayment extends ActivityX {

    private ImageView imageBack;
    private View buttonPay;
    private ProgressBar progressBar;
    private TextView textPay;
    private Stripe stripe;
    /**
     * Set by setupStripe and passed with the card details to confirmSetupIntent, so pay cannot
     * confirm anything until the setup request has returned.
     */
    private String setupIntentClientSecret;
    private Future future;

    /**
     * One pool runs the setup request, the pay handler, the follow-up server calls and the
     * soft-input timer, so these can overlap in time.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_payment);
        portraitMode();

        setupLayout();
        setupStripe();

        try {
            Log.e("::_JauntinPayment", "objectApplicationInApp " + Jauntin.objectApplicationInApp.toString(2));
        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For the first 2500 ms the window ignores the soft keyboard, then the task below switches
        // it to pan mode so the focused card field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        future = executorService.submit(() -> {
            sleep(2500L);

            runOnUiThread(() -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // shutdown refuses new tasks but lets queued and running ones finish, so a task in flight
        // may still post to the UI after this point.
        executorService.shutdown();
    }

    /**
     * Posts through runOnUiThread, so the worker-thread paths below can call it directly to return
     * from the busy state to the idle one.
     */
    private void showPayButton() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            textPay.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Shared by the back arrow and the pay button, which are told apart by view id.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;

            case R.id.buttonPay:
                // The busy state stays until a failure path calls showPayButton or the success
                // path leaves this screen.
                progressBar.setVisibility(View.VISIBLE);
                textPay.setVisibility(View.GONE);

                executorService.submit(() -> {
                    try {
                        sleep(500L);

                        CardInputWidget cardInputWidget = findViewById(R.id.cardInputWidget);
                        // The Stripe widget returns null when the card entry is incomplete or
                        // invalid, which sends control to the else branch and back to the idle
                        // state.
                        PaymentMethodCreateParams.Card params = cardInputWidget.getPaymentMethodCard();

                        // The billing email is read from the stored user object, and a lookup
                        // failure here is caught below like any other error.
                        PaymentMethod.BillingDetails billingDetails = new PaymentMethod.BillingDetails.Builder()
                                .setEmail(Objects.user(JuantinPayment.this).getString("email"))
                                .build();

                        if (params != null) {
                            ConfirmSetupIntentParams confirmParams = ConfirmSetupIntentParams.create(PaymentMethodCreateParams.create(params, billingDetails), setupIntentClientSecret);

                            // The SDK may show an authentication step, and its outcome returns to
                            // this activity through onActivityResult.
                            stripe.confirmSetupIntent(JuantinPayment.this, confirmParams);
                        } else {
                            showPayButton();
                        }
                    } catch (Exception e) {
                        Log.e("::_JuantinPayment", "exception " + e.getMessage());

                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            textPay.setVisibility(View.VISIBLE);
                        });
                    }
                });
                break;
        }
    };

    private void setupLayout() {
        buttonPay = findViewById(R.id.buttonPay);
        buttonPay.setOnClickListener(onClickListener);

        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        progressBar = findViewById(R.id.progressBar);

        textPay = findViewById(R.id.textPay);
    }

    private void setupStripe() {
        executorService.submit(() -> {
            try {
                // Fetches the JSON body that carries both clientSecret and publishableKey, using
                // the current session.
                String result = API.get(API.api2, Objects.session(JuantinPayment.this));

                JSONObject jsonObject = new JSONObject(result);

                // Both fields are filled on a worker thread and stay null until this request
                // returns. A failure leaves them unset and says so, as no card can be taken.
                setupIntentClientSecret = jsonObject.getString("clientSecret");

                stripe = new Stripe(getApplicationContext(), jsonObject.getString("publishableKey"));

                Log.e("::_MainActivity", "setupIntentClientSecret received");
                Log.e("::_MainActivity", "stripe " + stripe);
            } catch (Exception e) {
                // The isFinishing check keeps the dialog from being shown on an activity that is
                // already closing.
                if (!isFinishing()) alert("Error", "Card payments could not be set up. Please go back and try again.");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK matches requestCode to its own setup request and reports the resulting
        // SetupIntent or an error through this callback.
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(@NonNull SetupIntentResult result) {
                try {
                    SetupIntent setupIntent = result.getIntent();

                    // Only a Succeeded status moves on. A RequiresPaymentMethod status and onError
                    // restore the pay button.
                    if (setupIntent.getStatus() == StripeIntent.Status.Succeeded) {
                        // Setup succeeded

                        JSONObject paying = new JSONObject();
                        // The subscribe body carries only the id of the payment method now
                        // attached to the setup intent.
                        paying.put("paymentId", setupIntent.getPaymentMethodId());

                        Log.e("::_", "paying obj " + paying.toString(2));

                        // The three requests run strictly in order. A null response, or a body
                        // with an "error" key in steps 1 and 2, throws and skips every later step
                        // and the navigation. Step 3 checks only for null. The exception is
                        // logged and the pay button restored.
                        executorService.submit(() -> {
                            try {
                                String url = "https://api.user.service.example/user/service/health/subscribe";

                                // Step 1 registers the payment method with the subscription
                                // service.
                                String response = Https.post(url, paying, Objects.session(JuantinPayment.this));

                                if (response == null) {
                                    throw new Exception();
                                }

                                JSONObject object = new JSONObject(response);

                                if (object.has("error")) {
                                    throw new Exception();
                                }

                                // 2

                                url = "https://api.user.service.example/user/service/health/subscription";

                                // Step 2 reads the subscription back, and its raw body is saved
                                // below under the key that JuantinActivity parses for
                                // subscription.status.
                                response = Https.get(url, Objects.session(JuantinPayment.this));

                                if (response == null) {
                                    throw new Exception();
                                }

                                object = new JSONObject(response);

                                if (object.has("error")) {
                                    throw new Exception();
                                }

                                Prefs.set(JuantinPayment.this, "jauntin_healthcare_creditcard", response);

                                // 3

                                url = "https://api.user.service.example/user/service/health/application";

                                // Step 3 submits the in-memory application object built on the
                                // earlier screens.
                                response = Https.post(url, Jauntin.objectApplicationInApp, Objects.session(JuantinPayment.this));

                                if (response == null) {
                                    throw new Exception();
                                }

                                // Both the submitted application and the server's reply are saved,
                                // so JuantinActivity can reload them into the Jauntin static
                                // fields.
                                Prefs.set(JuantinPayment.this, "jauntin_healthcare_application", Jauntin.objectApplicationInApp.toString());
                                Prefs.set(JuantinPayment.this, "jauntin_healthcare_application_jauntin", response);

                                // ok

                                runOnUiThread(() -> {
                                    // Earlier screens are closed from the last step back to the
                                    // first, and each is asked only when its static activity
                                    // reference is set.
                                    if (JuantinApplication4.activity != null) ((JuantinApplication4) JuantinApplication4.activity).listener.onKill();
                                    if (JuantinApplication3.activity != null) ((JuantinApplication3) JuantinApplication3.activity).listener.onKill();
                                    if (JuantinApplication2.activity != null) ((JuantinApplication2) JuantinApplication2.activity).listener.onKill();
                                    if (JuantinApplication1.activity != null) ((JuantinApplication1) JuantinApplication1.activity).listener.onKill();
                                    if (JuantinPre.activity != null) ((JuantinPre) JuantinPre.activity).listener.onKill();
                                });

                                // Leaves 500 ms between the close requests and opening the next
                                // screen.
                                sleep(500L);

                                runOnUiThread(() -> {
                                    // This screen finishes right after starting JuantinActivity,
                                    // so back does not return to the payment form.
                                    startActivity(new Intent(JuantinPayment.this, JuantinActivity.class));
                                    finish();
                                });
                            } catch (Exception e) {
                                Log.e("::_JuantinPayment", "exception " + e.getMessage());

                                showPayButton();
                            }
                        });
                    } else if (setupIntent.getStatus() == StripeIntent.Status.RequiresPaymentMethod) {
                        showPayButton();
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onError(@NonNull Exception e) {
                // A confirm or authentication failure is logged and the pay button restored, so
                // the user can try the card again.
                Log.e("::_JuantinPayment", "exception " + e.getMessage());

                showPayButton();
            }
        });
    }

}
