package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as Android's would be: launches the manifest's launcher activity (or a given
 * intent) in Robolectric, launches each activity the app starts with the intent it was given,
 * delivers results back, runs each service the app starts, lets the main thread and the app's
 * background threads run until the app settles, and shows what is on screen (a PNG and the texts).
 */
public class Launcher {

    /** The activities alive, the screen in front last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Activity last;

    /** The activity the manifest names for MAIN / LAUNCHER. */
    public Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return launch(main.setClassName(app, launcher.activityInfo.name));
    }

    /** Starts the activity the intent names, then lets the app settle. */
    public Activity launch(Intent intent) throws Exception {
        open(intent, -1);
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        last = top();
        requestCodes.add(requestCode);
    }

    /** Recreates the front activity, as a configuration change does: its state saved and restored. */
    public Activity recreate() throws Exception {
        stack.get(stack.size() - 1).recreate();
        last = top();
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper in 100 ms steps of the app's clock, as much real time passing for the
     * background threads, opening started activities and dropping finished ones, until nothing
     * has changed for two seconds and the server stand-in has had no request open or answered
     * for one, or the budget is spent: what the app fetches in the background is waited for,
     * however slow the machine.
     */
    public void settle() throws Exception {
        settle(Duration.ofSeconds(20));
    }

    public void settle(Duration budget) throws Exception {
        long quiet = 0;
        for (long spent = 0; spent < budget.toMillis() && (quiet < 2000 || Server.quietFor() < 1000); spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            quiet = step() ? 0 : quiet + 100;
        }
    }

    // one look at what the app asked for; true when something changed
    @SuppressWarnings("unchecked")
    private boolean step() throws Exception {
        boolean changed = false;
        // the screens started, from any screen (Robolectric keeps one list for the whole app)
        ShadowActivity.IntentForResult started;
        while (last != null && (started = shadowOf(last).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) continue; // another app's screen (share, browser, store)
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            open(started.intent, started.requestCode);
            changed = true;
        }
        // the app's services started (the manifest's entry for the intent), each run through one command
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info == null) continue;
            Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name), service).create().startCommand(0, 1).destroy();
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            ActivityController<? extends Activity> gone = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (requestCode >= 0 && i > 0) {
                shadowOf(stack.get(i - 1).get()).receiveResult(gone.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            gone.pause().stop().destroy();
            if (i > 0 && i == stack.size()) stack.get(i - 1).resume();
            changed = true;
        }
        return changed;
    }

    /** The dialog in front answered with that button (DialogInterface.BUTTON_POSITIVE, ...). */
    public void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** The front screen drawn into a PNG file. */
    public void png(File file) throws Exception {
        View view = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /** The texts shown on the front screen, and on a dialog over it, one per line. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
