package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

/**
 * Last screen of the KYC wizard, opened by MonarchPayKycP6ConfirmActivity once the account,
 * identity, photos and bank are submitted. It raises isFinished as it opens, so every wizard
 * screen still open beneath it (confirm, pager) closes itself when it resumes; the intro
 * MonarchPayKycP0Activity lowers the flag again as it closes.
 */
public class MonarchPayKycP7FinishActivity extends ActivityX {

    public static boolean isFinished = false;

    private Button bDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_finish);
        portraitMode();

        isFinished = true;

        bDone = (Button) findViewById(R.id.bDone);
        bDone.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bDone:
                finish();
                break;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
