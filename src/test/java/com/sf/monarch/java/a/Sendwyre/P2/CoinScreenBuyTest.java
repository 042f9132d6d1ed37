package com.sf.monarch.java.a.Sendwyre.P2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** The coin screen's Buy: the coin it sends in arg* extras reaches the card-or-checking screen, then the card buy. */
@RunWith(RobolectricTestRunner.class)
public class CoinScreenBuyTest {

    @Test
    public void buyFromTheEthereumScreenOpensTheCardBuy() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 2, 2); // the header, Bitcoin Cash, Ethereum
        launcher.settle();
        main.findViewById(R.id.bBuy).performClick();
        launcher.settle();
        assertEquals(SendwyreSelection.class, launcher.top().getClass());
        assertEquals(View.VISIBLE, launcher.top().findViewById(R.id.vChecking).getVisibility());

        launcher.top().findViewById(R.id.bCard).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        launcher.top().findViewById(R.id.bCard).performClick();
        launcher.settle();
        assertEquals(SendwyreActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().toString(), launcher.texts().contains("BUY ETH WITH SIMPLEX"));
        assertFalse(launcher.top().findViewById(R.id.bSlow).isShown()); // a buy has no speed to pick
    }
}
