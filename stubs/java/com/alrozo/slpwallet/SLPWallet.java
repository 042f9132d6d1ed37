package com.alrozo.slpwallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.room.Room;

import com.alrozo.slpwallet.persistence.SlpTokenBalance;
import com.alrozo.slpwallet.persistence.SlpTokenBalanceDao;
import com.alrozo.slpwallet.persistence.WalletDatabaseImpl;
import com.alrozo.slpwallet.presentation.BalanceInfo;
import com.alrozo.slpwallet.slp.SlpTokenDetails;
import com.alrozo.slpwallet.slp.SlpTokenId;
import com.alrozo.slpwallet.util.DefaultScheduler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import io.reactivex.Single;
import kotlin.Unit;

/**
 * Stand-in for the SLP wallet SDK's SLPWallet (outside code that no registry serves). The BCH and
 * SLP addresses are derived from the mnemonic (BIP39 seed; m/44'/145'/0'/0/0 and m/44'/245'/0'/0/0;
 * CashAddr). Balances are fetched from the SLP REST service into the wallet's Room database
 * (WalletDatabaseImpl) and published from there as LiveData; token details are fetched once and
 * kept there. sendToken posts the transfer to the REST service and answers its transaction id: no
 * BCH transaction is built or signed here.
 */
public class SLPWallet {

    /** Kotlin's companion, as Java callers reach it. */
    public static final Companion Companion = new Companion();

    static final String REST = "https://rest.alrozo.com/v2/slp";

    /** The SDK's own preferences: the mnemonic of the wallet getInstance gives. */
    private static final String PREFS = "slpwallet";

    private static final Map<String, WalletDatabaseImpl> databases = new HashMap<>();

    private static SLPWallet instance;

    private final String mnemonic;
    private final String bchAddress;
    private final String slpAddress;
    private final WalletDatabaseImpl database;
    private final LiveData<List<BalanceInfo>> balance;

