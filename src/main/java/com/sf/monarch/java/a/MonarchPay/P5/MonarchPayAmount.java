/*
 * Collects a payment amount on a custom keypad for the coin described by the JSON "obj" extra,
 * then hands that amount and a computed fee to the confirm activity. init reads the coin fields,
 * the available balance and the USD price, and setupLayout wires the keys and labels. Every keypad
 * press rewrites eAmount, which fires the TextWatcher; it validates the text and refreshes tSwap
 * through update or updateUSD. isSwap selects whether eAmount holds a coin amount or dollars, and
 * the swap icon exchanges the two values. On Next the ETH fee is checked, a "payment" object is
 * added to obj and the confirm activity starts; once that screen sets its isDone flag, this one
 * closes on resume.
 */
package com.sf.monarch.java.a.MonarchPay.P5;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.P6.MonarchPayConfirm;
import com.sf.monarch.java.x.Database;
import com.util.classes.Anim;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPayAmount extends ActivityX
{
    private Database database;
    /**
     * Runs only the delayed steps of the swap icon's scale animation; it is shut down in
     * onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Parsed from the intent's "obj" extra in init; Next adds a "payment" entry and passes the
     * whole object on to the confirm activity.
     */
    private JSONObject obj;

    private TextView tHeader;
    private TextView tSymbol;

    private EditText eAmount;

    private TextView tAvailable;
    /**
     * Mirrors eAmount in the other unit: dollar text such as "$… USD" while isSwap is false, and
     * "<coin> <symbol>" while it is true. The swap and Next handlers parse numbers back out of
     * this text, so its format matters.
     */
    private TextView tSwap;

    private Button bt0;
    private Button bt1;
    private Button bt2;
    private Button bt3;
    private Button bt4;
    private Button bt5;
    private Button bt6;
    private Button bt7;
    private Button bt8;
    private Button bt9;

    private Button btDot;

    private Button bDelete;

    private Button bNext;

    private ImageView iExit;
    private ImageView iSwap;

    //OBJ Args.
    private String actionArg;

    /**
     * Fields of obj's "coin" object, kept as strings; decimalsArg caps the digits after the dot in
     * coin mode and sets the scale of dollar-to-coin division.
     */
    private String symbolArg;
    private String cryptoArg;
    private String priceArg;
    private String decimalsArg;
    private String contractArg;

    //Crypto Owned
    private String coinOwned;
    /**
     * USD price of one coin from the database, in plain notation. coinOwned holds the wallet
     * balance and is set only for DEPOSIT; other actions use cryptoArg as the available amount.
     */
    private String coinValueS;

    /**
     * False while eAmount holds a coin amount and tSwap shows dollars; true for the reverse.
     */
    private boolean isSwap = false;
    private View vNavi;

    /**
     * Lifecycle functions
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_amount);

        // init must run before setupLayout, which reads the parsed args and the balance for its
        // labels.
        portraitMode();
        init();
        setupLayout();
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
        // The on-screen keypad feeds eAmount, so the system keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The confirm activity's static flag signals a finished payment. It is reset before
        // finishing so that it is consumed once, and this screen closes instead of showing again.
        if (MonarchPayConfirm.isDone)
        {
            MonarchPayConfirm.isDone = false;
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // shutdownNow interrupts pending animation tasks; the swap handler checks isShutdown
        // before it submits its second task.
        executorService.shutdownNow();

        if (database != null)
        {
            database.close();
            database = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void init()
    {
        try
        {
            // A missing key or a bad extra throws into the catch below, which only logs, so the
            // later fields stay null.
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPayAmount", "init obj " + obj.toString(2));

            actionArg = obj.getString("action");

            symbolArg = obj.getJSONObject("coin").getString("symbol");
            cryptoArg = obj.getJSONObject("coin").getString("crypto");
            priceArg = obj.getJSONObject("coin").getString("price");
            decimalsArg = obj.getJSONObject("coin").getString("decimals");
            contractArg = obj.getJSONObject("coin").getString("contract");

            database = new Database(this);

            // For a deposit, the available amount is the local wallet balance: ETH is looked up by
            // symbol, tokens by lowercased contract address. For other actions coinOwned stays
            // null.
            if (actionArg.equalsIgnoreCase("DEPOSIT"))
            {
                coinOwned = "0.0";

                //Ethereum
                if (symbolArg.equalsIgnoreCase("ETH"))
                {
                    coinOwned = database.getWalletCrypto("ETH");
                }

                //ERC20 Contract
                else
                {
                    coinOwned = database.getWalletCryptoERC20(contractArg.toLowerCase());
                }
            }

            // Wrapping the stored price in BigDecimal and calling toPlainString gives a string
            // without an exponent, which update and the Next handler parse later.
            coinValueS = new BigDecimal(database.getCMCPrice(symbolArg)).toPlainString();
            Log.e("::_MonarchPayAmountA", "init coinValueS " + coinValueS);
        } catch (Exception e)
        {
            Log.e("::_MonarchPayAmountA", "init exception " + e.getMessage());
        }
    }

    private void setupLayout()
    {
        try
        {
            // Every digit, dot, delete, next, exit and swap control shares onClick. An exception
            // anywhere here stops the remaining wiring and is only logged by the catch.
            bt1 = (Button) findViewById(R.id.bt1);
            bt1.setOnClickListener(onClickListener);

            bt2 = (Button) findViewById(R.id.bt2);
            bt2.setOnClickListener(onClickListener);

            bt3 = (Button) findViewById(R.id.bt3);
            bt3.setOnClickListener(onClickListener);

            bt4 = (Button) findViewById(R.id.bt4);
            bt4.setOnClickListener(onClickListener);

            bt5 = (Button) findViewById(R.id.bt5);
            bt5.setOnClickListener(onClickListener);

            bt6 = (Button) findViewById(R.id.bt6);
            bt6.setOnClickListener(onClickListener);

            bt7 = (Button) findViewById(R.id.bt7);
            bt7.setOnClickListener(onClickListener);

            bt8 = (Button) findViewById(R.id.bt8);
            bt8.setOnClickListener(onClickListener);

            bt9 = (Button) findViewById(R.id.bt9);
            bt9.setOnClickListener(onClickListener);

            bt0 = (Button) findViewById(R.id.bt0);
            bt0.setOnClickListener(onClickListener);

            btDot = (Button) findViewById(R.id.btDot);
            btDot.setOnClickListener(onClickListener);

            bDelete = (Button) findViewById(R.id.bDelete);
            bDelete.setOnClickListener(onClickListener);

            bNext = (Button) findViewById(R.id.bNext);
            bNext.setOnClickListener(onClickListener);

            eAmount = (EditText) findViewById(R.id.eAmount);
            eAmount.addTextChangedListener(textWatcher);

            iExit = (ImageView) findViewById(R.id.iExit);
            iExit.setOnClickListener(onClickListener);

            iSwap = (ImageView) findViewById(R.id.iSwap);
            iSwap.setOnClickListener(onClickListener);

            tHeader = (TextView) findViewById(R.id.tHeader);
            tHeader.setText(actionArg + " " + symbolArg);

            tAvailable = (TextView) findViewById(R.id.tAvailable);

            // Deposits show the wallet balance and other actions the funds in cryptoArg; the
            // TextWatcher uses the same source as its cap.
            if (actionArg.equalsIgnoreCase("DEPOSIT"))
            {
                tAvailable.setText("Monarch Wallet: " + Strings.currency(actionArg.equalsIgnoreCase("DEPOSIT") ? coinOwned : cryptoArg, "1", decimalsArg) + " " + symbolArg);
            } else
            {
                tAvailable.setText("My Funds: " + Strings.currency(actionArg.equalsIgnoreCase("DEPOSIT") ? coinOwned : cryptoArg, "1", decimalsArg) + " " + symbolArg);
            }

            tSwap = (TextView) findViewById(R.id.tSwap);
            // The screen starts in coin mode, so the mirror shows zero dollars.
            tSwap.setText("$0.00 USD");

            tSymbol = (TextView) findViewById(R.id.tSymbol);
            tSymbol.setText(symbolArg);

            vNavi = findViewById(R.id.vNavi);

            // The header strip color follows the symbol; other symbols keep the layout's default
            // background.
            if (symbolArg.equalsIgnoreCase("TUSD"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            }

            else if (symbolArg.equalsIgnoreCase("SAI"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
            }

            else if (symbolArg.equalsIgnoreCase("ETH"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
            }

            else if (symbolArg.equalsIgnoreCase("USDC"))
            {
                vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);
            }
        } catch (Exception e)
        {
            Log.e("::_MonarchPayAmountA", "setupLayout exception " + e.getMessage());
        }
    }


    /**
     * Event Handlers
     */
    View.OnClickListener onClickListener = this::onClick;

    /**
     * Every change to eAmount, whether from keypad buttons or from setText calls, passes through
     * onTextChanged. Each rewrite inside it detaches the watcher first and reattaches it
     * afterwards, so the rewrite does not re-enter this method.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        /**
         * Validates the typed amount (no two dots, limited decimals, not more than
         * the available funds) and keeps the converted value in tSwap up to date.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
            try
            {
                // An empty field resets the mirror to zero in the current unit; the "empty"
                // message tells the catch to grey out Next.
                if (eAmount.getText().toString().isEmpty())
                {
                    tSwap.setText(isSwap ? "0.0 " + symbolArg : "$0.00 USD");
                    throw new Exception("empty");
                }

                // With two dots, the newest character is dropped, which undoes the second dot.
                if (Regex.containsTwoDots(eAmount.getText().toString()))
                {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);

                    return;
                }

                // A lone dot becomes "0." so that the text stays a parsable number.
                if (sequence.toString().equalsIgnoreCase("."))
                {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0.");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);

                    return;
                }

                boolean contextDemand = false;

                if (eAmount.getText().toString().contains("."))
                {
                    // Limits the digits after the dot to 2 in dollar mode and to decimalsArg in
                    // coin mode. With decimalsArg "6", "1.1234567" has 7 > 6 digits, so the last
                    // one is removed. Text ending in a dot, such as "1.", splits into one part, so
                    // splitAmount[1] throws and the catch handles it.
                    String[] splitAmount = sequence.toString().split("\\.");

                    try
                    {
                        if (splitAmount[1].length() > Integer.valueOf(isSwap ? "2" : decimalsArg))
                        {
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            eAmount.addTextChangedListener(textWatcher);

                            // In dollar mode the trimmed text skips the mirror update below.
                            contextDemand = isSwap;
                        }
                    } catch (Exception e)
                    {
                        if (Regex.containsTwoDots(eAmount.getText().toString()))
                        {
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            eAmount.addTextChangedListener(textWatcher);
                        }
                    }
                }

                //Swap does not meet the criteria to execute the update function.
                if (contextDemand)
                {
                    throw new Exception();
                }

                //update the tSwap field whilst we type.
                String crypto = (actionArg.equalsIgnoreCase("DEPOSIT") ? coinOwned : cryptoArg);

                // With a zero balance nothing may be typed: the field is cleared and an alert is
                // shown.
                if (Double.valueOf(crypto) == 0)
                {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("");
                    eAmount.addTextChangedListener(textWatcher);

                    if (actionArg.equalsIgnoreCase("DEPOSIT"))
                    {
                        alert("Insufficient Funds", "Please add more " + symbolArg + " to your Monarch Wallet to be able to make a deposit.");
                    }

                    else
                    {
                        alert("Insufficient Funds", "You currently do not have any funds your Monarch Pay Funds.");
                    }

                    return;
                }

                //Crypto Method
                if (!isSwap)
                {
                    // Coin mode: an amount above the balance is replaced by the full balance, so
                    // typing 3 with 2.5 owned leaves "2.5". Either way, update refreshes the
                    // dollar mirror.
                    BigDecimal coin = new BigDecimal(crypto);
                    BigDecimal text = new BigDecimal(sequence.toString());

                    if (text.compareTo(coin) > 0)
                    {
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText(crypto);
                        eAmount.setSelection(eAmount.getText().length());
                        eAmount.addTextChangedListener(textWatcher);

                        update();
                    }

                    else
                    {
                        update();
                    }
                }

                else
                {
                    // Dollar mode: updateUSD converts and caps the amount; its exceptions land in
                    // the catch below.
                    updateUSD();
                }

                // A non-empty field styles Next as active. Only the "empty" case restores the
                // inactive style; other failures leave the style as it is.
                if (!eAmount.getText().toString().isEmpty())
                {
                    bNext.setBackgroundResource(R.drawable.b_subscription_continue);
                }

            } catch (Exception e)
            {
                if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("empty"))
                {
                    bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                }
            }
        }
    };


    private void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            default:

                break;

            case R.id.iExit:
                finish();
                break;

            case R.id.iSwap:
                // Pulses the icon: after 100 ms it scales up over 300 ms, then after another 300
                // ms it scales back. Submitting to a shut-down executor throws, hence the
                // isShutdown check before the second task.
                executorService.submit(() ->
                {
                    sleep(100);
                    runOnUiThread(() ->
                    {
                        Anim.scaleXY(iSwap, 1.25f, 1.25f, 300);

                        if (executorService.isShutdown()) return;

                        executorService.submit(() ->
                        {
                            sleep(300);
                            runOnUiThread(() ->
                            {
                                Anim.scaleXY(iSwap, 1.0f, 1.0f, 300);
                            });
                        });
                    });
                });

                //The user is switching the input back to the cryptocurrency.
                if (isSwap)
                {
                    // Back to coin mode: the coin amount shown in tSwap, such as "0.05 ETH",
                    // becomes the field text "0.05". The typed dollars move into tSwap as
                    // "$<amount> USD".
                    isSwap = false;

                    if (eAmount.getText().toString().isEmpty())
                    {
                        tSymbol.setText(symbolArg);
                        tSwap.setText("$0.00 USD");

                        break;
                    }

                    String amount = eAmount.getText().toString();
                    String usd = tSwap.getText().toString().trim().split(" ")[0];

                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText(usd);
                    eAmount.addTextChangedListener(textWatcher);

                    tSymbol.setText(symbolArg);
                    tSwap.setText("$" + amount + " USD");
                }

                //The user is switching the input to dollars.
                else
                {
                    // To dollar mode: the text after "$" and before the space in tSwap becomes the
                    // field text, left empty when it parses to zero. The typed coin amount moves
                    // into tSwap.
                    isSwap = true;

                    if (eAmount.getText().toString().isEmpty())
                    {
                        tSymbol.setText("USD");
                        tSwap.setText("0.0 " + symbolArg);

                        break;
                    }

                    String amount = eAmount.getText().toString();
                    String coin = tSwap.getText().toString().trim().substring(1).split(" ")[0];

                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText(Double.valueOf(coin) == 0 ? "" : coin);
                    eAmount.addTextChangedListener(textWatcher);

                    tSymbol.setText("USD");
                    tSwap.setText(amount + " " + symbolArg);
                }

                break;

            case R.id.bt0:
                // Appending via setText runs the TextWatcher, so keypad input gets the same
                // validation and capping as typed text.
                eAmount.setText(eAmount.getText().toString() + "0");
                break;

            case R.id.bt1:
                eAmount.setText(eAmount.getText().toString() + "1");
                break;

            case R.id.bt2:
                eAmount.setText(eAmount.getText().toString() + "2");
                break;

            case R.id.bt3:
                eAmount.setText(eAmount.getText().toString() + "3");
                break;

            case R.id.bt4:
                eAmount.setText(eAmount.getText().toString() + "4");
                break;

            case R.id.bt5:
                eAmount.setText(eAmount.getText().toString() + "5");
                break;

            case R.id.bt6:
                eAmount.setText(eAmount.getText().toString() + "6");
                break;

            case R.id.bt7:
                eAmount.setText(eAmount.getText().toString() + "7");
                break;

            case R.id.bt8:
                eAmount.setText(eAmount.getText().toString() + "8");
                break;

            case R.id.bt9:
                eAmount.setText(eAmount.getText().toString() + "9");
                break;

            case R.id.btDot:
                eAmount.setText(eAmount.getText().toString() + ".");
                break;

            case R.id.bNext:
                try
                {
                    //Validate the user has enough Ethereum to pay the fee
                    BigDecimal gas = Ethereum.gas;
                    // The fee in ETH is gas divided by 10^9 and multiplied by 200000; gas 20 gives
                    // 0.00000002 × 200000 = 0.004. Dividing by a power of ten always terminates,
                    // so the unscaled divide does not throw.
                    BigDecimal fee = gas.divide(new BigDecimal("1000000000")).multiply(new BigDecimal("200000"));

                    String ethereum = database.getWalletCrypto("ETH");

                    // Every action needs the fee in ETH. If the balance is short, the alert lists
                    // the balance and the fee, and the throw skips the rest into the logging
                    // catch.
                    if (Double.valueOf(ethereum) < fee.doubleValue())
                    {
                        String wallet = "My ETH:\n" + ethereum + " ETH\n\n";
                        String cost = "Gas Fee:\n" + fee + " ETH";

                        alert("Insufficient Funds", "You currently do not have enough Ethereum (ETH) to cover this transaction fee.\n\n" + wallet + cost);

                        throw new Exception();
                    }

                    //The data we want to pass along is the Amount, $Amount, Fee,
                    //Gas
                    if (obj.getString("action").equalsIgnoreCase("DEPOSIT"))
                    {
                        BigDecimal coin = new BigDecimal(coinOwned);
                        // The coin amount comes from tSwap in dollar mode and from the field in
                        // coin mode.
                        BigDecimal amount = new BigDecimal(isSwap ? tSwap.getText().toString().split(" ")[0] : eAmount.getText().toString());

                        String value = "";
                        // For ETH deposits the fee is paid from the same coin. With a fee of 0.004
                        // and 1.0 owned: entering 1.0 sends 0.996, entering 0.999 overshoots
                        // (1.003 > 1.0) and sends 0.995, and entering 0.5 sends 0.5 unchanged.
                        // Amounts below the fee are refused.
                        if (symbolArg.equalsIgnoreCase("ETH"))
                        {
                            if (coin.doubleValue() == amount.doubleValue())
                            {
                                value = amount.subtract(fee).toPlainString();
                            }

                            else if ((amount.add(fee)).doubleValue() > coin.doubleValue())
                            {
                                if (amount.compareTo(fee) < 0)
                                {
                                    alert("Insufficient Funds", "The amount entered is too small to cover the transaction fee.\n\nGas Fee:\n" + fee + " ETH");

                                    // Skips starting the confirm screen; the catch below just logs it.
                                    throw new Exception();
                                }

                                value = amount.subtract(fee).toPlainString();
                            }

                            else
                            {
                                value = amount.toPlainString();
                            }
                        }

                        else
                        {
                            value = amount.toPlainString();
                        }

                        // Dollar value of the amount to be sent, at the stored price.
                        BigDecimal price = new BigDecimal(coinValueS).multiply(new BigDecimal(value));

                        JSONObject payment = new JSONObject();
                        payment.put("amount", value);
                        payment.put("usd", Strings.currency(price.toPlainString(), "2", "2"));
                        payment.put("fee", fee.toPlainString());
                        payment.put("gas", gas.toPlainString());

                        // payment holds amount, usd, fee and gas; obj travels as a string extra to
                        // the confirm activity.
                        obj.put("payment", payment);

                        Intent neu = new Intent(this, MonarchPayConfirm.class);
                        neu.putExtra("obj", obj.toString());

                        startActivity(neu);
                    }

                    else
                    {
                        // Non-deposit actions send the amount as entered, with no fee deducted,
                        // though the ETH fee check above still applies.
                        String value = isSwap ? tSwap.getText().toString().split(" ")[0] : eAmount.getText().toString();
                        BigDecimal price = new BigDecimal(coinValueS).multiply(new BigDecimal(value));

                        JSONObject payment = new JSONObject();
                        payment.put("amount", value);
                        payment.put("usd", Strings.currency(price.toPlainString(), "2", "2"));
                        payment.put("fee", fee.toPlainString());
                        payment.put("gas", gas.toPlainString());

                        obj.put("payment", payment);

                        Intent neu = new Intent(this, MonarchPayConfirm.class);
                        neu.putExtra("obj", obj.toString());

                        startActivity(neu);
                    }

                } catch (Exception e)
                {
                    Log.e("::_MonarchPayCoinsA", "onClick deposit exception " + e.toString());
                }

                break;

            case R.id.bDelete:
                // Removing the last character also runs the TextWatcher, which refreshes or
                // empties the mirror.
                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                break;
        }
    }


    /**
     * Extra Functions
     */
    //We need to update the tSwap field
    private void update()
    {
        // Recomputes tSwap from the field. In coin mode it multiplies amount by price, so 0.5 at
        // 2000 gives "1000", which Strings.currency formats. In dollar mode it divides by price at
        // decimalsArg scale, rounding up. Parse failures, such as an empty field, are only logged.
        try
        {
            BigDecimal usd = new BigDecimal(eAmount.getText().toString().trim());
            BigDecimal price = new BigDecimal(coinValueS);

            if (!isSwap)
            {
                String newUSD = usd.multiply(price).toPlainString();

                tSwap.setText("$" + Strings.currency(newUSD, "2", "2") + " USD");
            }

            else
            {
                String newSymbol = usd.divide(price, Integer.valueOf(decimalsArg), RoundingMode.UP).toPlainString();

                tSwap.setText(newSymbol + " " + symbolArg);
            }

        } catch (Exception e)
        {
            Log.e("::_MonarchPayAmount", "update exception " + e.getMessage());
        }
    }


    /**
     * Dollar-mode refresh: converts the typed dollars to coin. If that exceeds the available
     * balance, tSwap shows the full balance and the field is rewritten to its dollar value. At
     * price 2000 with decimals 6, 100 gives 0.050000; with 0.04 owned, the field becomes the
     * currency-formatted 0.04 × 2000 = 80. There is no catch, so parse errors propagate to
     * onTextChanged.
     */
    private void updateUSD()
    {
        BigDecimal usd = new BigDecimal(eAmount.getText().toString().trim());
        BigDecimal price = new BigDecimal(coinValueS);

        String newSymbol = usd.divide(price, Integer.valueOf(decimalsArg), RoundingMode.UP).toPlainString();
        BigDecimal newCoinValue = new BigDecimal(newSymbol);

        String crypto = (actionArg.equalsIgnoreCase("DEPOSIT") ? coinOwned : cryptoArg);
        BigDecimal coin = new BigDecimal(crypto);
        BigDecimal coinUSD = coin.multiply(price);

        if (newCoinValue.compareTo(coin) > 0)
        {
            tSwap.setText(crypto + " " + symbolArg);

            // The watcher is detached so that the rewritten dollar text does not rerun
            // onTextChanged.
            eAmount.removeTextChangedListener(textWatcher);
            eAmount.setText(Strings.currency(coinUSD.toPlainString(), "2", "2"));
            eAmount.addTextChangedListener(textWatcher);
        }

        else
        {
            tSwap.setText(newSymbol + " " + symbolArg);
        }
    }
}
