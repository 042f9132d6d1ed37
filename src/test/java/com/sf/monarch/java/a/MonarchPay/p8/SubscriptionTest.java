package com.sf.monarch.java.a.MonarchPay.p8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.PaySteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.Launcher;
import stub.Server;

/** J30: a subscription's payments, then its cancel by an unsubscribe on the ledger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // room for the history list under the plan's details; every wallet row fetches its balance
public class SubscriptionTest {

    @Test
    public void thePaymentsShowAndTheCancelEndsTheSubscription() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        ListView subscriptions = PaySteps.openPay(launcher).findViewById(R.id.listViewS);
        subscriptions.performItemClick(subscriptions.getChildAt(0), 0, 0); // Gym Pass
        launcher.settle();
        MonarchPaySubs subs = (MonarchPaySubs) launcher.top();
        subs.findViewById(R.id.vUsers).performClick();
        launcher.settle();
        assertEquals(MonarchPaySubsHistory.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("- $25.00 USD"));
        assertFalse(launcher.top().findViewById(R.id.vDone).isShown()); // Done only on a payment's details
        launcher.top().findViewById(R.id.iBack).performClick();
        launcher.settle();

        subs.findViewById(R.id.vClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject subscription = server.state.getJSONObject("pay").getJSONArray("subscriptions").getJSONObject(0);
        for (int seconds = 0; seconds < 30 && subscription.getBoolean("active"); seconds++) launcher.settle(Duration.ofSeconds(1));
        launcher.settle();
        assertFalse(subscription.getBoolean("active"));
        assertTrue(launcher.texts().contains("You have successfully unsubscribed."));
    }
}
