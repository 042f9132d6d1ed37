package com.sf.monarch.java.a.Wallet.RecoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J08: the standard test phrase typed 6 + 6 words, then a PIN, gives its published addresses. */
@RunWith(RobolectricTestRunner.class)
public class RecoverWalletTest {

    @Test
    public void typedPhraseAndPinRecoverThePhrasesAddresses() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        FragmentActivity main = wallet.main;

        assertEquals("7777", Prefs.get(main, "pin"));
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
