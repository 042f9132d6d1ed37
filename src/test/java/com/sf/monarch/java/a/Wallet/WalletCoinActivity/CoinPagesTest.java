package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stub.Server;

/** J10: the coin screen reads every page of the explorer, shares them as CSV and opens a row in the explorer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class CoinPagesTest {

    @Test
    public void everyPageIsReadThenSharedAsCsvAndARowOpensTheExplorer() throws Exception {
        JSONArray btc = Server.start().state.getJSONObject("ledgers").getJSONObject("btc").getJSONArray("txs");
        for (int day = 1; day <= 12; day++) { // 14 transfers in all: two pages of the explorer
            btc.put(new JSONObject().put("txid", String.format("%064x", day)).put("from", "faucet").put("to", "1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA")
                    .put("amount", "0.001").put("time", String.format("2026-12-%02dT10:00:00Z", day)));
        }
        TestPhraseWallet wallet = new TestPhraseWallet();
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 3, 3); // Bitcoin
        wallet.launcher.settle();
        ListView history = (ListView) wallet.view("WalletCoinFragment", R.id.listView);
        for (int wait = 0; wait < 10 && !wallet.launcher.texts().contains("pg 2/2"); wait++) wallet.launcher.settle(); // a second between pages
        assertEquals(14, history.getAdapter().getCount());
        assertFalse(wallet.view("WalletCoinFragment", R.id.iGas).isShown() || wallet.view("WalletCoinFragment", R.id.iFaucet).isShown()); // Bitcoin's: no claim, no faucet

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wallet.view("WalletCoinFragment", R.id.iShare).performClick();
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> csv = Files.readAllLines(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertEquals(15, csv.size()); // the column names, then one line a transfer
        assertTrue(csv.toString(), csv.get(1).contains(String.format("%064x", 12)));

        history.performItemClick(null, 0, 0);
        assertEquals("https://www.blockchain.com/btc/tx/" + String.format("%064x", 12), started(Intent.ACTION_VIEW).getDataString());
    }

    // the next screen with this action the app asked for (another app's: the share sheet, the browser)
    static Intent started(String action) throws Exception {
        for (int wait = 0; wait < 50; wait++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && action.equals(intent.getAction())) return intent;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("no screen started");
    }
}
