/*
 * Wraps property animators, plus one view animation, in helpers that go through run, which sets
 * the duration, attaches the optional listener and starts. Fades animate alpha, slides animate
 * translationX or translationY, and expand and collapse animate the layout height. The
 * two-argument show, fadeIn, hide and fadeOut simply call the timed fade methods with the default
 * length.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Short view animations for panels and dialogs; listeners may be null. */
public class AnimationUtil {

    /**
     * Length in milliseconds of every helper that takes no duration argument.
     */
    private static final int DURATION = 300;

    /**
     * The listener is added before start, so it also receives onAnimationStart.
     */
    private static void run(Animator a, Animator.AnimatorListener listener, long duration) {
        a.setDuration(duration);
        if (listener != null) a.addListener(listener);
        a.start();
    }

    public static void show(View v, Animator.AnimatorListener listener) {
        showWithAnimation(v, listener, DURATION);
    }

    /** Fades the view out, then hides it (GONE). */
    public static void hide(View v, Animator.AnimatorListener listener) {
        fadeOutView(v, listener, DURATION);
    }

    public static void fadeIn(View v, Animator.AnimatorListener listener) {
        show(v, listener);
    }

    public static void fadeOut(View v, Animator.AnimatorListener listener) {
        hide(v, listener);
    }

    public static void showWithAnimation(View v, Animator.AnimatorListener listener, long duration) {
        // Alpha is set to 0 before the view becomes visible, so it does not flash fully opaque for
        // a frame.
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        run(ObjectAnimator.ofFloat(v, "alpha", 0f, 1f), listener, duration);
    }

    public static void fadeInView(View v, Animator.AnimatorListener listener, long duration) {
        showWithAnimation(v, listener, duration);
    }

    public static void fadeOutView(final View v, Animator.AnimatorListener listener, long duration) {
        // Starts from the current alpha, so a half-faded view does not jump back to opaque.
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 0f);
        // Once hidden, alpha is reset to 1 so a later plain setVisibility(VISIBLE) shows the view.
        // This listener is added before the caller's, so the view is already GONE when the
        // caller's end callback runs.
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                v.setAlpha(1f);
            }
        });
        run(a, listener, duration);
    }

    /** A view-animation fade out (the view stays as it is; the listener decides). */
    public static void fadeOut(View v, Animation.AnimationListener listener, long duration) {
        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        a.setDuration(duration);
        a.setAnimationListener(listener);
        v.startAnimation(a);
    }

    /** Slides the view up from below its own height. */
    public static void slideIn(View v, Animator.AnimatorListener listener) {
        v.setVisibility(View.VISIBLE);
        // An unmeasured view has height 0, so the screen height is used instead; on a
        // 1920-pixel-high screen the view starts 1920 pixels below its place.
        int h = v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
        run(ObjectAnimator.ofFloat(v, "translationY", h, 0f), listener, DURATION);
    }

    public static void slideOut(View v, Animator.AnimatorListener listener) {
        // Uses the same height fallback as slideIn. The view stays visible and shifted down at the
        // end, and the caller's listener decides what happens next.
        int h = v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
        run(ObjectAnimator.ofFloat(v, "translationY", 0f, h), listener, DURATION);
    }

    /** Slides the view in from the given distance (its width or height) to its place. */
    public static void slideIn(View v, int distance, Animator.AnimatorListener listener) {
        v.setVisibility(View.VISIBLE);
        // A positive distance enters from the right and a negative one from the left.
        run(ObjectAnimator.ofFloat(v, "translationX", distance, 0f), listener, DURATION);
    }

    public static void slideOut(View v, int distance, Animator.AnimatorListener listener) {
        run(ObjectAnimator.ofFloat(v, "translationX", 0f, distance), listener, DURATION);
    }

    /** Moves the bubble's background and message from one y offset to another. */
    public static void slide(View bg, View msg, float fromY, float toY, final AnimEndListener listener) {
        // One animator moves both views, so the background and the message stay aligned on every
        // frame.
        ValueAnimator a = ValueAnimator.ofFloat(fromY, toY);
        final View b = bg, m = msg;
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (Float) animation.getAnimatedValue();
                b.setTranslationY(y);
                m.setTranslationY(y);
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.animEnd();
            }
        });
        // The end callback is attached above, so run is given no listener.
        run(a, null, DURATION);
    }

    /** Grows the view's height from 0 to the given height. */
    public static void expand(View v, int height, Animator.AnimatorListener listener) {
        // The view is made visible first so it grows from 0; collapse leaves it visible at height
        // 0.
        v.setVisibility(View.VISIBLE);
        run(heightAnimator(v, 0, height), listener, DURATION);
    }

    public static void collapse(View v, int height, Animator.AnimatorListener listener) {
        run(heightAnimator(v, height, 0), listener, DURATION);
    }

    private static ValueAnimator heightAnimator(final View v, int from, int to) {
        ValueAnimator a = ValueAnimator.ofInt(from, to);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // A view without layout params (not yet in a parent) skips each frame instead of
                // failing.
                if (lp == null) return;
                lp.height = (Integer) animation.getAnimatedValue();
                v.setLayoutParams(lp);
            }
        });
        return a;
    }
}
