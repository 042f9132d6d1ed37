package com.sf.monarch.java.x;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

/**
 * Fingerprint callback for API 23 and up. context must be a PinActivity, because every result is
 * cast to it; any other Context throws ClassCastException.
 */
@TargetApi(Build.VERSION_CODES.M)

public class Biometric extends FingerprintManager.AuthenticationCallback {

    private Context context = null;

    public Biometric(Context context) {
        this.context = context;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Flags are 0. A null handler delivers the callbacks on the main thread's looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Hard errors and single failed attempts both call fingerFailed, so the PIN screen gets the
     * same signal for both.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.e("::_Biometric", "onAuthenticationError " + errMsgId + " " + errString);
        ((PinActivity) this.context).fingerFailed();
    }

    @Override
    public void onAuthenticationFailed() {
        Log.e("::_Biometric", "onAuthenticationFailed ");
        ((PinActivity) this.context).fingerFailed();
    }

    /**
     * Help messages are only logged; the PIN screen is not told.
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.e("::_Biometric", "onAuthenticationHelp " + helpMsgId + " " + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.e("::_Biometric", "onAuthenticationSucceeded " + result);
        ((PinActivity) this.context).fingerSuccess();
    }

}
