/*
 * Shows the Celsius interest account: a pull-to-refresh list of coin wallets with a dollar total,
 * an optional interest banner, and a terms overlay list that slides up when the server returns
 * terms to accept. onCreate wires views and adapters, seeds the wallet list from stored or default
 * wallets, then runs a terms check, a rates fetch and a balance fetch on a four-thread pool. Each
 * background task posts its view changes back through runOnUiThread. Wallet rows and terms rows
 * live in static JSON arrays that click handlers read by position and background tasks replace. A
 * balance reply asking for a reload clears stored user data and hands control back to the wallet
 * fragment.
 */
package com.sf.monarch.java.a.Celsius.P1;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P3.CelsiusRatesActivity;
import com.sf.monarch.java.a.Celsius.P4.CelsiusAddCoinActivity;
import com.sf.monarch.java.a.Celsius.P5.CelsiusCoinActivity;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelsiusWalletsActivity extends ActivityX {

    /**
     * Set to the newest instance in init and used as the Context for Prefs reads inside the
     * background runnables.
     */
    public static ActivityX activity;

    /**
     * Four threads let the terms check, rates fetch, balance fetch and banner lookup submitted
     * during onCreate run at once; shut down in onDestroy.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Runs only when the stored mobile config has celsius.terms set to true; otherwise it does
     * nothing. A JSON array reply means there are terms to show, so it stores them and slides the
     * overlay in.
     */
    Runnable runnableTerms = () -> {
        try {
            JSONObject obj = new JSONObject(Prefs.get(activity,"object_monarch_mobile"));
            if (obj.getJSONObject("celsius").getBoolean("terms")) {
                JSONObject obj2 = new JSONObject(Prefs.get(activity,"object_user"));
                String url = "https://mobile.wallet-service.example/v1/celsius/terms?email="+URLEncoder.encode(obj2.getString("email"),"UTF-8");
                String api = Https.get(url);
                Log.e("::_","CelsiusWallets runnableTerms api="+api);
                try {
                    jsonArrayTerms = new JSONArray(api);
                    runOnUiThread(()->{
                        // Overlay and list start transparent, and the backing panel and list start
                        // pushed down by the screen width, so the fade animations that follow
                        // bring them into view.
                        this.viewListView2.setAlpha(0);
                        this.viewListView2.setVisibility(View.VISIBLE);
                        Anim.fade(this,this.viewListView2,0,1,300,0);

                        this.viewListView2BG.setAlpha(0);
                        this.viewListView2BG.setY(screenWidth());
                        Anim.fadeWithTransY(this,this.viewListView2BG,0,250);

                        this.listView2.setAlpha(0);
                        this.listView2.setY(screenWidth());
                        Anim.fadeWithTransY(this,this.listView2,0,300);

                        this.adapterP3.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    // A reply that is not an array is parsed as an object; if that object has any
                    // keys, a second request adds the stored celsiusId and its reply is not used.
                    // If the reply is neither array nor object, the JSONException reaches the
                    // outer catch and is only logged.
                    if (new JSONObject(api).length() > 0) {
                        String url2 = "https://mobile.wallet-service.example/v1/celsius/terms?email="+URLEncoder.encode(obj2.getString("email"),"UTF-8")+"&id="+URLEncoder.encode(obj2.getString("celsiusId"),"UTF-8");
                        Https.get(url2);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("::_","CelsiusWallets runnableTerms exception "+e.getMessage());
        }
    };

    /**
     * Starts a rates fetch unless Celsius.rates already says rates are loaded, so reopening the
     * screen does not repeat the request.
     */
    Runnable runnableRates = () -> {
        if (!Celsius.rates) {
            Celsius.startRatesTime();
            Celsius.API.getRates(this);
        }
    };

    /**
     * Fetches balances for the current wallet list and updates the total; the shared
     * CelsiusWallets.updated flag or a lost connection skips the request and just stops the
     * refresh spinner.
     */
    Runnable runnable = () -> {
        try {
            if (this.internet.isConnected() && !CelsiusWallets.updated) {
                CelsiusWallets.start();
                // An empty wallet list ends the task here: the throw lands in the catch, which
                // only logs, so no balance request is made.
                if (jsonArray.length()==0) throw new Exception();

                JSONObject obj = Celsius.API.getBalances(activity,this.database,jsonArray);
                // A null reply swaps in the default wallet list without refreshing the list view
                // or the total.
                if (obj == null) {
                    jsonArray = Celsius.Utils.defaultWallets();
                } else if (obj.has("doReload")) {
                    // The user, sendwyre and payment objects are cleared only when a stored user
                    // exists, then onExit closes this screen and asks the wallet fragment to run
                    // its login path.
                    if (Prefs.get(activity,"object_user") != null) {
                        Prefs.set(activity,"object_user",null);
                        Prefs.set(activity,"object_sendwyre",null);
                        Prefs.set(activity,"object_payment",null);
                    }
                    onExit();
                } else {
                    jsonArray = obj.getJSONArray("wallets");
                    String balance = obj.getString("balance");
                    // The total is saved to preferences before the UI update so other screens
                    // reading celsius_balance see the new value.
                    Prefs.set(this,"celsius_balance",balance);
                    runOnUiThread(()->{
                        this.adapter.notifyDataSetChanged();
                        // For example a balance of "1234.5" shows as "$1,234.50"; String.format
                        // uses the default locale, so separators follow the device language.
                        this.tBalance.setText("$"+String.format("%,.2f",Double.parseDouble(balance)));
                        this.swipeRefreshLayout.setRefreshing(false);
                    });
                }
            } else {
                runOnUiThread(()->{
                    this.swipeRefreshLayout.setRefreshing(false);
                });
            }
        } catch (Exception e) {
            Log.e("::_CelsiusWallets","runnable exception "+e.getMessage());
        }
    };

    /**
     * One listener serves every clickable view; tBalance and viewListView2 are also registered but
     * match no case, so their taps are consumed and ignored.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iBannerTriangle:
                // Toggles the interest banner between expanded and collapsed, storing the choice
                // so setupBanner restores it next time.
                stopExtraClick(this.iBannerTriangle,250);
                if (!Objects.MW.isBannersInterestDropdown(this)) {
                    Prefs.set(this,"mw_banners_interest_dropdown",true);
                    this.iBannerTriangle.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_triangle_down_interest));
                    this.tBannerMessage.setVisibility(View.VISIBLE);
                } else {
                    Prefs.set(this,"mw_banners_interest_dropdown",false);
                    this.iBannerTriangle.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_triangle_up_interest));
                    this.tBannerMessage.setVisibility(View.GONE);
                }
                break;
            case R.id.iPlus:
                startActivity(new Intent(this,CelsiusAddCoinActivity.class));
                break;
            case R.id.imageExit:
                // Closing the terms overlay animates it out and then finishes the whole activity,
                // not just the overlay.
                Anim.fade(this,this.viewListView2,1,0,300,0);
                Anim.translationYWithFade(this.viewListView2BG,0,screenWidth(),100);
                Anim.translationYWithFade(this.listView2,0,screenWidth(),150);
                executorService.submit(()->{
                    // The 300 ms wait matches the longest exit animation above, so views are
                    // hidden only after they have faded.
                    sleep(300);
                    runOnUiThread(()->{
                        this.viewListView2.setVisibility(View.GONE);
                        this.viewListView2.setEnabled(true);
                        finish();
                    });
                });
                break;
            case R.id.vRates:
                startActivity(new Intent(this,CelsiusRatesActivity.class));
                break;
        }
    };

    private ListView listView;
    private AdapterP3 adapterP3;
    private ImageView iBack,iPlus,iBannerTriangle,imageExit;
    private TextView tBalance,tBannerTitle,tBannerMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Wallet rows shown in the main list; replaced by setupWallets, the balance runnable and
     * onAdapterChanged, and read by index in the item click handler.
     */
    public static JSONArray jsonArray;
    private Adapter adapter;
    private View vRates,vBanner,viewListView2,viewListView2BG;
    private ListView listView2;
    /**
     * Terms rows for the overlay list; filled by runnableTerms and emptied once the server returns
     * an empty array after acceptance.
     */
    public static JSONArray jsonArrayTerms;

    private Database database;
    private Internet internet;
    /**
     * Callbacks for refreshing the wallet list and for leaving the screen; onExit is also reached
     * from the balance runnable through the private onExit below.
     */
    public listener listener = new listener() {
        @Override
        public void onAdapterChanged() {
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////// ADAPTER CHANGED /////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            try {
                // Reloads wallets from stored data; if that returns null, length() below throws
                // and the catch still stops the spinner.
                jsonArray = Objects.celsiusWallets(activity);
                adapter.notifyDataSetChanged();

                if (jsonArray.length()==0) {
                    // With no wallets the total is shown as "$0.00" and no balance request is
                    // made.
                    tBalance.setText("$" + String.format("%,.2f", Double.parseDouble("0.00")));
                    throw new Exception();
                } else {
                    // Cancels the pending task held in CelsiusWallets.future, interrupting it if
                    // running, before queueing a fresh balance fetch.
                    CelsiusWallets.future.cancel(true);
                    executorService.submit(runnable);
                    // Falls through to the catch so the refresh indicator is stopped
                    throw new Exception();
                }
            } catch (Exception e) {
                Log.e("::_CelsiusWallet","listener onAdapterChanged exception "+e.getMessage());
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onExit() {
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////// EXIT ////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////////////////////////
            try {
                finish();

                // Looks up the wallet fragment on the main activity and calls its onLogin; if that
                // fragment is missing nothing more happens, and a cast failure is logged.
                Fragment fragment = ((MainActivityJ)MainActivityJ.activity).fragmentTag("WalletFragment");
                if (fragment!=null) {
                    ((WalletFragmentJ)fragment).listener.onLogin();
                }
            } catch (Exception e) {
                Log.e("::_CelsiusWallet","listener onExit exception "+e.getMessage());
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the other setup steps because setupListView attaches the adapters
        // it creates, and setupWallets overwrites the empty list init assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celsius);

        portraitMode();
        init();
        setupLayout();
        setupListView();
        setupWallets();
        setupBanner();

        // Background tasks are queued last so every view they touch through runOnUiThread has
        // already been looked up.
        executorService.submit(runnableTerms);
        executorService.submit(runnableRates);
        executorService.submit(runnable);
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
        // Keeps the soft keyboard hidden whenever this window regains focus.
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

        // Closes the database and unregisters the connectivity receiver, nulling both so a
        // repeated call does nothing.
        if (database!=null) {
            database.close();
            database = null;
        }

        if (internet!=null) {
            internet.unregister(this,internet);
            internet = null;
        }

        // Already queued tasks may still finish, but no new task is accepted after this.
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        try {
            activity = this;
            // Adapter feeds the wallet list and AdapterP3 the terms overlay; both need to exist
            // before setupListView attaches them.
            adapter = new Adapter(this);
            adapterP3 = new AdapterP3(this);
            database = new Database(this);

            internet = new Internet(this);
            // The Internet instance registers itself as the receiver; the same pair is passed to
            // unregister in onDestroy.
            internet.register(this,internet);

            jsonArray = new JSONArray();
        } catch (Exception e) {
            Log.e("::_CelsiusWallets","init exception "+e.getMessage());
        }
    }

    private void setupLayout() {
        try {
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            iPlus = findViewById(R.id.iPlus);
            iPlus.setOnClickListener(onClickListener);
            vRates = findViewById(R.id.vRates);
            vRates.setOnClickListener(onClickListener);
            iBannerTriangle = findViewById(R.id.iBannerTriangle);
            iBannerTriangle.setOnClickListener(onClickListener);
            tBannerTitle = findViewById(R.id.tBannerTitle);
            tBannerMessage = findViewById(R.id.tBannerMessage);
            vBanner = findViewById(R.id.vBanner);
            tBalance = findViewById(R.id.tBalance);
            tBalance.setOnClickListener(onClickListener);

            viewListView2 = findViewById(R.id.viewListView2);
            viewListView2.setOnClickListener(onClickListener);
            viewListView2BG = findViewById(R.id.viewListView2BG);
            imageExit = findViewById(R.id.imageExit);
            imageExit.setOnClickListener(onClickListener);

            // Shows the last stored total immediately so the header is filled before the balance
            // request returns.
            String balance = Objects.celsiusBalance(this);
            if (balance != null) {
                tBalance.setText("$"+Strings.formatDefault(balance));
            }
        } catch (Exception e) {
            Log.e("::_CelsiusWallets","setupLayout exception "+e.getMessage());
        }
    }

    private void setupListView() {
        listView = findViewById(R.id.listView);
        // A friction lower than the default makes flings on the wallet list travel farther.
        listView.setFriction(0.0075f);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                disableClick(listView);
                // Two specific contract addresses get fixed symbols; every other row uses its own
                // "coin" value. Any missing key throws, the error is logged and the coin screen is
                // not opened.
                String contract = jsonArray.getJSONObject(i).getString("contract");
                // Two DAI contracts are shown under their own symbols
                String symbol;
                if (contract.equalsIgnoreCase("0x6b175474e89094c44da98b954eedeac495271d0f")) {
                    symbol = "MCDAI";
                } else if (contract.equalsIgnoreCase("0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359")) {
                    symbol = "DAI";
                } else {
                    symbol = jsonArray.getJSONObject(i).getString("coin");
                }

                Intent intent = new Intent(this, CelsiusCoinActivity.class);
                intent.putExtra("argName",jsonArray.getJSONObject(i).getString("name"));
                intent.putExtra("argSymbol",symbol);
                // The coin screen receives the row's balance, decimals, contract, dollar value and
                // rate as strings, exactly as stored in the row.
                intent.putExtra("argCrypto",jsonArray.getJSONObject(i).getString("balance"));
                intent.putExtra("argDecimal",jsonArray.getJSONObject(i).getString("decimal"));
                intent.putExtra("argContract",jsonArray.getJSONObject(i).getString("contract"));
                intent.putExtra("argUSD",jsonArray.getJSONObject(i).getString("usd"));
                intent.putExtra("argRate",jsonArray.getJSONObject(i).getString("rate"));
                startActivity(intent);
            } catch (Exception e) {
                Log.e("::_CelsiusWallets","setupListView exception "+e.getMessage());
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(()->{
            // A refresh while offline only cancels the spinner; when online, onAdapterChanged
            // reloads wallets and stops the spinner itself.
            if (internet.isConnected()) {
                listener.onAdapterChanged();
            } else {
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView2 = findViewById(R.id.listView2);
        listView2.setAdapter(adapterP3);
        listView2.setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                // A terms row with a "url" opens that link in a viewer app; a row with "button"
                // instead sends the acceptance request on a background thread.
                JSONObject obj = jsonArrayTerms.getJSONObject(i);
                Log.e("::_","listview2 obj "+obj.toString(2));
                if (obj.has("url")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getString("url"))));
                } else if (obj.has("button")) {
                    executorService.submit(()->{
                        try {
                            JSONObject obj2 = new JSONObject(Prefs.get(activity, "object_user"));
                            // Acceptance repeats the terms request with terms=true and the stored
                            // celsiusId; an empty array reply means nothing is left, so the
                            // overlay is cleared and hidden.
                            String url = "https://mobile.wallet-service.example/v1/celsius/terms?email=" + URLEncoder.encode(obj2.getString("email"), "UTF-8") + "&terms=true&id=" + URLEncoder.encode(obj2.getString("celsiusId"), "UTF-8");
                            String api = Https.get(url);
                            Log.e("::_","listview2 api "+api);
                            if (api==null) throw new Exception();

                            JSONArray jsonArray2 = new JSONArray(api);
                            Log.e("::_","listview2 jsonArray "+jsonArray2.length());
                            if (jsonArray2.length()==0) {
                                runOnUiThread(()->{
                                    jsonArrayTerms = new JSONArray();
                                    viewListView2.setVisibility(View.GONE);
                                    adapterP3.notifyDataSetChanged();
                                });
                            }
                        } catch (Exception e) {
                            Log.e("::_", "listview2 exception " + e.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
            }
        });
    }

    private void setupWallets() {
        // Stored wallets are preferred; the defaults are used only when none are saved.
        if (Objects.celsiusWallets(this) != null) {
            jsonArray = Objects.celsiusWallets(this);
        } else {
            jsonArray = Celsius.Utils.defaultWallets();
        }
    }

    /**
     * Finds the visible "interest" banner in the stored mobile config and shows it; without config
     * the banner keeps its layout state and the error is logged.
     */
    private void setupBanner() {
        executorService.submit(()->{
            try {
                String prefs = Prefs.get(activity,"object_monarch_mobile");
                if (prefs==null) throw new Exception();

                JSONObject obj = new JSONObject(prefs);
                JSONArray jsonArray = obj.getJSONObject("banners").getJSONArray("array");

                JSONObject obj2 = new JSONObject();
                // The loop keeps the last entry whose class matches "interest" ignoring case and
                // whose visible flag is true. For example, with an invisible "Interest" entry
                // followed by a visible "interest" entry, the second one is used.
                for (int i=0;i<jsonArray.length();i++) {
                    String c = jsonArray.getJSONObject(i).getString("class");
                    boolean visible = jsonArray.getJSONObject(i).getBoolean("visible");
                    if (c.equalsIgnoreCase("interest")) {
                        if (visible) {
                            obj2 = jsonArray.getJSONObject(i);
                        }
                    }
                }

                // With no match an empty object "{}" is stored under mw_banners_interest_obj, the
                // banner is hidden and the throw skips the rest.
                if (obj2.length()==0) {
                    Prefs.set(this,"mw_banners_interest_obj",obj2.toString());
                    runOnUiThread(()->vBanner.setVisibility(View.GONE));
                    throw new Exception();
                }

                JSONObject banner = obj2;
                runOnUiThread(()->{
                    try {
                        // This one colour uses a prepared background drawable; any other value
                        // goes through Color.parseColor, and a bad colour string throws into the
                        // empty catch before the banner is made visible.
                        if (banner.getString("color").equalsIgnoreCase("#7E1C1C")) {
                            vBanner.setBackgroundResource(R.drawable.interest_banner_7e1c1c_4dp);
                        } else {
                            vBanner.setBackgroundColor(Color.parseColor(banner.getString("color")));
                        }
                        vBanner.setVisibility(View.VISIBLE);
                        tBannerTitle.setText(banner.getString("title"));
                        tBannerMessage.setText(banner.getString("message"));
                        // The message and arrow start in the stored dropdown state.
                        boolean dropdown = Objects.MW.isBannersInterestDropdown(this);
                        iBannerTriangle.setImageDrawable(ContextCompat.getDrawable(this,dropdown ? R.drawable.icon_triangle_down_interest : R.drawable.icon_triangle_up_interest));
                        tBannerMessage.setVisibility(dropdown ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {

                    }
                });
            } catch (Exception e) {
                Log.e("::_CelsiusWallets","exception "+e.getMessage());
            }
        });
    }

    /**
     * Lets the balance runnable end the screen through the same listener path as other callers.
     */
    private void onExit() {
        /////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////// EXIT //////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////
        listener.onExit();
    }

    /**
     * Refresh and exit callbacks implemented by the listener field of this activity.
     */
    public interface listener {
        void onAdapterChanged();
        void onExit();
    }
}
