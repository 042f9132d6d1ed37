package com.sf.monarch.java.a.Celsius.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Interest;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Celsius.P5.CelsiusCoinActivity;
import com.sf.monarch.java.a.Celsius.P6.CelsiusAmountActivity;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.Launcher;
import stub.Server;

/** J24: from the ETH interest coin, a withdrawal posted to the service, then a deposit signed to the address it gives and broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi") // as the wallet home test: its rows, each fetching its balance, all on screen
public class InterestDepositWithdrawTest {

    static final String OWN = "0x9858effd232b4033e47d90003d41ec34ecaeda94";

    @Test
    public void withdrawalReachesTheServiceAndTheDepositTheLedger() throws Exception {
        Server server = Server.start();
        TestPhraseWallet wallet = new TestPhraseWallet(); // recovered: the wallet holds its chains' balances (2 ETH)
        Launcher launcher = wallet.launcher;
        CelsiusWalletsActivity wallets = Interest.open(launcher, (MainActivityJ) wallet.main);
        ListView list = wallets.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1); // Ethereum
        launcher.settle();
        CelsiusCoinActivity coin = (CelsiusCoinActivity) launcher.top();

        JSONObject account = server.state.getJSONObject("celsius").getJSONObject("accounts").getJSONObject("CEL-ADA1");
        synchronized (server) { account.put("canDeposit", false); } // deposits paused: withdrawals go on
        coin.findViewById(R.id.bWithdrawal).performClick();
        amount(launcher, R.id.bt0, R.id.btDot, R.id.bt3);
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("WITHDRAWAL SUCCESSFUL!"));
        JSONArray records = account.getJSONArray("transactions");
        JSONObject withdrawal = records.getJSONObject(records.length() - 1);
        assertEquals("-0.3", withdrawal.getString("amount"));
        assertEquals(OWN, withdrawal.getString("address").toLowerCase());
        launcher.top().findViewById(R.id.bDone).performClick();
        launcher.settle();
        assertEquals(coin, launcher.top());
        assertTrue(launcher.texts().contains("-0.3")); // the coin's history fetched again

        synchronized (server) { account.put("canDeposit", true); }
        coin.findViewById(R.id.bDeposit).performClick();
        amount(launcher, R.id.bt0, R.id.btDot, R.id.bt5);
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("DEPOSIT SUCCESSFUL!"));
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals(OWN, tx.getString("from"));
        assertEquals("0x3333333333333333333333333333333333333333", tx.getString("to"));
        assertEquals("500000000000000000", tx.getString("value"));
    }

    // the amount screen, online, the amount typed on its keypad
    private static void amount(Launcher launcher, int... keys) throws Exception {
        launcher.settle();
        Activity amount = launcher.top();
        assertEquals(CelsiusAmountActivity.class, amount.getClass());
        amount.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's news that the phone is online
        launcher.settle();
        for (int key : keys) amount.findViewById(key).performClick();
    }
}
