package me.sudar.zxingorient;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for ZxingOrient's scanner builder (outside code that no registry serves). The camera is
 * a device: a scan is ZxingOrientActivity, started for result, and its result carries the contents
 * it read (parseActivityResult).
 */
public class ZxingOrient {

    /** The request code of a scan; not 0, which the app's onActivityResult passes over. */
    public static final int REQUEST_CODE = 0x0ba7;

    /** The result's extra holding the contents read. */
    public static final String CONTENTS = "me.sudar.zxingorient.CONTENTS";

    static final String INFO = "info", TOOLBAR_COLOR = "toolbarColor", INFO_BOX_COLOR = "infoBoxColor", SHOW_INFO_BOX = "showInfoBox", ICON = "icon";

    private final Activity activity;
    private final Intent intent;

    public ZxingOrient(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ZxingOrientActivity.class);
    }

    public ZxingOrient setInfo(String info) { intent.putExtra(INFO, info); return this; }

    public ZxingOrient setToolbarColor(String color) { intent.putExtra(TOOLBAR_COLOR, color); return this; }

    public ZxingOrient setInfoBoxColor(String color) { intent.putExtra(INFO_BOX_COLOR, color); return this; }

    public ZxingOrient showInfoBox(boolean show) { intent.putExtra(SHOW_INFO_BOX, show); return this; }

    /** The beep on a read is the device's; the stand-in gives none. */
    public ZxingOrient setBeep(boolean beep) { return this; }

    /** The vibration on a read is the device's; the stand-in gives none. */
    public ZxingOrient setVibration(boolean vibration) { return this; }

    /** The icon of the toolbar's button that leaves the scanner. */
    public ZxingOrient setIcon(int icon) { intent.putExtra(ICON, icon); return this; }

    public void initiateScan() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scan's result, or null when the result is not a scan's; its contents are null when nothing was read. */
    public static ZxingOrientResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return null;
        return new ZxingOrientResult(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(CONTENTS) : null);
    }
}