    private SLPWallet(Context context, Network network, String mnemonic) {
        this.mnemonic = mnemonic;
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""));
        bchAddress = address(master, 145, network.bchPrefix);
        slpAddress = address(master, 245, network.slpPrefix);
        database = database(context, "slpwallet-" + slpAddress.substring(slpAddress.indexOf(':') + 1));
        balance = Transformations.map(database.tokenBalanceDao().getBalancesLive(), rows -> {
            List<BalanceInfo> list = new ArrayList<>();
            for (SlpTokenBalance row : rows) {
                list.add(new BalanceInfo(row.getTokenId(), row.getAmount(), row.getTicker(), row.getName(), row.getDecimals()));
            }
            return list;
        });
    }

    /** m/44'/coin'/0'/0/0, its compressed public key hashed, as a CashAddr under the prefix. */
    private static String address(Bip32ECKeyPair master, int coin, String prefix) {
        int hardened = Bip32ECKeyPair.HARDENED_BIT;
        Bip32ECKeyPair key = Bip32ECKeyPair.deriveKeyPair(master, new int[] {44 | hardened, coin | hardened, hardened, 0, 0});
        return CashAddr.encode(prefix, Hash.sha256hash160(key.getPublicKeyPoint().getEncoded(true)));
    }

    /** One Room database per file, so every wallet of an address sees the others' writes. */
    private static synchronized WalletDatabaseImpl database(Context context, String name) {
        String path = context.getDatabasePath(name).getPath();
        WalletDatabaseImpl database = databases.get(path);
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), WalletDatabaseImpl.class, name).build();
            databases.put(path, database);
        }
        return database;
    }

    public static SLPWallet fromMnemonic(Context context, Network network, String mnemonic) {
        return fromMnemonic(context, network, mnemonic, false);
    }

    /**
     * The wallet of a mnemonic. With force, it also becomes the wallet getInstance gives, in place
     * of the one kept before.
     */
    public static synchronized SLPWallet fromMnemonic(Context context, Network network, String mnemonic, boolean force) {
        SLPWallet wallet = new SLPWallet(context, network, mnemonic);
        if (force) {
            prefs(context).edit().putString("mnemonic", mnemonic).apply();
            instance = wallet;
        }
        return wallet;
    }

    /** The kept wallet; the first call on a device makes one from a new random mnemonic. */
    public static synchronized SLPWallet getInstance(Context context) {
        String mnemonic = prefs(context).getString("mnemonic", null);
        if (mnemonic == null) {
            byte[] entropy = new byte[16];
            new SecureRandom().nextBytes(entropy);
            mnemonic = MnemonicUtils.generateMnemonic(entropy);
            prefs(context).edit().putString("mnemonic", mnemonic).apply();
        }
        if (instance == null || !instance.mnemonic.equals(mnemonic)) {
            instance = new SLPWallet(context, Network.MAIN, mnemonic);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getBchAddress() { return bchAddress; }

    public String getSlpAddress() { return slpAddress; }

    /** BCH (empty token id) and every token held, from the database; updated by refreshBalance. */
    public LiveData<List<BalanceInfo>> getBalance() { return balance; }

    /** Fetches the balances in the background into the database, and so into getBalance. */
    public void refreshBalance() {
        DefaultScheduler.INSTANCE.execute(() -> {
            try {
                fetchBalance();
            } catch (Exception e) {
                Log.e("SLPWallet", "refreshBalance " + e);
            }
            return Unit.INSTANCE;
        });
    }

    /** Sends an amount (whole units) of a token to an SLP address; answers the transaction id. */
    public Single<String> sendToken(String tokenId, BigDecimal amount, String toAddress) {
        return Single.fromCallable(() -> {
            JSONObject transfer = new JSONObject()
                    .put("from", slpAddress)
                    .put("to", toAddress.contains(":") ? toAddress : slpAddress.substring(0, slpAddress.indexOf(':') + 1) + toAddress)
                    .put("tokenId", tokenId)
                    .put("amount", amount.toPlainString());
            String txId = new JSONObject(request("POST", REST + "/send", transfer)).getString("txid");
            try {
                fetchBalance();
            } catch (Exception e) {
                Log.e("SLPWallet", "balance after send " + e);
            }
            return txId;
        });
    }

    private void fetchBalance() throws Exception {
        JSONObject reply = new JSONObject(request("GET", REST + "/balances/" + URLEncoder.encode(slpAddress, "UTF-8"), null));
        JSONArray held = reply.getJSONArray("tokens");
        Map<SlpTokenId, BigDecimal> amounts = new LinkedHashMap<>();
        for (int i = 0; i < held.length(); i++) {
            amounts.put(new SlpTokenId(held.getJSONObject(i).getString("tokenId")), new BigDecimal(held.getJSONObject(i).getString("amount")));
        }

        // token details: those the database lacks are fetched and kept
        Map<SlpTokenId, SlpTokenDetails> details = new HashMap<>();
        for (SlpTokenDetails known : database.slpTokenDetailsDao().findByIds(amounts.keySet())) details.put(known.getTokenId(), known);
        List<SlpTokenDetails> fetched = new ArrayList<>();
        for (SlpTokenId tokenId : amounts.keySet()) {
            if (details.containsKey(tokenId)) continue;
            JSONObject token = new JSONObject(request("GET", REST + "/tokens/" + tokenId.getHex(), null));
            SlpTokenDetails tokenDetails = new SlpTokenDetails(tokenId, token.getString("ticker"), token.getString("name"), token.getInt("decimals"));
            details.put(tokenId, tokenDetails);
            fetched.add(tokenDetails);
        }

        List<SlpTokenBalance> balances = new ArrayList<>();
        balances.add(new SlpTokenBalance("", new BigDecimal(reply.getString("bch")), "BCH", "Bitcoin Cash", 8));
        for (Map.Entry<SlpTokenId, BigDecimal> entry : amounts.entrySet()) {
            SlpTokenDetails token = details.get(entry.getKey());
            balances.add(new SlpTokenBalance(entry.getKey().getHex(), entry.getValue(), token.getTicker(), token.getName(), token.getDecimals()));
        }

        SlpTokenBalanceDao dao = database.tokenBalanceDao();
        database.runInTransaction(() -> {
            database.slpTokenDetailsDao().save(fetched);
            Set<String> ids = new HashSet<>();
            for (SlpTokenBalance balance : balances) ids.add(balance.getTokenId());
            // tokens no longer held; one id a call, as the generated delete compares with "="
            for (SlpTokenBalance old : dao.getBalances()) {
                if (!ids.contains(old.getTokenId())) dao.delete(old.getTokenId());
            }
            dao.upsertBalance(balances.toArray(new SlpTokenBalance[0]));
        });
    }

    /** One request to the REST service; a reply other than 2xx throws with the service's error. */
    private static String request(String method, String url, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (SLPWalletConfig.restAPIKey != null) connection.setRequestProperty("x-api-key", SLPWalletConfig.restAPIKey);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
                String reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status < 300) return reply;
                String error = "HTTP " + status;
                try {
                    error = new JSONObject(reply).optString("error", error);
                } catch (Exception notJson) {
                }
                throw new IOException(error);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Kotlin's companion object of SLPWallet, as Java callers use it. */
    public static final class Companion {

        private Companion() {}

        public SLPWallet fromMnemonic(Context context, Network network, String mnemonic, boolean force) {
            return SLPWallet.fromMnemonic(context, network, mnemonic, force);
        }
    }
}
