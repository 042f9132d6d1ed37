package com.sf.monarch.java.a.Celsius.P3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Interest;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Celsius.P4.CelsiusAddCoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J22: an interest wallet added from the rates list, then one from the add list, after the overview's balances as a user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddInterestWalletTest {

    @Test
    public void walletsAddedFromTheRatesAndTheAddListShowWithBalanceAndRate() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        CelsiusWalletsActivity wallets = Interest.open(launcher);

        wallets.findViewById(R.id.vRates).performClick();
        launcher.settle();
        assertEquals(CelsiusRatesActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("BTC", "4.6%", "ETH", "5.33%"))); // percents as stored, not again ×100
        Interest.add(launcher, CelsiusRatesActivity.jsonArray, "USDT");

        wallets.findViewById(R.id.iPlus).performClick();
        launcher.settle();
        assertEquals(CelsiusAddCoinActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("OMG", "3.15%"))); // held coins are not offered
        assertTrue(!launcher.texts().contains("BTC"));
        Interest.add(launcher, CelsiusAddCoinActivity.jsonArray, "CEL");

        // both at the end of the overview, Tether with the account's 120.5 at its rate
        assertEquals(wallets, launcher.top());
        ListView list = wallets.findViewById(R.id.listView);
        assertEquals(8, list.getCount());
        list.setSelection(6);
        launcher.settle();
        assertTrue(launcher.texts().containsAll(List.of("Tether", "120.5", "9.30%", "CEL", "4.18%")));
    }
}
