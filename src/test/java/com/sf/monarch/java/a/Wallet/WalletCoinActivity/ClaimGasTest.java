package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

/** J14: the GAS screen's claim collects the address's unclaimed GAS and shows the claim transaction. */
@RunWith(RobolectricTestRunner.class)
public class ClaimGasTest {

    @Test
    public void claimMovesTheUnclaimedGasAndShowsItsTransaction() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ListView list = wallet.main.findViewById(R.id.listView);
        list.setSelection(13); // scrolled to the GAS row, which reads the GAS to claim
        wallet.launcher.settle();
        list.performItemClick(null, 13, 13); // the header, then the default rows: GAS is the 13th
        wallet.launcher.settle();
        assertTrue(wallet.view("WalletCoinFragment", R.id.iGas).isShown()); // GAS to claim: its icon on the claim button
        wallet.tap("WalletCoinFragment", R.id.bBuy);

        JSONObject neo = Server.start().state.getJSONObject("ledgers").getJSONObject("neo");
        JSONArray txs = neo.getJSONArray("txs");
        JSONObject claim = txs.getJSONObject(txs.length() - 1);
        assertEquals("AMCWa4mJqKuHznQL4ofgMpvRZ2rFA8HHo7", claim.getString("to"));
        assertEquals("0.25", claim.getString("amount"));
        assertEquals("0", neo.getJSONObject("unclaimed").getString("AMCWa4mJqKuHznQL4ofgMpvRZ2rFA8HHo7"));
        assertEquals(claim.getString("txid"), ((TextView) wallet.view("WalletCoinClaimFragment", R.id.tClaimTx)).getText().toString());
    }
}
