package com.stripe.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.stripe.android.model.StripeIntent;

/**
 * Stand-in for the screen where Stripe's SDK confirms a setup intent (billing is not rebuilt
 * here): it answers at once, unpaid.
 */
public class StripeSetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(Stripe.CLIENT_SECRET, getIntent().getStringExtra(Stripe.CLIENT_SECRET))
                .putExtra(Stripe.STATUS, StripeIntent.Status.RequiresPaymentMethod.name()));
        finish();
    }
}
