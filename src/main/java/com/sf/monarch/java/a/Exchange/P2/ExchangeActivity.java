/*
 * Runs a token swap screen: the user picks a token to sell and one to receive from a searchable
 * list, types an amount, and gets a quote from a remote swap endpoint before moving on to
 * ExchangeConfirmActivity. On create, a background task fills the list from a cached token list
 * and refreshes it over HTTPS, and the first two tokens become the default sell and receive
 * choices. Each edit of the sell field arms a one-second delayed quote, which goes to one of three
 * Runnable classes depending on whether either side is ETH; each class posts prices, balances and
 * funds checks back to the UI thread. Shared fields such as objSell, objReceive, objTotle,
 * jsonArray and screenEnabled tie these paths together, and screenEnabled blocks touches and back
 * presses while animations or requests run. Selling an ERC-20 token may first need an approval
 * transaction, after which a separate pool polls the allowance until it is non-zero.
 */
package com.sf.monarch.java.a.Exchange.P2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Exchange.P3.ExchangeConfirmActivity;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Anim;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.JSON;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers such as alert, alertBuilder, hideKeyboard, sleep, screenWidth, screenHeight and
 * portraitMode are not defined here, so they come from ActivityX or its ancestors. Almost all
 * state sits in instance fields that the listeners, the text watchers and the background Runnables
 * all read and write, so a change to one path usually affects the others.
 */
public class ExchangeActivity extends ActivityX {

    //------------------------------------------------------------//

    public interface listener {
        /**
         * Callbacks published through the public listener field: onExit finishes this screen, and
         * clearData empties both amount fields without starting a new quote.
         */
        void onExit();
        void clearData();
    }

    //------------------------------------------------------------//

    public static Activity activity;

    /**
     * Token rows currently shown in the list, possibly narrowed by the search box. It is static,
     * so it is shared by every instance of this screen. The shown code only ever reassigns it to
     * another array and never edits it in place, and each reassignment is followed by
     * adapter.notifyDataSetChanged().
     */
    public static JSONArray jsonArray;

    //------------------------------------------------------------//

    private Adapter adapter;

    /**
     * bNext acts as a small state machine. It is grey and disabled while no valid quote exists,
     * shows APPROVE with a green background when an ERC-20 sell still needs an allowance, and
     * shows NEXT with the gradient background when the confirm screen can be opened. The click
     * handler reads its text back to pick the action, so any label change must be kept in step
     * with that check.
     */
    private Button
            bNext,
            bOk20;

    /**
     * Opened in init and closed in onDestroy. It supplies wallet rows, ETH and ERC-20 balances,
     * cached prices through getCMCPrice, and the insert used when a token is added.
     */
    private Database database;

    private EditText
            eReceive,
            eSearch,
            eSell;

    /**
     * executorService (four threads) runs icon downloads, quote requests, the approval call, and
     * the short sleeps that hide views after their animations end. In the shown code es (two
     * threads) runs only runnableAllowance. Both pools are shut down in onDestroy.
     */
    private ExecutorService
            executorService = Executors.newFixedThreadPool(4),
            es = Executors.newFixedThreadPool(2);

    /**
     * Created on the UI thread in init, so posted work runs there. It is used only to delay the
     * sell quote, and every sell edit clears all of its pending callbacks first.
     */
    private Handler handler;

    private ImageView
            iBack,
            iExit,
            iExit20,
            iReceiveLogo,
            iSellLogo;

    /**
     * jsonArrayWallets holds the wallet rows from the database, matched against a token by
     * comparing each row's "contract" with the token's "address". It is reloaded after a token is
     * added. stableJSON is the full sorted token list that the search box restores from.
     */
    private JSONArray
            jsonArrayWallets,
            stableJSON;

    /**
     * objSell and objReceive are the token rows currently chosen for each side and feed every
     * quote request. objTotle holds the last successful quote response, which is passed to the
     * confirm screen as a string.
     */
    private JSONObject
            objReceive,
            objSell,
            objTotle;

    private ListView listView;

    private ProgressBar
            progressBarNext,
            progressReceive;

    private TextView
            tAddAlert,
            tErc20,
            tFunds,
            tReceiveBalance,
            tReceiveSymbol,
            tReceiveSymbol2,
            tSellBalance,
            tSellSymbol,
            tSellSymbol2,
            tTradeValue;

    private View
            vAddAlert,
            vAddBg,
            vErc20,
            vFunds,
            vListBg,
            vListNavi,
            vReceiveDrop,
            vRoot,
            vScrollLinear,
            vSellDrop;

    /**
     * Handle of the running allowance poll. runnableAllowance resubmits itself only while this is
     * non-null, and onDestroy clears it.
     */
    private Future future;

    /**
     * isSellPressed and isReceivePressed record which drop-down opened the list, so an item click
     * knows which side to fill. isEthereumSelected marks ETH as the sell side; it makes quotes use
     * 18 decimals and decides which hint dialog appears. While screenEnabled is false,
     * dispatchTouchEvent swallows every touch and back presses are ignored.
     */
    private boolean
            isEthereumSelected,
            isReceivePressed,
            isSellPressed,
            screenEnabled;

    /**
     * Number of characters inserted by the previous search edit. textWatcher compares it with the
     * current count to decide whether to filter from the full list.
     */
    private int searchCount;

    //------------------------------------------------------------//

    Runnable runnable = () -> {
        // Runs once on executorService from onCreate. Any failure, including a null HTTP response
        // or a missing JSON key, ends in the single catch at the bottom, which only logs; whatever
        // lists were already shown are kept.
        try {
            // When a cached token list exists, it is shown at once and the network refresh below
            // only replaces the data. Objects.totleTokens is called twice here: once to test for
            // null and once to take the value.
            if (Objects.totleTokens(this) != null) {
                stableJSON = Objects.totleTokens(this);
                jsonArray = stableJSON;

                // The header view is the list's position 0 and stands for Ethereum, which is why
                // item clicks subtract one. setupToken1 and setupToken2 must run after jsonArray
                // is assigned, because they read its entries 0 and 1.
                runOnUiThread(() -> {
                    View v = getLayoutInflater(). inflate(R.layout.activity_exchange_header,null);
                    listView.addHeaderView (v);
                    adapter.notifyDataSetChanged();
                    setupToken1();
                    setupToken2();
                });

                // The fetch runs only while Exchange.updated is false, and Exchange.start() is
                // called before it.
                if (!Exchange.updated) {
                    Exchange.start();

                    // A null response is turned into an exception, so a failed fetch leaves the
                    // cached list in place and only logs.
                    String resDisHttps = Http.getSSL ("https://api.totle.com/tokens");

                    if (resDisHttps == null) throw new Exception();

                    JSONObject objResDis = new JSONObject(resDisHttps);
                    JSONArray aTotle = objResDis.getJSONArray ("tokens");

                    JSONArray jArray = new JSONArray();

                    // Keeps only entries whose "tradable" is true, leaving out the one named
                    // ETHER, because Ether is already offered by the header row. getBoolean and
                    // getString throw if a key is missing, and that aborts the whole refresh.
                    for (int i = 0; i < aTotle.length(); i++) {
                        JSONObject jObjB = aTotle.getJSONObject(i);

                        boolean tradable = jObjB.getBoolean("tradable");
                        String symbol = jObjB.getString("name");

                        if (tradable && !symbol.equalsIgnoreCase("ETHER")) {
                            jArray.put(jObjB);
                        }
                    }

                    // The filtered list is sorted with JSON.sortJSONArrayAlphabetically and saved
                    // under the "exchange_tokens" preference key before it is shown.
                    JSONArray sorted = JSON.sortJSONArrayAlphabetically(jArray);
                    Prefs.set(this, "exchange_tokens", sorted.toString());
                    // Only the data is swapped on the UI thread. The header and default tokens
                    // were already set up from the cache, so they are not added again, which would
                    // add a second header.
                    runOnUiThread(() -> {
                        stableJSON = sorted;
                        jsonArray = sorted;
                        adapter.notifyDataSetChanged();
                    });
                }

            } else {
                // Without a cached list, nothing is shown until the fetch succeeds. If
                // Exchange.updated is already true, or the fetch fails, the list stays empty with
                // no Ethereum header and no default tokens.
                if (!Exchange.updated) {
                    Exchange.start();

                    String resDisHttps = Http.getSSL ("https://api.totle.com/tokens");

                    if (resDisHttps == null) throw new Exception();

                    JSONObject objResDis = new JSONObject(resDisHttps);
                    JSONArray aTotle = objResDis.getJSONArray ("tokens");

                    JSONArray jArray = new JSONArray();

                    for (int i = 0; i < aTotle.length(); i++) {
                        JSONObject jObjB = aTotle.getJSONObject(i);

                        boolean tradable = jObjB.getBoolean("tradable");
                        String symbol = jObjB.getString("name");

                        if (tradable && !symbol.equalsIgnoreCase("ETHER")) {
                            jArray.put(jObjB);
                        }
                    }

                    JSONArray sorted = JSON.sortJSONArrayAlphabetically(jArray);
                    Prefs.set(this, "exchange_tokens", sorted.toString());

                    // In this branch the header and the defaults are set up only here, after the
                    // fetched list is in place, so entries 0 and 1 exist whenever the response had
                    // at least two tokens.
                    runOnUiThread(() -> {
                        stableJSON = sorted;
                        jsonArray = sorted;
                        View v = getLayoutInflater(). inflate(R.layout.activity_exchange_header,null);
                        listView.addHeaderView (v);
                        adapter.notifyDataSetChanged();
                        setupToken1();
                        setupToken2();
                    });
                }
            }

        } catch (Exception e) {
            Log.e("::_ExchangeActivity", "runnable exception " + e.toString());
        }
    };
    /**
     * Polls the allowance that Erc20.callAllowance returns for the wallet address and the sell
     * token. A null or "0" result waits one second and throws, and the catch then resubmits this
     * same Runnable to es. A non-zero result re-enables the amount field and both drop-downs and
     * turns bNext into an enabled NEXT, ending the approval flow that was started from the APPROVE
     * button.
     */
    Runnable runnableAllowance = () -> {
        try {
            String eResult1 = Erc20.callAllowance(
                    Objects.addressETH(this),
                    objSell.getString(
                            "address"
                    )
            );

            // Because the string is compared with "0", any non-zero allowance, however small,
            // counts as approved.
            if (eResult1 == null || eResult1.equalsIgnoreCase("0")) {
                sleep(1000);
                throw new Exception();
            }

            runOnUiThread(() -> {
                eSell.setEnabled(true);
                vSellDrop.setEnabled(true);
                vReceiveDrop.setEnabled(true);

                progressBarNext.setVisibility(View.GONE);

                bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                bNext.setText("NEXT");
                bNext.setEnabled(true);
            });

        } catch (Exception e) {
            Log.e("::_ExchangeActivity", "runnableAllowance exception  " + e.getMessage());
            // poll again until the allowance is granted
            if (future != null) {
                future.cancel(true);
                future = null;
                future = es.submit(this.runnableAllowance);
            }
        }
    };

