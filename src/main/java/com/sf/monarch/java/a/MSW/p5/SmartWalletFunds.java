/*
 * Shows the user's token funds as a list backed by the static jsonArray. This screen fills the
 * array with four fixed wallet rows, and Adapter reads and updates it. onCreate builds the adapter
 * and an empty array, adds the rows, then wires the list, so the array exists before the ListView
 * first asks for a count. Tapping a row opens SmartWalletHistory with that row's JSON as a string
 * extra. A swipe refresh clears Adapter's fetched-symbol list so each visible row fetches its
 * balance again on the next redraw.
 */
package com.sf.monarch.java.a.MSW.p5;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MSW.p6.SmartWalletHistory;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartWalletFunds extends ActivityX {
    /**
     * Shared, mutable model for the list. Every onCreate replaces it with a new empty array, and
     * Adapter's background fetches update rows in place.
     */
    public static JSONArray jsonArray;

    /** LAYOUT - START **/
    private ImageView iBack;
    private ListView listView;
    private Adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /** LAYOUT - END **/

    /** THREADS - START **/
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.iBack:
                onBackPressed();
                break;
        }
    };
    /** THREADS - END **/

    /**
     *  ANDROID LIFECYCLE - START
     *
     *  #1 onCreate
     *  #2 onStart
     *  #3 onResume
     *
     *  #4 onPause
     *  #5 onStop
     *  #6 onDestroy
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msw_p5_funds);

        portraitMode();
        init();
        // Must follow init, which assigns jsonArray. setupLayout comes last so listView receives
        // the adapter built in init.
        setupWallets();
        setupLayout();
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
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list lets the next instance of this screen fetch every balance
        // afresh instead of skipping symbols fetched here.
        Adapter.arrayList.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ----- ----- ----- ----- ----- ----- ----- ----- ----- -----

    private void init() {
        adapter = new Adapter(this);
        jsonArray = new JSONArray();
    }

    private void setupWallets() {
        try {
            // Each row carries the keys getView reads: name, symbol, price, crypto and contract.
            // price and crypto start as zero strings until a fetch replaces them. Adapter does not
            // read decimals; it derives its divisor from the symbol, so the two have to be kept in
            // step by hand.
            JSONObject obj1 = new JSONObject();
            obj1.put("id", "1");
            obj1.put("name", "TrueUSD");
            obj1.put("symbol", "TUSD");
            obj1.put("price", "0.00");
            obj1.put("crypto", "0.0");
            obj1.put("token", "ERC20");
            obj1.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
            obj1.put("decimals", "18");

            JSONObject obj2 = new JSONObject();
            obj2.put("id", "2");
            obj2.put("name", "USD Coin");
            obj2.put("symbol", "USDC");
            obj2.put("price", "0.00");
            obj2.put("crypto", "0.0");
            obj2.put("token", "ERC20");
            obj2.put("contract", "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48");
            obj2.put("decimals", "6");

            JSONObject obj3 = new JSONObject();
            obj3.put("id", "3");
            obj3.put("name", "Sai");
            obj3.put("symbol", "SAI");
            obj3.put("price", "0.00");
            obj3.put("crypto", "0.0");
            obj3.put("token", "ERC20");
            obj3.put("contract", "0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359");
            obj3.put("decimals", "18");

            JSONObject obj4 = new JSONObject();
            obj4.put("id", "4");
            obj4.put("name", "Ethereum");
            obj4.put("symbol", "ETH");
            obj4.put("price", "0.00");
            obj4.put("crypto", "0.0");
            obj4.put("token", "");
            obj4.put("contract", "");
            obj4.put("decimals", "18");

            jsonArray.put(obj1);
            jsonArray.put(obj2);
            jsonArray.put(obj3);
            jsonArray.put(obj4);

            Log.e("::_", "SmartWalletFunds jsonArray " + jsonArray.toString(2));
        } catch (Exception e) {
            Log.e("::_MonarchPayFunds", "setupWallets exception " + e.getMessage());
        }
    }


    private void setupLayout() {
        iBack = (ImageView)findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                Intent intent = new Intent(this, SmartWalletHistory.class);
                // The row is sent as a JSON string under "obj", including any crypto and price
                // values a fetch has already written back.
                intent.putExtra("obj", jsonArray.getJSONObject(position).toString());
                startActivity(intent);
            } catch (Exception e) {
                Log.e("::_MonarchPayFunds", "setupListView exception " + e.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Clearing the symbol list before notifyDataSetChanged is what makes the redrawn rows
            // call load and fetch again. The spinner stops at once rather than when the fetches
            // finish.
            adapter.arrayList.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
    }
}
