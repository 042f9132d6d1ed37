/*
 * A base Fragment offering alerts, toasts, click throttling, unit conversion and screen metrics;
 * UI-thread work and fragment transactions go through the host activity. The alert, toast,
 * fragmentTag and fragmentAdd helpers dereference getActivity(), so they need the fragment to be
 * attached. An eight-thread pool runs the click re-enable waits and is stopped in onDestroy.
 */
package com.util.extensions;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.util.classes.Styles;

import java.text.DecimalFormatSymbols;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentX extends Fragment {
	/**
	 * Up to eight waits run together, and further requests queue behind them.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(8);
	public AlertDialog.Builder alertBuilder() {
        return new AlertDialog.Builder(getActivity(), Styles.alert());
    }

	public void alert(String title, String message) {
		// getActivity() is read when alert is called, so the fragment must be attached at call
		// time, not just when the dialog is built.
		this.getActivity().runOnUiThread(() -> {
			AlertDialog.Builder builder = alertBuilder();
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("Ok", null);
			// The width comes from this fragment's resources: 90% of the screen width.
			builder.show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		});
	}

	public void alert(String title, String message, String btnText) {
		this.getActivity().runOnUiThread(() -> {
			AlertDialog.Builder builder = alertBuilder();
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(btnText, null);
			builder.show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		});
	}

	public void stopExtraClick(View view, long time) {
		view.setEnabled(false);
		executorService.submit(() -> {
			sleep(time);
			// The view is re-enabled through its own message queue after the sleep, so the
			// fragment does not have to be attached time ms later.
			view.post(() -> {
				view.setEnabled(true);
			});
		});
	}

	@Override
	public void onDestroy() {
		// Interrupted waits end early because sleep swallows the interrupt, and they still post
		// their re-enable; waits that never started are dropped.
		executorService.shutdownNow();
		super.onDestroy();
	}

	public float dpToPx(final float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	public int pixelsToDp(float pixels) {
		return (int) (pixels * getResources().getDisplayMetrics().density);
	}

	public int buildVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String decimalSeparator() {
		// Uses the default locale, e.g. ',' in a German locale and '.' in an English one.
		return Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}

	public void toast(String sentence) {
		this.getActivity().runOnUiThread(() -> {
			Toast.makeText(getActivity(), sentence, Toast.LENGTH_SHORT).show();
		});
	}

	public static void sleep(long milliSeconds) {
		// An interruption is swallowed, so the sleep ends early and the interrupt flag is cleared.
		try{Thread.sleep(milliSeconds);} catch (Exception e) {}
	}

	public int screenHeight() {
		return this.getResources().getDisplayMetrics().heightPixels;
	}

	public int screenWidth() {
		return this.getResources().getDisplayMetrics().widthPixels;
	}

	public Fragment fragmentTag(String tag) {
		// Looks in the host activity's fragment manager, not this fragment's child manager, so any
		// fragment the activity holds can match.
		if (getActivity().getSupportFragmentManager().findFragmentByTag(tag) != null) {
			return getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		} return null;
	}

	public void fragmentAdd(Fragment view, String tag) {
		// Adds the fragment into the host activity's viewContainer with the tester animator as its
		// enter animation; the commit is scheduled, not applied immediately.
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.tester, 0,0, 0).add(R.id.viewContainer, view, tag).commit();
	}
}
