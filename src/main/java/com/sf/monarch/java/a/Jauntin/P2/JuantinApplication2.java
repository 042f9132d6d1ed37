package com.sf.monarch.java.a.Jauntin.P2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.util.extensions.ActivityX;

/**
 * Residence step of the health plan application: address1, address2, city, state and zip into
 * Jauntin.objectApplicationInApp. address2 is optional but always written ("" when empty), since
 * later screens read it with getString. With the "edit" extra (from JuantinApplication4) the form
 * is filled from the shared object, the button reads SAVE, and saving redraws JuantinApplication4
 * and closes; otherwise Continue opens the dependents step, JuantinApplication3.
 */
public class JuantinApplication2 extends ActivityX {
    /**
     * Set to the newest instance in onCreate and never cleared here, so other screens can reach
     * it.
     */
    public static Activity activity;

    private EditText eAddress1, eAddress2, eCity, eState, eZip;
    private ImageView iBack;
    private Button vContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_register_2);
        portraitMode();
        activity = this;
        setupLayout();
        // Edit mode fills the form from the shared object; a missing key leaves its field blank.
        if (getIntent().getBooleanExtra("edit", false)) {
            eAddress1.setText(Jauntin.objectApplicationInApp.optString("address1"));
            eAddress2.setText(Jauntin.objectApplicationInApp.optString("address2"));
            eCity.setText(Jauntin.objectApplicationInApp.optString("city"));
            eState.setText(Jauntin.objectApplicationInApp.optString("state"));
            eZip.setText(Jauntin.objectApplicationInApp.optString("zip"));
            vContinue.setText("SAVE");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupLayout() {
        eAddress1 = (EditText) findViewById(R.id.eAddress1);
        eAddress2 = (EditText) findViewById(R.id.eAddress2);
        eCity = (EditText) findViewById(R.id.eCity);
        eState = (EditText) findViewById(R.id.eState);
        eZip = (EditText) findViewById(R.id.eZip);

        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        vContinue = (Button) findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
    }

    /**
     * Address, city, a two-letter state and a five-digit zip are required and fail silently, as
     * on the holder step. The state is stored in capitals.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.vContinue:
                stopExtraClick(vContinue, 1500);
                try {
                    String address1 = eAddress1.getText().toString().trim();
                    String address2 = eAddress2.getText().toString().trim();
                    String city = eCity.getText().toString().trim();
                    String state = eState.getText().toString().trim().toUpperCase();
                    String zip = eZip.getText().toString().trim();
                    if (address1.isEmpty()) return;
                    if (city.isEmpty()) return;
                    if (state.length() != 2) return;
                    if (!zip.matches("[0-9]{5}")) return;
                    Jauntin.objectApplicationInApp.put("address1", address1);
                    Jauntin.objectApplicationInApp.put("address2", address2);
                    Jauntin.objectApplicationInApp.put("city", city);
                    Jauntin.objectApplicationInApp.put("state", state);
                    Jauntin.objectApplicationInApp.put("zip", zip);
                    if (getIntent().getBooleanExtra("edit", false)) {
                        ((JuantinApplication4) JuantinApplication4.activity).listener.onLayoutChange();
                        finish();
                    } else {
                        startActivity(new Intent(this, JuantinApplication3.class));
                    }
                } catch (Exception ex) { }
                break;
            case R.id.iBack: finish(); break;
        }
    };

    /**
     * Lets another screen close this one through the static activity field.
     */
    public interface listener {public void onKill();}
    public JuantinApplication2.listener listener = new JuantinApplication2.listener() {
        public void onKill() { finish(); }
    };
}
