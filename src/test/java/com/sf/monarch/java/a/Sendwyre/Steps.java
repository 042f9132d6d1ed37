package com.sf.monarch.java.a.Sendwyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;

import stub.Launcher;

/** The buy and sell tests' shared steps, each as a user takes it. */
public class Steps {

    /** First start, Terms agreed, the standard test phrase recovered with PIN 7777 through the recover screens; the wallet screen. */
    public static MainActivityJ startWithTestPhrase(Launcher launcher) throws Exception {
        return (MainActivityJ) new TestPhraseWallet(launcher).main;
    }

    /** The Buy tile, then the coin at that row of the list: the card-or-checking screen. */
    public static Activity pickCoin(Launcher launcher, MainActivityJ main, int row) throws Exception {
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vBuy).performClick();
        launcher.settle();
        assertEquals(SendwyreCoins.class, launcher.top().getClass());
        ListView coins = launcher.top().findViewById(R.id.listView);
        coins.performItemClick(coins.getChildAt(row), row, row);
        launcher.settle();
        assertEquals(SendwyreSelection.class, launcher.top().getClass());
        return launcher.top();
    }

    /** Email and password typed into the sign-in panel and Sign in pressed. */
    public static void typeSignIn(Launcher launcher, String email, String password) throws Exception {
        Activity signIn = launcher.top();
        assertEquals(SendwyreActivity.class, signIn.getClass());
        ((EditText) signIn.findViewById(R.id.eEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.ePass)).setText(password);
        signIn.findViewById(R.id.bSignin).performClick();
        launcher.settle();
    }

    /** Signs the seeded user in on the sign-in panel and agrees to the success dialog. */
    public static void signIn(Launcher launcher) throws Exception {
        typeSignIn(launcher, "ada@example.com", "correct horse");
        assertTrue(launcher.texts().contains("Login Successful"));
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
    }
}
