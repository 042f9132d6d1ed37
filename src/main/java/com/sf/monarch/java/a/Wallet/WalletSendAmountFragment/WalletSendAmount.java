/*
 * Shows a keypad screen for entering how much of one coin or token to send, then prepares the
 * transaction and opens a confirmation screen. Keypad and shortcut taps edit the amount field, and
 * a text watcher normalises each edit, limits decimal places and caps the amount at the balance. A
 * toggle switches the field between coin units and a USD equivalent; in USD mode the coin amount
 * is kept in lastAmount. Next runs a per-chain branch on a background thread that gets fees,
 * builds or signs the transaction and passes the results to the confirm fragment in a Bundle. init
 * must run before setupLayout, because the layout reads the balance and price fields that init
 * sets.
 */
package com.sf.monarch.java.a.Wallet.WalletSendAmountFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletSendFragmentConfirm.WalletSendConfirmFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.Views;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.crypto.BCH;
import com.util.crypto.BSC;
import com.util.crypto.BTC;
import com.util.crypto.Bitcoin;
import com.util.crypto.DGB;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.crypto.GO;
import com.util.crypto.Litecoin;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alert, sleep and fragmentAdd calls used below are not declared in this class, so they
 * resolve to the FragmentX base class.
 */
public class WalletSendAmount extends FragmentX {

    /**
     * Runs the Next work off the UI thread. It is shut down in onDestroy, after which any further
     * submit is rejected with a RejectedExecutionException.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Fetched in init and used for a 50 ms buzz on every click. onDestroy cancels it and sets it
     * to null.
     */
    private Vibrator vibrator;
    /**
     * Copied from the fragment arguments in init and passed on, mostly unchanged, to the confirm
     * screen. argDecimals is parsed with Integer.valueOf to set decimal limits and scales, and
     * argGasLimit is parsed into a BigInteger for the contract and token branches.
     */
    private String argName, argSymbol, argPrice, argCrypto, argToken, argContract, argHex, argDecimals, argAddress, argMemo, argGasLimit;
    /**
     * coinValueS is the USD price of one unit. cryptoS is the spendable balance after the XRP or
     * XLM reserve is taken off. lastAmount holds the coin-unit amount while the field shows USD.
     * usdTotal is the balance times the price and is the cap in USD mode.
     */
    private String coinValueS = "0.0", cryptoS = "0.0", lastAmount = "0.0", usdTotal = "0.00";

    /**
     * isSwap true means the amount field is in USD rather than coin units. isSlow picks the
     * "medium" rather than "fast" fee, or the undoubled rather than doubled fee, depending on the
     * chain.
     */
    private boolean isSwap = false, isSlow = true, argIsContractAddress = false;
    /**
     * Set true when a Next task starts and set back to false on the UI thread in the reset at the
     * end of that task.
     */
    public boolean isSending = false;

    private EditText eAmount;
    private Button bNext,bDelete,bUSD,bSlow,bFast,bDollar,bHalf,bMax;
    private Button bt0,bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bt9, btDot;
    private ImageView iBack, iQ;
    private ProgressBar progessBarNext;
    private TextView tAmountSymbol, tAvailable,tAvailableTotal,tRMB,tTitle;
    private View vFee, vBlocker, vNavi, vSpeed, vSlow, vFast, vUSD,vDollar,vRMB;

