package com.stripe.android.model;

/**
 * Stand-in for Stripe's PaymentMethod (billing is not rebuilt here): only its billing details.
 */
public class PaymentMethod {

    public static class BillingDetails {

        private final String email;

        private BillingDetails(String email) {
            this.email = email;
        }

        public static class Builder {

            private String email;

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(email);
            }
        }
    }
}
