/*
 * Lets the user replace their saved card by confirming a Stripe SetupIntent and then registering
 * the resulting payment method with the backend. setupStripe fetches the client secret and
 * publishable key on a worker thread into the volatile fields stripe and setupIntentClientSecret,
 * which the Save click later reads from another worker. Save passes the card to
 * stripe.confirmSetupIntent, whose outcome arrives in onActivityResult. On a Succeeded status the
 * payment method id is posted, the subscription is reloaded and stored in Prefs and in
 * Jauntin.objectSubscribeJauntin, two other screens are told to refresh, and the activity
 * finishes; failures hide the progress bar and show the Save label again.
 */
package com.sf.monarch.java.a.Jauntin.P6;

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

public class JuantinEnrollmentEdit4ChangeCard extends ActivityX {
    /**
     * Variables
     */

    // Buttons
    private View buttonSave;

    // Etc
    private CardInputWidget cardInputWidget;
    private ImageView imageBack;
    private ProgressBar progressBar;
    private TextView textSave;

    // Threads
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    // Custom Classes
    private Future future;
    /**
     * Written by the setupStripe worker and read later by the Save worker and by onActivityResult,
     * so volatile makes the written values visible across those threads.
     */
    private volatile Stripe stripe;
    private volatile String setupIntentClientSecret;

    /**
     * Lifecycles
     */

    // OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_enrollment_edit_4_change_card);
        portraitMode();
        // setupLayout must run first, because the click listener it installs reads the card widget
        // and progress views it looks up.
        setupLayout();
        setupStripe();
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
        // Keep the layout still while the screen opens, then let the keyboard pan it
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Stored so onDestroy can cancel it if the activity closes during the 2.5 second wait;
        // each resume submits a new timer and replaces the reference.
        future = executorService.submit(() -> {
            sleep(2500);

            runOnUiThread(() -> {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            });
        });
    }

    // OnPause
    @Override
    protected void onPause() {
        super.onPause();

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

        if (future != null) {
            // Cancels with interruption only the resume timer; the shutdownNow call below covers
            // every other task on the executor.
            future.cancel(true);
            future = null;
        }

        executorService.shutdownNow();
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
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.buttonSave: {
                    // A null card from the widget ends the click here, before the spinner is
                    // shown, so the Save label never disappears for an unusable card.
                    if (cardInputWidget.getPaymentMethodCard() == null) {
                        return;
                    }

                    // The spinner replaces the Save label until the Stripe result or a failure
                    // restores it.
                    progressBar.setVisibility(View.VISIBLE);
                    textSave.setVisibility(View.GONE);

                    executorService.submit(() -> {
                        try {
                            sleep(500);

                            // The card is read again on the worker after the short delay; if it is
                            // null by now, the else branch throws so the catch restores the Save
                            // label.
                            PaymentMethodCreateParams.Card paymentMethodCard = cardInputWidget.getPaymentMethodCard();

                            PaymentMethod.BillingDetails billingDetails = new PaymentMethod.BillingDetails.Builder()
                                    .setEmail(Objects.user(JuantinEnrollmentEdit4ChangeCard.this).getString("email"))
                                    .build();

                            if(paymentMethodCard != null){
                                ConfirmSetupIntentParams confirmSetupIntentParams = ConfirmSetupIntentParams
                                        .create(PaymentMethodCreateParams.create(paymentMethodCard, billingDetails), setupIntentClientSecret);

                                // No result is returned here; the confirmation outcome is
                                // delivered through onActivityResult, so the spinner stays visible
                                // until that callback runs.
                                stripe.confirmSetupIntent(JuantinEnrollmentEdit4ChangeCard.this, confirmSetupIntentParams);
                            } else {
                                throw new Exception();
                            }
                        }
                        catch (Exception e) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                textSave.setVisibility(View.VISIBLE);
                            });
                        }
                    });
                    break;
                }

                case R.id.imageBack: {
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * A failed lookup is only logged, and any field not yet assigned stays null.
     */
    private void setupLayout() {
        try {
            buttonSave = findViewById(R.id.buttonSave);
            buttonSave.setOnClickListener(onClickListener);

            cardInputWidget = findViewById(R.id.cardInputWidget);

            imageBack = findViewById(R.id.imageBack);
            imageBack.setOnClickListener(onClickListener);

            progressBar = findViewById(R.id.progressBar);

            textSave = findViewById(R.id.textSave);
        }
        catch (Exception e) {
            Log.e("::_", "setupLayout exception " + e.getMessage());
        }
    }

    private void setupStripe() {
        // Requests API.api2 with the current session and expects a JSON body containing
        // clientSecret and publishableKey; if the request or parsing throws, the exception is
        // swallowed and both fields keep their previous values.
        executorService.submit(() -> {
            try {
                String httpResponse = API.get(API.api2, Objects.session(this));
                JSONObject jsonObject = new JSONObject(httpResponse);

                setupIntentClientSecret = jsonObject.getString("clientSecret");
                stripe = new Stripe(getApplicationContext(), jsonObject.getString("publishableKey"));

                Log.e("::_MainActivity", "setupIntentClientSecret received");
                Log.e("::_MainActivity", "stripe " + stripe);
            }
            catch (Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a Succeeded status continues. Every other status and onError restore the Save
        // label.
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(@NonNull SetupIntentResult result) {
                try {
                    SetupIntent setupIntent = result.getIntent();
                    StripeIntent.Status status = setupIntent.getStatus();

                    if (status == StripeIntent.Status.Succeeded) {
                        JSONObject jsonObject = new JSONObject();

                        // Only the payment method id from the confirmed intent is sent to the
                        // backend.
                        jsonObject.put("paymentId", setupIntent.getPaymentMethodId());

                        // The two requests run in order on a worker: subscribe with the new
                        // payment method, then fetch the updated subscription. A null body or an
                        // error key in either response throws into the catch, which restores the
                        // Save label and keeps the screen open.
                        executorService.submit(() -> {
                            try {
                                String httpResponse = Https.post("https://api.user.service.example/user/service/health/subscribe", jsonObject, Objects.session(JuantinEnrollmentEdit4ChangeCard.this));

                                if (httpResponse == null) {
                                    throw new Exception();
                                }

                                JSONObject jsonResponse = new JSONObject(httpResponse);

                                if (jsonResponse.has("error")) {
                                    throw new Exception();
                                }

                                httpResponse = Https.get("https://api.user.service.example/user/service/health/subscription", Objects.session(JuantinEnrollmentEdit4ChangeCard.this));

                                if (httpResponse == null) {
                                    throw new Exception();
                                }

                                jsonResponse = new JSONObject(httpResponse);

                                if (jsonResponse.has("error")) {
                                    throw new Exception();
                                }

                                // The subscription JSON is saved under this key first and then
                                // read back to rebuild Jauntin.objectSubscribeJauntin, so the
                                // in-memory copy matches the stored one.
                                Prefs.set(JuantinEnrollmentEdit4ChangeCard.this, "jauntin_healthcare_creditcard", httpResponse);

                                Jauntin.objectSubscribeJauntin = new JSONObject(Prefs.get(JuantinEnrollmentEdit4ChangeCard.this, "jauntin_healthcare_creditcard"));

                                ((JuantinEnrollmentEdit4) JuantinEnrollmentEdit4.activity).listener.onLayoutUpdate();
                                ((JuantinEnrollment) JuantinEnrollment.activity).listener.onLayoutUpdate();

                                sleep(250);

                                runOnUiThread(() -> {
                                    finish();
                                });
                            }
                            catch (Exception e) {
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    textSave.setVisibility(View.VISIBLE);
                                });
                            }
                        });
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        textSave.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    textSave.setVisibility(View.VISIBLE);
                });
            }
        });
    }
}
