package com.sf.monarch.java.a.Celsius.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Interest;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Celsius.P4.CelsiusAddCoinActivity;
import com.sf.monarch.java.a.Celsius.P5.CelsiusCoinActivity;
import com.sf.monarch.java.a.Celsius.P6.CelsiusAmountActivity;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.WalletSendFragment.SendTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import stub.Launcher;
import stub.Server;

/** J24: from the ETH interest coin, a withdrawal posted to the service, then a deposit signed to the address it gives and broadcast; then each other coin's deposit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // as the refresh test: all the wallet rows on screen, each fetching its balance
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
        amount(launcher, "0.3");
        assertFalse(launcher.top().findViewById(R.id.bSlow).isShown()); // a withdrawal has no fee speed to pick
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertFalse(launcher.top().findViewById(R.id.bDone).isShown()); // nothing sent yet: no Done
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("WITHDRAWAL SUCCESSFUL!"));
        JSONArray records = account.getJSONArray("transactions");
        JSONObject withdrawal = records.getJSONObject(records.length() - 1);
        assertEquals("-0.3", withdrawal.getString("amount"));
        assertEquals(OWN, withdrawal.getString("address").toLowerCase());
        SendTest.touch(launcher.top().findViewById(R.id.bDone)); // on the success screen
        launcher.settle();
        assertEquals(coin, launcher.top());
        assertTrue(launcher.texts().contains("-0.3")); // the coin's history fetched again

        synchronized (server) { account.put("canDeposit", true); }
        coin.onBackPressed();
        launcher.settle();
        deposit(launcher, wallets, 1, "0.5");
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals(OWN, tx.getString("from"));
        assertEquals("0x3333333333333333333333333333333333333333", tx.getString("to"));
        assertEquals("500000000000000000", tx.getString("value"));
    }

    /** The other default wallets' coins, each to the address (and tag) the service gives it, then a token added from the add list. */
    @Test
    public void otherCoinsAndTokensDepositToTheirAddressesAndTags() throws Exception {
        Server server = Server.start();
        TestPhraseWallet wallet = new TestPhraseWallet();
        Launcher launcher = wallet.launcher;
        CelsiusWalletsActivity wallets = Interest.open(launcher, (MainActivityJ) wallet.main);
        JSONObject ledgers = server.state.getJSONObject("ledgers");
        String[][] coins = {{"0", "btc", "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa", "0.01", ""}, // signed on the device, checked by the node
                {"2", "bch", "bitcoincash:qpm2qsznhks23z7629mms6s4cwef74vcwvy22gdx6a", "0.5", ""},
                {"3", "ltc", "LVg2kJoFNg45Nbpy53h7Fe1wKyeXVRhMH9", "1", ""},
                {"4", "xrp", "rPEPPER7kfTD9w2To4CQk6UCfuHM9c6GDY", "10", "104417"},
                {"5", "xlm", "GAAZI4TCR3TY5OJHCTJC2A4QSY6CJWJH5IAJTGKIN2ER7LBNVKOCCWN7", "10", "id=104417"}};
        for (String[] coin : coins) { // Bitcoin, Bitcoin Cash, Litecoin, XRP, Stellar
            deposit(launcher, wallets, Integer.parseInt(coin[0]), coin[3]);
            JSONArray txs = ledgers.getJSONObject(coin[1]).getJSONArray("txs");
            JSONObject sent = txs.getJSONObject(txs.length() - (coin[1].equals("btc") ? 2 : 1)); // bitcoin's change is its last output
            assertEquals(coin[2], sent.getString("to"));
            assertEquals(0, new BigDecimal(coin[3]).compareTo(new BigDecimal(sent.getString("amount"))));
            assertEquals(coin[4], sent.optString("memo"));
        }

        wallets.findViewById(R.id.iPlus).performClick();
        launcher.settle();
        Interest.add(launcher, CelsiusAddCoinActivity.jsonArray, "CEL");
        deposit(launcher, wallets, 6, "25");
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals("0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d", tx.getString("token"));
        assertEquals("0x3333333333333333333333333333333333333333", tx.getString("to"));
        assertEquals("250000", tx.getString("value")); // 4 decimals
    }

    // the coin's interest wallet, Deposit, the amount, Next, DEPOSIT; the success screen, Done, back to the wallets
    private static void deposit(Launcher launcher, CelsiusWalletsActivity wallets, int row, String sending) throws Exception {
        ((ListView) wallets.findViewById(R.id.listView)).performItemClick(null, row, row);
        launcher.settle();
        Activity coin = launcher.top();
        coin.findViewById(R.id.bDeposit).performClick();
        amount(launcher, sending);
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertFalse(launcher.top().findViewById(R.id.bDone).isShown());
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertTrue(launcher.texts().toString(), launcher.texts().contains("DEPOSIT SUCCESSFUL!"));
        SendTest.touch(launcher.top().findViewById(R.id.bDone)); // on the success screen
        launcher.settle();
        coin.onBackPressed();
        launcher.settle();
        assertEquals(wallets, launcher.top());
    }

    static final int[] DIGITS = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};

    // the amount screen, online, the amount typed on its keypad
    private static void amount(Launcher launcher, String sending) throws Exception {
        launcher.settle();
        Activity amount = launcher.top();
        assertEquals(CelsiusAmountActivity.class, amount.getClass());
        amount.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's news that the phone is online
        launcher.settle();
        for (char key : sending.toCharArray()) amount.findViewById(key == '.' ? R.id.btDot : DIGITS[key - '0']).performClick();
    }
}
