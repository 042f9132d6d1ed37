package com.sf.monarch.java.a.Celsius.P1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Interest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J21: the interest wallets from the wallet's Interest tile: balances, rates, banner, terms agreed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InterestOverviewTest {

    @Test
    public void balancesRatesBannerAndTermsFromTheStandIn() throws Exception {
        Server server = Server.start();
        synchronized (server) {
            server.state.getJSONObject("config").getJSONObject("celsius").put("terms", true);
            // a coin at a zero rate (BCH) must not blank the other coins' rates
            server.state.getJSONObject("celsius").getJSONArray("rates").getJSONObject(2).put("rate", "0.0000");
        }
        Launcher launcher = new Launcher();
        CelsiusWalletsActivity wallets = Interest.open(launcher);

        // the terms overlay first; agreeing hides it and the stand-in keeps the agreement
        View terms = wallets.findViewById(R.id.viewListView2);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertTrue(launcher.texts().contains("Interest account terms"));
        assertTrue(wallets.findViewById(R.id.imageExit).isShown()); // their close icon
        ListView rows = wallets.findViewById(R.id.listView2);
        rows.performItemClick(null, 3, 3); // I AGREE
        launcher.settle();
        assertEquals(View.GONE, terms.getVisibility());
        assertFalse(wallets.findViewById(R.id.imageExit).isShown());
        assertTrue(server.state.getJSONObject("celsius").getJSONObject("accounts").getJSONObject("CEL-ADA1").getBoolean("agreed"));

        // the first wallets with the account's balances (1.2515 ETH, 0.02 BTC) at market prices, the weekly-compounded rates, the banner
        assertTrue(launcher.texts().containsAll(List.of("Interest paid weekly", "$3,593.44", "Bitcoin", "0.02", "$840.01", "4.60%", "Ethereum", "1.2515", "$2,753.43", "5.33%")));
    }
}
