/*
 * Keeps a user's pinned interest wallets and the interest rates for a fixed set of 22 coin
 * symbols, all held as JSON arrays of string-keyed objects. Utils builds wallet entries with the
 * keys coin, name, balance, usd, rate, decimal and contract, and fills each entry's rate from a
 * rates list by matching coin symbols. API.getRates downloads rates, turns each yearly figure into
 * a weekly-compounded percentage with two decimals and stores the list under the preference key
 * celsius_rates. API.getBalances fetches balances with the session, prices each pinned wallet
 * through Database and stores the rebuilt list under celsius_wallets, which addWallet reads back.
 * Separately, a static flag is raised by startRatesTime and cleared by a 15 second timer on a
 * shared thread pool.
 */
package com.sf.monarch.java.a.Celsius;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the pool, the endpoint strings and the flag are shared by all callers
 * in the process.
 */
public class Celsius {
    /**
     * Four threads are created when the class loads. Each timer from startRatesTime holds one
     * thread for its whole 15 second sleep, so a fifth overlapping call waits in the queue until a
     * thread frees up, and its flag reset comes later than 15 seconds after that call.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * getBalances calls this endpoint with the value from Objects.session. The field is public,
     * static and not final, so reassigning it changes the URL for every later call.
     */
    public static String celsiusBalance = "https://api.user.wallet.example/user/service/celsius/balance/";
    /**
     * Shares the host and path prefix of celsiusBalance. Like it, this is a mutable public static
     * string, so a reassignment is seen by every reader.
     */
    public static String celsiusTransactions = "https://api.user.wallet.example/user/service/celsius/transactions/";
    public static String celsiusDeposit = "https://api.user.wallet.example/user/service/celsius/deposit/";
    public static String withdraw = "https://api.user.wallet.example/user/service/celsius/withdraw/";
    /**
     * Raised by startRatesTime and lowered by runnableRatesTime after its sleep. Inside addWallet
     * a local JSONArray also named rates hides this field, so that method never touches the flag.
     */
    public static boolean rates = false;

    /**
     * The flag is set before the timer is submitted, so it is already true when this call returns.
     * Each call submits its own timer and whichever ends first clears the flag: calls at 0 s and
     * 10 s leave it false from 15 s on, not from 25 s.
     */
    public static void startRatesTime() {
        rates = true;
        executorService.submit(runnableRatesTime);
    }

    // Clears the rates flag again after 15 seconds
    static Runnable runnableRatesTime= () -> {
        // An interruption during the sleep throws before the assignment below, so the catch only
        // logs and the flag stays true until some other timer finishes.
        try {
            Thread.sleep(15000);
            rates = false;
        } catch (Exception e) {Log.e("::_Celsius", "rates exception "+e.toString());}
    };

    /**
     * Builds wallet entries as JSON objects. Entries made here start with balance "0.0", usd
     * "0.00" and rate "" and keep every value as text, unlike the entries getBalances builds,
     * whose usd is a double.
     */
    public static class Utils {

