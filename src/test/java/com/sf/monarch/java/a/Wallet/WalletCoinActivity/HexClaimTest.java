package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.CheckMark.CheckMarkActivity;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.WalletSendFragment.SendTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

/** J14: the HEX screen's free claim reaches the backend, and the check mark tells it succeeded. */
@RunWith(RobolectricTestRunner.class)
public class HexClaimTest {

    @Test
    public void freeHexClaimIsKeptForTheAddressAndShownSuccessful() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 18, 18); // the header, the default rows: HEX (before its zkSync twin) is the 18th
        wallet.launcher.settle();
        SendTest.touch(wallet.view("WalletCoinFragment", R.id.bBuy)); // GET FREE HEX: the offer's sheet
        wallet.launcher.settle();
        assertTrue(wallet.launcher.texts().toString(), wallet.launcher.texts().contains("FREE HEX"));
        SendTest.touch(wallet.view("WalletCoinFragment", R.id.vAlertPositive));
        wallet.launcher.settle();

        JSONArray claims = Server.start().state.getJSONObject("hex_claims").getJSONArray("0x9858effd232b4033e47d90003d41ec34ecaeda94");
        assertEquals("android", claims.getJSONObject(0).getString("os"));
        assertEquals(CheckMarkActivity.class, wallet.launcher.top().getClass());
        assertTrue(wallet.launcher.texts().contains("CLAIM SUCCESSFUL"));
        SendTest.touch(wallet.launcher.top().findViewById(R.id.bDone));
        wallet.launcher.settle();
        assertEquals(wallet.main, wallet.launcher.top());
        SendTest.touch(wallet.view("WalletCoinFragment", R.id.bBuy)); // asked again: the sheet says it is claimed
        wallet.launcher.settle();
        TextView title = (TextView) wallet.view("WalletCoinFragment", R.id.alertTitle);
        assertTrue(title.isShown());
        assertEquals("HEX CLAIMED", title.getText().toString());
    }
}
