package com.sf.monarch.java.a.Wallet.WalletActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.x.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Server;

/** J09: the wallet home of the recovered test phrase: each coin's balance from its chain, the total, the tokens found; the config's notification, closed for good. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class WalletHomeTest {

    @Test
    public void recoveredWalletShowsItsBalancesTotalAndDiscoveredTokens() throws Exception {
        // the config's image banner not visible: no banner, only the notification card
        Server.start().state.getJSONObject("config").getJSONObject("banners").getJSONArray("array").getJSONObject(1).put("visible", false);
        TestPhraseWallet wallet = new TestPhraseWallet();
        FragmentActivity main = wallet.main;

        List<String> texts = wallet.launcher.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("0.06 BTC", "$2,520.03 USD", "2.0 BCH", "$480.00 USD", "2.0 ETH", "$4,400.20 USD", "500.0 MT")));
        assertEquals("$7,752.23", ((TextView) main.findViewById(R.id.tTotal)).getText().toString());
        // the token the address holds beyond the built-in ones, found and stored as a wallet row (the app
        // keeps the unit price under "value" and what is held in USD under "price", which the total adds up)
        assertTrue(new Database(main).getWallets().toString().contains("\"symbol\":\"DAI\",\"value\":\"1.00\",\"price\":\"42\",\"crypto\":\"42\""));

        // the config's notification card; closed, it stays closed on the next start
        assertTrue(texts.contains("Welcome"));
        assertFalse(main.findViewById(R.id.vBanner).isShown());
        View close = main.findViewById(R.id.imageNotificationExit);
        assertTrue(close.isShown());
        close.performClick();
        MainActivityJ again = TestPhraseWallet.restart(wallet.launcher);
        assertFalse(again.findViewById(R.id.vNotification).isShown());
        assertFalse(again.findViewById(R.id.vBanner).isShown());
    }
}
