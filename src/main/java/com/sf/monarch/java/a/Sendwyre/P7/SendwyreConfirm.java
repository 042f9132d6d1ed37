/*
 * Drives a confirmation screen for buying or selling a coin, filling its views from three JSON
 * intent extras: the order (object) and two optional quotes (objSendwyre, objSimplex). onCreate
 * parses the extras, starts a 15-second loop that requests a fresh objSimplex quote and redraws,
 * builds the layout, and asks for location when payment is "simplex". bBuy only opens PinActivity;
 * the real buy or sell step runs in the public sendwyreConfirmListener.listner, which posts a
 * purchase or opens the sell dialog, and bSoldAgree then broadcasts the signed transaction. While
 * network work runs, isScreenEnabled is false, so touches and the back key are swallowed.
 */
package com.sf.monarch.java.a.Sendwyre.P7;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fensavik.crypto.utils.HexUtils;
import com.fensavik.crypto.utils.KECCAK256;
import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.a.Simplex.P1.SimplexWeb;
import com.sf.monarch.java.a.Simplex.Simplex;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.crypto.Bitcoin;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import static com.sf.monarch.java.x.Objects.addressBCH;
import static com.sf.monarch.java.x.Objects.addressBTC;
import static com.sf.monarch.java.x.Objects.addressDGB;
import static com.sf.monarch.java.x.Objects.addressETH;
import static com.sf.monarch.java.x.Objects.addressLTC;
import static com.sf.monarch.java.x.Objects.addressXLM;
import static com.sf.monarch.java.x.Objects.addressXRP;
import static com.sf.monarch.java.x.Objects.checkingAccount;
import static com.sf.monarch.java.x.Objects.payment;
import static com.sf.monarch.java.x.Objects.paymentMethod;
import static com.sf.monarch.java.x.Objects.session;
import static com.util.classes.Strings.cryptoDefault;
import static com.util.classes.Strings.formatDefault;

public class SendwyreConfirm extends ActivityX
{
    /**
     * Four worker threads shared by the quote refresh loop, every network post and the short
     * delayed UI hops. onDestroy shuts the pool down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Holds the pending quote-refresh task so onDestroy can cancel it. Because the field is
     * static, each new setupTimer call overwrites it, including calls made by another instance.
     */
    public static Future future;
    /**
     * Static reference set in init to the latest instance. It serves as the Context for session,
     * address and prefs lookups made from worker threads.
     */
    public static Activity activity;

    private ImageView iBack;

    private TextView tChange, tFeeTitle, tTotal, tExchangeFee, tExchangeFeeTitle, tFee, tPrice, tCrypto, tBank, tCoinPrice, tSymbol, tSellIing, tKeyTotal, tNavi;
    private TextView tCoin;

    private TextView tPurchased, tPurchasedDesc;
    private Button bDone;

    private TextView tSold, tSoldDesc, tSoldPrice, tSoldPopPrice, tSoldPopDesc;
    private Button bSoldCancel, bSoldAgree, bSoldPopDone;

    private Button bUSD, bBuy;
    private View vChange;
    private View vCoinPrice;
    private View vMiner, vHeader, vUSD;

    private View vPurchase, vSold, vSoldPopUp, vSoldAlert;

    private ProgressBar progressBar;


    /**
     * The order description. Keys read here are symbol, option ("buy" or anything else, which is
     * treated as a sell), payment ("simplex" or otherwise), fee, change, decimals, crypto, tx and
     * wallet.gradient.start/end.
     */
    private JSONObject object = new JSONObject();
    /**
     * Quote carrying exchangeRate, sourceAmount, destAmount and totalFees. It stays null when its
     * intent extra is an empty string.
     */
    private JSONObject objSendwyre;
    /**
     * Quote carrying quote_id, fiat_money.total_amount and base_amount, and digital_money.amount.
     * Each successful refresh in runnable replaces it.
     */
    private JSONObject objSimplex;

    /**
     * Set true only between a refresh starting its request and that refresh finishing or failing.
     */
    private boolean callAPI = false;
    /**
     * Set by onRequestPermissionsResult. onResume starts location updates only when isDenied is
     * false and isEnabled is true.
     */
    public boolean isDenied = false;
    public boolean isEnabled = false;

    /**
     * When false, dispatchTouchEvent consumes every touch and onBackPressed ignores back, which
     * locks the screen while background work runs.
     */
    private boolean isScreenEnabled = true;
    /**
     * Records whether the fee rows currently show USD (true) or coin units (false). Each bUSD
     * click flips it.
     */
    private boolean isUSD = false;

    private Database database;

    /**
     * Set true when a "simplex" purchase starts, so a refresh that wakes up afterwards aborts
     * instead of swapping the quote mid-purchase. It is reset only when location is missing.
     */
    private boolean loadingSimplex = false;

    private FusedLocationProviderClient locationProviderClient;
    /**
     * Written as strings by the location callback. Both stay null until the first fix arrives, and
     * the "simplex" purchase will not proceed while either is null.
     */
    private String latitude;
    private String longitude;
    private LocationCallback locationCallback;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // init must run before setupTimer and setupLayout, because both read the JSON fields it
        // fills. setupLocation comes last since it also reads object.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendwyre_confirm);
        portraitMode();

        init();