    /**
     * Built in init from the host activity. It provides the price lookups and the wallet balances
     * used for USD totals and for the fee-coin checks of ERC20, BEP20 and SLP sends.
     */
    private Database database;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen's name in the main activity's shared list. The contains check
        // stops a recreated fragment from adding the name a second time.
        if (!MainActivityJ.managerTabA.contains("WalletSendAmount"))
            MainActivityJ.managerTabA.add("WalletSendAmount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_wallet_send_amount, container, false);
        // init comes first because setupLayout reads argSymbol, argCrypto, cryptoS and coinValueS
        // to fill the labels. Both depend on getArguments(), which is set before the view is
        // created.
        init();
        setupLayout(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing when a soft keyboard appears,
        // so the on-screen keypad layout does not move.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the same mode again when leaving the screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        // Hides any open keyboard through the main activity once the screen is no longer visible.
        super.onStop();
        ((MainActivityJ)MainActivityJ.activity).hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset let this run even if init never obtained the service.
        // Cancelling stops any buzz still in progress.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // shutdown() lets a Next task that is already running finish, but no new task can be
        // submitted.
        executorService.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reads every argument the screen needs and works out the unit price and USD total. getString
     * returns null for an absent key, so argName must be present for toUpperCase, and argContract
     * and argToken must be non-null because isEmpty and equalsIgnoreCase are called on them later.
     */
    private void init() {
        database = new Database(getActivity());
        argName = getArguments().getString("argName").toUpperCase(Locale.US);
        argSymbol = getArguments().getString("argSymbol");
        argPrice = getArguments().getString("argPrice");
        argCrypto = getArguments().getString("argCrypto");
        argToken = getArguments().getString("argToken");
        argContract = getArguments().getString("argContract");
        argHex = getArguments().getString("argHex");
        argDecimals = getArguments().getString("argDecimals");
        argAddress = getArguments().getString("argAddress");
        argIsContractAddress = getArguments().getBoolean("argIsContractAddress");
        argMemo = getArguments().getString("argMemo");
        argGasLimit = getArguments().getString("argGasLimit");

        // Picks the price source. One specific contract address reads the wallet value stored
        // under "MT". Both Binance Coin names use the "BNB" price. Every other asset looks up the
        // price by its own symbol.
        String s = "";

        if (argContract.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8"))
            s = database.getWalletValue("MT");
        else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)"))
            s = database.getCMCPrice("BNB");
        else if (argName.equalsIgnoreCase("Binance Coin (ERC20)"))
            s = database.getCMCPrice("BNB");
        else
            s = database.getCMCPrice(argSymbol);

        // A missing price is replaced by a tiny non-zero value, so later divisions by the price
        // never divide by zero. setupLayout checks for this exact string to disable the USD
        // features.
        coinValueS = s == null ? "0.00000000000000001": s;

        cryptoS = argCrypto;
        // usdTotal is the price times a balance read from the database: by contract for tokens, by
        // argCrypto for BSC Binance Coin, and by symbol otherwise. For example, a price of "2.5"
        // and a balance of "4" give "10.0". A null or malformed balance string makes the
        // BigDecimal constructor throw here.
        if (!argContract.isEmpty())
            usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(database.getWalletCryptoERC20(argContract))).toPlainString();
        else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)"))
            usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();
        else
            usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(database.getWalletCrypto(argSymbol))).toPlainString();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void setupLayout(View rootView) {
        // All keypad, shortcut and action buttons share one click listener, which dispatches on
        // the view id.
        bt1 = (Button) rootView.findViewById(R.id.bt1);
        bt1.setOnClickListener(onClickListener);
        bt2 = (Button) rootView.findViewById(R.id.bt2);
        bt2.setOnClickListener(onClickListener);
        bt3 = (Button) rootView.findViewById(R.id.bt3);
        bt3.setOnClickListener(onClickListener);
        bt4 = (Button) rootView.findViewById(R.id.bt4);
        bt4.setOnClickListener(onClickListener);
        bt5 = (Button) rootView.findViewById(R.id.bt5);
        bt5.setOnClickListener(onClickListener);
        bt6 = (Button) rootView.findViewById(R.id.bt6);
        bt6.setOnClickListener(onClickListener);
        bt7 = (Button) rootView.findViewById(R.id.bt7);
        bt7.setOnClickListener(onClickListener);
        bt8 = (Button) rootView.findViewById(R.id.bt8);
        bt8.setOnClickListener(onClickListener);
        bt9 = (Button) rootView.findViewById(R.id.bt9);
        bt9.setOnClickListener(onClickListener);
        bt0 = (Button) rootView.findViewById(R.id.bt0);
        bt0.setOnClickListener(onClickListener);
        btDot = (Button) rootView.findViewById(R.id.btDot);
        btDot.setOnClickListener(onClickListener);
        bDelete = (Button) rootView.findViewById(R.id.bDelete);
        bDelete.setOnClickListener(onClickListener);
        bUSD = (Button) rootView.findViewById(R.id.bUSD);
        bUSD.setOnClickListener(onClickListener);
        bSlow = (Button) rootView.findViewById(R.id.bSlow);
        bSlow.setOnClickListener(onClickListener);
        // The slow button starts highlighted, matching the initial isSlow value of true.
        bSlow.setTextColor(Color.parseColor("#ffb600"));
        bFast = (Button) rootView.findViewById(R.id.bFast);
        bFast.setOnClickListener(onClickListener);
        bNext = (Button) rootView.findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);
        eAmount = (EditText) rootView.findViewById(R.id.eAmount);
        // Once attached, every setText on this field runs the watcher unless the listener is
        // removed first. Several handlers below detach it around programmatic edits for that
        // reason.
        eAmount.addTextChangedListener(textWatcher);
        iBack = (ImageView) rootView.findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        iQ = (ImageView) rootView.findViewById(R.id.iQ);
        iQ.setOnClickListener(onClickListener);
        progessBarNext = (ProgressBar) rootView.findViewById(R.id.progessBarNext);
        tAmountSymbol = (TextView) rootView.findViewById(R.id.tAmountSymbol);
        tAmountSymbol.setText(argSymbol);
        tAvailable = (TextView) rootView.findViewById(R.id.tAvailable);
        // Shows the raw argument balance first. The XRP and XLM branches below replace it with the
        // reserve-adjusted figure.
        tAvailable.setText(argCrypto + " " + argSymbol + " Available");
        tAvailableTotal = (TextView) rootView.findViewById(R.id.tAvailableTotal);
        tRMB = (TextView) rootView.findViewById(R.id.tRMB);
        tTitle = (TextView) rootView.findViewById(R.id.tTitle);
        tTitle.setText(argName + " AMOUNT");
        bDollar = (Button) rootView.findViewById(R.id.bDollar);
        bDollar.setOnClickListener(onClickListener);
        bHalf = (Button) rootView.findViewById(R.id.bHalf);
        bHalf.setOnClickListener(onClickListener);
        bMax = (Button) rootView.findViewById(R.id.bMax);
        bMax.setOnClickListener(onClickListener);
        vFee = rootView.findViewById(R.id.vFee);
        vBlocker = rootView.findViewById(R.id.vBlocker);
        vNavi = rootView.findViewById(R.id.vNavi);
        vSpeed = rootView.findViewById(R.id.vSpeed);
        vSlow = rootView.findViewById(R.id.vSlow);
        vFast = rootView.findViewById(R.id.vFast);
        vUSD = rootView.findViewById(R.id.vUSD);
        vDollar = rootView.findViewById(R.id.vDollar);
        vRMB = rootView.findViewById(R.id.vRMB);

        // When the price is the fallback sentinel, USD conversion and the one-dollar shortcut
        // would be meaningless, so both buttons are disabled and their containers dimmed to 45%
        // opacity.
        if (coinValueS.equalsIgnoreCase("0.00000000000000001")) {
            bUSD.setEnabled(false);
            vUSD.setAlpha((float) 0.45);
            bDollar.setEnabled(false);
            vDollar.setAlpha((float) 0.45);
        }
        // XRP and XLM have no fee-speed choice. Instead they show the reserve amount that the
        // balance must keep: 20 for XRP and 1 for XLM.
        if (argSymbol.equalsIgnoreCase("XRP") || argSymbol.equalsIgnoreCase("XLM")) {
            if (argSymbol.equalsIgnoreCase("XRP")) tRMB.setText("20.0 RMB");
            if (argSymbol.equalsIgnoreCase("XLM")) tRMB.setText("1.0 RMB");
            tAvailableTotal.setText(argCrypto + " " + argSymbol);
            vSpeed.setVisibility(View.GONE);
            vRMB.setVisibility(View.VISIBLE);
        } else
            vRMB.setVisibility(View.GONE);

