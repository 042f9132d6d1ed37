package com.sf.monarch.java.a.MonarchPay;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.MonarchPay.P1.MonarchPayActivity;
import com.sf.monarch.java.a.Sendwyre.Steps;

import stub.Launcher;

/** The Pay tests' shared steps. */
public class PaySteps {

    /** The standard test phrase's wallet, recovered; the home list fetches its ETH balance. */
    public static MainActivityJ wallet(Launcher launcher) throws Exception {
        return Steps.startWithTestPhrase(launcher);
    }

    /** The wallet's Pay tile: the Pay screen with its session and lists loaded. */
    public static MonarchPayActivity openPay(Launcher launcher, MainActivityJ main) throws Exception {
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vPay).performClick();
        launcher.settle();
        return (MonarchPayActivity) launcher.top();
    }

    public static MonarchPayActivity openPay(Launcher launcher) throws Exception {
        return openPay(launcher, wallet(launcher));
    }
}
