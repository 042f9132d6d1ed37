/*
 * Bridge object whose annotated methods page JavaScript calls. bankSession keeps the text
 * statically and forwards it to the fragment's listener, exit forwards to onExit, and error only
 * records its text. These calls arrive off the main thread, so the listener posts its UI work
 * back.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

public class MonarchPayKycP5JavascriptFragment
{
    private Fragment fragment;

    public static String session;
    public static String err;

    public MonarchPayKycP5JavascriptFragment(Fragment passedFragment)
    {
        this.fragment = passedFragment;
    }

    @JavascriptInterface
    public void bankSession(String input)
    {
        session = input;

        ((MonarchPayKycP5Fragment)fragment).listener.bankSession(input);
    }

    @JavascriptInterface
    public void exit()
    {
        ((MonarchPayKycP5Fragment)fragment).listener.onExit();
    }

    @JavascriptInterface
    public void error(String input)
    {
        err = input;
    }
}
