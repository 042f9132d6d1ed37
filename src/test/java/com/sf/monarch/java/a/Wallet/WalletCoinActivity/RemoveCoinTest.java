package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: a coin removed on its screen leaves the wallet home's list. */
@RunWith(RobolectricTestRunner.class)
public class RemoveCoinTest {

    @Test
    public void removedCoinLeavesTheWalletList() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        assertTrue(WalletFragmentJ.jsonArrayWallets.toString().contains("\"Litecoin\""));
        ((ListView) wallet.main.findViewById(R.id.listView)).performItemClick(null, 9, 9); // Litecoin
        wallet.launcher.settle();
        wallet.tap("WalletCoinFragment", R.id.vRemove);
        wallet.launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(WalletFragmentJ.jsonArrayWallets.toString().contains("\"Litecoin\""));
        assertNull(wallet.main.getSupportFragmentManager().findFragmentByTag("WalletCoinFragment")); // back on the wallet home
    }
}
