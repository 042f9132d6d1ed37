package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.Switch;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/**
 * J14: the XRP (and XLM) info screen, which no screen of the first commit opens, added over the
 * wallet tab as its code implies (tag of the coin screen's tab, the symbol under "argSymobl"):
 * its switch keeps the choice for the coin.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinInfoTest {

    @Test
    public void switchKeepsTheChoiceForTheCoin() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        MainActivityJ main = (MainActivityJ) launcher.top();
        Bundle arguments = new Bundle();
        arguments.putString("argSymobl", "XRP");
        WalletCoinInfoFragment info = new WalletCoinInfoFragment();
        info.setArguments(arguments);
        main.fragmentAdd(info, "WalletCoinInfoFragmentXRP");
        launcher.settle();
        ((Switch) info.getView().findViewById(R.id.sSwitch)).setChecked(true);
        assertEquals("true", Prefs.get(main, "info_xrp"));
    }
}
