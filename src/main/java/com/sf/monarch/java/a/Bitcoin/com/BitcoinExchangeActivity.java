package com.sf.monarch.java.a.Bitcoin.com;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Database;
import com.util.classes.Https;
import com.util.extensions.ListActivityX;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coin exchange (WalletExchangeActivity's coins button): the exchange's trading pairs with
 * their fees. The pairs stored in the bitcoin_exchange_symbol table show at once; the list is then
 * fetched again, replaces the table and redraws. A tapped pair opens its trading page in the
 * browser.
 */
public class BitcoinExchangeActivity extends ListActivityX {

    private Database database;
    private final Object dbLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitcoin_exchange);
        portraitMode();

        database = new Database(this);
        setupList(R.layout.activity_bitcoin_exchange_adapter);
        setupSymbols();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (dbLock) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * GET /api/2/public/symbol answers an array of {id, baseCurrency, quoteCurrency,
     * quantityIncrement, tickSize, takeLiquidityRate, provideLiquidityRate, feeCurrency}. A failed
     * request keeps the stored pairs.
     */
    private void setupSymbols() {
        JSONArray stored = database.getBitcoinExchangeSymbol();
        show(stored != null ? stored : new JSONArray());

        executorService.submit(() -> {
            try {
                String response = Https.get("https://api.exchange.bitcoin.com/api/2/public/symbol");
                if (response == null) throw new Exception("null response");
                JSONArray symbols = new JSONArray(response);
                final JSONArray fresh;
                synchronized (dbLock) {
                    if (database == null) return;
                    database.dropBitcoinExchangeSymbol();
                    database.insertBitcoinExchangeSymbol(symbols);
                    fresh = database.getBitcoinExchangeSymbol();
                }
                runOnUiThread(() -> {
                    if (fresh != null) show(fresh);
                });
            } catch (Exception e) {
                Log.e("::_BitcoinExchange", "symbols exception " + e.getMessage());
            }
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        });
    }

    @Override
    protected String link(JSONObject pair) throws Exception {
        return "https://exchange.bitcoin.com/exchange/" + pair.getString("baseCurrency") + "-to-" + pair.getString("quoteCurrency");
    }

    /** "BASE / QUOTE" and the taker fee as a percent. */
    @Override
    protected void bindRow(View row, JSONObject pair) {
        TextView tPair = row.findViewById(R.id.tPair);
        TextView tFee = row.findViewById(R.id.tFee);
        try {
            tPair.setText(pair.getString("baseCurrency") + " / " + pair.getString("quoteCurrency"));
            // A rate of 0.001 shows as "Fee 0.1%".
            String fee = new BigDecimal(pair.getString("takeLiquidityRate")).movePointRight(2).stripTrailingZeros().toPlainString();
            tFee.setText("Fee " + fee + "%");
        } catch (Exception e) {
            tPair.setText("");
            tFee.setText("");
        }
    }
}
