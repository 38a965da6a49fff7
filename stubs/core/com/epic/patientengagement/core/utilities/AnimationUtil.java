// Stand-in for the maker's core library (not served): colour and fade animations.
package com.epic.patientengagement.core.utilities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class AnimationUtil {
    public static ObjectAnimator animateColor(ColorDrawable drawable, ObjectAnimator previous, int color, long duration) {
        if (previous != null) {
            previous.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofArgb(drawable, "color", drawable.getColor(), color);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Fades the view in; a negative duration takes the system's short animation time.
     */
    public static void animateIn(Context context, View view, long duration) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(getDuration(context, duration)).withEndAction(null);
    }

    public static void animateOut(Context context, View view, long duration) {
        view.animate().alpha(0f).setDuration(getDuration(context, duration)).withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }

    private static long getDuration(Context context, long duration) {
        return duration < 0 ? context.getResources().getInteger(android.R.integer.config_shortAnimTime) : duration;
    }
}
