package com.sf.monarch.java.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.b.PortfolioDetails.PortfolioDetails;
import com.sf.monarch.java.x.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J16: the Portfolio tab: prices from /market, a buy and a sell, the totals, an edit in the coin's details, a swipe delete. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    Launcher launcher = new Launcher();
    MainActivityJ main;

    @Test
    public void buyAndSellGiveTheTotalsAnEditChangesThemASwipeDeletesTheCoin() throws Exception {
        Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = (MainActivityJ) launcher.top();
        main.findViewById(R.id.tab2).performClick();
        launcher.settle();
        PortfolioFragmentJ portfolio = (PortfolioFragmentJ) main.fragmentTag("PortfolioFragment");
        portfolio.onRefreshListener.onRefresh(); // pull to refresh: the market list into the cmc table
        launcher.settle();

        portfolio.getView().findViewById(R.id.vAdd).performClick();
        trade("1000", "40000", R.id.bBuy);
        portfolio.getView().findViewById(R.id.vAdd).performClick();
        trade("400", "45000", R.id.bSell);

        // 600 BTC at the stand-in's 42000.50; cost 40,000,000 - 18,000,000
        assertEquals("$25,200,300.00", text(portfolio, R.id.tTotal));
        assertEquals("$22,000,000.00", text(portfolio, R.id.tCost));
        assertEquals("+ $3,200,300.00", text(portfolio, R.id.tGains));

        // coin details, then the sell edited to 500
        ((ListView) portfolio.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        launcher.settle();
        ListView txs = main.fragmentTag("PortfolioDetailsFragment").getView().findViewById(R.id.listView);
        int sell = "SELL".equals(PortfolioDetails.jsonArray.getJSONObject(0).getString("trade")) ? 0 : 1;
        txs.performItemClick(null, sell, 0);
        launcher.settle();
        View form = main.fragmentTag("PortfolioAddFragment").getView();
        ((EditText) form.findViewById(R.id.eQuantity)).setText("500");
        launcher.settle();
        form.findViewById(R.id.bSave).performClick();
        launcher.settle();
        assertEquals("$21,000,250.00", text(portfolio, R.id.tTotal));

        // with no market row for the coin, its details still open
        main.onBackPressed();
        launcher.settle();
        new Database(main).deleteCMC();
        ((ListView) portfolio.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        launcher.settle();
        assertTrue(main.fragmentTag("PortfolioDetailsFragment").isVisible());

        // swipe delete
        main.onBackPressed();
        launcher.settle();
        SwipeMenuListView list = portfolio.getView().findViewById(R.id.listView);
        list.smoothOpenMenu(0);
        click(list, "Delete");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new Database(main).portfolioGet().length());
        assertEquals("$0.00", text(portfolio, R.id.tTotal));
    }

    // through PortfolioAddFragment: search, pick the coin (the form shows once it is picked), quantity and price (left to settle), save
    private void trade(String quantity, String price, int side) throws Exception {
        launcher.settle();
        View form = main.fragmentTag("PortfolioAddFragment").getView();
        assertTrue(form.findViewById(R.id.eSearch).isShown());
        assertFalse(form.findViewById(side).isShown());
        ((EditText) form.findViewById(R.id.eSearch)).setText("btc");
        ((ListView) form.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertTrue(form.findViewById(side).isShown());
        form.findViewById(side).performClick();
        ((EditText) form.findViewById(R.id.ePrice)).setText(price);
        ((EditText) form.findViewById(R.id.eQuantity)).setText(quantity);
        launcher.settle();
        form.findViewById(R.id.bSave).performClick();
        launcher.settle();
        assertNull(main.fragmentTag("PortfolioAddFragment"));
    }

    private static String text(androidx.fragment.app.Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
