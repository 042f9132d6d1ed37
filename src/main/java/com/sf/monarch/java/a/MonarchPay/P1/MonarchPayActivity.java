/*
 * Shows the user's payment subscriptions and plans in two tabbed lists, loaded from a remote
 * service that is reached with a session token. On create it resets the static arrays and opens
 * the database, wires the views, then uses a four-thread pool to obtain or renew a session before
 * loading subscriptions, plans and the server's notification setting. Each fetched array is
 * swapped into its static field on the UI thread, just before the matching adapter is notified.
 * Plans pass through refreshPlans, which drops any plan hidden in preferences unless the checkbox
 * is ticked. Tapping a row opens a detail activity and hands it that row's JSON.
 */
package com.sf.monarch.java.a.MonarchPay.P1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.a.MonarchPay.P2.MonarchPayPage5;
import com.sf.monarch.java.a.MonarchPay.P3.MonarchPayFunds;
import com.sf.monarch.java.a.MonarchPay.p7.MonarchPayPlans;
import com.sf.monarch.java.a.MonarchPay.p8.MonarchPaySubs;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.PushNotifications;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayActivity extends ActivityX {

    /**
     * Set to this instance in init. refreshPlans uses it as the Context for its preference
     * lookups.
     */
    public static Activity activity;

    /**
     * Runs every network call and delayed UI reset. onDestroy shuts it down, and a shut-down pool
     * rejects new tasks, so the notification handler checks isShutdown before it submits again.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Subscriptions shown in listViewS. A row's click position is used as an index into this
     * array, so it must be the same array the list was drawn from.
     */
    public static JSONArray jsonArrayS;
    /**
     * Plans currently shown, which may be the filtered subset built by refreshPlans. Row clicks
     * index into it just as they do with jsonArrayS.
     */
    public static JSONArray jsonArrayP;
    /**
     * Full, unfiltered plan list as returned by the server. refreshPlans derives jsonArrayP from
     * it.
     */
    public static JSONArray jsonArrayPStable;
    private AdapterS adapterS;
    private AdapterP adapterP;

    private ImageView iNotification;
    private ImageView iBack;
    private ImageView iQ;
    private View vFunds;
    private TextView tAvailable;
    private View vCreate;
    private View vSubscribe;
    private TextView tDesc;
    private TextView tTitle;
    private Button bSubs;
    private Button bPlans;
    private View vSubs;
    private View vPlans;
    private View vSubsList;
    private View vPlansList;
    private View vLineLeft;
    private View vLineRight;

    /**
     * Opened in init and closed in onDestroy. Here it is read only to build the available-balance
     * text.
     */
    private Database database;

    private SwipeRefreshLayout swipeRefreshLayoutS;
    private SwipeRefreshLayout swipeRefreshLayoutP;
    private ListView listViewS;
    private ListView listViewP;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, R.animator.enter_right_to_left);
        setContentView(R.layout.activity_pay);
        portraitMode();
        // init must run before setupLayout because setupLayout reads the database for the balance.
        // setupLayout must finish before setupSession, whose tasks touch the adapters, the
        // checkbox and the list views.
        init();
        setupLayout();
        setupSession();

        // Logs the stored push token read from preferences.
        Log.e("::_MonarchPayActivity", "notification token " + Prefs.get(this, "notifications_token"));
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
        // Keeps the soft keyboard hidden each time this screen comes back to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Clears a static flag on another screen whenever this activity resumes.
        MonarchPayPage5.isDone = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued tasks and interrupts running ones. UI updates that were already
        // posted with runOnUiThread can still run after this.
        executorService.shutdownNow();
        if (database != null) {
            // Nulled after closing so that a repeated destroy does not close it twice.
            database.close();
            database = null;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        // Because the arrays are static, each new instance resets them to empty. This gives the
        // adapters and click handlers non-null data before the first fetch returns.
        activity = this;

        jsonArrayS = new JSONArray();
        jsonArrayP = new JSONArray();
        jsonArrayPStable = new JSONArray();

        database = new Database(this);
    }

    private void setupLayout() {
        bSubs = findViewById(R.id.bSubs);
        bSubs.setOnClickListener(onClickListener);
        bPlans = findViewById(R.id.bPlans);
        bPlans.setOnClickListener(onClickListener);
        // Starts with the Plans tab dimmed, matching the initial SUBSCRIPTIONS title and the
        // visible subscriptions tab.
        bPlans.setTextColor(Color.parseColor("#85ffffff"));

        checkBox = findViewById(R.id.checkBox);
        // The box stays unchecked and hidden until refreshPlans finds at least one hidden plan.
        // Toggling it reruns refreshPlans on the UI thread, so preference reads then happen there.
        checkBox.setChecked(false);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            listener.refreshPlans();
        });

        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        iQ = findViewById(R.id.iQ);
        iQ.setOnClickListener(onClickListener);
        iNotification = findViewById(R.id.iNotification);
        iNotification.setOnClickListener(onClickListener);
        // Any non-null stored value counts as notifications being on, and the icon is lit before
        // the server setting is fetched.
        if (Prefs.get(this, "mp_notifications") != null) {
            iNotification.setImageDrawable(getResources().getDrawable(R.drawable.icon_notifications_lit));
        }

        listViewS = findViewById(R.id.listViewS);
        adapterS = new AdapterS(this);
        listViewS.setAdapter(adapterS);
        listViewS.setOnItemClickListener((parent, view, position, rowId) -> {
            try {
                // Passes the whole subscription object as a JSON string, so the detail screen gets
                // data without another fetch.
                JSONObject jsonObject = jsonArrayS.getJSONObject(position);
                Intent intent = new Intent(this, MonarchPaySubs.class);
                intent.putExtra("obj", jsonObject.toString());
                startActivity(intent);
            } catch (Exception e) {
                Log.e("::_MonarchPayA", "listViewS onItemClick exception " + e.getMessage());
            }
        });

        listViewP = findViewById(R.id.listViewP);
        adapterP = new AdapterP(this);
        listViewP.setAdapter(adapterP);
        listViewP.setOnItemClickListener((parent, view, position, rowId) -> {
            try {
                // Reads from jsonArrayP, the possibly filtered list, so the position matches what
                // the user sees.
                JSONObject jsonObject = jsonArrayP.getJSONObject(position);
                Intent intent = new Intent(this, MonarchPayPlans.class);
                intent.putExtra("obj", jsonObject.toString());
                startActivity(intent);
            } catch (Exception e) {
                Log.e("::_MonarchPayA", "listViewP onItemClick exception " + e.getMessage());
            }
        });

        swipeRefreshLayoutS = findViewById(R.id.swipeRefreshLayoutS);
        // Both pull-to-refresh handlers reload both lists. The spinner is stopped after a fixed
        // 500 ms on the pool, not when the fetches finish.
        swipeRefreshLayoutS.setOnRefreshListener(() -> {
            setupPlans();
            setupSubscriptions();
            executorService.submit(() -> {
                sleep(500);
                runOnUiThread(() -> { swipeRefreshLayoutS.setRefreshing(false); });
            });
        });

        swipeRefreshLayoutP = findViewById(R.id.swipeRefreshLayoutP);
        swipeRefreshLayoutP.setOnRefreshListener(() -> {
            setupPlans();
            setupSubscriptions();
            executorService.submit(() -> {
                sleep(500);
                runOnUiThread(() -> { swipeRefreshLayoutP.setRefreshing(false); });
            });
        });

        tDesc = findViewById(R.id.tDesc);
        tTitle = findViewById(R.id.tTitle);
        tTitle.setText("SUBSCRIPTIONS");
        tAvailable = findViewById(R.id.tAvailable);
        // Balance comes from the local database and is set only here; swiping to refresh does not
        // update it.
        tAvailable.setText(database.getWalletCrypto("ETH") + "  ETH  Available");

        vCreate = findViewById(R.id.vCreate);
        vCreate.setOnClickListener(onClickListener);
        vSubscribe  = findViewById(R.id.vSubscribe);
        vSubscribe.setOnClickListener(onClickListener);
        vFunds = findViewById(R.id.vFunds);
        vFunds.setOnClickListener(onClickListener);

        vSubs = findViewById(R.id.vSubs);
        vPlans = findViewById(R.id.vPlans);
        vSubsList = findViewById(R.id.vSubsList);
        vPlansList = findViewById(R.id.vPlansList);
        vLineLeft = findViewById(R.id.vLineLeft);
        vLineRight = findViewById(R.id.vLineRight);
    }

    View.OnClickListener onClickListener = view -> {
        // Dispatches every click on this screen by view id.
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iQ:
                alert("Zephyra Pay Funds",
                        "This is your Zephyra Pay Funds Wallet not your Zephyra Wallet. Zephyra Pay Funds represent funds that have been deposited into the Zephyra Pay smart contract for the purpose of paying invoices or subscriptions.");
                break;
            case R.id.iNotification:
                // If the system allows notifications for the app, this toggles the server-side
                // setting. Otherwise it offers the system settings page.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    // Disabled so repeated taps cannot send overlapping requests. Every outcome
                    // re-enables it: success after a 1500 ms delay, failure at once, except when
                    // the pool has already shut down.
                    iNotification.setEnabled(false);
                    // No stored value means notifications are off, so this branch turns them on
                    // and sends the local push token along with the request.
                    if (Prefs.get(this, "mp_notifications") == null) {
                        executorService.submit(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("enabled", true);
                                jsonObject.put("android", Prefs.get(this, "notifications_token"));
                                String json = Http.postJsonS("https://api.zephyra.example/notifications/settings", jsonObject.toString(), Objects.mpSession(this));
                                // A null response is thrown so the catch block re-enables the
                                // icon.
                                if (json == null) throw new Exception();
                                JSONObject jsonObjectRPC = new JSONObject(json);
                                // Only an explicit success of true changes the stored flag and the
                                // icon. A missing or false success only re-enables the button.
                                if (jsonObjectRPC.has("success") && jsonObjectRPC.getBoolean("success")) {
                                    runOnUiThread(() -> {
                                        // The preference and the icon change together on the UI
                                        // thread, so they stay in step.
                                        Prefs.set(this, "mp_notifications", "true");
                                        iNotification.setImageDrawable(getResources().getDrawable(R.drawable.icon_notifications_lit));
                                        if (executorService.isShutdown()) return;
                                        executorService.submit(() -> {
                                            sleep(1500);
                                            runOnUiThread(() -> iNotification.setEnabled(true));
                                        });
                                    });
                                } else {
                                    runOnUiThread(() -> iNotification.setEnabled(true));
                                }
                            } catch (Exception e) {
                                runOnUiThread(() -> iNotification.setEnabled(true));
                            }
                        });
                    } else {
                        // Turning off sends only enabled false, with no token.
                        executorService.submit(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("enabled", false);
                                String json = Http.postJsonS("https://api.zephyra.example/notifications/settings", jsonObject.toString(), Objects.mpSession(this));
                                if (json == null) throw new Exception();
                                JSONObject jsonObjectRPC = new JSONObject(json);
                                if (jsonObjectRPC.has("success") && jsonObjectRPC.getBoolean("success")) {
                                    runOnUiThread(() -> {
                                        Prefs.set(this, "mp_notifications", null);
                                        iNotification.setImageDrawable(getResources().getDrawable(R.drawable.icon_notifications));
                                        if (executorService.isShutdown()) return;
                                        executorService.submit(() -> {
                                            sleep(1500);
                                            runOnUiThread(() -> iNotification.setEnabled(true));
                                        });
                                    });
                                } else {
                                    runOnUiThread(() -> iNotification.setEnabled(true));
                                }
                            } catch (Exception e) {
                                runOnUiThread(() -> iNotification.setEnabled(true));
                            }
                        });
                    }
                } else {
                    AlertDialog.Builder builder = alertBuilder();
                    builder.setTitle("Zephyra Would Like to Send You Notifications");
                    builder.setMessage("Notifications may include alerts, sounds, and icon badges. These can be configured in Settings.");
                    builder.setPositiveButton("Settings", (dialog, which) -> {
                        Intent intent = new Intent();
                        // Opens the per-app notification page of the system settings through an
                        // explicit component, using the package name and uid extras.
                        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> { });
                    AlertDialog alert = builder.show();
                    // Sized after show() so the dialog window exists, with a width of 90% of the
                    // screen.
                    alert.getWindow().setLayout((int)(screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                break;
            case R.id.bSubs:
                // The tab switch changes the title, description, underline, text colors and
                // visible container together. The two tabs mirror each other.
                tTitle.setText("SUBSCRIPTIONS");
                tDesc.setText("Join, edit, cancel and manage subscriptions.");
                vLineLeft.setVisibility(View.VISIBLE);
                vLineRight.setVisibility(View.INVISIBLE);
                bSubs.setTextColor(Color.parseColor("#ffffff"));
                bPlans.setTextColor(Color.parseColor("#85ffffff"));
                vSubs.setVisibility(View.VISIBLE);
                vPlans.setVisibility(View.GONE);
                break;
            case R.id.bPlans:
                tTitle.setText("PLANS");
                tDesc.setText("Create a new, recurring subscription or invoice for your customers and manage users.");
                vLineLeft.setVisibility(View.INVISIBLE);
                vLineRight.setVisibility(View.VISIBLE);
                bSubs.setTextColor(Color.parseColor("#85ffffff"));
                bPlans.setTextColor(Color.parseColor("#ffffff"));
                vSubs.setVisibility(View.GONE);
                vPlans.setVisibility(View.VISIBLE);
                break;

            case R.id.vCreate:
                // Create and subscribe do not open a screen; both show the same notice.
                alert("Alert", "ZephyraPay is upgrading it's smart contract system. Consequently, all old contracts & subscription wallets will no longer work. Please withdraw all funds to your Zephyra Wallet, from the ZephyraPay subscription wallet, and remove your ZephyraPay Subscription links from your websites/email/invoices for the time being. Once the upgrade is complete, you'll be able to create a new \"Smart Wallet\", along with new plans so you can continue taking payments in your preferred cryptocurrency. If you have any questions, please contact us at support.zephyra.example");
                break;
            case R.id.vFunds:
                startActivity(new Intent(this, MonarchPayFunds.class));
                break;
            case R.id.vSubscribe:
                alert("Alert", "ZephyraPay is upgrading it's smart contract system. Consequently, all old contracts & subscription wallets will no longer work. Please withdraw all funds to your Zephyra Wallet, from the ZephyraPay subscription wallet, and remove your ZephyraPay Subscription links from your websites/email/invoices for the time being. Once the upgrade is complete, you'll be able to create a new \"Smart Wallet\", along with new plans so you can continue taking payments in your preferred cryptocurrency. If you have any questions, please contact us at support.zephyra.example");
                break;
        }
    };

    /**
     * Lets refreshPlans be called from both the plan loader and the checkbox listener.
     */
    public interface Listener {
        void refreshPlans();
    }

    /**
     * This may run on a pool thread (from setupPlans) or on the UI thread (from the checkbox).
     * Only the list swap, the adapter and view changes are posted to the UI thread.
     */
    public Listener listener = new Listener() {
        @Override
        public void refreshPlans() {
            try {
                JSONArray jsonArray = new JSONArray();
                // Takes a local reference so that if setupPlans replaces the static field
                // mid-loop, the scan still walks one consistent array.
                JSONArray jsonArrayPStableCopy = jsonArrayPStable;
                boolean isAtLeastOneHidden = false;
                // Unchecked: leave out the plans the user has hidden
                if (checkBox.isChecked() == false) {
                    for (int i = 0; i < jsonArrayPStableCopy.length(); i++) {
                        String id = jsonArrayPStableCopy.getJSONObject(i).getString("id");
                        if (Prefs.get(activity, "mp_plans_hide_subid_" + id) != null) {
                            isAtLeastOneHidden = true;
                        } else {
                            jsonArray.put(jsonArrayPStableCopy.getJSONObject(i));
                        }
                    }
                } else {
                    // The checked branch keeps every plan and only scans for hide flags, so the
                    // box is still shown when any plan is hidden.
                    isAtLeastOneHidden = false;
                    for (int i = 0; i < jsonArrayPStableCopy.length(); i++) {
                        String id = jsonArrayPStableCopy.getJSONObject(i).getString("id");
                        if (Prefs.get(activity, "mp_plans_hide_subid_" + id) != null) {
                            isAtLeastOneHidden = true;
                        }
                    }
                }

                // Copies into effectively final locals so the UI lambda can capture them.
                boolean isAtLeastOneHiddenF = isAtLeastOneHidden;
                JSONArray shownF = checkBox.isChecked() ? jsonArrayPStableCopy : jsonArray;
                runOnUiThread(() -> {
                    // The swap and the notify happen in one UI-thread step, so the adapter never
                    // sees an array change between posts.
                    jsonArrayP = shownF;
                    adapterP.notifyDataSetChanged();
                    vPlansList.setVisibility(View.VISIBLE);
                    if (isAtLeastOneHiddenF) {
                        checkBox.setVisibility(View.VISIBLE);
                    }
                    // If no plan is hidden, the box is removed even while checked. The full list
                    // is then shown anyway.
                    if (isAtLeastOneHiddenF == false) {
                        checkBox.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                // Any JSON error, such as a plan without an id, aborts the whole refresh and
                // leaves the previous list on screen.
                Log.e("::_MonarchPay", "refreshPlans exception " + e.getMessage());
            }
        }
    };

    private void setupSession() {
        // Session setup runs entirely on the pool. Any failure, such as a null or malformed
        // response, is logged, and no lists are loaded.
        executorService.submit(() -> {
            try {
                String ethereum = Objects.addressETH(this);
                // With no stored session, it does a challenge-response: the server returns a
                // message to sign and a key, and the signed message plus the key are exchanged for
                // a session string, which is stored under mp_session.
                if (Objects.mpSession(this) == null) {
                    String json = MonarchPay.check(ethereum);
                    String message = new JSONObject(json).getString("toSign");
                    String key = new JSONObject(json).getString("key");
                    String signature = Ethereum.sign(message);
                    String session = MonarchPay.checkWithMessage(ethereum, new JSONObject(signature), key);
                    String mpSession = new JSONObject(session).getJSONObject("session").getString("session");
                    Prefs.set(this, "mp_session", mpSession);
                } else {
                    // With a stored session, the server is asked whether it is still valid. A
                    // response without an expired field is treated as valid.
                    String status = MonarchPay.checkWithSession(ethereum, Objects.mpSession(this));
                    JSONObject jsonObject = new JSONObject(status);
                    if (jsonObject.has("expired") && jsonObject.getBoolean("expired") == true) {
                        // Clears the expired session and calls setupSession again. That submits a
                        // fresh task rather than nesting, and the new task takes the no-session
                        // branch.
                        Prefs.set(this, "mp_session", null);
                        setupSession();
                        return;
                    }
                }
                // Each loader submits its own task, so the three requests run concurrently on the
                // pool and finish in no fixed order.
                setupSubscriptions();
                setupPlans();
                setupNotifications();
            } catch (Exception e) {
                Log.e("::_MonarchPayA", "setupSendwyreObject exception " + e.toString());
            }
        });
    }

    private void setupSubscriptions() {
        executorService.submit(() -> {
            try {
                String subscriptions = MonarchPay.subscriptions(Objects.mpSession(this));
                // The array is replaced rather than mutated, on the UI thread just before the
                // UI is notified.
                JSONArray subs = new JSONObject(subscriptions).getJSONArray("subscriptions");

                runOnUiThread(() -> {
                    jsonArrayS = subs;
                    adapterS.notifyDataSetChanged();
                    if (jsonArrayS.length() == 0) {
                        vSubsList.setVisibility(View.VISIBLE);
                    } else {
                        vSubsList.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                Log.e("::_MonarchPayA", "setupSubscriptions exception " + e.getMessage());
            }
        });
    }
    private void setupPlans() {
        executorService.submit(() -> {
            try {
                String plans = MonarchPay.plans(Objects.mpSession(this));
                // Replaced on the pool thread. refreshPlans then runs on this same thread, filters
                // here, and posts only the swap to the UI.
                jsonArrayPStable = new JSONObject(plans).getJSONArray("templates");
                listener.refreshPlans();
            } catch (Exception e) {
                Log.e("::_MonarchPayA", "setupPlans exception " + e.getMessage());
            }
        });
    }

    private void setupNotifications() {
        executorService.submit(() -> {
            try {
                String json = Http.getSSL("https://api.zephyra.example/notifications/settings", Objects.mpSession(this));
                Log.e("::_MonarchPayActivity", "setupNotifications " + json);
                if (json == null) throw new Exception();
                JSONObject jsonObject = new JSONObject(json);
                // getBoolean and getString throw if their fields are missing. That skips both the
                // token sync and the icon update.
                boolean mobileEnabled = jsonObject.getBoolean("mobileEnabled");

                String androidToken = jsonObject.getString("android");
                String notificationToken = Prefs.get(this, "notifications_token");
                // If the token on the server differs from the local one, ignoring case, the push
                // registration is updated. A null local token also counts as different, because
                // equalsIgnoreCase(null) returns false.
                if (androidToken.equalsIgnoreCase(notificationToken) == false) {
                    PushNotifications.update(this);
                }

                // Brings the local flag and the icon into line with the server's mobileEnabled
                // value, which overrides the value read at layout time.
                runOnUiThread(() -> {
                    if (mobileEnabled) {
                        Prefs.set(this, "mp_notifications", "true");
                        iNotification.setImageDrawable(getResources().getDrawable(R.drawable.icon_notifications_lit));
                    } else {
                        Prefs.set(this, "mp_notifications", null);
                        iNotification.setImageDrawable(getResources().getDrawable(R.drawable.icon_notifications));
                    }
                });
            } catch (Exception e) {
                Log.e("::_MonarchPayActivity", "setupNotifications " + e.getMessage());
            }
        });
    }
}
