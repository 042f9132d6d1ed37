package com.sf.monarch.java.c;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J17: the Market tab: list and global cap, search, a coin's range high/low, a favourite kept over a refresh. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void listSearchCoinRangesAndAFavouriteThatOutlivesARefresh() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        MainActivityJ main = (MainActivityJ) launcher.top();
        main.findViewById(R.id.tab3).performClick();
        launcher.settle();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's news that the phone is online
        launcher.settle();
        View market = main.fragmentTag("MarketFragment").getView();

        // Σ price × supply of the stand-in's coins
        assertEquals("$1,222,866,250,000.0", ((TextView) market.findViewById(R.id.tMarketCap)).getText().toString());
        ListView list = market.findViewById(R.id.listView);
        assertEquals(List.of("BTC", "ETH", "BNB", "USDC", "XRP", "LTC", "DAI", "BCH", "XLM", "NEO", "HEX", "TUSD", "GAS", "CEL", "DGB", "SAI", "GO"), names(list));

        ((EditText) market.findViewById(R.id.eSearch)).setText("eth");
        launcher.settle();
        assertEquals(List.of("ETH"), names(list));
        ((EditText) market.findViewById(R.id.eSearch)).setText("");
        launcher.settle();

        // Bitcoin's view: 1D from the 24h change, 1Y from the kept closes
        list.performItemClick(null, 0, 0);
        launcher.settle();
        View coin = main.fragmentTag("MarketViewFragment").getView();
        assertEquals("$42,000.50", ((TextView) coin.findViewById(R.id.tHigh)).getText().toString());
        assertEquals("$41,481.98", ((TextView) coin.findViewById(R.id.tLow)).getText().toString());
        coin.findViewById(R.id.v1Y).performClick();
        launcher.settle();
        assertEquals("$44,950.00", ((TextView) coin.findViewById(R.id.tHigh)).getText().toString());
        assertEquals("$30,100.00", ((TextView) coin.findViewById(R.id.tLow)).getText().toString());

        // starred, then the favourites filter, then a pull to refresh
        coin.findViewById(R.id.iStar).performClick();
        launcher.settle();
        main.onBackPressed();
        launcher.settle();
        market.findViewById(R.id.vFavorites).performClick();
        launcher.settle();
        pull(market.findViewById(R.id.swipeRefreshLayout));
        launcher.settle();
        assertEquals(List.of("BTC"), names(list));
    }

    // the coins the list shows, in its order
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tName)).getText().toString());
        }
        return names;
    }

    // what the list reports when a finger pulls it down
    static void pull(SwipeRefreshLayout view) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
}
