/*
 * Lists coins that are not yet wallets, built by getWalletsToAdd from Objects.celsiusWallets, and
 * adds a tapped one after a confirmation dialog. onCreate creates the shared static jsonArray,
 * builds the list, and queues a job that fills it when Objects.celsiusRates returns something.
 * When online and not throttled by CelsiusAddCoin.updated, it also queues a fetch through getRates
 * that rebuilds the list. Results are swapped into jsonArray and announced to the adapter on the
 * UI thread. Adding a wallet saves the new list under "celsius_wallets", notifies the wallets
 * screen and closes this screen after a pause.
 */
package com.sf.monarch.java.a.Celsius.P4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CelsiusAddCoinActivity extends ActivityX
{
    /**
     * Static so Adapter can read it directly. It is reset to an empty array on every onCreate.
     */
    public static JSONArray jsonArray;
    private Activity activity;
    private Internet internet;
    private Adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View vProgressBar;
    private ImageView iBack;
    private ListView listView;

    /**
     * Per-instance pool for the load, fetch and delayed-finish jobs. After shutdown in onDestroy,
     * queued jobs still run but new submits are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celsius_add);
        portraitMode();
        // The order matters. init creates internet and jsonArray, and setupLayout and
        // setupListView create the views and adapter that the queued jobs later update.
        init();
        setupLayout();
        setupListView();
        setupCoins();
        setupRates();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(internet != null)
        {
            internet.unregister(this, internet);
            internet = null;
        }
        // Runs after unregistering. A delayed finish job already queued from the dialog can still
        // complete.
        executorService.shutdown();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void init()
    {
        try
        {
            activity = this;
            internet = new Internet(this);
            internet.register(this, internet);
            jsonArray = new JSONArray();
        }
        catch(Exception ex)
        {
            Log.e("::_CelsiusAddCoin", "init exception " + ex.toString());
        }
    }

    private void setupLayout()
    {
        try
        {
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            vProgressBar = findViewById(R.id.vProgressBar);
            // Starts hidden, and each successful load hides it again.
            vProgressBar.setVisibility(View.GONE);
        }
        catch(Exception ex)
        {
            Log.e("::_CelsiusAddCoin", "setupLayout exception " + ex.toString());
        }
    }

    private void setupListView()
    {
        adapter = new Adapter(this);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Half the platform's default scroll friction of 0.015, so flings carry further.
        listView.setFriction(0.0075f);
        listView.setOnItemClickListener((parent, view, position, id) -> {
                try
                {
                    // Read at tap time. If the position no longer exists, the exception is logged
                    // and no dialog appears.
                    String coin = jsonArray.getJSONObject(position).getString("coin");
                    AlertDialog.Builder alertDialog = alertBuilder();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Add to Interest Wallet");
                    alertDialog.setMessage("Interest Wallets are an exciting way to passively generate returns on your cryptocurrency.\n\nContinue?");
                    alertDialog.setPositiveButton("YES", (dialog, which) -> {
                            // On a null result nothing is saved, the wallets screen is not told,
                            // and this screen stays open.
                            JSONArray jsonArray = Celsius.Utils.addWallet(this, coin);
                            if(jsonArray == null)
                                return;
                            Prefs.set(this, "celsius_wallets", jsonArray.toString());
                            ((CelsiusWalletsActivity) CelsiusWalletsActivity.activity).listener.onAdapterChanged();
                            // finish runs on a pool thread after sleep(200) instead of straight
                            // from the button callback.
                            executorService.submit(() -> {
                                sleep(200);
                                finish();
                            });
                    });
                    alertDialog.setNegativeButton("NO", null);
                    AlertDialog alertDlg = alertDialog.show();
                    // Sized after show() because the dialog window exists only then. The width is
                    // 0.9 of the screen, e.g. 1080 px gives 972.
                    alertDlg.getWindow().setLayout((int)(screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                catch(Exception ex)
                {
                    Log.e("::_CelsiusAddCoin", "setupListView exception " + ex.getMessage());
                }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
                // A fetch runs only when online and when no fetch started in the last 15 seconds.
                if(internet.isConnected() && !CelsiusAddCoin.updated)
                {
                    // The flag is set before submitting, so a second pull during the fetch is
                    // refused.
                    CelsiusAddCoin.start();
                    executorService.submit(runnable);
                    // An accepted pull stops the spinner right away instead of waiting for the
                    // fetch, which stops it again when done.
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void setupCoins()
    {
        executorService.submit(() -> {
                try
                {
                    // Skipped when Objects.celsiusRates returns null, and then the list stays
                    // empty until a fetch arrives.
                    if(Objects.celsiusRates(activity) != null)
                    {
                        JSONArray result = Celsius.Utils.getWalletsToAdd(this, Objects.celsiusWallets(this));
                        // A null result becomes an exception, so it is logged and the list is left
                        // unchanged.
                        if(result == null)
                            throw new Exception();
                        runOnUiThread(() -> {
                                jsonArray = result;
                                adapter.notifyDataSetChanged();
                                vProgressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                }
                catch(Exception ex)
                {
                    Log.e("::_CelsiusAddCoin", "setupCoins exception " + ex.getMessage());
                }
        });
    }

    private void setupRates()
    {
        // Same gate as a pull, so reopening this screen within 15 seconds of a fetch relies on
        // setupCoins alone.
        if(internet.isConnected() && !CelsiusAddCoin.updated)
        {
            CelsiusAddCoin.start();
            executorService.submit(runnable);
        }
    }

    Runnable runnable = (() -> {
                try
                {
                    // Rates are fetched before the list is rebuilt. If getWalletsToAdd returns
                    // null here, jsonArray becomes null and the adapter's getCount catch shows an
                    // empty list.
                    Celsius.API.getRates(this);
                    JSONArray result = Celsius.Utils.getWalletsToAdd(this, Objects.celsiusWallets(this));
                    runOnUiThread(() -> {
                            jsonArray = result;
                            adapter.notifyDataSetChanged();
                            vProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                    });
                }
                catch(Exception ex)
                {
                    Log.e("::_CelsiusAddCoin", "runnable exception " + ex.getMessage());
                    // On failure only the spinner is stopped. The list and the throttle flag are
                    // left as they are.
                    runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                }
            });

    View.OnClickListener onClickListener = (v -> {
                switch(v.getId())
                {
                    // The back arrow closes the screen.
                    case R.id.iBack: finish(); break;
                    case R.id.iPlus: startActivity(new Intent(this, CelsiusAddCoinActivity.class)); break;
                }
        });
}
