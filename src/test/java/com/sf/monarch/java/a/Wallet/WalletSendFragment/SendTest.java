package com.sf.monarch.java.a.Wallet.WalletSendFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.alrozo.slpwallet.CashAddr;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Wallets;
import com.sf.monarch.java.x.PinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Server;

/** J12: a coin sent from its screen: address, amount, PIN in sending mode, broadcast, success screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the wallet rows on screen, each fetching its balance from its chain
public class SendTest {

    static final String ETH_TO = "0x1111111111111111111111111111111111111111";
    static final int[] DIGITS = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};

    /** The coin at that row of the home list, Send: the send screen. */
    static View toSend(TestPhraseWallet wallet, int row) throws Exception {
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, row, row);
        wallet.launcher.settle();
        wallet.tap("WalletCoinFragment", R.id.bSend);
        return wallet.main.getSupportFragmentManager().findFragmentByTag("WalletSendFragment").getView();
    }

    /** The coin at that row of the home list, Send, the address, the amount keyed in, Next, Send; the PIN screen. */
    static void toPin(TestPhraseWallet wallet, int row, String to, String amount) throws Exception {
        toPin(wallet, toSend(wallet, row), to, amount);
    }

    /** The same from the send screen in front. */
    static void toPin(TestPhraseWallet wallet, View send, String to, String amount) throws Exception {
        ((EditText) send.findViewById(R.id.eAddress)).setText(to);
        wallet.tap("WalletSendFragment", R.id.vNext);
        // a leading 0 is shown as "0." by the amount screen itself
        for (char key : amount.replaceFirst("^0\\.", "0").toCharArray()) wallet.tap("WalletSendAmount", key == '.' ? R.id.btDot : DIGITS[key - '0']);
        wallet.tap("WalletSendAmount", R.id.bNext);
        await(wallet, "WalletSendConfirmFragment");
        wallet.tap("WalletSendConfirmFragment", R.id.bSend);
        if (wallet.launcher.texts().contains("ATTENTION!")) { // Binance Coin: which network, asked first
            wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(PinActivity.class, wallet.launcher.top().getClass());
    }

    /** The PIN typed; the success screen once the broadcast is answered, then Done back to the wallet. */
    static void pinAndDone(TestPhraseWallet wallet) throws Exception {
        for (int digit = 0; digit < 4; digit++) wallet.launcher.top().findViewById(R.id.bt7).performClick();
        await(wallet, "WalletTransactionFragment");
        wallet.launcher.settle(); // the send screen keeps Back blocked for a second after the success screen opens
        touch(wallet.view("WalletTransactionFragment", R.id.bDone));
        wallet.launcher.settle();
        assertNull(wallet.main.getSupportFragmentManager().findFragmentByTag("WalletTransactionFragment"));
    }

    /** A finger's tap on the middle of a shown view, given to its window: whatever lies on top there gets it, as on the phone. */
    public static void touch(View view) {
        assertTrue(view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click the tap posted
    }

    /** Lets the app run until the screen with that tag is added (the app's workers answer in their own time). */
    static void await(TestPhraseWallet wallet, String tag) throws Exception {
        Fragment screen = null;
        for (int i = 0; i < 10 && (screen = wallet.main.getSupportFragmentManager().findFragmentByTag(tag)) == null; i++) wallet.launcher.settle();
        assertNotNull("no " + tag + " over " + wallet.launcher.texts(), screen);
    }

    /** Each {row, ledger, address, amount} sent in turn; the ledger's last transfer is the one sent. */
    static void sendEach(TestPhraseWallet wallet, String[][] sends) throws Exception {
        for (String[] send : sends) sendFrom(wallet, toSend(wallet, Integer.parseInt(send[0])), send[1], send[2], send[3]);
    }

    /** From the send screen to the success screen; the ledger's last transfer is the one sent. */
    static void sendFrom(TestPhraseWallet wallet, View send, String ledger, String to, String amount) throws Exception {
        toPin(wallet, send, to, amount);
        pinAndDone(wallet);
        JSONObject sent = last(Server.start().state.getJSONObject("ledgers").getJSONObject(ledger).getJSONArray("txs"));
        assertEquals(to, sent.getString("to"));
        assertEquals(amount, sent.getString("amount"));
    }

    /** A token row put in the wallet list, as token discovery (J09) or adding it (J11) leaves it; its row. */
    static int listed(TestPhraseWallet wallet, JSONObject coin) throws Exception {
        Database database = new Database(wallet.main);
        database.insertWallets(new JSONArray().put(coin));
        refresh(wallet);
        return database.getWallets().length();
    }

    /** The wallet list read again from the database. */
    static void refresh(TestPhraseWallet wallet) throws Exception {
        ((WalletFragmentJ) wallet.main.getSupportFragmentManager().findFragmentByTag("WalletFragment")).listener.onNotifyAdapter();
        wallet.launcher.settle();
    }

    static JSONObject last(JSONArray list) throws Exception { return list.getJSONObject(list.length() - 1); }

    @Test
    public void etherGoesThroughThePinToTheNodeAndTheSuccessScreen() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        View send = toSend(wallet, 2); // the header, Bitcoin Cash, Ethereum
        CheckBox contract = send.findViewById(R.id.checkBox);
        assertFalse(send.findViewById(R.id.v2k).isShown());
        touch(contract); // a contract address: the gas limits to choose from
        assertTrue(send.findViewById(R.id.v2k).isShown() && send.findViewById(R.id.v3k).isShown() && send.findViewById(R.id.v5k).isShown());
        touch(contract);
        assertFalse(send.findViewById(R.id.v2k).isShown());
        toPin(wallet, send, ETH_TO, "0.5");
        pinAndDone(wallet);

        JSONObject eth = Server.start().state.getJSONObject("evm").getJSONObject("eth");
        assertEquals("500000000000000000", eth.getJSONObject("balances").getString(ETH_TO));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", last(eth.getJSONArray("txs")).getString("from"));
    }

    @Test
    public void bitcoinSignedOnTheDeviceIsCheckedByTheNodeAndShowsInTheHistory() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        View send = toSend(wallet, 3);
        for (int id : new int[]{R.id.eMemo, R.id.vNoneXLM, R.id.checkBox, R.id.v2k}) assertFalse(send.findViewById(id).isShown()); // no memo, contract or gas
        toPin(wallet, send, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", "0.02");
        pinAndDone(wallet);

        JSONObject sent = Server.start().state.getJSONObject("ledgers").getJSONObject("btc").getJSONArray("txs").getJSONObject(2);
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", sent.getString("to"));
        assertEquals("0.02", sent.getString("amount"));
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        wallet.launcher.settle();
        assertTrue(wallet.launcher.texts().containsAll(List.of("Sent", "- 0.0200226 BTC", "To: 1BoatSLRHtKNngkdXEeobR76b53LETtpyT")));
    }

    @Test
    public void tokenBinanceCoinAndGoChainAreSignedOnTheDeviceForTheirOwnChains() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        JSONObject evm = Server.start().state.getJSONObject("evm");
        toPin(wallet, 4, ETH_TO, "5"); // Monarch Token, an ERC20 token
        pinAndDone(wallet);
        assertEquals("5000000000000000000", evm.getJSONObject("eth").getJSONObject("tokens")
                .getJSONObject("0x4442556a08a841227bef04c67a7ba7acf01b6fc8").getJSONObject("balances").getString(ETH_TO));

        toPin(wallet, 7, ETH_TO, "0.1"); // Binance Coin (Binance Smart Chain)
        pinAndDone(wallet);
        assertEquals("100000000000000000", evm.getJSONObject("bsc").getJSONObject("balances").getString(ETH_TO));

        toPin(wallet, 15, ETH_TO, "1"); // GoChain
        pinAndDone(wallet);
        assertEquals("1000000000000000000", evm.getJSONObject("go").getJSONObject("balances").getString(ETH_TO));

        String cake = "0x0e09fabb73bd3ade0a17ecc321fd13a19e81ce82"; // a BEP20 token the address holds, as added (J11)
        evm.getJSONObject("bsc").getJSONObject("tokens").put(cake, new JSONObject().put("symbol", "CAKE").put("decimals", 18)
                .put("balances", new JSONObject().put("0x9858effd232b4033e47d90003d41ec34ecaeda94", "40000000000000000000")));
        toPin(wallet, listed(wallet, Wallets.Add.coin("cake", "PancakeSwap Token", "CAKE", "0", "0", "40", "BEP20", cake, "18")), ETH_TO, "4");
        pinAndDone(wallet);
        assertEquals("4000000000000000000", evm.getJSONObject("bsc").getJSONObject("tokens").getJSONObject(cake).getJSONObject("balances").getString(ETH_TO));
    }

    @Test
    public void bitcoinCashLitecoinAndDigibyteAreBuiltByTheirBackendsAndBroadcast() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        String[][] sends = {{"1", "bch", "bitcoincash:qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqfnhks603", "0.5"},
                {"9", "ltc", "LQ4i7FkVq1dDxkGchUwGJcNr2LbVQvdQah", "1"}, {"14", "dgb", "dgb1qzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz4fqkz7", "100"}};
        sendEach(wallet, sends);
    }

    @Test
    public void xrpAndStellarAreSignedByTheirNodesForTheKeySent() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        sendEach(wallet, new String[][]{{"10", "xrp", "rPEPPER7kfTD9w2To4CQk6UCfuHM9c6GDY", "10"}});
        View send = toSend(wallet, 11); // Stellar: its memo types, None picked, so no memo to type
        for (int id : new int[]{R.id.vNoneXLM, R.id.vIdXLM, R.id.vTextXLM, R.id.vHashXLM, R.id.vReturnXLM}) assertTrue(send.findViewById(id).isShown());
        assertFalse(send.findViewById(R.id.eMemo).isShown());
        sendFrom(wallet, send, "xlm", "GAHK7EEG2WWHVKDNT4CEQFZGKF2LGDSW2IVM4S5DP42RBW3K6BTODB4A", "10");
        send = toSend(wallet, 11); // a text memo reaches the node as typed, after its type
        wallet.tap("WalletSendFragment", R.id.vTextXLM);
        ((EditText) send.findViewById(R.id.eMemo)).setText("Rent & food");
        sendFrom(wallet, send, "xlm", "GAHK7EEG2WWHVKDNT4CEQFZGKF2LGDSW2IVM4S5DP42RBW3K6BTODB4A", "5");
        assertEquals("text=Rent & food", last(Server.start().state.getJSONObject("ledgers").getJSONObject("xlm").getJSONArray("txs")).getString("memo"));
    }

    @Test
    public void neoAndGasAreSentByTheWalletBackendForTheKey() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        sendEach(wallet, new String[][]{{"12", "neo", "AK2nJJpJr6o664CWJKi1QRXjqeic2zRp8y", "3"}, {"13", "neo", "AK2nJJpJr6o664CWJKi1QRXjqeic2zRp8y", "0.5"}});
    }

    @Test
    public void slpTokenIsSentThroughTheSlpWallet() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        String token = "fa6c74c52450fc164e17402a46645ce494a8a8e93b1383fa27460086931ef59f", to = CashAddr.encode("simpleledger", new byte[20]);
        toPin(wallet, 20, to, "25"); // the last default row: Official SLP Token
        pinAndDone(wallet);
        JSONObject sent = last(Server.start().state.getJSONObject("slp").getJSONArray("transfers"));
        assertEquals(to, sent.getString("to"));
        assertEquals("25", sent.getString("amount"));
    }
}
