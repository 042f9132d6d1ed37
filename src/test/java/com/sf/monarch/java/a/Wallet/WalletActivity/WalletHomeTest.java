package com.sf.monarch.java.a.Wallet.WalletActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J09: the wallet home of the recovered test phrase: each coin's balance from its chain, the total, the tokens found. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class WalletHomeTest {

    static final String[] PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about".split(" ");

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
    public void recoveredWalletShowsItsBalancesTotalAndDiscoveredTokens() throws Exception {
        Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = (FragmentActivity) launcher.top();
        main.findViewById(R.id.vRecover).performClick();
        launcher.settle();
        int[] words = {R.id.eWord1, R.id.eWord2, R.id.eWord3, R.id.eWord4, R.id.eWord5, R.id.eWord6,
                R.id.eWord7, R.id.eWord8, R.id.eWord9, R.id.eWord10, R.id.eWord11, R.id.eWord12};
        for (int i = 0; i < 12; i++) {
            ((EditText) screen(i < 6 ? "RecoverFragment" : "RecoverFragment2", words[i])).setText(PHRASE[i]);
            if (i == 5) tap("RecoverFragment", R.id.btNext);
        }
        tap("RecoverFragment2", R.id.btNext);
        for (int round = 0; round < 8; round++) tap("PinFragment", R.id.bt7);

        List<String> texts = launcher.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("0.06 BTC", "$2,520.03 USD", "2.0 BCH", "$480.00 USD", "2.0 ETH", "$4,400.20 USD", "500.0 MT")));
        assertEquals("$7,400.23", ((TextView) main.findViewById(R.id.tTotal)).getText().toString());
        // the token the address holds beyond the built-in ones, found and stored as a wallet row
        assertTrue(new Database(main).getWallets().toString().contains("\"symbol\":\"DAI\",\"value\":\"0.00\",\"price\":\"0\",\"crypto\":\"42\""));
    }
}
