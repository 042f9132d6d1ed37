/*
 * Shows the wallet keys and addresses stored for each supported coin, and copies any of them to
 * the clipboard when tapped. When the view is built, onCreateView opens a Database, fills every
 * text field from Prefs or the Objects helpers, then reads the wallet list to set one flag per
 * coin. Each setupXxx method hides a coin's container unless its flag is set, so setupBools must
 * run before them. Every key or address view shares one click listener that copies that view's
 * current text and reports the result with a toast. The database is closed and the executor shut
 * down in onDestroy.
 */
package com.sf.monarch.java.e;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Clipboard;
import com.util.classes.Prefs;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Fragment screen listing private keys and addresses per coin. The BTC and ETH-family sections
 * have no container field and no setup method here, so they always stay visible, while eight coins
 * can be hidden.
 */
public class ProfileKeysFragment extends FragmentX {

    /**
     * Back arrow; its click is routed through the shared listener to the activity's back handling.
     */
    private ImageView iBack;

    // profile keys bch
    private TextView bchPrivateKey, bchAddress, bchLegacyAddress;
    /**
     * Container views, one per coin that can be hidden. setupLayout looks them up and the matching
     * setupXxx method sets each to GONE when that coin's flag is false.
     */
    private View vBCH, vLTC, vXRP, vXLM, vNEO, vGO, vDGB, vADA;
    /**
     * ERC20 and BSC reuse the ETH key and address strings, so these three sections always show the
     * same values.
     */
    private TextView ethPrivateKey, ethAddress, erc20Address, bscAddress, bscPrivateKey; // profile keys eth, erc20, bsc
    private TextView btcPrivateKey, btcAddress;
    private TextView goPrivateKey, goAddress;
    private TextView ltcPrivateKey, ltcAddress;
    private TextView xrpPrivateKey, xrpAddress;
    private TextView xlmPrivateKey, xlmAddress;
    private TextView neoPrivateKey, neoAddress;
    private TextView dgbPrivateKey, dgbAddress; // profile keys dgb
    private TextView slpAddress; // profile keys slp
    /**
     * ADA shows a wallet id from Objects.privateKeyADA in place of a private key, next to its
     * address.
     */
    private TextView walletIdADA, addressADA;

    /**
     * Per-coin flags that start false and are only ever set to true, by setupBools. A flag left
     * false means that coin's section is hidden.
     */
    private boolean isBCH = false, isLTC = false, isXRP = false, isXLM = false, isNEO = false, isGO = false, isADA = false,
            isDGB = false;

