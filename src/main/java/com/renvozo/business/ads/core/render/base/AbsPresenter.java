/*
 * Fills an ad view from a model and hands control to a presenter callback. present checks its
 * arguments, then runs three steps in a fixed order: bindView builds the view from the args,
 * bindController wires the view to the callback, and adjustView applies a layout adjustment chosen
 * by the model's style. Helpers set text, buttons, the ad logo and images, each making a view
 * visible only when it has content. Images are shown only when already cached, through an
 * ImageAdjust picked by an adjust style.
 */
package com.renvozo.business.ads.core.render.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.render.ImageAdjust;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.PresenterBuilder;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.render.adjust.AdjustStrategyFactory;
import com.renvozo.business.ads.core.render.adjust.ImageAdjustManager;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告填充抽象类
 *
 * @param <M> 数据模型类型
 * @param <V> 视图容器,包含基本的广告视图元素
 */
public abstract class AbsPresenter<M extends AdModel, C extends Presenter, V extends ViewContainer> implements PresenterBuilder<M, C> {
    private static final boolean DEBUG = LogUtils.DEBUG;

    protected abstract V bindView(PresenterArgs<M, C> presenterArgs);

    /**
     * 绑定控制层
     */
    protected abstract void bindController(V view, C control);

    @Override
    public void present(PresenterArgs<M, C> presenterArgs) {
        // A null args object, model or callback stops here without binding anything.
        if (presenterArgs == null) {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): presenterArgs is null");
            }
            return;
        }
        M dspData = presenterArgs.getModel();
        C control = presenterArgs.getCallback();
        if (dspData == null || control == null) {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): dspData or strtegy is null");
            }
            return;
        }
        // 绑定控件视图.
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): bindView()");
        }
        V view = bindView(presenterArgs);
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): view is null ? " + (view == null));
        }
        // When bindView returns null, the controller and adjustment steps are skipped and nothing
        // reports it.
        if (view != null) {
            // 控件自定义逻辑.
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): bindController()");
            }
            bindController(view, control);
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] apply(): adjustView()");
            }
            adjustView(dspData, view, control);
        }
    }

    /**
     * Builds a new binder from the model's style on every call and binds the model, view and
     * control in one pass. Subclasses may override this to choose the adjustment another way.
     */
    protected void adjustView(M dspData, V view, C control) {
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] adjustView()");
        }
        AdjustStrategyFactory.createStrategy(dspData.getStyle()).bind(dspData, view, control);
    }

    /**
     * The logo is shown only when the model both claims one and returns a non-null bitmap. The
     * view is then sized to the model's logo width and height, which default to 0 in AbsDspData.
     * Otherwise the logo view is hidden if it exists.
     */
    protected final void setAdLogo(AdModel adModel, ViewContainer view) {
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] setAdLogo()");
        }
        ImageView adLogo = view.getAdLogo();
        if (adModel.hasAdLogo() && adModel.getAdLogo() != null) {
            adLogo.setVisibility(View.VISIBLE);
            adLogo.setImageBitmap(adModel.getAdLogo());
            adLogo.getLayoutParams().width = adModel.getAdLogoWidth();
            adLogo.getLayoutParams().height = adModel.getAdLogoHeight();
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "setAdLogo adLogo.setVisibility(View.VISIBLE) dspData.getAdLogoWidth() = "
                        + adModel.getAdLogoWidth() + " dspData.getAdLogoHeight() = " + adModel.getAdLogoHeight());
            }
        } else {
            if (adLogo != null) {
                adLogo.setVisibility(View.GONE);
            }
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "setAdLogo adLogo.setVisibility(View.GONE) dspData.hasAdLogo() == " + adModel.hasAdLogo());
            }
        }
    }

    /**
     * 设置按钮文本
     *
     * @param button 按钮
     * @param text   文本
     * @return {@code true} 表示填充成功
     */
    protected final boolean setButtonText(Button button, String text) {
        // Empty or null text returns false without touching the button, so it keeps whatever
        // visibility it had.
        if (TextUtils.isEmpty(text)) {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] setButtonText(): text is null");
            }
            return false;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] setButtonText(): text = " + text);
        }
        return true;
    }

    /**
     * 设置文本
     *
     * @param textView 文本视图
     * @param text     文本
     * @return {@code true} 表示填充成功
     */
    protected final boolean setText(TextView textView, String text) {
        // As with buttons, empty text leaves the view's visibility unchanged and returns false.
        if (TextUtils.isEmpty(text)) {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] setText(): text is null");
            }
            return false;
        }
        textView.setVisibility(View.VISIBLE);
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] setText(): " + text);
        }
        textView.setText(text);
        return true;
    }

    /**
     * 显示图片
     *
     * @param imageView 图片控件
     * @param imageUrl  图片链接
     * @return {@code true} 表示填充成功
     */
    protected final boolean displayImage(V view, C control, ImageView imageView, String imageUrl) {
        // Adjust style 0 selects the default image adjuster in ImageAdjustManager.
        return displayImage(view, control, imageView, imageUrl, 0);
    }

    /**
     * 显示图片
     *
     * @param imageView   图片控件
     * @param imageUrl    图片链接
     * @param adjustStyle 样式
     * @return {@code true} 表示填充成功
     */
    protected final boolean displayImage(V view, C control, ImageView imageView, String imageUrl, int adjustStyle) {
        if (DEBUG) {
            LogUtils.d("AbsPresenter", "[AbsPresenter] displayImage(): url = " + imageUrl);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] displayImage(): url is null");
            }
            return false;
        }

        // Only a cached image is shown. A URL not yet cached returns false and leaves the view's
        // visibility and content untouched, and no load is started.
        if (ImageLoader.isCached(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] displayImage(): loadImage");
            }
            // 加载图片
            final ImageAdjust imageAdjust = ImageAdjustManager.getImageAdjust(adjustStyle);
            // True is returned right after the adjuster is called, so it means loading was
            // started. A failed load reaches the control through its onLoadImage instead.
            imageAdjust.adjustImage(view, control, imageView, imageUrl);
            return true;
        } else {
            if (DEBUG) {
                LogUtils.d("AbsPresenter", "[AbsPresenter] displayImage(): no cache");
            }
            return false;
        }
    }
}
