/*
 * Shows a twelve-word mnemonic read from preferences, both as text and as a QR code. onCreateView
 * first binds the views, then fills the words, then starts the QR build. That order matters
 * because setupQR reads the jsonMnemonic that setupWords parsed. The QR payload is built on a
 * worker thread and the bitmap is set on the UI thread. An overlay frame fades in when iScan is
 * clicked and fades out when touched, with frameBlocker shown during each transition.
 */
package com.sf.monarch.java.e;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Anim;
import com.util.classes.Bitmaps;
import com.util.classes.Prefs;
import com.util.extensions.FragmentX;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ProfileSeedFragment extends FragmentX {

    private FrameLayout frame, frameBlocker;
    private ImageView ivBack, iScan, iQR;

    private TextView
            tWord1, tWord2, tWord3, tWord4,
            tWord5, tWord6, tWord7, tWord8,
            tWord9, tWord10, tWord11, tWord12;
    /**
     * Each name must match a view id in the layout; getIdentifier resolves them into textViewArray
     * in this order.
     */
    private String[] stringArray = {
            "tWord1", "tWord2", "tWord3", "tWord4",
            "tWord5", "tWord6", "tWord7", "tWord8",
            "tWord9", "tWord10", "tWord11", "tWord12"};
    /**
     * Holds the views filled by setupWords; index 0 is the view whose id name is "tWord1".
     */
    private TextView[] textViewArray = new TextView[12];
    private RelativeLayout vQR;

    /**
     * Starts empty, so if preferences cannot be parsed, setupQR's getString calls throw and no QR
     * is drawn.
     */
    private JSONObject jsonMnemonic = new JSONObject();

    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    public ProfileSeedFragment() {   }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainActivityJ.managerTabE.contains("ProfileSeedFragment")) {
            MainActivityJ.managerTabE.add("ProfileSeedFragment");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_profile_seed, container, false);
        setupLayout(v);
        setupWords();
        setupQR();
        return v;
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
        executorService.shutdownNow();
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setupLayout(View v) {
        frame = v.findViewById(R.id.frame);
        frame.setOnTouchListener(onTouchListener);
        frameBlocker = v.findViewById(R.id.frameBlocker);

        ivBack = v.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);
        iScan = v.findViewById(R.id.iScan);
        iScan.setOnClickListener(onClickListener);
        iQR = v.findViewById(R.id.iQR);
        tWord1 = v.findViewById(R.id.tWord1);
        tWord2 = v.findViewById(R.id.tWord2);
        tWord3 = v.findViewById(R.id.tWord3);
        tWord4 = v.findViewById(R.id.tWord4);
        tWord5 = v.findViewById(R.id.tWord5);
        tWord6 = v.findViewById(R.id.tWord6);
        tWord7 = v.findViewById(R.id.tWord7);
        tWord8 = v.findViewById(R.id.tWord8);
        tWord9 = v.findViewById(R.id.tWord9);
        tWord10 = v.findViewById(R.id.tWord10);
        tWord11 = v.findViewById(R.id.tWord11);
        tWord12 = v.findViewById(R.id.tWord12);

        // Resolve the word views by their id names so they can be filled in order
        for (int i = 0; i < stringArray.length; i++) {
            int res = getResources()
                    .getIdentifier(stringArray[i], "id", getActivity().getPackageName());
            textViewArray[i] = v.findViewById(res);
        }

        vQR = v.findViewById(R.id.vQR);
        // Makes the QR container a square half the screen width, for example 540 by 540 when
        // screenWidth() returns 1080.
        vQR.getLayoutParams().width = screenWidth() / 2;
        vQR.getLayoutParams().height = screenWidth() / 2;
    }
    private void setupWords() {
        try {
            // A missing or malformed "mnemonic" value throws here, before the assignment, so
            // jsonMnemonic keeps its empty object and no word is shown.
            jsonMnemonic = new JSONObject(Prefs.get(getActivity(), "mnemonic"));
            int i = 0;
            Iterator<String> iterator = jsonMnemonic.keys();
            // Words are placed by iteration position, not by key name, so the display order
            // follows the order in which keys() yields them.
            while (iterator.hasNext()) {
                // A thirteenth key would index past the twelve-slot array and throw; the catch
                // leaves the first twelve words shown.
                textViewArray[i].setText(jsonMnemonic.getString(iterator.next()));
                i++;
            }
        } catch (Exception e) {
            Log.e("",  "::_ PaperKeyFragment : setupWords : Exception " + e.toString());
        }
    }
    private void setupQR() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike setupWords, this reads keys word1 to word12 by name, so it does not
                    // depend on iteration order. It throws if any one of them is missing.
                    String mnemonic =
                            jsonMnemonic.getString("word1") + " " +
                            jsonMnemonic.getString("word2") + " " +
                            jsonMnemonic.getString("word3") + " " +
                            jsonMnemonic.getString("word4") + " " +
                            jsonMnemonic.getString("word5") + " " +
                            jsonMnemonic.getString("word6") + " " +
                            jsonMnemonic.getString("word7") + " " +
                            jsonMnemonic.getString("word8") + " " +
                            jsonMnemonic.getString("word9") + " " +
                            jsonMnemonic.getString("word10") + " " +
                            jsonMnemonic.getString("word11") + " " +
                            jsonMnemonic.getString("word12");
                    JSONObject data = new JSONObject();
                    // The QR encodes a JSON object, not the bare phrase: for example
                    // {"monarch-wallet-seed":"w1 w2 … w12"}.
                    data.put("monarch-wallet-seed", mnemonic);
                    final Bitmap bitmap = Bitmaps.createQR(data.toString(), 288);
                    // The bitmap is made on the worker thread, but the ImageView is updated on the
                    // UI thread.
                    getActivity().runOnUiThread(() -> iQR.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.e("",  "::_ ProfileSeedFragment : setupQR : Exception " + e.toString());
                }
            }
        });
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View arg0, MotionEvent arg1) {
            // Only touches on the overlay frame start the fade-out; touches on other views pass
            // through unchanged.
            if (arg0 == frame) {
                frameBlocker.setVisibility(View.VISIBLE);
                Anim.fade(getActivity(), frame, 1, 0, 200, 0);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The 200 ms wait matches the fade duration, so frame and frameBlocker
                        // become GONE only after the fade-out ends.
                        sleep(200);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frame.setVisibility(View.GONE);
                                frameBlocker.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
            // Returning false leaves the touch unconsumed, so it still reaches other handlers.
            return false;
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.ivBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.iScan:
                    // frameBlocker stays visible while the frame fades in over 300 ms and is
                    // removed 350 ms later, 50 ms after the fade should finish.
                    frameBlocker.setVisibility(View.VISIBLE);
                    Anim.fade(getActivity(), frame, 0, 1, 300, 0);
                    frame.setVisibility(View.VISIBLE);
                    // The no-argument Handler posts to the looper of the calling thread; click
                    // callbacks run on the main thread, so the hide runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frameBlocker.setVisibility(View.GONE);
                        }
                    }, 350);
                    break;
            }
        }
    };
}
