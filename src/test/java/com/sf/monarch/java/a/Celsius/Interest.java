package com.sf.monarch.java.a.Celsius;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Celsius.P1.CelsiusWalletsActivity;
import com.sf.monarch.java.a.Sendwyre.Steps;

import org.json.JSONArray;

import stub.Launcher;

/** The interest tests' shared step, as a user takes it. */
public class Interest {

    /** Test-phrase wallet, the Interest tile (sign-in panel), signed in, the tile again: the interest wallets. */
    public static CelsiusWalletsActivity open(Launcher launcher) throws Exception {
        return open(launcher, Steps.startWithTestPhrase(launcher));
    }

    /** The same from a wallet screen already open. */
    public static CelsiusWalletsActivity open(Launcher launcher, MainActivityJ main) throws Exception {
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vInterest).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        assertEquals(MainActivityJ.class, launcher.top().getClass());
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vInterest).performClick();
        launcher.settle();
        return (CelsiusWalletsActivity) launcher.top();
    }

    /** The coin's row tapped on the list in front (rates or add list), and YES. */
    public static void add(Launcher launcher, JSONArray shown, String coin) throws Exception {
        ListView list = launcher.top().findViewById(R.id.listView);
        for (int i = 0; i < shown.length(); i++) {
            if (shown.getJSONObject(i).getString("coin").equals(coin)) list.performItemClick(null, i, i);
        }
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
    }
}
