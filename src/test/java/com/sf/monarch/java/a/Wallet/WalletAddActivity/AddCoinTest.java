package com.sf.monarch.java.a.Wallet.WalletAddActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.WalletSendFragment.SendTest;
import com.sf.monarch.java.x.Database;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

/** J11: Cardano added from the add-coin screen (keys from the Cardano server, a new wallet row), Litecoin with its keys, then a token put up for review. */
@RunWith(RobolectricTestRunner.class)
public class AddCoinTest {

    @Test
    public void addingCardanoRestoresItsWalletOnTheServerAndListsIt() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        wallet.main.findViewById(R.id.vPlus).performClick();
        wallet.launcher.settle();
        WalletAddActivity add = (WalletAddActivity) wallet.launcher.top();

        // the form alone on arrival; a tap on the search opens the list, Cardano's row its sheet
        ListView list = add.findViewById(R.id.listView);
        assertFalse(list.isShown());
        SendTest.touch(add.findViewById(R.id.eSearch));
        ((EditText) add.findViewById(R.id.eSearch)).setText("cardano");
        assertTrue(list.isShown());
        list.performItemClick(null, 1, 1); // under the list's header
        wallet.launcher.settle();
        assertTrue(add.findViewById(R.id.bAddADA).isShown());
        add.findViewById(R.id.bAddADA).performClick();
        wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);

        JSONObject restored = Server.start().state.getJSONObject("ledgers").getJSONObject("ada").getJSONObject("wallets");
        String walletId = Prefs.get(wallet.main, "privateKeyADA");
        assertEquals(restored.getString(walletId), Prefs.get(wallet.main, "publicAddressADA"));
        assertTrue(Prefs.get(wallet.main, "publicAddressADA").startsWith("addr1"));
        assertTrue(new Database(wallet.main).getWallets().toString().contains("\"symbol\":\"ADA\""));
        assertEquals(wallet.main, wallet.launcher.top());

        // Litecoin added to a wallet made without it or its keys: they are made then
        String ltc = Prefs.get(wallet.main, "publicAddressLTC");
        Prefs.set(wallet.main, "publicAddressLTC", (String) null);
        new Database(wallet.main).deleteWallet("LTC");
        wallet.main.findViewById(R.id.vPlus).performClick();
        wallet.launcher.settle();
        add = (WalletAddActivity) wallet.launcher.top();
        SendTest.touch(add.findViewById(R.id.eSearch));
        ((EditText) add.findViewById(R.id.eSearch)).setText("litecoin");
        ((ListView) add.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        wallet.launcher.settle();
        add.findViewById(R.id.bAddLTC).performClick();
        wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ltc, Prefs.get(wallet.main, "publicAddressLTC"));

        wallet.main.findViewById(R.id.vPlus).performClick();
        wallet.launcher.settle();
        SendTest.touch(wallet.launcher.top().findViewById(R.id.eSearch));
        wallet.launcher.settle();
        View header = wallet.launcher.top().findViewById(R.id.vHeader);
        assertTrue(header.isShown());
        header.performClick();
        wallet.launcher.settle();
        WalletAddSubmitActivity submit = (WalletAddSubmitActivity) wallet.launcher.top();
        submit.findViewById(R.id.bERC20).performClick();
        ((EditText) submit.findViewById(R.id.eAddress)).setText("0x1f9840a85d5af5bf1d1762f925bdaddc4201f984");
        ((EditText) submit.findViewById(R.id.eName)).setText("Uniswap");
        ((EditText) submit.findViewById(R.id.eSymbol)).setText("UNI");
        ((EditText) submit.findViewById(R.id.eDecimal)).setText("18");
        submit.findViewById(R.id.bSubmit).performClick();
        wallet.launcher.settle();
        JSONObject review = Server.start().state.getJSONArray("tokens_submitted").getJSONObject(0);
        assertEquals("UNI", review.getString("symbol"));
        assertEquals("ERC20", review.getString("token"));
    }
}
