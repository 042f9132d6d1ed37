/*
 * Shows a receive screen for one coin or token. It reads the coin's details from the fragment
 * arguments and a stored USD price from Database, picks matching header backgrounds, and draws a
 * QR of the wallet address on a background thread. A slide-up calculator lets the user enter an
 * amount either in the coin or in USD. isSwap records which unit eAmount shows, and lastAmount
 * keeps the coin amount that bAdd passes to setupCustomQR to rebuild the QR with an amount query.
 * After each build, a one-shot global layout listener stacks the QR, description, address and copy
 * icon under the header and then fades the scroll view in, and tapping the QR or the copy icon
 * copies the address part of the shown text.
 */
package com.sf.monarch.java.a.Wallet.WalletReceiveActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Anim;
import com.util.classes.Bitmaps;
import com.util.classes.Clipboard;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.extensions.FragmentX;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The click listener, text watcher and layout listener are held in fields so that several methods
 * can attach, detach and re-attach the same instances; removal only works with the same reference.
 */
public class WalletReceiveFragment extends FragmentX {

    private EditText eAmount;
    private ImageView iBack, iQR, iAdd, iCopy, iExit;
    private Button bUSD, bAdd;
    private View bDollar, bFifthy, bHundred, vCalc, vNavi, vCalcNavi;
    private View vUSD, vDollar, vFifthy, vHundred;
    private TextView tTitle, tDescription, tAddress, tSymbol;
    private View vHeader, vFooter;
    private LinearLayout vLinear, scrollViewLinear;
    private ScrollView scrollView;

    /**
     * USD price of one coin as a decimal string. When no price is stored, setupArguments sets it
     * to the fallback "0.00000000000000001", and setupCalculator compares against that exact
     * string to disable the preset buttons. It must always be parseable by BigDecimal, because
     * every conversion multiplies or divides by it.
     */
    private String coinValueS = "";
    private String cryptoS = "0.0";
    /**
     * Coin-unit amount. In coin mode it mirrors eAmount; in USD mode it holds the converted coin
     * amount; bAdd passes it to setupCustomQR. It is reset to "0.0" whenever eAmount becomes
     * empty.
     */
    private String lastAmount = "0.0";

    /**
     * Read from the fragment arguments. argDecimals must be an integer string, because
     * Integer.valueOf parses it for each division scale and for the fraction-length limit.
     */
    private String argName, argSymbol, argToken, argContract, argDecimals;
    private Database database;
    /**
     * Shared by QR generation and by the short sleeps that delay UI resets, so tasks can run
     * concurrently with each other.
     */
    private ExecutorService executorService;

    // Extras
    private boolean isSwap = false;

