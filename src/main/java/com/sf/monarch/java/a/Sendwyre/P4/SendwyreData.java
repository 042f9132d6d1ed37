/*
 * Shows one coin's balance, dollar value and transfer history, with buttons that start a buy or a
 * sell. onCreate parses the coin JSON, fills the header, attaches the list adapter, shows cached
 * transactions and then asks for fresh ones. onResume recomputes the dollar value from the local
 * database price. Network and database work run on a pool of four threads and post results back
 * through runOnUiThread. The static jsonArray is the list's data source shared with Adapter, and
 * it is assigned only on the UI thread. Fresh transfers are requested only for BTC and ETH,
 * limited by WyreData's flags.
 */
package com.sf.monarch.java.a.Sendwyre.P4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendwyreData extends ActivityX {

    private String argOption;
    private String argPayment;
    private String argValue;
    private String argPrice;
    private String argAvailable;
    private String argToken;
    private String argContract;
    private String argHex;
    private String argCrypto;
    private String argSymbol;
    private String argName;
    private String argDecimals;

    public static Activity activity;

    /**
     * Adapter reads its count and rows from here. Because it is static, it outlives this activity:
     * a new instance shows the previous rows until setupSavedTx or getTransactions assigns a new
     * array.
     */
    public static JSONArray jsonArray = new JSONArray();
    /**
     * Used by getTransactions and updatePrice. onDestroy shuts it down, so running tasks finish
     * but no new ones are accepted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Written from a pool thread in updatePrice.
     */
    private String coinValueS = "0.0";
    /**
     * Starts empty. If init fails to parse, every getString on it throws, so the header is left
     * partly unset and no transactions are loaded.
     */
    private JSONObject object = new JSONObject();
    private Database database;

    private Button bBuy, bSell;
    private ImageView iBack;
    private TextView tTitle, tCrypto, tSymbol, tPrice;
    private View vNavi;

    public static ListView listView;
    private Adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendwyre_data);
        portraitMode();

        // Order matters. init supplies object and database, setupListView creates the adapter that
        // setupSavedTx notifies, and setupTx may replace the cached rows afterwards.
        init();
        setupLayout();
        setupListView();
        setupSavedTx();
        setupTx();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs on every resume, including the first, so returning to this screen recomputes the
        // header value.
        updatePrice();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        executorService.shutdown();

        // Both static references are cleared only if no newer instance has taken them over.
        if (activity == this) {
            activity = null;
            listView = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void init() {
        try {
            activity = this;
            database = new Database(this);
            object = new JSONObject(Sendwyre.coin(this));
        }
        catch (Exception e) {}
    }

    private void setupLayout() {
        try {
            bBuy = findViewById(R.id.bBuy);
            bBuy.setOnClickListener(onClickListener);

            bSell = findViewById(R.id.bSell);
            bSell.setOnClickListener(onClickListener);

            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            tTitle = findViewById(R.id.tTitle);

            tPrice = findViewById(R.id.tPrice);
            // This shows the coin's own price only until updatePrice replaces it with the database
            // price times the held amount.
            tPrice.setText("$" + Strings.formatDefault(object.getString("price")));

            tCrypto = findViewById(R.id.tCrypto);
            tCrypto.setText(Strings.cryptoDefault(object.getString("crypto"), object.getString("decimals")));

            tSymbol = findViewById(R.id.tSymbol);
            tSymbol.setText(object.getString("symbol"));

            vNavi = findViewById(R.id.vNavi);

            // Both gradient values must be strings Color.parseColor accepts, such as #RRGGBB.
            // Otherwise it throws and the navigation bar keeps its layout background.
            int colorStart = Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("start"));
            int colorEnd = Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("end"));

            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int [] {colorStart, colorEnd});
            gradient.setCornerRadius(0.0f);

            vNavi.setBackground(gradient);
        }
        catch (Exception e) {}
    }

    private void setupListView() {
        try {
            adapter = new Adapter(SendwyreData.this);

            listView = findViewById(R.id.listView);
            // Half the platform's default scroll friction of 0.015, so flings travel further.
            listView.setFriction(0.0075f);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(((parent, view, position, id) -> {
                try {
                    // position indexes jsonArray directly, matching the adapter's rows. A JSON
                    // null comes back from getString as the text "null", and then no explorer is
                    // opened.
                    String txId = jsonArray.getJSONObject(position).getString("blockchainTxId");

                    if (txId != null && !txId.equalsIgnoreCase("null")) {
                        // open the transaction in a block explorer
                        String symbol = object.getString("symbol");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Only the BTC and ETH symbols get an explorer URL.
                        if (symbol.equalsIgnoreCase("BTC")) {
                            intent.setData(Uri.parse("https://www.blockchain.com/btc/tx/" + txId));
                        }
                        if (symbol.equalsIgnoreCase("ETH")) {
                            intent.setData(Uri.parse("https://etherscan.io/tx/" + txId));
                        }
                        startActivity(intent);
                    }
                }
                catch (Exception e) {}
            }));

            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh reuses setupTx, so the same cooldown applies. When the refresh is
            // refused, the catch stops the spinner at once.
            swipeRefreshLayout.setOnRefreshListener(()-> setupTx());
        }
        catch (Exception e) {}
    }

    private void setupSavedTx() {
        try {
            // A null result leaves the current static rows in place.
            JSONArray jsonArray = Objects.sendwyreTxs(this, object.getString("symbol"));

            if (jsonArray != null) {
                SendwyreData.jsonArray = jsonArray;
                adapter.notifyDataSetChanged();
            }

        }
        catch (Exception e) {}
    }

    private void setupTx() {
        try {
            // a recent update blocks reloading until WyreData resets its flag
            if (object.getString("symbol").equalsIgnoreCase("BTC")) {
                if (WyreData.isUpdatedBTC) {
                    throw new Exception();
                }
                // The flag is set before the request is submitted, so a second refresh within 15
                // seconds is refused even while this request is still running.
                WyreData.startBTC();
                getTransactions();
            }
            else if (object.getString("symbol").equalsIgnoreCase("ETH")) {
                if (WyreData.isUpdatedETH) {
                    throw new Exception();
                }
                WyreData.startETH();
                getTransactions();
            }
        }
        catch (Exception e) {
            runOnUiThread(() -> {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void getTransactions() {

        executorService.submit(() -> {

            // Runs on a pool thread. A null or malformed response makes parsing throw into the
            // catch, which ends the refresh without touching the list.
            String response = Https.get(Sendwyre.transfersURL, Objects.session(this));

            try {
                JSONArray rawArray = new JSONObject(response).getJSONArray("data");
                JSONArray refinedArray = new JSONArray();

                // keep only the transfers that involve this coin
                for (int i = 0; i < rawArray.length(); i++) {

                    JSONObject jsonObject = rawArray.getJSONObject(i);

                    String sourceCurrency = jsonObject.getString("sourceCurrency");
                    String destCurrency = jsonObject.getString("destCurrency");

                    // createdAt is replaced with the Dates.dgb result before storing, so the cache
                    // and Adapter both show that form rather than the server's text.
                    String dateLocalTimeZone = Dates.dgb(jsonObject.getString("createdAt"));
                    jsonObject.put("createdAt", dateLocalTimeZone);

                    // Example: a BTC-to-USD transfer is kept on the BTC screen by its source, and
                    // a USD-to-ETH transfer is kept on the ETH screen by its destination. A
                    // transfer into any other non-USD currency is matched by destination only.
                    if (destCurrency.equalsIgnoreCase("USD")) {
                        if (object.getString("symbol").equalsIgnoreCase(sourceCurrency)) {
                            refinedArray.put(jsonObject);
                        }
                    }
                    else {
                        if (object.getString("symbol").equalsIgnoreCase(destCurrency)) {
                            refinedArray.put(jsonObject);
                        }
                    }

                }

                // Saved under the symbol-specific key, for example sendwyre_txs_BTC, before the
                // list is swapped.
                Prefs.set(this, "sendwyre_txs_" + object.getString("symbol"), refinedArray.toString());

                // The whole array is swapped and the adapter notified on the UI thread, in one
                // step, so a layout pass never sees the new rows unannounced.
                runOnUiThread(() -> { jsonArray = refinedArray; adapter.notifyDataSetChanged(); });

                // jump to the catch block to stop the refresh indicator
                throw new Exception();
            }
            catch (Exception e) {
                runOnUiThread(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

        });
    }

    private void updatePrice() {

        executorService.submit(() -> {

            try {

                // A null or non-numeric result makes BigDecimal throw, which leaves the previous
                // header text. Example: price 30000 and crypto 0.5 give 15000.0 before
                // Strings.formatDefault is applied.
                coinValueS = database.getCMCPrice(object.getString("symbol"));

                BigDecimal truePrice = new BigDecimal(coinValueS);
                BigDecimal trueQuantity = new BigDecimal(object.getString("crypto"));
                BigDecimal trueCombined = truePrice.multiply(trueQuantity);
                String trueValueS = trueCombined.toPlainString();
                trueValueS = Strings.formatDefault(trueValueS);

                // The lambda needs an effectively final copy, because trueValueS is reassigned
                // above.
                String finalTrueValueS = trueValueS;
                runOnUiThread(() -> tPrice.setText("$" + finalTrueValueS));

            }
            catch (Exception e) {}

        });

    }

    /**
     * Buy and sell differ only in the option value. Both set payment to sendwyre and pass the
     * whole coin object on, and the keys stay on object for later clicks.
     */
    View.OnClickListener onClickListener = view -> {
        try {
            switch (view.getId()) {

                case R.id.bBuy:
                    object.put("option", "buy");
                    object.put("payment", "sendwyre");

                    Intent buyIntent = new Intent(SendwyreData.this, SendwyreActivity.class);
                    buyIntent.putExtra("jsonObject", object.toString());
                    startActivity(buyIntent);
                    break;

                case R.id.bSell:
                    object.put("option", "sell");
                    object.put("payment", "sendwyre");

                    Intent sellIntent = new Intent(SendwyreData.this, SendwyreActivity.class);
                    sellIntent.putExtra("jsonObject", object.toString());
                    startActivity(sellIntent);
                    break;

                case R.id.iBack:
                    finish();
                    break;
            }
        }
        catch (Exception e) {}
    };

    public interface Listener {
        void onClassEnd();
        void onExitToLogin();
    }

    public SendwyreData.Listener listener = new SendwyreData.Listener() {

        @Override
        public void onClassEnd() {
            finish();
        }

        @Override
        public void onExitToLogin() {
            // Sends the logout to the wallet coin fragment if MainActivityJ hosts one, otherwise
            // to the SendwyreCoins instance, then finishes.
            Fragment instance = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletCoinFragment");
            if (instance != null) {
                ((WalletCoinFragment) instance).listener.onExitToLogin();
                finish();
            }
            else {
                ((SendwyreCoins) SendwyreCoins.activity).listener.onExitToLogin();
                finish();
            }
        }
    };
}
