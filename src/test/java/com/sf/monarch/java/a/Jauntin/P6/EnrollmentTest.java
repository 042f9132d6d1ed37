package com.sf.monarch.java.a.Jauntin.P6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.a.Jauntin.P1.JuantinPre;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication1;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication2;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication3;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication4;
import com.sf.monarch.java.a.Jauntin.P4.JuantinActivity;
import com.sf.monarch.java.a.Jauntin.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;

/** J45: manage the health plan enrollment: residence, card, holder (kept for the next opening), dependents. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {

    @Test
    public void eachEditReachesTheServerAndTheDashboardReopensWithIt() throws Exception {
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.signUp(launcher);
        JSONObject health = Steps.health();
        Steps.next(launcher, R.id.viewEnrollment);
        assertTrue(launcher.texts().contains("xxxx xxxx xxxx 4242"));

        Steps.next(launcher, R.id.viewEditResidence);
        Steps.type(launcher, R.id.eCity, "Dallas");
        Steps.next(launcher, R.id.vContinue);
        assertEquals(JuantinEnrollment.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("Dallas, TX"));
        assertEquals("Dallas", health.getJSONObject("application").getString("city"));

        // a new card, with none on file: the stand-in's Stripe answers unpaid, then the test answers paid
        Jauntin.objectSubscribeJauntin.put("card", new JSONObject());
        Steps.next(launcher, R.id.viewEditPayment);
        assertTrue(launcher.texts().contains("No Card on File"));
        assertTrue(launcher.top().findViewById(R.id.viewAddCard).isShown());
        Steps.next(launcher, R.id.viewAddCard);
        Activity change = launcher.top();
        Steps.card(launcher, "5555 5555 5555 4444");
        Steps.next(launcher, R.id.buttonSave);
        assertEquals(JuantinEnrollmentEdit4ChangeCard.class, launcher.top().getClass());
        Steps.paid(launcher, change, "mastercard", "4444");
        assertEquals(JuantinEnrollmentEdit4.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("xxxx xxxx xxxx 4444"));
        Steps.next(launcher, R.id.viewSave);
        assertTrue(launcher.texts().contains("MASTERCARD"));
        assertEquals("4444", health.getJSONObject("subscription").getJSONObject("card").getString("last4"));

        Steps.next(launcher, R.id.viewEditInfo);
        Steps.type(launcher, R.id.eLast, "King");
        Steps.next(launcher, R.id.vContinue);
        assertEquals("King", health.getJSONObject("application").getString("lastName"));

        // the dashboard reopened from the tile reloads the saved application; as in a later start
        // of the app, no sign-up screen was opened before
        JuantinPre.activity = JuantinApplication1.activity = JuantinApplication2.activity = JuantinApplication3.activity = null;
        Steps.next(launcher, R.id.imageBack);
        Steps.next(launcher, R.id.imageBack);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vHealthCare).performClick();
        launcher.settle();
        Steps.next(launcher, R.id.viewEnrollment);
        assertTrue(launcher.texts().contains("Ada B King"));
        assertTrue(launcher.texts().contains("Dallas, TX"));

        // dependents are entered again, reviewed and filed with the payment step
        Steps.next(launcher, R.id.viewEditDependents);
        Steps.select(launcher, R.id.spinnerRelation1, 2);
        Steps.type(launcher, R.id.editFirst1, "Byron", R.id.editLast1, "King", R.id.editBirthday1, "2015-12-10");
        Steps.select(launcher, R.id.spinnerGender1, 1);
        Steps.next(launcher, R.id.vContinue);
        assertEquals(JuantinApplication4.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("Byron King"));
        Steps.next(launcher, R.id.vContinue);
        Activity payment = launcher.top();
        Steps.card(launcher, "5555 5555 5555 4444");
        Steps.next(launcher, R.id.buttonPay);
        Steps.paid(launcher, payment, "mastercard", "4444");
        assertEquals(JuantinActivity.class, launcher.top().getClass());
        JSONObject byron = health.getJSONObject("application").getJSONArray("dependents").getJSONObject(0);
        assertEquals("Byron", byron.getString("firstName"));
        assertEquals("dependent", byron.getString("relationshipToAccountHolder"));
    }
}
