package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensavik.crypto.bip21.Bip21;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Wallet.BullRunActivity.BullRunSwapActivity;
import com.sf.monarch.java.a.Wallet.CheckMark.CheckMarkActivity;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.a.Wallet.WalletReceiveActivity.WalletReceiveFragment;
import com.sf.monarch.java.a.Wallet.WalletSendFragment.WalletSendFragment;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Csv;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.JSON;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.BCH;
import com.util.crypto.BTC;
import com.util.crypto.DGB;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.crypto.GO;
import com.util.crypto.Litecoin;
import com.util.crypto.Neo;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SetTextI18n is suppressed because labels are built by joining strings at run time, such as "MY "
 * plus the name, "$" plus the formatted price and "pg 1/3" for the page label.
 */
@SuppressLint("SetTextI18n")
public class WalletCoinFragment extends FragmentX {

    /**
     * Request code passed with the storage permission prompt; onRequestPermissionsResult matches
     * on it, and only then writes the CSV and opens the share chooser.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * One pool shared by every instance and by the static animation helpers. With eight threads, a
     * history fetch, a pull-to-refresh reload, a claim request and the short sleep-then-post
     * animation tasks can all run side by side. Being static, it stays alive after the fragment is
     * destroyed, so tasks still queued may run when getActivity() already returns null.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * page is the zero-based index of the history page last loaded and pagesTotal the page count
     * stored with it; both matter only for the BTC and BCH page loaders. They are static so
     * drawLayout can update them. With page 0 and pagesTotal 3 the label reads "pg 1/3".
     */
    public static int page = 0, pagesTotal = 0;
    /**
     * Created in setupListView; every path that replaces jsonTransactions calls
     * notifyDataSetChanged on it, which is how the list gets redrawn after a fetch.
     */
    public static Adapter adapter;
    /**
     * Shape is [{symbol, page, pagesTotal, tx:[...]}]. setupHistory, setupTransactions and
     * drawLayout replace the whole array rather than editing it, and the item click, the pending
     * check and the CSV writer all read element 0, so an empty array makes those steps throw into
     * their catch blocks.
     */
    public static JSONArray jsonTransactions = new JSONArray();
    /**
     * Opened in init and closed in onDestroy; BTC and BCH history is read through
     * database.transactions, and the removal dialog writes through it. Static, so a new instance's
     * init replaces the reference and onDestroy closes and clears whichever instance it holds.
     */
    public static Database database;
    /**
     * Static so drawLayout can make the list visible once stored transactions appear.
     */
    public static ListView listView;
    /**
     * Placeholder shown instead of the list while the tx array is empty.
     */
    public static View vComingSoon;
    /**
     * Share button for the CSV export; kept GONE until at least one transaction exists, then
     * popped in by animateIcon.
     */
    public static ImageView iShare;
    /**
     * Token decimals as a string. setupHistory appends "0" this many times to "1" to build the
     * divisor for raw ERC20 and BEP20 amounts, and the value is passed on to the send, receive,
     * buy, sell and swap screens.
     */
    public static String argDecimals;
    /**
     * Page label in the form "pg n/total"; setupLayout shows it only when pagesTotal is above
     * zero, and drawLayout and animatePages keep its text in step with page and pagesTotal.
     */
    private static TextView tPages;

    /**
     * Both storage permissions are requested together in verifyStoragePermissions, but only the
     * write permission is checked before the CSV is written.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Button bSend, bReceive, bBuy, bSell;
    private ImageView iBack, iGas, iFaucet, iBanner;
    private ProgressBar progressBar, progressBuy;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tName, tSymbol, tPrice, tCrypto, tGasClaim;
    /**
     * Views of the in-screen alert: vAlert is the dimmed backdrop, vAlertScroll the card that
     * slides, alertTitle and alertMessage its text, vAlertNegative and vAlertPositive its buttons;
     * viewBlocker covers the screen while a claim request runs.
     */
    private View vHeader, vRemove, vThreeBg, vGasClaim, viewBlocker, vAlert, vAlertScroll, vAlertNegative, vAlertPositive;
    /**
     * vHide1 and vHide3 are toggled per coin in setupLayout; most branches set both INVISIBLE, and
     * only the gas claim, hex claim and SLP faucet branches can make vHide1 visible.
     */
    private View vHide1, vHide3;
    /**
     * Only framePadding4 changes here, hidden in the hex branch; the others are looked up in
     * setupLayout and left as laid out.
     */
    private View framePadding1, framePadding2, framePadding3, framePadding4, framePadding5;
    private TextView alertTitle, alertMessage, textNegative, textPositive;

    private View view;
    private Internet internet;
    /**
     * Copied from the fragment bundle in setupArguments. argToken is compared with isEmpty,
     * "ERC20", "BEP20", "SLP" and "NEO" to tell native coins from tokens, and argContract singles
     * out specific tokens, so both are expected to be non-null strings.
     */
    private String argName, argSymbol, argValue, argPrice, argCrypto, argToken, argContract, argHex, argAvailable, argRemoved;
    /**
     * Latest background task kept for cancelling: set by setupTransactions and by the approval
     * step of the swap flow. onDestroy cancels it with interruption, and the allowance poll loop
     * ends when it sees it cancelled.
     */
    private Future future;
    /**
     * Set by setupHistory when an ETH record is typed "pending" or a tx_pending entry is stored;
     * setupTransactions then checks the receipt status of tx[0] before fetching, and clears the
     * flag once a status comes back.
     */
    private boolean hasPendingETH = false;

    /**
     * Set to true while a successful gas claim response is being handled in the bBuy flow, and
     * back to false once the claim fragment has been added.
     */
    public boolean isGasClaim = false;

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // The contains check keeps the tag from being added twice when the fragment is created
        // again.
        if (!MainActivityJ.managerTabA.contains("WalletCoinFragment")) {
            MainActivityJ.managerTabA.add("WalletCoinFragment");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        view = inflater.inflate(R.layout.activity_wallet_coin, container, false);
        // init must come first so database and internet exist, and setupArguments must run before
        // setupLayout because every header branch reads argSymbol, argToken, argContract or
        // argName.
        init();
        setupArguments();
        setupLayout(view);
        setupListView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back to the screen redraws cached
        // history and tries another network fetch, which each chain skips while its WalletCoin
        // updated flag is set.
        setupHistory();
        setupTransactions();
    }

