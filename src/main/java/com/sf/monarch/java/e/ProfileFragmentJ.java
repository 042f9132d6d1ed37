/*
 * Profile tab screen: binds its buttons and panels, shows either a login prompt or the logged-in
 * section depending on whether a "pin" pref exists, and routes every tap through one shared click
 * listener. Taps open PinActivity in keys, seed or pin mode, open web pages, slide an ATM panel in
 * and out that leads to AtmActivity, add fragments, sign out of services, or, after confirmation,
 * wipe all wallets and reset app state. A four-thread pool runs the delays and the Firebase reset
 * off the UI thread, and UI changes go back through runOnUiThread. The pool is shut down in
 * onDestroy.
 */
package com.sf.monarch.java.e;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.a.Wallet.WalletActivity.AdapterCache;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.e.Nodes.ProfileNodesFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.sf.monarch.java.x.PinActivity;
import com.util.classes.Anim;
import com.util.classes.Prefs;
import com.util.crypto.Mnemonic;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragmentJ extends FragmentX {
    private Button bAtm, bContest, bKeys, bNodes, bSeed, bSignOut, bTech, bTerms, bUnlink, buttonPin;
    private TextView tBuild, tSupport, textView;
    private TextView atmCode;
    private ImageView iExit;
    private View vLogin, vBlocker, vAlert, vContinue;
    /**
     * Shared by the delayed re-enable tasks and the Firebase reset. After onDestroy shuts it down,
     * any further submit call is rejected with RejectedExecutionException.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * These defaults are replaced in init before the layout text is written.
     */
    private int build = 0;
    private String version = "1.0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the tag once in MainActivityJ's shared list; the contains check keeps a
        // re-created fragment from adding a duplicate.
        if (!MainActivityJ.managerTabE.contains("ProfileFragment")) {
            MainActivityJ.managerTabE.add("ProfileFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_profile, container, false);
        // init must run before setupLayout, which formats tBuild from build and version, giving
        // "2.3.1 Build (132)". In the other order the text would read "1.0 Build (0)".
        init();
        setupLayout(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing "pin" pref means the user is not logged in: the prompt text is shown and
        // vLogin is hidden; otherwise it is the reverse. The same check runs again in
        // onHiddenChanged and after a wallet wipe.
        if (Prefs.get(getActivity(), "pin") == null) {
            textView.setText("Log into Sample Wallet");
            textView.setVisibility(View.VISIBLE);
            vLogin.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.GONE);
            vLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but refuses new ones.
        executorService.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions do not call onStart, so the login check runs again here on
        // each change of visibility, whether hiding or showing.
        if (Prefs.get(getActivity(), "pin") == null) {
            textView.setText("Log into Sample Wallet");
            textView.setVisibility(View.VISIBLE);
            vLogin.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.GONE);
            vLogin.setVisibility(View.VISIBLE);
        }
    }

    public void init() {
        // Fixed build number and version name, shown in tBuild by setupLayout.
        build = 132;
        version = "2.3.1";
    }

    private void setupLayout(View v) {
        // All the lookups sit in one try block with an empty catch, so any failure silently skips
        // the bindings after it. The ATM code lookup comes last, so a missing "atm" object or
        // "code" key leaves only atmCode unset.
        try {
            bUnlink = v.findViewById(R.id.bUnlink);
            bUnlink.setOnClickListener(onClickListener);
            bSignOut = v.findViewById(R.id.bSignOut);
            bSignOut.setOnClickListener(onClickListener);
            bContest = v.findViewById(R.id.bContest);
            bContest.setOnClickListener(onClickListener);
            bKeys = v.findViewById(R.id.bKeys);
            bKeys.setOnClickListener(onClickListener);
            bNodes = v.findViewById(R.id.bNodes);
            bNodes.setOnClickListener(onClickListener);
            bSeed = v.findViewById(R.id.bSeed);
            bSeed.setOnClickListener(onClickListener);
            bTerms = v.findViewById(R.id.bTerms);
            bTerms.setOnClickListener(onClickListener);
            bTech = v.findViewById(R.id.bTech);
            bTech.setOnClickListener(onClickListener);
            bAtm = v.findViewById(R.id.bAtm);
            bAtm.setOnClickListener(onClickListener);
            buttonPin = v.findViewById(R.id.buttonPin);
            buttonPin.setOnClickListener(onClickListener);
            textView = v.findViewById(R.id.textView);
            tBuild = v.findViewById(R.id.tBuild);
            tBuild.setText(version + " Build (" + String.valueOf(build) + ")");
            atmCode = v.findViewById(R.id.atmCode);
            vLogin = v.findViewById(R.id.vLogin);
            vBlocker = v.findViewById(R.id.vBlocker);
            iExit = v.findViewById(R.id.iExit);
            iExit.setOnClickListener(onClickListener);
            tSupport = v.findViewById(R.id.tSupport);
            tSupport.setOnClickListener(onClickListener);
            vAlert = v.findViewById(R.id.vAlert);
            vContinue = v.findViewById(R.id.vContinue);
            vContinue.setOnClickListener(onClickListener);

            JSONObject objectMonarch = Objects.MW.monarch(getActivity());
            // Reads atm.code from the monarch JSON; {"atm":{"code":"X1"}} shows X1.
            atmCode.setText(objectMonarch.getJSONObject("atm").getString("code"));
        }
        catch (Exception ex) {
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        // Serves both buttons of the unlink dialog, but only BUTTON_POSITIVE acts, so "No" just
        // closes it. The wipe runs on the UI thread in a fixed order: database rows, the static
        // wallet array, the WalletFragment logout, the adapter cache, the activity logout, prefs,
        // new mnemonic words, the SLP wallet reset and BCH setup. An exception at any step, such
        // as no fragment tagged "WalletFragment", is logged and skips every later step, while
        // earlier steps stay done.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getActivity().runOnUiThread(()-> {
                    try {
                        // clear database
                        Database db = new Database(getActivity());
                        // The database is opened only for these two deletes and closed right
                        // after.
                        db.deleteWallets();
                        db.deleteTransactions();
                        db.close();

                        WalletFragmentJ.jsonArrayWallets = new JSONArray();

                        Fragment walletFragment = fragmentTag("WalletFragment");

                        // FIRST LOGOUT
                        ((WalletFragmentJ) walletFragment).listener.loggedOut();;

                        // WALLET_TAB - clear, reset wallet array
                        AdapterCache.arrayList.clear();

                        ((MainActivityJ) getActivity()).listener.walletLogout();;

                        // clear prefs
                        Prefs.clear(getActivity());

                        // generate new mnemonic words
                        Mnemonic.generateWords(getActivity());

                        WalletFragmentJ.slpWallet = null;
                        ((WalletFragmentJ) walletFragment).listener.bchSetup();
                        // This runs after Prefs.clear, so the prompt reflects the wiped prefs
                        // rather than the state before the wipe.
                        if (Prefs.get(getActivity(), "pin") == null) {
                            textView.setText("Log into Sample Wallet");
                            textView.setVisibility(View.VISIBLE);
                            vLogin.setVisibility(View.GONE);
                        }
                        else {
                            textView.setVisibility(View.GONE);
                            vLogin.setVisibility(View.VISIBLE);
                        }

                        // delete FCM instance
                        executorService.submit(() -> {
                            // deleteInstanceId is a blocking call, so it runs on the pool;
                            // getInstanceId then starts fetching a new ID. A failure here is only
                            // logged and does not undo or stop the wipe.
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                                FirebaseInstanceId.getInstance().getInstanceId();
                            }
                            catch (Exception ex) {
                                Log.e("::_ProfileFragment", "firebase instance exception " + ex.getMessage());
                            }
                        });

                        ((MainActivityJ) MainActivityJ.activity).listener.apiV1();
                    }
                    catch (Exception ex) {
                        Log.e("::_ProfileFragment", "dialog exception " + ex.toString());
                    }
                });
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh builder is made on every click, but only the sign-out and unlink cases show
            // it.
            AlertDialog.Builder builder = alertBuilder();
            switch (v.getId()) {
                case R.id.bAtm:
                    // The button stays disabled for the 400 ms slide-in. vAlert is first placed
                    // half a screen below with zero alpha, so each showing starts from the same
                    // spot. The pooled task waits the same 400 ms, then re-enables the button on
                    // the UI thread.
                    bAtm.setEnabled(false);
                    vAlert.setVisibility(View.GONE);
                    vAlert.setTranslationY(screenHeight() / 2);
                    vAlert.setAlpha(0.0f);
                    vAlert.setVisibility(View.VISIBLE);
                    Anim.translationYWithFade(vAlert, 1.0f, 0.0f, 400, 0);
                    executorService.submit(()-> {
                        sleep(400);
                        getActivity().runOnUiThread(() -> bAtm.setEnabled(true));
                    });
                    break;
                case R.id.bContest:
                    stopExtraClick(bContest,  300);
                    try {
                        // Opens the page in any app that handles ACTION_VIEW. If no such app
                        // exists, an alert is shown instead of a crash; any other failure shows
                        // the exception text.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse("https://wallet.example/contest"));
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        alert("Error", "No application found on device to open contacts page.");
                    }
                    catch (Exception ex) {
                        alert("Error", ex.toString());
                    }
                    break;
                case R.id.bKeys:
                    stopExtraClick(bKeys,  300);
                    // PinActivity is opened with a boolean "keys" extra; the seed and pin cases
                    // pass "seed" and "pin" the same way.
                    Intent showKeys = new Intent(getActivity(), PinActivity.class);
                    showKeys.putExtra("keys", true);
                    startActivity(showKeys);
                    break;
                case R.id.bNodes:
                    ProfileNodesFragment profileNodesFragment = new ProfileNodesFragment();
                    fragmentAdd(profileNodesFragment, "ProfileNodesFragment");
                    break;
                case R.id.bSeed:
                    stopExtraClick(bSeed,  300);
                    Intent showSeed = new Intent(getActivity(), PinActivity.class);
                    showSeed.putExtra("seed", true);
                    startActivity(showSeed);
                    break;
                case R.id.bSignOut:
                    builder.setTitle("Sign Out");
                    builder.setMessage("Would you like to sign out and remove access to Sample Pay services?");
                    // "Yes" nulls the service prefs and resets the Jauntin static objects to empty
                    // JSON. Wallets and the "pin" pref are untouched, so the login state shown by
                    // this tab does not change.
                    builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                        Prefs.set(getActivity(), "object_user", null);
                        Prefs.set(getActivity(), "object_sendwyre", null);
                        Prefs.set(getActivity(), "object_payment", null);
                        Prefs.set(getActivity(), "celsius_balance", null);
                        Prefs.set(getActivity(), "celsius_wallets", null);
                        Prefs.set(getActivity(), "jauntin_healthcare_creditcard", null);
                        Prefs.set(getActivity(), "jauntin_healthcare_application", null);
                        Jauntin.objectApplicationInApp = new JSONObject();
                        Jauntin.objectApplicationJauntin = new JSONObject();
                        Jauntin.objectSubscribeJauntin = new JSONObject();
                    });
                    builder.setNegativeButton("No", (dialog, which) -> {
                    });
                    AlertDialog dialog = builder.show();
                    // The width is set after show(), once the dialog's window is laid out: 90% of
                    // the screen, so 1080 px gives 972.
                    dialog.getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case R.id.bTech:
                    stopExtraClick(bTech,  300);
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse("https://support.example"));
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        alert("Error", "No application found on device to open contacts page.");
                    }
                    catch (Exception ex) {
                        alert("Error", ex.toString());
                    }
                    break;
                case R.id.bTerms:
                    stopExtraClick(bTerms,  300);
                    Intent intent = new Intent(getActivity(), TermsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bUnlink:
                    stopExtraClick(bUnlink,  300);
                    // Both buttons point at dialogClickListener, which acts only on "Yes".
                    builder.setTitle("Are you sure you want to remove wallets?")
                            .setMessage("By clicking yes all wallets will be removed.")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show()
                            .getWindow()
                            .setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case R.id.iExit:
                    // Blocks repeat taps during the 400 ms slide-out; the pooled task re-enables
                    // the icon afterwards on the UI thread.
                    iExit.setEnabled(false);
                    Anim.translationYWithFade(vAlert, 0, screenHeight(), 400, 0);
                    executorService.submit(()->{
                        sleep(400);
                        getActivity().runOnUiThread(() -> iExit.setEnabled(true));
                    });
                    break;
                case R.id.tSupport:
                    Intent supportIntent = new Intent(Intent.ACTION_VIEW);
                    supportIntent.setData(Uri.parse("https://atm.example"));
                    startActivity(supportIntent);
                    break;
                case R.id.vContinue:
                    // AtmActivity starts at once. vAlert is hidden only after 500 ms, so it stays
                    // on screen while the activity opens and is gone when the user returns.
                    startActivity(new Intent(getActivity(), AtmActivity.class));
                    executorService.submit(()->{
                        sleep(500);
                        getActivity().runOnUiThread(()-> {
                            vAlert.setVisibility(View.GONE);
                        });
                    });
                    break;
                case R.id.buttonPin:
                    Intent showPin = new Intent(getActivity(), PinActivity.class);
                    showPin.putExtra("pin", true);
                    startActivity(showPin);
                    break;
            }
        }
    };

    /**
     * Each method shows vBlocker, adds its fragment after 500 ms, then hides vBlocker after
     * another 500 ms for keys or 200 ms for seed. The blocker therefore covers the screen for 1000
     * ms or 700 ms in total. A no-argument Handler binds to the calling thread's Looper, so these
     * methods must be called on a looper thread such as the UI thread.
     */
    public PinListener pinListener = new PinListener() {
        @Override
        public void onKeysPressed() {
            vBlocker.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProfileKeysFragment profileKeysFragment = new ProfileKeysFragment();
                    fragmentAdd(profileKeysFragment, "ProfileKeysFragment");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vBlocker.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }, 500);
        }

        @Override
        public void onSeedPressed() {
            vBlocker.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProfileSeedFragment profileSeedFragment = new ProfileSeedFragment();
                    fragmentAdd(profileSeedFragment, "ProfileSeedFragment");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vBlocker.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }, 500);
        }
    };

    /**
     * Two signals, one for the keys view and one for the seed view, implemented by pinListener
     * above.
     */
    public interface PinListener {
        void onKeysPressed();

        void onSeedPressed();
    }
}
