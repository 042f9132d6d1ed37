package com.sf.monarch.java.a.Wallet.WalletActivity;

import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import stub.Server;

/** J09: every coin row shows its value at the stand-in's price, and a pull to refresh asks the chains again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi")
public class WalletRefreshTest {

    @Test
    public void pullToRefreshShowsTheChangedBalance() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        List<String> texts = wallet.launcher.texts();
        // XRP, XLM, NEO, GAS, DGB, GO and BNB on BSC at their prices; the SLP wallet's token
        assertTrue(texts.toString(), texts.containsAll(List.of("$60.00 USD", "$30.00 USD", "$120.00 USD", "$6.75 USD", "$15.00 USD", "$0.50 USD", "$310.00 USD", "1,500.0 SLP")));

        Server.start().state.getJSONObject("ledgers").getJSONObject("btc").getJSONArray("txs").put(new JSONObject()
                .put("txid", "00000000000000000000000000000000000000000000000000000000000000b3").put("from", "faucet")
                .put("to", "1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA").put("amount", "0.05").put("time", "2026-12-10T10:00:00Z"));
        for (int wait = 0; wait < 10 && Wallet.isUpdated; wait++) wallet.launcher.settle(); // a pull is refused 15 s after the last
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(wallet.view("WalletFragment", R.id.swipeRefreshLayout))).onRefresh();
        wallet.launcher.settle();
        assertTrue(wallet.launcher.texts().toString(), wallet.launcher.texts().contains("0.11 BTC"));
    }
}
