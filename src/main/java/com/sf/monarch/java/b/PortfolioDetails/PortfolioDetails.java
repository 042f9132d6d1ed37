/*
 * Shows one coin holding of a portfolio and lists its transactions, with swipe-to-delete and ways
 * to add or edit a transaction. onCreateView runs three steps in order. First, init reads the
 * holding JSON from the "obj" argument and opens the database. Next, setupLayout fills the header
 * figures from that JSON and market data. Last, the refresh listener reloads the transaction list
 * and recomputes quantity, cost, profit and performance from the stored trades. Deleting a
 * transaction rewrites the holding record from the remaining trades, refreshes this screen and the
 * portfolio list fragment, and closes this screen when no trades are left. The static jsonArray
 * holds the rows that list positions refer to; the network receiver is unregistered when the
 * fragment is hidden or destroyed, and the database is closed on destroy.
 */
package com.sf.monarch.java.b.PortfolioDetails;

import android.app.AlertDialog;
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
import android.widget.ImageView;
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
import com.sf.monarch.java.b.PortfolioFragmentJ;
import com.sf.monarch.java.x.Database;
import com.util.classes.Internet;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioDetails extends FragmentX {

    /**
     * Replaced by a new instance each time the fragment is shown, and set to null after
     * unregistering so it is never unregistered twice.
     */
    private Internet internet;
    private Database database;
    /**
     * Holds the holding record (id, name, symbol, quantity, quantityPrice, cost, performance). It
     * starts empty, so if init fails it stays empty and setupLayout throws before binding any
     * view.
     */
    private JSONObject obj = new JSONObject();
    /**
     * Static, so it is shared by every instance of this class. The click and swipe-menu handlers
     * treat a list position as an index into it, so it must hold this coin's transactions in DESC
     * order whenever the list can be tapped.
     */
    public static JSONArray jsonArray;

    private ImageView iBack;
    private View vAdd;

    private TextView tHeader;
    private TextView tSymbol;
    private TextView tName;
    private TextView tTotal;
    private TextView tCrypto;
    private TextView t24hr;

    private TextView tGains;

    private TextView tCost;
    private TextView tCostTitle;
    private TextView tGainsAmount;

    /**
     * Rows swipe left to reveal a single Delete item built by swipeMenuCreator.
     */
    private SwipeMenuListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contains check keeps the tag from being added more than once when the fragment is
        // created again.
        if(!MainActivityJ.managerTabB.contains("PortfolioDetailsFragment")) {
            MainActivityJ.managerTabB.add("PortfolioDetailsFragment");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.activity_portfolio_details, container, false);
        // The order matters: init must create adapter, database and obj before setupLayout reads
        // them, and setupLayout must bind the views before listener writes to them.
        init();
        setupInternet();
        setupLayout(mainView);
        listener.onRefresh();
        return mainView;
    }

    @Override
    public void onStart(){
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
        // Closes the database and unregisters the receiver. Each is nulled so that later null
        // checks skip it.
        if (database != null) {
            database.close();
            database = null;
        }
        if (internet != null) {
            internet.unregister(getActivity(), internet);
            internet = null;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }
    @Override
    public void onHiddenChanged(boolean _hidden) {
        super.onHiddenChanged(_hidden);

        // While hidden, the keyboard no longer pans the window and network updates stop. Showing
        // the fragment again restores panning and registers a fresh Internet receiver.
        if(_hidden) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            );
            if (internet != null) {
                internet.unregister(getActivity(), internet);
                internet = null;
            }
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
            setupInternet();
        }

    }

    private void init() {
        // Any failure here, such as a missing "obj" argument or invalid JSON, is only logged.
        // Fields after the failing step keep their earlier values.
        try {
            adapter = new Adapter(getActivity());
            database = new Database(getActivity());
            jsonArray = new JSONArray();
            obj = new JSONObject(getArguments().getString("obj"));
        } catch(Exception exception) {
            Log.e("::_portfolioDetails", "init exception " + exception.toString());
        }
    }

    private void setupInternet() {
        internet = new Internet(getContext());
        internet.register(getActivity(), internet);
    }

    private void setupLayout(View mainView) {
        try {
            // The value is discarded, but a missing id throws a JSONException that skips all view
            // binding below.
            obj.getString("id");
            String name = obj.getString("name").toUpperCase();
            String symbol = obj.getString("symbol").toUpperCase();
            // Amounts are stored as strings. A non-numeric value throws NumberFormatException,
            // which the catch at the end logs.
            BigDecimal quantity = new BigDecimal(obj.getString("quantity"));
            BigDecimal quantityPrice = new BigDecimal(obj.getString("quantityPrice"));
            BigDecimal cost = new BigDecimal(obj.getString("cost"));
            BigDecimal performance = new BigDecimal(obj.getString("performance"));

            // Looks up market data by the upper-cased symbol. percent_change_24h must be present
            // or the layout stops here.
            JSONObject mObj = database.marketGet(symbol);
            BigDecimal percent_change_24h = new BigDecimal(mObj.getString("percent_change_24h"));

            iBack = mainView.findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            vAdd = mainView.findViewById(R.id.vAdd);
            vAdd.setOnClickListener(onClickListener);

            tHeader = mainView.findViewById(R.id.tHeader);
            tHeader.setText(symbol + " PORTFOLIO");

            tSymbol = mainView.findViewById(R.id.tSymbol);
            tSymbol.setText(symbol);

            tName = mainView.findViewById(R.id.tName);
            tName.setText(name);

            tTotal = mainView.findViewById(R.id.tTotal);
            // "%,.2f" groups thousands and rounds to cents, e.g. 1234.5 shows as $1,234.50.
            tTotal.setText("$" + String.format("%,.2f", quantityPrice.doubleValue()));
            tCrypto = mainView.findViewById(R.id.tCrypto);
            tCrypto.setText(quantity.toPlainString() + " " + symbol);
            t24hr = mainView.findViewById(R.id.t24hr);
            // Only non-negative values get a "+ " prefix. A negative value keeps the minus sign
            // from the formatter, so -3.456 shows as -3.46% and 2 shows as + 2.00%. Zero is
            // coloured green.
            t24hr.setText((percent_change_24h.doubleValue()<0 ? "" : "+ ") + String.format("%,.2f", percent_change_24h.doubleValue()) + "%");
            t24hr.setTextColor(percent_change_24h.doubleValue()<0 ? Color.parseColor("#FF8888") : Color.parseColor("#A2FF43"));

            boolean isNegative = performance.doubleValue() < 0;
            tGains = mainView.findViewById(R.id.tGains);
            // The sign is written separately and the number is formatted as an absolute value,
            // e.g. -12.3 shows as - 12.30%.
            tGains.setText((isNegative ? "- " : "+ ") + String.format("%,.2f", Math.abs(performance.doubleValue())) + "%");
            tGains.setTextColor(isNegative ? Color.parseColor("#FF8888") : Color.parseColor("#A2FF43"));
            tCost = mainView.findViewById(R.id.tCost);
            tCost.setText("$" + String.format("%,.2f", cost.doubleValue()));
            tCostTitle = mainView.findViewById(R.id.tCostTitle);
            tGainsAmount = mainView.findViewById(R.id.tGainsAmount);
            BigDecimal amount = new BigDecimal("0");
            // With no coins and no market value, amount is the full cost and is shown unsigned.
            // Otherwise it is market value minus cost, e.g. 150 - 200 shows as - $50.00. The
            // listener later overwrites this text when trades exist.
            if(quantityPrice.doubleValue() == 0 && quantity.doubleValue() == 0) {
                amount = cost.subtract(quantityPrice);
                tGainsAmount.setText("$" + String.format("%,.2f", Math.abs(amount.doubleValue())));
            } else {
                amount = quantityPrice.subtract(cost);
                tGainsAmount.setText((amount.doubleValue() < 0 ? "- " : "") + "$" + String.format("%,.2f", Math.abs(amount.doubleValue())));
            }

            listView = mainView.findViewById(R.id.listView);
            // Swipe left only; the friction value tunes fling scrolling, and linear interpolators
            // give a constant-speed menu open and close.
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		    listView.setFriction(0.0075F);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            listView.setMenuCreator(swipeMenuCreator);
            listView.setCloseInterpolator(new LinearInterpolator());
            listView.setOpenInterpolator(new LinearInterpolator());
            listView.setOnMenuItemClickListener(onMenuItemClickListener);
            listView.setOnSwipeListener(onSwipeListener);

            swipeRefreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh is disabled, so refreshing happens only through
            // listener.onRefresh().
            swipeRefreshLayout.setEnabled(false);
        } catch(Exception exception) {
            Log.e("::_portfolioDetails", "setupLayout exception " + exception.toString());
        }

    }

    /**
     * Opens the add/edit screen in update mode for the tapped transaction. It passes the holding
     * and the row at the same index in jsonArray.
     */
    AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
        try {
            stopExtraClick(listView, 750);

            Bundle bundle = new Bundle();
            bundle.putString("obj", obj.toString());
            bundle.putString("objTx", jsonArray.getJSONObject(position).toString());
            bundle.putBoolean("isDetails", true);
            bundle.putBoolean("isUpdate", true);
            Fragment portfolioAddFragment = new PortfolioAddFragment();
            portfolioAddFragment.setArguments(bundle);
            // add, not replace, keeps this fragment underneath. Only the enter animation is set.
            getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.enter_from_bottom_animator, 0, 0, 0)
                .add(R.id.viewContainer, portfolioAddFragment, "PortfolioAddFragment")
                .commit();
        } catch (Exception exception) {
            Log.e("", "::_ MarketFragment onItemClick " + exception.toString());
        }
    };

    /**
     * Every row's menu has exactly one Delete item, so the index passed to onMenuItemClick is
     * always 0 and is not read.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());

            deleteItem.setBackground(R.drawable.rectangle_red_cd0000_rounded_8d_tr_br);
            // 90dp converted to pixels for the current screen density.
            deleteItem.setWidth(dp2px(90));
            deleteItem.setTitle("Delete");
            deleteItem.setTitleColor(Color.parseColor("#ffffff"));
            deleteItem.setTitleSize(16);
            menu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuListView.OnSwipeListener onSwipeListener = new SwipeMenuListView.OnSwipeListener() {
        @Override
        public void onSwipeStart(int position) {
            // The menu opens as soon as a swipe starts, so a short swipe is enough to reveal
            // Delete.
            listView.smoothOpenMenu(position);
        }
        @Override
        public void onSwipeEnd(int position) {
			
        }
    };

    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            try {
                // Id, symbol and name are read before the dialog appears, so the YES handler uses
                // this row's values even after jsonArray is reloaded.
                String idTx = jsonArray.getJSONObject(position).getString("id");
                String symbol = jsonArray.getJSONObject(position).getString("symbol");
                String name = jsonArray.getJSONObject(position).getString("name");

                AlertDialog.Builder alertBuilder = alertBuilder();
                // Not cancelable, so the dialog closes only through YES or NO.
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle("Are you sure you want to continue?");
                alertBuilder.setMessage("Continuing will delete this entry from your portfolio for this coin.");
                alertBuilder.setPositiveButton("YES", (dialogInterface, id) -> {
                    try {
                        // Deleting the row comes first, so the holding is recalculated below from
                        // the trades that remain.
                        database.portfolioTxDelete(idTx);

                        // recover data
                        jsonArray = database.portfolioGetTx(tSymbol.getText().toString(), "DESC");
                        // Current market price used to value the remaining quantity.
                        BigDecimal current = new BigDecimal(database.getCMCPrice(symbol));
                        BigDecimal quantity = new BigDecimal("0");
                        BigDecimal costTotal = new BigDecimal("0");
                        BigDecimal feeTotal = new BigDecimal("0");
                        boolean isSell = false;
                        for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);
                            String jsonQuantity = jsonObject.getString("quantity");
                            String jsonCostTotal = jsonObject.getString("costTotal");
                            String jsonFee = jsonObject.getString("fee");
                            if(jsonObject.getString("trade").equalsIgnoreCase("SELL")) {
                                // In this recalculation a SELL subtracts its quantity and its cost
                                // total, and adds its fee. Every other trade adds all three.
                                quantity = quantity.subtract(new BigDecimal(jsonQuantity));
                                costTotal = costTotal.subtract(new BigDecimal(jsonCostTotal));
                                feeTotal = feeTotal.add(new BigDecimal(jsonFee));
                                isSell = true;
                            } else {
                                quantity = quantity.add(new BigDecimal(jsonQuantity));
                                costTotal = costTotal.add(new BigDecimal(jsonCostTotal));
                                feeTotal = feeTotal.add(new BigDecimal(jsonFee));
                            }
                        }
                        // Worked example: BUY 2 costing 100 with fee 1, then SELL 1 costing 70
                        // with fee 1. That gives quantity 1, costTotal 30, feeTotal 2 and
                        // amountCost 32. At price 60, currentTotal is 60, amount is 28 and
                        // performance is 28/32*100 = 87.5.
                        BigDecimal amountCost = costTotal.add(feeTotal);

                        BigDecimal currentTotal = current.multiply(quantity);
                        // avoid dividing by zero
                        if (amountCost.doubleValue() == 0) {
                            // Replacing zero with 0.00000001 keeps divide from throwing
                            // ArithmeticException. A value of 5 then gives a performance of about
                            // 5e10 percent.
                            amountCost = new BigDecimal("0.00000001");
                        }
                        BigDecimal amount = currentTotal.subtract(amountCost);
                        // The quotient is truncated toward zero at 8 decimal places before the
                        // multiply by 100.
                        BigDecimal performance = amount.divide(amountCost, 8, RoundingMode.DOWN).multiply(new BigDecimal("100"));
                        boolean isNegative = performance.doubleValue() < 0;

                        JSONObject jObj = new JSONObject();
                        jObj.put("name", name);
                        jObj.put("symbol", symbol);
                        jObj.put("quantity", quantity.toPlainString());
                        jObj.put("quantityPrice", currentTotal.toPlainString());
                        // Cost is stored as an absolute double rather than a string.
                        jObj.put("cost", Math.abs(amountCost.doubleValue()));
                        // The stored performance is made positive unless it is negative while the
                        // net cost is still positive.
                        jObj.put("performance", !isNegative||(isSell && amountCost.signum() < 0) ? Math.abs(performance.doubleValue()) : performance.doubleValue());
                        database.portfolioUpdate(jObj);

                        // listeners
                        jsonArray = database.portfolioGet();
                        listener.onRefresh();
                        // The portfolio list fragment is found by tag. Its static array is
                        // reloaded before its refresh is called so it redraws the updated
                        // holdings.
                        PortfolioFragmentJ.jsonArray = database.portfolioGet();
                        PortfolioFragmentJ portfolioFragment = ((PortfolioFragmentJ) ((MainActivityJ)MainActivityJ.activity).fragmentTag("PortfolioFragment"));
                        portfolioFragment.listener.onRefresh();
                    } catch (Exception exception) {
                        Log.e("::_portfolioDetails", "isPortfolioTxDeleted " + exception.toString());
                    }

                    // Runs even if the recalculation above threw, so the list always reflects the
                    // deletion.
                    jsonArray = database.portfolioGetTx(tSymbol.getText().toString(), "DESC");
                    adapter.notifyDataSetChanged();
                    // When no trades remain, the holding for this symbol is removed, the portfolio
                    // list is refreshed, and iBack's click handler leaves the screen via
                    // onBackPressed.
                    if (jsonArray.length() == 0) {
                        database.portfolioDeleteAll(symbol);
                        PortfolioFragmentJ.jsonArray = database.portfolioGet();
                        PortfolioFragmentJ portfolioFragment = ((PortfolioFragmentJ) ((MainActivityJ)MainActivityJ.activity).fragmentTag("PortfolioFragment"));
                        portfolioFragment.listener.onRefresh();
                        iBack.callOnClick();
                    } else {
                        listener.onRefresh();
                    }
                });
                alertBuilder.setNegativeButton("NO", null);
                AlertDialog dialog = alertBuilder.show();
                // The width is set to 90% of the screen after show(), once the dialog window
                // exists.
                dialog.getWindow().setLayout((int)(screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception exception) {
                Log.e("::_portfolioDetails", "exception e " + exception.toString());
            }

            // In SwipeMenuListView, returning false closes the swipe menu after the click.
            return false;
        }
    };

    View.OnClickListener onClickListener = v -> {
        // Dispatches on the id of the clicked view. iBack goes back through the activity, and vAdd
        // opens the add screen.
        switch(v.getId()) {
            case R.id.iBack: {
                MainActivityJ.activity.onBackPressed();
            } break;
            case R.id.vAdd: {
                stopExtraClick(vAdd, 750);
                Bundle bundle = new Bundle();
                bundle.putString("obj", obj.toString());
                // An empty objTx with isUpdate false tells the add screen to create a new
                // transaction for this holding rather than edit one.
                bundle.putString("objTx", new JSONObject().toString());
                bundle.putBoolean("isDetails", true);
                bundle.putBoolean("isUpdate", false);
                Fragment portfolioAddFragment = new PortfolioAddFragment();
                portfolioAddFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.enter_from_bottom_animator, 0, 0, 0)
                    .add(R.id.viewContainer, portfolioAddFragment, "PortfolioAddFragment")
                    .commit();
            } break;
        }
    };

    // setup listener
    public PortfolioFragmentJ.listener listener = () -> {
        // This runs outside the try. When setupLayout stopped before binding tSymbol there is no
        // list to refresh.
        if (tSymbol == null) return;
        // The DESC list feeds the adapter. The totals below use a separate ASC query, and the
        // order does not change the sums.
        jsonArray = database.portfolioGetTx(tSymbol.getText().toString(), "DESC");
        this.adapter.notifyDataSetChanged();

        try {
            // This local array hides the static field, so the calculation leaves the adapter's
            // rows untouched.
            JSONArray jsonArray = database.portfolioGetTx(obj.getString("symbol"), "ASC");
            if (jsonArray.length() == 0) {
                // With no trades, throwing jumps to the catch and leaves the header figures
                // unchanged.
                throw new Exception();
            } else {

                BigDecimal quantity = new BigDecimal("0");
                BigDecimal costTotal = new BigDecimal("0");
                BigDecimal costTotalSell = new BigDecimal("0");
                BigDecimal feeTotal = new BigDecimal("0");
                BigDecimal amountCost = new BigDecimal("0");
                BigDecimal amountFee = new BigDecimal("0");
                BigDecimal marketTotal = new BigDecimal("0");

                // Unlike the delete recalculation, here only BUY adds to costTotal. Any other
                // trade lowers quantity and adds its costTotal to costTotalSell. Every trade's fee
                // is added.
                for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);
                    String jsonQuantity = jsonObject.getString("quantity");
                    String jsonCostTotal = jsonObject.getString("costTotal");
                    if(jsonObject.getString("trade").equalsIgnoreCase("BUY")) {
                        quantity = quantity.add(new BigDecimal(jsonQuantity));
                        costTotal = costTotal.add(new BigDecimal(jsonCostTotal));
                    } else {
                        quantity = quantity.subtract(new BigDecimal(jsonQuantity));
                        costTotalSell = costTotalSell.add(new BigDecimal(jsonCostTotal));
                    }
                    feeTotal = feeTotal.add(new BigDecimal(jsonObject.getString("fee")));
                }
                // amountCost is buy cost plus the fees of all trades, buys and sells alike.
                amountCost = costTotal.add(feeTotal);
                Log.e("::_portfolioDetails", "amountBuying " + amountCost.toPlainString());
                Log.e("::_portfolioDetails", "amountFee " + feeTotal.toPlainString());

                String currentPrice = database.getCMCPrice(obj.getString("symbol"));
                marketTotal = new BigDecimal(currentPrice).multiply(quantity);

                // profit/loss
                BigDecimal totalCost = amountCost;
                BigDecimal amountChange = new BigDecimal("0");

                // Worked example: buys cost 100 with fees 2, so amountCost is 102. Sells of 40
                // give net cost 62, shown as TOTAL COST. A market value of 80 then gives a change
                // of 18 and a performance of 29.03%. If instead sells bring in 150, net profit is
                // 48, shown as TOTAL PROFIT. If the two are equal, cost becomes 0.00000001 and
                // shows as $0.00.
                if (amountCost.doubleValue() > costTotalSell.doubleValue()) {
                    tCostTitle.setText("TOTAL COST");
                    totalCost = amountCost.subtract(costTotalSell);
                    amountChange = marketTotal.subtract(totalCost);
                } else if (costTotalSell.doubleValue() > amountCost.doubleValue()) {
                    tCostTitle.setText("TOTAL PROFIT");
                    totalCost = costTotalSell.subtract(amountCost);
                    // In the profit case the change is the absolute value of realised profit plus
                    // market value, so it is never negative and gains show with "+".
                    amountChange = new BigDecimal(Math.abs(totalCost.add(marketTotal).doubleValue()));
                } else {
                    tCostTitle.setText("TOTAL COST");
                    totalCost = new BigDecimal("0.00000001");
                    amountChange = marketTotal.subtract(totalCost);
                }

                // The divisor is guarded against zero. The quotient is truncated to 8 decimals and
                // then scaled to percent.
                BigDecimal performance = amountChange.divide(totalCost.doubleValue()==0 ? new BigDecimal("0.00000001") : totalCost, 8, RoundingMode.DOWN).multiply(new BigDecimal("100"));
                // The sign comes from amountChange, which matches the performance sign because the
                // divisor is positive in every branch.
                boolean isNegative = amountChange.doubleValue() < 0;
                // end profit/loss

                tTotal.setText("$" + String.format("%,.2f", marketTotal.doubleValue()));
                // These texts overwrite the figures that setupLayout derived from the passed-in
                // JSON with values recomputed from the stored trades.
                tCrypto.setText(quantity.toPlainString() + " " + obj.getString("symbol"));
                tGains.setText((isNegative ? "- " : "+ ") + String.format("%,.2f", Math.abs(performance.doubleValue())) + "%");
                tGains.setTextColor(isNegative ? Color.parseColor("#FF8888") : Color.parseColor("#A2FF43"));
                tCost.setText("$" + String.format("%,.2f", totalCost.doubleValue()));
                // Unlike setupLayout, a non-negative amount here gets an explicit "+ " prefix.
                tGainsAmount.setText((!isNegative ? "+ " : "- ") + "$" + String.format("%,.2f", Math.abs(amountChange.doubleValue())));
            }
        } catch (Exception exception) {
            Log.e("::_portfolioDetails", "listener exception " + exception.toString());
        }
    };

    private int dp2px(int dp) {
        // Scales dp by screen density and truncates to int, e.g. 90dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Created in init. Both listener and the delete handler call notifyDataSetChanged on it after
     * reloading jsonArray.
     */
    private Adapter adapter;

    /**
     * Declares a single-method refresh callback. The listener field above is typed with
     * PortfolioFragmentJ's interface of the same name, which has the same shape.
     */
    public interface listener {
        void onRefresh();
    }

}
