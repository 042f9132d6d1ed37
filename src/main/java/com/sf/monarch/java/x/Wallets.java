/*
 * Builds wallet-list entries as JSON objects that all carry the same fourteen string-valued keys,
 * from ids to decimals. Add.coin and Add.token build a single entry from caller values and fill
 * the remaining keys with fixed starting values, while Add.token also tidies the name and symbol
 * first. getDefaultWallets builds a new JSONArray of twenty preset entries in a fixed order. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.sf.monarch.java.x;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class Wallets {


    /**
     * Groups the two factories that turn caller-supplied strings into one wallet entry, so new
     * entries match the shape of the preset ones from getDefaultWallets.
     */
    public static class Add {
        /**
         * Creates a coin entry for the wallet list
         */
        public static JSONObject coin(String id, String name, String symbol, String value, String price, String crypto, String token, String contract, String decimals) {
            // Every argument is stored unchanged under its key, so numbers such as value, price
            // and decimals stay strings, for example decimals "18" rather than 18. If any put
            // throws, the exception is swallowed and null is returned, so callers must handle a
            // null result rather than an exception.
            try {
                JSONObject wallet = new JSONObject();
                wallet.put("ids", id);
                wallet.put("name", name);
                wallet.put("symbol", symbol);
                wallet.put("value", value);
                wallet.put("price", price);
                wallet.put("crypto", crypto);
                // The percentage argument does not exist, so every new entry starts with an empty
                // percentage whatever the caller passes.
                wallet.put("percentage", "");
                wallet.put("token", token);
                wallet.put("contract", contract);
                // Like percentage, hex always starts empty here and has no parameter.
                wallet.put("hex", "");
                // The flags are stored as the strings "true", "0" and "false", not JSON booleans
                // or numbers, matching the preset entries, so readers must compare them as
                // strings.
                wallet.put("available", "true");
                wallet.put("removed", "0");
                wallet.put("zksync", "false");
                // Decimals comes last so that the key order matches the preset entries.
                wallet.put("decimals", decimals);
                return wallet;
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Creates a token entry for the wallet list; strips slashes from the name and upper-cases the symbol
         */
        public static JSONObject token(String id, String name, String symbol, String value, String price, String crypto, String token, String contract, String decimals) {
            // Unlike coin, a null name or symbol is not stored as given: the string calls below
            // throw a NullPointerException, which the catch turns into a null return.
            try {
                // replaceAll takes a regular expression, but "/" has no special meaning in one, so
                // every slash is removed: "Foo/Bar/Baz" becomes "FooBarBaz", and a name with no
                // slash is unchanged.
                name = name.replaceAll("/", "");
                // toUpperCase(Locale.ROOT) gives the same result whatever the device's locale.
                symbol = symbol.toUpperCase(Locale.ROOT);

                // The keys and fixed values mirror coin one for one, so a key added or renamed in
                // one factory has to be changed in the other to keep entries alike.
                JSONObject wallet = new JSONObject();
                wallet.put("ids", id);
                wallet.put("name", name);
                wallet.put("symbol", symbol);
                wallet.put("value", value);
                wallet.put("price", price);
                wallet.put("crypto", crypto);
                wallet.put("percentage", "");
                wallet.put("token", token);
                wallet.put("contract", contract);
                wallet.put("hex", "");
                // New entries start as available, not removed and not zksync, the same starting
                // flags coin uses.
                wallet.put("available", "true");
                wallet.put("removed", "0");
                wallet.put("zksync", "false");
                wallet.put("decimals", decimals);
                return wallet;
            } catch (Exception ignored) {
            }
            return null;
        }

    }

    /**
     * Each call builds and returns a new array, so a caller may change or reorder it without
     * affecting later calls. Every preset entry starts with value and price "0.00", crypto "0.0",
     * empty percentage and hex, available "true" and removed "0".
     */
    public static JSONArray getDefaultWallets() {
        JSONArray wallets = new JSONArray();

        // pre-defined wallets
        JSONObject bitcoin_cash = new JSONObject();
        // Every object is created before the try block, so every variable is non-null when the
        // array is filled below, even if a put fails partway.
        JSONObject ethereum = new JSONObject();
        JSONObject bitcoin = new JSONObject();
        JSONObject monarch_token = new JSONObject();
        JSONObject monarch_security = new JSONObject();
        JSONObject monarch_token_promo = new JSONObject();
        JSONObject binance_smart_chain_coin = new JSONObject();
        JSONObject binance_coin_erc20 = new JSONObject();
        JSONObject litecoin = new JSONObject();
        JSONObject xrp = new JSONObject();
        JSONObject stellar = new JSONObject();
        JSONObject neo = new JSONObject();
        JSONObject gas = new JSONObject();
        JSONObject digibyte = new JSONObject();
        JSONObject go_chain = new JSONObject();
        JSONObject tusd = new JSONObject();
        JSONObject celsius = new JSONObject();
        JSONObject hex = new JSONObject();
        JSONObject hex_zk_sync = new JSONObject();
        JSONObject slp = new JSONObject();

        // One try block covers all the puts; a failure skips the rest of the puts, leaving the
        // entry being filled and all later entries partly or wholly empty, but they are still
        // appended below.
        try {
            bitcoin_cash.put("ids", "bitcoin-cash");
            bitcoin_cash.put("name", "Bitcoin Cash");
            bitcoin_cash.put("symbol", "BCH");
            bitcoin_cash.put("value", "0.00");
            bitcoin_cash.put("price", "0.00");
            bitcoin_cash.put("crypto", "0.0");
            bitcoin_cash.put("percentage", "");
            bitcoin_cash.put("token", "");
            bitcoin_cash.put("contract", "");
            bitcoin_cash.put("hex", "");
            bitcoin_cash.put("available", "true");
            bitcoin_cash.put("removed", "0");
            bitcoin_cash.put("zksync", "false");
            bitcoin_cash.put("decimals", "8");

            // Entries with no token type leave both token and contract empty; entries with a token
            // type set also set a contract string.
            ethereum.put("ids", "ethereum");
            ethereum.put("name", "Ethereum");
            ethereum.put("symbol", "ETH");
            ethereum.put("value", "0.00");
            ethereum.put("price", "0.00");
            ethereum.put("crypto", "0.0");
            ethereum.put("percentage", "");
            ethereum.put("token", "");
            ethereum.put("contract", "");
            ethereum.put("hex", "");
            ethereum.put("available", "true");
            ethereum.put("removed", "0");
            ethereum.put("zksync", "false");
            ethereum.put("decimals", "18");

            bitcoin.put("ids", "bitcoin");
            bitcoin.put("name", "Bitcoin");
            bitcoin.put("symbol", "BTC");
            bitcoin.put("value", "0.00");
            bitcoin.put("price", "0.00");
            bitcoin.put("crypto", "0.0");
            bitcoin.put("percentage", "");
            bitcoin.put("token", "");
            bitcoin.put("contract", "");
            bitcoin.put("hex", "");
            bitcoin.put("available", "true");
            bitcoin.put("removed", "0");
            bitcoin.put("zksync", "false");
            bitcoin.put("decimals", "8");

            // Here ids holds the display name with its spaces and capitals, unlike the lower-case
            // ids of most other entries, so any lookup by ids must match this exact text.
            monarch_token.put("ids", "Monarch Token");
            monarch_token.put("name", "Monarch Token");
            monarch_token.put("symbol", "MT");
            monarch_token.put("value", "0.00");
            monarch_token.put("price", "0.00");
            monarch_token.put("crypto", "0.0");
            monarch_token.put("percentage", "");
            monarch_token.put("token", "ERC20");
            monarch_token.put("contract", "0x4442556a08a841227bef04c67a7ba7acf01b6fc8");
            monarch_token.put("hex", "");
            monarch_token.put("available", "true");
            monarch_token.put("removed", "0");
            monarch_token.put("zksync", "false");
            monarch_token.put("decimals", "18");

            monarch_security.put("ids", "monarch security");
            monarch_security.put("name", "Monarch Security");
            monarch_security.put("symbol", "MTS");
            monarch_security.put("value", "0.00");
            monarch_security.put("price", "0.00");
            monarch_security.put("crypto", "0.0");
            monarch_security.put("percentage", "");
            monarch_security.put("token", "ERC20");
            monarch_security.put("contract", "0x811e765682bb609fa09151aa55ed98178ffa30a1");
            monarch_security.put("hex", "");
            monarch_security.put("available", "true");
            monarch_security.put("removed", "0");
            monarch_security.put("zksync", "false");
            monarch_security.put("decimals", "18");

            monarch_token_promo.put("ids", "monarch token promo");
            monarch_token_promo.put("name", "Monarch Token Promo");
            monarch_token_promo.put("symbol", "MTP");
            monarch_token_promo.put("value", "0.00");
            monarch_token_promo.put("price", "0.00");
            monarch_token_promo.put("crypto", "0.0");
            monarch_token_promo.put("percentage", "");
            monarch_token_promo.put("token", "ERC20");
            monarch_token_promo.put("contract", "0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb");
            monarch_token_promo.put("hex", "");
            monarch_token_promo.put("available", "true");
            monarch_token_promo.put("removed", "0");
            monarch_token_promo.put("zksync", "false");
            monarch_token_promo.put("decimals", "18");

            // This entry and binance_coin_erc20 share the same ids and symbol; they differ only in
            // name, token and contract, so ids alone does not pick one of the two.
            binance_smart_chain_coin.put("ids", "binancecoin");
            binance_smart_chain_coin.put("name", "Binance Coin (Binance Smart Chain)");
            binance_smart_chain_coin.put("symbol", "BNB");
            binance_smart_chain_coin.put("value", "0.00");
            binance_smart_chain_coin.put("price", "0.00");
            binance_smart_chain_coin.put("crypto", "0.0");
            binance_smart_chain_coin.put("percentage", "");
            binance_smart_chain_coin.put("token", "");
            binance_smart_chain_coin.put("contract", "");
            binance_smart_chain_coin.put("hex", "");
            binance_smart_chain_coin.put("available", "true");
            binance_smart_chain_coin.put("removed", "0");
            binance_smart_chain_coin.put("zksync", "false");
            binance_smart_chain_coin.put("decimals", "18");

            // Same ids as binance_smart_chain_coin; here token is "ERC20" and a contract is set.
            binance_coin_erc20.put("ids", "binancecoin");
            binance_coin_erc20.put("name", "Binance Coin (ERC20)");
            binance_coin_erc20.put("symbol", "BNB");
            binance_coin_erc20.put("value", "0.00");
            binance_coin_erc20.put("price", "0.00");
            binance_coin_erc20.put("crypto", "0.0");
            binance_coin_erc20.put("percentage", "");
            binance_coin_erc20.put("token", "ERC20");
            binance_coin_erc20.put("contract", "0xb8c77482e45f1f44de1745f52c74426c631bdd52");
            binance_coin_erc20.put("hex", "");
            binance_coin_erc20.put("available", "true");
            binance_coin_erc20.put("removed", "0");
            binance_coin_erc20.put("zksync", "false");
            binance_coin_erc20.put("decimals", "18");

            litecoin.put("ids", "litecoin");
            litecoin.put("name", "Litecoin");
            litecoin.put("symbol", "LTC");
            litecoin.put("value", "0.00");
            litecoin.put("price", "0.00");
            litecoin.put("crypto", "0.0");
            litecoin.put("percentage", "");
            litecoin.put("token", "");
            litecoin.put("contract", "");
            litecoin.put("hex", "");
            litecoin.put("available", "true");
            litecoin.put("removed", "0");
            litecoin.put("zksync", "false");
            litecoin.put("decimals", "8");

            xrp.put("ids", "ripple");
            xrp.put("name", "XRP");
            xrp.put("symbol", "XRP");
            xrp.put("value", "0.00");
            xrp.put("price", "0.00");
            xrp.put("crypto", "0.0");
            xrp.put("percentage", "");
            xrp.put("token", "");
            xrp.put("contract", "");
            xrp.put("hex", "");
            xrp.put("available", "true");
            xrp.put("removed", "0");
            xrp.put("zksync", "false");
            xrp.put("decimals", "6");

            stellar.put("ids", "stellar");
            stellar.put("name", "Stellar");
            stellar.put("symbol", "XLM");
            stellar.put("value", "0.00");
            stellar.put("price", "0.00");
            stellar.put("crypto", "0.0");
            stellar.put("percentage", "");
            stellar.put("token", "");
            stellar.put("contract", "");
            stellar.put("hex", "");
            stellar.put("available", "true");
            stellar.put("removed", "0");
            stellar.put("zksync", "false");
            // Decimals differ between entries: "7" here, "8" or "18" for many others, and "0" for
            // neo and slp. They are kept as strings like every other value.
            stellar.put("decimals", "7");

            neo.put("ids", "neo");
            neo.put("name", "NEO");
            neo.put("symbol", "NEO");
            neo.put("value", "0.00");
            neo.put("price", "0.00");
            neo.put("crypto", "0.0");
            neo.put("percentage", "");
            neo.put("token", "");
            // This entry has an empty token but a non-empty contract, so code that tests token
            // emptiness and code that tests contract emptiness will not classify it the same way.
            neo.put("contract", "c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b");
            neo.put("hex", "");
            neo.put("available", "true");
            neo.put("removed", "0");
            neo.put("zksync", "false");
            neo.put("decimals", "0");

            gas.put("ids", "gas");
            gas.put("name", "GAS");
            gas.put("symbol", "GAS");
            gas.put("value", "0.00");
            gas.put("price", "0.00");
            gas.put("crypto", "0.0");
            gas.put("percentage", "");
            // The token value here is "NEO", a token type other than the "ERC20" and "SLP" also
            // used in this list.
            gas.put("token", "NEO");
            gas.put("contract", "602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7");
            gas.put("hex", "");
            gas.put("available", "true");
            gas.put("removed", "0");
            gas.put("zksync", "false");
            gas.put("decimals", "8");

            digibyte.put("ids", "digibyte");
            digibyte.put("name", "Digibyte");
            digibyte.put("symbol", "DGB");
            digibyte.put("value", "0.00");
            digibyte.put("price", "0.00");
            digibyte.put("crypto", "0.0");
            digibyte.put("percentage", "");
            digibyte.put("token", "");
            digibyte.put("contract", "");
            digibyte.put("hex", "");
            digibyte.put("available", "true");
            digibyte.put("removed", "0");
            digibyte.put("zksync", "false");
            digibyte.put("decimals", "8");

            go_chain.put("ids", "gochain");
            go_chain.put("name", "GoChain");
            go_chain.put("symbol", "GO");
            go_chain.put("value", "0.00");
            go_chain.put("price", "0.00");
            go_chain.put("crypto", "0.0");
            go_chain.put("percentage", "");
            go_chain.put("token", "");
            go_chain.put("contract", "");
            go_chain.put("hex", "");
            go_chain.put("available", "true");
            go_chain.put("removed", "0");
            go_chain.put("zksync", "false");
            go_chain.put("decimals", "18");

            tusd.put("ids", "true-usd");
            tusd.put("name", "TrueUSD");
            tusd.put("symbol", "TUSD");
            tusd.put("value", "0.00");
            tusd.put("price", "0.00");
            tusd.put("crypto", "0.0");
            tusd.put("percentage", "");
            tusd.put("token", "ERC20");
            tusd.put("contract", "0x0000000000085d4780B73119b644AE5ecd22b376");
            tusd.put("hex", "");
            tusd.put("available", "true");
            tusd.put("removed", "0");
            tusd.put("zksync", "false");
            tusd.put("decimals", "18");

            celsius.put("ids", "celsius-degree-token");
            celsius.put("name", "Celsius");
            celsius.put("symbol", "CEL");
            celsius.put("value", "0.00");
            celsius.put("price", "0.00");
            celsius.put("crypto", "0.0");
            celsius.put("percentage", "");
            celsius.put("token", "ERC20");
            celsius.put("contract", "0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d");
            celsius.put("hex", "");
            celsius.put("available", "true");
            celsius.put("removed", "0");
            celsius.put("zksync", "false");
            // Celsius is the only preset entry with decimals "4".
            celsius.put("decimals", "4");

            hex.put("ids", "hex");
            hex.put("name", "HEX");
            hex.put("symbol", "HEX");
            hex.put("value", "0.00");
            hex.put("price", "0.00");
            hex.put("crypto", "0.0");
            hex.put("percentage", "");
            hex.put("token", "ERC20");
            hex.put("contract", "0x2b591e99afe9f32eaa6214f7b7629768c40eeb39");
            hex.put("hex", "");
            hex.put("available", "true");
            hex.put("removed", "0");
            hex.put("zksync", "false");
            hex.put("decimals", "8");

            // Every key matches the hex entry except zksync, which is "true" here and "false"
            // everywhere else in the list, so zksync is the only field that separates the two.
            hex_zk_sync.put("ids", "hex");
            hex_zk_sync.put("name", "HEX");
            hex_zk_sync.put("symbol", "HEX");
            hex_zk_sync.put("value", "0.00");
            hex_zk_sync.put("price", "0.00");
            hex_zk_sync.put("crypto", "0.0");
            hex_zk_sync.put("percentage", "");
            hex_zk_sync.put("token", "ERC20");
            hex_zk_sync.put("contract", "0x2b591e99afe9f32eaa6214f7b7629768c40eeb39");
            hex_zk_sync.put("hex", "");
            hex_zk_sync.put("available", "true");
            hex_zk_sync.put("removed", "0");
            hex_zk_sync.put("zksync", "true");
            hex_zk_sync.put("decimals", "8");

            slp.put("ids", "officialslptoken");
            slp.put("name", "Official SLP Token");
            slp.put("symbol", "SLP");
            slp.put("value", "0.00");
            slp.put("price", "0.00");
            slp.put("crypto", "0.0");
            slp.put("percentage", "");
            // The token type "SLP" appears only in this entry.
            slp.put("token", "SLP");
            slp.put("contract", "fa6c74c52450fc164e17402a46645ce494a8a8e93b1383fa27460086931ef59f");
            slp.put("hex", "");
            slp.put("available", "true");
            slp.put("removed", "0");
            slp.put("zksync", "false");
            slp.put("decimals", "0");
        } catch (Exception e) {
            // The failure is only logged under the tag "::_Wallets", and the method still returns
            // the full array of twenty objects.
            Log.e("::_Wallets", "getDefaultWallets exception " + e.getMessage());
        }

        // The order of these calls sets each entry's index in the returned array: bitcoin_cash is
        // at index 0 and slp is at index 19.
        wallets.put(bitcoin_cash);
        wallets.put(ethereum);
        wallets.put(bitcoin);
        wallets.put(monarch_token);
        wallets.put(monarch_security);
        wallets.put(monarch_token_promo);
        wallets.put(binance_smart_chain_coin);
        wallets.put(binance_coin_erc20);
        wallets.put(litecoin);
        wallets.put(xrp);
        wallets.put(stellar);
        wallets.put(neo);
        wallets.put(gas);
        wallets.put(digibyte);
        wallets.put(go_chain);
        wallets.put(tusd);
        wallets.put(celsius);
        // hex is appended before hex_zk_sync, so a search by ids "hex" from the front finds the
        // entry with zksync "false" first.
        wallets.put(hex);
        wallets.put(hex_zk_sync);
        wallets.put(slp);
        // All twenty objects are returned even if the try block failed, so callers cannot tell
        // from the result alone whether an entry was filled completely.
        return wallets;
    }
}
