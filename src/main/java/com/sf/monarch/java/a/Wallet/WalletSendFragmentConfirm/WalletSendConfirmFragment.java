/*
 * Shows a confirmation screen for an outgoing transfer and then broadcasts the transfer. Send
 * details arrive as fragment arguments, are copied into fields by setupArguments, and are combined
 * with a price from Database to fill the text views; the bUSD button switches those views between
 * coin amounts and USD amounts. Tapping send only opens PinActivity (after a network warning
 * dialog for two BNB names); the broadcast itself runs in listener.onSend on a four-thread
 * executor, picks a branch per chain, and opens WalletTransactionFragment with the resulting hash.
 * The busy state (isSending, the progress bar, vBlocker and the send button text) is set by onSend
 * and cleared either in its catch block or by the SLP callbacks. init must run before
 * setupArguments, and setupArguments must run before setupLayout, because each step reads what the
 * previous one stored.
 */
package com.sf.monarch.java.a.Wallet.WalletSendFragmentConfirm;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alrozo.slpwallet.SLPWallet;
import com.fensavik.crypto.utils.HexUtils;
import com.fensavik.crypto.utils.KECCAK256;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.a.Wallet.WalletTransactionFragment.WalletTransactionFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.PinActivity;
import com.sf.monarch.java.x.Views;
import com.util.classes.Clipboard;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.BCH;
import com.util.crypto.BSC;
import com.util.crypto.Bitcoin;
import com.util.crypto.BitcoinCashSLP;
import com.util.crypto.DGB;
import com.util.crypto.Ethereum;
import com.util.crypto.GO;
import com.util.crypto.Litecoin;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletSendConfirmFragment extends FragmentX {

    /**
     * Set to the current instance in init, so each new view creation overwrites it with the newest
     * instance; onDestroy does not reset it.
     */
    public static Fragment fragment;

    /**
     * Callbacks that drive sending: onSend starts the broadcast, while the SLP pair delivers the
     * outcome of the SLP branch, which onSend itself never reports.
     */
    public interface Listener {

        void onResponseSLP(String hash);
        void onResponseSLPError(String errorMessage);
        void onSend();

    }

    /**
     * Runs the blocking network broadcast in onSend and the delayed UI reset after an SLP success;
     * onDestroy shuts it down, after which further submit calls are rejected by the executor.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    AnimationDrawable animationDrawable;

    private Button bSend;
    private Button bUSD;
    private ImageView iBack;
    private ProgressBar progressBar;
    private TextView tCrypto;
    private TextView tPrice;
    private TextView tSymbol;
    private TextView tSending;
    private TextView tFeeTitle;
    private TextView tFee;
    private TextView tChange;
    private TextView textMonarchFee;
    private TextView tTotal;
    private TextView tSuccess;
    private TextView tAddress;
    private TextView changeT;
    private TextView tMemoTitle;
    private TextView tMemo;
    private View vBlocker;
    private View vNavi;
    private View vFee;
    private View vMemo;
    private View vUSD;
    private View vChange;

    private BigDecimal bigAmountAddFee;
    private BigDecimal bigAmountFee;

    /**
     * False while amounts are shown in coin units, true while they are shown in USD; only the bUSD
     * click flips it.
     */
    private boolean isUSD = false;

    private String argName;
    private String argSymbol;
    private String argPrice;
    private String argCrypto;
    private String argToken;
    private String argContract;
    private String argDecimals;
    private boolean argIsContractAddress = false;
    private String argAddressTo;
    private String argSending;
    private String argFee;
    private String argChange;
    private String argTx;
    private String argGasLimit;
    /**
     * USD price of one coin as a decimal string; setupArguments replaces the "0.0" default with
     * the looked-up price or with the sentinel used when no price exists.
     */
    private String coinValueS = "0.0";
    /**
     * Amount shown in the total row, in coin units; it keeps "0.0" if setupArguments fails before
     * setting it.
     */
    private String total = "0.0";
    private String argMemo;


    /**
     * When true, setupLayout clicks bUSD once at the end so the screen opens in USD mode.
     */
    private Boolean argSwap = false;

    private String hex;
    private String argHex;

    private long satoshiPerByte;
    private long satoshiFee;

    private BigDecimal bigMarketValue;

    private Database database;
    private Internet internet;

    private JSONObject objtx = new JSONObject();

    /**
     * True from the start of onSend until one of the reset blocks runs on the UI thread.
     */
    public boolean isSending = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contains check keeps the tab list from collecting duplicate names when the fragment
        // is created again.
        if (!MainActivityJ.managerTabA.contains("WalletSendConfirmFragment")) MainActivityJ.managerTabA.add("WalletSendConfirmFragment");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.activity_wallet_send_confirm, container, false);
        // init comes first because setupArguments reads prices through the database it opens.
        init();
        setupArguments();
        // setupLayout runs after setupArguments because it reads the argument fields, coinValueS
        // and total.
        setupLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Panning is enabled only while the screen is resumed; onPause switches back to
        // ADJUST_NOTHING so other screens in the same activity do not keep this mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        // After the superclass call, the keyboard is hidden through the static activity reference
        // cast to MainActivityJ.
        super.onStop();
        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown does not interrupt a task that is already running; it only stops new tasks from
        // being accepted.
        executorService.shutdown();
        // The null checks and null assignments keep a second onDestroy from closing or
        // unregistering the same objects twice.
        if (database != null) {
            database.close();
            database = null;
        }
        if (internet != null) {
            // Unregisters against the activity the receiver was registered with in init, so this
            // block must run while getActivity() is still available.
            internet.unregister(getActivity(), internet);
            internet = null;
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void init() {
        // Opens the database and registers the connectivity receiver; both are released in
        // onDestroy, so each init call pairs with one onDestroy.
        fragment = this;
        database = new Database(getActivity());
        internet = new Internet(getContext());
        internet.register(getActivity(), internet);
    }

    private void setupArguments() {
        // All parsing sits in one try block. Any exception, such as a NullPointerException when a
        // string argument is missing or a NumberFormatException from BigDecimal, skips the
        // remaining steps, so coinValueS and total can stay at "0.0" and the XRP or XLM adjustment
        // may not be applied.
        try {
            argName = getArguments().getString("argName");
            argSymbol = getArguments().getString("argSymbol");
            argPrice = getArguments().getString("argPrice");
            argCrypto = getArguments().getString("argCrypto");
            argToken = getArguments().getString("argToken");
            argContract = getArguments().getString("argContract");
            argDecimals = getArguments().getString("argDecimals");
            argIsContractAddress = getArguments().getBoolean("argIsContractAddress");
            argAddressTo = getArguments().getString("argAddressTo");
            argSending = getArguments().getString("argSending");
            argFee = getArguments().getString("argFee");
            argChange = getArguments().getString("argChange");
            argTx = getArguments().getString("argTx");
            argMemo = getArguments().getString("argMemo");
            argGasLimit = getArguments().getString("argGasLimit");
            argSwap = getArguments().getBoolean("argSwap");


            // Every argument is logged at error level under one tag before any of them is used.
            Log.e("::_WalletSendConfirm", "init argName " + argName);
            Log.e("::_WalletSendConfirm", "init argSymbol " + argSymbol);
            Log.e("::_WalletSendConfirm", "init argPrice " + argPrice);
            Log.e("::_WalletSendConfirm", "init argCrypto " + argCrypto);
            Log.e("::_WalletSendConfirm", "init argToken " + argToken);
            Log.e("::_WalletSendConfirm", "init argContract " + argContract);
            Log.e("::_WalletSendConfirm", "init argDecimals " + argDecimals);
            Log.e("::_WalletSendConfirm", "init argIsContractAddress " + argIsContractAddress);
            Log.e("::_WalletSendConfirm", "init argAddressTo " + argAddressTo);
            Log.e("::_WalletSendConfirm", "init argSending " + argSending);
            Log.e("::_WalletSendConfirm", "init argFee " + argFee);
            Log.e("::_WalletSendConfirm", "init argChange " + argChange);
            Log.e("::_WalletSendConfirm", "init argTx " + argTx);
            Log.e("::_WalletSendConfirm", "init argMemo " + argMemo);
            Log.e("::_WalletSendConfirm", "init argGasLimit " + argGasLimit);
            Log.e("::_WalletSendConfirm", "init argSwap " + argSwap);

            // COIN VALUE
            String priceS;
            // Chooses the price source. A matching contract reads the wallet value stored under
            // "MT", either BNB name reads the BNB price, and everything else reads the price for
            // the symbol. argContract is tested first, so it must not be null.
            if (argContract.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8")) {
                priceS = database.getWalletValue("MT");
            } else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                priceS = database.getCMCPrice("BNB");
            } else if (argName.equalsIgnoreCase("Binance Coin (ERC20)")) {
                priceS = database.getCMCPrice("BNB");
            } else  {
                priceS = database.getCMCPrice(argSymbol);
            }
            // A missing price becomes the fixed sentinel string. setupLayout compares against that
            // exact string to hide the USD switch, so both places must keep the same literal.
            coinValueS = priceS == null ? "0.00000000000000001" : priceS;

            // SETTING TOTAL
            if (argToken.equalsIgnoreCase("ERC20")) {
                total = argSending;
            } else {
                // For a coin (empty contract), sending 0.5 with a fee of 0.001 gives a total of
                // "0.501". Any token with a contract that is not ERC20 (for example BEP20 or SLP)
                // shows the sending amount alone.
                BigDecimal amountAddFee = argContract.isEmpty() ? // if coin, add, else total is sending
                        new BigDecimal(argSending).add(new BigDecimal(argFee)):
                        new BigDecimal(argSending);
                total = amountAddFee.toPlainString();
            }

            // ADDITIONAL FOR XRP ADD 20, FOR XLM ADD 1 TO AMOUNT
            if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                // Only argCrypto changes: an XRP coin amount of "5" becomes "25". That adjusted
                // value feeds tCrypto, the USD price line, the clipboard copy and the argCrypto
                // passed on to WalletTransactionFragment, while argSending stays untouched.
                argCrypto = new BigDecimal(argCrypto).add(new BigDecimal("20")).toPlainString();
            } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                argCrypto = new BigDecimal(argCrypto).add(new BigDecimal("1")).toPlainString();
            }

        } catch (Exception e) {
            // The exception is only logged; the screen is still built from whatever fields were
            // assigned before the failure.
            Log.e("::_WalletSendConfirm", "setupLayout exception " + e.getMessage());
        }
    }

    /**
     * Binds the views, attaches the shared click listener, and fills every row in coin units; the
     * USD variant is produced only by the bUSD click.
     */
    private void setupLayout(View view) {
        bSend = view.findViewById(R.id.bSend);
        bSend.setOnClickListener(onClickListener);
        bUSD = view.findViewById(R.id.bUSD);
        bUSD.setOnClickListener(onClickListener);
        iBack = view.findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        progressBar = view.findViewById(R.id.progressBar);
        tCrypto = view.findViewById(R.id.tCrypto);
        tCrypto.setOnClickListener(onClickListener);
        tPrice = view.findViewById(R.id.tPrice);
        tSymbol = view.findViewById(R.id.tSymbol);
        tSymbol.setText(argSymbol);
        changeT = view.findViewById(R.id.changeT);
        changeT.setText(argSymbol+ " CHANGE");
        tSending = view.findViewById(R.id.tSending);
        tFeeTitle = view.findViewById(R.id.tFeeTitle);
        tFee = view.findViewById(R.id.tFee);
        tChange = view.findViewById(R.id.tChange);
        textMonarchFee = view.findViewById(R.id.textMonarchFee);
        tTotal = view.findViewById(R.id.tTotal);
        tSuccess = view.findViewById(R.id.tSuccess);
        tAddress = view.findViewById(R.id.tAddress);
        tAddress.setText(argAddressTo);
        vFee = view.findViewById(R.id.vFee);
        tMemoTitle = view.findViewById(R.id.tMemoTitle);
        tMemo = view.findViewById(R.id.tMemo);
        vMemo = view.findViewById(R.id.vMemo);
        // The memo row starts hidden and becomes visible only for XRP or XLM coins with a
        // non-empty memo.
        vMemo.setVisibility(View.GONE);
        vBlocker = view.findViewById(R.id.vBlocker);
        // NO COIN VALUE FOUND, HIDE ABILITY TO SWITCH TO USD
        vUSD = view.findViewById(R.id.vUSD);
        // Hides the USD switch when no price was found. argSwap can still trigger the toggle later
        // through callOnClick, because that call does not depend on vUSD being visible.
        if (coinValueS.equalsIgnoreCase("0.00000000000000001")) vUSD.setVisibility(View.GONE);
        vChange = view.findViewById(R.id.vChange);

        // SHOW MEMO FOR XRP AND XLM, HIDE FEE FOR NEO AND GAS
        if ( (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) ||
                (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) ||
                (!argContract.isEmpty() && argToken.equalsIgnoreCase("ERC20")) ||
                (!argContract.isEmpty() && argToken.equalsIgnoreCase("SLP"))) {
            // fee and memo stay as they are
        } else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
            // argMemo must be non-null here, since isEmpty is called on it outside any try block.
            if (!argMemo.isEmpty()) {
                tMemo.setText(argMemo);
                vMemo.setVisibility(View.VISIBLE);
            }
        } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
            if (!argMemo.isEmpty()) {
                tMemo.setText(argMemo);
                vMemo.setVisibility(View.VISIBLE);
            }
        } else if (argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty() ||
                argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO")) {
            // Because && binds tighter than ||, the condition reads as (NEO coin) or (GAS with
            // token NEO), and either case hides the fee row. The earlier branches are checked
            // first, so ETH, GO, ERC20 and SLP never reach this one.
            vFee.setVisibility(View.GONE);
        }

        vNavi = view.findViewById(R.id.vNavi);
        // The header background is chosen from the symbol, contract and token triple.
        Views.headerBg(vNavi, argSymbol, argContract, argToken);
        // The price line is coinValueS multiplied by argCrypto; a price of "2.5" and a crypto
        // amount of "4" give "10.0" before formatDefault. With the sentinel price the product is
        // almost zero.
        String priceStr = new BigDecimal(coinValueS).multiply(new BigDecimal(argCrypto)).toPlainString();
        tPrice.setText("$" + Strings.formatDefault(priceStr));
        tCrypto.setText(argCrypto);

        tSending.setText(argSending + " " + argSymbol);
        // The fee unit defaults to the coin symbol when there is no contract and to ETH otherwise.
        // The BEP20 line below replaces it with BNB, and the SLP block further down replaces the
        // whole fee text, so the last matching assignment wins.
        tFee.setText(argFee + " " + (argContract.isEmpty() ? argSymbol : "ETH"));
        if (argToken.equalsIgnoreCase("BEP20")) {
            tFee.setText(argFee + " " + "BNB");
        }
        tTotal.setText(total + " " + argSymbol);
        tChange.setText(argChange + " " + argSymbol);
        // Concatenating the double 0.0 yields text such as "0.0 ETH"; the value is fixed and not
        // computed.
        textMonarchFee.setText(0.0 + " " + argSymbol);

        if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
            // The ETH coin fee is titled as a gas fee and ERC20 as a maximum gas fee; other cases
            // keep the layout's title unless the SLP block overrides it.
            tFeeTitle.setText("GAS FEE");
        } else if (!argContract.isEmpty() && argToken.equalsIgnoreCase("ERC20")) {
            tFeeTitle.setText("MAXIMUM GAS FEE");
        }

        if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
            tMemoTitle.setText("XRP TAG");
        } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
            tMemoTitle.setText("XLM MEMO");
        }

        if (argToken.equalsIgnoreCase("SLP")) {
            // SLP shows a fixed BCH fee text and its own title instead of argFee.
            tFee.setText("0.00000546 BCH");
            tFeeTitle.setText("ESTIMATED SLP FEE");
        }

        if (argSwap) {
            // Runs last so the USD conversion starts from fully filled coin-mode fields and sets
            // isUSD to true.
            bUSD.callOnClick();
        }

    }

    View.OnClickListener onClickListener = view -> {
        // A single listener serves the back arrow, the send button, the USD toggle and the crypto
        // amount, dispatching on the clicked view's id.
        switch (view.getId()) {
            case R.id.iBack:
                getActivity().onBackPressed();
                break;
            case R.id.bSend:
                // stopExtraClick from the superclass is called with the send button and 750 before
                // any dialog or activity is started.
                stopExtraClick(bSend, 750);
                // BINANCE COIN BSC, WARN ABOUT THE NETWORK BEFORE SENDING
                if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                    AlertDialog.Builder builder = alertBuilder();
                    builder.setTitle("ATTENTION!");
                    builder.setMessage("You are sending from the Binance Smart Chain network.\n\n" +
                            "Binance Coin (BNB) exists on multiple network chains. Please remember that you can only send " +
                            "Ethereum-based tokens to the Ethereum chain, and you can only send BSC tokens to the " +
                            "Binance Smart Chain.\n\n" +
                                    "IF YOU SEND TOKENS TO THE WRONG NETWORK, IT WILL RESULT IN A LOSS OF FUNDS!\n\n" +
                            "Are you sure you wish to continue?");
                    builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                        // PinActivity is started with the "sending" extra set to true, which is
                        // the same intent used in all three paths.
                        Intent intent = new Intent(getActivity(), PinActivity.class);
                        intent.putExtra("sending", true);
                        startActivity(intent);
                    });
                    builder.setNegativeButton("No", (dialogInterface, i) -> {});
                    AlertDialog dialog = builder.show();
                    // The size is set after show() so it applies to the displayed dialog window;
                    // the width is 90 percent of screenWidth() and the height wraps the content.
                    dialog.getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                // BINANCE COIN ERC20, WARN ABOUT THE NETWORK BEFORE SENDING
                } else if (argName.equalsIgnoreCase("Binance Coin (ERC20)")) {
                    AlertDialog.Builder builder = alertBuilder();
                    builder.setTitle("ATTENTION!");
                    builder.setMessage("You are sending from the Ethereum network.\n\n" +
                            "Binance Coin (BNB) exists on multiple network chains. Please remember that you can only send " +
                            "Ethereum-based tokens to the Ethereum chain, and you can only send BSC tokens to the " +
                            "Binance Smart Chain.\n\n" +
                            "IF YOU SEND TOKENS TO THE WRONG NETWORK, IT WILL RESULT IN A LOSS OF FUNDS!\n\n" +
                            "Are you sure you wish to continue?");
                    builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                        Intent intent = new Intent(getActivity(), PinActivity.class);
                        intent.putExtra("sending", true);
                        startActivity(intent);
                    });
                    builder.setNegativeButton("No", (dialogInterface, i) -> {});
                    AlertDialog dialog = builder.show();
                    dialog.getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    Intent intent = new Intent(getActivity(), PinActivity.class);
                    intent.putExtra("sending", true);
                    startActivity(intent);
                }
                break;
            // SWAP USD CRYPTO VALUE
            case R.id.bUSD:
                // vBlocker is shown and hidden within this same handler on the UI thread, so it
                // only covers the recomputation below.
                vBlocker.setVisibility(View.VISIBLE);
                if (isUSD) {
                    isUSD = false;
                    bUSD.setTextColor(Color.parseColor("#ffffff"));
                    tSending.setText(argSending + " " + argSymbol);
                    // Restores the coin-mode fee text with the same precedence as setupLayout: the
                    // fixed SLP text first, then BNB for BEP20, the coin symbol when there is no
                    // contract, and ETH otherwise.
                    tFee.setText(argToken.equalsIgnoreCase("SLP") ? "0.00000546 BCH" : argFee + " " + (argToken.equalsIgnoreCase("BEP20") ? "BNB" : argContract.isEmpty() ? argSymbol : "ETH"));
                    tTotal.setText(total + " " + argSymbol);
                    tChange.setText(argChange + " " + argSymbol);
                    textMonarchFee.setText(0.0 + " " + argSymbol);
                } else {
                    isUSD = true;
                    bUSD.setTextColor(Color.parseColor("#ffb600"));
                    // SENDING AMOUNT FORMAT
                    BigDecimal bSending = (new BigDecimal(coinValueS)).multiply(new BigDecimal(argSending));
                    // Picks the currency the fee is paid in: BNB for BEP20, BCH for SLP, and ETH
                    // for any other token.
                    String tokenSymbol = argToken.equalsIgnoreCase("BEP20") ? "BNB" : argToken.equalsIgnoreCase("SLP") ? "BCH" : "ETH";
                    // Coins price their fee with their own coinValueS, while tokens look up the
                    // fee currency's price. That lookup is handed straight to BigDecimal, so it
                    // must be a numeric string.
                    String ethPrice = argContract.isEmpty() ? coinValueS : database.getCMCPrice(tokenSymbol);
                    BigDecimal bFee = (new BigDecimal(ethPrice))
                            .multiply(new BigDecimal(argFee));
                    // The USD total uses the coin price for the whole total, including the fee
                    // part added in setupArguments for coins.
                    BigDecimal bTotal= (new BigDecimal(coinValueS)).multiply(new BigDecimal(total));
                    // Non-zero values below 0.01 get eight decimals and everything else gets two:
                    // 0.006 shows "$0.00600000 USD" and 12.3 shows "$12.30 USD". String.format
                    // follows the default locale, so the decimal separator can differ.
                    tSending.setText("$" + ((bSending.doubleValue() < 0.01) && (bSending.doubleValue() != 0.0) ? String.format("%.8f", bSending.doubleValue()) : String.format("%.2f", bSending.doubleValue())) + " USD");
                    tFee.setText("$" + ((bFee.doubleValue() < 0.01) && (bFee.doubleValue() != 0.0) ? String.format("%.8f", bFee.doubleValue()) : String.format("%.2f", bFee.doubleValue())) + " USD");
                    tTotal.setText("$" + ((bTotal.doubleValue() < 0.01) && (bTotal.doubleValue() != 0.0) ? String.format("%.8f", bTotal.doubleValue()) : String.format("%.2f", bTotal.doubleValue())) + " USD");
                    BigDecimal bChange = (new BigDecimal(coinValueS)).multiply(new BigDecimal(argChange));
                    // Change always uses two decimals with grouping and has no small-value branch:
                    // 1234.5 shows "$1,234.50 USD" and 0.006 shows "$0.01 USD".
                    tChange.setText("$" + String.format("%,.2f", bChange.doubleValue()) + " USD");
                    textMonarchFee.setText("$0.00 USD");
                }
                vBlocker.setVisibility(View.GONE);
                break;
            case R.id.tCrypto:
                // Copies the trimmed text currently shown, which is argCrypto including any XRP or
                // XLM addition, under the label "qr", then toasts the result.
                boolean isCopied = Clipboard.copy(getActivity(), "qr",  tCrypto.getText().toString().trim());
                if (isCopied) {
                    toast("Copied " + argSymbol + " amount");
                } else {
                    toast("Failed to copy");
                }
                break;
        }
    };

    /**
     * Public so code outside this file can trigger onSend and deliver SLP results; the callbacks
     * read the argument fields captured by setupArguments.
     */
    public Listener listener = new Listener() {
        @Override
        public void onResponseSLP(String hash) {
            // Everything is posted to the UI thread because the SLP result can arrive on any
            // thread, and both the fragment transaction and the views require the main thread.
            getActivity().runOnUiThread(() -> {
                Bundle bundle = new Bundle();
                bundle.putString("argName", argName);
                bundle.putString("argSymbol", argSymbol);
                bundle.putString("argPrice", argPrice);
                bundle.putString("argCrypto", argCrypto);
                bundle.putString("argToken", argToken);
                bundle.putString("argContract", argContract);
                bundle.putString("argHex", argHex);
                bundle.putString("argDecimals", argDecimals);
                bundle.putString("argAddressTo", argAddressTo);
                bundle.putString("argSending", argSending);
                bundle.putString("argFee", argFee);
                bundle.putString("argChange", argChange);
                bundle.putString("argTx", argTx);
                bundle.putString("argMemo", argMemo);
                // The hash comes from the SLP callback. Unlike the bundles built in onSend, this
                // one has no argAddress key.
                bundle.putString("argHash", hash);

                Fragment fragment = new WalletTransactionFragment();
                fragment.setArguments(bundle);
                fragmentAdd(fragment, "WalletTransactionFragment");

                // reset sending state after the transaction page is shown
                executorService.submit(() -> {
                    sleep(1000);
                    getActivity().runOnUiThread(() -> {
                        bSend.setText("SEND");
                        progressBar.setVisibility(View.GONE);
                        vBlocker.setVisibility(View.GONE);
                        isSending = false;
                    });
                });
            });
        }
        @Override
        public void onResponseSLPError(String error) {
            // An SLP failure shows the error text and then clears the busy state on the UI thread.
            alert("Transaction Failed", error);
            getActivity().runOnUiThread(() -> {
                bSend.setText("SEND");
                progressBar.setVisibility(View.GONE);
                vBlocker.setVisibility(View.GONE);
                isSending = false;
            });
        }
        @Override
        public void onSend() {
            // Touches views directly, so onSend must be called on the UI thread; the network work
            // is handed to the executor below.
            isSending = true;
            bSend.setText("");
            progressBar.setVisibility(View.VISIBLE);
            vBlocker.setVisibility(View.VISIBLE);
            // every finished branch throws so the catch block resets the sending state
            executorService.submit(() -> {
                try {
                    // Waits 750 ms before choosing a branch, so the busy state stays visible for
                    // at least that long.
                    sleep(750);

                    // Branches are tested in order: coins by symbol with an empty token, then the
                    // BSC name, then ERC20 and BEP20 tokens, and anything left goes to the SLP
                    // path. A symbol "ETH" with token "ERC20" therefore skips the ETH coin branch
                    // and lands in the ERC20 branch.
                    if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                        // The raw transaction in argTx is broadcast as is. A null result means the
                        // server call failed, and a JSON "error" key means the transaction was
                        // rejected.
                        String send = Bitcoin.API.send(argTx);
                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            String error = objs.getString("error");
                            alert("Transaction Failed", error);
                            throw new Exception();
                        }

                        // Every branch passes the same argument set on to the transaction screen,
                        // plus argAddress as a duplicate of argAddressTo.
                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        // The Bitcoin hash is derived from argTx by Bitcoin.getTxHash and is not
                        // read from the server reply.
                        bundle.putString("argHash", Bitcoin.getTxHash(argTx));
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        // Success also throws, so the shared catch block performs the one-second
                        // delayed reset of the busy state.
                        throw new Exception();
                    // BCH
                    } else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                        String send = BCH.API.send(argTx);
                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            String error = objs.getString("error");
                            alert("Transaction Failed", error);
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
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        // For BCH the hash is taken from the "hex" field of the reply.
                        bundle.putString("argHash", objs.getString("hex"));
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                        // LTC
                    } else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
                        String send = Litecoin.API.send(argTx);
                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);

                        if (objs.has("error")) {
                            String error = objs.getString("error");
                            alert("Transaction Failed", error);
                            throw new Exception();
                        }

                        // The Litecoin reply nests the hash at hex.data.txid; a missing level
                        // throws a JSONException, which the catch turns into a reset with no
                        // alert.
                        String hash = objs.getJSONObject("hex").getJSONObject("data").getString("txid");

                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                        // NEO || GAS
                    } else if (argSymbol.equalsIgnoreCase("NEO") && argToken.isEmpty() || argSymbol.equalsIgnoreCase("GAS") && argToken.equalsIgnoreCase("NEO")) {
                        // The amount object is keyed "NEO" or "GAS" according to the symbol and
                        // holds argSending as a BigDecimal.
                        JSONObject jsobObjsAmount = new JSONObject();
                        if (argSymbol.equalsIgnoreCase("NEO")) {
                            jsobObjsAmount.put("NEO", new BigDecimal(argSending));
                        } else {
                            jsobObjsAmount.put("GAS", new BigDecimal(argSending));
                        }
                        JSONObject jsobObjsRequest = new JSONObject();
                        // The request body carries the NEO private key from Objects.privateKeyNEO
                        // together with the destination and the amount; the backend builds and
                        // sends the transaction.
                        jsobObjsRequest.put("privateKey", Objects.privateKeyNEO(getActivity()));

                        jsobObjsRequest.put("toAddress", argAddressTo);

                        jsobObjsRequest.put("amount", jsobObjsAmount);

                        // Https.post returns null on failure, which is reported as a server error.
                        String str = Https.post("https://api.wallet-backend.example/transaction/NEO/generate/send", jsobObjsRequest);

                        Log.e("::_WalletSendConfirm", "str " + str);

                        if (str == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }


                        JSONObject obj3 = new JSONObject(str);
                        // toString(2) pretty-prints the reply with two-space indentation for the
                        // log.
                        Log.e("::_WalletSendConfirm", "obj " + obj3.toString(2));

                        if (obj3.has("error")) {
                            alert("Alert", obj3.getString("error"));
                            throw new Exception();
                        }

                        // A reply without "txid" throws a JSONException; the catch then resets the
                        // UI with no alert shown.
                        String txid = obj3.getString("txid");

                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", txid);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                        // XRP
                    } else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                        // XRP is signed through XRP.send using the wallet address and keys from
                        // Objects, with argMemo passed as the destination tag.
                        String address = Objects.addressXRP(getActivity());
                        String privateKey = Objects.privateKeyXRP(getActivity());
                        String publicKey = Objects.addressPubXRP(getActivity());
                        String toAddress = argAddressTo;
                        String toDestinationTag = argMemo;
                        String amount = argSending;
                        String fee = argFee;

                        String send = XRP.send(address, toAddress, amount, fee, privateKey, publicKey, toDestinationTag);

                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            // A "message" field is preferred over the "error" field when both are
                            // present in an error reply.
                            if (objs.has("message")) {
                                String message = objs.getString("message");
                                alert("Transaction Failed", message);
                            } else {
                                String error = objs.getString("error");
                                alert("Transaction Failed", error);
                            }
                            throw new Exception();
                        }

                        // "success" is read as a string and compared to "true" ignoring case. Any
                        // other value opens no screen and shows no alert, while a missing key
                        // shows the generic failure alert. Every path then throws.
                        if (objs.has("success")) {
                            String success = objs.getString("success");
                            if (success.equalsIgnoreCase("true")) {
                                String txHash = objs.getString("transId");

                                Bundle bundle = new Bundle();
                                bundle.putString("argName", argName);
                                bundle.putString("argSymbol", argSymbol);
                                bundle.putString("argPrice", argPrice);
                                bundle.putString("argCrypto", argCrypto);
                                bundle.putString("argToken", argToken);
                                bundle.putString("argContract", argContract);
                                bundle.putString("argHex", argHex);
                                bundle.putString("argDecimals", argDecimals);
                                bundle.putString("argAddress", argAddressTo);
                                bundle.putString("argAddressTo", argAddressTo);
                                bundle.putString("argSending", argSending);
                                bundle.putString("argFee", argFee);
                                bundle.putString("argChange", argChange);
                                bundle.putString("argTx", argTx);
                                bundle.putString("argMemo", argMemo);
                                bundle.putString("argHash", txHash);
                                Fragment fragment = new WalletTransactionFragment();
                                fragment.setArguments(bundle);
                                fragmentAdd(fragment, "WalletTransactionFragment");
                            }
                        } else {
                            alert("Alert", "Transaction Failed. Please try again.");
                        }
                        throw new Exception();
                        // XLM
                    } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                        // XLM uses the secret key from Objects.secretKeyXLM and argMemo as the
                        // memo; the address read first is not passed to Stellar.send.
                        String address = Objects.addressXLM(getActivity());
                        String privateKey = Objects.secretKeyXLM(getActivity());
                        String toAddress = argAddressTo;
                        String amount = argSending;
                        String memo = argMemo;

                        // The fee is converted by Stellar.Math.integerS and then trimmed; if
                        // integerS returned "100.00", the fee sent would be "100".
                        String fee = new BigDecimal(Stellar.Math.integerS(argFee)).stripTrailingZeros().toPlainString();
                        String send = Stellar.send(privateKey, toAddress, amount, fee, memo);

                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        // account not created yet, it needs at least 1 XLM first
                        if (send.equalsIgnoreCase("activated_not")) {
                            alert("Activate Account", "This account has not been created please a at least 1 XLM to create this account.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            // An XLM error reply must carry "message"; without it getString
                            // throws, and the catch resets the UI with no alert.
                            String message = objs.getString("message");
                            alert("Transaction Failed", message);
                            throw new Exception();
                        }

                        String txHash;
                        // The hash is read from tx.hash when a "tx" object exists and from a
                        // top-level "hash" otherwise.
                        if (objs.has("tx")) {
                            txHash = objs.getJSONObject("tx").getString("hash");
                        } else {
                            txHash = objs.getString("hash");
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
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", txHash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // DGB
                    } else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                        // For DGB the error text comes from "message" and the hash from the
                        // "result" field of the reply.
                        String send = DGB.API.send(argTx);
                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }
                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            String message = objs.getString("message");
                            alert("Transaction Failed", message);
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
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", objs.getString("result"));
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // ETH
                    } else if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
                        // The ETH reply is only checked for null and for an "error" key; nothing
                        // else in it is read.
                        String send = Ethereum.API.send(argTx);

                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }

                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            String message = objs.getString("error");
                            alert("Transaction Failed", message);
                            throw new Exception();
                        }

                        // The hash is computed locally as Keccak-256 over the raw transaction
                        // bytes, hex-encoded with a "0x" prefix.
                        String hash = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(argTx)));

                        // A pending entry describing this send is built and dated with Dates.eth2
                        // so the ETH history can show it before it confirms.
                        JSONObject txPending = new JSONObject();
                        txPending.put("type", "pending");
                        txPending.put("from", Objects.addressETH(getActivity()));
                        txPending.put("to", argAddressTo);
                        txPending.put("amount", argSending);
                        txPending.put("hash", hash);
                        txPending.put("token", "");
                        txPending.put("contract", "");
                        txPending.put("date", Dates.eth2());

                        JSONArray transactions = Objects.transactions(getActivity(), "ETH");
                        // The pending entry is stored under "tx_pending" in the first element of
                        // the saved ETH history. An empty array makes getJSONObject(0) throw after
                        // the broadcast has already gone out; the catch then resets the UI without
                        // opening the transaction screen.
                        transactions.getJSONObject(0).put("tx_pending", txPending);

                        // The whole modified array is written back under the "array_tx_ETH"
                        // preference key.
                        Prefs.set(getActivity(), "array_tx_ETH", transactions.toString());

                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                        // GO
                    } else if (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) {
                        // For GO only a null reply counts as failure; the reply content is never
                        // parsed.
                        if (GO.API.send(argTx) == null) {
                            alert("Alert", "Error when trying to send. Please try again.");
                            throw new Exception();
                        }
                        String hash = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(argTx)));
                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // BINANCE COIN BSC CHAIN
                    } else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                        // Chosen by argName, so it runs only when none of the earlier coin symbols
                        // matched. BSC.send returns either a hash or the node's error text.
                        String sendResponse = BSC.send(argTx);
                        if (sendResponse == null) {
                            alert("Alert", "Node error connection");
                            throw new Exception();
                        }
                        if (!sendResponse.startsWith("0x")) { // the node's error text in place of a hash
                            alert("Node Error", sendResponse);
                            throw new Exception();
                        }
                        // The hash shown is computed locally from argTx rather than taken from
                        // sendResponse.
                        String hash = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(argTx)));
                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddress", argAddressTo);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // ERC20
                    } else if (argToken.equalsIgnoreCase("ERC20")) {
                        // ERC20 transfers go through the same Ethereum endpoint and error check as
                        // ETH, but no pending entry is saved and the bundle has no argAddress key.
                        String send = Ethereum.API.send(argTx);
                        if (send == null) {
                            alert("Alert", "Server Error. Please try again.");
                            throw new Exception();
                        }

                        JSONObject objs = new JSONObject(send);
                        if (objs.has("error")) {
                            String message = objs.getString("error");
                            alert("Transaction Failed", message);
                            throw new Exception();
                        }

                        String hash = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(argTx)));
                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // BEP20
                    } else if (argToken.equalsIgnoreCase("BEP20")) {
                        // BEP20 tokens use the same BSC.send call and "0x" check as the BSC coin
                        // branch.
                        String sendResponse = BSC.send(argTx);
                        if (sendResponse == null) {
                            alert("Alert", "Node error connection");
                            throw new Exception();
                        }
                        if (!sendResponse.startsWith("0x")) { // the node's error text in place of a hash
                            alert("Node Error", sendResponse);
                            throw new Exception();
                        }
                        String hash = "0x" + HexUtils.toHex(KECCAK256.keccak256(HexUtils.fromHex(argTx)));
                        Bundle bundle = new Bundle();
                        bundle.putString("argName", argName);
                        bundle.putString("argSymbol", argSymbol);
                        bundle.putString("argPrice", argPrice);
                        bundle.putString("argCrypto", argCrypto);
                        bundle.putString("argToken", argToken);
                        bundle.putString("argContract", argContract);
                        bundle.putString("argHex", argHex);
                        bundle.putString("argDecimals", argDecimals);
                        bundle.putString("argAddressTo", argAddressTo);
                        bundle.putString("argSending", argSending);
                        bundle.putString("argFee", argFee);
                        bundle.putString("argChange", argChange);
                        bundle.putString("argTx", argTx);
                        bundle.putString("argMemo", argMemo);
                        bundle.putString("argHash", hash);
                        Fragment fragment = new WalletTransactionFragment();
                        fragment.setArguments(bundle);
                        fragmentAdd(fragment, "WalletTransactionFragment");
                        throw new Exception();
                    // SLP, the result comes back through the listener
                    } else {
                        // Uses the static SLP wallet from WalletFragmentJ, which must already be
                        // set up when this runs.
                        SLPWallet slpWallet = WalletFragmentJ.slpWallet;

                        // This path does not throw after sending, so the catch does not run and
                        // the busy state stays on until onResponseSLP or onResponseSLPError clears
                        // it; if the send call itself throws, the catch resets it instead.
                        BitcoinCashSLP.Companion.send(slpWallet, argAddressTo, argContract, new BigDecimal(argSending));
                    }

                } catch (Exception e) {
                    // Reached by every non-SLP branch, both success and failure, and by any
                    // parsing or null error. After a one-second pause the UI is reset without an
                    // alert, unless a branch already showed one.
                    sleep(1000);
                    getActivity().runOnUiThread(() -> {
                        bSend.setText("SEND");
                        progressBar.setVisibility(View.GONE);
                        vBlocker.setVisibility(View.GONE);
                        isSending = false;
                    });
                }
            });
        }
    };
}
