/*
 * Runs the app's main screen: a bottom bar of five tabs, each with its own stack of fragment tags,
 * plus the startup work around it. onCreate sets the static activity handles, prepares keys and
 * starts a background fetch of the mobile API JSON; that response drives the wallet banners, the
 * terms download and the update prompt. On a fresh start it also adds the wallet fragment and
 * schedules the PIN and terms screens. managerTab records the order in which tabs were visited,
 * and managerTabA to managerTabE hold each tab's fragment tags with the top one last; the tab
 * click listener, onTabPressed and onBackPressed all read and change these lists, and they are
 * saved and restored with the instance state. Launch intents for notifications and deep links, and
 * incoming push messages, are turned into activity launches or system notifications.
 */
package com.sf.monarch.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.MonarchPay.p99.MonarchPayNotifications;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.a.Wallet.BullRunActivity.BullRunAlertActivity;
import com.sf.monarch.java.a.Wallet.BullRunActivity.BullRunSwapActivity;
import com.sf.monarch.java.a.Wallet.RecoverActivity.RecoverFragmentJ;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.sf.monarch.java.a.Wallet.WalletSendAmountFragment.WalletSendAmount;
import com.sf.monarch.java.a.Wallet.WalletSendFragment.WalletSendFragment;
import com.sf.monarch.java.a.Wallet.WalletSendFragmentConfirm.WalletSendConfirmFragment;
import com.sf.monarch.java.a.Wallet.WalletTransactionFragment.WalletTransactionFragment;
import com.sf.monarch.java.b.PortfolioFragmentJ;
import com.sf.monarch.java.c.MarketFragmentJ;
import com.sf.monarch.java.d.NewsFragmentJ;
import com.sf.monarch.java.e.ProfileFragmentJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.CacheFile;
import com.util.classes.Https;
import com.util.classes.Image;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.crypto.BSC;
import com.util.crypto.Mnemonic;
import com.util.crypto.Seed;
import com.util.extensions.FragmentActivityX;
import com.util.extensions.FragmentX;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivityJ extends FragmentActivityX {

    /**
     * One pool shared by all background work in this class: API fetches, banner setup, the delayed
     * PIN and terms launches, and notification and deep-link handling. Because it is static it
     * outlives any single activity instance, and nothing in this class shuts it down.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Set in init() so that static methods such as apiV1, setupCelsiusTerms and pushNotification
     * have a Context. They point at the most recently created instance.
     */
    public static FragmentActivity fragmentActivity;
    public static Activity activity;
    /**
     * Order in which tabs were visited, as "tab1" to "tab5". The click handler removes a tab
     * before adding it again, so each tab appears at most once and the last element is the current
     * tab.
     */
    public static ArrayList<String> managerTab = new ArrayList<>();
    /**
     * Fragment tag stack for tab1. The last element is treated as the top fragment, the one shown;
     * onBackPressed pops from the end.
     */
    public static ArrayList<String> managerTabA = new ArrayList<>();
    /**
     * managerTabB to managerTabE are the same kind of tag stacks for tabs 2 to 5, in that order.
     */
    public static ArrayList<String> managerTabB = new ArrayList<>();
    public static ArrayList<String> managerTabC = new ArrayList<>();
    public static ArrayList<String> managerTabD = new ArrayList<>();
    public static ArrayList<String> managerTabE = new ArrayList<>();
    /**
     * True only while onBackPressed runs its per-tab pop logic, and reset to false at the end of
     * that method.
     */
    public static boolean isBackPressed;
    /**
     * Connectivity watcher created in init(). Its listener retries the API fetch when the device
     * comes online, and onDestroy removes it.
     */
    public static Internet internet;
    /**
     * Set once setupMobileAPI gets a non-null response. While it is false, every online event
     * starts the fetch again. The static apiV1() does not set it.
     */
    private static boolean apiV1;
    /**
     * Handle of the web3 start task most recently submitted in onStart.
     */
    private Future future;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init() must run first because the later steps and the background tasks read the static
        // activity and internet fields it sets.
        init();
        setupKeys();
        setupMobileAPI();
        setupSendwyreObject();
        // The layout has to be bound before onRestoreInstanceState clicks a tab button and before
        // any listener uses the icon arrays.
        setupLayout();
        // Runs only on a fresh start. On recreation the fragment manager brings back the fragments
        // and onRestoreInstanceState restores the tab lists, so adding the wallet fragment again
        // would create a second one.
        if (savedInstanceState == null) {
            setupWallet();
            setupPin();
            setupTerms();
        }

        //Push Notification - (Notification event)
        executorService.submit(() -> {
            try {
                // Waits briefly, using the inherited sleep helper, before reading the launch
                // intent.
                sleep(250);
                // The "obj" extra holds the notification fields as a JSON string. It is handled
                // only on a fresh start, so a rotation does not open the notification screen a
                // second time.
                if (savedInstanceState == null && getIntent().getStringExtra("obj") != null) {
                    pushNotification(getIntent().getStringExtra("obj"));
                }

                //* Store token to local *
                if (Prefs.get(this, "notifications_token") == null) {
                    // Caches the messaging token once. Later launches skip this step because the
                    // pref is already set.
                    Prefs.set(activity, "notifications_token", FirebaseInstanceId.getInstance().getToken());
                }

            } catch (Exception e) {
                Log.e("::_MainActivity", "pushNotification exception " + e.getMessage());
            }
        });

        //Deep link
        executorService.submit(() -> {
            try {
                sleep(250);
                // getExtras() can be null for a plain launch. Both that case and the explicit
                // throw end in the catch below, which only logs, so a launch without a deep link
                // does nothing more here.
                if (getIntent().getExtras().getString("obj_DL") == null) {throw new Exception("* null objectApplicationInApp *");}
                // Routing depends on the wallet state and on the payload's "method". With no
                // stored ETH address, the alert activity opens in "create" mode. With an address
                // and method "credits_mt", it opens in "address" mode. Any other method opens the
                // swap activity. Each route receives the raw payload string as "extras".
                if (savedInstanceState == null && !getIntent().getExtras().getString("obj_DL").isEmpty()) {

                    JSONObject objectApplicationInApp = new JSONObject(getIntent().getExtras().getString("obj_DL"));

                    if (Objects.addressETH(this) == null) {
                        Intent intent = new Intent(this, BullRunAlertActivity.class);
                        intent.putExtra("alert", "create");
                        intent.putExtra("extras", getIntent().getExtras().getString("obj_DL"));
                        startActivity(intent);

                    } else if (objectApplicationInApp.getString("method").equalsIgnoreCase("credits_mt")) {
                        Intent intent = new Intent(this, BullRunAlertActivity.class);
                        intent.putExtra("alert", "address");
                        intent.putExtra("extras", getIntent().getExtras().getString("obj_DL"));
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(this, BullRunSwapActivity.class);
                        intent.putExtra("extras", getIntent().getExtras().getString("obj_DL"));
                        startActivity(intent);
                    }

                }
            } catch (Exception e) {
                Log.e("::_MainActivity", "deeplink exception " + e.getMessage());
            }
        });

        // Debug log showing whether a user object is stored. Any exception is swallowed.
        try {Log.e("::_", "object_user " + (Prefs.get(activity, "object_user") != null));} catch (Exception e) {}
    }

    @Override
    protected void onRestart() {super.onRestart();}

    @Override
    protected void onStart() {
        super.onStart();

        // Each onStart submits a new web3 start task to the pool, and future keeps only the latest
        // one.
        future = executorService.submit(() -> {
            BSC.startWeb3();
        });
    }

    @Override
    protected void onResume() {super.onResume();}

    @Override
    protected void onPause() {super.onPause();}

    @Override
    protected void onStop() {super.onStop();}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The tab lists are static, so they are replaced with empty lists here; otherwise the next
        // instance would inherit tags for fragments that no longer exist. A recreated activity
        // gets its lists back from onRestoreInstanceState instead.
        managerTab = new ArrayList<>();
        managerTabA = new ArrayList<>();
        managerTabB = new ArrayList<>();
        managerTabC = new ArrayList<>();
        managerTabD = new ArrayList<>();
        managerTabE = new ArrayList<>();

        // Removes the listener and unregisters the watcher, so that no connectivity callback
        // reaches this destroyed activity.
        if (internet != null) {
            internet.removeListener(internetListener);
            internet.unregister(this, internet);
            internet = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //* Tab Manager *
        outState.putStringArrayList("managerTab", managerTab);
        // All six lists go into the bundle so that recreation can rebuild both the tab history and
        // each tab's stack.
        outState.putStringArrayList("managerTabA", managerTabA);
        outState.putStringArrayList("managerTabB", managerTabB);
        outState.putStringArrayList("managerTabC", managerTabC);
        outState.putStringArrayList("managerTabD", managerTabD);
        outState.putStringArrayList("managerTabE", managerTabE);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //* Restore Tab Managers *
        managerTab = savedInstanceState.getStringArrayList("managerTab");
        // Each static list is replaced with the saved one. getStringArrayList returns null for a
        // key that is missing.
        managerTabA = savedInstanceState.getStringArrayList("managerTabA");
        managerTabB = savedInstanceState.getStringArrayList("managerTabB");
        managerTabC = savedInstanceState.getStringArrayList("managerTabC");
        managerTabD = savedInstanceState.getStringArrayList("managerTabD");
        managerTabE = savedInstanceState.getStringArrayList("managerTabE");

        //* Restore Current Tab *
        String tab = null;
        // The last entry in managerTab is the tab that was current.
        for (String currentTabs : managerTab) { tab = currentTabs; }

        // Clicking the saved tab again lights its icon and shows the top fragment of its stack.
        // For example, with managerTab ["tab1","tab3"], tab3 is clicked; the list stays
        // ["tab1","tab3"] and the top tag of managerTabC is shown.
        if (tab != null) {
            if (tab.equalsIgnoreCase("tab1")) {
                tab1.callOnClick();
            } else if (tab.equalsIgnoreCase("tab2")) {
                tab2.callOnClick();
            } else if (tab.equalsIgnoreCase("tab3")) {
                tab3.callOnClick();
            } else if (tab.equalsIgnoreCase("tab4")) {
                tab4.callOnClick();
            } else if (tab.equalsIgnoreCase("tab5")) {
                tab5.callOnClick();
            }
        }
    }

    //* Init *
    private void init() {
        // Stores this instance in the static handles used by the static methods and by the tasks
        // on the executor.
        activity = this;
        fragmentActivity = this;
        internet = new Internet(this);
        internet.addListener(internetListener);
        // Paired with the removeListener and unregister calls in onDestroy.
        internet.register(this, internet);
    }

    //* Keys *
    private void setupKeys() {
        // Rebuilds the in-memory seed when a mnemonic and a PIN are stored but the static
        // Seed.seed has not been set yet.
        if (Objects.mnemonic(this) != null && Objects.pin(this) != null && Seed.seed == null) {
            Seed.refreshSeed(this);
        }
        // With no stored mnemonic, new words are generated, which gives a first run its wallet
        // words before any wallet screen reads them.
        if (Objects.mnemonic(this) == null) {
            Mnemonic.generateWords(this);
        }
    }

    //* MobileAPI *
    protected void setupMobileAPI() {
        // Network calls run on the pool so the main thread is never blocked.
        executorService.submit(() -> {
            try {

                // General V1 API //
                String response = API.get(API.v1 + "?os=android");
                // When an ETH address is stored, the request is sent again with that address
                // appended, and the second response replaces the first.
                if (Objects.addressETH(this) != null) response = API.get(API.v1 + "?os=android&address=" + Objects.addressETH(this));
                // A null response ends the task through the catch. apiV1 then stays false, so the
                // next online event tries again.
                if (response == null) { throw new Exception("* api null *"); }

                // The flag is set before any parsing, so a malformed JSON body still counts as
                // loaded and is not fetched again on reconnect.
                apiV1 = true;

                // Must be stored before setupBanners runs, because that task reads the response
                // back from this pref.
                Prefs.set(activity, "object_monarch_mobile", response);
                setupBanners();

                //* Check if celsius terms need to be loaded
                JSONObject jsonObject = new JSONObject(response).getJSONObject("celsius");
                // When celsius.terms is true, the terms list is fetched for the stored user.
                boolean terms = jsonObject.getBoolean("terms");
                if (terms) {
                    setupCelsiusTerms();
                }

                //* Check current build
                Integer serverBuild = new JSONObject(response).getJSONObject("updates").getJSONArray("array").getJSONObject(0).getInt("new");
                // The server build is updates.array[0].new, and 132 is the local build it is
                // compared with. offline() compares the stored value against the same constant, so
                // both numbers must change together. For example, a server value of 133 shows the
                // update dialog and 132 does not.
                Integer localBuild = 132;

                //* Update logic
                if (serverBuild > localBuild) {// Server build update is over local build, prompt to update app
                    // updateApp posts itself to the UI thread, so calling it from this worker
                    // thread is allowed. The server build is then stored so that offline() can
                    // still prompt without a network.
                    updateApp();
                }

                //* Store current build version local
                Prefs.set(activity, "build", String.valueOf(serverBuild));


            } catch (Exception e) {
                Log.e("::_MainActivity", "alerts exception " + e.getMessage());
            }
        });
    }

    //* Sendwyre *
    protected void setupSendwyreObject() {
        // User status is requested only when a user object is stored.
        if (Objects.user(this) != null) {
            Sendwyre.userStatus(this);
        }
    }

    //* Layout *
    private Button tab1, tab2, tab3, tab4, tab5;
    private View viewTabs;
    private ImageView iv1, iv2, iv3, iv4, iv5;

    /**
     * These arrays are filled in setupLayout. Index i of imageArray, drawableArray and
     * drawableLitArray all belong to tab i+1, and the click handler depends on that matching
     * order.
     */
    public ImageView[] imageArray = {};
    public Integer[] drawableArray = {};
    public Integer[] drawableLitArray = {};

    private void setupLayout() {

        //* ImageViews *
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        iv4 = findViewById(R.id.iv4);
        iv5 = findViewById(R.id.iv5);

        imageArray = new ImageView[]{iv1, iv2, iv3, iv4, iv5};
        for (int i = 0; i < imageArray.length; i++) {
            // Each icon is tagged with its index 0 to 4.
            imageArray[i].setTag(i);
        }

        drawableArray = new Integer[]{
                R.drawable.mt_tab_wallet,
                R.drawable.mt_tab_portfolio,
                R.drawable.mt_tab_market,
                R.drawable.mt_tab_news,
                R.drawable.mt_tab_profile
        };

        drawableLitArray = new Integer[]{
                R.drawable.mt_tab_wallet_lit,
                R.drawable.mt_tab_portfolio_lit,
                R.drawable.mt_tab_market_lit,
                R.drawable.mt_tab_news_lit,
                R.drawable.mt_tab_profile_lit
        };

        //* Tabs *
        tab1 = findViewById(R.id.tab1);
        // All five buttons share one listener, which tells them apart by view id.
        tab1.setOnClickListener(onClickListener);
        tab2 = findViewById(R.id.tab2);
        tab2.setOnClickListener(onClickListener);
        tab3 = findViewById(R.id.tab3);
        tab3.setOnClickListener(onClickListener);
        tab4 = findViewById(R.id.tab4);
        tab4.setOnClickListener(onClickListener);
        tab5 = findViewById(R.id.tab5);
        tab5.setOnClickListener(onClickListener);

        viewTabs = findViewById(R.id.viewTabs);
    }

    //* Wallet *
    private void setupWallet() {

        //* Fragment *
        managerTab.add("tab1");
        // Marks tab1 as current and adds the wallet fragment under the tag "WalletFragment", the
        // tag that later fragmentTag lookups use.
        fragmentAdd(new WalletFragmentJ(), "WalletFragment");

    }

    private void setupPin() {
        //* Pin Lock *
        executorService.submit(() -> {
            // This delay is shorter than the one in setupTerms, so the PIN screen is started
            // before the terms screen. The launch happens on the UI thread.
            sleep(100);
            runOnUiThread(() -> {

                // The lock screen opens only when a PIN is stored, and receives startup=true.
                if (Objects.pin(this) != null) {// Pin exist, so show
                    Intent intent = new Intent(this, PinActivity.class);
                    intent.putExtra("startup", true);
                    startActivity(intent);
                }

            });
        });
    }

    private void setupTerms() {
        //* Terms *
        executorService.submit(() -> {
            sleep(200);
            runOnUiThread(() -> {

                // The terms screen opens until a terms value has been stored.
                if (Objects.terms(this) == null) {// Terms don't exist, so show
                    startActivity(new Intent(this, TermsActivity.class));
                }

            });
        });
    }

    //* Click *
    View.OnClickListener onClickListener = v -> {

            //* Images *
            for (int i = 0; i < imageArray.length; i++) {
                // Every icon is reset to its unlit drawable, and the case below then lights the
                // icon of the clicked tab.
                setImage(imageArray[i], drawableArray[i]);// All background drawables that are not lit
            }

            switch (v.getId()) {
                case R.id.tab1:
                    setImage(imageArray[0], drawableLitArray[0]);// Lit background drawable

                    //* Add/Remove Previous Tabs *
                    if (managerTab.contains("tab1")) managerTab.remove("tab1");
                    managerTab.add("tab1");

                    String tab1 = null;
                    // Takes the top of the wallet stack, or null when the stack is empty.
                    for (String currentTabs : managerTabA) tab1 = currentTabs;

                    // With an empty stack the wallet fragment is added directly and its tag is
                    // pushed. Otherwise onTabPressed shows the existing top fragment.
                    if (tab1 == null) {// if empty start from 0
                        fragmentAdd(new WalletFragmentJ(), "WalletFragment");
                        managerTabA.add("WalletFragment");
                    } else onTabPressed(tab1);
                    break;

                case R.id.tab2:
                    setImage(imageArray[1], drawableLitArray[1]);// Lit background drawable

                    //* Add/Remove Previous Tabs *
                    if (managerTab.contains("tab2")) managerTab.remove("tab2");
                    managerTab.add("tab2");

                    String tab2 = null;
                    for (String currentTabs : managerTabB) tab2 = currentTabs;

                    // On the first visit the root tag is pushed and onTabPressed is called; it
                    // finds no fragment with that tag and creates PortfolioFragmentJ. On later
                    // visits the top tag already has a fragment, so all tracked fragments are
                    // hidden and that one is shown. Tabs 3 to 5 below follow the same steps.
                    if (tab2 == null) {// if empty start from 0
                        managerTabB.add("PortfolioFragment");
                        onTabPressed("PortfolioFragment");
                    } else onTabPressed(tab2);
                    break;

                case R.id.tab3:
                    setImage(imageArray[2], drawableLitArray[2]);// Lit background drawable

                    //* Add/Remove Previous Tabs *
                    if (managerTab.contains("tab3")) managerTab.remove("tab3");
                    managerTab.add("tab3");

                    String tab3 = null;
                    for (String currentTabs : managerTabC) tab3 = currentTabs;

                    if (tab3 == null) {// if empty start from 0
                        // On the first visit to tab3, managerTabC becomes ["MarketFragment"] and
                        // onTabPressed creates and adds MarketFragmentJ.
                        managerTabC.add("MarketFragment");
                        onTabPressed("MarketFragment");
                    } else onTabPressed(tab3);
                    break;

                case R.id.tab4:
                    setImage(imageArray[3], drawableLitArray[3]);// Lit background drawable

                    //* Add/Remove Previous Tabs *
                    if (managerTab.contains("tab4")) managerTab.remove("tab4");
                    managerTab.add("tab4");

                    String tab4 = null;
                    for (String currentTabs : managerTabD) tab4 = currentTabs;

                    if (tab4 == null) {// if empty start from 0
                        managerTabD.add("NewsFragment");
                        onTabPressed("NewsFragment");
                    } else onTabPressed(tab4);
                    break;

                case R.id.tab5:
                    setImage(imageArray[4], drawableLitArray[4]);// Lit background drawable

                    //* Add/Remove Previous Tabs *
                    if (managerTab.contains("tab5")) managerTab.remove("tab5");
                    managerTab.add("tab5");

                    String tab5 = null;
                    for (String currentTabs : managerTabE) tab5 = currentTabs;

                    if (tab5 == null) {// if empty start from 0
                        managerTabE.add("ProfileFragment");
                        onTabPressed("ProfileFragment");
                    } else onTabPressed(tab5);
                    break;

            }
    };

    /**
     * Static form of the API fetch, usable without an instance. Unlike setupMobileAPI it does not
     * set apiV1, set up banners or check the build. The response is stored only after the celsius
     * block parses, so a parse failure keeps the previously cached response.
     */
    public static void apiV1() {
        executorService.submit(() -> {
            try {

                // General V1 API //
                String response = API.get(API.v1 + "?os=android");
                if (Objects.addressETH(activity) != null)
                    response = API.get(API.v1 + "?os=android&address=" + Objects.addressETH(activity));
                if (response == null) {
                    throw new Exception("* api null *");
                }

                //* Check if celsius terms need to be loaded
                JSONObject jsonObject = new JSONObject(response).getJSONObject("celsius");
                boolean terms = jsonObject.getBoolean("terms");
                if (terms) {
                    setupCelsiusTerms();
                }

                Prefs.set(activity, "object_monarch_mobile", response);

            } catch (Exception e) {
                Log.e("::_MainActivity", "alerts exception " + e.getMessage());
            }
        });
    }

    protected void setupBanners() {
        executorService.submit(() -> {
            try {

                // Finds the wallet fragment through the static activity. If it is missing, every
                // entry fails the class check below and nothing is shown.
                Fragment fragment = ((MainActivityJ) activity).fragmentTag("WalletFragment");
                String response = Prefs.get(activity, "object_monarch_mobile");

                // Hex Global //
                JSONObject objectHex = new JSONObject(response).getJSONObject("hex");
                // hex.live controls only the image banner, not the notification banner.
                boolean isLive = objectHex.getBoolean("live");

                // Banners //
                JSONObject object = new JSONObject(response).getJSONObject("banners");
                JSONArray array = object.getJSONArray("array");
                // Starts empty and is replaced by the matching notification entry.
                JSONObject objectBanner = new JSONObject();// clear object
                for (int i = 0; i < array.length(); i++) {
                    String theClass = array.getJSONObject(i).getString("class");
                    String identity = array.getJSONObject(i).getString("identity");
                    boolean visible = array.getJSONObject(i).getBoolean("visible");

                    // Only entries whose class is "wallets" are handled.
                    if (fragment != null && theClass.equalsIgnoreCase("wallets")) {

                        // Setup Unique Banner - Identity Type : Notification
                        if (visible && identity.equalsIgnoreCase("notification")) {
                            // Three pref states decide what happens. If the banner was not closed
                            // and none is stored, it is stored and shown. If it was not closed and
                            // one is stored, the fresh server data is shown but not stored. If it
                            // was closed and the server id is higher than the stored id, it is
                            // stored, the closed flag is cleared and it is shown.
                            objectBanner = array.getJSONObject(i);

                            // If image object notification does not exist in local
                            if (
                                    !Prefs.getBool(this, "object_banner_notification_removed") &&
                                            Prefs.get(this, "object_banner_notification") == null
                            ) {
                                Prefs.set(activity, "object_banner_notification", objectBanner.toString());
                                ((WalletFragmentJ) fragment).listener.setupNotifications(objectBanner);
                            }

                            // If image object notification does exist in local
                            else if (
                                    !Prefs.getBool(this, "object_banner_notification_removed") &&
                                            Prefs.get(this, "object_banner_notification") != null
                            ) {
                                ((WalletFragmentJ) fragment).listener.setupNotifications(objectBanner);
                            }

                            // If the notification was closed and a newer id arrives, it is a new notification
                            if (
                                    Prefs.getBool(this, "object_banner_notification_removed") &&
                                            Prefs.get(this, "object_banner_notification") != null &&
                                            new JSONObject(Prefs.get(this, "object_banner_notification")).getInt("id") < objectBanner.getInt("id")
                            ) {
                                // For example, with a stored id of 4 and the closed flag set, a
                                // server id of 5 brings the banner back, while a server id of 4
                                // keeps it hidden.
                                Prefs.set(activity, "object_banner_notification", objectBanner.toString());
                                Prefs.set(this, "object_banner_notification_removed", false);
                                ((WalletFragmentJ) fragment).listener.setupNotifications(objectBanner);
                            }
                        }

                        // Setup Image Banner - Identity Type : Banner
                        if (isLive && visible && identity.equalsIgnoreCase("banner")) {
                            // The cached "banner_image" is deleted and fetched again from the
                            // entry's url under the same key before the fragment is told to set up
                            // the image banner.
                            CacheFile cacheFile = new CacheFile(this);
                            cacheFile.remove("banner_image");
                            Image.getBitmap(this, array.getJSONObject(i).getString("url"), "banner_image");
                            ((WalletFragmentJ) fragment).listener.setupImageBanner(array.getJSONObject(i));

                        }

                    }
                }

            } catch (Exception e) {
                Log.e("::_MainActivity", "setupBanners exception " + e.getMessage());
            }
        });
    }

    //* Terms *
    public static void setupCelsiusTerms() {
        executorService.submit(() -> {
            try {

                // Runs only when a user object is stored. The email is URL-encoded for the query
                // string, and the parsed array is assigned to a static field that the wallets
                // activity reads. If parsing fails, the previous array stays in place.
                if (Prefs.get(activity, "object_user") != null) {
                    JSONObject objectUser = new JSONObject(Prefs.get(activity, "object_user"));
                    String response = Https.get("https://mobile.app-service.example/v1/celsius/terms?email=" + URLEncoder.encode(objectUser.getString("email"), "UTF-8"));
                    CelsiusWalletsActivity.jsonArrayTerms = new JSONArray(response);
                }

            } catch (Exception e) {
                Log.e("::_MainActivity", "setupCelsiusTerms exception " + e.getMessage());
            }
        });
    }

    //* Fragment Manager *
    public void onTabPressed(String fragmentName) {
        // Looks up the fragment by tag. Only the four named tabs can create a fragment here. Any
        // other name with no fragment, including "WalletFragment", changes nothing.
        Fragment fragmentExist = fragmentTag(fragmentName);

        if (fragmentExist == null) {

            FragmentX newFragment = null;

            if (fragmentName.equalsIgnoreCase("PortfolioFragment")) {
                newFragment = new PortfolioFragmentJ();
            } else if (fragmentName.equalsIgnoreCase("MarketFragment")) {
                newFragment = new MarketFragmentJ();
            } else if (fragmentName.equalsIgnoreCase("NewsFragment")) {
                newFragment = new NewsFragmentJ();
            } else if (fragmentName.equalsIgnoreCase("ProfileFragment")) {
                newFragment = new ProfileFragmentJ();
            }
            // newFragment stays null for a name outside the four above.
            if (newFragment != null) {
                fragmentAdd(newFragment, fragmentName);
            }

        } else {

            // When the fragment already exists, every fragment tagged in all five stacks is hidden
            // and then the requested fragment is shown, so it is the only tracked fragment left
            // visible.
            for (String tag : managerTabA) {
                fragmentHide(getSupportFragmentManager().findFragmentByTag(tag));
            }

            for (String tag : managerTabB) {
                fragmentHide(getSupportFragmentManager().findFragmentByTag(tag));
            }

            for (String tag : managerTabC) {
                fragmentHide(getSupportFragmentManager().findFragmentByTag(tag));
            }

            for (String tag : managerTabD) {
                fragmentHide(getSupportFragmentManager().findFragmentByTag(tag));
            }

            for (String tag : managerTabE) {
                fragmentHide(getSupportFragmentManager().findFragmentByTag(tag));
            }

            fragmentShow(fragmentExist);

        }
    }

    //* QR Code *
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 0 or without data are ignored. Everything else goes through
        // the scanner's result parser.
        if (requestCode != 0 && data != null) {
            ZxingOrientResult result = ZxingOrient.parseActivityResult(requestCode, resultCode, data);

            // Get result and send
            if (result != null) {
                if (result.getContents() != null) {
                    String scanContent = result.getContents();

                    // Content holding the "monarch-wallet-seed" key is parsed as JSON, and the
                    // value is passed to the recover fragment if that fragment exists. Parse
                    // errors are ignored.
                    if (scanContent.contains("monarch-wallet-seed")) {
                        try {
                            JSONObject object = new JSONObject(scanContent);
                            String monarchWalletSeed = object.getString("monarch-wallet-seed");
                            Fragment fragment = fragmentTag("RecoverFragment");
                            if (fragment != null) {
                                ((RecoverFragmentJ) fragment).listener.onScanDetected(monarchWalletSeed);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // This step runs in every case, including after the seed step. The raw scan
                    // text goes to the send fragment whenever that fragment exists.
                    Fragment fragment = fragmentTag("WalletSendFragment");
                    if (fragment != null) {
                        ((WalletSendFragment) fragment).listener.onScanDetected(scanContent);// Send content
                    }

                }
            }
        }
    }

    //* On Back Press *
    @Override
    public void onBackPressed() {

        String currentTab = null;
        // The current tab is the last entry in the visit order.
        for (String currentTabs : managerTab) currentTab = currentTabs;

        // Wallet Nested
        Fragment walletCoinCheck = fragmentTag("WalletCoinFragment");
        if (walletCoinCheck != null) {
            if (currentTab.equalsIgnoreCase("tab1")) {//Verify, is wallet tab
                WalletCoinFragment walletCoinFragment = (WalletCoinFragment) walletCoinCheck;
                // During a gas claim, the back press exits to login instead of popping the stack.
                if (walletCoinFragment.isGasClaim) {//while a gas claim is running, exit to login instead of going back
                    walletCoinFragment.listener.onExitToLogin();
                    return;
                }
            }
        }

        Fragment walletSendAmountCheck = fragmentTag("WalletSendAmount");
        if (walletSendAmountCheck != null) {
            if (currentTab.equalsIgnoreCase("tab1")) {//Verify, is wallet tab
                WalletSendAmount walletSendAmount = (WalletSendAmount) walletSendAmountCheck;
                // Back is ignored while an amount is being sent.
                if (walletSendAmount.isSending) {//block back button if loading
                    return;
                }
            }
        }

        Fragment walletSendConfirmCheck = fragmentTag("WalletSendConfirmFragment");
        if (walletSendConfirmCheck != null) {
            if (currentTab.equalsIgnoreCase("tab1")) {//Verify, is wallet tab
                WalletSendConfirmFragment walletSendConfirm = (WalletSendConfirmFragment) walletSendConfirmCheck;
                // Back is ignored in the same way while the confirm screen is sending.
                if (walletSendConfirm.isSending) {//block back button if loading
                    return;
                }
            }
        }

        Fragment walletTransactionCheck = fragmentTag("WalletTransactionFragment");
        if (walletTransactionCheck != null) {
            if (currentTab.equalsIgnoreCase("tab1")) {//Verify, is wallet tab
                // The static flag is cleared before recursing, so the nested calls skip this
                // branch. The loop bound j is fixed at the start at size minus one. For example,
                // with 4 tags it pops 3 times and leaves the root wallet fragment.
                if (WalletTransactionFragment.isTransaction) {
                    WalletTransactionFragment.isTransaction = false;

                    //Go back to the first fragment of the wallet tab
                    for(int i = 0, j = managerTabA.size()-1; i < j; i++){
                        onBackPressed();
                    }
                    return;
                }
            }
        }

        // Raised for the duration of the pop below.
        isBackPressed = true;

        if (currentTab.equalsIgnoreCase("tab1")) {

            if (!managerTabA.isEmpty()) {

                String tagTab1 = null;
                // Pops the top tag. The fragment is then still found by its tag because it has not
                // yet been removed from the fragment manager.
                for (String currentTabs : managerTabA) tagTab1 = currentTabs;
                managerTabA.remove(tagTab1);
                Fragment fragmentRemoveA = fragmentTag(tagTab1);

                if (!managerTabA.isEmpty()) {

                    String tagTab2 = null;
                    for (String currentTabs : managerTabA) tagTab2 = currentTabs;
                    Fragment fragmentShowA = fragmentTag(tagTab2);

                    //Coin claim fragment active remove slide down
                    if (fragmentRemoveA.getTag().equalsIgnoreCase("WalletCoinClaimFragment")) {
                        fragmentRemoveAndShowSlideDown(fragmentRemoveA, fragmentShowA);

                    } else {
                        fragmentRemoveAndShow(fragmentRemoveA, fragmentShowA);
                    }

                } else {

                    //* Add/Remove Previous Tabs *
                    managerTab.remove("tab1");
                    String tab = null;
                    for (String currentTabs : managerTab) tab = currentTabs;

                    if (tab == null) {super.onBackPressed();} else {

                        fragmentHide(fragmentRemoveA);
                        if (tab.equalsIgnoreCase("tab2")) {
                            onClickListener.onClick(tab2);
                        } else if (tab.equalsIgnoreCase("tab3")) {
                            onClickListener.onClick(tab3);
                        } else if (tab.equalsIgnoreCase("tab4")) {
                            onClickListener.onClick(tab4);
                        } else if (tab.equalsIgnoreCase("tab5")) {
                            onClickListener.onClick(tab5);
                        }

                    }

                }

            }

        } else if (currentTab.equalsIgnoreCase("tab2")) {

            if (!managerTabB.isEmpty()) {

                String tagTab1 = null;
                for (String currentTabs : managerTabB) tagTab1 = currentTabs;

                managerTabB.remove(tagTab1);
                Fragment fragmentRemoveB = fragmentTag(tagTab1);

                if (!managerTabB.isEmpty()) {

                    String tagTab2 = null;
                    for (String currentTabs : managerTabB) tagTab2 = currentTabs;
                    Fragment fragmentShowB = fragmentTag(tagTab2);
                    // If an add-portfolio fragment exists, that fragment is slid down in place of
                    // the popped one.
                    Fragment portfolioAddFragment = fragmentTag("PortfolioAddFragment");

                    if (portfolioAddFragment != null) {
                        fragmentRemoveAndShowSlideDown(portfolioAddFragment, fragmentShowB);
                    } else {
                        fragmentRemoveAndShow(fragmentRemoveB, fragmentShowB);
                    }

                } else {

                    //* Add/Remove Previous Tabs *
                    managerTab.remove("tab2");
                    String tab = null;
                    for (String currentTabs : managerTab) tab = currentTabs;

                    if (tab == null) {super.onBackPressed();} else {

                        fragmentHide(fragmentRemoveB);
                        if (tab.equalsIgnoreCase("tab1")) {
                            onClickListener.onClick(tab1);
                        } else if (tab.equalsIgnoreCase("tab3")) {
                            onClickListener.onClick(tab3);
                        } else if (tab.equalsIgnoreCase("tab4")) {
                            onClickListener.onClick(tab4);
                        } else if (tab.equalsIgnoreCase("tab5")) {
                            onClickListener.onClick(tab5);
                        }

                    }

                }

            }

        } else if (currentTab.equalsIgnoreCase("tab3")) {

            // Tabs 3 to 5 use the same pop steps as tab1, without any special screens.
            if (!managerTabC.isEmpty()) {
                String tagTab1 = null;
                for (String currentTabs : managerTabC) tagTab1 = currentTabs;

                managerTabC.remove(tagTab1);
                Fragment fragmentRemoveC = fragmentTag(tagTab1);

                //Add over last instance
                if (!managerTabC.isEmpty()) {

                    String tagTab2 = null;
                    for (String currentTabs : managerTabC) tagTab2 = currentTabs;
                    Fragment fragmentShowC = fragmentTag(tagTab2);

                    fragmentRemoveAndShow(fragmentRemoveC, fragmentShowC);

                } else {

                    //* Add/Remove Previous Tabs *
                    managerTab.remove("tab3");
                    String tab = null;
                    for (String currentTabs : managerTab) tab = currentTabs;

                    if (tab == null) {super.onBackPressed();} else {

                        fragmentHide(fragmentRemoveC);
                        if (tab.equalsIgnoreCase("tab1")) {
                            onClickListener.onClick(tab1);
                        } else if (tab.equalsIgnoreCase("tab2")) {
                            onClickListener.onClick(tab2);
                        } else if (tab.equalsIgnoreCase("tab4")) {
                            onClickListener.onClick(tab4);
                        } else if (tab.equalsIgnoreCase("tab5")) {
                            onClickListener.onClick(tab5);
                        }

                    }

                }


            }

        } else if (currentTab.equalsIgnoreCase("tab4")) {

            if (!managerTabD.isEmpty()) {

                String tagTab1 = null;
                for (String currentTabs : managerTabD) tagTab1 = currentTabs;

                managerTabD.remove(tagTab1);
                Fragment fragmentRemoveD = fragmentTag(tagTab1);

                //Add over last instance
                if (!managerTabD.isEmpty()) {

                    String tagTab2 = null;
                    for (String currentTabs : managerTabD) tagTab2 = currentTabs;
                    Fragment fragmentShowD = fragmentTag(tagTab2);

                    fragmentRemoveAndShow(fragmentRemoveD, fragmentShowD);

                } else {

                    //* Add/Remove Previous Tabs *
                    managerTab.remove("tab4");
                    String tab = null;
                    for (String currentTabs : managerTab) tab = currentTabs;

                    if (tab == null) {super.onBackPressed();} else {

                        fragmentHide(fragmentRemoveD);
                        if (tab.equalsIgnoreCase("tab1")) {
                            onClickListener.onClick(tab1);
                        } else if (tab.equalsIgnoreCase("tab2")) {
                            onClickListener.onClick(tab2);
                        } else if (tab.equalsIgnoreCase("tab3")) {
                            onClickListener.onClick(tab3);
                        } else if (tab.equalsIgnoreCase("tab5")) {
                            onClickListener.onClick(tab5);
                        }

                    }

                }

            }

        } else if (currentTab.equalsIgnoreCase("tab5")) {

            if (!managerTabE.isEmpty()) {

                String tagTab1 = null;
                for (String currentTabs : managerTabE) tagTab1 = currentTabs;

                managerTabE.remove(tagTab1);
                Fragment fragmentRemoveE = fragmentTag(tagTab1);

                //Add over last instance
                if (!managerTabE.isEmpty()) {

                    String tagTab2 = null;
                    for (String currentTabs : managerTabE) tagTab2 = currentTabs;
                    Fragment fragmentShowE = fragmentTag(tagTab2);

                    fragmentRemoveAndShow(fragmentRemoveE, fragmentShowE);

                } else {

                    //* Add/Remove Previous Tabs *
                    managerTab.remove("tab5");
                    String tab = null;
                    for (String currentTabs : managerTab) tab = currentTabs;

                    if (tab == null) {super.onBackPressed();} else {

                        fragmentHide(fragmentRemoveE);
                        if (tab.equalsIgnoreCase("tab1")) {
                            onClickListener.onClick(tab1);
                        } else if (tab.equalsIgnoreCase("tab2")) {
                            onClickListener.onClick(tab2);
                        } else if (tab.equalsIgnoreCase("tab3")) {
                            onClickListener.onClick(tab3);
                        } else if (tab.equalsIgnoreCase("tab4")) {
                            onClickListener.onClick(tab4);
                        }

                    }

                }

            }

        }

        // Cleared after the pop, including on the early returns above, which happen before it was
        // set.
        isBackPressed = false;
    }

    public static void pushNotification(RemoteMessage remoteMessage) {
        try {

            // The data map must contain id, type, crypto, token and title, and the message must
            // carry a notification part. A missing key or a null notification throws and is only
            // logged.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            String id = jsonObject.getString("id");
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            String type = jsonObject.getString("type");
            String crypto = jsonObject.getString("crypto");
            String token = jsonObject.getString("token");
            String subscriptionTitle = jsonObject.getString("title");

            Intent intent = new Intent(activity, MonarchPayNotifications.class);
            intent.putExtra("id", id);
            intent.putExtra("notificationTitle", title);
            intent.putExtra("notificationBody", body);
            intent.putExtra("type", type);
            intent.putExtra("crypto", crypto);
            intent.putExtra("token", token);
            intent.putExtra("subscriptionTitle", subscriptionTitle);

            // This builder has no channel and is used only below Android O, where it adds the
            // big-text style. From O on, notifyThis builds a separate notification on the "1225"
            // channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mt_logo_gold);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            builder.setStyle(bigText);

            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the
            // extras of the pending intent. FLAG_ONE_SHOT lets the intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                notifyThis(title, body, pendingIntent);
            } else {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification id 0 is used on both paths, so each new notification replaces the
                // previous one.
                notificationManager.notify(0, builder.build());
            }

        } catch (Exception e) {
            Log.e("::_MainActivity", "pushNotification remote exception " + e.getMessage());
        }
    }

    /**
     * Used for the "obj" launch extra. It reads the same fields from JSON, with title and body
     * stored under the notificationTitle and notificationBody keys, and opens the notifications
     * activity directly instead of posting a notification.
     */
    private void pushNotification(String extras) {
        try {

            JSONObject jsonObject = new JSONObject(extras);
            String id = jsonObject.getString("id");
            String title = jsonObject.getString("notificationTitle");
            String body = jsonObject.getString("notificationBody");
            String type = jsonObject.getString("type");
            String crypto = jsonObject.getString("crypto");
            String token = jsonObject.getString("token");
            String subscriptionTitle = jsonObject.getString("title");

            Intent intent = new Intent(activity, MonarchPayNotifications.class);
            intent.putExtra("id", id);
            intent.putExtra("notificationTitle", title);
            intent.putExtra("notificationBody", body);
            intent.putExtra("type", type);
            intent.putExtra("crypto", crypto);
            intent.putExtra("token", token);
            intent.putExtra("subscriptionTitle", subscriptionTitle);

            startActivity(intent);

        } catch (Exception e) {
            Log.e("::_MainActivity", "pushNotification string exception " + e.getMessage());
        }
    }

    private static void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel id passed in notifyThis. The method is called before
            // every notification posted on O and later.
            String id = "1225";
            CharSequence name = "Subscriptions";
            String description = "Testing 123";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts on the "1225" channel with notification id 0, so it replaces any earlier notification
     * posted by this class.
     */
    public static void notifyThis(String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "1225")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mt_logo_gold)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        notificationManager.notify(0, builder.build());
    }

    private boolean screenEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While screenEnabled is false, every touch is reported as handled and never reaches the
        // views. It is cleared when UPDATE is tapped.
        return !screenEnabled || super.dispatchTouchEvent(ev);
    }

    /**
     * Callbacks that fragments use to reach this activity.
     */
    public MainListener listener = new MainListener() {

        //* Api V1 *
        @Override
        public void apiV1() {
            // Reruns the instance fetch, which also updates banners and checks the build.
            setupMobileAPI();
        }

        //* Wallet *
        @Override
        public void walletBegin() {
            try {

                // If the wallet fragment is missing, the cast or the call throws and is only
                // logged.
                WalletFragmentJ fragment = (WalletFragmentJ) fragmentTag("WalletFragment");
                fragment.listener.loggedIn();

                // The pop count is computed once. For example, 3 wallet tags give 2 back presses,
                // which leave the root.
                int size = managerTabA.size() - 1;
                for (int i = 0; i < size; i++) onBackPressed();

            } catch (Exception e) {
                Log.e("::_MainActivity", "walletBegin exception " + e.toString());
            }
        }

        @Override
        public void walletLogout() {

            // Removes the top wallet tag and its fragment, then calls itself again, and each call
            // posts another UI task. This continues until one tag is left. For example, [Wallet,
            // Coin, Send] loses Send, then Coin.
            runOnUiThread(() -> {

                try {

                    //Log out make sure only one wallet fragment
                    if (managerTabA.size() == 1 || managerTabA.isEmpty()) {
                        // Return
                    } else {
                        String currentFragment = null;
                        for (String currentFrag : managerTabA) currentFragment = currentFrag;

                        managerTabA.remove(currentFragment);
                        Fragment remove = fragmentTag(currentFragment);
                        fragmentRemove(remove);
                        walletLogout();
                    }

                } catch (Exception e) {
                    Log.e("::_MainActivity", "walletLogout exception " + e.toString());
                }

            });

        }

        //* BullRun *
        @Override
        public void openBullRun() {
            activity.runOnUiThread(() -> {
                try {
                    // Asks the package manager for the other app's launch intent. Any failure to
                    // start it is caught and shows an alert.
                    Intent intent = getPackageManager ().getLaunchIntentForPackage("com.bullrungame");
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("::_MainActivity", "openBullRun exception " + e.getMessage());
                    alert("Alert", "Unable to open the game.");
                }
            });
        }
    };

    /**
     * Actions that fragments trigger on the main activity.
     */
    public interface MainListener {

        //* Api V1 *
        void apiV1();

        //* Wallet *
        void walletBegin();

        void walletLogout();

        //* BullRun *
        void openBullRun();
    }

    Internet.InternetListener internetListener = new Internet.InternetListener() {

        @Override
        public void online(String connection) {
            // Retries the fetch and the user status only until the first successful fetch.
            if (!apiV1) {
                setupMobileAPI();
                setupSendwyreObject();
            }
        }

        @Override
        public void offline(String connection) {

            //* Update logic
            if (
                    Prefs.get(activity, "build") != null &&
                            Integer.valueOf(Prefs.get(activity, "build")) > 132 // Local build version
            ) { updateApp(); }

        }
    };

    /**
     * Shows a dialog that cannot be cancelled. Both buttons call updateApp again, so it reappears
     * after each action. It needs the "mnemonic" pref to parse as JSON; if that or anything else
     * fails, no dialog is shown.
     */
    protected void updateApp() {
        runOnUiThread(() -> {
            try {

                JSONObject jsonObject = new JSONObject(Prefs.get(this, "mnemonic"));

                //* Alert Builder *
                AlertDialog.Builder builder = alertBuilder();
                builder.setCancelable(false);
                builder.setTitle("Update Required");
                builder.setMessage("This version is out of date please update Example App.");

                builder.setPositiveButton("UPDATE", (dialog, which) -> {
                    // Touches are disabled before leaving for the store. The market: scheme is
                    // tried first, and the web page is used when no app handles it.
                    screenEnabled = false;
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    updateApp();

                });

                builder.setNegativeButton("SAVE SEED", (dialog, which) -> {
                    try {

                        //* Strings *
                        String displayNumber1 = "1. " + jsonObject.getString("word1") + "\n";
                        String displayNumber2 = "2. " + jsonObject.getString("word2") + "\n";
                        String displayNumber3 = "3. " + jsonObject.getString("word3") + "\n";
                        String displayNumber4 = "4. " + jsonObject.getString("word4") + "\n";
                        String displayNumber5 = "5. " + jsonObject.getString("word5") + "\n";
                        String displayNumber6 = "6. " + jsonObject.getString("word6") + "\n";
                        String displayNumber7 = "7. " + jsonObject.getString("word7") + "\n";
                        String displayNumber8 = "8. " + jsonObject.getString("word8") + "\n";
                        String displayNumber9 = "9. " + jsonObject.getString("word9") + "\n";
                        String displayNumber10 = "10. " + jsonObject.getString("word10") + "\n";
                        String displayNumber11 = "11. " + jsonObject.getString("word11") + "\n";
                        String displayNumber12 = "12. " + jsonObject.getString("word12") + "\n";

                        String finalString = displayNumber1 +
                                displayNumber2 +
                                displayNumber3 +
                                displayNumber4 +
                                displayNumber5 +
                                displayNumber6 +
                                displayNumber7 +
                                displayNumber8 +
                                displayNumber9 +
                                displayNumber10 +
                                displayNumber11 +
                                displayNumber12;

                        //* Send Email *
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Shares the list as text through a chooser with a fixed subject.
                        intent.setType("text/html");
                        intent.putExtra(Intent.EXTRA_EMAIL, "");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Example App Seed");
                        intent.putExtra(Intent.EXTRA_TEXT, finalString);
                        startActivity(Intent.createChooser(intent, "Send Email"));
                        updateApp();
                    } catch (Exception e) {
                        alert("Alert","No email application found to open with.");
                    }
                });

                //* Show *
                AlertDialog dialog = builder.show();
                Window window = dialog.getWindow();
                // The dialog takes 90% of the width from the inherited screenWidth() helper, so
                // 1080 gives 972, and its height wraps the content.
                window.setLayout((int) (screenWidth() * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);

            }catch (Exception e) {
            }
        });
    }

    private void nothing(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
    }

}