    //------------------------------------------------------------//

    public listener listener = new listener() {
        // Finishes this activity; nothing else is cleaned up here, because onDestroy handles that.
        @Override
        public void onExit() {
            finish();
        }

        @Override
        public void clearData() {
            // Resets to the no-quote state: bNext is greyed and disabled, both amount fields are
            // emptied, and the trade value shows $0.00 USD.
            bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
            bNext.setEnabled(false);

            // sellWatcher is detached around setText so that clearing the field does not run the
            // empty-input branch or cancel and re-arm a quote. It is attached again right after.
            eSell.removeTextChangedListener(sellWatcher);
            eSell.setHint("0.0");
            eSell.setText("");

            eReceive.setHint("0.0");
            eReceive.setText("");

            eSell.addTextChangedListener(sellWatcher);
            tTradeValue.setText("$0.00 USD");
        }
    };

    //------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. init creates the adapter, database and handler before setupLayout
        // wires the views, setupListView attaches the adapter before any data arrives, and the
        // token loader is submitted last, because its UI callbacks touch listView, adapter and the
        // symbol views.
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_exchange);

        // portraitMode is inherited, so its exact effect is not visible here; it runs before any
        // views are looked up.
        portraitMode();

        init();
        setupLayout();
        setupListView();

        // The load runs off the UI thread. Until it posts back, the list is empty and the sell and
        // receive fields keep their 0.0 defaults.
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

        // With SOFT_INPUT_ADJUST_NOTHING the keyboard covers the layout rather than resizing or
        // panning it, so the fixed amount rows do not move when it opens.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The database is closed and its reference dropped, so any later use from a still-running
        // background task would find it null.
        if (database != null) {
            database.close();
            database = null;
        }

        // Clearing future stops runnableAllowance from rescheduling itself on its next failed
        // pass.
        if (future != null) future = null;

        // shutdown lets queued and running tasks finish but refuses new submissions; a submit
        // after this throws RejectedExecutionException inside whatever task tries it.
        executorService.shutdown();
        es.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Back closes the token list first, then the ERC-20 panel, by running their close buttons'
        // click handlers. Only when neither is shown, and the screen is not locked, does the
        // activity finish.
        if (vListBg.getVisibility() == View.VISIBLE) {
            iExit.callOnClick();
        } else if (vErc20.getVisibility() == View.VISIBLE) {
            iExit20.callOnClick();
        } else if (screenEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super consumes the event, so while screenEnabled is false
        // no view receives any touch, including scrolls and button presses.
        return screenEnabled ? super.dispatchTouchEvent(event) : true;
    }

    //------------------------------------------------------------//

    private void init() {
        // The static activity reference is read by the quote Runnables, which pass it to
        // Objects.addressETH to get the wallet address.
        activity = this;
        adapter = new Adapter(this);
        database = new Database(this);
        handler = new Handler();
        isEthereumSelected = false;
        isReceivePressed = false;
        isSellPressed = false;
        jsonArray = new JSONArray();
        // Wallet rows are loaded once here and reloaded only after a token is added through
        // vFunds, so the default-token balance lookups use this snapshot.
        jsonArrayWallets = database.getWallets();
        objSell = new JSONObject();
        objReceive = new JSONObject();
        objTotle = new JSONObject();
        // The screen starts unlocked; it is locked during list animations, item handling and the
        // add-token flow.
        screenEnabled = true;
        searchCount = 0;
        stableJSON = new JSONArray();
    }

    /**
     * Binds every view and routes nearly all clicks through one onClickListener that switches on
     * view id, so a new clickable view also needs a case there.
     */
    private void setupLayout() {
        bNext = findViewById (R.id.bNext);
        bNext.setOnClickListener (onClickListener);

        bOk20 = findViewById (R.id.bOk20);
        bOk20.setOnClickListener (onClickListener);

        eSearch = findViewById (R.id.eSearch);
        eSearch.addTextChangedListener (textWatcher);

        eSell = findViewById(R.id.eSell);
        // Hints and zero balances use Strings.decimalSeparator, but the key listener accepts both
        // "." and ",", and sellWatcher turns commas into dots before parsing.
        eSell.setHint ("0" + Strings.decimalSeparator() + "0");
        eSell.setKeyListener (DigitsKeyListener.getInstance("0123456789.,"));
        eSell.addTextChangedListener (sellWatcher);

        // eReceive is dimmed and disabled; only the quote Runnables fill it with the received
        // token amount.
        eReceive = findViewById(R.id.eReceive);
        eReceive.setAlpha (0.75f);
        eReceive.setEnabled(false);
        eReceive.setHint ("0" + Strings.decimalSeparator() + "0");
        eReceive.setKeyListener (DigitsKeyListener.getInstance("0123456789.,"));

        iBack = findViewById (R.id.iBack);
        iBack.setOnClickListener (onClickListener);

        iExit = findViewById (R.id.iExit);
        iExit.setOnClickListener (onClickListener);

        iExit20 = findViewById (R.id.iExit20);
        iExit20.setOnClickListener (onClickListener);

        iSellLogo = findViewById (R.id.iSellLogo);
        iReceiveLogo = findViewById (R.id.iReceiveLogo);

        progressReceive = findViewById (R.id.progressReceive);
        progressBarNext = findViewById (R.id.progressBarNext);

        tSellSymbol = findViewById (R.id.tSellSymbol);
        tSellSymbol2 = findViewById (R.id.tSellSymbol2);
        tReceiveSymbol = findViewById (R.id.tReceiveSymbol);
        tReceiveSymbol2 = findViewById (R.id.tReceiveSymbol2);
        tErc20 = findViewById (R.id.tErc20);
        tErc20.setOnClickListener (onClickListener);

        tSellBalance = findViewById (R.id.tSellBalance);
        tSellBalance.setText ("0" + Strings.decimalSeparator() + "0");
        tReceiveBalance = findViewById (R.id.tReceiveBalance);
        tReceiveBalance.setText ("0" + Strings.decimalSeparator() + "0");
        tFunds = findViewById (R.id.tFunds);
        tTradeValue = findViewById (R.id.tTradeValue);
        tTradeValue.setText ("$0.00 USD");

        vErc20 = findViewById (R.id.vErc20);

        vFunds = findViewById (R.id.vFunds);
        vFunds.setOnClickListener (onClickListener);
        vListBg = findViewById (R.id.vListBg);

        vListNavi = findViewById (R.id.vListNavi);
        vListNavi.setOnClickListener (onClickListener);

        vSellDrop = findViewById (R.id.vSellDrop);
        vSellDrop.setOnClickListener (onClickListener);

        vReceiveDrop = findViewById (R.id.vReceiveDrop);
        vReceiveDrop.setOnClickListener (onClickListener);

        vScrollLinear = findViewById(R.id.vScrollLinear);
        // Both touch targets hide the keyboard and consume the touch, as handled in
        // onTouchListener.
        vScrollLinear.setOnTouchListener (onTouchListener);

        vRoot = findViewById (R.id.vRoot);
        vRoot.setOnTouchListener (onTouchListener);

        tAddAlert = findViewById (R.id.tAddAlert);
        vAddBg = findViewById (R.id.vAddBg);
        vAddAlert = findViewById (R.id.vAddAlert);
    }

    private void setupListView() {
        listView = findViewById (R.id.listView);
        // A friction of 0.0075 changes how far a fling scrolls the token list compared with the
        // platform default.
        listView.setFriction (0.0075f);
        listView.setAdapter(adapter);
        // Handles a pick for whichever side opened the list. The screen is locked during the pick,
        // bNext is reset, the list slides away, the chosen token is shown, and the amounts are
        // cleared. The block always ends by throwing, so the catch is the common exit for both
        // success and failure.
        listView.setOnItemClickListener ((parent, view, position, id) -> {
            try {
                screenEnabled = false;

                hideKeyboard();

                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                bNext.setEnabled(false);
                bNext.setText("NEXT");

                tTradeValue.setText("$0.00 USD");

                // The list fades out over 300 ms, and a pool task hides it and restores both
                // alphas after 300 ms, so it is fully opaque the next time it opens.
                if (vListBg.getVisibility() == View.VISIBLE) {
                    Anim.fade(vListBg, 1f, 0f, 300, 0);
                    Anim.translationYWithFade(listView, 0f, (float)screenHeight()/1.25f, 250, 0);

                    executorService.submit(() -> {
                        sleep(300);
                        runOnUiThread(() -> {
                            vListBg.setVisibility(View.GONE);
                            vListBg.setAlpha(1f);
                            listView.setAlpha(1f);
                        });
                    });
                }

                // position 0 is the list header (Ethereum)
                int pos = position - 1;

                // pos of -1 is the header row, that is Ethereum. Its balance is taken from the
                // database ETH wallet with 18 decimals, not from a token entry.
                if (pos == -1) {
                    String cryptoEthereum = database.getWalletCrypto("ETH");

                    if (isSellPressed) {
                        isSellPressed = false;

                        // Picking ETH for the sell side when the receive side already shows ETH
                        // pops an alert and jumps to the catch, leaving the sell side unchanged.
                        if (tReceiveSymbol.getText().toString().equalsIgnoreCase("ETH")) {
                            alert("Alert", "Ethereum already chosen please choose another currency.");
                            throw new Exception();
                        }

                        // The SELL ETHEREUM hint is shown only when switching to ETH from a token,
                        // because isEthereumSelected is then false; it stays true until a token is
                        // picked for sell again.
                        if (!isEthereumSelected) {
                            isEthereumSelected = true;
                            AlertDialog.Builder builder = alertBuilder();
                            builder.setCancelable(false);
                            builder.setTitle("SELL ETHEREUM");
                            builder.setMessage(
                                    "Choose the ERC-20 token you would like to RECEIVE in the receive section.\n\n" +
                                            "Enter the amount you would like to swap with in the SELL section."
                            );
                            builder.setPositiveButton("Ok", null);
                            builder.show().getWindow().setLayout ((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        iSellLogo.setImageResource(R.drawable.logo_eth_black);

                        tSellBalance.setText(Strings.currencyENG(cryptoEthereum, "18"));
                        tSellSymbol.setText("ETH");
                        tSellSymbol2.setText("ETH");
                    }

                    // Same guard as the sell side: ETH cannot be on both sides. Both press flags
                    // are cleared in this branch, unlike the token branch below.
                    if (isReceivePressed) {
                        isReceivePressed = false;

                        if (tSellSymbol.getText().toString().equalsIgnoreCase("ETH")) {
                            alert("Alert", "Ethereum already chosen please choose another currency.");
                            throw new Exception();
                        }

                        iReceiveLogo.setImageResource(R.drawable.logo_eth_black);

                        tReceiveBalance.setText(Strings.currencyENG(cryptoEthereum, "18"));
                        tReceiveSymbol.setText("ETH");
                        tReceiveSymbol2.setText("ETH");
                    }

                    // Changing a side clears both amounts without triggering a quote, because the
                    // watcher is detached around setText. The receive field stays disabled and the
                    // funds banner is hidden.
                    eSell.removeTextChangedListener(sellWatcher);
                    eSell.setEnabled(true);
                    eSell.setHint("0.0");
                    eSell.setText("");
                    eSell.addTextChangedListener(sellWatcher);

                    eReceive.setEnabled(false);
                    eReceive.setHint("0.0");
                    eReceive.setText("");

                    progressReceive.setVisibility(View.GONE);

                    vFunds.setVisibility(View.GONE);

                } else {
                    // Symbol and icon URL are read before either side is updated; a missing key
                    // throws and skips the rest of the pick.
                    String symbol = jsonArray.getJSONObject (pos).getString("symbol").toUpperCase();
                    String url = jsonArray.getJSONObject (pos).getString ("iconUrl");

                    // Only objSell or objReceive changes, depending on the flag. The press flags
                    // are not cleared here, so they still name the chosen side when the icon
                    // download finishes.
                    if (isSellPressed) {
                        objSell = jsonArray.getJSONObject (pos);

                        tSellSymbol.setText (symbol);
                        tSellSymbol2.setText (symbol);

                        // Switching the sell side from ETH back to a token clears
                        // isEthereumSelected, so later quotes take decimals from objSell, and
                        // shows the SWAP TOKENS hint.
                        if (isEthereumSelected) {
                            isEthereumSelected = false;
                            AlertDialog.Builder builder = alertBuilder();
                            builder.setCancelable(false);
                            builder.setTitle("SWAP TOKENS");
                            builder.setMessage(
                                    "Choose Ethereum or the ERC-20 token you would like to RECEIVE in the receive section.\n\n" +
                                            "Enter the amount you would like to swap with in the SELL section."
                            );
                            builder.setPositiveButton("Ok", null);
                            builder.show().getWindow().setLayout ((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }

                    if (isReceivePressed) {
                        objReceive = jsonArray.getJSONObject (pos);

                        tReceiveSymbol.setText (symbol);
                        tReceiveSymbol2.setText (symbol);
                    }

                    eSell.removeTextChangedListener(sellWatcher);
                    eSell.setEnabled(true);
                    eSell.setHint("0.0");
                    eSell.setText("");
                    eSell.addTextChangedListener(sellWatcher);

                    eReceive.setEnabled(false);
                    eReceive.setHint("0.0");
                    eReceive.setText("");

                    // The icon is fetched on the pool with a 7.5 s connect and 15 s read timeout
                    // and caching allowed. On success the bitmap goes to the logo of whichever
                    // press flag is set when it arrives; on failure that logo is cleared.
                    executorService.execute(() -> {
                        try {
                            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
                            httpsURLConnection.setRequestMethod("GET");
                            httpsURLConnection.setDoInput(true);
                            httpsURLConnection.setDoOutput(false);
                            httpsURLConnection.setConnectTimeout(7500);
                            httpsURLConnection.setReadTimeout(15000);
                            httpsURLConnection.setDefaultUseCaches(true);
                            httpsURLConnection.setUseCaches(true);
                            httpsURLConnection.connect();

                            Bitmap bitmap = decode(httpsURLConnection);

                            runOnUiThread(() -> {
                                try {
                                    if (isSellPressed) iSellLogo.setImageBitmap(bitmap);
                                    if (isReceivePressed) iReceiveLogo.setImageBitmap(bitmap);

                                } catch (Exception e) {
                                    Log.e("::_ExchangeActivity", "onItemClick BitmapFactory exception " + e.toString());
                                }
                            });

                        } catch (Exception e) {
                            Log.e("::_ExchangeActivity", "onItemClick httpsURLConnection exception " + e.toString());

                            runOnUiThread(() -> {
                                if (isSellPressed) iSellLogo.setImageBitmap(null);
                                if (isReceivePressed) iReceiveLogo.setImageBitmap(null);
                            });
                        }
                    });

                    // Each side's balance depends on its label. An ETH label shows the ETH wallet
                    // at 18 decimals; otherwise the ERC-20 balance is looked up by the side's
                    // token address and formatted with that token's "decimals".
                    String cryptoSell = tSellSymbol.getText().toString().equalsIgnoreCase("ETH") ?
                            Strings.currencyENG(database.getWalletCrypto("ETH"), "18") :
                            Strings.currencyENG(database.getWalletCryptoERC20(objSell.getString("address")), objSell.getString("decimals"));

                    String cryptoReceive = tReceiveSymbol.getText().toString().equalsIgnoreCase("ETH") ?
                            Strings.currencyENG(database.getWalletCrypto("ETH"), "18") :
                            Strings.currencyENG(database.getWalletCryptoERC20(objReceive.getString("address")), objReceive.getString("decimals"));

                    tSellBalance.setText(cryptoSell);
                    tReceiveBalance.setText(cryptoReceive);

                    // When the sell side is not ETH, the banner depends on whether the sell token
                    // exists in the wallet, even if the receive side was the one picked. A known
                    // token hides the banner with its text preset to INSUFFICIENT FUNDS; an
                    // unknown token shows WALLET NOT DETECTED!, which vFunds reacts to.
                    if (!isEthereumSelected) {
                        boolean funds = symbol.equalsIgnoreCase("ETH") ? true : database.isInWalletERC20(objSell.getString("address"));
                        tFunds.setText(funds ? "INSUFFICIENT FUNDS" : "WALLET NOT DETECTED!");
                        vFunds.setVisibility(funds ? View.GONE : View.VISIBLE);
                    }
                }

                // Always thrown, so the catch below runs after every pick, successful or not.
                throw new Exception();

            } catch (Exception e) {
                Log.e("::_ExchangeActivity", "onItemClick exception " + e.toString());

                // The shared exit unlocks the screen, empties the search box with its watcher
                // detached so filtering does not rerun, resets the trade-value colour to white,
                // and restores the full list from stableJSON.
                screenEnabled = true;

                runOnUiThread(() -> {
                    eSearch.removeTextChangedListener(textWatcher);
                    eSearch.setText("");
                    eSearch.addTextChangedListener(textWatcher);

                    tTradeValue.setTextColor (Color.parseColor("#ffffff"));

                    jsonArray = stableJSON;
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Makes jsonArray entry 0 the default sell token. If the list has no entry 0, getJSONObject
     * throws, the error is logged, and the sell side keeps its startup defaults.
     */
    private void setupToken1() {
        try {
            objSell = jsonArray.getJSONObject (0);

            // The first wallet row whose "contract" matches the token address, ignoring case,
            // supplies the balance text. With no match, the 0.0 set in setupLayout stays.
            for (int i = 0; i < jsonArrayWallets.length(); i++) {
                if (jsonArrayWallets.getJSONObject(i).getString("contract").equalsIgnoreCase(objSell.getString("address"))) {
                    String crypto = jsonArrayWallets.getJSONObject(i).getString("crypto");
                    tSellBalance.setText(crypto == null ? "0.0" : crypto);
                    break;
                }
            }

            tSellSymbol.setText (objSell.getString("symbol").toUpperCase());
            tSellSymbol2.setText (objSell.getString("symbol").toUpperCase());

            // Downloads the default icon with short timeouts (750 ms connect, 1500 ms read) and
            // caching off. A failure only logs, leaving the logo view as it was.
            executorService.submit(() -> {
                try {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL (objSell.getString ("iconUrl")).openConnection();
                    httpsURLConnection.setRequestMethod("GET");
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(false);
                    httpsURLConnection.setConnectTimeout(750);
                    httpsURLConnection.setReadTimeout(1500);
                    httpsURLConnection.setDefaultUseCaches(false);
                    httpsURLConnection.setUseCaches(false);
                    httpsURLConnection.connect();

                    Bitmap bitmap = decode(httpsURLConnection);

                    runOnUiThread(() -> {
                        iSellLogo.setImageBitmap(bitmap);
                    });

                } catch (Exception e) {
                    Log.e("::_ExchangeActivity", "setupToken1 executorService exception " + e.toString());
                }
            });

        } catch (Exception e) {
            Log.e("::_ExchangeActivity", "setupToken1 exception " + e.toString());
        }
    }

    /**
     * Makes jsonArray entry 1 the default receive token, by the same wallet match and icon
     * download as setupToken1. A list with fewer than two entries throws here and leaves the
     * receive side at its defaults.
     */
    private void setupToken2() {
        try {
            objReceive = jsonArray.getJSONObject (1);

            for (int i = 0; i < jsonArrayWallets.length(); i++) {
                if (jsonArrayWallets.getJSONObject(i).getString("contract").equalsIgnoreCase(objReceive.getString("address"))) {
                    String crypto = jsonArrayWallets.getJSONObject(i).getString("crypto");
                    tReceiveBalance.setText(crypto == null ? "0.0" : crypto);
                    break;
                }
            }

            tReceiveSymbol.setText (objReceive.getString("symbol").toUpperCase());
            tReceiveSymbol2.setText (objReceive.getString("symbol").toUpperCase());

            executorService.submit(() -> {
                try {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL (objReceive.getString ("iconUrl")).openConnection();
                    httpsURLConnection.setRequestMethod("GET");
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(false);
                    httpsURLConnection.setConnectTimeout(750);
                    httpsURLConnection.setReadTimeout(1500);
                    httpsURLConnection.setDefaultUseCaches(false);
                    httpsURLConnection.setUseCaches(false);
                    httpsURLConnection.connect();

                    Bitmap bitmap = decode(httpsURLConnection);

                    runOnUiThread(() -> {
                        iReceiveLogo.setImageBitmap(bitmap);
                    });

                } catch (Exception e) {
                    Log.e("::_ExchangeActivity", "setupToken1 executorService exception " + e.toString());
                }
            });

        } catch (Exception e) {
            Log.e ("", "::_ setupToken2 exception " + e.toString());
        }
    }

    //------------------------------------------------------------//

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Filtering runs synchronously on the UI thread for each edit of the search box, over
            // whichever list the check below leaves in jsonArray.
            try {
                // When the edit removed characters, or fewer characters were inserted than on the
                // last edit, the full list is restored before filtering. Otherwise the
                // already-filtered list is narrowed further. For example, typing "u" then "s"
                // filters the "u" results for "us", and a backspace rebuilds from stableJSON.
                if (searchCount > count || before > 0) {
                    searchCount = count;
                    jsonArray = stableJSON;
                }

                // A row is kept when the typed text, lowercased, is a substring of the row's
                // lowercased name or symbol. Empty text is a substring of everything, so clearing
                // the box keeps every row.
                JSONArray jArray = new JSONArray();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String sym = jsonArray.getJSONObject(i).getString("symbol").toLowerCase();

                    if (jsonArray.getJSONObject(i).getString("name").toLowerCase().contains(text.toString().toLowerCase()) || sym.contains(text.toString().toLowerCase())) {
                        jArray.put(jsonArray.getJSONObject(i));
                    }
                }

                // searchCount is updated whether or not the reset branch ran, so the next edit
                // compares against this edit's inserted count.
                searchCount = count;
                // Results are sorted again so that the filtered list keeps alphabetical order.
                jsonArray = JSON.sortJSONArrayAlphabetically (jArray);

                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                });

            } catch (Exception e) {
                Log.e("::_ExchangeActivity", "onTextChanged exception " + e.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };
    TextWatcher sellWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            try {
                // Every edit first drops back to the no-quote state and cancels every pending
                // delayed quote on handler, so only the last edit within a second leads to a
                // request.
                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                bNext.setEnabled(false);
                bNext.setText("NEXT");

                tTradeValue.setText ("$0.00 USD");
                handler.removeCallbacksAndMessages(null);

                String sell = eSell.getText().toString();

                // Empty input throws to the catch, which clears the receive field and hides its
                // spinner.
                if (sell.isEmpty()) throw new Exception();

                // A comma decimal is turned into a dot, so "1,5" becomes "1.5". Text that still
                // does not parse, such as "1.2.3", makes Double.valueOf throw into the reset
                // catch.
                sell = sell.trim().replace(",", ".");

                // A value equal to zero, such as "0" or "0.000", is rejected in the same way, so
                // no quote is requested for nothing.
                if (Double.valueOf(sell) == 0) throw new Exception();

                String strFinal = sell;

                // wait for typing to settle before requesting a quote
                handler.postDelayed(() -> {
                    // Runs one second after the last edit. The field and both drop-downs are
                    // locked and the receive spinner is shown; the chosen quote Runnable unlocks
                    // them when it finishes.
                    try {
                        hideKeyboard();

                        // ETH on the sell side always uses 18 decimals, because the Ethereum
                        // header row has no token object; otherwise the sell token's "decimals" is
                        // used.
                        String decimalPlaces = isEthereumSelected ? "18" : objSell.getString("decimals");
                        String decimals = Erc20.decimals(decimalPlaces);

                        iBack.setEnabled(false);
                        tErc20.setEnabled(false);
                        vSellDrop.setEnabled(false);
                        vReceiveDrop.setEnabled(false);

                        // The normalised text is written back with the watcher detached, so the
                        // write does not cancel this quote or arm another one. The cursor is then
                        // moved to the end.
                        eSell.removeTextChangedListener(sellWatcher);
                        eSell.setEnabled(false);
                        eSell.setText(strFinal);
                        eSell.setSelection (eSell.getText().toString().length());
                        eSell.addTextChangedListener(sellWatcher);

                        eReceive.setHint("");
                        eReceive.setText("");

                        progressReceive.setVisibility(View.VISIBLE);

                        // The amount sent is the input times the value Erc20.decimals returns,
                        // truncated toward zero by toBigInteger. For example, an input of 1.5 with
                        // a multiplier of 1000000 gives 1500000.
                        BigDecimal multiple = new BigDecimal(strFinal);
                        BigDecimal resultBN = new BigDecimal(decimals);

                        String amount = multiple.multiply (resultBN).toBigInteger().toString();

                        // Selling a token to receive ETH uses SwapErcForEther, a token for a token
                        // uses Swap, and any ETH sell uses SwapEtherForERC. ETH on both sides
                        // cannot happen, because item picks refuse it.
                        if (!tSellSymbol.getText().toString().equalsIgnoreCase("ETH")) {
                            if (tReceiveSymbol.getText().toString().equalsIgnoreCase("ETH")) {
                                executorService.submit (new SwapErcForEther (amount));
                            } else {
                                executorService.submit (new Swap (amount));
                            }
                        } else {
                            executorService.submit (new SwapEtherForERC (amount));
                        }

                        // Always thrown after the task is submitted. The catch here only logs, so
                        // the reset in the outer catch is not applied to a submitted quote.
                        throw new Exception();

                    } catch (Exception e) {
                        Log.e("::_ExchangeActivity", "sellWatcher onTextChanged exception p1 " + e.toString());
                    }
                }, 1000);

            } catch (Exception e) {
                Log.e("::_ExchangeActivity", "sellWatcher onTextChanged exception " + e.toString());

                // Reset for empty, zero or unparsable input: the receive field goes back to its
                // 0.0 hint, the spinner hides, and the trade value turns white. bNext stays
                // disabled from the top of the method.
                eReceive.setHint("0.0");
                eReceive.setText("");

                tTradeValue.setTextColor (Color.parseColor("#ffffff"));
                progressReceive.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    //------------------------------------------------------------//

    View.OnClickListener onClickListener = view -> {
        // One listener serves every clickable view and switches on its id; the cases differ only
        // by view id.
        switch (view.getId()) {
            case R.id.bNext:
                // A press with either amount empty does nothing, which covers a press before any
                // quote has filled eReceive.
                if (eReceive.getText().toString().isEmpty() || eSell.getText().toString().isEmpty()) {
                    break;
                }

                // The label set by the quote Runnables decides the action: APPROVE requests an
                // ERC-20 approval, and anything else opens the confirm screen.
                if (bNext.getText().toString().equalsIgnoreCase("APPROVE")) {
                    final long gasLimit = Ethereum.gas_low;
                    // GAS_LIMIT is Ethereum.gas_low scaled up by 10^9. For example, a gas_low of
                    // 20 gives 20000000000.
                    BigInteger GAS_LIMIT = new BigDecimal(gasLimit).multiply(new BigDecimal("1000000000")).toBigInteger();
                    // The shown fee is gas_low divided by 10^9 and then multiplied by 200000. With
                    // a gas_low of 20 that is 0.00000002 × 200000 = 0.004 ETH. Dividing by a power
                    // of ten always gives a terminating decimal, so the unscaled divide cannot
                    // throw.
                    String feeEth = new BigDecimal(gasLimit).divide(new BigDecimal("1000000000")).multiply(new BigDecimal("200000")).toPlainString();

                    AlertDialog.Builder builder = alertBuilder();
                    builder.setTitle("APPROVAL REQUIRED");
                    builder.setMessage(
                            "By approving this action, you grant permission for the smart contract to spend " +
                                    tSellSymbol.getText().toString() + " on your behalf. \n\n" +
                                    "The transaction fee for this approval will cost approximately: " +
                                    feeEth + " ETH\n\n" +
                                    "Do you agree?"
                    );
                    // On YES, every control that could change the trade is locked and the button's
                    // spinner is shown before the approval is sent from the pool.
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        bNext.setText("");
                        bNext.setEnabled(false);
                        eSell.setEnabled(false);
                        iBack.setEnabled(false);
                        progressBarNext.setVisibility(View.VISIBLE);
                        tErc20.setEnabled(false);
                        vSellDrop.setEnabled(false);
                        vReceiveDrop.setEnabled(false);

                        executorService.submit(() -> {
                            try {
                                // Asks Erc20.approve to grant the fixed spender address a very
                                // large allowance for the sell token, using GAS_LIMIT. A null
                                // result counts as failure.
                                String result1 = Erc20.approve(this,
                                        Objects.addressETH(this),
                                        objSell.getString("address"),
                                        "0x74758AcFcE059f503a7E6B0fC2c8737600f9F2c4",
                                        new BigInteger("10000000000000000000000000000000000000000000000000000000000000000000000000000"),
                                        GAS_LIMIT);

                                // The 2.5 second wait runs before the result is checked, on the
                                // pool thread, so the UI stays locked with the spinner during it.
                                sleep(2500);

                                // On failure an alert is raised and the catch restores an enabled
                                // APPROVE button and unlocks all controls, so the user can retry.
                                if (result1 == null) {
                                    alert("Transaction Failed", "Your transaction failed to approve this token please try again.");
                                    throw new Exception();
                                }

                                runOnUiThread(() -> {
                                    AlertDialog.Builder builder6 = alertBuilder();
                                    builder6.setCancelable(false);
                                    builder6.setTitle("SUCCESS!");
                                    builder6.setMessage(
                                            "Please allow a couple minutes to process your approval transaction.\n\n " +
                                                    "Once approved you will be able to make swaps with this token."
                                    );
                                    builder6.setPositiveButton("OK", null);
                                    builder6.show().getWindow().setLayout ((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

                                    // Success starts the allowance poll on es, unless es was
                                    // already shut down. Only back and tErc20 are unlocked here;
                                    // the amount field and drop-downs stay locked until
                                    // runnableAllowance sees a non-zero allowance.
                                    if (!es.isShutdown()) future = es.submit(runnableAllowance);

                                    iBack.setEnabled(true);
                                    tErc20.setEnabled(true);
                                });

                            } catch (Exception e) {
                                runOnUiThread(() -> {
                                    bNext.setText("APPROVE");
                                    bNext.setEnabled(true);
                                    eSell.setEnabled(true);
                                    iBack.setEnabled(true);
                                    progressBarNext.setVisibility(View.GONE);
                                    tErc20.setEnabled(true);
                                    vSellDrop.setEnabled(true);
                                    vReceiveDrop.setEnabled(true);
                                });
                            }
                        });
                    });
                    builder.setNegativeButton("NO", null);
                    builder.show().getWindow().setLayout ((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    // Passes the display strings and the three JSON objects to the confirm screen.
                    // objTotle is the full response of the last successful quote, so the confirm
                    // screen sees the same quote that produced the amounts shown here.
                    String STradeSell = Strings.formatUSD(eSell.getText().toString().trim());
                    String SCoinSell = tSellSymbol.getText().toString().trim();

                    String STradeReceive = Strings.formatUSD(eReceive.getText().toString().trim());
                    String SCoinReceive = tReceiveSymbol.getText().toString().trim();
                    String SValue = tTradeValue.getText().toString().trim();

                    Intent intent = new Intent (this, ExchangeConfirmActivity.class);
                    intent.putExtra ("selling", STradeSell);
                    intent.putExtra ("sellingSymbol", SCoinSell);
                    intent.putExtra ("receiving", STradeReceive);
                    intent.putExtra ("receivingSymbol", SCoinReceive);
                    intent.putExtra ("tradeValue", SValue);

                    intent.putExtra ("objTotle", objTotle.toString());
                    intent.putExtra ("objSell", objSell.toString());
                    intent.putExtra ("objReceive", objReceive.toString());
                    startActivity (intent);
                }
                break;

            // The OK button of the ERC-20 panel closes it the same way its exit icon does.
            case R.id.bOk20:
                iExit20.callOnClick();
                break;
            case R.id.iBack:
                finish();
                break;

            // The list is hidden with the same 300 ms fade and delayed cleanup as an item pick.
            // The screen stays locked until the delayed task has reset the views.
            case R.id.iExit:
                screenEnabled = false;

                hideKeyboard();

                Anim.fade(vListBg, 1f, 0f, 300, 0);
                Anim.translationYWithFade(listView, 0f, (float)screenHeight()/1.25f, 250, 0);

                executorService.submit(() -> {
                    sleep(300);
                    runOnUiThread(() -> {
                        vListBg.setVisibility(View.GONE);
                        vListBg.setAlpha(1f);
                        listView.setAlpha(1f);
                        screenEnabled = true;
                    });
                });
                break;

            // The panel slides down over 200 ms, and after 250 ms it is hidden and its alpha and
            // offset are reset, so tErc20 can animate it in from a known state.
            case R.id.iExit20:
                screenEnabled = false;

                Anim.translationYWithFade(vErc20, 0f, screenHeight() / 2, 200);

                executorService.submit(() -> {
                    sleep(250);
                    runOnUiThread(() -> {
                        vErc20.setVisibility(View.GONE);
                        vErc20.setAlpha(1f);
                        vErc20.setTranslationY(0f);
                        screenEnabled = true;
                    });
                });
                break;

            // The panel starts transparent and half a screen below its place, then slides and
            // fades in. The screen is not locked for this.
            case R.id.tErc20:
                vErc20.setAlpha(0f);
                vErc20.setTranslationY(screenHeight() / 2);
                vErc20.setVisibility(View.VISIBLE);

                Anim.translationYWithFade(vErc20, 1f,0f,300);
                break;

            case R.id.vFunds:
                // Only the WALLET NOT DETECTED! state offers to add the token. Other banner texts
                // make the tap do nothing.
                if (!tFunds.getText().toString().equalsIgnoreCase("WALLET NOT DETECTED!")) break;
                AlertDialog.Builder builder = alertBuilder();
                builder.setTitle("Add ERC20");
                builder.setMessage(
                        "Would you like to add this ERC20 token to your wallet section? By adding you will be able to make trades on the exchange.\n\n" +
                                "Continue?"
                );
                // On YES the screen is locked and the add overlay fades in while the pool task
                // waits 500 ms, so the animation has time to play before the work starts.
                builder.setPositiveButton("YES", (dialog, which) -> {
                    screenEnabled = false;

                    bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                    bNext.setEnabled(false);
                    bNext.setText("NEXT");

                    vAddBg.setAlpha(0f);
                    vAddBg.setVisibility(View.VISIBLE);

                    vAddAlert.setAlpha(0f);
                    vAddAlert.setTranslationY (screenHeight() / 2);
                    vAddAlert.setVisibility(View.VISIBLE);

                    Anim.fade(vAddBg, 0f, 1f, 250, 0);
                    Anim.translationYWithFade(vAddAlert, 1f,0f,300, 0);

                    executorService.submit(() -> {
                        try {
                            sleep(500);

                            // The wallet's on-chain balance for the sell token is read by
                            // Erc20.web3Balance and divided by the multiplier from
                            // Strings.multiplier for the token's decimals. The result becomes the
                            // crypto amount of the new wallet row.
                            String walletEthereum = Objects.addressETH(this);
                            String contractAddress = objSell.getString("address");
                            String decimalsAddress = objSell.getString("decimals");
                            String wei = Erc20.web3Balance(walletEthereum, contractAddress);
                            String multiplierString = Strings.multiplier(decimalsAddress);
                            String returnString = new BigDecimal(wei).divide(new BigDecimal(multiplierString)).toPlainString();
                            JSONObject jObjErc = Wallets.Add.coin("", objSell.getString("name"), objSell.getString("symbol").toUpperCase(), "0.00", "0.00", returnString, "ERC20", objSell.getString("address"), objSell.getString("decimals"));

                            JSONArray jArray = new JSONArray();
                            jArray.put(jObjErc);

                            // The row is stored, and jsonArrayWallets is reloaded so later balance
                            // lookups by contract see the new token.
                            database.insertWallets(jArray);

                            jsonArrayWallets = database.getWallets();

                            // If MainActivityJ has a fragment under the "WalletFragment" tag, its
                            // listener is told to refresh, so the wallet screen shows the new
                            // token. Without that fragment nothing is refreshed.
                            runOnUiThread(() -> {
                                Fragment fragment = ((MainActivityJ)MainActivityJ.activity).fragmentTag("WalletFragment");
                                if (fragment != null) {
                                    WalletFragmentJ walletFragment = (WalletFragmentJ) fragment;
                                    walletFragment.listener.erc20Refresh();
                                    walletFragment.listener.refreshWallets();
                                }

                            });

                            // The sell balance is updated ("0" is shown as 0.0), the banner is
                            // hidden, and the overlay animates out. After 350 ms the overlay is
                            // hidden and its alpha and offset are restored. bNext stays disabled
                            // until a new quote.
                            runOnUiThread(() -> {
                                tSellBalance.setText(returnString.equalsIgnoreCase("0") ? "0.0" : returnString);

                                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                                bNext.setText("NEXT");
                                bNext.setEnabled(false);

                                vFunds.setVisibility(View.GONE);

                                Anim.fade(vAddBg, 1f, 0f, 250, 0);
                                Anim.translationYWithFade(vAddAlert, 0f, screenHeight() / 2, 300, 0);

                                executorService.submit(() -> {
                                    sleep(350);
                                    runOnUiThread(() -> {
                                        vAddBg.setVisibility(View.GONE);
                                        vAddAlert.setVisibility(View.GONE);

                                        vAddBg.setAlpha(1f);
                                        vAddAlert.setAlpha(1f);
                                        vAddAlert.setTranslationY(0f);
                                    });
                                });
                            });

                            // Always thrown, so the catch, which unlocks the screen, is the exit
                            // for success as well as failure.
                            throw new Exception();

                        } catch (Exception error) {
                            Log.e("::_ExchangeActivity", "vFunds onClick exception p1 " + error.toString());

                            screenEnabled = true;
                        }
                    });
                });
                builder.setNegativeButton("NO", null);
                builder.show().getWindow().setLayout ((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                break;

            case R.id.vListNavi:
                hideKeyboard();
                break;

            case R.id.vReceiveDrop:
                // The receive drop-down marks the receive side for the next pick and slides the
                // list in from below, with the same fade as the sell drop-down.
                isSellPressed = false;
                isReceivePressed = true;

                vListBg.setAlpha(0f);
                vListBg.setVisibility(View.VISIBLE);

                listView.setAlpha(0f);
                // The start offset uses screenWidth divided by 1.25, while the close animations
                // slide toward screenHeight divided by 1.25.
                listView.setTranslationY ((float)screenWidth()/1.25f);

                Anim.fade(vListBg, 0f, 1f, 300, 0);
                Anim.translationYWithFade(listView, 1f, 0f, 250, 0);
                break;

            case R.id.vSellDrop:
                isSellPressed = true;
                isReceivePressed = false;

                vListBg.setAlpha(0f);
                vListBg.setVisibility(View.VISIBLE);

                listView.setAlpha(0f);
                listView.setTranslationY ((float)screenWidth()/1.25f);

                Anim.fade(vListBg, 0f, 1f, 300, 0);
                Anim.translationYWithFade(listView, 1f, 0f, 250, 0);
                break;
        }
    };

    View.OnTouchListener onTouchListener = (view, event) -> {
        // Only the root and the scroll container react. A touch on either hides the keyboard and
        // is consumed, while other views fall to the default branch and return false so normal
        // handling continues.
        switch (view.getId()) {
            default:
                return false;

            case R.id.vRoot:
            case R.id.vScrollLinear:
                hideKeyboard();
                return true;
        }
    };

    //------------------------------------------------------------//

    class SwapEtherForERC implements Runnable {

        //------------------------------------------------------------//

        private String amountS;

        //------------------------------------------------------------//

        SwapEtherForERC(String s) {
            // Holds the sell amount already scaled to integer base units by sellWatcher, as a
            // decimal string.
            amountS = s;
        }

        //------------------------------------------------------------//

        @Override
        public void run() {
            // Requests a quote for selling ETH for the receive token, to be received at this
            // wallet's address. A null response, a parse error, a failed quote or a missing key
            // all reach the outer catch, which clears both amounts and unlocks the controls.
            try {
                JSONObject sendConfig = new JSONObject();
                sendConfig.put("transactions", true);

                JSONObject swap = new JSONObject();
                swap.put("sourceAsset", "0x0000000000000000000000000000000000000000");
                swap.put("destinationAsset", objReceive.getString("address"));
                swap.put("sourceAmount", amountS);
                swap.put("destinationAddress", Objects.addressETH (activity));

                JSONObject sendJSON = new JSONObject();
                sendJSON.put("apiKey", "YOUR_TOTLE_API_KEY");
                sendJSON.put("address", Objects.addressETH (activity));
                sendJSON.put("partnerContract", "YOUR_PARTNER_CONTRACT");
                sendJSON.put("config", sendConfig);
                sendJSON.put("swap", swap);

                // The JSON body is posted through Https.post, and a null response is treated as
                // failure.
                String resSendHttps = Https.post("https://api.totle.com/swap", sendJSON);

                if (resSendHttps == null) throw new Exception();

                JSONObject objResSend = new JSONObject(resSendHttps);

                // When the response reports success false, its response name and message are shown
                // in an alert before the reset catch runs.
                if (!objResSend.getBoolean("success")) {
                    String name = objResSend.getJSONObject("response").getString("name");
                    String message = objResSend.getJSONObject("response").getString("message");

                    runOnUiThread(() -> {
                        alert(name, message);
                    });

                    throw new Exception();
                }

                // The response is kept only after success, so objTotle never holds a failed quote.
                objTotle = objResSend;

                JSONObject jObjResp = objResSend.getJSONObject ("response");
                JSONArray jArraySum = jObjResp.getJSONArray ("summary");
                JSONArray jArrayTra = jObjResp.getJSONArray ("transactions");
                JSONObject jObjExp = jObjResp.getJSONObject ("expiration");

                // Only the first summary entry is read; its source and destination assets give the
                // symbols and decimals used for pricing.
                String sTamt = jArraySum.getJSONObject (0).getString("sourceAmount");
                String sTadr = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("address");
                String sTssy = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("symbol");
                String sTdec = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("decimals");

                String cmcPriceSell = database.getCMCPrice (sTssy);
                // The sell value in USD is the cached price of the source symbol times the typed
                // sell amount. A missing price makes new BigDecimal(null) throw into the reset
                // catch.
                String sellValueUsd = new BigDecimal (cmcPriceSell).multiply (new BigDecimal (eSell.getText().toString())).toPlainString();

                String dTamt = jArraySum.getJSONObject (0).getString("destinationAmount");
                String dTadr = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("address");
                String dTssy = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("symbol");
                String dTdec = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("decimals");

                String wei = dTamt;
                String decimals = Erc20.decimals(dTdec);
                // The received amount is destinationAmount divided by the value Erc20.decimals
                // returns for the destination decimals. BigDecimal.divide with no scale throws
                // ArithmeticException if the quotient does not terminate, which would land in the
                // reset catch.
                String tokens = new BigDecimal(wei).divide(new BigDecimal(decimals)).toPlainString();

                String cmcPriceReceive = database.getCMCPrice (dTssy);
                // When the destination token has no cached price, the source price is used and
                // multiplied by the sell amount instead of the received tokens. The receive value
                // then equals the sell value, and the difference below is zero.
                if (cmcPriceReceive == null) cmcPriceReceive = database.getCMCPrice (sTssy);

                String receiveValueUsd;
                if (database.getCMCPrice(dTssy) == null) {
                    receiveValueUsd = new BigDecimal (cmcPriceReceive).multiply (new BigDecimal (eSell.getText().toString())).toPlainString();
                } else {
                    receiveValueUsd = new BigDecimal (cmcPriceReceive).multiply (new BigDecimal (tokens)).toPlainString();
                }

                String priceDiff = new BigDecimal (receiveValueUsd).subtract (new BigDecimal (sellValueUsd)).toPlainString();

                // Price impact in percent is |receive − sell| ÷ sell × 100, divided at 8 decimals
                // rounding down. For example, selling $100 to receive $75 gives −25 ÷ 100 = −0.25,
                // then 25 after ×100 and abs. A zero sell value makes divide throw into the reset
                // catch.
                Double percent = Math.abs (Double.valueOf (new BigDecimal (priceDiff).divide(new BigDecimal (sellValueUsd), 8, RoundingMode.DOWN).multiply (new BigDecimal ("100")).toPlainString()));

                runOnUiThread(() -> {
                    try {
                        iBack.setEnabled (true);
                        tErc20.setEnabled (true);

                        vSellDrop.setEnabled (true);
                        vReceiveDrop.setEnabled (true);

                        progressReceive.setVisibility (View.GONE);

                        // The sell field is unlocked with its watcher detached. Although
                        // setEnabled does not change the text, a re-attach happens in one place on
                        // every path.
                        eSell.removeTextChangedListener(sellWatcher);
                        eSell.setEnabled(true);
                        eSell.addTextChangedListener(sellWatcher);

                        eReceive.setHint("0.0");
                        eReceive.setText(tokens);

                        // Values under one dollar are formatted with the "8" argument to
                        // Strings.currency and others with "2"; both pass "2" as the first format
                        // argument.
                        if (Double.valueOf (receiveValueUsd) < 1) {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "8") + " USD");
                        } else {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "2") + " USD");
                        }

                        // The value turns red (#FF8888) only when the destination has its own
                        // cached price and the impact is above 20 percent; the fallback price
                        // always leaves it white.
                        String cmcN = database.getCMCPrice (dTssy);
                        if (cmcN == null) {
                            tTradeValue.setTextColor (Color.parseColor("#ffffff"));
                        } else {
                            tTradeValue.setTextColor (Color.parseColor(percent > 20 ? "#FF8888" : "#ffffff"));
                        }

                        // For an ETH sell the only check is the typed amount against the ETH
                        // wallet balance, both passed through Strings.formatUSD and compared as
                        // doubles. A larger amount shows INSUFFICIENT FUNDS and keeps bNext
                        // disabled.
                        if (Double.valueOf(Strings.formatUSD(eSell.getText().toString())) > Double.valueOf(Strings.formatUSD(database.getWalletCrypto("ETH")))) {
                            tFunds.setText ("INSUFFICIENT FUNDS");
                            vFunds.setVisibility (View.VISIBLE);

                            bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                            bNext.setEnabled (false);

                            // Thrown only to skip enabling NEXT; the inner catch just logs.
                            throw new Exception();
                        }

                        vFunds.setVisibility (View.GONE);

                        bNext.setBackgroundResource (R.drawable.gradient_dc9e0f_623700);
                        bNext.setText ("NEXT");
                        bNext.setEnabled (true);

                    }catch (Exception errorP2) {
                        Log.e("::_ExchangeActivity", "SwapEtherForERC exception p2 " + errorP2.getMessage());
                    }
                });

            } catch (Exception error) {
                // The reset path unlocks the screen and all controls, disables bNext, and clears
                // both amounts with the sell watcher detached, so the clear does not start a new
                // quote.
                Log.e("::_ExchangeActivity", "SwapEtherForERC exception p1 " + error.getMessage());

                runOnUiThread(() -> {
                    screenEnabled = true;
                    iBack.setEnabled (true);
                    tErc20.setEnabled (true);
                    vSellDrop.setEnabled (true);
                    vReceiveDrop.setEnabled (true);

                    bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                    bNext.setEnabled (false);

                    progressReceive.setVisibility (View.GONE);
                    eSell.removeTextChangedListener(sellWatcher);
                    eSell.setHint("0.0");
                    eSell.setText("");
                    eSell.setEnabled(true);
                    eSell.setFocusable(true);
                    eSell.setFocusableInTouchMode(true);
                    eSell.addTextChangedListener(sellWatcher);

                    eReceive.setHint("0.0");
                    eReceive.setText("");
                });
            }
        }
    }
    class SwapErcForEther implements Runnable {

        //------------------------------------------------------------//

        private String amountS;

        //------------------------------------------------------------//

        SwapErcForEther(String s) {
            // Holds the sell token amount already scaled to integer base units by sellWatcher.
            amountS = s;
        }

        //------------------------------------------------------------//

        @Override
        public void run() {
            // Requests a quote for selling the chosen token for ETH. It follows the same request
            // and response path as SwapEtherForERC but also reads the token allowance before
            // updating the UI, because a token sell may need approval.
            try {
                JSONObject sendConfig = new JSONObject();
                sendConfig.put("transactions", true);

                JSONObject swap = new JSONObject();
                swap.put("sourceAsset", objSell.getString("address"));
                swap.put("destinationAsset", "0x0000000000000000000000000000000000000000");
                swap.put("sourceAmount", amountS);
                swap.put("destinationAddress", Objects.addressETH (activity));

                JSONObject sendJSON = new JSONObject();
                sendJSON.put("apiKey", "YOUR_TOTLE_API_KEY");
                sendJSON.put("address", Objects.addressETH (activity));
                sendJSON.put("partnerContract", "YOUR_PARTNER_CONTRACT");
                sendJSON.put("config", sendConfig);
                sendJSON.put("swap", swap);

                String resSendHttps = Https.post("https://api.totle.com/swap", sendJSON);

                if (resSendHttps == null) throw new Exception();

                JSONObject objResSend = new JSONObject(resSendHttps);

                if (!objResSend.getBoolean("success")) {
                    String name = objResSend.getJSONObject("response").getString("name");
                    String message = objResSend.getJSONObject("response").getString("message");

                    runOnUiThread(() -> {
                        alert(name, message);
                    });

                    throw new Exception();
                }

                objTotle = objResSend;

                JSONObject jObjResp = objResSend.getJSONObject ("response");
                JSONArray jArraySum = jObjResp.getJSONArray ("summary");
                JSONArray jArrayTra = jObjResp.getJSONArray ("transactions");
                JSONObject jObjExp = jObjResp.getJSONObject ("expiration");

                String sTamt = jArraySum.getJSONObject (0).getString("sourceAmount");
                String sTadr = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("address");
                String sTssy = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("symbol");
                String sTdec = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("decimals");

                String cmcPriceSell = database.getCMCPrice (sTssy);
                // When the source token has no cached price, the price of the receive label's
                // symbol is used instead. In this class that label is ETH, since the class is
                // chosen only when the receive side shows ETH.
                if (cmcPriceSell == null) cmcPriceSell = database.getCMCPrice (tReceiveSymbol2.getText().toString());

                String sellValueUsd = new BigDecimal (cmcPriceSell).multiply (new BigDecimal (eSell.getText().toString())).toPlainString();

                String dTamt = jArraySum.getJSONObject (0).getString("destinationAmount");
                String dTadr = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("address");
                String dTssy = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("symbol");
                String dTdec = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("decimals");

                String wei = dTamt;
                String decimals = Erc20.decimals(dTdec);
                String tokens = new BigDecimal(wei).divide(new BigDecimal(decimals)).toPlainString();

                String cmcPriceReceive = database.getCMCPrice (dTssy);
                // The receive value has no fallback: a missing destination price makes new
                // BigDecimal(null) throw into the reset catch.
                String receiveValueUsd = new BigDecimal (cmcPriceReceive).multiply (new BigDecimal (tokens)).toPlainString();

                String priceDiff = new BigDecimal (receiveValueUsd).subtract (new BigDecimal (sellValueUsd)).toPlainString();

                Double percent = Math.abs (Double.valueOf (new BigDecimal (priceDiff).divide (new BigDecimal (sellValueUsd), 8, RoundingMode.DOWN).multiply (new BigDecimal ("100")).toPlainString()));

                // The allowance is read on the pool thread before posting, because the UI branch
                // below needs it to choose between APPROVE and NEXT.
                String eResult1 = Erc20.callAllowance (
                        Objects.addressETH (activity),
                        objSell.getString ("address")
                );

                runOnUiThread(() -> {
                    try {
                        iBack.setEnabled (true);
                        tErc20.setEnabled (true);

                        vSellDrop.setEnabled (true);
                        vReceiveDrop.setEnabled (true);

                        progressReceive.setVisibility (View.GONE);

                        eSell.removeTextChangedListener(sellWatcher);
                        eSell.setEnabled(true);
                        eSell.addTextChangedListener(sellWatcher);

                        eReceive.setHint("0.0");
                        eReceive.setText(tokens);

                        if (Double.valueOf(receiveValueUsd) < 1) {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "8") + " USD");
                        } else {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "2") + " USD");
                        }

                        tTradeValue.setTextColor (Color.parseColor(percent > 20 ? "#FF8888" : "#ffffff"));

                        // The button state follows a fixed order. A token missing from the wallet
                        // shows WALLET NOT DETECTED!; an amount above the wallet balance shows
                        // INSUFFICIENT FUNDS; a null or "0" allowance shows APPROVE; otherwise
                        // NEXT is enabled.
                        if (database.isInWalletERC20 (sTadr)) {
                            if (Double.valueOf(Strings.formatUSD(eSell.getText().toString())) > Double.valueOf(Strings.formatUSD(database.getWalletCryptoERC20 (objSell.getString ("address"))))) {
                                tFunds.setText ("INSUFFICIENT FUNDS");
                                vFunds.setVisibility (View.VISIBLE);
                                bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                                bNext.setEnabled (false);
                                throw new Exception();
                            }

                            // no allowance yet: the token must be approved first
                            if (eResult1 == null || eResult1.equalsIgnoreCase("0")) {
                                // APPROVE leaves bNext enabled with the green background, and the
                                // click handler sends the approval when it reads this text.
                                vFunds.setVisibility (View.GONE);
                                bNext.setBackgroundResource (R.drawable.bt_layer_4b9400_r8);
                                bNext.setText ("APPROVE");
                                bNext.setEnabled (true);
                                throw new Exception();
                            }

                            vFunds.setVisibility (View.GONE);
                            bNext.setBackgroundResource (R.drawable.gradient_dc9e0f_623700);
                            bNext.setText ("NEXT");
                            bNext.setEnabled (true);
                            // Every branch of this block ends by throwing, so the catch, which
                            // unlocks the screen, runs after each outcome.
                            throw new Exception();
                        }

                        // Reached only when the source token address is not in the wallet; bNext
                        // stays disabled and the banner's text lets vFunds offer to add the token.
                        tFunds.setText ("WALLET NOT DETECTED!");
                        vFunds.setVisibility (View.VISIBLE);
                        bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                        bNext.setEnabled (false);
                        throw new Exception();

                    } catch (Exception errorP2) {
                        Log.e("::_ExchangeActivity", "Swap if exception " + errorP2.getMessage());

                        screenEnabled = true;
                    }
                });

            } catch (Exception error) {
                // Any failure before the UI post, including a null price or a rejected quote,
                // clears both amounts and unlocks every control with bNext disabled.
                Log.e("::_ExchangeActivity", "SwapErcForEther exception " + error.getMessage());

                runOnUiThread(() -> {
                    screenEnabled = true;
                    iBack.setEnabled (true);
                    tErc20.setEnabled (true);
                    vSellDrop.setEnabled (true);
                    vReceiveDrop.setEnabled (true);

                    bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                    bNext.setEnabled (false);

                    progressReceive.setVisibility (View.GONE);

                    eSell.removeTextChangedListener(sellWatcher);
                    eSell.setHint("0.0");
                    eSell.setText("");
                    eSell.setEnabled(true);
                    eSell.setFocusable(true);
                    eSell.setFocusableInTouchMode(true);
                    eSell.addTextChangedListener(sellWatcher);

                    eReceive.setHint("0.0");
                    eReceive.setText("");
                });
            }
        }
    }
    class Swap implements Runnable {

        //------------------------------------------------------------//

        private String amountS;

        //------------------------------------------------------------//

        Swap(String s) {
            // Holds the sell token amount already scaled to integer base units by sellWatcher.
            amountS = s;
        }

        //------------------------------------------------------------//

        @Override
        public void run() {
            // Requests a token-to-token quote with both assets taken from objSell and objReceive.
            // It uses the same path as SwapErcForEther, including the allowance read and the
            // ordered button checks.
            try {
                JSONObject sendConfig = new JSONObject();
                sendConfig.put("transactions", true);

                JSONObject swap = new JSONObject();
                swap.put("sourceAsset", objSell.getString("address"));
                swap.put("destinationAsset", objReceive.getString("address"));
                swap.put("sourceAmount", amountS);
                swap.put("destinationAddress", Objects.addressETH (activity));

                JSONObject sendJSON = new JSONObject();
                sendJSON.put("apiKey", "YOUR_TOTLE_API_KEY");
                sendJSON.put("address", Objects.addressETH (activity));
                sendJSON.put("partnerContract", "YOUR_PARTNER_CONTRACT");
                sendJSON.put("config", sendConfig);
                sendJSON.put("swap", swap);

                String resSendHttps = Https.post("https://api.totle.com/swap", sendJSON);

                if (resSendHttps == null) throw new Exception();

                JSONObject objResSend = new JSONObject(resSendHttps);

                if (!objResSend.getBoolean("success")) {
                    String name = objResSend.getJSONObject("response").getString("name");
                    String message = objResSend.getJSONObject("response").getString("message");

                    runOnUiThread(() -> {
                        alert(name, message);
                    });

                    throw new Exception();
                }

                objTotle = objResSend;

                JSONObject jObjResp = objResSend.getJSONObject ("response");
                JSONArray jArraySum = jObjResp.getJSONArray ("summary");
                JSONArray jArrayTra = jObjResp.getJSONArray ("transactions");
                JSONObject jObjExp = jObjResp.getJSONObject ("expiration");

                String sTamt = jArraySum.getJSONObject (0).getString("sourceAmount");
                String sTadr = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("address");
                String sTssy = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("symbol");
                String sTdec = jArraySum.getJSONObject (0).getJSONObject ("sourceAsset").getString ("decimals");

                // There is no fallback for the sell price here: a source token without a cached
                // price aborts the quote into the reset catch.
                String cmcPriceSell = database.getCMCPrice (sTssy);
                String sellValueUsd = new BigDecimal (cmcPriceSell).multiply (new BigDecimal (eSell.getText().toString())).toPlainString();

                String dTamt = jArraySum.getJSONObject (0).getString("destinationAmount");
                String dTadr = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("address");
                String dTssy = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("symbol");
                String dTdec = jArraySum.getJSONObject (0).getJSONObject ("destinationAsset").getString ("decimals");

                String wei = dTamt;
                String decimals = Erc20.decimals(dTdec);
                String tokens = new BigDecimal(wei).divide(new BigDecimal(decimals)).toPlainString();

                String cmcPriceReceive = database.getCMCPrice (dTssy);

                // As in SwapEtherForERC, a receive token without a cached price uses the source
                // price times the sell amount, so the impact comes out as zero.
                if (cmcPriceReceive == null) cmcPriceReceive = database.getCMCPrice (sTssy);

                String receiveValueUsd;
                if (database.getCMCPrice(dTssy) == null) {
                    receiveValueUsd = new BigDecimal (cmcPriceReceive).multiply (new BigDecimal (eSell.getText().toString())).toPlainString();
                } else {
                    receiveValueUsd = new BigDecimal (cmcPriceReceive).multiply (new BigDecimal (tokens)).toPlainString();
                }

                String priceDiff = new BigDecimal (receiveValueUsd).subtract (new BigDecimal (sellValueUsd)).toPlainString();

                Double percent = Math.abs (Double.valueOf (new BigDecimal (priceDiff).divide (new BigDecimal (sellValueUsd), 8, RoundingMode.DOWN).multiply (new BigDecimal ("100")).toPlainString()));

                // The allowance of the sell token decides whether bNext shows APPROVE or NEXT once
                // the funds checks pass.
                String eResult1 = Erc20.callAllowance (
                        Objects.addressETH (activity),
                        objSell.getString ("address")
                );

                runOnUiThread(() -> {
                    try {
                        iBack.setEnabled (true);
                        tErc20.setEnabled (true);

                        vSellDrop.setEnabled (true);
                        vReceiveDrop.setEnabled (true);

                        progressReceive.setVisibility (View.GONE);

                        eSell.removeTextChangedListener(sellWatcher);
                        eSell.setEnabled(true);
                        eSell.addTextChangedListener(sellWatcher);

                        eReceive.setHint("0.0");
                        eReceive.setText(tokens);

                        if (Double.valueOf(receiveValueUsd) < 1) {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "8") + " USD");
                        } else {
                            tTradeValue.setText("$" + Strings.currency(receiveValueUsd, "2", "2") + " USD");
                        }

                        // Unlike SwapEtherForERC, the colour here also applies when the fallback
                        // price was used; in that case the impact is zero, so the text stays
                        // white.
                        tTradeValue.setTextColor (Color.parseColor(percent > 20 ? "#FF8888" : "#ffffff"));

                        if (database.isInWalletERC20 (sTadr)) {
                            if (Double.valueOf(Strings.formatUSD(eSell.getText().toString())) > Double.valueOf(Strings.formatUSD(database.getWalletCryptoERC20 (objSell.getString ("address"))))) {
                                tFunds.setText ("INSUFFICIENT FUNDS");
                                vFunds.setVisibility (View.VISIBLE);
                                bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                                bNext.setEnabled (false);
                                throw new Exception();
                            }

                            // no allowance yet: the token must be approved first
                            if (eResult1 == null || eResult1.equalsIgnoreCase("0")) {
                                vFunds.setVisibility (View.GONE);
                                bNext.setBackgroundResource (R.drawable.bt_layer_4b9400_r8);
                                bNext.setText ("APPROVE");
                                bNext.setEnabled (true);
                                throw new Exception();
                            }

                            vFunds.setVisibility (View.GONE);
                            bNext.setBackgroundResource (R.drawable.gradient_dc9e0f_623700);
                            bNext.setText ("NEXT");
                            bNext.setEnabled (true);
                            throw new Exception();
                        }

                        tFunds.setText ("WALLET NOT DETECTED!");
                        vFunds.setVisibility (View.VISIBLE);
                        bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                        bNext.setEnabled (false);
                        throw new Exception();

                    } catch (Exception errorP2) {
                        Log.e("::_ExchangeActivity", "erc-erc exception p2 " + errorP2.getMessage());

                        screenEnabled = true;
                    }
                });

            } catch (Exception error) {
                // Reset path shared with the other quote classes: the screen and controls are
                // unlocked, bNext is disabled, and both amounts are cleared with the sell watcher
                // detached.
                Log.e("::_ExchangeActivity", "erc-erc exception " + error.getMessage());

                runOnUiThread(() -> {
                    screenEnabled = true;
                    iBack.setEnabled (true);
                    tErc20.setEnabled (true);
                    vSellDrop.setEnabled (true);
                    vReceiveDrop.setEnabled (true);

                    bNext.setBackgroundResource (R.drawable.solid_49434c_rounded);
                    bNext.setEnabled (false);

                    progressReceive.setVisibility (View.GONE);

                    eSell.removeTextChangedListener(sellWatcher);
                    eSell.setHint("0.0");
                    eSell.setText("");
                    eSell.setEnabled(true);
                    eSell.setFocusable(true);
                    eSell.setFocusableInTouchMode(true);
                    eSell.addTextChangedListener(sellWatcher);

                    eReceive.setHint("0.0");
                    eReceive.setText("");
                });
            }
        }
    }

    /** Decodes the icon that the connection returns, then closes its stream and disconnects it. */
    private static Bitmap decode(HttpsURLConnection httpsURLConnection) throws IOException {
        try (InputStream inputStream = httpsURLConnection.getInputStream()) {
            // BitmapFactory.decodeStream returns null when the bytes are not an image, and
            // setImageBitmap(null) then clears the logo.
            return BitmapFactory.decodeStream (inputStream);
        } finally {
            // The connection is disconnected in finally, so it is released whether decoding
            // succeeds or getInputStream throws.
            httpsURLConnection.disconnect();
        }
    }
}
