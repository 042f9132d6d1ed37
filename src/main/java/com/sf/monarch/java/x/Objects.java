package com.sf.monarch.java.x;

import android.app.Activity;
import android.util.Log;

import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only accessors over stored preferences. Each one catches every exception and returns null,
 * or false for booleans. A missing key, malformed JSON or a missing parent object all look the
 * same to callers.
 */
public class Objects {

    // Info
    public static String privateKeyBTC(Activity activity) {
        try {
            // Returned exactly as stored; nothing here decodes or validates it.
            return Prefs.get(activity, "privateKeyBTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressBTC(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressBTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressBCH(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressBCH");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored under its own key, separate from addressBCH; both may be set.
     */
    public static String addressLegacyBCH(Activity activity) {
        try {
            return Prefs.get(activity, "publicLegacyAddressBCH");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyBCH(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyBCH");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressETH(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressETH");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyETH(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyETH");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressLTC(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressLTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyLTC(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyLTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressSLP(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressSLP");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressXRP(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressXRP");
        } catch (Exception e) {
            return null;
        }
    }

    public static String secretKeyXLM(Activity activity) {
        try {
            return Prefs.get(activity, "secretKeyXLM");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads "publicKeyXLM"; no key is named with "address" for this one.
     */
    public static String addressXLM(Activity activity) {
        try {
            return Prefs.get(activity, "publicKeyXLM");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads "publicKeyXRP". The address itself comes from addressXRP.
     */
    public static String addressPubXRP(Activity activity) {
        try {
            return Prefs.get(activity, "publicKeyXRP");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyXRP(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyXRP");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyADA(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyADA");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressADA(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressADA");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The index is returned as a String, not parsed as a number.
     */
    public static String indexADA(Activity activity) {
        try {
            return Prefs.get(activity, "indexADA");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressDGB(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressDGB");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyDGB(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyDGB");
        } catch (Exception e) {
            return null;
        }
    }

    public static String publicKeyDGB(Activity activity) {
        try {
            return Prefs.get(activity, "publicKeyDGB");
        } catch (Exception e) {
            return null;
        }
    }

    public static String privateKeyNEO(Activity activity) {
        try {
            return Prefs.get(activity, "privateKeyNEO");
        } catch (Exception e) {
            return null;
        }
    }

    public static String publicKeyNEO(Activity activity) {
        try {
            return Prefs.get(activity, "publicKeyNEO");
        } catch (Exception e) {
            return null;
        }
    }

    public static String addressNEO(Activity activity) {
        try {
            return Prefs.get(activity, "publicAddressNEO");
        } catch (Exception e) {
            return null;
        }
    }

    // User
    public static JSONObject user(Activity activity) {
        try {
            return new JSONObject(Prefs.get(activity, "object_user"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String session(Activity activity) {
        try {
            // Null when there is no user, the key is absent, or its value is JSON null. getString
            // turns numbers and booleans into text.
            return user(activity).getString("session");
        } catch (Exception e) {
            return null;
        }
    }

    public static String email(Activity activity) {
        try {
            return user(activity).getString("email");
        } catch (Exception e) {
            return null;
        }
    }

    public static String fName(Activity activity) {
        try {
            return user(activity).getString("fName");
        } catch (Exception e) {
            return null;
        }
    }

    public static String lName(Activity activity) {
        try {
            return user(activity).getString("lName");
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray servicesArray(Activity activity) {
        try {
            return user(activity).getJSONArray("services");
        } catch (Exception e) {
            return null;
        }
    }

    public static String payment(Activity activity) {
        try {
            return user(activity).getString("payment");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing user or field reads as false, never null, so false cannot be told apart from
     * "unknown".
     */
    public static boolean needKyc(Activity activity) {
        try {
            return user(activity).getBoolean("needKyc");
        } catch (Exception e) {
            return false;
        }
    }

    public static String celsius(Activity activity) {
        try {
            return user(activity).getString("celsius");
        } catch (Exception e) {
            return null;
        }
    }

    // Payment method reserve
    public static String sendwyre(Activity activity) {
        try {
            return user(activity).getString("sendwyre");
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject paymentMethod(Activity activity) {
        try {
            return new JSONObject(Prefs.get(activity, "object_payment"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null if "object_payment" is missing or lacks "blockchains"; the lookups below inherit that.
     */
    public static JSONObject blockchains(Activity activity) {
        try {
            return paymentMethod(activity).getJSONObject("blockchains");
        } catch (Exception e) {
            return null;
        }
    }

    public static String btcBlockchains(Activity activity) {
        try {
            return blockchains(activity).getString("BTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String ethBlockchains(Activity activity) {
        try {
            return blockchains(activity).getString("ETH");
        } catch (Exception e) {
            return null;
        }
    }

    public static String last4Numbers(Activity activity) {
        try {
            // The method name and the key differ: the field read is "last4Digits".
            return paymentMethod(activity).getString("last4Digits");
        } catch (Exception e) {
            return null;
        }
    }

    public static String checkingAccount(Activity activity) {
        try {
            // The value comes from the "name" field of the payment object.
            return paymentMethod(activity).getString("name");
        } catch (Exception e) {
            return null;
        }
    }

    // Sendwyre INT
    public static JSONArray sendwyreTxs(Activity activity, String type) {
        try {
            // The key is built from type as given. For example, type "abc" reads
            // "sendwyre_txs_abc", and a null type reads "sendwyre_txs_null".
            return new JSONArray(Prefs.get(activity, "sendwyre_txs_" + type));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject sendwyreUser(Activity activity) {
        try {
            return new JSONObject(Prefs.get(activity, "object_sendwyre"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject depositAddresses(Activity activity) {
        try {
            return sendwyreUser(activity).getJSONObject("depositAddresses");
        } catch (Exception e) {
            return null;
        }
    }

    public static String btcSendwyre(Activity activity) {
        try {
            return depositAddresses(activity).getString("BTC");
        } catch (Exception e) {
            return null;
        }
    }

    public static String ethSendwyre(Activity activity) {
        try {
            return depositAddresses(activity).getString("ETH");
        } catch (Exception e) {
            return null;
        }
    }

    // Transactions
    public static JSONArray transactions(Activity activity, String txsType) {
        try {
            // Same key scheme as the fixed getters below, so transactions(a, "btc") reads the same
            // "array_tx_btc" as btcArrayTx. Case matters: "BTC" reads a different key.
            return new JSONArray(Prefs.get(activity, "array_tx_" + txsType));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray btcArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_btc"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray bchArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_bch"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray ethArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_eth"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray xrpArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_xrp"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray xlmArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_xlm"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray adaArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_ada"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray erc20ArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_erc20"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other getters, the name has no "Tx", but the key still follows the "array_tx_"
     * scheme.
     */
    public static JSONArray bep20Array(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_bep20"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray goArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_go"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray ltcArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_ltc"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray dgbArrayTx(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "array_tx_dgb"));
        } catch (Exception e) {
            return null;
        }
    }

    // Celsius Network INT
    public static String celsiusBalance(Activity activity) {
        try {
            return Prefs.get(activity, "celsius_balance");
        } catch (Exception e) {
            return null;
        }
    }

    public static String celsiusRates(Activity activity) {
        try {
            return Prefs.get(activity, "celsius_rates");
        } catch (Exception e) {
            return null;
        }
    }

    public static String celsiusCoins(Activity activity) {
        try {
            return Prefs.get(activity, "celsius_coins");
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray celsiusWallets(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "celsius_wallets"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject jsonCelsius(Activity activity, String coinType) {
        try {
            // coinType is appended as is. For example, "ETH" reads "celsius_deposit_ETH", and the
            // fixed getters below pass upper-case codes.
            return new JSONObject(Prefs.get(activity, "celsius_deposit_" + coinType));
        } catch (Exception e) {
            return null;
        }
    }

    // Deposit Address Celsius
    public static String btcAddressCelsius(Activity activity, String coinType) {
        try {
            // Works the same as bchAddressCelsius. The caller's coinType decides which entry is
            // read, not the method name.
            return jsonCelsius(activity, coinType).getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    public static String bchAddressCelsius(Activity activity, String coinType) {
        try {
            return jsonCelsius(activity, coinType).getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    public static String ethAddressCelsius(Activity activity) {
        try {
            return jsonCelsius(activity, "ETH").getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    public static String ltcAddressCelsius(Activity activity) {
        try {
            return jsonCelsius(activity, "LTC").getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    public static String xrpAddressCelsius(Activity activity) {
        try {
            return jsonCelsius(activity, "XRP").getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    public static String xlmAddressCelsius(Activity activity) {
        try {
            return jsonCelsius(activity, "XLM").getString("address");
        } catch (Exception e) {
            return null;
        }
    }

    // Market INT
    public static String marketFavs(Activity activity) {
        try {
            return Prefs.get(activity, "market_favs");
        } catch (Exception e) {
            // The only accessor here that logs its exception before returning null.
            Log.e("::_Objects", "marketFavs exception " + e.getMessage());
            return null;
        }
    }

    // Totle INT
    public static JSONArray totleTokens(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "exchange_tokens"));
        } catch (Exception e) {
            return null;
        }
    }

    // Mobile wallet data
    public static class MW {

        public static JSONObject wallets(Activity activity) {
            try {
                return new JSONObject(Prefs.get(activity, "mw_wallets"));
            } catch (Exception e) {
                return null;
            }
        }

        public static JSONObject monarch(Activity activity) {
            try {
                return new JSONObject(Prefs.get(activity, "object_monarch_mobile"));
            } catch (Exception e) {
                return null;
            }
        }

        public static JSONObject bannersInterest(Activity activity) {
            try {
                return new JSONObject(Prefs.get(activity, "mw_banners_interest_obj"));
            } catch (Exception e) {
                return null;
            }
        }

        public static boolean isBannersInterestDropdown(Activity activity) {
            try {
                // A failed read of the flag reads as false.
                return Prefs.getBool(activity, "mw_banners_interest_dropdown");
            } catch (Exception e) {
                return false;
            }
        }

    }

    public static String mnemonic(Activity activity) {
        try {
            // Returned as stored; no format check is done here.
            return Prefs.get(activity, "mnemonic");
        } catch (Exception e) {
            return null;
        }
    }

    public static String pin(Activity activity) {
        try {
            return Prefs.get(activity, "pin");
        } catch (Exception e) {
            return null;
        }
    }

    public static String terms(Activity activity) {
        try {
            return Prefs.get(activity, "terms_agree");
        } catch (Exception e) {
            return null;
        }
    }

    public static String tokens(Activity activity) {
        try {
            return Prefs.get(activity, "mw_tokens");
        } catch (Exception e) {
            return null;
        }
    }

    // Master Plan INT
    public static String mpSession(Activity activity) {
        try {
            return Prefs.get(activity, "mp_session");
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray mpUsersPlansCount(Activity activity) {
        try {
            return new JSONArray(Prefs.get(activity, "mp_userPlans"));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray mpTransactions(Activity activity, String token) {
        try {
            // Tokens are matched without regard to case. Any other token, including "ETH", falls
            // through to "mp_array_tx_eth". A null token throws, which is logged and returns null.
            if (token.equalsIgnoreCase("TUSD")) {
                return new JSONArray(Prefs.get(activity, "mp_array_tx_tusd"));
            }
            if (token.equalsIgnoreCase("DAI")) {
                return new JSONArray(Prefs.get(activity, "mp_array_tx_dai"));
            }
            if (token.equalsIgnoreCase("USDC")) {
                return new JSONArray(Prefs.get(activity, "mp_array_tx_usdc"));
            }
            return new JSONArray(Prefs.get(activity, "mp_array_tx_eth"));
        } catch (Exception e) {
            Log.e("::_Objects", "mpTransactions " + e.getMessage());
            return null;
        }
    }

}
