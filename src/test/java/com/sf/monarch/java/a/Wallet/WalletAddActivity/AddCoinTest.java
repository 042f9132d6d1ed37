package com.sf.monarch.java.a.Wallet.WalletAddActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.x.Database;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Server;

/** J11: Cardano added from the add-coin screen: its keys come from the Cardano server, its row joins the wallets. */
@RunWith(RobolectricTestRunner.class)
public class AddCoinTest {

    @Test
    public void addingCardanoRestoresItsWalletOnTheServerAndListsIt() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        wallet.main.findViewById(R.id.vPlus).performClick();
        wallet.launcher.settle();
        WalletAddActivity add = (WalletAddActivity) wallet.launcher.top();

        add.findViewById(R.id.bAddADA).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wallet.launcher.settle();

        JSONObject restored = Server.start().state.getJSONObject("ledgers").getJSONObject("ada").getJSONObject("wallets");
        String walletId = Prefs.get(wallet.main, "privateKeyADA");
        assertEquals(restored.getString(walletId), Prefs.get(wallet.main, "publicAddressADA"));
        assertTrue(Prefs.get(wallet.main, "publicAddressADA").startsWith("addr1"));
        assertTrue(new Database(wallet.main).getWallets().toString().contains("\"symbol\":\"ADA\""));
        assertEquals(wallet.main, wallet.launcher.top());
    }
}
