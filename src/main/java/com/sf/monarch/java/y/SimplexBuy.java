/*
 * Drives an amount-entry screen for sending a wallet coin or token. An on-screen keypad writes
 * into eAmount, a TextWatcher checks each edit, and shortcut buttons fill in one dollar's worth,
 * half or all of the spendable balance. The field can switch between coin units and US dollars. In
 * dollar mode the coin amount is kept in lastAmount, so the send path works in coin units. Next
 * locks the screen and, on a worker thread, picks a branch by symbol, token type or name, works
 * out fees, builds or signs a transaction and opens WalletSendConfirmFragment with the figures.
 * The arg fields must be set before setupLayout reads them.
 */
package com.sf.monarch.java.y;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unqualified calls such as alert, sleep and fragmentAdd are not declared in this class, so they
 * resolve to members inherited through FragmentX; the worker thread below calls alert and
 * fragmentAdd directly.
 */
public class SimplexBuy extends FragmentX {
    /**
     * Obtained from the activity in onAttach and released in onDestroy; the click listener reads
     * it on each tap to give a 50 ms pulse when the device reports a vibrator.
     */
    private Vibrator vibrator;
    /**
     * Source of balances for other wallets: the ERC20 branch reads the ETH balance to check the
     * fee, and the fallback branch reads the BCH balance to check a minimum.
     */
    private Database database;

    /**
     * vBlocker is shown while a send is being prepared and hidden by the reset code on the UI
     * thread; vSpeed holds the slow/fast choice and is hidden for XRP, XLM and the NEO/GAS case,
     * and vRMB shows the reserve note only for XRP and XLM.
     */
    private View vNavi, vBlocker, vFee, vSpeed, vSlow, vFast, vUSD, vDollar, vRMB;
    private ImageView iBack, iQ;
    private ProgressBar progessBarNext;
    private TextView tTitle, tAmountSymbol, tAvailable, tAvailableTotal, tRMB;
    private EditText eAmount;
    /**
     * Digit, dot and delete buttons edit eAmount through setText, so each tap passes through
     * textWatcher just like typed input.
     */
    private Button bt0, bt1, bt2, bt3, bt4, bt5,bt6, bt7, bt8, bt9, btDot, bDelete, bUSD, bSlow, bFast, bDollar, bHalf, bMax, bNext;

    /**
     * A pool of four threads runs the Next work away from the UI thread; it is shut down in
     * onDestroy, after which the executor rejects any further submit.
     */
    private ExecutorService executorService= Executors.newFixedThreadPool(4);

    /**
     * isSwap true means eAmount holds a dollar figure rather than coin units; isSlow picks the
     * medium fee rate over the fast one, or the undoubled fee in branches that double it;
     * argIsContractAddress steers the ETH branch to the contract builder and feeds the fee
     * calculation.
     */
    private boolean isSwap = false, isSlow = true, argIsContractAddress = false;
    /**
     * coinValueS acts as the dollar price of one coin, since it is multiplied by coin amounts to
     * give dollar figures; cryptoS is the spendable balance, which setupLayout lowers by the XRP
     * or XLM reserve; lastAmount is the coin amount behind a dollar entry; usdTotal is the balance
     * in dollars, recomputed in updateValue. The numeric strings start at zero, so parsing them
     * before they are set yields zero instead of failing.
     */
    private String argName, argSymbol, argPrice, argCrypto, argToken, argContract, argHex, argDecimals, argAddress, argMemo, argGasLimit, coinValueS = "0.0", cryptoS ="0.0", lastAmount = "0.0", usdTotal = "0.00";
    /**
     * Set true when Next starts preparing a send and back to false by the reset posted to the UI
     * thread from the worker's catch block; being public, it can be read from outside the class.
     */
    public boolean isSending = false;

    /**
     * override
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetches the vibrator service at attach time, before any view exists, so the click
        // listener has it from the first tap.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the tag "BuyFragment" in the shared MainActivityJ.managerTabD list; the
        // contains check keeps a second creation of this fragment from adding a duplicate entry.
        if(!MainActivityJ.managerTabD.contains("BuyFragment")){
            MainActivityJ.managerTabD.add("BuyFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; inflating with true would attach it to the container before the
        // fragment manager does.
        return inflater.inflate(R.layout.activity_simplex_buy, container, false);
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
        // While resumed the window neither resizes nor pans for the soft keyboard, so the layout
        // stays fixed while the on-screen keypad is used.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the same mode on pause, leaving the activity window in ADJUST_NOTHING for
        // whatever is shown next.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivityJ)MainActivityJ.activity).hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a Next task that is already running finish but accepts no new tasks.
        executorService.shutdown();
        // Stops any pulse still running and drops the reference so the service is not held after
        // destruction.
        if(vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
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

    private void init(){
    }

    /**
     * setup layout
     * @param v
     */
    private void setupLayout(View v){
        // Each clickable view found here shares onClickListener, which tells them apart by view
        // id; argSymbol, argName, argCrypto and cryptoS must already hold values, because the
        // labels and branches below read them and argSymbol is dereferenced directly.
        bt1 = (Button) v.findViewById(R.id.bt1);
        bt1.setOnClickListener(onClickListener);
        bt2 = (Button) v.findViewById(R.id.bt2);
        bt2.setOnClickListener(onClickListener);
        bt3 = (Button) v.findViewById(R.id.bt3);
        bt3.setOnClickListener(onClickListener);
        bt4 = (Button) v.findViewById(R.id.bt4);
        bt4.setOnClickListener(onClickListener);
        bt5 = (Button) v.findViewById(R.id.bt5);
        bt5.setOnClickListener(onClickListener);
        bt6 = (Button) v.findViewById(R.id.bt6);
        bt6.setOnClickListener(onClickListener);
        bt7 = (Button) v.findViewById(R.id.bt7);
        bt7.setOnClickListener(onClickListener);
        bt8 = (Button) v.findViewById(R.id.bt8);
        bt8.setOnClickListener(onClickListener);
        bt9 = (Button) v.findViewById(R.id.bt9);
        bt9.setOnClickListener(onClickListener);
        bt0 = (Button) v.findViewById(R.id.bt0);
        bt0.setOnClickListener(onClickListener);
        btDot = (Button) v.findViewById(R.id.btDot);
        btDot.setOnClickListener(onClickListener);
        bDelete = (Button) v.findViewById(R.id.bDelete);
        bDelete.setOnClickListener(onClickListener);
        bUSD = (Button) v.findViewById(R.id.bUSD);
        bUSD.setOnClickListener(onClickListener);
        bSlow = (Button) v.findViewById(R.id.bSlow);
        bSlow.setOnClickListener(onClickListener);
        // Highlights Slow at start to match isSlow's default of true; bSlow and bFast swap these
        // colours when tapped.
        bSlow.setTextColor(Color.parseColor("#ffb600"));
        bFast = (Button) v.findViewById(R.id.bFast);
        bFast.setOnClickListener(onClickListener);
        bNext = (Button) v.findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);
        eAmount = (EditText) v.findViewById(R.id.eAmount);
        // Once the watcher is attached, each later setText on eAmount runs its checks unless the
        // caller detaches it first, as the shortcut buttons and the dollar toggle do.
        eAmount.addTextChangedListener(textWatcher);
        iBack = (ImageView) v.findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        iQ = (ImageView) v.findViewById(R.id.iQ);
        iQ.setOnClickListener(onClickListener);
        progessBarNext = (ProgressBar) v.findViewById(R.id.progessBarNext);
        
        tAmountSymbol = (TextView) v.findViewById(R.id.tAmountSymbol);
        tAmountSymbol.setText(argSymbol);
        tAvailable = (TextView) v.findViewById(R.id.tAvailable);
        // Label text joins the arg fields, e.g. argCrypto "1.5" and argSymbol "ETH" give "1.5 ETH
        // Available"; except in the NEO/GAS case, the branches below rewrite it from cryptoS.
        tAvailable.setText(argCrypto+" "+argSymbol+" Available");
        tAvailableTotal = (TextView) v.findViewById(R.id.tAvailableTotal);
        tRMB = (TextView) v.findViewById(R.id.tRMB);
        tTitle = (TextView) v.findViewById(R.id.tTitle);
        tTitle.setText(argName+" AMOUNT");
        bDollar = (Button) v.findViewById(R.id.bDollar);
        bDollar.setOnClickListener(onClickListener);
        bHalf = (Button) v.findViewById(R.id.bHalf);
        bHalf.setOnClickListener(onClickListener);
        bMax = (Button) v.findViewById(R.id.bMax);
        bMax.setOnClickListener(onClickListener);

