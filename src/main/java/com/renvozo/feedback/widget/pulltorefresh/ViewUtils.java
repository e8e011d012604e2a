package com.renvozo.feedback.widget.pulltorefresh;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

        /**
         * Sets the background drawable of the view.
         *
         * @param view     - View to set background on.
         * @param drawable - Drawable to set.
         */
        @SuppressWarnings("deprecation")
        public static void setBackground(View view, Drawable drawable) {
            // setBackgroundDrawable exists on every API level, so its deprecation warning is
            // suppressed.
            view.setBackgroundDrawable(drawable);
        }

        /**
         * Posts the runnable to the view with a delay of 16 ms.
         *
         * @param view     - View to post on.
         * @param runnable - Runnable to post.
         */
        public static void postOnNextFrame(View view, Runnable runnable) {
            // 16 ms is roughly one frame at 60 Hz. It is a plain delay and is not synchronized
            // with the frame clock.
            view.postDelayed(runnable, 16);
        }

}
