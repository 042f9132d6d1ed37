package com.sf.monarch.java.a.Jauntin.P1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication1;
import com.util.extensions.ActivityX;

/**
 * Intro of the health plan sign-up: the plan and its terms. Continue is enabled once the terms
 * box is ticked (the application then sends agreedToTerms 1) and opens the holder step,
 * JuantinApplication1. JuantinPayment closes this screen through the static activity when the
 * sign-up is paid.
 */
public class JuantinPre extends ActivityX {

    /**
     * Set to the newest instance in onCreate and never cleared here, so other screens can reach
     * it.
     */
    public static Activity activity;

    private Button bContinue;
    private CheckBox checkBox;
    private ImageView iBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_pre);
        portraitMode();
        activity = this;

        bContinue = (Button) findViewById(R.id.bContinue);
        bContinue.setOnClickListener(onClickListener);
        bContinue.setEnabled(false);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        bContinue.setEnabled(isChecked);
        bContinue.setAlpha(isChecked ? 1f : 0.4f);
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.bContinue:
                stopExtraClick(bContinue, 1500);
                // Without the "edit" extra, so the holder step goes on to the residence step.
                startActivity(new Intent(this, JuantinApplication1.class));
                break;
            case R.id.iBack: finish(); break;
        }
    };

    /**
     * Lets another screen close this one through the static activity field.
     */
    public interface listener {public void onKill();}
    public JuantinPre.listener listener = new JuantinPre.listener() {
        public void onKill() { finish(); }
    };
}
