/*
 * Shows the users subscribed to one plan, with a detail popup for each user. onCreate parses the
 * plan JSON from the "obj" intent extra, binds the views and the list click handling, then fetches
 * the plan's users on a background pool. The result goes into the static jsonArray on the UI
 * thread, and the item click handler reads users from it by position. While the popup animates in
 * or out, the shared screenEnabled flag blocks touch input, and pool tasks set it back to true
 * after a short sleep.
 */
package com.sf.monarch.java.a.MonarchPay.p7;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Dates;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayPlansUser extends ActivityX {
    /**
     * Static and public. It is set only on the UI thread in setupUsers and stays null until a
     * fetch succeeds, so an item click before then throws inside the click handler and is caught
     * there.
     */
    public static JSONArray jsonArray;
    /**
     * Runs the users fetch and the short timers that re-enable touch. onDestroy shuts it down,
     * which stops new submissions but lets already queued tasks finish.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Volatile because pool threads write it back to true while the UI thread reads it in
     * dispatchTouchEvent.
     */
    private volatile boolean screenEnabled = true;

    private ImageView iBack, iCopy;
    private ListView listView;

    private Adapter adapter;
    private TextView tJoined, titleT, subidT, subscriptionsT, tUsername, tAddress, tPhone, tCountry, tExtra;
    private TextView tTx, tStatus;
    /**
     * Holds the layout's default status text and colors, captured in setupLayout so each item
     * click can reset tStatus before it may override it with SUSPENDED.
     */
    private CharSequence statusText;
    private ColorStateList statusColors;
    private ScrollView scrollViewAlert;

    private View vInvite, vAlert, vDone;

    private JSONObject obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_plans_user);
        portraitMode();

        // Order matters: init fills obj, which setupLayout reads for the title and ID, and
        // setupUsers needs obj plus the adapter and views that setupLayout creates.
        init();
        setupLayout();
        setupUsers();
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
        // Keeps the soft keyboard hidden whenever the activity comes back to the foreground.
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
        executorService.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        try {
            // Throws if the extra is missing or is not valid JSON. The exception is only logged
            // and obj stays null, so later reads of obj fail inside their own catch blocks.
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPayPlansUser", "init obj " + obj.toString(2));
        } catch (Exception exception) {
            Log.e("::_MonarchPayPlansUser", "init exception " + exception.getMessage());
        }
    }

    private void setupLayout() {
        try {
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            iCopy = findViewById(R.id.iCopy);
            iCopy.setOnClickListener(onClickListener);

            listView = findViewById(R.id.listView);
            adapter = new Adapter(this);
            listView.setAdapter(adapter);
            // The handler uses views such as tStatus and tTx that are assigned further down this
            // method, which works because it only runs on a later click.
            listView.setOnItemClickListener((parent, view, i, l) -> {
                try {
                    stopExtraClick(listView, 500);
                    // Blocks touch for the whole screen until the pool task below restores it
                    // about 500 ms later, or restores it at once if anything in this handler
                    // throws.
                    screenEnabled = false;
                    // Position i indexes jsonArray directly, so the list must show users in the
                    // array's order.
                    JSONObject obj = jsonArray.getJSONObject(i);

                    boolean hasPaid = obj.has("paid");
                    boolean hasPayEvent = obj.has("payEvent");

                    // Resets to the captured defaults first so a SUSPENDED label from an earlier
                    // item does not carry over.
                    tStatus.setText(statusText);
                    tStatus.setTextColor(statusColors);
                    // Unpaid subscription with a pending pay event is shown as suspended
                    if (hasPaid && hasPayEvent) {
                        // Both flags are read only when present, and getBoolean throws if either
                        // is not a boolean, which ends the handler in the catch before the popup
                        // appears.
                        boolean paid = obj.getBoolean("paid");
                        boolean payEvent = obj.getBoolean("payEvent");
                        if (paid == false && payEvent == true) {
                            tStatus.setText("SUSPENDED");
                            tStatus.setTextColor(getResources().getColor(R.color.gold_dc9e0f));
                        }
                    }

                    tTx.setText(obj.getString("address"));
                    // Prefers startTime for the join date and falls back to datetime. If neither
                    // key exists, getString throws and the popup is not shown.
                    if (obj.has("startTime") == true) {
                        tJoined.setText("Joined: " + Dates.unixToDate(obj.getString("startTime")));
                    } else {
                        tJoined.setText("Joined: " + Dates.unixToDate(obj.getString("datetime")));
                    }

                    // A missing extra object throws here, and an empty one hides all five detail
                    // lines. Otherwise each line shows only when its key exists; for example,
                    // extra {"phone":"123"} shows only "Phone: 123".
                    if (obj.getJSONObject("extra").length() == 0) {
                        tUsername.setVisibility(View.GONE);
                        tAddress.setVisibility(View.GONE);
                        tPhone.setVisibility(View.GONE);
                        tCountry.setVisibility(View.GONE);
                        tExtra.setVisibility(View.GONE);
                    } else {
                        if (obj.getJSONObject("extra").has("username") == true) {
                            tUsername.setText("Username/Email: " + obj.getJSONObject("extra").getString("username"));
                            tUsername.setVisibility(View.VISIBLE);
                        } else {
                            tUsername.setVisibility(View.GONE);
                        }

                        if (obj.getJSONObject("extra").has("physicalAddress") == true) {
                            tAddress.setText("Physical Address: " + obj.getJSONObject("extra").getString("physicalAddress"));
                            tAddress.setVisibility(View.VISIBLE);
                        } else {
                            tAddress.setVisibility(View.GONE);
                        }

                        if (obj.getJSONObject("extra").has("phone") == true) {
                            tPhone.setText("Phone: " + obj.getJSONObject("extra").getString("phone"));
                            tPhone.setVisibility(View.VISIBLE);
                        } else {
                            tPhone.setVisibility(View.GONE);
                        }

                        if (obj.getJSONObject("extra").has("country") == true) {
                            tCountry.setText("Country: " + obj.getJSONObject("extra").getString("country"));
                            tCountry.setVisibility(View.VISIBLE);
                        } else {
                            tCountry.setVisibility(View.GONE);
                        }

                        if (obj.getJSONObject("extra").has("extra") == true) {
                            tExtra.setText("Extra: " + obj.getJSONObject("extra").getString("extra"));
                            tExtra.setVisibility(View.VISIBLE);
                        } else {
                            tExtra.setVisibility(View.GONE);
                        }
                    }

                    // The popup fades in over 300 ms while its scroll view slides in over 400 ms.
                    Anim.fade(this, vAlert, 0, 1, 300, View.VISIBLE);
                    Anim.fadeWithTransY(this, scrollViewAlert, 0, 400);

                    // Touch comes back 500 ms after the popup starts to appear.
                    executorService.submit(() -> {
                        sleep(500);
                        screenEnabled = true;
                    });
                } catch (Exception exception) {
                    Log.e("::_MonarchPayPlansUser", "onItemClick exception " + exception.getMessage());
                    // The flag is restored here because no re-enable task was queued on this path.
                    screenEnabled = true;
                }
            });

            scrollViewAlert = findViewById(R.id.scrollViewAlert);
            tJoined = findViewById(R.id.tJoined);

            titleT = findViewById(R.id.titleT);
            // Any exception from here on, such as obj being null or lacking title or _id, skips
            // all the remaining view lookups and click wiring below.
            titleT.setText(obj.getString("title"));

            subidT = findViewById(R.id.subidT);
            subidT.setText("ID" + obj.getString("_id"));

            subscriptionsT = findViewById(R.id.subscriptionsT);
            tUsername = findViewById(R.id.tUsername);
            tAddress = findViewById(R.id.tAddress);
            tPhone = findViewById(R.id.tPhone);
            tCountry = findViewById(R.id.tCountry);
            tExtra = findViewById(R.id.tExtra);
            tTx = findViewById(R.id.tTx);
            tStatus = findViewById(R.id.tStatus);
            statusText = tStatus.getText();
            statusColors = tStatus.getTextColors();

            vInvite = findViewById(R.id.vInvite);
            vInvite.setOnClickListener(onClickListener);

            vAlert = findViewById(R.id.vAlert);

            vDone = findViewById(R.id.vDone);
            vDone.setOnClickListener(onClickListener);
        } catch (Exception exception) {
            Log.e("::_MonarchPayPlansUser", "init exception " + exception.getMessage());
        }
    }

    /**
     * Fetches the users for the plan's id on a pool thread and publishes them on the UI thread. A
     * null response, or one without a users array, is only logged, and the list stays as it was.
     */
    private void setupUsers() {
        executorService.submit(() -> {
            try {
                String str = MonarchPay.users(obj.getString("id"), Objects.mpSession(this));
                Log.e("::_MonarchPayPlansUser", "setupUsers str " + str);
                if (str == null) throw new Exception();

                // This local obj shadows the field for the rest of the lambda.
                JSONObject obj = new JSONObject(str);
                Log.e("::_MonarchPayPlansUser", "setupUsers obj " + obj.toString(2));

                JSONArray users = obj.getJSONArray("users");
                runOnUiThread(() -> {
                    // Swaps the array and notifies the adapter in one UI-thread step.
                    jsonArray = users;
                    // With zero users, the placeholder text and the list keep the visibility they
                    // already had.
                    if (jsonArray.length() > 0) {
                        subscriptionsT.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception exception) {
                Log.e("::_MonarchPayPlansUser", "setupUsers exception " + exception.getMessage());
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While screenEnabled is false, every touch is reported as handled and never reaches the
        // views.
        return (screenEnabled ? super.dispatchTouchEvent(event) : true);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vDone: {
                    // The popup fades out over 200 ms, and touch stays blocked for 300 ms, a
                    // little longer than the animation.
                    stopExtraClick(vDone, 500);
                    screenEnabled = false;

                    Anim.fade(MonarchPayPlansUser.this, vAlert, 1, 0, 200, View.GONE);
                    executorService.submit(() -> {
                        sleep(300);
                        screenEnabled = true;
                    });
                }
                break;

                case R.id.vInvite: {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("smsto:"));
                        // Puts a link built from the plan's id field into an SMS draft. If no app
                        // handles the intent, the exception message is shown in an alert.
                        sendIntent.putExtra("sms_body", "https://pay.wrenfield.example/sub/" + obj.getString("id"));
                        startActivity(sendIntent);
                    } catch (Exception exception) {
                        alert("Alert",exception.getMessage());
                    }
                }
                break;

                case R.id.iCopy: {
                    try {
                        toast("Copied URL");
                        // Copies the address shown in the popup, which belongs to the last clicked
                        // user. The toast appears before the copy is attempted.
                        Clipboard.copy(MonarchPayPlansUser.this,"qr",tTx.getText().toString().trim());
                    } catch (Exception exception) {
                        Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + exception.getMessage());
                    }
                }
                break;

                case R.id.iBack:
                    finish();
                    break;
            }
        }
    };
}
