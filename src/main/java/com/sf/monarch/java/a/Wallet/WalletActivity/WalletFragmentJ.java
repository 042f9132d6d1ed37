/*
 * Drives the main wallet screen: a list of coin rows read from the local database, a header of
 * action tiles, a total balance label, a notification card that can be dismissed, a promotional
 * banner with a claim dialog, and pull-to-refresh. onCreateView wires it in a fixed order: init
 * creates the adapter and database, the layout and list are bound, then the wallet rows, the SLP
 * wallet and the ERC20 token fetch are set up. Network and database work runs on the static
 * eight-thread executor and returns through runOnUiThread before touching views. The static
 * jsonArrayWallets mirrors the database rows and is what taps index into, so it is re-read after
 * writes the adapter must show. The public listener lets other code push login, refresh, total and
 * banner events into the fragment.
 */
package com.sf.monarch.java.a.Wallet.WalletActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrozo.slpwallet.Network;
import com.alrozo.slpwallet.SLPWallet;
import com.alrozo.slpwallet.presentation.BalanceInfo;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Exchange.P1.ExchangeInfoActivity;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;
import com.sf.monarch.java.a.Jauntin.P1.JuantinPre;
import com.sf.monarch.java.a.Jauntin.P4.JuantinActivity;
import com.sf.monarch.java.a.MonarchPay.P1.MonarchPayActivity;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Wallet.CheckMark.CheckMarkActivity;
import com.sf.monarch.java.a.Wallet.RecoverActivity.RecoverFragmentJ;
import com.sf.monarch.java.a.Wallet.StopActivity.StopFragmentJ;
import com.sf.monarch.java.a.Wallet.WalletAddActivity.WalletAddActivity;
import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.sf.monarch.java.c.MarketFragmentJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Anim;
import com.util.classes.Bitmaps;
import com.util.classes.Image;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.converter.AddressConverter;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletFragmentJ extends FragmentX {

    /**
     * Implementation of walletListener held in a public field. clearArrayList, loggedIn,
     * loggedOut, onNotifyAdapter, setupNotifications and setupImageBanner post their view work to
     * the UI thread themselves, while keysCompleted, erc20Refresh and tokenAdded touch the adapter
     * on whatever thread calls them.
     */
    public walletListener                   listener                        = new walletListener() {
        @Override
        public void clearArrayList() {
            // Both the cache clear and the notify run together on the UI thread, the thread the
            // ListView reads its adapter on.
            getActivity().runOnUiThread(() -> {
                AdapterCache.arrayList.clear();
                adapter.notifyDataSetChanged();
            });
        }

        @Override
        public void loggedIn() {
            // Hides the startup panel, shows the wallet panel, then reloads the rows through
            // setupWallets; any exception is swallowed so the callback cannot crash on a partly
            // built view.
            getActivity().runOnUiThread(() -> {
                try {
                    vStartup.setVisibility(View.GONE);
                    vWallet.setVisibility(View.VISIBLE);
                    setupWallets();
                } catch (Exception ignored) {

                }
            });
        }

        @Override
        public void loggedOut() {
            // Rows are reloaded before the startup panel returns, and the total is reset with
            // "%.2f", which turns 0.0 into "$0.00" without the grouping separator used elsewhere;
            // the null check covers a call that comes before init has created the adapter.
            getActivity().runOnUiThread(() -> {
                try {
                    setupWallets();
                    tTotal.setText("$" + String.format("%.2f", Double.valueOf("0.00")));
                    vStartup.setVisibility(View.VISIBLE);
                    vWallet.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e("", "::_ WALLETFRAGMENT | LOGGEDOUT EXCEPTION " + e.toString());
                }
            });
        }

        @Override
        public void keysCompleted() {
            // Runs on the calling thread; the null check covers a call that arrives before init.
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e("::_WalletFragment", "keysCompleted exception " + e.getMessage());
            }
        }

        @Override
        public void erc20Refresh() {
            // Re-reads the rows so the static list matches what the adapter is told to show.
            jsonArrayWallets = database.getWallets();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void tokenAdded() {
            // Besides re-reading the rows, this empties AdapterCache.arrayList so that cached row
            // data is not reused for the new token list.
            jsonArrayWallets = database.getWallets();
            AdapterCache.arrayList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void refreshWallets() {
            // Empties the row cache and queues runnableMarket, which notifies the adapter and
            // stops the refresh spinner when it finishes.
            AdapterCache.arrayList.clear();
            executorService.submit(runnableMarket);
        }

        @Override
        public void bchSetup() {
            // Builds the SLP wallet only if none exists yet. It reads the words straight from the
            // "mnemonic" pref, where setupSLP goes through Objects.mnemonic instead.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (slpWallet == null) {

                            String mnemonic = "";
                            if (Prefs.get(MainActivityJ.activity, "mnemonic") != null) {
                                JSONObject json = new JSONObject(Prefs.get(MainActivityJ.activity, "mnemonic"));

                                // Keys "word1" to "word12" are joined in order with single spaces;
                                // a missing key throws JSONException, so the wallet is not built
                                // and only a log line is written.
                                mnemonic = json.getString("word1") + " " +
                                        json.getString("word2") + " " +
                                        json.getString("word3") + " " +
                                        json.getString("word4") + " " +
                                        json.getString("word5") + " " +
                                        json.getString("word6") + " " +
                                        json.getString("word7") + " " +
                                        json.getString("word8") + " " +
                                        json.getString("word9") + " " +
                                        json.getString("word10") + " " +
                                        json.getString("word11") + " " +
                                        json.getString("word12");
                            }

                            slpWallet = SLPWallet.Companion.fromMnemonic(getActivity(), Network.MAIN,
                                    mnemonic, true);
                            // Only the SLP address is saved here; unlike setupSLP, the legacy form
                            // is not stored.
                            Prefs.set(getActivity(), "publicAddressSLP", slpWallet.getSlpAddress());

                            // setupSLP now finds slpWallet set, so it goes straight to observerSLP
                            // on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupSLP();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("::_WalletFragment", "bchSetup exception " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onNotifyAdapter() {
            // The wallets are read, the list swapped and the adapter notified on the main thread,
            // in one step: a layout pass never sees the new list unannounced, and a list read
            // before a later write (the SLP balance's) is never swapped in after that write's own.
            getActivity().runOnUiThread(() -> { jsonArrayWallets = database.getWallets(); adapter.notifyDataSetChanged(); });
        }

        @Override
        public void onTotalAmount() {
            // Sums the "price" field of every database row with BigDecimal, so decimal strings add
            // without binary rounding; for example "10.5" and "2.25" give 12.75, shown as
            // "$12.75". A row whose price is not a number throws, and then neither the pref nor
            // the label is updated.
            try {
                BigDecimal walletTotal = new BigDecimal("0");
                JSONArray entries = database.getWallets();
                for (int i = 0; i < entries.length(); i++) {
                    String price = entries.getJSONObject(i).getString("price");
                    walletTotal = walletTotal.add(new BigDecimal(price));
                }
                // toPlainString keeps the sum out of exponent form, so a sum of 1E+3 becomes
                // "1000" before Double.valueOf parses it.
                String total = walletTotal.toPlainString();
                Prefs.set(getActivity(), "total", Strings.currency(total));
                // Only the label update is posted to the UI thread; the summing and the pref write
                // run on the caller's thread. "%,.2f" adds grouping, so 1234.5 reads "$1,234.50"
                // in an English locale.
                getActivity().runOnUiThread(() ->
                        tTotal.setText("$" + String.format("%,.2f", Double.valueOf(total))));
            } catch (Exception e) {
                Log.e("::_WalletFragment", "onTotalAmount exception " + e.getMessage());
            }
        }

        @Override
        public void onLogin() {
            // Waits 200 ms on a worker, then fires a tap on the interest tile, so the same branch
            // logic as a user tap runs, including its 750 repeat-tap guard.
            executorService.submit(() -> {
                sleep(200);
                getActivity().runOnUiThread(() -> vInterest.callOnClick());
            });
        }

        @Override
        public void onTokens() {
            // The token fetch is queued only when an ETH address exists, and it runs on a worker
            // with this fragment's database.
            if (Objects.addressETH(MainActivityJ.activity) != null) {
                executorService.submit(() -> Wallet.tokens(MainActivityJ.activity, database));
            }
        }

        @Override
        public void setupNotifications(JSONObject object) {
            // Expects "title", "message" and "color" keys, with the color read by
            // Color.parseColor, for example "#3366FF". The card is made visible before any
            // parsing, so a bad color leaves it shown with its previous background.
            getActivity().runOnUiThread(() -> {
                try {
                    vNotification.setVisibility(View.VISIBLE);
                    vNotificationPadding.setVisibility(View.VISIBLE);

                    textNotificationTitle.setText(object.getString("title"));
                    textNotificationMessage.setText(object.getString("message"));

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(20);
                    drawable.setColor(Color.parseColor(object.getString("color")));
                    vNotification.setBackground(drawable);
                } catch (Exception e) {
                    Log.e("::_WalletFragment", "setupNotifications exception " + e.getMessage());
                }
            });
        }

        @Override
        public void setupImageBanner(JSONObject object) {
            getActivity().runOnUiThread(() -> {
                try {
                    // The four "gradient" colors are painted from top-left to bottom-right in the
                    // order color1 to color4; a missing or unparsable one throws before the banner
                    // is made visible.
                    int[] colors = {
                            Color.parseColor(object.getJSONObject("gradient").getString("color1")),
                            Color.parseColor(object.getJSONObject("gradient").getString("color2")),
                            Color.parseColor(object.getJSONObject("gradient").getString("color3")),
                            Color.parseColor(object.getJSONObject("gradient").getString("color4"))
                    };

                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                    drawable.setCornerRadius(4);
                    vBannerBackground.setBackground(drawable);

                    vBanner.setVisibility(View.VISIBLE);
                    vBannerPadding.setVisibility(View.VISIBLE);

                    // The image is looked up under "banner_image" and its corners are rounded with
                    // 4 dp converted to pixels; when the lookup returns null the image view keeps
                    // whatever it had.
                    Bitmap image = Image.bitmap(getActivity(), "banner_image");
                    if (image != null) {
                        Bitmap rounded = Bitmaps.getRoundedCornerBitmap(image, (int) dpToPx(4));
                        imageBanner.setImageBitmap(rounded);
                    }

                    textBannerTitle.setText(object.getString("title"));
                    textBannerMessage.setText(object.getString("message"));

                    // Only a banner whose payload has an "alert" object gets a click handler here,
                    // and that object's four strings prime the dialog texts.
                    if (object.has("alert")) {
                        alertTitle.setText(object.getJSONObject("alert").getString("title"));
                        alertMessage.setText(object.getJSONObject("alert").getString("message"));
                        textNegative.setText(object.getJSONObject("alert").getString("buttonNegative"));
                        textPositive.setText(object.getJSONObject("alert").getString("buttonPositive"));

                        vBanner.setOnClickListener(view -> {
                            try {
                                stopExtraClick(vBanner, 500);

                                // The stored mobile payload is read on each tap. A non-empty
                                // "hex"."array" swaps in the already-claimed texts, and the
                                // positive button then reads "DONE", which the positive handler in
                                // setupLayout treats as close rather than posting a claim.
                                JSONObject json = new JSONObject(Prefs.get(MainActivityJ.activity, "object_monarch_mobile"));
                                if (json.getJSONObject("hex").getJSONArray("array").length() > 0) {

                                    alertTitle.setText("HEX CLAIMED");
                                    alertMessage.setText("You have already requested your free HEX. Funds will be distributed within 30 days and will be reflected in your Crestline Wallet balance.");

                                    textNegative.setText("CANCEL");
                                    textPositive.setText("DONE");
                                }

                                // The overlay is made visible at zero alpha and the card is placed
                                // at screenHeight()/3.5 with zero alpha, so both Anim calls start
                                // from a hidden state.
                                vAlert.setAlpha(0.0f);
                                vAlert.setVisibility(View.VISIBLE);

                                vAlertScroll.setY(screenHeight() / 3.5f);
                                vAlertScroll.setAlpha(0.0f);

                                Anim.translationYWithFade(vAlert, 1.0f, 0.0f, 300);
                                Anim.translationYWithFade(vAlertScroll, 1.0f, 0.0f, 400, 100);
                            } catch (Exception ignore) {

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("::_WalletFragment", "setupImageBanner exception " + e.getMessage());
                }
            });
        }
    };

    /**
     * Opened in init, then closed and set to null in onDestroy.
     */
    public  Database                        database;
    /**
     * Static, so one SLP wallet per process is reused by later instances of the fragment; setupSLP
     * and bchSetup build it only while it is null.
     */
    public  static SLPWallet                slpWallet;
    /**
     * Static pool of eight threads shared by every instance and every listener call. Market loads,
     * wallet uploads, SLP setup, token fetches, the claim request and the timed UI delays all
     * queue here.
     */
    public  static ExecutorService executorService                  = Executors.newFixedThreadPool(8);
    public static Future future;
    /**
     * Static copy of the wallet rows. Item taps and the interest and health-care tiles index into
     * it, so it is re-read from the database after updates and reset to empty in onDestroy.
     */
    public static JSONArray jsonArrayWallets                = new JSONArray();
    /**
     * Set by startTask; onResume calls startTask only while this is false.
     */
    public boolean          isLiveData                      = false;

    /**
     * Connectivity helper that is registered in setupInternet and unregistered when the fragment
     * is hidden or destroyed; the swipe refresh checks it before fetching.
     */
    private Internet                        internet;

    private Adapter adapter;
    private SwipeRefreshLayout              swipeRefreshLayout;
    private ListView                        listView;
    private Button                          btNew;
    private View                            vRecover;
    private View                            vPlus;
    private TextView                        tTotal;
    private View                            vStartup;
    private View                            vWallet;
    private View viewBlocker;

    private View                            vBuy;
    private View                            vExchange;
    private View                            vPay;
    private View                            vHealthCare;
    private View                            vInterest;

    private View                            vNotification;
    private ImageView                       imageNotificationExit;
    private TextView                        textNotificationTitle;
    private TextView                        textNotificationMessage;
    private View                            vNotificationPadding;

    private View                            vBanner;
    private View                            vBannerBackground;
    private View                            vBannerPadding;
    private ImageView                       imageBanner;
    private TextView                        textBannerTitle;
    private TextView                        textBannerMessage;

    private View                            vAlert;
    private View                            vAlertScroll;
    private TextView                        alertTitle;
    private TextView                        alertMessage;
    private View                            vAlertNegative;
    private TextView                        textNegative;
    private View                            vAlertPositive;
    private TextView                        textPositive;
    private ProgressBar progressBar;

    /**
     * When run, it blocks its worker thread for 60000 ms, then queues a market load and sets
     * isLiveData.
     */
    Runnable                                runnableRefresh                 = () -> {
        try {
            Thread.sleep(60000);
            loadMarket();
            startTask();
        } catch (Exception e) {
            Log.e("::_Wallet", "runnableRefresh exception " + e.toString());
        }
    };

    Runnable                                runnableMarket                  = () -> {
        try {
            // A null response jumps to the catch, which only stops the spinner, so nothing is
            // written.
            String market = API.get(API.market);
            if (market == null) { throw new Exception(); }

            // Expects a top-level "market" array, which is handed to insertCMC as a whole.
            JSONArray array = new JSONObject(market).getJSONArray("market");
            database.insertCMC(array);

            // The market tab is told to refresh only if a fragment is found under the
            // "MarketFragment" tag.
            Fragment frag = ((MainActivityJ) MainActivityJ.activity).fragmentTag("MarketFragment");
            if (frag != null) { ((MarketFragmentJ) frag).listener.onNotifyAdapter(); }

            // Once the new market data is stored, the row cache is cleared and the adapter
            // notified on the UI thread.
            getActivity().runOnUiThread(() -> {
                AdapterCache.arrayList.clear();
                adapter.notifyDataSetChanged();
            });
            // Always falls through to the catch so the refresh indicator is stopped
            throw new Exception();
        } catch (Exception e) {
            getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
        }
    };

    /**
     * One handler serves every tile and button and dispatches on the view id; each branch first
     * calls stopExtraClick on its own view, with values from 500 to 1500.
     */
    View.OnClickListener                    onClickListener                 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btNew:
                    stopExtraClick(btNew, 750);
                    StopFragmentJ stopFragmentJ = new StopFragmentJ();
                    fragmentAdd(stopFragmentJ, "StopFragment");
                    break;
                case R.id.imageNotificationExit:
                    stopExtraClick(imageNotificationExit, 500);
                    // Works as a toggle: the pref flips and the card's visibility follows, so a
                    // second tap on the exit icon brings the card back.
                    if (!Prefs.getBool(MainActivityJ.activity, "object_banner_notification_removed")) {
                        Prefs.set(getActivity(), "object_banner_notification_removed", true);
                        vNotification.setVisibility(View.GONE);
                    } else {
                        Prefs.set(getActivity(), "object_banner_notification_removed", false);
                        vNotification.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.vRecover:
                    stopExtraClick(vRecover, 750);
                    RecoverFragmentJ recoverFragmentJ = new RecoverFragmentJ();
                    fragmentAdd(recoverFragmentJ, "RecoverFragment");
                    break;
                case R.id.vPlus:
                    stopExtraClick(vPlus, 750);
                    startActivity(new Intent(getActivity(), WalletAddActivity.class));
                    break;
                case R.id.vBuy:
                    stopExtraClick(vBuy, 750);
                    Intent intent = new Intent(MainActivityJ.activity, SendwyreCoins.class);
                    startActivity(intent);
                    break;
                case R.id.vExchange:
                    stopExtraClick(vExchange, 750);
                    // Opens the info screen while the "object_exchange_info_DNS" pref is missing
                    // or equal to "false" in any letter case, and the exchange screen for any
                    // other value.
                    if (Prefs.get(getActivity(), "object_exchange_info_DNS") == null) {
                        startActivity(new Intent(getActivity(), ExchangeInfoActivity.class));
                    } else if (Prefs.get(getActivity(), "object_exchange_info_DNS").equalsIgnoreCase("false")) {
                        startActivity(new Intent(getActivity(), ExchangeInfoActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), ExchangeActivity.class));
                    }
                    break;
                case R.id.vPay:
                    try {
                        stopExtraClick(vPay, 750);
                        startActivity(new Intent(getActivity(), MonarchPayActivity.class));
                    } catch (Exception e) {
                        Log.e("::_Wallet", "vPay exception " + e.toString());
                    }
                    break;
                case R.id.vHealthCare:
                    try {
                        stopExtraClick(vHealthCare, 1500);
                        // Without an "object_user" pref, this opens a sell screen filled from the
                        // first wallet row, with fixed option "SELL" and payment "CHECKING"; an
                        // empty wallet list makes getJSONObject(0) throw, and the tap then only
                        // logs.
                        if (Prefs.get(getActivity(), "object_user") == null) {
                            Intent data = new Intent(MainActivityJ.activity, SendwyreActivity.class);
                            data.putExtra("argName",      jsonArrayWallets.getJSONObject(0).getString("name"));
                            data.putExtra("argSymbol",    jsonArrayWallets.getJSONObject(0).getString("symbol"));
                            data.putExtra("argPrice",     jsonArrayWallets.getJSONObject(0).getString("price"));
                            data.putExtra("argCrypto",    jsonArrayWallets.getJSONObject(0).getString("crypto"));
                            data.putExtra("argContract",  jsonArrayWallets.getJSONObject(0).getString("contract"));
                            data.putExtra("argHex",       jsonArrayWallets.getJSONObject(0).getString("hex"));
                            data.putExtra("argDecimals",  jsonArrayWallets.getJSONObject(0).getString("decimals"));
                            data.putExtra("argOption",    "SELL");
                            data.putExtra("argPayment",   "CHECKING");
                            data.putExtra("argService",   "celsius");
                            startActivity(data);
                        } else {
                            // With a user stored, one activity opens only when both health-care
                            // prefs are set, and the other activity opens otherwise.
                            if (Prefs.get(getActivity(), "jauntin_healthcare_creditcard") != null && Prefs.get(getActivity(), "jauntin_healthcare_application") != null) {
                                startActivity(new Intent(getActivity(), JuantinActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), JuantinPre.class));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("::_Wallet", "vPay exception " + e.toString());
                    }
                    break;
                case R.id.vInterest:
                    stopExtraClick(vInterest, 750);
                    try {
                        // Same no-user path as the health-care tile, except that missing rates are
                        // first fetched on AsyncTask's pool; the screen opens without waiting for
                        // that fetch.
                        if (Prefs.get(getActivity(), "object_user") == null) {
                            if (Prefs.get(getActivity(), "celsius_rates") == null) {
                                AsyncTask.execute(() -> Celsius.API.getRates(getActivity()));
                            }

                            Intent data = new Intent(MainActivityJ.activity, SendwyreActivity.class);
                            data.putExtra("argName", jsonArrayWallets.getJSONObject(0).getString("name"));
                            data.putExtra("argSymbol", jsonArrayWallets.getJSONObject(0).getString("symbol"));
                            data.putExtra("argPrice", jsonArrayWallets.getJSONObject(0).getString("price"));
                            data.putExtra("argCrypto", jsonArrayWallets.getJSONObject(0).getString("crypto"));
                            data.putExtra("argContract", jsonArrayWallets.getJSONObject(0).getString("contract"));
                            data.putExtra("argHex", jsonArrayWallets.getJSONObject(0).getString("hex"));
                            data.putExtra("argDecimals", jsonArrayWallets.getJSONObject(0).getString("decimals"));
                            data.putExtra("argOption", "SELL");
                            data.putExtra("argPayment", "CHECKING");
                            data.putExtra("argService", "celsius");
                            startActivity(data);
                        } else {
                            // The stored user JSON supplies a boolean KYC flag and a status
                            // string; a missing key throws, and the tap then only logs.
                            JSONObject json = new JSONObject(Prefs.get(getActivity(), "object_user"));
                            boolean needKYC = json.getBoolean("needKyc");
                            String  celsius = json.getString("celsius");

                            // Users who still need KYC, or whose status is not "APPROVED" in any
                            // case, get a web page in a browser; if no app can open it,
                            // startActivity throws and a toast is shown. Approved users go to the
                            // wallets screen.
                            if (needKYC || !celsius.equalsIgnoreCase("APPROVED")) {
                                try {
                                    String url = "https://user.crestline.example/";
                                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent1);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                startActivity(new Intent(getActivity(), CelsiusWalletsActivity.class));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("::_Wallet", "vInterest onClick exception " + e.toString());
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the host activity before this fragment's views are inflated.
        getActivity().setTheme(R.style.appThemeNone);
        // Records the tag in MainActivityJ.managerTabA once; the contains check keeps a re-created
        // fragment from adding it twice.
        if (!MainActivityJ.managerTabA.contains("WalletFragment")) { MainActivityJ.managerTabA.add("WalletFragment"); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_wallet, container, false);
        // Order matters: init creates the adapter and database that setupListView and setupWallets
        // use, and the adapter must exist before setupSLP's observer can notify it.
        init();
        setupInternet();
        setupLayout(root);
        setupListView(root);
        setupWallets();
        setupSLP();
        setupERC20();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume sets isLiveData through startTask, so later resumes skip it.
        if (!isLiveData) { startTask(); }
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list is emptied so its rows do not outlive this instance's database. The
        // database is closed and the network receiver unregistered, and each is nulled so a repeat
        // call skips it.
        jsonArrayWallets = new JSONArray();
        if (database != null) {
            database.close();
            database = null;
        }
        if (internet != null) {
            internet.unregister(getActivity(), internet);
            internet = null;
        }
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); }

    @Override
    public void onDetach() { super.onDetach(); }

    @Override
    public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) { super.onViewStateRestored(savedInstanceState); }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any running pull-to-refresh spinner is stopped whether the fragment is being hidden or
        // shown.
        swipeRefreshLayout.setRefreshing(false);

            // The network receiver is held only while the fragment is visible: hiding unregisters
            // it, and showing registers a new one.
            if (hidden) {
                if (internet != null) {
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

        // An empty market table triggers a fetch at once instead of waiting for a refresh.
        if (database.market().length() == 0) {
            executorService.submit(runnableMarket);
        }
    }

    private void setupInternet() {
        // The same object serves as both the helper and the receiver it registers.
        internet = new Internet(getContext());
        internet.register(getActivity(), internet);
    }

    private void setupLayout(View root) {
        try {
            btNew                   = (Button) root.findViewById(R.id.btNew);
            btNew.setOnClickListener(onClickListener);

            vRecover                = root.findViewById(R.id.vRecover);
            vRecover.setOnClickListener(onClickListener);

            vPlus                   = root.findViewById(R.id.vPlus);
            vPlus.setOnClickListener(onClickListener);

            tTotal                  = (TextView) root.findViewById(R.id.tTotal);
            // The saved total is shown until onTotalAmount recomputes it. A null from
            // Strings.currency shows "$0.00", and a value that is not a number only logs, leaving
            // the layout's default text.
            if (Prefs.get(getActivity(), "total") != null) {
                try {
                    String total = Strings.currency(Prefs.get(getActivity(), "total"));
                    if (total == null) {
                        tTotal.setText("$" + String.format("%,.2f", Double.valueOf("0.00")));
                    } else {
                        tTotal.setText("$" + String.format("%,.2f", Double.valueOf(total)));
                    }
                } catch (Exception e) {
                    Log.e("::_WalletFragment", "setupLayout exception  " + e.getMessage());
                }
            }

            vStartup                = root.findViewById(R.id.vStartup);
            vWallet                 = root.findViewById(R.id.vWallet);
            // A stored PIN selects the wallet panel and otherwise the startup panel shows; the
            // listener's loggedIn and loggedOut switch them later.
            if (Objects.pin(getActivity()) != null) {
                vStartup.setVisibility(View.GONE);
                vWallet.setVisibility(View.VISIBLE);
            } else {
                vStartup.setVisibility(View.VISIBLE);
                vWallet.setVisibility(View.GONE);
            }

            viewBlocker             = root.findViewById(R.id.viewBlocker);

            vAlert                  = root.findViewById(R.id.vAlert);
            // Tapping the overlay closes the dialog: both views animate out, and after 300 ms, the
            // overlay's animation length, a worker posts GONE to the UI thread so taps pass
            // through again.
            vAlert.setOnClickListener(view -> {
                try {
                    stopExtraClick(vAlert, 500);

                    Anim.translationYWithFade(vAlert,       0.0f, 0.0f, 300);
                    Anim.translationYWithFade(vAlertScroll, 0.0f, screenHeight() / 2, 200, 100);

                    executorService.submit(() -> {
                        sleep(300);
                        getActivity().runOnUiThread(() -> vAlert.setVisibility(View.GONE));
                    });
                } catch (Exception ignore) {

                }
            });
            vAlertScroll            = root.findViewById(R.id.vAlertScroll);
            alertTitle              = (TextView) root.findViewById(R.id.alertTitle);
            alertMessage            = (TextView) root.findViewById(R.id.alertMessage);
            vAlertNegative          = root.findViewById(R.id.vAlertNegative);
            // Cancel reuses the overlay's close path.
            vAlertNegative.setOnClickListener(view -> vAlert.callOnClick());
            vAlertPositive          = root.findViewById(R.id.vAlertPositive);
            vAlertPositive.setOnClickListener(view -> {
                // A "DONE" label, set by the banner handler when a claim already exists, only
                // closes the dialog; any other label starts a claim request.
                if (textPositive.getText().toString().equalsIgnoreCase("DONE")) {
                    vAlert.callOnClick();
                } else {
                    // The label is cleared and the spinner and blocker view are shown until the
                    // catch below restores them.
                    textPositive.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    viewBlocker.setVisibility(View.VISIBLE);

                    executorService.submit(() -> {
                       try {
                           // Waits 500 ms, then posts the ETH address and os "android" to the
                           // claim path.
                           sleep(500);

                           JSONObject object = new JSONObject();
                           object.put("address", Objects.addressETH(getActivity()));
                           object.put("os", "android");
                           String claim = API.post("/hex/i", object.toString());
                           if (claim == null) { throw new Exception(); }
                           JSONObject json = new JSONObject(claim);
                           // An "error" field is shown in an alert and the button is reset. When
                           // "success" is true, the stored mobile payload is fetched again so the
                           // banner handler shows the claimed texts next time, the check-mark
                           // screen opens, and the dialog closes after 300 ms. When "success" is
                           // false, only the reset runs.
                           if (json.has("error")) {
                               alert("Error", json.getString("error"));
                               throw new Exception();
                           } else {
                               if (json.getBoolean("success")) {
                                   String response = API.get(API.v1 + "?os=android&address=" + Objects.addressETH(getActivity()));
                                   if (response == null) { throw new Exception(); }
                                   Prefs.set(MainActivityJ.activity, "object_monarch_mobile", response);

                                   Intent intent = new Intent(getActivity(), CheckMarkActivity.class);
                                   intent.putExtra("method", "hex_claim");
                                   startActivity(intent);

                                   sleep(300);
                                   getActivity().runOnUiThread(() -> vAlert.callOnClick());
                               }
                               // Always falls through to the catch so the button state is reset
                               throw new Exception();
                           }
                       } catch (Exception e) {
                           getActivity().runOnUiThread(() -> {
                               textPositive.setText("CLAIM HEX");
                               progressBar.setVisibility(View.GONE);
                               viewBlocker.setVisibility(View.GONE);
                           });
                       }
                    });
                }
            });
            // These lookups come after the listeners that use them; the lambdas read the fields
            // only when tapped, by which time the fields are set.
            textNegative            = (TextView) root.findViewById(R.id.textNegative);
            textPositive            = (TextView) root.findViewById(R.id.textPositive);
            progressBar             = (ProgressBar) root.findViewById(R.id.progressBar);
        } catch (Exception ignored) {

        }
    }

    private void setupListView(View root) {
        listView = (ListView) root.findViewById(R.id.listView);
        // Friction below the platform default of 0.015 lets flings scroll further.
        listView.setFriction(0.0075f);
        View header = getLayoutInflater().inflate(R.layout.activity_wallet_header, null, false);
        // The header is added as not selectable, so taps on it do not reach the item listener; it
        // still occupies position 0.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);

        // The tiles and cards live in the header rather than in the fragment root, so they are
        // looked up on the header.
        vBuy = header.findViewById(R.id.vBuy);
        vBuy.setOnClickListener(onClickListener);

        vInterest = header.findViewById(R.id.vInterest);
        vInterest.setOnClickListener(onClickListener);

        vExchange = header.findViewById(R.id.vExchange);
        vExchange.setOnClickListener(onClickListener);

        vPay = header.findViewById(R.id.vPay);
        vPay.setOnClickListener(onClickListener);

        vHealthCare = header.findViewById(R.id.vHealthCare);
        vHealthCare.setOnClickListener(onClickListener);

        imageNotificationExit = (ImageView) header.findViewById(R.id.imageNotificationExit);
        imageNotificationExit.setOnClickListener(onClickListener);

        vNotification = header.findViewById(R.id.vNotification);
        vNotificationPadding = header.findViewById(R.id.vNotificationPadding);
        textNotificationTitle = (TextView) header.findViewById(R.id.textNotificationTitle);
        textNotificationMessage = (TextView) header.findViewById(R.id.textNotificationMessage);

        vBanner = header.findViewById(R.id.vBanner);
        vBannerBackground = header.findViewById(R.id.vBannerBackground);
        vBannerPadding = header.findViewById(R.id.vBannerPadding);
        imageBanner = (ImageView) header.findViewById(R.id.imageBanner);
        textBannerTitle = (TextView) header.findViewById(R.id.textBannerTitle);
        textBannerMessage = (TextView) header.findViewById(R.id.textBannerMessage);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            stopExtraClick(listView, 750);
            // Shifts past the header: tapping the first wallet row gives i = 1, which reads row 0
            // of jsonArrayWallets.
            int position = i - 1;
            try {
                // Rows with "available" equal to "false" ignore taps, and rows marked as linked
                // show an alert instead of opening; every other row opens the coin screen with its
                // fields in a Bundle.
                if (jsonArrayWallets.getJSONObject(position).getString("available").equalsIgnoreCase("false")) {
                    // do nothing;
                } else {
                    if (jsonArrayWallets.getJSONObject(position).getString("zksync").equalsIgnoreCase("true")) {
                        alert("LINKED WALLET", "This balance is from an outside source. You may access these HEX funds from your desktop browser by following these steps:\n\n"
                                + "1) Install MetaMask browser extension\n" +
                                "2) Import your Crestline Seed (check your Profile options)\n" +
                                "3) Withdraw HEX from zksync.io\n\n" +
                                "Funds will now be accessible from both MetaMask and your Crestline wallet.");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ids", jsonArrayWallets.getJSONObject(position).getString("ids"));
                        bundle.putString("argName", jsonArrayWallets.getJSONObject(position).getString("name"));
                        bundle.putString("argSymbol", jsonArrayWallets.getJSONObject(position).getString("symbol"));
                        bundle.putString("argValue", jsonArrayWallets.getJSONObject(position).getString("value"));
                        bundle.putString("argPrice", jsonArrayWallets.getJSONObject(position).getString("price"));
                        bundle.putString("argCrypto", jsonArrayWallets.getJSONObject(position).getString("crypto"));
                        bundle.putString("argToken", jsonArrayWallets.getJSONObject(position).getString("token"));
                        bundle.putString("argContract", jsonArrayWallets.getJSONObject(position).getString("contract"));
                        bundle.putString("argHex", jsonArrayWallets.getJSONObject(position).getString("hex"));
                        bundle.putString("argAvailable", jsonArrayWallets.getJSONObject(position).getString("available"));
                        bundle.putString("argRemoved", jsonArrayWallets.getJSONObject(position).getString("removed"));
                        bundle.putString("argDecimals", jsonArrayWallets.getJSONObject(position).getString("decimals"));

                        Fragment fragment = new WalletCoinFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletCoinFragment");
                    }
                }
            } catch (Exception e) {
                Log.e("::_WalletFragment", "onItemClick exception" + e.toString());
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            try {
                // A refresh runs only when the device is connected and Wallet.isUpdated is false;
                // otherwise, or on any exception, the spinner stops at once, while on the fetch
                // path runnableMarket stops it.
                if (internet.isConnected() && !Wallet.isUpdated) {
                    Wallet.start();
                    executorService.submit(runnableMarket);
                    Wallet.Utils.walletAvailable(getActivity());
                    MainActivityJ.apiV1();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupWallets() {
        try {
            // With no rows, the table is reset to the default wallets and the availability check
            // follows. With rows, the upload and the check run only when all seven addresses
            // exist, and the early return skips both.
            JSONArray entries = database.getWallets();

            if (entries.length() == 0) {
                database.deleteWallets();
                database.insertWallets(Wallets.getDefaultWallets());
                jsonArrayWallets = database.getWallets();
            } else {
                jsonArrayWallets = entries;

                if (Objects.addressBTC(getActivity()) != null && Objects.addressETH(getActivity()) != null &&
                        Objects.addressBCH(getActivity()) != null && Objects.addressLTC(getActivity()) != null &&
                        Objects.addressXRP(getActivity()) != null && Objects.addressXLM(getActivity()) != null &&
                        Objects.addressSLP(getActivity()) != null) {

                    JSONArray array = new JSONArray();

                    // Builds one upload entry per database row.
                    for (int i = 0; i < jsonArrayWallets.length(); i++) {
                        JSONObject object = new JSONObject(jsonArrayWallets.getJSONObject(i).toString());
                        String symbol = object.getString("symbol");
                        String token = object.getString("token");

                        // a copy of the row: the upload leaves out "hex" and adds "address"
                        object.remove("hex");

                        // Native coin rows, those with an empty token, get their chain's address,
                        // and "GO" shares the ETH address; only a row whose symbol and token are
                        // both "SLP" gets the SLP address, and every other row gets "". For
                        // example, symbol "LTC" with token "" gets the LTC address.
                        if (symbol.equalsIgnoreCase("BTC") && token.isEmpty()) {
                            object.put("address", Objects.addressBTC(getActivity()));
                        } else if (symbol.equalsIgnoreCase("ETH") && token.isEmpty()) {
                            object.put("address", Objects.addressETH(getActivity()));
                        } else if (symbol.equalsIgnoreCase("BCH") && token.isEmpty()) {
                            object.put("address", Objects.addressBCH(getActivity()));
                        } else if (symbol.equalsIgnoreCase("LTC") && token.isEmpty()) {
                            object.put("address", Objects.addressLTC(getActivity()));
                        } else if (symbol.equalsIgnoreCase("XRP") && token.isEmpty()) {
                            object.put("address", Objects.addressXRP(getActivity()));
                        } else if (symbol.equalsIgnoreCase("XLM") && token.isEmpty()) {
                            object.put("address", Objects.addressXLM(getActivity()));
                        } else if (symbol.equalsIgnoreCase("GO") && token.isEmpty()) {
                            object.put("address", Objects.addressETH(getActivity()));
                        } else if (symbol.equalsIgnoreCase("SLP") && token.equalsIgnoreCase("SLP")) {
                            object.put("address", Objects.addressSLP(getActivity()));
                        } else {
                            object.put("address", "");
                        }

                        array.put(object);
                    }

                    JSONObject data = new JSONObject();
                    // The payload is keyed by the BTC address, and "wallets" carries the array as
                    // a JSON string rather than a nested array.
                    data.put("address", Objects.addressBTC(getActivity()));
                    data.put("wallets", array.toString());
                    data.put("os", "android");

                    // The upload's response is not read.
                    executorService.submit(() -> API.post(API.wallets + "/i", data.toString()));
                } else {
                    return;
                }
            }

            // Queued after either the seeding branch or the upload branch.
            executorService.submit(() -> Wallet.Utils.walletAvailable(getActivity()));
        } catch (Exception e) {
            Log.e("::_WalletFragment", "setupWallets exception " + e.toString());
        }
    }

    public void setupSLP() {
        // The wallet is built once on a worker; later calls, and the build's own completion, go to
        // observerSLP.
        if (slpWallet == null) {
            executorService.submit(() -> {
                try {
                    String mnemonic = "";

                    // The words come from Objects.mnemonic, "word1" to "word12" joined with single
                    // spaces.
                    if (Objects.mnemonic(getActivity()) != null) {
                        JSONObject json = new JSONObject(Objects.mnemonic(getActivity()));

                        mnemonic = json.getString("word1") + " " +
                                json.getString("word2") + " " +
                                json.getString("word3") + " " +
                                json.getString("word4") + " " +
                                json.getString("word5") + " " +
                                json.getString("word6") + " " +
                                json.getString("word7") + " " +
                                json.getString("word8") + " " +
                                json.getString("word9") + " " +
                                json.getString("word10") + " " +
                                json.getString("word11") + " " +
                                json.getString("word12");
                    }

                    slpWallet = SLPWallet.Companion.fromMnemonic(getActivity(), Network.MAIN,
                            mnemonic, true);
                    // Both the SLP address and its legacy form from AddressConverter are stored.
                    Prefs.set(getActivity(), "publicAddressSLP", slpWallet.getSlpAddress());
                    Prefs.set(getActivity(), "publicAddressSLPLegacy", AddressConverter.toLegacyAddress(slpWallet.getSlpAddress()));

                    // Reached only after the wallet and both prefs are set.
                    getActivity().runOnUiThread(() -> observerSLP());
                } catch (Exception e) {
                    Log.e("::_WalletFragment", "setupSLP exception " + e.toString() + " " + e.getMessage());
                }
            });
        } else {
            observerSLP();
        }
    }

    public void observerSLP() {
        // The observer is tied to this fragment's lifecycle, replaces any earlier one of this
        // fragment, and is attached from the UI thread.
        slpWallet.getBalance().removeObservers(this);
        slpWallet.getBalance().observe(this, balanceInfo -> {
            try {
                JSONArray array = new JSONArray();

                // Each BalanceInfo becomes a JSON entry, with its ticker stored as "symbol" and
                // its token id as "contract".
                for (BalanceInfo item : balanceInfo) {
                    JSONObject object = new JSONObject();
                    object.put("name", item.getName());
                    object.put("symbol", item.getTicker());
                    object.put("amount", item.getAmount());
                    object.put("contract", item.getTokenId());
                    object.put("decimal", item.getDecimals());
                    array.put(object);
                }

                JSONArray wallets = database.getWallets();

                // A balance list of exactly one entry zeroes every row whose token is "SLP",
                // re-reading and notifying after each update. Otherwise each entry with a
                // non-empty contract updates the rows whose contract matches in any case; for
                // example, an entry with contract "ab" and amount "5" passes "5" as the fourth
                // argument of updateWalletERC20 for a row with contract "AB".
                if (array.length() == 1) {

                    for (int i = 0; i < wallets.length(); i++) {
                        JSONObject j = wallets.getJSONObject(i);
                        String contract = j.getString("contract");

                        if (j.getString("token").equalsIgnoreCase("SLP")) {
                            database.updateWalletERC20(contract, "0.00", "0.00", "0.0", "");
                            jsonArrayWallets = database.getWallets();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject childJson = array.getJSONObject(j);
                        String balance = childJson.getString("amount");
                        String contract = childJson.getString("contract");

                        if (!contract.isEmpty()) {
                            for (int i = 0; i < wallets.length(); i++) {
                                String contractTwo = wallets.getJSONObject(i).getString("contract");
                                if (contract.equalsIgnoreCase(contractTwo)) {
                                    database.updateWalletERC20(contractTwo, "0.00", "0.00", balance, "");
                                }
                            }
                        }
                    }

                    // In this branch there is one re-read and one notify after all the updates.
                    getActivity().runOnUiThread(() -> {
                        jsonArrayWallets = database.getWallets();
                        adapter.notifyDataSetChanged();
                    });
                }
            } catch (Exception e) {
                Log.e("::_", "observerSLP exception " + e.toString());
            }
        });
    }

    /**
     * Tokens load only when an ETH address exists, and onTokens checks this again.
     */
    private void setupERC20() { if (Objects.addressETH(MainActivityJ.activity) != null) { listener.onTokens(); } }

    /**
     * Callback set that the fragment exposes through its listener field.
     */
    public interface walletListener {
        void clearArrayList();
        void loggedIn();
        void loggedOut();
        void keysCompleted();
        void erc20Refresh();
        void tokenAdded();

        void refreshWallets();
        void bchSetup();
        void onNotifyAdapter();
        void onTotalAmount();

        void onLogin();

        void onTokens();

        void setupNotifications(JSONObject object);
        void setupImageBanner(JSONObject object);
    }

    /**
     * Only sets the flag; onResume reads it so this runs on the first resume alone.
     */
    public void startTask() {
        isLiveData = true;
    }

    /**
     * Queues runnableMarket on the shared pool, the same work that pull-to-refresh queues.
     */
    public void loadMarket() { executorService.submit(runnableMarket); }

}
