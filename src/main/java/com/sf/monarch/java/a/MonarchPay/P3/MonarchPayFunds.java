/*
 * Shows the wallet list screen. onCreate runs three steps in order: it creates the adapter and a
 * fresh static jsonArray, fills the array with four fixed rows at zero price and amount, and then
 * wires up the views. The order matters because the list reads jsonArray as soon as the adapter is
 * attached. Tapping a row opens MonarchPayCoins with that row's JSON as the string extra "obj".
 * Pull-to-refresh and onDestroy both clear Adapter.arrayList so balances can be fetched again.
 */
package com.sf.monarch.java.a.MonarchPay.P3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.P4.MonarchPayCoins;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayFunds extends ActivityX {
    /**
     * Static so the adapter and its background lookups can read and update the rows. It is
     * replaced each time onCreate runs.
     */
    public static JSONArray jsonArray;

    private ImageView iBack;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Adapter adapter;

    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_funds);

        portraitMode();

        init();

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

        // Keeps the soft keyboard hidden whenever this window is shown.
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

        // arrayList is static and outlives this activity. Without clearing it, a new instance
        // would find every symbol already marked and would never fetch balances.
        Adapter.arrayList.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener onClickListener = view -> {
        if (view.getId() == R.id.iBack) {
            onBackPressed();
        }
    };

    private void init() {
        adapter = new Adapter(this);
        // A new array on each creation drops rows and loaded balances left by an earlier instance.
        jsonArray = new JSONArray();
    }

    /**
     * Adapter.getView reads name, symbol, price, crypto and contract from each row, so a row
     * missing any of them fails to bind.
     */
    private void setupWallets() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", "1");
            obj.put("name", "TrueUSD");
            obj.put("symbol", "TUSD");
            obj.put("price", "0.00");
            obj.put("crypto", "0.0");
            obj.put("token", "ERC20");
            obj.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
            obj.put("decimals", "18");

            JSONObject obj2 = new JSONObject();
            obj2.put("id", "2");
            obj2.put("name", "Sai");
            obj2.put("symbol", "SAI");
            obj2.put("price", "0.00");
            obj2.put("crypto", "0.0");
            obj2.put("token", "ERC20");
            obj2.put("contract", "0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359");
            obj2.put("decimals", "18");

            JSONObject obj3 = new JSONObject();
            obj3.put("id", "3");
            obj3.put("name", "Ethereum");
            obj3.put("symbol", "ETH");
            obj3.put("price", "0.00");
            obj3.put("crypto", "0.0");
            obj3.put("token", "");
            obj3.put("contract", "");
            obj3.put("decimals", "18");

            JSONObject obj4 = new JSONObject();
            obj4.put("id", "4");
            obj4.put("name", "USD Coin");
            obj4.put("symbol", "USDC");
            obj4.put("price", "0.00");
            obj4.put("crypto", "0.0");
            obj4.put("token", "ERC20");
            obj4.put("contract", "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48");
            obj4.put("decimals", "6");

            // Rows are appended only after all four are built, so an exception above leaves the
            // list empty rather than partly filled.
            jsonArray.put(obj);
            jsonArray.put(obj2);
            jsonArray.put(obj3);
            jsonArray.put(obj4);

        } catch (Exception e) {
            Log.e("::_MonarchPayFunds", "setupWallets exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        listView = (ListView) findViewById(R.id.listView);
        // Attached after setupWallets, so the first draw already sees four rows.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {

                Intent intent = new Intent(MonarchPayFunds.this, MonarchPayCoins.class);
                // The position indexes jsonArray directly, which is the same array the adapter
                // shows, so the extra carries the current values, including any balance already
                // loaded.
                intent.putExtra("obj", jsonArray.getJSONObject(position).toString());
                startActivity(intent);

            } catch (Exception e) {
                Log.e("::_MonarchPayFunds", "setupListView exception " + e.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            {
                // allow the balances to be loaded again
                Adapter.arrayList.clear();

                // The redraw calls getView for each visible row, and load then starts new lookups
                // because the marks were just cleared.
                adapter.notifyDataSetChanged();

                // The spinner stops at once while the lookups go on in the background.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
