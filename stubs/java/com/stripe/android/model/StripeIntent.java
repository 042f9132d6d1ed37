package com.stripe.android.model;

/**
 * Stand-in for Stripe's StripeIntent (billing is not rebuilt here): an intent's status.
 */
public interface StripeIntent {

    enum Status { RequiresPaymentMethod, Succeeded }

    Status getStatus();
}
