package com.sf.monarch.java.a.Sendwyre.P1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stub.Launcher;
import stub.Server;

/** J34: the Buy tile lists the config's buy/sell coins, a pull reloads them from /v1, a coin leads to card or checking. */
@RunWith(RobolectricTestRunner.class)
public class PickCoinTest {

    @Test
    public void coinsComeFromTheConfigAndACoinOffersCardOrChecking() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vBuy).performClick();
        launcher.settle();
        Activity coins = launcher.top();
        assertEquals(SendwyreCoins.class, coins.getClass());
        assertTrue(launcher.texts().containsAll(java.util.List.of("Buy or sell", "Bitcoin", "Ethereum")));

        // the server's config gains a coin; a pull brings it in
        synchronized (server) {
            JSONObject ltc = new JSONObject(server.state.getJSONObject("config").getJSONObject("ui").getJSONObject("buy_sell").getJSONArray("coins").getJSONObject(1).toString());
            ltc.put("coin", "LTC").put("name", "Litecoin").put("symbol", "LTC").put("sendwyre", false);
            server.state.getJSONObject("config").getJSONObject("ui").getJSONObject("buy_sell").getJSONArray("coins").put(3, ltc);
        }
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(coins.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        launcher.settle();
        assertTrue(launcher.texts().contains("Litecoin"));

        ListView listView = coins.findViewById(R.id.listView);
        listView.performItemClick(listView.getChildAt(3), 3, 3);
        launcher.settle();
        assertEquals(SendwyreSelection.class, launcher.top().getClass());
        assertFalse(launcher.top().findViewById(R.id.vChecking).isShown());
        assertFalse(launcher.top().findViewById(R.id.textBank).isShown()); // nor where checking is offered
        launcher.top().findViewById(R.id.bCard).performClick();
        launcher.settle();
        assertEquals(SendwyreActivity.class, launcher.top().getClass());
        // no user yet: the sign-in panel, over the card buy of the picked coin
        assertTrue(launcher.texts().contains("Sign in"));
        assertEquals("BUY LTC WITH SIMPLEX", ((TextView) launcher.top().findViewById(R.id.tTitle)).getText().toString());
    }
}