        if (argSymbol.equalsIgnoreCase("XRP")) {
            // Takes off the 20 XRP reserve and clamps the result at zero. For example, "25.5"
            // becomes "5.5", while "12" gives "-8", which is replaced by "0.0".
            cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("20")).toPlainString();
            cryptoS = Double.valueOf(cryptoS) < 0 ? new BigDecimal("0.0").toPlainString():cryptoS;
            tAvailable.setText(cryptoS + " " + argSymbol + " Available");
        } else if (argSymbol.equalsIgnoreCase("XLM")) {
            // Takes off the 1 XLM reserve. Here the test is <= 0, so a balance of exactly "1" also
            // becomes "0.0".
            cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("1")).toPlainString();
            cryptoS = Double.valueOf(cryptoS) <= 0 ? new BigDecimal("0.0").toPlainString():cryptoS;
            tAvailable.setText(cryptoS + " " + argSymbol + " Available");
        } else if ((argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty()) || (argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO"))) {
            vSpeed.setVisibility(View.GONE);
        } else
            tAvailable.setText(cryptoS + " " + argSymbol + " Available");


        // Styles the header from the symbol, contract and token type.
        Views.headerBg(vNavi, argSymbol, argContract, argToken);
    }

    /**
     * Normalises every change to the amount field. The order of the early exits matters, because
     * several of them rewrite the text and return before the decimal-limit checks and the balance
     * cap run.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The two halves together cover an empty field in either mode. An empty field
                // resets the remembered coin amount and dims Next.
                if (s.toString().isEmpty() && !isSwap || s.toString().isEmpty() && isSwap) {
                    lastAmount = "0.0";
                    onButtonLit();
                    return;
                }
                else if (start == 0 && before == 2 && count == 1) {
                    // The listener is removed so this programmatic setText does not re-enter the
                    // watcher, and is then re-attached.
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                    return;
                }
                else if (s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase("0")) {
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0.");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                    return;
                }

                if (!isSwap) {
                    // These rewrites keep the listener attached. Removing the last character
                    // therefore re-runs the watcher on the shortened text before this call
                    // returns.
                    if (Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }
                    else if (eAmount.getText().toString().contains(".") && (eAmount).getText().toString().contains(",")) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }
                    else if (eAmount.getText().toString().contains(",") && eAmount.getText().toString().contains(".")) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }

                    // Limits the digits after the separator to argDecimals. For example, with
                    // argDecimals "8", typing a ninth fraction digit into "0.12345678" removes it
                    // again.
                    boolean isDotIn = eAmount.getText().toString().contains(".") ? true:false;
                    boolean isCommaIn = eAmount.getText().toString().contains(",") ? true:false;
                    if (isDotIn || isCommaIn) {
                        String[] splitNum = isDotIn ? s.toString().split("\\."):s.toString().split(",");
                        // A trailing separator, as in "1.", splits into one element, so indexing
                        // [1] throws. The catch then trims the text only if it holds two
                        // separators.
                        try {
                            if (splitNum[1].length() > Integer.valueOf(argDecimals)) {
                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                                return;
                            }
                        } catch (Exception e) {
                            if (Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())) {
                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                            }
                        }
                    }

                    // Reached for a lone comma, because a lone dot is rewritten to "0." earlier.
                    // The comma gets a leading zero.
                    if (s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase(",")) {
                        eAmount.setText("0"+ s.toString());
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }
                } else { //swap
                    // In USD mode a valid currency string is converted to coin units: the USD
                    // value divided by the price, at argDecimals places, rounded up. For example,
                    // "10" at price "2.5" with 8 decimals gives lastAmount "4.00000000". Invalid
                    // input loses its last character instead.
                    if (Regex.isCurrencyValid(s.toString()) && !Regex.containsTwoDots(s.toString())) {
                        BigDecimal temp = new BigDecimal(s.toString()).divide(new BigDecimal(coinValueS),Integer.valueOf(argDecimals),RoundingMode.UP);
                        lastAmount = temp.toPlainString();
                        eAmount.removeTextChangedListener(textWatcher);
                        // Writes back the same text with the listener detached, which moves the
                        // cursor to the end.
                        eAmount.setText(s.toString());
                        eAmount.setSelection(eAmount.getText().toString().length());
                        eAmount.addTextChangedListener(textWatcher);
                    } else {
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText(Strings.removeLastChar(s.toString()));
                        eAmount.setSelection(eAmount.getText().toString().length());
                        eAmount.addTextChangedListener(textWatcher);
                    }
                }

                // Caps the amount at the balance first, then updates Next's style to match the
                // possibly replaced text.
                updateValue();
                onButtonLit();
            } catch (Exception e) {
                Log.e("::_WalletSendAmount", "textwatcher exception " + e.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Handles every button on the screen. The shortcut handlers detach the text watcher before
     * setting the field and re-attach it afterwards, so their values are not reconverted or
     * trimmed.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gives a 50 ms buzz on every tap, including calls made through callOnClick from
            // updateValue.
            if (vibrator.hasVibrator()) vibrator.vibrate(50);
            switch (v.getId()) {
                // Shows the reserve explanation only for XRP or XLM. For other assets the info
                // icon does nothing.
                case R.id.iQ:
                    if (argSymbol.equalsIgnoreCase("XRP")) {
                        alert("Required Minimum Balance (RMB)",
                                "The current minimum reserve requirement is 20 XRP. (This is the cost of an address that owns no other objects in the ledger.) Each new account must set aside this much XRP, which cannot be recovered or sent to others.");
                    } else if (argSymbol.equalsIgnoreCase("XLM")) {
                        alert("Required Minimum Balance (RMB)",
                                "The minimum balance for the active Stellar account is 1 XLM, therefore when making a payment you should make sure to leave at least 1 lumen in your account.");
                    }
                    break;
                case R.id.iBack:
                    MainActivityJ.activity.onBackPressed();
                    break;
                // Fills the full spendable balance. In USD mode the coin amount goes to lastAmount
                // and the field shows the balance times the price, so a balance of "4" at "2.5"
                // shows "10.0" passed through Strings.formatEnglish. A zero balance shows an alert
                // and clears the field.
                case R.id.bMax:
                    eAmount.removeTextChangedListener(textWatcher);
                    if (Double.valueOf(cryptoS) > 0) {
                        if (isSwap) {
                            lastAmount = cryptoS;
                            String usdValue = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();
                            eAmount.setText(Strings.formatEnglish(usdValue));
                        } else
                            eAmount.setText(new BigDecimal(cryptoS).toPlainString());
                    } else {
                        alert("Insufficient Funds", "There are not enough funds to cover this transaction." +
                                "\n\nPlease review your balance and adjust your a amount accordingly." +
                                "\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }
                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                case R.id.bHalf:
                    eAmount.removeTextChangedListener(textWatcher);
                    if (Double.valueOf(cryptoS) > 0) {
                        // divide with only a rounding mode keeps the scale of cryptoS. So "5"
                        // halves to "2" and "0.00000003" halves to "0.00000001", always rounding
                        // down, which means the half never exceeds the balance.
                        String half = new BigDecimal(cryptoS).divide(new BigDecimal("2"), RoundingMode.DOWN).toPlainString();
                        if (isSwap) {
                            lastAmount = half;
                            String usdValue = new BigDecimal(coinValueS).multiply(new BigDecimal(half)).toPlainString();
                            eAmount.setText(Strings.formatEnglish(usdValue));
                        } else
                            eAmount.setText(half);
                    } else {
                        alert("Insufficient Funds", "There are not enough funds to cover this transaction." +
                                "\n\nPlease review your balance and adjust your a amount accordingly." +
                                "\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }
                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                case R.id.bDollar:
                    // Works out the coin amount worth one dollar: 1 divided by the price at
                    // argDecimals places, rounding half-down. At price "2.5" with 8 decimals this
                    // is 0.40000000. The button is disabled when the price is the sentinel, so
                    // this division normally uses a real price.
                    BigDecimal dollarS = new BigDecimal("1.00").divide(new BigDecimal(coinValueS),Integer.valueOf(argDecimals), BigDecimal.ROUND_HALF_DOWN);
                    eAmount.removeTextChangedListener(textWatcher);
                    if (Double.valueOf(cryptoS) > 0) {
                        if (isSwap) {
                            // If one dollar's worth exceeds the balance, the whole balance is used
                            // instead. In USD mode the field then shows that balance's USD value
                            // rather than "1.00".
                            if (dollarS.doubleValue() > Double.valueOf(cryptoS)) {
                                lastAmount = cryptoS;
                                String s = new BigDecimal(coinValueS).multiply(new BigDecimal(lastAmount)).toPlainString();
                                eAmount.setText(Strings.formatEnglish(s));
                            } else {
                                lastAmount = dollarS.toPlainString();
                                eAmount.setText("1.00");
                            }
                        } else {
                            if (dollarS.doubleValue() > Double.valueOf(cryptoS)) {
                                eAmount.setText(cryptoS);
                            } else
                                eAmount.setText(dollarS.toPlainString());
                        }
                    } else {
                        alert("Insufficient Funds", "There are not enough funds to cover this transaction." +
                                "\n\nPlease review your balance and adjust your a amount accordingly." +
                                "\n\nNOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                        eAmount.setText("");
                        eAmount.setHint("0.0");
                    }
                    onButtonLit();
                    eAmount.addTextChangedListener(textWatcher);
                    break;
                // Switches the field between coin units and USD. The price and balance values are
                // computed first, so a bad balance string goes to the catch before any state
                // changes.
                case R.id.bUSD:
                    try {
                        String s = cryptoS;
                        BigDecimal value = new BigDecimal(coinValueS).multiply(new BigDecimal(s));
                        // With an empty field only the mode, button colour, symbol label and
                        // available text change, and the method returns without touching the
                        // field.
                        if (eAmount.getText().toString().isEmpty()) {
                            if (isSwap) {
                                isSwap = false;
                                bUSD.setTextColor(Color.parseColor("#ffffff"));
                                tAmountSymbol.setText(argSymbol);
                                tAvailable.setText(Strings.cryptoDefault(s, argDecimals) + " " + argSymbol + " Available");
                            } else {
                                isSwap = true;
                                bUSD.setTextColor(Color.parseColor("#ffb600"));
                                tAmountSymbol.setText("USD");
                                // The %,.2f format adds grouping separators and two decimals in
                                // the default locale; for example, 1234.5 shows as "1,234.50" in
                                // an English locale.
                                tAvailable.setText("$" + String.format("%,.2f", Double.valueOf(value.toPlainString())) + " Available");
                            }
                            return;
                        }

                        // Returning to coin units restores the remembered coin amount rather than
                        // dividing the displayed USD value again. That avoids the rounding that
                        // dividing would add.
                        if (isSwap) {
                            isSwap = false;
                            bUSD.setTextColor(Color.parseColor("#ffffff"));
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(lastAmount);
                            eAmount.addTextChangedListener(textWatcher);
                            tAvailable.setText(Strings.cryptoDefault(s, argDecimals) + " " + argSymbol + " Available");
                            tAmountSymbol.setText(argSymbol);
                        } else {
                            isSwap = true;
                            bUSD.setTextColor(Color.parseColor("#ffb600"));

                            // Going to USD remembers the typed coin amount before replacing the
                            // field with its USD value. For example, "4" at price "2.5" becomes
                            // "10.0", formatted.
                            lastAmount = eAmount.getText().toString();
                            String amount = new BigDecimal(coinValueS).multiply(new BigDecimal(eAmount.getText().toString())).toPlainString();
                            String usdValue = new BigDecimal(coinValueS).multiply(new BigDecimal(s)).toPlainString();
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.formatEnglish(amount));
                            eAmount.addTextChangedListener(textWatcher);
                            tAmountSymbol.setText("USD");
                            tAvailable.setText("$" + Strings.formatDefault(usdValue) + " Available");
                        }
                        break;
                    } catch (Exception e) {
                        Log.e("::_WalletSend", "bUSD onClick exception " + e.getMessage());
                        break;
                    }
                case R.id.bSlow:
                    // Only the flag and highlighting change here. The fee is read from isSlow when
                    // Next runs.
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
                case R.id.bDelete:
                    // The watcher stays attached, so the shortened text is normalised. For
                    // example, deleting from "0." leaves "0", which the two-to-one-character rule
                    // keeps as "0".
                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                    break;
                case R.id.bNext:
                    // The send amount is always in coin units: lastAmount in USD mode, otherwise
                    // the field text.
                    String amount;
                    if (isSwap)
                        amount = lastAmount;
                    else
                        amount = eAmount.getText().toString();
                    if (amount.isEmpty()) return;
                    // "0." and similar text parse to zero, so Next does nothing until a non-zero
                    // amount is entered.
                    if (Double.valueOf(amount) == 0) return;
                    if (Double.valueOf(cryptoS) == 0) {
                        alert("Insufficient Funds", "You do not have any funds. Deposit funds to continue.");
                        return;
                    }

                    // These marks and visuals stay until the background task ends, either in the
                    // catch reset or, for BCH and LTC node errors, in their own UI-thread reset.
                    isSending = true;
                    bNext.setText("");
                    progessBarNext.setVisibility(View.VISIBLE);

                    vBlocker.setVisibility(View.VISIBLE);

                    // Each branch below either ends in a throw after adding the confirm screen, or
                    // fails with an alert and a throw, so the catch reset runs. The exception is
                    // the BCH and LTC node-error paths, which restore the views themselves and
                    // return.
                    executorService.submit(() -> {
                        sleep(750);
                        try {
                            // Bitcoin: converts the amount with BTC.Math.integer and checks it
                            // against the 546 limit named in the alert. It then picks a fee rate,
                            // estimates the miner fee from the spendable outputs, splits amount
                            // and change, and builds the transaction.
                            if (argSymbol.equalsIgnoreCase("BTC")) {
                                String fromAddress = Objects.addressBTC(getActivity());
                                String toAddress = argAddress;

                                long sending = BTC.Math.integer(amount);
                                if (sending < 546L) {
                                    alert("Alert", "Sending amount is to low. Please make sure you send more than 546 Satoshis.\n\n 0.000000546 BTC");
                                    throw new Exception();
                                }

                                // Get Fees
                                String jsonFee = Https.get("https://mobile.nimbusvault.example/v1/fee/btc");
                                if (jsonFee == null) { throw new Exception(); }

                                JSONObject obj = new JSONObject(jsonFee);
                                if (obj.has("error")) {
                                    alert("Alert", obj.getString("error"));
                                    throw new Exception();
                                }
                                // The fee endpoint returns rates as strings under "medium" and
                                // "fast". Slow mode uses "medium".
                                long fee = isSlow ? Long.valueOf(obj.getString("medium")) : Long.valueOf(obj.getString("fast"));

                                JSONArray vout = Bitcoin.unspentTx(fromAddress);
                                if (vout == null) {
                                    alert("Alert", "No free outputs to spend");
                                    throw new Exception();
                                }

                                // The miner-fee estimate passes the sender address as both source
                                // and destination, together with the chosen rate and the unspent
                                // outputs.
                                long txFee = Long.valueOf(Bitcoin.minerFee(fromAddress, fromAddress, sending, fee, vout)); // Minerfee
                                long walletBalance = BTC.Math.integer(cryptoS);
                                // Change is worked out before the fee. BTC.Utils.sendingWithChange
                                // then returns the final sending and change values that the
                                // transaction and the confirm screen use.
                                long change = walletBalance - sending;

                                if (txFee > walletBalance) {
                                    alert("Alert", "Your BTC transaction fee is greater than what you currently own. Add more BTC to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                JSONObject json = BTC.Utils.sendingWithChange(walletBalance, sending, txFee, change);
                                long sendingFinal = json.getLong("sending");
                                long changeFinal = json.getLong("change");

                                // Builds with the adjusted sendingFinal. The result is JSON whose
                                // "tx" field is passed on as argTx.
                                String txhex = Bitcoin.buildTransactionFinal(fromAddress, toAddress, sendingFinal, fee, vout);
                                if (txhex == null) { throw new Exception(); }

                                JSONObject transaction = new JSONObject(txhex);

                                // Integer amounts are turned back into display strings with
                                // BTC.Math.formatS before being handed to the confirm screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", BTC.Math.formatS(sendingFinal));
                                bundle.putString("argFee", BTC.Math.formatS(txFee));
                                bundle.putString("argChange", BTC.Math.formatS(changeFinal));
                                bundle.putString("argTx", transaction.getString("tx"));
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("BCH")) {
                                String privateKey = Objects.privateKeyBCH(getActivity());
                                String toAddress = argAddress;
                                long sending = BTC.Math.integer(amount);

                                if (sending < 546L) {
                                    alert(BCH.invalidS, BCH.satoshi546S);
                                    throw new Exception();
                                }

                                // Get Fees
                                JSONObject feeJson = new JSONObject();
                                feeJson.put("privateKey", privateKey);
                                feeJson.put("toAddress", toAddress);
                                feeJson.put("amount", 546L);

                                String feeRes = Http.postJSON("https://wallet.api.coinrelay.example/transaction/BCH/generate", feeJson.toString());
                                if (feeRes == null) { throw new Exception(); }

                                JSONObject feeObj = new JSONObject(feeRes);
                                if (feeObj.has("error")) {
                                    String err = feeObj.getString("error");
                                    // The error is shown and the views restored on the UI thread,
                                    // and the task returns without going through the catch block,
                                    // so isSending is not reset on this path.
                                    getActivity().runOnUiThread(() -> {
                                        alert("Transaction Failed", err);
                                        bNext.setText("NEXT");
                                        progessBarNext.setVisibility(View.GONE);
                                        vBlocker.setVisibility(View.GONE);
                                    });
                                    return;
                                }

                                long walletBalance = BTC.Math.integer(cryptoS);
                                long change = walletBalance - sending;
                                // The fee is read from the sample transaction hex and converted
                                // with BTC.Math.integer. Fast mode doubles it, so 300 becomes 600.
                                long fee = BTC.Math.integer(BCH.fee(feeObj.getString("hex")));
                                if (!isSlow) fee = 2 * fee;

                                if (fee > walletBalance) {
                                    alert("Alert", "Your BCH transaction fee is greater than what you currently own. Add more BCH to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                // The same sending and change split as Bitcoin, using the fee
                                // taken from the sample transaction.
                                JSONObject json = BTC.Utils.sendingWithChange(walletBalance, sending, fee, change);
                                long sendingFinal = json.getLong("sending");
                                long changeFinal = json.getLong("change");

                                JSONObject txJson = new JSONObject();
                                txJson.put("privateKey", privateKey);
                                txJson.put("toAddress", toAddress);
                                txJson.put("amount", sendingFinal);
                                txJson.put("fee", fee);

                                String txRes = Http.postJSON("https://wallet.api.coinrelay.example/transaction/BCH/generate", txJson.toString());
                                if (txRes == null) { throw new Exception(); }

                                JSONObject txObj = new JSONObject(txRes);
                                if (txObj.has("error")) {
                                    String err = txObj.getString("error");
                                    getActivity().runOnUiThread(() -> {
                                        alert("Transaction Failed", err);
                                        bNext.setText("NEXT");
                                        progessBarNext.setVisibility(View.GONE);
                                        vBlocker.setVisibility(View.GONE);
                                    });
                                    return;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", BTC.Math.formatS(sendingFinal));
                                bundle.putString("argFee", BTC.Math.formatS(fee));
                                bundle.putString("argChange", BTC.Math.formatS(changeFinal));
                                bundle.putString("argTx", txObj.getString("hex"));
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("LTC")) {
                                String privateKey = Objects.privateKeyLTC(getActivity());
                                String toAddress = argAddress;
                                long sending = BTC.Math.integer(amount);

                                if (sending < 546L) {
                                    alert(Litecoin.t_invalid, Litecoin.m_546);
                                    throw new Exception();
                                }

                                // Get Fees
                                JSONObject feeJson = new JSONObject();
                                feeJson.put("privateKey", privateKey);
                                feeJson.put("toAddress", toAddress);
                                feeJson.put("amount", 546L);

                                String feeRes = Http.postJSON("https://wallet.api.coinrelay.example/transaction/LTC/generate", feeJson.toString());
                                if (feeRes == null) {
                                    alert("Alert", "Error when trying to connect to LTC node.");
                                    throw new Exception();
                                }

                                JSONObject feeObj = new JSONObject(feeRes);
                                if (feeObj.has("error")) {
                                    alert("Transaction Failed", feeObj.getString("error"));
                                    throw new Exception();
                                }

                                long walletBalance = BTC.Math.integer(cryptoS);
                                long change = walletBalance - sending;
                                long fee = BTC.Math.integer(Litecoin.fee(feeObj.getString("hex")));
                                if (!isSlow) fee = 2 * fee;

                                if (fee > walletBalance) {
                                    alert("Alert", "Your LTC transaction fee is greater than what you currently own. Add more LTC to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                JSONObject json = BTC.Utils.sendingWithChange(walletBalance, sending, fee, change);
                                long sendingFinal = json.getLong("sending");
                                long changeFinal = json.getLong("change");

                                JSONObject txJson = new JSONObject();
                                txJson.put("privateKey", privateKey);
                                txJson.put("toAddress", toAddress);
                                txJson.put("amount", sendingFinal);
                                txJson.put("fee", fee);

                                String txRes = Http.postJSON("https://wallet.api.coinrelay.example/transaction/LTC/generate", txJson.toString());
                                if (txRes == null) { throw new Exception(); }

                                JSONObject txObj = new JSONObject(txRes);
                                if (txObj.has("error")) {
                                    String err = txObj.getString("error");
                                    getActivity().runOnUiThread(() -> {
                                        alert("Transaction Failed", err);
                                        bNext.setText("NEXT");
                                        progessBarNext.setVisibility(View.GONE);
                                        vBlocker.setVisibility(View.GONE);
                                    });
                                    return;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", BTC.Math.formatS(sendingFinal));
                                bundle.putString("argFee", BTC.Math.formatS(fee));
                                bundle.putString("argChange", BTC.Math.formatS(changeFinal));
                                bundle.putString("argTx", txObj.getString("hex"));
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                                String privateKey = DGB.Keys.privateKey(getActivity());
                                String fromAddress = DGB.Keys.address(getActivity());
                                String toAddress = argAddress;
                                long change = 0;
                                long fee = 0;
                                long sending = DGB.Math.integer(amount).longValue();
                                BigDecimal min = new BigDecimal(546);

                                if (sending < 546L) {
                                    alert("Alert", "The amount of DGB you are sending is to low.\n\nPlease make sure you send more than 546 Satoshis.\n\n0.000000546 DGB");
                                    throw new Exception();
                                }

                                // Get Fees
                                String jsonFee = DGB.API.sign(privateKey, toAddress, min);
                                if (jsonFee == null) {
                                    alert("Alert", "Error when trying to connect to Digibyte node.");
                                    throw new Exception();
                                }

                                JSONObject obj = new JSONObject(jsonFee);
                                if (obj.has("error")) {
                                    alert("Alert", obj.getString("error"));
                                    throw new Exception();
                                }

                                long walletBalance = BTC.Math.integer(cryptoS);
                                change = walletBalance - sending;
                                String feeS = DGB.Utils.fee(obj.getString("txraw"));
                                // The fee string is passed through Strings.currencyy with 0 and 8
                                // before any doubling. Fast mode multiplies it by 2, so
                                // "0.00001000" becomes "0.00002000".
                                feeS = Strings.currencyy(feeS, 0, 8);
                                if (!isSlow) {
                                    feeS = new BigDecimal(feeS).multiply(new BigDecimal("2")).toPlainString();
                                }
                                fee = DGB.Math.integer(feeS).longValue();

                                // Compares the decimal fee with the spendable balance as doubles,
                                // where the Bitcoin branch compares integer units.
                                if (Double.valueOf(feeS) > Double.valueOf(cryptoS)) {
                                    alert("Alert", "Your DGB transaction fee is greater than what you currently own. Add more DGB to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                JSONObject json = BTC.Utils.sendingWithChange(walletBalance, sending, fee, change);
                                long sendingFinal = json.getLong("sending");
                                long changeFinal = json.getLong("change");

                                String sendingFinalS = BTC.Math.formatS(sendingFinal);
                                String changeFinalS = BTC.Math.formatS(changeFinal);

                                String jsonFee2 = DGB.API.sign(privateKey, toAddress, new BigDecimal(sendingFinal), new BigDecimal(fee));
                                if (jsonFee2 == null) {
                                    alert("Alert", "Error when trying to connect to node.");
                                    throw new Exception();
                                }

                                JSONObject obj2 = new JSONObject(jsonFee2);
                                if (obj2.has("error")) {
                                    alert("Alert", obj2.getString("error"));
                                    throw new Exception();
                                }
                                String txhex = obj2.getString("txraw");

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", sendingFinalS);
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", changeFinalS);
                                bundle.putString("argTx", txhex);
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if ((argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty()) || (argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO"))) {
                                BigDecimal change = new BigDecimal(argCrypto).subtract(new BigDecimal(amount));

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", cryptoS);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", argAddress);
                                bundle.putString("argSending", amount);
                                bundle.putString("argFee", "0.0");
                                bundle.putString("argChange", change.toPlainString());
                                bundle.putString("argTx", "");
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("XRP")) {
                                String toAddress = argAddress;

                                String fee = XRP.fee();
                                long walletBalance = XRP.Math.integer(cryptoS);
                                long sending = XRP.Math.integer(amount);
                                long txFee = XRP.Math.integer(fee);

                                // If amount plus fee exceeds the spendable balance, the fee is
                                // taken out of the amount. For example, balance 1000, amount 1000
                                // and fee 12 give a sending value of 988.
                                if ((sending + txFee) > walletBalance) {
                                    sending = sending - txFee;
                                }

                                // Change starts from argCrypto, the balance before the 20 XRP
                                // reserve was taken off, so the reported change includes the
                                // reserve.
                                long change =  XRP.Math.integer(argCrypto) - (sending + txFee);

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", cryptoS);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", XRP.Math.formatS(sending));
                                bundle.putString("argFee", XRP.Math.formatS(txFee));
                                bundle.putString("argChange", XRP.Math.formatS(change));
                                bundle.putString("argTx", "");
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("XLM")) {
                                String toAddress = argAddress;

                                long walletBalance = Stellar.Math.integer(cryptoS);
                                long sending = Stellar.Math.integer(amount);
                                long txFee = Long.valueOf(Stellar.fee());

                                if (sending + txFee > walletBalance) {
                                    sending = sending - txFee;
                                }

                                long change = Stellar.Math.integer(argCrypto) - (sending + txFee);

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", cryptoS);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", Stellar.Math.formatS(sending));
                                bundle.putString("argFee", Stellar.Math.formatS(txFee));
                                bundle.putString("argChange", Stellar.Math.formatS(change));
                                bundle.putString("argTx", "");
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("ETH")) {
                                String fromAddress = Objects.addressETH(getActivity());
                                String toAddress = argAddress;
                                // Drops the first two characters of the destination, such as a 0x
                                // prefix, for the transaction builder. The confirm screen still
                                // receives the full argAddress.
                                toAddress = toAddress.substring(2);

                                // Get Fees
                                String jsonFee = Https.get("https://mobile.nimbusvault.example/v1/fee/eth");
                                if (jsonFee == null) { throw new Exception(); }

                                JSONObject obj = new JSONObject(jsonFee);
                                if (obj.has("error")) {
                                    alert("Alert", obj.getString("error"));
                                    throw new Exception();
                                }
                                // The chosen rate becomes both the gas price, through
                                // Ethereum.Gwei.integer, and the total fee string from
                                // gasWithCustomLimit, which takes the contract flag and
                                // argGasLimit into account.
                                long fee = isSlow ? Long.valueOf(obj.getString("medium")) : Long.valueOf(obj.getString("fast"));
                                String feeS = Ethereum.Utils.gasWithCustomLimit(fee, isSlow, argIsContractAddress, argGasLimit);
                                BigInteger gasPrice = Ethereum.Gwei.integer(fee);
                                BigInteger gasLimit = new BigInteger(argGasLimit);
                                if (Double.valueOf(feeS) > Double.valueOf(cryptoS)) {
                                    alert("Alert", "Your Ethereum transaction fee is greater than what you currently own. Add more Ethereum to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                // If amount plus fee exceeds the spendable balance, the fee is
                                // taken out of the amount. For example, balance 1.0, amount 1.0
                                // and fee 0.002 send 0.998.
                                BigDecimal ValPlusFee = new BigDecimal(amount).add(new BigDecimal(feeS));
                                BigDecimal valueToWei = new BigDecimal(amount);
                                if (ValPlusFee.doubleValue() > Double.valueOf(cryptoS))
                                    valueToWei = valueToWei.subtract(new BigDecimal(feeS));

                                BigInteger wei = Ethereum.Wei.integer(valueToWei.toPlainString());

                                BigInteger walletBalance = Ethereum.Wei.integer(argCrypto);
                                BigInteger fee2 = Ethereum.Wei.integer(feeS);
                                // Change in wei is the full argument balance minus the sent value
                                // and the fee. It is formatted back to a decimal string for the
                                // confirm screen.
                                BigInteger change = walletBalance.subtract(wei.add(fee2));

                                String result = "";
                                // A contract destination uses the builder that takes the explicit
                                // gas limit. A plain address uses the builder that takes only the
                                // gas price.
                                if (argIsContractAddress)
                                    result = Ethereum.buildContractTransactionWithLimit(fromAddress, toAddress, wei , gasPrice, gasLimit);
                                else
                                    result = Ethereum.buildTransaction(fromAddress, toAddress, wei , gasPrice);

                                if (result == null) {
                                    alert("Alert", "Error while building transaction. Please try again.");
                                    throw new Exception();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                // The contract flag and gas limit are forwarded because this
                                // branch, and the token branches, may need them to send.
                                bundle.putBoolean("argIsContractAddress", argIsContractAddress);
                                bundle.putString("argAddressTo", argAddress);
                                bundle.putString("argSending", valueToWei.toPlainString());
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                bundle.putString("argTx", result);
                                bundle.putString("argMemo", argMemo);
                                bundle.putString("argGasLimit", argGasLimit);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            } else if (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) {
                                String fromAddress = Objects.addressETH(getActivity());
                                String privateKey = Objects.privateKeyETH(getActivity());
                                String toAddress = argAddress;
                                toAddress = toAddress.substring(2);

                                long fee = GO.Utils.gas(isSlow);
                                String feeS = GO.Utils.gasWithLimit(fee, isSlow, argIsContractAddress);
                                BigInteger gasPrice = Ethereum.Gwei.integer(fee);

                                if (Double.valueOf(feeS) > Double.valueOf(cryptoS)) {
                                    alert("Alert", "Your GO transaction fee is greater than what you currently own. Add more GO to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                BigDecimal ValPlusFee = new BigDecimal(amount).add(new BigDecimal(feeS));
                                BigDecimal valueToWei = new BigDecimal(amount);
                                if (ValPlusFee.doubleValue() > Double.valueOf(cryptoS))
                                    valueToWei = valueToWei.subtract(new BigDecimal(feeS));

                                BigInteger wei = Ethereum.Wei.integer(valueToWei.toPlainString());
                                BigInteger walletBalance = Ethereum.Wei.integer(argCrypto);
                                BigInteger change = walletBalance.subtract(wei.add(Ethereum.Wei.integer(feeS)));

                                String result = "";

                                result = GO.sign(privateKey, fromAddress, toAddress, gasPrice, wei);

                                if (result == null) {
                                    alert("Alert", "Error trying to connect to GO node.");
                                    throw new Exception();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", argAddress);
                                bundle.putString("argSending", valueToWei.toPlainString());
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                bundle.putString("argTx", result);
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            }
                            else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                                String fromAddress = Objects.addressETH(getActivity());
                                String privateKey = Objects.privateKeyETH(getActivity());
                                String toAddress = argAddress;

                                toAddress = toAddress.substring(2);

                                long fee = BSC.gas();
                                if (!isSlow) fee = 2 * fee;
                                String feeS = BSC.gasWithCustomLimit(fee, argIsContractAddress, argGasLimit);
                                BigInteger gasPrice = Ethereum.Gwei.integer(fee);

                                if (Double.valueOf(feeS) > Double.valueOf(cryptoS)) {
                                    alert("Alert", "Your BNB transaction fee is greater than what you currently own. Add more GO to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                BigDecimal ValPlusFee = new BigDecimal(amount).add(new BigDecimal(feeS));
                                BigDecimal valueToWei = new BigDecimal(amount);
                                if (ValPlusFee.doubleValue() > Double.valueOf(cryptoS))
                                    valueToWei = valueToWei.subtract(new BigDecimal(feeS));

                                BigInteger wei = Ethereum.Wei.integer(valueToWei.toPlainString());
                                BigInteger walletBalance = Ethereum.Wei.integer(argCrypto);
                                BigInteger change = walletBalance.subtract(wei.add(Ethereum.Wei.integer(feeS)));

                                String result = "";

                                result = BSC.sign(privateKey, fromAddress, toAddress, wei , gasPrice);

                                if (result == null) {
                                    alert("Alert", "Error trying to connect to BNB node.");
                                    throw new Exception();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", argAddress);
                                bundle.putString("argSending", valueToWei.toPlainString());
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                bundle.putString("argTx", result);
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            }
                            else if (argToken.equalsIgnoreCase("ERC20")) {
                                String privateKey = Objects.privateKeyETH(getActivity());
                                String fromAddress = Objects.addressETH(getActivity());
                                String toAddress = argAddress;
                                String decimal = Erc20.decimals(argDecimals);
                                String ethBalance = database.getWalletCrypto("ETH");

                                // Get Fees
                                String gasPice = Https.get("https://mobile.nimbusvault.example/v1/fee/eth");
                                if (gasPice == null) { throw new Exception(); }

                                JSONObject obj = new JSONObject(gasPice);
                                if (obj.has("error")) {
                                    alert("Alert", obj.getString("error"));
                                    throw new Exception();
                                }
                                long fee = isSlow ? Long.valueOf(obj.getString("medium")) : Long.valueOf(obj.getString("fast"));
                                String feeS = Ethereum.Utils.gasWithCustomLimit(fee, isSlow, true, argGasLimit);
                                BigInteger gasPrice = Ethereum.Gwei.integer(fee);
                                BigInteger gasLimit = new BigInteger(argGasLimit);
                                if (Double.valueOf(feeS) > Double.valueOf(ethBalance)) {
                                    alert("Alert", "You currently do not have enough Ethereum to send this ERC20 transaction. Add more Ethereum to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                // The token amount is scaled by the multiplier string from
                                // Erc20.decimals, and any remaining fraction is cut off. For
                                // example, with a multiplier of 1000000, "1.5" becomes 1500000.
                                BigInteger sending = new BigDecimal(amount).multiply(new BigDecimal(decimal)).toBigInteger();
                                // Token change does not include the fee, because the fee is paid
                                // in ETH.
                                String change = new BigDecimal(argCrypto).subtract(new BigDecimal(amount)).toPlainString();

                                String result = Erc20.signS(privateKey, fromAddress, toAddress, argContract, sending, gasPrice, gasLimit);
                                if (result == null) {
                                    throw new Exception();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", amount);
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", change);
                                // Drops the first two characters of the signed result before
                                // passing it on as argTx.
                                bundle.putString("argTx", result.substring(2));
                                bundle.putString("argMemo", argMemo);
                                bundle.putString("argGasLimit", argGasLimit);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            }
                            else if (argToken.equalsIgnoreCase("BEP20")) {
                                String privateKey = Objects.privateKeyETH(getActivity());
                                String fromAddress = Objects.addressETH(getActivity());
                                String toAddress = argAddress;
                                String decimal = BSC.decimals(argDecimals);
                                String bnbBalance = database.getWallet("BNB", "").getString("crypto");

                                long fee = BSC.gas();
                                if (!isSlow) fee = 2 * fee;
                                String feeS = BSC.gasWithCustomLimit(fee,true, argGasLimit);
                                BigInteger gasPrice = Ethereum.Gwei.integer(fee);
                                BigInteger gasLimit = new BigInteger(argGasLimit);
                                if (Double.valueOf(feeS) > Double.valueOf(bnbBalance)) {
                                    alert("Alert", "You currently do not have enough Binance Coin (Binance Smart Chain) to send this BEP20 transaction. Add more Binance Coin (Binance Smart Chain) to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                BigInteger sending = new BigDecimal(amount).multiply(new BigDecimal(decimal)).toBigInteger();
                                String change = new BigDecimal(argCrypto).subtract(new BigDecimal(amount)).toPlainString();

                                String result = BSC.signBEP20(privateKey, fromAddress, toAddress, argContract, sending, gasPrice, gasLimit);
                                if (result == null) {
                                    throw new Exception();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", amount);
                                bundle.putString("argFee", feeS);
                                bundle.putString("argChange", change);
                                bundle.putString("argTx", result.substring(2));
                                bundle.putString("argMemo", argMemo);
                                bundle.putString("argGasLimit", argGasLimit);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            }
                            else { // SLP
                                String toAddress = argAddress;

                                if (Double.valueOf(database.getWalletCrypto("BCH")) < 0.00001092) {
                                    alert("Alert", "You currently do not have enough BitcoinCash to send this SLP transaction. Add more BitcoinCash to your Nimbus Vault.");
                                    throw new Exception();
                                }

                                String change = new BigDecimal(argCrypto).subtract(new BigDecimal(amount)).toPlainString();

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddressTo", toAddress);
                                bundle.putString("argSending", amount);
                                bundle.putString("argFee", "0.0");
                                bundle.putString("argChange", change);
                                bundle.putString("argTx", "");
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                Fragment fragment = new WalletSendConfirmFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletSendConfirmFragment");
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            // Also reached after the confirm screen was added, to reset the button state
                            Log.e("::_WalletSendAmount", "bNext exception " + e.getMessage());
                            // Waits half a second, then restores Next, hides the spinner and
                            // overlay, and clears isSending on the UI thread.
                            sleep(500);
                            getActivity().runOnUiThread(() -> {
                                bNext.setText("NEXT");
                                progessBarNext.setVisibility(View.GONE);
                                vBlocker.setVisibility(View.GONE);
                                isSending = false;
                            });
                        }
                    });

                    break;
                case R.id.bt1:
                    // Each digit button appends its character, and the watcher then normalises the
                    // new text and caps it at the balance.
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
                case R.id.bt0:
                    eAmount.setText(eAmount.getText().toString() + "0");
                    break;
                case  R.id.btDot:
                    // A dot on an empty field becomes "0." through the watcher. A second dot is
                    // removed again.
                    eAmount.setText(eAmount.getText().toString() + ".");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Next gets the gradient background only when the field parses to a non-zero number. "0." or
     * an empty field keeps the flat background.
     */
    private void onButtonLit() {
        if (!eAmount.getText().toString().isEmpty()) {
            if (Double.valueOf(eAmount.getText().toString()) == 0)
                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
            else
                bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
        } else
            bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
    }

    /**
     * Caps the entered value: in coin mode against cryptoS, in USD mode against usdTotal. When the
     * value is over the cap, bMax is clicked, which fills the full balance. For example, with
     * cryptoS "4", typing "5" turns the field into "4".
     */
    private void updateValue() {
        if (!isSwap) {
            if (Double.valueOf(eAmount.getText().toString()) > Double.valueOf(cryptoS)) bMax.callOnClick();
        } else {
            if (Double.valueOf(eAmount.getText().toString()) > Double.valueOf(usdTotal)) bMax.callOnClick();
        }
    }
}
