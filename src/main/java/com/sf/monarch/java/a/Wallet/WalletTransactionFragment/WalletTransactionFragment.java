/*
 * Shows the success screen after a wallet transaction. It sets the static isTransaction and
 * records itself once in MainActivityJ.managerTabA. In onCreateView it reads its arguments, binds
 * the views, fades the background in and slides the success image in. A pooled background task
 * waits 1200 ms and then, on the UI thread, clicks the success image, whose listener starts its
 * frame animation. Done pops back through the activity, and the pool is shut down in onDestroy.
 */
package com.sf.monarch.java.a.Wallet.WalletTransactionFragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Anim;
import com.util.extensions.FragmentX;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WalletTransactionFragment extends FragmentX {

    /**
     * Set to true each time this screen is created; nothing in this class resets it.
     */
    public static boolean isTransaction;

    private Button bDone;

    private ImageView iSuccess;

    /**
     * Taken from iSuccess's background in setupLayout and started only by iSuccess's click
     * listener.
     */
    private AnimationDrawable animationDrawable;

    private View vBg;

    private String argName, argSymbol, argPrice, argCrypto, argToken,
            argContract, argHex, argDecimals, argAddress, argHash;

    /**
     * Runs the delayed click task; after onDestroy shuts it down, further submits are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * bDone pops back through the static MainActivityJ.activity, iBack through this fragment's own
     * host activity.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()){
            case R.id.bDone:
                MainActivityJ.activity.onBackPressed();
                break;
            case R.id.iBack:
                getActivity().onBackPressed();
                break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("::_WalletTransaction", "onCreate ");

        isTransaction = true;

        // The contains check keeps the name from being added twice when the fragment is created
        // again.
        if(!MainActivityJ.managerTabA.contains("WalletTransactionFragment"))
            MainActivityJ.managerTabA.add("WalletTransactionFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_wallet_transaction, container, false);
        Log.e("::_WalletTransaction", "onCreateView ");

        // Both calls must come before the try block, which uses the iSuccess and vBg fields they
        // assign.
        init();
        setupLayout(view);

        // Both views start transparent and offset by vBg's height, then are made visible so the
        // Anim calls can bring them in.
        try {
            iSuccess.setAlpha(0f);
            vBg.setAlpha(0f);

            iSuccess.setTranslationY(vBg.getHeight());
            vBg.setTranslationY(vBg.getHeight());

            iSuccess.setVisibility(View.VISIBLE);
            vBg.setVisibility(View.VISIBLE);

            Anim.fade(vBg, 0f, 1f, 300, 300);
            Anim.translationYWithFade(iSuccess, 0.85f, 0, 600, 600);

            // Play the success animation after a short delay
            executorService.submit(() -> {
                // Only the wait runs on the worker thread; the click is posted to the UI thread
                // because views may only be touched there.
                sleep(1200);
                getActivity().runOnUiThread(() -> {
                    try {
                        // This runs the listener set in setupLayout, which starts
                        // animationDrawable; any failure is logged, not thrown.
                        iSuccess.callOnClick();
                    }catch (Exception exception){
                        Log.e("::_WalletTransaction", "iSuccess callOnClick exception " + exception.getMessage());
                    }
                });
            });
        }catch (Exception exception){
            Log.e("::_WalletTransaction", "onStart exception " + exception.getMessage());
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("::_WalletTransaction", "onStart ");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Pan mode holds only while this screen is resumed, since onPause switches it to
        // adjust-nothing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Log.e("::_WalletTransaction", "onResume ");
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        Log.e("::_WalletTransaction", "onResume ");
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
        Log.e("::_WalletTransaction", "onStop ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        Log.e("::_WalletTransaction", "onDestroy ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("::_WalletTransaction", "onDestroyView ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("::_WalletTransaction", "onDetach ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    private void init() {
        // Arguments must be set and include argName, or toUpperCase throws; the other values are
        // stored as given, possibly null.
        argName = getArguments().getString("argName").toUpperCase(Locale.US);
        argSymbol = getArguments().getString("argSymbol");
        argPrice = getArguments().getString("argPrice");
        argCrypto = getArguments().getString("argCrypto");
        argToken = getArguments().getString("argToken");
        argContract = getArguments().getString("argContract");
        argHex = getArguments().getString("argHex");
        argDecimals = getArguments().getString("argDecimals");
        argAddress = getArguments().getString("argAddress");
        argHash = getArguments().getString("argHash");
    }

    private void setupLayout(View view) {
        bDone = view.findViewById(R.id.bDone);
        bDone.setOnClickListener(onClickListener);

        iSuccess = view.findViewById(R.id.iSuccess);
        // The background must be set before getBackground is cast, so success_anim has to load as
        // an AnimationDrawable.
        iSuccess.setBackgroundResource(R.drawable.success_anim);
        animationDrawable = (AnimationDrawable) iSuccess.getBackground();

        iSuccess.setOnClickListener(v -> animationDrawable.start());

        vBg = view.findViewById(R.id.vBg);
    }


}
