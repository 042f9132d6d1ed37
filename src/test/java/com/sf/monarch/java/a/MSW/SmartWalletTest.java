package com.sf.monarch.java.a.MSW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.P6.JuantinEnrollmentEdit4;
import com.sf.monarch.java.a.MSW.p1.Pre;
import com.sf.monarch.java.a.MSW.p2.SmartWallet;
import com.sf.monarch.java.a.MSW.p3.SmartWalletPay;
import com.sf.monarch.java.a.MSW.p4.SmartWalletMonarch;
import com.sf.monarch.java.a.MSW.p5.SmartWalletFunds;
import com.sf.monarch.java.a.MSW.p6.SmartWalletHistory;
import com.sf.monarch.java.a.Sendwyre.Steps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stub.Launcher;
import stub.Server;

/**
 * J26: "Setup MSW" on the health plan's payment screen (reached by intent), the vault's intro,
 * the coin, the pay and set-up screens, the vault's funds from the Pay contract, then one coin's
 * history from the explorer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi") // all four coins in view
public class SmartWalletTest {

    @Test
    public void setUpFromThePlansPaymentScreenShowsTheVaultsFundsAndHistory() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        Steps.startWithTestPhrase(launcher);
        launcher.launch(new Intent().setClassName(launcher.top(), JuantinEnrollmentEdit4.class.getName()));
        launcher.top().findViewById(R.id.viewSetupMSW).performClick();
        launcher.settle();
        assertEquals(Pre.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.buttonSetup).performClick();
        launcher.settle();
        assertEquals(SmartWallet.class, launcher.top().getClass());
        assertFalse(launcher.top().findViewById(R.id.viewDone).isShown());
        launcher.top().findViewById(R.id.viewUSDC).performClick();
        launcher.settle();
        assertEquals(SmartWalletPay.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("PAY WITH USDC"));
        View done = launcher.top().findViewById(R.id.viewDone);
        assertFalse(done.isShown()); // Done only after Confirm
        launcher.top().findViewById(R.id.buttonConfirm).performClick();
        assertTrue(done.isShown());
        done.performClick();
        launcher.settle();
        assertEquals(SmartWalletMonarch.class, launcher.top().getClass());
        assertFalse(launcher.top().findViewById(R.id.buttonDone).isShown());
        View wallet = launcher.top().findViewById(R.id.viewWallet);
        for (int seconds = 0; seconds < 10 && !wallet.isShown(); seconds++) launcher.settle(Duration.ofSeconds(1)); // shown once set up, two seconds in
        assertTrue(wallet.isShown());
        wallet.performClick();
        launcher.settle();

        SmartWalletFunds funds = (SmartWalletFunds) launcher.top();
        assertEquals("0.5", SmartWalletFunds.jsonArray.getJSONObject(3).getString("crypto"));
        assertTrue(launcher.texts().containsAll(List.of("$1,100.05", "$120.00"))); // the ETH and the TUSD at their market prices

        // ether the wallet sent to the address the history asks the explorer about
        synchronized (Server.start()) {
            Server.start().state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs").put(new JSONObject().put("hash", "0xab")
                    .put("from", "0x9858effd232b4033e47d90003d41ec34ecaeda94").put("to", "0x1111111111111111111111111111111111111111")
                    .put("value", "250000000000000000").put("token", "").put("input", "0x").put("timeStamp", "1764547200"));
        }
        ListView list = funds.findViewById(R.id.listView);
        list.performItemClick(null, 3, 3);
        launcher.settle();
        assertEquals(SmartWalletHistory.class, launcher.top().getClass());
        assertEquals("ETH Fund", ((TextView) launcher.top().findViewById(R.id.tHeader)).getText().toString());
        assertEquals("0.5", ((TextView) launcher.top().findViewById(R.id.tCrypto)).getText().toString());
        assertTrue(launcher.texts().stream().anyMatch(text -> text.endsWith(" 0.25 ETH")));
    }
}
