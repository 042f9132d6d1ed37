/*
 * Turns the stored twelve-word phrase into a BIP39 seed and hands it to each coin's key
 * derivation. generateSeed derives keys for every coin it lists, while refreshSeed derives only
 * for coins whose stored address is missing. Both run on this class's pool and keep the latest
 * seed in the shared static field. Litecoin, Stellar and Neo keys queue their own background
 * tasks, so a run can finish before their keys are saved.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.fensavik.crypto.bip39.SeedCalculator;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Seed {

    /**
     * Public static and replaced by every generateSeed or refreshSeed run, so it holds the most
     * recent seed for as long as the process lives.
     */
    public static byte[] seed;

    public static ExecutorService executorService = Executors.newFixedThreadPool(4);

    // derives the seed from the stored mnemonic and generates keys for every coin
    public static void generateSeed(Activity activity) {
        executorService.submit(() -> {
            try {
                // Expects the word1..word12 JSON written by Mnemonic. A missing or malformed value
                // throws, and then no coin gets keys.
                String mnemonic = Prefs.get(activity, "mnemonic");
                JSONObject jsonObject = new JSONObject(mnemonic);
                List<String> words = new ArrayList<>();
                words.add(jsonObject.getString("word1"));
                words.add(jsonObject.getString("word2"));
                words.add(jsonObject.getString("word3"));
                words.add(jsonObject.getString("word4"));
                words.add(jsonObject.getString("word5"));
                words.add(jsonObject.getString("word6"));
                words.add(jsonObject.getString("word7"));
                words.add(jsonObject.getString("word8"));
                words.add(jsonObject.getString("word9"));
                words.add(jsonObject.getString("word10"));
                words.add(jsonObject.getString("word11"));
                words.add(jsonObject.getString("word12"));

                // The words go in as a list with "" as the passphrase argument.
                seed = new SeedCalculator().calculateSeed(words, "");

                Thread.sleep(750);

                Bitcoin.keys(seed);
                Ethereum.keys(seed);
                BCH.keys(seed);
                Litecoin.keys(seed);
                XRP.keys(seed);
                Stellar.keys(seed);
                // Digibyte uses bip84 rather than keys.
                Digibyte.bip84(seed);

                // NEO keys come from the word list itself, not from the seed bytes.
                Neo.keys(words);
            } catch (Exception e) {
                Log.e("::_Seed", "generateSeed exception " + e.toString());
            }
        });
    }

    // generates keys only for coins that have no stored address yet
    public static void refreshSeed(Activity activity) {
        executorService.submit(() -> {
            try {
                // The phrase comes from Objects.mnemonic here, not straight from Prefs as in
                // generateSeed.
                String mnemonic = Objects.mnemonic(activity);
                JSONObject jsonObject = new JSONObject(mnemonic);
                List<String> words = new ArrayList<>();
                words.add(jsonObject.getString("word1"));
                words.add(jsonObject.getString("word2"));
                words.add(jsonObject.getString("word3"));
                words.add(jsonObject.getString("word4"));
                words.add(jsonObject.getString("word5"));
                words.add(jsonObject.getString("word6"));
                words.add(jsonObject.getString("word7"));
                words.add(jsonObject.getString("word8"));
                words.add(jsonObject.getString("word9"));
                words.add(jsonObject.getString("word10"));
                words.add(jsonObject.getString("word11"));
                words.add(jsonObject.getString("word12"));

                seed = new SeedCalculator().calculateSeed(words, "");

                // Each check reads that coin's stored address, and only a null one triggers
                // derivation. A coin whose keys failed to save earlier is retried, while coins
                // that already have keys are left as they are.
                if (Objects.addressBTC(activity) == null)
                    Bitcoin.keys(seed);
                if (Objects.addressETH(activity) == null)
                    Ethereum.keys(seed);
                if (Objects.addressBCH(activity) == null)
                    BCH.keys(seed);
                if (Objects.addressLTC(activity) == null)
                    Litecoin.keys(seed);
                if (Objects.addressXRP(activity) == null)
                    XRP.keys(seed);
                if (Objects.addressXLM(activity) == null)
                    Stellar.keys(seed);
                if (Objects.addressDGB(activity) == null)
                    Digibyte.bip84(seed);
                if (Objects.addressNEO(activity) == null)
                    Neo.keys(words);
            } catch (Exception e) {
                Log.e("::_Seed", "refreshSeed exception " + e.toString());
            }
        });
    }
}
