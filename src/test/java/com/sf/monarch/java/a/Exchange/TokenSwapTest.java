package com.sf.monarch.java.a.Exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Exchange.P1.ExchangeInfoActivity;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;
import com.sf.monarch.java.a.Exchange.P3.ExchangeConfirmActivity;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import stub.Launcher;
import stub.Server;

/** J25: the wallet's Exchange tile, the info switch, a TUSD to CEL quote, a DAI to ETH quote, approve, confirm and trade. */
@RunWith(RobolectricTestRunner.class)
public class TokenSwapTest {

    static final String OWNER = "0x9858effd232b4033e47d90003d41ec34ecaeda94", DAI = "0x6b175474e89094c44da98b954eedeac495271d0f";

    @Test
    public void daiIsApprovedAndSwappedForEtherOnTheLedger() throws Exception {
        JSONObject eth = Server.start().state.getJSONObject("evm").getJSONObject("eth");
        BigInteger daiBefore = dai(eth), etherBefore = ether(eth);
        int sent = eth.getJSONArray("txs").length();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vExchange).performClick();
        launcher.settle();
        ExchangeInfoActivity info = (ExchangeInfoActivity) launcher.top();
        ((Switch) info.findViewById(R.id.sSwitch)).setChecked(true);
        assertEquals("true", Prefs.get(info, "object_exchange_info_DNS"));
        info.findViewById(R.id.bNext).performClick();
        launcher.settle();

        ExchangeActivity exchange = (ExchangeActivity) launcher.top();
        ListView list = exchange.findViewById(R.id.listView);
        // no funds notice before a token is picked, and the list's close only with the list
        assertFalse(exchange.findViewById(R.id.vFunds).isShown());
        assertFalse(exchange.findViewById(R.id.iExit).isShown());
        // a token for a token: 10 TUSD at the rate table less the fee in CEL, worth CEL's market price
        exchange.findViewById(R.id.vSellDrop).performClick();
        list.performItemClick(null, row("TUSD"), 0);
        launcher.settle();
        exchange.findViewById(R.id.vReceiveDrop).performClick();
        list.performItemClick(null, row("CEL"), 0);
        launcher.settle();
        ((EditText) exchange.findViewById(R.id.eSell)).setText("10");
        launcher.settle();
        assertEquals("12.4688", ((EditText) exchange.findViewById(R.id.eReceive)).getText().toString());
        assertEquals("$9.98 USD", ((TextView) exchange.findViewById(R.id.tTradeValue)).getText().toString());

        exchange.findViewById(R.id.vSellDrop).performClick();
        list.performItemClick(null, row("DAI"), 0);
        launcher.settle();
        exchange.findViewById(R.id.vReceiveDrop).performClick();
        list.performItemClick(null, 0, 0);
        launcher.settle();
        ((EditText) exchange.findViewById(R.id.eSell)).setText("10");
        launcher.settle();
        Button next = exchange.findViewById(R.id.bNext);
        assertEquals("0.0049875", ((EditText) exchange.findViewById(R.id.eReceive)).getText().toString());
        assertEquals("APPROVE", next.getText().toString());

        next.performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 5 && !next.isEnabled(); i++) launcher.settle(); // sent, then the allowance polled
        assertTrue(launcher.texts().contains("SUCCESS!"));
        assertEquals("NEXT", next.getText().toString());
        assertTrue(next.isEnabled());

        next.performClick();
        launcher.settle();
        ExchangeConfirmActivity confirm = (ExchangeConfirmActivity) launcher.top();
        confirm.findViewById(R.id.bTrade).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("Your token swap was successful.\n\nWould you like to make another trade?"));
        assertEquals(daiBefore.subtract(new BigInteger("10000000000000000000")), dai(eth));
        BigInteger fees = BigInteger.ZERO; // the approval's and the swap's gas
        for (int i = sent; i < eth.getJSONArray("txs").length(); i++) {
            JSONObject tx = eth.getJSONArray("txs").getJSONObject(i);
            fees = fees.add(new BigInteger(tx.getString("gasPrice")).multiply(new BigInteger(tx.getString("gas"))));
        }
        assertEquals(2, eth.getJSONArray("txs").length() - sent);
        assertEquals(etherBefore.add(new BigInteger("4987500000000000")).subtract(fees), ether(eth));
    }

    // a token's row in the list, below the Ethereum header
    static int row(String symbol) throws Exception {
        int i = 0;
        while (!ExchangeActivity.jsonArray.getJSONObject(i).getString("symbol").equals(symbol)) i++;
        return i + 1;
    }

    static BigInteger dai(JSONObject eth) throws Exception {
        return new BigInteger(eth.getJSONObject("tokens").getJSONObject(DAI).getJSONObject("balances").getString(OWNER));
    }

    static BigInteger ether(JSONObject eth) throws Exception {
        return new BigInteger(eth.getJSONObject("balances").getString(OWNER));
    }
}