        /**
         * Reads the pinned list and the rates list from preferences, refuses a coin that is
         * already pinned (alert, then null), and otherwise builds the new entry and returns the
         * whole stored list with that entry appended. Nothing here writes the list back to
         * preferences. Any exception, such as stored text that does not parse as a JSON array,
         * logs and returns null without an alert.
         */
        public static JSONArray addWallet(ActivityX activity, String coin) {
            try {
                // The array is parsed fresh from the stored text, so appending to it later changes
                // only this copy until a caller stores it.
                JSONArray result = new JSONArray(Prefs.get(activity, "celsius_wallets"));
                // Holds entries with coin and rate text as getRates stores them, for example
                // {"coin":"BTC","rate":"5.12"}. Because it shares the field's name, rates inside
                // this method always means this array.
                JSONArray rates = new JSONArray(Prefs.get(activity, "celsius_rates"));
                // The object stays empty unless one of the symbol branches below runs. For a
                // symbol outside the 22 handled ones, no branch matches and an object with no keys
                // is appended and returned.
                JSONObject object = new JSONObject();
                // The branches are separate ifs rather than else-ifs. The symbols are all
                // different, so at most one of them runs per call. The comparison ignores case, so
                // "btc" is accepted, while the entry always stores the upper-case symbol.
                if (coin.equalsIgnoreCase("BTC")) {
                    boolean btc = false;
                    // The break is needed because the flag is reassigned on every pass. Without
                    // it, a later non-matching entry would reset the flag to false. With the
                    // stored list [BTC, ETH] and coin BTC, pass 0 sets true and stops, so the
                    // alert path is taken.
                    for (int i = 0; i < result.length(); i++) {
                        // getString throws if a stored entry has no coin key. The catch at the end
                        // then returns null and no alert is shown.
                        String abbr = result.getJSONObject(i).getString("coin");
                        btc = coin.equalsIgnoreCase(abbr);
                        if (btc) {break;}
                    }
                    if (btc) {
                        // The user sees the alert before null comes back. A caller cannot tell
                        // this null from the null of the exception path by the return value alone.
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        // The symbol is written in upper case whatever case was passed in, so
                        // later case-insensitive duplicate checks still match it.
                        object.put("coin", "BTC");
                        object.put("name", "Bitcoin");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "8");
                        object.put("contract", "");
                        // The first rates entry whose coin matches, ignoring case, supplies the
                        // rate and ends the scan. If none matches, the rate stays the empty text
                        // set just above. With rates [{"coin":"BTC","rate":"5.12"}] the entry gets
                        // "5.12".
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // Same duplicate check and build as BTC, with decimal "8" and an empty contract. A
                // stored entry whose coin is "bch" in lower case also counts as a duplicate.
                if (coin.equalsIgnoreCase("BCH")) {
                    boolean bch = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        bch = coin.equalsIgnoreCase(abbr);
                        if (bch) {break;}
                    }
                    if (bch) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "BCH");
                        object.put("name", "Bitcoin Cash");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "8");
                        object.put("contract", "");
                        // Scans the whole rates list unless a BCH entry is found. An empty rates
                        // array skips the loop and leaves the rate as "".
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // ETH entries use decimal "18" and an empty contract. The duplicate scan stops at
                // the first ETH entry it meets, so a list that already holds ETH twice still gives
                // one alert.
                if (coin.equalsIgnoreCase("ETH")) {
                    boolean eth = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        eth = coin.equalsIgnoreCase(abbr);
                        if (eth) {break;}
                    }
                    if (eth) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "ETH");
                        object.put("name", "Ethereum");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The name stored for this symbol is the text given here. getBalances writes its
                // own name text for LTC when it rebuilds the list, replacing this one.
                if (coin.equalsIgnoreCase("LTC")) {
                    boolean ltc = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        ltc = coin.equalsIgnoreCase(abbr);
                        if (ltc) {break;}
                    }
                    if (ltc) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "LTC");
                        object.put("name", "LiteCoin");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "8");
                        object.put("contract", "");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // First symbol in this method with a non-empty contract. The contract text is
                // stored exactly as written, including its mixed letter case.
                if (coin.equalsIgnoreCase("OMG")) {
                    boolean omg = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        omg = coin.equalsIgnoreCase(abbr);
                        if (omg) {break;}
                    }
                    if (omg) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "OMG");
                        object.put("name", "Omisego");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0xd26114cd6EE289AccF82350c8d8487fedB8A0C07");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The duplicate check compares only the coin field, so the contract and name of an
                // existing TUSD entry play no part.
                if (coin.equalsIgnoreCase("TUSD")) {
                    boolean tusd = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        tusd = coin.equalsIgnoreCase(abbr);
                        if (tusd) {break;}
                    }
                    if (tusd) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "TUSD");
                        object.put("name", "TrueUSD");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // GUSD is the only symbol here with decimal "2". getBalances passes the same "2"
                // to Strings.formatUSD for this coin.
                if (coin.equalsIgnoreCase("GUSD")) {
                    boolean gusd = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        gusd = coin.equalsIgnoreCase(abbr);
                        if (gusd) {break;}
                    }
                    if (gusd) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "GUSD");
                        object.put("name", "Gemini Dollar");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "2");
                        object.put("contract", "0x056Fd409E1d7A124BD7017459dFEa2F387b6d5Cd");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The rate scan below matches the text passed in as coin, so a caller passing
                // "pax" matches a rates entry stored as "PAX".
                if (coin.equalsIgnoreCase("PAX")) {
                    boolean pax = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        pax = coin.equalsIgnoreCase(abbr);
                        if (pax) {break;}
                    }
                    if (pax) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "PAX");
                        object.put("name", "Paxos");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x8e870d67f660d95d5be530380d0ec0bd388289e1");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // USDC uses decimal "6", which getBalances also passes when formatting its
                // balance.
                if (coin.equalsIgnoreCase("USDC")) {
                    boolean usdc = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        usdc = coin.equalsIgnoreCase(abbr);
                        if (usdc) {break;}
                    }
                    if (usdc) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "USDC");
                        object.put("name", "USD Coin");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "6");
                        object.put("contract", "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The duplicate check looks for coin DAI, while the rate comes from a different
                // symbol below. A stored entry whose coin is "MCDAI" does not block adding DAI
                // here.
                if (coin.equalsIgnoreCase("DAI")) {
                    boolean dai = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        dai = coin.equalsIgnoreCase(abbr);
                        if (dai) {break;}
                    }
                    if (dai) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "DAI");
                        object.put("name", "DAI");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x6b175474e89094c44da98b954eedeac495271d0f");
                        // the DAI wallet takes the MCDAI rate
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            // With rates
                            // [{"coin":"DAI","rate":"4.00"},{"coin":"MCDAI","rate":"6.00"}], the
                            // DAI wallet gets "6.00". If the list has no MCDAI entry, the rate
                            // stays "" even when a DAI entry exists.
                            if (abbr.equalsIgnoreCase("MCDAI")) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // SAI is checked for duplicates under its own symbol, but its rate comes from the
                // rates entry whose coin is DAI.
                if (coin.equalsIgnoreCase("SAI")) {
                    boolean sai = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        sai = coin.equalsIgnoreCase(abbr);
                        if (sai) {break;}
                    }
                    if (sai) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "SAI");
                        object.put("name", "SAI");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359");
                        // the SAI wallet takes the DAI rate
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            // With the same two-entry example, SAI gets "4.00".
                            // getWalletsWithRates and getWalletsToAdd apply the same DAI-to-SAI
                            // pairing.
                            if (abbr.equalsIgnoreCase("DAI")) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The name stored for this symbol is the text "0x". It is a plain label and is not
                // used as a contract.
                if (coin.equalsIgnoreCase("ZRX")) {
                    boolean zrx = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        zrx = coin.equalsIgnoreCase(abbr);
                        if (zrx) {break;}
                    }
                    if (zrx) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "ZRX");
                        object.put("name", "0x");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0xe41d2489571d322189246dafa5ebde1f4699f498");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            // The literal matches exactly what coin matches here, because this
                            // branch only runs when coin equals ZRX ignoring case.
                            if (abbr.equalsIgnoreCase("ZRX")) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // XRP uses decimal "6" and an empty contract, the same values defaultWallets and
                // getBalances give it.
                if (coin.equalsIgnoreCase("XRP")) {
                    boolean xrp = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        xrp = coin.equalsIgnoreCase(abbr);
                        if (xrp) {break;}
                    }
                    if (xrp) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "XRP");
                        object.put("name", "XRP");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "6");
                        object.put("contract", "");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // XLM gets decimal "7" here, the same value getBalances writes and passes to
                // Strings.formatUSD for XLM.
                if (coin.equalsIgnoreCase("XLM")) {
                    boolean xlm = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        xlm = coin.equalsIgnoreCase(abbr);
                        if (xlm) {break;}
                    }
                    if (xlm) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "XLM");
                        object.put("name", "Stellar");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "7");
                        object.put("contract", "");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // CEL uses decimal "4". Its rate comes from a rates entry whose coin is CEL.
                if (coin.equalsIgnoreCase("CEL")) {
                    boolean cel = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        cel = coin.equalsIgnoreCase(abbr);
                        if (cel) {break;}
                    }
                    if (cel) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "CEL");
                        object.put("name", "Celsius");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "4");
                        object.put("contract", "0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The name stored for ORBS repeats the symbol. The contract text is kept as
                // written in lower case.
                if (coin.equalsIgnoreCase("ORBS")) {
                    boolean orbs = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        orbs = coin.equalsIgnoreCase(abbr);
                        if (orbs) {break;}
                    }
                    if (orbs) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "ORBS");
                        object.put("name", "ORBS");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0xff56cc6b1e6ded347aa0b7676c85ab0b3d08b0fa");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The rate scan here matches rates entries whose coin text is USDT. getBalances,
                // getWalletsWithRates and getWalletsToAdd instead pair this wallet with the entry
                // named "USDT ERC20".
                if (coin.equalsIgnoreCase("USDT")) {
                    boolean usdt = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        usdt = coin.equalsIgnoreCase(abbr);
                        if (usdt) {break;}
                    }
                    if (usdt) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "USDT");
                        object.put("name", "Tether");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "6");
                        object.put("contract", "0xdac17f958d2ee523a2206206994597c13d831ec7");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // TGBP, TAUD, THKD and TCAD follow the same build with decimal "18" and each with
                // its own contract text.
                if (coin.equalsIgnoreCase("TGBP")) {
                    boolean tgbp = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        tgbp = coin.equalsIgnoreCase(abbr);
                        if (tgbp) {break;}
                    }
                    if (tgbp) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "TGBP");
                        object.put("name", "TrueGBP");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x00000000441378008ea67f4284a57932b1c000a5");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // The duplicate check for TAUD runs over the whole stored list unless a match
                // stops it. An empty stored list skips the loop and goes straight to building the
                // entry.
                if (coin.equalsIgnoreCase("TAUD")) {
                    boolean taud = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        taud = coin.equalsIgnoreCase(abbr);
                        if (taud) {break;}
                    }
                    if (taud) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "TAUD");
                        object.put("name", "TrueAUD");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x00006100F7090010005F1bd7aE6122c3C2CF0090");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // THKD entries are built the same way. A rate arrives only if the rates list has a
                // THKD entry.
                if (coin.equalsIgnoreCase("THKD")) {
                    boolean thkd = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        thkd = coin.equalsIgnoreCase(abbr);
                        if (thkd) {break;}
                    }
                    if (thkd) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "THKD");
                        object.put("name", "TrueHKD");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x0000852600ceb001e08e00bc008be620d60031f2");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // TCAD is handled like the other T-prefixed symbols, with decimal "18" and its own
                // contract.
                if (coin.equalsIgnoreCase("TCAD")) {
                    boolean tcad = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        tcad = coin.equalsIgnoreCase(abbr);
                        if (tcad) {break;}
                    }
                    if (tcad) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "TCAD");
                        object.put("name", "TrueCAD");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x00000100F2A2bd000715001920eB70D229700085");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // Last branch. Any symbol not matched by this point leaves object empty for the
                // append below.
                if (coin.equalsIgnoreCase("BAT")) {
                    boolean bat = false;
                    for (int i = 0; i < result.length(); i++) {
                        String abbr = result.getJSONObject(i).getString("coin");
                        bat = coin.equalsIgnoreCase(abbr);
                        if (bat) {break;}
                    }
                    if (bat) {
                        activity.alert("Wallet Exists", "You already have this wallet pinned to your interest wallet.");
                        return null;
                    } else {
                        object.put("coin", "BAT");
                        object.put("name", "Basic Attention Token");
                        object.put("balance", "0.0");
                        object.put("usd", "0.00");
                        object.put("rate", "");
                        object.put("decimal", "18");
                        object.put("contract", "0x0d8775f648430679a709e98d2b0cb6250d2887ef");
                        for (int i = 0; i < rates.length(); i++) {
                            String abbr = rates.getJSONObject(i).getString("coin");
                            String rate = rates.getJSONObject(i).getString("rate");
                            if (abbr.equalsIgnoreCase(coin)) {
                                object.put("rate", rate);
                                break;
                            }
                        }
                    }
                }
                // Appends at the end, so the returned array holds every pinned entry in its stored
                // order plus the new one. Two stored entries give a result of three.
                result.put(object);
                return result;
            } catch (Exception e) { Log.e("::_Celsius", "addWallet exception " + e.getMessage()); }
            return null;
        }

        /**
         * Returns six fresh entries (BTC, ETH, BCH, LTC, XRP, XLM) with empty rates and no rate
         * lookup. getBalances uses them when it is given an empty wallet list.
         */
        public static JSONArray defaultWallets() {
            try {
                JSONArray result = new JSONArray();
                JSONObject _btc = new JSONObject();
                _btc.put("coin", "BTC");
                _btc.put("name", "Bitcoin");
                _btc.put("balance", "0.0");
                _btc.put("usd", "0.00");
                _btc.put("rate", "");
                _btc.put("decimal", "8");
                _btc.put("contract", "");
                JSONObject _eth = new JSONObject();
                _eth.put("coin", "ETH");
                _eth.put("name", "Ethereum");
                _eth.put("balance", "0.0");
                _eth.put("usd", "0.00");
                _eth.put("rate", "");
                _eth.put("decimal", "18");
                _eth.put("contract", "");
                JSONObject _bch = new JSONObject();
                _bch.put("coin", "BCH");
                _bch.put("name", "Bitcoin Cash");
                _bch.put("balance", "0.0");
                _bch.put("usd", "0.00");
                _bch.put("rate", "");
                _bch.put("decimal", "8");
                _bch.put("contract", "");
                JSONObject _ltc = new JSONObject();
                _ltc.put("coin", "LTC");
                _ltc.put("name", "Litecoin");
                _ltc.put("balance", "0.0");
                _ltc.put("usd", "0.00");
                _ltc.put("rate", "");
                _ltc.put("decimal", "8");
                _ltc.put("contract", "");
                JSONObject _xrp = new JSONObject();
                _xrp.put("coin", "XRP");
                _xrp.put("name", "XRP");
                _xrp.put("balance", "0.0");
                _xrp.put("usd", "0.00");
                _xrp.put("rate", "");
                _xrp.put("decimal", "6");
                _xrp.put("contract", "");
                JSONObject _xlm = new JSONObject();
                _xlm.put("coin", "XLM");
                _xlm.put("name", "Stellar");
                _xlm.put("balance", "0.0");
                _xlm.put("usd", "0.00");
                _xlm.put("rate", "");
                _xlm.put("decimal", "8");
                _xlm.put("contract", "");
                // The order of these puts is the array order that getBalances walks, so it is also
                // the order of the list getBalances stores under celsius_wallets when it starts
                // from these defaults.
                result.put(_btc);
                result.put(_eth);
                result.put(_bch);
                result.put(_ltc);
                result.put(_xrp);
                result.put(_xlm);
                return result;
            } catch (Exception e) {Log.e("::_Celsius", "addWallet exception " + e.getMessage()); }
            return null;
        }

        /**
         * Builds all 22 supported entries anew on each call. Because every call makes new objects,
         * getWalletsWithRates and getWalletsToAdd can write rates into them without affecting any
         * other caller's copy.
         */
        public static JSONArray getAllWallets() {
            try {
                JSONArray result = new JSONArray();
                JSONObject _btc = new JSONObject();
                _btc.put("coin", "BTC");
                _btc.put("name", "Bitcoin");
                _btc.put("balance", "0.0");
                _btc.put("usd", "0.00");
                _btc.put("rate", "");
                _btc.put("decimal", "8");
                _btc.put("contract", "");
                JSONObject _eth = new JSONObject();
                _eth.put("coin", "ETH");
                _eth.put("name", "Ethereum");
                _eth.put("balance", "0.0");
                _eth.put("usd", "0.00");
                _eth.put("rate", "");
                _eth.put("decimal", "18");
                _eth.put("contract", "");
                JSONObject _bch = new JSONObject();
                _bch.put("coin", "BCH");
                _bch.put("name", "Bitcoin Cash");
                _bch.put("balance", "0.0");
                _bch.put("usd", "0.00");
                _bch.put("rate", "");
                _bch.put("decimal", "8");
                _bch.put("contract", "");
                JSONObject _ltc = new JSONObject();
                _ltc.put("coin", "LTC");
                _ltc.put("name", "Litecoin");
                _ltc.put("balance", "0.0");
                _ltc.put("usd", "0.00");
                _ltc.put("rate", "");
                _ltc.put("decimal", "8");
                _ltc.put("contract", "");
                JSONObject _xrp = new JSONObject();
                _xrp.put("coin", "XRP");
                _xrp.put("name", "XRP");
                _xrp.put("balance", "0.0");
                _xrp.put("usd", "0.00");
                _xrp.put("rate", "");
                _xrp.put("decimal", "6");
                _xrp.put("contract", "");
                JSONObject _xlm = new JSONObject();
                _xlm.put("coin", "XLM");
                _xlm.put("name", "Stellar");
                _xlm.put("balance", "0.0");
                _xlm.put("usd", "0.00");
                _xlm.put("rate", "");
                _xlm.put("decimal", "8");
                _xlm.put("contract", "");
                // From here on the entries carry non-empty contract text. The six entries before
                // this one, which are also the defaults, have an empty contract.
                JSONObject _omg = new JSONObject();
                _omg.put("coin", "OMG");
                _omg.put("name", "Omisego");
                _omg.put("balance", "0.0");
                _omg.put("usd", "0.00");
                _omg.put("rate", "");
                _omg.put("decimal", "18");
                _omg.put("contract", "0xd26114cd6EE289AccF82350c8d8487fedB8A0C07");
                JSONObject _tusd = new JSONObject();
                _tusd.put("coin", "TUSD");
                _tusd.put("name", "TrueUSD");
                _tusd.put("balance", "0.0");
                _tusd.put("usd", "0.00");
                _tusd.put("rate", "");
                _tusd.put("decimal", "18");
                _tusd.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
                JSONObject _gusd = new JSONObject();
                _gusd.put("coin", "GUSD");
                _gusd.put("name", "Gemini Dollar");
                _gusd.put("balance", "0.0");
                _gusd.put("usd", "0.00");
                _gusd.put("rate", "");
                _gusd.put("decimal", "2");
                _gusd.put("contract", "0x056Fd409E1d7A124BD7017459dFEa2F387b6d5Cd");
                JSONObject _pax = new JSONObject();
                _pax.put("coin", "PAX");
                _pax.put("name", "Paxos");
                _pax.put("balance", "0.0");
                _pax.put("usd", "0.00");
                _pax.put("rate", "");
                _pax.put("decimal", "18");
                _pax.put("contract", "0x8e870d67f660d95d5be530380d0ec0bd388289e1");
                JSONObject _usdc = new JSONObject();
                _usdc.put("coin", "USDC");
                _usdc.put("name", "USD Coin");
                _usdc.put("balance", "0.0");
                _usdc.put("usd", "0.00");
                _usdc.put("rate", "");
                _usdc.put("decimal", "6");
                _usdc.put("contract", "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48");
                JSONObject _dai = new JSONObject();
                _dai.put("coin", "DAI");
                _dai.put("name", "DAI");
                _dai.put("balance", "0.0");
                _dai.put("usd", "0.00");
                _dai.put("rate", "");
                _dai.put("decimal", "18");
                _dai.put("contract", "0x6b175474e89094c44da98b954eedeac495271d0f");
                JSONObject _sai = new JSONObject();
                _sai.put("coin", "SAI");
                _sai.put("name", "SAI");
                _sai.put("balance", "0.0");
                _sai.put("usd", "0.00");
                _sai.put("rate", "");
                _sai.put("decimal", "18");
                _sai.put("contract", "0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359");
                JSONObject _cel = new JSONObject();
                _cel.put("coin", "CEL");
                _cel.put("name", "Celsius");
                _cel.put("balance", "0.0");
                _cel.put("usd", "0.00");
                _cel.put("rate", "");
                _cel.put("decimal", "4");
                _cel.put("contract", "0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d");
                JSONObject _zrx = new JSONObject();
                _zrx.put("coin", "ZRX");
                _zrx.put("name", "0x");
                _zrx.put("balance", "0.0");
                _zrx.put("usd", "0.00");
                _zrx.put("rate", "");
                _zrx.put("decimal", "18");
                _zrx.put("contract", "0xe41d2489571d322189246dafa5ebde1f4699f498");
                JSONObject _orbs = new JSONObject();
                _orbs.put("coin", "ORBS");
                _orbs.put("name", "ORBS");
                _orbs.put("balance", "0.0");
                _orbs.put("usd", "0.00");
                _orbs.put("rate", "");
                _orbs.put("decimal", "18");
                _orbs.put("contract", "0xff56cc6b1e6ded347aa0b7676c85ab0b3d08b0fa");
                JSONObject _usdt = new JSONObject();
                _usdt.put("coin", "USDT");
                _usdt.put("name", "Tether");
                _usdt.put("balance", "0.0");
                _usdt.put("usd", "0.00");
                _usdt.put("rate", "");
                _usdt.put("decimal", "6");
                _usdt.put("contract", "0xdac17f958d2ee523a2206206994597c13d831ec7");
                JSONObject _tgbp = new JSONObject();
                _tgbp.put("coin", "TGBP");
                _tgbp.put("name", "TrueGBP");
                _tgbp.put("balance", "0.0");
                _tgbp.put("usd", "0.00");
                _tgbp.put("rate", "");
                _tgbp.put("decimal", "18");
                _tgbp.put("contract", "0x00000000441378008ea67f4284a57932b1c000a5");
                JSONObject _taud = new JSONObject();
                _taud.put("coin", "TAUD");
                _taud.put("name", "TrueAUD");
                _taud.put("balance", "0.0");
                _taud.put("usd", "0.00");
                _taud.put("rate", "");
                _taud.put("decimal", "18");
                _taud.put("contract", "0x00006100F7090010005F1bd7aE6122c3C2CF0090");
                JSONObject _thkd = new JSONObject();
                _thkd.put("coin", "THKD");
                _thkd.put("name", "TrueHKD");
                _thkd.put("balance", "0.0");
                _thkd.put("usd", "0.00");
                _thkd.put("rate", "");
                _thkd.put("decimal", "18");
                _thkd.put("contract", "0x0000852600ceb001e08e00bc008be620d60031f2");
                JSONObject _tcad = new JSONObject();
                _tcad.put("coin", "TCAD");
                _tcad.put("name", "TrueCAD");
                _tcad.put("balance", "0.0");
                _tcad.put("usd", "0.00");
                _tcad.put("rate", "");
                _tcad.put("decimal", "18");
                _tcad.put("contract", "0x00000100F2A2bd000715001920eB70D229700085");
                JSONObject _bat = new JSONObject();
                _bat.put("coin", "BAT");
                _bat.put("name", "Basic Attention Token");
                _bat.put("balance", "0.0");
                _bat.put("usd", "0.00");
                _bat.put("rate", "");
                _bat.put("decimal", "18");
                _bat.put("contract", "0x0d8775f648430679a709e98d2b0cb6250d2887ef");
                // The six default coins come first, then the 16 with contract text. Both rate
                // filters below walk this array in order, so their results keep this order.
                result.put(_btc);
                result.put(_eth);
                result.put(_bch);
                result.put(_ltc);
                result.put(_xrp);
                result.put(_xlm);
                result.put(_omg);
                result.put(_tusd);
                result.put(_gusd);
                result.put(_pax);
                result.put(_usdc);
                result.put(_dai);
                result.put(_sai);
                result.put(_cel);
                result.put(_zrx);
                result.put(_orbs);
                result.put(_usdt);
                result.put(_tgbp);
                result.put(_taud);
                result.put(_thkd);
                result.put(_tcad);
                result.put(_bat);
                return result;
            } catch (Exception e) { return null; }
        }

        /**
         * For each of the 22 entries, scans every rates entry and, when the symbol pair matches,
         * writes that rate and appends the entry. Entries with no matching rate are left out. The
         * result is an empty array when Objects.celsiusRates gives null, and null when parsing
         * fails or a rates entry lacks coin or rate.
         */
        public static JSONArray getWalletsWithRates(Activity activity) {
            try {
                JSONArray result = new JSONArray();
                // Objects.celsiusRates is called here and again below. Both calls must give the
                // same text for the null check to cover the parse.
                if (Objects.celsiusRates(activity) != null) {
                    JSONArray _wallets = getAllWallets();
                    JSONArray rates = new JSONArray(Objects.celsiusRates(activity));
                    for (int i = 0; i < _wallets.length(); i++) {
                        JSONObject object = _wallets.getJSONObject(i);
                        String _coin = object.getString("coin");
                        // The inner loop has no break, so an entry is appended once for each
                        // matching rates entry. Two BTC rates entries would append the same object
                        // twice, and both copies would show the later rate because the same object
                        // is changed.
                        for (int j = 0; j < rates.length(); j++) {
                            JSONObject rate = rates.getJSONObject(j);
                            String coin = rate.getString("coin");
                            String price = rate.getString("rate");
                            // Most pairs match the same symbol. The exceptions are the DAI wallet,
                            // which takes the MCDAI rates entry; the SAI wallet, which takes the
                            // DAI rates entry; and the USDT wallet, which takes the "USDT ERC20"
                            // entry.
                            if (_coin.equalsIgnoreCase("BTC") && coin.equalsIgnoreCase("BTC")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("ETH") && coin.equalsIgnoreCase("ETH")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("BCH") && coin.equalsIgnoreCase("BCH")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("LTC") && coin.equalsIgnoreCase("LTC")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("XRP") && coin.equalsIgnoreCase("XRP")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("XLM") && coin.equalsIgnoreCase("XLM")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("OMG") && coin.equalsIgnoreCase("OMG")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("TUSD") && coin.equalsIgnoreCase("TUSD")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("GUSD") && coin.equalsIgnoreCase("GUSD")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("PAX") && coin.equalsIgnoreCase("PAX")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("USDC") && coin.equalsIgnoreCase("USDC")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            // A rates entry named DAI never sets the DAI wallet's rate. It matches
                            // only the SAI check below.
                            if (_coin.equalsIgnoreCase("DAI") && coin.equalsIgnoreCase("MCDAI")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("SAI") && coin.equalsIgnoreCase("DAI")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("CEL") && coin.equalsIgnoreCase("CEL")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("ZRX") && coin.equalsIgnoreCase("ZRX")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("ORBS") && coin.equalsIgnoreCase("ORBS")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            // A rates entry named just "USDT" matches nothing here, so with only
                            // that entry USDT is missing from the result.
                            if (_coin.equalsIgnoreCase("USDT") && coin.equalsIgnoreCase("USDT ERC20")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("TGBP") && coin.equalsIgnoreCase("TGBP")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("TAUD") && coin.equalsIgnoreCase("TAUD")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("THKD") && coin.equalsIgnoreCase("THKD")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("TCAD") && coin.equalsIgnoreCase("TCAD")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                            if (_coin.equalsIgnoreCase("BAT") && coin.equalsIgnoreCase("BAT")) {
                                object.put("rate", price);
                                result.put(object);
                            }
                        }
                    }
                }
                // Reached with an empty array when the null check above failed, or with the filled
                // array otherwise.
                return  result;
            } catch (Exception e) {Log.e("::_Celsius", "getWalletsToAdd exception " + e.getMessage()); }
            return null;
        }

        /**
         * Works like getWalletsWithRates but also skips every symbol already present in the given
         * wallets. The result is the set of rate-carrying entries the user has not pinned yet.
         */
        public static JSONArray getWalletsToAdd(Activity activity, JSONArray wallets) {
            // Created before the try, but the catch returns null, so a caller never receives a
            // partly filled array.
            JSONArray result = new JSONArray();
            try {
                boolean _btc = false;
                boolean _eth = false;
                boolean _bch = false;
                boolean _ltc = false;
                boolean _xrp = false;
                boolean _xlm = false;
                boolean _omg = false;
                boolean _tusd = false;
                boolean _gusd = false;
                boolean _pax = false;
                boolean _usdc = false;
                boolean _dai = false;
                boolean _sai = false;
                boolean _cel = false;
                boolean _zrx = false;
                boolean _orbs = false;
                boolean _usdt = false;
                boolean _tgbp = false;
                boolean _taud = false;
                boolean _thkd = false;
                boolean _tcad = false;
                boolean _bat = false;
                // Each given entry is compared against all 22 symbols, ignoring case. With wallets
                // [BTC, dai], _btc and _dai become true. An entry without a coin key throws, and
                // the method returns null.
                for (int i = 0; i < wallets.length(); i++) {
                    String coin = wallets.getJSONObject(i).getString("coin");
                    if (coin.equalsIgnoreCase("ETH")) {_eth = true;}
                    if (coin.equalsIgnoreCase("BTC")) {_btc = true;}
                    if (coin.equalsIgnoreCase("BCH")) {_bch = true;}
                    if (coin.equalsIgnoreCase("LTC")) {_ltc = true;}
                    if (coin.equalsIgnoreCase("XRP")) {_xrp = true;}
                    if (coin.equalsIgnoreCase("XLM")) {_xlm = true;}
                    if (coin.equalsIgnoreCase("OMG")) {_omg = true;}
                    if (coin.equalsIgnoreCase("TUSD")) {_tusd = true;}
                    if (coin.equalsIgnoreCase("GUSD")) {_gusd = true;}
                    if (coin.equalsIgnoreCase("PAX")) {_pax = true;}
                    if (coin.equalsIgnoreCase("USDC")) {_usdc = true;}
                    // Only exact symbols set flags, so a held entry whose coin is "MCDAI" marks
                    // nothing and DAI is still offered.
                    if (coin.equalsIgnoreCase("DAI")) {_dai = true;}
                    if (coin.equalsIgnoreCase("SAI")) {_sai = true;}
                    if (coin.equalsIgnoreCase("CEL")) {_cel = true;
                    }
                    if (coin.equalsIgnoreCase("ZRX")) {_zrx = true;}
                    if (coin.equalsIgnoreCase("ORBS")) {_orbs = true;}
                    if (coin.equalsIgnoreCase("USDT")) {_usdt = true;}
                    if (coin.equalsIgnoreCase("TGBP")) {_tgbp = true;}
                    if (coin.equalsIgnoreCase("TAUD")) {_taud = true;}
                    if (coin.equalsIgnoreCase("THKD")) {_thkd = true;}
                    if (coin.equalsIgnoreCase("TCAD")) {_tcad = true;}
                    if (coin.equalsIgnoreCase("BAT")) {_bat = true;}
                }
                // When the rates text is null, the flags computed above go unused and an empty
                // array is returned.
                if (Objects.celsiusRates(activity) != null) {
                    JSONArray _wallets = getAllWallets();
                    JSONArray rates = new JSONArray(Objects.celsiusRates(activity));
                    for (int i = 0; i < _wallets.length(); i++) {
                        JSONObject object = _wallets.getJSONObject(i);
                        String _coin = object.getString("coin");
                        for (int j = 0; j < rates.length(); j++) {
                            JSONObject rate = rates.getJSONObject(j);
                            String coin = rate.getString("coin");
                            String price = rate.getString("rate");
                            // The rate is written even when the coin is already held. That object
                            // is then simply not appended, and it is a fresh copy from
                            // getAllWallets.
                            if (_coin.equalsIgnoreCase("BTC") && coin.equalsIgnoreCase("BTC")) {
                                object.put("rate", price);
                                if (!_btc) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("ETH") && coin.equalsIgnoreCase("ETH")) {
                                object.put("rate", price);
                                if (!_eth) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("BCH") && coin.equalsIgnoreCase("BCH")) {
                                object.put("rate", price);
                                if (!_bch) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("LTC") && coin.equalsIgnoreCase("LTC")) {
                                object.put("rate", price);
                                if (!_ltc) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("XRP") && coin.equalsIgnoreCase("XRP")) {
                                object.put("rate", price);
                                if (!_xrp) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("XLM") && coin.equalsIgnoreCase("XLM")) {
                                object.put("rate", price);
                                if (!_xlm) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("OMG") && coin.equalsIgnoreCase("OMG")) {
                                object.put("rate", price);
                                if (!_omg) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("TUSD") && coin.equalsIgnoreCase("TUSD")) {
                                object.put("rate", price);
                                if (!_tusd) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("GUSD") && coin.equalsIgnoreCase("GUSD")) {
                                object.put("rate", price);
                                if (!_gusd) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("PAX") && coin.equalsIgnoreCase("PAX")) {
                                object.put("rate", price);
                                if (!_pax) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("USDC") && coin.equalsIgnoreCase("USDC")) {
                                object.put("rate", price);
                                if (!_usdc) {result.put(object);}
                            }
                            // The same symbol pairing as getWalletsWithRates. The held flag is
                            // keyed by the wallet symbol DAI, not by the rates symbol MCDAI.
                            if (_coin.equalsIgnoreCase("DAI") && coin.equalsIgnoreCase("MCDAI")) {
                                object.put("rate", price);
                                if (!_dai) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("SAI") && coin.equalsIgnoreCase("DAI")) {
                                object.put("rate", price);
                                if (!_sai) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("CEL") && coin.equalsIgnoreCase("CEL")) {
                                object.put("rate", price);
                                if (!_cel) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("ZRX") && coin.equalsIgnoreCase("ZRX")) {
                                object.put("rate", price);
                                if (!_zrx) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("ORBS") && coin.equalsIgnoreCase("ORBS")) {
                                object.put("rate", price);
                                if (!_orbs) {result.put(object);}
                            }
                            // The USDT wallet is offered only when the rates list has an entry
                            // named "USDT ERC20" and no held entry has coin USDT.
                            if (_coin.equalsIgnoreCase("USDT") && coin.equalsIgnoreCase("USDT ERC20")) {
                                object.put("rate", price);
                                if (!_usdt) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("TGBP") && coin.equalsIgnoreCase("TGBP")) {
                                object.put("rate", price);
                                if (!_tgbp) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("TAUD") && coin.equalsIgnoreCase("TAUD")) {
                                object.put("rate", price);
                                if (!_taud) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("THKD") && coin.equalsIgnoreCase("THKD")) {
                                object.put("rate", price);
                                if (!_thkd) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("TCAD") && coin.equalsIgnoreCase("TCAD")) {
                                object.put("rate", price);
                                if (!_tcad) {result.put(object);}
                            }
                            if (_coin.equalsIgnoreCase("BAT") && coin.equalsIgnoreCase("BAT")) {
                                object.put("rate", price);
                                if (!_bat) {result.put(object);}
                            }
                        }
                    }
                }
                // With no matching rates, or with every matching coin already held, this is an
                // empty array rather than null.
                return  result;
            } catch (Exception e) {Log.e("::_Celsius", "getWalletsToAdd exception " + e.getMessage()); }
            return null;
        }

    }

    /**
     * Network-backed calls. Https.get hands back the response text directly, so each method here
     * waits for its request before continuing.
     */
    public static class API {

        /**
         * Fetches all balances, rebuilds one entry per given wallet with formatted balance, a usd
         * value from Database prices and a rate, stores the rebuilt list under celsius_wallets,
         * and returns {"balance": total, "wallets": list}. An error reply is passed back
         * unchanged. A missing response or any parse or lookup failure returns null and stores
         * nothing.
         */
        public static JSONObject getBalances(Activity activity, Database db, JSONArray walletArray) {
            try {
                JSONArray wallets;
                // An empty list falls back to the six defaults, so a user with nothing pinned
                // still gets those balances, and they are stored below.
                if (walletArray.length() == 0) {
                    wallets = Utils.defaultWallets();
                } else {
                    wallets = walletArray;
                }
                // A null response is turned into an exception below, which reaches the catch and
                // yields null.
                String response = Https.get(celsiusBalance, Objects.session(activity));
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    JSONObject result = new JSONObject();
                    // Any reply containing an error key is returned as is. Nothing is persisted on
                    // this path.
                    if (object.has("error")) {
                        return object;
                    } else {
                        // All 22 keys are read before any wallet is built. getString throws on a
                        // missing key, so the reply must carry every one, even for coins the user
                        // has not pinned; otherwise the method returns null.
                        String _eth = object.getJSONObject("balance").getString("eth");
                        String _btc = object.getJSONObject("balance").getString("btc");
                        String _bch = object.getJSONObject("balance").getString("bch");
                        String _ltc = object.getJSONObject("balance").getString("ltc");
                        String _xrp = object.getJSONObject("balance").getString("xrp");
                        String _xlm = object.getJSONObject("balance").getString("xlm");
                        String _omg = object.getJSONObject("balance").getString("omg");
                        String _tusd = object.getJSONObject("balance").getString("tusd");
                        String _gusd = object.getJSONObject("balance").getString("gusd");
                        String _pax = object.getJSONObject("balance").getString("pax");
                        String _usdc = object.getJSONObject("balance").getString("usdc");
                        // The variable names are crossed with the keys. _dai holds the dai balance
                        // and _sai holds the mcdai balance, and the DAI branch below reads _sai
                        // while the SAI branch reads _dai.
                        String _dai = object.getJSONObject("balance").getString("dai");
                        String _sai = object.getJSONObject("balance").getString("mcdai");
                        String _cel = object.getJSONObject("balance").getString("cel");
                        String _zrx = object.getJSONObject("balance").getString("zrx");
                        String _orbs = object.getJSONObject("balance").getString("orbs");
                        // The key contains a space and is all lower case, matching the "USDT
                        // ERC20" symbol used for the USDT rate below.
                        String _usdt = object.getJSONObject("balance").getString("usdt erc20");
                        String _tgbp = object.getJSONObject("balance").getString("tgbp");
                        String _taud = object.getJSONObject("balance").getString("taud");
                        String _thkd = object.getJSONObject("balance").getString("thkd");
                        String _tcad = object.getJSONObject("balance").getString("tcad");
                        String _bat = object.getJSONObject("balance").getString("bat");
                        // Running total of the usd values. It stays "0" in the result only when
                        // every wallet's usd is zero.
                        BigDecimal balance = new BigDecimal("0");
                        JSONArray rates = new JSONArray(Objects.celsiusRates(activity));
                        JSONArray array = new JSONArray();
                        // Every given coin must match one of the branches below. For any other
                        // symbol, wallet stays empty and the getString("usd") after the branches
                        // throws, so the whole call returns null.
                        for (int i = 0; i < wallets.length(); i++) {
                            JSONObject wallet = new JSONObject();
                            String coin = wallets.getJSONObject(i).getString("coin");
                            // A stored MCDAI entry is treated as DAI both for the price lookup and
                            // for the branch. It is written back as coin DAI.
                            if (coin.equalsIgnoreCase("MCDAI")){coin = "DAI";}
                            // Price text comes from Database by symbol. A null becomes "0.00",
                            // which makes that wallet's usd 0.0. Text that is not a number makes
                            // Double.valueOf throw, and the call returns null.
                            String price = db.getCMCPrice(coin);
                            if (price == null) {price = "0.00";}
                            if (coin.equalsIgnoreCase("BTC")) {
                                wallet.put("coin", "BTC");
                                wallet.put("name", "Bitcoin");
                                // Strings.formatUSD gets the raw balance text and the decimal
                                // count as text. Both the balance and the decimal count are stored
                                // in the entry.
                                wallet.put("balance", Strings.formatUSD(_btc, "8"));
                                // usd is stored as a double, not as text. With price "40000" and
                                // balance "0.5" the product is 20000.0.
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_btc)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "8");
                                wallet.put("contract", "");
                                // The first BTC entry in the rates list wins. Without one, the
                                // rate stays "" as set just above.
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("BTC")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("ETH")) {
                                wallet.put("coin", "ETH");
                                wallet.put("name", "Ethereum");
                                wallet.put("balance", Strings.formatUSD(_eth, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_eth)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("ETH")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("BCH")) {
                                wallet.put("coin", "BCH");
                                wallet.put("name", "Bitcoin Cash");
                                wallet.put("balance", Strings.formatUSD(_bch, "8"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_bch)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "8");
                                wallet.put("contract", "");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("BCH")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("LTC")) {
                                wallet.put("coin", "LTC");
                                wallet.put("name", "Litecoin");
                                wallet.put("balance", Strings.formatUSD(_ltc, "8"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_ltc)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "8");
                                wallet.put("contract", "");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("LTC")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("XRP")) {
                                wallet.put("coin", "XRP");
                                wallet.put("name", "XRP");
                                wallet.put("balance", Strings.formatUSD(_xrp, "6"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_xrp)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "6");
                                wallet.put("contract", "");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("XRP")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("XLM")) {
                                wallet.put("coin", "XLM");
                                wallet.put("name", "Stellar");
                                // XLM uses seven decimals for formatting and for the stored
                                // decimal field.
                                wallet.put("balance", Strings.formatUSD(_xlm, "7"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_xlm)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "7");
                                wallet.put("contract", "");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("XLM")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("OMG")) {
                                wallet.put("coin", "OMG");
                                wallet.put("name", "Omisego");
                                wallet.put("balance", Strings.formatUSD(_omg, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_omg)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0xd26114cd6EE289AccF82350c8d8487fedB8A0C07");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("OMG")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("TUSD")) {
                                wallet.put("coin", "TUSD");
                                wallet.put("name", "TrueUSD");
                                wallet.put("balance", Strings.formatUSD(_tusd, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_tusd)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("TUSD")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("GUSD")) {
                                wallet.put("coin", "GUSD");
                                wallet.put("name", "Gemini Dollar");
                                // GUSD balances are formatted with two decimals, the fewest of any
                                // coin here.
                                wallet.put("balance", Strings.formatUSD(_gusd, "2"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_gusd)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "2");
                                wallet.put("contract", "0x056Fd409E1d7A124BD7017459dFEa2F387b6d5Cd");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("GUSD")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("PAX")) {
                                wallet.put("coin", "PAX");
                                wallet.put("name", "Paxos");
                                wallet.put("balance", Strings.formatUSD(_pax, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_pax)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x8e870d67f660d95d5be530380d0ec0bd388289e1");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("PAX")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("USDC")) {
                                wallet.put("coin", "USDC");
                                wallet.put("name", "USD Coin");
                                wallet.put("balance", Strings.formatUSD(_usdc, "6"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_usdc)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "6");
                                wallet.put("contract", "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("USDC")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("DAI")) {
                                wallet.put("coin", "DAI");
                                wallet.put("name", "DAI");
                                // The DAI wallet shows the balance read from the mcdai key and
                                // takes the MCDAI rate, so both its balance and its rate come from
                                // the MCDAI data.
                                wallet.put("balance", Strings.formatUSD(_sai, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_sai)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x6b175474e89094c44da98b954eedeac495271d0f");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("MCDAI")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("SAI")) {
                                wallet.put("coin", "SAI");
                                wallet.put("name", "SAI");
                                // The SAI wallet shows the balance read from the dai key and takes
                                // the DAI rate, mirroring the DAI branch above.
                                wallet.put("balance", Strings.formatUSD(_dai, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_dai)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x89d24a6b4ccb1b6faa2625fe562bdd9a23260359");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("DAI")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("CEL")) {
                                wallet.put("coin", "CEL");
                                wallet.put("name", "Celsius");
                                wallet.put("balance", Strings.formatUSD(_cel, "4"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_cel)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "4");
                                wallet.put("contract", "0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("CEL")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("ZRX")) {
                                wallet.put("coin", "ZRX");
                                wallet.put("name", "0x");
                                wallet.put("balance", Strings.formatUSD(_zrx, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_zrx)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0xe41d2489571d322189246dafa5ebde1f4699f498");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("ZRX")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("ORBS")) {
                                wallet.put("coin", "ORBS");
                                wallet.put("name", "ORBS");
                                wallet.put("balance", Strings.formatUSD(_orbs, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_orbs)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0xff56cc6b1e6ded347aa0b7676c85ab0b3d08b0fa");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("ORBS")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("USDT")) {
                                wallet.put("coin", "USDT");
                                wallet.put("name", "Tether");
                                // The USDT wallet's balance is the one read from the "usdt erc20"
                                // key.
                                wallet.put("balance", Strings.formatUSD(_usdt, "6"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_usdt)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "6");
                                wallet.put("contract", "0xdac17f958d2ee523a2206206994597c13d831ec7");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("USDT ERC20")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("TGBP")) {
                                wallet.put("coin", "TGBP");
                                wallet.put("name", "TrueGBP");
                                wallet.put("balance", Strings.formatUSD(_tgbp, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_tgbp)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x00000000441378008ea67f4284a57932b1c000a5");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("TGBP")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("TAUD")) {
                                wallet.put("coin", "TAUD");
                                wallet.put("name", "TrueAUD");
                                wallet.put("balance", Strings.formatUSD(_taud, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_taud)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x00006100F7090010005F1bd7aE6122c3C2CF0090");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("TAUD")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("THKD")) {
                                wallet.put("coin", "THKD");
                                wallet.put("name", "TrueHKD");
                                wallet.put("balance", Strings.formatUSD(_thkd, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_thkd)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x0000852600ceb001e08e00bc008be620d60031f2");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("THKD")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("TCAD")) {
                                wallet.put("coin", "TCAD");
                                wallet.put("name", "TrueCAD");
                                wallet.put("balance", Strings.formatUSD(_tcad, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_tcad)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x00000100F2A2bd000715001920eB70D229700085");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("TCAD")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            } else if (coin.equalsIgnoreCase("BAT")) {
                                wallet.put("coin", "BAT");
                                wallet.put("name", "Basic Attention Token");
                                wallet.put("balance", Strings.formatUSD(_bat, "18"));
                                wallet.put("usd", (Double.valueOf(price)*Double.valueOf(_bat)));
                                wallet.put("rate", "");
                                wallet.put("decimal", "18");
                                wallet.put("contract", "0x0d8775f648430679a709e98d2b0cb6250d2887ef");
                                for (int j = 0; j < rates.length(); j++) {
                                    String abbr = rates.getJSONObject(j).getString("coin");
                                    String rate = rates.getJSONObject(j).getString("rate");
                                    if (abbr.equalsIgnoreCase("BAT")) {
                                        wallet.put("rate", rate);
                                        break;
                                    }
                                }
                            }
                            // Adds this wallet's usd to the total through doubles. new
                            // BigDecimal(double) keeps the exact binary value, so 0.1 + 0.2 gives
                            // 0.3000000000000000444089209850062616169452667236328125 when printed
                            // below.
                            balance = new BigDecimal(balance.doubleValue()+Double.valueOf(wallet.getString("usd")));
                            array.put(wallet);
                        }
                        // Stores the rebuilt list before returning, including the defaults when
                        // the input was empty. addWallet then reads this list for its duplicate
                        // check.
                        Prefs.set(activity, "celsius_wallets", array.toString());
                        // toPlainString avoids exponent notation but keeps the full expansion
                        // built from the double sums above.
                        result.put("balance", balance.toPlainString());
                        result.put("wallets", array);
                        return result;
                    }
                } else {throw new Exception();}
            } catch (Exception e) {Log.e("::_Celsius", "getBalances exception " + e.getMessage()); }
            return null;
        }

        /**
         * Reads the rates URL from a stored configuration object, downloads a JSON array of rates,
         * replaces each entry's rate with a compounded percentage rounded to two places, and
         * stores the list under celsius_rates. Any failure stores an empty array instead, so
         * earlier rates are discarded.
         */
        public static void getRates(Activity activity) {
            try {
                // The stored configuration must hold url.celsius.url_rates. A missing level makes
                // getJSONObject or getString throw, which ends in the empty-array store.
                JSONObject object = new JSONObject(Prefs.get(activity, "object_monarch_mobile"));
                String url = object.getJSONObject("url").getJSONObject("celsius").getString("url_rates");
                // Called without the session value that getBalances passes.
                String response = Https.get(url);
                if (response != null) {
                    // Each entry is changed in place, so any other fields it carries are kept and
                    // only rate is overwritten.
                    JSONArray rates = new JSONArray(response);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < rates.length(); i++) {
                        JSONObject rate = rates.getJSONObject(i);
                        // The incoming rate is a yearly fraction in text, for example "0.05" for
                        // five percent.
                        String apy = rates.getJSONObject(i).getString("rate");
                        // yearly rate compounded weekly, as a percentage
                        double n = 52;
                        // Text that is not a number makes new BigDecimal throw. The catch then
                        // stores an empty rates list.
                        double r = new BigDecimal(apy).doubleValue();
                        // With r = 0.05 the weekly factor is 1 + 0.05 / 52 = 1.000961538. Raised
                        // to the 52nd power it gives 1.051245842, so the percentage below is about
                        // 5.124584.
                        double weeklyFactor = r/n+1;
                        double compoundedRate = Math.pow(weeklyFactor, 52)-1;
                        compoundedRate *= 100;
                        // Takes the third decimal of the double's decimal text, so 5.33484 gives 4
                        // and 10.50648 gives 6. A zero input rate gives 0.0, whose third decimal
                        // is 0.
                        String digit = BigDecimal.valueOf(compoundedRate).movePointRight(3).toBigInteger().mod(BigInteger.TEN).toString();
                        // A third decimal above 4 rounds up to two places. For 10.50648, the digit
                        // is 6, giving 10.51.
                        if (Integer.valueOf(digit) > 4) {
                            if (Integer.valueOf(digit) > 4) {
                                // RoundingMode.UP moves away from zero whenever anything past the
                                // second decimal is non-zero, and it works on the exact binary
                                // value of the double.
                                rate.put("rate", new BigDecimal(compoundedRate).setScale(2, RoundingMode.UP).toPlainString());
                            } else {
                                rate.put("rate", new BigDecimal(compoundedRate).setScale(2, RoundingMode.DOWN).toPlainString());
                            }
                        } else if (apy.equalsIgnoreCase("0.1000")) {
                            rate.put("rate", new BigDecimal(compoundedRate).setScale(2, RoundingMode.UP).toPlainString());
                        } else {
                            // DOWN cuts off extra places without rounding: 5.124584, whose third
                            // decimal is 4, becomes 5.12.
                            rate.put("rate", new BigDecimal(compoundedRate).setScale(2, RoundingMode.DOWN).toPlainString());
                        }
                        array.put(rate);
                    }
                    // addWallet reads this stored text directly from preferences. The percentage
                    // text written here is what ends up in each wallet entry's rate.
                    Prefs.set(activity, "celsius_rates", array.toString());
                } else {throw new Exception();}
            } catch (Exception e) {
                // An empty list here leaves every rate that addWallet builds as "". It also
                // replaces whatever rates were stored before the failure.
                Prefs.set(activity, "celsius_rates", new JSONArray().toString());
                Log.e("::_Celsius", "getRates exception " + e.getMessage());
            }
        }
    }
}
