package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

/** J14: the MTP screen approves the swap contract, then swaps the promo tokens for MT on the ETH ledger. */
@RunWith(RobolectricTestRunner.class)
public class MtpSwapTest {

    static final String ME = "0x9858effd232b4033e47d90003d41ec34ecaeda94", MT = "0x4442556a08a841227bef04c67a7ba7acf01b6fc8",
            MTP = "0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb";

    @Test
    public void approveThenSwapTradesEveryPromoTokenForMt() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 6, 6); // Monarch Token Promo
        wallet.launcher.settle();
        wallet.tap("WalletCoinFragment", R.id.bBuy); // no allowance yet: approve
        wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);
        Button button = (Button) wallet.view("WalletCoinFragment", R.id.bBuy);
        assertEquals("SWAP for MT", button.getText().toString());
        wallet.tap("WalletCoinFragment", R.id.bBuy);
        wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("SUCCESS", button.getText().toString());
        JSONObject tokens = Server.start().state.getJSONObject("evm").getJSONObject("eth").getJSONObject("tokens");
        assertEquals("0", tokens.getJSONObject(MTP).getJSONObject("balances").getString(ME));
        assertEquals("600000000000000000000", tokens.getJSONObject(MT).getJSONObject("balances").getString(ME));
    }
}
