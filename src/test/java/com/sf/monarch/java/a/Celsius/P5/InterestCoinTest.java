package com.sf.monarch.java.a.Celsius.P5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Interest;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J23: one interest coin from the overview: its history, a record's explorer link, hiding the coin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InterestCoinTest {

    @Test
    public void historyNewestFirstExplorerLinkAndHide() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        CelsiusWalletsActivity wallets = Interest.open(launcher);
        ListView list = wallets.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1); // Ethereum
        launcher.settle();
        CelsiusCoinActivity coin = (CelsiusCoinActivity) launcher.top();
        assertTrue(launcher.texts().containsAll(List.of("ETH INTEREST ACT", "$2,753.43", "1.251500000000000000", "5.33%",
                "-0.25", "Nov 12, 2026 02:30:00 PM", "+0.0015", "+1.5", "Nov 02, 2026 09:15:00 AM")));

        // a deposit opens its transaction on the explorer; an interest payment has none
        ListView history = coin.findViewById(R.id.listView);
        history.performItemClick(null, 2, 2);
        Intent explorer = shadowOf(coin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, explorer.getAction());
        assertEquals("https://etherscan.io/tx/0x5c504ed432cb51138bcf09aa5e8a410dd4a1e204ef84bfed1be16dfba1b22060", explorer.getDataString());
        shadowOf(coin).clearNextStartedActivities();
        history.performItemClick(null, 1, 1);
        assertNull(shadowOf(coin).getNextStartedActivity());

        // hidden: gone from the overview
        coin.findViewById(R.id.vRemove).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(wallets, launcher.top());
        assertEquals(5, list.getCount());
        assertFalse(launcher.texts().contains("Ethereum"));
        assertTrue(launcher.texts().containsAll(List.of("Bitcoin", "Bitcoin Cash")));
    }
}
