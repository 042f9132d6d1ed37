/*
 * A form for recording a buy or sell transaction for one market symbol. It has a searchable list
 * of market rows, quantity, price and fee fields that show a running value, and a save action.
 * onCreate registers the fragment's tag. onCreateView then runs init, which reads the arguments
 * and the market rows, before setupLayout, which binds the views and needs objTx and the adapter
 * to exist. The static jsonArray is the list the user picks from: search and pull-to-refresh
 * replace it, and item clicks index into it. Saving writes a transaction row, rebuilds the holding
 * summary from every transaction for that symbol, refreshes the portfolio screens and goes back.
 */
package com.sf.monarch.java.b.PortfolioAdd;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.b.PortfolioDetails.PortfolioDetails;
import com.sf.monarch.java.b.PortfolioFragmentJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.util.classes.Anim;
import com.util.classes.Internet;
import com.util.classes.Numbers;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every piece of UI work here runs on the main thread except the network refresh and the short
 * delays before a view is hidden, which run on executorService.
 */
public class PortfolioAddFragment extends FragmentX {
    private Adapter adapter;
    private Database database;
    private Internet internet;

    private Button bBuy;
    private Button bSave;
    private Button bSell;
    private EditText eFee;
    private EditText eQuantity;
    private EditText ePrice;
    private EditText eSearch;
    private ImageView iExit;
    /**
     * The full market list from database.market(). Filtering always starts from it, so a cleared
     * search can restore every row.
     */
    private JSONArray stableJSON;
    /**
     * The list currently shown, which may be filtered. Item clicks read position i from it, and
     * refresh and search replace it before calling notifyDataSetChanged. Because it is public
     * static, every instance and other classes share one value.
     */
    public static JSONArray jsonArray;
    private ListView listView;
    private TextView tPrice;
    private TextView tSymbol;
    private TextView tValue;
    private View vBlocker;
    private View vHeader;
    private View vSearch;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by bBuy and bSell. It decides the stored trade ("BUY" or "SELL") and whether the
     * insufficient-quantity check runs on save.
     */
    private boolean isBuySelected = true;
    /**
     * When true, the sell check leaves out the transaction whose id matches objTx, so the quantity
     * being edited is not counted against itself.
     */
    private boolean isUpdate = false;
    /**
     * When this argument has a symbol, save uses it, upper-cased, in preference to the search
     * text.
     */
    private JSONObject obj = new JSONObject();
    /**
     * The transaction being edited. It stays an empty object for a new entry, and its length
     * decides prefilling and the update path on save.
     */
    private JSONObject objTx = new JSONObject();
    /**
     * Opened from the details screen: the search row and list stay hidden, the form shows at once,
     * and the header touch does not switch back to the list.
     */
    private boolean isDetails = false;

    /**
     * One handler per field, so a keystroke cancels only that field's pending recalculation.
     */
    private Handler handlerQuantity = new Handler();
    private Handler handlerPrice = new Handler();

