package com.sf.monarch.java.a.Sendwyre.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P4.SendwyreData;
import com.sf.monarch.java.a.Sendwyre.P4.WyreData;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.x.PinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;

import java.math.BigInteger;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J38: sell ETH or BTC to the bank: checking → history → Sell → amount → fee, signed transfer to the deposit address, preview → confirm → PIN → broadcast to the chain → receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the wallet rows on screen, each fetching its balance from the ledgers
public class SellTest {

    @Test
    public void theSaleIsSignedToTheDepositAddressPreviewedBroadcastAndReceipted() throws Exception {
        Launcher launcher = new Launcher();
        Activity confirm = previewHalf(launcher, 2); // 1 of the ledger's 2 ETH
        assertTrue(launcher.texts().containsAll(List.of("Checking 6789", "1.00000000", "$33.00 USD", "$2,167.09"))); // 1.5 % fee, the rest at 2200.10

        // the signed transfer of 1 ETH to the payment method's deposit address, ready to broadcast
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(new JSONObject(confirm.getIntent().getStringExtra("jsonObject")).getString("tx"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", tx.getFrom());
        assertEquals("0x2222222222222222222222222222222222222222", tx.getTo());
        assertEquals(BigInteger.TEN.pow(18), tx.getValue());
        sell(launcher, confirm);
        assertTrue(launcher.texts().toString(), launcher.texts().contains("Funds will be transferred to your bank once the ETH has been sold."));
        JSONObject chain = Server.start().state.getJSONObject("evm").getJSONObject("eth");
        assertEquals(BigInteger.TEN.pow(18).toString(), chain.getJSONObject("balances").getString("0x2222222222222222222222222222222222222222"));
        assertListed(launcher, 2, "1 ETH");
    }

    @Test
    public void aBitcoinSaleIsBroadcastToTheDepositAddressAndReceipted() throws Exception {
        Launcher launcher = new Launcher();
        sell(launcher, previewHalf(launcher, 1)); // 0.03 of the ledger's 0.06 BTC
        assertTrue(launcher.texts().toString(), launcher.texts().contains("Funds will be transferred to your bank once the BTC has been sold."));
        JSONArray txs = Server.start().state.getJSONObject("ledgers").getJSONObject("btc").getJSONArray("txs");
        String paid = null; // the broadcast output to the payment method's BTC deposit address
        for (int i = 0; i < txs.length(); i++) if (txs.getJSONObject(i).getString("to").equals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT")) paid = txs.getJSONObject(i).getString("amount");
        assertEquals("0.03", paid);
        assertListed(launcher, 3, "0.03 BTC");
    }

    @Test
    public void theChangeOfALargeEthSaleIsRight() throws Exception { // held as a long, the change went wrong once 9.22 ETH or more was left
        JSONObject balances = Server.start().state.getJSONObject("evm").getJSONObject("eth").getJSONObject("balances");
        String held = balances.getString("0x9858effd232b4033e47d90003d41ec34ecaeda94");
        balances.put("0x9858effd232b4033e47d90003d41ec34ecaeda94", "20000000000000000000");
        try {
            Activity confirm = previewHalf(new Launcher(), 2); // 10 of 20 ETH
            String change = new JSONObject(confirm.getIntent().getStringExtra("jsonObject")).getString("change");
            assertTrue(change, change.startsWith("9.99")); // 10 ETH less the fee
        } finally {
            balances.put("0x9858effd232b4033e47d90003d41ec34ecaeda94", held);
        }
    }

    /** The recovered wallet holding the coin at that row (the home list fetched its balance); checking → sign in → history → Sell → half → Next: the sale's preview. */
    private static Activity previewHalf(Launcher launcher, int row) throws Exception {
        Server.start();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Steps.pickCoin(launcher, main, row).findViewById(R.id.bChecking).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        assertEquals(SendwyreData.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bSell).performClick();
        launcher.settle();
        launcher.top().findViewById(R.id.bHalf).performClick();
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertEquals(SendwyreConfirm.class, launcher.top().getClass());
        return launcher.top();
    }

    /** Sell → PIN → the sale's terms agreed: broadcast, then the receipt; no Agree on screen before the PIN. */
    private static void sell(Launcher launcher, Activity confirm) throws Exception {
        assertFalse(confirm.findViewById(R.id.bSoldAgree).isShown());
        assertFalse(confirm.findViewById(R.id.bDone).isShown()); // a purchase's, never a sale's
        confirm.findViewById(R.id.bBuy).performClick();
        launcher.settle();
        assertEquals(PinActivity.class, launcher.top().getClass());
        TestPhraseWallet.typePin(launcher);
        assertTrue(confirm.findViewById(R.id.bSoldAgree).isShown());
        confirm.findViewById(R.id.bSoldAgree).performClick();
        launcher.settle();
    }

    /** Done, back to the wallet, the coin's screen (that row) → Buy → Checking, once a history may be fetched again: the sale is listed. */
    private static void assertListed(Launcher launcher, int row, String sold) throws Exception {
        for (int id : new int[]{R.id.bSoldPopDone, R.id.iBack, R.id.iExit, R.id.iBack}) { // the receipt, the history, the checking screen, the coin list
            assertTrue(launcher.top().findViewById(id).isShown());
            launcher.top().findViewById(id).performClick();
            launcher.settle();
        }
        ((ListView) launcher.top().findViewById(R.id.listView)).performItemClick(null, row, row);
        launcher.settle();
        assertTrue(launcher.top().findViewById(R.id.bBuy).isShown());
        launcher.top().findViewById(R.id.bBuy).performClick();
        launcher.settle();
        for (int wait = 0; wait < 10 && (WyreData.isUpdatedBTC || WyreData.isUpdatedETH); wait++) launcher.settle(); // refused 15 s after the last fetch
        assertTrue(launcher.top().findViewById(R.id.bChecking).isShown());
        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        assertEquals(SendwyreData.class, launcher.top().getClass());
        assertTrue(launcher.texts().toString(), launcher.texts().containsAll(List.of(sold, "SOLD")));
    }
}
