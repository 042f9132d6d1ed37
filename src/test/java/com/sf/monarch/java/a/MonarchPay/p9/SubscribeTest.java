package com.sf.monarch.java.a.MonarchPay.p9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.PaySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J32: a plan found by its link, paid now from the wallet by depositAndSubscribe, the subscriber's details posted to the plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the wallet rows on screen, each fetching its balance (the ETH that pays the gas)
public class SubscribeTest {

    @Test
    public void theLinkedPlanIsSubscribedAndPaid() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        PaySteps.openPay(launcher); // the session the plan is looked up with
        Activity subscribe = launcher.launch(new Intent(launcher.top(), MonarchPaySubscribe.class));
        EditText search = subscribe.findViewById(R.id.eSearch);
        assertTrue(search.isShown() && subscribe.findViewById(R.id.iSearch).isShown());
        search.setText("https://subscriptions.example/sub/3");
        subscribe.findViewById(R.id.iSearch).performClick();
        launcher.settle();
        assertTrue(launcher.texts().containsAll(List.of("Cloud Storage", "$15.00", "Yearly", "ETH")));

        EditText email = subscribe.findViewById(R.id.eEmail), country = subscribe.findViewById(R.id.eCountry);
        assertTrue(email.isShown() && country.isShown() && subscribe.findViewById(R.id.vSubscribe).isShown());
        assertFalse(subscribe.findViewById(R.id.vDone).isShown()); // Done only on the done panel, after subscribing
        email.setText("ada");
        country.setText("PT");
        subscribe.findViewById(R.id.vSubscribe).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject pay = server.state.getJSONObject("pay");
        JSONArray subscriptions = pay.getJSONArray("subscriptions");
        for (int seconds = 0; seconds < 30 && !subscriptions.toString().contains("\"ada\""); seconds++) launcher.settle(Duration.ofSeconds(1)); // the details are posted last
        launcher.settle();

        JSONObject subscription = subscriptions.getJSONObject(subscriptions.length() - 1);
        assertEquals("3", subscription.getString("template"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", subscription.getString("subscriber"));
        assertEquals("ada", subscription.getJSONObject("details").getString("username"));
        assertEquals("PT", subscription.getJSONObject("details").getString("country"));
        JSONArray payments = pay.getJSONArray("payments");
        assertEquals(subscription.getString("id"), payments.getJSONObject(payments.length() - 1).getString("subscription"));
        assertTrue(launcher.texts().contains(payments.getJSONObject(payments.length() - 1).getString("txHash")));
        assertTrue(subscribe.findViewById(R.id.vDone).isShown());
    }
}
