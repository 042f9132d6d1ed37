package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the Official SLP Token screen copies the wallet's SLP address and opens the faucet's site. */
@RunWith(RobolectricTestRunner.class)
public class SlpFaucetTest {

    @Test
    public void faucetCopiesTheSlpAddressAndOpensTheFaucet() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 20, 20); // the last default row: Official SLP Token
        wallet.launcher.settle();
        assertTrue(wallet.view("WalletCoinFragment", R.id.iFaucet).isShown()); // the faucet's icon on its button
        wallet.view("WalletCoinFragment", R.id.bBuy).performClick();

        Intent browser;
        while ((browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(browser.getAction())) { }
        assertEquals("https://simpleledger.network", browser.getDataString());
        String slp = Prefs.get(wallet.main, "publicAddressSLP");
        assertTrue(slp, slp.startsWith("simpleledger:q"));
        ClipboardManager clipboard = (ClipboardManager) wallet.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(slp, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        wallet.launcher.settle();
        assertTrue(wallet.launcher.texts().contains("Address Copied"));
    }
}