    /**
     * Each fragment instance creates its own four-thread pool. onDestroy shuts it down, and
     * anything submitted after that is rejected.
     */
    public WalletReceiveFragment() {
        this.executorService = Executors.newFixedThreadPool(4);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contains check keeps the tag from being added twice to the shared list when the
        // fragment is created again.
        if (!MainActivityJ.managerTabA.contains("WalletReceiveFragment")) {
            MainActivityJ.managerTabA.add("WalletReceiveFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.activity_wallet_receive, container, false);

        // The order is required: init creates the database that setupArguments queries,
        // setupArguments fills the arg fields and coinValueS that the layout and calculator read,
        // and setupQR writes into tAddress and iQR, which setupLayout looks up.
        init();
        setupArguments();
        setupLayout(root);
        setupCalculator(root);
        setupQR();

        return root;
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown lets queued tasks finish but accepts no new ones, so clicks that submit delayed
        // work must not arrive after this point.
        executorService.shutdown();

        // Hide keyboard
        InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses eAmount's window token, so setupCalculator must already have run for this call to
        // work.
        imm.hideSoftInputFromWindow(eAmount.getWindowToken(), 0);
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

    // init
    private void init() {
        // The only user of this Database instance is the price lookup in setupArguments.
        this.database = new Database(getActivity());
    }

    // Arguments
    private void setupArguments() {
        // Assumes arguments were supplied. argName, argSymbol and argToken are dereferenced later
        // without null checks, so they must be non-null strings; argToken is empty for a native
        // coin.
        argName = getArguments().getString("argName");
        argSymbol = getArguments().getString("argSymbol");
        argToken = getArguments().getString("argToken");
        argContract = getArguments().getString("argContract");
        argDecimals = getArguments().getString("argDecimals");

        String cmcPrice = this.database.getCMCPrice(argSymbol);
        // When the lookup returns null, the fallback string keeps BigDecimal parsing valid and
        // marks the price as unknown for setupCalculator.
        coinValueS = cmcPrice != null ? cmcPrice : "0.00000000000000001";
    }

    // Layout
    private void setupLayout(View root) {

        iBack = root.findViewById(R.id.iBack);
        iBack.setOnClickListener(this.onClickListener);

        iQR = root.findViewById(R.id.iQR);
        iQR.setOnClickListener(this.onClickListener);
        // The QR is square and sized from the screen width. For example, a width of 400 gives
        // 400/2.25 = 177 after truncation, and a width of 720 gives 720/1.75 = 411. Widths of 480
        // and above use the larger ratio.
        iQR.getLayoutParams().width =
                screenWidth() < 480 ? (int)((double)screenWidth()/2.25) : (int)((double)screenWidth()/1.75);
        iQR.getLayoutParams().height =
                screenWidth() < 480 ? (int)((double)screenWidth()/2.25) : (int)((double)screenWidth()/1.75);
        ((ViewGroup.MarginLayoutParams)iQR.getLayoutParams()).topMargin = 0;

        iCopy = root.findViewById(R.id.iCopy);
        iCopy.setOnClickListener(this.onClickListener);

        iAdd = root.findViewById(R.id.iAdd);
        iAdd.setOnClickListener(this.onClickListener);

        tAddress = root.findViewById(R.id.tAddress);

        // desc
        tDescription = root.findViewById(R.id.tDescription);
        tDescription.setText("This is your Public Address. The sender may scan this to send you "+argName+".");

        // tTitle
        tTitle = root.findViewById(R.id.tTitle);
        // argName is upper-cased for the title, so a null name fails here.
        tTitle.setText("RECEIVE "+this.argName.toUpperCase());

        // VX
        vNavi = root.findViewById(R.id.vNavi);
        vCalc = root.findViewById(R.id.vCalc);

        // Consuming every touch (returning true) on the calculator panel dismisses the keyboard
        // and stops the touch from reaching the views behind the panel.
        vCalc.setOnTouchListener((v, event) -> {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(eAmount.getWindowToken(), 0);
            return true;
        });

        vCalcNavi = root.findViewById(R.id.vCalcNavi);
        // Same keyboard dismissal and touch consumption for the calculator's own navigation strip.
        vCalcNavi.setOnTouchListener((v, event) -> {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(eAmount.getWindowToken(), 0);
            return true;
        });

        // BTC
        if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_btc_nonround);

            // BCH
        } else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_bch_nonround);

            // ETH
        } else if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_eth_nonround);

            // XRP
        } else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_xrp_nonround);

            // XLM
        } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_xlm_nonround);

            // LTC
        } else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_ltc_nonround);

            // ADA
        } else if (argSymbol.equalsIgnoreCase("ADA") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_ada_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_ada_nonround);

            // BSC
        } else if (argName.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);

            // Binance Coin (ERC20)
        } else if (argName.equalsIgnoreCase("Binance Coin (ERC20)")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_bsc_nonround);

            // MT
        } else if (argSymbol.equalsIgnoreCase("MT") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);

            // MTS
        } else if (argSymbol.equalsIgnoreCase("MTS") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);

            // MTP
        } else if (argSymbol.equalsIgnoreCase("MTP") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_mon_nonround);

            // TUSD
        } else if (argSymbol.equalsIgnoreCase("TUSD") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_tusd_nonround);

            // DGB
        } else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_dgb_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_dgb_nonround);

            // GO
        } else if (argSymbol.equalsIgnoreCase("GO") && argToken.isEmpty()) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_go_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_go_nonround);

            // NEO
        } else if (argSymbol.equalsIgnoreCase("NEO") && argContract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);

            // GAS
        } else if (argSymbol.equalsIgnoreCase("GAS") && argContract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_neo_nonround);

            // CEL
        } else if (argSymbol.equalsIgnoreCase("CEL") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_cel_nonround);

            // HEX
        } else if (argContract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39") && argToken.equalsIgnoreCase("ERC20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_hex_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_hex_nonround);

            // SLP
        } else if (argToken.equalsIgnoreCase("SLP")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_slp_nonround);

            // BEP20
        } else if (argToken.equalsIgnoreCase("BEP20")) {
            vNavi.setBackgroundResource(R.drawable.crypto_layer_bep20_nonround);
            vCalcNavi.setBackgroundResource(R.drawable.crypto_layer_bep20_nonround);

            // ERC20
        } else {
            vNavi.setBackgroundResource(R.drawable.wallet_view_erc20_r0_a0);
            vCalcNavi.setBackgroundResource(R.drawable.wallet_view_erc20_r0_a0);
        }

        // Scroll view
        scrollView = root.findViewById(R.id.scrollView);
        // Kept invisible until the layout listener has positioned the children;
        // listener.onLayoutChange then fades it in.
        scrollView.setAlpha(0f);

        scrollViewLinear = root.findViewById(R.id.scrollViewLinear);

        // linear
        vHeader = root.findViewById(R.id.vHeader);
        vFooter = root.findViewById(R.id.vFooter);
        vLinear = root.findViewById(R.id.vLinear);

        // Header and footer share vLinear by weight: screens narrower than 481 get 1.35 to 1.00,
        // and others get 1.20 to 0.75. Each view is removed and re-added with its new params, so
        // both end up last in vLinear, header before footer. This threshold differs by one from
        // the 480 used for QR sizing, so a width of exactly 480 gets the large QR with the narrow
        // weights.
        if (screenWidth() < 481) {

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (float)1.35);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (float)1.00);

            vLinear.removeView(vHeader);
            vLinear.addView(vHeader, layoutParams1);
            vLinear.removeView(vFooter);
            vLinear.addView(vFooter, layoutParams2);

        } else {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (float)1.20);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (float)0.75);

            vLinear.removeView(vHeader);
            vLinear.addView(vHeader, layoutParams1);
            vLinear.removeView(vFooter);
            vLinear.addView(vFooter, layoutParams2);

        }

        // Registered here so that positioning runs after the first layout pass, when the header
        // and QR heights are known.
        vHeader.getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserver);
    }

    /*
     * Positions the QR, description, address and copy button
     * once the header has been laid out, then removes itself
     */
    ViewTreeObserver.OnGlobalLayoutListener viewTreeObserver = () -> {

        // reposition the iQR on spot
        iQR.setY((int)(vHeader.getHeight() - scrollView.getY() - (iQR.getHeight()/2)));

        // The QR has just been placed so that its centre sits on the header's bottom edge in
        // scroll-view coordinates: a header 600 high, the scroll view at y 100 and a QR 400 high
        // give y = 600 - 100 - 200 = 300. The description, address and copy icon then stack
        // beneath it with fixed gaps, and the minimum height below stops the scroll content from
        // cutting off the copy icon.
        tDescription.setY(iQR.getY() + iQR.getHeight() + pixelsToDp(16));
        tAddress.setY(tDescription.getY() + tDescription.getHeight() + pixelsToDp(32));

        // Depends on tAddress already having its final height, which is why setupCustomQR
        // re-registers this listener after changing the address text.
        iCopy.setY(tAddress.getY() + tAddress.getHeight() + pixelsToDp(16));

        // bounds check
        scrollViewLinear.setMinimumHeight((int)iCopy.getY() + iCopy.getHeight() + pixelsToDp(16));

        // Interface
        this.listener.onLayoutChange();

        // Removing itself makes each registration run once. It has to pass the same field
        // reference that was added, or it would keep firing on every layout.
        vHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this.viewTreeObserver);
    };

    /**
     * A single callback that the layout listener fires once the QR block is positioned.
     */
    interface listener {
        void onLayoutChange();
    }

    /**
     * The default implementation fades the scroll view from 0 to 1 over 400 ms. The layout
     * listener runs again after each custom QR, so this fade is triggered again on every rebuild.
     */
    listener listener = new listener() {
        @Override
        public void onLayoutChange() {
            Anim.fade(scrollView, 0f, 1f, 400L, 0L);
        }
    };

    // Calculator
    private void setupCalculator(View root) {

        // Buttons
        bUSD = root.findViewById(R.id.bUSD);
        // All calculator buttons share onClickListener, which dispatches on the view id.
        bUSD.setOnClickListener(onClickListener);

        bDollar = root.findViewById(R.id.bDollar);
        bDollar.setOnClickListener(onClickListener);

        bFifthy = root.findViewById(R.id.bFifthy);
        bFifthy.setOnClickListener(onClickListener);

        bHundred = root.findViewById(R.id.bHundred);
        bHundred.setOnClickListener(onClickListener);

        bAdd = root.findViewById(R.id.bAdd);
        bAdd.setOnClickListener(onClickListener);

        // eAmount
        eAmount = root.findViewById(R.id.eAmount);
        eAmount.addTextChangedListener(textWatcher);
        // Only digits and a dot can be typed. The watcher still handles commas and repeated
        // separators in whatever text reaches it.
        eAmount.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // The caret is hidden and the touch handler below always moves it to the end, so edits
        // only append; the watcher's remove-last-character trimming relies on that.
        eAmount.setCursorVisible(false);

        eAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so focus and the soft keyboard are handled
                // here by hand instead of by EditText's default touch handling.
                eAmount.setSelection(eAmount.getText().length());
                eAmount.requestFocus();

                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(eAmount, InputMethodManager.SHOW_IMPLICIT);

                return true;
            }
        });

        // iExit
        iExit = root.findViewById(R.id.iExit);
        iExit.setOnClickListener(this.onClickListener);

        // tSymbol
        tSymbol = root.findViewById(R.id.tSymbol);
        tSymbol.setText(argSymbol);

        // Button backgrounds
        vUSD = root.findViewById(R.id.vUSD);
        vDollar = root.findViewById(R.id.vDollar);
        vFifthy = root.findViewById(R.id.vFifthy);
        vHundred = root.findViewById(R.id.vHundred);

        // Disable if no price is known (coinValueS = 0.00000000000000001)
        if (coinValueS.equalsIgnoreCase("0.00000000000000001")) {
            bUSD.setEnabled(false);
            vUSD.setAlpha(0.45f);

            bDollar.setEnabled(false);
            vDollar.setAlpha(0.45f);

            bFifthy.setEnabled(false);
            vFifthy.setAlpha(0.45f);

            bHundred.setEnabled(false);
            vHundred.setAlpha(0.45f);
        }
    }

    // QR
    private void setupQR() {
        // Runs on the pool. Each Objects.address call is made again at each use, and any exception
        // in this task, including a null getActivity after detach, is swallowed by the empty
        // catch.
        executorService.submit(() -> {
            try {
                // For most coins both the QR and tAddress show the "ids" argument, a colon, then
                // the address; BCH and SLP show the bare address. A null address shows "Generating
                // Keys" in both places.
                String ids = this.getArguments().getString("ids");
                Bitmap bitmap;

                // BTC
                if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                    // The address text is built inside the posted lambda, so it is read again on
                    // the UI thread and may differ from the value read here for the bitmap.
                    bitmap = Bitmaps.createQR(Objects.addressBTC(getActivity()) != null ? ids+":"+Objects.addressBTC(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressBTC(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressBTC(getActivity())));

                    // BCH
                } else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressBCH(getActivity()) != null ? Objects.addressBCH(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressBCH(getActivity()) == null ? "Generating Keys" : Objects.addressBCH(getActivity())));

                    // ETH
                } else if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressETH(getActivity()) != null ? ids+":"+Objects.addressETH(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressETH(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressETH(getActivity())));

                    // LTC
                } else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressLTC(getActivity()) != null ? ids+":"+Objects.addressLTC(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressLTC(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressLTC(getActivity())));

                    // NEO
                } else if (argSymbol.equalsIgnoreCase("NEO") && argContract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                    bitmap = Bitmaps.createQR(Objects.addressNEO(getActivity()) != null ? ids+":"+Objects.addressNEO(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressNEO(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressNEO(getActivity())));

                    // GAS
                } else if (argSymbol.equalsIgnoreCase("GAS") && argContract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                    bitmap = Bitmaps.createQR(Objects.addressNEO(getActivity()) != null ? ids+":"+Objects.addressNEO(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressNEO(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressNEO(getActivity())));

                    // XRP
                } else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressXRP(getActivity()) != null ? ids+":"+Objects.addressXRP(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressXRP(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressXRP(getActivity())));

                    // XLM
                } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressXLM(getActivity()) != null ? ids+":"+Objects.addressXLM(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressXLM(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressXLM(getActivity())));

                    // ADA
                } else if (argSymbol.equalsIgnoreCase("ADA") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressADA(getActivity()) != null ? ids+":"+Objects.addressADA(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressADA(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressADA(getActivity())));

                    // DGB
                } else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                    bitmap = Bitmaps.createQR(Objects.addressDGB(getActivity()) != null ? ids+":"+Objects.addressDGB(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressDGB(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressDGB(getActivity())));

                    // SLP
                } else if (argToken.equalsIgnoreCase("SLP")) {
                    bitmap = Bitmaps.createQR(Objects.addressSLP(getActivity()) != null ? Objects.addressSLP(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressSLP(getActivity()) == null ? "Generating Keys" : Objects.addressSLP(getActivity())));

                    // ERC20
                } else {
                    // Every coin not matched above, including BEP20 tokens and the two
                    // name-matched coins, encodes the ETH address.
                    bitmap = Bitmaps.createQR(Objects.addressETH(getActivity()) != null ? ids+":"+Objects.addressETH(getActivity()) : "Generating Keys", 428);
                    getActivity().runOnUiThread(() -> tAddress.setText(Objects.addressETH(getActivity()) == null ? "Generating Keys" : ids+":"+Objects.addressETH(getActivity())));
                }

                // set QR
                getActivity().runOnUiThread(() -> {
                    iQR.setImageBitmap(bitmap);
                });

            } catch (Exception e) {}
        });
    }

    // QR Custom
    private void setupCustomQR(String amount) {
        // Builds an amount-bearing QR on the pool; the nested ternary is first-match-wins, in the
        // same order as setupQR. For example, BTC with amount "0.5" encodes
        // "bitcoin:ADDR?amount=0.5", and BCH and SLP encode "ADDR?amount=0.5". NEO and GAS encode
        // no amount. The final ERC20 branch uses argName lower-cased with spaces removed as the
        // scheme, so "My Token" gives "mytoken:ADDR?amount=…". There is no try here: an exception
        // ends the task and is stored in the unread Future.
        executorService.submit(() -> {

            // QR Bitmap
            Bitmap bitmap =

                    // BTC
                    (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) ?
                            Bitmaps.createQR(Objects.addressBTC(getActivity()) == null ?
                                    "BTC address is not yet created" : "bitcoin:" +
                                    Objects.addressBTC(getActivity()) + "?amount=" + amount, 428) :

                            // BCH
                            argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty() ?
                                    Bitmaps.createQR(Objects.addressBCH(getActivity()) == null ?
                                            "BCH address is not yet created" : Objects.addressBCH(getActivity()) +
                                            "?amount=" + amount, 428) :


                                    // ETH
                                    argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty() ?
                                            Bitmaps.createQR(Objects.addressETH(getActivity()) == null ?
                                                    "ETH address is not yet created" : "ethereum:" +
                                                    Objects.addressETH(getActivity()) + "?amount=" + amount, 428) :

                                            // LTC
                                            argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty() ?
                                                    Bitmaps.createQR(Objects.addressLTC(getActivity()) == null ?
                                                            "LTC address is not yet created" : "litecoin:" +
                                                            Objects.addressLTC(getActivity()) + "?amount=" + amount, 428) :

                                                    // NEO
                                                    argSymbol.equalsIgnoreCase("NEO") && argContract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b") ?
                                                            Bitmaps.createQR(Objects.addressNEO(getActivity()) == null ?
                                                                    "NEO address is not yet created" : "neo:" +
                                                                    Objects.addressNEO(getActivity()), 428) :

                                                            // GAS
                                                            argSymbol.equalsIgnoreCase("GAS") && argContract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7") ?
                                                                    Bitmaps.createQR(Objects.addressNEO(getActivity()) == null ?
                                                                            "GAS address is not yet created" : "gas:" +
                                                                            Objects.addressNEO(getActivity()), 428) :

                                                                    // XRP
                                                                    argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty() ?
                                                                            Bitmaps.createQR(Objects.addressXRP(getActivity()) == null ?
                                                                                    "XRP address is not yet created" : "xrp:" +
                                                                                    Objects.addressXRP(getActivity()) + "?amount=" + amount, 428) :

                                                                            // XLM
                                                                            argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty() ?
                                                                                    Bitmaps.createQR(Objects.addressXLM(getActivity()) == null ?
                                                                                            "XLM address is not yet created" : "stellar:" +
                                                                                            Objects.addressXLM(getActivity()) + "?amount=" + amount, 428) :

                                                                                    // ADA
                                                                                    argSymbol.equalsIgnoreCase("ADA") && argToken.isEmpty() ?
                                                                                            Bitmaps.createQR(Objects.addressADA(getActivity()) == null ?
                                                                                                    "ADA address is not yet created" : "cardano:" +
                                                                                                    Objects.addressADA(getActivity()) + "?amount=" + amount, 428) :

                                                                                            // DGB
                                                                                            argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty() ?
                                                                                                    Bitmaps.createQR(Objects.addressDGB(getActivity()) == null ?
                                                                                                            "DGB address is not yet created" : "digibyte:" +
                                                                                                            Objects.addressDGB(getActivity()) + "?amount=" + amount, 428) :

                                                                                                    // SLP
                                                                                                    argToken.equalsIgnoreCase("SLP") ?
                                                                                                            Bitmaps.createQR(Objects.addressSLP(getActivity()) == null ?
                                                                                                                    "SLP address is not yet created" : Objects.addressSLP(getActivity()) +
                                                                                                                    "?amount=" + amount, 428) :

                                                                                                            // ERC20
                                                                                                            Bitmaps.createQR(Objects.addressETH(getActivity()) == null ?
                                                                                                                    "ERC20 address is not yet created" : getArguments().getString("argName").toLowerCase().replaceAll(" ", "") + ":" +
                                                                                                                    Objects.addressETH(getActivity()) + "?amount=" + amount, 428);
            
            // Apply bitmap
            getActivity().runOnUiThread(() -> {
                // tAddress gets the same scheme text as the QR, but with "Generating Keys" when
                // the address is null, whereas the QR encodes the "not yet created" message.
                iQR.setImageBitmap(bitmap);

                // Address
                if (argSymbol.equalsIgnoreCase("BTC") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressBTC(getActivity()) != null ? "bitcoin:" +
                            Objects.addressBTC(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("BCH") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressBCH(getActivity()) != null ?
                            Objects.addressBCH(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("ETH") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressETH(getActivity()) != null ? "ethereum:" +
                            Objects.addressETH(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("LTC") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressLTC(getActivity()) != null ? "litecoin:" +
                            Objects.addressLTC(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("NEO") && argContract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                    tAddress.setText(Objects.addressNEO(getActivity()) != null ? "neo:" +
                            Objects.addressNEO(getActivity()) : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("GAS") && argContract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                    tAddress.setText(Objects.addressNEO(getActivity()) != null ? "gas:" +
                            Objects.addressNEO(getActivity()) : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("ADA") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressADA(getActivity()) != null ? "cardano:" +
                            Objects.addressADA(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("XRP") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressXRP(getActivity()) != null ? "xrp:" +
                            Objects.addressXRP(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("XLM") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressXLM(getActivity()) != null ? "stellar:" +
                            Objects.addressXLM(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argSymbol.equalsIgnoreCase("DGB") && argToken.isEmpty()) {
                    tAddress.setText(Objects.addressDGB(getActivity()) != null ? "digibyte:" +
                            Objects.addressDGB(getActivity()) + "?amount=" + amount : "Generating Keys");

                } else if (argToken.equalsIgnoreCase("SLP") && argToken.equalsIgnoreCase("SLP")) {
                    tAddress.setText(Objects.addressSLP(getActivity()) != null ? Objects.addressSLP(getActivity()) +
                            "?amount=" + amount : "Generating Keys");

                } else {
                    tAddress.setText(Objects.addressETH(getActivity()) != null ? getArguments().getString("argName").toLowerCase().replaceAll(" ", "") + ":" +
                            Objects.addressETH(getActivity()) + "?amount=" + amount : "Generating Keys");
                }

                // Re-registered because the new address text can change tAddress's height, and the
                // stack below it and the scroll bounds must be recomputed; the fade-in runs again
                // too.
                vHeader.getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserver);

            });
        });
    }

    // copy qr address
    public void copyAddress() {
        // Copies to the clipboard the part of tAddress that follows the scheme, and reports the
        // result with a toast.
        try {
            if (argToken.equalsIgnoreCase("SLP")) {
                // SLP copies the whole trimmed text, including any "?amount=" suffix, since its
                // text has no scheme prefix.
                boolean didCopy = Clipboard.copy(getActivity(), "qr", tAddress.getText().toString().trim());
                if (didCopy) {
                    toast("Copied to Clipboard");
                } else {
                    toast("Failed to copy");
                }
            } else {
                // Takes the piece after the first colon: "ids:ADDR" gives "ADDR", and
                // "bitcoin:ADDR?amount=0.5" gives "ADDR?amount=0.5"; if there are further colons,
                // only the piece up to the next one is kept. Text without a colon, such as
                // "Generating Keys", makes index 1 throw, and the catch below shows "Failed to
                // copy".
                String address = tAddress.getText().toString().split("\\:")[1];

                if (address != null) {
                    boolean didCopy = Clipboard.copy(getActivity(), "qr", address);

                    if (didCopy) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }
                } else {
                    boolean didCopy = Clipboard.copy(getActivity(), "qr", tAddress.getText().toString());

                    if (didCopy) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }
                }
            }

        } catch (Exception e) {
            // Every failure path here, including clipboard exceptions, ends in the same toast,
            // with the message logged.
            Log.e("::_WalletReceive", "exception "+e.getMessage());

            toast("Failed to copy");
        }
    }

    /*
     * ---------------
     * OnClickListener
     * ---------------
     */

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case is matched by view id; clicks from views not listed fall through and do
            // nothing.
            switch (v.getId()) {

                case R.id.iBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.iQR:
                    // The QR pulses up over 300 ms, and a pool task sleeps 300 ms before scaling
                    // it back on the UI thread. The copy itself runs right away rather than after
                    // the animation.
                    stopExtraClick(iCopy, 500L);

                    // Animate here
                    Anim.scaleXY(iQR, 1.25f, 1.25f, 300L);

                    executorService.submit(() -> {
                        sleep(300L);
                        getActivity().runOnUiThread(() -> { Anim.scaleXY(iQR, 1f, 1f, 75L); });
                    });

                    copyAddress();
                    break;
                case R.id.iCopy:
                    // Same pulse and copy as tapping the QR, so both targets behave the same.
                    stopExtraClick(iCopy, 500L);

                    // Animate here
                    Anim.scaleXY(iQR, 1.25f, 1.25f, 300L);

                    executorService.submit(() -> {
                        sleep(300L);
                        getActivity().runOnUiThread(() -> { Anim.scaleXY(iQR, 1f, 1f, 75L); });
                    });

                    copyAddress();
                    break;
                case R.id.iAdd:
                    // Starts the panel dimmed and 500 px lower, then makes it visible and animates
                    // it in; iExit restores these values after hiding the panel.
                    stopExtraClick(iAdd, 500L);

                    // fadeTranslationY
                    vCalc.setAlpha(0.3f);
                    vCalc.setTranslationY(500f);

                    vCalc.setVisibility(View.VISIBLE);
                    Anim.translationYWithFade(vCalc, 1f, 0f, 200L);

                    break;
                case R.id.bUSD:
                    try {

                        // With an empty field this only flips the unit flag, the button colour and
                        // the symbol label; nothing is converted and lastAmount stays as it was.
                        if (eAmount.getText().toString().isEmpty()) {

                            if (isSwap) {
                                isSwap = false;
                                bUSD.setTextColor(Color.parseColor("#ffffff"));
                                tSymbol.setText(argSymbol);
                            } else {
                                isSwap = true;
                                bUSD.setTextColor(Color.parseColor("#ffb600"));
                                tSymbol.setText("USD");
                            }

                            return;
                        }

                        // Back to coin mode: the saved coin text is restored with the watcher
                        // detached, so it is not trimmed again or re-read as a USD figure.
                        if (isSwap) {
                            isSwap = false;
                            bUSD.setTextColor(Color.parseColor("#ffffff"));

                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(lastAmount);
                            eAmount.addTextChangedListener(textWatcher);

                            tSymbol.setText(argSymbol);
                        } else {

                            // To USD mode: the coin text is saved in lastAmount, then price times
                            // amount is shown; a price of "2.5" and an amount of "4" give "10.0"
                            // before formatting. The watcher is detached so the formatted USD text
                            // does not overwrite lastAmount.
                            isSwap = true;

                            bUSD.setTextColor(Color.parseColor("#ffb600"));

                            // keep the crypto amount
                            lastAmount = eAmount.getText().toString();

                            // crypto amount to USD
                            String cryptoConvert = new BigDecimal(coinValueS)
                                    .multiply(new BigDecimal(eAmount.getText().toString())).toPlainString();

                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.formatEnglish(cryptoConvert));
                            eAmount.addTextChangedListener(textWatcher);

                            tSymbol.setText("USD");
                        }

                    } catch (Exception e) {
                        // A non-numeric field, for example a lone separator, makes the BigDecimal
                        // constructor throw; the exception is only logged and isSwap may already
                        // have changed.
                        Log.e("::_CelsiusAmount", "bUSD onClick exception "+e.getMessage());
                    }

                    break;
                case R.id.bDollar:

                    // In USD mode, setText fires the watcher, which sets lastAmount with
                    // RoundingMode.UP; the next statement then overwrites it using HALF_DOWN. With
                    // a price of "3" and 8 decimals, the watcher gives 0.33333334 and the final
                    // value is 0.33333333. In coin mode the field shows the coin equivalent, and
                    // the watcher copies that same text into lastAmount.
                    if (isSwap) {
                        // 1 USD
                        eAmount.setText("1.00");

                        // crypto amount for the USD value
                        lastAmount = new BigDecimal("1.00").divide(new BigDecimal(coinValueS),
                                Integer.valueOf(argDecimals), RoundingMode.HALF_DOWN).toPlainString();
                    } else {
                        // dollar
                        BigDecimal cryptoConvert = new BigDecimal("1.00")
                                .divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), BigDecimal.ROUND_HALF_DOWN);

                        lastAmount = cryptoConvert.toPlainString();

                        eAmount.setText(cryptoConvert.toPlainString());
                    }

                    break;
                // Same as the one-dollar preset with 50: a price of "3" and 8 decimals give
                // 16.66666667, because the ninth digit, 6, rounds up.
                case R.id.bFifthy:

                    if (isSwap) {

                        // 50 USD
                        eAmount.setText("50.00");

                        // crypto amount for the USD value
                        lastAmount = new BigDecimal("50.00").divide(new BigDecimal(coinValueS),
                                Integer.valueOf(argDecimals), RoundingMode.HALF_DOWN).toPlainString();
                    } else {

                        // dollar
                        BigDecimal cryptoConvert = new BigDecimal("50.00")
                                .divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), BigDecimal.ROUND_HALF_DOWN);
                        lastAmount = cryptoConvert.toPlainString();

                        eAmount.setText(cryptoConvert.toPlainString());
                    }

                    break;
                // Same as the one-dollar preset with 100: a price of "3" and 8 decimals give
                // 33.33333333.
                case R.id.bHundred:

                    if (isSwap) {
                        // 100 USD
                        eAmount.setText("100.00");

                        // crypto amount for the USD value
                        lastAmount = new BigDecimal("100.00").divide(new BigDecimal(coinValueS),
                                Integer.valueOf(argDecimals), RoundingMode.HALF_DOWN).toPlainString();
                    } else {
                        // dollar
                        BigDecimal cryptoConvert = new BigDecimal("100.00")
                                .divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), BigDecimal.ROUND_HALF_DOWN);

                        lastAmount = cryptoConvert.toPlainString();

                        eAmount.setText(cryptoConvert.toPlainString());
                    }

                    break;
                case R.id.bAdd:
                    stopExtraClick(bAdd, 500L);

                    // Closes the calculator first. Its reset runs 200 ms later and clears eAmount,
                    // which sets lastAmount to "0.0".
                    iExit.callOnClick();

                    // Rebuild the QR with the amount
                    getActivity().runOnUiThread(() -> { setupCustomQR(lastAmount); });

                    break;
                case R.id.iExit:
                    stopExtraClick(iExit, 500L);

                    // hide keyboard
                    ((MainActivityJ)MainActivityJ.activity).hideKeyboard();

                    // Reset view
                    Anim.translationYWithFade(vCalc, 0f, vCalc.getHeight()/3, 200L);

                    // After the exit animation, USD mode is undone by clicking bUSD, which
                    // restores the coin text if the field is not empty. Clearing the text then
                    // fires the watcher, setting lastAmount to "0.0". Alpha, offset and visibility
                    // are reset so the next iAdd starts from the same state.
                    executorService.submit(() -> {
                        sleep(200L);
                        getActivity().runOnUiThread(() -> {
                            if (isSwap) { bUSD.callOnClick(); }

                            eAmount.setText("");
                            vCalc.setAlpha(0f);
                            vCalc.setTranslationY(0f);
                            vCalc.setVisibility(View.GONE);
                        });
                    });

                    break;
            }
        }
    };

    // eAmount TextWatcher
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence c, int start, int before, int count) {
            try {
                // Both halves of this test reduce to the text being empty, whatever the mode, and
                // emptiness always resets lastAmount.
                if (c.toString().isEmpty() && !isSwap || c.toString().isEmpty() && isSwap) {
                    lastAmount = "0.0";

                    onButtonLit();
                    return; }

                // Two characters replaced by one at the start
                if (start == 0 && before == 2 && count == 1) {
                    eAmount.removeTextChangedListener(this);
                    eAmount.setText("0");
                    eAmount.setSelection(eAmount.getText().length());
                    eAmount.addTextChangedListener(this);

                    onButtonLit();
                    return;
                }

                // A lone "0" or "." becomes "0.", so typing 0 jumps straight to "0.". Deleting the
                // dot from "0." leaves "0" with start 1, before 1, count 0, which clears the field
                // instead.
                if (c.toString().equalsIgnoreCase(".") || c.toString().equalsIgnoreCase("0")) {
                    eAmount.removeTextChangedListener(this);

                    if (start == 1 && before == 1 && count == 0) {
                        eAmount.setText("");
                        eAmount.setSelection(eAmount.getText().length());
                    } else {
                        eAmount.setText("0.");
                        eAmount.setSelection(eAmount.getText().length());
                    }

                    eAmount.addTextChangedListener(this);

                    onButtonLit();
                    return;
                }

                // In coin mode the rejection rewrites below call setText with the watcher still
                // attached. The watcher re-enters on the trimmed text, and that nested call
                // updates lastAmount while this outer call returns early.
                if (!isSwap) {
                    if (Regex.containsTwoDots(eAmount.getText().toString()) || Regex.containsTwoCommas(eAmount.getText().toString())) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }

                    // Check if edit text contains a comma, decimal
                    if (eAmount.getText().toString().contains(".") && eAmount.getText().toString().contains(",")) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;

                    } else if (eAmount.getText().toString().contains(",") && eAmount.getText().toString().contains(".")) {
                        eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;

                    }

                    boolean isDot = eAmount.getText().toString().contains(".");
                    boolean isComma = eAmount.getText().toString().contains(",");

                    // decimal
                    if (isDot || isComma) {
                        int lenAfterDeci;
                        String[] splitComma = null;

                        // Splits the new text on whichever separator is present. Text ending in
                        // the separator, such as "12.", splits into one element, so index 1 throws
                        // and the catch below only trims when there are two separators.
                        if (isDot) splitComma = c.toString().split("\\.");
                        if (isComma) splitComma = c.toString().split(",");

                        try {
                            lenAfterDeci = splitComma[1].length();

                            // coin decimals
                            if (lenAfterDeci > Integer.valueOf(argDecimals)) {
                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                                return;
                            }

                        } catch (Exception e) {
                            if (Regex.containsTwoDots(eAmount.getText().toString()) ||
                                    Regex.containsTwoCommas(eAmount.getText().toString())) {

                                eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                                eAmount.setSelection(eAmount.getText().length());
                            }
                        }
                    }

                    // if starts with a comma || dot, then add a 0 to the front
                    if (c.toString().equalsIgnoreCase(".") || c.toString().equalsIgnoreCase(",")) {
                        eAmount.setText("0".concat(c.toString()));
                        eAmount.setSelection(eAmount.getText().length());
                        return;
                    }
                } else {
                    // In USD mode, the typed USD value is converted into the coin amount kept in
                    // lastAmount, using RoundingMode.UP at argDecimals scale. For example, "10" at
                    // a price of "3" with 8 decimals gives 3.33333334. Text that fails
                    // Regex.isCurrencyValid, or that has two dots, loses its last character
                    // instead.
                    if (Regex.isCurrencyValid(c.toString())) {
                        if (!Regex.containsTwoDots(c.toString())) {
                            BigDecimal cryptoConvert = new BigDecimal(c.toString())
                                    .divide(new BigDecimal(coinValueS), Integer.valueOf(argDecimals), RoundingMode.UP);

                            lastAmount = cryptoConvert.toPlainString();

                            // conversion
                            eAmount.removeTextChangedListener(textWatcher);
                            // The same text is set again with the watcher detached only to move
                            // the hidden caret to the end.
                            eAmount.setText(c.toString());
                            eAmount.setSelection(eAmount.getText().toString().length());
                            eAmount.addTextChangedListener(textWatcher);

                        } else {
                            eAmount.removeTextChangedListener(textWatcher);
                            eAmount.setText(Strings.removeLastChar(c.toString()));
                            eAmount.setSelection(eAmount.getText().toString().length());
                            eAmount.addTextChangedListener(textWatcher);
                        }
                    } else {
                        eAmount.removeTextChangedListener(textWatcher);
                        eAmount.setText(Strings.removeLastChar(c.toString()));
                        eAmount.setSelection(eAmount.getText().toString().length());
                        eAmount.addTextChangedListener(textWatcher);
                    }
                }

                // Coin mode mirrors the field into lastAmount. USD mode keeps the converted value
                // computed above, or the previous value if the text was trimmed.
                lastAmount = isSwap ? lastAmount : eAmount.getText().toString();

                onButtonLit();
            } catch (Exception e) {
                Log.e("::_CelsiusAmount", "textwatcher exception "+e.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    };

    /**
     * Switches bAdd between a grey and a gradient background depending on whether the amount is
     * non-zero: "", "0." and "0" all count as zero and give grey, while "0.5" gives the gradient.
     * Text that Double cannot parse throws to the caller, and the watcher's catch logs it.
     */
    private void onButtonLit() {
        if (!eAmount.getText().toString().isEmpty()) {
            if (Double.valueOf(eAmount.getText().toString()) == 0) {
                bAdd.setBackgroundResource(R.drawable.solid_49434c_rounded);
            } else {
                bAdd.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }
        } else {
            bAdd.setBackgroundResource(R.drawable.solid_49434c_rounded);
        }
    }

}
