package com.sf.monarch.java.a.MonarchPay.P1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.PaySteps;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J27: the Pay tile signs the server's challenge into a session, lists subscriptions and plans, and toggles notifications. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void theSignedSessionLoadsBothListsAndTheToggleReachesTheServer() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MonarchPayActivity pay = PaySteps.openPay(launcher);

        String session = Prefs.get(pay, "mp_session");
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", server.state.getJSONObject("pay").getJSONObject("sessions").getString(session));
        assertTrue(launcher.texts().containsAll(List.of("Gym Pass", "$25.00 / Weekly")));
        assertTrue(pay.findViewById(R.id.vLineLeft).isShown() && !pay.findViewById(R.id.vLineRight).isShown()); // the Subscriptions tab underlined
        pay.findViewById(R.id.bPlans).performClick();
        launcher.settle();
        assertTrue(launcher.texts().containsAll(List.of("Pro Newsletter", "ID: 61a0c0de0001", "1 users")));

        pay.findViewById(R.id.iNotification).performClick();
        launcher.settle();
        assertEquals("true", Prefs.get(pay, "mp_notifications"));
        JSONObject kept = server.state.getJSONObject("notifications").getJSONObject("settings").getJSONObject(session);
        assertTrue(kept.getBoolean("enabled"));
    }
}
