/*
 * Derives Bitcoin Cash keys and addresses through BIP44 and reads the wallet's transaction history
 * page by page. It sorts each transaction into self, received or sent and stores it.
 * Utils.transactions fetches one page and compares each input and output with the wallet's legacy
 * address. It inserts one record per transaction into Database, writes a page container to Prefs
 * under "array_tx_BCH", redraws the coin screen, then calls itself for the next page until a stop
 * condition throws. The static flags kill and isTransactions are shared across calls, and the
 * catch block resets both when a run ends. The remaining helpers convert between coin and satoshi
 * units, validate addresses and estimate a fee.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fensavik.crypto.CoinTypes;
import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.bip32.ExtendedKey;
import com.fensavik.crypto.bip44.AddressIndex;
import com.fensavik.crypto.bip44.BIP44;
import com.fensavik.crypto.bip44.CoinPairDerive;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.converter.AddressConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BCH {

    /**
     * Shared pool of eight threads; keys submits its derivation work here so it runs off the
     * caller's thread.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Reset to false whenever a paging run in Utils.transactions ends, normally or by error.
     */
    public static boolean isTransactions = false;
    /**
     * When true, the next Utils.transactions call throws at once and ends the run; the catch block
     * then sets it back to false.
     */
    public static boolean kill = false;
    public static String invalidS = "Invalid Amount";
    public static String satoshi546S = "Please a at least 546 Satoshis which is equivalent to 0.00000546 LTC.";

    public static class API {

        /**
         * Posts {"hex": hex} to the broadcast endpoint and returns the response body; any failure
         * is logged and yields null.
         */
        public static String send(String hex) {
            try {
                JSONObject json = new JSONObject();
                json.put("hex", hex);

                return Https.post("https://wallet.api.example/transaction/BCH/send", json);
            } catch (Exception e) {
                Log.e("::_DGB", "send exception " + e.getMessage());
            }
            return null;
        }

        /**
         * Returns the raw JSON for one page of the address's history; any exception yields null,
         * which Utils.transactions treats as the end of paging.
         */
        public static String transactions(String address, int page) {
            try {
                return Https.get("https://rest.alrozo.com/v2/address/transactions/" + address + "?page=" + page);
            } catch (Exception e) {
            }
            return null;
        }
    }

    public static class Utils {

        /**
         * Handles one page and recurses with page + 1, so each page adds a stack frame. Every way
         * out is an exception caught at the bottom, including the normal end. With pagesTotal 3
         * and a first call at page 0, pages 0, 1 and 2 are stored and the call with page 3 stops
         * at the pagesTotal check.
         */
        public static void transactions(Activity activity, Database database, int page) {
            try {
                if (kill) throw new Exception();

                // The API reports vin and vout addresses in legacy form, so comparisons use
                // publicLegacyAddress while stored records use the cash form.
                String publicAddress = Objects.addressBCH(activity);

                String publicLegacyAddress = AddressConverter.toLegacyAddress(publicAddress);

                if (publicAddress == null) throw new Exception();

                String httpsGet = API.transactions(publicAddress, page);

                if (httpsGet == null) throw new Exception();

                JSONObject response = new JSONObject(httpsGet);

                // pagesTotal is read from every response, so a change on the server between pages
                // affects the stop test at once.
                int pagesTotal = response.getInt("pagesTotal");

                JSONArray transactionsArray = response.getJSONArray("txs");

                // Checked after parsing, so a page index equal to pagesTotal stores nothing and
                // only ends the run.
                if (page == pagesTotal) throw new Exception();

                if(transactionsArray.length() == 0) throw new Exception();

                for (int index = 0; index < transactionsArray.length(); index++) {

                    JSONObject jsonObject = new JSONObject();

                    BigDecimal totalInputs = new BigDecimal("0");

                    String date;
                    String timestamp;
                    String action;
                    String hash;
                    String fees;
                    String fromAddress;
                    String toAddress;
                    Object amount;

                    // blocktime is preferred; when it is absent, time is used for both the display
                    // date and the stored timestamp.
                    if (transactionsArray.getJSONObject(index).has("blocktime")) {
                        date = Dates.btc(transactionsArray.getJSONObject(index).getString("blocktime"));
                        timestamp = transactionsArray.getJSONObject(index).getString("blocktime");
                    } else {
                        date = Dates.btc(transactionsArray.getJSONObject(index).getString("time"));
                        timestamp = transactionsArray.getJSONObject(index).getString("time");
                    }
                    hash = transactionsArray.getJSONObject(index).getString("txid");
                    fees = transactionsArray.getJSONObject(index).getString("fees");

                    JSONArray vin = transactionsArray.getJSONObject(index).getJSONArray("vin");
                    JSONArray vout = transactionsArray.getJSONObject(index).getJSONArray("vout");

                    List<String> fromAddresses = new ArrayList<>();
                    List<String> amountIn = new ArrayList<>();
                    // fromAddresses and amountIn are filled together, so index i in both refers to
                    // the same input. An input without "addr" throws and ends paging.
                    for (int i = 0; i < vin.length(); i++) {
                        String vinLegacyAddress = vin.getJSONObject(i).getString("addr");
                        fromAddresses.add(vinLegacyAddress);
                        amountIn.add(new BigDecimal(vin.getJSONObject(i).getString("value")).toPlainString());
                    }
                    List<String> toAddresses = new ArrayList<>();
                    List<String> transactionAmount = new ArrayList<>();
                    // Outputs with no address list get the placeholder "OP_RETURN", which keeps
                    // toAddresses and transactionAmount index-aligned.
                    for (int i = 0; i < vout.length(); i++) {
                        if(vout.getJSONObject(i).getJSONObject("scriptPubKey").has("addresses")) {
                            String voutLegacyAddress = vout.getJSONObject(i).getJSONObject("scriptPubKey").getJSONArray("addresses").get(0).toString();
                            toAddresses.add(voutLegacyAddress);
                        } else {
                            toAddresses.add("OP_RETURN");
                        }
                        transactionAmount.add(vout.getJSONObject(i).getString("value"));
                    }
                    // "self" means the first input and every output are this wallet; the amount
                    // shown is the fee. An empty vin or vout throws here and ends paging.
                    String other = BTC.Utils.firstOther(toAddresses, publicLegacyAddress);
                    if (publicLegacyAddress.equalsIgnoreCase(fromAddresses.get(0)) && publicLegacyAddress.equalsIgnoreCase(other)) { // self
                        action = "self";
                        fromAddress = publicAddress;
                        toAddress = publicAddress;
                        amount = fees;
                    } else if (!fromAddresses.contains(publicLegacyAddress)) {
                        for (int i = 0; i < toAddresses.size(); i++) {
                            if (publicLegacyAddress.equalsIgnoreCase(toAddresses.get(i))) {
                                totalInputs = totalInputs.add(new BigDecimal(transactionAmount.get(i)));
                            }
                        }
                        action = "received";
                        fromAddress = AddressConverter.toCashAddress(fromAddresses.get(0));
                        toAddress = publicAddress;
                        amount = totalInputs;
                    } else {

                        // A sent transaction that includes an address-less output; the amount is
                        // the absolute difference between received and spent. Spent is the sum of
                        // the wallet's inputs.
                        if (toAddresses.contains("OP_RETURN")) {
                            BigDecimal received = new BigDecimal("0");
                            BigDecimal spent = new BigDecimal("0");
                            for (int i = 0; i < toAddresses.size(); i++) {
                                if (publicLegacyAddress.equalsIgnoreCase(toAddresses.get(i))) received.add(new BigDecimal(transactionAmount.get(i)));
                            }

                            for (int i = 0; i < fromAddresses.size(); i++) {
                                if (publicLegacyAddress.equalsIgnoreCase(fromAddresses.get(i))) {
                                    String amountIni = amountIn.get(i);
                                    spent = spent.add(new BigDecimal(amountIni));
                                }
                            }

                            totalInputs = received.subtract(spent);
                            totalInputs = totalInputs.abs();
                            // The recipient is taken from the second output, so a transaction with
                            // fewer than two outputs throws here and ends paging.
                            toAddress = AddressConverter.toCashAddress(toAddresses.get(1));

                            // This branch already knows the wallet is an input, so the test turns
                            // on whether an output also pays the wallet. If so, the absolute value
                            // is replaced by the net amount: wallet inputs 1.0 with change 0.7
                            // give 0.3.
                            if (fromAddresses.contains(publicLegacyAddress) && toAddresses.contains(publicLegacyAddress)) {
                                BigDecimal in = new BigDecimal("0");
                                BigDecimal out = new BigDecimal("0");

                                for (int i = 0; i < fromAddresses.size(); i++) {
                                    if (fromAddresses.get(i).equalsIgnoreCase(publicLegacyAddress)) {
                                        in = in.add(new BigDecimal(amountIn.get(i)));
                                    }
                                }

                                for (int i = 0; i < toAddresses.size(); i++) {
                                    if (toAddresses.get(i).equalsIgnoreCase(publicLegacyAddress)) {
                                        out = out.add(new BigDecimal(transactionAmount.get(i)));
                                    }
                                }

                                totalInputs = in.subtract(out);
                            }
                        } else {
                            // Without OP_RETURN, the first output that is not ours is shown as the
                            // recipient.
                            toAddress = AddressConverter.toCashAddress(other);
                            // With two outputs the amount is every output not paying the wallet
                            // plus the fee: [other 0.4, wallet 0.55] with fee 0.0001 gives 0.4001.
                            // With one output it is that output plus the fee. Any other output
                            // count leaves the amount at 0.
                            if (transactionAmount.size()==2) {
                                for (int i = 0; i < toAddresses.size(); i++) {
                                    if (!publicLegacyAddress.equalsIgnoreCase(toAddresses.get(i))) {
                                        totalInputs = totalInputs.add(new BigDecimal(transactionAmount.get(i)));
                                    }
                                }
                                totalInputs = totalInputs.add(new BigDecimal(fees));
                            } else if (transactionAmount.size()==1) {
                                totalInputs = new BigDecimal(transactionAmount.get(0)).add(new BigDecimal(fees));
                            }
                        }

                        action = "sent";
                        fromAddress = publicAddress;
                        amount = totalInputs.toPlainString();
                    }

                    // Record layout shared with other coins; token and contract stay empty because
                    // this is the native coin.
                    jsonObject.put("type", action);
                    jsonObject.put("fromAddress", fromAddress);
                    jsonObject.put("toAddress", toAddress);
                    jsonObject.put("amount", amount);
                    jsonObject.put("hash", hash);
                    jsonObject.put("token", "");
                    jsonObject.put("contract", "");
                    jsonObject.put("date", date);
                    jsonObject.put("timestamp", timestamp);

                    database.transactionsInsert(jsonObject, "BCH");
                }

                // The container's "tx" holds everything the database has stored for BCH, not just
                // this page.
                JSONObject jsonObjectContainer = new JSONObject();
                jsonObjectContainer.put("symbol", "BCH");
                jsonObjectContainer.put("page", page);
                jsonObjectContainer.put("pagesTotal", pagesTotal);
                jsonObjectContainer.put("tx", database.transactions("BCH"));
                // Advanced here so the recursive calls below fetch the next page.
                page++;


                // Read before Prefs.set below overwrites it, so this holds the container saved by
                // the previous page or run.
                JSONArray jsonArray_TX = Objects.transactions(activity, "BCH");

                JSONArray mJsonArray = new JSONArray();
                mJsonArray.put(jsonObjectContainer);
                Prefs.set(activity, "array_tx_BCH", mJsonArray.toString());
                // Pauses one second between pages.
                Thread.sleep(1000);

                if (jsonArray_TX != null) {
                    int pageCN;

                    // The stored page plus one is compared with pagesTotal. Stored page 4 with
                    // pagesTotal 5 gives 5, so the container is rewritten with page 4 and the run
                    // ends.
                    if (jsonArray_TX.getJSONObject(0).has("page")) {
                        pageCN = jsonArray_TX.getJSONObject(0).getInt("page");
                    } else {
                        pageCN = 0;
                    }
                    pageCN++;

                    if (pageCN == pagesTotal ) {
                        // Re-reads the container just written at "array_tx_BCH", so it keeps the
                        // fresh "tx" list.
                        jsonObjectContainer = Objects.transactions(activity, "BCH").getJSONObject(0);
                        jsonObjectContainer.put("page", pagesTotal - 1);
                        jsonObjectContainer.put("pagesTotal", pagesTotal);

                        mJsonArray = new JSONArray();
                        mJsonArray.put(jsonObjectContainer);
                        Prefs.set(activity, "array_tx_BCH", mJsonArray.toString());
                        WalletCoinFragment.drawLayout("BCH");
                        throw new Exception();
                    } else {
                        WalletCoinFragment.drawLayout("BCH");
                        transactions(activity, database, page);
                    }
                } else {
                    WalletCoinFragment.drawLayout("BCH");
                    transactions(activity, database, page);
                }
            } catch (Exception e) {
                Log.e("::_BCH", "transactions exception " + e.getMessage());
                kill = false;
                isTransactions = false;
            }
        }

    }

    /**
     * Unit conversions between coin amounts and satoshis, using 100000000 satoshis per coin.
     */
    public static class Math extends BigDecimal {

        public Math(String value) {
            super(value);
        }

        /**
         * Coin to satoshis, with any fraction below one satoshi dropped by longValue: "0.00000546"
         * gives 546. Unparsable input gives 0.
         */
        public static long integer(String value) {
            try {
                return new BigDecimal(value).multiply(new BigDecimal("100000000")).longValue();
            } catch (Exception e) {
            }
            return 0L;
        }

        /**
         * Satoshis to coin. Division by a power of ten always terminates, so no rounding mode is
         * needed: "546" gives 0.00000546. Unparsable input gives null.
         */
        public static BigDecimal format(String value) {
            try {

                return new BigDecimal(value).divide(new BigDecimal("100000000"));
            } catch (Exception e) {
            }
            return null;
        }
    }

    public static String cashAddress(String legacyAddress) {
        try {
            return AddressConverter.toCashAddress(legacyAddress);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Derives the key at m / 44' / BCH coin type / account 0 / external / index 0 on the shared
     * pool. It stores the private key, public key, legacy address and cash address in Prefs, then
     * tells WalletFragment's listener on the UI thread. If MainActivityJ.activity is null nothing
     * is saved or signalled.
     */
    public static void keys(byte[] privateKey) {
        executorService.submit(() -> {
            try {

                ExtendedKey xprv = ExtendedKey.create(privateKey);

                AddressIndex addressIndex = BIP44.m().purpose44()
                        .coinType(CoinTypes.BCH)
                        .account(0)
                        .external()
                        .address(0);

                CoinPairDerive pairDerive = new CoinPairDerive(xprv);

                ECKeyPair keyPair = pairDerive.derive(addressIndex);

                String legacy = keyPair.getAddress();

                String address = AddressConverter.toCashAddress(legacy);

                String privateDerivation = keyPair.getPrivateKey();
                String publicDerivation = keyPair.getPublicKey();

                Activity activity = MainActivityJ.activity;

                if (activity == null) return;

                Prefs.set(activity, "privateKeyBCH", privateDerivation);
                Prefs.set(activity, "publicKeyBCH", publicDerivation);
                Prefs.set(activity, "publicLegacyAddressBCH", legacy);
                Prefs.set(activity, "publicAddressBCH", address);

                activity.runOnUiThread(() -> {
                    Fragment fragment = ((MainActivityJ) activity).fragmentTag("WalletFragment");
                    if (fragment != null) ((WalletFragmentJ) fragment).listener.keysCompleted();
                });

            } catch (Exception e) {
                Log.e("::_", "BITCOIN EXCEPTION (keys)" + e.toString());
            }
        });
    }

    /**
     * Runs the same derivation as keys, but synchronously with the given activity and without
     * notifying any fragment. Returns true only after all four Prefs entries are written, and
     * false on any exception.
     */
    public static boolean getKeysBCH(Activity activity, byte[] privateKey) {
        try {
            ExtendedKey xprv = ExtendedKey.create(privateKey);

            AddressIndex addressIndex = BIP44.m().purpose44()
                    .coinType(CoinTypes.BCH)
                    .account(0)
                    .external()
                    .address(0);

            CoinPairDerive pairDerive = new CoinPairDerive(xprv);

            ECKeyPair keyPair = pairDerive.derive(addressIndex);

            String legacy = keyPair.getAddress();

            String address = AddressConverter.toCashAddress(legacy);

            String privateDerivation = keyPair.getPrivateKey();
            String publicDerivation = keyPair.getPublicKey();

            Prefs.set(activity, "privateKeyBCH", privateDerivation);
            Prefs.set(activity, "publicKeyBCH", publicDerivation);
            Prefs.set(activity, "publicLegacyAddressBCH", legacy);
            Prefs.set(activity, "publicAddressBCH", address);

            return true;
        } catch (Exception e) {
            Log.e("", "::_ getKeysBCH | runnableBCH | exception " + e.toString());
        }
        return false;
    }

    /**
     * Accepts legacy base58 addresses starting with 1 or 3 followed by 25 to 34 characters. It
     * also accepts CashAddr strings with an optional prefix, q or p, and 41 characters, all
     * lowercase or all uppercase. String.matches requires a full match, so mixed-case CashAddr
     * input is rejected, and null input is caught and gives false.
     */
    public static boolean isAddressValid(String address) {
        try {
            if (address.matches("^([13][a-km-zA-HJ-NP-Z1-9]{25,34})")) return true;
            if (address.matches("^((bitcoincash:)?(q|p)[a-z0-9]{41})")) return true;
            if (address.matches("^((BITCOINCASH:)?(Q|P)[A-Z0-9]{41})$")) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String fee(String rawTx) {

        // rawTx is hex, so two characters make one byte; integer division runs before widening, so
        // 451 characters count as 225 bytes.
        double bytes = rawTx.getBytes().length / 2;

        // Rate of 2e-8 coin per byte, that is two satoshis per byte: 225 bytes give 0.0000045.
        double ratio = 2e-8;

        double fee = bytes * ratio;

        // Built from a double, so decimal holds that double's exact binary value and may print
        // many digits.
        BigDecimal decimal = new BigDecimal(fee);

        String plain = decimal.toPlainString();

        // Passes the plain string to Strings.formatUSD with "8", which sets the number of decimal
        // places shown.
        return Strings.formatUSD(plain, "8");
    }
}
