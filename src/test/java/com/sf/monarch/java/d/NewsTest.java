package com.sf.monarch.java.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J18: the News tab: feed, search, a market row opening the coin, an action sheet's copy (NewsPostActivity: NodesTest, from the nodes list). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void feedSearchMarketRowAndCopy() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        MainActivityJ main = (MainActivityJ) launcher.top();
        main.findViewById(R.id.tab4).performClick();
        launcher.settle();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's news that the phone is online
        launcher.settle();
        View news = main.fragmentTag("NewsFragment").getView();
        assertEquals(5, NewsFragmentJ.jsonArray.length());
        // the first row as the list draws it, under the header: its text, then its second text
        ListView list = news.findViewById(R.id.listView);
        TextView first = list.getChildAt(1).findViewById(R.id.text);
        assertTrue(first.isShown());
        assertEquals("Bitcoin holds above 40k BTC steady through the week", first.getText().toString());

        EditText search = news.findViewById(R.id.eSearch);
        search.setText("eth");
        launcher.settle();
        assertEquals(1, NewsFragmentJ.jsonArray.length());
        assertEquals("Ethereum fees fall", NewsFragmentJ.jsonArray.getJSONObject(0).getString("text"));

        // the action sheet of that row, its copy, and its close
        View close = news.findViewById(R.id.imageExit);
        assertFalse(close.isShown());
        list.performItemClick(null, 1, 0);
        launcher.settle();
        ((ListView) news.findViewById(R.id.listView2)).performItemClick(null, 0, 0);
        launcher.settle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(close.isShown());
        close.performClick();
        launcher.settle();
        assertFalse(news.findViewById(R.id.viewListView2).isShown());

        // the feed's market row opens the coin's values
        search.setText("price");
        launcher.settle();
        list.performItemClick(null, 1, 0);
        launcher.settle();
        View coin = main.fragmentTag("MarketViewFragment").getView();
        assertEquals("BTC", ((TextView) coin.findViewById(R.id.tSymbol)).getText().toString());
        assertEquals("$ 42,000.50", ((TextView) coin.findViewById(R.id.tPrice)).getText().toString());
    }
}
