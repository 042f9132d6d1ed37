package me.sudar.zxingorient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for ZxingOrient's scanning screen (outside code that no registry serves): a toolbar with
 * the button that leaves, the info box, and the viewfinder. The camera is a device: each frame it
 * gives comes to onFrame, which reads a code in it with ZXing; the first code read ends the scan
 * with its contents as the result. Leaving ends it with none.
 */
public class ZxingOrientActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.BLACK);

        ImageView leave = new ImageView(this);
        int icon = intent.getIntExtra(ZxingOrient.ICON, 0);
        if (icon != 0) leave.setImageResource(icon);
        leave.setContentDescription("Close");
        leave.setOnClickListener(v -> finish());
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(color(intent.getStringExtra(ZxingOrient.TOOLBAR_COLOR), Color.DKGRAY));
        toolbar.addView(leave, new LinearLayout.LayoutParams(dp(56), dp(56)));
        screen.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56)));

        if (intent.getBooleanExtra(ZxingOrient.SHOW_INFO_BOX, true) && intent.getStringExtra(ZxingOrient.INFO) != null) {
            TextView info = new TextView(this);
            info.setText(intent.getStringExtra(ZxingOrient.INFO));
            info.setTextColor(Color.WHITE);
            info.setPadding(dp(16), dp(12), dp(16), dp(12));
            info.setBackgroundColor(color(intent.getStringExtra(ZxingOrient.INFO_BOX_COLOR), Color.GRAY));
            screen.addView(info);
        }

        View viewfinder = new View(this);
        screen.addView(viewfinder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);
    }

    /** A camera frame: when a code is read in it, the scan ends with its contents. */
    public boolean onFrame(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String contents = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            setResult(RESULT_OK, new Intent().putExtra(ZxingOrient.CONTENTS, contents));
            finish();
            return true;
        } catch (NotFoundException none) {
            return false;
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private static int color(String color, int otherwise) {
        return color == null ? otherwise : Color.parseColor(color);
    }
}
