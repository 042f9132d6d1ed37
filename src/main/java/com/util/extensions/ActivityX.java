/*
 * A base activity with UI helpers: styled alert dialogs, toasts, keyboard and visibility control,
 * orientation and transition settings, and screen metrics read from the display's DisplayMetrics.
 * The dialog, toast, keyboard and visibility helpers post their work with runOnUiThread, so
 * background threads may call them. A fixed pool of eight threads serves the click-throttling
 * helpers, which sleep off the UI thread and then re-enable the view on it. onDestroy shuts that
 * pool down.
 */
package com.util.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.util.classes.Styles;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityX extends Activity {
	/**
	 * Eight threads let up to eight re-enable waits run at once; later requests queue, so their
	 * views stay disabled for the queue wait plus their own delay.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(8);

	public static void sleep(long milliSeconds) {
		// An interruption ends the sleep early and is swallowed, which clears the thread's
		// interrupt flag, so a caller cannot tell a cut-short sleep from a full one.
		try{Thread.sleep(milliSeconds);} catch (Exception e) {}
	}

	public AlertDialog.Builder alertBuilder() {
        return new AlertDialog.Builder(this, Styles.alert());
    }

	public void alert(String title, String message) {
		runOnUiThread(() -> {
			AlertDialog.Builder builder = alertBuilder();
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("Ok", null);
			// The size is set on the shown dialog's window: its width is 90% of the screen width
			// (e.g. 1080 px gives 972) and its height wraps the content. Because the dialog is not
			// cancelable, only its button closes it, and with a null listener that button just
			// dismisses it.
			builder.show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		});
	}

	public void alert(String title, String message, String btnText) {
		runOnUiThread(() -> {
			AlertDialog.Builder builder = alertBuilder();
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(btnText, null);
			builder.show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		});
	}

	public float dpToPx(final float dp) {
		// Scales by display density, e.g. 16 dp at density 2.75 gives 44 px.
		return dp * getResources().getDisplayMetrics().density;
	}

	public void hideKeyboard() {
		runOnUiThread(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Does nothing when no view holds focus, because the focused view's window token is
			// what the keyboard is hidden from.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}

	public void showKeyboard(EditText input) {
		runOnUiThread(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is requested only while some view has focus and is attached to a
			// window; input itself is not given focus here.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void portraitMode() {
		// Only API 26 exactly gets an unspecified orientation; every other level is locked to
		// portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void setImage(ImageView view, Integer resource) {
		view.setImageDrawable(ContextCompat.getDrawable(ActivityX.this, resource));
	}

	public void stopExtraClick(View view, long time) {
		// The view is disabled at once on the calling thread; a pool thread then sleeps time ms
		// and re-enables the view on the UI thread.
		view.setEnabled(false);
		executorService.submit(() -> {
			sleep(time);
			runOnUiThread(() -> view.setEnabled(true));
		});
	}

	public void visibile(View view, int setting) {
		runOnUiThread(() -> {
			view.setVisibility(setting);
		});
	}

	public void disableClick(View view) {
		view.setEnabled(false);
		executorService.submit(() -> {
			// Same flow as stopExtraClick with a fixed 750 ms delay.
			sleep(750);
			runOnUiThread(() -> view.setEnabled(true));
		});
	}

	public void toast(String text) {
		runOnUiThread(() -> Toast.makeText(ActivityX.this, text, Toast.LENGTH_SHORT).show());
	}

	public void transistionGlitch() {
		// setEnterTransition exists only from API 21, so older levels are skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setEnterTransition(null);
		}
	}

	public void transitionNone() {
		// Zero for both resources turns off the animation for the activity switch that was just
		// started or finished.
		overridePendingTransition(0, 0);
	}

	public Object sleepy() {
		try {
			Callable<String> callable = () -> {
				Thread.sleep(2000);
				return "Return some result";
			};
			return callable.call();
		} catch (Exception e) {
			return null;
		}
	}
	
	public float dpi() {
		return getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets queued and running waits finish, so views disabled just before destroy are
		// still re-enabled afterwards.
		executorService.shutdown();
	}
}
