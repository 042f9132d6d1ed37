package com.sf.monarch.java.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J19: the Profile tab: ATM code, keys with copy, seed words and QR, terms, a link, sign out, unlink wallets. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    Launcher launcher = new Launcher();

    @Test
    public void keysSeedTermsSignOutAndUnlink() throws Exception {
        Server.start();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vInterest).performClick(); // a service tile asks a signed-out user to sign in
        launcher.settle();
        Steps.signIn(launcher);
        main.findViewById(R.id.tab5).performClick();
        launcher.settle();
        assertEquals("MONARCH", ((TextView) main.findViewById(R.id.atmCode)).getText().toString());

        // keys, after the PIN; a tap copies the ETH address
        main.findViewById(R.id.bKeys).performClick();
        launcher.settle();
        TestPhraseWallet.typePin(launcher);
        View keys = main.fragmentTag("ProfileKeysFragment").getView();
        TextView eth = keys.findViewById(R.id.ethAddress);
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", eth.getText().toString().toLowerCase());
        assertFalse(keys.findViewById(R.id.addressADA).isShown()); // no Cardano wallet, so no Cardano keys
        assertTrue(eth.isShown());
        eth.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(eth.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        main.onBackPressed();
        launcher.settle();

        // with a Cardano wallet, its keys are shown too
        new Database(main).insertWallets(new JSONArray().put(Wallets.Add.coin("cardano", "Cardano", "ADA", "0", "0", "0", "", "", "6")));
        main.findViewById(R.id.bKeys).performClick();
        launcher.settle();
        TestPhraseWallet.typePin(launcher);
        assertTrue(main.fragmentTag("ProfileKeysFragment").getView().findViewById(R.id.addressADA).isShown());
        main.onBackPressed();
        launcher.settle();

        // the seed words and their QR, after the PIN
        main.findViewById(R.id.bSeed).performClick();
        launcher.settle();
        TestPhraseWallet.typePin(launcher);
        View seed = main.fragmentTag("ProfileSeedFragment").getView();
        assertEquals("abandon", ((TextView) seed.findViewById(R.id.tWord1)).getText().toString());
        assertEquals("about", ((TextView) seed.findViewById(R.id.tWord12)).getText().toString());
        assertNotNull(((ImageView) seed.findViewById(R.id.iQR)).getDrawable());
        main.onBackPressed();
        launcher.settle();

        main.findViewById(R.id.bTerms).performClick();
        launcher.settle();
        assertEquals(TermsActivity.class, launcher.top().getClass());
        launcher.top().finish();
        launcher.settle();
        main.findViewById(R.id.bTech).performClick();
        assertEquals("https://support.example", shadowOf(main).peekNextStartedActivity().getDataString());

        // sign out clears the pay services' data
        main.findViewById(R.id.bSignOut).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(Prefs.get(main, "object_user"));
        assertNotNull(Prefs.get(main, "pin"));

        // unlink: wallets and Prefs wiped, new words made
        String words = Prefs.get(main, "mnemonic");
        main.findViewById(R.id.bUnlink).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(Prefs.get(main, "pin"));
        assertNotEquals(words, Prefs.get(main, "mnemonic"));
        assertNotEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", String.valueOf(Prefs.get(main, "publicAddressETH")).toLowerCase());
        assertTrue(launcher.texts().contains("Log into Sample Wallet"));
    }
}
