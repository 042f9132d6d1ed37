/*
 * Acts as the bridge the asset page calls: bankSession stores the token in a static field and
 * forwards it to the host activity's listener, exit reloads the page through that listener, and
 * error only stores the value.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class MonarchPayKycBankJavascript {
    private Context context;
    public static String session, err;

    /**
     * context must be a MonarchPayKycBankActivity, because bankSession and exit cast it to that
     * type.
     */
    public MonarchPayKycBankJavascript(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void bankSession(String session) {
        MonarchPayKycBankJavascript.session = session;
        ((MonarchPayKycBankActivity) context).listener.bankSession(session);
    }

    @JavascriptInterface
    public void exit() {
        ((MonarchPayKycBankActivity) context).listener.onExit();
    }

    @JavascriptInterface
    public void error(String value) {
        MonarchPayKycBankJavascript.err = value;
    }
}
