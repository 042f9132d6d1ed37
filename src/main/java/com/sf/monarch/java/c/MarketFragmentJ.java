/*
 * Shows a scrollable market list whose rows come from a local database, with a search box, a
 * favourites toggle and a total market cap header. On first show, or when the connection returns,
 * one background task downloads the market, stores it in the database and reads it back. A second
 * task fetches the global market cap. Results are written to the static jsonArray and the adapter
 * is notified on the UI thread. Search text and the favourites state together pick which database
 * query fills jsonArray: the text watcher, the toggle clicks and onNotifyAdapter all make that
 * same choice.
 */
package com.sf.monarch.java.c;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Http;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketFragmentJ extends FragmentX {

    /**
     * Static, so it outlives this instance until onDestroy clears it.
     */
    public static ArrayList<String> arrayIndex = new ArrayList<>();
    /**
     * Shared list data: the row click handler indexes it by list position, so it must hold the
     * rows currently shown and be replaced only on the UI thread.
     */
    public static JSONArray jsonArray = new JSONArray();
    /**
     * Runs the network loads and the short sleep-then-post delays. After shutdown in onDestroy,
     * new submissions are rejected by the executor.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private boolean bottomReached = false;
    private boolean isAdapterLoaded = false;
    /**
     * Set while runnable is running; online() checks it so a reconnect does not start a second
     * load.
     */
    private boolean isLoadingCMC = false;
    private boolean isTicker = false;
    /**
     * Reset to 1 when a pull-to-refresh sets isTicker, and incremented after each successful
     * market load.
     */
    private int cmcTicker = 1;

    private Adapter adapter;
    private Database database;
    private Internet internet;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; it only
     * carries the search debounce.
     */
    private Handler handler = new Handler();

    private EditText eSearch;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tLoading, tMarketCap;
    private View vFooter, vBody, vFavorites, vFavoritesLit, vMarketCap, vNavi;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this tab name once, so a recreated fragment adds no duplicate entry.
        if (!MainActivityJ.managerTabC.contains("MarketFragment")) {
            MainActivityJ.managerTabC.add("MarketFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_market, container, false);
        // init must run before setupLayout, because setupLayout may call vFavorites.callOnClick,
        // which queries the database and notifies the adapter.
        init();
        setupInternet();
        setupLayout(view);
        setupListView(view);
        return view;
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arrayIndex.clear();
        // Queued tasks may still run after shutdown, but nothing new can be submitted.
        executorService.shutdown();
        if (database != null) {
            database.close();
            database = null;
        }
        if (internet != null) {
            internet.removeListener(internetListener);
            internet.unregister(getActivity(), internet);
            internet = null;
        }
        System.gc();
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
        // While hidden, the connectivity listener is detached; showing the fragment again builds
        // and registers a fresh Internet instance.
        if (hidden) {
            if (internet != null) {
                internet.removeListener(internetListener);
                internet.unregister(getActivity(), internet);
                internet = null;
            }
        } else {
            setupInternet();
        }
    }

    private void init() {
        adapter = new Adapter(getActivity());
        database = new Database(getActivity());
    }

    private void setupInternet() {
        internet = new Internet(getContext());
        internet.addListener(internetListener);
        internet.register(getActivity(), internet);
    }

    private void setupLayout(View view) {
        eSearch = (EditText) view.findViewById(R.id.eSearch);
        eSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Passing null removes every pending callback, so each keystroke cancels the
                // previous search and restarts a 1000 ms wait. Typing "btc" quickly runs one
                // query, for "btc", one second after the last key.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    try {
                        if (charSequence.toString().isEmpty()) {
                            // A visible vFavorites icon means favourites are off, so the full list
                            // is used; otherwise only favourites are used. marketSearch takes 0
                            // for the full list and 1 for favourites, and the query is lowercased.
                            if (vFavorites.getVisibility() == View.VISIBLE) {
                                jsonArray = database.market();
                            } else {
                                jsonArray = database.marketFavs();
                            }
                        } else {
                            if (vFavorites.getVisibility() == View.VISIBLE) {
                                jsonArray = database.marketSearch(charSequence.toString().toLowerCase(), 0);
                            } else {
                                jsonArray = database.marketSearch(charSequence.toString().toLowerCase(), 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                    } catch (Exception e) {
                        Log.e("::_News", "onTextChanged exception " + e.toString());
                        e.printStackTrace();
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tLoading = (TextView) view.findViewById(R.id.tLoading);
        tMarketCap = (TextView) view.findViewById(R.id.tMarketCap);
        vBody = view.findViewById(R.id.vBody);
        vMarketCap = view.findViewById(R.id.vMarketCap);
        vFavorites = view.findViewById(R.id.vFavorites);
        vFavorites.setOnClickListener(onClickListener);
        vFavoritesLit = view.findViewById(R.id.vFavoritesLit);
        vFavoritesLit.setOnClickListener(onClickListener);
        // A saved favourites preference restores favourites mode by simulating a tap, which runs
        // the same click path and saves the preference again.
        if (Objects.marketFavs(getActivity()) != null) {
            vFavorites.callOnClick();
        }
        vNavi = view.findViewById(R.id.vNavi);
        vNavi.setOnClickListener(onClickListener);
    }

    private void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // 0.0075 is half the platform default scroll friction of 0.015, so flings travel farther.
        listView.setFriction(0.0075f);
        vFooter = getLayoutInflater().inflate(R.layout.activity_footer, null);
        // The footer is not selectable and is removed once data arrives; refresh re-adds it.
        listView.addFooterView(vFooter, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> {
            try {
                stopExtraClick(listView, 750);
                // Position is used directly as the jsonArray index, and the row is passed to
                // MarketViewFragment as a JSON string under "objectApplicationInApp".
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                Bundle bundle = new Bundle();
                bundle.putString("objectApplicationInApp", jsonObject.toString());
                Fragment fragment = new MarketViewFragment();
                fragment.setArguments(bundle);
                fragmentAdd(fragment, "MarketViewFragment");
                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
            } catch (Exception e) {
                Log.e("::_MarketFragment", "onItemClick exception " + e.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh only starts when connected and Market.isUpdated is false; otherwise the
            // spinner is stopped at once. isTicker makes runnable reset cmcTicker to 1.
            if (internet.isConnected() && !Market.isUpdated) {
                Market.start();
                bottomReached = false;
                isAdapterLoaded = false;
                isTicker = true;
                // addFooterView is guarded so the footer is never added twice.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(vFooter, null, false);
                }
                executorService.submit(runnable);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    Runnable runnableMC = () -> {
        try {
            String response = Http.getSSL("https://api.coingecko.com/api/v3/global");
            if (response != null) {
                JSONObject coingecko = new JSONObject(response);
                // total_market_cap.usd is read as a string and parsed with BigDecimal, so both
                // numeric and string JSON values work.
                BigDecimal dMarketCap = new BigDecimal(coingecko.getJSONObject("data").getJSONObject("total_market_cap").getString("usd"));
                getActivity().runOnUiThread(() -> {
                    tMarketCap.setAlpha(0f);
                    tMarketCap.setVisibility(View.VISIBLE);
                    // The format adds grouping and one decimal: 1234567.89 becomes "$1,234,567.9".
                    tMarketCap.setText("$" + String.format("%,.1f", Double.valueOf(dMarketCap.doubleValue())));
                    tMarketCap.setGravity(Gravity.CENTER);
                    Anim.fade(getActivity(), tMarketCap, 0f, 1f, 300, 0);
                });
            } else {
                // A null response goes to the catch, so the header stays hidden and only a log
                // line is written.
                throw new Exception();
            }
        } catch (Exception e) {
            Log.e("::_Market", "api coingecko exception " + e.toString());
        }
    };

    Runnable runnable = () -> {
        isLoadingCMC = true;
        if (isTicker) {
            cmcTicker = 1;
        }

        try {
            String response = API.get(API.market);
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("market");
                // The rows are stored first and then read back with database.market(), so the list
                // shows database order rather than response order.
                database.insertCMC(jsonArray);
                // The local jsonArray above shadows the static field, so the field has to be named
                // through the class. The market is read on the executor thread, and the field is
                // assigned and the adapter notified on the UI thread.
                JSONArray market = database.market();
                if (isTicker) {
                    isTicker = false;
                }
                getActivity().runOnUiThread(() -> {
                    MarketFragmentJ.jsonArray = market;
                    listView.removeFooterView(vFooter);
                    adapter.notifyDataSetChanged();
                    bottomReached = false;
                    isAdapterLoaded = true;
                    // A visible list means this is a refresh, so only the spinner is stopped.
                    // Otherwise, on first load, the loading body fades out over 250 ms and is set
                    // GONE after 200 ms, while the list fades in over 200 ms and becomes VISIBLE
                    // after 50 ms.
                    if (listView.getVisibility() == View.VISIBLE) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        Anim.fade(getActivity(), vBody, 1f, 0f, 250, 0);
                        executorService.submit(() -> {
                            sleep(200);
                            getActivity().runOnUiThread(() -> {
                                vBody.setVisibility(View.GONE);
                            });
                        });
                        Anim.fade(getActivity(), listView, 0f, 1f, 200, 0);
                        executorService.submit(() -> {
                            sleep(50);
                            getActivity().runOnUiThread(() -> {
                                listView.setVisibility(View.VISIBLE);
                            });
                        });
                    }
                    // At 1999 or more rows the footer is removed as well.
                    if (adapter.getCount() >= 1999) {
                        listView.removeFooterView(vFooter);
                    }
                });
                cmcTicker++;
                // always ends in the catch block, which re-applies the favourites filter
                throw new Exception();
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            Log.e("::_market", "runnable exception " + e.toString());
            // The catch runs on every path, so the loading flag is always cleared here.
            isLoadingCMC = false;
            getActivity().runOnUiThread(() -> {
                if (Objects.marketFavs(getActivity()) != null) {
                    vFavorites.callOnClick();
                }
            });
        }
    };

    Internet.InternetListener internetListener = new Internet.InternetListener() {
        @Override
        public void online(String connected) {
            // The trimmed loading text serves as the state of the connection UI. "Loading ..."
            // with the list still GONE means no data has been shown yet, so both fetches start
            // unless one is already running.
            if (tLoading().equalsIgnoreCase("Loading ...")) {
                if (listView.getVisibility() == View.GONE) {
                    if (!isLoadingCMC) {
                        executorService.submit(runnable);
                        executorService.submit(runnableMC);
                    }
                }
            } else {
                // After an offline message, the text is faded out. Once 500 ms have passed it is
                // set back to "Loading ...", and the same start check runs again on the UI thread.
                if (tLoading().equalsIgnoreCase("Connect to Internet")) {
                    Anim.fade(getActivity(), tLoading, 1f, 0f, 500, 0);
                    Anim.fade(getActivity(), progressBar, 1f, 0f, 750, 0);
                    executorService.submit(() -> {
                        FragmentX.sleep(500);
                        getActivity().runOnUiThread(() -> {
                            tLoading.setText("Loading ...");
                            Anim.fade(getActivity(), tLoading, 0f, 1f, 500, 0);
                            Anim.fade(getActivity(), progressBar, 0f, 1f, 1000, 0);
                            if (listView.getVisibility() == View.GONE) {
                                if (!isLoadingCMC) {
                                    executorService.submit(runnable);
                                    executorService.submit(runnableMC);
                                }
                            }
                        });
                    });
                }
            }
        }

        @Override
        public void offline(String disconnected) {
            // The offline message only replaces the loading text; an earlier "Connect to Internet"
            // is left as it is.
            if (tLoading().equalsIgnoreCase("Loading ...")) {
                Anim.fade(getActivity(), tLoading, 1f, 0f, 500, 0);
                Anim.fade(getActivity(), progressBar, 1f, 0f, 750, 0);
                executorService.submit(() -> {
                    FragmentX.sleep(500);
                    getActivity().runOnUiThread(() -> {
                        tLoading.setText("Connect to Internet");
                        Anim.fade(getActivity(), tLoading, 0f, 1f, 500, 0);
                        Anim.fade(getActivity(), progressBar, 0f, 1f, 1000, 0);
                    });
                });
            }
        }
    };

    /**
     * Public hook for other code to reload rows under the current favourites mode and search text;
     * the query runs on the UI thread.
     */
    public listener listener = new listener() {
        @Override
        public void onNotifyAdapter() {
            getActivity().runOnUiThread(() -> {
                if (vFavorites.getVisibility() == View.VISIBLE) {
                    if (eSearch.getText().toString().isEmpty()) {
                        jsonArray = database.market();
                    } else {
                        jsonArray = database.marketSearch(eSearch.getText().toString().toLowerCase(), 0);
                    }
                } else {
                    if (eSearch.getText().toString().isEmpty()) {
                        jsonArray = database.marketFavs();
                    } else {
                        jsonArray = database.marketSearch(eSearch.getText().toString().toLowerCase(), 1);
                    }
                }
                adapter.notifyDataSetChanged();
            });
        }
    };

    public String tLoading() {
        return tLoading.getText().toString().trim();
    }

    public interface listener {
        void onNotifyAdapter();
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.vFavorites:
                // Turning favourites on stores "true", swaps the icons and reloads with
                // marketSearch mode 1 when search text is present.
                Prefs.set(getActivity(), "market_favs", "true");
                vFavorites.setVisibility(View.GONE);
                vFavoritesLit.setVisibility(View.VISIBLE);
                if (eSearch.getText().toString().isEmpty()) {
                    jsonArray = database.marketFavs();
                } else {
                    jsonArray = database.marketSearch(eSearch.getText().toString().toLowerCase(), 1);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.vFavoritesLit:
                // Turning favourites off stores null for the key and returns to the full list, or
                // to search mode 0.
                Prefs.set(getActivity(), "market_favs", null);
                vFavorites.setVisibility(View.VISIBLE);
                vFavoritesLit.setVisibility(View.GONE);
                if (eSearch.getText().toString().isEmpty()) {
                    jsonArray = database.market();
                } else {
                    jsonArray = database.marketSearch(eSearch.getText().toString().toLowerCase(), 0);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.vNavi:
                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                break;

        }
    };
}
