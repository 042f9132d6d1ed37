package com.util.crypto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fensavik.crypto.bip39.MnemonicValidator;
import com.fensavik.crypto.bip39.wordlists.English;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MnemonicTest {

    @Test
    public void generateWordsStoresTwelveValidWords() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);

        Mnemonic.generateWords(activity);

        JSONObject stored = new JSONObject(Prefs.get(activity, "mnemonic"));
        List<String> words = new ArrayList<>();
        for (int i = 1; i <= 12; i++) words.add(stored.getString("word" + i));
        assertEquals(12, stored.length());
        MnemonicValidator.ofWordList(English.INSTANCE).validate(words);
    }
}