        vFee = v.findViewById(R.id.vFee);
        vBlocker = v.findViewById(R.id.vBlocker);
        vNavi = v.findViewById(R.id.vNavi);
        vSpeed = v.findViewById(R.id.vSpeed);
        vSlow = v.findViewById(R.id.vSlow);
        vFast = v.findViewById(R.id.vFast);
        vUSD = v.findViewById(R.id.vUSD);
        vDollar = v.findViewById(R.id.vDollar);
        vRMB = v.findViewById(R.id.vRMB);

        // The price is compared as an exact string; when it equals this value the dollar toggle
        // and the one-dollar shortcut are disabled and their containers dimmed to 45% opacity, so
        // no dollar conversion can start from them.
        if(coinValueS.equalsIgnoreCase("0.00000000000000001")){
            bUSD.setEnabled(false);
            vUSD.setAlpha(0.45f);
            bDollar.setEnabled(false);
            vDollar.setAlpha(0.45f);
        }

        // XRP and XLM show a required-minimum-balance note instead of the fee-speed selector: 20
        // for XRP and 1 for XLM, the same reserves the iQ help text describes and the amounts
        // subtracted from cryptoS below.
        if(argSymbol.equalsIgnoreCase("XRP") || argSymbol.equalsIgnoreCase("XLM")){
            if(argSymbol.equalsIgnoreCase("XRP")) tRMB.setText("20.0 RMB");
            if(argSymbol.equalsIgnoreCase("XLM")) tRMB.setText("1.0 RMB");
            // tAvailableTotal keeps the full argCrypto balance, while tAvailable below shows only
            // what can be spent after the reserve.
            tAvailableTotal.setText(argCrypto+" "+argSymbol);
            vSpeed.setVisibility(View.GONE);
            vRMB.setVisibility(View.VISIBLE);
        }else{
            vRMB.setVisibility(View.GONE);
        }
        if(argSymbol.equalsIgnoreCase("XRP")){
            // Spendable balance is the balance minus the 20 XRP reserve, e.g. "25" becomes "5"; a
            // result at or under zero, e.g. "15" giving "-5", is replaced with "0.0" so the
            // shortcuts and limits never work from a negative balance.
            cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("20")).toPlainString();
            cryptoS = Double.valueOf(cryptoS) <= 0 ? new BigDecimal("0.0").toPlainString() : cryptoS;
            tAvailable.setText(cryptoS+" "+argSymbol+" Available");
        }else if(argSymbol.equalsIgnoreCase("XLM")){
            // Same rule with the 1 XLM reserve: "3.5" becomes "2.5", and "0.8" gives "-0.2", which
            // becomes "0.0".
            cryptoS = new BigDecimal(cryptoS).subtract(new BigDecimal("1")).toPlainString();
            cryptoS = Double.valueOf(cryptoS) <= 0 ? new BigDecimal("0.0").toPlainString() : cryptoS;
            tAvailable.setText(cryptoS+" "+argSymbol+" Available");
        }else if(argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty() || argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO")){
            vSpeed.setVisibility(View.GONE);
        }else{
            tAvailable.setText(cryptoS+" "+argSymbol+" Available");
        }
        
        Views.headerBg(vNavi, argSymbol, argContract, argToken);
    }

    /**
     * on button
     */
    private void onButtonLit(){
        // Next gets the gradient background only when the field parses to a non-zero number: ""
        // and "0." keep the dark look, while "0.5" lights it; text Double.valueOf cannot parse
        // throws NumberFormatException to the caller.
        if(!eAmount.getText().toString().isEmpty()){
            if(Double.valueOf(eAmount.getText().toString()) == 0){
                bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
            }else{
                bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }
        }else{
            bNext.setBackgroundResource(R.drawable.solid_49434c_rounded);
        }
    }

    /**
     * update value
     */
    private void updateValue(){
        // Clamps the entry to the balance by clicking bMax: in coin mode the entry is compared
        // with cryptoS, in dollar mode with the balance's dollar value, which is recomputed on
        // each call.
        if(!isSwap){
            if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(cryptoS)){
                bMax.callOnClick();
            }
        }else{
            // Example: cryptoS "1.5" and coinValueS "2" give usdTotal "3.0", so typing 5 in dollar
            // mode triggers bMax, which shows the balance's dollar value and sets lastAmount to
            // "1.5".
            usdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();
            if(Double.valueOf(eAmount.getText().toString()) > Double.valueOf(usdTotal)){
                bMax.callOnClick();
            }
        }
    }

    /**
     * textWatcher
     */
    TextWatcher textWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s){}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        // Handles each edit of eAmount, typed or set in code. Branches are tried in order: empty
        // text, a two-character text replaced by one character at the start, a lone "0" or ".",
        // then the checks for the current mode. In the early branches and in dollar mode, the
        // watcher is detached before rewriting the text to avoid a recursive call; in coin mode
        // the rewrites keep it attached and rely on the nested call to check the shorter text
        // again.
        public void onTextChanged(CharSequence s, int start, int before, int count){
            try{
                // An empty field in either mode resets lastAmount to "0.0", so a dollar-mode Next
                // with nothing entered sends nothing: sendS becomes "0.0" and stops at the zero
                // check.
                if(s.toString().isEmpty() && !isSwap || s.toString().isEmpty() && isSwap){
                    lastAmount = "0.0";
                    onButtonLit();
                }else if(start == 0 && before == 2 && count == 1){
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0");
                    // setText leaves the cursor at the start, so the cursor is moved to the end
                    // and the next keypad digit lands after the existing text.
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                }else if(s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase("0")){
                    eAmount.removeTextChangedListener(textWatcher);
                    eAmount.setText("0"+".");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(textWatcher);
                    onButtonLit();
                }else{
                    if(!isSwap){
                        // These trims call setText with the watcher attached, so onTextChanged
                        // runs again on the shortened text before the return;
                        // Regex.containsTwoDots and containsTwoCommas decide when a second
                        // separator was added.
                        if(Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())){
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }

                        // Mixing a dot and a comma is refused by dropping the last character, so
                        // only one kind of separator can appear.
                        if(eAmount.getText().toString().contains(".") && eAmount.getText().toString().contains(",")){
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }

                        if(eAmount.getText().toString().contains(",") && eAmount.getText().toString().contains(".")){
                            eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }
                    
                        // The fraction is limited to argDecimals digits. Example: with argDecimals
                        // "8", "0.123456789" splits into "0" and "123456789"; 9 digits exceed 8,
                        // so the last digit is dropped, giving "0.12345678".
                        boolean isDecimal = eAmount.getText().toString().contains(".");
                        boolean isComma = eAmount.getText().toString().contains(",");

                        if(isDecimal || isComma){
                            String[] str = isDecimal ? s.toString().split("\\.") : s.toString().split(",");
                            try{
                                if(str[1].length() > Integer.valueOf(argDecimals)){
                                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                    eAmount.setSelection(eAmount.getText().length());
                                    return;
                                }
                            }catch(Exception e){
                                if(Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())){
                                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                    eAmount.setSelection(eAmount.getText().length());
                                }
                            }
                        }

                        // A lone comma gets a leading zero and becomes "0,"; a lone dot never gets
                        // this far, because the earlier branch already turned it into "0.".
                        if(s.toString().equalsIgnoreCase(".") || s.toString().equalsIgnoreCase(",")){
                            eAmount.setText("0"+s.toString());
                            eAmount.setSelection(eAmount.getText().length());
                            return;
                        }

                    }else{
                        // Dollar mode: text rejected by Regex.isCurrencyValid, or with two dots,
                        // loses its last character with the watcher detached, so no conversion
                        // runs for it.
                        if(!Regex.isCurrencyValid(s.toString()) || Regex.containsTwoDots(s.toString())){
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.removeLastChar(s.toString()));
                            eAmount.setSelection(eAmount.getText().toString().length());
                            eAmount.addTextChangedListener(textWatcher);
                        }else{
                            // The dollar entry is turned into coin units by dividing by the price
                            // at argDecimals places, rounding up. Example: "10" with coinValueS
                            // "4" and argDecimals "8" gives lastAmount "2.50000000". A zero price
                            // makes divide throw ArithmeticException, which the outer catch logs.
                            BigDecimal bdCrypto = new BigDecimal(s.toString()).divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), RoundingMode.UP);
                            lastAmount = bdCrypto.toPlainString();
                            eAmount.removeTextChangedListener(textWatcher);
                            // The same text is set again with the watcher detached, which leaves
                            // the shown figure unchanged and moves the cursor to its end.
                            eAmount.setText(s.toString());
                            eAmount.setSelection(eAmount.getText().toString().length());
                            eAmount.addTextChangedListener(textWatcher);
                        }
                    }
                    // After any mode check that did not return early, the entry is clamped to the
                    // balance and the Next button look is refreshed.
                    updateValue();
                    onButtonLit();
                }
            }catch(Exception e){
                Log.e("::_WalletSendAmount", "textwatcher exception "+e.getMessage());
            }
        }
    };

    /**
     * keypad, amount shortcuts, fee speed and send
     */
    View.OnClickListener onClickListener = v -> {
        // Each tap on a view using this listener vibrates for 50 ms when the device has a
        // vibrator.
        if(vibrator.hasVibrator()) vibrator.vibrate(50);

        switch(v.getId()){
            case R.id.bt1:
                // Digit taps append to the current text through setText, so textWatcher checks the
                // result; e.g. a ninth fraction digit with argDecimals "8" is removed again at
                // once.
                eAmount.setText(eAmount.getText().toString()+"1");
                break;
            case R.id.bt2:
                eAmount.setText(eAmount.getText().toString()+"2");
                break;
            case R.id.bt3:
                eAmount.setText(eAmount.getText().toString()+"3");
                break;
            case R.id.bt4:
                eAmount.setText(eAmount.getText().toString()+"4");
                break;
            case R.id.bt5:
                eAmount.setText(eAmount.getText().toString()+"5");
                break;
            case R.id.bt6:
                eAmount.setText(eAmount.getText().toString()+"6");
                break;
            case R.id.bt7:
                eAmount.setText(eAmount.getText().toString()+"7");
                break;
            case R.id.bt8:
                eAmount.setText(eAmount.getText().toString()+"8");
                break;
            case R.id.bt9:
                eAmount.setText(eAmount.getText().toString()+"9");
                break;
            case R.id.bt0:
                eAmount.setText(eAmount.getText().toString()+"0");
                break;
            case R.id.btDot:
                // The dot is appended without checks; the watcher turns a lone "." into "0." and
                // drops a second dot.
                eAmount.setText(eAmount.getText().toString()+".");
                break;
            case R.id.bDelete:
                // Delete rewrites the whole text without its last character, which reaches the
                // watcher as one replacement starting at 0, so "0." becoming "0" is handled by its
                // second branch.
                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                break;
            case R.id.bUSD:
                try{
                    // bUSD switches between coin and dollar entry. balance is the spendable
                    // cryptoS, and bdUsdTotal is its dollar value; both are computed before any
                    // state changes, so an unparseable price or balance is only logged by the
                    // catch below.
                    String balance = cryptoS;
                    BigDecimal bdUsdTotal = new BigDecimal(coinValueS).multiply(new BigDecimal(balance));
                    // With an empty field only the mode, button colour and labels change; there is
                    // no amount to convert.
                    if(eAmount.getText().toString().isEmpty()){
                        if(isSwap){
                            isSwap = false;
                            bUSD.setTextColor(Color.parseColor("#ffffff"));
                            tAmountSymbol.setText(argSymbol);
                            // Strings.cryptoDefault formats the balance with argDecimals for the
                            // coin label.
                            tAvailable.setText(Strings.cryptoDefault(balance, argDecimals)+" "+argSymbol+" Available");
                        }else{
                            isSwap = true;
                            bUSD.setTextColor(Color.parseColor("#ffb600"));
                            tAmountSymbol.setText("USD");
                            tAvailable.setText("$"+String.format("%,.2f", Double.valueOf(bdUsdTotal.toPlainString()))+ " Available");
                        }
                    }else{
                        if(isSwap){
                            isSwap = false;
                            bUSD.setTextColor(Color.parseColor("#ffffff"));

                            // Leaving dollar mode puts back the coin amount kept in lastAmount
                            // rather than converting the shown dollar text back, with the watcher
                            // detached so the restored text is not treated as a dollar entry.
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(lastAmount);
                            eAmount.addTextChangedListener(textWatcher);

                            tAvailable.setText(Strings.cryptoDefault(balance, argDecimals)+" "+argSymbol+" Available");
                            tAmountSymbol.setText(argSymbol);
                        }else{
                            isSwap = true;
                            bUSD.setTextColor(Color.parseColor("#ffb600"));
                            // Entering dollar mode stores the typed coin amount in lastAmount,
                            // then shows price times amount. Example: coinValueS "2000" and "0.5"
                            // give "1000.0" before Strings.formatEnglish formats it; the Available
                            // label shows the balance in dollars through Strings.formatDefault.
                            lastAmount = eAmount.getText().toString();
                            String finalValue = new BigDecimal(coinValueS).multiply(new BigDecimal(eAmount.getText().toString())).toPlainString();
                            String finalAvailable = new BigDecimal(coinValueS).multiply(new BigDecimal(balance)).toPlainString();

                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.formatEnglish(finalValue));
                            eAmount.addTextChangedListener(textWatcher);

                            tAmountSymbol.setText("USD");
                            tAvailable.setText("$"+Strings.formatDefault(finalAvailable)+ " Available");
                        }
                    }
                }catch(Exception e){
                    Log.e("::_WalletSend", "bUSD onClick exception "+e.getMessage());
                }
                break;
            case R.id.bSlow:
                // Slow and Fast only set isSlow and swap the highlight; the fee itself is worked
                // out later, when Next runs.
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
            case R.id.bDollar:
                // A zero price would make the division below throw ArithmeticException, so the tap
                // does nothing in that case.
                if(new BigDecimal(coinValueS).signum() == 0) break;
                // The coin amount worth one dollar, at argDecimals places, rounded half-down.
                // Example: coinValueS "4" and argDecimals "8" give 0.25000000.
                BigDecimal bdCrypto = new BigDecimal("1.00").divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), RoundingMode.HALF_DOWN);
                // The watcher stays detached for the whole case, so neither the dollar conversion
                // nor the decimal trimming runs on the text set here; onButtonLit is called by
                // hand before reattaching it.
                eAmount.removeTextChangedListener(textWatcher);
                if(Double.valueOf(cryptoS) > 0){
                    if(isSwap){
                        // In dollar mode the field reads "1.00" and lastAmount holds the coin
                        // amount. If one dollar buys more than the balance, both fall back to the
                        // whole balance, e.g. balance "0.1" with bdCrypto 0.25 gives lastAmount
                        // "0.1" and shows 0.1 times the price.
                        if(bdCrypto.doubleValue() > Double.valueOf(cryptoS)){
                            lastAmount = cryptoS;
                            String finalValue = new BigDecimal(coinValueS).multiply(new BigDecimal(lastAmount)).toPlainString();
                            eAmount.setText(Strings.formatEnglish(finalValue));
                        }else{
                            lastAmount = bdCrypto.toPlainString();
                            eAmount.setText("1.00");
                        }
                    }else{
                        // In coin mode the field shows the one-dollar coin amount, capped at the
                        // balance.
                        if(bdCrypto.doubleValue() > Double.valueOf(cryptoS)){
                            eAmount.setText(cryptoS);
                        }else{
                            eAmount.setText(bdCrypto.toPlainString());
                        }
                    }
                }else{
                    // A spendable balance not above zero, which includes an XRP or XLM balance at
                    // or below its reserve, brings up the insufficient-funds alert and empties the
                    // field with a "0.0" hint.
                    alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\n"+
                                                "Please review your balance and adjust your a amount accordingly.\n\n" +
                                                "NOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. "+
                                                "Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                    eAmount.setText("");
                    eAmount.setHint("0.0");
                }
                onButtonLit();
                eAmount.addTextChangedListener(textWatcher);
                break;
            case R.id.bHalf:
                eAmount.removeTextChangedListener(textWatcher);
                if(Double.valueOf(cryptoS) > 0){
                    // Half the balance keeps the balance's own scale and rounds down, because this
                    // divide overload uses the dividend's scale. Examples: "1.00000001" gives
                    // "0.50000000", and "0.5" gives "0.2", not 0.25.
                    String finalHalf = new BigDecimal(cryptoS).divide(new BigDecimal("2"), RoundingMode.DOWN).toPlainString();
                    if(isSwap){
                        lastAmount = finalHalf;
                        // In dollar mode lastAmount holds the coin half and the field shows its
                        // dollar value.
                        String usdHalf = new BigDecimal(coinValueS).multiply(new BigDecimal(finalHalf)).toPlainString();
                        eAmount.setText(Strings.formatEnglish(usdHalf));
                    }else{
                        eAmount.setText(finalHalf);
                    }
                }else{
                    alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\n"+
                            "Please review your balance and adjust your a amount accordingly.\n\n" +
                            "NOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. "+
                            "Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                    eAmount.setText("");
                    eAmount.setHint("0.0");
                }
                onButtonLit();
                eAmount.addTextChangedListener(textWatcher);
                break;
            case R.id.bMax:
                eAmount.removeTextChangedListener(textWatcher);
                // Max fills in the full spendable cryptoS, in coin units or, in dollar mode, as
                // price times balance with lastAmount set to the balance; updateValue clicks this
                // button to clamp entries above the balance.
                if(Double.valueOf(cryptoS) > 0){
                    if(isSwap){
                        lastAmount = cryptoS;
                        String finalMax = new BigDecimal(coinValueS).multiply(new BigDecimal(cryptoS)).toPlainString();
                        eAmount.setText(Strings.formatEnglish(finalMax));
                    }else{
                        // Passing the balance through BigDecimal writes it without exponent
                        // notation, e.g. "1E-8" becomes "0.00000001".
                        eAmount.setText(new BigDecimal(cryptoS).toPlainString());
                    }
                }else{
                    alert("Insufficient Funds", "There are not enough funds to cover this transaction.\n\n"+
                            "Please review your balance and adjust your a amount accordingly.\n\n" +
                            "NOTE: Each cryptocurrency is different, sometimes requiring a minimum active balance or processing fees. "+
                            "Always be aware of the protocols for the cryptocurrency you are attempting to transfer.");
                    eAmount.setText("");
                    eAmount.setHint("0.0");
                }
                onButtonLit();
                eAmount.addTextChangedListener(textWatcher);
                break;
            case R.id.bNext:
                // Dollar mode sends the coin amount kept in lastAmount, not the dollar text; coin
                // mode sends the field text as typed.
                String sendS = isSwap ? lastAmount : eAmount.getText().toString();
                // An empty or zero amount returns without any message, while a zero spendable
                // balance shows an alert; in all three cases the screen is not locked.
                if(sendS.isEmpty()){
                    return;
                }else if(Double.valueOf(sendS) == 0){
                    return;
                }else if(Double.valueOf(cryptoS) == 0){
                    alert("Insufficient Funds","You do not have any funds. Deposit funds to continue.");
                    return;
                }

                // The screen is locked before the background work starts: Next loses its label,
                // the spinner shows and vBlocker becomes visible; the catch block at the end
                // undoes each of these.
                isSending = true;
                bNext.setText("");
                progessBarNext.setVisibility(View.VISIBLE);
                vBlocker.setVisibility(View.VISIBLE);

                // The work runs on the executor because the fee lookups, node requests and signing
                // calls block, and Android does not allow network calls on the main thread.
                executorService.submit(() -> {
                   // Waits 750 ms before any branch runs, with the spinner already showing.
                   sleep(750);
                    try{

                        // The branch is chosen by symbol, then by token type, then by name, and
                        // the first match wins; anything unmatched falls to the final branch,
                        // which checks the BCH balance.
                        if(argSymbol.equalsIgnoreCase("BTC")){

                            final String changeAddress = Objects.addressBTC(getActivity());
                            final String toAddress = argAddress;
                            // BTC.Math.integer turns the decimal amount into whole base units,
                            // which the 546 threshold and the fee comparison below use.
                            final long amount = BTC.Math.integer(sendS);

                            // Amounts under 546 units are refused with the alert; the worker then
                            // reaches the closing throw, so the button is reset.
                            if(amount < 546){
                                alert("Alert", "Sending amount is to low. Please make sure you send more than 546 Satoshis.\n\n 0.000000546 BTC");
                            }else{
                                JSONObject jsonObject;
                                JSONArray unspentTx;

                                String jsonArrayS = Https.get("https://mobile.coinservice.example/v1/fee/btc");
                                if(jsonArrayS != null){
                                    jsonObject = new JSONObject(jsonArrayS);

                                    if(jsonObject.has("error")){
                                        alert("Alert", jsonObject.getString("error"));
                                    }else{

                                        long feeSubtotal, feeFinal;
                                        // The fee service returns rates as strings under "medium"
                                        // and "fast"; isSlow picks medium. An "error" key stops
                                        // the branch with an alert, and a null reply stops it by
                                        // throwing.
                                        if(isSlow){ feeSubtotal = Long.valueOf(jsonObject.getString("medium")); }else{ feeSubtotal = Long.valueOf(jsonObject.getString("fast")); }

                                        // Unspent outputs are looked up for the wallet's own
                                        // address; if there are none, "No free outputs to spend"
                                        // is shown.
                                        unspentTx = Bitcoin.unspentTx(changeAddress);
                                        if(unspentTx != null){
                                            feeFinal = Long.valueOf(Bitcoin.minerFee(changeAddress, changeAddress, amount, feeSubtotal, unspentTx));
                                            // crypto is the whole balance in base units and change
                                            // is the balance less the amount, before fees; both go
                                            // with the fee into sendingWithChange, whose "sending"
                                            // and "change" fields are used from here on.
                                            long crypto = BTC.Math.integer(cryptoS), change = crypto - amount;

                                            if(feeFinal > crypto){ // transaction fees can't be higher than what one owns of the crypto
                                                alert("Alert", "Your BTC transaction fee is greater than what you currently own. Add more BTC to your Cobalt Vault.");
                                            }else{

                                                JSONObject jObjAmount = BTC.Utils.sendingWithChange(crypto, amount, feeFinal, change);
                                                final long amountSending = jObjAmount.getLong("sending");
                                                final long amountChange = jObjAmount.getLong("change");
                                                // The transaction is built for amountSending with
                                                // the fee rate feeSubtotal and the same unspent
                                                // outputs; the "tx" field of the reply becomes
                                                // argTx.
                                                String jsonObjectS = Bitcoin.buildTransactionFinal(changeAddress, toAddress, amountSending, feeSubtotal, unspentTx);
                                                if(jsonObjectS != null){
                                                    JSONObject jsonObject2 = new JSONObject(jsonObjectS);
                                                    Bundle bundle = new Bundle();

                                                    // Branches fill the same core keys for
                                                    // WalletSendConfirmFragment, with amounts turned
                                                    // back into decimal strings, here by
                                                    // BTC.Math.formatS; some branches add argGasLimit or
                                                    // argIsContractAddress.
                                                    bundle.putString("argName", argName);
                                                    bundle.putString("argSymbol", argSymbol);
                                                    bundle.putString("argPrice", argPrice);
                                                    bundle.putString("argCrypto", argCrypto);
                                                    bundle.putString("argToken", argToken);
                                                    bundle.putString("argContract", argContract);
                                                    bundle.putString("argHex", argHex);
                                                    bundle.putString("argDecimals", argDecimals);
                                                    bundle.putString("argAddressTo", toAddress);
                                                    bundle.putString("argSending", BTC.Math.formatS(amountSending));
                                                    bundle.putString("argFee", BTC.Math.formatS(feeFinal));
                                                    bundle.putString("argChange", BTC.Math.formatS(amountChange));
                                                    bundle.putString("argTx", jsonObject2.getString("tx"));
                                                    bundle.putString("argMemo", argMemo);
                                                    bundle.putBoolean("argSwap", isSwap);

                                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                                    walletSendConfirmFragment.setArguments(bundle);

                                                    // fragmentAdd is called from the worker thread;
                                                    // control then falls through to the closing throw,
                                                    // which resets Next on the UI thread.
                                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                                }else {
                                                    throw new Exception();
                                                }
                                            }
                                        }else{
                                            alert("Alert", "No free outputs to spend");
                                        }
                                    }
                                }else{
                                    throw new Exception();
                                }

                            }

                        }else if(argSymbol.equalsIgnoreCase("BCH")){
                            // BCH is built by a remote service in two requests: the first, for a
                            // fixed 546 units, returns a transaction whose hex is used only to
                            // estimate the fee, and the second builds the real transaction with
                            // that fee.
                            final String privateKey = Objects.privateKeyBCH(getActivity());
                            final String toAddress = argAddress;
                            final long amount = BTC.Math.integer(sendS);

                            if(amount < 546){
                                alert(BCH.invalidS, BCH.satoshi546S);
                            }else{
                                JSONObject jsonObject;

                                jsonObject = new JSONObject();
                                jsonObject.put("privateKey", privateKey);
                                jsonObject.put("toAddress", toAddress);
                                jsonObject.put("amount", Long.valueOf(546));

                                String jsonArrayS = Http.postJSON("https://api.txbuilder.example/transaction/BCH/generate", jsonObject.toString());
                                if(jsonArrayS != null){
                                    jsonObject = new JSONObject(jsonArrayS);

                                    if(jsonObject.has("error")){
                                        String errorS = jsonObject.getString("error");
                                        // An error reply resets the button itself on the UI thread
                                        // and returns, because the return skips the closing throw
                                        // and its catch.
                                        getActivity().runOnUiThread(() -> {
                                            alert("Transaction Failed", errorS);
                                            bNext.setText("NEXT");
                                            progessBarNext.setVisibility(View.GONE);
                                            vBlocker.setVisibility(View.GONE);
                                        });
                                        return;
                                    }else{

                                        // BCH.fee derives a fee from the first reply's hex,
                                        // converted to base units; Fast doubles it, e.g. 300
                                        // becomes 600.
                                        long crypto = BTC.Math.integer(cryptoS), change = crypto - amount;
                                        long feeL = BTC.Math.integer(BCH.fee(jsonObject.getString("hex")));
                                        if(!isSlow) feeL = feeL * 2;

                                        if(feeL > crypto){ // transaction fees can't be higher than what one owns of the crypto
                                            alert("Alert", "Your BCH transaction fee is greater than what you currently own. Add more BCH to your Cobalt Vault.");
                                        }else{

                                            // As in the BTC branch, sendingWithChange gets the
                                            // balance, amount, fee and change in base units.
                                            JSONObject jObjAmount = BTC.Utils.sendingWithChange(crypto, amount, feeL, change);
                                            final long amountSending = jObjAmount.getLong("sending");
                                            final long amountChange = jObjAmount.getLong("change");

                                            jsonObject = new JSONObject();
                                            jsonObject.put("privateKey", privateKey);
                                            jsonObject.put("toAddress", toAddress);
                                            jsonObject.put("amount", amountSending);
                                            // The second request carries amountSending and feeL;
                                            // its "hex" reply, not the first one, becomes argTx.
                                            jsonObject.put("fee", feeL);

                                            jsonArrayS = Http.postJSON("https://api.txbuilder.example/transaction/BCH/generate", jsonObject.toString());
                                            if(jsonArrayS != null){
                                                jsonObject = new JSONObject(jsonArrayS);
                                                if(jsonObject.has("error")){
                                                    String errorS = jsonObject.getString("error");
                                                    getActivity().runOnUiThread(() -> {
                                                        alert("Transaction Failed", errorS);
                                                        bNext.setText("NEXT");
                                                        progessBarNext.setVisibility(View.GONE);
                                                        vBlocker.setVisibility(View.GONE);
                                                    });
                                                    return;
                                                }else{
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
                                                    bundle.putString("argSending", BTC.Math.formatS(amountSending));
                                                    bundle.putString("argFee", BTC.Math.formatS(feeL));
                                                    bundle.putString("argChange", BTC.Math.formatS(amountChange));
                                                    bundle.putString("argTx", jsonObject.getString("hex"));
                                                    bundle.putString("argMemo", argMemo);
                                                    bundle.putBoolean("argSwap", isSwap);

                                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                                    walletSendConfirmFragment.setArguments(bundle);

                                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                                }
                                            }else{
                                                throw new Exception();
                                            }
                                        }
                                    }
                                }else{
                                    throw new Exception();
                                }
                            }

                        }else if(argSymbol.equalsIgnoreCase("LTC")){
                            // LTC follows the BCH two-request pattern, but an error in the first
                            // reply only alerts and falls through to the reset, and a null first
                            // reply shows a connection alert instead of throwing.
                            final String privateKey = Objects.privateKeyLTC(getActivity());
                            final String toAddress = argAddress;
                            final long amount = BTC.Math.integer(sendS);

                            if(amount < 546){
                                alert(Litecoin.t_invalid, Litecoin.m_546);
                            }else{
                                JSONObject jsonObject;

                                jsonObject = new JSONObject();
                                jsonObject.put("privateKey", privateKey);
                                jsonObject.put("toAddress", toAddress);
                                jsonObject.put("amount", Long.valueOf(546));

                                String jsonArrayS = Http.postJSON("https://api.txbuilder.example/transaction/LTC/generate", jsonObject.toString());
                                if(jsonArrayS != null){
                                    jsonObject = new JSONObject(jsonArrayS);

                                    if(jsonObject.has("error")){
                                        alert("Transaction Failed", jsonObject.getString("error"));
                                    }else{

                                        long crypto = BTC.Math.integer(cryptoS), change = crypto - amount;
                                        long feeL = BTC.Math.integer(Litecoin.fee(jsonObject.getString("hex")));
                                        if(!isSlow) feeL = feeL * 2;

                                        if(feeL > crypto){ // transaction fees can't be higher than what one owns of the crypto
                                            alert("Alert", "Your LTC transaction fee is greater than what you currently own. Add more LTC to your Cobalt Vault.");
                                        }else{

                                            JSONObject jObjAmount = BTC.Utils.sendingWithChange(crypto, amount, feeL, change);
                                            final long amountSending = jObjAmount.getLong("sending");
                                            final long amountChange = jObjAmount.getLong("change");

                                            jsonObject = new JSONObject();
                                            jsonObject.put("privateKey", privateKey);
                                            jsonObject.put("toAddress", toAddress);
                                            jsonObject.put("amount", amountSending);
                                            jsonObject.put("fee", feeL);

                                            jsonArrayS = Http.postJSON("https://api.txbuilder.example/transaction/LTC/generate", jsonObject.toString());
                                            if(jsonArrayS != null){
                                                jsonObject = new JSONObject(jsonArrayS);

                                                if(jsonObject.has("error")){
                                                    String errorS = jsonObject.getString("error");
                                                    getActivity().runOnUiThread(() -> {
                                                        alert("Transaction Failed", errorS);
                                                        bNext.setText("NEXT");
                                                        progessBarNext.setVisibility(View.GONE);
                                                        vBlocker.setVisibility(View.GONE);
                                                    });
                                                    return;
                                                }else{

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
                                                    bundle.putString("argSending", BTC.Math.formatS(amountSending));
                                                    bundle.putString("argFee", BTC.Math.formatS(feeL));
                                                    bundle.putString("argChange", BTC.Math.formatS(amountChange));
                                                    bundle.putString("argTx", jsonObject.getString("hex"));
                                                    bundle.putString("argMemo", argMemo);
                                                    bundle.putBoolean("argSwap", isSwap);

                                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                                    walletSendConfirmFragment.setArguments(bundle);

                                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                                }
                                            }else{
                                                throw new Exception();
                                            }
                                        }
                                    }
                                }else{
                                    alert("Alert", "Error when trying to connect to LTC node.");
                                }
                            }

                        }else if(argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()){
                            // DGB signs through DGB.API twice: first for a fixed 546 units to
                            // measure the fee from the returned txraw, then for the real amount
                            // with that fee.
                            final String privateKey = DGB.Keys.privateKey(getActivity());
                            final String changeAddress = DGB.Keys.address(getActivity());
                            final String toAddress = argAddress;
                            // DGB.Math.integer returns a number object here, so longValue gives
                            // base units; the first signing still uses the fixed amountBD of 546.
                            final long amount = DGB.Math.integer(sendS).longValue();

                            BigDecimal amountBD = new BigDecimal(546);
                            if(amount < 546){
                                alert("Alert", "The amount of DGB you are sending is to low.\n\nPlease make sure you send more than 546 Satoshis.\n\n0.000000546 DGB");
                            }else{
                                String SignedTransaction = DGB.API.sign(privateKey, toAddress, amountBD);
                                if(SignedTransaction == null){
                                    alert("Alert", "Error when trying to connect to Digibyte node.");
                                }else{

                                    JSONObject jsonObject = new JSONObject(SignedTransaction);
                                    if(jsonObject.has("error")){
                                        alert("Alert", jsonObject.getString("error"));
                                    }else{

                                        long crypto = BTC.Math.integer(cryptoS), change = crypto - amount;
                                        // The measured fee goes through Strings.currencyy with 0
                                        // and 8 and stays a decimal string; Fast doubles it, e.g.
                                        // "0.0001" becomes "0.0002".
                                        String feeL = Strings.currencyy(DGB.Utils.fee(jsonObject.getString("txraw")), 0, 8);
                                        if(!isSlow) feeL = new BigDecimal(feeL).multiply(new BigDecimal("2")).toPlainString();

                                        // finalFee is the same fee in base units, for
                                        // sendingWithChange and the second signing, while the
                                        // decimal feeL goes into argFee and into the comparison
                                        // with cryptoS.
                                        long finalFee = DGB.Math.integer(feeL).longValue();
                                        if(Double.valueOf(feeL) > Double.valueOf(cryptoS)){ // transaction fees can't be higher than what one owns of the crypto
                                            alert("Alert", "Your DGB transaction fee is greater than what you currently own. Add more DGB to your Cobalt Vault.");
                                        }else{

                                            JSONObject jObjAmount = BTC.Utils.sendingWithChange(crypto, amount, finalFee, change);
                                            final long amountSending = jObjAmount.getLong("sending");
                                            final long amountChange = jObjAmount.getLong("change");
                                            final String amountSendingS = BTC.Math.formatS(amountSending);
                                            final String amountChangeS = BTC.Math.formatS(amountChange);

                                            String jsonObjectS = DGB.API.sign(privateKey, toAddress, new BigDecimal(amountSending), new BigDecimal(finalFee));
                                            if(jsonObjectS != null){
                                                jsonObject = new JSONObject(jsonObjectS);

                                                if(jsonObject.has("error")){
                                                    alert("Alert", jsonObject.getString("error"));
                                                }else{
                                                    String hex = jsonObject.getString("txraw");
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
                                                    bundle.putString("argSending", amountSendingS);
                                                    bundle.putString("argFee", feeL);
                                                    bundle.putString("argChange", amountChangeS);
                                                    bundle.putString("argTx", hex);
                                                    bundle.putString("argMemo", argMemo);
                                                    bundle.putBoolean("argSwap", isSwap);

                                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                                    walletSendConfirmFragment.setArguments(bundle);

                                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                                }
                                            }else{
                                                alert("Alert", "Error when trying to connect to node.");
                                            }
                                        }
                                    }
                                }
                            }

                        }else if(argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty() || argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO")){
                            // NEO and GAS build no transaction: the fee is "0.0", argTx is empty
                            // and the change is the balance minus the amount, e.g. argCrypto "10"
                            // and sendS "3" give "7".
                            BigDecimal amount = new BigDecimal(argCrypto);
                            amount = amount.subtract(new BigDecimal(sendS));

                            Bundle bundle = new Bundle();

                            bundle.putString("argName", argName);
                            bundle.putString("argSymbol", argSymbol);
                            bundle.putString("argPrice", argPrice);
                            // Like the XRP and XLM branches, this one passes cryptoS as argCrypto,
                            // where most others pass argCrypto itself.
                            bundle.putString("argCrypto", cryptoS);
                            bundle.putString("argToken", argToken);
                            bundle.putString("argContract", argContract);
                            bundle.putString("argHex", argHex);
                            bundle.putString("argDecimals", argDecimals);
                            bundle.putString("argAddressTo", argAddress);
                            bundle.putString("argSending", sendS);
                            bundle.putString("argFee", "0.0");
                            bundle.putString("argChange", amount.toPlainString());
                            bundle.putString("argTx", "");
                            bundle.putString("argMemo", argMemo);
                            bundle.putBoolean("argSwap", isSwap);

                            WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                            walletSendConfirmFragment.setArguments(bundle);

                            fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");

                        }else if(argSymbol.equalsIgnoreCase("XRP")){
                            // XRP makes no call here beyond XRP.fee; amounts become whole units
                            // through XRP.Math.integer, and argTx is left empty.
                            final String toAddress = argAddress;
                            String feeS = XRP.fee();

                            long balanceL = XRP.Math.integer(cryptoS), amountL = XRP.Math.integer(sendS), feeL = XRP.Math.integer(feeS);

                            // If amount plus fee would exceed the spendable balance, the fee comes
                            // out of the amount. Example in units: balance 100, amount 100 and fee
                            // 1 give amount 99; an amount of 50 stays 50.
                            if(((amountL+feeL) > balanceL)){
                                amountL -= feeL; // this subtracts the fees from the total amount you wish to send
                            }

                            // Change is measured from argCrypto, the full balance including the
                            // reserve, not from the spendable cryptoS; e.g. argCrypto 120 units,
                            // amount 99 and fee 1 give change 20.
                            long changeL = XRP.Math.integer(argCrypto) - (amountL + feeL);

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
                            bundle.putString("argSending", XRP.Math.formatS(amountL));
                            bundle.putString("argFee", XRP.Math.formatS(feeL));
                            bundle.putString("argChange", XRP.Math.formatS(changeL));
                            bundle.putString("argTx", "");
                            bundle.putString("argMemo", argMemo);
                            bundle.putBoolean("argSwap", isSwap);

                            WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                            walletSendConfirmFragment.setArguments(bundle);

                            fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");

                        }else if(argSymbol.equalsIgnoreCase("XLM")){
                            final String toAddress = argAddress;

                            // XLM mirrors XRP with Stellar.Math; Stellar.fee is parsed with
                            // Long.valueOf, so it has to be a whole number of base units or the
                            // catch resets the screen.
                            long balanceL = Stellar.Math.integer(cryptoS), amountL = Stellar.Math.integer(sendS), feeL = Long.valueOf(Stellar.fee());

                            if(((amountL+feeL) > balanceL)){
                                amountL -= feeL; // this subtracts the fees from the total amount you wish to send
                            }

                            long changeL = Stellar.Math.integer(argCrypto) - (amountL + feeL);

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
                            bundle.putString("argSending", Stellar.Math.formatS(amountL));
                            bundle.putString("argFee", Stellar.Math.formatS(feeL));
                            bundle.putString("argChange", Stellar.Math.formatS(changeL));
                            bundle.putString("argTx", "");
                            bundle.putString("argMemo", argMemo);
                            bundle.putBoolean("argSwap", isSwap);

                            WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                            walletSendConfirmFragment.setArguments(bundle);

                            fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");

                        }else if(argSymbol.equalsIgnoreCase("ETH")){
                            // ETH and contract sends share a fee from the fee service, a build
                            // step and the same trimming of the amount when amount plus fee
                            // exceeds the balance.
                            final String addressFrom = Objects.addressETH(getActivity());
                            final String toAddress = argAddress;
                            // substring(2) drops the first two characters of the destination, e.g.
                            // "0xab12" becomes "ab12", for the builders; argAddressTo keeps the
                            // full text.
                            final String toAddressFinal = argAddress.substring(2);

                            boolean hasError = false;
                            long gasPrice;
                            String feeFinal;
                            BigInteger value, gasBI, gasLimit;

                            String jsonArrayS = Https.get("https://mobile.coinservice.example/v1/fee/eth");
                            if(jsonArrayS != null){
                                JSONObject jsonObject = new JSONObject(jsonArrayS);
                                if(jsonObject.has("error")){
                                    alert("Alert", jsonObject.getString("error"));
                                }else{
                                    // The medium or fast value is a gas price; gasWithCustomLimit
                                    // combines it with isSlow, the contract flag and argGasLimit
                                    // into a fee in coin units, since it is compared with cryptoS,
                                    // and Gwei.integer converts the price for the builder.
                                    if(isSlow){ gasPrice = Long.valueOf(jsonObject.getString("medium")); }else{ gasPrice = Long.valueOf(jsonObject.getString("fast")); }

                                    feeFinal = Ethereum.Utils.gasWithCustomLimit(gasPrice, isSlow, argIsContractAddress, argGasLimit);
                                    gasBI = Ethereum.Gwei.integer(gasPrice);

                                    // argGasLimit has to be a plain integer string, or new
                                    // BigInteger throws and the catch resets the screen.
                                    gasLimit = new BigInteger(argGasLimit);

                                    if(Double.valueOf(feeFinal) > Double.valueOf(cryptoS)){ // transaction fees can't be higher than what one owns of the crypto
                                        alert("Alert", "Your Ethereum transaction fee is greater than what you currently own. Add more Ethereum to your Cobalt Vault.");
                                    }else{

                                        BigDecimal amountBD = new BigDecimal(sendS).add(new BigDecimal(feeFinal));
                                        BigDecimal amountBDSending = new BigDecimal(sendS);

                                        // Example: cryptoS "1.0", sendS "1.0" and fee "0.002"
                                        // total 1.002, above the balance, so 0.998 is sent; a send
                                        // of "0.5" stays 0.5.
                                        if(amountBD.doubleValue() > Double.valueOf(cryptoS)){
                                            amountBDSending = amountBDSending.subtract(new BigDecimal(feeFinal)); // this subtracts the fees from the total amount you wish to send
                                        }

                                        value = Ethereum.Wei.integer(amountBDSending.toPlainString());

                                        // Change is computed in wei as the full argCrypto less the
                                        // sent value and the fee, then formatted back by
                                        // Wei.formatS for argChange.
                                        BigInteger change = Ethereum.Wei.integer(argCrypto).subtract(value.add(Ethereum.Wei.integer(feeFinal)));
                                        String hex;
                                        // Contract recipients use the builder that takes gasLimit;
                                        // plain transfers use buildTransaction, which does not
                                        // take it.
                                        if(argIsContractAddress){
                                            hex = Ethereum.buildContractTransactionWithLimit(addressFrom, toAddressFinal, value, gasBI, gasLimit);
                                        }else{
                                            hex = Ethereum.buildTransaction(addressFrom, toAddressFinal, value, gasBI);
                                        }
                                        
                                        // A null hex sets hasError, which skips the confirmation;
                                        // the closing throw then resets the screen.
                                        if(hex == null){
                                            alert("Alert", "Error while building transaction. Please try again.");
                                            hasError = true;
                                        }

                                        if(!hasError){

                                            Bundle bundle = new Bundle();

                                            bundle.putString("argName", argName);
                                            bundle.putString("argSymbol", argSymbol);
                                            bundle.putString("argPrice", argPrice);
                                            bundle.putString("argCrypto", argCrypto);
                                            bundle.putString("argToken", argToken);
                                            bundle.putString("argContract", argContract);
                                            bundle.putString("argHex", argHex);
                                            bundle.putString("argDecimals", argDecimals);
                                            // ETH adds argIsContractAddress and argGasLimit to the
                                            // usual keys.
                                            bundle.putBoolean("argIsContractAddress", argIsContractAddress);
                                            bundle.putString("argAddressTo", toAddress);
                                            bundle.putString("argSending", amountBDSending.toPlainString());
                                            bundle.putString("argFee", feeFinal);
                                            bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                            bundle.putString("argTx", hex);
                                            bundle.putString("argMemo", argMemo);
                                            bundle.putString("argGasLimit", argGasLimit);
                                            bundle.putBoolean("argSwap", isSwap);

                                            WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                            walletSendConfirmFragment.setArguments(bundle);

                                            fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                        }
                                    }
                                }
                            }else{
                                throw new Exception();
                            }

                        }else if(argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()){
                            // This branch reuses the ETH address and private key and the Wei/Gwei
                            // conversions; the gas price, fee and hex come from the GO helpers
                            // called below, and the amount is trimmed by the fee as in the ETH
                            // branch.
                            final String addressFrom = Objects.addressETH(getActivity());
                            final String privateKey = Objects.privateKeyETH(getActivity());
                            final String toAddressFinal = argAddress.substring(2);

                            BigInteger value = null, gasBI;
                            long gasPrice = 0;

                            gasPrice = GO.Utils.gas(isSlow);
                            String fee = GO.Utils.gasWithLimit(gasPrice, isSlow, argIsContractAddress);
                            gasBI = Ethereum.Gwei.integer(gasPrice);

                            if(Double.valueOf(fee) > Double.valueOf(cryptoS)){ // transaction fees can't be higher than what one owns of the crypto
                                alert("Alert", "Your GO transaction fee is greater than what you currently own. Add more GO to your Cobalt Vault.");
                            }else{

                                BigDecimal amountBD = new BigDecimal(sendS).add(new BigDecimal(fee));
                                BigDecimal amountBDSending = new BigDecimal(sendS);

                                if(amountBD.doubleValue() > Double.valueOf(cryptoS))
                                    amountBDSending = amountBDSending.subtract(new BigDecimal(fee)); // this subtracts the fees from the total amount you wish to send

                                value = Ethereum.Wei.integer(amountBDSending.toPlainString()); // must be java.math.BigInteger

                                BigInteger crypto = Ethereum.Wei.integer(argCrypto);
                                BigInteger change = crypto.subtract(value.add(Ethereum.Wei.integer(fee)));

                                String hex = GO.sign(privateKey, addressFrom, toAddressFinal, gasBI, value);

                                if(hex == null){
                                    alert("Alert", "Error trying to connect to GO node.");
                                }else{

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
                                    bundle.putString("argSending", amountBDSending.toPlainString());
                                    bundle.putString("argFee", fee);
                                    bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                    bundle.putString("argTx", hex);
                                    bundle.putString("argMemo", argMemo);
                                    bundle.putBoolean("argSwap", isSwap);

                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                    walletSendConfirmFragment.setArguments(bundle);

                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                }
                            }

                        }else if(argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")){
                            // This native-coin branch matches argName by its full name, ignoring
                            // case, rather than by symbol; BSC.gas supplies the price, and the
                            // rest follows the GO branch with BSC.sign.
                            final String addressFrom = Objects.addressETH(getActivity());
                            final String privateKey = Objects.privateKeyETH(getActivity());
                            final String toAddressFinal = argAddress.substring(2);

                            long gasPrice = 0;
                            gasPrice = BSC.gas();
                            // Fast doubles the price, e.g. 5 becomes 10, and the doubled value
                            // feeds both the fee and gasBI.
                            if(!isSlow) gasPrice = gasPrice * 2;

                            String fee = BSC.gasWithCustomLimit(gasPrice, argIsContractAddress, argGasLimit);
                            BigInteger gasBI = Ethereum.Gwei.integer(gasPrice);

                            if(Double.valueOf(fee) > Double.valueOf(cryptoS)){ // transaction fees can't be higher than what one owns of the crypto
                                alert("Alert", "Your BNB transaction fee is greater than what you currently own. Add more GO to your Cobalt Vault.");
                            }else{

                                BigDecimal amountBD = new BigDecimal(sendS).add(new BigDecimal(fee));
                                BigDecimal amountBDSending = new BigDecimal(sendS);

                                if(amountBD.doubleValue() > Double.valueOf(cryptoS))
                                    amountBDSending = amountBDSending.subtract(new BigDecimal(fee)); // this subtracts the fees from the total amount you wish to send

                                BigInteger value = Ethereum.Wei.integer(amountBDSending.toPlainString()); // must be java.math.BigInteger

                                BigInteger crypto = Ethereum.Wei.integer(argCrypto);
                                BigInteger change = crypto.subtract(value.add(Ethereum.Wei.integer(fee)));
                                String hex = BSC.sign(privateKey, addressFrom, toAddressFinal, value, gasBI);

                                if(hex == null){
                                    alert("Alert", "Error trying to connect to BNB node.");
                                }else{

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
                                    bundle.putString("argSending", amountBDSending.toPlainString());
                                    bundle.putString("argFee", fee);
                                    bundle.putString("argChange", Ethereum.Wei.formatS(change.toString()));
                                    bundle.putString("argTx", hex);
                                    bundle.putString("argMemo", argMemo);
                                    bundle.putBoolean("argSwap", isSwap);

                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                    walletSendConfirmFragment.setArguments(bundle);

                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                                }
                            }

                        }else if(argToken.equalsIgnoreCase("ERC20")){
                            // ERC20 tokens pay fees in ETH: the fee is compared with the ETH
                            // balance from the database, the token amount is not trimmed by the
                            // fee, and the change is the token balance minus the amount.
                            long feeL = 0;
                            String hex = null, addressFrom = Objects.addressETH(getActivity()), privateKey = Objects.privateKeyETH(getActivity()), toAddress = argAddress, decimals = Erc20.decimals(argDecimals);
                            BigInteger gasPrice, amount;

                            String ethCrypto = database.getWalletCrypto("ETH"), jsonArrayS = Https.get("https://mobile.coinservice.example/v1/fee/eth");
                            JSONObject jsonObject;

                            if(jsonArrayS != null){
                                jsonObject = new JSONObject(jsonArrayS);
                                if(jsonObject.has("error")){
                                    alert("Alert", jsonObject.getString("error"));
                                }else{

                                    if(isSlow){ feeL = Long.valueOf(jsonObject.getString("medium")); }else{ feeL = Long.valueOf(jsonObject.getString("fast")); }
                                    // Passes true for the contract flag whatever
                                    // argIsContractAddress holds.
                                    String feeFinal = Ethereum.Utils.gasWithCustomLimit(feeL, isSlow, true, argGasLimit);
                                    gasPrice = Ethereum.Gwei.integer(feeL); // must be java.math.BigInteger
                                    final BigInteger gasLimit = new BigInteger(argGasLimit);

                                    if(Double.valueOf(feeFinal) > Double.valueOf(ethCrypto)){ // transaction fees can't be higher than what one owns of the crypto
                                        alert("Alert", "You currently do not have enough Ethereum to send this ERC20 transaction. Add more Ethereum to your Cobalt Vault.");
                                    }else{

                                        // The decimal amount is scaled by
                                        // Erc20.decimals(argDecimals) and truncated by
                                        // toBigInteger; e.g. if that returns "1000000", "1.5"
                                        // becomes 1500000 and "0.0000005" becomes 0.
                                        amount = new BigDecimal(sendS).multiply(new BigDecimal(decimals)).toBigInteger(); // amount to send
                                        // Change stays in token units and leaves out the fee,
                                        // which is paid in ETH.
                                        String changeS = new BigDecimal(argCrypto).subtract(new BigDecimal(sendS)).toPlainString(); // change

                                        hex = Erc20.signS(privateKey, addressFrom, toAddress, argContract, amount, gasPrice, gasLimit);

                                        if(hex == null){
                                            throw new Exception();
                                        }else{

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
                                            bundle.putString("argSending", sendS);
                                            bundle.putString("argFee", feeFinal);
                                            bundle.putString("argChange", changeS);
                                            bundle.putString("argTx", hex.substring(2)); // strips the 0x prefix from the hex
                                            bundle.putString("argMemo", argMemo);
                                            bundle.putString("argGasLimit", argGasLimit);
                                            bundle.putBoolean("argSwap", isSwap);

                                            WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                            walletSendConfirmFragment.setArguments(bundle);

                                            fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");

                                        }
                                    }
                                }
                            }else{
                                throw new Exception();
                            }

                        }else if(argToken.equalsIgnoreCase("BEP20")){

                            // BEP20 follows ERC20 but takes its gas price from BSC.gas, doubled
                            // for Fast, and compares the fee with argCrypto instead of a balance
                            // from the database.
                            long feeL = 0;
                            String hex = null, addressFrom = Objects.addressETH(getActivity()), privateKey = Objects.privateKeyETH(getActivity()), toAddress = argAddress, decimals = BSC.decimals(argDecimals);
                            BigInteger gasPrice, amount;

                            String ethCrypto = argCrypto;

                            feeL = BSC.gas();
                            if(!isSlow) feeL = feeL * 2;
                            String feeFinal = BSC.gasWithCustomLimit(feeL, true, argGasLimit);
                            gasPrice = Ethereum.Gwei.integer(feeL); // must be java.math.BigInteger
                            final BigInteger gasLimit = new BigInteger(argGasLimit);

                            if(Double.valueOf(feeFinal) > Double.valueOf(ethCrypto)){ // transaction fees can't be higher than what one owns of the crypto
                                alert("Alert", "You currently do not have enough Binance Coin (Binance Smart Chain) to send this BEP20 transaction. Add more Binance Coin (Binance Smart Chain) to your Cobalt Vault.");
                            }else{

                                // Scaling works as in the ERC20 branch, with BSC.decimals
                                // supplying the multiplier.
                                amount = new BigDecimal(sendS).multiply(new BigDecimal(decimals)).toBigInteger(); // amount to send
                                String changeS = new BigDecimal(argCrypto).subtract(new BigDecimal(sendS)).toPlainString(); // change

                                hex = BSC.signBEP20(privateKey, addressFrom, toAddress, argContract, amount, gasPrice, gasLimit);

                                if(hex == null){
                                    throw new Exception();
                                }else{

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
                                    bundle.putString("argSending", sendS);
                                    bundle.putString("argFee", feeFinal);
                                    bundle.putString("argChange", changeS);
                                    bundle.putString("argTx", hex.substring(2)); // strips the 0x prefix from the hex
                                    bundle.putString("argMemo", argMemo);
                                    bundle.putString("argGasLimit", argGasLimit);
                                    bundle.putBoolean("argSwap", isSwap);

                                    WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                    walletSendConfirmFragment.setArguments(bundle);

                                    fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");

                                }
                            }

                        }else{
                            // Each asset no earlier branch matched lands here: nothing is built,
                            // the fee is "0.0" and the change is argCrypto minus the amount,
                            // provided the stored BCH balance meets the threshold.
                            final String toAddress = argAddress;
                            final String contract = argContract;

                            // getWalletCrypto has to return a number string, or Double.valueOf
                            // throws and the catch resets the screen.
                            final String btcCrypto = database.getWalletCrypto("BCH");
                            if(Double.valueOf(btcCrypto) < 0.00001092){ // minimum balance of bch for sending slp
                                alert("Alert", "You currently do not have enough BitcoinCash to send this SLP transaction. Add more BitcoinCash to your Cobalt Vault.");
                            }else{

                                BigDecimal changeBD = new BigDecimal(argCrypto).subtract(new BigDecimal(sendS));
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
                                bundle.putString("argSending", sendS);
                                bundle.putString("argFee", "0.0");
                                bundle.putString("argChange", changeBD.toPlainString());
                                bundle.putString("argTx", "");
                                bundle.putString("argMemo", argMemo);
                                bundle.putBoolean("argSwap", isSwap);

                                WalletSendConfirmFragment walletSendConfirmFragment = new WalletSendConfirmFragment();
                                walletSendConfirmFragment.setArguments(bundle);

                                fragmentAdd(walletSendConfirmFragment,"WalletSendConfirmFragment");
                            }
                        }

                        // every finished path goes through the catch below to reset the button
                        throw new Exception();
                    }catch(Exception e){
                        // Reached through the closing throw as well as through real failures, so
                        // the logged message may be null; after 500 ms the UI thread restores
                        // Next's label, hides the spinner and blocker and clears isSending.
                        Log.e("::_WalletSendAmount", "bNext exception "+e.getMessage());
                        sleep(500);
                        // View changes have to happen on the UI thread, so the worker posts them
                        // with runOnUiThread.
                        getActivity().runOnUiThread(() -> {
                            bNext.setText("NEXT");
                            progessBarNext.setVisibility(View.GONE);
                            vBlocker.setVisibility(View.GONE);
                            isSending = false;
                        });
                    }
                });
                break;
            case R.id.iBack:
                // Back goes through the activity's back handling, as the system back key would.
                MainActivityJ.activity.onBackPressed();
                break;
            case R.id.iQ:
                // The help icon shows the reserve explanation only for XRP and XLM; for any other
                // asset a tap does nothing beyond the vibration.
                if(argSymbol.equalsIgnoreCase("XRP")){
                    alert("Required Minimum Balance (RMB)", "The current minimum reserve requirement is 20 XRP. (This is the cost of an address that owns no other objects in the ledger.) Each new account must set aside this much XRP, which cannot be recovered or sent to others.");
                }else if(argSymbol.equalsIgnoreCase("XLM")){
                    alert("Required Minimum Balance (RMB)", "The minimum balance for the active Stellar account is 1 XLM, therefore when making a payment you should make sure to leave at least 1 lumen in your account.");
                }
                break;
        }
    };
}
