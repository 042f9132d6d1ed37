package com.sf.monarch.java.a.Sendwyre.P3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Launcher;
import stub.Server;

/** J35: sign in from the wallet's Buy tile (coin → checking → sign-in panel), then the background account sync. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInChecksThePasswordSavesTheUserAndTheSyncFollowsTheServer() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Steps.pickCoin(launcher, main, 1).findViewById(R.id.bChecking).performClick();
        launcher.settle();

        Steps.typeSignIn(launcher, "ada@example.com", "wrong");
        assertTrue(launcher.texts().contains("Login Failed"));
        ShadowDialog.getLatestDialog().dismiss();

        Steps.signIn(launcher);
        assertEquals(SendwyreSelection.class, launcher.top().getClass());
        JSONObject ada = server.state.getJSONArray("users").getJSONObject(0);
        JSONObject user = new JSONObject(Prefs.get(main, "object_user"));
        JSONArray sessions = ada.getJSONArray("sessions");
        assertEquals(sessions.getString(sessions.length() - 1), user.getString("session"));
        assertEquals("Ada", user.getString("fName"));
        assertEquals("APPROVED", user.getString("sendwyre"));
        assertEquals("APPROVED", user.getString("celsius"));
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", new JSONObject(Prefs.get(main, "object_sendwyre")).getJSONObject("depositAddresses").getString("BTC"));

        // the sync of the next start reads the account again with the issued session
        synchronized (server) { ada.getJSONObject("services").put("sendwyre", "REVIEW"); }
        TestPhraseWallet.restart(launcher);
        assertEquals("REVIEW", new JSONObject(Prefs.get(main, "object_user")).getString("sendwyre"));
        synchronized (server) { ada.getJSONObject("services").put("sendwyre", "APPROVED"); }

        // a session the server no longer knows signs the user out
        synchronized (server) { ada.put("sessions", new JSONArray()); }
        TestPhraseWallet.restart(launcher);
        assertNull(Prefs.get(main, "object_user"));
    }
}
