package com.sf.monarch.java.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;

/** J06: the PIN screen as the Profile tab starts it: a wrong PIN refused, the right one lets in, the PIN changed (keys and seed behind it: ProfileTest). */
@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    Launcher launcher;

    @Test
    public void aWrongPinIsRefusedTheRightOneLetsInAndThePinIsChanged() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet(); // recovered with PIN 7777
        launcher = wallet.launcher;
        MainActivityJ main = (MainActivityJ) wallet.main;
        main.findViewById(R.id.tab5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.bKeys).performClick();
        launcher.settle();
        type("9999");
        assertEquals(PinActivity.class, launcher.top().getClass());
        assertNull(main.fragmentTag("ProfileKeysFragment"));
        type("7777");
        assertEquals(main, launcher.top());
        assertNotNull(main.fragmentTag("ProfileKeysFragment"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.buttonPin).performClick();
        launcher.settle();
        type("7777");
        assertEquals("Enter new pin", ((TextView) launcher.top().findViewById(R.id.text)).getText().toString());
        type("5678");
        assertEquals("Confirm new pin", ((TextView) launcher.top().findViewById(R.id.text)).getText().toString());
        type("5678");
        assertEquals(main, launcher.top());
        assertEquals("5678", Prefs.get(main, "pin"));
    }

    void type(String pin) throws Exception {
        Activity screen = launcher.top();
        int[] keys = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
        for (char digit : pin.toCharArray()) screen.findViewById(keys[digit - '0']).performClick();
        launcher.settle();
    }
}
