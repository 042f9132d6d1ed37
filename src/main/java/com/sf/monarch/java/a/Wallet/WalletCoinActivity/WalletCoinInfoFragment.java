/*
 * Shows an information screen for the XLM or XRP wallet, picking the layout from a symbol in the
 * fragment arguments. A switch on that screen saves the user's choice in Prefs under a key for
 * each symbol. The same switch also recolours its thumb and track to show whether it is checked.
 * The continue and exit views share one click listener.
 */
package com.sf.monarch.java.a.Wallet.WalletCoinActivity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Prefs;

public class WalletCoinInfoFragment extends Fragment {

    private String argSymbol;
    private Button bContinue;
    private ImageView iExit;
    private Switch switchS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the name "WalletCoinFragment" in the shared tab list; the contains check
        // prevents a duplicate entry when the fragment is created again.
        if (!MainActivityJ.managerTabA.contains("WalletCoinFragment")) {
            MainActivityJ.managerTabA.add("WalletCoinFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The argument key is read as written, "argSymobl". A null arguments Bundle, or a missing
        // key, throws NullPointerException by the equalsIgnoreCase call below at the latest.
        this.argSymbol = getArguments().getString("argSymobl");

        View fragmentView;

        // The match ignores case, and any other symbol gets the XRP layout. For example, "xlm"
        // picks the XLM layout, while "BTC" picks the XRP one.
        if (argSymbol.equalsIgnoreCase("XLM")) {
            fragmentView = inflater.inflate(R.layout.activity_wallet_info_xlm, container, false);
        } else {
            fragmentView = inflater.inflate(R.layout.activity_wallet_info_xrp, container, false);
        }

        bContinue = fragmentView.findViewById(R.id.bContinue);
        bContinue.setOnClickListener(onClickListener);

        iExit = fragmentView.findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);

        switchS = fragmentView.findViewById(R.id.sSwitch);
        // Only XRP or XLM are handled. For any other symbol the XRP layout is shown, but toggling
        // stores nothing and leaves the colours as they were.
        switchS.setOnCheckedChangeListener((button, isChecked) -> {

            if (argSymbol.equalsIgnoreCase("XRP")) {

                // The preference holds text, the string "true" or "false", not a boolean value.
                String b = (isChecked) ? "true" : "false";
                Prefs.set(getActivity(), "info_xrp", b);

                // Checked gives the gold_af7902 thumb and the white_cc track; unchecked gives a
                // black thumb and a white track. SRC_IN paints the filter colour inside the
                // drawable's existing shape.
                switchS.getThumbDrawable().setColorFilter(isChecked ? getResources().getColor(R.color.gold_af7902) : Color.BLACK, PorterDuff.Mode.SRC_IN);
                switchS.getTrackDrawable().setColorFilter(!isChecked ? Color.WHITE : getResources().getColor(R.color.white_cc), PorterDuff.Mode.SRC_IN);

                // setSplitTrack exists only from API 21, hence the version check. Turning it off
                // draws the track unbroken beneath the thumb.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    switchS.setSplitTrack(false);
                }
            }

            if (argSymbol.equalsIgnoreCase("XLM")) {

                String b = (isChecked) ? "true" : "false";
                Prefs.set(getActivity(), "info_xlm", b);

                switchS.getThumbDrawable().setColorFilter(isChecked ? getResources().getColor(R.color.gold_af7902) : Color.BLACK, PorterDuff.Mode.SRC_IN);
                // These are the same colours as the XRP branch, with the track condition written
                // the other way round.
                switchS.getTrackDrawable().setColorFilter(isChecked ? getResources().getColor(R.color.white_cc) : Color.WHITE, PorterDuff.Mode.SRC_IN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    switchS.setSplitTrack(false);
                }
            }
        });

        // Applies the unchecked look before any toggle. These calls use SRC_ATOP, while the
        // listener uses SRC_IN.
        switchS.getThumbDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        switchS.getTrackDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        return fragmentView;
    }

    View.OnClickListener onClickListener = view -> {

        switch (view.getId()) {

            case R.id.bContinue:

                break;

            case R.id.iExit:

                break;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
