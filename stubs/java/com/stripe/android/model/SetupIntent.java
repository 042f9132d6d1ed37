package com.stripe.android.model;

/**
 * Stand-in for Stripe's SetupIntent (billing is not rebuilt here): a confirmed setup, its status
 * and the payment method it saved (null unless it succeeded).
 */
public class SetupIntent implements StripeIntent {

    private final String clientSecret;
    private final Status status;
    private final String paymentMethodId;

    public SetupIntent(String clientSecret, Status status, String paymentMethodId) {
        this.clientSecret = clientSecret;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
    }

    @Override
    public Status getStatus() { return status; }

    public String getPaymentMethodId() { return paymentMethodId; }
}
