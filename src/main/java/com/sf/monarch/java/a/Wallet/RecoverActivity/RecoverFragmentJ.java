/*
 * First recovery step. It collects seed words one to six, checks each against the English word
 * list, and passes them as a JSON string argument to RecoverFragment2, which gathers the other
 * six. The scan icon asks for confirmation and then starts a ZxingOrient QR scan. A phrase
 * delivered through listener with twelve tokens skips RecoverFragment2 and goes straight to
 * Mnemonic.generateCustomWords and PinFragmentJ. Both paths share the overlay pattern: show the
 * frame and progress bar, sleep on the executor, add the next fragment on the UI thread, then
 * reset the button 250 ms later.
 */
package com.sf.monarch.java.a.Wallet.RecoverActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.fensavik.crypto.bip39.wordlists.English;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.PinActivity.PinFragmentJ;
import com.util.crypto.Mnemonic;
import com.util.extensions.FragmentX;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.sudar.zxingorient.ZxingOrient;

import org.json.JSONObject;

public class RecoverFragmentJ extends FragmentX {


    /**
     * Callback the scanned phrase is fed into; the phrase becomes numbered keys word1, word2, ...
     * of jsonScanned.
     */
    public interface Listener {
        void onScanDetected(String scanResult);
    }
    /**
     * Each scan replaces jsonScanned with a fresh object and numbers tokens from one. Twelve words
     * give word1 to word12 and runnable proceeds; eleven give eleven keys and runnable does
     * nothing. Scanned tokens are not checked against the word list. Exceptions, such as a null
     * result or a submit after shutdown, are only logged.
     */
    public Listener listener = new Listener() {
        @Override
        public void onScanDetected(String scanResult) {
            try {
                String[] array = scanResult.split(" ");
                jsonScanned = new JSONObject();
                int count = 0;
                for (String i : array) {
                    count++;
                    jsonScanned.put("word"+String.valueOf(count),i);
                }
                executorService.submit(runnable);
            }catch (Exception e){
                Log.e("", "::_ RecoverFragment onScanDetected exception "+e.toString());
            }
        }
    };
    /**
     * Runs the scan continuation and the delayed hand-offs; shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    private int count = 1;
    /**
     * Filled from the English word list in onResume. Next uses exact contains checks, so a word
     * with a capital letter or a stray space is rejected.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private Button btNext;
    private ProgressBar progressBar;
    private RelativeLayout vParent;
    private FrameLayout frame;
    private ImageView iScan, ivBack;
    private EditText eWord1, eWord2, eWord3, eWord4, eWord5, eWord6;
    /**
     * The only word object kept as a field; typed words go into a local JSON object built fresh on
     * every Next.
     */
    private JSONObject jsonScanned = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers "RecoverFragment" in MainActivityJ.managerTabA; the contains check keeps
        // repeated creations from adding duplicates.
        if (!MainActivityJ.managerTabA.contains("RecoverFragment")){
            MainActivityJ.managerTabA.add("RecoverFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_recover,container, false);
        setupLayout(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pans the window so the focused word field stays above the keyboard; onPause sets
        // ADJUST_NOTHING again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        for (String i : English.words) {
            arrayList.add(i);
        }
        // Next turns touch focus off for these fields. It is turned back on here and after a
        // failed validation.
        enableWordFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores touch focus on all six fields. It is called from onResume and from both failure
     * branches of Next, each of which ends without moving on.
     */
    private void enableWordFields(){
        eWord1.setFocusableInTouchMode(true);
        eWord2.setFocusableInTouchMode(true);
        eWord3.setFocusableInTouchMode(true);
        eWord4.setFocusableInTouchMode(true);
        eWord5.setFocusableInTouchMode(true);
        eWord6.setFocusableInTouchMode(true);
    }

    /**
     * Looks up the views and attaches the shared click and touch listeners. This must run in
     * onCreateView before onResume, because enableWordFields dereferences the six fields.
     */
    private void setupLayout(View view){
        btNext = view.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);
        eWord1 = view.findViewById(R.id.eWord1);
        eWord2 = view.findViewById(R.id.eWord2);
        eWord3 = view.findViewById(R.id.eWord3);
        eWord4 = view.findViewById(R.id.eWord4);
        eWord5 = view.findViewById(R.id.eWord5);
        eWord6 = view.findViewById(R.id.eWord6);

        frame = view.findViewById(R.id.frame);
        ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);
        iScan = view.findViewById(R.id.iScan);
        iScan.setOnClickListener(onClickListener);
        progressBar = view.findViewById(R.id.progressBar);
        vParent = view.findViewById(R.id.vParent);
        vParent.setOnTouchListener(onTouchListener);

    }
    /**
     * Hops to the UI thread and proceeds only if jsonScanned has exactly twelve keys. It then
     * shows the overlay, sleeps 750 ms on a pool thread, and on the UI thread generates the words
     * from the scan and adds PinFragmentJ, skipping RecoverFragment2 entirely.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(jsonScanned.length() == 12){
                            ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                            frame.setVisibility(View.VISIBLE);
                            btNext.setText("");
                            progressBar.setVisibility(View.VISIBLE);
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    sleep(750);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Mnemonic.generateCustomWords(getActivity(), jsonScanned);
                                            PinFragmentJ fragment = new PinFragmentJ();
                                            fragmentAdd(fragment,"PinFragment");
                                            // Resets the Next button and hides the overlay 250 ms
                                            // after the PIN fragment is added.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btNext.setText("Next");
                                                    progressBar.setVisibility(View.GONE);
                                                    frame.setVisibility(View.GONE);
                                                }
                                            },250);
                                        }
                                    });
                                }
                            });
                        }
                    }catch (Exception e){
                        Log.e("", "::_ exception "+e.toString());
                    }
                }
            });
        }
    };
    /**
     * Only the positive button starts a scan; the negative button matches no case, so the dialog
     * simply closes.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    new ZxingOrient(getActivity())
                            .setInfo("QR code Scanner with UI customization")
                            .setToolbarColor("#333333")
                            .setInfoBoxColor("#8cbe57")
                            .showInfoBox(false)
                            .setBeep(true)
                            .setVibration(true)
                            .setIcon(R.drawable.mt_exit)
                            .initiateScan();

                    break;
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ivBack:{
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.iScan:{
                    stopExtraClick(iScan,750);

                    // Confirmation dialog before scanning; after show() its window is resized to
                    // 90% of the width from screenWidth(), with wrap-content height.
                    alertBuilder().setTitle("Monarch Smart Seed").setMessage("If you have a Smart Seed QR code, you may scan it to gain immediate access to your Monarch wallet balances. "+
                            "This code may be displayed on any device running a Monarch application.\n\n"+
                            "Continue?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show().getWindow().setLayout((int) (screenWidth()*.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                }
                case R.id.btNext:{
                    stopExtraClick(btNext,750);
                    // An exception anywhere below is swallowed silently, and the fields may then
                    // stay without touch focus until the next onResume.
                    try {
                        // Touch focus is removed from every field before they are read, so no
                        // field can take focus while Next is handled.
                        eWord1.setFocusableInTouchMode(false);
                        eWord2.setFocusableInTouchMode(false);
                        eWord3.setFocusableInTouchMode(false);
                        eWord4.setFocusableInTouchMode(false);
                        eWord5.setFocusableInTouchMode(false);
                        eWord6.setFocusableInTouchMode(false);

                        String wordA = eWord1.getText().toString();
                        String wordB = eWord2.getText().toString();
                        String wordC = eWord3.getText().toString();
                        String wordD = eWord4.getText().toString();
                        String wordE = eWord5.getText().toString();
                        String wordF = eWord6.getText().toString();

                        // Every field must be non-empty before spelling is checked; an empty field
                        // re-enables the fields and shows the empty-fields alert.
                        if (!wordA.isEmpty() && !wordB.isEmpty() && !wordC.isEmpty() && !wordD.isEmpty() && !wordE.isEmpty() && !wordF.isEmpty()) {
                            // A single word not in the list rejects all six; the fields are made
                            // focusable again before the alert so the user can correct them.
                            if (!arrayList.contains(wordA) || !arrayList.contains(wordB) || !arrayList.contains(wordC) || !arrayList.contains(wordD) || !arrayList.contains(wordE) || !arrayList.contains(wordF)) {
                                enableWordFields();
                                alert("Incorrect Words","Please verify and check the words you used are correct.");
                                return;
                            }
                            // Built new on each press, so a second Next carries only the current
                            // six words to the next step.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("word1",wordA);
                            jsonObject.put("word2",wordB);
                            jsonObject.put("word3",wordC);
                            jsonObject.put("word4",wordD);
                            jsonObject.put("word5",wordE);
                            jsonObject.put("word6",wordF);

                            // Six puts of distinct keys leave six entries, so this check passes
                            // whenever the puts above succeed.
                            if(jsonObject.length() == 6){
                                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                                frame.setVisibility(View.VISIBLE);
                                btNext.setText("");
                                progressBar.setVisibility(View.VISIBLE);
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 500 ms wait on a pool thread so the spinner is drawn;
                                        // the fragment change then runs on the UI thread.
                                        sleep(500);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bundle bundle = new Bundle();
                                                // RecoverFragment2 reads this string back under the
                                                // same "jsonObject" key and adds word7 to word12 to
                                                // it.
                                                bundle.putString("jsonObject",jsonObject.toString());
                                                Fragment fragment = new RecoverFragment2();
                                                fragment.setArguments(bundle);
                                                fragmentAdd(fragment,"RecoverFragment2");

                                                // After 250 ms the button text and overlay are
                                                // reset, so returning from RecoverFragment2 shows
                                                // the normal screen.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btNext.setText("Next");
                                                        progressBar.setVisibility(View.GONE);
                                                        frame.setVisibility(View.GONE);
                                                    }
                                                },250);
                                            }
                                        });
                                    }
                                });
                            }


                        } else{
                            enableWordFields();
                            alert("TextFields Empty","Please fill out all textfields before continuing.");
                        }
                    }catch (Exception e) {

                    }
                    break;
                }
            }
        }
    };
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the background container hides the keyboard; returning false leaves the
            // touch unconsumed.
            if(v == vParent){
                ((MainActivityJ) getActivity()).hideKeyboard();
            }
            return false;
        }
    };


}
