package com.sf.monarch.java.a.Wallet;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;

import stub.Launcher;
import stub.Server;

/** The app started, Terms agreed and the standard test phrase recovered with PIN 7777, as a user does it. */
public class TestPhraseWallet {

    static final String[] PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about".split(" ");

    public final Launcher launcher;
    public FragmentActivity main;

    public TestPhraseWallet() throws Exception {
        this(new Launcher());
    }

    public TestPhraseWallet(Launcher launcher) throws Exception {
        this.launcher = launcher;
        Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = (FragmentActivity) launcher.top();
        main.findViewById(R.id.vRecover).performClick();
        launcher.settle();
        int[] words = {R.id.eWord1, R.id.eWord2, R.id.eWord3, R.id.eWord4, R.id.eWord5, R.id.eWord6,
                R.id.eWord7, R.id.eWord8, R.id.eWord9, R.id.eWord10, R.id.eWord11, R.id.eWord12};
        for (int i = 0; i < 12; i++) {
            ((EditText) view(i < 6 ? "RecoverFragment" : "RecoverFragment2", words[i])).setText(PHRASE[i]);
            if (i == 5) tap("RecoverFragment", R.id.btNext);
        }
        tap("RecoverFragment2", R.id.btNext);
        for (int digit = 0; digit < 8; digit++) tap("PinFragment", R.id.bt7);
    }

    /** The PIN, 7777, typed on the keypad of the screen in front. */
    public static void typePin(Launcher launcher) throws Exception {
        for (int digit = 0; digit < 4; digit++) launcher.top().findViewById(R.id.bt7).performClick();
        launcher.settle();
    }

    /** The app started again from the launcher and its PIN typed: the new main screen, which syncs the signed-in account. */
    public static MainActivityJ restart(Launcher launcher) throws Exception {
        launcher.start();
        typePin(launcher);
        return (MainActivityJ) launcher.top();
    }

    /** A view of the screen (fragment) added with this tag. */
    public View view(String tag, int id) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    public void tap(String tag, int id) throws Exception {
        view(tag, id).performClick();
        launcher.settle();
    }
}
