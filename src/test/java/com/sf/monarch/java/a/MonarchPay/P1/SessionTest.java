package com.sf.monarch.java.a.MonarchPay.P1;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.MonarchPay.PaySteps;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J27's expired session: a stored session the server no longer knows is dropped and a new one signed for. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void anExpiredSessionIsSignedAfresh() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = PaySteps.wallet(launcher);
        String expired = Prefs.get(PaySteps.openPay(launcher, main), "mp_session");
        synchronized (server) { server.state.getJSONObject("pay").getJSONObject("sessions").remove(expired); } // the backend forgets it
        launcher.top().onBackPressed();
        launcher.settle();
        MonarchPayActivity pay = PaySteps.openPay(launcher, main);

        String session = Prefs.get(pay, "mp_session");
        assertNotEquals(expired, session);
        assertTrue(server.state.getJSONObject("pay").getJSONObject("sessions").has(session));
        assertTrue(launcher.texts().contains("Gym Pass"));
    }
}