    /**
     * Pool of four worker threads, created with the fragment and shut down with shutdownNow in
     * onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Opened by init on each onCreateView, read by setupBools, and closed and cleared in
     * onDestroy.
     */
    private Database database;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen's name in the activity's shared static tab list, at most once; the
        // contains check stops a recreated fragment from adding a duplicate entry.
        if (!MainActivityJ.managerTabE.contains("ProfileKeysFragment")) MainActivityJ.managerTabE.add("ProfileKeysFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(R.layout.activity_profile_keys, container, false);

        // init must come first: setupBools reads wallets from the database it opens.
        init();

        // setupLayout assigns the container fields that the setupXxx calls below use, so it has to
        // run before them.
        setupLayout(view);

        // Sets the coin flags from stored wallets; each setupXxx call after it only reads the flag
        // it needs.
        setupBools();

        setupBCH();
        setupLTC();
        setupXRP();
        setupXLM();
        setupNEO();
        setupDGB();
        setupGO();
        setupADA();

        return view;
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

        // Closing and then nulling the database means a second pass, or a later init, will not
        // close the same instance twice.
        if (database != null) {
            database.close();
            database = null;
        }

        // shutdownNow interrupts any running tasks and drops queued ones instead of waiting for
        // them to finish.
        if (executorService != null) executorService.shutdownNow();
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    // Init

    private void init() {
        // onCreateView can run again for the same fragment instance when its view is rebuilt, so
        // any earlier database is closed before a new one replaces it.
        if (database != null) database.close();
        database = new Database(getActivity());
    }

    private void setupLayout(View view) {
        // Every clickable view gets the same listener, which tells them apart by view id.
        iBack = view.findViewById(R.id.iBack); iBack.setOnClickListener(onClickListener);

        vBCH = view.findViewById(R.id.vBCH);
        vLTC = view.findViewById(R.id.vLTC);
        vXRP = view.findViewById(R.id.vXRP);
        vXLM = view.findViewById(R.id.vXLM);
        vNEO = view.findViewById(R.id.vNEO);
        vDGB = view.findViewById(R.id.vDGB);
        vGO = view.findViewById(R.id.vGO);
        vADA = view.findViewById(R.id.vADA);

        // BTC
        String privateKeyBTC = "Generating Keys";
        // Each value falls back to the placeholder "Generating Keys" when Prefs has no entry.
        // Prefs.get is called once for the null check and again for the value. The placeholder is
        // real text, so tapping these fields before keys exist copies it, except for bchAddress,
        // which checks for it.
        if (Prefs.get(getActivity(), "privateKeyBTC") != null) privateKeyBTC = Prefs.get(getActivity(), "privateKeyBTC");
        String publicAddressBTC = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressBTC") != null) publicAddressBTC = Prefs.get(getActivity(), "publicAddressBTC");
        btcPrivateKey = view.findViewById(R.id.btcPrivateKey); btcPrivateKey.setText(privateKeyBTC);
        btcPrivateKey.setOnClickListener(onClickListener);
        btcAddress = view.findViewById(R.id.btcAddress); btcAddress.setText(publicAddressBTC);
        btcAddress.setOnClickListener(onClickListener);

        // BCH
        String privateKeyBCH = "Generating Keys";
        if (Prefs.get(getActivity(), "privateKeyBCH") != null) privateKeyBCH = Prefs.get(getActivity(), "privateKeyBCH");
        String publicAddressBCH = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressBCH") != null) publicAddressBCH = Prefs.get(getActivity(), "publicAddressBCH");
        String publicLegacyAddressBCH = "Generating Keys";
        // BCH shows three strings: the main address, a legacy-format address, and the SLP address
        // stored under its own key.
        if (Prefs.get(getActivity(), "publicLegacyAddressBCH") != null) publicLegacyAddressBCH = Prefs.get(getActivity(), "publicLegacyAddressBCH");
        String publicAddressSLP = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressSLP") != null) publicAddressSLP = Prefs.get(getActivity(), "publicAddressSLP");
        bchPrivateKey = view.findViewById(R.id.bchPrivateKey); bchPrivateKey.setText(privateKeyBCH);
        bchPrivateKey.setOnClickListener(onClickListener);

        bchAddress = view.findViewById(R.id.bchAddress); bchAddress.setText(publicAddressBCH);
        bchAddress.setOnClickListener(onClickListener);

        bchLegacyAddress = view.findViewById(R.id.bchLegacyAddress); bchLegacyAddress.setText(publicLegacyAddressBCH);
        bchLegacyAddress.setOnClickListener(onClickListener);

        slpAddress = view.findViewById(R.id.slpAddress); slpAddress.setText(publicAddressSLP);
        slpAddress.setOnClickListener(onClickListener);

        // ETH
        String privateKeyETH = "Generating Keys";
        if (Prefs.get(getActivity(), "privateKeyETH") != null) privateKeyETH = Prefs.get(getActivity(), "privateKeyETH");
        String publicAddressETH = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressETH") != null) publicAddressETH = Prefs.get(getActivity(), "publicAddressETH");
        ethPrivateKey = view.findViewById(R.id.ethPrivateKey); ethPrivateKey.setText(privateKeyETH);
        ethPrivateKey.setOnClickListener(onClickListener);
        ethAddress = view.findViewById(R.id.ethAddress); ethAddress.setText(publicAddressETH);
        ethAddress.setOnClickListener(onClickListener);

        // ERC20 and BSC show the ETH address, and BSC also shows the ETH private key, so all three
        // sections display the same stored pair.
        erc20Address = view.findViewById(R.id.erc20Address); erc20Address.setText(publicAddressETH);
        erc20Address.setOnClickListener(onClickListener);

        bscPrivateKey = view.findViewById(R.id.bscPrivateKey); bscPrivateKey.setText(privateKeyETH);
        bscPrivateKey.setOnClickListener(onClickListener);
        bscAddress = view.findViewById(R.id.bscAddress); bscAddress.setText(publicAddressETH);
        bscAddress.setOnClickListener(onClickListener);

        // LTC
        String privateKeyLTC = "Generating Keys";
        if (Prefs.get(getActivity(), "privateKeyLTC") != null) privateKeyLTC = Prefs.get(getActivity(), "privateKeyLTC");
        String publicAddressLTC = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressLTC") != null) publicAddressLTC = Prefs.get(getActivity(), "publicAddressLTC");
        ltcPrivateKey = view.findViewById(R.id.ltcPrivateKey); ltcPrivateKey.setText(privateKeyLTC);
        ltcPrivateKey.setOnClickListener(onClickListener);
        ltcAddress = view.findViewById(R.id.ltcAddress); ltcAddress.setText(publicAddressLTC);
        ltcAddress.setOnClickListener(onClickListener);

        // XRP
        String privateKeyXRP = "Generating Keys";
        if (Prefs.get(getActivity(), "privateKeyXRP") != null) privateKeyXRP = Prefs.get(getActivity(), "privateKeyXRP");
        String publicAddressXRP = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressXRP") != null) publicAddressXRP = Prefs.get(getActivity(), "publicAddressXRP");
        xrpPrivateKey = view.findViewById(R.id.xrpPrivateKey); xrpPrivateKey.setText(privateKeyXRP);
        xrpPrivateKey.setOnClickListener(onClickListener);
        xrpAddress = view.findViewById(R.id.xrpAddress); xrpAddress.setText(publicAddressXRP);
        xrpAddress.setOnClickListener(onClickListener);

        // XLM
        String secretKeyStellar = "Generating Keys";
        // Stellar values are stored under "secretKeyXLM" and "publicKeyXLM", not the
        // privateKey/publicAddress key names used by the other coins.
        if (Prefs.get(getActivity(), "secretKeyXLM") != null) secretKeyStellar = Prefs.get(getActivity(), "secretKeyXLM");
        String publicKeyStellar = "Generating Keys";
        if (Prefs.get(getActivity(), "publicKeyXLM") != null) publicKeyStellar = Prefs.get(getActivity(), "publicKeyXLM");
        xlmPrivateKey = view.findViewById(R.id.xlmPrivateKey); xlmPrivateKey.setText(secretKeyStellar);
        xlmPrivateKey.setOnClickListener(onClickListener);
        xlmAddress = view.findViewById(R.id.xlmAddress); xlmAddress.setText(publicKeyStellar);
        xlmAddress.setOnClickListener(onClickListener);

        // NEO
        String privateKeyNEO = "Generating Keys";
        if (Prefs.get(getActivity(), "privateKeyNEO") != null) privateKeyNEO = Prefs.get(getActivity(), "privateKeyNEO");
        String publicAddressNEO = "Generating Keys";
        if (Prefs.get(getActivity(), "publicAddressNEO") != null) publicAddressNEO = Prefs.get(getActivity(), "publicAddressNEO");
        neoPrivateKey = view.findViewById(R.id.neoPrivateKey); neoPrivateKey.setText(privateKeyNEO);
        neoPrivateKey.setOnClickListener(onClickListener);
        neoAddress = view.findViewById(R.id.neoAddress); neoAddress.setText(publicAddressNEO);
        neoAddress.setOnClickListener(onClickListener);

        // DGB
        String privateKeyDGB = Objects.privateKeyDGB(getActivity()) == null ? "Generating Keys" : Objects.privateKeyDGB(getActivity());
        String publicAddressDGB = Objects.addressDGB(getActivity()) == null ? "Generating Keys" : Objects.addressDGB(getActivity());
        dgbPrivateKey = view.findViewById(R.id.dgbPrivateKey); dgbPrivateKey.setText(privateKeyDGB);
        dgbPrivateKey.setOnClickListener(onClickListener);
        dgbAddress = view.findViewById(R.id.dgbAddress); dgbAddress.setText(publicAddressDGB);
        dgbAddress.setOnClickListener(onClickListener);

        // ADA
        String walletIdADAAddress = Objects.privateKeyADA(getActivity()) == null ? "Generating Keys" : Objects.privateKeyADA(getActivity());
        // The ADA wallet id comes from Objects.privateKeyADA and fills walletIdADA, while the
        // address fills addressADA.
        String addressADAAddress = Objects.addressADA(getActivity()) == null ? "Generating Keys" : Objects.addressADA(getActivity());
        walletIdADA = view.findViewById(R.id.walletIdADA); walletIdADA.setText(walletIdADAAddress);
        walletIdADA.setOnClickListener(onClickListener);
        addressADA = view.findViewById(R.id.addressADA); addressADA.setText(addressADAAddress);
        addressADA.setOnClickListener(onClickListener);

        // GO
        String privateKeyGO = Prefs.get(getActivity(), "privateKeyETH") == null ? "Generating Keys" : Prefs.get(getActivity(), "privateKeyETH");
        String publicAddressGO = Prefs.get(getActivity(), "publicAddressETH") == null ? "Generating Keys" : Prefs.get(getActivity(), "publicAddressETH");
        goPrivateKey = view.findViewById(R.id.goPrivateKey); goPrivateKey.setText(privateKeyGO);
        goPrivateKey.setOnClickListener(onClickListener);
        goAddress = view.findViewById(R.id.goAddress); goAddress.setText(publicAddressGO);
        goAddress.setOnClickListener(onClickListener);
    }

    /**
     * Scans every stored wallet and sets a coin's flag when its name, symbol and token match.
     * Comparisons ignore case. For example, a row with name "Stellar", symbol "xlm" and an empty
     * token sets isXLM. LTC and ADA match on symbol alone. NEO needs name and symbol but accepts
     * any token value. Each other coin also needs an empty token, so a token row that shares the
     * coin's symbol does not count.
     */
    private void setupBools() {
        try {
            JSONArray wallets = database.getWallets();
            for (int i = 0; i < wallets.length(); i++) {
                // getString throws when a key is missing. The catch then ends the whole scan:
                // flags set by earlier rows stay true, and coins that only appear in later rows
                // stay false and get hidden.
                String name = wallets.getJSONObject(i).getString("name");
                String symbol = wallets.getJSONObject(i).getString("symbol");
                String token = wallets.getJSONObject(i).getString("token");
                // The checks are independent ifs, not else-ifs, so one row could set more than one
                // flag; in practice each check needs a different symbol.
                if (name.equalsIgnoreCase("Bitcoin Cash") && symbol.equalsIgnoreCase("BCH") && token.isEmpty()) isBCH = true;
                if (symbol.equalsIgnoreCase("LTC") && token.isEmpty()) isLTC = true;
                if (name.equalsIgnoreCase("GoChain") && symbol.equalsIgnoreCase("GO") && token.isEmpty()) isGO = true;
                if (name.equalsIgnoreCase("XRP") && symbol.equalsIgnoreCase("XRP") && token.isEmpty()) isXRP = true;
                if (name.equalsIgnoreCase("Stellar") && symbol.equalsIgnoreCase("XLM") && token.isEmpty()) isXLM = true;
                if (name.equalsIgnoreCase("NEO") && symbol.equalsIgnoreCase("NEO")) isNEO = true;
                if (name.equalsIgnoreCase("Digibyte") && symbol.equalsIgnoreCase("DGB") && token.isEmpty()) isDGB = true;
                if (symbol.equalsIgnoreCase("ADA") && token.isEmpty()) isADA = true;
            }
        } catch (Exception e) {
            // On any failure, such as getWallets failing or a malformed row, the error is only
            // logged, and the flags keep whatever values the loop had reached.
            Log.e("::_profileKeys", "setupBools exception " + e.toString());
        }
    }

    // Each setup method retries while still attached if hiding the view fails.

    private void setupBCH() {
        // Leaves vBCH visible when isBCH is set; otherwise sets it to GONE, which also removes its
        // space from the layout.
        while (true) {
            try {
                if (isBCH) return;
                vBCH.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupBCH exception " + e.toString());
                // The continue re-runs the whole try, flag check included; once getActivity() is
                // null the loop falls through to the return and gives up.
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * Keeps the XRP section only when a wallet named and symbolled XRP with an empty token exists.
     */
    private void setupXRP() {
        while (true) {
            try {
                if (isXRP) return;
                vXRP.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupXRP exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * Keeps the Stellar section only when setupBools found a "Stellar"/"XLM" wallet with an empty
     * token.
     */
    private void setupXLM() {
        while (true) {
            try {
                if (isXLM) return;
                vXLM.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupXLM exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * Keeps the NEO section when any "NEO"/"NEO" wallet exists, whatever its token field holds.
     */
    private void setupNEO() {
        while (true) {
            try {
                if (isNEO) return;
                vNEO.setVisibility(View.GONE);
            } catch (Exception e) {
                // The log tag text reads setupXLM even though this is the NEO method, so look for
                // that text when tracing NEO errors in the log.
                Log.e("::_profileKeys", "setupXLM exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * The DGB section stays only if the wallet name matches "Digibyte" (any case) with symbol DGB
     * and no token.
     */
    private void setupDGB() {
        while (true) {
            try {
                if (isDGB) return;
                vDGB.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupDGB exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * Keeps the GoChain section only when a "GoChain"/"GO" wallet without a token exists; the
     * values it shows still come from the ETH prefs.
     */
    private void setupGO() {
        while (true) {
            try {
                if (isGO) return;
                vGO.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupGO exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * LTC is matched on symbol alone, so any non-token wallet with symbol LTC keeps this section
     * visible.
     */
    private void setupLTC() {
        while (true) {
            try {
                if (isLTC) return;
                vLTC.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupLTC exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    /**
     * Like LTC, ADA is matched only on its symbol and an empty token.
     */
    private void setupADA() {
        while (true) {
            try {
                if (isADA) return;
                vADA.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("::_profileKeys", "setupADA exception " + e.toString());
                if (getActivity() != null) continue;
            }
            return;
        }
    }

    // OnClick

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Each case copies the text the view shows right now, not a fresh read from Prefs. It
            // then shows "Copied to Clipboard" or "Failed to copy", depending on the boolean that
            // Clipboard.copy returns.
            switch (view.getId()) {

                case R.id.iBack:
                    // Hands the back arrow to the activity's normal back handling, which pops or
                    // closes this screen.
                    getActivity().onBackPressed();
                    break;
                case R.id.btcPrivateKey:
                    // The label passed to the clipboard is "qr" for every field.
                    if (Clipboard.copy(getActivity(), "qr", btcPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.btcAddress:
                    if (Clipboard.copy(getActivity(), "qr", btcAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.bchPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", bchPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.bchAddress:
                    // This is the only case that refuses to copy the placeholder; it returns with
                    // no toast while keys are still being generated.
                    if (bchAddress.getText().toString().equalsIgnoreCase("Generating Keys")) return;
                    // copy the part after the "prefix:" when present, else the whole text
                    String[] addressParts = bchAddress.getText().toString().split("\\:");
                    // With more than one colon only the second segment is copied: "a:b:c" copies
                    // "b".
                    String address = addressParts.length > 1 ? addressParts[1] : null;
                    if (address != null) {
                        if (Clipboard.copy(getActivity(), "qr", address)) {
                            toast("Copied to Clipboard");
                        } else {
                            toast("Failed to copy");
                        }
                    } else {
                        if (Clipboard.copy(getActivity(), "qr", bchAddress.getText().toString())) {
                            toast("Copied to Clipboard");
                        } else {
                            toast("Failed to copy");
                        }
                    }

                    break;
                case R.id.bchLegacyAddress:
                    if (Clipboard.copy(getActivity(), "qr", bchLegacyAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.slpAddress:
                    if (Clipboard.copy(getActivity(), "qr", slpAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.ethPrivateKey:

                    if (Clipboard.copy(getActivity(), "qr", ethPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.ethAddress:

                    if (Clipboard.copy(getActivity(), "qr", ethAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.erc20Address:
                    // Copies ethAddress rather than erc20Address; setupLayout gave both the same
                    // publicAddressETH text, so the copied value matches what the ERC20 row shows.
                    if (Clipboard.copy(getActivity(), "qr", ethAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.walletIdADA:

                    if (Clipboard.copy(getActivity(), "qr", walletIdADA.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.addressADA:

                    if (Clipboard.copy(getActivity(), "qr", addressADA.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.xrpPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", xrpPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.xrpAddress:
                    if (Clipboard.copy(getActivity(), "qr", xrpAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.xlmPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", xlmPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.xlmAddress:
                    // The Stellar address is written to the error log before it is copied.
                    Log.e("::_profileKeys", "xlm " + xlmAddress.getText().toString());
                    if (Clipboard.copy(getActivity(), "qr", xlmAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.neoPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", neoPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.neoAddress:
                    if (Clipboard.copy(getActivity(), "qr", neoAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.ltcPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", ltcPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.ltcAddress:
                    if (Clipboard.copy(getActivity(), "qr", ltcAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.dgbPrivateKey:
                    if (Clipboard.copy(getActivity(), "qr", dgbPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.dgbAddress:
                    if (Clipboard.copy(getActivity(), "qr", dgbAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.goPrivateKey:
                    // The GO key copied here is the ETH private key that setupLayout placed in
                    // this view.
                    if (Clipboard.copy(getActivity(), "qr", goPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.goAddress:
                    if (Clipboard.copy(getActivity(), "qr", goAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.bscPrivateKey:

                    // BSC copies come from the bsc views, which hold the same ETH key and address
                    // strings set in setupLayout.
                    if (Clipboard.copy(getActivity(), "qr", bscPrivateKey.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
                case R.id.bscAddress:

                    if (Clipboard.copy(getActivity(), "qr", bscAddress.getText().toString())) {
                        toast("Copied to Clipboard");
                    } else {
                        toast("Failed to copy");
                    }

                    break;
            }
        }
    };

}
