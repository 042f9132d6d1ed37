/*
 * Runs a two-step PIN setup on a keypad. The first four digits fill arrayPin, and after
 * confirmation another four fill arrayPin2. The click listener adds or removes digits and colours
 * the four dots. When a list reaches four digits, it submits the shared runnable to the pool, at
 * most once per entry, through the isPin and isPin2 flags. The runnable waits 100 ms, then on the
 * UI thread either switches to the confirm step or compares the lists. A match stores the PIN,
 * generates the seed and starts the wallet; a mismatch shakes the dots and drops the last confirm
 * digit. isPinEntered tells every method which step is active.
 */
package com.sf.monarch.java.a.Wallet.PinActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Anim;
import com.util.classes.Prefs;
import com.util.crypto.Seed;
import com.util.extensions.FragmentX;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three flags hold the state. isPinEntered marks the confirm step, and isPin and isPin2 mark that
 * the runnable is already queued for the first and the second entry.
 */
public class PinFragmentJ extends FragmentX {

    // ARRAYLISTS
    private ArrayList<Button> arrayList = new ArrayList<>();
    /**
     * The first entry, as one-character digit strings, is never longer than four.
     */
    private ArrayList<String> arrayPin = new ArrayList<>();
    /**
     * The confirm entry follows the same limit of four and is compared to arrayPin.
     */
    private ArrayList<String> arrayPin2 = new ArrayList<>();

    // COMPONENT
    private View vDot1, vDot2, vDot3, vDot4, vDots;
    /**
     * An overlay shown briefly by freeze and during the switch to the confirm step.
     */
    private FrameLayout frame;
    private ImageView ivBack;
    private TextView tNavi, tDescript;

    // BOOLEAN
    private boolean isPin = false, isPinEntered = false, isPin2 = false;

    // EXECUTOR SERVICE
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    // BUTTONS
    private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, bt0, bDelete;

    // ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag goes into MainActivityJ.managerTabA only if absent, so re-creating the fragment
        // adds no duplicate.
        if (!MainActivityJ.managerTabA.contains("PinFragment")) MainActivityJ.managerTabA.add("PinFragment");
    }

    // ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pin, container, false);
        // setupArray must run first, because setupLayout attaches the listener by iterating
        // arrayList. In the other order no digit button would get a listener.
        setupArray(view);
        setupLayout(view);
        return view;
    }

    // ON ACTIVITY CREATED
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // ON START
    @Override
    public void onStart() {
        super.onStart();
    }

    // ON RESUME
    @Override
    public void onResume() {
        super.onResume();
    }

    // ON PAUSE
    @Override
    public void onPause() {
        super.onPause();
    }

    // ON STOP
    @Override
    public void onStop() {
        super.onStop();
    }

    // ON DESTROY VIEW
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ON DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets queued ones finish, such as a pending freeze or
        // the runnable.
        executorService.shutdown();
    }

    // ON DETACH
    @Override
    public void onDetach() {
        super.onDetach();
    }

    // ON SAVE INSTANCE STATE
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // ON CLICK LISTENER
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivBack:
                    getActivity().onBackPressed();
                    break;
                // Each digit case writes to the list of the active step. Once it holds four
                // digits, further taps are ignored.
                case R.id.bt0:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("0");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("0");
                    }
                    break;
                case R.id.bt1:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("1");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("1");
                    }
                    break;
                case R.id.bt2:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("2");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("2");
                    }
                    break;
                case R.id.bt3:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("3");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("3");
                    }
                    break;
                case R.id.bt4:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("4");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("4");
                    }
                    break;
                case R.id.bt5:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("5");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("5");
                    }
                    break;
                case R.id.bt6:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("6");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("6");
                    }
                    break;
                case R.id.bt7:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("7");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("7");
                    }
                    break;
                case R.id.bt8:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("8");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("8");
                    }
                    break;
                case R.id.bt9:
                    if (!isPinEntered) {
                        if (arrayPin.size() < 4) arrayPin.add("9");
                    } else {
                        if (arrayPin2.size() < 4) arrayPin2.add("9");
                    }
                    break;
                // Delete greys the dot at the current length and removes the last digit. For
                // example, with three digits, vDot3 is cleared and index 2 removed. On an empty
                // list nothing happens.
                case R.id.bDelete:
                    if (!isPinEntered) {
                        if (arrayPin.size() == 1) {
                            arrayPin.remove(0);
                            vDot1.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin.size() == 2) {
                            arrayPin.remove(1);
                            vDot2.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin.size() == 3) {
                            arrayPin.remove(2);
                            vDot3.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin.size() == 4) {
                            arrayPin.remove(3);
                            vDot4.setBackgroundResource(R.drawable.shape_circle);
                        }
                    } else {
                        if (arrayPin2.size() == 1) {
                            arrayPin2.remove(0);
                            vDot1.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin2.size() == 2) {
                            arrayPin2.remove(1);
                            vDot2.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin2.size() == 3) {
                            arrayPin2.remove(2);
                            vDot3.setBackgroundResource(R.drawable.shape_circle);
                        } else if (arrayPin2.size() == 4) {
                            arrayPin2.remove(3);
                            vDot4.setBackgroundResource(R.drawable.shape_circle);
                        }
                    }
                    break;
            }

            // The frame is shown for 50 ms; the wait runs on the pool, not on the UI thread.
            freeze(50);

            // The dot whose number equals the new length turns yellow. For example, a third digit
            // lights vDot3, and after a delete down to two, vDot2 is set yellow again. A length of
            // zero lights nothing.
            if (!isPinEntered) {
                if (arrayPin.size() == 1) vDot1.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin.size() == 2) vDot2.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin.size() == 3) vDot3.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin.size() == 4) vDot4.setBackgroundResource(R.drawable.shape_circle_yellow);
            } else {
                if (arrayPin2.size() == 1) vDot1.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin2.size() == 2) vDot2.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin2.size() == 3) vDot3.setBackgroundResource(R.drawable.shape_circle_yellow);
                else if (arrayPin2.size() == 4) vDot4.setBackgroundResource(R.drawable.shape_circle_yellow);
            }

            // Each step submits once per full four-digit entry, guarded by isPin and isPin2.
            if (isPinEntered && arrayPin2.size() == 4) {
                // The runnable clears isPin2 again when the entries differ, so retyping the fourth
                // digit can submit it once more.
                if (!isPin2) {
                    isPin2 = true;
                    executorService.submit(runnable);
                }
            } else {
                // When isPin is already set, repeated taps at four digits queue nothing. The
                // runnable clears the flag if a delete dropped the list below four during its
                // wait.
                if (arrayPin.size() == 4) {
                    if (!isPin) {
                        isPin = true;
                        executorService.submit(runnable);
                    }
                }
            }
        }
    };

    // RUNNABLE
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Waits 100 ms on the pool thread; all list and view work then happens on the UI
            // thread.
            sleep(100);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sizes are checked again here because digits can be deleted between
                    // submission and this point.
                    if (!isPinEntered) {
                        if (arrayPin.size() == 4) {
                            // An empty arrayPin2 shows the confirm step has not started yet, so
                            // the switch happens only once.
                            if (arrayPin2.size() == 0) {

                                // FREEZE
                                frame.setVisibility(View.VISIBLE);

                                // SETUP
                                isPinEntered = true;
                                tNavi.setText("CONFIRM PIN");
                                tDescript.setText("Re-enter your PIN.");
                                // All dots go back to grey so the confirm entry fills them from
                                // vDot1 again.
                                vDot1.setBackgroundResource(R.drawable.shape_circle);
                                vDot2.setBackgroundResource(R.drawable.shape_circle);
                                vDot3.setBackgroundResource(R.drawable.shape_circle);
                                vDot4.setBackgroundResource(R.drawable.shape_circle);

                                // FREEZE
                                frame.setVisibility(View.GONE);

                            }
                        } else isPin = false;
                    } else {
                        // The flag is cleared first so a mismatch leaves the next full entry free
                        // to resubmit. A match sets it again so no later tap queues another check.
                        isPin2 = false;
                        if (arrayPin.size() == 4) {
                            if (arrayPin2.size() == 4) {
                                // ArrayList.equals compares the digits in order. For example,
                                // 1,2,3,4 matches only 1,2,3,4, not 4,3,2,1.
                                if (arrayPin.equals(arrayPin2)) {
                                    isPin2 = true;
                                    // Joins the four digits into one string; for example,
                                    // ["0","7","1","9"] becomes "0719".
                                    String pin = arrayPin.get(0)+arrayPin.get(1)+arrayPin.get(2)+arrayPin.get(3);
                                    // The PIN is stored under "pin" before the seed is generated
                                    // and the wallet listener starts.
                                    Prefs.set(getActivity(), "pin", pin);
                                    Seed.generateSeed(getActivity());
                                    ((MainActivityJ) getActivity()).listener.walletBegin();
                                    // The static slpWallet is cleared. If a fragment tagged
                                    // "WalletFragment" exists, its bchSetup runs; without one,
                                    // that step is skipped.
                                    WalletFragmentJ.slpWallet = null;
                                    Fragment fragment = fragmentTag("WalletFragment");
                                    if (fragment != null) ((WalletFragmentJ) fragment).listener.bchSetup();
                                } else {
                                    Anim.bounce(vDots);
                                    // Only the fourth confirm digit is removed and its dot greyed.
                                    // The first three stay, so the user retypes just the last
                                    // digit.
                                    arrayPin2.remove(3);
                                    vDot4.setBackgroundResource(R.drawable.shape_circle);
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    // SETUP ARRAY
    private void setupArray(View view) {
        bt0 = view.findViewById(R.id.bt0);
        bt1 = view.findViewById(R.id.bt1);
        bt2 = view.findViewById(R.id.bt2);
        bt3 = view.findViewById(R.id.bt3);
        bt4 = view.findViewById(R.id.bt4);
        bt5 = view.findViewById(R.id.bt5);
        bt6 = view.findViewById(R.id.bt6);
        bt7 = view.findViewById(R.id.bt7);
        bt8 = view.findViewById(R.id.bt8);
        bt9 = view.findViewById(R.id.bt9);
        // Clearing first keeps a re-created view from adding the buttons a second time.
        arrayList.clear();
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

    // SETUP LAYOUT
    private void setupLayout(View view) {

        // BUTTONS
        for (Button button : arrayList) button.setOnClickListener(onClickListener);
        // Delete is bound on its own because arrayList holds only the ten digit buttons.
        bDelete = view.findViewById(R.id.bDelete);
        bDelete.setOnClickListener(onClickListener);

        // FRAME
        frame = view.findViewById(R.id.frame);

        // BACK
        ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);

        // TEXT
        tNavi = view.findViewById(R.id.tNavi);
        tDescript = view.findViewById(R.id.tDescript);

        // DOTS
        vDot1 = view.findViewById(R.id.vDot1);
        vDot2 = view.findViewById(R.id.vDot2);
        vDot3 = view.findViewById(R.id.vDot3);
        vDot4 = view.findViewById(R.id.vDot4);
        vDots = view.findViewById(R.id.vDots);
    }

    // FREEZE
    public void freeze(int time) {
        // The frame stays visible while sleep runs on the pool, and is hidden on the UI thread
        // afterwards.
        frame.setVisibility(View.VISIBLE);
        // Each call submits its own hide task, so taps close together show and hide the overlay in
        // overlapping 50 ms windows.
        executorService.submit(() -> {
            sleep(time);
            // The overlay is hidden only if the fragment is still attached to an activity when the
            // wait ends.
            if (getActivity() != null) getActivity().runOnUiThread(() -> frame.setVisibility(View.GONE));
        });
    }
}
