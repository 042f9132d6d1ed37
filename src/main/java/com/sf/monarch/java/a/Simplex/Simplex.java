package com.sf.monarch.java.a.Simplex;

/**
 * Card purchases through Simplex go through the user's backend, with the session as
 * X-User-Token: a quote for a USD amount (SendwyreActivity, SendwyreConfirm every ~16 s), then the
 * buy of that quote, whose reply SimplexWeb opens as the card payment page.
 */
public class Simplex {

    // POST {digital_currency, fiat_currency, requested_currency, requested_amount}
    // -> {quote_id, fiat_money{total_amount, base_amount}, digital_money{amount}} or {error}
    public static String simplexQuoteURL = "https://api.user.backend.example/user/service/simplex/quote";

    // POST {app_version, app_install_date, location, payment_details{quote_id, fiat_currency,
    // fiat_amount, crypto_currency, crypto_amount, address}} -> the payment form's fields
    // (payment_id...) or {doReload}
    public static String simplexBuyURL = "https://api.user.backend.example/user/service/simplex/buy";

}
