/*
 * Feeds the fund list from the static SmartWalletFunds.jsonArray and fills in each row's balance
 * on a background pool. getView binds a row's stored fields and artwork, then calls load. load
 * starts a Viewer for a symbol only if the static arrayList does not already hold that symbol. The
 * Viewer fetches the raw balance, scales it by the token's decimals and values it with the stored
 * price. It writes both results into the row's TextViews and back into jsonArray, then calls
 * notifyDataSetChanged. Because a symbol stays in arrayList after success, that redraw does not
 * fetch again. Clearing the list, or a failed fetch removing its symbol, allows a new fetch.
 */
package com.sf.monarch.java.a.MSW.p5;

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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Adapter extends ArrayAdapter<JSONObject> {
    /**
     * Holds symbols whose balance fetch is queued, running or done. The list is static, so all
     * instances share it, and SmartWalletFunds clears it on refresh and in onDestroy.
     */
    public static ArrayList<String> arrayList = new ArrayList<>();

    private ActivityX activity;
    private Database database;
    private ExecutorService executorService;

    public Adapter(ActivityX activityX) {
        super(activityX, 0);
        // Allows at most three threads with an unbounded queue, so a fourth fetch waits its turn.
        // allowCoreThreadTimeOut lets idle threads end after 60 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executorService = threadPoolExecutor;
        this.activity = activityX;
        database = new Database(activity);
    }

    @Override
    public int getCount() {
        // Returns 0 while jsonArray is still null, because the resulting exception is swallowed.
        int count = 0;
        try {
            count = SmartWalletFunds.jsonArray.length();
        } catch (Exception e) {}
        return count;
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = SmartWalletFunds.jsonArray.getJSONObject(position);
        } catch (Exception e) {}
        return jsonObject;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            view = convertView;
            if(view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.activity_msw_p5_funds_adapter, parent, false);
            view.setEnabled(false);

            // A null item or any missing key throws here, and getView then returns null for this
            // position.
            JSONObject jsonObject = getItem(position);
            String sName = jsonObject.getString("name");
            String sSymbol = jsonObject.getString("symbol");
            String sPrice = jsonObject.getString("price");
            String sCrypto = jsonObject.getString("crypto");
            String sContract = jsonObject.getString("contract");

            ImageView iLogo = (ImageView)view.findViewById(R.id.iLogo);
            TextView tName = (TextView)view.findViewById(R.id.tName);
            TextView tSymbol = (TextView)view.findViewById(R.id.tSymbol);
            TextView tPrice = (TextView)view.findViewById(R.id.tPrice);
            TextView tCrypto = (TextView)view.findViewById(R.id.tCrypto);
            final View vHeader = view.findViewById(R.id.vHeader);
            final View vWallet = view.findViewById(R.id.vWallet);

            tName.setText(sName);
            tSymbol.setText(sSymbol);
            tPrice.setText("$" + sPrice);
            tCrypto.setText(sCrypto);

            // Symbols are matched case-insensitively. Any other symbol leaves the logo and
            // backgrounds unchanged, which on a recycled view means those of its previous row.
            if (sSymbol.equalsIgnoreCase("TUSD")) {
                iLogo.setImageResource(R.drawable.tiny_tusd);
                vHeader.setBackgroundResource(R.drawable.crypto_layer_tusd_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_tusd_dark);
            } else if (sSymbol.equalsIgnoreCase("SAI")) {
                iLogo.setImageResource(R.drawable.tiny_dai);
                vHeader.setBackgroundResource(R.drawable.crypto_layer_dai_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_dai_dark);
            } else if (sSymbol.equalsIgnoreCase("ETH")) {
                iLogo.setImageResource(R.drawable.tiny_eth);
                vHeader.setBackgroundResource(R.drawable.crypto_layer_eth_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_eth_dark);
            } else if (sSymbol.equalsIgnoreCase("USDC")) {
                iLogo.setImageResource(R.drawable.tiny_usdc);
                vHeader.setBackgroundResource(R.drawable.crypto_layer_usdc_dark_r2);
                vWallet.setBackgroundResource(R.drawable.crypto_layer_usdc_dark);
            }

            load(sSymbol, sPrice, sCrypto, sContract, tCrypto, tPrice);
        } catch (Exception e) {
            view = null;
        }
        return view;
    }

    public void load(String symbol, String price, String crypto, String contract, TextView tCrypto, TextView tPrice) {
        // This check and add run on the UI thread inside getView, and the removal after a failure
        // is also posted to the UI thread.
        if(!arrayList.contains(symbol)) {
            arrayList.add(symbol);
            Cell cell = new Cell(symbol, price, crypto, contract, tCrypto, tPrice);
            executorService.submit(new Viewer(cell));
        }
    }

    // ----- ----- ----- ----- -----

    // adapter viewer
    class Viewer implements Runnable {
        private Cell cell;

        public Viewer(Cell cell) {
            this.cell = cell;
        }

        @Override
        public void run() {
            try {
                String eth = Objects.addressETH(MainActivityJ.activity);
                // ETH rows pass a fixed constant to web3BalanceSub in place of the row's contract.
                String contract = cell.symbol.equalsIgnoreCase("ETH") ? "0x0000000000000000000000000000000000000000" : cell.contract;
                String wei = Erc20.web3BalanceSub(eth, contract);
                Log.e("::_SmartWalletFunds", "symbol: " + cell.symbol + " crypto: " + wei);
                // A null balance is turned into an exception so it takes the same catch path as
                // other failures, which frees the symbol for another attempt.
                if(wei == null) {
                    throw new Exception("web3 null");
                }
                // ----- ----- -----
                BigDecimal bigWei = new BigDecimal(wei).divide( (cell.symbol.equalsIgnoreCase("USDC") ? new BigDecimal("1000000") : new BigDecimal("1000000000000000000")) );
                BigDecimal bigCMC = new BigDecimal(database.getCMCPrice(cell.symbol));
                BigDecimal bigPrice = new BigDecimal(bigWei.toPlainString()).multiply(bigCMC);
                // ----- ----- -----
                activity.runOnUiThread(() -> {
                    // Writes straight to the TextViews captured at load time. The loop below
                    // stores the same formatted strings in jsonArray, so a later getView rebinds
                    // them from the model.
                    cell.tPrice.setText("$" + Strings.currency(bigPrice.toPlainString(), "2", "2"));
                    cell.tCrypto.setText(Strings.currency(bigWei.toPlainString(), "1", cell.symbol.equalsIgnoreCase("USDC") ? "6" : "18"));
                });
                // ----- -----
                for (int i = 0; i < SmartWalletFunds.jsonArray.length(); i++) {
                    JSONObject jsonObject = SmartWalletFunds.jsonArray.getJSONObject(i);
                    String symbol = jsonObject.getString("symbol");
                    if (cell.symbol.equalsIgnoreCase(symbol)) {
                        jsonObject.put("crypto", Strings.currency(bigWei.toPlainString(), "1", cell.symbol.equalsIgnoreCase("USDC") ? "6" : "18"));
                        jsonObject.put("price", Strings.currency(bigPrice.toPlainString(), "2", "2"));
                    }
                }
                // ----- ----- -----
                activity.runOnUiThread(() -> notifyDataSetChanged());
            } catch (Exception e) {
                Log.e("::_SmartWalletFunds", "getView exception " + e.getMessage());
                // Removing the symbol lets the next getView for that row retry the fetch.
                activity.runOnUiThread(() -> arrayList.remove(cell.symbol));
            }
        }
    }

    /**
     * Snapshot of one row's fields plus the two TextViews that the Viewer updates.
     */
    class Cell {
        protected String symbol, price, crypto, contract;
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
}
