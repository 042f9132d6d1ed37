/*
 * Lets the user choose how much of one coin to deposit to, or withdraw from, a remote account,
 * then prepares the transfer for the confirm screen. onCreate opens the database and connectivity
 * watcher, copies the intent extras into the arg fields and derives symbolS, coinValueS and
 * usdTotal, then builds the keypad UI and computes the spendable cryptoS; setupLayout and
 * setupPayment read what setupArgs filled, so that order matters. Keypad buttons write into
 * eAmount, and textWatcher validates that text, converts USD to coin into lastAmount while isSwap
 * is on, and clamps it through the Max button. Each online callback re-fetches deposit permission
 * and caches the server reply in Prefs, which the ERC20 deposit path later reads. NEXT forwards a
 * withdrawal straight to the confirm screen; for a deposit it builds a coin-specific transaction
 * on the executor first.
 */
package com.sf.monarch.java.a.Celsius.P6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Celsius.Celsius;
import com.sf.monarch.java.a.Celsius.P5.CelsiusCoinActivity;
import com.sf.monarch.java.a.Celsius.P7.CelsiusConfirmActivity;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.crypto.BCH;
import com.util.crypto.BTC;
import com.util.crypto.Bitcoin;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.crypto.Litecoin;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.FragmentActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelsiusAmountActivity extends FragmentActivityX
{
    /**
     * Shared by the connectivity callback and the NEXT handler, so a deposit check and a
     * transaction build can run at the same time. It is shut down in onDestroy, after which tasks
     * already submitted still run but new submissions are refused.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Static handle to the running instance, set in init. The background lambdas use it as the
     * Context for address and key lookups and as the source of confirm-screen intents. onDestroy
     * does not clear it, so it keeps this instance until another one is created.
     */
    public static Activity activity;

    private Database database;
    private Internet internet;

    private EditText eAmount;
    private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, bt0, btDot, bDelete, bUSD, bNext, bSlow, bFast;
    private Button bMax, bHalf, bDollar;
    private View vDollar, vUSD, vRMB;
    private ImageView iExit, iQ;
    private TextView tAmountSymbol, tAvailable, tAvailableTotal, tRMB, tTitle;
    private ProgressBar progessBarNext;
    private View vFee, vBlocker, vNavi, vSpeed, vSlow, vFast;

    /**
     * True while eAmount holds a USD figure and lastAmount holds the matching coin amount; false
     * while eAmount holds the coin amount itself. Only the bUSD button flips it.
     */
    private boolean isSwap = false;
    /**
     * Fee speed chosen with bSlow/bFast. True selects the "medium" tier for BTC and ETH and the
     * base fee for BCH and LTC. False selects "fast" or doubles the fee. ERC20 reads it only when
     * the low gas value is below 2.
     */
    private boolean isSlow = true;
    /**
     * Written only by runnableDeposit from the server reply. NEXT ignores deposits until it is
     * true, so a deposit can't start before an online check has succeeded.
     */
    private boolean canDeposit = false;

    /**
     * Coin price in USD as a decimal string, taken from the database or from the fallback in
     * setupArgs. Every USD/coin conversion on this screen multiplies or divides by it.
     */
    private String coinValueS = "";
    /**
     * Ticker used for labels and for price and wallet lookups. It equals argSymbol except for the
     * two contracts remapped in setupArgs.
     */
    private String symbolS = "";
    /**
     * Spendable coin amount as a decimal string. For withdrawals it is argCrypto. For deposits it
     * is the wallet balance minus any reserve (see setupPayment). The $1, Max and Half presets,
     * the zero-balance check, clamping and every deposit builder read it.
     */
    private String cryptoS = "0.0";
    /**
     * Coin amount matching the USD text while isSwap is on; NEXT sends this rather than the dollar
     * figure. It is reset to "0.0" whenever the field is emptied.
     */
    private String lastAmount = "0.0";
    /**
     * USD value of the whole available balance, computed once in setupArgs. updateValue clamps USD
     * entries above it.
     */
    private String usdTotal = "0.00";

    /**
     * Raw intent extras, mostly passed unchanged to the confirm screen. argDecimal is parsed with
     * Integer.valueOf wherever fractional digits are limited or a division is scaled, so it must
     * hold an integer string.
     */
    private String argName, argSymbol, argCrypto, argUSD, argRate, argDecimal, argContract, argPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celsius_amount);
        setActivityOrientation();
        // init must run first because setupArgs reads the database it opens. setupArgs fills
        // argPayment, argSymbol, symbolS and coinValueS, which setupLayout reads. setupPayment
        // writes into tAvailable, which only exists after setupLayout has looked it up.
        init();
        setupArgs();
        setupLayout();
        setupPayment();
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
        // The amount is entered only through the on-screen keypad buttons, so the system keyboard
        // is kept hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Queued work, such as a transaction build already started from NEXT, can still finish
        // after this; the pool only stops accepting new tasks.
        executorService.shutdown();
        if(database != null)
        {
            database.close();
            database = null;
        }
        // Removing the listener stops further online callbacks from submitting runnableDeposit to
        // the executor that was just shut down. The field is then nulled so the helper is not
        // reused.
        if(internet != null)
        {
            internet.removeListener(internetListener);
            internet.unregister(this, internet);
            internet = null;
        }
    }

    //Setup
    private void init()
    {
        // The static handle is set before the helpers are created because they take it as their
        // context. Registering the connectivity watcher is what later drives runnableDeposit
        // through internetListener.online.
        activity = this;
        database = new Database(activity);
        internet = new Internet(this);
        internet.addListener(internetListener);
        internet.register(this, internet);
    }

    /**
     * Copies the intent extras and derives symbolS, coinValueS and usdTotal from them. A missing
     * extra (null from getStringExtra) or a non-numeric balance throws inside the try and is only
     * logged. Fields not yet reached keep their initial values: "" for symbolS and coinValueS,
     * "0.00" for usdTotal.
     */
    private void setupArgs()
    {
        try
        {
            argName = getIntent().getStringExtra("argName");
            argSymbol = getIntent().getStringExtra("argSymbol");
            argCrypto = getIntent().getStringExtra("argCrypto");
            argUSD = getIntent().getStringExtra("argUSD");
            argRate = getIntent().getStringExtra("argRate");
            argDecimal = getIntent().getStringExtra("argDecimal");
            argContract = getIntent().getStringExtra("argContract");
            argPayment = getIntent().getStringExtra("argPayment");

            // Two specific token contracts are shown under fixed tickers instead of argSymbol.
            // Case is ignored so upper- and lower-case hex both match. Any other contract,
            // including the empty string used for native coins, keeps argSymbol.
            if(argContract.equalsIgnoreCase("0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359"))
            {
                symbolS = "SAI";
            }
            else if(argContract.equalsIgnoreCase("0x6b175474e89094c44da98b954eedeac495271d0f"))
            {
                symbolS = "DAI";
            }
            else
            {
                symbolS = argSymbol;
            }

            // When the database has no price, a tiny nonzero price is used so that later divisions
            // by coinValueS cannot divide by zero. setupLayout checks for this exact string and
            // disables the USD toggle and the $1 button.
            String price = database.getCMCPrice(symbolS);
            coinValueS = price == null ? "0.00000000000000001" : price;

            // usdTotal is price × balance. Deposits use the local wallet balance, looked up by
            // contract for tokens and by ticker otherwise; withdrawals use argCrypto. Example:
            // price "2000" and balance "1.5" give "3000.0".
            if(argPayment.equalsIgnoreCase("DEPOSIT"))
            {
                if(!argContract.isEmpty())
                {
                    usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(database.getWalletCryptoERC20(argContract))).toPlainString();
                }
                else
                {
                    usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(database.getWalletCrypto(symbolS))).toPlainString();
                }

            }
            else
            {
                usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(argCrypto)).toPlainString();
            }

        }
        catch(Exception e)
        {
            Log.e("::_CelsiusAmount", "setupArgs exception " + e.getMessage());
        }
    }
    /**
     * Attaches every keypad and control button to the shared onClickListener and eAmount to
     * textWatcher, then sets visibility from argPayment and argSymbol. Both must be non-null here,
     * so this relies on setupArgs having read them.
     */
    private void setupLayout()
    {
        bt1 = findViewById(R.id.bt1);
        bt1.setOnClickListener(onClickListener);
        bt2 = findViewById(R.id.bt2);
        bt2.setOnClickListener(onClickListener);
        bt3 = findViewById(R.id.bt3);
        bt3.setOnClickListener(onClickListener);
        bt4 = findViewById(R.id.bt4);
        bt4.setOnClickListener(onClickListener);
        bt5 = findViewById(R.id.bt5);
        bt5.setOnClickListener(onClickListener);
        bt6 = findViewById(R.id.bt6);
        bt6.setOnClickListener(onClickListener);
        bt7 = findViewById(R.id.bt7);
        bt7.setOnClickListener(onClickListener);
        bt8 = findViewById(R.id.bt8);
        bt8.setOnClickListener(onClickListener);
        bt9 = findViewById(R.id.bt9);
        bt9.setOnClickListener(onClickListener);
        bt0 = findViewById(R.id.bt0);
        bt0.setOnClickListener(onClickListener);
        btDot = findViewById(R.id.btDot);
        btDot.setOnClickListener(onClickListener);
        bDelete = findViewById(R.id.bDelete);
        bDelete.setOnClickListener(onClickListener);
        bUSD = findViewById(R.id.bUSD);
        bUSD.setOnClickListener(onClickListener);
        bSlow = findViewById(R.id.bSlow);
        bSlow.setOnClickListener(onClickListener);
        // isSlow starts true, so the slow label starts highlighted to match.
        bSlow.setTextColor(Color.parseColor("#ffb600"));
        bFast = findViewById(R.id.bFast);
        bFast.setOnClickListener(onClickListener);
        bNext = findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);
        eAmount = findViewById(R.id.eAmount);
        eAmount.addTextChangedListener(textWatcher);
        iExit = findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);
        iQ = findViewById(R.id.iQ);
        iQ.setOnClickListener(onClickListener);
        progessBarNext = findViewById(R.id.progessBarNext);
        tAmountSymbol = findViewById(R.id.tAmountSymbol);
        tAmountSymbol.setText(symbolS);
        tAvailable = findViewById(R.id.tAvailable);
        tAvailableTotal = findViewById(R.id.tAvailableTotal);
        tRMB = findViewById(R.id.tRMB);
        tTitle = findViewById(R.id.tTitle);
        // Any argPayment other than "DEPOSIT", in any case, shows the withdraw title.
        tTitle.setText(argPayment.equalsIgnoreCase("DEPOSIT") ? "DEPOSIT ":"WITHDRAW ");
        bDollar = findViewById(R.id.bDollar);
        bDollar.setOnClickListener(onClickListener);
        bHalf = findViewById(R.id.bHalf);
        bHalf.setOnClickListener(onClickListener);
        bMax = findViewById(R.id.bMax);
        bMax.setOnClickListener(onClickListener);

        vFee = findViewById(R.id.vFee);
        vBlocker = findViewById(R.id.vBlocker);

        //Color Navi
        vNavi = findViewById(R.id.vNavi);

        //Speed Fee
        vSpeed = findViewById(R.id.vSpeed);
        // The fee speed is used only by the deposit builders. Withdrawals go straight to the
        // confirm screen with no fee choice.
        if(argPayment.equalsIgnoreCase("WITHDRAWAL"))
        {
            vSpeed.setVisibility(View.GONE);
        }
        vSlow = findViewById(R.id.vSlow);
        vFast = findViewById(R.id.vFast);

        //Change Navi Color
        if(argSymbol.equalsIgnoreCase("BTC"))
        {
            // The header background is chosen by ticker. Any ticker not listed falls back to the
            // generic ERC20 drawable. This matches on argSymbol, not symbolS, so the two remapped
            // contracts are styled by their original ticker.
            vNavi.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("BCH"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("ETH"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("LTC"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("GUSD"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_gusd_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("PAX"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_pax_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("XRP"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("XLM"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("OMG"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_omg_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("TUSD"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("USDC"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_usdc_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("DAI"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_dai_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("MCDAI"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_mcdai_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("CEL"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("ZRX"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_zrx_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("ORBS"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_orbs_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("USDT"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_usdt_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("TGBP"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tgbp_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("THKD"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_thkd_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("TCAD"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tcad_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("TAUD"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_taud_nonround);
        }
        else if(argSymbol.equalsIgnoreCase("BAT"))
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bat_nonround);
        }
        else
        {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_erc20_nonround);
        }

        //Disable/Enable $ and USD
        vDollar = findViewById(R.id.vDollar);
        vUSD = findViewById(R.id.vUSD);

        // This compares against the fallback price from setupArgs. Without a real price, the USD
        // toggle and the $1 preset are disabled and dimmed, because any dollar figure would be
        // meaningless.
        if(coinValueS.equalsIgnoreCase("0.00000000000000001"))
        {
            bUSD.setEnabled(false);
            vUSD.setAlpha(0.45f);
            bDollar.setEnabled(false);
            vDollar.setAlpha(0.45f);
        }

        //Minimum Reserve Requirement
        vRMB = findViewById(R.id.vRMB);
        // Only XRP and XLM show a reserve note. For them the reserve label is set, the full
        // argCrypto is shown as the total, and the speed selector is hidden, since their deposit
        // branches ignore isSlow.
        if(!argSymbol.equalsIgnoreCase("XRP") && !argSymbol.equalsIgnoreCase("XLM"))
        {
            vRMB.setVisibility(View.GONE);
        }
        else
        {
            if(argSymbol.equalsIgnoreCase("XRP"))
            {
                // These figures match the reserves that setupPayment subtracts from deposits: 20
                // for XRP and 1 for XLM.
                tRMB.setText("20.0 RMB");
            }
            if(argSymbol.equalsIgnoreCase("XLM"))
            {
                tRMB.setText("1.0 RMB");
            }
            tAvailableTotal.setText(argCrypto + " " + argSymbol);
            vSpeed.setVisibility(View.GONE);

            // The note shows only for deposits, because only the deposit path in setupPayment
            // subtracts the reserve.
            if(argPayment.equalsIgnoreCase("WITHDRAWAL"))
            {
                vRMB.setVisibility(View.GONE);
            }
            else
            {
                vRMB.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Computes cryptoS, the amount the user may move, and shows it in tAvailable. Withdrawals take
     * argCrypto unchanged. Deposits read the stored wallets. Any JSON or number failure is logged
     * and leaves cryptoS at its last assigned value.
     */
    private void setupPayment()
    {
        try
        {
            if(argPayment.equalsIgnoreCase("WITHDRAWAL"))
            {
                tAvailable.setText(Strings.cryptoDefault(argCrypto, argDecimal) + " " + symbolS + " Available");
                cryptoS = argCrypto;
            }

            if(argPayment.equalsIgnoreCase("DEPOSIT"))
            {
                JSONArray wallets = database.getWallets();
                // Reset before the scan, so a deposit with no matching wallet ends with "0.0".
                // That later triggers the insufficient-funds alerts and the zero-balance stop in
                // NEXT.
                cryptoS = "0.0";

                // Matching is case-insensitive on symbolS and stops at the first wallet that
                // matches.
                for(int x = 0; x < wallets.length(); x++)
                {
                    JSONObject object = wallets.getJSONObject(x);
                    String crypto = object.getString("crypto");
                    String symbol = object.getString("symbol");

                    if(symbol.equalsIgnoreCase(symbolS))
                    {
                        cryptoS = crypto;
                        break;
                    }
                }

                if(argSymbol.equalsIgnoreCase("XRP"))
                {
                    // The reserve is removed from the spendable balance, and zero or negative
                    // results are floored to "0.0". Example: 25 XRP leaves 5; 15 XRP gives -5,
                    // which becomes 0.0.
                    cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("20")).toPlainString();
                    cryptoS = Double.valueOf(cryptoS) <= 0.00 ? new BigDecimal("0.0").toPlainString() : cryptoS;
                    tAvailable.setText(Strings.cryptoDefault(cryptoS, argDecimal) + " " + argSymbol + " Available");
                }
                else if(argSymbol.equalsIgnoreCase("XLM"))
                {
                    // Same flooring rule for XLM with a 1-unit reserve. Example: 0.4 XLM gives
                    // -0.6, which becomes 0.0.
                    cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("1")).toPlainString();
                    cryptoS = Double.valueOf(cryptoS) <= 0.00 ? new BigDecimal("0.0").toPlainString() : cryptoS;
                    tAvailable.setText(Strings.cryptoDefault(cryptoS, argDecimal) + " " + argSymbol + " Available");
                }
                else
                {
                    // Other coins show the wallet balance as stored, formatted for argDecimal by
                    // Strings.cryptoDefault.
                    tAvailable.setText(Strings.cryptoDefault(cryptoS, argDecimal) + " " + symbolS + " Available");
                }
            }
        }
        catch(Exception e)
        {
            Log.e("::_CelsiusAmount", "setupPayment exception " + e.getMessage());
        }
    }

    //Runnable
    private Runnable runnableDeposit = new Runnable()
    {
        // Runs on the executor after each online callback. It asks the deposit endpoint for
        // argSymbol, using the session from Sendwyre.session, and handles the reply shapes in
        // order: doReload, error, canDeposit, then anything else.
        @Override
        public void run()
        {
            try
            {

             String deposit = Https.get(Celsius.celsiusDeposit + argSymbol, Sendwyre.session(activity));
             // A null reply is turned into an exception so it reaches the log-only catch.
             // canDeposit keeps its previous value in that case.
             if(deposit == null) throw new Exception();

             JSONObject object = new JSONObject(deposit);

             // doReload clears the stored preferences and closes this screen and then the coin
             // screen. The coin screen is reached through its static activity field, so that
             // screen must still be set.
             if(object.has("doReload"))
             {
                 Prefs.clearMonarch(activity);
                 finish();
                 ((CelsiusCoinActivity) CelsiusCoinActivity.activity).listener.onExit();
                 return;
             }
             else if(object.has("error"))
             {
                 String message = object.getString("error");

                 // The error text goes into a non-cancelable dialog whose only button closes this
                 // screen. The dialog is built inside runOnUiThread because this code runs on a
                 // pool thread.
                 runOnUiThread(() -> {
                     AlertDialog.Builder builder = alertBuilder();
                     builder.setCancelable(false);
                     builder.setTitle("Alert");
                     builder.setMessage(message);
                     builder.setPositiveButton("Ok", (dialog, i) ->
                     {
                         finish();
                     });
                     AlertDialog alertDialog = builder.show();
                     alertDialog.getWindow().setLayout((int) (screenWidth() * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
                 });

                 // Throwing here skips both caching branches, so canDeposit is not set and nothing
                 // is stored.
                 throw new Exception();
             }
             else if(object.has("canDeposit"))
             {
                 // An explicit canDeposit flag is used as given, and the whole reply is cached
                 // under celsius_deposit_<argSymbol>. The ERC20 path of NEXT later reads the
                 // destination "address" from that cached JSON.
                 canDeposit = object.getBoolean("canDeposit");
                 Prefs.set(CelsiusAmountActivity.this, "celsius_deposit_" + argSymbol, deposit);
             }
             else
             {
                 // A reply without the flag counts as permission. It is re-serialised through
                 // JSONObject before caching under the same key.
                 canDeposit = true;

                 //Save
                 Prefs.set(CelsiusAmountActivity.this, "celsius_deposit_" + argSymbol, new JSONObject(deposit).toString());
             }

            }
            catch(Exception e)
            {
                Log.e("::_CelsiusAmount", "runnableDeposit exception " + e.getMessage());
            }
        }
    };

    //Internet
    Internet.InternetListener internetListener = new Internet.InternetListener()
    {
        @Override
        public void online(String name)
        {

            // The deposit check is re-submitted every time connectivity reports online, so
            // canDeposit and the cached reply are refreshed after each reconnect. offline does
            // nothing, and a fetch already running is not cancelled.
            executorService.submit(runnableDeposit);
        }

        @Override
        public void offline(String name)
        {

        }
    };

    //Listener
    public interface listener
    {
        /**
         * Callbacks other screens can call on this one. The method name is spelled
         * onActivityWithraw, and both callers and implementers must use that spelling.
         */
        void onActivityWithraw();
        void onActivityFinish();
        void onExit();
    }
    /**
     * onActivityWithraw forwards to the coin screen's onActivityWithdraw and then closes this
     * screen. onExit closes this screen and then asks the coin screen to exit. Both cast the coin
     * screen's static activity field, so they need it to point at a live instance.
     */
    public listener listener = new listener()
    {
        @Override
        public void onActivityWithraw()
        {
            ((CelsiusCoinActivity) CelsiusCoinActivity.activity).listener.onActivityWithdraw();
            finish();
        }

        @Override
        public void onActivityFinish()
        {
            finish();
        }

        @Override
        public void onExit()
        {
            finish();
            ((CelsiusCoinActivity) CelsiusCoinActivity.activity).listener.onExit();
        }
    };

    //Objects
    TextWatcher textWatcher = new TextWatcher()
    {
        // Validates and normalises eAmount after each change. A rewrite either detaches this
        // watcher first, or leaves it attached so that setText calls back in with the new text.
        // After the early-return cases it clamps through updateValue and restyles NEXT through
        // onButtonLit.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            try
            {
                if((s.toString().isEmpty() && !isSwap) ||
                   (s.toString().isEmpty() && isSwap))
                {
                    // Emptying the field always lands here, whatever isSwap is. lastAmount is
                    // reset so a USD-mode NEXT can't send a stale coin amount, and NEXT is greyed.
                    lastAmount = "0.0";
                    onButtonLit();
                    return;
                }

                // setText replaces the whole text, so this callback then reports start 0, the old
                // length as before and the new length as count. Any whole-text change from two
                // characters to one, such as Delete turning "0." into "0", is pinned to "0" and
                // returns. Without this, the next rule would turn that "0" straight back into
                // "0.".
                if(start == 0 && before == 2 && count == 1)
                {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                    return;
                }

                // A lone "." or "0" becomes "0.", so coin amounts start with a leading zero and a
                // separator. The watcher is detached during the rewrite so this branch is not
                // entered again. Example: pressing 0 on an empty field yields "0.".
                if(s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase("0"))
                {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0.");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                    return;
                }


                // Coin mode: a rejected keystroke is removed with setText while the watcher stays
                // attached. A nested call therefore re-checks the shortened text before this call
                // returns.
                if(!isSwap)
                {
                    // A second dot, or a second comma, is dropped.
                    if(Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString()))
                    {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }

                    // A dot and a comma may not be mixed; the newest character is removed.
                    if(eAmount.getText().toString().contains(".") && eAmount.getText().toString().contains(","))
                    {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }

                    if(eAmount.getText().toString().contains(","))
                    {
                        if(eAmount.getText().toString().contains("."))
                        {
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }
                    }

                    boolean hasPeriod = eAmount.getText().toString().contains(".") ? true : false;
                    boolean hasComma = eAmount.getText().toString().contains(",") ? true : false;

                    // Limits the digits after the separator to argDecimal. Example with argDecimal
                    // "8": "0.123456789" has 9 fractional digits, so the last 9 is dropped,
                    // leaving "0.12345678".
                    if(hasPeriod || hasComma)
                    {
                        String[] split = hasPeriod ? s.toString().split("\\.") : s.toString().split(",");

                        // When the text ends in the separator, split returns a single element and
                        // split[1] throws. The catch then only repeats the double-separator check
                        // and lets the text stand.
                        try
                        {
                            if(split[1].length() > Integer.valueOf(argDecimal))
                            {
                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                                return;
                            }
                        }
                        catch(Exception e)
                        {
                            if(Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString()))
                            {
                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                            }
                        }
                    }

                    // A lone comma gets a leading zero, so "," becomes "0,".
                    if(s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase(","))
                    {
                        eAmount.setText("0" + s.toString());
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }
                }
                else
                {
                    // USD mode: the text must be a valid currency string with at most one dot. The
                    // coin amount is USD ÷ price at argDecimal places, rounded up, and is stored
                    // in lastAmount. Example: "100" at price "2000" with argDecimal 8 gives
                    // 0.05000000.
                    if(Regex.isCurrencyValid(s.toString()) && !Regex.containsTwoDots(s.toString()))
                    {
                        BigDecimal cryptoAmount = new BigDecimal(s.toString()).divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimal), RoundingMode.UP);
                        lastAmount = cryptoAmount.toPlainString();
                        // The same text is set again with the watcher detached. This moves the
                        // cursor to the end without recursing.
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText(s.toString());
                        eAmount.setSelection(eAmount.getText().toString().length());
                        eAmount.addTextChangedListener(textWatcher);
                    }
                    else
                    {
                        // An invalid USD string loses its last character without re-running the
                        // watcher. lastAmount keeps the value from the last valid entry.
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText(Strings.removeLastChar(s.toString()));
                        eAmount.setSelection(eAmount.getText().toString().length());
                        eAmount.addTextChangedListener(textWatcher);
                    }
                }

                // updateValue may press Max when the entry is over the balance, which rewrites
                // eAmount. onButtonLit then styles NEXT from whatever text results.
                updateValue();
                onButtonLit();
            }
            catch(Exception e)
            {
                // Parse failures are logged and the text is left as typed. One example is
                // Double.valueOf on "0," inside updateValue.
                Log.e("::_CelsiusAmount", "textwatcher exception " + e.getMessage());
            }

        }

        @Override
        public void afterTextChanged(Editable s) { }
    };
    /**
     * One handler for every button on the screen, dispatched by view id. Digits, dot and Delete
     * only append or trim text and leave validation to textWatcher. The $1, Max and Half presets
     * detach the watcher while writing, so their values are not re-clamped or reformatted.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.bt0:
                    // Each keypad setText re-runs textWatcher, which may reject, trim or rewrite
                    // the new character.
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
                case R.id.bDelete:
                    // Trims one character. The watcher then handles the shorter text, including
                    // the "0." to "0" case.
                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                    break;
                case R.id.bDollar:

                    // The coin amount worth one dollar: 1 ÷ price at argDecimal places with
                    // half-down rounding. Example: price "50000" with argDecimal 8 gives
                    // 0.00002000.
                    BigDecimal cryptoPerDollar = new BigDecimal("1.00").divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimal), BigDecimal.ROUND_HALF_DOWN);

                    eAmount.removeTextChangedListener(textWatcher);

                    // Presets are allowed only when cryptoS is positive. Otherwise the
                    // insufficient-funds alert is shown and the field is cleared.
                    if(Double.valueOf(cryptoS) > 0.00)
                    {
                        if(isSwap)
                        {

                            // If one dollar buys more coin than is available, the whole balance is
                            // used instead. Example: balance 0.00001 at price 50000 fills 0.5 USD,
                            // with lastAmount 0.00001. Otherwise the field shows "1.00" and
                            // lastAmount holds the per-dollar coin amount.
                            if(cryptoPerDollar.doubleValue() > Double.valueOf(cryptoS)) //maxed
                            {
                                lastAmount = cryptoS;
                                String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(lastAmount)).toPlainString();
                                eAmount.setText(Strings.formatEnglish(usd));
                            }
                            else
                            {
                                lastAmount = cryptoPerDollar.toPlainString();
                                eAmount.setText("1.00");
                            }

                        }
                        else
                        {
                          // Coin mode shows the coin amount directly, capped at the balance.
                          if(cryptoPerDollar.doubleValue() > Double.valueOf(cryptoS)) //maxed
                          {
                              eAmount.setText(cryptoS);
                          }
                          else
                          {
                              eAmount.setText(cryptoPerDollar.toPlainString());
                          }

                        }
                    }
                    else
                    {
                        alert("Insufficient Funds",
                                "There are not enough funds to cover this transaction.\n\n" +
                                "Please review your balance and adjust your a amount accordingly.\n\n" +
                                "NOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");

                        // The field is cleared with a "0.0" hint. lastAmount is not touched here.
                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }

                    // NEXT is restyled here because the watcher was detached while the text
                    // changed. Re-attaching it afterwards restores normal validation for the next
                    // keystroke.
                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                case R.id.bMax:

                    // Fills the whole spendable balance. updateValue also presses this button to
                    // clamp entries that are too large.
                    eAmount.removeTextChangedListener(textWatcher);

                    if(Double.valueOf(cryptoS) > 0.00)
                    {
                        if(isSwap)
                        {
                            // USD mode keeps the exact coin balance in lastAmount and shows price
                            // × balance through Strings.formatEnglish. Example: 0.5 at price 2000
                            // shows the formatted 1000.0.
                            lastAmount = cryptoS;
                            String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();
                            eAmount.setText(Strings.formatEnglish(usd));
                        }
                        else
                        {
                            // toPlainString keeps the text free of exponent notation, so the
                            // keypad rules and Double parsing still apply to it.
                            eAmount.setText(new BigDecimal(cryptoS).toPlainString());
                        }

                    }
                    else
                    {
                        alert("Insufficient Funds",
                                "There are not enough funds to cover this transaction.\n\n" +
                                        "Please review your balance and adjust your a amount accordingly.\n\n" +
                                        "NOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");

                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }

                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                case R.id.bHalf:

                    eAmount.removeTextChangedListener(textWatcher);

                    if(Double.valueOf(cryptoS) > 0.00)
                    {
                        // Halving rounds down at argDecimal places, so the result never exceeds
                        // half the balance. Example: 0.00000003 with argDecimal 8 gives
                        // 0.00000001.
                        String total = new BigDecimal(cryptoS).divide(new BigDecimal("2"), Integer.valueOf(argDecimal), RoundingMode.DOWN).toPlainString();
                        if(isSwap)
                        {
                            lastAmount = total;
                            String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(total)).toPlainString();
                            eAmount.setText(Strings.formatEnglish(usd));
                        }
                        else
                        {
                            eAmount.setText(total);
                        }
                    }
                    else
                    {
                        alert("Insufficient Funds",
                                "There are not enough funds to cover this transaction.\n\n" +
                                        "Please review your balance and adjust your a amount accordingly.\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");

                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }

                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                case R.id.iExit:

                    // Closes only this screen; the coin screen is not notified.
                    finish();
                    break;
                case R.id.bSlow:

                    // The speed buttons swap label colours and backgrounds and set isSlow, which
                    // the deposit builders read later when NEXT runs.
                    isSlow = true;

                    bSlow.setTextColor(Color.parseColor("#ffb600"));
                    vSlow.setBackgroundResource(R.drawable.rectangle_black_rounded);
                    bFast.setTextColor(Color.parseColor("#ffffff"));
                    vFast.setBackgroundResource(R.drawable.rectangle_white_rounded);

                    break;
                case R.id.bFast:

                    isSlow = false;

                    bSlow.setTextColor(Color.parseColor("#ffffff"));
                    vSlow.setBackgroundResource(R.drawable.rectangle_white_rounded);
                    bFast.setTextColor(Color.parseColor("#ffb600"));
                    vFast.setBackgroundResource(R.drawable.rectangle_black_rounded);
                    break;
                case R.id.bUSD:

                    try
                    {
                        // bUSD flips isSwap. usdEX, price × spendable balance, feeds the available
                        // label in USD mode.
                        String crypto = cryptoS;
                        BigDecimal usdEX = new BigDecimal(coinValueS).multiply(new BigDecimal(crypto));

                        // With an empty field only the labels change, since there is no amount to
                        // convert. The DEPOSIT and non-DEPOSIT branches set the same text.
                        if(eAmount.getText().toString().isEmpty())
                        {
                            if(isSwap)
                            {
                                isSwap = false;
                                bUSD.setTextColor(Color.parseColor("#ffffff"));
                                tAmountSymbol.setText(symbolS);

                                if(argPayment.equalsIgnoreCase("DEPOSIT"))
                                {
                                    tAvailable.setText(Strings.cryptoDefault(crypto, argDecimal) + " " + symbolS + " Available");
                                }
                                else
                                {
                                    tAvailable.setText(Strings.cryptoDefault(crypto, argDecimal) + " " + symbolS + " Available");
                                }

                            }
                            else
                            {
                                isSwap = true;
                                bUSD.setTextColor(Color.parseColor("#ffb600"));
                                tAmountSymbol.setText("USD");

                                if(argPayment.equalsIgnoreCase("DEPOSIT"))
                                {
                                    // %,.2f adds grouping and two decimals; for example 1234.5
                                    // shows as "1,234.50" under an English locale.
                                    tAvailable.setText("$" + String.format("%,.2f", Double.valueOf(usdEX.toPlainString())) + " Available");
                                }
                                else
                                {
                                    tAvailable.setText("$" + String.format("%,.2f", Double.valueOf(usdEX.toPlainString())) + " Available");
                                }
                            }
                        }
                        else
                        {
                            // With text present, switching back to coin mode restores lastAmount,
                            // the coin amount kept while in USD mode, so no reverse division is
                            // needed.
                            if(isSwap)
                            {
                                isSwap = false;
                                bUSD.setTextColor(Color.parseColor("#ffffff"));

                                eAmount.removeTextChangedListener(textWatcher);
                                eAmount.setText(lastAmount);
                                eAmount.addTextChangedListener(textWatcher);

                                tAvailable.setText(Strings.cryptoDefault(crypto, argDecimal) + " " + symbolS + " Available");
                                tAmountSymbol.setText(symbolS);

                            }
                            else
                            {
                                // Switching to USD first stores the current coin text in
                                // lastAmount, then shows its dollar value with the watcher
                                // detached so it isn't converted again. Example: "0.5" at price
                                // 2000 shows the formatted 1000.0 and lastAmount stays "0.5".
                                isSwap = true;
                                bUSD.setTextColor(Color.parseColor("#ffb600"));
                                lastAmount = eAmount.getText().toString();

                                String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(eAmount.getText().toString())).toPlainString();
                                String usdtTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(crypto)).toPlainString();

                                eAmount.removeTextChangedListener(textWatcher);
                                eAmount.setText(Strings.formatEnglish(usd));
                                eAmount.addTextChangedListener(textWatcher);
                                tAmountSymbol.setText("USD");
                                tAvailable.setText("$" + Strings.formatDefault(usdtTotal) + " Available");
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Conversion failures are only logged; one example is a field holding
                        // "0,", which BigDecimal cannot parse.
                        Log.e("::_CelsiusAmount", "bUSD onClick exception " + e.getMessage());
                    }
                    break;
                case R.id.bNext:

                    // Deposits wait for runnableDeposit to set canDeposit. In USD mode the coin
                    // amount in lastAmount is sent, never the dollar text.
                    if(!canDeposit && argPayment.equalsIgnoreCase("DEPOSIT")) return;
                    String sending = isSwap ? lastAmount : eAmount.getText().toString();
                    if(sending.isEmpty()) return;

                    double crypto = Double.valueOf(cryptoS);

                    // A zero spendable amount stops both payment types with an explanatory alert.
                    if(crypto == 0)
                    {
                       alert("Insufficient Funds", "Creating an Interest Wallet requires a deposit from your Atlas standard wallet. You currently do not have a standard wallet for this cryptocurrency, or if you do, the wallet has no available funds.\n\nPlease make sure you have a standard wallet with an available balance before proceeding.");
                       return;
                    }

                    // Withdrawals build nothing here. The confirm screen gets the entered amount
                    // as argSending and no fee, change or tx extras.
                    if(argPayment.equalsIgnoreCase("WITHDRAWAL"))
                    {
                        Intent intent = new Intent(activity, CelsiusConfirmActivity.class);
                        intent.putExtra("argSymbol", argSymbol);
                        intent.putExtra("argName", argName);
                        intent.putExtra("argCrypto", cryptoS);
                        intent.putExtra("argUSD", argUSD);
                        intent.putExtra("argRate", argRate);
                        intent.putExtra("argDecimal", argDecimal);
                        intent.putExtra("argContract", argContract);
                        intent.putExtra("argPayment", argPayment);
                        intent.putExtra("argSending", sending);
                        startActivity(intent);
                        return;
                    }

                    // Deposits build the transaction off the UI thread. The spinner and blocker
                    // view stop further taps until NEXT is restored.
                    bNext.setText("");
                    progessBarNext.setVisibility(View.VISIBLE);
                    vBlocker.setVisibility(View.VISIBLE);

                    executorService.submit(() ->
                    {
                        // Pauses with sleep(750) before any network work starts.
                        sleep(750);

                        try
                        {

                            // Each coin branch ends by starting the confirm screen and then
                            // throwing, so on success control reaches the catch below, which
                            // restores NEXT. The BCH and LTC error branches restore it themselves
                            // and return.
                            if(argSymbol.equalsIgnoreCase("BTC"))
                            {
                                String address, addressTo, fee, dataHex, txHex;
                                long sendingL, changeL, feeL;

                                // Sends from this wallet's BTC address to the deposit address for
                                // argSymbol.
                                address = Objects.addressBTC(activity);
                                addressTo = Objects.btcAddressCelsius(activity, argSymbol);

                                sendingL = BTC.Math.integer(sending);
                                // The amount is converted by BTC.Math.integer and must be at least
                                // 546 in those units; otherwise an alert is shown and the build
                                // stops.
                                if(sendingL < 546)
                                {
                                    alert(Bitcoin.alert_invalid, Bitcoin.alert_546);
                                    throw new Exception();
                                }

                                // Fetches the current fee tiers. isSlow selects "medium",
                                // otherwise "fast", parsed as a long rate. A reply carrying
                                // "error" is shown and ends the build.
                                fee = Https.get("https://mobile.wallet.example/v1/fee/btc");
                                if(fee == null) throw new Exception();
                                JSONObject feeO = new JSONObject(fee);

                                if(feeO.has("error"))
                                {
                                    alert("Alert", feeO.getString("error"));
                                    throw new Exception();
                                }

                                long rate;
                                if(isSlow)
                                {
                                    rate = Long.valueOf(feeO.getString("medium"));
                                }
                                else
                                {
                                    rate = Long.valueOf(feeO.getString("fast"));
                                }

                                // Unspent outputs are fetched once and reused for the fee estimate
                                // and for the final transaction.
                                JSONArray unspent = Bitcoin.unspentTx(address);

                                //Calculate
                                fee = Bitcoin.minerFee(address, address, sendingL, rate, unspent);
                                if(fee == null) throw new Exception();

                                // The estimate passes this wallet's own address as both source and
                                // destination, with the real amount, rate and unspent list.
                                feeL = Long.valueOf(fee);

                                // amount is the whole spendable balance in integer units, and
                                // change is balance minus sending before the fee. Example: balance
                                // 100000 and sending 60000 give change 40000. A fee larger than
                                // the balance stops the build.
                                long amount = BTC.Math.integer(cryptoS);
                                long change = amount - sendingL;

                                if(feeL > amount)
                                {
                                    alert("Alert","Your Bitcoin (BTC) transaction fee is greater than what you currently own. Add more Bitcoin (BTC) before continuing.");
                                    throw new Exception();
                                }
                                else
                                {
                                    // BTC.Utils.sendingWithChange returns the final sending and
                                    // change from balance, sending, fee and change. Its results,
                                    // not the typed amount, are what the confirm screen receives.
                                    JSONObject split = BTC.Utils.sendingWithChange(amount, sendingL, feeL, change);
                                    sendingL = split.getLong("sending");
                                    changeL = split.getLong("change");

                                    // The final transaction is built with the adjusted sending
                                    // amount and the same rate and unspent list. Its "tx" field
                                    // becomes argTx.
                                    dataHex = Bitcoin.buildTransactionFinal(address, addressTo, sendingL, rate, unspent);
                                    if(dataHex == null) throw new Exception();

                                    JSONObject object = new JSONObject(dataHex);
                                    txHex = object.getString("tx");

                                    Intent intent = new Intent(CelsiusAmountActivity.this, CelsiusConfirmActivity.class);
                                    intent.putExtra("argName", argName);
                                    intent.putExtra("argSymbol", argSymbol);
                                    intent.putExtra("argCrypto", cryptoS);
                                    intent.putExtra("argUSD", argUSD);
                                    intent.putExtra("argRate", argRate);
                                    intent.putExtra("argDecimal", argDecimal);
                                    intent.putExtra("argContract", argContract);
                                    intent.putExtra("argPayment", argPayment);
                                    // Amounts leave as strings formatted by BTC.Math.formatS,
                                    // while argCrypto carries the whole spendable balance.
                                    intent.putExtra("argSending", BTC.Math.formatS(sendingL));
                                    intent.putExtra("argFee", BTC.Math.formatS(feeL));
                                    intent.putExtra("argChange", BTC.Math.formatS(changeL));
                                    intent.putExtra("argTx",txHex); //Tx
                                    startActivity(intent);

                                    // Thrown on success as well, so the catch restores NEXT
                                    // beneath the confirm screen.
                                    throw new Exception();
                                }

                            }
                            else if(argSymbol.equalsIgnoreCase("ETH"))
                            {
                                String address, addressTo, dataHex;
                                long rate;
                                BigInteger sendingW, feeW, gasPrice;

                                address = Objects.addressETH(activity);
                                // The deposit address has its first two characters removed before
                                // it is passed to signing.
                                addressTo = Objects.ethAddressCelsius(activity).substring(2);

                                String feeLatest = Https.get("https://mobile.wallet.example/v1/fee/eth");
                                if(feeLatest == null) throw new Exception();
                                JSONObject object = new JSONObject(feeLatest);

                                if(object.has("error"))
                                {
                                    alert("Alert", object.getString("error"));
                                    throw new Exception();
                                }

                                if(isSlow)
                                {
                                    rate = Long.valueOf(object.getString("medium"));
                                }
                                else
                                {
                                    rate = Long.valueOf(object.getString("fast"));
                                }

                                // The gas limit is fixed at 200000. feeW = Gwei.integer(rate) ×
                                // 200000, so doubling the tier rate doubles feeW. gasPrice is the
                                // per-gas price passed to signContract.
                                long amount = 200000; //gas limit
                                BigInteger currentBalance = Ethereum.Wei.integer(cryptoS);
                                sendingW = Ethereum.Wei.integer(sending);
                                gasPrice = Ethereum.Gwei.integer(rate);
                                feeW = Ethereum.Gwei.integer(rate).multiply(new BigInteger(String.valueOf(amount)));

                                // Compared as doubles. If the fee alone exceeds the balance, the
                                // build stops. If sending plus fee exceeds it, the fee is taken
                                // out of the amount sent. Example in integer units: balance 1000,
                                // sending 1000, fee 40 gives sending 960.
                                if(feeW.doubleValue() > currentBalance.doubleValue()) //Not enough ETH
                                {
                                    alert("Alert", "Your Ethereum (ETH) transaction fee is greater than what you currently own. Add more Ethereum (ETH) to a your ERC20 token.");
                                    throw new Exception();
                                }
                                else if(sendingW.add(feeW).doubleValue() > currentBalance.doubleValue()) //Subtract sending short amount
                                {
                                    sendingW = sendingW.subtract(feeW);
                                }

                                // A null signed payload ends the build through the catch.
                                dataHex = Ethereum.signContract(address, addressTo, sendingW, gasPrice);
                                if(dataHex == null) throw new Exception();

                                Intent intent = new Intent(activity, CelsiusConfirmActivity.class);
                                intent.putExtra("argSymbol", argSymbol);
                                intent.putExtra("argName", argName);
                                intent.putExtra("argCrypto", cryptoS);
                                intent.putExtra("argUSD", argUSD);
                                intent.putExtra("argRate", argRate);
                                intent.putExtra("argDecimal", argDecimal);
                                intent.putExtra("argContract", argContract);
                                intent.putExtra("argPayment", argPayment);
                                intent.putExtra("argSending", Ethereum.Wei.formatS(sendingW.toString()));
                                intent.putExtra("argFee", Ethereum.Wei.formatS(feeW.toString()));
                                // No change output is reported for this branch, so argChange is a
                                // fixed zero string.
                                intent.putExtra("argChange", "0.0");
                                intent.putExtra("argTx", dataHex);
                                startActivity(intent);

                                throw new Exception();
                            }
                            else if(argSymbol.equalsIgnoreCase("BCH"))
                            {
                                // BCH uses two requests. The first sends the private key, the
                                // deposit address and a fixed 546 amount to the generate endpoint;
                                // its hex is used only to price the fee. The second request, with
                                // the real amount and fee, returns the transaction handed to the
                                // confirm screen.
                                String privateKey, address, dataS, fee;
                                long sendingL, amountBalance, changeL, feeL;

                                privateKey = Objects.privateKeyBCH(activity);
                                address = Objects.bchAddressCelsius(activity, "BCH");

                                sendingL = BTC.Math.integer(sending);
                                // Amounts below 546 in integer units are refused before any
                                // request is made.
                                if(sendingL < 546)
                                {
                                    alert(BCH.invalidS, BCH.satoshi546S);
                                    throw new Exception();
                                }

                                JSONObject firstS = new JSONObject();
                                firstS.put("privateKey", privateKey);
                                firstS.put("toAddress", address);
                                firstS.put("amount", 546L);

                                dataS = Http.postJSON("https://api.wallet.example/transaction/BCH/generate", firstS.toString());
                                if(dataS == null) throw new Exception();

                                JSONObject responseF = new JSONObject(dataS);
                                // A server error resets NEXT on the UI thread and returns, so the
                                // catch is not reached.
                                if(responseF.has("error"))
                                {
                                    String errorMessage = responseF.getString("error");
                                    runOnUiThread(() ->
                                    {
                                        alert("Transaction Failed", errorMessage);
                                        bNext.setText("NEXT");
                                        progessBarNext.setVisibility(View.GONE);
                                        vBlocker.setVisibility(View.GONE);
                                    });

                                    return;
                                }

                                amountBalance = BTC.Math.integer(cryptoS);
                                changeL = amountBalance - sendingL;

                                // The fee comes from BCH.fee applied to the sample hex. The fast
                                // speed doubles it; for example 300 becomes 600.
                                fee = BCH.fee(responseF.getString("hex"));
                                feeL = BTC.Math.integer(fee);

                                if(!isSlow) feeL = feeL * 2;

                                // A fee larger than the whole balance stops the build. Otherwise
                                // sendingWithChange rebalances sending and change, as in the BTC
                                // branch.
                                if(feeL > amountBalance)
                                {
                                    alert("Alert","Your BitcoinCash (BCH) transaction fee is greater than what you currently own. Add more BitcoinCash (BCH) before continuing.");
                                    throw new Exception();
                                }
                                else
                                {
                                    JSONObject change = BTC.Utils.sendingWithChange(amountBalance, sendingL, feeL, changeL);
                                    sendingL = change.getLong("sending");
                                    changeL = change.getLong("change");

                                    // The second request carries the adjusted amount and the
                                    // chosen fee. Its "hex" becomes argTx.
                                    JSONObject secondS = new JSONObject();
                                    secondS.put("privateKey", privateKey);
                                    secondS.put("toAddress", address);
                                    secondS.put("amount", sendingL);
                                    secondS.put("fee", feeL);

                                    dataS = Http.postJSON("https://api.wallet.example/transaction/BCH/generate", secondS.toString());
                                    if(dataS == null) throw new Exception();

                                    JSONObject responseS = new JSONObject(dataS);
                                    if(responseS.has("error"))
                                    {
                                        String errorMessage = responseS.getString("error");
                                        runOnUiThread(() ->
                                        {
                                            alert("Transaction Failed", errorMessage);
                                            bNext.setText("NEXT");
                                            progessBarNext.setVisibility(View.GONE);
                                            vBlocker.setVisibility(View.GONE);
                                        });

                                        return;
                                    }

                                    Intent intent = new Intent(CelsiusAmountActivity.this, CelsiusConfirmActivity.class);
                                    intent.putExtra("argSymbol", argSymbol);
                                    intent.putExtra("argName", argName);
                                    intent.putExtra("argCrypto", cryptoS);
                                    intent.putExtra("argUSD", argUSD);
                                    intent.putExtra("argRate", argRate);
                                    intent.putExtra("argDecimal", argDecimal);
                                    intent.putExtra("argContract", argContract);
                                    intent.putExtra("argPayment", argPayment);
                                    intent.putExtra("argSending", BTC.Math.formatS(sendingL));
                                    intent.putExtra("argFee", BTC.Math.formatS(feeL));
                                    intent.putExtra("argChange", BTC.Math.formatS(changeL));
                                    intent.putExtra("argTx", responseS.getString("hex"));
                                    startActivity(intent);

                                    throw new Exception();
                                }

                            }
                            else if(argSymbol.equalsIgnoreCase("LTC"))
                            {
                                // Same two-request flow as BCH, using the LTC key, deposit
                                // address, endpoint and Litecoin.fee.
                                String privateKey, address, dataS, fee;
                                long sendingL, amountBalance, changeL, feeL;

                                privateKey = Objects.privateKeyLTC(activity);
                                address = Objects.ltcAddressCelsius(activity);

                                sendingL = BTC.Math.integer(sending);

                                if(sendingL < 546)
                                {
                                    alert(Litecoin.t_invalid, Litecoin.m_546);
                                    throw new Exception();
                                }

                                JSONObject firstS = new JSONObject();
                                firstS.put("privateKey", privateKey);
                                firstS.put("toAddress", address);
                                firstS.put("amount", 546L);

                                dataS = Http.postJSON("https://api.wallet.example/transaction/LTC/generate", firstS.toString());
                                if(dataS == null) throw new Exception();

                                JSONObject responseF = new JSONObject(dataS);

                                if(responseF.has("error"))
                                {
                                    String errorMessage = responseF.getString("error");
                                    runOnUiThread(() ->
                                    {
                                        alert("Transaction Failed", errorMessage);
                                        bNext.setText("NEXT");
                                        progessBarNext.setVisibility(View.GONE);
                                        vBlocker.setVisibility(View.GONE);
                                    });

                                    return;
                                }

                                amountBalance = BTC.Math.integer(cryptoS);
                                changeL = amountBalance - sendingL;

                                fee = Litecoin.fee(responseF.getString("hex"));
                                feeL = BTC.Math.integer(fee);

                                // As for BCH, choosing fast doubles the estimated fee before the
                                // balance check.
                                if(!isSlow) feeL = feeL * 2;

                                if(feeL > amountBalance)
                                {
                                    alert("Alert","Your Litecoin (LTC) transaction fee is greater than what you currently own. Add more Litecoin (LTC) before continuing.");
                                    throw new Exception();
                                }
                                else
                                {
                                    JSONObject change = BTC.Utils.sendingWithChange(amountBalance, sendingL, feeL, changeL);
                                    sendingL = change.getLong("sending");
                                    changeL = change.getLong("change");

                                    JSONObject secondS = new JSONObject();
                                    secondS.put("privateKey", privateKey);
                                    secondS.put("toAddress", address);
                                    secondS.put("amount", sendingL);
                                    secondS.put("fee", feeL);

                                    dataS = Http.postJSON("https://api.wallet.example/transaction/LTC/generate", secondS.toString());
                                    if(dataS == null) throw new Exception();

                                    JSONObject responseS = new JSONObject(dataS);
                                    if(responseS.has("error"))
                                    {
                                        String errorMessage = responseS.getString("error");
                                        runOnUiThread(() ->
                                        {
                                            alert("Transaction Failed", errorMessage);
                                            bNext.setText("NEXT");
                                            progessBarNext.setVisibility(View.GONE);
                                            vBlocker.setVisibility(View.GONE);
                                        });

                                        return;
                                    }

                                    Intent intent = new Intent(CelsiusAmountActivity.this, CelsiusConfirmActivity.class);
                                    intent.putExtra("argSymbol", argSymbol);
                                    intent.putExtra("argName", argName);
                                    intent.putExtra("argCrypto", cryptoS);
                                    intent.putExtra("argUSD", argUSD);
                                    intent.putExtra("argRate", argRate);
                                    intent.putExtra("argDecimal", argDecimal);
                                    intent.putExtra("argContract", argContract);
                                    intent.putExtra("argPayment", argPayment);
                                    intent.putExtra("argSending", BTC.Math.formatS(sendingL));
                                    intent.putExtra("argFee", BTC.Math.formatS(feeL));
                                    intent.putExtra("argChange", BTC.Math.formatS(changeL));
                                    intent.putExtra("argTx", responseS.getString("hex"));
                                    startActivity(intent);

                                    throw new Exception();
                                }

                            }
                            else if(argSymbol.equalsIgnoreCase("XRP"))
                            {
                                // No transaction is built here; argTx is left empty and only the
                                // amounts are prepared. XRP.fee supplies the fee, and every value
                                // goes through XRP.Math.integer.
                                String fee;
                                long sendingL, amountBalance, feeL;

                                fee = XRP.fee();
                                // cryptoS here already excludes the 20-unit reserve removed in
                                // setupPayment, so Max never reaches into the reserve.
                                amountBalance = XRP.Math.integer(cryptoS);
                                sendingL = XRP.Math.integer(sending);
                                feeL = XRP.Math.integer(fee);

                                // If sending plus fee overruns the balance, the fee is taken out
                                // of the amount sent. Example: balance 1000, sending 1000, fee 12
                                // gives sending 988.
                                if(sendingL + feeL > amountBalance) //send and fee greater than available
                                {
                                    sendingL = sendingL - feeL;
                                }

                                Intent intent = new Intent(CelsiusAmountActivity.this, CelsiusConfirmActivity.class);
                                intent.putExtra("argSymbol", argSymbol);
                                intent.putExtra("argName", argName);
                                intent.putExtra("argCrypto", cryptoS);
                                intent.putExtra("argUSD", argUSD);
                                intent.putExtra("argRate", argRate);
                                intent.putExtra("argDecimal", argDecimal);
                                intent.putExtra("argContract", argContract);
                                intent.putExtra("argPayment", argPayment);
                                intent.putExtra("argSending", XRP.Math.formatS(sendingL));
                                intent.putExtra("argFee", XRP.Math.formatS(feeL));
                                intent.putExtra("argChange", "0.00");
                                intent.putExtra("argTx", "");
                                startActivity(intent);

                                throw new Exception();
                            }
                            else if(argSymbol.equalsIgnoreCase("XLM"))
                            {
                                long sendingL, amountBalance, feeL;

                                // Same flow as XRP. Stellar.fee is parsed directly as a long, and
                                // the 1-unit reserve is already excluded from cryptoS.
                                amountBalance = Stellar.Math.integer(cryptoS);
                                sendingL = Stellar.Math.integer(sending);
                                feeL = Long.valueOf(Stellar.fee());

                                if(sendingL + feeL > amountBalance) //send and fee greater than available
                                {
                                    sendingL = sendingL - feeL;
                                }

                                Intent intent = new Intent(CelsiusAmountActivity.this, CelsiusConfirmActivity.class);
                                intent.putExtra("argSymbol", argSymbol);
                                intent.putExtra("argName", argName);
                                intent.putExtra("argCrypto", cryptoS);
                                intent.putExtra("argUSD", argUSD);
                                intent.putExtra("argRate", argRate);
                                intent.putExtra("argDecimal", argDecimal);
                                intent.putExtra("argContract", argContract);
                                intent.putExtra("argPayment", argPayment);
                                intent.putExtra("argSending", Stellar.Math.formatS(sendingL));
                                intent.putExtra("argFee", Stellar.Math.formatS(feeL));
                                intent.putExtra("argChange", "0.00");
                                intent.putExtra("argTx", "");
                                startActivity(intent);

                                throw new Exception();
                            }

                            //ERC20
                            String privateKey;
                            // This point is reached only when no branch above matched, since each
                            // of them throws or returns. Any other ticker is handled as a token on
                            // the ETH chain.
                            String fromAddress;
                            String toAddress;
                            String decimal;
                            BigInteger sendingERC20;
                            long gasERC20;
                            BigInteger selectedGasERC20;
                            BigInteger balanceETH;
                            String dataERC20;

                            privateKey = Objects.privateKeyETH(activity);
                            fromAddress = Objects.addressETH(activity);

                            // The destination comes from the deposit reply cached by
                            // runnableDeposit. Without a cached reply that has an "address" field,
                            // the parse or lookup throws and the build stops.
                            toAddress = new JSONObject(Prefs.get(CelsiusAmountActivity.this, "celsius_deposit_" + argSymbol)).getString("address");

                            // Erc20.decimals turns argDecimal into the multiplier for the amount
                            // sent. sending × multiplier is then cut to an integer by
                            // toBigInteger; with a multiplier of 1000000, "1.5" becomes 1500000.
                            decimal = Erc20.decimals(argDecimal);

                            // The gas price starts from Ethereum.gas_low. Below 2 it is replaced
                            // by 2 for slow or 4 for fast, so isSlow matters only in that case.
                            gasERC20 = Ethereum.gas_low;
                            balanceETH = Ethereum.Wei.integer(database.getWalletCrypto("ETH"));
                            sendingERC20 = new BigDecimal(sending).multiply(new BigDecimal(decimal)).toBigInteger();
                            selectedGasERC20 = Ethereum.Gwei.integer(gasERC20);

                            if(gasERC20 < 2) //if less than 2 use default
                            {
                                selectedGasERC20 = isSlow ? Ethereum.Gwei.integer("2") : Ethereum.Gwei.integer("4");
                            }

                            // The fee ceiling, gas price × 200000, is checked against the wallet's
                            // ETH balance from the database rather than against the token balance.
                            if(selectedGasERC20.multiply(new BigInteger(String.valueOf(200000))).doubleValue() > balanceETH.doubleValue()) //Not enough ETH
                            {
                                alert("Alert","You do not have enough Ethereum (ETH) to cover the transaction fee.\n\nAdd Ethereum your to your Atlas Wallet to process your ERC20 transaction.\n\n");
                                throw new Exception();
                            }

                            // Erc20.signS signs a transfer of sendingERC20 units on argContract to
                            // the deposit address; a null result ends the build.
                            dataERC20 = Erc20.signS(privateKey, fromAddress, toAddress, argContract, sendingERC20, selectedGasERC20);
                            if(dataERC20 == null) throw new Exception();

                            Intent intent = new Intent(activity, CelsiusConfirmActivity.class);
                            intent.putExtra("argSymbol", argSymbol);
                            intent.putExtra("argName", argName);
                            intent.putExtra("argCrypto", cryptoS);
                            intent.putExtra("argUSD", argUSD);
                            intent.putExtra("argRate", argRate);
                            intent.putExtra("argDecimal", argDecimal);
                            intent.putExtra("argContract", argContract);
                            intent.putExtra("argPayment", argPayment);
                            // Unlike the coin branches, argSending is the entered amount
                            // unchanged. argFee is gas price × 200000, formatted from wei.
                            intent.putExtra("argSending", sending);
                            intent.putExtra("argFee", Ethereum.Wei.format(selectedGasERC20.multiply(new BigInteger(String.valueOf(200000))).toString()).toPlainString());
                            intent.putExtra("argChange", "0.00");
                            intent.putExtra("argTx", dataERC20);
                            startActivity(intent);

                            throw new Exception();

                        }
                        catch(Exception e)
                        {
                            // Reached after successful builds as well as failures. NEXT is
                            // restored through runOnUiThread because this runs on a pool thread.
                            Log.e("::_CelsiusAmount", "bNext exception " + e.getMessage());
                            runOnUiThread(() ->
                            {
                                bNext.setText("NEXT");
                                progessBarNext.setVisibility(View.GONE);
                                vBlocker.setVisibility(View.GONE);
                            });
                        }
                    });
                    break;
                case R.id.iQ:

                    // Explains the reserve shown in the vRMB note. Tickers other than XRP and XLM
                    // have no text for this button.
                    if(argSymbol.equalsIgnoreCase("XRP"))
                    {
                        alert("Required Minimum Balance (RMB)",
                              "The current minimum reserve requirement is 20 XRP. (This is the cost of an address that owns no other objects in the ledger.) Each new account must set aside this much XRP, which cannot be recovered or sent to others.");
                    }
                    else if(argSymbol.equalsIgnoreCase("XLM"))
                    {
                        alert("Required Minimum Balance (RMB)",
                                "The minimum balance for the active Stellar account is 1 XLM, therefore when making a payment you should make sure to leave at least 1 lumen in your account.");
                    }
                    break;
            }

        }
    };

    //Methods
    private void onButtonLit()
    {
        // Greys NEXT when the field is empty or parses to zero, and uses the gradient otherwise.
        // Example: "0." parses to 0.0 and stays grey, while "0.01" lights up. Non-numeric text
        // throws to the caller.
        if(!eAmount.getText().toString().isEmpty())
        {
            if(Double.valueOf(eAmount.getText().toString()) == 0.00)
            {
                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
            }
            else
            {
                bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }
        }
        else
        {
            bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
        }
    }
    /**
     * Clamps the entry to what can be spent by pressing Max. Coin mode compares against cryptoS
     * and USD mode against usdTotal; for example, balance 0.5 and text "0.7" rewrite the field to
     * "0.5". The text must parse as a double, so the caller wraps this in a try.
     */
    private void updateValue()
    {
        if(!isSwap)
        {
            if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(cryptoS))
            {
                bMax.callOnClick();
            }
        }
        else
        {
            if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(usdTotal))
            {
                bMax.callOnClick();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Default back navigation. It closes this screen without calling the coin screen's
        // listener.
        super.onBackPressed();
    }

}
