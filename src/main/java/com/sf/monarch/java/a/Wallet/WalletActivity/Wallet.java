/*
 * Keeps a shared four-thread pool and a 15-second "recently updated" flag, and loads the ERC20
 * tokens held by the user's Ethereum address into the local database. tokens fetches the address's
 * token list from an external address-info service, converts raw balances and prices, and inserts
 * each token that is not excluded, not marked removed and not already stored. A second pass on the
 * pool then looks up ids for contracts that lack them and asks the wallet fragment to refresh.
 * Utils.walletAvailable downloads the wallet list from the API, caches it in preferences, and sets
 * each stored wallet's available flag from the list's os field.
 */
package com.sf.monarch.java.a.Wallet.WalletActivity;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.API;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.Wallets;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.crypto.Erc20;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet {

    /**
     * Shared by the start timer, the id pass in tokens and walletAvailable; at most four of these
     * run at once and further tasks wait in the queue.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Holds the task from the latest start call; this class only assigns it.
     */
    public static Future future;
    /**
     * True from a call to start until the timer task wakes 15 seconds later; if that sleep is
     * interrupted, the catch leaves it true.
     */
    public static boolean isUpdated = false;
    public static void start(){
        // The flag is set before the task is submitted, so a caller reading isUpdated right after
        // start already sees true.
        isUpdated = true;
        future = executorService.submit(runnable);
    }

    /**
     * Any failure before the id pass, such as no address, no response, bad JSON or a bad number in
     * one token, lands in the catch at the end and is only logged, and then nothing is inserted
     * for that call.
     */
    public static void tokens(Activity activity,Database database){
        try {
            String address = Objects.addressETH(activity);
            // A null address skips the request and goes straight to the catch.
            if (address == null) throw new Exception();
            String response = Https.get("https://api.ethplorer.io/getAddressInfo/"+address+"?apiKey=freekey");
            // With no response, the preference stored under "object_tokens_erc20" is set to null
            // before bailing out.
            if (response == null) {
                Prefs.set(activity,"object_tokens_erc20",null);
                throw new Exception();
            }
            JSONObject root = new JSONObject(response);
            // Without a "tokens" key nothing is inserted and no id pass is started.
            if (root.has("tokens")){
                JSONArray jsonArray = new JSONArray();
                JSONArray tokensOld = root.getJSONArray("tokens");
                for (int i = 0; i < tokensOld.length(); i++) {

                    JSONObject t = tokensOld.getJSONObject(i).getJSONObject("tokenInfo");
                    String name = t.getString("name");
                    String symbol = t.getString("symbol");
                    String decimal = t.getString("decimals");
                    // Lower-casing gives the database lookups by contract and the later id request
                    // one form of the address, whatever case the service returns.
                    String contract = t.getString("address").toLowerCase();
                    String balance = tokensOld.getJSONObject(i).getString("balance");

                    Object object = t.get("price");
                    // The raw integer balance is divided by the value Erc20.decimals returns for
                    // this decimals count: if that value is 1000 and the balance is 2500,
                    // tokenBalance is "2.5".
                    String decimalPoint = Erc20.decimals(decimal);
                    String tokenBalance = new BigDecimal(balance).divide(new BigDecimal(decimalPoint)).toPlainString();
                    String price = "0.00";
                    String value = "0.00";
                    // Price and value stay "0.00" unless price is a JSON object; otherwise value
                    // is amount times rate, so 2.5 tokens at rate 4 gives "10.0".
                    if (object instanceof JSONObject) {
                        price = t.getJSONObject("price").getString("rate");
                        value = new BigDecimal(balance).divide(new BigDecimal(decimalPoint)).multiply(new BigDecimal(price)).toPlainString();
                    }

                    // skip these contracts
                    if (contract.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8") ||
                            contract.equalsIgnoreCase("0x811e765682bb609fa09151aa55ed98178ffa30a1") ||
                            contract.equalsIgnoreCase("0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb") ||
                            contract.equalsIgnoreCase("0xb8c77482e45f1f44de1745f52c74426c631bdd52") ||
                            contract.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376") ||
                            contract.equalsIgnoreCase("0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d") ||
                            contract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39")
                    ) continue;


                    // A non-null removal entry other than "0" for this symbol skips the token, and
                    // null or "0" lets it through; this check matches by symbol, not by contract.
                    String walletRemoved = database.getWalletRemoval(symbol);
                    if (walletRemoved != null) {
                        if (!walletRemoved.equalsIgnoreCase("0")) continue;
                    }

                    JSONObject object1 = Wallets.Add.token("",name,symbol,price,value,tokenBalance,"ERC20",contract,decimal);
                    // Only contracts not yet stored as ERC20 wallets are collected, so repeated
                    // calls add no duplicate rows, and all new ones go in one insertWallets call
                    // after the loop.
                    if (!database.isInWalletERC20(contract)) jsonArray.put(object1);
                }
                if (jsonArray.length() > 0) database.insertWallets(jsonArray);
                // Runs on the pool after tokens has returned and walks the whole response again,
                // including tokens skipped above for removal or already stored, but not the
                // excluded contracts or those whose ids are already set.
                executorService.submit(() -> {
                    try {
                        for (int i = 0; i < tokensOld.length(); i++) {
                            JSONObject t = tokensOld.getJSONObject(i).getJSONObject("tokenInfo");
                            t.getString("symbol");
                            String contract = t.getString("address").toLowerCase();
                            boolean isInWallet = database.hasIds(contract);
                            // skip these contracts and those that already have ids
                            if (contract.equalsIgnoreCase("0x4442556a08a841227bef04c67a7ba7acf01b6fc8") ||
                                    contract.equalsIgnoreCase("0x811e765682bb609fa09151aa55ed98178ffa30a1") ||
                                    contract.equalsIgnoreCase("0x60f5b1cd801c53de5cfcbde6b5989c323e4b34cb") ||
                                    contract.equalsIgnoreCase("0xb8c77482e45f1f44de1745f52c74426c631bdd52") ||
                                    contract.equalsIgnoreCase("0x0000000000085d4780B73119b644AE5ecd22b376") ||
                                    contract.equalsIgnoreCase("0xaaaebe6fe48e54f431b0c390cfaf0b017d09d42d") ||
                                    contract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39") ||
                                    isInWallet
                            ) continue;

                            String url = "https://mobile.monarchwallet.com/v1/token/contract/" + contract.toLowerCase();
                            String response1 = Https.get(url);
                            String ids =  "";
                            JSONObject object = new JSONObject();
                            // A null or empty reply, or one without "ids", still calls
                            // updateWallet with an empty string for this contract.
                            if (response1 != null){
                                if (!response1.isEmpty()) object = new JSONObject(response1);
                            }
                            if (object.has("ids")) {
                                ids = object.getString("ids");
                            }
                            database.updateWallet(ids,contract.toLowerCase());
                        }
                        // An exception in any one lookup ends the loop and skips the refresh; the
                        // refresh call is made directly from this pool thread.
                        MainActivityJ mainActivity = (MainActivityJ) activity;
                        Fragment fragment = mainActivity.fragmentTag("WalletFragment");
                        if (fragment != null)((WalletFragmentJ)fragment).listener.refreshWallets();
                    }catch (Exception ex){Log.e("::_","Wallet exception " + ex.getMessage());}
                });
            }
        }catch(Exception e){
            Log.e("::_Wallet","tokens exception " + e.toString());
        }
    }
    /**
     * Timer task submitted by start: it sleeps 15 seconds and then clears isUpdated.
     */
    static Runnable runnable = () -> {
        try{
            Thread.sleep(15000);
            isUpdated = false;
        }catch(Exception e){
            Log.e("::_Wallet","runnableMarket exception " + e.toString());
        }
    };

    public static class Utils{
        /**
         * Returns at once and does all its work on the pool; the raw body is written to
         * "mw_wallets" and read back from preferences before parsing, so the stored copy is what
         * gets applied.
         */
        public static void walletAvailable(Activity activity){
            Log.e("::_","walletAvailable ");
            executorService.submit(() -> {
                try {
                    String body = API.get(API.wallets);
                    if (body != null){
                        Prefs.set(activity,"mw_wallets",body);

                        // The database opened here is closed in the finally, whether matching
                        // succeeds or throws.
                        Database database = new Database(activity);
                        try {
                        JSONArray jsonArrayNew = new JSONObject(Prefs.get(activity,"mw_wallets")).getJSONArray("wallets");
                        JSONArray jsonArray = database.getWallets();
                        for (int i = 0;i < jsonArrayNew.length();i++){
                            String symbol1 = jsonArrayNew.getJSONObject(i).getString("symbol");
                            String networkToken = jsonArrayNew.getJSONObject(i).getString("token");
                            // The value is discarded, but a list entry without "available" throws
                            // here and ends the whole pass.
                            jsonArrayNew.getJSONObject(i).getString("available");
                            String os = jsonArrayNew.getJSONObject(i).getString("os");
                            // Each list entry is compared with every stored wallet, so the work
                            // grows with list size times wallet count.
                            for (int y = 0;y < jsonArray.length();y++){
                                String id = jsonArray.getJSONObject(y).getString("id");
                                String symbol2 = jsonArray.getJSONObject(y).getString("symbol");
                                String token = jsonArray.getJSONObject(y).getString("token");

                                // For a stored coin, that is a token type other than ERC20, BEP20
                                // or SLP, a matching symbol sets availability: os "0" or "2"
                                // stores "true", any other value "false".
                                boolean isToken = token.equalsIgnoreCase("ERC20") ||
                                        token.equalsIgnoreCase("BEP20") ||
                                        token.equalsIgnoreCase("SLP");

                                if (!isToken && symbol1.equalsIgnoreCase(symbol2)){
                                    if (os.equalsIgnoreCase("0") || os.equalsIgnoreCase("2")){
                                        database.updateWalletAvailable(id,"true");
                                    }else{
                                        database.updateWalletAvailable(id,"false");
                                    }
                                }

                                // A list entry with an empty symbol applies to every stored wallet
                                // whose token type matches: an entry with token "ERC20" and os "1"
                                // marks every ERC20 wallet "false".
                                if (symbol1.isEmpty() && networkToken.equalsIgnoreCase(token)){
                                    if (os.equalsIgnoreCase("0") || os.equalsIgnoreCase("2")){
                                        database.updateWalletAvailable(id,"true");
                                    }else{
                                        database.updateWalletAvailable(id,"false");
                                    }
                                }
                            }
                        }
                        // The adapter is notified on the UI thread, and only if a fragment tagged
                        // "WalletFragment" exists.
                        activity.runOnUiThread(() -> {
                            MainActivityJ mainActivity = (MainActivityJ) activity;
                            Fragment fragment = mainActivity.fragmentTag("WalletFragment");
                            if (fragment != null)((WalletFragmentJ)fragment).listener.onNotifyAdapter();
                        });
                        } finally {
                            database.close();
                        }
                    }
                }catch (Exception e){
                    Log.e("::_Wallet","walletAvailable " + e.getMessage());
                }
            });
        }
    }
}
