package com.sf.monarch.java.a.Wallet.StopActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.Launcher;
import stub.Server;

/** J07: a new wallet, from the start view through the warnings, the words and the PIN to the wallet list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateWalletTest {

    FragmentActivity main;
    Launcher launcher = new Launcher();

    View screen(String tag, int id) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    void tap(String tag, int id) throws Exception {
        screen(tag, id).performClick();
        launcher.settle();
    }

    @Test
    public void newWalletShowsItsWordsTakesAPinAndStoresKeysForEveryCoin() throws Exception {
        Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = (FragmentActivity) launcher.top();

        main.findViewById(R.id.btNew).performClick();
        launcher.settle();
        tap("StopFragment", R.id.btNext);
        tap("StopFragment2", R.id.checkBox);
        tap("StopFragment2", R.id.btNext);
        JSONObject words = new JSONObject(Prefs.get(main, "mnemonic"));
        String shown = ((TextView) screen("PaperKeyFragment", R.id.tWords)).getText().toString();
        for (int i = 1; i <= 12; i++) assertTrue(shown.contains(words.getString("word" + i)));
        tap("PaperKeyFragment", R.id.bNext);
        tap("SendSeedFragment", R.id.bNext);
        for (int round = 0; round < 2; round++) {
            for (int id : new int[]{R.id.bt1, R.id.bt9, R.id.bt8, R.id.bt4}) tap("PinFragment", id);
        }

        assertEquals("1984", Prefs.get(main, "pin"));
        for (String key : new String[]{"publicAddressBTC", "publicAddressETH", "publicAddressBCH", "publicAddressLTC",
                "publicAddressXRP", "publicKeyXLM", "publicAddressDGB", "privateKeyNEO"}) {
            assertNotNull(key, Prefs.get(main, key));
        }
        assertTrue(Prefs.get(main, "publicAddressNEO").startsWith("A"));
        assertTrue(main.findViewById(R.id.vWallet).isShown());
        ((ListView) main.findViewById(R.id.listView)).setSelection(1); // the coins' first row at the top, as a user scrolls to it
        launcher.settle();
        assertTrue(launcher.texts().toString(), launcher.texts().containsAll(java.util.List.of("Bitcoin Cash", "Ethereum")));
    }
}
