package com.sf.monarch.java.a.Jauntin.P3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.P4.JuantinActivity;
import com.sf.monarch.java.a.Jauntin.Steps;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J43: sign up for the health plan from the wallet's HealthCare tile; the card is taken only when Stripe answers paid. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void unpaidStaysOnPaymentPaidSubscribesFilesTheApplicationAndOpensTheDashboard() throws Exception {
        Launcher launcher = new Launcher();
        Steps.openTileSignedIn(launcher);
        Activity payment = Steps.fillApplication(launcher);

        // the stand-in's Stripe answers unpaid: nothing subscribed, still on the payment screen
        Steps.next(launcher, R.id.buttonPay);
        assertEquals(JuantinPayment.class, launcher.top().getClass());
        assertEquals(View.VISIBLE, launcher.top().findViewById(R.id.textPay).getVisibility()); // the Pay button is back for another card
        JSONObject health = Steps.health();
        assertFalse(health.has("subscription"));

        Steps.paid(launcher, payment, "visa", "4242");
        assertEquals(JuantinActivity.class, launcher.top().getClass());
        assertEquals(2, launcher.stack.size()); // the sign-up screens closed: wallet, dashboard
        assertTrue(launcher.texts().contains("ACTIVE"));
        assertEquals("pm_1", health.getJSONObject("subscription").getString("paymentMethod"));
        JSONObject application = health.getJSONObject("application");
        assertEquals("Lovelace", application.getString("lastName"));
        assertEquals("TX", application.getString("state"));
        assertEquals("spouse", application.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
        assertEquals("4242", new JSONObject(Prefs.get(payment, "jauntin_healthcare_creditcard")).getJSONObject("card").getString("last4"));
        assertEquals(health.getString("memberId"), new JSONObject(Prefs.get(payment, "jauntin_healthcare_application_jauntin")).getJSONArray("cards").getJSONObject(2).getString("cardholderId"));
    }

    @Test
    public void aCardSetupTheServerRefusesIsSaid() throws Exception {
        Launcher launcher = new Launcher();
        Steps.openTileSignedIn(launcher);
        synchronized (Server.start()) { Server.start().state.getJSONArray("users").getJSONObject(0).put("sessions", new JSONArray()); } // the session expired
        Steps.fillApplication(launcher);
        assertTrue(launcher.texts().contains("Card payments could not be set up. Please go back and try again."));
    }
}
