/*
 * Puts an ad view into its container, plays the entrance animation named by the DspRender, and
 * then tells the render's base layout through its refresh callback. With no render, the view
 * simply replaces the container's content. A "none" animation or a disabled render also replaces
 * without animating and notifies at once. "fade_in" lays the new view over the old children and
 * removes them when the fade ends or is cancelled, while every other name swaps the content first
 * and starts its animation in a posted runnable. AnimatorFactory builds and starts the animations.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * Ads animator agent
 *
 */
public final class AdsAnimatorAgent {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * @param container 父容器
     * @param adView    执行动画的View
     * @param render    DspRender数据
     */
    public static void addAdViewAndPlayAnimator(final ViewGroup container, final View adView, final DspRender render) {
        if (DEBUG) {
            LogUtils.d("AdsAnimatorAgent", "addAdViewAndPlayAnimator");
        }
        // Without a container or a view there is nothing to place, so no notification is sent
        // either.
        if (container == null || adView == null) {
            return;
        }
        // With no render there is no animation type and no layout to notify, so the view is only
        // swapped in.
        if (render == null) {
            replaceView(container, adView);
            return;
        }
        final String animator = render.getAnimatorType();
        if (DEBUG) {
            LogUtils.i("AdsAnimatorAgent", "The type of animator==========" + animator);
        }
        // A disabled render is shown without animation once and then re-enabled, so the next call
        // with the same render animates.
        if ("none".equals(animator) || !render.isEnabled()) {
            if (DEBUG) {
                LogUtils.i("AdsAnimatorAgent", "Not run animator");
            }
            replaceView(container, adView);
            notifyRefreshSuccess(render);
            render.setEnabled(true);
            return;
        }

        if (DEBUG) {
            LogUtils.d("AdsAnimatorAgent", "view visible " + adView.getVisibility());
        }
        //初始状态不显示
        adView.setVisibility(View.INVISIBLE);

        if (DEBUG) {
            LogUtils.i("AdsAnimatorAgent", "loadAnimator animator : " + animator);
        }
        // The view was made INVISIBLE above; the update listeners below make it visible again once
        // the animation is running.
        if (animator.equals("fade_in")) {
            if (DEBUG) {
                LogUtils.i("AdsAnimatorAgent", "loadAnimator animator DEF_ANIMATOR");
            }
            // The existing children are captured before the ad is added, so only the old content
            // is removed later and the ad itself stays.
            final int childCount = container.getChildCount();
            final View[] children = new View[childCount];
            for (int i = 0; i < childCount; i++) {
                children[i] = container.getChildAt(i);
            }
            addViewToGroup(container, adView);
            // The end and cancel handlers both remove the old children and notify, so the
            // container is cleaned up even if the fade is cut short.
            AnimatorFactory.createAnimator(adView, animator, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (DEBUG) {
                            LogUtils.i("AdsAnimatorAgent", "DEF_ANIMATOR onAnimationCancel");
                        }

                        for (View child : children) {
                            container.removeView(child);
                        }
                        notifyRefreshSuccess(render);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (DEBUG) {
                            LogUtils.i("AdsAnimatorAgent", "DEF_ANIMATOR onAnimationEnd");
                        }

                        for (View child : children) {
                            container.removeView(child);
                        }
                        notifyRefreshSuccess(render);
                    }
                }, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The fade-in animator's value is also copied onto this view's alpha, and
                        // the first update makes the view visible.
                        float cVal = (Float) animation.getAnimatedValue();
                        adView.setAlpha(cVal);
                        if (adView.getVisibility() != View.VISIBLE) {
                            if (DEBUG) {
                                LogUtils.i("AdsAnimatorAgent", "DEF_ANIMATOR adView.setVisibility(View.VISIBLE)");
                            }
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            );
        } else {
            if (DEBUG) {
                LogUtils.i("AdsAnimatorAgent", "loadAnimator animator : " + animator);
            }
            // The old content is cleared immediately here. The animation is posted so it starts
            // after the view has been attached and laid out, when the slide animators can read a
            // real width and height. A name missing from the factory's map throws inside this
            // runnable.
            replaceView(container, adView);
            adView.post(new Runnable() {
                @Override
                public void run() {
                    AnimatorFactory.createAnimator(adView, animator, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                if (DEBUG) {
                                    LogUtils.i("AdsAnimatorAgent", "FadeInAnimator onAnimationCancel, refreshSuccess");
                                }
                                notifyRefreshSuccess(render);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (DEBUG) {
                                    LogUtils.i("AdsAnimatorAgent", "FadeInAnimator onAnimationEnd, refreshSuccess");
                                }
                                notifyRefreshSuccess(render);
                            }
                        }, null
                    );
                }
            });
        }
    }

    /**
     * 向容器添加广告View
     */
    private static void addViewToGroup(final ViewGroup group, final View adView) {
        ViewParent adViewParent = adView.getParent();
        if (DEBUG) {
            LogUtils.d("AdsAnimatorAgent", "adView.getHeight()" + adView.getHeight());
        }

        // If the ad view already has a parent, that parent is added in its place, so the ad
        // arrives inside its existing wrapper. The cast assumes the parent is a ViewGroup.
        if (adViewParent != null) {
            group.addView((ViewGroup) adViewParent);
        } else {
            group.addView(adView);
        }
    }

    /**
     * 替换View
     *
     * @param group  父容器
     * @param adView 子视图
     */
    private static void replaceView(final ViewGroup group, final View adView) {
        if (DEBUG) {
            LogUtils.d("AdsAnimatorAgent", "replaceView");
        }
        // 清空广告容器内容
        group.removeAllViews();
        // The container has just been emptied, so the ad, or its wrapper, becomes its only child.
        addViewToGroup(group, adView);
    }

    /**
     * 通知重刷页面成功
     *
     * @param render 数据对象
     */
    private static void notifyRefreshSuccess(DspRender render) {
        // The render must be non-null; every caller here has already checked it. onHide is called
        // only when both the base layout and its refresh callback exist.
        MtbBaseLayout mtbBaseLayout = render.getBaseLayout();
        if (DEBUG) {
            LogUtils.i("AdsAnimatorAgent", "refreshSuccess mtbBaseLayout is null : " + (mtbBaseLayout == null));
        }
        if (mtbBaseLayout != null && mtbBaseLayout.getRefreshCallback() != null) {
            if (DEBUG) {
                LogUtils.i("AdsAnimatorAgent", "refreshSuccess mtbBaseLayout is null, call refreshSuccess().");
            }
            mtbBaseLayout.getRefreshCallback().onHide();
        }
    }
}
