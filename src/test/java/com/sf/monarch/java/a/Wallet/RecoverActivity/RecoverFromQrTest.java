package com.sf.monarch.java.a.Wallet.RecoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.util.classes.Bitmaps;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.sudar.zxingorient.ZxingOrientActivity;
import stub.Launcher;
import stub.Server;

/** J08: a Smart Seed QR of the standard test phrase, read by the scanner, then a PIN, gives the phrase's addresses. */
@RunWith(RobolectricTestRunner.class)
public class RecoverFromQrTest {

    @Test
    public void scannedSeedAndPinRecoverThePhrasesAddresses() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        FragmentActivity main = (FragmentActivity) launcher.top();
        main.findViewById(R.id.vRecover).performClick();
        launcher.settle();
        main.getSupportFragmentManager().findFragmentByTag("RecoverFragment").getView().findViewById(R.id.iScan).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        // the camera sees the code another Monarch device shows
        String seed = new JSONObject().put("monarch-wallet-seed", "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about").toString();
        assertTrue(((ZxingOrientActivity) launcher.top()).onFrame(Bitmaps.createQR(seed, 400)));
        launcher.settle();
        for (int digit = 0; digit < 8; digit++) {
            main.getSupportFragmentManager().findFragmentByTag("PinFragment").getView().findViewById(R.id.bt7).performClick();
            launcher.settle();
        }

        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", Prefs.get(main, "publicAddressBTC"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", Prefs.get(main, "publicAddressETH").toLowerCase());
        assertTrue(main.findViewById(R.id.vWallet).isShown());
    }
}
