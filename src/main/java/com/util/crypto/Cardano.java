/*
 * Sets up and uses a Cardano wallet held by a separate wallet server, reached at a host from the
 * "cardano.server" system property or a fixed default. keys sends the twelve-word mnemonic to
 * /restore, stores the returned wallet id, then calls /accounts to store the first account index
 * and address. The other methods post those stored values to /balance, /history, /fees and
 * /broadcast, or read /live. They return the raw response, or null when anything fails.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Prefs;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Cardano {
    private static String serverIP = System.getProperty("cardano.server", "http://203.0.113.10:3001");

    public static void keys(Activity context) {
        try {
            // The mnemonic is a JSON object with fields word1 to word12. A missing field throws,
            // and the method then only logs the error.
            String mnemonic = Objects.mnemonic(context);
            JSONObject obj = new JSONObject(mnemonic);
            String mnemonicNew = obj.getString("word1") + " " + obj.getString("word2") + " " + obj.getString("word3") + " " + obj.getString("word4") + " " +
                    obj.getString("word5") + " " + obj.getString("word6") + " " + obj.getString("word7") + " " + obj.getString("word8") + " " +
                    obj.getString("word9") + " " + obj.getString("word10") + " " + obj.getString("word11") + " " + obj.getString("word12");

            JSONObject objp = new JSONObject();
            objp.put("mnemonic", mnemonicNew);
            String str = Http.postJSON(serverIP + "/restore", objp.toString());
            Log.e("::_Cardano", "keys str " + str);
            if (str == null) throw new Exception();
            JSONObject result = new JSONObject(str);
            Log.e("::_Cardano", "keys objr " + result);
            // An error status still carries a walletId under diagnostic, and that id is stored. A
            // response without a status field stores nothing, so the accounts call uses whatever
            // id was stored before.
            if (result.has("status")) {
                if (result.getString("status").equalsIgnoreCase("error")) {
                    Prefs.set(context, "privateKeyADA", result.getJSONObject("diagnostic").getString("walletId"));
                } else {
                    Prefs.set(context, "privateKeyADA", result.getJSONObject("data").getString("id"));
                }
            }

            JSONObject request = new JSONObject();
            // Reads the wallet id back from preferences, so this step depends on the restore step
            // having stored it.
            request.put("walletId", Objects.privateKeyADA(context));
            str = Http.postJSON(serverIP + "/accounts", request.toString());
            if (str == null) throw new Exception();
            result = new JSONObject(str);
            if (result.has("status")) {
                if (result.getString("status").equalsIgnoreCase("error")) {
                    throw new Exception();
                } else {
                    // Only the first account and its first address are kept. An error status skips
                    // straight to the log in the catch.
                    String index = result.getJSONArray("data").getJSONObject(0).getString("index");
                    String id = result.getJSONArray("data").getJSONObject(0).getJSONArray("addresses").getJSONObject(0).getString("id");
                    Prefs.set(context, "indexADA", index);
                    Prefs.set(context, "publicAddressADA", id);
                }
            }
            Log.e("::_Cardano", "keys walletId " + Objects.privateKeyADA(context));
            Log.e("::_Cardano", "keys address " + Objects.indexADA(context));
            Log.e("::_Cardano", "keys address " + Objects.addressADA(context));
        } catch (Exception e) {
            Log.e("::_Cardano", "keys exception " + e.getMessage());
        }
    }

    public static String live() {
        try {
            return Http.getSSL(serverIP + "/live");
        } catch (Exception e) {
            return null;
        }
    }

    public static String balance(String privateKeyADA) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("walletId", privateKeyADA);
            return Http.postJSON(serverIP + "/balance", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String history(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("walletId", Objects.privateKeyADA(activity));
            jsonObject.put("accountIndex", Objects.indexADA(activity));
            jsonObject.put("address", Objects.addressADA(activity));
            return Http.postJSON(serverIP + "/history", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String fee(Activity activity, String addressTo, String amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("toAddress", addressTo);
            // Converts ADA to lovelace by multiplying by 1,000,000 with BigDecimal, so "2.5"
            // becomes 2500000. A non-numeric amount throws and returns null.
            jsonObject.put("amountSending", new BigDecimal(amount).multiply(new BigDecimal("1000000")));
            jsonObject.put("accountIndex", Objects.indexADA(activity));
            jsonObject.put("walletId", Objects.privateKeyADA(activity));
            return Http.postJSON(serverIP + "/fees", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static String broadcast(Activity activity, String addressTo, String amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("toAddress", addressTo);
            // Takes the same fields and conversion as fee, so a fee quote and the broadcast
            // describe the same payment.
            jsonObject.put("amountSending", new BigDecimal(amount).multiply(new BigDecimal("1000000")));
            jsonObject.put("accountIndex", Objects.indexADA(activity));
            jsonObject.put("walletId", Objects.privateKeyADA(activity));
            return Http.postJSON(serverIP + "/broadcast", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

}
