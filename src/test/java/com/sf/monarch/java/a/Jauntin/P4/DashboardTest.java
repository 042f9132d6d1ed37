package com.sf.monarch.java.a.Jauntin.P4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Jauntin.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J44: the health plan's dashboard shows the stand-in's subscription status and the four benefit cards of the filed application. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void statusFollowsTheServerAndEachCardShowsItsNumbers() throws Exception {
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.signUp(launcher);

        // the subscription falls due at the server; the account sync fetches it and the tile reopens the dashboard
        synchronized (Server.start()) {
            Steps.health().getJSONObject("subscription").getJSONObject("subscription").put("status", "past_due");
        }
        main = TestPhraseWallet.restart(launcher);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vHealthCare).performClick();
        launcher.settle();
        assertEquals(JuantinActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("PAST_DUE"));

        assertTrue(card(launcher, R.id.view1).contains("GROUP ID: MDL5120"));
        List<String> pharmacy = card(launcher, R.id.view2);
        assertTrue(pharmacy.contains("Ada Lovelace"));
        assertTrue(pharmacy.contains("ID #: JNT100001"));
        assertTrue(pharmacy.contains("MedTrakRx Group # MTX0481"));
        assertTrue(pharmacy.contains("BIN: 610709 - PCN SILVER"));
        List<String> lab = card(launcher, R.id.view3);
        assertTrue(lab.contains("GROUP ID: LAB2210"));
        assertTrue(lab.contains("PET RX GROUP ID: PET7734"));
        assertTrue(lab.contains("ID #: JNT100001"));
        assertTrue(card(launcher, R.id.view4).stream().anyMatch(text -> text.contains("Financial consultation")));
    }

    /** Opens the tile's card, reads it, and goes back to the dashboard. */
    private static List<String> card(Launcher launcher, int tile) throws Exception {
        Steps.next(launcher, tile);
        List<String> texts = launcher.texts();
        Steps.next(launcher, R.id.imageBack);
        return texts;
    }
}
