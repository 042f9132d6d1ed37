/*
 * Lists the wallet rows held in MonarchPayFunds.jsonArray and fills in each row's balance in the
 * background. getView binds a row's stored fields and artwork, then calls load, which starts at
 * most one balance lookup per symbol on a three-thread pool. Each lookup (Viewer) converts the raw
 * on-chain amount to whole units and prices it. It writes both texts to the row's views and back
 * into the shared jsonArray, then redraws the list on the UI thread. The static arrayList is
 * shared with MonarchPayFunds, which clears it to allow fresh lookups.
 */
package com.sf.monarch.java.a.MonarchPay.P3;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Strings;
import com.util.crypto.Erc20;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {

    private ActivityX activity;
    private Database database;
    /**
     * At most three lookups run at once; any further ones wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    // symbols whose balance lookup has already been started
    public static ArrayList<String> arrayList = new ArrayList<>();

    public Adapter(ActivityX activity) {
        super(activity, 0);

        this.activity = activity;

        this.database = new Database(activity);
    }

    /**
     * Row count comes from the activity's static array, not the adapter's own storage. Any
     * exception, such as the array still being null, yields an empty list.
     */
    public int getCount() {
        try {
            return MonarchPayFunds.jsonArray.length();
        } catch (Exception e) {
            return (0);
        }
    }

    /**
     * An index outside the array returns null. getView then throws on obj.getString, and that
     * exception is caught there.
     */
    public JSONObject getItem(int i) {
        try {
            return MonarchPayFunds.jsonArray.getJSONObject(i);
        } catch (Exception e) {
            return(null);
        }
    }

    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            if (convertView == null) {
                LayoutInflater layoutInflator = LayoutInflater.from(getContext());

                convertView = layoutInflator.inflate(R.layout.activity_pay_funds_adapter, parent, false);
            }

            convertView.setEnabled(false);

            JSONObject obj = getItem(position);

            // getString throws JSONException when a key is missing, which abandons binding for
            // this row.
            String name = obj.getString("name");
            String symbol = obj.getString("symbol");
            String price = obj.getString("price");
            String crypto = obj.getString("crypto");
            String contract = obj.getString("contract");

            ImageView iLogo = (ImageView) convertView.findViewById(R.id.iLogo);
            TextView tName = (TextView) convertView.findViewById(R.id.tName);
            TextView tSymbol = (TextView) convertView.findViewById(R.id.tSymbol);
            TextView tPrice = (TextView) convertView.findViewById(R.id.tPrice);
            TextView tCrypto = (TextView) convertView.findViewById(R.id.tCrypto);

            View vHeader = convertView.findViewById(R.id.vHeader);
            View vWallet = convertView.findViewById(R.id.vWallet);

            tName.setText(name);
            tSymbol.setText(symbol);
            tPrice.setText("$" + price);
            tCrypto.setText(crypto);

            // A symbol other than these four keeps whatever logo and backgrounds the view already
            // had, from the layout or a recycled row.
            if (symbol.equalsIgnoreCase("TUSD")) {
                iLogo.setImageResource(R.drawable.tiny_tusd);

                vHeader.setBackgroundResource(R.drawable.crypto_layer_tusd_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tusd_dark);
            } else if (symbol.equalsIgnoreCase("SAI")) {
                iLogo.setImageResource(R.drawable.tiny_dai);

                vHeader.setBackgroundResource(R.drawable.crypto_layer_dai_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_dai_dark);
            } else if (symbol.equalsIgnoreCase("ETH")) {
                iLogo.setImageResource(R.drawable.tiny_eth);

                vHeader.setBackgroundResource(R.drawable.crypto_layer_eth_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_eth_dark);
            } else if (symbol.equalsIgnoreCase("USDC")) {
                iLogo.setImageResource(R.drawable.tiny_usdc);

                vHeader.setBackgroundResource(R.drawable.crypto_layer_usdc_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdc_dark);
            }

            // The lookup keeps references to these two TextViews and writes to them when it
            // finishes.
            load(symbol, price, crypto, contract, tCrypto, tPrice);

            return convertView;
        } catch (Exception e) {
        }

        return (null);
    }

    public void load(String symbol, String price, String crypto, String contract, TextView tCrypto, TextView tPrice) {
        // Without this check, the notifyDataSetChanged at the end of each lookup would redraw the
        // list, call load again and start the lookup over, with no end. A failed lookup removes its
        // symbol; otherwise clearing arrayList is the only way to fetch again.
        if (!arrayList.contains(symbol)) {

            // The symbol is marked before the task is submitted, so another getView for the same
            // symbol does not start a second lookup before this one ends.
            arrayList.add(symbol);

            executorService.submit(new Viewer(new Cell(symbol, price, crypto, contract, tCrypto, tPrice)));
        }
    }

    /**
     * Carries one row's values and the two TextViews a background lookup updates.
     */
    class Cell {
        protected String symbol;
        protected String price;
        protected String crypto;
        protected String contract;

        protected TextView tCrypto;
        protected TextView tPrice;

        public Cell(String symbol, String price, String crypto, String contract, TextView tCrypto, TextView tPrice) {
            this.symbol = symbol;
            this.price = price;
            this.crypto = crypto;
            this.contract = contract;

            this.tCrypto = tCrypto;
            this.tPrice = tPrice;
        }
    }

    class Viewer implements Runnable {
        private Cell cell;

        public Viewer(Cell cell) {
            this.cell = cell;
        }

        @Override
        public void run() {
            try {

                // Queries the balance held by the address from Objects.addressETH for the row's
                // contract. For ETH, whose row has an empty contract, a fixed address literal is
                // passed instead.
                String web3 = Erc20.web3BalanceSub(Objects.addressETH(MainActivityJ.activity), cell.symbol.equalsIgnoreCase("ETH") ? "0x0000000000000000000000000000000000000000" : cell.contract);

                Log.e("::_MonarchPayFunds", "symbol: " + cell.symbol + " crypto: " + web3);

                // A null result is turned into an exception, so the catch block unmarks the symbol
                // and a later draw retries.
                if (web3 != null) {
                    BigDecimal pre;

                    // USDC has 6 decimals, the other tokens 18
                    if (cell.symbol.equalsIgnoreCase("USDC")) {
                        // Dividing by a power of ten always terminates, so divide without a
                        // MathContext is exact. For example, a USDC raw value of "2500000" gives
                        // 2.5, and "1500000000000000000" for an 18-decimal token gives 1.5.
                        pre = new BigDecimal(web3).divide(new BigDecimal("1000000"));
                    } else {
                        pre = new BigDecimal(web3).divide(new BigDecimal("1000000000000000000"));
                    }

                    BigDecimal crypto = new BigDecimal(pre.toPlainString());
                    // The amount is multiplied by the stored price for the symbol. For example,
                    // 1.5 × "2000" gives 3000.0. A non-numeric price throws here and the catch
                    // unmarks the symbol.
                    BigDecimal price = new BigDecimal(crypto.toPlainString()).multiply(new BigDecimal(database.getCMCPrice(cell.symbol)));

                    // TextViews may only be changed on the UI thread, so the writes are posted
                    // there.
                    activity.runOnUiThread(() -> {
                        cell.tPrice.setText("$" + Strings.currency(price.toPlainString(), "2", "2"));
                        cell.tCrypto.setText(Strings.currency(crypto.toPlainString(), "1", cell.symbol.equalsIgnoreCase("USDC") ? "6" : "18"));
                    });

                    // The formatted values are stored into the shared rows so a later rebind shows
                    // them instead of the initial "0.00". Every row whose symbol matches, ignoring
                    // case, is updated.
                    for (int counter = 0; counter < MonarchPayFunds.jsonArray.length(); counter++) {

                        JSONObject obj = MonarchPayFunds.jsonArray.getJSONObject(counter);

                        String symbol = obj.getString("symbol");

                        if (cell.symbol.equalsIgnoreCase(symbol)) {
                            obj.put("crypto", Strings.currency(crypto.toPlainString(), "1", cell.symbol.equalsIgnoreCase("USDC") ? "6" : "18"));
                            obj.put("price", Strings.currency(price.toPlainString(), "2", "2"));
                        }
                    }

                    // The redraw calls getView and load again, but load returns at once because
                    // the symbol is still in arrayList.
                    activity.runOnUiThread(() -> {
                        notifyDataSetChanged();
                    });

                } else {
                    throw (new Exception("web3 null"));
                }
            } catch (Exception e) {
                Log.e("::_MonarchPayFundsA", "adapter View exception " + e.getMessage());

                // Removal runs on the UI thread, the same thread as load's contains and add, so
                // the next getView can start a new lookup.
                activity.runOnUiThread(() -> {
                    arrayList.remove(cell.symbol);
                });
            }
        }

    }
}
