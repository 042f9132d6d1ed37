/*
 * Shows a claim-success sheet for one transaction ID passed in the fragment arguments. The sheet
 * animates in each time the fragment starts, and a frame animation plays after it. onCreateView
 * wires the views and onStart drives the entrance. onStart also schedules the success animation on
 * a small thread pool, which onDestroy shuts down. The view button opens the transaction on a web
 * block explorer, and the cancel button goes through the activity's back handling.
 */
package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Anim;
import com.util.extensions.FragmentX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WalletCoinClaimFragment extends FragmentX {

    private TextView tClaimTx;
    private Button bCancelClaim, bViewClaim;
    /**
     * Its worker threads only sleep and then post back to the UI thread. The pool lives as long as
     * the fragment and takes no new tasks after the shutdown in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    private ImageView iSuccess;
    private AnimationDrawable animationDrawable;
    private View vClaimSuccess, vClaimSuccessBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contains check keeps a single entry in the shared tab list even when the fragment is
        // created again, for example after a configuration change.
        if (!MainActivityJ.managerTabA.contains("WalletCoinClaimFragment")) {
            MainActivityJ.managerTabA.add("WalletCoinClaimFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.activity_wallet_coin_claim, container, false);

        bCancelClaim = fragmentView.findViewById(R.id.bCancelClaim);
        bCancelClaim.setOnClickListener(onClickListener);
        bViewClaim = fragmentView.findViewById(R.id.bViewClaim);
        bViewClaim.setOnClickListener(onClickListener);

        iSuccess = fragmentView.findViewById(R.id.iSuccess);
        // The background must be an animation-list drawable, or the cast on the next line throws
        // ClassCastException. Starting it from a click listener means both a tap and the delayed
        // callOnClick in onStart can replay it.
        iSuccess.setBackgroundResource(R.drawable.success_anim);
        animationDrawable = (AnimationDrawable) iSuccess.getBackground();
        iSuccess.setOnClickListener(v -> animationDrawable.start());

        tClaimTx = fragmentView.findViewById(R.id.tClaimTx);
        // Requires an arguments Bundle. The text shown here is also the source of the explorer
        // URL, so this value decides which transaction the view button opens.
        tClaimTx.setText(getArguments().getString("tx"));

        vClaimSuccessBg = fragmentView.findViewById(R.id.vClaimSuccessBg);
        vClaimSuccess = fragmentView.findViewById(R.id.vClaimSuccess);
        vClaimSuccess.setBackgroundResource(R.drawable.bg_black_r8_tl_tr_alpha);

        return fragmentView;
    }

    View.OnClickListener onClickListener = v -> {

        switch (v.getId()) {

            case R.id.bViewClaim:

                // Trimming keeps stray whitespace in the displayed ID out of the URL path.
                String url = "https://neoscan.io/transaction/" + tClaimTx.getText().toString().trim();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.bCancelClaim:

                // Closing goes through the activity's back handling instead of this fragment
                // removing itself.
                getActivity().onBackPressed();
                break;

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both views are reset before every start so the entrance replays whenever the fragment
        // becomes visible again. The sheet is pushed down by a full screen height so its
        // translation slides it up into place.
        vClaimSuccessBg.setAlpha(0.0f);
        vClaimSuccess.setAlpha(0.0f);
        vClaimSuccess.setTranslationY(screenHeight());
        vClaimSuccessBg.setVisibility(View.VISIBLE);
        Anim.fade(vClaimSuccessBg, 0.0f, 1.0f, 300L, 300L);
        Anim.translationYWithFade(vClaimSuccess, 1.0f,0.0f,  600L, 600L);
        // The 1200 ms wait runs off the UI thread so it does not block drawing, and it equals the
        // sum of the two 600 ms values given to the sheet animation. The click is posted back with
        // runOnUiThread because views and the AnimationDrawable must be touched on the main
        // thread.
        executorService.submit(() -> {
            sleep(1200);
            getActivity().runOnUiThread(() -> iSuccess.callOnClick());
        });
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
        // shutdown refuses new submissions but lets a pending sleep task run to its end.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
