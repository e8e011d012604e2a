/*
 * Renders a button element from its render data: text, font size, text colour, background colour
 * or a rounded background, and a background image. A button is rejected up front when it names a
 * background image that is not already cached. When the image is later loaded at bind time and
 * fails, a broken-resource statistic is reported through the ViewBuilder helper. Creation, adding
 * to the container and touch handling follow the shared ViewBuilder.build sequence.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class ButtonBuilder extends ViewBuilder {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Runs after the button has been added to the container, so the rounded background can rely on
     * the height the button is laid out with.
     */
    protected void bindButton(final Button button, final BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        String text = bean.text;
        final int font_size = bean.font_size;
        final String bg_img = bean.bg_img;
        final int button_type = bean.button_type;    //（1：圆角按钮，0：方形按钮）
        final int text_color = ScreenUtils.parseColorSafe(bean.text_color);
        final int backgroundColor = ScreenUtils.parseColorSafe(bean.background_color);
        button.setPadding(0, 0, 0, 0);
        button.setText(text);
        // Button.setTextSize(float) takes scaled-pixel units, unlike TextViewBuilder, which passes
        // dip explicitly.
        button.setTextSize(font_size);
        button.setGravity(Gravity.CENTER);
        // Each colour is applied only when parseColorSafe returns something other than -4352;
        // otherwise the button keeps its default for that property.
        if (text_color != -4352) {
            button.setTextColor(text_color);
        }
        if (backgroundColor != -4352) {
            if (button_type == 1) {
                // The corner radius depends on the laid-out height, which is not known at bind
                // time. The radius is therefore set in a pre-draw listener that stays registered
                // and re-checks it before every draw.
                button.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private void applyRoundBackground() {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(backgroundColor);
                        gradientDrawable.setCornerRadius(button.getHeight() / 2);
                        button.setTag(button.getHeight() / 2);
                        button.setBackgroundDrawable(gradientDrawable);
                    }

                    @Override
                    public boolean onPreDraw() {
                        if (!(button.getBackground() instanceof GradientDrawable)) {
                            applyRoundBackground();
                        } else {
                            // The tag holds the radius applied last, which is height / 2 using
                            // integer division. For example, a height of 45 stores 22. If the
                            // height later becomes 60, the new radius of 30 differs from 22, so
                            // the drawable is rebuilt. A first pass at height 0 stores 0 and is
                            // corrected once layout gives a real height.
                            Integer heightIfApplied = (Integer) button.getTag();
                            if (heightIfApplied != null) {
                                int currentRadius = button.getHeight() / 2;
                                if (currentRadius != heightIfApplied) {
                                    applyRoundBackground();
                                }
                            } else {
                                applyRoundBackground();
                            }
                        }
                        // Returning true lets the current frame draw normally.
                        return true;
                    }
                });
            } else {
                button.setBackgroundColor(backgroundColor);
            }
        }
        ImageCallbacks.FailureCallback failureCallback = new ImageCallbacks.FailureCallback() {
            @Override
            public void onFailure(Throwable throwable, String url) {
                reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
            }
        };
        // Failure is reported as a broken resource through the shared statistics helper.
        ImageLoader.load(button, bg_img, false, true, failureCallback);
    }

    @Override
    protected boolean canBuild(BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        // An empty bg_img passes. A non-empty one must already be cached, otherwise the element is
        // reported and build stops before any view is created.
        if (!TextUtils.isEmpty(bean.bg_img) && !ImageLoader.isCached(bean.bg_img)) {
            reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
            if (DEBUG) {
                LogUtils.info("ButtonBuilder", "setRenderIsFailed resource :" + bean.bg_img);
            }
            return false;
        }
        return true;
    }

    @Override
    protected View createView(BuildParams params) {
        return createButton(params);
    }

    @Override
    protected void bindView(View v, BuildParams params) {
        bindButton((Button) v, params);
    }

    protected Button createButton(BuildParams params) {
        return new Button(params.getGroup().getContext());
    }
}
