/*
 * Shows one coin's interest account: the header, balance, rate and a pull-to-refresh list of
 * transactions, plus deposit, withdraw and hide-currency actions. onCreate runs setup in a fixed
 * order: it resets the shared array, reads intent extras and a price, fills the views, attaches
 * the Adapter, loads the per-symbol cached list, then possibly starts a fetch. The fetch runnable
 * runs on a private executor and reshapes server records into uniform objects. It caches them in
 * preferences and swaps the static jsonArray on the UI thread before notifying the Adapter, which
 * reads that field directly.
 */
package com.sf.monarch.java.a.Celsius.P5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Celsius.P6.CelsiusAmountActivity;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelsiusCoinActivity extends ActivityX {

    // Activities
    public static Activity activity;

    // Intent arguments
    private String argName;
    private String argSymbol;
    private String argCrypto;
    private String argUSD;
    private String argRate;
    private String argDecimal;
    private String argContract;

    // Objects
    private TextView tHeader;
    private ImageView iBack;

    private TextView tPrice;
    private TextView tCrypto;
    private TextView tSymbol;
    private Button bDeposit;

    private TextView tRate;
    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Button bWithdrawal;

    private View vNavi;
    private View vRemove;

    // Helpers
    public static JSONArray jsonArray;
    private Adapter adapter;
    private Database database;
    private Internet internet;

    // Threads
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * Fetches this coin's transactions off the UI thread. Every path either replaces the list or
     * stops the refresh spinner, so the spinner is never left running.
     */
    Runnable runnable = () -> {
        try {

            // The endpoint base has the symbol appended directly, e.g. "BTC", and the request
            // carries the session from Objects.session.
            String json = Https.get(Celsius.celsiusTransactions + argSymbol, Objects.session(this));

            // Verify json
            if (json == null) {
                // A null reply is thrown as a failure so that it reaches the catch, which logs it
                // and stops the spinner.
                throw new Exception();
            }

            // Object
            JSONObject jsonObject = new JSONObject(json);

            // A server-side error shows an alert and stops the spinner. The cached list and the
            // displayed list are left untouched.
            if (jsonObject.has("error")) {

                // Alert
                alert("Server Error", jsonObject.getString("error"));

                runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));

                return;
            }

            // Array Objects
            boolean record = jsonObject.getJSONObject("transactions").has("record");
            boolean records = jsonObject.getJSONObject("transactions").has("records");

            // json to JSONArray
            JSONArray jsonArray = new JSONArray();

            if (record) {

                JSONArray rArrThis = jsonObject.getJSONObject("transactions").getJSONArray("record");

                for (int i = 0; i < rArrThis.length(); i++) {

                    JSONObject newElement = new JSONObject();
                    // Each record is cut down to six string fields. If amount, amount_usd, coin or
                    // nature is missing, getString throws and the whole refresh is abandoned.
                    newElement.put("amount", rArrThis.getJSONObject(i).getString("amount"));
                    newElement.put("amount_usd", rArrThis.getJSONObject(i).getString("amount_usd"));
                    newElement.put("coin", rArrThis.getJSONObject(i).getString("coin"));
                    newElement.put("nature", rArrThis.getJSONObject(i).getString("nature"));

                    if (rArrThis.getJSONObject(i).has("time")) {
                        // The time is converted by Dates.xlm before display. Records without a
                        // time get "".
                        newElement.put("time", Dates.xlm(rArrThis.getJSONObject(i).getString("time")));
                    } else {
                        newElement.put("time", "");
                    }

                    // The transaction id comes from "txid", else from "tx_id", else it is empty.
                    // The item click builds its explorer link from this field.
                    if (rArrThis.getJSONObject(i).has("txid")) {
                        newElement.put("txid", rArrThis.getJSONObject(i).getString("txid"));
                    } else if (rArrThis.getJSONObject(i).has("tx_id")) {
                        newElement.put("txid", rArrThis.getJSONObject(i).getString("tx_id"));
                    } else {
                        newElement.put("txid", "");
                    }

                    jsonArray.put(newElement);
                }

            } else if (records) {

                // Same mapping as the "record" branch, so any field change must be made in both
                // loops.
                JSONArray rArrThis = jsonObject.getJSONObject("transactions").getJSONArray("records");

                for (int i = 0; i < rArrThis.length(); i++) {

                    JSONObject newElement = new JSONObject();
                    newElement.put("amount", rArrThis.getJSONObject(i).getString("amount"));
                    newElement.put("amount_usd", rArrThis.getJSONObject(i).getString("amount_usd"));
                    newElement.put("coin", rArrThis.getJSONObject(i).getString("coin"));
                    newElement.put("nature", rArrThis.getJSONObject(i).getString("nature"));

                    if (rArrThis.getJSONObject(i).has("time")) {
                        newElement.put("time", Dates.xlm(rArrThis.getJSONObject(i).getString("time")));
                    } else {
                        newElement.put("time", "");
                    }

                    if (rArrThis.getJSONObject(i).has("txid")) {
                        newElement.put("txid", rArrThis.getJSONObject(i).getString("txid"));
                    } else if (rArrThis.getJSONObject(i).has("tx_id")) {
                        newElement.put("txid", rArrThis.getJSONObject(i).getString("tx_id"));
                    } else {
                        newElement.put("txid", "");
                    }

                    jsonArray.put(newElement);
                }
            }

            // Save data into SharedPreferences
            JSONArray rows = record || records ? jsonArray : CelsiusCoinActivity.jsonArray;
            // The key is per symbol, e.g. "celsius_transactions_BTC", and setupTx reads it back
            // the next time this screen opens.
            Prefs.set(this, "celsius_transactions_" + argSymbol, rows.toString());

            runOnUiThread(() -> {

                // Assigned on the UI thread right before the notify, so the Adapter's reads during
                // layout never mix the old count with the new array.
                CelsiusCoinActivity.jsonArray = rows;
                // Notify list
                adapter.notifyDataSetChanged();

                // Stopped only if it is showing. The initial fetch from setupTask runs without a
                // spinner.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            });

        } catch (Exception e) {

            Log.e("::_CelsiusCoin", "runnable exception " + e.toString());

            runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
        }
    };

    // Listeners
    public interface listener {
        void onActivityWithdraw();
        void onExit();
    }

    public listener listener = new listener() {

        @Override
        public void onActivityWithdraw() {

            // Runs on the executor so the one-second sleep doesn't block the UI. After it, the
            // fetch is queued again and the wallets screen is asked to refresh.
            executorService.submit(() -> {

                sleep(1000);
                executorService.submit(runnable);

                // Update CelsiusWalletsActivity
                runOnUiThread(() -> ((CelsiusWalletsActivity) CelsiusWalletsActivity.activity).listener.onAdapterChanged());
            });
        }

        @Override
        public void onExit() {

            // Closes this screen first, then passes the exit on to the wallets screen.
            finish();

            ((CelsiusWalletsActivity) CelsiusWalletsActivity.activity).listener.onExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celsius_coin);

        portraitMode();

        // The order matters. init must precede setupArgs (database) and setupTask (internet).
        // setupArgs must precede setupLayout (symbolS, argUSD). setupListView must precede
        // setupTask because the runnable touches adapter and swipeRefreshLayout. setupTx must come
        // after init, which empties jsonArray.
        init();
        setupArgs();
        setupLayout();
        setupListView();
        setupTx();
        setupTask();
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
        // Keeps the soft keyboard hidden whenever the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each resource is nulled after release, so running this cleanup a second time skips it.
        if (database != null) {
            database.close();
            database = null;
        }

        if (internet != null) {
            internet.unregister(this, internet);
            internet = null;
        }

        // shutdown still runs tasks already queued but rejects new ones. A fetch in progress may
        // therefore still post to the UI thread after destruction.
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        try {

            activity = this;

            database = new Database(this);
            // Cleared on every creation so another coin's rows are never shown. setupTx then fills
            // it from this symbol's cache.
            jsonArray = new JSONArray();

            internet = new Internet(this);
            internet.register(this, internet);
        } catch (Exception e) {

            Log.e("::_CelsiusCoin", "init exception " + e.toString());
        }
    }

    /**
     * symbolS is the symbol used for display, price and wallet lookups. It equals argSymbol except
     * for the two contract addresses matched in setupArgs.
     */
    private String symbolS;
    /**
     * Price string from the database, used as the multiplier for the deposit USD value.
     */
    private String coinValueS;

    private void setupArgs() {
        try {

            argName = getIntent().getStringExtra("argName");
            argSymbol = getIntent().getStringExtra("argSymbol");
            argCrypto = getIntent().getStringExtra("argCrypto");
            argUSD = getIntent().getStringExtra("argUSD");
            argRate = getIntent().getStringExtra("argRate");
            argDecimal = getIntent().getStringExtra("argDecimal");
            argContract = getIntent().getStringExtra("argContract");

            // Two specific contracts get fixed symbols that override argSymbol, and all other
            // coins keep argSymbol. A missing argContract extra throws here, and the catch leaves
            // symbolS and coinValueS null.
            if (argContract.equalsIgnoreCase("0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359")) {

                symbolS = "SAI";
            } else if (argContract.equalsIgnoreCase("0x6b175474e89094c44da98b954eedeac495271d0f")) {

                symbolS = "DAI";
            } else {

                symbolS = argSymbol;
            }

            // The price is looked up by symbolS, not argSymbol.
            String cmcPrice = database.getCMCPrice(symbolS);

            if (cmcPrice == null) {
                // A missing price becomes a tiny positive number so the BigDecimal in the deposit
                // click still parses. A balance of 2 then values at 0.00000000000000002 USD.
                cmcPrice = "0.00000000000000001";
            }

            coinValueS = cmcPrice;
        } catch (Exception e) {

            Log.e("::_CelsiusCoin", "init setupArgs exception " + e.toString());
        }
    }

    private void setupLayout() {

        bDeposit = findViewById(R.id.bDeposit);
        bDeposit.setOnClickListener(onClickListener);

        bWithdrawal = findViewById(R.id.bWithdrawal);
        bWithdrawal.setOnClickListener(onClickListener);

        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        tHeader = findViewById(R.id.tHeader);
        // The header uses symbolS, e.g. "BTC INTEREST ACT".
        tHeader.setText(symbolS + " INTEREST ACT");

        tPrice = findViewById(R.id.tPrice);
        // argUSD must parse as a double because setupLayout has no catch. "1234.5" displays as
        // "$1,234.50".
        tPrice.setText("$" + String.format("%,.2f", Double.valueOf(argUSD)));

        tCrypto = findViewById(R.id.tCrypto);
        tCrypto.setText(Strings.cryptoDefault(argCrypto, argDecimal));

        tSymbol = findViewById(R.id.tSymbol);
        tSymbol.setText(symbolS);

        tRate = findViewById(R.id.tRate);

        // An empty rate shows only "%".
        if (!argRate.isEmpty()) {
            tRate.setText(argRate + "%");
        } else {
            tRate.setText("%");
        }

        vNavi = findViewById(R.id.vNavi);

        // The color strip is picked by argSymbol, case-insensitively. Any symbol not listed falls
        // through to the generic token drawable.
        if (argSymbol.equalsIgnoreCase("BTC")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);
        } else if (argSymbol.equalsIgnoreCase("BCH")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);
        } else if (argSymbol.equalsIgnoreCase("ETH")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
        } else if (argSymbol.equalsIgnoreCase("LTC")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);
        } else if (argSymbol.equalsIgnoreCase("GUSD")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_gusd_nonround);
        } else if (argSymbol.equalsIgnoreCase("PAX")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_pax_nonround);
        } else if (argSymbol.equalsIgnoreCase("XRP")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);
        } else if (argSymbol.equalsIgnoreCase("XLM")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);
        } else if (argSymbol.equalsIgnoreCase("OMG")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_omg_nonround);
        } else if (argSymbol.equalsIgnoreCase("TUSD")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
        } else if (argSymbol.equalsIgnoreCase("USDC")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);
        } else if (argSymbol.equalsIgnoreCase("DAI")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
        } else if (argSymbol.equalsIgnoreCase("MCDAI")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_mcdai_nonround);
        } else if (argSymbol.equalsIgnoreCase("CEL")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);
        } else if (argSymbol.equalsIgnoreCase("ZRX")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_zrx_nonround);
        } else if (argSymbol.equalsIgnoreCase("ORBS")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_orbs_nonround);
        } else if (argSymbol.equalsIgnoreCase("USDT")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_usdt_nonround);
        } else if (argSymbol.equalsIgnoreCase("TGBP")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tgbp_nonround);
        } else if (argSymbol.equalsIgnoreCase("THKD")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_thkd_nonround);
        } else if (argSymbol.equalsIgnoreCase("TCAD")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tcad_nonround);
        } else if (argSymbol.equalsIgnoreCase("TAUD")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_taud_nonround);
        } else if (argSymbol.equalsIgnoreCase("BAT")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bat_nonround);
        } else {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_erc20_nonround);
        }

        vRemove = findViewById(R.id.vRemove);
        vRemove.setOnClickListener(onClickListener);

    }

    private void setupListView() {
        listView = findViewById(R.id.listView);
        // Scroll Friction
        listView.setFriction(0.0075F);

        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        // Indexes the same static array the Adapter displays, so list positions line up with JSON
        // elements.
        listView.setOnItemClickListener((parent, view, position, id)-> {
            try {

                // txid is read before the interest check, so a missing key throws and is logged
                // even for interest rows.
                String txid = jsonArray.getJSONObject(position).getString("txid");

                // Interest entries have no transaction to show
                if (jsonArray.getJSONObject(position).getString("nature").equalsIgnoreCase("interest")) {
                    return;
                }

                // Open the transaction in a block explorer
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The explorer is chosen by argSymbol. Symbols not listed, including tokens, use
                // the Ethereum explorer.
                if (argSymbol.equalsIgnoreCase("BTC")) {

                    intent.setData(Uri.parse("https://www.blockchain.com/btc/tx/" + txid));

                } else if (argSymbol.equalsIgnoreCase("BCH")) {

                    intent.setData(Uri.parse("https://explorer.alrozo.com/bch/tx/" + txid));

                } else if (argSymbol.equalsIgnoreCase("ETH")) {

                    intent.setData(Uri.parse("https://etherscan.io/tx/" + txid));

                } else if (argSymbol.equalsIgnoreCase("LTC")) {

                    intent.setData(Uri.parse("https://live.blockcypher.com/ltc/tx/" + txid));

                } else if (argSymbol.equalsIgnoreCase("XRP")) {

                    intent.setData(Uri.parse("https://bithomp.com/explorer/" + txid));

                } else if (argSymbol.equalsIgnoreCase("XLM")) {

                    intent.setData(Uri.parse("https://stellarchain.io/tx/" + txid));

                } else {

                    // Ethereum
                    intent.setData(Uri.parse("https://etherscan.io/tx/" + txid));
                }

                // If no app handles ACTION_VIEW, startActivity throws ActivityNotFoundException,
                // which is caught and logged.
                startActivity(intent);
            } catch (Exception e) {

                Log.e("::_CelsiusCoin", "onItemClick exception " + e.toString());
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh queues a fetch only when connected, and otherwise stops the spinner at
        // once. Unlike setupTask, it ignores CelsiusCoin.updated.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (internet.isConnected()) {
                try {

                    // submit throws RejectedExecutionException once the executor has been shut
                    // down.
                    executorService.submit(runnable);

                } catch (Exception e) {

                    // Feedback
                    runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                    });
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupTx() {
        try {

            // A valid cache replaces the empty array from init. A malformed cache is logged and
            // leaves the list empty until a fetch succeeds.
            if (Prefs.get(this, "celsius_transactions_" + argSymbol) != null) {
                jsonArray = new JSONArray(Prefs.get(this, "celsius_transactions_" + argSymbol));
            }
        } catch (Exception e) {

            Log.e("::_CelsiusCoin", "setupTx exception " + e.toString());
        }
    }

    private void setupTask() {
        if (internet.isConnected()) {
            // The first fetch is skipped while CelsiusCoin.updated is true, and in the shown code
            // only CelsiusCoin.start sets that flag.
            if (!CelsiusCoin.updated) {
                executorService.submit(runnable);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bDeposit:
                    disableClick(bDeposit);
                    String walletCrypto;
                    // An empty argContract looks up the wallet balance by symbolS, otherwise by
                    // contract address.
                    if (argContract.isEmpty()) {
                        walletCrypto = database.getWalletCrypto(symbolS);
                    } else {
                        walletCrypto = database.getWalletCryptoERC20(argContract);
                    }
                    // Exact decimal multiplication of balance by price. "2" × "1500.5" gives
                    // "3001.0", and toPlainString keeps exponent notation out of the result.
                    String walletUSD = new BigDecimal(walletCrypto).multiply(new BigDecimal(coinValueS)).toPlainString();

                    // Deposit passes the wallet balance computed above, while withdrawal below
                    // forwards the account figures this screen received.
                    Intent intent = new Intent(CelsiusCoinActivity.activity, CelsiusAmountActivity.class);
                    intent.putExtra("argSymbol", argSymbol);
                    intent.putExtra("argName", argName);
                    intent.putExtra("argCrypto", walletCrypto);
                    intent.putExtra("argUSD", Strings.formatEnglish(walletUSD));
                    intent.putExtra("argRate", argRate);
                    intent.putExtra("argDecimal", argDecimal);
                    intent.putExtra("argContract", argContract);
                    intent.putExtra("argPayment", "DEPOSIT");
                    startActivity(intent);
                    break;

                case R.id.bWithdrawal:
                    disableClick(bWithdrawal);

                    // argCrypto and argUSD are forwarded unchanged from this screen's own intent.
                    Intent intentWD = new Intent(CelsiusCoinActivity.activity, CelsiusAmountActivity.class);
                    intentWD.putExtra("argSymbol", argSymbol);
                    intentWD.putExtra("argName", argName);
                    intentWD.putExtra("argCrypto", argCrypto);
                    intentWD.putExtra("argUSD", argUSD);
                    intentWD.putExtra("argRate", argRate);
                    intentWD.putExtra("argDecimal", argDecimal);
                    intentWD.putExtra("argContract", argContract);
                    intentWD.putExtra("argPayment", "WITHDRAWAL");
                    startActivity(intentWD);
                    break;

                case R.id.iBack:

                    // Only finishes this screen, with no exit callback to the wallets screen.
                    finish();
                    break;

                case R.id.vRemove:

                    AlertDialog.Builder builder = alertBuilder();
                    builder.setCancelable(false);
                    builder.setTitle("Hide Currency?");
                    builder.setMessage("By clicking yes you will remove this currency, continue?");
                    // On "Yes", the saved wallet list is filtered, saved back, and the wallets
                    // screen is refreshed before this screen closes. Any failure, including an
                    // absent or malformed list, is logged and the screen stays open.
                    builder.setPositiveButton("Yes", (dialog, which) -> {

                        try {
                            String wallets = Prefs.get(CelsiusCoinActivity.this, "celsius_wallets");
                            JSONArray jsonArray = new JSONArray(wallets);
                            JSONArray newArray = new JSONArray();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Matching uses symbolS, case-insensitively, so every entry with
                                // that coin is dropped.
                                if (jsonObject.getString("coin").equalsIgnoreCase(symbolS)) {
                                    continue;
                                } else {
                                    newArray.put(jsonObject);
                                }
                            }
                            Prefs.set(CelsiusCoinActivity.this, "celsius_wallets", newArray.toString());

                            // Update CelsiusWalletsActivity
                            ((CelsiusWalletsActivity) CelsiusWalletsActivity.activity).listener.onAdapterChanged();
                            finish();
                        } catch (Exception e) {

                            Log.e("::_CelsiusCoin", "vRemove exception " + e.toString());
                        }
                    });
                    // A null listener just dismisses the dialog.
                    builder.setNegativeButton("No", null);

                    // Show dialog
                    Dialog dialog = builder.show();
                    // The width is set on the shown dialog's window to 90% of screenWidth(), e.g.
                    // 1080 → 972 px, with height wrapping its content.
                    dialog.getWindow().setLayout((int) (screenWidth() * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);

                    break;

            }
        }
    };
}
