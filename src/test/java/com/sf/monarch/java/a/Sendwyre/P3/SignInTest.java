package com.sf.monarch.java.a.Sendwyre.P3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Prefs;
import com.util.crypto.Mnemonic;
import com.util.crypto.Seed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Launcher;
import stub.Server;

/** J35: sign in from the wallet's Buy tile (card or checking → sign-in panel), then the background account sync. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInChecksThePasswordSavesTheUserAndTheSyncFollowsTheServer() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        Activity main = launcher.top();
        JSONObject words = new JSONObject();
        String[] list = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about".split(" ");
        for (int i = 0; i < 12; i++) words.put("word" + (i + 1), list[i]);
        Mnemonic.generateCustomWords(main, words);
        Seed.generateSeed(main);
        launcher.settle();

        ((MainActivityJ) main).fragmentTag("WalletFragment").getView().findViewById(R.id.vBuy).performClick();
        launcher.settle();
        assertEquals(SendwyreCoins.class, launcher.top().getClass());
        ListView coins = launcher.top().findViewById(R.id.listView);
        coins.performItemClick(coins.getChildAt(1), 1, 1);
        launcher.settle();
        assertEquals(SendwyreSelection.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        Activity signIn = launcher.top();
        assertEquals(SendwyreActivity.class, signIn.getClass());

        ((EditText) signIn.findViewById(R.id.eEmail)).setText("ada@example.com");
        ((EditText) signIn.findViewById(R.id.ePass)).setText("wrong");
        signIn.findViewById(R.id.bSignin).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("Login Failed"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) signIn.findViewById(R.id.ePass)).setText("correct horse");
        signIn.findViewById(R.id.bSignin).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("Login Successful"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.settle();
        assertEquals(SendwyreSelection.class, launcher.top().getClass());

        JSONObject ada = server.state.getJSONArray("users").getJSONObject(0);
        JSONObject user = new JSONObject(Prefs.get(main, "object_user"));
        assertEquals(ada.getJSONArray("sessions").getString(0), user.getString("session"));
        assertEquals("Ada", user.getString("fName"));
        assertEquals("APPROVED", user.getString("sendwyre"));
        assertEquals("APPROVED", user.getString("celsius"));
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", new JSONObject(Prefs.get(main, "object_sendwyre")).getJSONObject("depositAddresses").getString("BTC"));

        // the background sync reads the account again with the issued session
        synchronized (server) { ada.getJSONObject("services").put("sendwyre", "REVIEW"); }
        Sendwyre.userStatus(main);
        launcher.settle();
        assertEquals("REVIEW", new JSONObject(Prefs.get(main, "object_user")).getString("sendwyre"));

        // a session the server no longer knows signs the user out
        synchronized (server) { ada.put("sessions", new org.json.JSONArray()); }
        Sendwyre.userStatus(main);
        launcher.settle();
        assertEquals(null, Prefs.get(main, "object_user"));
    }
}