    /**
     * This and the other empty overrides only call super; all the work of this class happens in
     * onCreateView, onStart and onDestroy.
     */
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
    public void onDestroy() {
        super.onDestroy();
        // Cleanup lives in onDestroy rather than onStop, so the database and the Internet watcher
        // stay open while the fragment is only covered by another screen.
        if (database != null) {
            database.close();
            database = null;
        }
        if (internet != null) {
            internet.unregister(getActivity(), internet);
            internet = null;
        }
        // BTC and BCH load history pages through BTC.Utils and BCH.Utils; while one is marked by
        // isTransactions as running, kill is set so that loader can stop.
        if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
            if (BTC.isTransactions) {
                BTC.kill = true;
            }
        }
        if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
            if (BCH.isTransactions) {
                BCH.kill = true;
            }
        }
        // cancel(true) interrupts a running task; the allowance poll loop also checks isCancelled
        // on this future to leave its loop.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedState) {
        super.onViewStateRestored(savedState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    // init

    private void init() {
        // A fresh Database and Internet watcher are made per view, and jsonTransactions is reset
        // so the history of the coin shown before is not drawn for this one.
        database = new Database(getActivity());
        internet = new Internet(getContext());
        internet.register(getActivity(), internet);
        jsonTransactions = new JSONArray();
    }

    // arguments

    private void setupArguments() {
        // A failure here, such as a missing bundle, is only logged and leaves the arg fields null;
        // setupLayout, setupHistory and onDestroy call methods on argSymbol, argToken and
        // argContract directly, so callers need to supply every key.
        try {
            argName = getArguments().getString("argName");
            argSymbol = getArguments().getString("argSymbol");
            argValue = getArguments().getString("argValue");
            argPrice = getArguments().getString("argPrice");
            argCrypto = getArguments().getString("argCrypto");
            argToken = getArguments().getString("argToken");
            argContract = getArguments().getString("argContract");
            argHex = getArguments().getString("argHex");
            argAvailable = getArguments().getString("argAvailable");
            argRemoved = getArguments().getString("argRemoved");
            argDecimals = getArguments().getString("argDecimals");
        }
        catch (Exception e) {
            Log.e("::_WalletCoin", "setupArguments exception " + e.getMessage());
        }
    }

    // layout

    private void setupLayout(View view) {
        // Everything runs inside one try, so the first exception (for example a non-numeric
        // argPrice in Double.valueOf) skips all later lookups and listeners and is only logged. It
        // is also called again after a successful hex claim to redraw the hex state, which rebinds
        // the same listeners.
        try {
            bSend = view.findViewById(R.id.bSend);
            bSend.setOnClickListener(onClickListener);
            bReceive = view.findViewById(R.id.bReceive);
            bReceive.setOnClickListener(onClickListener);
            bBuy = view.findViewById(R.id.bBuy);
            bBuy.setOnClickListener(onClickListener);
            bSell = view.findViewById(R.id.bSell);
            bSell.setOnClickListener(onClickListener);

            iBack = view.findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            iShare = view.findViewById(R.id.iShare);
            iShare.setOnClickListener(onClickListener);
            iShare.setVisibility(View.GONE);
            iFaucet = view.findViewById(R.id.iFaucet);
            iGas = view.findViewById(R.id.iGas);
            iBanner = view.findViewById(R.id.iBanner);
            iBanner.setOnClickListener(onClickListener);
            progressBuy = view.findViewById(R.id.progressBuy);

            tName = view.findViewById(R.id.tName);
            // Example: argName "Ether" is shown as "MY ETHER".
            tName.setText("MY " + argName.toUpperCase());
            tPages = view.findViewById(R.id.tPages);
            tSymbol = view.findViewById(R.id.tSymbol);
            tSymbol.setText(argSymbol);
            tPrice = view.findViewById(R.id.tPrice);
            // Formats with grouping and two decimals: argPrice "1234.5" becomes "$1,234.50".
            tPrice.setText("$" + String.format("%,.2f", Double.valueOf(argPrice)));
            tCrypto = view.findViewById(R.id.tCrypto);
            tCrypto.setOnClickListener(onClickListener);
            // The balance shown is argCrypto passed through Strings.format with argDecimals;
            // tapping it copies this displayed text, not argCrypto itself.
            tCrypto.setText(Strings.format(argCrypto, argDecimals));

            tGasClaim = view.findViewById(R.id.tGasClaim);
            vHide1 = view.findViewById(R.id.vHide1);
            vHide3 = view.findViewById(R.id.vHide3);
            vRemove = view.findViewById(R.id.vRemove);
            vRemove.setOnClickListener(onClickListener);
            vHeader = view.findViewById(R.id.vNavi);
            vGasClaim = view.findViewById(R.id.vGasClaim);
            vGasClaim.setVisibility(View.GONE);
            vThreeBg = view.findViewById(R.id.vThreeBg);

            framePadding1 = view.findViewById(R.id.framePadding1);
            framePadding2 = view.findViewById(R.id.framePadding2);
            framePadding3 = view.findViewById(R.id.framePadding3);
            framePadding4 = view.findViewById(R.id.framePadding4);
            framePadding5 = view.findViewById(R.id.framePadding5);

            viewBlocker = view.findViewById(R.id.viewBlocker);
            vAlert = view.findViewById(R.id.vAlert);
            // Tapping the backdrop closes the alert. When the stored config's hex array is
            // non-empty it first swaps in the already-claimed wording and DONE label, then fades
            // the backdrop, slides the card down by half the screen height and hides the backdrop
            // 300 ms later, when the animations have run. Any error, such as no stored config, is
            // swallowed and the alert stays up.
            vAlert.setOnClickListener(v -> {
                try {
                    // Ignores a second tap for 500 ms so the closing animation is not started
                    // twice.
                    stopExtraClick(vAlert, 500);
                    JSONObject jsonObject = new JSONObject(Prefs.get(MainActivityJ.activity, "object_monarch_mobile"));
                    JSONArray jsonArray = jsonObject.getJSONObject("hex").getJSONArray("array");
                    if (jsonArray.length() > 0) {
                        alertTitle.setText("HEX CLAIMED");
                        alertMessage.setText("You have already requested your free HEX. Funds will be distributed within 30 days and will be reflected in your Aurora Wallet balance.");
                        textNegative.setText("CANCEL");
                        textPositive.setText("DONE");
                    }
                    Anim.translationYWithFade(vAlert, 0.0F, 0.0F, 300);
                    Anim.translationYWithFade(vAlertScroll, 0.0F, screenHeight() / 2, 200, 100);
                    executorService.submit(() -> {
                        sleep(300);
                        getActivity().runOnUiThread(() -> vAlert.setVisibility(View.GONE));
                    });
                } catch (Exception e) { }
            });
            vAlertScroll = view.findViewById(R.id.vAlertScroll);
            alertTitle = view.findViewById(R.id.alertTitle);
            alertMessage = view.findViewById(R.id.alertMessage);
            vAlertNegative = view.findViewById(R.id.vAlertNegative);
            // The negative button reuses the backdrop's close logic by clicking it.
            vAlertNegative.setOnClickListener(v -> vAlert.callOnClick());
            vAlertPositive = view.findViewById(R.id.vAlertPositive);
            // When the positive label reads DONE the claim has already been made and the button
            // only closes; any other label starts the claim request.
            vAlertPositive.setOnClickListener(v -> {
                if (textPositive.getText().toString().equalsIgnoreCase("DONE")) {
                    vAlertNegative.callOnClick();
                }
                else {
                    // Clears the label, shows the spinner and puts viewBlocker over the screen so
                    // no second claim can be started while the request is in flight.
                    textPositive.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    viewBlocker.setVisibility(View.VISIBLE);
                    executorService.submit(() -> {
                        try {
                            // A 500 ms pause so the spinner is on screen before the network call
                            // begins.
                            sleep(500);
                            JSONObject jsonRequest = new JSONObject();
                            // The claim body carries this wallet's ETH address and the os name
                            // "android".
                            jsonRequest.put("address", Objects.addressETH(getActivity()));
                            jsonRequest.put("os", "android");
                            String response = API.post("/hex/i", jsonRequest.toString());
                            if (response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                // A server error field is shown in an alert, then the throw routes
                                // to the catch, which puts the button back.
                                if (jsonResponse.has("error")) {
                                    alert("Error", jsonResponse.getString("error"));
                                    throw new Exception();
                                }
                                else {
                                    boolean success = jsonResponse.getBoolean("success");
                                    if (success) {
                                        // success - sync here
                                        response = API.get(API.v1 + "?os=android&address=" + Objects.addressETH(getActivity()));
                                        // After a successful claim the app config is fetched again
                                        // and saved under object_monarch_mobile, so its hex array
                                        // is no longer empty and both the alert and the hex branch
                                        // of setupLayout now show the claimed state.
                                        if (response != null) {
                                            Prefs.set(MainActivityJ.activity, "object_monarch_mobile", response);
                                            // Opens the check-mark confirmation screen with method
                                            // hex_claim.
                                            Intent intent = new Intent(getActivity(), CheckMarkActivity.class);
                                            intent.putExtra("method", "hex_claim");
                                            startActivity(intent);
                                            sleep(300);
                                            // Back on the UI thread it closes the alert and
                                            // re-runs setupLayout on the same root view so the
                                            // header reads the new config.
                                            getActivity().runOnUiThread(() -> {
                                                vAlertNegative.callOnClick();
                                                setupLayout(view);
                                            });
                                            // reset the claim button
                                            throw new Exception();
                                        }
                                        else {
                                            // Every outcome other than a stored config, including
                                            // success false and a null response, throws so the
                                            // catch restores the button.
                                            throw new Exception();
                                        }
                                    }
                                    else {
                                        throw new Exception();
                                    }
                                }
                            }
                            else {
                                throw new Exception();
                            }
                        }
                        catch (Exception e) {
                            // Every outcome of the try, success included, ends in this catch, so
                            // the button label, spinner and blocker are reset after each claim
                            // request.
                            getActivity().runOnUiThread(() -> {
                                textPositive.setText("CLAIM HEX");
                                progressBar.setVisibility(View.GONE);
                                viewBlocker.setVisibility(View.GONE);
                            });
                        }
                    });
                }
            });
            textNegative = view.findViewById(R.id.textNegative);
            textPositive = view.findViewById(R.id.textPositive);
            progressBar = view.findViewById(R.id.progressBar);

            // Header chain: the first matching branch wins, so order matters. Native coins require
            // an empty argToken, which keeps a token that reuses a coin symbol out of the coin
            // branches. vRemove is hidden for BTC, ETH, DGB, the MT contract, NEO, GAS and the two
            // smart-chain names, shown explicitly for BEP20 and the fallback, and left as laid out
            // elsewhere.
            if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);
                vRemove.setVisibility(View.GONE);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
                vRemove.setVisibility(View.GONE);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_dgb_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.GONE);
            }
            else if (argSymbol.equalsIgnoreCase("ADA") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_ada_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if ((argSymbol.equalsIgnoreCase("MT") && argContract.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.GONE);
            }
            else if (argSymbol.equalsIgnoreCase("MTS") && argToken.equalsIgnoreCase("ERC20")) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argContract.equalsIgnoreCase("0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb")) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if ((argSymbol.equalsIgnoreCase("TUSD") && argToken.equalsIgnoreCase("ERC20"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_go_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argSymbol.equalsIgnoreCase("NEO") && argContract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.GONE);
            }
            else if (argSymbol.equalsIgnoreCase("GAS") && argContract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.GONE);

                // The stored neo_gas_unclaimed value is shown as the claimable amount; when
                // present, vHide1, the gas icon and the claim bar become visible, e.g. a value of
                // "0.5" reads "0.5 GAS ready to be Claimed!". With no stored value the bar stays
                // hidden.
                if (Prefs.get(getActivity(), "neo_gas_unclaimed") == null) {
                    vGasClaim.setVisibility(View.GONE);
                }
                else {
                    vHide1.setVisibility(View.VISIBLE);
                    iGas.setVisibility(View.VISIBLE);
                    tGasClaim.setText(Prefs.get(getActivity(), "neo_gas_unclaimed") + " GAS ready to be Claimed!");
                    vGasClaim.setVisibility(View.VISIBLE);
                    vThreeBg.setBackgroundResource(R.drawable.rectangle_black_49434c_opacity_neo);
                }
            }
            else if ((argSymbol.equalsIgnoreCase("CEL") && argToken.equalsIgnoreCase("ERC20"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if ((argContract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39") && argToken.equalsIgnoreCase("ERC20"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_hex_nonround);
                bBuy.setText("GET FREE HEX");
                framePadding4.setVisibility(View.GONE);

                String string = Prefs.get(MainActivityJ.activity, "object_monarch_mobile");
                // With no cached config the claim controls stay hidden.
                if (string == null) {
                    vHide1.setVisibility(View.INVISIBLE);
                    vHide3.setVisibility(View.INVISIBLE);
                }
                else {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONArray jsonArray = jsonObject.getJSONObject("hex").getJSONArray("array");
                    boolean live = jsonObject.getJSONObject("hex").getBoolean("live");
                    // Three config states: an empty claim array while live shows the claim button;
                    // not live hides both views; a non-empty array while live shows vHide1 dimmed
                    // to 0.5 alpha with the label HEX CLAIMED.
                    if (jsonArray.length() == 0 && live) {
                        vHide1.setVisibility(View.VISIBLE);
                        vHide3.setVisibility(View.GONE);
                    }
                    else if (!live) {
                        vHide1.setVisibility(View.INVISIBLE);
                        vHide3.setVisibility(View.INVISIBLE);
                    }
                    else {
                        vHide1.setVisibility(View.VISIBLE);
                        vHide1.setAlpha(0.5F);
                        vHide3.setVisibility(View.GONE);
                        bBuy.setText("HEX CLAIMED");
                    }
                }
            }
            else if ((argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);
                vRemove.setVisibility(View.GONE);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if ((argName.equalsIgnoreCase("Binance Coin (ERC20)"))) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);
                vRemove.setVisibility(View.GONE);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
            }
            else if (argToken.equalsIgnoreCase("SLP")) {
                if (argSymbol.equalsIgnoreCase("SLP") && argName.equalsIgnoreCase("OFFICIAL SLP TOKEN")) {
                    vHeader.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);
                    vHide1.setVisibility(View.VISIBLE);
                    vHide3.setVisibility(View.INVISIBLE);
                    bBuy.setText("");
                    iFaucet.setVisibility(View.VISIBLE);
                }
                else {
                    vHeader.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);
                    vHide1.setVisibility(View.INVISIBLE);
                    vHide3.setVisibility(View.INVISIBLE);
                }
            }
            else if (argToken.equalsIgnoreCase("BEP20")) {
                vHeader.setBackgroundResource(R.drawable.crypto_layer_bep20_nonround);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.VISIBLE);
            }
            else {
                // Fallback for any other token or entry: the generic token header with the remove
                // button visible.
                vHeader.setBackgroundResource(R.drawable.wallet_view_erc20_r0_a0);
                vHide1.setVisibility(View.INVISIBLE);
                vHide3.setVisibility(View.INVISIBLE);
                vRemove.setVisibility(View.VISIBLE);
            }
            vComingSoon = view.findViewById(R.id.vComingSoon);

            // Restores the paging position from the stored history of this symbol: missing page or
            // pagesTotal keys default to 0, and the label appears only when pagesTotal is above
            // zero. With no stored history both statics are reset, so values left by the coin
            // shown before do not carry over.
            if (Objects.transactions(getActivity(), argSymbol) != null) {
                page = Objects.transactions(getActivity(), argSymbol).getJSONObject(0).has("page")
                        ? Objects.transactions(getActivity(), argSymbol).getJSONObject(0).getInt("page") : 0;
                pagesTotal = Objects.transactions(getActivity(), argSymbol).getJSONObject(0).has("pagesTotal")
                        ? Objects.transactions(getActivity(), argSymbol).getJSONObject(0).getInt("pagesTotal") : 0;
                if (pagesTotal > 0) {
                    tPages.setVisibility(View.VISIBLE);
                    // page is zero-based, so the first of four pages is stored as 0 and shown as
                    // "pg 1/4".
                    tPages.setText("pg " + (page + 1) + "/" + pagesTotal);
                }
                vComingSoon.setVisibility(View.GONE);
            }
            else {
                page = 0; pagesTotal = 0;
            }
        }
        catch (Exception e) {
            Log.e("::_WalletCoin", "seuptLayout exception " + e.getMessage());
        }
    }

    // listview

    private void setupListView(View view) {
        listView = view.findViewById(R.id.listView);
        // 0.0075 is half the platform's default scroll friction of 0.015, so a fling carries the
        // list farther.
        listView.setFriction(0.0075F);
        // A new adapter per view, kept in the static field that the background fetches notify
        // after replacing jsonTransactions.
        adapter = new Adapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            try {
                int index = position;
                // The row position is used directly as the index into tx, so the adapter must list
                // records in the same order as the tx array; a tap with no history present throws
                // and is only logged.
                String hash = jsonTransactions.getJSONObject(0).getJSONArray("tx").getJSONObject(index).getString("hash");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The explorer is chosen by symbol first, then by the smart-chain name or BEP20
                // token type; anything else, ERC20 tokens included, opens the Ethereum explorer
                // with the hash.
                if (argSymbol.equalsIgnoreCase("BTC")) intent.setData(Uri.parse("https://www.blockchain.com/btc/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("BCH")) intent.setData(Uri.parse("https://explorer.alrozo.com/bch/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("ETH")) intent.setData(Uri.parse("https://etherscan.io/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("LTC")) intent.setData(Uri.parse("https://live.blockcypher.com/ltc/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("DGB")) intent.setData(Uri.parse("https://digibyteblockexplorer.com/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("NEO") || argSymbol.equalsIgnoreCase("GAS")) intent.setData(Uri.parse("https://neoscan.io/transaction/" + hash));
                else if (argSymbol.equalsIgnoreCase("XRP")) intent.setData(Uri.parse("https://bithomp.com/explorer/" + hash));
                else if (argSymbol.equalsIgnoreCase("XLM")) intent.setData(Uri.parse("https://stellarchain.io/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("ADA")) intent.setData(Uri.parse("https://cardanoexplorer.com/tx/" + hash));
                else if (argSymbol.equalsIgnoreCase("GO")) intent.setData(Uri.parse("https://explorer.gochain.io/tx/" + hash));
                else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) intent.setData(Uri.parse("https://bscscan.com/tx/" + hash));
                else if (argToken.equalsIgnoreCase("BEP20")) intent.setData(Uri.parse("https://bscscan.com/tx/" + hash));
                else intent.setData(Uri.parse("https://etherscan.io/tx/" + hash));
                // When no app can open the link, the ActivityNotFoundException is caught by the
                // general catch below and logged.
                startActivity(intent);
            }
            catch (Exception e) {
                Log.e("::_WalletCoin", "onItemClick exception " + e.getMessage());
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    // transactions

    private void setupHistory() {
        // Builds the list from cached data only, in four steps: pick the source by token type,
        // flag pending ETH, merge a stored tx_pending entry, then wrap the result with page data
        // and set view visibility. It runs on the UI thread from onStart and again after the ERC20
        // and BEP20 fetches finish, and any parse error stops it with a log entry.
        try {
            // get jsonTransactions

            if (argToken.equalsIgnoreCase("ERC20")) {
                // All ERC20 tokens share one cached transfer list, so only entries whose contract
                // equals argContract, ignoring case, are copied into this screen's list.
                if (Objects.erc20ArrayTx(MainActivityJ.activity) != null) {
                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArrayTx = Objects.erc20ArrayTx(MainActivityJ.activity);
                    // Share visibility here reflects the whole cached list; it is set again from
                    // the filtered result at the end of this method.
                    iShare.setVisibility(jsonArrayTx.length() == 0 ? View.GONE : View.VISIBLE);
                    for (int i = 0; i < jsonArrayTx.length(); ++i) {
                        String contract = jsonArrayTx.getJSONObject(i).getString("contract");
                        String amount = jsonArrayTx.getJSONObject(i).getString("amount");
                        if (argContract.equalsIgnoreCase(contract)) {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("hash", jsonArrayTx.getJSONObject(i).getString("hash"));
                            jsonObject.put("token", "ERC20");
                            jsonObject.put("contract", jsonArrayTx.getJSONObject(i).getString("contract"));
                            jsonObject.put("date", jsonArrayTx.getJSONObject(i).getString("date"));
                            jsonObject.put("type", jsonArrayTx.getJSONObject(i).getString("type"));
                            jsonObject.put("from", jsonArrayTx.getJSONObject(i).getString("from"));
                            jsonObject.put("to", jsonArrayTx.getJSONObject(i).getString("to"));
                            // Raw amounts are integer token units, so they are divided by
                            // 10^argDecimals. With argDecimals "6" the divisor is "1000000" and
                            // amount "2500000" becomes "2.5"; with "0" the divisor is 1. Dividing
                            // by a power of ten always ends, so divide without a scale does not
                            // throw here, but a non-numeric argDecimals does.
                            String decimals = "1";
                            for (int x = 0; x < Integer.valueOf(argDecimals); ++x)
                                decimals = decimals + "0";
                            BigDecimal divisor = new BigDecimal(decimals);
                            jsonObject.put("amount", new BigDecimal(amount).divide(divisor).toPlainString());
                            jsonArray.put(jsonObject);
                        }
                    }
                    // Wraps the filtered records in the same one-element shape every other coin
                    // uses.
                    final JSONObject jsonObjectUser = new JSONObject();
                    jsonObjectUser.put("symbol", argSymbol);
                    jsonObjectUser.put("tx", jsonArray);
                    final JSONArray jsonArrayUser = new JSONArray();
                    jsonArrayUser.put(jsonObjectUser);
                    jsonTransactions = jsonArrayUser;
                }
                else {
                    jsonTransactions = new JSONArray();
                }
            }
            else if (argToken.equalsIgnoreCase("BEP20")) {
                // BEP20 follows the ERC20 path step for step but reads Objects.bep20Array and
                // scales by the same argDecimals.
                if (Objects.bep20Array(MainActivityJ.activity) != null) {
                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArrayTx = Objects.bep20Array(MainActivityJ.activity);
                    iShare.setVisibility(jsonArrayTx.length() == 0 ? View.GONE : View.VISIBLE);
                    for (int i = 0; i < jsonArrayTx.length(); ++i) {
                        String contract = jsonArrayTx.getJSONObject(i).getString("contract");
                        String amount = jsonArrayTx.getJSONObject(i).getString("amount");
                        if (argContract.equalsIgnoreCase(contract)) {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("hash", jsonArrayTx.getJSONObject(i).getString("hash"));
                            jsonObject.put("token", "ERC20");
                            jsonObject.put("contract", jsonArrayTx.getJSONObject(i).getString("contract"));
                            jsonObject.put("date", jsonArrayTx.getJSONObject(i).getString("date"));
                            jsonObject.put("type", jsonArrayTx.getJSONObject(i).getString("type"));
                            jsonObject.put("from", jsonArrayTx.getJSONObject(i).getString("from"));
                            jsonObject.put("to", jsonArrayTx.getJSONObject(i).getString("to"));
                            String decimals = "1";
                            for (int x = 0; x < Integer.valueOf(argDecimals); ++x)
                                decimals = decimals + "0";
                            BigDecimal divisor = new BigDecimal(decimals);
                            jsonObject.put("amount", new BigDecimal(amount).divide(divisor).toPlainString());
                            jsonArray.put(jsonObject);
                        }
                    }
                    final JSONObject jsonObjectUser = new JSONObject();
                    jsonObjectUser.put("symbol", argSymbol);
                    jsonObjectUser.put("tx", jsonArray);
                    final JSONArray jsonArrayUser = new JSONArray();
                    jsonArrayUser.put(jsonObjectUser);
                    jsonTransactions = jsonArrayUser;
                }
                else {
                    jsonTransactions = new JSONArray();
                }
            }
            else {
                // Native coins use the stored history for their symbol as it is.
                if (Objects.transactions(MainActivityJ.activity, argSymbol) != null) {
                    jsonTransactions = Objects.transactions(getActivity(), argSymbol);
                }
                else {
                    jsonTransactions = new JSONArray();
                }
            }

            // check for pending ETH transactions

            if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty() && jsonTransactions.length() > 0) {
                // One pending record anywhere in the ETH list is enough; the loop stops at the
                // first one it finds.
                JSONArray array_tx = jsonTransactions.getJSONObject(0).getJSONArray("tx");
                for (int i = 0; i < array_tx.length(); ++i) {
                    if (array_tx.getJSONObject(i).getString("type").equalsIgnoreCase("pending")) {
                        hasPendingETH = true; break;
                    }
                }
            }

            // check tx_pending array

            if (jsonTransactions.length() > 0 && jsonTransactions.getJSONObject(0).has("tx_pending")) {
                // A stored tx_pending object is put ahead of the confirmed records, so it becomes
                // tx[0], the hash setupTransactions checks first. The merged array, with symbol
                // written as ETH, is saved under array_tx_ plus the symbol and then read back
                // through Objects.transactions.
                hasPendingETH = true;
                JSONObject jsonObjectTxPending = jsonTransactions.getJSONObject(0).getJSONObject("tx_pending");
                JSONArray jsonArrayTx = new JSONArray();
                jsonArrayTx.put(jsonObjectTxPending);
                // add the other transactions here
                JSONArray array_tx = jsonTransactions.getJSONObject(0).getJSONArray("tx");
                for (int i = 0; i < array_tx.length(); ++i) {
                    jsonArrayTx.put(array_tx.getJSONObject(i));
                }
                // create final array_tx object
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("symbol", "ETH");
                jsonObject.put("tx", jsonArrayTx);
                // finalize it
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArray.toString());

                jsonTransactions = Objects.transactions(getActivity(), argSymbol);
            }

            // set jsonTransactions

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // BTC and BCH take their records from the local database that their page loaders fill;
            // every other coin reuses the tx array chosen above, or the empty array when nothing
            // was cached.
            if ((argSymbol.equalsIgnoreCase("BTC") || argSymbol.equalsIgnoreCase("BCH")) && argToken.isEmpty()) {
                jsonArray = database.transactions(argSymbol);
                jsonObject.put("symbol", argSymbol); jsonObject.put("page", page); jsonObject.put("pagesTotal", pagesTotal); jsonObject.put("tx", jsonArray);
            }
            else {
                if (jsonTransactions.length() == 0) {
                    jsonObject.put("symbol", argSymbol); jsonObject.put("page", page); jsonObject.put("pagesTotal", pagesTotal); jsonObject.put("tx", jsonTransactions);
                }
                else {
                    jsonArray = jsonTransactions.getJSONObject(0).getJSONArray("tx");
                    jsonObject.put("symbol", argSymbol); jsonObject.put("page", page); jsonObject.put("pagesTotal", pagesTotal); jsonObject.put("tx", jsonArray);
                }
            }
            // Every source ends in the same shape, one object carrying symbol, page, pagesTotal
            // and tx, which is what the adapter, the item click and the CSV writer read.
            final JSONArray jsonArrayUser = new JSONArray();
            jsonArrayUser.put(jsonObject);
            jsonTransactions = jsonArrayUser;

            // check for what to show and draw the layout

            if (jsonArray.length() > 0) {
                iShare.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                vComingSoon.setVisibility(View.GONE);
            }
            else {
                iShare.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                vComingSoon.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            Log.e("::_", "setupHistory exception " + e.getMessage());
        }
    }

    /**
     * Starts a background refresh and keeps its Future so onDestroy can cancel it. After a 500 ms
     * pause exactly one branch runs, chosen by symbol, token type or name. The fetching branches
     * skip their work while the WalletCoin flag for that chain is set, call the matching start
     * method first, then fetch, turn the response into the shared record shape, store it and
     * redraw on the UI thread. Failures and empty responses leave the cached list and only stop
     * the refresh indicator.
     */
    private void setupTransactions() {
        future = executorService.submit(() -> {
            boolean isPage = false;
            sleep(500);
            // BTC and BCH load one page of history into the database through BTC.Utils and
            // BCH.Utils rather than building records here; isTransactions marks a load as running
            // so a second is not started, and onDestroy sets kill while it is set.
            if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                try {
                    if (Objects.addressBTC(getActivity()) == null) throw new Exception();
                    if (!BTC.isTransactions && !WalletCoin.updatedBTC) {
                        WalletCoin.startBTC(); BTC.isTransactions = true;
                        // On the last stored page the load wraps to page 0: with page 2 and
                        // pagesTotal 3, 2 + 1 equals 3, so page 0 is requested; otherwise the
                        // current page is requested again.
                        if ((page + 1) == pagesTotal) isPage = true;
                        BTC.Utils.transactions(MainActivityJ.activity, database, isPage ? 0 : page);

                        // Finishing the load also goes through the catch, which only writes a log
                        // entry.
                        throw new Exception();
                    }
                }
                catch (Exception e) {
                    Log.e("::_WalletCoin", "btc setupTransactions exception " + e.getMessage());
                }
            }
            else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                try {
                    if (Objects.addressBCH(getActivity()) == null) throw new Exception();
                    if (!BCH.isTransactions && !WalletCoin.updatedBCH) {
                        WalletCoin.startBCH(); BCH.isTransactions = true;
                        if ((page + 1) == pagesTotal) isPage = true;
                        BCH.Utils.transactions(MainActivityJ.activity, database, isPage ? 0 : page);

                        throw new Exception();
                    }
                }
                catch (Exception e) {
                    Log.e("::_WalletCoin", "bch setupTransactions exception " + e.getMessage());
                }
            }
            else if ((argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) || argToken.equalsIgnoreCase("ERC20")) {
                // ETH and every ERC20 token share one fetch, because the transfer list returned
                // for the ETH address holds both kinds and is split by isEth.
                if (!WalletCoin.updatedETH) {
                    WalletCoin.startETH();
                    try {
                        // With a pending record, the receipt status of tx[0] is checked first. An
                        // empty status counts as still pending and returns from the whole task, so
                        // nothing is fetched and the refresh indicator reset at the end of the
                        // task is skipped.
                        if (hasPendingETH) {
                            // check for pending transactions
                            String response = Https.get("https://api.etherscan.io/api?module=transaction&action=gettxreceiptstatus&txhash=" +
                                    jsonTransactions.getJSONObject(0).getJSONArray("tx").getJSONObject(0).getString("hash") +
                                    "&apikey=YOUR_ETHERSCAN_API_KEY");
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getJSONObject("result").getString("status");
                            if (status.isEmpty()) return;
                            // A non-empty status clears the flag so later refreshes skip the
                            // receipt check.
                            hasPendingETH = false;
                        }
                        String addressETH = Objects.addressETH(MainActivityJ.activity);
                        if (addressETH == null) throw new Exception();
                        String response = Ethereum.API.transactions(addressETH);
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("transfers");
                        // An empty transfer list throws to the catch, which keeps the cached list
                        // and only stops the refresh indicator.
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArrayEth = new JSONArray();
                        JSONArray mArrayERC20 = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String timestamp = jsonArray.getJSONObject(i).getString("timestamp");
                            String hash = jsonArray.getJSONObject(i).getString("transactionHash");
                            String from = jsonArray.getJSONObject(i).getString("from");
                            String to = jsonArray.getJSONObject(i).getString("to");
                            String amount = jsonArray.getJSONObject(i).getString("value");
                            String contract = jsonArray.getJSONObject(i).getString("contract");
                            boolean isEth = jsonArray.getJSONObject(i).getBoolean("isEth");
                            // set type
                            if (to.equalsIgnoreCase(from)) {
                                // to equal to from is a self transfer, and both ends are then
                                // recorded as this wallet's address, whatever case the API used.
                                mObject.put("type", "self");
                                mObject.put("from", addressETH);
                                mObject.put("to", addressETH);
                            }
                            else if (to.equalsIgnoreCase(Objects.addressETH(MainActivityJ.activity))) {
                                // Incoming when the recipient matches this wallet's ETH address,
                                // ignoring case; for example a transfer from any other address to
                                // this wallet is received.
                                mObject.put("type", "received");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            else {
                                // Anything else counts as sent, including transfers where neither
                                // end is this wallet.
                                mObject.put("type", "sent");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            // The amount stays the raw value string; for token records
                            // setupHistory later divides it by 10^decimals.
                            mObject.put("amount", amount);
                            mObject.put("hash", hash);
                            // ETH records get an empty token and contract; token records keep
                            // their contract so setupHistory can filter them per token.
                            mObject.put("token", isEth ? "" : "ERC20");
                            mObject.put("contract", isEth ? "" : contract);
                            mObject.put("date", Dates.eth(timestamp));
                            // add array
                            if (isEth) mArrayEth.put(mObject);
                            else mArrayERC20.put(mObject);
                        }
                        // jsonArray txs eth
                        final JSONObject jsonObjectEth = new JSONObject();
                        jsonObjectEth.put("symbol", "ETH");
                        jsonObjectEth.put("tx", mArrayEth);
                        final JSONArray jsonArrayEth = new JSONArray();
                        jsonArrayEth.put(jsonObjectEth);
                        // Both lists are saved on every fetch, whichever screen started it, so the
                        // ETH screen and each ERC20 screen can draw from cache next time.
                        Prefs.set(MainActivityJ.activity, "array_tx_ETH", jsonArrayEth.toString());
                        // jsonArray txs erc20
                        Prefs.set(MainActivityJ.activity, "array_tx_erc20", mArrayERC20.toString());
                        // set transactions list
                        if (argSymbol.equalsIgnoreCase("ETH")) jsonTransactions = jsonArrayEth;
                        // The ETH screen redraws from the new list directly; an ERC20 screen
                        // re-runs setupHistory, which filters the freshly saved token list by
                        // contract and scales the amounts.
                        getActivity().runOnUiThread(() -> {
                            try {
                                if (argToken.equalsIgnoreCase("ERC20")) {
                                    setupHistory();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    // A non-empty tx array shows the refresh layout and the list;
                                    // an empty one hides both and shows the placeholder.
                                    if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.VISIBLE);
                                        vComingSoon.setVisibility(View.GONE);
                                    } else {
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        listView.setVisibility(View.GONE);
                                        vComingSoon.setVisibility(View.VISIBLE);
                                    }
                                    // animateIcon pops the share icon in only when it is currently
                                    // GONE.
                                    animateIcon();
                                }
                            }
                            catch (Exception e) {
                                Log.e("::_WalletCoin", "setupTransactions runOnUiThread ETH exception " + e.toString());
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        // The fragment may already be detached when a fetch fails, in which case
                        // no view is touched.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                // The smart-chain native coin reuses the ETH address and asks for the account's
                // transaction list in ascending order; the result is passed through JSON.reverse
                // before use.
                if (!WalletCoin.updatedBSC) {
                    WalletCoin.startBSC();
                    try {
                        String addressETH = Objects.addressETH(MainActivityJ.activity);
                        if (addressETH == null) throw new Exception();
                        String response = Https.get("https://api.bscscan.com/api?module=account&action=txlist&address=" + addressETH + "&sort=asc" +
                                "&apikey=YOUR_BSCSCAN_API_KEY");
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        jsonArray = JSON.reverse(jsonArray);
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String timestamp = jsonArray.getJSONObject(i).getString("timeStamp");
                            String hash = jsonArray.getJSONObject(i).getString("hash");
                            String from = jsonArray.getJSONObject(i).getString("from");
                            String to = jsonArray.getJSONObject(i).getString("to");
                            String input = jsonArray.getJSONObject(i).getString("input");
                            // Values are run through Ethereum.Wei.formatS here, so these stored
                            // amounts are already formatted, unlike the raw token values.
                            String amount = Ethereum.Wei.formatS(jsonArray.getJSONObject(i).getString("value"));
                            // plain transfers only
                            if (input.equalsIgnoreCase("0x")) {
                                // set type
                                if (from.equalsIgnoreCase(to)) {
                                    mObject.put("type", "self");
                                    mObject.put("from", addressETH);
                                    mObject.put("to", addressETH);
                                }
                                else if (to.equalsIgnoreCase(Objects.addressETH(MainActivityJ.activity))) {
                                    mObject.put("type", "received");
                                    mObject.put("from", from);
                                    mObject.put("to", to);
                                }
                                else {
                                    mObject.put("type", "sent");
                                    mObject.put("from", from);
                                    mObject.put("to", to);
                                }
                                mObject.put("amount", amount);
                                mObject.put("hash", hash);
                                mObject.put("token", "");
                                mObject.put("contract", "");
                                // Timestamps go through Dates.btc, as in the BEP20 and DGB
                                // branches.
                                mObject.put("date", Dates.btc(timestamp));
                                // add array
                                mArray.put(mObject);
                            }
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        // Saved under array_tx_ plus the symbol and shown at once by replacing
                        // jsonTransactions.
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                } else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            } catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
                // LTC is classified entirely from transaction inputs and outputs rather than from
                // a direction field.
                if (!WalletCoin.updatedLTC) {
                    WalletCoin.startLTC();
                    try {
                        String ltc_address = Objects.addressLTC(MainActivityJ.activity);
                        if (ltc_address == null) throw new Exception();
                        // An address accepted by Bip21.LTC.ltcBip49 is turned into its legacy form
                        // with Litecoin.Tools.segwitToLegacy, and that form is used for the
                        // request and for every address comparison below.
                        if (Bip21.LTC.ltcBip49(ltc_address)) ltc_address = Litecoin.Tools.segwitToLegacy(ltc_address);
                        String response = Litecoin.transactions(ltc_address);
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("txs");
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i_tx = 0; i_tx < jsonArray.length(); ++i_tx) {
                            final JSONObject mObject = new JSONObject();
                            BigDecimal amount = new BigDecimal("0");
                            String timestamp = jsonArray.getJSONObject(i_tx).getString("received");
                            String hash = jsonArray.getJSONObject(i_tx).getString("hash");
                            String tx_fee = BTC.Math.formatS(jsonArray.getJSONObject(i_tx).getString("fees"));
                            JSONArray inputs = jsonArray.getJSONObject(i_tx).getJSONArray("inputs");
                            JSONArray outputs = jsonArray.getJSONObject(i_tx).getJSONArray("outputs");
                            // Parallel lists: index i of outputAddress and outputValue describe
                            // the same output, and an output without addresses is stored as
                            // NO_ADDRESS so the indexes stay aligned.
                            List<String> inputAddress = new ArrayList<>(); List<String> inputValue = new ArrayList<>();
                            List<String> outputAddress = new ArrayList<>(); List<String> outputValue = new ArrayList<>();
                            for (int i = 0; i < inputs.length(); ++i) {
                                // Only the first address of each input is kept; input and output
                                // values and the fee all go through BTC.Math.formatS.
                                inputAddress.add(inputs.getJSONObject(i).getJSONArray("addresses").get(0).toString());
                                inputValue.add(BTC.Math.formatS(inputs.getJSONObject(i).getString("output_value")));
                            }
                            for (int i = 0; i < outputs.length(); ++i) {
                                if (outputs.getJSONObject(i).has("addresses")) {
                                    outputAddress.add(outputs.getJSONObject(i).getJSONArray("addresses").get(0).toString());
                                }
                                else {
                                    outputAddress.add("NO_ADDRESS");
                                }
                                outputValue.add(BTC.Math.formatS(outputs.getJSONObject(i).getString("value")));
                            }
                            // check address
                            if (inputAddress.contains(ltc_address) && ltc_address.equalsIgnoreCase(outputAddress.get(0))) {
                                // set self
                                mObject.put("type", "self");
                                // Self: the wallet is among the inputs and the first output comes
                                // back to it; the amount shown is the fee, so fees of 0.0001 show
                                // 0.0001.
                                mObject.put("from", ltc_address);
                                mObject.put("to", ltc_address);
                                mObject.put("amount", tx_fee);
                            }
                            else {
                                // Received: the wallet is not among the inputs, so the amount is
                                // the sum of the outputs paying it; outputs of 0.5 to the wallet
                                // and 0.2 elsewhere give 0.5, and the first input's address is
                                // shown as sender.
                                if (!inputAddress.contains(ltc_address)) {
                                    // set received
                                    for (int i = 0; i < outputAddress.size(); ++i) {
                                        if (ltc_address.equalsIgnoreCase(outputAddress.get(i))) {
                                            amount = amount.add(new BigDecimal(outputValue.get(i)));
                                        }
                                    }
                                    mObject.put("type", "received");
                                    mObject.put("from", inputAddress.get(0));
                                    mObject.put("to", ltc_address);
                                    mObject.put("amount", amount);
                                }
                                else {
                                    // set sent
                                    String to = outputAddress.get(0);
                                    // check output size
                                    if (outputValue.size() >= 2) {
                                        // Sent with two or more outputs: every output not paying
                                        // the wallet is summed and the fee added, so 1.0 to
                                        // another address, 0.3 back to the wallet and a fee of
                                        // 0.001 give 1.001; the recipient shown is the first
                                        // output.
                                        for (int i = 0; i < outputAddress.size(); ++i) {
                                            if (!ltc_address.equalsIgnoreCase(outputAddress.get(i))) {
                                                amount = amount.add(new BigDecimal(outputValue.get(i)));
                                            }
                                        }
                                        amount = amount.add(new BigDecimal(tx_fee));
                                    }
                                    else if (outputValue.size() == 1) {
                                        // A single output is sent in full, so its value plus the
                                        // fee is the amount; 0.8 with fee 0.001 gives 0.801.
                                        amount = new BigDecimal(outputValue.get(0)).add(new BigDecimal(tx_fee));
                                    }
                                    mObject.put("type", "sent");
                                    mObject.put("from", ltc_address);
                                    mObject.put("to", to);
                                    mObject.put("amount", amount.toPlainString());
                                }
                            }
                            mObject.put("hash", hash);
                            mObject.put("token", "");
                            mObject.put("contract", "");
                            // The received field is formatted through Dates.xrp.
                            mObject.put("date", Dates.xrp(timestamp));
                            // add array
                            mArray.put(mObject);
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();;
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                }
                                else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            }
                            catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if ((argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty()) || (argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO"))) {
                // NEO and GAS share one request; the GAS entry is matched by symbol GAS with token
                // NEO. Neo.transactions only has to return non-null, after which the list is read
                // back from the preference for the symbol shown.
                if (!WalletCoin.updatedNEO) {
                    WalletCoin.startNEO();
                    try {
                        // Waits one more second before requesting, on top of the 500 ms pause at
                        // the start of the task.
                        sleep(1000);
                        String addressNEO = Objects.addressNEO(MainActivityJ.activity);
                        if (addressNEO == null) throw new Exception("* neo address null *");
                        // make neo api request
                        if (Neo.transactions(addressNEO) == null) throw new Exception("* Neo transactions 0 *");
                        // read the stored transactions
                        if (argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty()) {
                            // A missing preference makes the JSONArray constructor throw, which
                            // lands in the catch that stops the refresh indicator.
                            jsonTransactions = new JSONArray(Prefs.get(MainActivityJ.activity, "array_tx_NEO"));
                        } else {
                            jsonTransactions = new JSONArray(Prefs.get(MainActivityJ.activity, "array_tx_GAS"));
                        }
                        // refresh the ui
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                }
                                else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                            }
                            catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                // XRP records carry Account as sender and Destination as receiver; the list is
                // passed through JSON.reverse and amounts through XRP.Math.formatS.
                if (!WalletCoin.updatedXRP) {
                    WalletCoin.startXRP();
                    try {
                        String address = Objects.addressXRP(MainActivityJ.activity);
                        if (address == null) throw new Exception();
                        String response = XRP.transactions(address);
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                        jsonArray = JSON.reverse(jsonArray);
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String from = jsonArray.getJSONObject(i).getJSONObject("tx").getString("Account");
                            String to = jsonArray.getJSONObject(i).getJSONObject("tx").getString("Destination");
                            String amount = XRP.Math.formatS(jsonArray.getJSONObject(i).getJSONObject("tx").getString("Amount"));
                            String hash = jsonArray.getJSONObject(i).getString("hash");
                            // Direction is decided after the fields are set: from equal to to is
                            // self, from equal to this wallet's XRP address is sent, anything else
                            // is received.
                            String date = Dates.xrp(jsonArray.getJSONObject(i).getString("date"));
                            // set data
                            mObject.put("from", from);
                            mObject.put("to", to);
                            mObject.put("amount", amount);
                            mObject.put("hash", hash);
                            mObject.put("token", "");
                            mObject.put("contract", "");
                            mObject.put("date", date);
                            // check from
                            if (from.equalsIgnoreCase(to)) mObject.put("type", "self");
                            else if (from.equalsIgnoreCase(Objects.addressXRP(MainActivityJ.activity))) mObject.put("type", "sent");
                            else mObject.put("type", "received");
                            mArray.put(mObject);
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                } else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            } catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                // Stellar operations come from _embedded.records. Only create_account and payment
                // records get from, to, amount and type; records of any other type keep just hash,
                // token, contract and date.
                if (!WalletCoin.updatedXLM) {
                    WalletCoin.startXLM();
                    try {
                        String address = Objects.addressXLM(MainActivityJ.activity);
                        if (address == null) throw new Exception();
                        String response = Stellar.API.transactions(address);
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonEmbedded = jsonObject.getJSONObject("_embedded");
                        JSONArray jsonArray = jsonEmbedded.getJSONArray("records");
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String date = Dates.xlm(jsonArray.getJSONObject(i).getString("created_at"));
                            String hash = jsonArray.getJSONObject(i).getString("transaction_hash");
                            String type = jsonArray.getJSONObject(i).getString("type");
                            mObject.put("hash", hash);
                            mObject.put("token", "");
                            mObject.put("contract", "");
                            mObject.put("date", date);
                            // Account creation: funder is recorded as sender and source_account as
                            // receiver with the starting balance as amount; it is self when both
                            // are this wallet, received when the funder is not this wallet, and
                            // sent otherwise.
                            if (type.equalsIgnoreCase("create_account")) {
                                String funder = jsonArray.getJSONObject(i).getString("funder");
                                String source_account = jsonArray.getJSONObject(i).getString("source_account");
                                mObject.put("from", funder);
                                mObject.put("to", source_account);
                                mObject.put("amount", jsonArray.getJSONObject(i).getString("starting_balance"));
                                // check address
                                if (address.equalsIgnoreCase(funder) && address.equalsIgnoreCase(source_account)) {
                                    mObject.put("type", "self");
                                }
                                else if (!address.equalsIgnoreCase(funder)) {
                                    mObject.put("type", "received");
                                }
                                else {
                                    mObject.put("type", "sent");
                                }
                            }
                            else if (type.equalsIgnoreCase("payment")) {
                                // Payments store the amount string unchanged: self when both ends
                                // are this wallet, sent when from is this wallet, otherwise
                                // received.
                                String from = jsonArray.getJSONObject(i).getString("from");
                                String to = jsonArray.getJSONObject(i).getString("to");
                                mObject.put("from", from);
                                mObject.put("to", to);
                                mObject.put("amount", jsonArray.getJSONObject(i).getString("amount"));
                                // check address
                                if (address.equalsIgnoreCase(from) && address.equalsIgnoreCase(to)) {
                                    mObject.put("type", "self");
                                }
                                else if (from.equalsIgnoreCase(Objects.addressXLM(MainActivityJ.activity))) {
                                    mObject.put("type", "sent");
                                }
                                else {
                                    mObject.put("type", "received");
                                }
                            }
                            mArray.put(mObject);
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                } else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            } catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                // DGB uses the same input and output rules as LTC but reads vin, vout and the
                // scriptPubKey addresses, and keeps values and fees as the API returns them
                // instead of formatting them.
                if (!WalletCoin.updatedDGB) {
                    WalletCoin.startDGB();
                    try {
                        String addressDGB = Objects.addressDGB(MainActivityJ.activity);
                        if (addressDGB == null) throw new Exception();
                        // The DGB request is given the activity rather than the address;
                        // addressDGB is only checked for null and used for the comparisons.
                        String response = DGB.API.transactions(getActivity());
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("txs");
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            BigDecimal amount = new BigDecimal("0");
                            // blocktime is formatted through Dates.btc.
                            String date = Dates.btc(jsonArray.getJSONObject(i).getString("blocktime"));
                            String hash = jsonArray.getJSONObject(i).getString("txid");
                            String tx_fee = jsonArray.getJSONObject(i).getString("fees");
                            JSONArray inputs = jsonArray.getJSONObject(i).getJSONArray("vin");
                            JSONArray outputs = jsonArray.getJSONObject(i).getJSONArray("vout");
                            List<String> inputAddress = new ArrayList<>(); List<String> inputValue = new ArrayList<>();
                            List<String> outputAddress = new ArrayList<>(); List<String> outputValue = new ArrayList<>();
                            for (int i_in = 0; i_in < inputs.length(); ++i_in) {
                                String addressInputs = inputs.getJSONObject(i_in).getString("addr");
                                String valueInputs = inputs.getJSONObject(i_in).getString("value");
                                inputAddress.add(addressInputs);
                                inputValue.add(valueInputs);
                            }
                            for (int i_out = 0; i_out < outputs.length(); ++i_out) {
                                if (outputs.getJSONObject(i_out).getJSONObject("scriptPubKey").has("addresses")) {
                                    outputAddress.add(outputs.getJSONObject(i_out).getJSONObject("scriptPubKey").getJSONArray("addresses").get(0).toString());
                                }
                                else {
                                    outputAddress.add("NO_ADDRESS");
                                }
                                outputValue.add(outputs.getJSONObject(i_out).getString("value"));
                            }
                            // check address
                            if (inputAddress.contains(addressDGB) && addressDGB.equalsIgnoreCase(outputAddress.get(0))) {
                                // set self
                                mObject.put("type", "self");
                                // Self: the fee is the amount, as for LTC.
                                mObject.put("from", addressDGB);
                                mObject.put("to", addressDGB);
                                mObject.put("amount", tx_fee);
                            }
                            else {
                                // Received sums every output paying addressDGB, e.g. 5 and 3 to
                                // the wallet give 8.
                                if (!inputAddress.contains(addressDGB)) {
                                    // set received
                                    for (int i_out = 0; i_out < outputAddress.size(); ++i_out) {
                                        if (addressDGB.equalsIgnoreCase(outputAddress.get(i_out))) {
                                            amount = amount.add(new BigDecimal(outputValue.get(i_out)));
                                        }
                                    }
                                    mObject.put("type", "received");
                                    mObject.put("from", inputAddress.get(0));
                                    mObject.put("to", addressDGB);
                                    mObject.put("amount", amount);
                                }
                                else {
                                    // set sent
                                    String to = outputAddress.get(0);
                                    // check output size
                                    if (outputValue.size() >= 2) {
                                        // Sent sums the outputs not paying the wallet and adds the
                                        // fee: 10 to another address, 2 back as change and a fee
                                        // of 0.1 give 10.1.
                                        for (int i_out = 0; i_out < outputAddress.size(); ++i_out) {
                                            if (!addressDGB.equalsIgnoreCase(outputAddress.get(i_out))) {
                                                amount = amount.add(new BigDecimal(outputValue.get(i_out)));
                                            }
                                        }
                                        amount = amount.add(new BigDecimal(tx_fee));
                                    }
                                    else if (outputValue.size() == 1) {
                                        amount = new BigDecimal(outputValue.get(0)).add(new BigDecimal(tx_fee));
                                    }
                                    mObject.put("type", "sent");
                                    mObject.put("from", addressDGB);
                                    mObject.put("to", to);
                                    mObject.put("amount", amount.toPlainString());
                                }
                            }
                            mObject.put("hash", hash);
                            mObject.put("token", "");
                            mObject.put("contract", "");
                            mObject.put("date", date);
                            // add array
                            mArray.put(mObject);
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();;
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                }
                                else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            }
                            catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) {
                // GO reuses the ETH address and the same self, received and sent rules as ETH;
                // values pass through Ethereum.Wei.formatS and created_at through Dates.go.
                if (!WalletCoin.updatedGO) {
                    WalletCoin.startGO();
                    try {
                        String address = Objects.addressETH(MainActivityJ.activity);
                        if (address == null) throw new Exception();
                        String response = GO.API.transactions(address);
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String timestamp = jsonArray.getJSONObject(i).getString("created_at");
                            String hash = jsonArray.getJSONObject(i).getString("tx_hash");
                            String from = jsonArray.getJSONObject(i).getString("from");
                            String to = jsonArray.getJSONObject(i).getString("to");
                            String amount = Ethereum.Wei.formatS(jsonArray.getJSONObject(i).getString("value"));
                            // check address
                            if (from.equalsIgnoreCase(to)) {
                                // set type
                                mObject.put("type", "self");
                                mObject.put("from", address);
                                mObject.put("to", address);
                            }
                            else if (to.equalsIgnoreCase(Objects.addressETH(MainActivityJ.activity))) {
                                // set type
                                mObject.put("type", "received");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            else {
                                // set type
                                mObject.put("type", "sent");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            mObject.put("amount", amount);
                            mObject.put("hash", hash);
                            mObject.put("token", "");
                            mObject.put("contract", "");
                            mObject.put("date", Dates.go(timestamp));
                            // add array
                            mArray.put(mObject);
                        }
                        final JSONObject jsonObjectUser = new JSONObject();
                        jsonObjectUser.put("symbol", argSymbol);
                        jsonObjectUser.put("tx", mArray);
                        final JSONArray jsonArrayUser = new JSONArray();
                        jsonArrayUser.put(jsonObjectUser);
                        Prefs.set(MainActivityJ.activity, "array_tx_" + argSymbol, jsonArrayUser.toString());
                        jsonTransactions = jsonArrayUser;
                        getActivity().runOnUiThread(() -> {
                            try {
                                adapter.notifyDataSetChanged();
                                if (jsonTransactions.getJSONObject(0).getJSONArray("tx").length() > 0) {
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    vComingSoon.setVisibility(View.GONE);
                                } else {
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    vComingSoon.setVisibility(View.VISIBLE);
                                }
                                animateIcon();
                            } catch (Exception e) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argToken.equalsIgnoreCase("BEP20")) {
                // BEP20 fetches the token transfer list for the ETH address, stores the records of
                // every contract raw and re-runs setupHistory, which filters by argContract and
                // scales by 10^decimals; jsonTransactions is not set directly in this branch.
                if (!WalletCoin.updatedBEP20) {
                    WalletCoin.startBEP20();
                    try {
                        String addressETH = Objects.addressETH(MainActivityJ.activity);
                        if (addressETH == null) throw new Exception();
                        String response = Https.get("https://api.bscscan.com/api?module=account&action=tokentx&address=" + addressETH + "&sort=asc" +
                                "&apikey=YOUR_BSCSCAN_API_KEY");
                        if (response == null) throw new Exception();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        jsonArray = JSON.reverse(jsonArray);
                        if (jsonArray.length() == 0) throw new Exception();
                        JSONArray mArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject mObject = new JSONObject();
                            String timestamp = jsonArray.getJSONObject(i).getString("timeStamp");
                            String hash = jsonArray.getJSONObject(i).getString("hash");
                            String from = jsonArray.getJSONObject(i).getString("from");
                            String to = jsonArray.getJSONObject(i).getString("to");
                            String value = jsonArray.getJSONObject(i).getString("value");
                            if (from.equalsIgnoreCase(to)) {
                                mObject.put("type", "self");
                                mObject.put("from", addressETH);
                                mObject.put("to", addressETH);
                            }
                            else if (to.equalsIgnoreCase(Objects.addressETH(MainActivityJ.activity))) {
                                mObject.put("type", "received");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            else {
                                mObject.put("type", "sent");
                                mObject.put("from", from);
                                mObject.put("to", to);
                            }
                            // The value is kept raw; the decimal scaling is done in setupHistory.
                            mObject.put("amount", value);
                            mObject.put("hash", hash);
                            mObject.put("token", "BEP20");
                            // contractAddress becomes the contract field that setupHistory
                            // compares with argContract.
                            mObject.put("contract", (jsonArray.getJSONObject(i).getString("contractAddress")));
                            mObject.put("date", Dates.btc(timestamp));
                            mArray.put(mObject);
                        }
                        // Saved only as a plain array, not wrapped with a symbol, since
                        // setupHistory filters it by contract for each token.
                        Prefs.set(MainActivityJ.activity, "array_tx_bep20", mArray.toString());
                        getActivity().runOnUiThread(() -> {
                            try {
                                setupHistory();
                            }
                            catch (Exception e) { }
                        });
                    }
                    catch (Exception e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
            else if (argToken.equalsIgnoreCase("SLP")) {
            }
            // Reached after every branch that did not return; stops the pull-to-refresh spinner
            // unless the fragment has lost its activity.
            if (getActivity() == null) return;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // refresher

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // BTC and BCH reload a page through their loaders, guarded by isTransactions and the
        // WalletCoin refreshed flags rather than the updated ones; every other coin re-runs
        // setupTransactions, which replaces future. The spinner is stopped at once, not when the
        // data arrives.
        try {
            if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                executorService.submit(() -> {
                    try {
                        boolean isPage = false;
                        if (!BTC.isTransactions && !WalletCoin.refreshedBTC) {
                            WalletCoin.refreshBTC();
                            BTC.isTransactions = true;
                            // Same wrap-around as setupTransactions: on the last page the reload
                            // asks for page 0, otherwise for the current page.
                            if ((page + 1) == pagesTotal) isPage = true;
                            BTC.Utils.transactions(MainActivityJ.activity, database, isPage ? 0 : page);

                            throw new Exception();
                        }
                    }
                    catch (Exception e) {
                        Log.e("::_WalletCoin", "btc onRefresh exception " + e.getMessage());
                    }
                });
            }
            else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                executorService.submit(() -> {
                    try {
                        boolean isPage = false;
                        if (!BCH.isTransactions && !WalletCoin.refreshedBCH) {
                            WalletCoin.refreshBCH();
                            BCH.isTransactions = true;
                            if ((page + 1) == pagesTotal) isPage = true;
                            BCH.Utils.transactions(MainActivityJ.activity, database, isPage ? 0 : page);

                            throw new Exception();
                        }
                    }
                    catch (Exception e) {
                        Log.e("::_WalletCoin", "bch onRefresh exception " + e.getMessage());
                    }
                });
            }
            else {
                setupTransactions();
            }
            // stop the refresh indicator right away
            throw new Exception();
        }
        catch (Exception e) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    // dialog

    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        // Acts only on the positive button. Native coins, with an empty argToken, are looked up by
        // symbol to get the row id for updateCoinRemoval; tokens are marked by symbol and contract
        // through updateErcRemoval with "1". The wallet list is then told to refresh through
        // tokenAdded and the screen goes back; any failure is swallowed and leaves the screen
        // open.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    if (argToken.isEmpty()) {
                        JSONObject walletCoin = database.walletCoin(argSymbol, "");
                        database.updateCoinRemoval(walletCoin.getString("id"), argSymbol);
                    }
                    else {
                        database.getWallet(argSymbol, argContract);
                        String contributeRemoval = "1";
                        database.updateErcRemoval(argSymbol, argContract, contributeRemoval);
                    }
                    getActivity().runOnUiThread(() -> {
                        // refresh wallet fragment
                        Fragment walletFragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                        // The wallet fragment is found by tag and may be absent, in which case
                        // only the back navigation happens.
                        if (walletFragment != null)
                            getActivity().runOnUiThread(() -> ((WalletFragmentJ) (walletFragment)).listener.tokenAdded());
                        // return to wallet fragment
                        getActivity().onBackPressed();
                    });
                }
                catch (Exception e) { }
                break;
            // Negative needs no work; the dialog closes itself when either button is pressed.
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    };

    // button listeners

    View.OnClickListener onClickListener = view -> {
        // One listener serves every clickable view and dispatches on the view id; most branches
        // first call stopExtraClick so a quick double tap does not open a screen twice.
        Bundle bundle;
        switch (view.getId()) {
            // Send receives the coin's identity, price, balance and decimals and is added on top
            // of this fragment under the tag WalletSendFragment.
            case R.id.bSend:
                stopExtraClick(bSend, 750);
                bundle = new Bundle();
                bundle.putString("argName", argName);
                bundle.putString("argSymbol", argSymbol);
                bundle.putString("argPrice", argPrice);
                bundle.putString("argCrypto", argCrypto);
                bundle.putString("argToken", argToken);
                bundle.putString("argContract", argContract);
                bundle.putString("argHex", argHex);
                bundle.putString("argDecimals", argDecimals);
                Fragment fSend = new WalletSendFragment();
                fSend.setArguments(bundle);
                fragmentAdd(fSend, "WalletSendFragment");
                break;
            case R.id.bReceive:
                stopExtraClick(bReceive, 750);
                bundle = new Bundle();
                // ids is passed straight on from the bundle this fragment was opened with.
                bundle.putString("ids", getArguments().getString("ids"));
                bundle.putString("argName", argName);
                bundle.putString("argSymbol", argSymbol);
                bundle.putString("argToken", argToken);
                bundle.putString("argContract", argContract);
                bundle.putString("argDecimals", argDecimals);
                Fragment fReceive = new WalletReceiveFragment();
                fReceive.setArguments(bundle);
                fragmentAdd(fReceive, "WalletReceiveFragment");
                break;
            case R.id.bBuy:
                // bBuy changes meaning per coin, in this order: gas claim, SLP faucet, hex claim
                // alert, allowance and swap for one contract, or the buy selection screen for
                // everything else; the tests mirror the header branches in setupLayout.
                stopExtraClick(bBuy, 750);
                // Gas claim: the label and gas icon give way to a spinner while the request runs
                // in the background.
                if (argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO")) {
                    bBuy.setText(""); iGas.setVisibility(View.GONE); progressBuy.setVisibility(View.VISIBLE);
                    executorService.submit(() -> {
                        try {
                            sleep(500);
                            // The request body carries the key returned by Objects.privateKeyNEO
                            // under privateKey.
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("privateKey", Objects.privateKeyNEO(getActivity()));
                            final String response = Https.post("https://wallet.api.example/transaction/NEO/collectGas", jsonObject);
                            // No response or an error field shows an alert and throws, so the
                            // catch brings back the gas icon and hides the spinner.
                            if (response == null) {
                                alert("Alert", "Server Error. Please try again.");
                                throw new Exception();
                            }
                            final JSONObject jsonObjectResponse = new JSONObject(response);
                            if (jsonObjectResponse.has("error")) {
                                alert("Alert", jsonObjectResponse.getString("error"));
                                throw new Exception();
                            }
                            else {
                                isGasClaim = true;
                                // Only result true counts as claimed: the stored unclaimed amount
                                // is cleared, the wallet list and totals are refreshed, and
                                // WalletCoinClaimFragment is added with the txid as tx.
                                if (jsonObjectResponse.has("result") && jsonObjectResponse.getBoolean("result")) {
                                    String hash = jsonObjectResponse.getString("txid");
                                    Prefs.set(getActivity(), "neo_gas_unclaimed", null);
                                    // refresh the wallet fragment
                                    getActivity().runOnUiThread(() -> {
                                        try {
                                            Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                            if (fragment != null) {
                                                ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                                                ((WalletFragmentJ) fragment).listener.onTotalAmount();
                                            }
                                        }
                                        catch (Exception e) { }
                                    });
                                    // go to claim screen
                                    Bundle fragmentBundle = new Bundle();
                                    fragmentBundle.putString("tx", hash);
                                    Fragment fragment = new WalletCoinClaimFragment();
                                    fragment.setArguments(fragmentBundle);
                                    // Added over viewContainer under the tag
                                    // WalletCoinClaimFragment with zero animations, from the
                                    // background thread.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(0, 0, 0, 0)
                                            .add(R.id.viewContainer, fragment, "WalletCoinClaimFragment")
                                            .commit();
                                    isGasClaim = false;
                                    // hide the gas claim views
                                    getActivity().runOnUiThread(() -> {
                                        // With the stored amount cleared, these hidden views also
                                        // match what setupLayout shows when neo_gas_unclaimed is
                                        // null.
                                        vHide1.setVisibility(View.INVISIBLE);
                                        vGasClaim.setVisibility(View.GONE);
                                    });
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e("::_WalletCoin", "bBuy gas exception");
                            getActivity().runOnUiThread(() -> {
                                iGas.setVisibility(View.VISIBLE); progressBuy.setVisibility(View.GONE);
                            });
                        }
                    });
                }
                else if (argSymbol.equalsIgnoreCase("SLP") && argName.equalsIgnoreCase("OFFICIAL SLP TOKEN")) {
                    // Copies the stored SLP address to the clipboard under the label qr, tells the
                    // user to paste it, and opens the faucet site in a browser.
                    alert("Address Copied", "Please paste your SLP add in the text field to receive free SLP faucet tokens when redirected to the website.");
                    Clipboard.copy(getActivity(), "qr", Prefs.get(getActivity(), "publicAddressSLP"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://simpleledger.network"));
                    startActivity(intent);
                }
                else if (argContract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39") && argToken.equalsIgnoreCase("ERC20")) {
                    // Shows the in-screen alert. A non-empty claim array gives the already-claimed
                    // text and DONE; otherwise the wording comes from the config banners.
                    try {
                        JSONArray jsonArray = new JSONObject(Prefs.get(MainActivityJ.activity, "object_monarch_mobile")).getJSONObject("hex").getJSONArray("array");
                        if (jsonArray.length() > 0) {
                            alertTitle.setText("HEX CLAIMED");
                            alertMessage.setText("You have already requested your free HEX. Funds will be distributed within 30 days and will be reflected in your Aurora Wallet balance.");
                            textNegative.setText("CANCEL");
                            textPositive.setText("DONE");
                        }
                        else {
                            final String string = Prefs.get(MainActivityJ.activity, "object_monarch_mobile");
                            // Takes the visible banner with class wallets and identity banner; if
                            // several match, the last one wins because each overwrites the texts.
                            JSONArray jsonArrayBanners = new JSONObject(string).getJSONObject("banners").getJSONArray("array");
                            for (int i = 0; i < jsonArrayBanners.length(); ++i) {
                                String icon_class = jsonArrayBanners.getJSONObject(i).getString("class");
                                String icon_identity = jsonArrayBanners.getJSONObject(i).getString("identity");
                                boolean icon_visible = jsonArrayBanners.getJSONObject(i).getBoolean("visible");
                                if (icon_class.equalsIgnoreCase("wallets") && icon_visible && icon_identity.equalsIgnoreCase("banner")) {
                                    alertTitle.setText(jsonArrayBanners.getJSONObject(i).getJSONObject("alert").getString("title"));
                                    alertMessage.setText(jsonArrayBanners.getJSONObject(i).getJSONObject("alert").getString("message"));
                                    textNegative.setText(jsonArrayBanners.getJSONObject(i).getJSONObject("alert").getString("buttonNegative"));
                                    textPositive.setText(jsonArrayBanners.getJSONObject(i).getJSONObject("alert").getString("buttonPositive"));
                                }
                            }
                        }
                        // The backdrop starts transparent and the card is lowered to
                        // screenHeight() / 3.5 (2000 / 3.5 ≈ 571) before both fade and slide into
                        // place.
                        vAlert.setAlpha(0.000F);
                        vAlert.setVisibility(View.VISIBLE);
                        vAlertScroll.setY(screenHeight() / 3.5F); vAlertScroll.setAlpha(0.000F);
                        Anim.translationYWithFade(vAlert, 1.0F, 0.0F, 300);
                        Anim.translationYWithFade(vAlertScroll, 1.0F, 0.0F, 400, 100);
                    }
                    catch (Exception e) {
                        Log.e("::_WalletCoin", "bBuy exception " + e.getMessage());
                    }
                }
                else if (argContract.equalsIgnoreCase("0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb")) {
                    // For this contract bBuy runs a two-step flow: the token allowance toward a
                    // fixed spender address decides between asking for approval (allowance "0")
                    // and running the swap. A null allowance ends the task without any message.
                    executorService.submit(() -> {
                        String address = Prefs.get(getActivity(), "publicAddressETH");
                        String address_private = Prefs.get(getActivity(), "privateKeyETH");
                        String address_contract = argContract;
                        String allowance = Erc20.callAllowance(address, "0xec13c00436cd912124404888c775ed33f2392fbb", address_contract);
                        if (allowance == null) return;
                        // Fee estimate for 200000 gas: gas_low × 200000 / 1000000000; with gas_low
                        // 20 that is 20 × 0.0002 = 0.004 ETH, shown in both dialogs.
                        double calculation = new BigDecimal(Ethereum.gas_low).multiply(new BigDecimal("200000").divide(new BigDecimal("1000000000"))).doubleValue();
                        double dFee = Math.abs(calculation);
                        // The dialogs are built on the UI thread because this check runs on the
                        // executor.
                        if (allowance.equalsIgnoreCase("0")) {
                            // approve
                            getActivity().runOnUiThread(() -> {
                                AlertDialog.Builder builder = alertBuilder();
                                builder.setCancelable(false);
                                builder.setTitle("Approve Contract");
                                builder.setMessage("By approving this action, you grant permission for the smart contract to spend "+
                                        argSymbol + " on your behalf. \n\n"+
                                        "The transaction fee for this approval will cost approximately \n\n" +
                                        "Fee: " + dFee + " ETH\n\n" +
                                        "Please be patient. ETH transactions can take 1-5 mintues to be confirmed.\n\n" +
                                        "Do you agree?");
                                builder.setPositiveButton("YES", (dialog, which) -> {
                                    // The current label is kept so it can be put back if the
                                    // approval fails.
                                    final CharSequence buyText = bBuy.getText();
                                    bBuy.setText("");
                                    progressBuy.setVisibility(View.VISIBLE);
                                    // The approval task replaces future, so onDestroy cancels it
                                    // and the poll below can stop.
                                    future = executorService.submit(() -> {
                                        sleep(500);
                                        String tx = Erc20.approve(address_private, address, "0xec13c00436cd912124404888c775ed33f2392fbb", address_contract);
                                        if (tx == null) {
                                            getActivity().runOnUiThread(() -> {
                                                alert("Approve Failed", "Please try again");
                                                bBuy.setText(buyText);
                                                progressBuy.setVisibility(View.GONE);
                                            });
                                        }
                                        else {
                                            // wait until the allowance is set
                                            while (true) {
                                                // Polls once a second until the allowance reads
                                                // non-zero; while it is null or "0" the loop ends
                                                // only when future has been cancelled.
                                                sleep(1000);
                                                String currentAllowance = Erc20.callAllowance(address, "0xec13c00436cd912124404888c775ed33f2392fbb", address_contract);
                                                if (currentAllowance == null || currentAllowance.equalsIgnoreCase("0")) {
                                                    if (future.isCancelled()) {
                                                        break;
                                                    }
                                                    else continue;
                                                }
                                                break;
                                            }
                                            // After a cancel the fragment may have no activity, so
                                            // the button is restyled only while one is attached.
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(() -> {
                                                // Once allowed, the same button becomes the swap
                                                // entry with a green background, white text and the
                                                // label SWAP for MT; the next tap reads a non-zero
                                                // allowance and takes the swap path.
                                                bBuy.setText("SWAP for MT");
                                                bBuy.setAllCaps(false);
                                                bBuy.setBackgroundResource(R.drawable.bt_layer_4b9400_r8);
                                                bBuy.setTextColor(Color.parseColor("#ffffff"));
                                                progressBuy.setVisibility(View.GONE);
                                            });
                                        }
                                    });
                                });
                                builder.setNegativeButton("NO", null);
                                AlertDialog alertDialog = builder.show();
                                // The dialog width is set after show() so its window exists: 90%
                                // of the screen, e.g. 972 of 1080.
                                alertDialog.getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                            });
                        }
                        else {
                            // swap
                            getActivity().runOnUiThread(() -> {
                                AlertDialog.Builder builder = alertBuilder();
                                builder.setCancelable(false);
                                builder.setTitle("SWAP for Aurora Tokens");
                                builder.setMessage("By approving this action, you grant permission for the smart contract to swap your Aurora Token Promos for Aurora Tokens. \n\n"+
                                        "The transaction fee for this approval will cost approximately \n\n" +
                                        "Fee: " + dFee + " ETH\n\n" +
                                        "Please be patient. ETH transactions can take 1-5 mintues to be confirmed.\n\n" +
                                        "Do you agree?");
                                builder.setPositiveButton("YES", (dialog, which) -> {
                                    getActivity().runOnUiThread(() -> {
                                        bBuy.setText("");
                                        progressBuy.setVisibility(View.VISIBLE);
                                    });
                                    executorService.submit(() -> {
                                        // The swap calls the swap function on the same fixed
                                        // spender address; a null result is reported as failed.
                                        String tx = Erc20.customCall("swap", address_private, address, "0xec13c00436cd912124404888c775ed33f2392fbb");
                                        if (tx == null) {
                                            getActivity().runOnUiThread(() -> alert("Swap Failed", "Please try again"));
                                        }
                                        else {
                                            // A 1.5 s pause before the success alert and the
                                            // SUCCESS label.
                                            sleep(1500);
                                            getActivity().runOnUiThread(() -> {
                                                alert("Success", "Please wait a couple minutes to process your transaction. \n\n" +
                                                        "Refresh your Aurora wallets to see your Aurora Tokens.");
                                                bBuy.setText("SUCCESS");
                                                progressBuy.setVisibility(View.GONE);
                                            });
                                        }
                                    });
                                });
                                builder.setNegativeButton("NO", null);
                                AlertDialog alertDialog = builder.show();
                                alertDialog.getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                            });
                        }
                    });
                }
                else {
                    // Every other coin opens the selection screen with option BUY, an empty
                    // payment method and isBuySell "false".
                    Intent intent = new Intent(MainActivityJ.activity, SendwyreSelection.class);
                    intent.putExtra("argName", argName);
                    intent.putExtra("argSymbol", argSymbol);
                    intent.putExtra("argValue", argValue);
                    intent.putExtra("argPrice", argPrice);
                    intent.putExtra("argCrypto", argCrypto);
                    intent.putExtra("argToken", argToken);
                    intent.putExtra("argContract", argContract);
                    intent.putExtra("argHex", argHex);
                    intent.putExtra("argAvailable", argAvailable);
                    intent.putExtra("argDecimals", argDecimals);
                    intent.putExtra("argOption", "BUY");
                    intent.putExtra("argPayment", "");
                    intent.putExtra("isBuySell", "false");
                    startActivity(intent);
                }
                break;
            case R.id.bSell:
                stopExtraClick(bSell, 750);
                try {
                    // Without a stored user the sell screen opens directly with payment CHECKING.
                    if (Objects.user(MainActivityJ.activity) == null) {
                        Intent intent = new Intent(getActivity(), SendwyreActivity.class);
                        intent.putExtra("argName", argName);
                        intent.putExtra("argSymbol", argSymbol);
                        intent.putExtra("argValue", argValue);
                        intent.putExtra("argPrice", argPrice);
                        intent.putExtra("argCrypto", argCrypto);
                        intent.putExtra("argToken", argToken);
                        intent.putExtra("argContract", argContract);
                        intent.putExtra("argHex", argHex);
                        intent.putExtra("argAvailable", argAvailable);
                        intent.putExtra("argDecimals", argDecimals);
                        intent.putExtra("argOption", "SELL");
                        intent.putExtra("argPayment", "CHECKING");
                        MainActivityJ.activity.startActivity(intent);
                    }
                    else {
                        // With a stored user, selling needs needKyc false and the verification
                        // field APPROVED; otherwise the account web page opens instead of the sell
                        // screen.
                        JSONObject jsonObjectUser = new JSONObject(Prefs.get(MainActivityJ.activity, "object_user"));
                        boolean needKyc = jsonObjectUser.getBoolean("needKyc");
                        String walletKyc = jsonObjectUser.getString("sendwyre");
                        if (needKyc || !walletKyc.equalsIgnoreCase("APPROVED")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://user.wallet.example/"));
                                MainActivityJ.activity.startActivity(intent);
                            }
                            catch (Exception e) {
                                // Shown when no installed app can open the web page.
                                Toast.makeText(MainActivityJ.activity, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Intent intent = new Intent(getActivity(), SendwyreActivity.class);
                            intent.putExtra("argName", argName);
                            intent.putExtra("argSymbol", argSymbol);
                            intent.putExtra("argValue", argValue);
                            intent.putExtra("argPrice", argPrice);
                            intent.putExtra("argCrypto", argCrypto);
                            intent.putExtra("argToken", argToken);
                            intent.putExtra("argContract", argContract);
                            intent.putExtra("argHex", argHex);
                            intent.putExtra("argAvailable", argAvailable);
                            intent.putExtra("argDecimals", argDecimals);
                            intent.putExtra("argOption", "SELL");
                            intent.putExtra("argPayment", "CHECKING");
                            MainActivityJ.activity.startActivity(intent);
                        }
                    }
                }
                catch (Exception e) { }
                break;
            case R.id.tCrypto:
                // Copies the balance as displayed, which Strings.format shaped from argCrypto, and
                // reports the result with a toast.
                if (Clipboard.copy(getActivity(), "qr", tCrypto.getText().toString().trim())) {
                    toast("Copied " + argSymbol + " amount");
                }
                else {
                    toast("Failed to copy");
                }
                break;
            case R.id.vRemove:
                // Asks before removing; both buttons go to dialogClickListener, and only the
                // positive one changes anything.
                AlertDialog.Builder builder = alertBuilder();
                builder.setCancelable(false);
                builder.setTitle("Remove Currency?");
                builder.setMessage("By clicking yes you will remove this currency, continue?");
                builder.setPositiveButton("Yes", dialogClickListener);
                builder.setNegativeButton("No", dialogClickListener);
                AlertDialog alertDialog = builder.show();
                alertDialog.getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.iBanner:
                // The banner opens the swap activity with the same set of coin extras that the
                // send screen gets.
                Intent intent = new Intent(getActivity(), BullRunSwapActivity.class);
                intent.putExtra("argName", argName);
                intent.putExtra("argSymbol", argSymbol);
                intent.putExtra("argPrice", argPrice);
                intent.putExtra("argCrypto", argCrypto);
                intent.putExtra("argToken", argToken);
                intent.putExtra("argContract", argContract);
                intent.putExtra("argHex", argHex);
                intent.putExtra("argDecimals", argDecimals);
                startActivity(intent);
                break;
            case R.id.iBack:
                getActivity().onBackPressed();
                break;
            case R.id.iShare:
                // Share pops the icon up, then 300 ms later shrinks it back; if the write
                // permission is granted, verifyStoragePermissions writes the CSV and the chooser
                // opens, otherwise the prompt appears and onRequestPermissionsResult carries on.
                stopExtraClick(iShare, 500);
                iShare.setScaleX(1.0F); iShare.setScaleY(1.0F);
                iShare.animate().scaleX(1.5F).scaleY(1.5F).setDuration(300).start();
                executorService.submit(() -> {
                    sleep(300);
                    getActivity().runOnUiThread(() -> {
                        iShare.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300).start();
                        // verifyStoragePermissions both checks the grant and writes the file, so
                        // the share intent below only runs with a freshly written CSV.
                        if (verifyStoragePermissions(getActivity())) {
                            try {
                                final Intent intentCsv = new Intent(Intent.ACTION_SEND);
                                intentCsv.setType("application/csv");
                                intentCsv.putExtra(Intent.EXTRA_STREAM, Csv.path(argSymbol));
                                intentCsv.putExtra(Intent.EXTRA_SUBJECT, argSymbol + " Transactions");
                                intentCsv.putExtra(Intent.EXTRA_TEXT, "This is my transactions history.");
                                startActivity(Intent.createChooser(intentCsv, "Share " + argSymbol + " Transaction File"));
                            }
                            catch (ActivityNotFoundException e) {
                                alert("Alert", "No application found to open CSV file.");
                            }
                            catch (Exception e) {
                                Log.e("::_WalletCoin", "iCsv onClick " + e.getMessage());
                            }
                        }
                    });
                });
                break;
        }
    };

    // animations

    private static void animateIcon() {
        // Pops the share icon from scale 0 up to 1.5 and back to 1.0 after 300 ms; nothing happens
        // when it is VISIBLE or INVISIBLE. It uses MainActivityJ.activity because the method is
        // static.
        if (iShare.getVisibility() == View.GONE) {
            iShare.setScaleX(0.0F); iShare.setScaleY(0.0F);
            iShare.setVisibility(View.VISIBLE);
            iShare.animate().scaleX(1.5F).scaleY(1.5F).setDuration(300).start();
            executorService.submit(() -> {
                sleep(300);
                MainActivityJ.activity.runOnUiThread(() -> iShare.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300).start());
            });
        }
    }

    /**
     * Same pop-in for the page label, then sets its text. The text is set outside the
     * runOnUiThread block, so callers need to be on the UI thread, as drawLayout is.
     */
    private static void animatePages() {
        MainActivityJ.activity.runOnUiThread(() -> {
            if (tPages.getVisibility() == View.GONE) {
                tPages.setScaleX(0.0F); tPages.setScaleY(0.0F);
                tPages.setVisibility(View.VISIBLE);
                tPages.animate().scaleX(1.5F).scaleY(1.5F).setDuration(300).start();
                executorService.submit(() -> {
                    sleep(300);
                    MainActivityJ.activity.runOnUiThread(() -> tPages.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300).start());
                });
            }
        });
        tPages.setText("pg " + (page + 1) + "/" + pagesTotal);
    }

    public static void drawLayout(final String symbol) {
        // Static entry point that takes a symbol; without an activity it does nothing. On the UI
        // thread it shows the page label, share icon and list, replaces jsonTransactions with the
        // stored history and reads page and pagesTotal.
        if (MainActivityJ.activity == null) return;
        MainActivityJ.activity.runOnUiThread(() -> {
            try {
                if (Objects.transactions(MainActivityJ.activity, symbol) != null) {
                    if (tPages.getVisibility() == View.GONE) animatePages();
                    if (iShare.getVisibility() == View.GONE) animateIcon();
                    if (listView.getVisibility() == View.GONE) listView.setVisibility(View.VISIBLE);
                    if (vComingSoon.getVisibility() == View.VISIBLE) vComingSoon.setVisibility(View.GONE);
                    // transactions
                    jsonTransactions = Objects.transactions(MainActivityJ.activity, symbol);
                    adapter.notifyDataSetChanged();
                    // Unlike setupLayout this uses getInt without defaults, so stored history
                    // without page keys throws and is only logged after the list has been redrawn;
                    // page 0 and pagesTotal 5 give "pg 1/5".
                    page = Objects.transactions(MainActivityJ.activity, symbol).getJSONObject(0).getInt("page");
                    pagesTotal = Objects.transactions(MainActivityJ.activity, symbol).getJSONObject(0).getInt("pagesTotal");
                    tPages.setText("pg " + (page + 1) + "/" + pagesTotal);
                }
            }
            catch (Exception e) {
                Log.e("::_WalletCoin", "animatePageCount exception " + e.getMessage());
            }
        });
    }

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public boolean verifyStoragePermissions(Activity activity) {
        // Returns true only after the write grant check passes; without it the prompt is shown and
        // false returned. A CSV failure is logged but still returns true, so the share step then
        // runs with whatever file exists.
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
            // set policy
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // The builder has no checks enabled, so this replaces the process VM policy with an
            // empty one before the file is written and shared.
            StrictMode.setVmPolicy(builder.build());
            try {
                // Writes the CSV from the tx array of jsonTransactions for this symbol; an empty
                // jsonTransactions throws here and is logged.
                Csv.create(argSymbol, jsonTransactions.getJSONObject(0).getJSONArray("tx"));
            }
            catch (Exception e) {
                Log.e("::_WalletCoin", "verifyStoragePermissions CSV.create " + e.getMessage());
            }
            return true;
        }
        catch (Exception e) {
            Log.e("::_WalletCoin", "verifyStoragePermissions exception " + e.getMessage());
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled; other codes fall through and nothing happens.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only a first result of GRANTED writes the CSV and opens the chooser; a denial
                // ends quietly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Csv.create(argSymbol, jsonTransactions.getJSONObject(0).getJSONArray("tx"));

                        final Intent intentCsv = new Intent(Intent.ACTION_SEND);
                        intentCsv.setType("application/csv");
                        intentCsv.putExtra(Intent.EXTRA_STREAM, Csv.path(argSymbol));
                        intentCsv.putExtra(Intent.EXTRA_SUBJECT, argSymbol + " Transactions");
                        intentCsv.putExtra(Intent.EXTRA_TEXT, "This is my transactions history.");
                        startActivity(Intent.createChooser(intentCsv, "Share " + argSymbol + " Transaction File"));
                    }
                    catch (ActivityNotFoundException e) {
                        alert("Alert", "No application found to open CSV file.");
                    }
                    catch (Exception e) {
                        Log.e("::_WalletCoin", "iCsv onClick " + e.getMessage());
                    }
                }
                return;
            }
        }
    }

    /**
     * Implements the coin-list listener: onExitToLogin waits 200 ms, goes back one screen and
     * tells the wallet fragment, when it is found by tag, that a login happened so it can refresh.
     */
    public SendwyreCoins.Listener listener = new SendwyreCoins.Listener() {
        @Override
        public void onExitToLogin() {
            // The short delay runs on the shared executor, and the navigation is posted back to
            // the UI thread.
            executorService.submit(() -> {
                sleep(200);
                getActivity().runOnUiThread(() -> {
                    MainActivityJ.activity.onBackPressed();
                    // refresh main wallet
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) ((WalletFragmentJ) fragment).listener.onLogin();
                });
            });
        }
    };

    /**
     * Declares the single onExitToLogin callback as a nested type.
     */
    public interface Listener {
        void onExitToLogin();
    }
}
