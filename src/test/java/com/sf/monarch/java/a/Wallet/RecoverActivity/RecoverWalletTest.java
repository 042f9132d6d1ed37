package com.sf.monarch.java.a.Wallet.RecoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J08: the standard test phrase typed 6 + 6 words, then a PIN, gives its published addresses. */
@RunWith(RobolectricTestRunner.class)
public class RecoverWalletTest {

    static final String[] PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about".split(" ");

    FragmentActivity main;
    Launcher launcher = new Launcher();

    View screen(String tag, int id) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    void tap(String tag, int id) throws Exception {
        screen(tag, id).performClick();
        launcher.settle();
    }

    @Test
    public void typedPhraseAndPinRecoverThePhrasesAddresses() throws Exception {
        Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = (FragmentActivity) launcher.top();

        main.findViewById(R.id.vRecover).performClick();
        launcher.settle();
        int[] first = {R.id.eWord1, R.id.eWord2, R.id.eWord3, R.id.eWord4, R.id.eWord5, R.id.eWord6};
        for (int i = 0; i < 6; i++) ((EditText) screen("RecoverFragment", first[i])).setText(PHRASE[i]);
        tap("RecoverFragment", R.id.btNext);
        int[] second = {R.id.eWord7, R.id.eWord8, R.id.eWord9, R.id.eWord10, R.id.eWord11, R.id.eWord12};
        for (int i = 0; i < 6; i++) ((EditText) screen("RecoverFragment2", second[i])).setText(PHRASE[6 + i]);
        tap("RecoverFragment2", R.id.btNext);
        for (int round = 0; round < 2; round++) {
            for (int id : new int[]{R.id.bt2, R.id.bt0, R.id.bt2, R.id.bt6}) tap("PinFragment", id);
        }

        assertEquals("2026", Prefs.get(main, "pin"));
        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", Prefs.get(main, "publicAddressBTC"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", Prefs.get(main, "publicAddressETH").toLowerCase());
        assertEquals("bitcoincash:qqyx49mu0kkn9ftfj6hje6g2wfer34yfnq5tahq3q6", Prefs.get(main, "publicAddressBCH"));
        assertEquals("LUWPbpM43E2p7ZSh8cyTBEkvpHmr3cB8Ez", Prefs.get(main, "publicAddressLTC"));
        assertEquals("rHsMGQEkVNJmpGWs8XUBoTBiAAbwxZN5v3", Prefs.get(main, "publicAddressXRP"));
        assertEquals("GB3JDWCQJCWMJ3IILWIGDTQJJC5567PGVEVXSCVPEQOTDN64VJBDQBYX", Prefs.get(main, "publicKeyXLM"));
        assertEquals("dgb1q9gmf0pv8jdymcly6lz6fl7lf6mhslsd72e2jq8", Prefs.get(main, "publicAddressDGB"));
        assertEquals("AMCWa4mJqKuHznQL4ofgMpvRZ2rFA8HHo7", Prefs.get(main, "publicAddressNEO"));
        assertTrue(main.findViewById(R.id.vWallet).isShown());
    }
}
