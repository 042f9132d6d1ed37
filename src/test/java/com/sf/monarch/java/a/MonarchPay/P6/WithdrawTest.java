package com.sf.monarch.java.a.MonarchPay.P6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.P3.MonarchPayFunds;
import com.sf.monarch.java.a.MonarchPay.P4.MonarchPayCoins;
import com.sf.monarch.java.a.MonarchPay.PaySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J31: Pay funds shows the contract's ETH and TUSD, and 0.25 of it is withdrawn through coin, amount and confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the coin rows on the screen (wallet and funds), as each row loads its balance when shown
public class WithdrawTest {

    @Test
    public void theWithdrawalLeavesTheContractAndItsLinkIsShown() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        PaySteps.openPay(launcher).findViewById(R.id.vFunds).performClick();
        launcher.settle();
        assertEquals(MonarchPayFunds.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("Ethereum", "$1,100.05", "0.5", "$120.00"))); // and the TUSD at its market price
        ListView coins = launcher.top().findViewById(R.id.listView);
        coins.performItemClick(coins.getChildAt(2), 2, 2); // ETH
        launcher.settle();
        assertEquals(MonarchPayCoins.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bWithdraw).performClick();
        launcher.settle();
        Activity amount = launcher.top();
        for (int key : new int[] {R.id.bt0, R.id.btDot, R.id.bt2, R.id.bt5}) amount.findViewById(key).performClick();
        amount.findViewById(R.id.bNext).performClick();
        launcher.settle();
        assertEquals(MonarchPayConfirm.class, launcher.top().getClass());
        assertFalse(launcher.top().findViewById(R.id.vDone).isShown()); // Done only once sent
        launcher.top().findViewById(R.id.vNext).performClick();
        JSONArray txs = server.state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs");
        for (int seconds = 0, before = txs.length(); seconds < 30 && txs.length() == before; seconds++) launcher.settle(Duration.ofSeconds(1));
        launcher.settle();

        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals("0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af", tx.getString("to"));
        assertEquals("250000000000000000", server.state.getJSONObject("pay").getJSONObject("funds").getJSONObject("0x9858effd232b4033e47d90003d41ec34ecaeda94").getString("0x0000000000000000000000000000000000000000"));
        assertTrue(launcher.texts().contains("http://etherscan.io/tx/" + tx.getString("hash")));
    }
}
