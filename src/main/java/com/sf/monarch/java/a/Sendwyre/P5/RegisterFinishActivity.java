package com.sf.monarch.java.a.Sendwyre.P5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.P6.Kyc.MonarchPayKycP0Activity;
import com.sf.monarch.java.x.Objects;
import com.util.extensions.ActivityX;

/**
 * Shown once RegisterActivity has made the account and saved "object_user" and "object_wyre".
 * Verify goes on to identity verification (MonarchPayKycP0Activity), whose screens read the
 * account RegisterActivity saved; Later just closes.
 */
public class RegisterFinishActivity extends ActivityX {

    private Button bVerify, bLater;
    private TextView tEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);
        portraitMode();

        bVerify = (Button) findViewById(R.id.bVerify);
        bVerify.setOnClickListener(onClickListener);
        bLater = (Button) findViewById(R.id.bLater);
        bLater.setOnClickListener(onClickListener);

        // The address the account was registered with, as RegisterActivity saved it.
        tEmail = (TextView) findViewById(R.id.tEmail);
        try {
            tEmail.setText(Objects.user(this).getString("email"));
        } catch (Exception e) {
            tEmail.setText("");
        }
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bVerify:
                stopExtraClick(bVerify, 750);
                startActivity(new Intent(RegisterFinishActivity.this, MonarchPayKycP0Activity.class));
                finish();
                break;
            case R.id.bLater:
                finish();
                break;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
