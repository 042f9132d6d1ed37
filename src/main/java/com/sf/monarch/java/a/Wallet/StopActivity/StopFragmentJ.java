package com.sf.monarch.java.a.Wallet.StopActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.extensions.FragmentX;

/**
 * First step of creating a wallet: tells the user that the next screens show the 12 words that
 * are the only backup of the wallet. Next opens StopFragment2, where the user confirms it.
 */
public class StopFragmentJ extends FragmentX {

    private Button btNext;
    private ImageView ivBack;

    // ------------
    // Fragment
    // ------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name matches the tag WalletFragmentJ adds this fragment with, so back finds it.
        if (!MainActivityJ.managerTabA.contains("StopFragment"))
            MainActivityJ.managerTabA.add("StopFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_stop, container, false);

        btNext = (Button) rootView.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);

        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);

        return rootView;
    }

    // --------------
    // OnClick
    // --------------

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivBack:

                    getActivity().onBackPressed();

                    break;
                case R.id.btNext:

                    stopExtraClick(btNext, 750);

                    // Tagged with the name StopFragment2 registers in managerTabA.
                    StopFragment2 stopFragment2 = new StopFragment2();
                    fragmentAdd(stopFragment2, "StopFragment2");

                    break;
                default:

                    break;

            }
        }
    };

}
