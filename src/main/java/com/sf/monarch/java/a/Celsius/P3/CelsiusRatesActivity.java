/*
 * Shows a pull-to-refresh list of coins with their rates and adds a tapped coin as a wallet after
 * a confirmation dialog. onCreate creates the shared static jsonArray, builds the list, and then
 * queues two background jobs. One builds rows from getWalletsWithRates when Objects.celsiusRates
 * returns something. The other runs only when online and not throttled, and fetches fresh rates
 * through getRates first. Each job posts its result to the UI thread, which swaps jsonArray and
 * notifies the adapter, and the throttle flag in CelsiusRates is shared by every instance of this
 * screen.
 */
package com.sf.monarch.java.a.Celsius.P3;

import android.app.Activity;
import android.app.AlertDialog;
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

public class CelsiusRatesActivity extends ActivityX
{
    /**
     * Static so Adapter can read it without a reference. init replaces it with an empty array on
     * every onCreate, so each new instance starts blank.
     */
    public static JSONArray jsonArray;
    private Internet internet;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View vProgressBar;
    private ImageView iBack;
    private Adapter adapter;
    private ListView listView;

    /**
     * Per-instance pool for the load and fetch jobs. onDestroy shuts it down, which rejects new
     * submits but still lets already queued jobs run.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celsius_rates);
        portraitMode();
        // The order matters. init creates internet and jsonArray, and setupListView creates
        // adapter and swipeRefreshLayout, which the jobs queued by setupRates and setupTask later
        // touch.
        init();
        setupLayout();
        setupListView();
        setupRates();
        setupTask();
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
        executorService.shutdown();
        if(internet != null)
        {
            // Undoes the register call made in init, and nulls the field so this runs only once.
            internet.unregister(this, internet);
            internet = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void init()
    {
        activity = this;
        internet = new Internet(this);
        internet.register(this, internet);
        jsonArray = new JSONArray();
    }

    private void setupLayout()
    {
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        vProgressBar = findViewById(R.id.vProgressBar);
        // Starts hidden, and each successful load hides it again.
        vProgressBar.setVisibility(View.GONE);
    }

    private void setupListView()
    {
        listView = findViewById(R.id.listView);
        // 0.0075 is half the platform's default scroll friction of 0.015, so flings travel
        // further.
        listView.setFriction(0.0075f);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
                try
                {
                    // The coin is read from the array at tap time. If the position no longer
                    // exists, the exception is only logged and no dialog appears.
                    String coin = jsonArray.getJSONObject(position).getString("coin");
                    AlertDialog.Builder alertDialog = alertBuilder();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Add to Interest Wallet");
                    alertDialog.setMessage("Interest Wallets are an exciting way to passively generate returns on your cryptocurrency.\n\nContinue?");
                    alertDialog.setPositiveButton("YES", (dialog, which) -> {
                        // On a null result nothing is saved, the wallets screen is not notified,
                        // and this screen stays open.
                        JSONArray jsonArray = Celsius.Utils.addWallet(this, coin);
                        if(jsonArray == null)
                            return;
                        Prefs.set(this, "celsius_wallets", jsonArray.toString());
                        ((CelsiusWalletsActivity) CelsiusWalletsActivity.activity).listener.onAdapterChanged();
                        finish();
                    });
                    alertDialog.setNegativeButton("NO", null);
                    AlertDialog alertDlg = alertDialog.show();
                    // The window can only be sized after show() creates it. The width is 0.9 of
                    // the screen, e.g. 1080 px gives 972.
                    alertDlg.getWindow().setLayout((int)(screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                catch(Exception ex)
                {
                    Log.e("::_CelsiusAddCoin", "setupListView exception " + ex.getMessage());
                }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A fetch is allowed only when online and when no fetch started in the last 15
            // seconds. Otherwise the spinner is stopped at once.
            if(internet.isConnected() && !CelsiusRates.updated)
            {
                // start runs before submit so that updated is already true if another pull arrives
                // before the job begins.
                CelsiusRates.start();
                executorService.submit(runnable);
                // Returns with the spinner still showing. The fetch job stops it when it succeeds
                // or fails.
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void setupRates()
    {
        executorService.submit(() -> {
                try
                {
                    // Skipped when Objects.celsiusRates returns null, and then the list stays
                    // empty until a fetch finishes.
                    if(Objects.celsiusRates(activity) != null)
                    {
                        JSONArray rates = Celsius.Utils.getWalletsWithRates(this);
                        // Posted to the main thread because views may only change there and the
                        // adapter reads jsonArray there.
                        runOnUiThread(() -> {
                                jsonArray = rates;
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

    private void setupTask()
    {
        // Same gate as a pull, so reopening the screen within 15 seconds of a fetch shows only
        // what setupRates loads.
        if(internet.isConnected() && !CelsiusRates.updated)
        {
            CelsiusRates.start();
            executorService.submit(runnable);
        }
    }

    Runnable runnable = (() -> {
        try
        {
            // The list is rebuilt only after getRates returns. If either call throws, the list is
            // left as it was.
            Celsius.API.getRates(this);
            JSONArray rates = Celsius.Utils.getWalletsWithRates(this);
            runOnUiThread(() -> {
                jsonArray = rates;
                vProgressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            });
        }
        catch(Exception ex)
        {
            Log.e("::_CelsiusAddCoin", "runnable exception " + ex.getMessage());
            runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(false);
                // Interrupting the throttle timer makes it clear updated early, so the user can
                // retry by pulling again right away.
                CelsiusRates.future.cancel(true);
            });
        }
    });

    View.OnClickListener onClickListener = (v -> {
        switch(v.getId())
        {
            // The back arrow closes the screen, and other ids fall through with no action.
            case R.id.iBack: finish(); break;
        }
    });
}
