package com.renvozo.library.uxkit.util.subview;

import android.view.View;

import com.renvozo.resources.AppResources;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;

/**
 * Generic functionality for animating subviews in and out. When selecting a new sub view, animate the currently
 * showing one out.
 */
public class SubViewAnimator extends SubViewContainer {

    private static final String TAG = SubViewAnimator.class.getSimpleName();

    public SubViewAnimator() {
        super();
    }

    public SubViewAnimator(String tag) {
        super(tag);
    }

    /**
     * Hide all subviews, except for the specified one, with animation.
     * <p>
     * Used by hideAll() and showSubViewDelayed().
     *
     * @param subView   in the subviews, which one is to be shown. It can be <code>null</code> to hide all of them.
     * @param delay     if the value is larger than zero, the animation to hide the view is late for the specified number of
     *                  milliseconds to notify the receiver
     * @param animation if <code>true</code>, animating the hiding the subviews; otherwise without animation
     * @return the largest value returned by the hiding animations, or 0 without animation.
     */
    private long hideOthers(View subView, long delay, boolean animation) {
        long estimatedDuration = 0L;

        // Every registered subview except subView is cleared and hidden. Passing null hides all of
        // them.
        for (int i = 0; i < mIdToSubViewIndex.size(); i++) {
            View v = mIdToSubViewIndex.valueAt(i);
            if (v != null && v != subView) {
                // Clearing first stops any running show animation, so the hide animation is not
                // fighting it.
                v.clearAnimation();

                if (animation == true) {
                    long duration = animateInSubView(v, AppResources.AnimRes.uxkit_divideui__anim_top_to_bottom__quick, delay);
                    // Keeps the longest hide duration, so the caller can start the show animation
                    // after all hides end. For example, durations 200 and 300 give 300.
                    if (duration >= estimatedDuration) {
                        estimatedDuration = duration;
                    }
                } else {
                    // Without animation the views become INVISIBLE and keep their layout space,
                    // unlike setSubViewsVisible.
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
        return estimatedDuration;
    }

    /**
     * Hide all subviews with animation
     *
     * @param delay     if the value is larger than zero, the animation to hide the view is late for the specified
     *                  number of milliseconds to notify the receiver
     * @param animation if <code>true</code>, animating the hiding the subviews; otherwise without animation
     * @return the largest value returned by the hiding animations, or 0 without animation.
     */
    public long hideAll(long delay, boolean animation) {
        return hideOthers(null, delay, animation);
    }

    /**
     * Play an animation on the subview; used when hiding subviews.
     *
     * @param subView   toward which the anmiation is performed
     * @param animId    the id of animation resource
     * @param animDelay delay m/seconds to perform the animation after this function is called
     * @return the value returned by the animation helper
     */
    protected long animateInSubView(View subView, int animId, long animDelay) {
        return AnimationUtils2.animateIn(subView, animId, animDelay);
    }

    /**
     * Makes a subview the active subview, with animation and delay if necessary.
     *
     * @param newView   the new active subview to show
     * @param delay     if the value is larger than zero, the animation to hide the other views is late for the specified
     *                  number of milliseconds to notify the receiver.
     * @param animation if <code>true</code>, animating the hiding and showing of the subviews; otherwise without animation
     * @return 0 if the view is not one of the subviews; otherwise the value returned by the showing animation, or the
     * value returned by the hiding of the other subviews without animation.
     */
    public long showSubViewDelayed(View newView, long delay, boolean animation) {
        long delayedTime = 0L;
        // A view that is not registered is ignored and 0 is returned; the other subviews are not
        // hidden.
        if (newView != null && mIdToSubViewIndex.indexOfValue(newView) >= 0) {
            delayedTime = hideOthers(newView, delay, animation);

            if (animation == true) {
                // The show animation is delayed by the longest hide duration, so the new view
                // appears only after the others have gone.
                return animateOutSubView(newView, AppResources.AnimRes.uxkit_divideui__anim_bottom_to_top__quick, delayedTime);
            } else {
                newView.setVisibility(View.VISIBLE);
            }
        }
        return delayedTime;
    }

    public long showSubView(View newView, boolean animation) {
        return showSubViewDelayed(newView, 0, animation);
    }

    /**
     * A null view hides everything without animation; a non-null one switches to it at once.
     */
    public void selectSubView(View newView) {
        if (newView != null) {
            showSubView(newView, false);
        } else {
            hideAll(0, false);
        }
    }

    /**
     * Play an animation on the subview; used when showing a subview.
     *
     * @param subView   toward which the anmiation is performed
     * @param animId    the id of animation resource
     * @param animDelay delay m/seconds to perform the animation after this function is called
     * @return the value returned by the animation helper
     */
    protected long animateOutSubView(View subView, int animId, long animDelay) {
        return AnimationUtils2.animateOut(subView, animId, animDelay);
    }
}
