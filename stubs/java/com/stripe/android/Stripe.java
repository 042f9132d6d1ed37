package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;

/**
 * Stand-in for Stripe's Android SDK client (billing is not rebuilt here). confirmSetupIntent starts
 * StripeSetupActivity for result, and it answers unpaid: the card is not taken
 * (RequiresPaymentMethod). onSetupResult reads that result into the callback. Only a test may answer
 * paid, by handing back a result of its own with STATUS Succeeded.
 */
public class Stripe {

    public static final int SETUP_REQUEST_CODE = 50001;

    /** The result's extras: the intent's client secret, its status (a StripeIntent.Status name), the payment method's id. */
    public static final String CLIENT_SECRET = "com.stripe.android.CLIENT_SECRET", STATUS = "com.stripe.android.STATUS",
            PAYMENT_METHOD_ID = "com.stripe.android.PAYMENT_METHOD_ID";

    private final Context context;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.context = context;
        this.publishableKey = publishableKey;
    }

    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        Intent intent = new Intent(activity, StripeSetupActivity.class).putExtra(CLIENT_SECRET, params.getClientSecret());
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, SETUP_REQUEST_CODE));
    }

    /** Whether the result was a setup's; if so, its setup intent goes to the callback. */
    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE || data == null) return false;
        if (data.getStringExtra(STATUS) == null) {
            callback.onError(new IllegalStateException("the setup was not confirmed"));
        } else {
            StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra(STATUS));
            callback.onSuccess(new SetupIntentResult(new SetupIntent(data.getStringExtra(CLIENT_SECRET), status, data.getStringExtra(PAYMENT_METHOD_ID))));
        }
        return true;
    }
}
