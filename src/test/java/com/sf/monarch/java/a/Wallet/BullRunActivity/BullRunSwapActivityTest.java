package com.sf.monarch.java.a.Wallet.BullRunActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Wallets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.Launcher;
import stub.Server;

/**
 * J05: the game's deep link for other methods, to buying credits with the MT of the contract the
 * screen names. The recipient it signs to is its literal as written, which is no address: the
 * purchase ends at signing, nothing is broadcast and the button comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the wallet rows on screen, each fetching its balance (the ETH that pays the gas)
public class BullRunSwapActivityTest {

    Server server = Server.start();
    Launcher launcher = new Launcher();

    public BullRunSwapActivityTest() throws Exception {
    }

    @Test
    public void buyingCreditsEndsAtSigningToTheWrittenRecipient() throws Exception {
        Activity main = BullRunAlertActivityTest.started(launcher, true);
        Database database = new Database(main);
        // the ledgers hold no MT at the contract this screen names (0xfa95…), so its token row is written
        database.insertWallets(new JSONArray().put(Wallets.Add.token("", "Monarch Token", "MT", "0.50", "50.00", "100", "ERC20", "0xfa95e16ceb75c662c17e171c99ecd694962740a6", "18")));
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        int sent = txs.length();

        Activity swap = BullRunAlertActivityTest.open(launcher, BullRunAlertActivityTest.link(main, "mt_credits"));
        assertEquals(BullRunSwapActivity.class, swap.getClass());
        assertEquals("MT", ((TextView) swap.findViewById(R.id.tSymbol)).getText().toString());
        assertEquals("100", ((TextView) swap.findViewById(R.id.tCrypto)).getText().toString());
        ((EditText) swap.findViewById(R.id.eAmount)).setText("5");
        assertEquals("COST: 5 MT", ((TextView) swap.findViewById(R.id.tCost)).getText().toString());
        swap.findViewById(R.id.vContinue).performClick();
        swap.findViewById(R.id.vAlertContinue).performClick();
        launcher.settle();

        assertEquals(swap, launcher.top());
        assertEquals("BUY CREDITS", ((TextView) swap.findViewById(R.id.tAlertButton)).getText().toString());
        assertEquals(sent, txs.length());
        assertFalse(launcher.texts().toString().contains("not have enough Ethereum")); // the fetched ETH pays the gas
    }
}
