/*
 * Shows the seed-backup screen. On creation it records its name in the shared
 * MainActivityJ.managerTabA list, then inflates activity_send_seed and sends the Next button, the
 * Email button and the back image through one click listener. Next adds a PinFragmentJ under the
 * tag "PinFragment". Email reads the stored "mnemonic" JSON from Prefs, turns its twelve words
 * into a numbered text body and hands it to a send chooser, while back defers to the host
 * activity. The window is held at SOFT_INPUT_ADJUST_NOTHING and the keyboard is hidden on stop.
 */
package com.sf.monarch.java.a.Wallet.SendSeedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.PinActivity.PinFragmentJ;
import com.util.classes.Prefs;
import com.util.extensions.FragmentX;

import org.json.JSONObject;

public class SendSeedFragment extends FragmentX {

    private Button bNext;
    private Button bEmail;
    private ImageView iBack;

    // ------------
    // Fragment
    // ------------

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contains check keeps at most one "SendSeedFragment" entry, even when onCreate runs
        // again for a new instance of this fragment.
        if (!MainActivityJ.managerTabA.contains("SendSeedFragment"))
            MainActivityJ.managerTabA.add("SendSeedFragment");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_send_seed, container, false);

        setupLayout(rootView);

        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

        // The same mode is set on resume and on pause, so leaving this screen does not bring back
        // whatever mode the window had before.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void onPause() {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void onStop() {
        // The keyboard is hidden through the static MainActivityJ.activity, and the cast throws
        // ClassCastException if that field holds another activity type.
        super.onStop();

        ((MainActivityJ) MainActivityJ.activity).hideKeyboard();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // --------------
    // OnClick
    // --------------

    View.OnClickListener onClickListener = view -> {

        // One listener serves all three views and dispatches on the clicked view's id; any other
        // id falls to default and does nothing.
        switch (view.getId()) {

            case R.id.bNext:
                stopExtraClick(bNext, 750);
                fragmentAdd(new PinFragmentJ(), "PinFragment");
                break;

            case R.id.bEmail:

                try {

                    // The stored value must be a JSON object with keys word1 through word12.
                    // getString throws on any missing key, which jumps to the catch before an
                    // intent is built.
                    JSONObject jSeed = new JSONObject(Prefs.get(getActivity(), "mnemonic"));

                    String w1 = "1. " + jSeed.getString("word1") + "\n";
                    String w2 = "2. " + jSeed.getString("word2") + "\n";
                    String w3 = "3. " + jSeed.getString("word3") + "\n";
                    String w4 = "4. " + jSeed.getString("word4") + "\n";
                    String w5 = "5. " + jSeed.getString("word5") + "\n";
                    String w6 = "6. " + jSeed.getString("word6") + "\n";
                    String w7 = "7. " + jSeed.getString("word7") + "\n";
                    String w8 = "8. " + jSeed.getString("word8") + "\n";
                    String w9 = "9. " + jSeed.getString("word9") + "\n";
                    String w10 = "10. " + jSeed.getString("word10") + "\n";
                    String w11 = "11. " + jSeed.getString("word11") + "\n";
                    String w12 = "12. " + jSeed.getString("word12") + "\n";
                    // Example: with "apple" as word1 and "bread" as word2, the body starts "1.
                    // apple\n2. bread\n", giving twelve numbered lines that each end in a newline.
                    String body = w1 + w2 + w3 + w4 + w5 + w6 + w7 + w8 + w9 + w10 + w11 + w12;

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/html");
                    email.putExtra(Intent.EXTRA_EMAIL, "");
                    email.putExtra(Intent.EXTRA_SUBJECT, "Monarch Wallet Seed");
                    email.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(email, "Send Email"));

                } catch (Exception e) {
                    // Every exception from the block lands here, a failed JSON parse included, and
                    // each one shows this same alert.
                    alert("Alert", "No email application found to open with.");
                }

                break;

            case R.id.iBack:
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

        bEmail = (Button) rootView.findViewById(R.id.bEmail);
        bEmail.setOnClickListener(onClickListener);

        iBack = (ImageView) rootView.findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
    }

}
