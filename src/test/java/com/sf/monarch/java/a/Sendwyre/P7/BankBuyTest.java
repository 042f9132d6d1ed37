package com.sf.monarch.java.a.Sendwyre.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P4.SendwyreData;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J37: bank buy: checking → history → Buy → amount → payment method and preview → confirm → PIN → transfer. */
@RunWith(RobolectricTestRunner.class)
public class BankBuyTest {

    @Test
    public void thePreviewedBuyBecomesATransferToTheWallet() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Steps.pickCoin(launcher, main, 2).findViewById(R.id.bChecking).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        assertEquals(SendwyreData.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bBuy).performClick();
        launcher.settle();

        launcher.top().findViewById(R.id.bHalf).performClick(); // $100
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        Activity confirm = launcher.top();
        assertEquals(SendwyreConfirm.class, confirm.getClass());
        assertEquals("PA_ADA1", new JSONObject(Prefs.get(main, "object_payment")).getString("id"));

        assertFalse(confirm.findViewById(R.id.bDone).isShown()); // Done comes with the purchase
        confirm.findViewById(R.id.bBuy).performClick();
        launcher.settle();
        assertEquals(PinActivity.class, launcher.top().getClass());
        TestPhraseWallet.typePin(launcher);

        assertEquals(confirm, launcher.top());
        assertTrue(launcher.texts().contains("ETH Purchased!"));
        assertTrue(confirm.findViewById(R.id.bDone).isShown());
        JSONArray transfers = server.state.getJSONArray("users").getJSONObject(0).getJSONObject("sendwyre").getJSONArray("transfers");
        JSONObject transfer = transfers.getJSONObject(transfers.length() - 1);
        assertEquals("ETH", transfer.getString("destCurrency"));
        // recorded as the confirm screen showed it: $97.50 (the previewed $100 less its $2.50 fees) at $2,200.10
        String funded = ((TextView) confirm.findViewById(R.id.tPurchasedDesc)).getText().toString();
        assertTrue(funded, funded.contains("0.04431616 ETH will be funded"));
        assertEquals("0.04431616", transfer.getString("destAmount"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", transfer.getString("dest").toLowerCase());
    }
}
