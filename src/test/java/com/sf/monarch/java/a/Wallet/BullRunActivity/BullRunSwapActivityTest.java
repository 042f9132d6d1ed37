package com.sf.monarch.java.a.Wallet.BullRunActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Wallets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/**
 * J05: the game's deep link for other methods, to buying credits with the MT of the contract the
 * screen names. The recipient it signs to is its literal as written, which is no address: the
 * purchase ends at signing, nothing is broadcast and the button comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BullRunSwapActivityTest {

    Server server = Server.start();
    Launcher launcher = new Launcher();

    public BullRunSwapActivityTest() throws Exception {
    }

    @Test
    public void buyingCreditsEndsAtSigningToTheWrittenRecipient() throws Exception {
        Activity main = BullRunAlertActivityTest.started(launcher, true);
        Database database = new Database(main);
        database.insertWallets(new JSONArray().put(Wallets.Add.token("", "Monarch Token", "MT", "0.50", "50.00", "100", "ERC20", "0xfa95e16ceb75c662c17e171c99ecd694962740a6", "18")));
        // the ETH the ledger holds for the address, as the wallet home's refresh stores it
        JSONArray wallets = database.getWallets();
        for (int i = 0; i < wallets.length(); i++) {
            JSONObject row = wallets.getJSONObject(i);
            if (row.getString("symbol").equals("ETH") && row.getString("contract").isEmpty())
                database.updateWalletById(row.getString("id"), row.getString("value"), row.getString("price"), "2", row.getString("percentage"));
        }
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        int sent = txs.length();

        Activity swap = launcher.launch(BullRunAlertActivityTest.link(main, "mt_credits"));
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
    }
}
