package com.sf.monarch.java.a.Wallet.TermsActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.monarch.R;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

/**
 * Terms of service. MainActivityJ opens it on every start until Prefs "terms_agree" is set
 * (Objects.terms); Profile, News and Pay open it to read again. Agreeing writes "terms_agree" and
 * closes the screen; back closes it without agreeing.
 */
public class TermsActivity extends ActivityX {

    private Button bAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        portraitMode();

        bAgree = (Button) findViewById(R.id.bAgree);
        bAgree.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bAgree:
                // Only presence is checked by the readers; the value is the string "true".
                Prefs.set(TermsActivity.this, "terms_agree", "true");
                finish();
                break;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
