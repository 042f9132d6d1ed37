package com.sf.monarch.java.a.Wallet.PaperKeyActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.SendSeedActivity.SendSeedFragment;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Prefs;
import com.util.crypto.Mnemonic;
import com.util.extensions.FragmentX;

import org.json.JSONObject;

/**
 * Shows the 12 words of the new wallet (Prefs "mnemonic", keys word1 to word12) to be written on
 * paper. Next goes on to SendSeedFragment, which offers to email them and then leads to the PIN.
 */
public class PaperKeyFragmentJ extends FragmentX {

    private Button bNext;
    private ImageView ivBack;
    private TextView tWords;

    // ------------
    // Fragment
    // ------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name matches the tag StopFragment2 adds this fragment with, so back finds it.
        if (!MainActivityJ.managerTabA.contains("PaperKeyFragment"))
            MainActivityJ.managerTabA.add("PaperKeyFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_paper_key, container, false);

        setupLayout(rootView);
        setupWords();

        return rootView;
    }

    // --------------
    // OnClick
    // --------------

    View.OnClickListener onClickListener = view -> {

        switch (view.getId()) {

            case R.id.bNext:
                stopExtraClick(bNext, 750);
                // Tagged with the name SendSeedFragment registers in managerTabA.
                fragmentAdd(new SendSeedFragment(), "SendSeedFragment");
                break;

            case R.id.ivBack:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    };

    // --------------
    // Utils
    // --------------

    private void setupLayout(View rootView) {

        bNext = (Button) rootView.findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);

        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(onClickListener);

        tWords = (TextView) rootView.findViewById(R.id.tWords);
    }

    /**
     * Lists the words one a line, numbered: "1. word1" to "12. word12". MainActivityJ makes the
     * words on the first start; they are made here only if they were cleared since.
     */
    private void setupWords() {
        try {
            if (Objects.mnemonic(getActivity()) == null) Mnemonic.generateWords(getActivity());

            JSONObject jSeed = new JSONObject(Prefs.get(getActivity(), "mnemonic"));

            StringBuilder words = new StringBuilder();
            for (int i = 1; i <= 12; i++) {
                words.append(i).append(". ").append(jSeed.getString("word" + i));
                if (i < 12) words.append("\n");
            }
            tWords.setText(words.toString());
        } catch (Exception e) {
            Log.e("::_PaperKey", "setupWords exception " + e.getMessage());
        }
    }

}
