/*
 * Shows a news feed in a list fetched from a web endpoint, with a search field in the list header,
 * pull-to-refresh and a slide-up action sheet held in a second list. Feed and search loads run on
 * a small executor, then replace the static jsonArray and notify the static adapter on the UI
 * thread; the click handlers read rows back from that same array. A connectivity listener starts
 * the first load and uses the loading label's text as its state, switching it between a loading
 * and an offline message. onCreateView runs init before setupListView so the adapters exist when
 * the lists are bound.
 */
package com.sf.monarch.java.d;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.c.Market;
import com.sf.monarch.java.c.MarketViewFragment;
import com.sf.monarch.java.x.Database;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragmentJ extends FragmentX {

    /**
     * Four threads serve feed loads, searches and the short sleep-then-UI steps; once onDestroy
     * shuts the pool down, further submits are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private ProgressBar progressBar;
    private TextView tLoading;
    private View vBody, vNavi;

    private EditText eSearch;
    private ListView listView, listView2;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static so that AdapterCache can notify it when an image arrives; init replaces it each time
     * the view is built.
     */
    public static Adapter adapter;
    private Adapter2 adapterP2;

    public static String marketCap;
    private boolean bottomReached = false;
    private Database database;

    private boolean isAdapterLoaded = false;
    /**
     * Set at the start of every feed load and cleared only when one fails, so after a successful
     * load the connectivity callbacks start no further loads.
     */
    private boolean isLoadingNews = false;

    private boolean isTicker = false;
    public TextView textPercent;

    /**
     * jsonArray holds the main list's rows and jsonArray2 the action sheet's; both are static and
     * replaced whole rather than edited.
     */
    public static JSONArray jsonArray = new JSONArray();
    public static JSONArray jsonArray2 = new JSONArray();
    public static JSONObject jsonObject = new JSONObject();

    private View viewListView2;
    private View viewListView2BG;
    private ImageView imageExit;
    /**
     * True while textPercent is shown; the scroll handler shows it above 300 and hides it below
     * 200, leaving it unchanged in between.
     */
    boolean scrollManage = false;
    private Internet internet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this tab once, even when the fragment is created again.
        if (!MainActivityJ.managerTabD.contains("NewsFragment")) {
            MainActivityJ.managerTabD.add("NewsFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_p2, container, false);

        // init first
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

        // Closes the database, stops connectivity callbacks, then shuts the pool down; tasks
        // already queued still run.
        if (database != null) {
            database.close();
            database = null;
        }

        if (internet != null) {
            internet.removeListener(internetListener);
            internet.unregister(getActivity(), internet);
            internet = null;
        }

        executorService.shutdown();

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

        // While hidden no connectivity callbacks arrive; showing the fragment again registers a
        // fresh Internet object.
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
        adapterP2 = new Adapter2(getActivity());

        // Closes any earlier database before replacing it, so rebuilding the view does not leave
        // one open.
        if (database != null) {
            database.close();
        }
        database = new Database(getActivity());
    }

    private void setupInternet() {
        // Drops the previous instance's listener and registration first, so only one Internet
        // object reports to internetListener.
        if (internet != null) {
            internet.removeListener(internetListener);
            internet.unregister(getActivity(), internet);
        }
        internet = new Internet(getContext());
        internet.addListener(internetListener);
        internet.register(getActivity(), internet);
    }

    private void setupLayout(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        tLoading = view.findViewById(R.id.tLoading);
        vBody = view.findViewById(R.id.vBody);
        vNavi = view.findViewById(R.id.vNavi);
        vNavi.setOnClickListener(onClickListener);

        textPercent = view.findViewById(R.id.textPercent);
        textPercent.setVisibility(View.GONE);

        viewListView2 = view.findViewById(R.id.viewListView2);
        viewListView2.setOnClickListener(onClickListener);
        viewListView2BG = view.findViewById(R.id.viewListView2BG);
        imageExit = view.findViewById(R.id.imageExit);
        imageExit.setOnClickListener(onClickListener);
    }

    private void setupListView(View view) {
        listView = view.findViewById(R.id.listView);
        listView.setFriction(0.0075F);
        View viewHeader = getLayoutInflater().inflate(R.layout.activity_news_header, null);
        // The header is not selectable and takes position 0, which is why the click handler reads
        // row position - 1.
        listView.addHeaderView(viewHeader, null, false);

        eSearch = viewHeader.findViewById(R.id.eSearch);
        eSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                // Debounce: each keystroke removes every pending callback on handler and posts a
                // new one for 1000 ms later. Example: typing three letters within a second runs a
                // single search for the full text one second after the last key.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    try {
                        // Empty text reloads the full feed; any other text is URL-encoded into the
                        // search path and its result replaces jsonArray.
                        if (sequence.toString().isEmpty()) {
                            executorService.submit(runnable);
                        } else {

                            executorService.submit(() -> {
                                String json = Https.get("https://mobile.newsfeed.example/v1/news/" + Uri.encode(sequence.toString()));

                                try {
                                    jsonArray = new JSONArray(json);
                                    // jsonArray is assigned on the worker thread, but the adapter
                                    // is notified on the UI thread, as list adapters require.
                                    getActivity().runOnUiThread(() -> {
                                        adapter.notifyDataSetChanged();
                                        eSearch.clearFocus();
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                    } catch (Exception e) {
                        Log.e("::_News", "onTextChanged exception " + e.toString());
                        e.printStackTrace();
                    }
                }, 1000);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            try {
                stopExtraClick(listView, 750);

                JSONObject jsonObject = jsonArray.getJSONObject(position - 1);

                // Action branches do not return, so the row still goes through the checks below; a
                // row with no onClick, browser or type key throws at the type check, lands in the
                // catch and skips hiding the keyboard.
                if (jsonObject.has("action")) {
                    if (jsonObject.getString("action").equalsIgnoreCase("phone")) {
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without
                        // it startActivity throws and the catch below logs it.
                        Intent phoneCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + jsonObject.getString("text_ii")));
                        startActivity(phoneCall);
                    }

                    if (jsonObject.getString("action").equalsIgnoreCase("action_sheet")) {
                        // The row's nested array becomes the action sheet's data; the sheet and
                        // its background start screenWidth() pixels down and are animated in.
                        jsonArray2 = jsonObject.getJSONArray("action_sheet");

                        getActivity().runOnUiThread(() -> {
                            viewListView2.setAlpha(0);
                            viewListView2.setVisibility(View.VISIBLE);
                            Anim.fade(getActivity(), viewListView2, 0, 1, 300, 0);

                            viewListView2BG.setAlpha(0);
                            viewListView2BG.setY(screenWidth());
                            Anim.fadeWithTransY(getActivity(), viewListView2BG, 0, 250);

                            listView2.setAlpha(0);
                            listView2.setY(screenWidth());
                            Anim.fadeWithTransY(getActivity(), listView2, 0, 300);

                            adapterP2.notifyDataSetChanged();
                        });
                    }
                }

                // Any onClick value ends handling here; only terms_of_service opens anything.
                if (jsonObject.has("onClick")) {
                    if (jsonObject.getString("onClick").equalsIgnoreCase("terms_of_service")) {
                        startActivity(new Intent(getActivity(), TermsActivity.class));
                    }

                    return;
                }

                if (jsonObject.has("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("browser"))));
                    return;
                }

                // Market rows open MarketViewFragment with the whole row passed as a JSON string
                // argument.
                if (jsonObject.getString("type").equalsIgnoreCase("market")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("objectApplicationInApp", jsonObject.toString());

                    Fragment fragment = new MarketViewFragment();
                    fragment.setArguments(bundle);
                    fragmentAdd(fragment, "MarketViewFragment");
                }

                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
            } catch (Exception e) {
                Log.e("::_", "NewsFragment onItemClick exception=" + e.getMessage());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list leaves getChildAt(0) null; the resulting exception is swallowed
                // and nothing changes.
                try {
                    int x = listView.getFirstVisiblePosition();
                    int y = listView.getLastVisiblePosition();

                    View viewX = listView.getChildAt(0);
                    // Estimates scroll distance from the first child's offset plus the rows above
                    // it, taking every row to have that child's height. Example: first visible
                    // position 2, child height 150 and top -40 give 40 + 300 = 340, enough to show
                    // textPercent.
                    int scrollY = -viewX.getTop() + listView.getFirstVisiblePosition() * viewX.getHeight();
                    if (scrollY > 100) {
                        eSearch.clearFocus();
                    }

                    if (scrollY > 300 && !scrollManage) {
                        scrollManage = true;
                        textPercent.setVisibility(View.VISIBLE);
                        textPercent.setAlpha(0);
                        Anim.fade(textPercent, 0, 1, 400, 0);
                    }

                    if (scrollY < 200 && scrollManage) {
                        scrollManage = false;
                        Anim.fade(textPercent, 1, 0, 400, 0);
                    }

                } catch (Exception e) {
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Refresh reloads only when online and Market.isUpdated is false; otherwise the
            // spinner is stopped at once.
            if (internet.isConnected() && !Market.isUpdated) {
                // ticker
                Adapter.arrayList.clear();
                // setText also fires the TextWatcher above, whose empty-text branch submits
                // runnable again one second later.
                eSearch.setText("");
                bottomReached = false;
                isAdapterLoaded = false;
                // isTicker makes the next load reset newsLoadCount to 1 and is cleared once that
                // load parses.
                isTicker = true;

                executorService.submit(runnable);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView2 = view.findViewById(R.id.listView2);
        listView2.setAdapter(adapterP2);
        listView2.setOnItemClickListener((parent, view12, position, id) -> {
            try {
                // This list has no header, so positions map straight onto jsonArray2.
                JSONObject jsonObject = jsonArray2.getJSONObject(position);

                if (jsonObject.has("action")) {

                    if (jsonObject.getString("action").equalsIgnoreCase("copy")) {
                        Clipboard.copy(getActivity(), jsonObject.getString("text"), jsonObject.getString("text"));
                        toast("Copied to clipboard");
                    }
                }

            } catch (Exception e) {
            }
        });
    }

    /**
     * Counts feed loads: reset to 1 by a ticker refresh and raised after each load that parses.
     */
    private int newsLoadCount = 1;

    private Handler handler = new Handler();
    /**
     * Runs on the executor: fetches the feed, treats a null response as failure and hands the
     * parsed array to the UI thread.
     */
    Runnable runnable = () -> {
        // The connectivity callbacks queue no other load while this is true.
        isLoadingNews = true;

        if (isTicker) {
            newsLoadCount = 1;
        }

        try {
            String response = Https.get("https://mobile.newsfeed.example/v1/news");
            if (response == null) {
                // Throwing reuses the failure path below, which clears isLoadingNews and stops the
                // refresh spinner.
                throw new Exception();
            }

            JSONArray feed = new JSONArray(response);
            if (isTicker) {
                isTicker = false;
            }

            getActivity().runOnUiThread(() -> {
                // Replacement and notify happen together on the UI thread, so the adapter is told
                // as soon as the new array is in place.
                jsonArray = feed;
                adapter.notifyDataSetChanged();
                bottomReached = false;

                if (!isAdapterLoaded) {
                    isAdapterLoaded = true;
                }

                // The list starts hidden behind vBody; the first load fades vBody out and the list
                // in, and the 200 ms and 50 ms sleeps set the final visibility once the fades are
                // under way. Later loads only stop the spinner.
                if (listView.getVisibility() == View.VISIBLE) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                    Anim.fade(getActivity(), vBody, 1, 0, 250, 0);
                    executorService.submit(() -> {
                        sleep(200);
                        getActivity().runOnUiThread(() -> vBody.setVisibility(View.GONE));
                    });

                    Anim.fade(getActivity(), listView, 0, 1, 200, 0);
                    executorService.submit(() -> {
                        sleep(50);
                        getActivity().runOnUiThread(() -> listView.setVisibility(View.VISIBLE));
                    });
                }
            });

            // Raised on the worker thread, possibly before the posted UI block has run.
            newsLoadCount++;
        } catch (Exception e) {
            Log.e("::_", "MarketFragment runnable exception " + e.toString());
            isLoadingNews = false;
            // getActivity() is null once the fragment is detached, so the spinner is reset only
            // while it is attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    };

    /**
     * The trimmed tLoading text acts as the connection state: online while it reads Loading ...
     * queues a load if the list is still hidden and none is running; online while it reads Connect
     * to Internet fades the label back to Loading ... and then queues the load; offline while
     * loading switches the label to Connect to Internet.
     */
    Internet.InternetListener internetListener = new Internet.InternetListener() {
        @Override
        public void online(String type) {
            if (tLoading().equalsIgnoreCase("Loading ...")) {

                if (listView.getVisibility() == View.GONE) {
                    if (!isLoadingNews) {
                        // The outer task only submits runnable again, so the load itself runs as a
                        // second pool task.
                        executorService.submit(() -> executorService.submit(runnable));
                    }
                }

            } else if (tLoading().equalsIgnoreCase("Connect to Internet")) {
                Anim.fade(getActivity(), tLoading, 1, 0, 500, 0);
                Anim.fade(getActivity(), progressBar, 1, 0, 750, 0);

                executorService.submit(() -> {
                    // Waits out the 500 ms fade-out before swapping the label text.
                    sleep(500);

                    getActivity().runOnUiThread(() -> {
                        tLoading.setText("Loading ...");
                        Anim.fade(getActivity(), tLoading, 0, 1, 500, 0);
                        Anim.fade(getActivity(), progressBar, 0, 1, 1000, 0);

                        if (listView.getVisibility() == View.GONE) {
                            if (!isLoadingNews) {
                                executorService.submit(runnable);
                            }
                        }
                    });
                });
            }
        }

        @Override
        public void offline(String type) {
            if (tLoading().equalsIgnoreCase("Loading ...")) {
                Anim.fade(getActivity(), tLoading, 1, 0, 500, 0);
                Anim.fade(getActivity(), progressBar, 1, 0, 750, 0);

                executorService.submit(() -> {

                    sleep(500);

                    getActivity().runOnUiThread(() -> {
                        tLoading.setText("Connect to Internet");
                        Anim.fade(getActivity(), tLoading, 0, 1, 500, 0);
                        Anim.fade(getActivity(), progressBar, 0, 1, 1000, 0);
                    });
                });
            }
        }
    };

    public interface listener {
        void onNotifyAdapter();
    }

    /**
     * Refills jsonArray from the local database on the UI thread: favourites when the search box
     * is empty, otherwise a search for its lower-cased text with 1 as the second argument.
     */
    public listener listener = () -> getActivity().runOnUiThread(() -> {
        if (eSearch.getText().toString().isEmpty()) {
            jsonArray = database.marketFavs();
        } else {
            jsonArray = database.marketSearch(
                    eSearch.getText().toString().toLowerCase(), 1);
        }

        adapter.notifyDataSetChanged();
    });

    /**
     * vNavi only hides the keyboard; imageExit fades the action sheet out and hides it after 300
     * ms, the overlay's fade length. viewListView2 also uses this listener but has no case, so
     * taps on the overlay are taken and ignored.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.vNavi:
                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                break;

            case R.id.imageExit:
                Anim.fade(getActivity(), viewListView2, 1, 0, 300, 0);
                Anim.translationYWithFade(viewListView2BG, 0, screenWidth(), 100);
                Anim.translationYWithFade(listView2, 0, screenWidth(), 150);

                executorService.submit(() -> {
                    sleep(300);

                    getActivity().runOnUiThread(() -> {
                        viewListView2.setVisibility(View.GONE);
                        viewListView2.setEnabled(true);
                    });
                });
                break;
        }
    };

    /**
     * Trimmed label text, compared by internetListener to tell which connection state it is in.
     */
    public String tLoading() {
        return tLoading.getText().toString().trim();
    }
}
