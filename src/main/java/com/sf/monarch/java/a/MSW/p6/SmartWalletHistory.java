/*
 * Shows one coin's transfer history for the user's Ethereum wallet, with the coin described by a
 * JSON string passed in the launching intent under "obj". onCreate runs init first because every
 * later step reads the parsed obj, the adapter or the contract and symbol fields. The history
 * lives in the public static jsonArray, which Adapter reads directly. Pool tasks replace that
 * array, once from saved transactions and once from a fresh transfer list filtered to this wallet,
 * and each replacement is followed by a UI-thread update of the views and the adapter. onDestroy
 * shuts the pool down and closes the database.
 */
package com.sf.monarch.java.a.MSW.p6;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Ethplorer;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartWalletHistory extends ActivityX {

    /**
     * Adapter's only data source; each assignment replaces the whole array, and the list picks it
     * up only after notifyDataSetChanged runs on the UI thread.
     */
    public static JSONArray jsonArray;
    private Adapter adapter;

    private ImageView iBack;
    private Button bDeposit, bWithdraw;
    private TextView history;
    private ListView listview;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tHeader, tCrypto, tPrice, tSymbol;
    private View vNavi, vDeposit, vWithdraw;
    private ProgressBar progressBar;

    private Database database;
    /**
     * Runs the allowance checks, the two history loads and the refresh delay; shutdownNow in
     * onDestroy interrupts any task still running.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);


    private JSONObject obj;
    /**
     * Token contract of the displayed coin; an empty value stands for ETH in both the deposit
     * alpha and the filtering in setupTx.
     */
    private String contractS = "";
    /**
     * Symbol passed to the saved-transaction lookup; init rewrites SAI to DAI.
     */
    private String symbolS = "";
    /**
     * Last allowance read from the pool; the string "0" dims the deposit view.
     */
    private String allowance = "0";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_coin);
        portraitMode();
        init();
        setupLayout();
        setupApproval();
        setupSavedTx();
        setupTx();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen returns to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        executorService.shutdownNow();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The static array is reset here, so the list starts empty instead of showing an array left by
     * an earlier instance. If the "obj" extra is missing or unparsable, the exception is only
     * logged and obj stays null, so the later steps that read it fail into their own catch blocks.
     */
    private void init() {
        try {

            database = new Database(this);
            adapter = new Adapter(this);
            jsonArray = new JSONArray();

            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPayCoins", "init obj " + obj.toString(2));
            contractS = obj.getString("contract");
            symbolS = obj.getString("symbol");
            // SAI is looked up under the name DAI for saved transactions, while the header and
            // background in setupLayout still use the original symbol from obj.
            if (symbolS.equalsIgnoreCase("SAI")) symbolS = "DAI";

        } catch (Exception e) {
            Log.e("::_MonarchPayCoins", "init exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        try {

            bDeposit = findViewById(R.id.bDeposit);
            bDeposit.setOnClickListener(onClickListener);
            bWithdraw = findViewById(R.id.bWithdraw);
            bWithdraw.setOnClickListener(onClickListener);
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            listview = findViewById(R.id.listview);
            // A friction below the platform default lets a fling scroll further.
            listview.setFriction(0.0075f);
            listview.setAdapter(adapter);
            // Position i indexes jsonArray, the same array the adapter shows, and the transfer's
            // transactionHash is opened in the block explorer's transaction page through an
            // ACTION_VIEW intent.
            listview.setOnItemClickListener((adapterView, view, i, l) -> {
                try {
                    String hash = jsonArray.getJSONObject(i).getString("transactionHash");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://etherscan.io/tx/" + hash));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("", "::_MonarchPayCoins setupListView exception " + e.toString());
                }
            });

            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    // When Smart.updated is true, the throw sends control to the catch, which only
                    // stops the spinner; otherwise Smart.start() is called and the history is
                    // fetched again.
                    if (Smart.updated) throw new Exception();
                    Smart.start();
                    setupTx();
                    // The spinner is stopped after a fixed 750 ms on a pool thread, not when
                    // setupTx finishes.
                    executorService.submit(() -> {
                        sleep(750);
                        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                    });
                } catch (Exception e) {
                    Log.e("::_MonarchPayCoins", "onRefresh exception " + e.getMessage());
                    runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                }
            });

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            history = findViewById(R.id.history);
            tHeader = findViewById(R.id.tHeader);
            tHeader.setText(obj.getString("symbol") + " Fund");
            tCrypto = findViewById(R.id.tCrypto);
            tCrypto.setText(obj.getString("crypto"));
            tPrice = findViewById(R.id.tPrice);
            tPrice.setText("$" + obj.getString("price"));
            tSymbol = findViewById(R.id.tSymbol);
            tSymbol.setText(obj.getString("symbol"));

            vNavi = findViewById(R.id.vNavi);
            // Symbols other than these four keep the layout's own background.
            if (obj.getString("symbol").equalsIgnoreCase("TUSD")) vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            else if (obj.getString("symbol").equalsIgnoreCase("SAI")) vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
            else if (obj.getString("symbol").equalsIgnoreCase("ETH")) vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
            else if (obj.getString("symbol").equalsIgnoreCase("USDC")) vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);

            vDeposit = findViewById(R.id.vDeposit);
            // The deposit view starts at full alpha for ETH (empty contract) and dimmed for tokens
            // until setupApproval reads a non-zero allowance.
            vDeposit.setAlpha(obj.getString("contract").isEmpty() ? 1f : 0.25f);
            vWithdraw = findViewById(R.id.vWithdraw);

        } catch (Exception e) {
            Log.e("::_MonarchPayCoins", "setupLayout exception " + e.getMessage());
        }
    }

    /**
     * One listener serves the back image and both buttons, dispatched by view id.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.bDeposit:
                try {
                    // Deposit only shows a fixed notice; it never starts a transaction.
                    alert("Alert", "MonarchPay is upgrading it's smart contract system. Consequently, all old contracts" +
                            " & subscription wallets will no longer work. Please withdraw all funds to your Monarch Wallet, from the" +
                            " MonarchPay subscription wallet, and remove your MonarchPay Subscription links from your websites/email/invoices for" +
                            " the time being. Once the upgrade is complete, you'll be able to create a new \"Smart Wallet\", along with new plans so you" +
                            " can continue taking payments in your preferred cryptocurrency. If you have any questions, please contact us at helpdesk.example");
                } catch (Exception e) {
                    Log.e("::_MonarchPayCoins", "onClick deposit exception " + e.toString());
                }
                break;
            case R.id.bWithdraw:
                try {
                    JSONObject json = new JSONObject();
                    json.put("coin", new JSONObject(getIntent().getStringExtra("obj")));
                    json.put("action", "WITHDRAW");
                } catch (Exception e) {
                    Log.e("::_MonarchPayCoins", "onClick withdraw exception " + e.toString());
                }
                break;
        }
    };

    /**
     * ETH returns early, so only tokens check the wallet's allowance for the coin's contract, and
     * a null reply counts as "0". The alpha change is posted with runOnUiThread because this runs
     * on a pool thread.
     */
    private void setupApproval() {
        executorService.submit(() -> {
            try {
                if (obj.getString("contract").isEmpty()) return;
                String data = MonarchPay.allowance(Objects.addressETH(SmartWalletHistory.this), obj.getString("contract"));
                if (data == null) allowance = "0";
                else allowance = data;
                runOnUiThread(() -> {
                    if (allowance.equalsIgnoreCase("0")) vDeposit.setAlpha(0.25f);
                    else vDeposit.setAlpha(1f);
                });
            } catch (Exception e) {
                Log.e("::_MonarchPayCoins", "setupApproval exception " + e.toString());
            }
        });
    }
    
    /**
     * While the allowance reads "0", each pass submits a new task that sleeps one second and calls
     * approvalCheck again. A non-zero reading ends the loop, restores the deposit view, sets the
     * button text to DEPOSIT and hides the progress bar.
     */
    private void approvalCheck() {
        executorService.submit(() -> {
            try {
                String s = MonarchPay.allowance(Objects.addressETH(SmartWalletHistory.this), obj.getString("contract"));
                allowance = s;
                runOnUiThread(() -> {
                    if (s.equalsIgnoreCase("0")) {
                        vDeposit.setAlpha(0.25f);
                        executorService.submit(() -> {
                            sleep(1000);
                            approvalCheck();
                        });
                    } else {
                        vDeposit.setAlpha(1f);
                        bDeposit.setText("DEPOSIT");
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                Log.e("::_MonarchPayCoins", "exception e " + e.getMessage());
            }
        });
    }

    /**
     * Fills the list from saved transactions while the network fetch in setupTx is still running.
     */
    private void setupSavedTx() {
        executorService.submit(() -> {
            try {
                sleep(100);
                jsonArray = Objects.mpTransactions(SmartWalletHistory.this, symbolS);
                Log.e("::_MonarchPayCoins", "setupSavedTx jsonArray " + jsonArray);
                // A null lookup stays in jsonArray, which the adapter reads as zero rows, but the
                // views and adapter are not refreshed.
                if (jsonArray == null) throw new Exception();
                Log.e("::_MonarchPayCoins", "setupSavedTx jsonArray length " + jsonArray.length());
                runOnUiThread(() -> {
                    history.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    listview.setVisibility(jsonArray.length() == 0 ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                Log.e("::_MonarchPayCoins", "setupSavedTx exception " + e.getMessage());
            }
        });
    }

    /**
     * Runs in parallel with setupSavedTx on the pool, and both sleep 100 ms, so nothing orders the
     * two assignments to jsonArray; whichever task finishes last decides what the list shows.
     */
    private void setupTx() {
        executorService.submit(() -> {
            try {
                sleep(100);
                String s = Ethplorer.API.transactions();
                if (s == null) throw new Exception();
                JSONArray array = new JSONObject(s).getJSONArray("transfers");

                JSONArray arrayETH = new JSONArray();
                JSONArray arrayDAI = new JSONArray();
                JSONArray arrayTUSD = new JSONArray();
                JSONArray arrayUSDC = new JSONArray();
                JSONArray arrayAG = new JSONArray();

                // Keeps only transfers whose from or to is the wallet's address and sorts them by
                // contract into four per-coin arrays, plus arrayAG for the coin on this screen.
                // For example, with contractS empty an ETH transfer lands in both arrayETH and
                // arrayAG, and with contractS set to the USDC address a USDC transfer lands in
                // arrayUSDC and arrayAG.
                for (int i = 0 ; i < array.length() ; i++) {
                    JSONObject object = array.getJSONObject(i);
                    String from = object.getString("from");
                    String to = object.getString("to");
                    String contract = object.getString("contract");
                    if (from.equalsIgnoreCase(Objects.addressETH(SmartWalletHistory.this)) || to.equalsIgnoreCase(Objects.addressETH(SmartWalletHistory.this))) {
                        if (contract.equalsIgnoreCase("ETH")) arrayETH.put(object);
                        if (contract.equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")) arrayDAI.put(object);
                        if (contract.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) arrayTUSD.put(object);
                        if (contract.equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48")) arrayUSDC.put(object);
                        // With contractS empty, a non-ETH transfer reaches the else branch, which
                        // matches only a transfer whose contract is also empty.
                        if (contractS.isEmpty() && contract.equalsIgnoreCase("ETH")) arrayAG.put(object);
                        else if (contractS.equalsIgnoreCase(contract)) arrayAG.put(object);
                    }
                }
                // Every fetch rewrites all four per-coin keys, not only the displayed coin's, and
                // each write replaces the previous copy.
                Prefs.set(SmartWalletHistory.this, "mp_array_tx_eth", arrayETH.toString());
                Prefs.set(SmartWalletHistory.this, "mp_array_tx_dai", arrayDAI.toString());
                Prefs.set(SmartWalletHistory.this, "mp_array_tx_tusd", arrayTUSD.toString());
                Prefs.set(SmartWalletHistory.this, "mp_array_tx_usdc", arrayUSDC.toString());

                // Replaces whatever setupSavedTx put in the shared array; the UI refresh after it
                // must run on the main thread.
                jsonArray = arrayAG;
                runOnUiThread(() -> {
                    history.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    listview.setVisibility(jsonArray.length() == 0 ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                });

            } catch (Exception e) {
                Log.e("::_MonarchPayCoins", "setupTx exception " + e.getMessage());
            }
        });
    }

}
