package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Server;

/** J10: each chain's history branch turns its explorer's answer, worked out from the stand-in's ledgers, into rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class CoinHistoryTest {

    static final String ME = "0x9858effd232b4033e47d90003d41ec34ecaeda94", SHOP = "0x00000000000000000000000000000000000000aa";

    @Test
    public void eachChainShowsItsTransfersFromItsExplorer() throws Exception {
        JSONObject evm = Server.start().state.getJSONObject("evm");
        for (String chain : new String[]{"eth", "bsc", "go"}) {
            evm.getJSONObject(chain).getJSONArray("txs").put(new JSONObject().put("hash", "0x" + chain + "01").put("from", ME).put("to", SHOP)
                    .put("value", "250000000000000000").put("token", "").put("input", "0x").put("timeStamp", "1795000000"));
        }
        TestPhraseWallet wallet = new TestPhraseWallet();
        // the home list's rows: the header, then the default coins in their order
        shows(wallet, 1, "+ 2 BCH", "From: bitcoincash:qp6e6enhpy0fwwu7nkvlr8rgl06ru0c9lywalz8st5");
        shows(wallet, 2, "- 0.25 ETH", "To: " + SHOP);
        shows(wallet, 3, "MY BITCOIN", "0.06", "Received", "+ 0.01 BTC", "+ 0.05 BTC", "From: faucet");
        shows(wallet, 7, "- 0.25 BNB", "To: " + SHOP);
        shows(wallet, 9, "+ 10 LTC", "From: faucet");
        shows(wallet, 10, "+ 100 XRP", "From: faucet");
        shows(wallet, 11, "+ 250 XLM", "From: faucet");
        shows(wallet, 12, "+ 10 NEO", "From: faucet");
        shows(wallet, 13, "+ 1.5 GAS", "From: faucet");
        shows(wallet, 14, "+ 1500 DGB", "From: faucet");
        shows(wallet, 15, "- 0.25 GO", "To: " + SHOP);
    }

    static void shows(TestPhraseWallet wallet, int row, String... texts) throws Exception {
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, row, row);
        wallet.launcher.settle();
        List<String> shown = wallet.launcher.texts();
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
        wallet.tap("WalletCoinFragment", R.id.iBack);
    }
}
