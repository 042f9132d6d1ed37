/*
 * Lets a user choose an amount of one coin to buy or sell through the payment value "sendwyre" or
 * "simplex", signing in first when the account check fails, then fetches quotes or builds a
 * transaction and hands the results to SendwyreConfirm. init loads the coin JSON and derives the
 * price, the USD ceiling and the sell minimum, and the setup methods then bind views, pick the
 * sign-in or amount panel, and set titles and quick-amount presets. Keypad presses write into
 * eAmount, textWatcher validates and clamps the text, and onButtonLit colors NEXT. The fields
 * isSwap, lastAmount, cryptoS and coinValueS link USD entry to coin entry, and isScreenEnabled
 * blocks touches and back while work on executorService runs.
 */
package com.sf.monarch.java.a.Sendwyre.P3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.P7.SendwyreConfirm;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.a.Simplex.Simplex;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.crypto.BTC;
import com.util.crypto.Bitcoin;
import com.util.crypto.Ethereum;
import com.util.extensions.FragmentActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Almost all state lives in fields, because the keypad, textWatcher, the quick-amount buttons and
 * the NEXT background task all read and write the same amount values.
 */
public class SendwyreActivity extends FragmentActivityX
{
    /**
     * Callbacks through which other screens can close this one; the implementation is the listener
     * field at the end of the class.
     */
    public interface Listener { void onRegistered(); void onClassEnd(); void onExitToLogin(); }
    private Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btDot, bDelete, bUSD, bSlow, bFast, bNext, bDollar, bHalf, bMax, bSignin;
    private EditText eAmount, ePass, eEmail;
    /**
     * Runs the delayed keyboard-mode switches, the back-press delay, sign-in and the NEXT network
     * work off the UI thread; it is shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Holds the latest delayed keyboard-mode task from the email or password focus listeners, so a
     * touch on the scroll view or onDestroy can cancel it.
     */
    private Future future;
    private ImageView iExit, iExit2, iEyes;
    private Internet internet;
    private ProgressBar progessBarNext, progressBar;
    private ScrollView scrollView;
    private TextView tAmountSymbol, tAvailableTotal, tForgotPassword, tAvailable, tRMB, tTitle;
    private View vSlow, vFast, vUSD, vNavi, vRMB, vSpeed, vLogin, vSignin, vRegister, root;
    /**
     * isScreenEnabled false swallows every touch and back press during network work; isSwap true
     * means eAmount holds USD rather than coin units; isSlow picks the "medium" fee rate over
     * "fast"; isEyesSwapped tracks whether the password is shown in plain text.
     */
    private boolean isScreenEnabled=true, isSwap=false, isSlow=true, isEyesSwapped=false;
    /**
     * coinValueS is the price per coin used for every USD conversion, cryptoS the held balance,
     * lastAmount the coin amount that matches USD text while isSwap is set, usdTotal the USD
     * ceiling, limit the sell minimum in coin units, and feeS, changeS and txS are sell results
     * passed on to the confirm screen.
     */
    private String coinValueS ="", cryptoS="0.0", lastAmount="0.0", usdTotal="0.00", limit = "0.0", feeS = "0.0", changeS = "0.0", txS = "", address;
    /**
     * object is the coin description from init, later extended with fee, change and tx;
     * objSendwyre and objSimplex keep the latest preview or quote responses for the confirm
     * screen.
     */
    private JSONObject object = new JSONObject(), objSendwyre = new JSONObject(), objSimplex = new JSONObject();
    /**
     * Static handle set in init; background tasks pass it to the Objects and Prefs helpers and the
     * Intent, and SendwyreSelection-style listeners elsewhere can reach this screen through it.
     */
    public static Activity activity;

    private Database database;