        setupTimer();
        setupLayout();
        setupLocation();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onStop nulls the client field, so both branches below end with a freshly obtained
        // client.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (locationProviderClient != null)
        {
            locationProviderClient = null;
            locationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }
        else
        {
             locationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // Location updates start here only after a granted permission result. Their callback stays
        // registered until getLastLocation replaces it or onDestroy removes it.
        if (!isDenied && isEnabled)
        {
            getLastLocation();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only the client field is cleared here. Updates registered with a callback keep running
        // until onDestroy.
        locationProviderClient = null;
    }

    @Override
    protected void onDestroy()
    {
        // Teardown: closes the database, cancels the pending refresh, removes location updates and
        // shuts down the pool.
        super.onDestroy();
        if (database != null)
        {
            database.close();
            database = null;
        }

        if (future != null)
        {
            // cancel(true) interrupts the refresh's 15-second sleep. The interrupt lands in
            // runnable's catch, which restores the button.
            future.cancel(true);
            future = null;
        }

        if (locationCallback != null)
        {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            locationCallback = null;
        }

        executorService.shutdown();
    }

    private void init()
    {
        // Parses the extras. If an extra is missing, the exception is swallowed and parsing stops
        // at that point, leaving later fields at their defaults (object empty, quotes null).
        try
        {
            activity = this;
            database = new Database(this);

            object = new JSONObject(getIntent().getStringExtra("jsonObject"));

            // An empty string for a quote extra means no quote of that kind, and the field stays
            // null.
            if (!getIntent().getStringExtra("objSendwyre").isEmpty())
            {
                objSendwyre = new JSONObject(getIntent().getStringExtra("objSendwyre"));
            }
            if (!getIntent().getStringExtra("objSimplex").isEmpty())
            {
                objSimplex = new JSONObject(getIntent().getStringExtra("objSimplex"));
            }

        } catch (Exception e) {}
    }


    /**
     * Resets callAPI and schedules one refresh, but only when a non-empty objSimplex quote exists.
     * The refresh's success path calls setupTimer again, forming a loop that stops on any failure
     * or on cancellation in onDestroy.
     */
    public void setupTimer()
    {
        callAPI = false;

        if (objSimplex != null && objSimplex.length() != 0)
        {
            future = executorService.submit(runnable);
        }
    }


    /**
     * One refresh cycle: sleep 15 s, then lock bBuy and show the spinner on the UI thread. It then
     * requests a new quote on the pool, rebuilds the layout and re-arms the timer. Any exception
     * restores bBuy to the uppercased option text and does not re-arm, so the loop ends.
     */
    Runnable runnable = () ->
    {
        try
        {
            Thread.sleep(15000);
            // Throwing here skips the request and reaches the outer catch, which restores the
            // button. An interrupt from cancel(true) ends up in the same catch.
            if (loadingSimplex) throw new Exception();
            callAPI = true;

            runOnUiThread(() ->
            {
                // Makes bBuy unclickable while the quote is being replaced, so the user cannot
                // start a purchase against a quote that is about to change.
                bBuy.setClickable(false);
                bBuy.setText("");
                progressBar.setVisibility(View.VISIBLE);

                executorService.submit(() ->
                {
                    try
                    {
                        // Checked again because a purchase may have started during the hop to the
                        // UI thread and back to the pool.
                        if (loadingSimplex) throw new Exception();

                        JSONObject sendObject = new JSONObject();
                        sendObject.put("digital_currency", object.getString("symbol"));
                        sendObject.put("fiat_currency", "USD");
                        sendObject.put("requested_currency", "USD");
                        // The new quote asks for the same fiat total as the old one. For example,
                        // total_amount "105.00" yields a fresh quote for $105 with a new crypto
                        // amount and quote_id.
                        sendObject.put("requested_amount", objSimplex.getJSONObject("fiat_money").getString("total_amount"));

                        if (loadingSimplex) throw new Exception();

                        // Uses 90-second timeouts and sends the session token. A null reply counts
                        // as a failure and goes to the inner catch.
                        String string = Http.requestWithToken("POST", Simplex.simplexQuoteURL, 90000, 90000, true, true, sendObject.toString(), session(activity));
                        if (string == null) throw new Exception("Server Error");
                        objSimplex = new JSONObject(string);

                        Thread.sleep(1000);

                        runOnUiThread(() ->
                        {
                            try
                            {
                                // setupLayout recomputes every amount from the new objSimplex. It
                                // also resets bBuy's label to BUY or SELL, which the next line
                                // overwrites with the uppercased option.
                                setupLayout();
                                bBuy.setClickable(true);
                                bBuy.setText(object.getString("option").toUpperCase());
                                progressBar.setVisibility(View.GONE);
                                // Re-arms the 15-second loop only after a successful refresh.
                                setupTimer();

                            } catch (Exception ignored) {}
                        });

                    }
                    catch (Exception e1)
                    {
                        runOnUiThread(() ->
                        {
                            try
                            {
                                // A failed refresh leaves the old objSimplex in place and does not
                                // reschedule.
                                callAPI = false;
                                bBuy.setClickable(true);
                                bBuy.setText(object.getString("option").toUpperCase());
                                progressBar.setVisibility(View.GONE);

                            } catch (Exception e2) {}
                        });
                    }
                });
            });

        } catch (Exception e)
        {
            // Reached on abort, interrupt or any error before the request was submitted.
            Log.e("::_", "runnable exception " + e.getMessage());

            runOnUiThread(() ->
            {
                try
                {
                    callAPI = false;
                    bBuy.setClickable(true);
                    bBuy.setText(object.getString("option").toUpperCase());
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e1) {Log.e("::_", "runnable exception e2 " + e1.getMessage());}
            });
        }
    };



    /**
     * Binds every view, sets listeners and labels from symbol, option and payment, then fills
     * amounts in one of three branches: buy with "simplex", buy with "sendwyre", or sell with
     * "sendwyre". It is called from onCreate and after each refresh. An exception is logged and
     * skips everything after the failing line.
     */
    private void setupLayout()
    {
        try
        {
            bBuy = findViewById(R.id.bBuy);
                bBuy.setOnClickListener(onClickListener);
                // Only an option equal to "buy" (any case) shows BUY; every other value shows
                // SELL.
                bBuy.setText(object.getString("option").equalsIgnoreCase("BUY") ? "BUY" : "SELL");

            bUSD = findViewById(R.id.bUSD);
                bUSD.setOnClickListener(onClickListener);

            bDone = findViewById(R.id.bDone);
                bDone.setOnClickListener(onClickListener);

            bSoldCancel = findViewById(R.id.bSoldCancel);
                bSoldCancel.setOnClickListener(onClickListener);

            bSoldAgree = findViewById(R.id.bSoldAgree);
                bSoldAgree.setOnClickListener(onClickListener);

            bSoldPopDone = findViewById(R.id.bSoldPopDone);
                bSoldPopDone.setOnClickListener(onClickListener);

            iBack = findViewById(R.id.iBack);
                iBack.setOnClickListener(onClickListener);

            progressBar = findViewById(R.id.progressBar);

            tCoin = findViewById(R.id.tCoin);
                tCoin.setText(object.getString("symbol") + " Price");

            tCoinPrice = findViewById(R.id.tCoinPrice);
                // The coin price row is filled only when objSendwyre has at least one key. The
                // rate is shown in USD through formatDefault.
                if (objSendwyre.length() > 0)
                {
                    tCoinPrice.setText("$" + formatDefault(new BigDecimal(objSendwyre.getString("exchangeRate")).toPlainString()) + " USD");
                }

            tFeeTitle = findViewById(R.id.tFeeTitle);
                // Only BTC is labelled "Miner Fee"; every other symbol gets "Gas Fee".
                if (object.getString("symbol").equalsIgnoreCase("BTC"))
                {
                    tFeeTitle.setText("Miner Fee");
                }
                else
                {
                    tFeeTitle.setText("Gas Fee");
                }

            tFee = findViewById(R.id.tFee);
                // The fee starts in coin units. The bUSD toggle can switch it to USD.
                tFee.setText(object.getString("fee") + " " + object.getString("symbol"));

            tKeyTotal = findViewById(R.id.tKeyTotal);
                // The asterisk on sell totals goes with the tSoldDesc text explaining that the
                // final USD depends on market value at settlement.
                tKeyTotal.setText(object.getString("option").equalsIgnoreCase("BUY") ? "TOTAL" : "TOTAL*");

            tNavi = findViewById(R.id.tNavi);
                tNavi.setText(object.getString("option").equalsIgnoreCase("BUY") ? "PURCHASE DETAILS" : "SALE DETAILS");

            tPrice = findViewById(R.id.tPrice);

            tCrypto = findViewById(R.id.tCrypto);

            tExchangeFeeTitle = findViewById(R.id.tExchangeFeeTitle);
                // Both buy paths show "Wallet Fee"; every sell shows "Exchange Fee".
                if (object.getString("option").equalsIgnoreCase("buy")
                        && object.getString("payment").equalsIgnoreCase("simplex"))
                {
                    tExchangeFeeTitle.setText("Wallet Fee");
                }
                else if (object.getString("option").equalsIgnoreCase("buy")
                        && object.getString("payment").equalsIgnoreCase("sendwyre"))
                {
                    tExchangeFeeTitle.setText("Wallet Fee");
                }
                else
                {
                    tExchangeFeeTitle.setText("Exchange Fee");
                }

            tExchangeFee = findViewById(R.id.tExchangeFee);

            tChange = findViewById(R.id.tChange);

            tTotal = findViewById(R.id.tTotal);

            tSellIing = findViewById(R.id.tSellIing);
                // The selling caption is hidden for buys and shown otherwise. INVISIBLE keeps its
                // space in the layout.
                tSellIing.setVisibility(object.getString("option").equalsIgnoreCase("buy") ? View.INVISIBLE : View.VISIBLE);

            tSymbol = findViewById(R.id.tSymbol);
                tSymbol.setText(object.getString("symbol").toUpperCase(Locale.ENGLISH));

            tBank = findViewById(R.id.tBank);
                // Payment "simplex" means a card. Any other payment shows the checking account
                // from checkingAccount(activity).
                if (object.getString("payment").equalsIgnoreCase("simplex"))
                {
                    tBank.setText("CREDIT CARD");
                }
                else
                {
                    tBank.setText(checkingAccount(activity));
                }

            tPurchased = findViewById(R.id.tPurchased);
                tPurchased.setText(object.getString("symbol").toUpperCase() + " Purchased!");

            tPurchasedDesc = findViewById(R.id.tPurchasedDesc);

            tSold = findViewById(R.id.tSold);
                tSold.setText("SELL " + object.getString("symbol").toUpperCase());

            tSoldDesc = findViewById(R.id.tSoldDesc);

            tSoldPrice = findViewById(R.id.tSoldPrice);
            tSoldPopPrice = findViewById(R.id.tSoldPopPrice);

            tSoldPopDesc = findViewById(R.id.tSoldPopDesc);
                tSoldPopDesc.setText("Funds will be transferred to your bank once the " + object.getString("symbol") + " has been sold.");

            vCoinPrice = findViewById(R.id.vCoinPrice);
            vMiner = findViewById(R.id.vMiner);

            vChange = findViewById(R.id.vChange);
                // The change row applies only to BTC. Both buy branches below hide it again.
                if (object.getString("symbol").equalsIgnoreCase("BTC"))
                {
                    vChange.setVisibility(View.VISIBLE);
                }
                else
                {
                    vChange.setVisibility(View.GONE);
                }

            vPurchase = findViewById(R.id.vPurchase);
            vSold = findViewById(R.id.vSold);
            vSoldAlert = findViewById(R.id.vSoldAlert);
            vSoldPopUp = findViewById(R.id.vSoldPopUp);

            vHeader = findViewById(R.id.vNavi);
                // The header gradient comes from the wallet's start and end color strings and runs
                // top-left to bottom-right. A malformed color makes parseColor throw, which stops
                // the rest of setupLayout.
                int startColor = Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("start"));
                int endColor = Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("end"));
                int[] colors = {startColor, endColor};

                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                gradientDrawable.setCornerRadius(0f);

                vHeader.setBackground(gradientDrawable);

            vUSD = findViewById(R.id.vUSD);

            if (object.getString("option").equalsIgnoreCase("buy")
                    && object.getString("payment").equalsIgnoreCase("simplex"))
            {
                // Buy by card: the fee is total_amount minus base_amount. For example, total
                // "105.00" and base "100.00" give a price of $100.00, a fee of $5.00 and a total
                // of $105.00.
                String totalAmount = objSimplex.getJSONObject("fiat_money").getString("total_amount");
                String digitalAmount = objSimplex.getJSONObject("digital_money").getString("amount");
                String monarchAmount = objSimplex.getJSONObject("fiat_money").getString("base_amount");
                BigDecimal feeAmount = new BigDecimal(totalAmount).subtract(new BigDecimal(monarchAmount));

                tPrice.setText("$" + formatDefault(monarchAmount));
                tCrypto.setText(cryptoDefault(digitalAmount, object.getString("decimals")));
                tExchangeFee.setText("$" + formatDefault(feeAmount.toPlainString()));
                tTotal.setText("$" + formatDefault(totalAmount));

                // Card buys hide the USD toggle, coin price, miner and change rows, since the
                // quote already states every amount in USD.
                vUSD.setVisibility(View.GONE);
                vCoinPrice.setVisibility(View.GONE);
                vMiner.setVisibility(View.GONE);
                vChange.setVisibility(View.GONE);
            }

            if (object.getString("option").equalsIgnoreCase("buy")
                    && object.getString("payment").equalsIgnoreCase("sendwyre"))
            {
                // Bank buy: the price is sourceAmount minus totalFees, and the total is
                // sourceAmount. For example, 100 and 2.99 give a price of $97.01, a fee of $2.99
                // and a total of $100; destAmount is the coin received.
                String monarchAmount = objSendwyre.getString("sourceAmount");
                String profitAmount = new BigDecimal(objSendwyre.getString("destAmount")).toPlainString();
                String feeAmount = objSendwyre.getString("totalFees");
                String totalAmount = new BigDecimal(monarchAmount).subtract(new BigDecimal(feeAmount)).toPlainString();

                tPrice.setText("$" + formatDefault(totalAmount));
                tCrypto.setText(cryptoDefault(profitAmount, object.getString("decimals")));
                tExchangeFee.setText("$" + formatDefault(feeAmount));
                tTotal.setText("$" + formatDefault(monarchAmount));

                // profitAmount is the plain string of destAmount, so the message shows it without
                // cryptoDefault's decimals formatting.
                tPurchasedDesc.setText("Your transaction is being processed.\n\n" + profitAmount + " " + object.getString("symbol") + " will be funded to your wallet within 4-7 days.");

                vUSD.setVisibility(View.GONE);
                vCoinPrice.setVisibility(View.GONE);
                vMiner.setVisibility(View.GONE);
                vChange.setVisibility(View.GONE);
            }


            if (object.getString("option").equalsIgnoreCase("sell")
                    && object.getString("payment").equalsIgnoreCase("sendwyre"))
            {
                // Sell: sourceAmount is treated as the coin amount (shown with the coin's
                // decimals), and the USD estimate is sourceAmount × exchangeRate. For example,
                // 0.01 × 30000 gives $300. totalFees is shown in coin units, and destAmount is the
                // USD total.
                String exchangeRate = new BigDecimal(objSendwyre.getString("exchangeRate")).toPlainString();
                String amountUSD = new BigDecimal(objSendwyre.getString("sourceAmount")).toPlainString();
                String monarchAmount = new BigDecimal(objSendwyre.getString("totalFees")).toPlainString();
                String feeAmount = new BigDecimal(objSendwyre.getString("exchangeRate")).multiply(new BigDecimal(object.getString("fee"))).toPlainString();
                String youReceive = new BigDecimal(objSendwyre.getString("destAmount")).toPlainString();

                String estimateAmountUSD = new BigDecimal(amountUSD).multiply(new BigDecimal(exchangeRate)).toPlainString();

                tPrice.setText("$" + formatDefault(estimateAmountUSD));
                tCrypto.setText(cryptoDefault(amountUSD, object.getString("decimals")));
                tExchangeFee.setText(cryptoDefault(monarchAmount, object.getString("decimals")) + " " + object.getString("symbol"));
                tChange.setText(cryptoDefault(object.getString("change"), object.getString("decimals")) + " " + object.getString("symbol"));
                tTotal.setText("$" + formatDefault(youReceive));

                // The sell dialog and the post-sale popup text are prepared here, so bSoldAgree
                // and listner only need to change their visibility.
                tSoldPopPrice.setText(cryptoDefault(amountUSD, object.getString("decimals")) + " " + object.getString("symbol").toUpperCase() + " will be placed for sale.");

                tSoldDesc.setText("Your transaction is being processed.\n\n" + "You are selling " + cryptoDefault(amountUSD, object.getString("decimals")) + " " + object.getString("symbol").toUpperCase() + ". " + "This amount will be deducted from your wallet balance." + "\n\n" + "The total USD amount you receive will be based on market values at the time the transaction is finalized." + "\n\nCurrent Estimate:");
                tSoldPrice.setText("$" + formatDefault(estimateAmountUSD));
            }


            // isUSD starts false, so this simulated click switches a sell's fee rows to USD as
            // soon as the screen opens.
            if (object.getString("option").equalsIgnoreCase("sell"))
            {
                bUSD.callOnClick();
            }

        }
        catch (Exception e)
        {
            Log.e("::_SendwyreTrader", "setupLayout exception " + e.toString());
        }
    }




    // Click handling for the screen's buttons
    @SuppressLint("ClickableViewAccessibility")
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Each case is matched by view id. Touches reach this listener only while
            // isScreenEnabled is true.
            switch (view.getId())
            {
                // Toggles the fee rows between coin units and USD. USD values are the exchange
                // rate times totalFees, fee and change; with no objSendwyre keys they all stay 0.
                case R.id.bUSD: // SWITCH USD VS CRYPTO

                    // The screen is locked only for the length of this synchronous block on the UI
                    // thread.
                    isScreenEnabled = false;

                    try
                    {
                        BigDecimal exchangeFee = new BigDecimal("0.00");
                        BigDecimal totalFee = new BigDecimal("0.00");
                        BigDecimal minerFee = new BigDecimal("0.00");
                        BigDecimal changeFee = new BigDecimal("0.00");

                        if (objSendwyre.length() > 0)
                        {
                            BigDecimal exchangeRate = new BigDecimal(objSendwyre.getString("exchangeRate"));

                            exchangeFee = new BigDecimal(objSendwyre.getString("totalFees"));
                            // totalFees is multiplied by the rate, so here it is treated as a coin
                            // amount, as in the sell branch of setupLayout.
                            totalFee = exchangeRate.multiply(exchangeFee);
                            minerFee = exchangeRate.multiply(new BigDecimal(object.getString("fee")));
                            changeFee = exchangeRate.multiply(new BigDecimal(object.getString("change")));
                        }

                        if (isUSD)
                        {
                            isUSD = false;

                            bUSD.setTextColor(Color.parseColor("#ffffff"));

                            tExchangeFee.setText(exchangeFee.toPlainString() + " " + object.getString("symbol"));
                            tFee.setText(object.getString("fee") + " " + object.getString("symbol"));
                            tChange.setText(object.getString("change") + " " + object.getString("symbol"));
                        }
                        else
                        {
                            isUSD = true;

                            bUSD.setTextColor(Color.parseColor("#ffb600"));

                            // A non-zero USD value below 0.95 (below 1.00 for the next two rows)
                            // gets 8 decimals, otherwise 2. For example, rate 30000 and fee
                            // 0.00002 give 0.6, shown as "$0.60000000 USD", while 0.0001 gives
                            // "$3.00 USD". String.format uses the default locale's decimal mark.
                            tExchangeFee.setText("$" + (totalFee.doubleValue() < 0.95 && totalFee.doubleValue() != 0.00 ? String.format("%.8f", totalFee.doubleValue()) : (String.format("%.2f", totalFee.doubleValue()))) + " USD");
                            tFee.setText("$" + (minerFee.doubleValue() < 1.00 && minerFee.doubleValue() != 0.00 ? String.format("%.8f", minerFee.doubleValue()) : (String.format("%.2f", minerFee.doubleValue()))) + " USD");
                            tChange.setText("$" + (changeFee.doubleValue() < 1.00 && changeFee.doubleValue() != 0.00 ? String.format("%.8f", changeFee.doubleValue()) : (String.format("%.2f", changeFee.doubleValue()))) + " USD");
                        }
                    } catch (Exception ignored) {}
                    isScreenEnabled = true;

                    break;

                case R.id.bBuy:

                    // Only opens the PIN screen with argSendwyre; the buy or sell work runs later
                    // in sendwyreConfirmListener.listner.
                    Intent intent = new Intent(SendwyreConfirm.this, PinActivity.class);
                    intent.putExtra("argSendwyre", true);
                    startActivity(intent);
                    break;

                case R.id.bSoldCancel:

                    try
                    {
                        // Closes the sell confirmation dialog without broadcasting anything and
                        // restores the action label.
                        vSold.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        bBuy.setText(object.getString("option").equalsIgnoreCase("buy") ? "BUY" : "SELL");
                    }
                    catch (Exception ignored) {}
                    break;

                // Confirms a sale. It locks the screen, then on the pool broadcasts the signed
                // transaction in object.tx for BTC or ETH and files a deposit receipt. A receipt
                // is posted only when the payment method has no non-empty "blockchains" object. On
                // success the sale popup is shown.
                case R.id.bSoldAgree: // AGREE SELL

                    isScreenEnabled = false;
                    bBuy.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    vSold.setVisibility(View.GONE);

                    executorService.submit(() ->
                    {
                        try
                        {
                            // Short pause so the spinner appears before the network calls begin.
                            Thread.sleep(500);

                            boolean hasBlockchains = false;

                            if (paymentMethod(activity).has("blockchains"))
                            {
                                if (paymentMethod(activity).getJSONObject("blockchains").length() > 0)
                                {
                                    hasBlockchains = true;
                                }
                            }

                            // SELL BTC
                            if (object.getString("symbol").equalsIgnoreCase("BTC"))
                            {
                                String string2 = Bitcoin.broadcastTx(object.getString("tx"));
                                // A null broadcast reply goes to the outer catch, which restores
                                // the button and spinner.
                                if (string2 == null) throw new Exception();

                                JSONObject jsonObject2 = new JSONObject(string2);

                                if (jsonObject2.has("error"))
                                {
                                    // A broadcast error shows the server's message, restores the
                                    // screen and returns before any receipt is posted.
                                    alert("Transaction Failed", jsonObject2.getString("error"));

                                    runOnUiThread(() ->
                                    {
                                        try
                                        {
                                            isScreenEnabled = true;
                                            bBuy.setText(object.getString("option").equalsIgnoreCase("buy") ? "BUY" : "SELL");
                                            progressBar.setVisibility(View.GONE);
                                            vSold.setVisibility(View.GONE);

                                        } catch (Exception e) {}
                                    });

                                    return;
                                }

                                // create receipt for crypto deposit
                                if (!hasBlockchains)
                                {
                                    // The BTC receipt uses objSendwyre.sourceAmount as the amount
                                    // and the hash that Bitcoin.getTxHash derives from the signed
                                    // transaction.
                                    JSONObject object1 = new JSONObject();
                                    object1.put("amount", objSendwyre.getString("sourceAmount"));
                                    object1.put("crypto", object.getString("symbol").toUpperCase());
                                    object1.put("dest", payment(activity));
                                    object1.put("tx", Bitcoin.getTxHash(object.getString("tx")));

                                    String string1 = Https.post(Sendwyre.transferSellURL, object1, session(activity));
                                    if (string1 == null) throw new Exception();

                                    JSONObject jsonObject1 = new JSONObject(string1);

                                    // A receipt error only raises an alert; the flow still
                                    // continues to the success popup.
                                    if (jsonObject1.has("error"))
                                    {
                                        alert("Server Error", jsonObject1.getString("error"));
                                    }
                                }

                                sleep(500);


                                // vSoldPopUp's bSoldPopDone ends the flow by notifying
                                // SendwyreActivity and finishing.
                                runOnUiThread(() ->
                                {
                                    vSoldPopUp.setVisibility(View.VISIBLE);
                                    isScreenEnabled = true;
                                });
                            }


                            // SELL ETH
                            if (object.getString("symbol").equalsIgnoreCase("ETH"))
                            {
                                JSONObject ethResponse = Ethereum.broadcastTx(object.getString("tx"));

                                // A null or empty reply counts as a failed broadcast. After the
                                // alert, the throw reaches the outer catch to restore the screen.
                                if (ethResponse == null || ethResponse.length() == 0)
                                {
                                    alert("Alert", "Transaction Failed, please try again.");
                                    throw new Exception();
                                }

                                if (ethResponse.has("error"))
                                {
                                    // The error object's code is shown to the user, and the throw
                                    // skips the receipt.
                                    alert("Alert", "Transaction Failed - " + ethResponse.getJSONObject("error").getString("code"));
                                    throw new Exception();
                                }

                                // create receipt for crypto deposit
                                if (!hasBlockchains)
                                {
                                    // hash the signed transaction using keccak256 hashing to get the transaction hash
                                    byte[] keccak = KECCAK256.keccak256(HexUtils.fromHex(object.getString("tx")));
                                    // The transaction hash is the Keccak-256 of the raw signed
                                    // bytes, written as 0x-prefixed hex.
                                    String hash = "0x" + HexUtils.toHex(keccak);

                                    JSONObject object1 = new JSONObject();
                                    // Unlike the BTC receipt, the ETH amount comes from the
                                    // order's "crypto" key rather than from the quote.
                                    object1.put("amount", object.getString("crypto"));
                                    object1.put("crypto", object.getString("symbol"));
                                    object1.put("dest", Objects.payment(activity));
                                    object1.put("tx", hash);

                                    String string1 = Https.post(Sendwyre.transferSellURL, object1, session(activity));
                                    if (string1 == null) throw new Exception();

                                    JSONObject jsonObject1 = new JSONObject(string1);

                                    if (jsonObject1.has("error"))
                                    {
                                        alert("Server Error", jsonObject1.getString("error"));
                                    }
                                }

                                sleep(500);

                                runOnUiThread(() ->
                                {
                                    isScreenEnabled = true;
                                    vSoldPopUp.setVisibility(View.VISIBLE);
                                });
                            }

                        } catch (Exception e)
                        {
                            // Every failure path leaves the sell dialog closed and the button back
                            // to its option label.
                            Log.e("::_SendwyreConfirm", "bSoldAggree exception" + e.getMessage());

                            runOnUiThread(() ->
                            {
                                try
                                {
                                    isScreenEnabled = true;
                                    bBuy.setText(object.getString("option").equalsIgnoreCase("buy") ? "BUY" : "SELL");
                                    progressBar.setVisibility(View.GONE);

                                } catch (Exception e2) {}
                            });
                        }
                    });
                    break;

                case R.id.bSoldPopDone:

                    // Both done buttons notify SendwyreActivity's listener that the flow ended,
                    // but only if that activity's static reference is set, then close this screen.
                    if (SendwyreActivity.activity != null)
                    {
                        ((SendwyreActivity) SendwyreActivity.activity).listener.onClassEnd();
                    }
                    finish();
                    break;


                case R.id.bDone:

                    if (SendwyreActivity.activity != null)
                    {
                        ((SendwyreActivity) SendwyreActivity.activity).listener.onClassEnd();
                    }
                    finish();
                    break;

                case R.id.iBack:

                    // Back simply closes the screen. While work runs, touches are already
                    // swallowed, so this cannot fire then.
                    finish();
                    break;
            }
        }
    };



    /**
     * Single-method callback through which the buy or sell step is started after the PIN screen is
     * opened.
     */
    public interface SendwyreConfirmListener
    {
        void listner();
    }

    /**
     * Waits 300 ms on the pool, then works on the UI thread. Payment "simplex" needs a location,
     * then posts a card purchase and opens SimplexWeb. Any other payment either posts a bank buy
     * or, for sells, opens the sell dialog.
     */
    public SendwyreConfirmListener sendwyreConfirmListener = new SendwyreConfirm.SendwyreConfirmListener()
    {
        @Override
        public void listner()
        {
            executorService.submit(() ->
            {
                sleep(300);

                runOnUiThread(() ->
                {
                    try
                    {
                        if (object.getString("payment").equalsIgnoreCase("simplex"))
                        {
                            // Set before the location check so a refresh that wakes now aborts. It
                            // is reset only when the location is missing.
                            loadingSimplex = true;

                            if (latitude == null || longitude == null)
                            {
                                loadingSimplex = false;

                                // Without a location fix the purchase is refused. ENABLE starts
                                // updates, opens system location settings and closes this screen;
                                // IGNORE closes it; FETCH only starts updates, so the user can
                                // press buy again once a fix arrives.
                                AlertDialog.Builder builder = alertBuilder();
                                builder.setTitle("Unknown Locations");
                                builder.setMessage("Please make sure your locations is enabled before pressing buy. If your locations is enabled, please click FETCH to retrieve your locations to continue purchasing your crypto.");

                                builder.setPositiveButton("ENABLE", (dialog, which) ->
                                {
                                    getLastLocation();

                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    finish();
                                });

                                builder.setNegativeButton("IGNORE", (dialog, which) ->
                                {
                                    finish();
                                });

                                builder.setNeutralButton("FETCH", (dialog, which) ->
                                {
                                    getLastLocation();
                                });

                                // The dialog is widened to 90% of the screen width after it is
                                // shown.
                                builder.show().getWindow().setLayout((int) (screenWidth() * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
                                return;
                            }

                            // Locks the screen and swaps the label for the spinner while the
                            // purchase request runs.
                            isScreenEnabled = false;
                            bBuy.setText("");
                            progressBar.setVisibility(View.VISIBLE);

                            executorService.submit(() ->
                            {
                                try
                                {
                                    Thread.sleep(500);
                                    // Picks the receiving wallet address by symbol. Any symbol
                                    // other than the six listed falls through to the ETH address.
                                    String address = (object.getString("symbol").equalsIgnoreCase("BTC")) ? addressBTC(activity) :
                                            (object.getString("symbol").equalsIgnoreCase("BCH")) ? addressBCH(activity) :
                                            (object.getString("symbol").equalsIgnoreCase("LTC")) ? addressLTC(activity) :
                                            (object.getString("symbol").equalsIgnoreCase("XRP")) ? addressXRP(activity) :
                                            (object.getString("symbol").equalsIgnoreCase("XLM")) ? addressXLM(activity) :
                                            (object.getString("symbol").equalsIgnoreCase("DGB")) ? addressDGB(activity) :
                                            addressETH(activity);

                                    JSONObject details = new JSONObject();
                                    // The purchase uses the current objSimplex quote. Its id and
                                    // amounts must match the figures on screen, which is why
                                    // loadingSimplex stops refreshes.
                                    details.put("quote_id", objSimplex.getString("quote_id"));
                                    details.put("fiat_currency", "USD");
                                    details.put("fiat_amount", objSimplex.getJSONObject("fiat_money").getString("total_amount"));
                                    details.put("crypto_currency", object.getString("symbol"));
                                    details.put("crypto_amount", objSimplex.getJSONObject("digital_money").getString("amount"));
                                    details.put("address", address);

                                    JSONObject send = new JSONObject();
                                    send.put("app_version", "2.3.1");
                                    // app_install_date is filled with the current time in
                                    // milliseconds.
                                    send.put("app_install_date", System.currentTimeMillis());
                                    // Location is sent as "latitude, longitude", built from the
                                    // strings the location callback stored.
                                    send.put("location", latitude + ", " + longitude);
                                    send.put("payment_details", details);

                                    String result = Https.post(Simplex.simplexBuyURL, send, session(activity));
                                    if (result == null) throw new Exception();

                                    // This local shadows the order field, so inside this lambda
                                    // object is the server response.
                                    JSONObject object = new JSONObject(result);

                                    // doReload clears the cached user, quote and payment prefs
                                    // (only if a user is stored), sends SendwyreActivity to login
                                    // and closes this screen.
                                    if (object.has("doReload"))
                                    {
                                        if (Prefs.get(activity, "object_user") != null)
                                        {
                                            Prefs.set(activity, "object_user", null);
                                            Prefs.set(activity, "object_sendwyre", null);
                                            Prefs.set(activity, "object_payment", null);
                                        }

                                        ((SendwyreActivity) SendwyreActivity.activity).listener.onExitToLogin();
                                        finish();
                                        return;
                                    }

                                    // Three return address fields are added to the response before
                                    // it is handed to SimplexWeb.
                                    object.put("return_url", "https://wallet.example/");
                                    object.put("return_url_fail", "https://wallet.example/simplex-purchase-error/");
                                    object.put("return_url_success", "https://wallet.example/simplex-purchase-success/");


                                    // The web screen receives the whole response JSON as a string
                                    // extra.
                                    Intent intent = new Intent(activity, SimplexWeb.class);
                                    intent.putExtra("object_simplex", object.toString());
                                    startActivity(intent);

                                    // After 500 ms, once the web screen is starting, the parent
                                    // flow is told to end and this screen closes.
                                    executorService.submit(() ->
                                    {
                                        sleep(500);

                                        runOnUiThread(() ->
                                        {
                                            ((SendwyreActivity) SendwyreActivity.activity).listener.onClassEnd();
                                            finish();
                                        });
                                    });

                                } catch (Exception e)
                                {
                                    Log.e("::_MonarchPayTrader", "simplex exception " + e.toString());
                                    // isScreenEnabled is written from the worker thread here; the
                                    // visible reset happens on the UI thread below.
                                    isScreenEnabled = true;

                                    runOnUiThread(() ->
                                    {
                                        alert("Alert", "Transaction failed please try again." );
                                        bBuy.setText("BUY");
                                        progressBar.setVisibility(View.GONE);
                                    });
                                }
                            });
                        }
                        else
                        {
                            // Bank payment: buys post a transfer, and sells only open the
                            // confirmation dialog.
                            isScreenEnabled = false;
                            bBuy.setText("");
                            progressBar.setVisibility(View.VISIBLE);

                            // BUY
                            if (object.getString("option").equalsIgnoreCase("buy"))
                            {
                                executorService.submit(() ->
                                {
                                    try
                                    {
                                        Thread.sleep(500);

                                        String string = "";
                                        // Bank buys pick only between the BTC address and the ETH
                                        // address used for every other symbol.
                                        String address = (object.getString("symbol").equalsIgnoreCase("BTC")) ? addressBTC(activity) : addressETH(activity);

                                        String amount2 = objSendwyre.getString("sourceAmount");
                                        String fees = objSendwyre.getString("totalFees");
                                        // The amount sent is sourceAmount minus totalFees, the
                                        // same figure shown as the price. For example, 100 − 2.99
                                        // = 97.01.
                                        String value = new BigDecimal(amount2).subtract(new BigDecimal(fees)).toPlainString();

                                        // This local shadows the order field, so the symbol is
                                        // read through SendwyreConfirm.this.object.
                                        JSONObject object = new JSONObject();

                                        object.put("address", address);
                                        object.put("crypto", SendwyreConfirm.this.object.getString("symbol"));
                                        object.put("amount", value);

                                        string = Https.post(Sendwyre.transferBuyURL, object, session(activity));

                                        if (string == null)
                                        {
                                            throw new Exception();
                                        }

                                        JSONObject jsonObject = new JSONObject(string);

                                        // Same doReload handling as the card path: clear cached
                                        // prefs, go to login and close.
                                        if (jsonObject.has("doReload"))
                                        {
                                            if (Prefs.get(activity, "object_user") != null)
                                            {
                                                Prefs.set(activity, "object_user", null);
                                                Prefs.set(activity, "object_sendwyre", null);
                                                Prefs.set(activity, "object_payment", null);
                                            }

                                            ((SendwyreActivity) SendwyreActivity.activity).listener.onExitToLogin();
                                            finish();
                                            return;
                                        }

                                        // A server error is shown and the screen unlocked, with
                                        // the label set to NEXT rather than BUY.
                                        if (jsonObject.has("error"))
                                        {
                                            String string2 = jsonObject.getString("error");

                                            runOnUiThread(() ->
                                            {
                                                alert("Error", string2);
                                                bBuy.setText("NEXT");
                                                progressBar.setVisibility(View.GONE);
                                                isScreenEnabled = true;
                                            });

                                            return;
                                        }

                                        // Success shows the purchase panel, whose bDone button
                                        // ends the flow.
                                        runOnUiThread(() -> {

                                            bBuy.setText("NEXT");
                                            progressBar.setVisibility(View.GONE);
                                            vPurchase.setVisibility(View.VISIBLE);

                                            isScreenEnabled = true;
                                        });

                                    } catch (Exception e) {

                                        // Any failure, including a null reply, only unlocks the
                                        // screen; no message is shown.
                                        runOnUiThread(() ->
                                        {
                                            bBuy.setText("NEXT");
                                            progressBar.setVisibility(View.GONE);
                                            isScreenEnabled = true;
                                        });
                                    }

                                });
                            }
                            else
                            {
                                // SELL
                                vSold.setVisibility(View.VISIBLE);
                                // The sale itself starts only when bSoldAgree is pressed in this
                                // dialog.
                                isScreenEnabled = true;
                            }
                        }

                    } catch (Exception ignored) {}
                });

            });
        }
    };






    /**
     * Location is requested only for payment "simplex". On API 23+ both location permissions are
     * requested with code 99, and the answer arrives in onRequestPermissionsResult. Older systems
     * go straight to updates.
     */
    private void setupLocation()
    {
        try
        {
            if (object.getString("payment").equalsIgnoreCase("simplex"))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},99);
                }
                else
                {
                    getLastLocation();
                }
            }
        } catch (Exception ignored) {}
    }


    /**
     * Starts continuous high-accuracy updates every 60 s (5 s at the fastest) rather than reading
     * one cached fix. Any earlier callback is removed first, so only the newest one is registered.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation()
    {
        LocationRequest locationRequest = LocationRequest.create();

        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (locationCallback != null)
        {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }

        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if (locationResult == null)
                {
                    return;
                }

                // When a batch holds several locations, the last non-null one wins.
                for (Location location : locationResult.getLocations())
                {
                    if (location != null)
                    {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                }
            }
        };

        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, null);
    }




    @Override
    public void onBackPressed()
    {
        // Back is ignored while the screen is locked, so a running request cannot be abandoned
        // halfway.
        if (isScreenEnabled)
        {
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first permission in the request (coarse location) decides the outcome.
        if (requestCode == 99)
        {
            if (permissions.length > 0)
            {
                String permission = permissions[0];

                // When a rationale should be shown (denied, but the prompt can still be asked
                // again), the screen simply closes.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                {
                    isDenied = true;
                    isEnabled = false;
                    finish();
                }
                else
                {
                    if (ActivityCompat.checkSelfPermission(SendwyreConfirm.this, permission) == PackageManager.PERMISSION_GRANTED)
                    {
                        // No updates start here. onResume, which follows the permission dialog,
                        // sees isEnabled and starts them.
                        isDenied = false;
                        isEnabled = true;
                    }
                    else
                    {
                        isDenied = true;
                        isEnabled = false;

                        // Permission is refused with no rationale to show. ENABLE opens this app's
                        // system settings page, IGNORE closes the screen, and FETCH retries the
                        // location updates.
                        AlertDialog.Builder builder = alertBuilder();
                            builder.setTitle("Locations is Disabled");
                            builder.setMessage("By enabling your locations you will be allowed to purchase crypto. We use your location to make sure purchases are legit and stop fraud.");

                            builder.setPositiveButton("ENABLE", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The settings page is chosen by this package name string, not
                                    // read from the running context.
                                    Uri uri = Uri.fromParts("package", "com.sf.monarch", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });

                            builder.setNegativeButton("IGNORE", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });

                            builder.setNeutralButton("FETCH", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getLastLocation();
                                }
                            });

                        builder.show().getWindow().setLayout((int) (screenWidth() * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true marks the event as handled, so no view receives touches while the screen
        // is locked.
        if (isScreenEnabled) return super.dispatchTouchEvent(ev);
        else return true;
    }
}
