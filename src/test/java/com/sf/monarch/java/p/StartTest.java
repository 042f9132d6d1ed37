package com.sf.monarch.java.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.x.PinActivity;
import com.fensavik.crypto.bip39.MnemonicValidator;
import com.fensavik.crypto.bip39.wordlists.English;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J01: the first start and a later one, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAgreesTermsAndShowsTheWalletStartViewWithTwelveWords() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();

        Activity terms = launcher.start();
        assertEquals(TermsActivity.class, terms.getClass());
        terms.findViewById(R.id.bAgree).performClick();
        launcher.settle();

        Activity main = launcher.top();
        assertEquals(MainActivityJ.class, main.getClass());
        assertEquals("true", Prefs.get(main, "terms_agree"));
        JSONObject config = new JSONObject(Prefs.get(main, "object_monarch_mobile"));
        assertEquals(server.state.getJSONObject("config").getJSONObject("banners").toString(), config.getJSONObject("banners").toString());
        assertEquals("132", Prefs.get(main, "build"));
        JSONObject mnemonic = new JSONObject(Prefs.get(main, "mnemonic"));
        List<String> words = new ArrayList<>();
        for (int i = 1; i <= 12; i++) words.add(mnemonic.getString("word" + i));
        assertEquals(12, mnemonic.length());
        MnemonicValidator.ofWordList(English.INSTANCE).validate(words); // a valid BIP39 phrase, its checksum included
        assertTrue(main.findViewById(R.id.vStartup).isShown());
        assertTrue(main.findViewById(R.id.btNew).isShown());
    }

    @Test
    public void aLaterStartWithAPinOpensThePinFirstAndItsPinLetsIn() throws Exception {
        Launcher launcher = new TestPhraseWallet().launcher; // a wallet recovered with PIN 7777

        Activity pin = launcher.start();
        assertEquals(PinActivity.class, pin.getClass());
        assertFalse(pin.findViewById(R.id.iExit2).isShown());
        pin.onBackPressed();
        for (int digit = 0; digit < 4; digit++) pin.findViewById(R.id.bt7).performClick();
        launcher.settle();
        assertEquals(MainActivityJ.class, launcher.top().getClass());
    }
}
