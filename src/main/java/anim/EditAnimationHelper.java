package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Cross-fades the shelf's normal top bar and its edit bar. */
public class EditAnimationHelper {

    private static final int DURATION = 250;

    /** Fades the normal bar out and the edit bar in. */
    public static void switchIn(View normal, View edit, AnimationEndListener listener) {
        crossFade(normal, edit, listener);
    }

    /** Fades the edit bar out and the normal bar in. */
    public static void switchOut(View edit, View normal, AnimationEndListener listener) {
        crossFade(edit, normal, listener);
    }

    private static void crossFade(View out, View in, final AnimationEndListener listener) {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(DURATION);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(DURATION);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        in.setVisibility(View.VISIBLE);
        out.startAnimation(fadeOut);
        out.setVisibility(View.GONE);
        in.startAnimation(fadeIn);
    }
}
