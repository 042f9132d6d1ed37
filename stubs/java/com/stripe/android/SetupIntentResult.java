package com.stripe.android;

import com.stripe.android.model.SetupIntent;

/**
 * Stand-in for Stripe's SetupIntentResult (billing is not rebuilt here): the setup intent a
 * confirmation left.
 */
public class SetupIntentResult {

    private final SetupIntent intent;

    SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() { return intent; }
}
