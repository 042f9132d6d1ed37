/*
 * Lets the user spend MT tokens to buy game credits. setupLayout loads the "MT" wallet record from
 * the local Database and shows its symbol, price, balance and value. The TextWatcher keeps the
 * amount a whole number no larger than the balance and updates the cost, value and confirmation
 * text. Continue opens the confirmation panel. Confirming there signs and broadcasts an ERC20
 * transfer on a worker thread, derives its hash and posts the amount and hash to a token endpoint,
 * then opens CheckMarkActivity on success. While the worker runs, touch input is blocked; the
 * worker's catch block restores it on every path.
 */
package com.sf.monarch.java.a.Wallet.BullRunActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensavik.crypto.utils.HexUtils;
import com.fensavik.crypto.utils.KECCAK256;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.CheckMark.CheckMarkActivity;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.classes.Strings;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BullRunSwapActivity extends ActivityX
{
    public static Activity activity;
    private ScrollView scrollview;
    private View navigation;
    private EditText eAmount;
    private TextView tSymbol;
    private TextView tPrice;
    private TextView tCrypto;
    private TextView tCost;
    private TextView tValue;
    private View vContinue;
    private View vAlert;
    private View vAlertCancel;
    private View vAlertContinue;
    private TextView alertTitle;
    private TextView alertMessage;
    private TextView tAlertButton;
    private ImageView iExit;
    private ProgressBar progressBar;
    private JSONObject obj;
    /**
     * Shared by the focus-loss delay and the purchase worker; onDestroy calls shutdown, which lets
     * tasks already submitted run to completion.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    // variables
    private boolean isScreenEnabled = true;
    private Database database;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bullrun_swap);
        portraitMode();
        transistionGlitch();
        init();
        setupLayout();
    }
    @Override protected void onStart() { super.onStart(); }
    @Override protected void onRestart() { super.onRestart(); }
    @Override protected void onResume() { super.onResume();  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); }
    @Override protected void onPause() { super.onPause(); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); }
    @Override protected void onStop() { super.onStop(); }
    @Override protected void onDestroy() { super.onDestroy(); getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); executorService.shutdown(); }
    private void init()
    {
        activity = BullRunSwapActivity.this;
        database = new Database(this);
        obj = new JSONObject();
    }
    private void setupLayout()
    {
        // The record must hold "symbol", "price", "crypto" and "value" as strings. A missing key
        // throws JSONException, which skips the rest of this try block and leaves later views and
        // listeners unset.
        obj = database.getWallet("MT", "0x2a1887ebec54ceff692d2dd4a96dca21e99786dc");
        try
        {
            eAmount = findViewById(R.id.eAmount);
            eAmount.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus)
                {
                    // RESIZE only while typing; onResume sets PAN, and onPause and onDestroy set
                    // NOTHING.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                else
                {
                    // Restore the input mode shortly after focus is lost
                    executorService.submit(() -> {
                        // The delay runs on a pool thread so the UI thread is not blocked; the
                        // window change and cursor move then run back on the UI thread.
                        sleep(250);
                        runOnUiThread(() -> {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                            eAmount.setSelection(eAmount.getText().toString().length());
                        });
                    });
                }
            });
            eAmount.addTextChangedListener(textWatcher);
            iExit = findViewById(R.id.iExit);
            iExit.setOnClickListener(onClickListener);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            scrollview = findViewById(R.id.scrollview);
            scrollview.setOnTouchListener(onTouchListener);
            // --
            alertTitle = findViewById(R.id.alertTitle);
            alertMessage = findViewById(R.id.alertMessage);
            tAlertButton = findViewById(R.id.tAlertButton);
            // --
            tSymbol = findViewById(R.id.tSymbol);
            tSymbol.setText(obj.getString("symbol"));
            tPrice = findViewById(R.id.tPrice);
            tPrice.setText("$" + obj.getString("price"));
            tCrypto = findViewById(R.id.tCrypto);
            tCrypto.setOnClickListener(onClickListener);
            tCrypto.setText(obj.getString("crypto"));
            tCost = findViewById(R.id.tCost);
            tCost.setText("COST: 1 MT");
            tValue = findViewById(R.id.tValue);
            // Starting value for an amount of 1, the same amount tCost shows.
            tValue.setText("$" + Double.valueOf(Double.valueOf(obj.getString("value")) * Double.valueOf("1")));
            navigation = findViewById(R.id.navigation);
            navigation.setOnTouchListener(onTouchListener);
            // --
            vAlert = findViewById(R.id.vAlert);
            vAlertCancel = findViewById(R.id.vAlertCancel);
            vAlertCancel.setOnClickListener(onClickListener);
            vAlertContinue = findViewById(R.id.vAlertContinue);
            vAlertContinue.setOnClickListener(onClickListener);
            // --
            vContinue = findViewById(R.id.vContinue);
            vContinue.setOnClickListener(onClickListener);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    // --
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            try
            {
                // Keeps the amount whole: typing "12." leaves "12". The watcher is removed around
                // setText so the programmatic change does not re-enter this method.
                if(eAmount.getText().toString().contains("."))
                {
                    eAmount.removeTextChangedListener(this);
                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(this);
                    return;
                }
                // --
                if(Double.valueOf(s.toString()) > Double.valueOf(obj.getString("crypto")))
                {
                    eAmount.removeTextChangedListener(this);
                    eAmount.setText(obj.getString("crypto").split("\\.")[0]);
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(this);
                }
                // --
                tCost.setText("COST: " + eAmount.getText().toString() + " MT");
                // Shows value per token times amount, formatted by Strings.cryptoDefault with "8";
                // for example, a value of "0.5" and an amount of "4" pass 2.0.
                tValue.setText("$" + Strings.cryptoDefault(String.valueOf(Double.valueOf(obj.getString("value")) * Double.valueOf(eAmount.getText().toString())), "8"));
                // --
                alertTitle.setText("BUYING " + eAmount.getText().toString() + " BULL RUN CREDITS");
                alertMessage.setText("TOTAL COST " + eAmount.getText().toString() + " MT");
            }
            catch (Exception e)
            {
                Log.e("::_WalletSendAmount", "textwatcher exception " + e.getMessage());
            }
        }
        @Override public void afterTextChanged(Editable s) {
        }
    };
    // --
    View.OnClickListener onClickListener = view -> {
        switch (view.getId())
        {
            case R.id.iExit:
            {
                finish();
                break;
            }
            case R.id.vAlertCancel:
            {
                vAlert.setVisibility(View.GONE);
                break;
            }
            case R.id.vAlertContinue:
            {
                isScreenEnabled = false;
                tAlertButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
                // Purchase worker: each step that fails throws, and so does success, so the catch
                // block is the single place that re-enables the screen.
                executorService.submit(() -> { try
                {
                    sleep(200);
                    String privateKeyHex = Objects.privateKeyETH(this);
                    String addressFrom = Objects.addressETH(this);
                    String decimals = Erc20.decimals("18");
                    boolean send = true;
                    String fee = database.getWalletCrypto("ETH");
                    long gasPrice = Ethereum.Utils.gas(false);
                    // The same 200000 gas limit feeds the cost estimate here and big_feeSend for
                    // signing, so the balance check matches the signed transaction.
                    String gasCost = Ethereum.Utils.gasWithCustomLimit(gasPrice, false, send, "200000");
                    BigInteger big_gasPrice = Ethereum.Gwei.integer(Long.valueOf(gasPrice));
                    BigInteger big_feeSend = new BigInteger("200000");
                    // --
                    if(Double.valueOf(gasCost) > Double.valueOf(fee))
                    {
                        alert("Alert", "You currently do not have enough Ethereum to send this ERC20 transaction. Add more Ethereum to your Monarch Wallet.");
                        throw new Exception();
                    }
                    // Scales the entered amount by the string from Erc20.decimals and truncates it
                    // to an integer, because the transfer needs base units.
                    BigInteger amount = new BigDecimal(eAmount.getText().toString()).multiply(new BigDecimal(decimals)).toBigInteger();
                    String remainder = new BigDecimal(obj.getString("crypto")).subtract(new BigDecimal(eAmount.getText().toString())).toPlainString();
                    String txHex = Erc20.signS(privateKeyHex, addressFrom, "0x9404W0592847NR78909ht6wD6HH956D34stBG8SV", "0x2a1887ebec54ceff692d2dd4a96dca21e99786dc", amount, big_gasPrice, big_feeSend);
                    // A null result means signing failed; the flow goes to cleanup without a
                    // message.
                    if(txHex == null)
                    {
                        throw new Exception();
                    }
                    // The "0x" prefix is stripped before the raw transaction is sent.
                    String response = Ethereum.API.send(txHex.substring(2));
                    if(response == null)
                    {
                        alert("Alert", "Server Error. Please try again.");
                        throw new Exception();
                    }
                    // This local shadows the wallet-record field, so the record stays as loaded.
                    JSONObject obj = new JSONObject(response);
                    if(obj.has("error"))
                    {
                        alert("Transaction Failed", obj.getString("error"));
                        throw new Exception();
                    }
                    // The transaction hash is the keccak256 of the signed raw bytes, written as
                    // hex with "0x".
                    String tx = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(txHex.substring(2))));
                    // --
                    JSONObject bundle = new JSONObject(getIntent().getStringExtra("extras"));
                    bundle.put("amount", eAmount.getText().toString());
                    bundle.put("tx", tx);
                    JSONObject tokenResult = null;
                    // A failed post or an unparsable reply leaves tokenResult null, which falls
                    // through to the alert that gives the user the hash.
                    try
                    {
                        String post = Https.post("https://api.game.example/token", bundle);
                        tokenResult = new JSONObject(post);
                    }
                    catch (Exception ignored) { }
                    // Only an empty JSON object counts as success; a reply with any key shows the
                    // alert instead.
                    if(tokenResult != null && tokenResult.length() == 0)
                    {
                        Intent intent = new Intent(this, CheckMarkActivity.class);
                        intent.putExtra("method", "mt_credits");
                        startActivity(intent);
                    }
                    else
                    {
                        alert("Alert", "Your tokens were sent but the credits could not be added. Keep this transaction for support: " + tx);
                    }
                    // Thrown on every path, success included, so the catch block does the shared
                    // cleanup.
                    throw new Exception();
                } catch (Exception e)
                {
                    // --
                    sleep(500);
                    runOnUiThread(() -> {
                        isScreenEnabled = true;
                        progressBar.setVisibility(View.GONE);
                        tAlertButton.setText("BUY CREDITS");
                    });
                }});
                break;
            }
            case R.id.vContinue:
            {
                // Blank or non-positive amounts leave the confirmation panel hidden.
                if(eAmount.getText().toString().isEmpty())
                {
                    return;
                }
                if(Double.valueOf(eAmount.getText().toString()) <= 0)
                {
                    return;
                }
                // --
                vAlert.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    View.OnTouchListener onTouchListener = (view, event) -> {
        // Only touches on the navigation bar or the scroll view dismiss the keyboard; returning
        // false lets the touch continue normally.
        if (view != navigation && view != scrollview)
        {
            return false;
        }
        eAmount.setSelected(false);
        hideKeyboard();
        return false;
    };
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(isScreenEnabled)
        {
            return super.dispatchTouchEvent(event);
        }
        else
        {
            return true;
        }
    }
    // --
    public BullRunSwapListener bullRunSwapListener = new BullRunSwapListener()
    {
        @Override
        public void endActivity() {
            ((MainActivityJ) MainActivityJ.activity).listener.openBullRun();
            finish();
        }
    };
    public interface BullRunSwapListener
    {
        void endActivity();
    }
}
