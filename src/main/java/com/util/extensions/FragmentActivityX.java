/*
 * A base FragmentActivity with dialog, toast, keyboard, orientation and screen-metric helpers,
 * plus fragment transactions run through the support fragment manager; adds and replaces place
 * fragments in R.id.viewContainer. Each fragment helper builds and commits one transaction.
 * Callers add a fragment with a tag, find it again with fragmentTag, and then hide, show or remove
 * it. density maps the display density to a bucket name, and sizeFromDensity maps that name to an
 * image size. A four-thread pool runs the click re-enable waits and is stopped in onDestroy.
 */
package com.util.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.util.classes.Styles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentActivityX extends FragmentActivity {
	/**
	 * Four threads: at most four re-enable waits run at once, and later ones queue, so their views
	 * stay disabled longer.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);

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
			// The dialog's width is 90% of the screen width, e.g. 720 px gives 648, and its height
			// wraps the content.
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

	public void hideKeyboard() {
		runOnUiThread(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}

	public void portraitMode() {
		// portraitMode and setActivityOrientation behave identically: orientation is unspecified
		// on API 26 only and portrait everywhere else.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void setActivityOrientation() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void setImage(ImageView view, Integer resource) {
		view.setImageDrawable(ContextCompat.getDrawable(FragmentActivityX.this, resource));
	}

	public void stopExtraClick(View view, long time) {
		// The view is disabled now and re-enabled on the UI thread after a pool thread sleeps time
		// ms, using the instance sleep below.
		view.setEnabled(false);
		executorService.submit(() -> {
			sleep(time);
			runOnUiThread(() -> view.setEnabled(true));
		});
	}

	public void toast(String text) {
		runOnUiThread(() -> Toast.makeText(FragmentActivityX.this, text, Toast.LENGTH_SHORT).show());
	}

	public void transitionEnterLollipopGlitch() {
		// The null is typed as Transition; enter transitions are cleared only from API 21, where
		// the call exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Transition emptyTransition = null;
			getWindow().setEnterTransition(emptyTransition);
		}
	}

	public void transitionNone() {
		overridePendingTransition(0, 0);
	}

	public String density(Activity activity) {
		// Buckets are checked from the highest down, so a density of 2.625 passes 4.0 and 3.0 and
		// lands in xhdpi; anything under 1.0 is ldpi.
		final double density = activity.getResources().getDisplayMetrics().density;
		if (density >= 4.0) {
			return "xxxhdpi";
		} if (density >= 3.0) {
			return "xxhdpi";
		} if (density >= 2.0) {
			return "xhdpi";
		} if (density >= 1.5) {
			return "hdpi";
		} if (density >= 1.0) {
			return "mdpi";
		} return "ldpi";
	}

	/*
		Get the image size from density
	 */
	public int sizeFromDensity() {
		// density returns only the six names listed, so the default of 0 is not reached; e.g.
		// density 3.0 gives xxhdpi and 144.
		switch (density(this)) {
			case "xxxhdpi":
				return 192;
			case "xxhdpi":
				return 144;
			case "xhdpi":
				return 128;
			case "hdpi":
				return 96;
			case "mdpi":
				return 48;
			case "ldpi":
				return 36;
			default:
				return 0;
		}
	}

	public void sleep(long milliSeconds) {
		// An interruption is swallowed, so the sleep just ends early and the thread's interrupt
		// flag is cleared.
		try{Thread.sleep(milliSeconds);} catch (Exception e) {}
	}

	public Fragment fragmentTag(String tag) {
		// Returns null when no fragment has the tag, which is the same as what the lookup itself
		// returns.
		if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
			return getSupportFragmentManager().findFragmentByTag(tag);
		} return null;
	}

	public void fragmentAdd(Fragment view, String tag) {
		// A null fragment or a null tag skips the add entirely.
		if (view == null || tag == null) {return;}
		// commit schedules the transaction rather than running it, so fragmentTag called right
		// after may not find the fragment yet; committing after the activity's state is saved
		// throws IllegalStateException.
		getSupportFragmentManager().beginTransaction().add(R.id.viewContainer, view, tag).commit();
	}

	public void fragmentReplace(Fragment view, String tag) {
		if (view == null) {return;}
		// replace removes every fragment currently in viewContainer before adding this one; all
		// four animations are 0, so the swap is instant, and a null tag is accepted here.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0,0, 0).replace(R.id.viewContainer, view, tag).commit();
	}

	public void fragmentHide(Fragment view) {
		if (view == null) {return;}
		getSupportFragmentManager().beginTransaction().hide(view).commit();
	}

	public void fragmentShow(Fragment view) {
		if (view == null) {return;}
		getSupportFragmentManager().beginTransaction().show(view).commit();
	}

	public void fragmentRemove(Fragment view) {
		if (view == null) {return;}
		getSupportFragmentManager().beginTransaction().remove(view).commit();
	}

	public void fragmentRemoveAndShow(Fragment remove, Fragment show) {
		if (remove == null || show == null) {return;}
		// The exit slot plays enter_right_to_left on the removed fragment; show only makes visible
		// a fragment that was already added and then hidden.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.enter_right_to_left, 0,0).remove(remove).show(show).commit();
	}

	public void fragmentRemoveAndShowSlideDown(Fragment remove, Fragment show) {
		if (remove == null || show == null) {return;}
		// Same as fragmentRemoveAndShow, except the removed fragment exits with exit_top_bottom.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.exit_top_bottom, 0,0).remove(remove).show(show).commit();
	}
	
	public float dpi() {
		return getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts the sleeping waits; sleep swallows the interrupt, so those tasks
		// post their re-enable at once, while queued waits that never started are dropped.
		executorService.shutdownNow();
		super.onDestroy();
	}
}
