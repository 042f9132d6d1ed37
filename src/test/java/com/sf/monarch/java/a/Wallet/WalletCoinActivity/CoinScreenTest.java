package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J10: a coin row tapped on the wallet home opens its screen with the chain's history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class CoinScreenTest {

    @Test
    public void bitcoinRowOpensItsHistoryFromTheExplorer() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ListView list = wallet.main.findViewById(R.id.listView);
        list.performItemClick(null, 3, 3); // the header, Bitcoin Cash, Ethereum, Bitcoin
        wallet.launcher.settle();

        List<String> texts = wallet.launcher.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("MY BITCOIN", "0.06", "Received", "+ 0.01 BTC", "+ 0.05 BTC", "From: faucet")));
    }
}
