/*
 * Final review screen of a multi-step plan setup: it reads a JSON bundle of the earlier pages'
 * answers from the launching intent, shows those answers, and on Continue creates one plan per
 * selected currency. Continue opens a dialog that lists a gas fee for each selected currency
 * against the wallet's ETH balance. Subscribe then runs on a four-thread executor: it fetches the
 * account nonce once, builds each currency's template with consecutive nonces, shows each returned
 * hash, and posts the plan details to the server in a further task. The shared flag screenEnabled
 * blocks touches and back presses while work runs. Done finishes the four earlier pages and then
 * this one; the edit rows set static flags and close only this page.
 */
package com.sf.monarch.java.a.MonarchPay.P2;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPayPage5 extends ActivityX {

    /**
     * Public static so they can still be read after this activity finishes. In this class they are
     * only ever set to true, each just before a finish() call: isEdit1 to isEdit3 by the edit
     * rows, isDone by the Done path. Nothing here resets them.
     */
    public static boolean isEdit1 = false, isEdit2 = false, isEdit3 = false, isDone = false;

    //JSON
    private JSONObject obj;

    //Objects
    private Database database;

    //Layouts
    private View vContinue, vConfirm, vDone, vDAI, vUSDC, vTUSD, vETH, vEdit1, vEdit2, vEdit3;

    //TextViews
    private TextView continueT, tTitle, tDescription, tPrice, tSchedule, tAddress, tPhone, tEmail, tCountry, tInfo, tURL, tUSDC, tTUSD, tDAI, tETH, tPayments,
            txDai, txTUSD, txETH, txUSDC;

    //ImageViews
    private ImageView iBack, iCopyDai, iShareDai, iCopyETH, iShareETH, iCopyTUSD, iShareTUSD, iCopyUSDC, iShareUSDC;

    //ProgressBar
    private ProgressBar progressBar;

    //ExecutorService
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Order matters: init() must parse obj before setupLayout() reads it into the views. With obj
     * null, setupLayout stops at the first text it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_5);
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
        // Pan mode applies only while the screen is in front; onPause switches it back to no
        // adjustment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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
        // shutdown() stops new submissions but lets tasks already queued or running finish; it
        // does not interrupt them.
        executorService.shutdown();
        if (database != null) {
            database.close();
            // Nulling the field makes a repeated onDestroy skip a second close.
            database = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the confirm panel is showing, Back acts exactly like tapping Done, which also
        // closes the earlier pages.
        if (vConfirm != null && vConfirm.getVisibility() == View.VISIBLE) {
            vDone.callOnClick();
            return;
        }
        // Back is ignored while touches are blocked, so the user cannot leave in the middle of
        // plan creation.
        if (!screenEnabled)
            return;
        super.onBackPressed();
    }

    private void init() {
        // If the "obj" extra is missing or is not valid JSON, the exception is only logged and obj
        // stays null, which setupLayout then trips over.
        try {
            database = new Database(this);
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            // toString(2) pretty-prints with an indent of two spaces; it can throw JSONException,
            // which the same catch absorbs.
            Log.e("::_MonarchPage5", "init obj " + obj.toString(2));
        } catch (Exception e) {
            Log.e("::_MonarchPage5", "init exception " + e.getMessage());
        }
    }

    /**
     * One try covers every binding, so the first failure (a missing JSON key or a null obj) stops
     * it there. Views after the failing line stay null and get no click listener, including
     * vContinue and vDone. The keys read are page1 title and description; page2 priceOfSub,
     * schedule and #ofPayments; and page3 flags plus urlCallback.
     */
    private void setupLayout() {
        try {
            //ImageViews
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            iCopyDai = findViewById(R.id.iCopyDai);
            iCopyDai.setOnClickListener(onClickListener);
            iShareDai = findViewById(R.id.iShareDai);
            iShareDai.setOnClickListener(onClickListener);
            iCopyTUSD = findViewById(R.id.iCopyTUSD);
            iCopyTUSD.setOnClickListener(onClickListener);
            iShareTUSD = findViewById(R.id.iShareTUSD);
            iShareTUSD.setOnClickListener(onClickListener);
            iCopyETH = findViewById(R.id.iCopyETH);
            iCopyETH.setOnClickListener(onClickListener);
            iShareETH = findViewById(R.id.iShareETH);
            iShareETH.setOnClickListener(onClickListener);
            iCopyUSDC = findViewById(R.id.iCopyUSDC);
            iCopyUSDC.setOnClickListener(onClickListener);
            iShareUSDC = findViewById(R.id.iShareUSDC);
            iShareUSDC.setOnClickListener(onClickListener);
            //ProgressBar
            progressBar = findViewById(R.id.progressBar);
            //TextViews
            continueT = findViewById(R.id.continueT);
            tTitle = findViewById(R.id.tTitle);
            tTitle.setText(obj.getJSONObject("page1").getString("title"));
            tDescription = findViewById(R.id.tDescription);
            tDescription.setText(obj.getJSONObject("page1").getString("description"));
            tPrice = findViewById(R.id.tPrice);
            // The price string is shown as given, for example "9.99" becomes "$9.99 USD"; it is
            // not parsed here.
            tPrice.setText("$" + obj.getJSONObject("page2").getString("priceOfSub") + " USD");
            tSchedule = findViewById(R.id.tSchedule);
            tSchedule.setText(obj.getJSONObject("page2").getString("schedule"));
            tPayments = findViewById(R.id.tPayments);
            // "0" payments means no limit and shows ONGOING; "12" shows "12 Payments". The
            // comparison is on the raw string, so "00" would show "00 Payments".
            tPayments.setText(obj.getJSONObject("page2").getString("#ofPayments").equalsIgnoreCase("0") ? "ONGOING" : obj.getJSONObject("page2").getString("#ofPayments") + " Payments");
            tEmail = findViewById(R.id.tEmail);
            // Each page3 flag both sets the label and hides the row with GONE when false. A
            // missing key throws JSONException and ends the binding here.
            tEmail.setText(obj.getJSONObject("page3").getBoolean("email") ? "Requested Email" : "");
            tEmail.setVisibility(obj.getJSONObject("page3").getBoolean("email") ? View.VISIBLE : View.GONE);
            tPhone = findViewById(R.id.tPhone);
            tPhone.setText(obj.getJSONObject("page3").getBoolean("phone") ? "Requested Phone" : "");
            tPhone.setVisibility(obj.getJSONObject("page3").getBoolean("phone") ? View.VISIBLE : View.GONE);
            tAddress = findViewById(R.id.tAddress);
            tAddress.setText(obj.getJSONObject("page3").getBoolean("address") ? "Requested Address" : "");
            tAddress.setVisibility(obj.getJSONObject("page3").getBoolean("address") ? View.VISIBLE : View.GONE);
            tInfo = findViewById(R.id.tInfo);
            tInfo.setText(obj.getJSONObject("page3").getBoolean("info") ? "Requested Information" : "");
            tInfo.setVisibility(obj.getJSONObject("page3").getBoolean("info") ? View.VISIBLE : View.GONE);
            tCountry = findViewById(R.id.tCountry);
            tCountry.setText(obj.getJSONObject("page3").getBoolean("country") ? "Requested Country" : "");
            tCountry.setVisibility(obj.getJSONObject("page3").getBoolean("country") ? View.VISIBLE : View.GONE);
            tTUSD = findViewById(R.id.tTUSD);
            tTUSD.setText(obj.getJSONObject("page3").getBoolean("TUSD") ? "TUSD Accepted" : "");
            tTUSD.setVisibility(obj.getJSONObject("page3").getBoolean("TUSD") ? View.VISIBLE : View.GONE);
            tDAI = findViewById(R.id.tDAI);
            tDAI.setText(obj.getJSONObject("page3").getBoolean("DAI") ? "DAI Accepted" : "");
            tDAI.setVisibility(obj.getJSONObject("page3").getBoolean("DAI") ? View.VISIBLE : View.GONE);
            tETH = findViewById(R.id.tETH);
            tETH.setText(obj.getJSONObject("page3").getBoolean("ETH") ? "ETH Accepted" : "");
            tETH.setVisibility(obj.getJSONObject("page3").getBoolean("ETH") ? View.VISIBLE : View.GONE);
            tUSDC = findViewById(R.id.tUSDC);
            tUSDC.setText(obj.getJSONObject("page3").getBoolean("USDC") ? "USDC Accepted" : "");
            tUSDC.setVisibility(obj.getJSONObject("page3").getBoolean("USDC") ? View.VISIBLE : View.GONE);
            tURL = findViewById(R.id.tURL);
            // An empty urlCallback hides the row; otherwise the URL text is shown as given.
            tURL.setText(!obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? obj.getJSONObject("page3").getString("urlCallback") : "");
            tURL.setVisibility(obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? View.GONE : View.VISIBLE);
            // These four views start empty and later receive the transaction hashes returned by
            // plan creation. The copy and share icons read their text from them.
            txDai = findViewById(R.id.txDai);
            txTUSD = findViewById(R.id.txTUSD);
            txETH = findViewById(R.id.txETH);
            txUSDC = findViewById(R.id.txUSDC);
            //Layouts
            vEdit1 = findViewById(R.id.vEdit1);
            vEdit1.setOnClickListener(onClickListener);
            vEdit2 = findViewById(R.id.vEdit2);
            vEdit2.setOnClickListener(onClickListener);
            vEdit3 = findViewById(R.id.vEdit3);
            vEdit3.setOnClickListener(onClickListener);
            vContinue = findViewById(R.id.vContinue);
            vContinue.setOnClickListener(onClickListener);
            // The confirm panel stays hidden until a currency's post task fades it in.
            vConfirm = findViewById(R.id.vConfirm);
            vConfirm.setOnClickListener(onClickListener);
            vConfirm.setVisibility(View.GONE);
            vDone = findViewById(R.id.vDone);
            vDone.setOnClickListener(onClickListener);
            vTUSD = findViewById(R.id.vTUSD);
            vTUSD.setOnClickListener(onClickListener);
            vDAI = findViewById(R.id.vDAI);
            vDAI.setOnClickListener(onClickListener);
            vETH = findViewById(R.id.vETH);
            vETH.setOnClickListener(onClickListener);
            vUSDC = findViewById(R.id.vUSDC);
            vUSDC.setOnClickListener(onClickListener);
        }
        catch (Exception e) {
            Log.e("::_MonarchPayPage5", "setupLayout exception " + e.toString());
        }
    }

    /**
     * A single listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iCopyDai:
                try {
                    // The toast is shown before the copy, so it appears even if the copy throws.
                    toast("Copied URL");
                    Clipboard.copy(this, "qr", txDai.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage());
                }
                break;
            case R.id.iShareDai:
                // Opens the block explorer transaction page for the hash text. With the text still
                // empty, the URL ends in "tx/" and has no hash.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + txDai.getText().toString().trim()));
                startActivity(i);
                break;
            case R.id.iCopyTUSD:
                try {
                    toast("Copied URL");
                    Clipboard.copy(this, "qr", txTUSD.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage());
                }
                break;
            case R.id.iShareTUSD:
                Intent v = new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + txTUSD.getText().toString().trim()));
                startActivity(v);
                break;
            case R.id.iCopyETH:
                try {
                    toast("Copied URL");
                    Clipboard.copy(this, "qr", txETH.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage());
                }
                break;
            case R.id.iShareETH:
                Intent x = new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + txETH.getText().toString().trim()));
                startActivity(x);
                break;
            case R.id.iCopyUSDC:
                try {
                    toast("Copied URL");
                    Clipboard.copy(this, "qr", txUSDC.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage());
                }
                break;
            case R.id.iShareUSDC:
                Intent y = new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + txUSDC.getText().toString().trim()));
                startActivity(y);
                break;
            // Each edit row records which earlier page to revisit and closes only this screen; the
            // earlier pages stay open underneath.
            case R.id.vEdit1:
                isEdit1 = true;
                finish();
                break;
            case R.id.vEdit2:
                isEdit2 = true;
                finish();
                break;
            case R.id.vEdit3:
                isEdit3 = true;
                finish();
                break;
            case R.id.vContinue: {
                // Debounces Continue for 500 ms. Blocking touches here keeps them blocked until a
                // dialog button or a failure path sets screenEnabled back to true.
                stopExtraClick(vContinue, 500);
                screenEnabled = false;
                try {
                    boolean isDai = obj.getJSONObject("page3").getBoolean("DAI"), isTUSD = obj.getJSONObject("page3").getBoolean("TUSD"),
                            isETH = obj.getJSONObject("page3").getBoolean("ETH"), isUSDC = obj.getJSONObject("page3").getBoolean("USDC");
                    // A fixed estimate of 500000 gas is charged for each plan.
                    BigDecimal gasEstimated = new BigDecimal("500000");
                    long gasPrice = Ethereum.gas_low;
                    // The fee is gasPrice / 10^9 × 500000. Dividing by a power of ten always
                    // terminates, so divide() without a scale cannot throw. Worked number: if
                    // gas_low were 20, 20/10^9 = 0.00000002, and times 500000 gives "0.01000000"
                    // ETH.
                    String acctBal = database.getWalletCrypto("ETH"), gasFee = new BigDecimal(gasPrice).divide(new BigDecimal("1000000000")).multiply(gasEstimated).toPlainString();

                    // One block is added per selected currency, each with the same per-plan fee,
                    // followed by the wallet's ETH balance.
                    String message = (isDai ? ("DAI Plan:\nGas Fee: " + gasFee + " ETH\n\n") : "") + (isTUSD ? ("TUSD Plan:\nGas Fee: " + gasFee + " ETH\n\n") : "")
                            + (isETH ? ("ETH Plan:\nGas Fee: " + gasFee + " ETH\n\n") : "") + (isUSDC ? ("USDC Plan:\nGas Fee: " + gasFee + " ETH\n\n") : "") + ("Monarch Wallet:\n" + acctBal + " ETH\n\n");
                    // The total adds one fee per selected currency. With DAI and ETH selected and
                    // a fee of 0.01000000, it becomes "0.02000000". With nothing selected it stays
                    // "0.0".
                    String totalAmount = isDai ? gasFee : "0.0";

                    if (isTUSD) {
                        totalAmount = new BigDecimal(gasFee).add(new BigDecimal(totalAmount)).toPlainString();
                    }
                    if (isETH) {
                        totalAmount = new BigDecimal(gasFee).add(new BigDecimal(totalAmount)).toPlainString();
                    }
                    if (isUSDC) {
                        totalAmount = new BigDecimal(gasFee).add(new BigDecimal(totalAmount)).toPlainString();
                    }
                    // A copy is needed because totalAmount is reassigned, and the Subscribe lambda
                    // may capture only effectively final locals.
                    String totalFee = totalAmount;
                    // The balance and total are compared as doubles. A balance string that does
                    // not parse throws NumberFormatException, which the catch at the bottom
                    // handles by restoring the button.
                    message += "Total Amount:\nGas Fee: " + totalAmount + " ETH\n\n" + (Double.valueOf(acctBal) < Double.valueOf(totalAmount) ? "Insufficient Funds" : "Continue?");
                    AlertDialog.Builder builder = alertBuilder();
                    // Not cancelable, so only Subscribe or Cancel can close it. That keeps
                    // screenEnabled from being left false by a dismissed dialog.
                    builder.setCancelable(false);
                    builder.setTitle("Create Subscription");
                    builder.setMessage("By clicking subscribe, you will create your new subscription.\n\n" + message);
                    builder.setPositiveButton("Subscribe", (dialog, which) -> {
                        // The check uses the balance and total captured when the dialog was built;
                        // the balance is not re-read here. On shortfall, touches are re-enabled
                        // and nothing is sent.
                        if (Double.valueOf(acctBal) < Double.valueOf(totalFee)) {
                            screenEnabled = true;
                            alert("Alert", "Insufficient Funds");
                            return;
                        }
                        // Touches are blocked again for the whole creation. The button text is
                        // cleared and the spinner is shown in its place.
                        screenEnabled = false;
                        continueT.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        // All creation runs on an executor thread; every view change inside goes
                        // through runOnUiThread.
                        executorService.submit(() -> {
                            sleep(2500);
                            try {
                                // The nonce is fetched once for this address. Each plan built
                                // below takes the next value in the order DAI, TUSD, ETH, USDC.
                                long currentETHNonce = Ethereum.nonce(Objects.addressETH(this));
                                //Nonce used by the last created plan
                                long lastNonce = 0;

                                // The schedule word is turned into a count of seconds. Text
                                // matching none of the four words is left as is, and new
                                // BigInteger at the conversion below then throws
                                // NumberFormatException, which sends control to the outer catch.
                                String timePeriod = obj.getJSONObject("page2").getString("schedule");
                                if (timePeriod.equalsIgnoreCase("Daily"))
                                    timePeriod = "86400";          //60 * 60 * 24
                                if (timePeriod.equalsIgnoreCase("Weekly"))
                                    timePeriod = new BigDecimal("86400").multiply(new BigDecimal("7")).toPlainString();    //604800
                                if (timePeriod.equalsIgnoreCase("Monthly"))
                                    timePeriod = "0";
                                if (timePeriod.equalsIgnoreCase("Yearly"))
                                    timePeriod = new BigDecimal("86400").multiply(new BigDecimal("365")).toPlainString();   //31536000

                                // An empty payment day is sent as an offset of zero.
                                String nextPaymentOffset = obj.getJSONObject("page2").getString("paymentDay");
                                nextPaymentOffset = nextPaymentOffset.isEmpty() ? "0" : nextPaymentOffset;
                                String maxPayments = obj.getJSONObject("page2").getString("#ofPayments");
                                // "0" clears hasMaxPayments, yet the count itself is still passed
                                // as maxPaymentsBI.
                                boolean hasMaxPayments = !maxPayments.equalsIgnoreCase("0");

                                String pKeyETH = Objects.privateKeyETH(this), addressETH = obj.getJSONObject("page4").getString("address");
                                // The USD price is scaled by 10^18 to an integer. For example,
                                // "9.99" becomes 9990000000000000000. toBigInteger drops any
                                // digits beyond 18 decimal places.
                                BigInteger priceOfSub = new BigDecimal(obj.getJSONObject("page2").getString("priceOfSub")).multiply(new BigDecimal("1000000000000000000")).toBigInteger();
                                BigInteger timePeriodBI = new BigInteger(timePeriod), nextPaymentOffsetBI = new BigInteger(nextPaymentOffset), maxPaymentsBI = new BigInteger(maxPayments);
                                boolean payNow = obj.getJSONObject("page2").getBoolean("payNow");

                                // The same low gas price used for the dialog's fee figure is
                                // converted for the transactions.
                                BigInteger gasPriceBI = Ethereum.gasPrice(gasPrice);

                                //DAI
                                if (isDai) {
                                    // DAI is first in the order, so when selected it always takes
                                    // the fetched nonce unchanged.
                                    BigInteger nonceBI = new BigInteger(String.valueOf(currentETHNonce));
                                    // Each currency passes its own fixed address string as the
                                    // third argument; everything else is shared across all four
                                    // calls.
                                    String daiTX = MonarchPay.createTemplate(pKeyETH, addressETH, "0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359",
                                            priceOfSub, timePeriodBI, nextPaymentOffsetBI, hasMaxPayments, maxPaymentsBI, payNow, gasPriceBI, nonceBI);
                                    Log.e("::_MonarchPayPage5", "DAI createTemplate tx " + daiTX);

                                    // A null hash throws to the outer catch, which restores the
                                    // button. Currencies after this one are then not attempted,
                                    // while any earlier ones have already been created.
                                    if (daiTX != null) {
                                        // The hash is shown on the UI thread. The post is then
                                        // submitted back to the pool from there, so it runs
                                        // alongside the remaining creations.
                                        runOnUiThread(() -> {
                                            txDai.setText(daiTX);
                                            executorService.submit(() -> {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    object.put("subName", obj.getJSONObject("page1").getString("title"));
                                                    object.put("subDescription", obj.getJSONObject("page1").getString("description"));
                                                    object.put("hash", daiTX);
                                                    // With org.json, put with a null value removes the
                                                    // key, so an empty callback URL leaves redirectUrl
                                                    // out of the body entirely.
                                                    object.put("redirectUrl", obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? null : obj.getJSONObject("page3").getString("urlCallback"));
                                                    object.put("checkedUserUsername", obj.getJSONObject("page3").getBoolean("email"));
                                                    object.put("checkedUserPhone", obj.getJSONObject("page3").getBoolean("phone"));
                                                    object.put("checkedUserAddress", obj.getJSONObject("page3").getBoolean("address"));
                                                    object.put("checkedUserExtra", obj.getJSONObject("page3").getBoolean("info"));
                                                    object.put("checkedUserCountry", obj.getJSONObject("page3").getBoolean("country"));
                                                    // A null reply shows the alert, restores the button
                                                    // and returns before the confirm fade.
                                                    String postString = MonarchPay.plansPost(object.toString(), Objects.mpSession(this));
                                                    Log.e("::_MonarchPayPage5", "DAI plansPost str " + postString);
                                                    if (postString == null) {
                                                        planNotPosted("DAI");
                                                        return;
                                                    }
                                                    // After a non-null reply, this jumps to the catch
                                                    // below, where the confirm fade runs. The fade
                                                    // therefore follows both a non-null reply and any
                                                    // exception while building or posting the body.
                                                    throw new Exception();
                                                }
                                                catch (Exception e) {
                                                    Log.e("::_MonarchPayPage5", "DAI exception " + e.getMessage());
                                                    runOnUiThread(() -> {
                                                        // Each currency's callback whose plan was posted fades
                                                        // vConfirm in only when no currency after it in the
                                                        // order DAI, TUSD, ETH, USDC is selected. The USDC
                                                        // callback always fades it in once posted.
                                                        if (!isTUSD && !isETH && !isUSDC) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                    });
                                                }
                                            });
                                        });
                                        // Records the nonce just used so that later currencies can
                                        // continue from it.
                                        lastNonce = currentETHNonce;
                                    }
                                    else throw new Exception();
                                }
                                else runOnUiThread(() -> vDAI.setVisibility(View.GONE));

                                //TUSD
                                if (isTUSD) {
                                    // TUSD takes the fetched nonce when DAI is not selected, and
                                    // the next one when it is. With nonce 7 and DAI plus TUSD
                                    // selected, they get 7 and 8.
                                    long tusdNonce = !isDai ? currentETHNonce : (currentETHNonce + 1);
                                    lastNonce = tusdNonce;
                                    BigInteger nonceBI = new BigInteger(String.valueOf(tusdNonce));
                                    String tusdTX = MonarchPay.createTemplate(pKeyETH, addressETH, "0x0000000000085d4780B73119b644AE5ecd22b376",
                                            priceOfSub, timePeriodBI, nextPaymentOffsetBI, hasMaxPayments, maxPaymentsBI, payNow, gasPriceBI, nonceBI);
                                    Log.e("::_MonarchPayPage5", "TUSD createTemplate tx " + tusdTX);

                                    if (tusdTX != null) {
                                        runOnUiThread(() -> {
                                            txTUSD.setText(tusdTX);
                                            executorService.submit(() -> {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    object.put("subName", obj.getJSONObject("page1").getString("title"));
                                                    object.put("subDescription", obj.getJSONObject("page1").getString("description"));
                                                    object.put("hash", tusdTX);
                                                    object.put("redirectUrl", obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? null : obj.getJSONObject("page3").getString("urlCallback"));
                                                    object.put("checkedUserUsername", obj.getJSONObject("page3").getBoolean("email"));
                                                    object.put("checkedUserPhone", obj.getJSONObject("page3").getBoolean("phone"));
                                                    object.put("checkedUserAddress", obj.getJSONObject("page3").getBoolean("address"));
                                                    object.put("checkedUserExtra", obj.getJSONObject("page3").getBoolean("info"));
                                                    object.put("checkedUserCountry", obj.getJSONObject("page3").getBoolean("country"));
                                                    String postString = MonarchPay.plansPost(object.toString(), Objects.mpSession(this));
                                                    Log.e("::_MonarchPayPage5", "TUSD plansPost str " + postString);
                                                    if (postString == null) {
                                                        planNotPosted("TUSD");
                                                        return;
                                                    }
                                                    throw new Exception();
                                                }
                                                catch (Exception e) {
                                                    Log.e("::_MonarchPayPage5", "TUSD exception " + e.getMessage());
                                                    runOnUiThread(() -> {
                                                        if (!isDai && !isETH && !isUSDC) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                        else if (isDai && !isETH && !isUSDC) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                    });
                                                }
                                            });
                                        });
                                    }
                                    else throw new Exception();
                                }
                                else runOnUiThread(() -> vTUSD.setVisibility(View.GONE));

                                //ETH
                                if (isETH) {
                                    // ETH continues from lastNonce when DAI or TUSD came before
                                    // it. With nonce 7 and TUSD plus ETH selected, TUSD gets 7 and
                                    // ETH gets 8.
                                    long ethNonce = (!isTUSD && !isDai) ? currentETHNonce : (lastNonce + 1);
                                    lastNonce = ethNonce;
                                    BigInteger nonceBI = new BigInteger(String.valueOf(ethNonce));
                                    String ethTX = MonarchPay.createTemplate(pKeyETH, addressETH, "0x0000000000000000000000000000000000000000",
                                            priceOfSub, timePeriodBI, nextPaymentOffsetBI, hasMaxPayments, maxPaymentsBI, payNow, gasPriceBI, nonceBI);
                                    Log.e("::_MonarchPayPage5", "ETH createTemplate tx " + ethTX);

                                    if (ethTX != null) {
                                        runOnUiThread(() -> {
                                            txETH.setText(ethTX);
                                            executorService.submit(() -> {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    object.put("subName", obj.getJSONObject("page1").getString("title"));
                                                    object.put("subDescription", obj.getJSONObject("page1").getString("description"));
                                                    object.put("hash", ethTX);
                                                    object.put("redirectUrl", obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? null : obj.getJSONObject("page3").getString("urlCallback"));
                                                    object.put("checkedUserUsername", obj.getJSONObject("page3").getBoolean("email"));
                                                    object.put("checkedUserPhone", obj.getJSONObject("page3").getBoolean("phone"));
                                                    object.put("checkedUserAddress", obj.getJSONObject("page3").getBoolean("address"));
                                                    object.put("checkedUserExtra", obj.getJSONObject("page3").getBoolean("info"));
                                                    object.put("checkedUserCountry", obj.getJSONObject("page3").getBoolean("country"));
                                                    String postString = MonarchPay.plansPost(object.toString(), Objects.mpSession(this));
                                                    Log.e("::_MonarchPayPage5", "ETH plansPost str " + postString);
                                                    if (postString == null) {
                                                        planNotPosted("ETH");
                                                        return;
                                                    }
                                                    throw new Exception();
                                                }
                                                catch (Exception e) {
                                                    Log.e("::_MonarchPayPage5", "ETH exception " + e.getMessage());
                                                    runOnUiThread(() -> {
                                                        if (!isDai && !isTUSD && !isUSDC) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                        else if ((isDai || isTUSD) && !isUSDC) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                    });
                                                }
                                            });
                                        });
                                    }
                                    else throw new Exception();
                                }
                                else runOnUiThread(() -> vETH.setVisibility(View.GONE));

                                //USDC
                                if (isUSDC) {
                                    // USDC is last, so lastNonce is not updated after it. With all
                                    // four selected and nonce 7, DAI to USDC get 7, 8, 9 and 10.
                                    long usdcNonce = (isTUSD || isDai || isETH) ? (lastNonce + 1) : currentETHNonce;
                                    BigInteger nonceBI = new BigInteger(String.valueOf(usdcNonce));
                                    String usdcString = "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48";
                                    String usdcTX = MonarchPay.createTemplate(pKeyETH, addressETH, usdcString,
                                            priceOfSub, timePeriodBI, nextPaymentOffsetBI, hasMaxPayments, maxPaymentsBI, payNow, gasPriceBI, nonceBI);
                                    Log.e("::_MonarchPayPage5", "USDC createTemplate tx " + usdcTX);

                                    if (usdcTX != null) {
                                        runOnUiThread(() -> {
                                            txUSDC.setText(usdcTX);
                                            executorService.submit(() -> {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    object.put("subName", obj.getJSONObject("page1").getString("title"));
                                                    object.put("subDescription", obj.getJSONObject("page1").getString("description"));
                                                    object.put("hash", usdcTX);
                                                    object.put("redirectUrl", obj.getJSONObject("page3").getString("urlCallback").isEmpty() ? null : obj.getJSONObject("page3").getString("urlCallback"));
                                                    object.put("checkedUserUsername", obj.getJSONObject("page3").getBoolean("email"));
                                                    object.put("checkedUserPhone", obj.getJSONObject("page3").getBoolean("phone"));
                                                    object.put("checkedUserAddress", obj.getJSONObject("page3").getBoolean("address"));
                                                    object.put("checkedUserExtra", obj.getJSONObject("page3").getBoolean("info"));
                                                    object.put("checkedUserCountry", obj.getJSONObject("page3").getBoolean("country"));
                                                    String postString = MonarchPay.plansPost(object.toString(), Objects.mpSession(this));
                                                    Log.e("::_MonarchPayPage5", "USDC plansPost " + postString);
                                                    if (postString == null) {
                                                        planNotPosted("USDC");
                                                        return;
                                                    }
                                                    throw new Exception();
                                                }
                                                catch (Exception e) {
                                                    Log.e("::_MonarchPayPage5", "USDC exception " + e.getMessage());
                                                    runOnUiThread(() -> {
                                                        if (!isDai && !isTUSD && !isETH) Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                        else Anim.fade(this, vConfirm, 0, 1, 250, 0);
                                                    });
                                                }
                                            });
                                        });
                                    }
                                    else throw new Exception();
                                }
                                else runOnUiThread(() -> vUSDC.setVisibility(View.GONE));

                                // This runs once every template has been created, while post tasks
                                // may still be pending. The spinner stays visible and the button
                                // text stays empty.
                                screenEnabled = true;
                            }
                            catch (Exception e) {
                                Log.e("::_MonarchPayPage5", "vContinue onClick exception " + e.getMessage());
                                // Failure path on the worker thread: screenEnabled and the views
                                // are restored on the UI thread.
                                runOnUiThread(() -> {
                                    screenEnabled = true;
                                    continueT.setText("CREATE PLAN");
                                    progressBar.setVisibility(View.GONE);
                                });
                            }
                        });
                    });
                    // Cancel only unblocks touches; nothing was sent yet.
                    builder.setNegativeButton("Cancel", (dialog, which) -> screenEnabled = true);
                    AlertDialog dialog = builder.show();
                    // Widens the shown dialog to 90% of the screen width; the height wraps the
                    // message.
                    dialog.getWindow().setLayout((int) ((double) screenWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                catch (Exception e) {
                    // Reached when building the dialog fails, for example on a missing JSON key or
                    // an unparsable balance. It already runs on the UI thread.
                    Log.e("::_MonarchPayPage5", "onClick vContinue exception " + e.getMessage());
                    screenEnabled = true;
                    continueT.setText("CREATE PLAN");
                    progressBar.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.vDone: {
                // Debounces for a full second while the panel fades out over 1000 ms.
                stopExtraClick(vContinue, 1000);
                Anim.fade(this, vConfirm, 1, 0, 1000, 0);

                //Close activitys
                MonarchPayPage4.activity.finish();
                // Finishes the earlier setup pages through their static activity fields, so the
                // whole flow closes together.
                MonarchPayPage3.activity.finish();
                MonarchPayPage2.activity.finish();
                MonarchPayPage1.activity.finish();
                // The 150 ms wait runs on the pool, not the UI thread, before this screen sets
                // isDone and finishes.
                executorService.submit(() -> {
                    sleep(150);
                    runOnUiThread(() -> {
                        isDone = true;
                        finish();
                    });
                });
                break;
            }
        }
    };

    /**
     * A plan the server did not take: says so and brings the Create Plan button back, as the outer
     * catch of the build does.
     */
    private void planNotPosted(String currency) {
        alert("Alert", "The " + currency + " plan could not be registered with the server.");
        // The caller is an executor task, so the views are changed on the UI thread.
        runOnUiThread(() -> {
            screenEnabled = true;
            continueT.setText("CREATE PLAN");
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Declared after the listener, but all field initializers run at construction, before
     * onCreate, so it starts out true.
     */
    private boolean screenEnabled = true;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While false, touches are reported as handled without reaching any view. The Back key is
        // not a touch and is handled in onBackPressed.
        return screenEnabled ? super.dispatchTouchEvent(ev) : true;
    }
}
