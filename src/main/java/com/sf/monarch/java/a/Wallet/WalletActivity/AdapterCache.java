/*
 * Refreshes each wallet row's balance, price, fiat value and 24-hour change in the background,
 * then tells the wallet screen to redraw. load() builds a key for the row (the literal "zksync",
 * the token contract, or the coin name) and skips the row if that key is already in the shared
 * static list; otherwise it wraps the row in a Cell and submits a Viewer to a fixed pool of eight
 * threads. Viewer.run picks the first branch matching the row's symbol, token type, name or
 * contract, fetches the balance and a price, writes them through Database, and calls the
 * WalletFragment listener's onNotifyAdapter and onTotalAmount. A failure anywhere in run is
 * swallowed, so that row keeps its old stored values. Keys stay in the list until clear() runs, so
 * a row is fetched at most once between clears.
 */
package com.sf.monarch.java.a.Wallet.WalletActivity;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.crypto.BSC;
import com.util.crypto.BTC;
import com.util.crypto.Cardano;
import com.util.crypto.DGB;
import com.util.crypto.Erc20;
import com.util.crypto.Ethereum;
import com.util.crypto.GO;
import com.util.crypto.Stellar;
import com.util.crypto.XRP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterCache {

    /**
     * One pool shared by every AdapterCache instance, because the field is static; at most eight
     * rows are fetched at once and further tasks wait in the pool's queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * Snapshot of one wallet row's data, views and database, taken when load() is called and
     * handed to a Viewer so the background task does not read the row again.
     */
    class Cell {
        /**
         * token selects the fetch family: empty for native coins, or "ERC20", "BEP20" or "SLP" as
         * tested in run; zksync is compared case-insensitively with "true"; decimals is passed to
         * Erc20.decimals to get the divisor for raw token balances.
         */
        protected String id,ids,name,symbol,token,contract,decimals,zksync;
        protected TextView tCrypto,tPrice;
        /**
         * Used by the Viewer both to read stored prices and market percentages and to write the
         * refreshed row back.
         */
        protected Database database;
        public Cell(String id, String ids, TextView tCrypto, TextView tPrice, String name, String symbol,
                    String token, String contract, String decimals, String zksync, Database database) {
            this.id = id;
            this.ids = ids;
            this.tCrypto = tCrypto;
            this.tPrice = tPrice;
            this.name = name;
            this.symbol = symbol;
            this.token = token;
            this.contract = contract;
            this.decimals = decimals;
            this.zksync = zksync;
            this.database = database;
        }
    }

    /**
     * Keys of rows already submitted for fetching, shared across instances; it only grows until
     * clear() empties it, and is what stops repeated load() calls from queueing the same fetch
     * twice.
     */
    public static ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Empties the submitted-key list so the next load() for each row submits a new fetch; call it
     * before starting a full refresh, or rows already fetched are skipped.
     */
    public static void clear() {
        arrayList.clear();
    }

    /**
     * Submits a background refresh for one row, but only when the BTC, ETH, BCH and XRP addresses
     * are all available; otherwise the call does nothing and records no key. token, zksync,
     * contract and name must be non-null, since each is read with a String method. Example: two
     * rows with token "ERC20" and the same contract produce one key and one fetch; the second call
     * is ignored until clear().
     */
    public void load(String id, String ids, TextView tCrypto, TextView tPrice,
                     String name, String symbol, String token, String contract, String decimals, String zksync,
                     Database database) {
        // only refresh once all wallet addresses exist
        if (Objects.addressBTC(MainActivityJ.activity) != null && Objects.addressETH(MainActivityJ.activity) != null
                && Objects.addressBCH(MainActivityJ.activity) != null
                && Objects.addressXRP(MainActivityJ.activity) != null) {
            // Tested before the token check, and the key is the literal "zksync" rather than the
            // contract, so only one zkSync row is queued per clear cycle whatever its contract is.
            if (zksync.equalsIgnoreCase("true") && !arrayList.contains("zksync")) {
                arrayList.add("zksync");
                executorService.submit(new Viewer(new Cell(id, ids, tCrypto, tPrice, name, symbol, token, contract, decimals, zksync, database)));
            }
            else if (!token.isEmpty()) {
                // Token rows are keyed by contract, so rows that share a contract share a single
                // fetch; the Viewer's ERC20 and BEP20 writes that go through updateWalletERC20
                // also address rows by contract.
                if (!arrayList.contains(contract)) {
                    arrayList.add(contract);
                    executorService.submit(new Viewer(new Cell(id, ids, tCrypto, tPrice, name, symbol, token, contract, decimals, zksync, database)));
                }
            } else if (!arrayList.contains(name)) {
                arrayList.add(name);
                executorService.submit(new Viewer(new Cell(id, ids, tCrypto, tPrice, name, symbol, token, contract, decimals, zksync, database)));
            }
        }
    }

    /**
     * Background task for one Cell; the branches in run are tested top to bottom and the first
     * match wins, so a row matching two conditions takes the earlier one. Native branches require
     * an empty token, DGB, NEO and GAS test the contract instead, and the two Binance Coin
     * branches match on the exact name.
     */
    class Viewer implements Runnable { // runs on the executor
        private Cell cell;
        public Viewer(Cell cell) {
            this.cell = cell;
        }
        @Override
        public void run() {
            // Every branch runs inside this try; any network, JSON, number-format, null or cast
            // failure jumps to the empty catch and ends the task silently, and because the row's
            // key stays in arrayList it is not retried until clear() runs.
            try {
                // Read once before any fetch; only the BTC branch uses it, to decide whether to
                // write zero balances when the balance request fails.
                boolean isConnected = MainActivityJ.internet.isConnected();
                // Stored market percentage for this symbol, written as the change value by most
                // branches; XRP, GO and the ERC20 branch take the change from a ticker response
                // instead.
                String percentage = cell.database.marketPercentage(cell.symbol);
                if (cell.symbol.equalsIgnoreCase("BTC") && cell.token.isEmpty()) {
                    // The BTC price is written before the balance request, so the row shows a
                    // current price even when the balance fetch fails later.
                    cell.database.updateCoinPrice(cell.id,cell.database.getCMCPrice("BTC"));
                    String address = Objects.addressBTC(MainActivityJ.activity);
                    // Throwing here leaves the method through the catch with nothing more written;
                    // the same pattern is used wherever a required address or response is null.
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = Http.getSSL("https://blockchain.info/unspent?active=" + address);
                    // BTC is the only branch that handles a null balance response itself: when
                    // online it writes the price with zero fiat ("0.00") and zero amount ("0.0"),
                    // it redraws either way, then returns.
                    if (response == null) {
                        if (isConnected) {
                            BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("BTC"));
                            cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), "0.00", "0.0", percentage);
                        }
                        // Looks up the wallet fragment by tag; when it is not currently attached
                        // the lookup gives null, the database still holds the new values, and no
                        // redraw is requested.
                        Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                        if (fragment != null) {
                            ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                            ((WalletFragmentJ) fragment).listener.onTotalAmount();
                        }
                        return;
                    }
                    // Balance is the sum of the "value" field of every unspent output, in
                    // satoshis; an empty array gives zero.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("unspent_outputs");
                    long satoshis = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        long amount = jsonArray.getJSONObject(i).getLong("value");
                        satoshis += amount;
                    }
                    BigDecimal satoshisDecimal = new BigDecimal(satoshis);
                    // 100000000 satoshis make one coin; dividing by a power of ten always ends, so
                    // no rounding mode is needed. Example: outputs of 100000000 and 50000000 sum
                    // to 150000000, giving 1.5; at a price of 20000 the fiat value is 30000.0.
                    BigDecimal coinAmount = satoshisDecimal.divide(new BigDecimal("100000000"));
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("BTC"));
                    BigDecimal fiatValue = coinAmount.multiply(coinPrice);
                    // Argument order used by every updateWalletById call: row id, coin price, fiat
                    // value, coin amount, change.
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("BCH") && cell.token.isEmpty()) {
                    String address = Objects.addressBCH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = Http.getSSL("https://rest.alrozo.com/v2/address/details/" + address);
                    if (response == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // The response's "balance" field is taken as already in coin units, with no
                    // satoshi division.
                    BigDecimal coinAmount = new BigDecimal(jsonObject.getString("balance"));
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("BCH"));
                    BigDecimal fiatValue = coinAmount.multiply(coinPrice);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("LTC") && cell.token.isEmpty()) {
                    String address = Objects.addressLTC(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    // Same shape as BCH: a "balance" field in coin units multiplied by the stored
                    // price.
                    String response = Http.getSSL("https://wallet.api.token-service.example/balance/LTC/" + address);
                    if (response == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal coinAmount = new BigDecimal(jsonObject.getString("balance"));
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("LTC"));
                    BigDecimal fiatValue = coinAmount.multiply(coinPrice);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("ETH") && cell.token.isEmpty()) {
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    // The returned string is used directly as the coin amount, with no scaling in
                    // this class.
                    String response = Ethereum.web3Balance(address);
                    if (response == null) {
                        throw new Exception();
                    }
                    BigDecimal coinAmount = new BigDecimal(response);
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("ETH"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("XRP") && cell.token.isEmpty()) {
                    // XRP takes price and 24-hour change from the market ticker, not from the
                    // database, and writes them first with zero fiat and amount so the price
                    // appears even if the balance request below fails.
                    String ticker = Https.get("https://mobile.wallet-service.example/v1/market/asset/ripple");
                    String currentPrice = new JSONObject(ticker).getString("current_price");
                    cell.database.updateWalletById(cell.id, currentPrice, "0.00", "0.0", new JSONObject(ticker).getString("price_change_24h"));
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                    // The balance call takes a query string of the form address=<address>, not the
                    // bare address.
                    String query = "address=" + Objects.addressXRP(MainActivityJ.activity);
                    if (query == null) {
                        throw new Exception();
                    }
                    String balanceJson = XRP.balance(query);
                    if (balanceJson == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(balanceJson);
                    BigDecimal coinAmount = new BigDecimal(jsonObject.getString("balance"));
                    // The ticker text is parsed again each time a field is needed; price and
                    // change come from the same response as the first write.
                    BigDecimal coinPrice = new BigDecimal(new JSONObject(ticker).getString("current_price"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), new JSONObject(ticker).getString("price_change_24h"));
                    // Second lookup and redraw so the view shows the balance after the earlier
                    // price-only redraw.
                    fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("XLM") && cell.token.isEmpty()) {
                    // Stellar balance: the "balance" field of the returned JSON, in coin units,
                    // times the stored price.
                    String address = Objects.addressXLM(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = Stellar.balance(address);
                    if (response == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal coinAmount = new BigDecimal(jsonObject.getString("balance"));
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("XLM"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("DGB") && cell.contract.equalsIgnoreCase("")) {
                    // DGB is matched by an empty contract rather than an empty token.
                    String address = Objects.addressDGB(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String balance = DGB.API.balance(address);
                    if (balance == null) {
                        throw new Exception();
                    }
                    String satoshis = new JSONObject(balance).getString("satoshis");
                    // The balance arrives as a "satoshis" string and BTC.Math.format converts it
                    // into the coin amount.
                    BigDecimal coinAmount = BTC.Math.format(satoshis);
                    String price = cell.database.getCMCPrice("DGB");
                    String fallback = "0.00";
                    // Unlike the other branches, a missing stored DGB price becomes "0.00", so the
                    // balance is still saved with a zero fiat value instead of the task ending in
                    // the catch.
                    if (price == null) {
                        price = fallback;
                    }
                    BigDecimal coinPrice = new BigDecimal(price);
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("NEO") && cell.contract.equalsIgnoreCase("c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b")) {
                    String address = Objects.addressNEO(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = Https.get("https://wallet.api.token-service.example/balance/NEO/" + address);
                    if (response == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal coinAmount = new BigDecimal("0");
                    // Sums the "value" of every unspent entry under assets.NEO; when assets is
                    // empty or has no NEO entry the amount stays 0. Example: entries "2" and "3"
                    // give 5.
                    if (jsonObject.getJSONObject("assets").length() != 0 && jsonObject.getJSONObject("assets").has("NEO")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("assets").getJSONObject("NEO").getJSONArray("unspent");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String value = jsonArray.getJSONObject(i).getString("value");
                            BigDecimal value1 = new BigDecimal(value);
                            coinAmount = coinAmount.add(value1);
                        }
                    }
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("NEO"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("GAS") && cell.contract.equalsIgnoreCase("602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7")) {
                    String address = Objects.addressNEO(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = Https.get("https://wallet.api.token-service.example/balance/NEO/" + address);
                    if (response == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal coinAmount = new BigDecimal("0");
                    if (jsonObject.getJSONObject("assets").length() != 0 && jsonObject.getJSONObject("assets").has("GAS")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("assets").getJSONObject("GAS").getJSONArray("unspent");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String value = jsonArray.getJSONObject(i).getString("value");
                            BigDecimal value1 = new BigDecimal(value);
                            coinAmount = coinAmount.add(value1);
                        }
                    }
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("GAS"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                    // Fetched only after the GAS balance has been written, so a failure here
                    // leaves the new balance stored but skips the second redraw.
                    String claimable = Https.get("https://api.neoscan.io/api/main_net/v1/get_claimable/" + address);
                    if (claimable == null) {
                        throw new Exception();
                    }
                    JSONObject jsonObject1 = new JSONObject(claimable);
                    BigDecimal unclaimed = new BigDecimal(jsonObject1.getString("unclaimed"));
                    String unclaimedText = unclaimed.toPlainString();
                    // A positive unclaimed amount is saved under the preference key
                    // neo_gas_unclaimed; zero or less sets that key to null. Example: "0.25" is
                    // stored, "0" is not.
                    if (Double.valueOf(unclaimedText) > 0) {
                        Prefs.set(MainActivityJ.activity, "neo_gas_unclaimed", unclaimedText);
                    } else {
                        Prefs.set(MainActivityJ.activity, "neo_gas_unclaimed", null);
                    }
                    // Reuses the fragment found before the claim request rather than looking it up
                    // again.
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("ADA") && cell.token.isEmpty()) {
                    // Cardano balance is requested with the wallet's private key rather than an
                    // address, and the returned string is used as the coin amount.
                    String key = Objects.privateKeyADA(MainActivityJ.activity);
                    if (key == null) {
                        throw new Exception();
                    }
                    String balance = Cardano.balance(key);
                    if (balance == null) {
                        throw new Exception();
                    }
                    BigDecimal coinAmount = new BigDecimal(balance);
                    BigDecimal coinPrice = new BigDecimal(cell.database.getCMCPrice("ADA"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.symbol.equalsIgnoreCase("GO") && cell.token.isEmpty()) {
                    // GO shares the ETH address; its balance comes from GO.web3Balance and both
                    // price and change come from the market ticker.
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = GO.web3Balance(address);
                    if (response == null) {
                        throw new Exception();
                    }
                    String ticker = Https.get("https://mobile.wallet-service.example/v1/market/asset/gochain");
                    BigDecimal coinAmount = new BigDecimal(response);
                    BigDecimal coinPrice = new BigDecimal(new JSONObject(ticker).getString("current_price"));
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), new JSONObject(ticker).getString("price_change_24h"));
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.name.equalsIgnoreCase("Binance Coin (Binance Smart Chain)")) {
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    String response = BSC.balance(address);
                    if (response == null) {
                        throw new Exception();
                    }
                    String ticker = Https.get("https://mobile.wallet-service.example/v1/market/price/binancecoin");
                    BigDecimal coinAmount = new BigDecimal(response);
                    BigDecimal coinPrice = new BigDecimal(ticker);
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.name.equalsIgnoreCase("Binance Coin (ERC20)")) {
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    // Raw token balance for this contract on the ETH address; it is scaled by the
                    // divisor below before use.
                    String response = Erc20.web3Balance(address, cell.contract);
                    if (response == null) {
                        throw new Exception();
                    }
                    String ticker = Https.get("https://mobile.wallet-service.example/v1/market/price/binancecoin");
                    String decimals = Erc20.decimals(cell.decimals);
                    // Raw balance divided by the string from Erc20.decimals. Example: with a
                    // divisor of 1000000000000000000, a raw 2500000000000000000 gives 2.5.
                    String amount = new BigDecimal(response).divide(new BigDecimal(decimals)).toPlainString();
                    BigDecimal coinAmount = new BigDecimal(amount);
                    BigDecimal coinPrice = new BigDecimal(ticker);
                    BigDecimal fiatValue = coinPrice.multiply(coinAmount);
                    cell.database.updateWalletById(cell.id, coinPrice.toPlainString(), fiatValue.toPlainString(), coinAmount.toPlainString(), percentage);
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.token.equalsIgnoreCase("SLP")) {
                    // SLP rows hand off to the fragment's slpWallet; nothing is written or redrawn
                    // by this task.
                    WalletFragmentJ.slpWallet.refreshBalance();
                } else if (cell.token.equalsIgnoreCase("BEP20")) {
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    // BEP20 balance for this contract, scaled by the same Erc20.decimals divisor
                    // as ERC20.
                    String response = BSC.balanceBEP20(address, cell.contract);
                    if (response == null) {
                        throw new Exception();
                    }
                    String decimals = Erc20.decimals(cell.decimals);
                    String amount = new BigDecimal(response).divide(new BigDecimal(decimals)).toPlainString();
                    // With no ids there is no price to look up, so only the amount is stored, with
                    // zero price and fiat and an empty change.
                    if (!cell.ids.isEmpty()) {
                        String ticker = Https.get("https://mobile.wallet-service.example/v1/market/asset/" + cell.ids);
                        JSONObject jsonObject = new JSONObject(ticker);
                        // Computed as a Double, so precision is that of a double and toString can
                        // give exponent form such as 1.0E-5, unlike the toPlainString used by the
                        // BigDecimal branches.
                        Double fiatValue = (Double.valueOf(amount) * Double.valueOf(jsonObject.getString("current_price")));
                        // Written by contract, so every row holding this contract is updated.
                        cell.database.updateWalletERC20(cell.contract, jsonObject.getString("current_price"), fiatValue.toString(), amount, jsonObject.getString("price_change_percentage_24h"));
                    } else {
                        cell.database.updateWalletERC20(cell.contract, "0.00", "0.00", amount, "");
                    }
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                        ((WalletFragmentJ) fragment).listener.onTotalAmount();
                    }
                } else if (cell.token.equalsIgnoreCase("ERC20")) {
                    String address = Objects.addressETH(MainActivityJ.activity);
                    if (address == null) {
                        throw new Exception();
                    }
                    // Set only for zkSync rows, and read only in the zkSync write further down.
                    BigDecimal zksyncBalance = null;
                    if (cell.zksync.equalsIgnoreCase("true")) {
                        // Builds a JSON-RPC 2.0 "account_info" request whose params array holds
                        // the ETH address.
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(address);
                        JSONObject object = new JSONObject();
                        object.put("id", 1);
                        object.put("jsonrpc", "2.0");
                        object.put("method", "account_info");
                        object.put("params", jsonArray);
                        String result = Https.post("https://api.zksync.io/jsrpc", object);
                        // A null response counts as a zero zkSync balance rather than a failure.
                        if (result == null) {
                            zksyncBalance = new BigDecimal("0.0");
                        } else if (new JSONObject(result).getJSONObject("result").getJSONObject("verified").getJSONObject("balances").has("HEX")) {
                            String hexBalance = new JSONObject(result).getJSONObject("result").getJSONObject("verified").getJSONObject("balances").getString("HEX");
                            zksyncBalance = new BigDecimal(hexBalance).divide(new BigDecimal("100000000"));
                        } else {
                            zksyncBalance = new BigDecimal("0.0");
                        }
                    }
                    // The on-chain balance is fetched for zkSync rows too, so a null answer here
                    // ends the task even though only the zkSync balance is written for those rows.
                    String response = Erc20.web3Balance(address, cell.contract);
                    if (response == null) {
                        throw new Exception();
                    }
                    String decimals = Erc20.decimals(cell.decimals);
                    String amount = new BigDecimal(response).divide(new BigDecimal(decimals)).toPlainString();
                    // With a known ids the row can be priced; without it, the else branch looks
                    // the contract up to learn its ids.
                    if (!cell.ids.isEmpty()) {
                        String ticker;
                        // This one contract is priced from a dedicated endpoint instead of the
                        // market asset lookup.
                        if (cell.contract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39")) { // priced from a dedicated endpoint
                            ticker = Https.get("https://price-data.example/api/tokenPrice");
                        } else {
                            ticker = Https.get("https://mobile.wallet-service.example/v1/market/asset/" + cell.ids);
                        }
                        // A null or empty ticker still saves the fresh amount, with zero price and
                        // fiat and an empty change.
                        if (ticker == null || ticker.isEmpty()) {
                            cell.database.updateWalletERC20(cell.contract, "0.00", "0.0", amount, "");
                        } else {
                            JSONObject jsonObject = new JSONObject(ticker);
                            Double fiatValue = (Double.valueOf(amount) * Double.valueOf(jsonObject.getString("current_price")));
                            // This branch and BEP20 read price_change_percentage_24h, while the
                            // others read price_change_24h.
                            String change = jsonObject.getString("price_change_percentage_24h");
                            // A JSON null arrives from getString as the text "null", so both the
                            // null check and the "null" text check fall back to "0.0".
                            if (change == null) {
                                change = "0.0";
                            }
                            if (change.equalsIgnoreCase("null")) {
                                change = "0.0";
                            }
                            // Three write targets: zkSync rows by id with the zkSync balance, the
                            // dedicated-price contract by id, and every other token by contract.
                            if (cell.zksync.equalsIgnoreCase("true")) {
                                // Fiat value of the zkSync balance. Example: 2.5 at a price of 4
                                // gives 10.0.
                                BigDecimal value = (new BigDecimal(zksyncBalance.toPlainString()).multiply(new BigDecimal(jsonObject.getString("current_price"))));
                                cell.database.updateWalletById(cell.id, jsonObject.getString("current_price"), value.toPlainString(), zksyncBalance.toPlainString(), change);
                            } else if (cell.contract.equalsIgnoreCase("0x2b591e99afe9f32eaa6214f7b7629768c40eeb39")) {
                                cell.database.updateWalletById(cell.id, jsonObject.getString("current_price"), fiatValue.toString(), amount, change);
                            } else {
                                cell.database.updateWalletERC20(cell.contract, jsonObject.getString("current_price"), fiatValue.toString(), amount, change);
                            }
                        }
                        Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                        if (fragment != null) {
                            ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                            ((WalletFragmentJ) fragment).listener.onTotalAmount();
                        }
                    } else {
                        // Asks for the contract's details to learn its ids; the contract is
                        // lowercased both here and when the result is stored.
                        String info = Https.get("https://mobile.wallet-service.example/v1/token/contract/" + cell.contract.toLowerCase());
                        JSONObject object = new JSONObject();
                        // A null or empty answer leaves an empty object, so ids becomes "".
                        if (info != null && !info.isEmpty()) {
                            object = new JSONObject(info);
                        }
                        String ids;
                        if (object.has("ids")) {
                            ids = object.getString("ids");
                        } else {
                            ids = "";
                        }
                        // Stores the looked-up ids against the contract so a later refresh, after
                        // clear(), can take the priced path; for now only the amount is saved with
                        // a zero price.
                        cell.database.updateWallet(ids, cell.contract.toLowerCase());
                        cell.database.updateWalletERC20(cell.contract, "0.00", "0.0", amount, "");
                        Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                        if (fragment != null) {
                            ((WalletFragmentJ) fragment).listener.onNotifyAdapter();
                            ((WalletFragmentJ) fragment).listener.onTotalAmount();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
