/*
 * Keeps the user from reaching the paper-key screen until a checkbox is ticked. On creation it
 * records "StopFragment2" once in MainActivityJ.managerTabA. onCreateView inflates
 * activity_stop_v2, disables Next and wires the checkbox and both clickable views. Ticking the box
 * enables Next with the gradient background, and unticking disables it again with the dark rounded
 * one. An enabled Next adds a PaperKeyFragmentJ under the tag "PaperKeyFragment", while the back
 * image defers to the host activity.
 */
package com.sf.monarch.java.a.Wallet.StopActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.PaperKeyActivity.PaperKeyFragmentJ;
import com.util.extensions.FragmentX;

public class StopFragment2 extends FragmentX {

    private Button btNext;
    private CheckBox checkBox;
    private ImageView ivBack;

    // ------------
    // Fragment
    // ------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contains check stops duplicate "StopFragment2" entries when onCreate runs again for
        // a new instance.
        if (!MainActivityJ.managerTabA.contains("StopFragment2"))
            MainActivityJ.managerTabA.add("StopFragment2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_stop_v2, container, false);

        btNext = (Button) rootView.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);
        // Next starts disabled, so it cannot add the next fragment until the checked-change
        // listener below sees the box ticked.
        btNext.setEnabled(false);

        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);

        return rootView;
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

    // --------------
    // OnClick
    // --------------

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The background and the enabled state always change together, so the button only
            // looks active while it accepts clicks.
            if (isChecked) {
                btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
                btNext.setEnabled(true);
            } else{
                btNext.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
                btNext.setEnabled(false);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back and Next share this listener and are told apart by view id; other ids do
            // nothing.
            switch (view.getId()) {
                case R.id.ivBack:

                    getActivity().onBackPressed();

                    break;
                case R.id.btNext:

                    // This passes the same 750 that SendSeedFragment uses for its Next button.
                    stopExtraClick(btNext, 750);

                    PaperKeyFragmentJ keyFragmentJ = new PaperKeyFragmentJ();
                    fragmentAdd(keyFragmentJ, "PaperKeyFragment");

                    break;
                default:

                    break;

            }
        }
    };

}
