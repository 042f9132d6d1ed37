/*
 * Shows the detail screen for one market coin. It reads the coin's fields from a JSON string
 * argument, formats price, 24-hour change, market cap and volume into labels, and loads a price
 * history from the CoinGecko API to show the high and low for a chosen range. setupArguments must
 * run before setupLayout, because the layout reads obj and the string fields it fills. Range
 * buttons and the star button submit work to one shared thread pool, and the chart runnable drops
 * results for a range that is no longer selected. onDestroy shuts the pool down and closes the
 * database once queued work ends.
 */
package com.sf.monarch.java.c;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.util.classes.Http;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketViewFragment extends FragmentX {
    //region:@GlobalVariables
    //GLOBAL VARIABLES
    private JSONObject obj;
    /**
     * Opened in setupArguments and used from pool threads by the star toggle. onDestroy closes it
     * on a separate thread.
     */
    private Database database;

    private ImageView iBack, iStar;
    private TextView tHeader, tSymbol, tPrice, t24hr, tMC,
            tVolume24hr, tHigh, tLow, t1D, t7D, t1M, t3M,
            t1Y, tYTD, tAll;
    private View v1D, v7D, v1M, v3M, v1Y, vYTD, vALL, vBlock;
    /**
     * Filled from the argument JSON. Price, 24-hour percent, market cap and volume become "0" when
     * their string is empty, so the Double.valueOf calls in setupLayout can parse them.
     */
    private String sId, sSymbol, sName, sPrice, sPercent24hr, sMC, sVolume24hr;

    /**
     * Eight threads are shared by chart loads and favorite updates, so several chart requests can
     * be in flight at once. This is why runnableChart checks sDays again before writing labels.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * Starts at "1", so the chart load submitted from onCreateView asks for one day, matching the
     * black 1D label set in setupLayout.
     */
    private String sDays = "1";
    //endregion

    //region:onCreate
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The contains check keeps the name from being added twice when the fragment is created
        // again.
        if(!MainActivityJ.managerTabC.contains("MarketViewFragment")) MainActivityJ.managerTabC.add("MarketViewFragment");
    }
    //endregion

    //region:onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_market_view, container, false);

        // setupArguments fills obj and the string fields that setupLayout formats, so this order
        // must be kept.
        setupArguments();
        setupLayout(view);

        // First chart load, using the initial sDays of "1". It is submitted after setupLayout so
        // the high, low and vBlock views already exist when its UI callback runs.
        executorService.submit(runnableChart);

        return view;
    }
    //endregion

    //region:onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
    //endregion

    //region:onStart
    @Override
    public void onStart(){
        super.onStart();
    }
    //endregion

    //region:onResume
    @Override
    public void onResume(){
        super.onResume();

        // The window pans for the keyboard while this screen is resumed. onPause sets it back to
        // adjust nothing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    //endregion

    //region:onPause
    @Override
    public void onPause(){
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    //endregion

    //region:onStop
    @Override
    public void onStop(){
        super.onStop();
    }
    //endregion

    //region:onDestroyView
    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }
    //endregion

    //region:onDestroy
    @Override
    public void onDestroy(){
        super.onDestroy();

        // database is null if it was never opened. It is closed once the pool's pending tasks have
        // finished, and cleared after close.
        executorService.shutdown();
        if(database != null){
            // The lambda closes this local reference, so it still closes the instance that was
            // open when onDestroy ran.
            Database databaseClose = database;
            new Thread(() -> {
                try {
                    // After shutdown, this waits with no practical time limit for running and
                    // queued tasks, such as a favorites update, before the close below. If the
                    // thread is interrupted, it goes on and closes anyway.
                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch(InterruptedException ignored){
                }
                databaseClose.close();
                database = null;
            }).start();
        }
    }
    //endregion

    //region:onDetach
    @Override
    public void onDetach(){
        super.onDetach();
    }
    //endregion

    //region:onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region:setupArguments
    private void setupArguments(){
        try {
            // If any later step throws, the database stays open and the remaining fields stay
            // null. The exception is only logged.
            database = new Database(getActivity());

            obj = new JSONObject(getArguments().getString("objectApplicationInApp"));

            sId = obj.getString("id");
            sSymbol = obj.getString("symbol");
            sName = obj.getString("name");
            // For example, a price of "" becomes "0". A missing key makes getString throw, which
            // skips the rest of this method.
            sPrice = obj.getString("price").isEmpty() ? "0" : obj.getString("price");
            sPercent24hr = obj.getString("percent_change_24h").isEmpty() ? "0" : obj.getString("percent_change_24h");
            sMC = obj.getString("market_cap").isEmpty() ? "0" : obj.getString("market_cap");
            sVolume24hr = !obj.getString("volume_24h").isEmpty() ? obj.getString("volume_24h") : "0";
        } catch(Exception exception){
            Log.e("::_MarketView", "setupArugments exception "+exception.toString());
        }
    }
    //endregion

    //region:setupLayout
    private void setupLayout(View view){
        try {
            iBack = view.findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            iStar = view.findViewById(R.id.iStar);
            iStar.setOnClickListener(onClickListener);

            // Only a value of 1 lights the star. Any other value keeps the drawable set in the
            // layout.
            if(obj.getInt("favorites") == 1){
                iStar.setImageDrawable(getResources().getDrawable(R.drawable.mt_star_lit));
            }

            tHeader = view.findViewById(R.id.tHeader);
            tHeader.setText(sName.toUpperCase()+" VALUES");

            tSymbol = view.findViewById(R.id.tSymbol);
            tSymbol.setText(sSymbol);

            tPrice = view.findViewById(R.id.tPrice);
            // Prices under 1 keep eight decimals and larger ones keep two. In an English locale,
            // 0.00012345 shows as "$ 0.00012345" and 1234.5 as "$ 1,234.50".
            if(Double.valueOf(sPrice) < 1){
                tPrice.setText("$ "+String.format("%,.8f", Double.valueOf(sPrice)));
            } else {
                tPrice.setText("$ "+String.format("%,.2f", Double.valueOf(sPrice)));
            }

            t24hr = view.findViewById(R.id.t24hr);
            // The sign is detected in the raw string. A negative value already carries its minus
            // from the format and is tinted light red. Anything else gets a "+" added, so "2.5"
            // shows as "+2.50%" and "0" as "+0.00%".
            if(sPercent24hr.contains("-")){
                t24hr.setText(String.format("%.2f", Double.valueOf(sPercent24hr))+"%");
                t24hr.setTextColor(Color.parseColor("#ffcdcd"));
            } else {
                t24hr.setText("+"+String.format("%.2f", Double.valueOf(sPercent24hr))+"%");
            }

            tMC = view.findViewById(R.id.tMC);
            // One decimal with grouping, so 1234567.89 shows as "$1,234,567.9" in an English
            // locale.
            tMC.setText("$"+String.format("%,.1f", Double.valueOf(sMC)));

            tVolume24hr = view.findViewById(R.id.tVolume24hr);
            tVolume24hr.setText("$"+String.format("%,.1f", Double.valueOf(sVolume24hr)));

            tHigh = view.findViewById(R.id.tHigh);
            // High and low stay blank until runnableChart fills them for the current range.
            tHigh.setText("");

            tLow = view.findViewById(R.id.tLow);
            tLow.setText("");

            t1D = view.findViewById(R.id.t1D);
            // Marks 1D as the selected range at start, in line with the initial sDays.
            t1D.setTextColor(Color.BLACK);

            t7D = view.findViewById(R.id.t7D);

            t1M = view.findViewById(R.id.t1M);

            t3M = view.findViewById(R.id.t3M);

            t1Y = view.findViewById(R.id.t1Y);

            tYTD = view.findViewById(R.id.tYTD);

            tAll = view.findViewById(R.id.tAll);

            v1D = view.findViewById(R.id.v1D);
            v1D.setOnClickListener(onClickListener);

            v7D = view.findViewById(R.id.v7D);
            v7D.setOnClickListener(onClickListener);

            v1M = view.findViewById(R.id.v1M);
            v1M.setOnClickListener(onClickListener);

            v3M = view.findViewById(R.id.v3M);
            v3M.setOnClickListener(onClickListener);

            v1Y = view.findViewById(R.id.v1Y);
            v1Y.setOnClickListener(onClickListener);

            vYTD = view.findViewById(R.id.vYTD);
            vYTD.setOnClickListener(onClickListener);

            vALL = view.findViewById(R.id.vALL);
            vALL.setOnClickListener(onClickListener);

            // Overlay that each range click shows and runnableChart hides.
            vBlock = view.findViewById(R.id.vBlock);
        } catch(Exception exception){
            Log.e("::_MarketView", "setupLayout exception "+exception.toString());
        }
    }
    //endregion

    //region:onClickListener
    View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // This reset runs on every click except star, including back, before the switch
            // re-highlights the chosen range.
            if(view.getId() != R.id.iStar){
                v1D.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                v7D.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                v1M.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                v3M.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                v1Y.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                vYTD.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                vALL.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);

                t1D.setTextColor(Color.WHITE);
                t7D.setTextColor(Color.WHITE);
                t1M.setTextColor(Color.WHITE);
                t3M.setTextColor(Color.WHITE);
                t1Y.setTextColor(Color.WHITE);
                tYTD.setTextColor(Color.WHITE);
                tAll.setTextColor(Color.WHITE);
            }

            switch(view.getId()){
                case R.id.iBack:
                    // Back only leaves through the activity. The reset above has already
                    // un-highlighted every range.
                    getActivity().onBackPressed();
                    break;

                case R.id.iStar:
                    // Database work runs on the pool thread. The current favorites flag in obj
                    // decides the direction, and obj is reloaded after each success so the next
                    // click reads the new flag.
                    executorService.submit(() -> {
                        try {
                            if(obj.getInt("favorites") == 0){
                                if(database.updateFavs(obj.getString("id"), 1)){
                                    obj = database.marketCoin(sId);
                                    // Replaces the shared market list held by MarketFragmentJ with
                                    // a fresh query result.
                                    MarketFragmentJ.jsonArray = database.market();

                                    getActivity().runOnUiThread(() -> {
                                        iStar.setImageDrawable(getResources().getDrawable(R.drawable.mt_star_lit));
                                    });
                                } else {
                                    alert("Alert", "Error occurred when trying to update to favorites");
                                }
                            } else {
                                if(database.updateFavs(obj.getString("id"), 0)){
                                    obj = database.marketCoin(sId);
                                    MarketFragmentJ.jsonArray = database.market();

                                    getActivity().runOnUiThread(() -> {
                                        iStar.setImageDrawable(getResources().getDrawable(R.drawable.mt_star));
                                    });

                                    // Only the unfavorite branch finds the market fragment by tag
                                    // through the static activity and asks its listener to refresh
                                    // the adapter.
                                    MarketFragmentJ marketFragmentJ = ((MarketFragmentJ)((MainActivityJ) MainActivityJ.activity).fragmentTag("MarketFragment"));
                                    marketFragmentJ.listener.onNotifyAdapter();
                                } else {
                                    alert("Alert", "Error occurred when trying to update to favorites");
                                }
                            }
                        } catch(Exception exception){
                            Log.e("::_MarketViewFragment", "iStar exception "+exception.getMessage());
                        }
                    });
                    break;

                case R.id.v1D:
                    t1D.setTextColor(Color.BLACK);

                    // vBlock stays visible while the chart loads. runnableChart hides it when
                    // the load for the current range finishes or fails.
                    vBlock.setVisibility(View.VISIBLE);
                    v1D.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    // sDays is set before submit. The runnable reads sDays when it starts and
                    // discards its result if sDays has changed by the time it finishes.
                    sDays = "1";

                    // Each range case highlights its own label and box, shows vBlock, sets sDays
                    // and then submits the same runnable.
                    executorService.submit(runnableChart);
                    break;

                case R.id.v7D:
                    t7D.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    v7D.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    sDays = "7";

                    executorService.submit(runnableChart);
                    break;

                case R.id.v1M:
                    t1M.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    v1M.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    sDays = "30";

                    executorService.submit(runnableChart);
                    break;

                case R.id.v3M:
                    t3M.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    v3M.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    sDays = "90";

                    executorService.submit(runnableChart);
                    break;

                case R.id.v1Y:
                    t1Y.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    v1Y.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    sDays = "365";

                    executorService.submit(runnableChart);
                    break;

                case R.id.vYTD:
                    tYTD.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    vYTD.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    sDays = "200";

                    executorService.submit(runnableChart);
                    break;

                case R.id.vALL:
                    tAll.setTextColor(Color.BLACK);

                    vBlock.setVisibility(View.VISIBLE);
                    vALL.setBackgroundResource(R.drawable.rectangle_gold_bf8900_rounded);

                    // "max" is passed straight into the days query parameter.
                    sDays = "max";

                    executorService.submit(runnableChart);
                    break;
            }
        }
    };
    //endregion

    //region:runnableChart
    Runnable runnableChart = () -> {
        // This snapshot feeds both the URL and the staleness checks on the UI thread. Reading
        // sDays twice here could mix two ranges.
        String sDaysRun = sDays;
        try {
            //Pull up great chart for coin
            /*
             * days param,
             * 1 = 1 day
             * 7 = 1 week
             * 30 = 1 month
             * 90 = 3 months
             * 365 = 1 year
             * 200 = yty
             * max = full range
             *
             * */
            String url = "https://api.coingecko.com/api/v3/coins/"+sId+"/market_chart?vs_currency=usd&days="+sDaysRun;

            // Runs on a pool thread, so the request does not block the UI thread.
            String result = Http.getSSL(url);
            // A null body counts as a failure, so the catch hides vBlock if this range is still
            // selected.
            if(result == null) throw new Exception();
            JSONObject objectChart = new JSONObject(result);

            // A response carrying an "error" key is handled by the catch below, before the
            // high/low labels are touched.
            if(objectChart.has("error")) throw new Exception();

            double dLow = 0, dHigh = 0;
            // Each entry is an array, and only index 1 is read as the price.
            JSONArray arrayPrices = objectChart.getJSONArray("prices");

            // With an empty array, low and high both stay 0 and show as "$0.00000000".
            if(arrayPrices.length() > 0) dLow = Double.valueOf(arrayPrices.getJSONArray(0).get(1).toString());
            dHigh = dLow;

            // One pass finds both extremes. For prices 3.0, 1.5 and 4.2, low ends at 1.5 and high
            // at 4.2.
            for(int i = 0; i < arrayPrices.length(); i++){
                double dCurrent = Double.valueOf(arrayPrices.getJSONArray(i).get(1).toString());

                if(dLow > dCurrent){
                    dLow = dCurrent;
                }
                if(dHigh < dCurrent){
                    dHigh = dCurrent;
                }
            }

            // Effectively final copies so the UI lambda can capture them.
            double finalDLow = dLow, finalDHigh = dHigh;

            getActivity().runOnUiThread(() -> {
                // If the user picked another range while this request ran, the result is dropped.
                // The newer load then fills the labels and hides vBlock.
                if(!sDaysRun.equals(sDays)) return;
                // Same under-1 rule as the price label, with eight decimals below 1 and two
                // otherwise, but without a space after the dollar sign.
                if(finalDHigh < 1){
                    tHigh.setText("$"+String.format("%,.8f", finalDHigh));
                } else {
                    tHigh.setText("$"+String.format("%,.2f", finalDHigh));
                }

                if(finalDLow < 1){
                    tLow.setText("$"+String.format("%,.8f", finalDLow));
                } else {
                    tLow.setText("$"+String.format("%,.2f", finalDLow));
                }

                vBlock.setVisibility(View.GONE);
            });
        } catch(Exception exception){
            Log.e("::_MarketView", "runnableChart exception "+exception.toString());
            getActivity().runOnUiThread(() -> {
                // A failed load hides vBlock only if its range is still selected. A newer pending
                // load keeps the overlay up.
                if(sDaysRun.equals(sDays)) vBlock.setVisibility(View.GONE);
            });
        }
    };
    //endregion
}
