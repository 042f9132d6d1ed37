/*
 * Runs a four-digit PIN pad that checks taps, or a fingerprint, against the PIN stored under "pin"
 * in Prefs and then carries out the action picked by the launching intent's boolean extras. Digit
 * taps fill arrayPin and light one dot each. At the fourth digit, a task on the executor pool
 * waits and then hops back to the UI thread, where either runnable checks the PIN or, in the
 * change-pin flow, pinEntered is called directly. pinEntered dispatches on the flags, usually by
 * calling a listener on another screen and finishing. The isPinConfirmed and isPinComplete flags
 * carry the change-pin flow across three separate entries. Throughout, frame is shown as a freeze
 * overlay while work is pending and hidden when it is done.
 */
package com.sf.monarch.java.x;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P7.SendwyreConfirm;
import com.sf.monarch.java.a.Wallet.WalletSendFragmentConfirm.WalletSendConfirmFragment;
import com.sf.monarch.java.e.ProfileFragmentJ;
import com.util.classes.Anim;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PinActivity extends ActivityX
{
    /**
     * The ten digit buttons in order 0 to 9, collected only so that one loop can attach the shared
     * click listener.
     */
    private ArrayList<Button> arrayList = new ArrayList<Button>();
    /**
     * Digits typed so far, one string per digit. onClick keeps it at four entries at most, and the
     * change-pin flow replaces it with a new list after each stage instead of clearing it.
     */
    private ArrayList<String> arrayPin = new ArrayList<String>();
    /**
     * In change-pin, holds the second entry (the new PIN). It is given the arrayPin list itself,
     * which stays intact only because arrayPin is then pointed at a fresh list.
     */
    private ArrayList<String> arrayPin2 = new ArrayList<String>();

    private Button bt0,bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bt9,bDelete;
    private ImageView iExit,iFinger;
    private View vScan,vDots,vDot1,vDot2,vDot3,vDot4;

    private FrameLayout frame;
    private TextView text;

    /**
     * Every delay in the class is a sleep on one of these four threads followed by runOnUiThread,
     * so the UI thread is never blocked.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * pinComplete lets a correct typed PIN trigger pinEntered only once. isPinConfirmed and
     * isPinComplete track the change-pin stage, and both start false.
     */
    private boolean pinComplete,isPinConfirmed = false,isPinComplete = false;
    private boolean argSending,argChangePin,argKeys,argSeed,argStartup,argSendwyre;

    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;

    private KeyStore keyStore;
    /**
     * Keystore alias that generateKey writes and cipherInit reads back, so the two must agree.
     */
    private String KEY_NAME = "AndroidKey";
    private Cipher cipher;

    //
    //  onCreate...
    //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_universal);

        // These two ActivityX helpers run before any view is looked up.
        portraitMode();
        transistionGlitch();

        // Must precede setupLayout, which reads argStartup to hide the exit icon. setupArray must
        // also precede setupLayout, because setupLayout walks arrayList.
        setupArguments();
        setupArray();
        setupLayout();
    }

    //
    //  onStart...
    //

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    //
    //  onRestart...
    //

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    //
    //  onResume...
    //

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the key is regenerated and authentication restarted each time
        // the screen returns to the front.
        setupFingerprint();
    }

    //
    //  onPause...
    //

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    //
    //  onStop...
    //

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    //
    //  onDestroy...
    //

    @Override
    protected void onDestroy()
    {
        // Stops new submissions; tasks already queued still run and may still post to the UI
        // thread.
        executorService.shutdown();
        super.onDestroy();
    }

    //
    //  setupArguments...
    //

    private void setupArguments()
    {
        Intent intent = getIntent();
        // Each flag defaults to false when its extra is missing. If no flag is set, pinEntered
        // falls through to the profile branch.
        argStartup = intent.getBooleanExtra("startup",false);
        argSending = intent.getBooleanExtra("sending",false);
        argChangePin = intent.getBooleanExtra("pin",false);
        argKeys = intent.getBooleanExtra("keys",false);
        argSeed = intent.getBooleanExtra("seed",false);
        argSendwyre = intent.getBooleanExtra("argSendwyre",false);
    }

    //
    //  setupArray...
    //

    private void setupArray()
    {
        bt0 = findViewById(R.id.bt0);
        bt1 = findViewById(R.id.bt1);
        bt2 = findViewById(R.id.bt2);
        bt3 = findViewById(R.id.bt3);
        bt4 = findViewById(R.id.bt4);
        bt5 = findViewById(R.id.bt5);
        bt6 = findViewById(R.id.bt6);
        bt7 = findViewById(R.id.bt7);
        bt8 = findViewById(R.id.bt8);
        bt9 = findViewById(R.id.bt9);

        arrayList.add(bt0);
        arrayList.add(bt1);
        arrayList.add(bt2);
        arrayList.add(bt3);
        arrayList.add(bt4);
        arrayList.add(bt5);
        arrayList.add(bt6);
        arrayList.add(bt7);
        arrayList.add(bt8);
        arrayList.add(bt9);
    }

    //
    //  setupLayout...
    //

    private void setupLayout()
    {
        for (Button b : arrayList)
        {
            b.setOnClickListener(onClickListener);
        }

        bDelete = findViewById(R.id.bDelete);
        bDelete.setOnClickListener(onClickListener);

        iExit = findViewById(R.id.iExit2);
        iExit.setOnClickListener(onClickListener);
        // At startup the exit icon is hidden, and onBackPressed ignores back, so the screen can
        // only be left by entering the PIN or a fingerprint.
        if (argStartup)
        {
            iExit.setVisibility(View.GONE);
        }

        iFinger = findViewById(R.id.iFinger);

        frame = (FrameLayout)findViewById(R.id.frame);

        text = (TextView)findViewById(R.id.text);

        vDot1 = findViewById(R.id.vDot1);
        vDot2 = findViewById(R.id.vDot2);
        vDot3 = findViewById(R.id.vDot3);
        vDot4 = findViewById(R.id.vDot4);
        vDots = findViewById(R.id.vDots);
        vScan = findViewById(R.id.vScan);
    }

    //
    //  pinEntered...
    //

    public void pinEntered()
    {
        // Every path through this block ends in a throw, either explicit or from a failed cast or
        // lookup, so the catch always runs and hides the overlay 250 ms later.
        try
        {
            if (!argStartup)
            {
                if (argSending)
                {
                    // Sending confirms through the send-confirm fragment's listener. If that
                    // fragment is not found, the throw skips finish and the user stays on the pad.
                    Fragment fragment = ((MainActivityJ)MainActivityJ.activity).fragmentTag("WalletSendConfirmFragment");
                    if (fragment == null) { throw new Exception(); }
                    ((WalletSendConfirmFragment)fragment).listener.onSend();
                    finish();
                }
                else if (argSendwyre)
                {
                    ((SendwyreConfirm)SendwyreConfirm.activity).sendwyreConfirmListener.listner();
                    finish();
                }
                else if (argChangePin)
                {
                    // Stage three: the first string is built from the entry just typed and the
                    // second from the stored new PIN. Only if they match is it saved and the
                    // screen closed; on a mismatch the user retries this stage.
                    if (isPinComplete)
                    {
                        String confirmPin = arrayPin.get(0) + arrayPin.get(1) + arrayPin.get(2) + arrayPin.get(3);
                        String newPin = arrayPin2.get(0) + arrayPin2.get(1) + arrayPin2.get(2) + arrayPin2.get(3);

                        if (confirmPin.equalsIgnoreCase(newPin))
                        {
                            Prefs.set(this,"pin",confirmPin);
                            finish();
                            throw new Exception();
                        }

                        Anim.bounce(vDots);
                        vDot1.setBackgroundResource(R.drawable.shape_circle);
                        vDot2.setBackgroundResource(R.drawable.shape_circle);
                        vDot3.setBackgroundResource(R.drawable.shape_circle);
                        vDot4.setBackgroundResource(R.drawable.shape_circle);
                        arrayPin = new ArrayList<String>();
                        throw new Exception();
                    }

                    // Stage two: the typed digits become the new PIN and the prompt asks for
                    // confirmation. Clearing isPinConfirmed on a difference from the stored PIN
                    // does not change the next stage, because isPinComplete is now true and is
                    // checked first.
                    if (isPinConfirmed)
                    {
                        isPinComplete = true;

                        text.setText("Confirm new pin");
                        arrayPin2 = arrayPin;

                        String enteredPin = arrayPin.get(0) + arrayPin.get(1) + arrayPin.get(2) + arrayPin.get(3);
                        String existingPin = Prefs.get(this,"pin");

                        if (!enteredPin.equalsIgnoreCase(existingPin)) { isPinConfirmed = false; }
                    }
                    else
                    {
                        // Stage one: the current PIN must match before any new one is asked for. A
                        // wrong entry bounces the dots and stays in stage one.
                        String enteredPin = arrayPin.get(0) + arrayPin.get(1) + arrayPin.get(2) + arrayPin.get(3);
                        String existingPin = Prefs.get(this,"pin");

                        if (enteredPin.equalsIgnoreCase(existingPin))
                        {
                            isPinConfirmed = true;
                            text.setText("Enter new pin");
                        }
                        else
                        {
                            isPinConfirmed = false;
                            Anim.bounce(vDots);
                        }
                    }

                    // Every change-pin stage ends by dimming all four dots and starting an empty
                    // entry.
                    vDot1.setBackgroundResource(R.drawable.shape_circle);
                    vDot2.setBackgroundResource(R.drawable.shape_circle);
                    vDot3.setBackgroundResource(R.drawable.shape_circle);
                    vDot4.setBackgroundResource(R.drawable.shape_circle);
                    arrayPin = new ArrayList<String>();
                }
                else
                {
                    Fragment fragment = ((MainActivityJ)MainActivityJ.activity).fragmentTag("ProfileFragment");
                    if (fragment == null) { throw new Exception(); }
                    // Keys takes priority over seed. With neither flag set, no listener is called,
                    // but the screen still finishes.
                    if (!argKeys) { if (argSeed) { ((ProfileFragmentJ)fragment).pinListener.onSeedPressed(); } } else { (((ProfileFragmentJ)fragment).pinListener).onKeysPressed(); }
                    finish();
                }
            }
            else
            {
                // At startup a correct PIN just closes the gate.
                finish();
            }
            throw new Exception();
        }
        catch(Exception e)
        {
            executorService.submit(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sleep(250);
                            runOnUiThread(() -> { frame.setVisibility(View.GONE); });
                        }
                    });
        }
    }

    //
    //  freeze..
    //

    public void freeze(int ms)
    {
        // Called from onClick on the UI thread; the wait runs on the pool and the frame is hidden
        // afterwards unless a full pin is being checked.
        frame.setVisibility(View.VISIBLE);
        executorService.submit(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sleep(ms);
                        // If the tap that scheduled this made the entry four long, the overlay
                        // stays up, and the check or pinEntered hides it later.
                        runOnUiThread(() -> { if (arrayPin.size() < 4) { frame.setVisibility(View.GONE); } });
                    }
                });
    }

    //
    //  onClickListener...
    //

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Each digit is added only while fewer than four are present, so extra taps during
                // a check are ignored.
                case R.id.bt1: { if (arrayPin.size() < 4) { arrayPin.add("1"); } break; }
                case R.id.bt2: { if (arrayPin.size() < 4) { arrayPin.add("2"); } break; }
                case R.id.bt3: { if (arrayPin.size() < 4) { arrayPin.add("3"); } break; }
                case R.id.bt4: { if (arrayPin.size() < 4) { arrayPin.add("4"); } break; }
                case R.id.bt5: { if (arrayPin.size() < 4) { arrayPin.add("5"); } break; }
                case R.id.bt6: { if (arrayPin.size() < 4) { arrayPin.add("6"); } break; }
                case R.id.bt7: { if (arrayPin.size() < 4) { arrayPin.add("7"); } break; }
                case R.id.bt8: { if (arrayPin.size() < 4) { arrayPin.add("8"); } break; }
                case R.id.bt9: { if (arrayPin.size() < 4) { arrayPin.add("9"); } break; }
                case R.id.bt0: { if (arrayPin.size() < 4) { arrayPin.add("0"); } break; }
                case R.id.bDelete:
                {
                    // Deletion happens only with one to three digits. It removes the last digit
                    // and dims its dot; with none typed it does nothing.
                    if (arrayPin.size() < 4)
                    {
                        if (arrayPin.size() == 1)
                        {
                            arrayPin.remove(0);
                            vDot1.setBackgroundResource(R.drawable.shape_circle);
                        }
                        else if (arrayPin.size() == 2)
                        {
                            arrayPin.remove(1);
                            vDot2.setBackgroundResource(R.drawable.shape_circle);
                        }
                        else if (arrayPin.size() == 3)
                        {
                            arrayPin.remove(2);
                            vDot3.setBackgroundResource(R.drawable.shape_circle);
                        }
                        else if (arrayPin.size() == 4)
                        {
                            arrayPin.remove(3);
                            vDot4.setBackgroundResource(R.drawable.shape_circle);
                        }
                    }
                    break;
                }
                case R.id.iExit2:
                {
                    onBackPressed();
                    break;
                }
            }

            //  Setup the freeze effect on pin entered
            //

            freeze(50);

            //  Update which dots on screen are on or off
            //

            if (arrayPin.size() == 1)
            {
                vDot1.setBackgroundResource(R.drawable.shape_circle_yellow);
            }
            else if (arrayPin.size() == 2)
            {
                vDot2.setBackgroundResource(R.drawable.shape_circle_yellow);
            }
            else if (arrayPin.size() == 3)
            {
                vDot3.setBackgroundResource(R.drawable.shape_circle_yellow);
            }
            else if (arrayPin.size() == 4)
            {
                vDot4.setBackgroundResource(R.drawable.shape_circle_yellow);
            }

            //  This is what we do if the pin is completed...
            //

            if (arrayPin.size() == 4)
            {
                frame.setVisibility(View.VISIBLE); //  freeze here

                if (argChangePin)
                {
                    // Both change-pin stages take the same path: pinEntered after 300 ms, without
                    // the stored-PIN check in runnable, since each stage does its own comparison.
                    if (!isPinConfirmed)
                    {
                        executorService.submit(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        sleep(300);
                                        runOnUiThread(() -> { pinEntered(); });
                                    }
                                });
                    }
                    else if (argChangePin && isPinConfirmed)
                    {
                        executorService.submit(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        sleep(300);
                                        runOnUiThread(() -> { pinEntered(); });
                                    }
                                });
                    }
                }
                else
                {
                    // A normal unlock checks the PIN through the shared runnable after 100 ms.
                    executorService.submit(runnable);
                }
            }
        }
    };

    //
    //  runnable...
    //

    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            sleep(100);

            runOnUiThread(() ->
            {
                String pin = "";
                // Concatenates the digits, for example "1","2","3","4" becoming "1234", matched
                // case-insensitively against the stored value.
                for (String s : arrayPin) { pin += s; }

                String existingPin = Prefs.get(PinActivity.this,"pin");
                // Once pinComplete is set, even a correct entry takes the wrong-PIN branch.
                if (existingPin.equalsIgnoreCase(pin) && !pinComplete)
                {
                    pinComplete = true;
                    pinEntered();
                }
                else //  else if the pin is wrong...
                {
                    Anim.bounce(vDots);
                    // Clears the wrong entry in place so a new one can be typed. The inner
                    // runOnUiThread runs at once, since this is already the UI thread.
                    if (arrayPin.size() == 4) { arrayPin.clear(); }
                    runOnUiThread(() ->
                    {
                        vDot1.setBackgroundResource(R.drawable.shape_circle);
                        vDot2.setBackgroundResource(R.drawable.shape_circle);
                        vDot3.setBackgroundResource(R.drawable.shape_circle);
                        vDot4.setBackgroundResource(R.drawable.shape_circle);
                        frame.setVisibility(View.GONE);
                    });
                }
            });
        }
    };

    //
    //  onBackPressed...
    //

    @Override
    public void onBackPressed()
    {
        // Back is ignored at startup so the PIN gate cannot be skipped.
        if (!argStartup)
        {
            super.onBackPressed();
        }
    }

    //
    //  setupFingerprint...
    //

    private void setupFingerprint()
    {
        try
        {
            // Change-pin skips the fingerprint by jumping to the catch, which shows the typed-PIN
            // prompt and hides the scan view.
            if (argChangePin)
            {
                throw new Exception();
            }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintManager = (FingerprintManager)getSystemService(FINGERPRINT_SERVICE);
                keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

                if (fingerprintManager == null || keyguardManager == null) { throw new Exception(); }

                if (ContextCompat.checkSelfPermission(this,Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                {
                    // Request code 99 is matched in onRequestPermissionsResult. Returning here
                    // leaves the prompt and scan view unchanged until then.
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.USE_FINGERPRINT},99);
                    return;
                }

                // Missing hardware or no enrolled fingerprint falls back to the typed-PIN prompt.
                if (!fingerprintManager.isHardwareDetected())
                {
                    throw new Exception();
                }
                if (!fingerprintManager.hasEnrolledFingerprints())
                {
                    throw new Exception();
                }

                // The key must exist before cipherInit loads it. If cipherInit returns false, no
                // authentication starts and the scan view stays as it is.
                generateKey();

                if (cipherInit())
                {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    // Passes a cipher bound to the authentication-gated key, so the system ties
                    // the scan to that key.
                    new Biometric(this).startAuth(fingerprintManager,cryptoObject);
                }
            }
            else
            {
                text.setText("Enter your pin");
                vScan.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            text.setText("Enter your pin");
            vScan.setVisibility(View.GONE);
        }
    }

    // fingerFailed...

    public void fingerFailed()
    {
        try
        {
            // The work inside the submitted tasks is outside this try, so exceptions there never
            // reach this catch.
            iFinger.setImageDrawable(getResources().getDrawable(R.drawable.finger_print_red));

            executorService.submit(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(() ->
                        {
                            // Pulses the icon to 1.25 times its size over 300 ms, then after 400
                            // ms shrinks it back over 200 ms and resets the icon to white.
                            Anim.scaleXY(iFinger,1.25f,1.25f,300L,0L);

                            executorService.submit(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sleep(400);
                                            runOnUiThread(() ->
                                            {
                                                Anim.scaleXY(iFinger,1.0f,1.0f,200L,0L);
                                                iFinger.setImageDrawable(getResources().getDrawable(R.drawable.finger_print_white));
                                            });
                                        }
                                    });
                        });
                    }
                });
        }
        catch (Exception e)
        {
            Log.e("::_Pin","fingerFailed exception " + e.toString());
        }
    }

    //
    //  fingerSuccess...
    //

    public void fingerSuccess()
    {
        try
        {
            // Lights all four dots as if a PIN had been typed, then pulses the icon like
            // fingerFailed does.
            vDot1.setBackgroundResource(R.drawable.shape_circle_yellow);
            vDot2.setBackgroundResource(R.drawable.shape_circle_yellow);
            vDot3.setBackgroundResource(R.drawable.shape_circle_yellow);
            vDot4.setBackgroundResource(R.drawable.shape_circle_yellow);
            iFinger.setImageDrawable(getResources().getDrawable(R.drawable.finger_print_gold));

            executorService.submit(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(() ->
                        {
                            Anim.scaleXY(iFinger,1.25f,1.25f,300L,0L);

                            executorService.submit(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sleep(400);

                                            runOnUiThread(() ->
                                            {
                                                Anim.scaleXY(iFinger,1.0f,1.0f,200L,0L);

                                                executorService.submit(
                                                        new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // pinEntered runs about 600 ms after the success,
                                                                // plus scheduling delays. It is called directly,
                                                                // bypassing the stored-PIN comparison and the
                                                                // pinComplete guard.
                                                                sleep(200);
                                                                runOnUiThread(() ->
                                                                {
                                                                    pinEntered();
                                                                });
                                                            }
                                                        });
                                            });
                                        }
                                    });
                        });
                    }
                });
        }
        catch (Exception e)
        {
            Log.e("::_Pin","fingerFailed exception " + e.toString());
        }
    }

    //
    //  generateKey...
    //

    private void generateKey()
    {
        try
        {
            // On API 23 and above, creates an AES key under KEY_NAME in AndroidKeyStore for CBC
            // mode with PKCS7 padding. Because it requires user authentication, the key is only
            // usable after a verified scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyStore.load(null);
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
                keyGenerator.generateKey();
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged. setupFingerprint still calls cipherInit afterward.
            Log.e("::_PinActivity","generateKey exception ");
        }
    }

    //
    //  cipherInit...
    //

    public boolean cipherInit()
    {
        try
        {
            // The constants make the transformation "AES/CBC/PKCS7Padding", matching the key's
            // spec. A missing algorithm throws a RuntimeException, which setupFingerprint's catch
            // turns into the PIN fallback.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try
        {
            // Depends on generateKey having set keyStore. Any load, lookup or init failure returns
            // false rather than throwing.
            keyStore.load(null);
            SecretKey key = (SecretKey)keyStore.getKey(KEY_NAME,null);
            cipher.init(Cipher.ENCRYPT_MODE,key);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    //
    //  onRequestPermissionsResult...
    //

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only answers the request made in setupFingerprint. If a rationale should be shown, the
        // scan view is hidden; this method does not retry fingerprint setup.
        if (requestCode == 99)
        {
            if (permissions.length > 0)
            {
                String permission = permissions[0];

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                {
                    vScan.setVisibility(View.GONE);
                }
                else
                {
                    ActivityCompat.checkSelfPermission(this,permission);
                }
            }
        }
    }
}
