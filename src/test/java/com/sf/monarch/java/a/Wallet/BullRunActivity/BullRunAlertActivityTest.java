package com.sf.monarch.java.a.Wallet.BullRunActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.p.SplashActivityJ;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J05: the game's deep link through the splash, to the alert that quotes the credits. */
@RunWith(RobolectricTestRunner.class)
public class BullRunAlertActivityTest {

    Server server = Server.start();
    Launcher launcher = new Launcher();

    public BullRunAlertActivityTest() throws Exception {
    }

    /** The app after its first start, with the wallet of the standard test phrase when asked. */
    static Activity started(Launcher launcher, boolean wallet) throws Exception {
        if (wallet) return Steps.startWithTestPhrase(launcher);
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        return launcher.top();
    }

    /** The link opened; the PIN typed when the new main screen's PIN lock opened over the game's screen. */
    static Activity open(Launcher launcher, Intent link) throws Exception {
        Activity top = launcher.launch(link);
        if (!(top instanceof PinActivity)) return top;
        TestPhraseWallet.typePin(launcher);
        return launcher.top();
    }

    static Intent link(Activity from, String method) {
        return new Intent(from, SplashActivityJ.class).putExtra("app", "BullRun").putExtra("username", "runner")
                .putExtra("email", "runner@game.example").putExtra("address", "").putExtra("credits", "25").putExtra("method", method);
    }

    @Test
    public void creditsForMtShowTheWalletAddressAndQuoteTheCredits() throws Exception {
        Activity main = started(launcher, true);
        JSONArray quotes = server.state.getJSONObject("game").getJSONArray("quotes");
        int before = quotes.length();

        Activity alert = open(launcher, link(main, "credits_mt"));
        assertEquals(BullRunAlertActivity.class, alert.getClass());
        assertEquals(Prefs.get(main, "publicAddressETH"), ((TextView) alert.findViewById(R.id.text2)).getText().toString());
        assertEquals(before + 1, quotes.length());
        JSONObject quote = quotes.getJSONObject(before);
        assertEquals("runner", quote.getString("username"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", quote.getString("address"));
        assertEquals("25", quote.getString("credits"));

        // the game's app is not installed here
        alert.findViewById(R.id.vAlertContinue).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("Bull Run Application not Installed"));
    }

    @Test
    public void withoutAWalletTheLinkAsksToCreateOneAndQuotesNothing() throws Exception {
        Activity main = started(launcher, false);
        JSONArray quotes = server.state.getJSONObject("game").getJSONArray("quotes");
        int before = quotes.length();

        Activity alert = launcher.launch(link(main, "credits_mt"));
        assertEquals(BullRunAlertActivity.class, alert.getClass());
        assertEquals("WALLET REQUIRED", ((TextView) alert.findViewById(R.id.header)).getText().toString());
        assertEquals(before, quotes.length());
    }
}
