package com.sf.monarch.java.a.Sendwyre.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P4.SendwyreData;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;

import java.math.BigInteger;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J38: sell ETH to the bank: checking → history → Sell → amount → fee, signed transfer to the deposit address, preview → confirm → PIN → broadcast to the chain → receipt. */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

    @Test
    public void theSaleIsSignedToTheDepositAddressPreviewedBroadcastAndReceipted() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Prefs.set(main, "pin", "1234"); // as the recovery's PIN step leaves it
        Database database = new Database(main); // the ETH balance and price as the wallet's refresh (J09) leaves them
        database.updateWalletById(database.getWallet("ETH", "").getString("id"), "4400.20", "2200.10", "2.0", "0");
        Steps.pickCoin(launcher, main, 2).findViewById(R.id.bChecking).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        assertEquals(SendwyreData.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bSell).performClick();
        launcher.settle();

        launcher.top().findViewById(R.id.bHalf).performClick(); // 1 ETH
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        Activity confirm = launcher.top();
        assertEquals(SendwyreConfirm.class, confirm.getClass());
        assertTrue(launcher.texts().containsAll(List.of("Checking 6789", "1.00000000", "$33.00 USD", "$2,167.09"))); // 1.5 % fee, the rest at 2200.10

        // the signed transfer of 1 ETH to the payment method's deposit address, ready to broadcast
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(new JSONObject(confirm.getIntent().getStringExtra("jsonObject")).getString("tx"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", tx.getFrom());
        assertEquals("0x2222222222222222222222222222222222222222", tx.getTo());
        assertEquals(BigInteger.TEN.pow(18), tx.getValue());
        confirm.findViewById(R.id.bBuy).performClick();
        launcher.settle();
        assertEquals(PinActivity.class, launcher.top().getClass());
        for (int key : new int[] {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4}) launcher.top().findViewById(key).performClick();
        launcher.settle();
        confirm.findViewById(R.id.bSoldAgree).performClick(); // the sale's terms agreed: broadcast, then the receipt
        launcher.settle();
        assertTrue(launcher.texts().toString(), launcher.texts().contains("Funds will be transferred to your bank once the ETH has been sold."));
        JSONObject chain = Server.start().state.getJSONObject("evm").getJSONObject("eth");
        assertEquals(BigInteger.TEN.pow(18).toString(), chain.getJSONObject("balances").getString("0x2222222222222222222222222222222222222222"));
    }
}
