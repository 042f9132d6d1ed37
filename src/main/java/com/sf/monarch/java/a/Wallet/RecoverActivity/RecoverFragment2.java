/*
 * Second recovery step. It collects seed words seven to twelve, merges them with the first six
 * (passed in as a JSON string argument), and once the object holds twelve keys hands it to
 * Mnemonic.generateCustomWords and then adds PinFragmentJ. The Next handler and the scan listener
 * share one flow: show the frame overlay and progress bar, sleep on the executor, then on the UI
 * thread generate the words, add the PIN fragment and restore the button 250 ms later. The scan
 * path uses none of the typed fields or word-list checks and only needs exactly twelve tokens.
 */
package com.sf.monarch.java.a.Wallet.RecoverActivity;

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
import android.widget.TextView;

import com.fensavik.crypto.bip39.wordlists.English;
import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.PinActivity.PinFragmentJ;
import com.util.crypto.Mnemonic;
import com.util.extensions.FragmentX;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RecoverFragment2 extends FragmentX {

    private FrameLayout frame;
    private ImageView ivBack;
    /**
     * Callback for a scanned seed phrase; the phrase is split into numbered keys of jsonScanned,
     * and the shared runnable decides whether to continue.
     */
    public interface Listener {
        void onScanDetected(String scanResult);
    }
    /**
     * For "a b c" the object becomes word1=a, word2=b, word3=c; that is three keys, not twelve, so
     * runnable changes nothing. Two spaces in a row give an empty token that still takes a key
     * number. Any exception, such as a null result or a submit after the pool is shut down, is
     * only logged.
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
                    // Keys run word1, word2, ... in token order. Each scan starts from an empty
                    // object, so no keys from an earlier scan remain.
                    jsonScanned.put("word"+String.valueOf(count),i);
                }
                executorService.submit(runnable);
            }catch (Exception e){
                Log.e("", "::_ RecoverFragment onScanDetected exception "+e.toString());
            }
        }
    };
    /**
     * Runs the scan continuation and the delayed hand-off tasks; it is shut down in onDestroy,
     * after which submit throws RejectedExecutionException.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    private int count = 1;
    /**
     * English word list filled in onResume; Next rejects any typed word that has no exact,
     * case-sensitive match here.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Seed words gathered so far: the first six parsed in setupArguments, then word7 to word12
     * added by Next.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONObject jsonScanned = new JSONObject();
    private Button btNext;
    private ProgressBar progressBar;
    private RelativeLayout vParent;
    private EditText eWord7, eWord8, eWord9, eWord10, eWord11, eWord12;
    private TextView tWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this fragment's name to MainActivityJ.managerTabA at most once, even if the
        // fragment is created again.
        if (!MainActivityJ.managerTabA.contains("RecoverFragment2")){
            MainActivityJ.managerTabA.add("RecoverFragment2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_recover2,container, false);
        setupArguments();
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
        // Pans the window while this screen is shown so the focused field moves above the
        // keyboard; onPause switches back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        for (String i : English.words) {
            arrayList.add(i);
        }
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
        // Stops the pool from taking new work; tasks already submitted are not cancelled.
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
     * If parsing fails, the exception is ignored and jsonObject keeps the empty object from its
     * initializer. Next can then reach at most six keys and never passes the twelve-key check.
     */
    private void setupArguments(){
        String json = getArguments().getString("jsonObject","");
        try {
            jsonObject = new JSONObject(json);
            // only the count is logged, the words themselves are the wallet seed
            Log.e("", "::_ jsonObject words "+jsonObject.length());
        }catch (Exception e){

        }
    }

    private void setupLayout(View view){
        btNext = view.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);

        eWord7 = view.findViewById(R.id.eWord7);
        eWord8 = view.findViewById(R.id.eWord8);
        eWord9 = view.findViewById(R.id.eWord9);
        eWord10 = view.findViewById(R.id.eWord10);
        eWord11 = view.findViewById(R.id.eWord11);
        eWord12 = view.findViewById(R.id.eWord12);

        frame = view.findViewById(R.id.frame);
        ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);
        progressBar = view.findViewById(R.id.progressBar);
        vParent = view.findViewById(R.id.vParent);
        vParent.setOnTouchListener(onTouchListener);

    }
    /**
     * Runs on the executor only to hop back to the UI thread. There it proceeds only if the scan
     * produced exactly twelve keys; any other count leaves the screen unchanged.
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
                                    // Sleeps on the pool thread, not the UI thread, so the overlay
                                    // and spinner shown just before can draw during the wait.
                                    sleep(750);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Mnemonic.generateCustomWords(getActivity(), jsonScanned);
                                            PinFragmentJ fragment = new PinFragmentJ();
                                            fragmentAdd(fragment,"PinFragment");
                                            // Restores the button label and hides the overlay 250
                                            // ms after the PIN fragment is added, so this screen
                                            // looks normal if the user comes back.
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
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ivBack:{
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.btNext:{
                    stopExtraClick(btNext,750);
                    // Any exception in this block is swallowed without a message or alert.
                    try {
                        String wordA = eWord7.getText().toString();
                        String wordB = eWord8.getText().toString();
                        String wordC = eWord9.getText().toString();
                        String wordD = eWord10.getText().toString();
                        String wordE = eWord11.getText().toString();
                        String wordF = eWord12.getText().toString();

                        // Empty fields are reported before spelling, so one dialog covers any
                        // missing entries.
                        if (!wordA.isEmpty() && !wordB.isEmpty() && !wordC.isEmpty() && !wordD.isEmpty() && !wordE.isEmpty() && !wordF.isEmpty()) {
                            // One unknown word rejects all six and nothing is stored, so
                            // jsonObject keeps the values from any earlier successful Next.
                            if (!arrayList.contains(wordA) || !arrayList.contains(wordB) || !arrayList.contains(wordC) || !arrayList.contains(wordD) || !arrayList.contains(wordE) || !arrayList.contains(wordF)) {
                                alert("Incorrect Words","Please verify and check the words you used are correct.");
                                return;
                            }
                            // put overwrites existing keys, so pressing Next again replaces word7
                            // to word12 instead of adding new keys.
                            jsonObject.put("word7",wordA);
                            jsonObject.put("word8",wordB);
                            jsonObject.put("word9",wordC);
                            jsonObject.put("word10",wordD);
                            jsonObject.put("word11",wordE);
                            jsonObject.put("word12",wordF);

                            // Twelve means word1 to word6 from the arguments plus word7 to word12
                            // from here. If the arguments held fewer keys, the count falls short
                            // and the press has no further effect.
                            if(jsonObject.length() == 12){
                                ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
                                frame.setVisibility(View.VISIBLE);
                                btNext.setText("");
                                progressBar.setVisibility(View.VISIBLE);
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same off-UI-thread wait as the scan path, so the spinner
                                        // is drawn before the words are generated.
                                        sleep(750);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Mnemonic.generateCustomWords(getActivity(), jsonObject);
                                                PinFragmentJ fragment = new PinFragmentJ();
                                                fragmentAdd(fragment,"PinFragment");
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
            // Only touches on the background container hide the keyboard; returning false leaves
            // the touch unconsumed.
            if(v == vParent){
                ((MainActivityJ) getActivity()).hideKeyboard();
            }
            return false;
        }
    };


}
