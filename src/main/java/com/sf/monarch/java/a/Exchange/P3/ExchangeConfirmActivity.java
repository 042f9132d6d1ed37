/*
 * Shows the confirmation step of a token swap and sends it. init reads two JSON intent extras.
 * From the first summary entry it takes the fee and destination-asset details, and from the
 * transactions list it takes the transaction to sign. setupLayout then prices the gas fee and the
 * swap fees in USD from the local database. It disables trading when the ETH balance can't cover
 * gas plus value. A 91-second countdown, restarted on each resume, ends in a dialog that sends the
 * user back. Pressing trade blocks touches and back and broadcasts the transaction on a pool
 * thread. On success it offers another trade and adds the received token as a wallet if it is new.
 */
package com.sf.monarch.java.a.Exchange.P3;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Exchange.P2.ExchangeActivity;
import com.sf.monarch.java.a.Exchange.Totle;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Strings;
import com.util.crypto.Erc20;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeConfirmActivity extends ActivityX {

    private Activity activity;
    private Database database;

    private ImageView iBack;
    /**
     * This is the "tx" object of the swap transaction that init finds. Its nonce, gasPrice, gas
     * and value fields are decimal strings parsed into BigInteger or BigDecimal, and to and data
     * are passed through as strings.
     */
    private JSONObject obj;
    /**
     * The intent extra for the received asset. Only its "name" is used, when a new wallet entry is
     * created.
     */
    private JSONObject objReceive;
    /**
     * contractDecimal, contractSymbol and contractAddress come from summary[0].destinationAsset.
     * They are used only to create a wallet for that token after a successful trade.
     */
    private String contractDecimal;
    private String contractSymbol;
    private String contractAddress;
    /**
     * Holds summary[0].totleFee, an asset plus an amount that setupLayout scales by that asset's
     * decimals.
     */
    private JSONObject objSummary;
    private JSONObject objPartnerFee;
    private Button bCancel;
    private Button bTrade;
    private TextView tSelling;
    private TextView tReceiving;
    private TextView tTimer;
    private TextView tFee;
    private TextView tFeeUSD;
    private TextView tTradeValue;
    private TextView tContractFee;
    private TextView tContractFeeUSD;
    private TextView tEthBalance;
    private TextView tEthUSD;

    private ProgressBar progressTrade;

    private View vFunds;

    private CountDownTimer countDownTimer;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bCancel:
                onBackPressed();
                break;
            case R.id.bTrade:
                // With screenEnabled false, dispatchTouchEvent swallows every touch and
                // onBackPressed does nothing. Either of the two outcomes below sets it back to
                // true.
                screenEnabled = false;
                bTrade.setText("");
                // The countdown is cancelled so its expiry dialog cannot appear mid-trade. Only
                // the failure path restarts it.
                countDownTimer.cancel();
                progressTrade.setVisibility(View.VISIBLE);

                executorService.submit(() -> {
                    try {
                        // This runs on a pool thread because broadcast waits for the node's reply.
                        // The arguments go in as nonce, gas price and gas limit, the order that
                        // web3j's RawTransaction.createTransaction takes inside broadcast.
                        String data = Totle.broadcast(ExchangeConfirmActivity.this, new BigInteger(obj.getString("nonce")), new BigInteger(obj.getString("gasPrice")), new BigInteger(obj.getString("gas")), obj.getString("to"), new BigInteger(obj.getString("value")), obj.getString("data"));

                        // broadcast returns null when it fails. The throw here routes to the outer
                        // catch, which re-enables the screen and restarts the timer.
                        if (data == null) {
                            alert("Alert","Transaction failed.");
                            throw new Exception();
                        }

                        runOnUiThread(() -> {
                            try {
                                screenEnabled = true;
                                bTrade.setText("TRADE");
                                progressTrade.setVisibility(View.GONE);

                                // The dialog can't be cancelled, so the user has to choose YES or
                                // NO.
                                final AlertDialog.Builder alertDialog = alertBuilder();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("SUCCESS!");
                                alertDialog.setMessage("Your token swap was successful.\n\nWould you like to make another trade?");

                                // YES clears the data of the ExchangeActivity held in its static
                                // activity field, then goes back to it.
                                alertDialog.setPositiveButton("YES", (dialogInterface, n) -> {
                                    ((ExchangeActivity) ExchangeActivity.activity).listener.clearData();
                                    onBackPressed();
                                });

                                // NO calls onExit on that same listener and finishes this screen.
                                alertDialog.setNegativeButton("NO", (dialogInterface, n) -> {
                                    ((ExchangeActivity) ExchangeActivity.activity).listener.onExit();
                                    finish();
                                });

                                final AlertDialog alert = alertDialog.show();
                                // The dialog's width is 90% of screenWidth(), so a width of 1080
                                // gives (int) 972.0 = 972.
                                alert.getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

                                // For this one address the exception ends the block. The dialog is
                                // already showing and the catch only logs, so no wallet is added.
                                if (contractAddress.equalsIgnoreCase("0x0000000000000000000000000000000000000000")) {
                                    throw new Exception();
                                }

                                // Matching on each wallet's "contract" field ignores case, so
                                // mixed-case and lower-case forms of one address count as the same
                                // token.
                                JSONArray arrayWallets = database.getWallets();
                                boolean containsContract = false;

                                for (int i = 0; i < arrayWallets.length(); i++) {
                                    if (arrayWallets.getJSONObject(i).getString("contract").equalsIgnoreCase(contractAddress)) {
                                        containsContract = true;
                                        break;
                                    }
                                }

                                if (!containsContract) {
                                    // The entry is built from the receive asset's name, the
                                    // destination symbol, the address and decimals, the fixed
                                    // strings shown and type "ERC20". It is then inserted as a
                                    // one-element array.
                                    JSONObject json = Wallets.Add.coin("", objReceive.getString("name"), contractSymbol,"0.00", "0.00","0.0", "ERC20", contractAddress, contractDecimal);
                                    JSONArray array = new JSONArray();
                                    array.put(json);
                                    database.insertWallets(array);

                                    // The wallet list is refreshed only when MainActivityJ
                                    // currently holds a fragment tagged "WalletFragment".
                                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                                    if (fragment != null) {
                                        ((WalletFragmentJ)fragment).listener.erc20Refresh();
                                        ((WalletFragmentJ)fragment).listener.refreshWallets();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("::_ExchangeConfirm", "bTrade exception " + e.getMessage());
                            }
                        });
                    } catch (Exception e) {
                        Log.e("::_ExchangeConfirm", "bTrade exception " + e.getMessage());

                        // On failure the UI is restored on the main thread and a fresh 91-second
                        // window starts, so the trade can be tried again.
                        runOnUiThread(() -> {
                            screenEnabled = true;
                            bTrade.setText("TRADE");
                            progressTrade.setVisibility(View.GONE);

                            setupTimer();
                        });
                    }
                });
                break;
            case R.id.iBack:
                onBackPressed();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_confirm);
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
        // With ADJUST_NOTHING the window is not resized or panned when a keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Every resume restarts the countdown from the full 91 seconds, so leaving the screen and
        // coming back resets it.
        setupTimer();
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

        // Cancelling here stops onFinish from building a dialog for a destroyed activity. The
        // database is closed, and shutdown lets a broadcast already running finish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }

        executorService.shutdown();
    }

    /**
     * Set false only while a trade is in flight, and read by onBackPressed and dispatchTouchEvent.
     */
    private boolean screenEnabled = true;

    @Override
    public void onBackPressed() {
        if (screenEnabled) {
            super.onBackPressed();
        }
    }

    private void init() {
        try {
            activity = this;

            database = new Database(activity);

            // Both extras must be JSON strings. A missing or malformed one throws, and every field
            // set after that point stays null.
            objReceive = new JSONObject(getIntent().getStringExtra("objReceive"));
            JSONObject objTotle = new JSONObject(getIntent().getStringExtra("objTotle"));
            objTotle = objTotle.getJSONObject("response");
            // Only the first summary entry is read, for both fees and for the destination asset.
            objSummary = objTotle.getJSONArray("summary").getJSONObject(0).getJSONObject("totleFee");
            objPartnerFee = objTotle.getJSONArray("summary").getJSONObject(0).getJSONObject("partnerFee");
            contractAddress = objTotle.getJSONArray("summary").getJSONObject(0).getJSONObject("destinationAsset").getString("address");
            contractSymbol = objTotle.getJSONArray("summary").getJSONObject(0).getJSONObject("destinationAsset").getString("symbol");
            contractDecimal = objTotle.getJSONArray("summary").getJSONObject(0).getJSONObject("destinationAsset").getString("decimals");

            JSONArray array = objTotle.getJSONArray("transactions");
            // The loop doesn't stop at a match, so with several "swap" entries the last one wins.
            // With none, obj stays null and the log below throws. setupLayout then stops at its
            // first read of obj, after the buttons already have listeners.
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("type").equalsIgnoreCase("swap")) {
                    obj = array.getJSONObject(i).getJSONObject("tx");
                }
            }

            Log.e("::_ExchangeConfirm", "init obj " + obj.toString(2));
        } catch (Exception e) {
            Log.e("::_ExchangeConfirm", "init exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        try {
            bCancel = (Button) findViewById(R.id.bCancel);
            bCancel.setOnClickListener(onClickListener);

            bTrade = (Button) findViewById(R.id.bTrade);
            bTrade.setOnClickListener(onClickListener);

            iBack = (ImageView) findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            progressTrade = (ProgressBar) findViewById(R.id.progressTrade);

            tTimer = (TextView) findViewById(R.id.tTimer);

            tSelling = (TextView) findViewById(R.id.tSelling);
            // Both amounts come from intent extras and are formatted by Strings.formatENG with the
            // symbol appended.
            tSelling.setText(Strings.formatENG(getIntent().getStringExtra("selling")) + " " + getIntent().getStringExtra("sellingSymbol"));

            tReceiving = (TextView) findViewById(R.id.tReceiving);
            tReceiving.setText(Strings.formatENG(getIntent().getStringExtra("receiving")) + " " + getIntent().getStringExtra("receivingSymbol"));

            BigDecimal gasLimit = new BigDecimal(obj.getString("gas"));
            BigDecimal gas = new BigDecimal(obj.getString("gasPrice"));
            // The gas price is in wei, so it is divided by 10^18 and multiplied by the gas limit.
            // For example, 20000000000 / 10^18 = 0.00000002, and 0.00000002 × 200000 = 0.004 ETH.
            // Dividing by a power of ten always terminates, so BigDecimal.divide doesn't need a
            // rounding mode.
            BigDecimal fee = gas.divide(new BigDecimal("1000000000000000000")).multiply(gasLimit);

            Log.e("::_ExchangeConfirm", "gasLimit " + gasLimit.divide(new BigDecimal("1000000000")).toPlainString());
            Log.e("::_ExchangeConfirm", "gas " + gas.divide(new BigDecimal("1000000000")).toPlainString());
            Log.e("::_ExchangeConfirm", "fee " + fee);

            // If no ETH price is stored, new BigDecimal(null) throws a NullPointerException. The
            // catch then leaves every label from here on unset.
            String ethPrice = database.getCMCPrice("ETH");

            String feeAmountUSD = new BigDecimal(ethPrice).multiply(fee).toPlainString();

            String ethBalance = database.getWalletCrypto("ETH");
            String ethBalanceUSD = new BigDecimal(ethPrice).multiply(new BigDecimal(ethBalance)).toPlainString();

            String destinationAssetSymbol = objSummary.getJSONObject("asset").getString("symbol");
            String destinationAssetDecimal = objSummary.getJSONObject("asset").getString("decimals");
            BigDecimal exchangeFee = new BigDecimal(objSummary.getString("amount")).divide(new BigDecimal(Erc20.decimals(destinationAssetDecimal)));
            String TPFSellSymbol = objPartnerFee.getJSONObject("asset").getString("symbol");
            String TPFSellDecimal = objPartnerFee.getJSONObject("asset").getString("decimals");
            BigDecimal TPFsell = new BigDecimal(objPartnerFee.getString("amount")).divide(new BigDecimal(Erc20.decimals(TPFSellDecimal)));

            String exchangeFeePrice = database.getCMCPrice(destinationAssetSymbol);
            // A missing price becomes "0.00", so that fee adds nothing to the USD total instead of
            // aborting the layout.
            exchangeFeePrice = exchangeFeePrice == null ? "0.00" : exchangeFeePrice;
            String TPFSellPrice = database.getCMCPrice(TPFSellSymbol);
            TPFSellPrice = TPFSellPrice == null ? "0.00" : TPFSellPrice;
            // Sums the exchange fee and the partner fee, each scaled by its own asset's decimals.
            // The USD value prices each fee with its own asset's price, and the label shows the
            // fees separately when their assets differ.
            BigDecimal contractFee = exchangeFee.add(TPFsell);
            // For example, an exchange fee of 2 at price 1.5 plus a partner fee of 0.5 with no
            // stored price gives 3.0 + 0 = 3.0.
            String contractAmountUSD = new BigDecimal(exchangeFeePrice).multiply(exchangeFee).add(new BigDecimal(TPFSellPrice).multiply(TPFsell)).toPlainString();

            tFee = (TextView) findViewById(R.id.tFee);
            tFee.setText(fee.toPlainString() +  " ETH");

            tFeeUSD = (TextView) findViewById(R.id.tFeeUSD);
            tFeeUSD.setText("$" + Strings.formatUSD(feeAmountUSD, "2", "8") + " USD");

            tTradeValue = (TextView) findViewById(R.id.tTradeValue);
            tTradeValue.setText(getIntent().getStringExtra("tradeValue"));

            tContractFee = (TextView) findViewById(R.id.tContractFee);
            // For example, 2 ABC and 0.5 ABC show as "2.5 ABC", while 2 ABC and 0.5 XYZ show as "2
            // ABC + 0.5 XYZ".
            tContractFee.setText(destinationAssetSymbol.equalsIgnoreCase(TPFSellSymbol) ? contractFee.toPlainString() +  " " + TPFSellSymbol : exchangeFee.toPlainString() + " " + destinationAssetSymbol + " + " + TPFsell.toPlainString() + " " + TPFSellSymbol);

            tContractFeeUSD = (TextView) findViewById(R.id.tContractFeeUSD);
            tContractFeeUSD.setText("$" + Strings.formatUSD(contractAmountUSD, "2", "8") + " USD");

            tEthBalance = (TextView) findViewById(R.id.tEthBalance);
            tEthBalance.setText(Strings.formatENG(ethBalance));

            tEthUSD = (TextView) findViewById(R.id.tEthUSD);
            tEthUSD.setText("$" + Strings.formatUSD(ethBalanceUSD, "2", "2") + " USD");

            vFunds = findViewById(R.id.vFunds);

            // The gas fee plus the transaction's value, converted from wei, is compared with the
            // ETH balance.
            if (fee.add(new BigDecimal(obj.getString("value")).divide(new BigDecimal("1000000000000000000"))).doubleValue() > Double.valueOf(ethBalance)) {
                // For example, a fee of 0.004 ETH plus a value of 100000000000000000 wei (0.1 ETH)
                // is 0.104. Against a balance of 0.1, the warning shows and bTrade is greyed out
                // and disabled.
                vFunds.setVisibility(View.VISIBLE);
                bTrade.setBackgroundResource(R.drawable.solid_49434c_rounded);
                bTrade.setEnabled(false);
            } else {
                vFunds.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("::_ExchangeConfirm", "setupLayout exception " + e.getMessage());
        }
    }

    private void setupTimer() {
        try {
            // a timer left from an earlier resume would otherwise still fire its expiry dialog
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The timer runs 91000 ms and ticks every 1000 ms.
            countDownTimer = new CountDownTimer(91000, 1000) {
                @Override
                public void onTick(long l) {
                    // Integer division truncates, so 90999 ms left shows "90".
                    tTimer.setText(String.valueOf(l / 1000));
                }

                @Override
                public void onFinish() {
                    // activity is set in init, so this check skips the dialog if init never got
                    // that far.
                    if (activity != null) {
                        runOnUiThread(() -> {
                            tTimer.setText("0");

                            final AlertDialog.Builder alertDialog = alertBuilder();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Time Expired");
                            alertDialog.setMessage("Please reload the page again thank you.");
                            alertDialog.setPositiveButton("Ok", (dialogInterface, n) -> onBackPressed());

                            final AlertDialog alert = alertDialog.show();
                            alert.getWindow().setLayout((int)(screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        });
                    }
                }
            }.start();
        } catch (Exception e) {}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true marks the touch as consumed without passing it to any view.
        return screenEnabled ? super.dispatchTouchEvent(event) : true;
    }
}