    /**
     * The order matters: setupLayoutP2 reads symbol, crypto and decimals from object, so init must
     * run first, and setupAccount and setupExtras use views that setupLayoutP1 and setupLayoutP2
     * look up.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendwyre);
        setActivityOrientation();
        init();
        setupInternet();
        setupLayoutP1();
        setupLayoutP2();
        setupAccount();
        setupExtras();
    }

    @Override protected void onStart() { super.onStart(); }
    @Override protected void onRestart() { super.onRestart(); }
    /**
     * Each resume resets the window to SOFT_INPUT_ADJUST_NOTHING, undoing any resize mode a focus
     * listener switched on earlier.
     */
    @Override protected void onResume() { super.onResume(); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); }
    @Override protected void onPause() { super.onPause(); }
    @Override protected void onStop() { super.onStop(); }
    /**
     * Releases the database, cancels a pending keyboard-mode task, unregisters the connectivity
     * listener and stops the executor, so no queued task outlives the activity.
     */
    @Override protected void onDestroy()
    {
        super.onDestroy();
        if(database != null) { database.close(); database = null; }
        if(future != null) { future.cancel(true); future = null; }
        if(internet != null) { internet.unregister(this, internet); internet = null; }
        executorService.shutdown();
    }
    /**
     * While the screen is enabled, hides the keyboard, waits 100 ms on the executor, then calls
     * the real back handling on the UI thread; during network work back presses are ignored.
     */
    @Override public void onBackPressed() { if(isScreenEnabled){ hideKeyboard(); executorService.submit(() -> { sleep(100); runOnUiThread(() -> { SendwyreActivity.super.onBackPressed(); }); }); } }
    /**
     * Reads the coin from Sendwyre.coin (the "jsonObject" extra, or the wallet screens' arg*
     * extras). It is expected to hold crypto, symbol, option, payment and
     * decimals. Any failure is only logged, and the field defaults stay in place.
     */
    private void init()
    {
        try
        {
            // Set before anything else so the static handle exists even when a later step in this
            // try throws.
            activity = this;
            database = new Database(this);
            // A missing key in the coin JSON throws here or below; the catch only logs, so
            // cryptoS, coinValueS, usdTotal and limit keep their field defaults.
            object = new JSONObject(Sendwyre.coin(this));
            objSendwyre = new JSONObject();
            objSimplex = new JSONObject();
            cryptoS = object.getString("crypto");
            // The database price for the symbol becomes the conversion rate for every USD figure
            // on this screen.
            coinValueS = database.getCMCPrice(object.getString("symbol"));

            // With no stored price, a tiny positive price is used so that the BigDecimal multiply
            // and divide calls below do not fail on a null or zero price.
            if(coinValueS == null)
                coinValueS = coinValueS == null ? "0.000000000000000001" : coinValueS;

            if(object.getString("option").equalsIgnoreCase("sell"))
            {
                // For a sell the USD ceiling is the value of the whole balance, price times
                // balance; for example price 2000 and balance 1.5 give "3000.0".
                usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();

                // ETH sells are limited to 8 decimal places from here on, which caps digit entry
                // and sets the rounding scale for every division below.
                if(object.getString("symbol").equalsIgnoreCase("ETH"))
                    object.put("decimals", "8");
            }
            else usdTotal = object.getString("payment").equalsIgnoreCase("sendwyre") ? "2500" : "20000";

            // Sell minimum in coin units: 10 USD divided by the price at the coin's decimal scale;
            // for example price 20000 and decimals 8 give 10/20000 = "0.00050000".
            limit = new BigDecimal("10.00").divide(new BigDecimal(coinValueS), Integer.valueOf(object.getString("decimals")), BigDecimal.ROUND_HALF_DOWN).toPlainString();
        }
        catch(Exception ex){ Log.e("::_", "SendwyreActivity init exception " + ex.getMessage()); }
    }

    private void setupInternet()
    {
        // The Internet helper is what bNext asks about connectivity before it starts any request.
        this.internet = new Internet(this); internet.register(this, internet);
    }

    private void setupLayoutP1()
    {
        try
        {
            bSignin = findViewById(R.id.bSignin); bSignin.setOnClickListener(onClickListener);
            eEmail = findViewById(R.id.eEmail);
            // Five seconds after the email field gains focus, the window switches to ADJUST_RESIZE
            // unless the stored future was cancelled meanwhile; a touch on the scroll view cancels
            // it first.
            eEmail.setOnFocusChangeListener((v, hasFocus) -> { if(hasFocus){ future = executorService.submit(() -> { sleep(5000); if(future != null){ if(!future.isCancelled()) runOnUiThread(() -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)); else getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); } else getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); }); } });
            ePass = findViewById(R.id.ePass); ePass.setTransformationMethod(new PasswordTransformationMethod());
            // Same delayed resize as the email field; both listeners share the one future field,
            // so a newer focus replaces the task that can be cancelled.
            ePass.setOnFocusChangeListener((v, hasFocus) -> { if(hasFocus){ future = executorService.submit(() -> { sleep(5000); if(future != null){ if(!future.isCancelled()) runOnUiThread(() -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)); else getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); } else getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); }); } });
            iExit = findViewById(R.id.iExit); iExit.setOnClickListener(onClickListener);
            iEyes = findViewById(R.id.iEyes); iEyes.setOnClickListener(onClickListener);
            progressBar = findViewById(R.id.progressBar);
            scrollView = findViewById(R.id.scrollView);
            // A finger lift on the scroll view returns to ADJUST_NOTHING, hides the keyboard and
            // cancels the pending resize task; returning false lets the scroll still happen.
            scrollView.setOnTouchListener((v, event) -> { if(v == scrollView) { if(event.getAction() == MotionEvent.ACTION_UP) { getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); hideKeyboard(); if(future != null) future.cancel(true); } } return false; });
            tForgotPassword = findViewById(R.id.tForgotPassword); tForgotPassword.setOnClickListener(onClickListener);
            vRegister = findViewById(R.id.vRegister); vRegister.setOnClickListener(onClickListener);
        }
        catch(Exception ex){ Log.e("::_Sendwyre", "setupLayoutP1 exception " + ex.getMessage()); }
    }

    private void setupLayoutP2()
    {
        try
        {
            bt1 = findViewById(R.id.bt1); bt1.setOnClickListener(onClickListener);
            bt2 = findViewById(R.id.bt2); bt2.setOnClickListener(onClickListener);
            bt3 = findViewById(R.id.bt3); bt3.setOnClickListener(onClickListener);
            bt4 = findViewById(R.id.bt4); bt4.setOnClickListener(onClickListener);
            bt5 = findViewById(R.id.bt5); bt5.setOnClickListener(onClickListener);
            bt6 = findViewById(R.id.bt6); bt6.setOnClickListener(onClickListener);
            bt7 = findViewById(R.id.bt7); bt7.setOnClickListener(onClickListener);
            bt8 = findViewById(R.id.bt8); bt8.setOnClickListener(onClickListener);
            bt9 = findViewById(R.id.bt9); bt9.setOnClickListener(onClickListener);
            bt0 = findViewById(R.id.bt0); bt0.setOnClickListener(onClickListener);
            btDot = findViewById(R.id.btDot); btDot.setOnClickListener(onClickListener);
            bDelete = findViewById(R.id.bDelete); bDelete.setOnClickListener(onClickListener);
            bUSD = findViewById(R.id.bUSD); bUSD.setOnClickListener(onClickListener);
            // isSlow starts true, so the slow button begins in the highlight color to match.
            bSlow = findViewById(R.id.bSlow); bSlow.setOnClickListener(onClickListener); bSlow.setTextColor(Color.parseColor("#ffb600"));
            bFast = findViewById(R.id.bFast); bFast.setOnClickListener(onClickListener);
            bNext = findViewById(R.id.bNext); bNext.setOnClickListener(onClickListener);
            bDollar = findViewById(R.id.bDollar); bDollar.setOnClickListener(onClickListener);
            bHalf = findViewById(R.id.bHalf); bHalf.setOnClickListener(onClickListener);
            bMax = findViewById(R.id.bMax); bMax.setOnClickListener(onClickListener);
            // Every change to eAmount, including keypad presses, which call setText, passes
            // through textWatcher unless a caller detaches it first.
            eAmount = findViewById(R.id.eAmount); eAmount.addTextChangedListener(textWatcher);
            iExit2 = findViewById(R.id.iExit2); iExit2.setOnClickListener(onClickListener);
            progessBarNext = findViewById(R.id.progessBarNext);
            tRMB = findViewById(R.id.tRMB);
            // The amount panel starts in coin mode, showing the coin symbol and the balance
            // formatted by Strings.cryptoDefault at the coin's decimals.
            tAmountSymbol = findViewById(R.id.tAmountSymbol); tAmountSymbol.setText(object.getString("symbol"));
            tAvailable = findViewById(R.id.tAvailable); tAvailable.setText(Strings.cryptoDefault(object.getString("crypto"), object.getString("decimals"))+" "+object.getString("symbol")+" Available");
            tAvailableTotal = findViewById(R.id.tAvailableTotal);
            tTitle = findViewById(R.id.tTitle);
            vSignin = findViewById(R.id.vSignin);
            vLogin = findViewById(R.id.vLogin);
            vNavi = findViewById(R.id.vNavi);
            vUSD = findViewById(R.id.vUSD);
            vSpeed = findViewById(R.id.vSpeed);
            vSlow = findViewById(R.id.vSlow);
            vFast = findViewById(R.id.vFast);
            root = findViewById(R.id.root);
            // Lifting a finger anywhere on the root view hides the keyboard and returns to
            // ADJUST_NOTHING; returning false leaves the touch to the rest of the view tree.
            root.setOnTouchListener((v, event) -> { if(v == root) { if(event.getAction() == MotionEvent.ACTION_UP) { hideKeyboard(); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); } } return false; });
            vRMB = findViewById(R.id.vRMB);
        }
        catch(Exception ex){ Log.e("::_Sendwyre", "setupLayoutP2 exception " + ex.getMessage()); }
    }

    private void setupAccount()
    {
        try
        {
            // The amount panel vLogin is shown when "simplex" is chosen and Objects.user returns a
            // user, or when "sendwyre" is chosen and Objects.sendwyre reports "APPROVED"; every
            // other case shows the sign-in panel vSignin.
            if(object.getString("payment").equalsIgnoreCase("simplex") && Objects.user(this) != null) { vLogin.setVisibility(View.VISIBLE); vSignin.setVisibility(View.GONE); }
            else if(object.getString("payment").equalsIgnoreCase("sendwyre") && Objects.sendwyre(this).equalsIgnoreCase("APPROVED")) { vLogin.setVisibility(View.VISIBLE); vSignin.setVisibility(View.GONE); }
            else { vLogin.setVisibility(View.GONE); vSignin.setVisibility(View.VISIBLE); }
        }
        catch(Exception ex) { Log.e("::_AcmePay", "setupAccount exception " + ex.toString()); }
    }

    private void setupExtras()
    {
        try
        {

            // The top bar uses the wallet's gradient start and end colors, drawn top-left to
            // bottom-right with square corners.
            int[] colors = new int[] { Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("start")),  Color.parseColor(object.getJSONObject("wallet").getJSONObject("gradient").getString("end"))};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gd.setCornerRadius(0f);
            vNavi.setBackground(gd);

            // Quick-amount labels follow the payment ranges enforced on NEXT: 5 to 2,500 for
            // "sendwyre" buys and 50 to 20,000 for "simplex" buys; sells only relabel the first
            // button as $10, the sell minimum in USD.
            if(object.getString("payment").equalsIgnoreCase("sendwyre") && object.getString("option").equalsIgnoreCase("buy")) { bDollar.setText("$5"); bHalf.setText("$100"); bMax.setText("$2,500"); }
            else if(object.getString("payment").equalsIgnoreCase("simplex") && object.getString("option").equalsIgnoreCase("buy")) { bDollar.setText("$50"); bHalf.setText("$2,500"); bMax.setText("$20,000"); }
            else bDollar.setText("$10");

            // The fee-speed picker is hidden for buys, because the speed is only read when
            // building a sell transaction.
            if(object.getString("option").equalsIgnoreCase("buy")) { tTitle.setText("BUY "+object.getString("symbol")+" WITH "+object.getString("payment").toUpperCase()); vSpeed.setVisibility(View.GONE); }
            else tTitle.setText("SELL "+object.getString("symbol") +" WITH "+object.getString("payment").toUpperCase());

            // XRP and XLM get a fixed tRMB label and no speed picker, and vRMB is shown only when
            // selling them.
            if(object.getString("symbol").equalsIgnoreCase("XRP") || object.getString("symbol").equalsIgnoreCase("XLM"))
            {
                if(object.getString("symbol").equalsIgnoreCase("XRP")) tRMB.setText("20.0 RMB");
                if(object.getString("symbol").equalsIgnoreCase("XLM")) tRMB.setText("1.0 RMB");

                tAvailableTotal.setText(object.getString("crypto")+" "+object.getString("symbol"));
                vSpeed.setVisibility(View.GONE);

                if(object.getString("option").equalsIgnoreCase("buy")) vRMB.setVisibility(View.GONE);
                else vRMB.setVisibility(View.VISIBLE);
            }
            else vRMB.setVisibility(View.GONE);

            // Buys are entered in USD only: with eAmount still empty, bUSD toggles isSwap from
            // false to true, the assignment repeats that, and the toggle itself is hidden.
            if(object.getString("option").equalsIgnoreCase("buy")) { bUSD.callOnClick(); vUSD.setVisibility(View.GONE); isSwap = true; }
        }
        catch(Exception ex){ Log.e("::_", "SendwyreActivity setupExtras exception " + ex.getMessage()); }
    }

    /**
     * Colors NEXT gold or grey from the current text; any parse failure is swallowed and leaves
     * the last color in place.
     */
    private void onButtonLit()
    {
        try
        {
            if(object.getString("option").equalsIgnoreCase("buy"))
            {
                if(object.getString("payment").equalsIgnoreCase("sendwyre"))
                {
                    // A "sendwyre" buy lights NEXT at 5 USD or more; for example "4.99" stays grey
                    // and "5" lights it.
                    if(!eAmount.getText().toString().isEmpty() && Double.valueOf(eAmount.getText().toString()) >= 5) bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                    else bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                }
                else
                {
                    // Any other payment on a buy needs at least 50 USD before NEXT lights.
                    if(!eAmount.getText().toString().isEmpty() && Double.valueOf(eAmount.getText().toString()) >= 50) bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                    else bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                }
            }
            else
            {
                if(!eAmount.getText().toString().isEmpty())
                {
                    // The USD-to-coin conversion runs on every sell change even in coin mode,
                    // where the result is not used; for example "25" at price 2000 and decimals 8
                    // gives "0.01250000".
                    lastAmount = new BigDecimal(eAmount.getText().toString()).divide(new BigDecimal(coinValueS), Integer.valueOf(object.getString("decimals")), BigDecimal.ROUND_HALF_DOWN).toPlainString();

                    // In USD mode the converted coin amount is compared with limit, otherwise the
                    // typed coin amount is; with limit 0.005, the 0.0125 above lights NEXT.
                    if(Double.valueOf(isSwap ? lastAmount : eAmount.getText().toString()) >= Double.valueOf(limit)) bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                    else bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
                    // Any raw text of 10 or more also lights NEXT, whatever the limit comparison
                    // above decided.
                    if(Double.valueOf(eAmount.getText().toString()) >= 10) bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                }
                else bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
            }
        }
        catch(Exception ex){ }
    }

    /**
     * Clamps the typed amount to its bounds by pressing the quick-amount buttons, which rewrite
     * eAmount themselves.
     */
    private void updateValue()
    {
        try
        {
            if(!isSwap)
            {
                // In coin mode, typing more than the balance replaces the text with the full
                // balance through bMax.
                if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(cryptoS)) bMax.callOnClick();
            }
            else
            {
                // In USD mode the ceiling is usdTotal, so for buys entering 3000 with "sendwyre"
                // becomes 2500.00, and with "simplex" anything over 20000 becomes 20000.00.
                if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(usdTotal)) bMax.callOnClick();

                if(object.getString("option").equalsIgnoreCase("buy"))
                {
                    // The minimum is enforced on buys only once a dot has been typed, so whole
                    // numbers can be built up digit by digit; for example "4.5" with "sendwyre"
                    // becomes "5.00" through bDollar.
                    if(eAmount.getText().toString().contains("."))
                    {
                        if(object.getString("payment").equalsIgnoreCase("sendwyre"))
                        {
                            if(Double.valueOf(eAmount.getText().toString()) < 5) { bDollar.callOnClick(); }
                        }
                        else
                        {
                            if(Double.valueOf(eAmount.getText().toString()) < 50) { bDollar.callOnClick(); }
                        }
                    }
                }
            }
        }
        catch(Exception ex){ Log.e("::_Sendwyre", "updateValue exception " + ex.getMessage()); }
    }

    /**
     * Normalises keypad input into a valid number, keeps lastAmount in step in USD mode, then
     * recolors NEXT and clamps through updateValue.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s){ }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            try {
                // Both halves test for empty text, so any emptied field resets lastAmount and
                // greys NEXT regardless of mode.
                if ((s.toString().isEmpty() && !isSwap) || (s.toString().isEmpty() && isSwap)) {
                    lastAmount = "0.0";
                    onButtonLit();
                } else {

                    // One character replaced by two at the start is what appending a digit to a
                    // one-character text through setText produces, for example "0" becoming "05".
                    if (start == 0 && before == 1 && count == 2) {

                        // A text that parses to zero, such as "00", is replaced with "0.0", with
                        // the listener detached so the replacement does not re-enter this method.
                        if (Double.valueOf(s.toString()) == 0) {
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText("0.0");
                            eAmount.setSelection(eAmount.getText().length());
                            eAmount.addTextChangedListener(textWatcher);
                            onButtonLit();
                            return;

                        } else if (Double.valueOf(s.subSequence(0, 1).toString()) == 0) {

                            // A leading zero is dropped and the second character kept, so "05"
                            // becomes "5".
                            String value = s.subSequence(1, 2).toString();
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(value);
                            eAmount.setSelection(eAmount.getText().length());
                            eAmount.addTextChangedListener(textWatcher);
                            onButtonLit();
                            return;
                        }
                    } else if (start == 0 && before == 2 && count == 1) {

                        // Two characters replaced by one at the start, such as "12" shortened to
                        // "1" by delete, only moves the cursor to the end.
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setSelection(eAmount.getText().length());
                        eAmount.addTextChangedListener(textWatcher);
                        onButtonLit();
                        return;

                    } else if (s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase("0")) {

                        // A lone "." or "0" becomes "0.", so every entry that starts from zero is
                        // a decimal.
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText("0.");
                        eAmount.setSelection(eAmount.getText().length());
                        eAmount.addTextChangedListener(textWatcher);
                        onButtonLit();
                        return;
                    }

                    // The remaining checks are for coin mode; they keep the listener attached, so
                    // each shortened text passes through this method again.
                    if (!isSwap) {
                        // A second dot or comma is removed again by dropping the last character.
                        if (Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())) {
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        } else if (eAmount.getText().toString().contains(".") && eAmount.getText().toString().contains(",")) {
                            // A dot and a comma together are rejected the same way.
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        } else if (eAmount.getText().toString().contains(",") && eAmount.getText().toString().contains(".")) {
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }

                        // Digits after the separator may not exceed the coin's decimals; with
                        // decimals 8, "0.123456789" loses its last digit.
                        boolean hasDot = eAmount.getText().toString().contains(".");
                        boolean hasComma = eAmount.getText().toString().contains(",");
                        if (hasDot || hasComma) {
                            // The split uses s, the text passed to this call, with whichever
                            // separator is present.
                            String[] dec = hasDot ? s.toString().split("\\.") : s.toString().split(",");

                            try {
                                // Text ending in its separator, such as "3.", has no second part,
                                // so dec[1] throws and the catch below runs instead.
                                if (dec[1].length() > Integer.valueOf(object.getString("decimals"))) {
                                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                    eAmount.setSelection(eAmount.getText().length());
                                    return;
                                }
                            } catch (Exception ex) {
                                // In that case only a doubled separator is trimmed.
                                if (Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())) {
                                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                    eAmount.setSelection(eAmount.getText().length());
                                }
                            }
                        }

                        // A lone separator gets a leading zero, so "," becomes "0,".
                        if (s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase(","))
                        {
                            eAmount.setText("0" + s.toString());
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }
                    }
                    else
                    {
                        // In USD mode only text with a dot is checked here.
                        if (s.toString().contains("."))
                        {
                            // Valid currency text with a single dot updates lastAmount; other text
                            // loses its last character.
                            if (Regex.isCurrencyValid(s.toString()) && !Regex.containsTwoDots(s.toString()))
                            {
                                // Rounds up at the coin's scale; for example "12.5" at price 2500
                                // and decimals 8 gives "0.00500000".
                                BigDecimal newAmount = new BigDecimal(s.toString()).divide(new BigDecimal(coinValueS), Integer.valueOf(object.getString("decimals")), BigDecimal.ROUND_UP);
                                lastAmount = newAmount.toPlainString();

                                eAmount.removeTextChangedListener(textWatcher);
                                // Writes back the same text with the listener detached, which
                                // leaves the cursor at the end.
                                eAmount.setText(s.toString());
                                eAmount.setSelection(eAmount.getText().toString().length());
                                eAmount.addTextChangedListener(textWatcher);
                            }
                            else
                            {
                                // Invalid currency text is cut back by one character without
                                // another pass through this method.
                                eAmount.removeTextChangedListener(textWatcher);
                                eAmount.setText(Strings.removeLastChar(s.toString()));
                                eAmount.setSelection(eAmount.getText().toString().length());
                                eAmount.addTextChangedListener(textWatcher);
                            }
                        }

                    }

                    // NEXT is recolored after every accepted edit, before any clamping.
                    onButtonLit();
                    // Deletions skip updateValue, so erasing digits below a minimum is not undone
                    // by an automatic preset.
                    if (before > count) {
                        return;
                    }

                    // Only additions or equal-length replacements reach the clamp.
                    updateValue();

                }
            }
            catch(Exception ex){ Log.e("::_CelsiusAmount", "textwatcher exception " + ex.getMessage()); }
        }
    };

    /**
     * One handler for every clickable view, dispatched by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch(v.getId())
            {
                // Digit keys append to the current text through setText, so each press goes
                // through textWatcher.
                case R.id.bt1: eAmount.setText(eAmount.getText().toString()+"1"); break;
                case R.id.bt2: eAmount.setText(eAmount.getText().toString()+"2"); break;
                case R.id.bt3: eAmount.setText(eAmount.getText().toString()+"3"); break;
                case R.id.bt4: eAmount.setText(eAmount.getText().toString()+"4"); break;
                case R.id.bt5: eAmount.setText(eAmount.getText().toString()+"5"); break;
                case R.id.bt6: eAmount.setText(eAmount.getText().toString()+"6"); break;
                case R.id.bt7: eAmount.setText(eAmount.getText().toString()+"7"); break;
                case R.id.bt8: eAmount.setText(eAmount.getText().toString()+"8"); break;
                case R.id.bt9: eAmount.setText(eAmount.getText().toString()+"9"); break;
                case R.id.bt0: eAmount.setText(eAmount.getText().toString()+"0"); break;
                // The dot key can append a second dot; textWatcher is what removes it.
                case R.id.btDot: eAmount.setText(eAmount.getText().toString()+"."); break;
                // Delete drops the last character; an empty result resets lastAmount in
                // textWatcher.
                case R.id.bDelete: eAmount.setText(Strings.removeLastChar(eAmount.getText().toString())); break;
                case R.id.bNext:
                    try
                    {
                        // stopExtraClick guards NEXT against repeated taps for 1000 ms before
                        // anything else runs.
                        stopExtraClick(bNext, 1000);
                        // With no connection nothing is sent and an alert explains why; an empty
                        // amount does nothing at all.
                        if(!internet.isConnected()) { alert("No Internet", "Please make sure your internet is connected."); return; }
                        if(!eAmount.getText().toString().isEmpty())
                        {
                            final double value = Double.valueOf(eAmount.getText().toString());

                            // A "simplex" amount outside 50 to 20000 greys NEXT and stops; the
                            // same text entered in USD mode is read as USD here.
                            if(object.getString("payment").equalsIgnoreCase("simplex") && (value < 50 || value > 20000)) { bNext.setBackgroundResource(R.drawable.solid_49434c_rounded); return; }
                            // A "sendwyre" buy must fall within 5 to 2500.
                            if(object.getString("payment").equalsIgnoreCase("sendwyre") && object.getString("option").equalsIgnoreCase("buy") && (value < 5 || value > 2500)) { bNext.setBackgroundResource(R.drawable.solid_49434c_rounded); return; }

                            // The amount forwarded for sells is in coin units: lastAmount in USD
                            // mode, otherwise the typed text.
                            final String amount = isSwap ? lastAmount : eAmount.getText().toString();

                            // A sell below limit, the coin equivalent of 10 USD, greys NEXT and
                            // stops.
                            if(object.getString("option").equalsIgnoreCase("sell") && Double.valueOf(amount) < Double.valueOf(limit)) { bNext.setBackgroundResource(R.drawable.solid_49434c_rounded); return; }

                            // From here touches and back presses are blocked until the background
                            // task resets isScreenEnabled.
                            isScreenEnabled = false;
                            bNext.setText(""); progessBarNext.setVisibility(View.VISIBLE);

                            executorService.submit(() ->
                            {
                                try
                                {
                                    // A short pause before the network work lets the spinner
                                    // appear.
                                    sleep(500);

                                    // The receiving wallet address: BTC and DGB have their own,
                                    // every other symbol uses the ETH address.
                                    if(object.getString("symbol").equalsIgnoreCase("BTC"))
                                        address = Objects.addressBTC(activity);
                                    else if(object.getString("symbol").equalsIgnoreCase("DGB"))
                                        address = Objects.addressDGB(activity);
                                    else
                                        address = Objects.addressETH(activity);

                                    // For "simplex", a quote request names the symbol, USD as both
                                    // fiat and requested currency, and the typed value as the
                                    // amount.
                                    if(object.getString("payment").equalsIgnoreCase("simplex"))
                                    {
                                        JSONObject request = new JSONObject();
                                        request.put("digital_currency", object.getString("symbol"));
                                        request.put("fiat_currency", "USD");
                                        request.put("requested_currency", "USD");
                                        request.put("requested_amount", String.valueOf(value));

                                        // Posts the quote with the session from Objects.session; a
                                        // null response is treated as a failure and lands in the
                                        // catch that resets NEXT.
                                        final String response = Http.requestWithToken("POST", Simplex.simplexQuoteURL, 90000, 90000, true, true, request.toString(), Objects.session(activity));
                                        if(response == null) throw new Exception("Server Error");

                                        // This local name hides the object field only inside this
                                        // block, which is why later steps reach the field through
                                        // SendwyreActivity.this.object.
                                        JSONObject object = new JSONObject(response);

                                        // A server "error" is shown and the button reset on the UI
                                        // thread, and return skips the confirm screen.
                                        if(object.has("error")) { final String message = object.getString("error"); runOnUiThread(() -> { alert("Server Error", message); bNext.setText("NEXT"); progessBarNext.setVisibility(View.GONE); isScreenEnabled = true; }); return; }
                                        else objSimplex = object;
                                    }

                                    // For "sendwyre", the user's payment method is fetched first;
                                    // its blockchains entry lists the addresses sales are sent to.
                                    if(object.getString("payment").equalsIgnoreCase("sendwyre"))
                                    {
                                        final String response = Https.get(Sendwyre.paymentURL+Objects.payment(activity), Objects.session(activity));
                                        if(response == null)
                                            throw new Exception();
                                        JSONObject paymentObject = new JSONObject(response);
                                        // The blockchains value is a JSON string that is parsed a
                                        // second time.
                                        JSONObject blockChainObject = new JSONObject(paymentObject.getString("blockchains"));
                                        String addressS = null;

                                        // BTC sales use the "BTC" entry and all other symbols the
                                        // "ETH" entry; a missing entry alerts and ends in the
                                        // catch, which resets NEXT.
                                        if(SendwyreActivity.this.object.getString("symbol").equalsIgnoreCase("BTC"))
                                            addressS = blockChainObject.has("BTC") ? blockChainObject.getString("BTC") : null;
                                        else
                                            addressS = blockChainObject.has("ETH") ? blockChainObject.getString("ETH") : null;

                                        if(addressS == null)
                                        {
                                            alert("Alert", "Payment Method does not exits. Please contact customer support.");
                                            throw new Exception();
                                        }

                                        // The raw payment response is stored under
                                        // "object_payment" in Prefs, after the address check has
                                        // passed.
                                        Prefs.set(activity, "object_payment", new JSONObject(response).toString());

                                        // A buy only asks for a preview transfer with symbol, USD
                                        // value, receiving address and preview true; the reply
                                        // becomes objSendwyre.
                                        if(SendwyreActivity.this.object.getString("option").equalsIgnoreCase("buy"))
                                        {
                                            JSONObject request = new JSONObject();
                                            request.put("crypto", SendwyreActivity.this.object.getString("symbol"));
                                            request.put("amount", String.valueOf(value));
                                            request.put("address", address);
                                            request.put("preview", true);

                                            final String response2 = Http.requestWithToken("POST", Sendwyre.transferBuyURL, 90000, 90000, true, true, request.toString(), Objects.session(activity));
                                            if(response2 == null)
                                                throw new Exception();
                                            // A reply carrying "error" is shown, NEXT is reset,
                                            // and the confirm screen is skipped.
                                            objSendwyre = new JSONObject(response2);

                                            if(objSendwyre.has("error"))
                                            {
                                                final String message = objSendwyre.getString("error");
                                                runOnUiThread(() -> {alert("Error", message); bNext.setText("NEXT"); progessBarNext.setVisibility(View.GONE); isScreenEnabled = true;});
                                                return;
                                            }
                                        }

                                        // A sell builds the on-chain transaction to the payment
                                        // address, then asks for a preview of the sale.
                                        if(SendwyreActivity.this.object.getString("option").equalsIgnoreCase("sell"))
                                        {
                                            if(SendwyreActivity.this.object.getString("symbol").equalsIgnoreCase("BTC"))
                                            {
                                                String fromAddress = Objects.addressBTC(activity);
                                                String toAddress = addressS;

                                                // The coin amount is converted to whole satoshi by
                                                // BTC.Math.integer; anything below 546 is rejected
                                                // with the Bitcoin alert texts.
                                                final long satoshi = BTC.Math.integer(amount);
                                                if (satoshi < 546)
                                                {
                                                    alert(Bitcoin.alert_invalid, Bitcoin.alert_546);
                                                    throw new Exception();
                                                }

                                                String response3 = Https.get("https://mobile.acme.example/v1/fee/btc");
                                                if (response3 == null)
                                                    throw new Exception();

                                                JSONObject feeObject = new JSONObject(response3);

                                                if (feeObject.has("error"))
                                                {
                                                    alert("Alert", feeObject.getString("error"));
                                                    throw new Exception();
                                                }

                                                // isSlow selects the "medium" rate from the fee
                                                // reply and the fast button selects "fast".
                                                final long trueSatoshi = isSlow ? Long.valueOf(feeObject.getString("medium")) : Long.valueOf(feeObject.getString("fast"));

                                                // The unspent outputs of the user's own address feed
                                                // both the fee estimate and the final transaction.
                                                JSONArray unspentArray = Bitcoin.unspentTx(fromAddress);
                                                // minerFee estimates with the user's address on both
                                                // sides; a null result ends the flow.
                                                feeS = Bitcoin.minerFee(fromAddress, fromAddress, satoshi, trueSatoshi, unspentArray);

                                                if (feeS == null)
                                                    throw new Exception();

                                                // miningSatoshi is the whole balance in satoshi and
                                                // remainingSatoshi what would stay after sending the
                                                // requested amount.
                                                long miningFee = Long.valueOf(feeS);
                                                final long miningSatoshi = BTC.Math.integer(cryptoS);
                                                final long remainingSatoshi = miningSatoshi - satoshi;

                                                // A fee larger than the whole balance stops the sale
                                                // with an alert.
                                                if (miningFee > miningSatoshi)
                                                {
                                                    alert("Alert", "Your Bitcoin (BTC) transaction fee is greater than what you currently own. Add more Bitcoin (BTC) before continuing.");
                                                    throw new Exception();
                                                }

                                                // BTC.Utils.sendingWithChange splits the balance
                                                // into the amount actually sent and the change; only
                                                // those two results are used.
                                                JSONObject senderObject = BTC.Utils.sendingWithChange(miningSatoshi, satoshi, miningFee, remainingSatoshi);
                                                final long totalSatoshi = senderObject.getLong("sending");

                                                // Fee and change are stored as formatted strings for
                                                // the confirm screen, replacing the raw fee string.
                                                feeS = BTC.Math.formatS(miningFee);
                                                changeS = BTC.Math.formatS(senderObject.getLong("change"));

                                                // The final transaction pays the sending total to
                                                // the payment address at the chosen fee rate; its
                                                // "tx" string is kept in txS for the confirm screen.
                                                String outGoing = Bitcoin.buildTransactionFinal(fromAddress, toAddress, totalSatoshi, trueSatoshi, unspentArray);
                                                if (outGoing == null)
                                                    throw new Exception();

                                                JSONObject readyForBroadcast = new JSONObject(outGoing);
                                                txS = readyForBroadcast.getString("tx");



                                                // The preview sale takes its symbol from the fee
                                                // reply and its amount from the formatted sending
                                                // total.
                                                JSONObject request2 = new JSONObject();
                                                request2.put("crypto", feeObject.getString("symbol"));
                                                request2.put("preview", true);
                                                request2.put("amount", BTC.Math.format(totalSatoshi));

                                                // A null reply or an "error" reply ends in the
                                                // catch; the error text is shown first.
                                                String response4 = Https.post(Sendwyre.transferSellURL, request2, Objects.session(activity));
                                                if(response4 == null)
                                                    throw new Exception();

                                                objSendwyre = new JSONObject(response4);
                                                if(objSendwyre.has("error")) { alert("Alert", objSendwyre.getString("error")); throw new Exception(); }
                                            }

                                            // The ETH sale uses the same fee reply layout but
                                            // works in gwei and wei.
                                            if(SendwyreActivity.this.object.getString("symbol").equalsIgnoreCase("ETH"))
                                            {
                                                String fromAddress = Objects.addressETH(activity);
                                                // The first two characters of the payment address
                                                // are dropped before it is used as the recipient.
                                                String toAddress = addressS.substring(2);

                                                String feeJson = Https.get("https://mobile.acme.example/v1/fee/eth");
                                                if (feeJson == null)
                                                    throw new Exception();

                                                JSONObject feeObject = new JSONObject(feeJson);

                                                if (feeObject.has("error"))
                                                {
                                                    alert("Alert",feeObject.getString("error"));
                                                    throw new Exception();
                                                }

                                                // The chosen rate is read as a gwei value and also
                                                // converted to a BigInteger for the transaction.
                                                final long gweiAmount = isSlow ? Long.valueOf(feeObject.getString("medium")) : Long.valueOf(feeObject.getString("fast"));
                                                // Ethereum.Utils.gasWithCustomLimit turns the rate
                                                // into a fee amount in coin units, using "21000" as
                                                // the limit.
                                                final String gasAmount = Ethereum.Utils.gasWithCustomLimit(gweiAmount,isSlow, false, "21000");
                                                final BigInteger gweiBigInteger = Ethereum.Gwei.integer(gweiAmount);

                                                // A fee above the whole balance stops the sale with
                                                // an alert.
                                                if(Double.valueOf(gasAmount) > Double.valueOf(cryptoS))
                                                {
                                                    alert("Alert","Your Ethereum transaction fee is greater than what you currently own. Add more Ethereum to your Acme Vault.");
                                                    throw new Exception();
                                                }

                                                // When amount plus fee exceeds the balance, the fee
                                                // comes out of the amount; for example balance 1.0,
                                                // amount 1.0 and fee 0.00042 send 0.99958.
                                                BigDecimal totalAlone = new BigDecimal(amount).add(new BigDecimal(gasAmount));
                                                BigDecimal sendingAmount = new BigDecimal(amount);
                                                final BigInteger finalAmount = Ethereum.Wei.integer((totalAlone.doubleValue() > Double.valueOf(cryptoS) ? sendingAmount.subtract(new BigDecimal(gasAmount)) : sendingAmount).toPlainString());

                                                // The change is balance minus sent amount minus fee,
                                                // all in wei, then formatted for display.
                                                BigInteger totalSpendable = Ethereum.Wei.integer(cryptoS);
                                                long miningFee = Ethereum.Wei.integer(gasAmount).longValue();
                                                feeS = Ethereum.Wei.formatS(miningFee);
                                                BigInteger remainingWei = totalSpendable.subtract(finalAmount.add(BigInteger.valueOf(miningFee)));
                                                changeS = Ethereum.Wei.formatS(remainingWei.toString());

                                                // A null transaction shows an alert and ends in the
                                                // catch.
                                                txS = Ethereum.buildTransaction(fromAddress, toAddress, finalAmount, gweiBigInteger);
                                                if (txS == null)
                                                {
                                                    alert("Alert", "Error while building transaction. Please try again.");
                                                    throw new Exception();
                                                }

                                                // The preview sale reports the coin symbol and the
                                                // final sent amount, formatted back from wei.
                                                JSONObject request2 = new JSONObject();
                                                request2.put("crypto", SendwyreActivity.this.object.getString("symbol"));
                                                request2.put("preview", true);
                                                request2.put("amount", Ethereum.Wei.format(finalAmount.toString()));

                                                String response4 = Https.post(Sendwyre.transferSellURL, request2, Objects.session(activity));
                                                if(response4 == null)
                                                    throw new Exception();

                                                objSendwyre = new JSONObject(response4);
                                                if(objSendwyre.has("error")) { alert("Alert", objSendwyre.getString("error")); throw new Exception(); }
                                            }
                                        }
                                    }

                                    // On paths that skip the sell branches these hold their
                                    // initial values "0.0", "0.0" and "".
                                    object.put("fee", feeS);
                                    object.put("change", changeS);
                                    object.put("tx", txS);

                                    // The confirm screen gets the extended coin JSON and both
                                    // provider replies as JSON strings.
                                    runOnUiThread(() -> { Intent intent = new Intent(activity, SendwyreConfirm.class); intent.putExtra("jsonObject", object.toString()); intent.putExtra("objSendwyre", objSendwyre.toString()); intent.putExtra("objSimplex", objSimplex.toString()); startActivity(intent); });
                                    // jumps to the catch below, which resets the NEXT button
                                    throw new Exception();
                                }
                                catch(Exception ex)
                                {
                                    // Every path ends here, including the success path through the
                                    // throw, so after half a second NEXT gets its label back and
                                    // touches are accepted again.
                                    sleep(500);
                                    runOnUiThread(() -> { bNext.setText("NEXT"); progessBarNext.setVisibility(View.GONE); isScreenEnabled = true; });
                                }
                            });
                        }
                    }
                    catch(Exception ex){}
                    break;
                // Toggles between coin entry and USD entry, converting any typed amount between
                // the two.
                case R.id.bUSD:

                    try
                    {
                        final String crypto = cryptoS;
                        final BigDecimal value = new BigDecimal(coinValueS).multiply(new BigDecimal(crypto));

                        // With nothing typed only the mode, symbol label and available text
                        // change.
                        if(eAmount.getText().toString().isEmpty())
                        {
                            if(isSwap) {
                                isSwap = false; bUSD.setTextColor(Color.parseColor("#ffffff"));
                                tAmountSymbol.setText(object.getString("symbol")); if(object.getString("payment").equalsIgnoreCase("sendwyre")) tAvailable.setText(Strings.cryptoDefault(crypto, object.getString("decimals"))+" "+object.getString("symbol")+" Available"); else tAvailable.setText(Strings.cryptoDefault(crypto, object.getString("decimals"))+" "+object.getString("symbol")+" Available");
                            }
                            else {
                                isSwap = true; bUSD.setTextColor(Color.parseColor("#ffb600"));
                                tAmountSymbol.setText("USD"); if(object.getString("symbol").equalsIgnoreCase("sendwyre")) tAvailable.setText("$"+String.format("%.2f",Double.valueOf(value.toPlainString()))+" Available"); else tAvailable.setText("$"+String.format("%.2f",Double.valueOf(value.toPlainString()))+" Available");
                            }
                            return;
                        }

                        // Leaving USD mode restores the coin amount kept in lastAmount, with the
                        // listener detached so the text is not reinterpreted.
                        if(isSwap) {
                            isSwap = false; bUSD.setTextColor(Color.parseColor("#ffffff"));
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.cryptoDefault(lastAmount, object.getString("decimals")));
                            eAmount.addTextChangedListener(textWatcher);
                            tAvailable.setText(Strings.cryptoDefault(crypto, object.getString("decimals"))+" "+object.getString("symbol")+" Available");
                            tAmountSymbol.setText(object.getString("symbol"));
                        }
                        else {

                            // Entering USD mode keeps the typed coin amount in lastAmount and
                            // shows its USD value; for example 0.5 at price 3000 shows "1500.0" as
                            // formatted by Strings.formatEnglish.
                            isSwap = true; bUSD.setTextColor(Color.parseColor("#ffb600"));
                            lastAmount = eAmount.getText().toString();

                            final BigDecimal newAmount = new BigDecimal(coinValueS).multiply(new BigDecimal(eAmount.getText().toString()));
                            final BigDecimal valueTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(crypto));
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.formatEnglish(newAmount.toPlainString()));
                            eAmount.addTextChangedListener(textWatcher);
                            tAmountSymbol.setText("USD");
                            tAvailable.setText("$"+Strings.formatDefault(valueTotal.toPlainString())+" Available");

                        }
                    }
                    catch(Exception ex){ Log.e("::_CelsiusAmount", "bUSD onClick exception " + ex.getMessage()); }
                    break;
                // Opens the account web page in a browser; a toast is shown when no app handles
                // the view intent.
                case R.id.tForgotPassword:
                    try{
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://user.acme.example/"));
                        startActivity(browser);
                    }catch(Exception e){ Toast.makeText(SendwyreActivity.this, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show(); }
                    break;
                case R.id.iExit: onBackPressed(); break;
                case R.id.iExit2: onBackPressed(); break;
                // Switches the password between masked and plain text, keeping the cursor at the
                // end.
                case R.id.iEyes:

                    if (!isEyesSwapped) {
                        isEyesSwapped = true;
                        iEyes.setImageResource(R.drawable.eyes_opened_icon);
                        ePass.setTransformationMethod(null);
                        ePass.setSelection(ePass.getText().length());
                    } else {
                        isEyesSwapped = false;
                        iEyes.setImageResource(R.drawable.eyes_closed_icon);
                        ePass.setTransformationMethod(new PasswordTransformationMethod());
                        ePass.setSelection(ePass.getText().length());
                    }
                    break;
                case R.id.vRegister:
                    try{
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://user.acme.example/"));
                        startActivity(browser);
                    }catch(Exception e){ Toast.makeText(SendwyreActivity.this, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show(); }
                    break;
                // Signs in with the trimmed email and password, then closes this screen once the
                // user dismisses the success dialog.
                case R.id.bSignin:

                    hideKeyboard();
                    final String email = eEmail.getText().toString().trim();
                    final String password = ePass.getText().toString().trim();

                    // Both fields empty does nothing; otherwise the email must be valid and the
                    // password non-empty.
                    if(email.isEmpty()&&password.isEmpty()){ return; }
                    if(!Regex.isValidEmail(email)){ alert("Invalid Email", "Please make sure your email is a valid email."); break; }
                    if(password.isEmpty()){ alert("Empty Password", "Please enter in a password before continuing."); break; }

                    // The spinner replaces the button label and touches are blocked during the
                    // request.
                    bSignin.setText(""); progressBar.setVisibility(View.VISIBLE); isScreenEnabled = false;

                    executorService.submit(() ->
                    {
                        try {
                            sleep(250);

                            JSONObject object = new JSONObject();
                            object.put("email", email);
                            object.put("password",password);

                            // The credentials are posted to the auth URL; a null reply goes to the
                            // catch, which restores the button.
                            final String response = Https.post(Sendwyre.authURL, object);
                            if(response == null) throw new Exception();

                            JSONObject object2 = new JSONObject(response);
                            // Any "error" key is reported as a missing account.
                            if(object2.has("error"))
                            {
                                runOnUiThread(() -> { alert("Login Failed", "Oops no account found, please create an account first."); isScreenEnabled = true; bSignin.setText("SIGN IN"); progressBar.setVisibility(View.GONE); });
                                return;
                            }

                            // Sendwyre.userSaved decides success; on false the button is restored
                            // with no message.
                            if(Sendwyre.userSaved(activity, object2))
                            {
                                runOnUiThread(() ->
                                {
                                    isScreenEnabled = true;
                                    MainActivityJ.setupCelsiusTerms();
                                    AlertDialog.Builder builder = alertBuilder();
                                    builder.setCancelable(false);

                                    builder.setTitle("Login Successful");
                                    builder.setMessage("Crypto starts here, let's begin.");

                                    builder.setPositiveButton("Ok", (dialogInterface, which) -> {
                                        // After OK, a user for whom Objects.needKyc holds is also
                                        // sent to the account web page, and the screen finishes
                                        // either way.
                                        if(Objects.needKyc(activity))
                                        {
                                            try
                                            {
                                                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://user.acme.example/"));
                                                startActivity(browser);
                                            }
                                            catch(Exception ex){ Toast.makeText(SendwyreActivity.this, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show(); }
                                        }
                                        finish();
                                    });

                                    final AlertDialog dialog = builder.show();
                                    // The dialog is widened to 90 percent of the screen width
                                    // after it is shown.
                                    final int displayWidth = (int)(screenWidth() * 0.9);
                                    Window dialogWindow = dialog.getWindow();
                                    dialogWindow.setLayout(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                });
                            }
                            else runOnUiThread(() -> { isScreenEnabled = true; bSignin.setText("SIGN IN"); progressBar.setVisibility(View.GONE); });
                        }
                        catch(Exception ex){ Log.e("::_Sendwyre", "bSignin exception " + ex.toString()); runOnUiThread(() -> { isScreenEnabled = true; bSignin.setText("SIGN IN"); progressBar.setVisibility(View.GONE); }); }
                    });
                    break;

                // Fills in the minimum amount with the listener detached, then recolors NEXT by
                // hand because textWatcher did not run.
                case R.id.bDollar:

                    try
                    {
                        eAmount.removeTextChangedListener(textWatcher);

                        if(object.getString("option").equalsIgnoreCase("SELL"))
                        {
                            // The sell minimum is recomputed as 10 USD in coin units, as in init.
                            BigDecimal bigDecimal = new BigDecimal("10.00").divide(new BigDecimal(coinValueS),Integer.valueOf(object.getString("decimals")), BigDecimal.ROUND_HALF_DOWN);

                            // An empty balance shows the insufficient-funds alert and clears the
                            // field instead.
                            if(Double.valueOf(cryptoS) > 0)
                            {
                                if(isSwap)
                                {
                                    // In USD mode a minimum above the balance falls back to the
                                    // whole balance shown in USD; otherwise the field shows
                                    // "10.00" and lastAmount the coin minimum.
                                    if(bigDecimal.doubleValue() > Double.valueOf(cryptoS)) { lastAmount = cryptoS; String newAmount = new BigDecimal(coinValueS).multiply(new BigDecimal(lastAmount)).toPlainString(); eAmount.setText(Strings.formatEnglish(newAmount)); }
                                    else { lastAmount = bigDecimal.toPlainString(); eAmount.setText("10.00"); }
                                }
                                else
                                {
                                    // In coin mode the smaller of the minimum and the balance is
                                    // shown at the coin's decimals.
                                    if(bigDecimal.doubleValue() > Double.valueOf(cryptoS)) { eAmount.setText(Strings.cryptoDefault(cryptoS, object.getString("decimals"))); }
                                    else { eAmount.setText(Strings.cryptoDefault(bigDecimal.toPlainString(), object.getString("decimals"))); }
                                }
                            }
                            else
                            {
                                alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\nPlease review your balance and adjust your a amount accordingly.\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                                eAmount.setText("");
                                eAmount.setHint("0.0");
                            }

                        }
                        else { if(object.getString("payment").equalsIgnoreCase("sendwyre")) eAmount.setText("5.00"); else eAmount.setText("50.00"); }

                        // Buys just show the payment minimum: 5.00 for "sendwyre", 50.00 for
                        // "simplex".
                        onButtonLit();
                        eAmount.addTextChangedListener(textWatcher);
                    }
                    catch(Exception ex){ }
                    break;

                // Fills in half the balance for sells, or the middle preset for buys, with the
                // listener detached.
                case R.id.bHalf:

                    try
                    {
                        eAmount.removeTextChangedListener(textWatcher);

                        if(object.getString("option").equalsIgnoreCase("SELL"))
                        {
                            if(Double.valueOf(cryptoS) > 0)
                            {
                                // Half the balance is rounded down at the coin's scale; for
                                // example 0.00000003 with decimals 8 gives 0.00000001.
                                String halfCrypto = new BigDecimal(cryptoS).divide(new BigDecimal("2"), Integer.valueOf(object.getString("decimals")), BigDecimal.ROUND_DOWN).toPlainString();

                                // In USD mode lastAmount keeps the coin half while the field shows
                                // its USD value.
                                if(isSwap) {
                                    lastAmount = halfCrypto;
                                    String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(lastAmount)).toPlainString();
                                    eAmount.setText(Strings.formatEnglish(usd));
                                }
                                else{ eAmount.setText(Strings.cryptoDefault(halfCrypto, object.getString("decimals"))); }
                            }
                            else
                            {
                                alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\nPlease review your balance and adjust your a amount accordingly.\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                                eAmount.setText("");
                                eAmount.setHint("0.0");
                            }
                        }
                        else { if(object.getString("payment").equalsIgnoreCase("sendwyre")) eAmount.setText("100.00"); else eAmount.setText("2500.00"); }

                        onButtonLit();
                        eAmount.addTextChangedListener(textWatcher);
                    }
                    catch(Exception ex){ }
                    break;

                // Fills in the whole balance for sells, or the payment ceiling for buys: 2500.00
                // or 20000.00.
                case R.id.bMax:

                    try
                    {
                        eAmount.removeTextChangedListener(textWatcher);

                        if(object.getString("option").equalsIgnoreCase("SELL"))
                        {
                            if(Double.valueOf(cryptoS) > 0)
                            {
                                // In USD mode lastAmount is the whole balance and the field shows
                                // price times balance.
                                if(isSwap) { lastAmount = cryptoS; String usd = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString(); eAmount.setText(Strings.formatEnglish(usd)); }
                                else { eAmount.setText(Strings.cryptoDefault(cryptoS, object.getString("decimals"))); }
                            }
                            else
                            {
                                alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\nPlease review your balance and adjust your a amount accordingly.\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                                eAmount.setText("");
                                eAmount.setHint("0.0");
                            }
                        }
                        else { if(object.getString("payment").equalsIgnoreCase("sendwyre")) eAmount.setText("2500.00"); else eAmount.setText("20000.00"); }

                        onButtonLit();
                        eAmount.addTextChangedListener(textWatcher);
                    }
                    catch(Exception ex){ }
                    break;

                // Slow and fast only swap highlight colors and set isSlow, which the sell branches
                // read when choosing a fee rate.
                case R.id.bSlow:

                    isSlow = true; bSlow.setTextColor(Color.parseColor("#ffb600")); vSlow.setBackgroundResource(R.drawable.rectangle_black_rounded);
                    bFast.setTextColor(Color.WHITE); vFast.setBackgroundResource(R.drawable.rectangle_white_rounded);
                    break;

                case R.id.bFast:

                    isSlow = false; bSlow.setTextColor(Color.WHITE); vSlow.setBackgroundResource(R.drawable.rectangle_white_rounded);
                    bFast.setTextColor(Color.parseColor("#ffb600")); vFast.setBackgroundResource(R.drawable.rectangle_black_rounded);
                    break;
            }
        }
    };

    /**
     * While isScreenEnabled is false every touch is consumed here and never reaches a view.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) { if(isScreenEnabled) return super.dispatchTouchEvent(ev); else return true; }
    /**
     * Each callback closes this screen.
     */
    public Listener listener = new Listener()
    {
        @Override
        public void onRegistered() {
            finish();
        }

        @Override
        public void onClassEnd()
        {
            finish();
        }

        // First passes the exit on to the listener of SendwyreSelection.activity, so that activity
        // must still be set and be a SendwyreSelection.
        @Override
        public void onExitToLogin()
        {
            ((SendwyreSelection)SendwyreSelection.activity).listener.onExitToLogin();
            finish();
        }
    };
}
