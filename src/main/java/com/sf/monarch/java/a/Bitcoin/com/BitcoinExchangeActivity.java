package com.sf.monarch.java.a.Bitcoin.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.x.Database;
import com.util.classes.Https;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coin exchange (WalletExchangeActivity's coins button): the exchange's trading pairs with
 * their fees. The pairs stored in the bitcoin_exchange_symbol table show at once; the list is then
 * fetched again, replaces the table and redraws. A tapped pair opens its trading page in the
 * browser.
 */
public class BitcoinExchangeActivity extends ActivityX {

    public static JSONArray jsonArray = new JSONArray();

    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private Database database;
    private Adapter adapter;

    private ImageView iBack;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView tEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitcoin_exchange);
        portraitMode();

        database = new Database(this);
        setupLayout();
        setupSymbols();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void setupLayout() {
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        progressBar = findViewById(R.id.progressBar);
        tEmpty = findViewById(R.id.tEmpty);

        listView = findViewById(R.id.listView);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                JSONObject pair = jsonArray.getJSONObject(position);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://exchange.bitcoin.com/exchange/" +
                        pair.getString("baseCurrency") + "-to-" + pair.getString("quoteCurrency"))));
            } catch (Exception e) {
                Log.e("::_BitcoinExchange", "onItemClick exception " + e.getMessage());
            }
        });
    }

    /**
     * GET /api/2/public/symbol answers an array of {id, baseCurrency, quoteCurrency,
     * quantityIncrement, tickSize, takeLiquidityRate, provideLiquidityRate, feeCurrency}. A failed
     * request keeps the stored pairs.
     */
    private void setupSymbols() {
        JSONArray stored = database.getBitcoinExchangeSymbol();
        if (stored != null) jsonArray = stored;
        draw();

        executorService.submit(() -> {
            try {
                String response = Https.get("https://api.exchange.bitcoin.com/api/2/public/symbol");
                if (response == null) throw new Exception("null response");
                JSONArray symbols = new JSONArray(response);
                if (database == null) return;
                database.dropBitcoinExchangeSymbol();
                database.insertBitcoinExchangeSymbol(symbols);
                JSONArray fresh = database.getBitcoinExchangeSymbol();
                runOnUiThread(() -> {
                    if (fresh != null) jsonArray = fresh;
                    draw();
                });
            } catch (Exception e) {
                Log.e("::_BitcoinExchange", "symbols exception " + e.getMessage());
            }
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        });
    }

    private void draw() {
        adapter.notifyDataSetChanged();
        tEmpty.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
        }
    };

    /**
     * One row a pair of the static jsonArray: "BASE / QUOTE" and the taker fee as a percent.
     */
    static class Adapter extends ArrayAdapter<JSONObject> {

        Adapter(Activity activity) {
            super(activity, 0);
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            try {
                return jsonArray.getJSONObject(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_bitcoin_exchange_adapter, parent, false);
            }
            TextView tPair = convertView.findViewById(R.id.tPair);
            TextView tFee = convertView.findViewById(R.id.tFee);
            try {
                JSONObject pair = getItem(position);
                tPair.setText(pair.getString("baseCurrency") + " / " + pair.getString("quoteCurrency"));
                // A rate of 0.001 shows as "Fee 0.1%".
                String fee = new BigDecimal(pair.getString("takeLiquidityRate")).movePointRight(2).stripTrailingZeros().toPlainString();
                tFee.setText("Fee " + fee + "%");
            } catch (Exception e) {
                tPair.setText("");
                tFee.setText("");
            }
            return convertView;
        }
    }
}
