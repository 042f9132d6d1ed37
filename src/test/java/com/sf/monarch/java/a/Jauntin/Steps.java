package com.sf.monarch.java.a.Jauntin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Jauntin.P1.JuantinPre;
import com.sf.monarch.java.a.Jauntin.P3.JuantinPayment;
import com.stripe.android.Stripe;
import com.stripe.android.StripeSetupActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.Launcher;
import stub.Server;

/** The health plan tests' shared steps, each as a user takes it. */
public class Steps {

    /** The stand-in started, the wallet's HealthCare tile: first the sign-in panel (the seeded user), then the tile again. */
    public static MainActivityJ openTileSignedIn(Launcher launcher) throws Exception {
        Server.start();
        MainActivityJ main = com.sf.monarch.java.a.Sendwyre.Steps.startWithTestPhrase(launcher);
        View tile = main.fragmentTag("WalletFragment").getView().findViewById(R.id.vHealthCare);
        tile.performClick();
        launcher.settle();
        com.sf.monarch.java.a.Sendwyre.Steps.signIn(launcher);
        tile.performClick();
        launcher.settle();
        return main;
    }

    /** Intro, holder, residence, one spouse, review: the payment screen with a card typed in. */
    public static Activity fillApplication(Launcher launcher) throws Exception {
        assertEquals(JuantinPre.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.checkBox).performClick();
        next(launcher, R.id.bContinue);
        type(launcher, R.id.eFirst, "Ada", R.id.eMiddle, "B", R.id.eLast, "Lovelace", R.id.eEmail, "ada@example.com", R.id.ePhone, "(555) 010-1234", R.id.eBirthday, "1985-12-10");
        select(launcher, R.id.spinner, 2);
        next(launcher, R.id.vContinue);
        type(launcher, R.id.eAddress1, "12 Analytical Way", R.id.eAddress2, "", R.id.eCity, "Austin", R.id.eState, "tx", R.id.eZip, "73301");
        next(launcher, R.id.vContinue);
        select(launcher, R.id.spinnerRelation1, 1);
        type(launcher, R.id.editFirst1, "William", R.id.editLast1, "King", R.id.editBirthday1, "1980-05-21");
        select(launcher, R.id.spinnerGender1, 1);
        next(launcher, R.id.vContinue);
        next(launcher, R.id.vContinue);
        assertEquals(JuantinPayment.class, launcher.top().getClass());
        card(launcher, "4242 4242 4242 4242");
        return launcher.top();
    }

    /** A card number typed into the front screen's card fields, with a later expiry and a CVC. */
    public static void card(Launcher launcher, String number) {
        ViewGroup card = launcher.top().findViewById(R.id.cardInputWidget);
        ((EditText) card.getChildAt(0)).setText(number);
        ((EditText) card.getChildAt(1)).setText("12/40");
        ((EditText) card.getChildAt(2)).setText("123");
    }

    /** The whole sign-up, paid: the dashboard. */
    public static MainActivityJ signUp(Launcher launcher) throws Exception {
        MainActivityJ main = openTileSignedIn(launcher);
        Activity payment = fillApplication(launcher);
        next(launcher, R.id.buttonPay);
        paid(launcher, payment, "visa", "4242");
        return main;
    }

    /**
     * Stripe's side of a paid setup, which its stand-in never gives: the user's newest setup
     * intent at the server succeeds with the card, and the screen that asked gets the Succeeded
     * answer.
     */
    public static void paid(Launcher launcher, Activity screen, String brand, String last4) throws Exception {
        JSONObject intent;
        synchronized (Server.start()) {
            JSONArray intents = health().getJSONArray("setupIntents");
            intent = intents.getJSONObject(intents.length() - 1).put("status", "succeeded")
                    .put("paymentMethod", new JSONObject().put("id", "pm_" + intents.length()).put("card", new JSONObject().put("brand", brand).put("last4", last4)));
        }
        shadowOf(screen).receiveResult(new Intent(screen, StripeSetupActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra(Stripe.CLIENT_SECRET, intent.getString("clientSecret"))
                .putExtra(Stripe.STATUS, "Succeeded")
                .putExtra(Stripe.PAYMENT_METHOD_ID, intent.getJSONObject("paymentMethod").getString("id")));
        launcher.settle();
    }

    /** The seeded user's health plan record at the stand-in. */
    public static JSONObject health() throws Exception {
        return Server.start().state.getJSONArray("users").getJSONObject(0).getJSONObject("health");
    }

    public static void next(Launcher launcher, int button) throws Exception {
        launcher.top().findViewById(button).performClick();
        launcher.settle();
    }

    /** Fields by id and text, in pairs. */
    public static void type(Launcher launcher, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) ((TextView) launcher.top().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
    }

    public static void select(Launcher launcher, int spinner, int position) throws Exception {
        ((Spinner) launcher.top().findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
