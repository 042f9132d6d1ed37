/*
 * Lets the user pick card or checking-account payment for one coin, then opens the matching next
 * screen. onCreate parses the coin JSON into the object field. setupLayout then wires the buttons
 * and hides the checking option when the coin's "sendwyre" flag is false. The shared click
 * listener writes payment keys into that same object and passes it on as a string extra. The
 * checking path also reads the stored "object_user" preference to choose between the transactions
 * screen and an external browser.
 */
package com.sf.monarch.java.a.Sendwyre.P2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P1.SendwyreCoins;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.P4.SendwyreData;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

/**
 * Screen for choosing card or checking-account payment for the coin from Sendwyre.coin (the
 * "jsonObject" extra, or the wallet screens' arg* extras). Each button forwards that object with
 * a "payment" key added.
 */
public class SendwyreSelection extends ActivityX {

    /**
     * Stays null if setupObject fails to parse. In that case setupLayout stops at the flag check
     * and leaves the checking option visible, and both payment buttons throw inside their catch
     * blocks, so nothing opens.
     */
    private JSONObject object;
    /**
     * Static handle to the live instance so other classes can reach it.
     */
    public static Activity activity;

    private Button bChecking, bCard;
    private ImageView iExit;
    private TextView textBank, textCard;
    private View vChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendwyre_selection);
        portraitMode();

        activity = this;

        // setupObject must run first, because setupLayout reads the "sendwyre" flag from object.
        setupObject();
        setupLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still refers to this instance, so a newer instance that has replaced
        // it keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }

    private void setupObject() {
        try {
            // Any parse failure is swallowed here and leaves object null.
            object = new JSONObject(Sendwyre.coin(this));
        }
        catch (Exception e) {}
    }

    private void setupLayout() {
        try {
            bChecking = findViewById(R.id.bChecking);
            bChecking.setOnClickListener(onClickListener);

            bCard = findViewById(R.id.bCard);
            bCard.setOnClickListener(onClickListener);

            iExit = findViewById(R.id.iExit);
            iExit.setOnClickListener(onClickListener);

            textBank = findViewById(R.id.textBank);
            textBank.setText(Html.fromHtml("<b>CHECKING ACCOUNT</b> related services are available in all states in the U.S. except for: " +
                    "Connecticut, Hawaii, New York, New Hampshire, Texas, Vermont, and Virginia."));

            textCard = findViewById(R.id.textCard);
            textCard.setText(Html.fromHtml("<b>CREDIT CARD</b> related services are available in all states in the U.S. except for: " +
                    "Alabama, Florida, Georgia, Hawaii, New Mexico, Oregon, Vermont, and Washington,"));

            vChecking = findViewById(R.id.vChecking);

            // hide the checking account option when it is not offered for this coin
            if (!object.getBoolean("sendwyre")) {
                vChecking.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {}
    }

    /**
     * One listener serves all three views and dispatches on view id. Each branch has its own try,
     * so a failure abandons only that click.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {

            case R.id.bCard:
                try {
                    stopExtraClick(bCard, 750L);

                    // put overwrites these keys on the shared field, so they stay on object. If
                    // the user comes back and picks checking, that intent still carries option
                    // buy.
                    object.put("payment", "simplex");
                    object.put("option", "buy");

                    Intent intent = new Intent(SendwyreSelection.this, SendwyreActivity.class);
                    intent.putExtra("jsonObject", object.toString());
                    startActivity(intent);
                }
                catch (Exception e) {}
                break;

            case R.id.bChecking:
                try {
                    stopExtraClick(bChecking, 500L);

                    object.put("payment", "sendwyre");

                    // With no stored user record, the coin goes to SendwyreActivity exactly as in
                    // the card path.
                    if (Prefs.get(SendwyreSelection.this, "object_user") == null) {
                        Intent intent = new Intent(SendwyreSelection.this, SendwyreActivity.class);
                        intent.putExtra("jsonObject", object.toString());
                        startActivity(intent);
                    }

                    else if (Prefs.get(SendwyreSelection.this, "object_user") != null) {
                        // This local object shadows the field and holds the user record. Inside
                        // the lambda, this.object below still means the activity's coin object.
                        JSONObject object = new JSONObject(Prefs.get(SendwyreSelection.this, "object_user"));
                        // getBoolean and getString throw if a key is missing; the outer catch then
                        // swallows it and no screen opens.
                        boolean needKyc = object.getBoolean("needKyc");
                        String sendwyreKyc = object.getString("sendwyre");

                        // verified users go straight to their transactions, others are sent to the web account
                        if (!needKyc && sendwyreKyc.equalsIgnoreCase("APPROVED")) {
                            // Example: needKyc false with sendwyre "approved" (case ignored) opens
                            // SendwyreData. needKyc true, or any other status, opens the browser
                            // instead.
                            Intent intent = new Intent(SendwyreSelection.this, SendwyreData.class);
                            intent.putExtra("jsonObject", this.object.toString());
                            startActivity(intent);
                        }

                        else {
                            try {
                                // ACTION_VIEW throws when no app can handle it, which is caught
                                // here to show a toast.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://user.app.example/")));
                            }
                            catch (Exception e) {
                                Toast.makeText(SendwyreSelection.this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                catch (Exception e) {}
                break;

            case R.id.iExit:
                finish();
                break;
        }
    };

    public interface Listener {
        void onClassEnd();
        void onExitToLogin();
    }

    public SendwyreSelection.Listener listener = new SendwyreSelection.Listener() {

        @Override
        public void onClassEnd() {
            finish();
        }

        @Override
        public void onExitToLogin() {
            // If MainActivityJ hosts the wallet coin fragment, the logout goes to it; otherwise it
            // goes to the SendwyreCoins instance. The screen finishes in both cases.
            Fragment instance = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletCoinFragment");
            if (instance != null) {
                ((WalletCoinFragment) instance).listener.onExitToLogin();
                finish();
            }
            else {
                ((SendwyreCoins) SendwyreCoins.activity).listener.onExitToLogin();
                finish();
            }
        }
    };
}
