/*
 * Shows a crypto portfolio screen: a swipeable list of holdings and four summary labels (total
 * value, cost or profit, performance percent, gains), all computed from rows read through
 * Database. Data flows from database.portfolioGet() into the static jsonArray, which the list
 * click, swipe-delete and detail-opening handlers index by row position. Pull-to-refresh runs on a
 * background pool: it downloads market data, recomputes each holding from its transactions, writes
 * the results back, and then calls listener on the UI thread, which reruns setupPortfolio to
 * redraw the totals. init must run before setupLayout and setupPortfolio, because both use the
 * adapter and database it creates.
 */
package com.sf.monarch.java.b;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.b.PortfolioAdd.PortfolioAddFragment;
import com.sf.monarch.java.b.PortfolioDetails.PortfolioDetails;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioFragmentJ extends FragmentX {

    private Adapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuListView listView;

    private TextView tTotal, tCostTitle, tCost, tPerformance, tGains;
    private View vAdd;

    private boolean isSwipeEnd = false;

    private Database database;

    /**
     * Static handle to the most recently created instance, set in init, so other code can reach
     * this screen without a reference.
     */
    public static Fragment fragment;

    /**
     * Static snapshot of the portfolio rows, replaced on each reload; list positions are used as
     * indexes into it, so it must stay in the same order as the rows on screen.
     */
    public static JSONArray jsonArray = new JSONArray();

    /**
     * Up to four refresh tasks can run at once; the pool is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The contains check keeps the tag from being added twice when the fragment is recreated.
        if (! MainActivityJ.managerTabB.contains("PortfolioFragment")) MainActivityJ.managerTabB.add("PortfolioFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        View v = inflater.inflate(R.layout.activity_portfolio, viewGroup, false);

        // init runs first because setupLayout hands the adapter to the list, and setupPortfolio
        // reads the database.
        init();

        setupLayout(v);

        // Runs after setupLayout because it writes into the TextViews that setupLayout looks up.
        setupPortfolio();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pan mode is set only while this screen is in front; onPause and onHiddenChanged switch
        // it back to no adjustment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        super.onStop();

        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown rejects new refresh tasks but does not wait for a running one, which keeps
        // using the database closed just below.
        executorService.shutdown();

        if (database != null) {

            database.close();
            database = null;
        }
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

        // Mirrors onPause and onResume for the case where the fragment is hidden or shown by a
        // transaction instead of paused.
        if (hidden) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        else getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void init() {

        fragment = this;

        adapter = new Adapter(getActivity());

        database = new Database(getActivity());
    }


    private void setupLayout(View v) {

        vAdd = v.findViewById(R.id.vAdd);
        vAdd.setOnClickListener(onClickListener);

        listView = (SwipeMenuListView) v.findViewById(R.id.listView);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // A low friction value makes the swipe fling travel further before stopping.
        listView.setFriction(0.0075f);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Every row gets the same single red Delete button, 90dp wide, revealed by a left swipe.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem item = new SwipeMenuItem(getContext());
                item.setBackground(R.drawable.rectangle_red_cd0000_rounded_8d_tr_br);
                item.setWidth(dp2px(90));
                item.setTitle("Delete");
                item.setTitleColor(Color.parseColor("#ffffff"));
                item.setTitleSize(16);
                menu.addMenuItem(item);
            }
        };

        listView.setMenuCreator(creator);
        listView.setCloseInterpolator(new LinearInterpolator());
        listView.setOpenInterpolator(new LinearInterpolator());
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                try {
                    // position indexes jsonArray directly, so an out-of-range position or a row
                    // missing id or symbol throws and is only logged, and no dialog is shown.
                    String id = jsonArray.getJSONObject(position).getString("id");
                    String symbol = jsonArray.getJSONObject(position).getString("symbol");

                    final android.app.AlertDialog.Builder builder = alertBuilder();
                    builder.setCancelable(false);
                    builder.setTitle("Are you sure you want to continue?");
                    builder.setMessage("Continuing will delete all Portfolio Entries for this coin.");
                    builder.setPositiveButton("YES", (d, i) -> {

                        // Deletes every entry for this symbol, then reloads jsonArray so the list
                        // and the totals reflect the removal.
                        database.portfolioDeleteAll(symbol);

                        jsonArray = database.portfolioGet();

                        adapter.notifyDataSetChanged();

                        // When nothing is left, setupPortfolio would throw on the empty array and
                        // leave stale totals, so the labels are zeroed here and both portfolio
                        // tables are cleared.
                        if (jsonArray.length() == 0) {

                            tTotal.setText("$" + String.format("%,.2f", Double.valueOf("0")));
                            tCost.setText("$" + String.format("%,.2f", Double.valueOf("0")));

                            tPerformance.setText(String.format("%,.2f", Double.valueOf("0")) + "%");
                            tPerformance.setTextColor(Color.parseColor("#ffffff"));

                            tGains.setText("$" + String.format("%,.2f", Double.valueOf("0")));
                            tGains.setTextColor(Color.parseColor("#ffffff"));

                            database.portfolioDeleteAll();
                            database.portfolioTxDeleteAll();
                        }
                        else setupPortfolio();
                    });
                    builder.setNegativeButton("NO", null);
                    // The dialog is stretched to 90% of the screen width, for example 972px on a
                    // 1080px screen.
                    builder.show().getWindow().setLayout((int) (screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                catch (Exception exception) { Log.e("::_portfolio", "onMenuItemClick exception " + exception.toString()); }

                return false;
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int i) {

                // Opening the menu as soon as a swipe starts reveals Delete without needing a full
                // swipe.
                listView.smoothOpenMenu(i);
            }

            @Override
            public void onSwipeEnd(int i) {}
        });

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        tTotal = (TextView) v.findViewById(R.id.tTotal);
        // Placeholder zeros shown until setupPortfolio or a refresh fills in real values.
        tTotal.setText("$0" + decimalSeparator() + "00");

        tCostTitle = (TextView) v.findViewById(R.id.tCostTitle);
        tCost = (TextView) v.findViewById(R.id.tCost);
        tCost.setText("$0" + decimalSeparator() + "00");

        tPerformance = (TextView) v.findViewById(R.id.tPerformance);
        tPerformance.setText("0" + decimalSeparator() + "00%");
        tPerformance.setTextColor(Color.parseColor("#ffffff"));

        tGains = (TextView) v.findViewById(R.id.tGains);
        tGains.setText("$0" + decimalSeparator() + "00");
        tGains.setTextColor(Color.parseColor("#ffffff"));

        adapter.notifyDataSetChanged();
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; at a density of 2.0,
     * 90dp becomes 180px.
     */
    private int dp2px(int dp) { return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()); }


    private void setupPortfolio() {

        try {
            JSONArray array = database.portfolioGet();
            jsonArray = array;
            // Throwing here jumps to the catch, which only logs, so nothing below runs for an
            // empty portfolio.
            if (array.length() == 0) throw new Exception();

            // An empty database read throws before this line, so the totals keep their previous
            // values instead of being cleared.

            BigDecimal total = new BigDecimal("0");
            BigDecimal costTotal = new BigDecimal("0");
            BigDecimal costTotalSell = new BigDecimal("0");
            BigDecimal feeTotal = new BigDecimal("0");
            BigDecimal cost = new BigDecimal("0");
            BigDecimal gains = new BigDecimal("0");
            BigDecimal performance = new BigDecimal("0");

            for (int i=0; i < array.length(); i++) {

                // The total value is the sum of the stored quantityPrice of every holding, which
                // the refresh task writes.
                total = total.add(new BigDecimal(array.getJSONObject(i).getString("quantityPrice")));

                String symbol = array.getJSONObject(i).getString("symbol");

                JSONArray arrayTx = database.portfolioGetTx(symbol, "ASC");

                for (int x=0; x < arrayTx.length(); x++) {

                    JSONObject jsonObject = arrayTx.getJSONObject(x);

                    String costTotalB = jsonObject.getString("costTotal");

                    // Any trade value other than BUY, in any letter case, is counted as a sale.
                    if (jsonObject.getString("trade").equalsIgnoreCase("BUY")) costTotal = costTotal.add(new BigDecimal(costTotalB));
                    else costTotalSell = costTotalSell.add(new BigDecimal(costTotalB));

                    feeTotal = feeTotal.add(new BigDecimal(jsonObject.getString("fee")));
                }
            }

            // Fees are added to the buy side, which raises the cost. For example, buys of 100 plus
            // fees of 2 give a costTotal of 102.
            costTotal = costTotal.add(feeTotal);

            // With buys of 102, sales of 30 and a total of 90, cost is 72 and gains are 18, so
            // performance is 18/72×100 = 25, shown as "+ 25.00%".
            if (costTotal.doubleValue() > costTotalSell.doubleValue()) {

                tCostTitle.setText("TOTAL COST");

                cost = costTotal;

                cost = cost.subtract(costTotalSell);
                gains = total.subtract(cost);
            }
            else if (costTotalSell.doubleValue() > costTotal.doubleValue()) {

                // With buys of 50, sales of 80 and a total of 10, the label switches to profit:
                // cost is 30 and gains are |30+10| = 40, so performance is 133.33%.
                tCostTitle.setText("TOTAL PROFIT");

                cost = costTotalSell;

                cost = cost.subtract(costTotal);
                gains = new BigDecimal(Math.abs(cost.add(total).doubleValue()));
            }
            else {

                tCostTitle.setText("TOTAL COST");

                // Equal buy and sell sides leave no net cost, so a tiny value is used as the
                // divisor.
                cost = new BigDecimal("0.00000001");
                gains = total.subtract(cost);

            }

            // keeps the division below away from zero
            if (cost.doubleValue() == 0) cost = new BigDecimal("0.00000001");

            // The quotient is truncated toward zero at 8 decimal places before being scaled to a
            // percentage.
            performance = gains.divide(cost, 8, RoundingMode.DOWN);
            performance = performance.multiply(new BigDecimal("100"));

            tTotal.setText("$" + String.format("%,.2f", Double.valueOf(total.doubleValue())));

            tCost.setText("$" + String.format("%,.2f", Double.valueOf(cost.doubleValue())));

            boolean isNegativePerformance = performance.doubleValue() < 0;
            // The sign is shown as a separate prefix and the absolute value is formatted with
            // grouping, so -12.5 becomes "- 12.50%" in red.
            tPerformance.setText((isNegativePerformance ? "- " : "+ ") + String.format("%,.2f", Double.valueOf(Math.abs(performance.doubleValue()))) + "%");
            tPerformance.setTextColor(isNegativePerformance ? Color.parseColor("#ff8888") : Color.parseColor("#a2ff43"));

            boolean isNegativeGains = gains.doubleValue() < 0;
            tGains.setText((isNegativeGains ? "- " : "+ ") + "$" + String.format("%,.2f", Double.valueOf(Math.abs(gains.doubleValue()))));
            tGains.setTextColor(isNegativeGains ? Color.parseColor("#ff8888") : Color.parseColor("#a2ff43"));
        }
        catch (Exception exception) { Log.e("::_portfolio", "setupPortfolio exception " + exception.toString()); }

    }


    /**
     * The spinner is stopped at once; the work runs in the background, and the screen updates only
     * when listener is called at the end.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {

        swipeRefreshLayout.setRefreshing(false);

        executorService.submit(() -> {

            try {
                String responseCMC = API.get(API.market);
                // A null response throws, so the stored market data and holdings stay as they
                // were.
                if (responseCMC == null) throw new Exception();

                // The response must be a JSON object with a "market" array, which is stored before
                // any price is read.
                JSONArray arrayCMC = new JSONObject(responseCMC).getJSONArray("market");

                database.insertCMC(arrayCMC);

                JSONArray array = database.portfolioGet();

                for (int i=0; i < array.length(); i++) {

                    String name = array.getJSONObject(i).getString("name");

                    String symbol = array.getJSONObject(i).getString("symbol");

                    JSONArray arrayTx = database.portfolioGetTx(symbol, "ASC");

                    // Totals are reset for each symbol. Fees are not counted here, unlike the
                    // portfolio-wide figure in setupPortfolio.
                    BigDecimal quantity = new BigDecimal("0");
                    BigDecimal costTotal = new BigDecimal("0");
                    BigDecimal costTotalSell = new BigDecimal("0");
                    BigDecimal cost = new BigDecimal("0");
                    BigDecimal gains = new BigDecimal("0");
                    BigDecimal performance = new BigDecimal("0");

                    for (int x=0; x < arrayTx.length(); x++) {

                        JSONObject jsonObject = arrayTx.getJSONObject(x);

                        String quantityB = jsonObject.getString("quantity");
                        String costTotalB = jsonObject.getString("costTotal");

                        if (arrayTx.getJSONObject(x).getString("trade").equalsIgnoreCase("BUY")) {

                            quantity = quantity.add(new BigDecimal(quantityB));
                            costTotal = costTotal.add(new BigDecimal(costTotalB));
                        }
                        else {

                            // Quantity is net of sales, so selling more than was bought gives a
                            // negative quantity.
                            quantity = quantity.subtract(new BigDecimal(quantityB));
                            costTotalSell = costTotalSell.add(new BigDecimal(costTotalB));
                        }
                    }

                    // If the stored price is not a valid number, BigDecimal throws, and the rest
                    // of the symbols are left unrefreshed.
                    BigDecimal price = new BigDecimal(database.getCMCPrice(symbol));

                    // For example, a quantity of 2.5 at a price of 40000 gives a quantityPrice of
                    // 100000.
                    BigDecimal quantityPrice = price.multiply(quantity);

                    if (costTotal.doubleValue() > costTotalSell.doubleValue()) {

                        cost = costTotal;

                        cost = cost.subtract(costTotalSell);
                        gains = quantityPrice.subtract(cost);
                    }
                    else if (costTotalSell.doubleValue() > costTotal.doubleValue()) {

                        cost = costTotalSell;

                        cost = cost.subtract(costTotal);
                        gains = new BigDecimal(Math.abs(cost.add(quantityPrice).doubleValue()));
                    }
                    else {

                        cost = new BigDecimal("0.00000001");
                        gains = quantityPrice.subtract(cost);
                    }

                    // keeps the division below away from zero
                    if (cost.doubleValue() == 0) cost = new BigDecimal("0.00000001");

                    // Same cost, gains and percentage rules as setupPortfolio, applied to one
                    // symbol using its live value.
                    performance = gains.divide(cost, 8, RoundingMode.DOWN);
                    performance = performance.multiply(new BigDecimal("100"));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("symbol", symbol);
                    // toPlainString keeps the values free of exponent notation, so 1E-8 is stored
                    // as 0.00000001.
                    jsonObject.put("quantity", quantity.toPlainString());
                    jsonObject.put("quantityPrice", quantityPrice.toPlainString());
                    jsonObject.put("cost", cost.toPlainString());
                    jsonObject.put("performance", performance.toPlainString());

                    database.portfolioUpdate(jsonObject);
                }

                // The listener updates views, so it is posted to the UI thread.
                getActivity().runOnUiThread(() -> this.listener.onRefresh());
            }
            catch (Exception exception) { Log.e("::_portfolio", "onRefresh exception " + exception.toString()); }
        });
    };


    View.OnClickListener onClickListener = v -> {

        switch (v.getId()) {

            case R.id.vAdd:

                // Passes vAdd and 750 to stopExtraClick before opening the add screen.
                stopExtraClick(vAdd, 750);

                Bundle bundle = new Bundle();
                // Both flags are false, so the add screen is opened with no existing entry
                // attached.
                bundle.putBoolean("isDetails", false);
                bundle.putBoolean("isUpdate", false);

                Fragment fragment = new PortfolioAddFragment();

                fragment.setArguments(bundle);

                // add rather than replace keeps this fragment underneath, and only the enter
                // animation is given.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_from_bottom_animator, 0, 0, 0)
                        .add(R.id.viewContainer, fragment, "PortfolioAddFragment")
                        .commit();

                break;
        }
    };


    public interface listener { void onRefresh(); }
    /**
     * Run after a background refresh. It recomputes the totals and redraws the list, and because
     * setupPortfolio leaves the labels unchanged on an empty portfolio, it zeroes them here and
     * clears both portfolio tables.
     */
    public listener listener = () -> {

        setupPortfolio();

        adapter.notifyDataSetChanged();

        if (jsonArray.length() == 0) {

            tTotal.setText("$" + String.format("%,.2f", Double.valueOf("0")));

            tCost.setText("$" + String.format("%,.2f", Double.valueOf("0")));

            tPerformance.setText(String.format("%,.2f", Double.valueOf("0")) + "%");
            tPerformance.setTextColor(Color.parseColor("#ffffff"));

            tGains.setText("$" + String.format("%,.2f", Double.valueOf("0")));
            tGains.setTextColor(Color.parseColor("#ffffff"));

            database.portfolioDeleteAll();
            database.portfolioTxDeleteAll();
        }
    };


    AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {

        try {

            Bundle bundle = new Bundle();
            // The tapped row is passed as a JSON string under "obj", so the details screen works
            // on a copy, not on jsonArray itself.
            bundle.putString("obj", jsonArray.getJSONObject(position).toString());

            Fragment fragment = new PortfolioDetails();

            fragment.setArguments(bundle);

            fragmentAdd(fragment, "PortfolioDetailsFragment");

        } catch (Exception exception) { Log.e("::_portfolioFragment", "onItemClick exception " + exception.toString()); }
    };


}
