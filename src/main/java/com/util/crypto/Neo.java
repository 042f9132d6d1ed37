/*
 * Gets NEO keys from a remote generation service using the recovery words. It also pulls one page
 * of an address's transfers from neoscan and splits them into GAS and NEO lists saved in
 * preferences. keys runs on a private pool and saves three values without notifying any screen,
 * while transactions blocks the caller. The page number and page count are static state shared by
 * every call, which transactions both reads and overwrites.
 */
package com.util.crypto;

import android.util.Log;

import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Prefs;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Neo {

    private static ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * pageNumber chooses the page transactions requests and is replaced by each response's
     * page_number. totalPages is only written here.
     */
    static int totalPages = 0;
    static int pageNumber = 1;

    public static void keys(final List<String> words) {
        executorService.submit(() -> {
            try {
                // List.toString gives "[a, b, c]". Removing the commas and brackets leaves "a b
                // c", the words joined by single spaces.
                String seed = words.toString();
                seed = seed.replaceAll(",", "");
                seed = seed.replaceAll("\\[", "");
                seed = seed.replaceAll("\\]", "");

                JSONObject object = new JSONObject();
                object.put("seed", seed);

                // The reply's "neo" object must hold privateKey, publicKey and address. A missing
                // field throws at that save, so the values before it stay stored and the rest do
                // not.
                String response = Https.post("https://node.neo.coinnode.example/generate", object);
                JSONObject jsonObject = new JSONObject(response);

                Prefs.set(MainActivityJ.activity, "privateKeyNEO", jsonObject.getJSONObject("neo").getString("privateKey"));
                Prefs.set(MainActivityJ.activity, "publicKeyNEO", jsonObject.getJSONObject("neo").getString("publicKey"));
                Prefs.set(MainActivityJ.activity, "publicAddressNEO", jsonObject.getJSONObject("neo").getString("address"));
            } catch (Exception e) {
                Log.e("::_NEO", "keys exception " + e.getMessage());
            }
        });
    }

    public static JSONArray transactions(String publicAddress) {
        try {
            String transactions = null;

            transactions = Https.get("https://neoscan.io/api/main_net/v1/get_address_abstracts/" + publicAddress + "/" + pageNumber);

            // A null body is turned into an exception so it reaches the catch and the method
            // returns null.
            if (transactions != null) {
            } else {
                throw new Exception("* neo url null *");
            }

            JSONObject jsonObject = new JSONObject(transactions);
            // No entries key returns null, and an empty array throws and also returns null. A
            // filled array is sorted and saved, after which an empty JSONArray is returned; the
            // transfers themselves are only in preferences.
            if (jsonObject.has("entries")) {
                JSONArray jsonArray = jsonObject.getJSONArray("entries");
                if (jsonArray.length() == 0) {
                    throw new Exception("* neo entries 0 *");
                }

                pageNumber = jsonObject.getInt("page_number");
                totalPages = jsonObject.getInt("total_pages");

                // transfers of the GAS asset go to the GAS list, all others to the NEO list
                JSONArray neo = new JSONArray();
                JSONArray gas = new JSONArray();

                // sort through transactions
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = new JSONObject();

                    String date = Dates.btc(jsonArray.getJSONObject(i).getString("time"));
                    String hash = jsonArray.getJSONObject(i).getString("txid");
                    String from = jsonArray.getJSONObject(i).getString("address_from");
                    String to = jsonArray.getJSONObject(i).getString("address_to");
                    // A missing field or a non-numeric amount throws, so the whole page is dropped
                    // and null is returned.
                    BigDecimal amount = new BigDecimal(jsonArray.getJSONObject(i).getString("amount"));

                    // Order matters. A transfer to itself is checked first and shown with amount
                    // 0.0. A from of "claim" counts as received even when to is another address,
                    // and any remaining transfer not addressed to publicAddress counts as sent.
                    // Example: from X to the wallet's address gives received with the parsed
                    // amount.
                    if (publicAddress.equalsIgnoreCase(from) && publicAddress.equalsIgnoreCase(to)) {
                        item.put("type", "self");
                        item.put("from", publicAddress);
                        item.put("to", publicAddress);
                        item.put("amount", "0.0");
                    } else if (from.equalsIgnoreCase("claim")) {
                        item.put("type", "received");
                        item.put("from", from);
                        item.put("to", to);
                        item.put("amount", amount.toPlainString());
                    } else if (publicAddress.equalsIgnoreCase(to)) {
                        item.put("type", "received");
                        item.put("from", from);
                        item.put("to", to);
                        item.put("amount", amount.toPlainString());
                    } else {
                        item.put("type", "sent");
                        item.put("from", from);
                        item.put("to", to);
                        item.put("amount", amount.toPlainString());
                    }

                    if (jsonArray.getJSONObject(i).optString("asset").equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                        item.put("hash", hash);
                        item.put("token", "");
                        item.put("contract", "");
                        item.put("date", date);
                        gas.put(item);
                    } else {
                        item.put("hash", hash);
                        item.put("token", "");
                        item.put("contract", "");
                        item.put("date", date);
                        neo.put(item);
                    }
                }

                // store each non-empty list, overwriting the saved history
                if (gas.length() > 0) {
                    JSONObject object = new JSONObject();
                    object.put("symbol", "GAS");
                    object.put("tx", gas);

                    JSONArray array = new JSONArray();
                    array.put(object);

                    Prefs.set(MainActivityJ.activity, "array_tx_GAS", array.toString());
                }

                if (neo.length() > 0) {
                    JSONObject object = new JSONObject();
                    object.put("symbol", "NEO");
                    object.put("tx", neo);

                    JSONArray array = new JSONArray();
                    array.put(object);

                    Prefs.set(MainActivityJ.activity, "array_tx_NEO", array.toString());
                }
            } else {
                return null;
            }

            return new JSONArray();
        } catch (Exception e) {
            Log.e("::_Neo", "transactions exception " + e.getMessage());
        }
        return null;
    }
}
