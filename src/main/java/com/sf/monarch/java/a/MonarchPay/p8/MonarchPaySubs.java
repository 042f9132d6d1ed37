/*
 * Shows one subscription the user holds and lets them cancel it. The subscription JSON arrives in
 * the "obj" intent extra, and setupLayout maps its fields, including the nested extra object, to
 * labels for currency, schedule, payment count and due date or status. vUsers opens
 * MonarchPaySubsHistory with the same JSON. vClose shows a confirmation with the wallet balance
 * and estimated gas fee; on YES it sends the unsubscribe on a pool thread and finishes after a
 * success dialog. The Database opened in init supplies the ETH balance and is closed in onDestroy.
 */
package com.sf.monarch.java.a.MonarchPay.p8;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Dates;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPaySubs extends ActivityX {
    /**
     * Runs the unsubscribe call off the UI thread. Shutdown in onDestroy still lets an already
     * queued call finish.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private ImageView iBack;
    private View vUsers, vClose;
    private TextView title, schedule, subId, description, amount, currency, payments, dueDate, tStatus;
    private JSONObject obj;
    private Database database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_subs);
        portraitMode();

        init();
        setupLayout();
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
        executorService.shutdown();
        // Closes and clears the database once, so the connection does not outlive the activity.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        try {
            // The database opens before the extra is parsed, so it is set even when the extra is
            // missing or invalid and obj stays null.
            database = new Database(this);
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPayPlans", "init obj " + obj.toString(2));
        } catch (Exception exception) {
            Log.e("::_MonarchPayPlans", "init exception " + exception.getMessage());
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupLayout() {
        try {
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            dueDate = findViewById(R.id.dueDate);
            title = findViewById(R.id.title);
            // Any exception from here on, such as a missing key or a non-boolean flag, skips the
            // rest of the setup, including the click wiring of vUsers and vClose.
            title.setText(obj.getString("title"));

            subId = findViewById(R.id.subId);
            subId.setText("Plan ID:" + obj.getJSONObject("extra").getString("_id"));

            description = findViewById(R.id.description);
            description.setText(obj.getString("desc"));

            amount = findViewById(R.id.amount);
            amount.setText("$" + obj.getString("price"));

            currency = findViewById(R.id.currency);
            // Matches the token address case-insensitively against four fixed addresses. An
            // unmatched token leaves the layout's own currency text.
            if (obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359") == true) {
                currency.setText("SAI");
            }

            if (obj.getString("token").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376") == true) {
                currency.setText("TUSD");
            }

            if (obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000") == true) {
                currency.setText("ETH");
            }

            if (obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") == true) {
                currency.setText("USDC");
            }

            schedule = findViewById(R.id.schedule);
            // Compares interval as a string. Any value other than the three listed, including an
            // unexpected one, is labelled Daily.
            if (obj.getString("interval").equalsIgnoreCase("0") == true) {
                schedule.setText("Monthly");
            } else if (obj.getString("interval").equalsIgnoreCase("604800") == true) {
                schedule.setText("Weekly");
            } else if (obj.getString("interval").equalsIgnoreCase("31536000") == true) {
                schedule.setText("Yearly");
            } else {
                schedule.setText("Daily");
            }

            payments = findViewById(R.id.payments);
            // A payments value of "0" is shown as ONGOING, and any other value is shown as the
            // count itself.
            payments.setText((obj.getString("payments").equalsIgnoreCase("0") ? "ONGOING" : obj.getString("payments")));

            tStatus = findViewById(R.id.tStatus);

            boolean hasPaid = obj.getJSONObject("extra").has("paid");
            boolean hasPayEvent = obj.getJSONObject("extra").has("payEvent");
            boolean hasPaymentsLeft = obj.getJSONObject("extra").has("paymentsLeft");

            // Unpaid subscription with a pending pay event is past due and suspended
            if (hasPaid && hasPayEvent && obj.getJSONObject("extra").getBoolean("paid") == false && obj.getJSONObject("extra").getBoolean("payEvent") == true) {
                boolean paid = obj.getJSONObject("extra").getBoolean("paid");
                boolean payEvent = obj.getJSONObject("extra").getBoolean("payEvent");
                if (paid == false && payEvent == true) {
                    dueDate.setText("PAST DUE");
                    dueDate.setTextColor(Color.parseColor("#FF8888"));

                    tStatus.setText("SUSPENDED");
                    tStatus.setTextColor(getResources().getColor(R.color.gold_dc9e0f));
                }
            } else {
                // Takes the due date from extra.nextDue when the plan is ongoing or extra has
                // paymentsLeft. For example, payments "12" with no paymentsLeft and no suspension
                // reads PAID IN FULL.
                if (obj.getString("payments").equalsIgnoreCase("0") == true || hasPaymentsLeft == true) {
                    dueDate.setText(Dates.unixToDate(obj.getJSONObject("extra").getString("nextDue")));
                } else {
                    dueDate.setText("PAID IN FULL");
                }
            }

            vUsers = findViewById(R.id.vUsers);
            vUsers.setOnClickListener(onClickListener);

            vClose = findViewById(R.id.vClose);
            vClose.setOnClickListener(onClickListener);
        } catch (Exception exception) {
            Log.e("::_MonarchPayPlans", "setupLayout exception " + exception.getMessage());
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iBack:
                    finish();
                    break;

                case R.id.vUsers: {
                    try {
                        Intent intent = new Intent(MonarchPaySubs.this, MonarchPaySubsHistory.class);
                        // Forwards the full subscription JSON as the "obj" extra.
                        intent.putExtra("obj", obj.toString());
                        startActivity(intent);
                    } catch (Exception exception) {
                        Log.e("::_MonarchPayPlans", "vUsers exception " + exception.getMessage());
                    }
                }
                break;

                case R.id.vClose: {
                    // Reads the balance from the local database. A null or non-numeric value makes
                    // Double.valueOf throw on the YES path, which is only logged.
                    String walletETH = database.getWalletCrypto("ETH");
                    // GAS_FEE is gas_low multiplied by 1000000000 and truncated to an integer for
                    // the transaction. displayGasFee divides gas_low by 1000000000 and multiplies
                    // by the 200000 limit, so gas_low 20 gives GAS_FEE 20000000000 and
                    // displayGasFee 0.00400000. Dividing by a power of ten always terminates, so
                    // divide without a scale cannot throw here.
                    BigInteger GAS_FEE = (new BigDecimal(Ethereum.gas_low).multiply(new BigDecimal("1000000000"))).toBigInteger();
                    String displayGasFee = (new BigDecimal(Ethereum.gas_low).divide(new BigDecimal("1000000000"))).multiply(new BigDecimal("200000")).toPlainString();  // GAS_LIMIT 200000

                    String _title = title.getText().toString() + "\n\n";
                    String _walletETH = "My ETH:\n" + walletETH + " ETH\n\n";
                    String _gasFee = "Gas Fee:\n" + displayGasFee + " ETH\n\n";

                    AlertDialog.Builder builder = alertBuilder();
                    builder.setCancelable(false);
                    builder.setTitle("CANCEL SUBSCRIPTION");
                    builder.setMessage("You are about to cancel the following plan:\n" + _title +
                            "This will unsubscribe you from the plan. Once you cancel, no further payments will be deducted from your Wrenfield fund to pay for this product/service.\n\n" +
                            _walletETH + _gasFee + "Do you wish to continue?");
                    // Only YES queues work; No just closes the dialog.
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        executorService.submit(() -> {
                            try {
                                // Compares the displayed fee with the stored balance as doubles.
                                // For example, a fee of 0.004 against a balance of 0.003 stops
                                // with Insufficient Funds before any network call.
                                if (Double.valueOf(displayGasFee) > Double.valueOf(walletETH)) {
                                    alert("Alert","Insufficient Funds");
                                    return;
                                }

                                String str = MonarchPay.unsubscribe(Objects.privateKeyETH(MonarchPaySubs.this),Objects.addressETH(MonarchPaySubs.this), new BigInteger(obj.getString("id")), GAS_FEE);
                                Log.e("::_MonarchPaySubs", "Alert str " + str);
                                // Null means the call failed. Throwing after the alert skips the
                                // success dialog and ends in the catch log.
                                if (str == null) {
                                    alert("Alert","Transactions Failed.");
                                    throw new Exception();
                                }

                                // The success dialog is built on the UI thread because this code
                                // runs on a pool thread, and its YES button closes this screen.
                                runOnUiThread(() -> {
                                    AlertDialog.Builder b = alertBuilder();
                                    b.setCancelable(false);
                                    b.setTitle("Success");
                                    b.setMessage("You have successfully unsubscribed.");
                                    b.setPositiveButton("YES", (dialog1, which1) -> finish());

                                    AlertDialog alertDialog = b.show();
                                    // Sets the width after show() to 90% of screenWidth(); for
                                    // example, 972 px on a 1080 px screen.
                                    alertDialog.getWindow().setLayout((int)(screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                                });
                            } catch (Exception exception) {
                                Log.e("::_MonarchPaySubs", "Alert exception " + exception.getMessage());
                            }
                        });
                    });
                    builder.setNegativeButton("No", null);

                    AlertDialog alertDialog = builder.show();
                    alertDialog.getWindow().setLayout((int)(screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                break;
            }
        }
    };
}
