package com.util.classes;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * View animations used across the screens. Durations and delays are in milliseconds.
 */
public class Anim {

    /** A short side-to-side shake, as for a wrong PIN. */
    public static void bounce(View view) {
        ObjectAnimator.ofFloat(view, "translationX", 0, 30, -30, 20, -20, 10, -10, 0).setDuration(400).start();
    }

    /** Alpha from → to, after delay. */
    public static void fade(View view, float from, float to, long duration, long delay) {
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setStartDelay(delay).start();
    }

    /**
     * Alpha from → to. The last argument is either the visibility the view takes at the end
     * (View.GONE, View.INVISIBLE) or a start delay.
     */
    public static void fade(Context context, View view, float from, float to, int duration, int delayOrVisibility) {
        boolean hides = delayOrVisibility == View.GONE || delayOrVisibility == View.INVISIBLE;
        if (to > 0) view.setVisibility(View.VISIBLE);
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setStartDelay(hides ? 0 : delayOrVisibility)
                .withEndAction(hides ? () -> view.setVisibility(delayOrVisibility) : null).start();
    }

    /** Fades the view in while it moves to y. */
    public static void fadeWithTransY(Context context, View view, float y, int duration) {
        view.animate().alpha(1f).y(y).setDuration(duration).setStartDelay(0).start();
    }

    public static void scaleXY(View view, float scaleX, float scaleY, long duration) {
        scaleXY(view, scaleX, scaleY, duration, 0);
    }

    public static void scaleXY(View view, float scaleX, float scaleY, long duration, long delay) {
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).setStartDelay(delay).start();
    }

    /** Slides the view back to its place (translationY 0). */
    public static void translationY(View view, int duration) {
        view.animate().translationY(0).setDuration(duration).setStartDelay(0).start();
    }

    /** Alpha to alpha and translationY to translationY together. */
    public static void translationYWithFade(View view, float alpha, float translationY, long duration) {
        translationYWithFade(view, alpha, translationY, duration, 0);
    }

    public static void translationYWithFade(View view, float alpha, float translationY, long duration, long delay) {
        view.animate().alpha(alpha).translationY(translationY).setDuration(duration).setStartDelay(delay).start();
    }
}