    /**
     * Used for the market download and the 300 ms waits before a faded-out view is set to GONE. It
     * is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add the fragment to the manager
        if (!MainActivityJ.managerTabB.contains("PortfolioAddFragment")) MainActivityJ.managerTabB.add("PortfolioAddFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_portfolio_add, container, false);

        // This order is required: setupLayout reads objTx, isDetails and adapter, which init sets.
        init();
        setupInternet();
        setupLayout(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both fields are set to null after release, so onHiddenChanged and onDestroy do not
        // unregister the same Internet instance twice.
        if (database != null) {
            database.close();
            database = null;
        }

        if (internet != null) {
            internet.unregister(getActivity(), internet);
            internet = null;
        }

        // shutdown() still runs tasks already submitted but refuses new ones, so a delayed
        // visibility task may finish after destruction.
        executorService.shutdown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // While hidden, the window stops resizing for the keyboard and the connectivity receiver
        // is released. Showing the fragment restores pan mode and registers a fresh Internet
        // instance.
        if (hidden) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (internet != null) {
                internet.unregister(getActivity(), internet);
                internet = null;
            }
        }

        else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setupInternet();
        }
    }

    // region Setup/layout
    private void init() {
        try {
            adapter = new Adapter(getActivity());
            database = new Database(getActivity());

            stableJSON = new JSONArray();
            // The empty array made just before is replaced at once. jsonArray then points at the
            // same object as stableJSON, which is why filtering builds a new array instead of
            // changing this one.
            stableJSON = database.market();
            jsonArray = new JSONArray();
            jsonArray = stableJSON;

            // If either argument string is missing or is not JSON, the catch below is reached and
            // isDetails and isUpdate keep their defaults of false.
            obj = new JSONObject(getArguments().getString("obj"));
            objTx = new JSONObject(getArguments().getString("objTx"));

            isDetails = getArguments().getBoolean("isDetails", false);
            isUpdate = getArguments().getBoolean("isUpdate", false);
        }

        catch (Exception ex) {
            Log.e("::_portfolioAdd", "init exception " + ex.toString());
        }
    }

    private void setupInternet() {
        internet = new Internet(getContext());
        internet.register(getActivity(), internet);
    }

    private void setupLayout(View v) {
        try {
            Log.e("::_portfolioAdd", "setupLayout " + objTx.toString(2));

            // Each value is null when objTx lacks the key, and the field below then starts empty.
            String quantity = objTx.has("quantity") ? objTx.getString("quantity"): null;
            String price = objTx.has("cost") ? objTx.getString("cost"): null;
            String fee = objTx.has("fee") ? objTx.getString("fee"): null;
            String trade = objTx.has("trade") ? objTx.getString("trade"): null;

            bSave = v.findViewById(R.id.bSave); bSave.setOnClickListener(onClickListener);
            bBuy = v.findViewById(R.id.bBuy); bBuy.setOnClickListener(onClickListener);
            bSell = v.findViewById(R.id.bSell); bSell.setOnClickListener(onClickListener);

            eSearch = v.findViewById(R.id.eSearch); eSearch.setOnTouchListener(onTouchListener); eSearch.addTextChangedListener(onTextWatcher);

            // The key listener accepts digits and both "." and ",", so either separator can be
            // typed; the watchers then settle which one remains.
            eQuantity = v.findViewById(R.id.eQuantity); eQuantity.setKeyListener(DigitsKeyListener.getInstance("0123456789.," /* Here so no other special chars are possible */ )); eQuantity.setText(quantity != null ? quantity : ""); eQuantity.setHint("0" + decimalSeparator() + "0"); eQuantity.addTextChangedListener(quantityWatcher);
            ePrice = v.findViewById(R.id.ePrice); ePrice.setKeyListener(DigitsKeyListener.getInstance("0123456789.," /* Here so no other special chars are possible */ )); ePrice.setText(price != null ? price : ""); ePrice.setHint("0" + decimalSeparator() + "00"); ePrice.addTextChangedListener(priceWatcher);
            eFee = v.findViewById(R.id.eFee); eFee.setKeyListener(DigitsKeyListener.getInstance("0123456789.," /* Here so no other special chars are possible */ )); eFee.setText(fee != null ? fee : ""); eFee.setHint("0" + decimalSeparator() + "00"); eFee.addTextChangedListener(feeWatcher);

            iExit = v.findViewById(R.id.iExit); iExit.setOnClickListener(onClickListener);

            listView = v.findViewById(R.id.listView); listView.setFriction(0.0075f); listView.setAdapter(adapter); listView.setOnItemClickListener(onItemClickListener); adapter.notifyDataSetChanged(); listView.setVisibility(View.VISIBLE);
            // isDetails picks which pane shows first: the form's scrollView for details mode, the
            // pull-to-refresh list otherwise.
            scrollView = v.findViewById(R.id.scrollView); scrollView.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout); swipeRefreshLayout.setOnRefreshListener(onRefreshListener); swipeRefreshLayout.setVisibility(isDetails ? View.GONE : View.VISIBLE);

            tPrice = v.findViewById(R.id.tPrice);
            tSymbol = v.findViewById(R.id.tSymbol); tSymbol.setText(objTx.has("symbol") ? objTx.getString("symbol") : "");
            tValue = v.findViewById(R.id.tValue); tValue.setText("$0" + decimalSeparator() + "00");

            // An edited transaction must carry both quantity and cost as plain decimal strings.
            // Otherwise the BigDecimal constructor throws and the catch skips the view bindings
            // below. For example, quantity "2" and cost "1.5" show "$3.0".
            if (objTx.length() > 0) {
                BigDecimal quantityBD = new BigDecimal(quantity);
                BigDecimal priceBD = new BigDecimal(price);
                BigDecimal value = quantityBD.multiply(priceBD);
                tValue.setText("$" + value.toPlainString());
            }

            vHeader = v.findViewById(R.id.vHeader); vHeader.setOnTouchListener(onTouchListener);
            vBlocker = v.findViewById(R.id.vBlocker);
            vSearch = v.findViewById(R.id.vSearch); vSearch.setVisibility(isDetails ? View.GONE : View.VISIBLE);

            // Only a stored "SELL" changes the state. Calling the click handler sets
            // isBuySelected, the button colours and the price label together; buy is already the
            // default.
            if (trade != null) {
                if (trade.equalsIgnoreCase("SELL")) bSell.callOnClick();
            }
        }

        catch (Exception ex) {
            Log.e("::_portfolioAdd", "setupLayout exception " + ex.toString());
        }
    }
    // endregion

    // region Listeners
    AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, i, l) -> {
        try {
            String symbol = jsonArray.getJSONObject(i).getString("symbol");

            if (listView.getVisibility() == View.VISIBLE) {
                scrollView.setAlpha(0f);
                scrollView.setVisibility(View.VISIBLE);
                Anim.fade(scrollView, 0f, 1F, 300,0);
                Anim.fade(listView, 1F, 0f,200, 0);

                executorService.submit(() -> {
                    sleep(300);

                    // The fragment can be detached during the 300 ms wait, so the UI update is
                    // skipped when there is no activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            listView.setVisibility(View.GONE);
                        });
                    }
                });

                // The chosen symbol goes into the search field, which save reads when obj has no
                // symbol.
                eSearch.setText(symbol);
                eSearch.setSelection(eSearch.getText().length());
                tSymbol.setText(symbol);
            }
        }

        catch (Exception ex) {
            Log.e("", "::_ MarketFragment onItemClick " + ex.toString());
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // A refresh starts only when online and PortfolioAdd.updated is false. In every other case
        // the spinner is stopped at once, so it never stays spinning.
        if (internet.isConnected() && !PortfolioAdd.updated) {
            PortfolioAdd.start();

            executorService.submit(() -> {
                try {
                    String response = API.get(API.market);

                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // This local shadows the static field, so the UI code names
                        // PortfolioAddFragment.jsonArray explicitly.
                        JSONArray jsonArray = jsonObject.getJSONArray("market");

                        // The downloaded rows are stored first and the list is read back from the
                        // database, so the screen shows stored rows, not the raw response.
                        database.insertCMC(jsonArray);
                        JSONArray market = database.market();

                        getActivity().runOnUiThread(() -> {
                            stableJSON = market;
                            // Both lists are replaced with the fresh rows, which also drops any
                            // filter the search text had applied.
                            PortfolioAddFragment.jsonArray = stableJSON;

                            adapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }

                    else {throw new Exception();}
                }

                catch (final Exception ex) {
                    getActivity().runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                    });
                }
            });
        }

        else swipeRefreshLayout.setRefreshing(false);
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bBuy: {
                isBuySelected = true;

                bBuy.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded_8dp);
                bSell.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded_8dp);

                tPrice.setText("Purchase Price");
            }
                break;
            case R.id.bSave: {
                try {
                    // obj's symbol wins over the typed text, and only obj's symbol is upper-cased
                    // before marketGet looks up the row.
                    String symbol = obj.has("symbol") ? obj.getString("symbol").toUpperCase() : eSearch.getText().toString();
                    JSONObject marketRow = database.marketGet(symbol);

                    String id = objTx.has("id") ? objTx.getString("id") : "";
                    String name = marketRow.getString("id"); // id is name
                    String symbol2 = marketRow.getString("symbol");
                    String marketValue = marketRow.getString("price");
                    String amount = Strings.formatUSD(eQuantity.getText().toString());
                    // A zero price becomes 0.00000001 so the performanceDefaultBD division by price
                    // cannot throw ArithmeticException. Empty price text makes Double.valueOf
                    // throw, which ends the save in this case's catch with nothing written.
                    String price = Strings.formatUSD(Double.valueOf(ePrice.getText().toString().replace(",", ".")) == 0 ? "0.00000001" : ePrice.getText().toString());
                    // The total cost of this transaction is quantity times unit price; for
                    // example, amount 2 and price 1.5 give "3.0".
                    String cost = new BigDecimal(amount).multiply(new BigDecimal(price)).toPlainString();
                    // An empty fee field is stored as zero rather than failing to parse.
                    String fee = Strings.formatUSD(eFee.getText().toString().isEmpty() ? "0.00" : eFee.getText().toString());
                    // The percentage gap between the current market price and the entered price,
                    // to 8 places rounded down. Market 120 and price 100 give 20 / 100 =
                    // 0.20000000, times 100 = 20.
                    BigDecimal performanceDefaultBD = new BigDecimal(marketValue).subtract(new BigDecimal(price)).divide(new BigDecimal(price), 8, RoundingMode.DOWN).multiply(new BigDecimal("100"));

                    Log.e("::_portfolioAdd", "id " + id);
                    Log.e("::_portfolioAdd", "name " + name);
                    Log.e("::_portfolioAdd", "symbol " + symbol2);
                    Log.e("::_portfolioAdd", "marketValue " + marketValue);
                    Log.e("::_portfolioAdd", "amount " + amount);
                    Log.e("::_portfolioAdd", "price " + price);
                    Log.e("::_portfolioAdd", "cost " + cost);
                    Log.e("::_portfolioAdd", "fee " + fee);
                    Log.e("::_portfolioAdd", "performance " + performanceDefaultBD.toPlainString());
                    Log.e("::_portfolioAdd", "isBuySelected " + isBuySelected);

                    // Prevents a sale if not enough amount in portfolio
                    if (!isBuySelected) {
                        // The holding's net quantity is buys minus sells over all its
                        // transactions. Buys of 5 and sells of 2 give 3, so selling 4 is refused.
                        // The break leaves the switch before anything is written.
                        if (database.portfolioExists(marketRow.getString("symbol"))) {
                            // Get symbol quantity and validate amount to sale
                            JSONArray jsonArray = database.portfolioGetTx(symbol2, "ASC");
                            BigDecimal quantityTotalBD = new BigDecimal("0");

                            for (int a = 0; a < jsonArray.length(); a++) {
                                String id2 = jsonArray.getJSONObject(a).getString("id");
                                String quantity2 = jsonArray.getJSONObject(a).getString("quantity");
                                String trade = jsonArray.getJSONObject(a).getString("trade");

                                // When editing, the old row is skipped so its quantity neither
                                // adds to nor subtracts from the available amount.
                                if (isUpdate) {
                                    if (!objTx.getString("id").equalsIgnoreCase(id2)) {
                                        if (trade.equalsIgnoreCase("SELL")) quantityTotalBD = quantityTotalBD.subtract(new BigDecimal(quantity2));
                                        else quantityTotalBD = quantityTotalBD.add(new BigDecimal(quantity2));
                                    }
                                }

                                else {
                                    if (trade.equalsIgnoreCase("SELL")) quantityTotalBD = quantityTotalBD.subtract(new BigDecimal(quantity2));
                                    else quantityTotalBD = quantityTotalBD.add(new BigDecimal(quantity2));
                                }
                            }

                            Log.e("::_portfolioAdd", "bigQuantity " + quantityTotalBD.toPlainString());

                            double amountDBL1 = Double.valueOf(Strings.formatUSD(eQuantity.getText().toString()));
                            double amountDBL2 = quantityTotalBD.doubleValue();

                            // The check compares doubles, so an amount equal to the holding is
                            // allowed.
                            if (amountDBL1 > amountDBL2) {
                                alert("Insufficient Funds", "Not enough funds to create transaction.");
                                break;
                            }
                        }

                        else {
                            alert("Insufficient Funds", "Not enough funds to create transaction.");
                            break;
                        }
                    }

                    // For a new entry id is an empty string. The date is stored in whole seconds
                    // since the epoch.
                    JSONObject txRow = new JSONObject();
                    txRow.put("id", id);
                    txRow.put("name", name);
                    txRow.put("symbol", symbol2);
                    txRow.put("quantity", amount);
                    txRow.put("cost", price);
                    txRow.put("fee", Strings.formatUSD(fee, "2", "2"));
                    txRow.put("costTotal", cost);
                    txRow.put("performance", performanceDefaultBD.toPlainString());
                    txRow.put("date", System.currentTimeMillis() / 1000);
                    txRow.put("trade", isBuySelected ? "BUY" : "SELL");
                    Log.e("::_portfolioAdd", "obj " + txRow.toString(2));

                    // A row is updated only for an edit opened from details whose symbol already
                    // has a holding. In every other case it is inserted as new.
                    if (isDetails) {
                        if (objTx.length() > 0) {
                            if (database.portfolioExists(symbol2)) {
                                database.portfolioUpdateTx(txRow);
                            }

                            else {
                                database.portfolioInsertTx(txRow);
                            }
                        }

                        else {
                            database.portfolioInsertTx(txRow);
                        }
                    }

                    else {
                        database.portfolioInsertTx(txRow);
                    }

                    // The holding is rebuilt from every stored transaction for the symbol,
                    // including the one just written, in ascending order.
                    JSONArray jsonArray = database.portfolioGetTx(symbol2, "ASC");
                    BigDecimal amountTotalBD = new BigDecimal("0");
                    BigDecimal amountBuyingBD = new BigDecimal("0");
                    BigDecimal amountSellingBD = new BigDecimal("0");
                    BigDecimal amountFeeBD = new BigDecimal("0");
                    BigDecimal amountGainsBD = new BigDecimal("0");
                    BigDecimal amountProfitCostBD = new BigDecimal("0");
                    BigDecimal amountPerformanceBD = new BigDecimal("0");

                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject obj = jsonArray.getJSONObject(a);
                        String quantity3 = obj.getString("quantity");
                        String cost3 = obj.getString("costTotal");

                        // BUY rows raise the quantity and the buying total. Every other trade
                        // lowers the quantity and raises the selling total. Fees add up from every
                        // row.
                        if (obj.getString("trade").equalsIgnoreCase("BUY")) {
                            amountTotalBD = amountTotalBD.add(new BigDecimal(quantity3));
                            amountBuyingBD = amountBuyingBD.add(new BigDecimal(cost3));
                        }

                        else {
                            amountTotalBD = amountTotalBD.subtract(new BigDecimal(quantity3));
                            amountSellingBD = amountSellingBD.add(new BigDecimal(cost3));
                        }

                        amountFeeBD = amountFeeBD.add(new BigDecimal(obj.getString("fee")));
                    }

                    Log.e("::_portfolioAdd", "amountTotal " + amountTotalBD.toPlainString());
                    Log.e("::_portfolioAdd", "amountBuying " + amountBuyingBD.toPlainString());
                    Log.e("::_portfolioAdd", "amountSelling " + amountSellingBD.toPlainString());
                    Log.e("::_portfolioAdd", "amountFee " + amountFeeBD.toPlainString());

                    // Fees count as part of what was spent, so they lower gains and performance.
                    amountBuyingBD = amountBuyingBD.add(amountFeeBD);
                    Log.e("::_portfolioAdd", "amountBuying " + amountBuyingBD.toPlainString());

                    // Current value is the stored market price times the net quantity left.
                    BigDecimal currentPriceBD = new BigDecimal(database.getCMCPrice(symbol2));
                    BigDecimal amountValueBD = currentPriceBD.multiply(amountTotalBD);

                    // Net cost and gains for the whole holding. Example for the first branch:
                    // buying 1000 including fees, selling 400 and value 900 give cost 600, gains
                    // 300 and, in amountPerformanceBD, a performance of 50.
                    if (amountBuyingBD.doubleValue() > amountSellingBD.doubleValue()) {
                        Log.e("::_portfolioAdd", "1st ");
                        amountProfitCostBD = amountBuyingBD.subtract(amountSellingBD);
                        amountGainsBD = amountValueBD.subtract(amountProfitCostBD);
                    }

                    else if (amountSellingBD.doubleValue() > amountBuyingBD.doubleValue()) {
                        Log.e("::_portfolioAdd", "2nd ");
                        amountProfitCostBD = amountSellingBD.subtract(amountBuyingBD);
                        amountGainsBD = new BigDecimal(Math.abs(amountProfitCostBD.add(amountValueBD).doubleValue()));
                    }

                    else {
                        // With equal totals the cost becomes a tiny positive amount, so gains come
                        // to almost the whole current value.
                        Log.e("::_portfolioAdd", "3rd ");
                        amountProfitCostBD = new BigDecimal("0.00000001");
                        amountGainsBD = amountValueBD.subtract(amountProfitCostBD);
                    }

                    Log.e("::_portfolioAdd", "amountGains " + amountGainsBD.toPlainString());
                    Log.e("::_portfolioAdd", "amountProfitCost " + amountProfitCostBD.toPlainString());

                    // Keeps the amountPerformanceBD division from throwing on a net cost of zero.
                    if (amountProfitCostBD.doubleValue() == 0) amountProfitCostBD = new BigDecimal("0.00000001");
                    // Performance is gains over cost as a percentage, to 8 places rounded down.
                    amountPerformanceBD = amountGainsBD.divide(amountProfitCostBD, 8, RoundingMode.DOWN).multiply(new BigDecimal("100"));
                    Log.e("::_portfolioAdd", "amountPerformance " + amountPerformanceBD.toPlainString());

                    JSONObject holdingRow = new JSONObject();
                    holdingRow.put("name", name);
                    holdingRow.put("symbol", symbol2);
                    holdingRow.put("quantity", amountTotalBD.toPlainString());
                    holdingRow.put("quantityPrice", amountValueBD.toPlainString());
                    holdingRow.put("cost", amountProfitCostBD.toPlainString());
                    holdingRow.put("performance", amountPerformanceBD.toPlainString());
                    Log.e("::_portfolioDetails", "objz " + holdingRow.toString(2));

                    // One holding row per symbol: inserted the first time, otherwise overwritten
                    // with the new totals.
                    if (!database.portfolioExists(symbol2))
                        database.portfolioInsert(holdingRow);
                    else database.portfolioUpdate(holdingRow);

                    // txRow always holds an id key, an empty string for new entries, so this
                    // refresh depends only on isDetails.
                    if (txRow.has("id")) {
                        if (isDetails) {
                            PortfolioDetails.jsonArray = database.portfolioGet();
                            // The database writes above are already done. If this lookup or the
                            // refresh throws, the catch keeps them but the screen stays open.
                            PortfolioDetails portfolioDetails = ((PortfolioDetails) ((MainActivityJ) MainActivityJ.activity).fragmentTag("PortfolioDetailsFragment"));

                            portfolioDetails.listener.onRefresh();
                        }
                    }

                    // The static list is replaced before onRefresh, so the portfolio screen
                    // redraws from the updated holdings.
                    PortfolioFragmentJ.jsonArray = database.portfolioGet();
                    PortfolioFragmentJ portfolioFragment = ((PortfolioFragmentJ) ((MainActivityJ) MainActivityJ.activity).fragmentTag("PortfolioFragment"));

                    portfolioFragment.listener.onRefresh();
                    ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                    // The keyboard is hidden before going back, so it does not stay over the
                    // previous screen.
                    MainActivityJ.activity.onBackPressed();
                }

                catch (Exception ex) {
                    Log.e("::_portfolioAdd", "bSave exception " + ex.toString());
                }
            }
                break;
            case R.id.bSell: {
                isBuySelected = false;

                bBuy.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded_8dp);
                bSell.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded_8dp);

                tPrice.setText("Sell Price");
            }
                break;
            case R.id.iExit: {
                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                MainActivityJ.activity.onBackPressed();
            }
                break;
        }
    };

    /**
     * Returns false in every case, so the touch still reaches the view's own handling, such as
     * focusing the search field and placing the cursor.
     */
    View.OnTouchListener onTouchListener = (view, motionEvent) -> {
        if (view == eSearch) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Tapping the search field brings the list back over the form, mirroring the item
                // click. The form is set to GONE after its fade.
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setAlpha(0f);
                    listView.setVisibility(View.VISIBLE);
                    Anim.fade(listView, 0f, 1F, 300,0);
                    Anim.fade(scrollView, 1F, 0f,200, 0);

                    executorService.submit(() -> {
                        sleep(300);
                        getActivity().runOnUiThread(() -> scrollView.setVisibility(View.GONE));
                    });
                }
            }
        }

        else if (view == vHeader) {
            // Touching the header always hides the keyboard. Outside details mode it also switches
            // from the list to the form.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                if (isDetails) return false;

                if (listView.getVisibility() == View.VISIBLE) {
                    scrollView.setAlpha(0f);
                    scrollView.setVisibility(View.VISIBLE);
                    Anim.fade(scrollView, 0f, 1F, 300,0);
                    Anim.fade(listView, 1F, 0f,200, 0);

                    executorService.submit(() -> {
                        sleep(300);
                        getActivity().runOnUiThread(() -> listView.setVisibility(View.GONE));
                    });
                }
            }
        }

        return false;
    };

    TextWatcher onTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // An empty query restores the full list instead of filtering.
                if (charSequence.toString().isEmpty()) {
                    jsonArray = stableJSON;
                    adapter.notifyDataSetChanged();
                    return;
                }

                JSONArray jsonArray2 = new JSONArray();

                // Matching ignores case. A row is kept when its symbol contains the query, and
                // both name branches add it, so "bt" keeps a "BTC" row whatever its name.
                for (int a = 0; a < stableJSON.length(); a++) {
                    String symbol = stableJSON.getJSONObject(a).getString("symbol").toLowerCase();
                    String name = stableJSON.getJSONObject(a).getString("id").toLowerCase();

                    if (symbol.contains(charSequence.toString().toLowerCase())) {
                        if (name.contains(charSequence.toString().toLowerCase())) {
                            jsonArray2.put(stableJSON.getJSONObject(a));
                        }

                        else {
                            jsonArray2.put(stableJSON.getJSONObject(a));
                        }
                    }
                }

                jsonArray = jsonArray2;
                adapter.notifyDataSetChanged();
            }

            catch (Exception ex) {
                Log.e("::_portfolioAdd", "onTextWatcher exception " + ex.toString());
            }
        }

        @Override public void afterTextChanged(Editable editable) {}
    };

    TextWatcher quantityWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the pending recalculation, so it runs only after 1.5 seconds
            // without typing.
            handlerQuantity.removeCallbacksAndMessages(null);

            // Where the separator is a comma, the field is rewritten with the result of
            // Numbers.swapDotToComma. setText calls this watcher again with the new text.
            if (decimalSeparator().equalsIgnoreCase(",")) {
                if (s.toString().contains(".")) {
                    s = Numbers.swapDotToComma(s.toString());
                    eQuantity.setText(s.toString());
                    eQuantity.setSelection(eQuantity.getText().length());
                }
            }

            // A second "." or "," is removed as soon as it is typed, and the recalculation is
            // skipped for this change.
            if (Regex.containsTwoDots(eQuantity.getText().toString()) || Regex.containsTwoCommas(eQuantity.getText().toString())) {
                eQuantity.setText(Strings.removeLastChar(eQuantity.getText().toString()));
                eQuantity.setSelection(eQuantity.getText().length());
                return;
            }

            // Mixing both separators is also undone by dropping the last character.
            if (eQuantity.getText().toString().contains(",") && eQuantity.getText().toString().contains(".")) {
                eQuantity.setText(Strings.removeLastChar(eQuantity.getText().toString()));
                eQuantity.setSelection(eQuantity.getText().length());
                return;
            }

            if (s.toString().isEmpty()) return;
            // The value needs both fields, so nothing is scheduled until the price has text.
            if (ePrice.getText().toString().isEmpty()) return;

            handlerQuantity.postDelayed(() -> {
                try {
                    String amount = Strings.formatUSD(eQuantity.getText().toString());
                    String price = Strings.formatUSD(ePrice.getText().toString());

                    BigDecimal amountBD = new BigDecimal(amount);
                    BigDecimal priceBD = new BigDecimal(price);
                    BigDecimal value = amountBD.multiply(priceBD);

                    // Both watchers are detached while the text is rewritten, so the setText below
                    // does not schedule another recalculation.
                    eQuantity.removeTextChangedListener(quantityWatcher);
                    ePrice.removeTextChangedListener(priceWatcher);

                    eQuantity.setText(amount.replace(".", decimalSeparator()));
                    eQuantity.setSelection(eQuantity.getText().toString().length());
                    // With the "%,.2f" format and an English default locale, quantity 2 and price
                    // 1.5 show "$3.00".
                    tValue.setText("$" + String.format("%,.2f", value.doubleValue()));

                    eQuantity.addTextChangedListener(quantityWatcher);
                    ePrice.addTextChangedListener(priceWatcher);
                }

                catch (Exception ex) {
                    Log.e("::_portfolioAdd", "quantityWatcher exception " + ex.toString());
                }
            }, 1500);
        }

        @Override public void afterTextChanged(Editable s) {}
    };

    TextWatcher priceWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rules as quantityWatcher with the roles swapped: edits are debounced for 1.5
            // seconds, stray separators are removed, and the value is computed only when both
            // fields have text.
            handlerPrice.removeCallbacksAndMessages(null);

            if (decimalSeparator().equalsIgnoreCase(",")) {
                if (s.toString().contains(".")) {
                    s = Numbers.swapDotToComma(s.toString());
                    ePrice.setText(s.toString());
                    ePrice.setSelection(ePrice.getText().length());
                }
            }

            if (Regex.containsTwoDots(ePrice.getText().toString()) || Regex.containsTwoCommas(ePrice.getText().toString())) {
                ePrice.setText(Strings.removeLastChar(ePrice.getText().toString()));
                ePrice.setSelection(ePrice.getText().length());
                return;
            }

            if (ePrice.getText().toString().contains(",") && ePrice.getText().toString().contains(".")) {
                ePrice.setText(Strings.removeLastChar(ePrice.getText().toString()));
                ePrice.setSelection(ePrice.getText().length());
                return;
            }

            if (s.toString().isEmpty()) return;
            if (eQuantity.getText().toString().isEmpty()) return;

            handlerPrice.postDelayed(() -> {
                try {
                    String amount = Strings.formatUSD(eQuantity.getText().toString());
                    String price = Strings.formatUSD(ePrice.getText().toString());

                    BigDecimal amountBD = new BigDecimal(amount);
                    BigDecimal priceBD = new BigDecimal(price);
                    BigDecimal value = amountBD.multiply(priceBD);

                    eQuantity.removeTextChangedListener(quantityWatcher);
                    ePrice.removeTextChangedListener(priceWatcher);

                    // The price text is written back unchanged, so only the cursor moves to the
                    // end, while the watchers are detached.
                    ePrice.setText(ePrice.getText().toString());
                    ePrice.setSelection(ePrice.getText().toString().length());
                    tValue.setText("$" + String.format("%,.2f", value.doubleValue()));

                    eQuantity.addTextChangedListener(quantityWatcher);
                    ePrice.addTextChangedListener(priceWatcher);
                }

                catch (Exception ex) {
                    Log.e("::_portfolioAdd", "priceWatcher exception " + ex.toString());
                }
            }, 1500);
        }

        @Override public void afterTextChanged(Editable s) {}
    };

    /**
     * Typing a fee triggers no work; the fee is read only when saving.
     */
    TextWatcher feeWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override public void afterTextChanged(Editable editable) {}
    };
    // endregion
}
