/*
 * Creates or imports a twelve-word English recovery phrase. The phrase is saved in preferences
 * under "mnemonic" as a JSON object with keys word1 to word12, the shape Seed reads back to derive
 * keys. Both methods run on the caller's thread.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.fensavik.crypto.bip39.MnemonicGenerator;
import com.fensavik.crypto.bip39.MnemonicValidator;
import com.fensavik.crypto.bip39.RandomSeed;
import com.fensavik.crypto.bip39.WordCount;
import com.fensavik.crypto.bip39.wordlists.English;
import com.util.classes.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Mnemonic {

    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void generateWords(Activity activity) {

        try {
            // Entropy sized for twelve words. The generator maps it onto the English list, and the
            // validator checks the result against that same list.
            byte[] initialEntropy = RandomSeed.random(WordCount.TWELVE);

            MnemonicGenerator generator = new MnemonicGenerator(English.INSTANCE);

            List<String> words = generator.createMnemonic(initialEntropy);
            MnemonicValidator
                    .ofWordList(English.INSTANCE)
                    .validate(words);

            // One key per word: word1 holds index 0, up to word12 for index 11. A shorter list
            // throws here and is handled by the catch.
            JSONObject mnemonic = new JSONObject();
            mnemonic.put("word1", words.get(0));
            mnemonic.put("word2", words.get(1));
            mnemonic.put("word3", words.get(2));
            mnemonic.put("word4", words.get(3));
            mnemonic.put("word5", words.get(4));
            mnemonic.put("word6", words.get(5));
            mnemonic.put("word7", words.get(6));
            mnemonic.put("word8", words.get(7));
            mnemonic.put("word9", words.get(8));
            mnemonic.put("word10", words.get(9));
            mnemonic.put("word11", words.get(10));
            mnemonic.put("word12", words.get(11));

            Prefs.set(activity, "mnemonic", mnemonic.toString());

        } catch (Exception e) {
            // Any failure is logged and generation starts again by recursion with fresh entropy.
            // There is no cap on the number of attempts.
            Log.e("::_mnemonic", "generateWords exception " + e.toString());
            generateWords(activity);
        }
    }

    public static void generateCustomWords(Activity activity, JSONObject custom) {

        try {
            // The list only forces all twelve keys to be present: a missing one makes getString
            // throw JSONException, so nothing is saved and the old phrase stays. What is saved is
            // the whole custom object, including any extra keys.
            List<String> words = new ArrayList<>();
            words.add(custom.getString("word1"));
            words.add(custom.getString("word2"));
            words.add(custom.getString("word3"));
            words.add(custom.getString("word4"));
            words.add(custom.getString("word5"));
            words.add(custom.getString("word6"));
            words.add(custom.getString("word7"));
            words.add(custom.getString("word8"));
            words.add(custom.getString("word9"));
            words.add(custom.getString("word10"));
            words.add(custom.getString("word11"));
            words.add(custom.getString("word12"));

            Prefs.set(activity, "mnemonic", custom.toString());

        } catch (Exception e) {
            Log.e("::_mnemonic", "generateCustomWords exception " + e.toString());
        }
    }
}
