/*
 * Runs a screen where the user looks up a subscription plan by id, reviews its price, schedule and
 * required contact fields, and enrolls by sending an Ethereum transaction, paid either from the
 * wallet balance or from a separate pay-funds balance. A lookup calls MonarchPay.subscribePlan and
 * stores the plan JSON in obj, and later handlers read the token address, price, id and redirect
 * URL from it. Token plans first need a spending allowance: the APPROVE path sends an approval,
 * then checkApproval polls on its own executor until a nonzero allowance comes back. Network calls
 * and delays run on executor threads and return to the UI thread through runOnUiThread, while
 * screenEnabled blocks touches and back presses during each step.
 */
package com.sf.monarch.java.a.MonarchPay.p9;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.MonarchPay;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Clipboard;
import com.util.classes.Strings;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class MonarchPaySubscribe extends ActivityX {

    private ImageView iBack, iSwitch, iCopy, iShare, iSearch, iWallet;
    private EditText eEmail, ePhone, eAddress, eInfo, eCountry, eSearch;
    private TextView tPayment, tCrypto, tSymbol, tCryptoToken, tSymbolToken;
    private View vAlert, vInfo, vDone, vUsername, vPhone, vAddress, vCountry, vSearch, vPayment, vTokens, vSubscribe;
    private ProgressBar progressBar, progressBarSub;
    private TextView title, description, amount, symbol, schedule, payments, tx, subscribe;
    private ScrollView scrollview, scrollViewAlert;
    /**
     * ethFunds is the pay-funds ether balance in whole ETH as a plain string, loaded in init and
     * null until that succeeds. tokenFunds is the pay-funds balance of the plan's token, set after
     * each successful lookup.
     */
    private String ethFunds, tokenFunds;
    /**
     * Four-thread pool for the delayed animations, balance fetches and blockchain calls. onDestroy
     * calls shutdown, so tasks already queued still run but later submits are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Handle of the running approval poll. checkApproval reschedules itself only while this is
     * non-null, so clearing it in onDestroy ends the loop.
     */
    private Future future;
    /**
     * Two-thread pool that only runs checkApproval, which keeps its one-second retry loop off the
     * pool used for animations. shutdownNow interrupts a poll that is sleeping.
     */
    private ExecutorService es = Executors.newFixedThreadPool(2);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_subscribe);
        portraitMode();
        // init must run before setupLayout, because setupLayout reads the wallet ETH balance from
        // the database that init opens.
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
        // Hides the soft keyboard whenever the screen returns to the foreground; onPause sets the
        // same mode.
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
        if(database != null) { database.close(); database = null; }
        if(future != null) { future = null; }
        // shutdownNow on es interrupts a pending approval poll, while shutdown on the main pool
        // lets tasks already queued finish.
        executorService.shutdown(); es.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        // While a step is in progress screenEnabled is false and the back key is swallowed, so the
        // user cannot leave mid-transaction.
        if(screenEnabled) { super.onBackPressed(); }
    }

    /**
     * Local database handle, opened in init and closed in onDestroy. Layout setup and the click
     * handlers read wallet balances and prices from it.
     */
    private Database database;
    /**
     * Plan JSON. It starts empty, so checks such as obj.has("token") are false until a lookup
     * succeeds; then it is replaced by the "subscription" object of the server reply.
     */
    private JSONObject obj;

    private void init() {
        try {
            database = new Database(this);

            obj = new JSONObject();
            Log.e("::_MonarchPaySubscribe", "init obj " + obj.toString(2));

            // Fetches the pay-funds ether balance in the background, passing the zero address as
            // the token for ether. A failure is swallowed and ethFunds stays null, which the
            // iSwitch handler shows as "0.0".
            executorService.submit(() -> {
                try {
                    // The raw balance is in the smallest unit and is divided by 10^18, so
                    // 1500000000000000000 becomes "1.5". Dividing by a power of ten always
                    // terminates, so BigDecimal.divide without a rounding mode does not throw
                    // here.
                    ethFunds = new BigDecimal(Erc20.web3BalanceSub(Objects.addressETH(this),
                            "0x0000000000000000000000000000000000000000")).divide(new BigDecimal("1000000000000000000")).toPlainString();
                    Log.e("::_MonarchPaySubscribe", "init ethFunds " + ethFunds);
                } catch(Exception e) {
                }
            });
        } catch(Exception e) {
            Log.e("::_MonarchPaySubscribe", "init exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        try {
            iBack = (ImageView) findViewById(R.id.iBack); iBack.setOnClickListener(onClickListener);

            iWallet = (ImageView) findViewById(R.id.iWallet);

            iSwitch = (ImageView) findViewById(R.id.iSwitch); iSwitch.setOnClickListener(onClickListener);
            // The icons start at zero scale and grow after 300 ms. The delay sleeps on a pool
            // thread, and only the animation runs on the UI thread.
            iSwitch.setScaleX(0f); iSwitch.setScaleY(0f);
            executorService.submit(() -> { sleep(300);
                runOnUiThread(() -> { Anim.scaleXY(iSwitch, 1f, 1f, 350); });
            });

            iSearch = (ImageView) findViewById(R.id.iSearch); iSearch.setOnClickListener(onClickListener);
            iSearch.setScaleX(0f); iSearch.setScaleY(0f);
            executorService.submit(() -> { sleep(300);
                runOnUiThread(() -> { Anim.scaleXY(iSearch, 1f, 1f, 500); }); });

            iCopy = (ImageView) findViewById(R.id.iCopy); iCopy.setOnClickListener(onClickListener);
            iShare = (ImageView) findViewById(R.id.iShare); iShare.setOnClickListener(onClickListener);

            eSearch = (EditText) findViewById(R.id.eSearch);
            // Only digits, '.' and ',' can be typed, so the user can append a numeric plan id but
            // cannot type letters into the field.
            eSearch.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
            eSearch.setSelection(eSearch.getText().toString().trim().length());
            // Pressing the keyboard's Go action clears the contact fields and runs the same lookup
            // as tapping the search icon.
            eSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    eEmail.setText(""); ePhone.setText(""); eAddress.setText(""); eInfo.setText("");
                    eCountry.setText("");
                    iSearch.callOnClick();
                    return true; }
                return false;
            });
            eSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // keeps the 34-character URL prefix in front of the subscription id
                    if(s.length() < 34) {
                        // Replacing the text re-enters onTextChanged with exactly 34 characters,
                        // so the reset does not recurse; the cursor is then moved to the end.
                        eSearch.setText("https://subscriptions.example/sub/");
                        eSearch.setSelection(eSearch.getText().toString().trim().length());
                    }
                }
                @Override
                public void afterTextChanged(Editable s) { }
            });
            // The search field and its container start transparent and fade in after 300 ms.
            eSearch.setAlpha(0);

            eEmail = (EditText) findViewById(R.id.eEmail);
            ePhone = (EditText) findViewById(R.id.ePhone);
            eAddress = (EditText) findViewById(R.id.eAddress);
            eInfo = (EditText) findViewById(R.id.eInfo);
            eCountry = (EditText) findViewById(R.id.eCountry);

            // The screen starts in wallet mode (isSwitch is false), so the wallet ETH balance read
            // here is the first figure shown.
            String walletCrypto = database.getWalletCrypto("ETH");

            tPayment = (TextView) findViewById(R.id.tPayment);
            tCrypto = (TextView) findViewById(R.id.tCrypto); tCrypto.setText(Strings.currency(walletCrypto, "1", "18"));
            tSymbol = (TextView) findViewById(R.id.tSymbol);

            tCryptoToken = (TextView) findViewById(R.id.tCryptoToken);
            tSymbolToken = (TextView) findViewById(R.id.tSymbolToken);

            title = (TextView) findViewById(R.id.title);
            description = (TextView) findViewById(R.id.description);
            amount = (TextView) findViewById(R.id.amount);
            symbol = (TextView) findViewById(R.id.symbol);
            schedule = (TextView) findViewById(R.id.schedule);
            payments = (TextView) findViewById(R.id.payments);
            tx = (TextView) findViewById(R.id.tx);
            subscribe = (TextView) findViewById(R.id.subscribe);

            // Plan details stay hidden until a lookup succeeds.
            scrollview = (ScrollView) findViewById(R.id.scrollview); scrollview.setVisibility(View.GONE);

            scrollViewAlert = (ScrollView) findViewById(R.id.scrollViewAlert);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBarSub = (ProgressBar) findViewById(R.id.progressBarSub);

            vAlert = findViewById(R.id.vAlert);
            vDone = findViewById(R.id.vDone); vDone.setOnClickListener(onClickListener);

            vSearch = findViewById(R.id.vSearch); vSearch.setAlpha(0);
            executorService.submit(() -> { sleep(300);
                runOnUiThread(() -> { Anim.fade(eSearch, 0f, 1f, 350, 0); Anim.fade(vSearch, 0f, 1f, 365, 0); }); });

            vUsername = findViewById(R.id.vUsername);
            vPhone = findViewById(R.id.vPhone);
            vAddress = findViewById(R.id.vAddress);
            vInfo = findViewById(R.id.vInfo);
            vCountry = findViewById(R.id.vCountry);

            vPayment = findViewById(R.id.vPayment); vPayment.setOnClickListener(onClickListener);
            // The payment panel starts 88 dp below its place and slides up after 300 ms.
            vPayment.setTranslationY(dpToPx(88f));
            executorService.submit(() -> { sleep(300);
                runOnUiThread(() -> { Anim.translationY(vPayment, 450); }); });

            vTokens = findViewById(R.id.vTokens);

            vSubscribe = findViewById(R.id.vSubscribe); vSubscribe.setOnClickListener(onClickListener);
        } catch(Exception e) {
            Log.e("::_MonarchPaySubscribe", "setupLayout exception " + e.getMessage());
        }
    }

    /**
     * Spending allowance for the plan's token: "" before any lookup, "ETH" for ether plans,
     * otherwise the numeric string from MonarchPay.allowance, with null mapped to "0". vSubscribe
     * reads it to choose between enrolling and approving.
     */
    private String allowance = "";
    /**
     * isCurrency shows balances in USD rather than in token units. isSwitch selects the pay-funds
     * balance instead of the wallet balance.
     */
    private boolean isCurrency = false, isSwitch = false;

    // polls the token allowance until the approval transaction has gone through
    Runnable checkApproval = () -> {
        try {
            // Needs obj to hold a loaded plan. If "token" is missing, getString throws and the
            // poll goes to the catch.
            allowance = MonarchPay.allowance(Objects.addressETH(this), obj.getString("token"));
            Log.e("::_MonarchPaySubscribe", "checkApproval allowance " + allowance);

            // A null or zero allowance keeps the button disabled with its spinner, waits one
            // second and throws on purpose so the catch resubmits this runnable. A nonzero value
            // re-enables the button, and the poll stops because nothing resubmits it.
            if(allowance == null) { runOnUiThread(() -> { vSubscribe.setEnabled(false); subscribe.setText(""); progressBarSub.setVisibility(View.VISIBLE); }); sleep(1000); throw new Exception(); }
            if(allowance.equalsIgnoreCase("0")) { runOnUiThread(() -> { vSubscribe.setEnabled(false); subscribe.setText(""); progressBarSub.setVisibility(View.VISIBLE); }); sleep(1000); throw new Exception(); }
            else { runOnUiThread(() -> { vSubscribe.setEnabled(true); subscribe.setText("Subscribe"); progressBarSub.setVisibility(View.GONE); }); }
        } catch(Exception e) {
            Log.e("::_MonarchPaySubscribe", "exception " + e.getMessage());
            // The current future is cancelled and replaced by a fresh submission of this same
            // runnable, but only while future is still non-null.
            if(future != null) { future.cancel(true);
                future = null;
                future = es.submit(this.checkApproval);
            }
        }
    };

    /**
     * One click handler serves every tappable view, dispatched on view id. Handlers set
     * screenEnabled to false while their work runs and back to true when it ends or fails.
     */
    View.OnClickListener onClickListener = (v)-> {
        switch(v.getId()) {
            case R.id.iBack: finish(); break;
            // Opens the transaction hash shown in tx in a block explorer through an ACTION_VIEW
            // intent.
            case R.id.iShare: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://etherscan.io/tx/" + tx.getText().toString().trim()))); break;
            // Copies the transaction hash to the clipboard under the label "qr".
            case R.id.iCopy: try { toast("Copied URL"); Clipboard.copy(this, "qr", tx.getText().toString().trim()); } catch(Exception e) { Log.e("::_MonarchPayConfirm", "iCopy onClick exception " + e.getMessage()); } break;
            case R.id.iSearch: {
                // An empty field returns early. Input without "sub/" fails at the [1] index inside
                // the task below, and that task's catch hides the spinner and restores touches.
                if(eSearch.getText().toString().isEmpty()) { return; }
                if(eSearch.getText().toString().split("sub/") == null) { return; }

                // Ignores repeat taps for 500 ms, blocks touches and shows the spinner while the
                // plan loads.
                stopExtraClick(iSearch, 500);
                screenEnabled = false; hideKeyboard();
                scrollview.setVisibility(View.GONE); progressBar.setVisibility(View.VISIBLE);

                eEmail.setText(""); ePhone.setText(""); eAddress.setText(""); eInfo.setText(""); eCountry.setText("");

                executorService.submit(() -> {
                    try {
                        // The plan id is the text after "sub/": the prefix followed by "42" sends
                        // "42", together with the session from Objects.mpSession. A null reply
                        // throws to the outer catch of this task.
                        String str = MonarchPay.subscribePlan(eSearch.getText().toString().split("sub/")[1].trim(), Objects.mpSession(this));
                        if(str == null) { throw new Exception(); }
                        final JSONObject object = new JSONObject(str);

                        runOnUiThread(() -> {
                            try {
                                // A "subscription" value of the text "null" means no such plan.
                                // The alert shows, and the thrown exception has no message, which
                                // the catch below treats as a quiet reset.
                                if(object.has("subscription")) { if(object.getString("subscription").equalsIgnoreCase("null")) { alert("Alert", "Subscription does not exist. Try again."); throw new Exception(); } }

                                // obj is replaced here, before the isSubscribed check, so a plan
                                // rejected below still becomes the shared state that other
                                // handlers read.
                                obj = object.getJSONObject("subscription");
                                Log.e("::_MonarchPaySubscribe", "obj " + obj.toString(2));

                                // A plan the user already holds raises an alert, and the throw
                                // leaves the details hidden.
                                if(obj.getBoolean("isSubscribed")) { alert("Alert", "You have already subscribed to this plan."); throw new Exception(); }

                                title.setText(obj.getString("title"));
                                description.setText(obj.getString("desc"));
                                amount.setText("$" + obj.getString("price"));

                                // Each recognised token address sets the symbol and shows the
                                // token balance row. The zero address means ether and hides that
                                // row; an address matching none leaves symbol unchanged. The token
                                // label reads USD when isCurrency is set.
                                if(obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359")) { symbol.setText("SAI"); tSymbolToken.setText(isCurrency ? "USD" : "SAI"); vTokens.setVisibility(View.VISIBLE); }
                                if(obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48")) { symbol.setText("USDC"); tSymbolToken.setText(isCurrency ? "USD" : "USDC"); vTokens.setVisibility(View.VISIBLE); }
                                if(obj.getString("token").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376")) { symbol.setText("TUSD"); tSymbolToken.setText(!isCurrency ? "TUSD" : "USD"); vTokens.setVisibility(View.VISIBLE); }
                                if(obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000")) { symbol.setText("ETH"); vTokens.setVisibility(View.GONE); }

                                // Interval "0" reads as Monthly, 604800 as Weekly and 31536000 as
                                // Yearly; any other value falls through to Daily.
                                if(obj.getString("interval").equalsIgnoreCase("0")) { schedule.setText("Monthly"); }
                                else if(obj.getString("interval").equalsIgnoreCase("604800")) { schedule.setText("Weekly"); }
                                else if(obj.getString("interval").equalsIgnoreCase("31536000")) { schedule.setText("Yearly"); }
                                else { schedule.setText("Daily"); }

                                // A payment count of "0" is shown as ONGOING; any other count is
                                // shown as given.
                                payments.setText(obj.getString("payments").equalsIgnoreCase("0") ? "ONGOING" : obj.getString("payments"));

                                // Each of the five field flags shows its input row only when the
                                // key exists in "fields" and is true. vSubscribe later requires
                                // text only in the rows that are visible.
                                if(!obj.getJSONObject("fields").has("USERNAME")) { vUsername.setVisibility(View.GONE); } else { vUsername.setVisibility(obj.getJSONObject("fields").getBoolean("USERNAME") ? View.VISIBLE : View.GONE); }
                                if(!obj.getJSONObject("fields").has("PHONE")) { vPhone.setVisibility(View.GONE); } else { vPhone.setVisibility(obj.getJSONObject("fields").getBoolean("PHONE") ? View.VISIBLE : View.GONE); }
                                if(!obj.getJSONObject("fields").has("ADDRESS")) { vAddress.setVisibility(View.GONE); } else { vAddress.setVisibility(obj.getJSONObject("fields").getBoolean("ADDRESS") ? View.VISIBLE : View.GONE); }
                                if(!obj.getJSONObject("fields").has("EXTRA")) { vInfo.setVisibility(View.GONE); } else { vInfo.setVisibility(obj.getJSONObject("fields").getBoolean("EXTRA") ? View.VISIBLE : View.GONE); }
                                if(!obj.getJSONObject("fields").has("COUNTRY")) { vCountry.setVisibility(View.GONE); } else { vCountry.setVisibility(obj.getJSONObject("fields").getBoolean("COUNTRY") ? View.VISIBLE : View.GONE); }

                                // The screen becomes usable as soon as the details show; the
                                // balance and allowance steps below continue after that.
                                screenEnabled = true;
                                progressBar.setVisibility(View.GONE);
                                // Made visible at zero alpha first, so the fade that starts 100 ms
                                // later begins from transparent.
                                scrollview.setAlpha(0f); scrollview.setVisibility(View.VISIBLE);
                                executorService.submit(() -> { sleep(100);
                                    runOnUiThread(() -> { Anim.fade(scrollview, 0f, 1f, 350, 0); }); });


                                // This balance call runs inside the UI-thread block. A null result
                                // throws "error_web3", which the catch turns into a
                                // node-connection alert.
                                String tokensFunds = Erc20.web3BalanceSub(Objects.addressETH(this), obj.getString("token"));
                                if(tokensFunds == null) { throw new Exception("error_web3"); }
                                // The result is kept in the tokenFunds field for vSubscribe and
                                // vPayment. The address labelled USDC is scaled by 10^6 and the
                                // others by 10^18, so a raw 2500000 USDC gives "2.5".
                                MonarchPaySubscribe.this.tokenFunds = new BigDecimal(tokensFunds).divide(obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") ? new BigDecimal("1000000") : new BigDecimal("1000000000000000000")).toPlainString();

                                // In pay-funds mode the token row shows the balance just fetched;
                                // in wallet mode it shows the database figure, except for ether
                                // plans. With isCurrency set, the amount is multiplied by the
                                // database price, so 2.5 at a price of 1.00 gives 2.50 before
                                // formatting.
                                if(isSwitch) {
                                    if(isCurrency) { String priceCMC = database.getCMCPrice(symbol.getText().toString()); BigDecimal tokenCMC = new BigDecimal(priceCMC); BigDecimal fiat = tokenCMC.multiply(new BigDecimal(MonarchPaySubscribe.this.tokenFunds)); tCryptoToken.setText("$" + Strings.currency(fiat.toPlainString(), "2", "2")); }
                                    else { tCryptoToken.setText(Strings.currency(tokenFunds, "1", symbol.getText().toString().equalsIgnoreCase("USDC") ? "6" : "18")); }
                                }
                                else {
                                    if(!symbol.getText().toString().equalsIgnoreCase("ETH")) {
                                        String myWalletCrypto = database.getWalletCryptoERC20(obj.getString("token"));
                                        if(isCurrency) { String priceCMC = database.getCMCPrice(symbol.getText().toString()); BigDecimal tokenCMC = new BigDecimal(priceCMC); BigDecimal fiat = tokenCMC.multiply(new BigDecimal(myWalletCrypto)); tCryptoToken.setText("$" + Strings.currency(fiat.toPlainString(), "2", "2")); }
                                        else { tCryptoToken.setText(Strings.currency(myWalletCrypto, "1", symbol.getText().toString().equalsIgnoreCase("USDC") ? "6" : "18")); }
                                    }
                                }

                                // A background check sets allowance and the button label. Ether
                                // plans need no approval and get SUBSCRIBE. A token plan with a
                                // zero allowance gets APPROVE, which sends vSubscribe to the
                                // approval branch.
                                executorService.submit(() -> {
                                    try {
                                        if(obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000")) { allowance = "ETH"; runOnUiThread(() -> { subscribe.setText("SUBSCRIBE"); }); }
                                        else { String result = MonarchPay.allowance(Objects.addressETH(this), obj.getString("token")); if(result == null) { allowance = "0"; } else { allowance = result; }
                                            if(Double.valueOf(allowance) == 0) { runOnUiThread(() -> { subscribe.setText("APPROVE"); }); } }
                                    } catch(Exception e) {
                                        Log.e("::_MonarchPaySubscribe", "exception onClick iSearch p3 " + e.getMessage());
                                    }
                                });
                            } catch(Exception e) {
                                Log.e("::_MonarchPaySubscribe", "exception onClick iSearch p2 " + e.getMessage());
                                // A null message comes from the deliberate throws after an alert,
                                // so only the spinner and details are hidden. "error_web3" also
                                // shows the node alert.
                                if(e.getMessage() == null) {
                                    screenEnabled = true;
                                    progressBar.setVisibility(View.GONE); scrollview.setVisibility(View.GONE); }
                                else { if(e.getMessage().equalsIgnoreCase("error_web3")) {
                                    runOnUiThread(() -> { alert("Alert", "Error occurred while trying to connect to the Ethereum node."); screenEnabled = true; progressBar.setVisibility(View.GONE); scrollview.setVisibility(View.GONE); }); }
                                else { screenEnabled = true; progressBar.setVisibility(View.GONE); scrollview.setVisibility(View.GONE); }
                                } } });

                    } catch(Exception e) {
                        Log.e("::_MonarchPaySubscribe", "exception onClick iSearch " + e.getMessage());
                        // Network failures, parse failures and a search text without "sub/" end
                        // here, with the spinner hidden and touches re-enabled.
                        runOnUiThread(() -> { progressBar.setVisibility(View.GONE); scrollview.setVisibility(View.GONE); screenEnabled = true; }); } });

            } break;
            // Toggles between pay-funds and wallet balances. isSwitch flips at once, the figures
            // fade out after 100 ms, and 350 ms later they are recomputed and fade back in.
            case R.id.iSwitch: screenEnabled = false; try {
                if(isSwitch) { isSwitch = false;
                    executorService.submit(() -> { sleep(100); runOnUiThread(() -> {
                        Anim.fade(tPayment, 1f, 0f, 300, 0); Anim.fade(tCrypto, 1f, 0f, 300, 0); Anim.fade(tSymbol, 1f, 0f, 300, 0); Anim.fade(tCryptoToken, 1f, 0f, 300, 0); Anim.fade(tSymbolToken, 1f, 0f, 300, 0);
                        Anim.scaleXY(iSwitch, 0f, 0f, 300); Anim.scaleXY(iWallet, 0f, 0f, 300);
                        // Skips the second stage once onDestroy has shut the pool down, because
                        // submitting to a shut-down executor is rejected.
                        if (executorService.isShutdown()) return;
                        executorService.submit(() -> { sleep(350); runOnUiThread(() -> { try {
                            BigDecimal fiatCmc1 = new BigDecimal(database.getCMCPrice("ETH"));
                            // isSwitch is read when this delayed task runs, after the toggle, so
                            // this branch takes the wallet figure from the database. The pay-funds
                            // branch below uses ethFunds instead and shows a null balance as 0.0.
                            BigDecimal fiatAmt1 = new BigDecimal(isSwitch ? (ethFunds == null ? "0.0" : ethFunds) : database.getWalletCrypto("ETH"));
                            BigDecimal fiat1 = fiatCmc1.multiply(fiatAmt1);

                            BigDecimal fiatAmt2 = null, fiat2 = null;
                            // Token figures are computed only once a plan is loaded. In this
                            // branch they come from the database wallet balance.
                            if(obj.has("token")) { BigDecimal fiatCmc2 = new BigDecimal(database.getCMCPrice(symbol.getText().toString()));
                                fiatAmt2 = new BigDecimal(database.getWalletCryptoERC20(obj.getString("token")));
                                fiat2 = fiatCmc2.multiply(fiatAmt2); }

                            if(!isCurrency) { tCrypto.setText(Strings.currency(fiatAmt1.toPlainString(), "1", "18")); tSymbol.setText("ETH");
                                // The token amount shows as "0.0" when its plain string is exactly
                                // "0".
                                if(obj.has("token")) { tCryptoToken.setText(fiatAmt2 != null && !fiatAmt2.toPlainString().equalsIgnoreCase("0") ? fiatAmt2.toPlainString() : "0.0"); tSymbolToken.setText(symbol.getText().toString()); } }
                            else { tCrypto.setText("$" + Strings.currency(fiat1.toPlainString(), "2", "2")); tSymbol.setText("USD");
                                if(obj.has("token")) { tCryptoToken.setText("$" + Strings.currency(fiat2.toPlainString(), "2", "2")); tSymbolToken.setText("USD"); } }

                            // The caption and the gold icons mark wallet mode.
                            tPayment.setText("Crest Wallet");
                            Anim.fade(tPayment, 0f, 1f, 300, 0); Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0);
                            iSwitch.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_gold)); Anim.scaleXY(iSwitch, 1f, 1f, 300);
                            iWallet.setImageDrawable(getResources().getDrawable(R.drawable.icon_wallet_gold)); Anim.scaleXY(iWallet, 1f, 1f, 300);
                            // always ends in the catch, which re-enables the screen
                            throw new Exception();
                        } catch(Exception e) { screenEnabled = true; } }); }); }); });
                }
                else { isSwitch = true;
                    // Same two-stage fade as the branch above, this time entering pay-funds mode.
                    executorService.submit(() -> { sleep(100); runOnUiThread(() -> {
                        Anim.fade(tPayment, 1f, 0f, 300, 0); Anim.fade(tCrypto, 1f, 0f, 300, 0); Anim.fade(tSymbol, 1f, 0f, 300, 0); Anim.fade(tCryptoToken, 1f, 0f, 300, 0); Anim.fade(tSymbolToken, 1f, 0f, 300, 0);
                        Anim.scaleXY(iSwitch, 0f, 0f, 300); Anim.scaleXY(iWallet, 0f, 0f, 300);
                        if (executorService.isShutdown()) return;
                        executorService.submit(() -> { sleep(350); runOnUiThread(() -> { try {
                            BigDecimal fiatCmc1 = new BigDecimal(database.getCMCPrice("ETH"));
                            BigDecimal fiatAmt1 = new BigDecimal(isSwitch ? (ethFunds == null ? "0.0" : ethFunds) : database.getWalletCrypto("ETH"));
                            BigDecimal fiat1 = fiatCmc1.multiply(fiatAmt1);

                            BigDecimal fiatAmt2 = null, fiat2 = null;
                            if(obj.has("token")) { BigDecimal fiatCmc2 = new BigDecimal(database.getCMCPrice(symbol.getText().toString()));
                                // In pay-funds mode the token amount is fetched from the chain and
                                // scaled as in the lookup: the USDC address by 10^6, others by
                                // 10^18.
                                fiatAmt2 = new BigDecimal(Erc20.web3BalanceSub(Objects.addressETH(this), obj.getString("token"))).divide(obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") ? new BigDecimal("1000000") : new BigDecimal("1000000000000000000"));
                                fiat2 = fiatCmc2.multiply(fiatAmt2); }

                            if(!isCurrency) { tCrypto.setText(Strings.currency(fiatAmt1.toPlainString(), "1", "18")); tSymbol.setText("ETH");
                                if(obj.has("token")) { tCryptoToken.setText(fiatAmt2 != null && !fiatAmt2.toPlainString().equalsIgnoreCase("0") ? fiatAmt2.toPlainString() : "0.0"); tSymbolToken.setText(symbol.getText().toString()); } }
                            else { tCrypto.setText("$" + Strings.currency(fiat1.toPlainString(), "2", "2")); tSymbol.setText("USD");
                                if(obj.has("token")) { tCryptoToken.setText("$" + Strings.currency(fiat2.toPlainString(), "2", "2")); tSymbolToken.setText("USD"); } }

                            // The caption and the white icons mark pay-funds mode.
                            tPayment.setText("Crest Pay Funds");
                            Anim.fade(tPayment, 0f, 1f, 300, 0); Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0);
                            iSwitch.setImageDrawable(getResources().getDrawable(R.drawable.icon_switch_white)); Anim.scaleXY(iSwitch, 1f, 1f, 300);
                            iWallet.setImageDrawable(getResources().getDrawable(R.drawable.icon_wallet_white)); Anim.scaleXY(iWallet, 1f, 1f, 300);
                            // always ends in the catch, which re-enables the screen
                            throw new Exception();
                        } catch(Exception e) { Log.e("::_MonarchPaySubscribe", "exception p2 else " + e.getMessage()); screenEnabled = true; } }); }); }); });
                }
            } catch(Exception e) { Log.e("::_MonarchPaySubscribe", "exception p1 else " + e.getMessage()); screenEnabled = true; } break;
            // Closes the success panel. After 100 ms, a plan with a usable redirect URL opens it
            // in a browser and finishes the screen; otherwise the screen just finishes.
            case R.id.vDone: stopExtraClick(vDone, 500);
                screenEnabled = false; Anim.fade(this, vAlert, 1f, 0f, 200, View.GONE); executorService.submit(() -> {
                    sleep(100);
                    screenEnabled = true;
                    runOnUiThread(() -> { try {
                        // A missing key, the text "null" or an empty string each throw to the
                        // outer catch, which finishes the screen.
                        if(!obj.has("redirectUrl")) { throw new Exception(); }
                        if(obj.getString("redirectUrl").equalsIgnoreCase("null")) { throw new Exception(); }
                        if(obj.getString("redirectUrl") == null) { throw new Exception(); }
                        if(obj.getString("redirectUrl").isEmpty()) { throw new Exception(); }

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getString("redirectUrl"))));
                            finish(); }
                        catch(Exception e) {
                            AlertDialog.Builder b = alertBuilder(); b.setTitle("Alert"); b.setMessage("No application found to open web browser."); b.setPositiveButton("Ok", (dialog, which) -> {
                                finish();
                            }); b.show().getWindow().setLayout((int)(screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT); }
                    } catch(Exception e) { finish(); } }); });
                break;
            // Toggles the balance figures between token units and USD, in whichever funds mode is
            // active.
            case R.id.vPayment: try {
                screenEnabled = false;

                String priceCMC = database.getCMCPrice("ETH");

                // Both amounts and their USD values are computed up front for the current mode:
                // pay-funds mode uses ethFunds and tokenFunds, wallet mode the database. A null
                // amount makes the BigDecimal constructor throw, and the catch re-enables the
                // screen.
                BigDecimal fiatCmc1 = new BigDecimal(priceCMC); BigDecimal fiatAmt1 = new BigDecimal((isSwitch ? ethFunds : database.getWalletCrypto("ETH")));
                BigDecimal fiat1 = fiatCmc1.multiply(fiatAmt1);

                BigDecimal fiatAmt2 = null, fiat2 = null;
                // Token values exist only once a plan is loaded; otherwise AMT2 and FIAT2 stay
                // null and are read only when the token row is visible.
                if(obj.has("token")) { priceCMC = database.getCMCPrice(symbol.getText().toString());
                    BigDecimal fiatCmc2 = new BigDecimal(priceCMC);
                    fiatAmt2 = isSwitch ? new BigDecimal(tokenFunds) : new BigDecimal(database.getWalletCryptoERC20(obj.getString("token")));
                    fiat2 = fiatCmc2.multiply(fiatAmt2); }

                if(isSwitch) { Anim.fade(tCrypto, 1f, 0f, 300, 0); Anim.fade(tSymbol, 1f, 0f, 300, 0); Anim.fade(tCryptoToken, 1f, 0f, 300, 0); Anim.fade(tSymbolToken, 1f, 0f, 300, 0);

                // Turning USD off shows the units again 300 ms after the fade-out, so 0.5 ETH at a
                // price of 2000 goes from 1000 USD back to 0.5 ETH.
                if(isCurrency) { isCurrency = false; final BigDecimal AMT2 = fiatAmt2; executorService.submit(() -> { sleep(300); runOnUiThread(() -> { tCrypto.setText(Strings.currency(fiatAmt1.toPlainString(), "1", "18")); tSymbol.setText("ETH");
                    if(vTokens.getVisibility() == View.VISIBLE) { tCryptoToken.setText(Strings.currency(AMT2.toPlainString(), "1","18")); tSymbolToken.setText(symbol.getText().toString()); }
                    Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0); }); screenEnabled = true; }); }
                else { isCurrency = true;
                    // Turning USD on shows price times amount, so 0.5 ETH at 2000 gives 1000
                    // before the two-decimal formatting.
                    final BigDecimal FIAT2 = fiat2; executorService.submit(() -> { sleep(300); runOnUiThread(() -> { tCrypto.setText("$" + Strings.currency(fiat1.toPlainString(), "2", "2")); tSymbol.setText("USD");
                    if(vTokens.getVisibility() == View.VISIBLE) { tCryptoToken.setText("$" + Strings.currency(FIAT2.toPlainString(), "2", "2")); tSymbolToken.setText("USD"); }
                    Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0); }); }); screenEnabled = true; } }
                else { Anim.fade(tCrypto, 1f, 0f, 300, 0); Anim.fade(tSymbol, 1f, 0f, 300, 0); Anim.fade(tCryptoToken, 1f, 0f, 300, 0); Anim.fade(tSymbolToken, 1f, 0f, 300, 0);

                // The wallet-mode branch repeats the same steps, with the amounts taken from the
                // database above.
                if(isCurrency) { isCurrency = false; final BigDecimal AMT2 = fiatAmt2; executorService.submit(() -> { sleep(300); runOnUiThread(() -> { tCrypto.setText(Strings.currency(fiatAmt1.toPlainString(), "1", "18")); tSymbol.setText("ETH");
                    if(vTokens.getVisibility() == View.VISIBLE) { tCryptoToken.setText(Strings.currency(AMT2.toPlainString(), "1","18")); tSymbolToken.setText(symbol.getText().toString()); }

                    Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0); }); screenEnabled = true; }); }
                else { isCurrency = true;
                    final BigDecimal FIAT2 = fiat2; executorService.submit(() -> { sleep(300); runOnUiThread(() -> { tCrypto.setText("$" + Strings.currency(fiat1.toPlainString(), "2", "2")); tSymbol.setText("USD");
                    if(vTokens.getVisibility() == View.VISIBLE) { tCryptoToken.setText("$" + Strings.currency(FIAT2.toPlainString(), "2", "2")); tSymbolToken.setText("USD"); }
                    Anim.fade(tCrypto, 0f, 1f, 300, 0); Anim.fade(tSymbol, 0f, 1f, 300, 0); Anim.fade(tCryptoToken, 0f, 1f, 300, 0); Anim.fade(tSymbolToken, 0f, 1f, 300, 0); }); screenEnabled = true; }); } }
            } catch(Exception e) { Log.e("::_MonarchPaySubscribe", "vPayment onClick exception " + e.getMessage()); screenEnabled = true; } break;
            // Checks the gas fee first. It then enrolls when the plan is ether or the allowance is
            // nonzero, or asks for approval when the button reads APPROVE. With a zero allowance
            // and any other label, nothing happens.
            case R.id.vSubscribe: try {
                // gas_low is scaled by 10^9 for the transaction gas price, and the fee is
                // estimated for 200000 gas. With gas_low 20 the price is 20000000000 and the fee
                // 0.004 ETH.
                BigDecimal gasLow = new BigDecimal(Ethereum.gas_low);
                BigInteger gasPrice = gasLow.multiply(new BigDecimal("1000000000")).toBigInteger();

                String feeEth = gasLow.divide(new BigDecimal("1000000000")).multiply(new BigDecimal("200000")).toPlainString();

                // This local shadows the ethFunds field. It holds the wallet ETH balance, and the
                // field is reached as MonarchPaySubscribe.this.ethFunds.
                String ethFunds = database.getWalletCrypto("ETH");
                // The fee check uses the wallet ETH balance in both funds modes.
                if(Double.valueOf(ethFunds) < Double.valueOf(feeEth)) { alert("Alert", "Insufficient amount of Ethereum to pay for transaction fee."); return; }

                // Order matters here. The ether check comes first because allowance then holds
                // "ETH", which Double.valueOf would reject, and the null check guards the parse.
                if(obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000") ||
                        allowance == null ||
                        Double.valueOf(allowance) != 0) {

                    // Only the rows made visible by the plan's fields are required. A missing
                    // value raises an alert and returns with the screen still enabled.
                    if(vUsername.getVisibility() == View.VISIBLE) { if(eEmail.getText().toString().trim().isEmpty()) { alert("Alert", "Email or Username is required."); return; } }
                    if(vPhone.getVisibility() == View.VISIBLE) { if(ePhone.getText().toString().trim().isEmpty()) { alert("Alert", "Phone is required."); return; } }
                    if(vAddress.getVisibility() == View.VISIBLE) { if(eAddress.getText().toString().trim().isEmpty()) { alert("Alert", "Address is required."); return; } }
                    if(vInfo.getVisibility() == View.VISIBLE) { if(eInfo.getText().toString().trim().isEmpty()) { alert("Alert", "Additional information is required."); return; } }
                    if(vCountry.getVisibility() == View.VISIBLE) { if(eCountry.getText().toString().trim().isEmpty()) { alert("Alert", "Country is required."); return; } }

                    if(!obj.getString("token").equalsIgnoreCase("0x0000000000000000000000000000000000000000")) {
                        // Token plans compare the balance of the active mode with the plan price.
                        // A shortfall raises an alert and throws to the catch, which resets the
                        // button.
                        String tokenFunds = isSwitch ? MonarchPaySubscribe.this.tokenFunds : database.getWalletCryptoERC20(obj.getString("token"));
                        String price = new BigDecimal(obj.getString("price")).toPlainString();

                        if(Double.valueOf(tokenFunds) < Double.valueOf(price)) {
                            // Any address other than the ones labelled SAI and USDC is named TUSD
                            // in the message.
                            String token = obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359") ? "SAI" : (obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") ? "USDC" : "TUSD");
                            alert("Alert", "Insufficient funds. Add more " + token + " before continuing."); throw new Exception(); } }

                    // payNow chooses between charging at enrollment and the free-trial path, which
                    // enrolls without a deposit.
                    boolean payNow = obj.getBoolean("payNow"); String scheduleStr = schedule.getText().toString().trim();
                    if(payNow) {

                        // Maps the token address to its symbol, falling back to ETH.
                        String token = obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359") ? "SAI" : (obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") ? "USDC" : (obj.getString("token").equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376") ? "TUSD" : "ETH"));

                        BigDecimal price = new BigDecimal(obj.getString("price"));
                        // The fiat price is scaled by 10^18 before tokenToFiat turns it into a raw
                        // token amount, so a price of 9.99 is passed as 9990000000000000000. The
                        // returned raw amount later becomes the deposit.
                        BigInteger wei = price.multiply(new BigDecimal("1000000000000000000")).toBigInteger();
                        String fiatToToken = MonarchPay.tokenToFiat(Objects.addressETH(this), obj.getString("token"), wei);
                        BigDecimal fiatToToken0 = new BigDecimal(fiatToToken);

                        // The raw amount is scaled down by the token decimals and multiplied by
                        // the database price to give the USD figure shown in the dialog.
                        BigDecimal FT = fiatToToken0.divide(token.equalsIgnoreCase("USDC") ? new BigDecimal("1000000") : new BigDecimal("1000000000000000000"));
                        String fiatPrice = new BigDecimal(database.getCMCPrice(token)).multiply(new BigDecimal(FT.toPlainString())).toPlainString();

                        // For ether plans, the plan cost plus the gas fee must fit in the active
                        // balance: 0.05 plus a 0.004 fee needs 0.054 ETH.
                        if(token.equalsIgnoreCase("ETH")) { BigDecimal FT2 = fiatToToken0.divide(new BigDecimal("1000000000000000000")); String ethTotal = FT2.add(new BigDecimal(feeEth)).toPlainString();
                            if(Double.valueOf(isSwitch ? MonarchPaySubscribe.this.ethFunds : ethFunds) < Double.valueOf(ethTotal)) { alert("INSUFFICIENT FUNDS", "Your Crest Pay Funds is not enough to cover the subscription cost. Please add more to funds or use your Crest Wallet to subscribe."); throw new Exception(); } }

                        // The wording follows the schedule text set during lookup, with the daily
                        // wording as the fallback.
                        String fiatPriceStr = scheduleStr.equalsIgnoreCase("Monthly") ? "This amount will be deducted every month until you cancel the subscription.\n\n" : (scheduleStr.equalsIgnoreCase("Weekly") ? "This amount will be deducted every week until you cancel the subscription.\n\n" : (scheduleStr.equalsIgnoreCase("Yearly") ? "This amount will be deducted every year until you cancel the subscription.\n\n" : "This amount will be deducted every day until you cancel the subscription.\n\n"));

                        AlertDialog.Builder b = alertBuilder();
                        b.setCancelable(false); b.setTitle("SUBSCRIBE NOW!");
                        b.setMessage("You are about to enroll in a subscription for:\n" + title.getText().toString().trim() + "\n\n" +
                                "$" + Strings.currency(fiatPrice, "2", "2") + " of " + token + " will be deducted from your " + (isSwitch ? "Crest Pay Funds. " : "Crest Wallet. ") + "" + fiatPriceStr +
                                "My ETH:\n" + ethFunds + " ETH\n\n" + "Gas Fee:\n" + feeEth + " ETH\n\n" + "Crest Transaction Fee:\n1%\n\n");
                        // On confirm the button shows its spinner, and touches stay blocked until
                        // the transaction finishes or fails.
                        b.setPositiveButton("Subscribe", (dialog, which) -> {
                            progressBarSub.setVisibility(View.VISIBLE);
                            subscribe.setText("");
                            screenEnabled = false;

                            executorService.submit(() -> { sleep(500); try {
                                // Pay-funds mode subscribes from the existing balance. Wallet mode
                                // deposits the raw token amount and subscribes in one transaction.
                                // A null result counts as failure.
                                String str; if(isSwitch) { str = MonarchPay.subscribe(Objects.privateKeyETH(this), Objects.addressETH(this), new BigInteger(obj.getString("id")), gasPrice); }
                                else { str = MonarchPay.depositAndSubscribe(Objects.privateKeyETH(this), Objects.addressETH(this), obj.getString("token"), new BigInteger(fiatToToken), new BigInteger(obj.getString("id")), gasPrice); }
                                Log.e("::_MonarchPaySubscribe", "web3 subscribe str " + str );
                                if(str == null) { throw new Exception(); }

                                String email = eEmail.getText().toString().trim();
                                String phone = ePhone.getText().toString().trim();
                                String address = eAddress.getText().toString().trim();
                                String extra = eInfo.getText().toString().trim();
                                String country = eCountry.getText().toString().trim();

                                // The contact fields are sent to the server with the session. The
                                // reply is only logged and does not gate the success panel.
                                String str2 = MonarchPay.subscribeToPlan(obj.getString("id"), email, phone, address, extra, country, Objects.mpSession(this));
                                Log.e("::_MonarchPaySubscribe", "subscribeToPlan str2 " + str2);

                                runOnUiThread(() -> { try {
                                    // The returned string is shown as the transaction hash, which
                                    // the copy and share icons use.
                                    tx.setText(str);

                                    Anim.fade(this, vAlert, 0f, 1f, 300, View.VISIBLE);
                                    Anim.fadeWithTransY(this, scrollViewAlert, 0f, 400);

                                    progressBarSub.setVisibility(View.GONE);
                                    subscribe.setText("SUBSCRIBE");
                                    screenEnabled = true;
                                }catch(Exception e) {
                                    Log.e("::_MonarchPaySubscribe", "AlertBuilder else exception p2 " + e.toString());

                                    runOnUiThread(() -> {
                                        alert("Alert", "Transaction Failed.");

                                        progressBarSub.setVisibility(View.GONE);
                                        subscribe.setText("SUBSCRIBE");
                                        screenEnabled = true; }); } });
                            }catch(Exception e) {
                                Log.e("::_MonarchPaySubscribe", "AlertBuilder else exception p1 " + e.toString());
                                runOnUiThread(() -> {
                                    alert("Alert", "Transaction Failed.");

                                    progressBarSub.setVisibility(View.GONE);
                                    subscribe.setText("SUBSCRIBE");
                                    screenEnabled = true;
                                }); } }); });
                        // Cancel only closes the dialog. The dialog width is set to 90% of the
                        // screen width.
                        b.setNegativeButton("Cancel", null); b.show().getWindow().setLayout((int)(screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT); }
                    else {

                        // The free-trial message quotes the amount text shown on screen, with the
                        // daily wording as the fallback.
                        String fiatPriceStr = scheduleStr.equalsIgnoreCase("Monthly") ? "After one month, the Free Trial will end and " + amount.getText().toString() + " will be deducted from your Crest subscription fund.\n\n" :
                                (scheduleStr.equalsIgnoreCase("Weekly") ? "After one week, the Free Trial will end and " + amount.getText().toString() + " will be deducted from your Crest subscription fund.\n\n" :
                                        (scheduleStr.equalsIgnoreCase("Yearly") ? "After one year, the Free Trial will end and " + amount.getText().toString() + " will be deducted from your Crest subscription fund.\n\n" :
                                                "After one day, the Free Trial will end and " + amount.getText().toString() + " will be deducted from your Crest subscription fund.\n\n"));

                        AlertDialog.Builder b = alertBuilder(); b.setTitle("SUBSCRIBE NOW!");
                        b.setMessage("This merchant offers a Free Trial.\n\n" + fiatPriceStr + "If you have not deposited sufficient funds to pay the Plan\u2019s subscription, your enrollment will end.\n\n" +
                                "My ETH:\n" + ethFunds + " ETH\n\n" + "Gas Fee:\n" + feeEth + " ETH\n\n" + "Crest Transaction Fee:\n1%\n\n" + "Continue?");
                        b.setPositiveButton("Subscribe", (dialog, which) -> {
                            progressBarSub.setVisibility(View.VISIBLE);
                            subscribe.setText("");
                            screenEnabled = false;

                            executorService.submit(() -> { try {
                                sleep(500);

                                // The free-trial path calls subscribe without a deposit, whichever
                                // funds mode is active.
                                String str = MonarchPay.subscribe(Objects.privateKeyETH(this), Objects.addressETH(this), new BigInteger(obj.getString("id")), gasPrice);
                                Log.e("::_MonarchPaySubscribe", "!payNow subscribe str " + str );
                                if(str == null) { throw new Exception(); }

                                String email = eEmail.getText().toString().trim();
                                String phone = ePhone.getText().toString().trim();
                                String address = eAddress.getText().toString().trim();
                                String extra = eInfo.getText().toString().trim();
                                String country = eCountry.getText().toString().trim();

                                String str2 = MonarchPay.subscribeToPlan(obj.getString("id"), email, phone, address, extra, country, Objects.mpSession(this));
                                Log.e("::_MonarchPaySubscribe", "!payNow subscribeToPlan str2 " + str2);

                                runOnUiThread(() -> { tx.setText(str);

                                    Anim.fade(this, vAlert, 0f, 1f, 300, View.VISIBLE);
                                    Anim.fadeWithTransY(this, scrollViewAlert, 0f, 400);

                                    progressBarSub.setVisibility(View.GONE);
                                    subscribe.setText("SUBSCRIBE");
                                    screenEnabled = true; });

                            }catch(Exception e) {
                                Log.e("::_MonarchPaySubscribe", "AlertBuilder exception " + e.toString());
                                runOnUiThread(() -> {
                                    alert("Alert", "Transaction Failed.");

                                    progressBarSub.setVisibility(View.GONE);
                                    subscribe.setText("SUBSCRIBE");
                                    screenEnabled = true;
                                }); }
                        } ); }); b.setNegativeButton("Cancel", null); b.show().getWindow().setLayout((int)(screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT); } }

                else if(subscribe.getText().toString().equalsIgnoreCase("APPROVE")) {

                    // Same gas price and fee estimate as above, recomputed for the approval.
                    BigInteger gasPrice2 = gasLow.multiply(new BigDecimal("1000000000")).toBigInteger();
                    String ethWei2 = gasLow.divide(new BigDecimal("1000000000")).multiply(new BigDecimal("200000")).toPlainString();

                    String token = obj.getString("token").equalsIgnoreCase("0x89d24A6b4CcB1B6fAA2625fE562bDD9a23260359") ? "SAI" : (obj.getString("token").equalsIgnoreCase("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48") ? "USDC" : "TUSD");

                    String str = "By approving this action, you grant permission for the smart contract to spend " + token + " on your behalf. \n\n";
                    String str2 = "The transaction fee for this approval will be spent from your Crest Wallet and will cost approximately: " + ethWei2 + " ETH\n\n";

                    AlertDialog.Builder b = alertBuilder();
                    b.setTitle("APPROVAL REQUIRED");
                    b.setMessage(str + str2 + "Do you agree?");
                    // On YES the button is disabled with a spinner while the approval is sent from
                    // the background pool.
                    b.setPositiveButton("YES", (dialog, which) -> {

                        screenEnabled = false;
                        vSubscribe.setEnabled(false);
                        subscribe.setText("");
                        progressBarSub.setVisibility(View.VISIBLE);

                        executorService.submit(()-> {
                            try {
                                sleep(500);
                                // Requests a single, very large fixed allowance rather than an
                                // amount tied to the plan price.
                                String approval = MonarchPay.approve(this, obj.getString("token"),
                                        new BigInteger("10000000000000000000000000000000000000000000000000000000000000000000000000000"), gasPrice2);
                                // A null result throws, so the catch restores the APPROVE button.
                                if (approval == null) {
                                    alert("Transaction Failed", "Your transaction failed to approve this token please try again.");
                                    throw new Exception();
                                }
                                screenEnabled = true;

                                runOnUiThread(() -> {
                                    AlertDialog.Builder b3 = alertBuilder();
                                    b3.setCancelable(false);
                                    b3.setTitle("SUCCESS!");
                                    b3.setMessage("Please allow a couple minutes to process your approval transaction.\n\n Once approved you will be able to make swaps with this token.");
                                    b3.setPositiveButton("OK", (dialog2, which2) -> {
                                        // Polling starts only after the user dismisses the success
                                        // dialog. checkApproval keeps the button disabled until it
                                        // sees a nonzero allowance.
                                        future = es.submit(checkApproval);
                                    });
                                    b3.show().getWindow().setLayout((int) (screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
                                });
                            } catch(Exception e) {
                                runOnUiThread(() -> {
                                    screenEnabled = true;
                                    vSubscribe.setEnabled(true);
                                    subscribe.setText("APPROVE");
                                    progressBarSub.setVisibility(View.GONE);
                                });
                            }
                        });
                    });
                    b.setNegativeButton("NO", null); b.show().getWindow().setLayout((int)(screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT); } }
            catch(Exception e) {
                // Failures in the checks, including the deliberate throws after the
                // insufficient-funds alerts, reset the label to SUBSCRIBE and re-enable touches.
                Log.e("::_MonarchPaySubscribe", "vSubscribe exception " + e.getMessage());
                progressBarSub.setVisibility(View.GONE);
                subscribe.setText("SUBSCRIBE");
                screenEnabled = true;
            }
            break;
        }
    };

    /**
     * Gates all input. While it is false, dispatchTouchEvent consumes every touch and
     * onBackPressed does nothing.
     */
    private boolean screenEnabled = true;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super marks the event as handled, so no view receives it.
        return screenEnabled ? super.dispatchTouchEvent(ev) : true;
    }
}
