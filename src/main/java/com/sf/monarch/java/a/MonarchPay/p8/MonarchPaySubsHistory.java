/*
 * Shows the payment history of one subscription plan, passed in as a JSON string in the "obj"
 * intent extra. onCreate parses that plan and picks a token symbol, binds the views and header
 * text, then fetches the plan's payments on a pool thread and hands the array to the list on the
 * UI thread. Tapping a row fills a detail panel from that payment and fades it in. The panel's
 * copy and share actions use the transaction hash shown there, and the done button fades the panel
 * out. While a panel animates, screenEnabled is false and dispatchTouchEvent drops touches until a
 * pool task turns it back on.
 */
package com.sf.monarch.java.a.MonarchPay.p8;

import android.content.Intent;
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

public class MonarchPaySubsHistory extends ActivityX {

    /**
     * Set by init only when the plan's token matches one of three fixed addresses; if none matches
     * it is left unchanged.
     */
    public static String symbol;
    /**
     * Assigned only on the UI thread in setupPayments; row clicks read it by list position, so a
     * row index maps to the same payment entry.
     */
    public static JSONArray jsonArray;
    /**
     * Plan parsed from the intent extra; it supplies token, title, extra._id, id and price to the
     * rest of the class.
     */
    public static JSONObject obj;

    /**
     * Runs the payments fetch and the short sleeps that re-enable touches; onDestroy shuts it
     * down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private Adapter adapter;

    private ImageView iBack, iCopy, iShare;

    private ListView listView;

    private ScrollView scrollViewAlert;

    private TextView noPaymentsT;
    private TextView title, subId;
    private TextView tDate, tAmount, tAmountUSD, tFee, tTx;

    private View vAlert, vDone;

    /**
     * While false, dispatchTouchEvent swallows every touch. Pool threads set it back to true after
     * a sleep, or the row click handler does so at once if it fails.
     */
    private volatile boolean screenEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_subs_history);

        portraitMode();

        // init must come before setupLayout, because setupLayout attaches the adapter and reads
        // obj for the header text.
        init();

        setupLayout();

        setupPayments();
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

        // Drops queued tasks and tries to interrupt running ones, such as a pending fetch or a
        // touch-unlock sleep.
        executorService.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iCopy:
                try {
                    toast("Copied URL");
                    Clipboard.copy(this, "qr", tTx.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage());
                }
                break;
            case R.id.iShare:
                try {
                    // Opens a block explorer page for the hash in tTx; a failure such as no app to
                    // handle the view intent is caught and logged.
                    Intent launchwebPPIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + tTx.getText().toString().trim()));
                    startActivity(launchwebPPIntent);
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iShare onClick exception " + e.getMessage());
                }
                break;

            case R.id.vDone:
                stopExtraClick(vDone, 500);
                {
                    // Touches stay blocked while the panel fades out over 200 ms; the pool task
                    // waits 300 ms, longer than the fade, before unblocking.
                    screenEnabled = false;
                    Anim.fade(this, vAlert, 1f, 0f, 200, View.GONE);
                    executorService.submit(() -> {
                        sleep(300);
                        screenEnabled = true;
                    });
                }
                break;
        }
    };

    private void init() {
        try {
            adapter = new Adapter(this);

            obj = new JSONObject(getIntent().getStringExtra("obj"));

            // The comparisons ignore case, so a mixed-case address in the plan still matches; the
            // three addresses differ, so at most one branch sets symbol.
            if (obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")) {
                symbol = "DAI";
            }
            if (obj.getString("token").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) {
                symbol = "TUSD";
            }
            if (obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000")) {
                symbol = "ETH";
            }
        } catch (Exception e) {
            Log.e("::_MonarchPaySubsHist", "init exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        try {
            iBack = (ImageView) findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            iCopy = (ImageView) findViewById(R.id.iCopy);
            iCopy.setOnClickListener(onClickListener);
            iShare = (ImageView) findViewById(R.id.iShare);
            iShare.setOnClickListener(onClickListener);

            listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    stopExtraClick(listView, 500);
                    {
                        // Blocks touches until the pool task below unblocks them 500 ms later, or
                        // until the catch unblocks them at once if reading the payment fails.
                        screenEnabled = false;
                        JSONObject object = jsonArray.getJSONObject(position);
                        tDate.setText(Dates.unixToDate(object.getString("datetime")));
                        // The USD amount comes from the plan's price, not from the payment entry,
                        // so every row shows the same USD figure.
                        tAmountUSD.setText("$" + obj.getString("price") + " USD");
                        tTx.setText(object.getString("txHash"));

                        Anim.fade(this, vAlert, 0f, 1f, 300, View.VISIBLE);
                        // The fade takes 300 ms and the slide 400 ms; the 500 ms sleep below
                        // outlasts both before touches return.
                        Anim.fadeWithTransY(this, scrollViewAlert, 0f, 400);

                        executorService.submit(() -> {
                            sleep(500);
                            screenEnabled = true;
                        });
                    }
                } catch (Exception e) {
                    Log.e("::_MonarchPayPlansUser", "onItemClick exception " + e.getMessage());
                    screenEnabled = true;
                }
            });
            noPaymentsT = (TextView) findViewById(R.id.noPaymentsT);

            title = (TextView) findViewById(R.id.title);
            title.setText(obj.getString("title"));
            subId = (TextView) findViewById(R.id.subId);
            // For extra {"_id":"abc"} the header reads "Plan ID:abc", with no space after the
            // colon.
            subId.setText("Plan ID:" + obj.getJSONObject("extra").getString("_id"));

            scrollViewAlert = (ScrollView) findViewById(R.id.scrollViewAlert);

            tDate = (TextView) findViewById(R.id.tDate);
            tAmount = (TextView) findViewById(R.id.tAmount);
            tAmountUSD = (TextView) findViewById(R.id.tAmountUSD);
            tFee = (TextView) findViewById(R.id.tFee);
            tTx = (TextView) findViewById(R.id.tTx);

            vAlert = findViewById(R.id.vAlert);
            vDone = findViewById(R.id.vDone);
            vDone.setOnClickListener(onClickListener);
        } catch (Exception e) {
            Log.e("::_MonarchPaySubsHist", "setupLayout exception " + e.getMessage());
        }
    }

    private void setupPayments() {
        executorService.submit(() -> {
            try {
                // A null reply is turned into an exception so that the catch below logs it and the
                // list is left untouched.
                String s = MonarchPay.subscriptionPayments(obj.getString("id"), Objects.mpSession(this));
                if (s == null)
                    throw new Exception();
                JSONObject response = new JSONObject(s);
                // Assigned on the UI thread next to its notify, so a layout pass never sees the
                // new array before the adapter is told.
                JSONArray payments = response.getJSONArray("payments");
                runOnUiThread(() -> {
                    jsonArray = payments;
                    // Only a non-empty array hides noPaymentsT and shows listView; with zero
                    // payments, their visibility stays as it was.
                    if (jsonArray.length() > 0) {
                        noPaymentsT.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Called even for an empty array, so the adapter always sees the newly
                    // assigned payments.
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                Log.e("::_MonarchPaySubsHist", "setupPayments exception " + e.getMessage());
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled without passing it to any view, which is how
        // taps are ignored while screenEnabled is false.
        return screenEnabled ? super.dispatchTouchEvent(ev) : true;
    }
}
