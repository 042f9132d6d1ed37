package com.sf.monarch.java.a.Wallet.WalletExchangeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Bitcoin.com.BitcoinExchangeActivity;
import com.sf.monarch.java.a.Exchange.P1.ExchangeInfoActivity;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J15: the exchange chooser, reached by its manifest entry (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeChooserTest {

    @Test
    public void coinsOpenTheBitcoinExchangeAndTokensTheInfoUntilSeenThenTheExchange() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        Activity chooser = launcher.launch(new Intent().setClassName(launcher.top(), WalletExchangeActivity.class.getName()));

        chooser.findViewById(R.id.bCoins).performClick();
        launcher.settle();
        assertEquals(BitcoinExchangeActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().toString(), launcher.texts().containsAll(List.of("ETH / BTC", "BCH / BTC", "Fee 0.1%")));
        launcher.top().finish();
        launcher.settle();

        chooser.findViewById(R.id.bErc20).performClick();
        launcher.settle();
        assertEquals(ExchangeInfoActivity.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.sSwitch).performClick(); // don't show this again
        launcher.top().finish();
        launcher.settle();

        chooser.findViewById(R.id.bErc20).performClick();
        launcher.settle();
        assertEquals(ExchangeActivity.class, launcher.top().getClass());
    }
}
