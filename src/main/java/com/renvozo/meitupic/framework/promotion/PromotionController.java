/*
 * Controls one promotional icon. The constructor looks up a PopIcon by config.popId, and loadIcon
 * fetches its image into a TextView or ImageView. It shows or hides the surrounding container
 * based on the load result and, optionally, on whether the promoted app is already installed. A
 * click on the loaded icon opens the app through its scheme when a new enough version is
 * installed, otherwise it asks the hosting AbsOperateWebviewActivity for a download dialog. Every
 * outcome is reported to the optional PromotionListener with the icon id. Clicks do nothing until
 * loadIcon has succeeded, since only a successful load attaches the click listener.
 */
package com.renvozo.meitupic.framework.promotion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.ImageLoader;
import com.renvozo.library.glide.ImageRequest;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.framework.dialog.listener.PopIconCache;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.pushagent.bean.PopIcon;

/**
 * 实现招商图标的控制基类.
 * 主要是将控制逻辑抽离到该类中.
 */
public class PromotionController extends BaseActivityView implements View.OnClickListener {

    /**
     * Its containerId and buttonId are resolved against the activity's views by loadIcon and
     * onClick, and its other fields shape the image request.
     */
    private PromotionConfig config;

    @Nullable
    private PromotionListener listener;

    /**
     * Null when no icon is cached for popId. shouldShowIcon guards loading against this, and the
     * click paths rely on the click listener being attached only after a successful load.
     */
    private final PopIcon popIcon;

    public PromotionController(@NonNull Activity activity,
            @NonNull PromotionConfig config,
            @Nullable PromotionListener listener) {
        super(activity);
        this.config = config;
        this.listener = listener;
        popIcon = PopIconCache.getIconForModule(config.popId);
    }

    /**
     * Runs only for a non-empty scheme and starts an ACTION_VIEW intent in a new task. Any
     * exception, such as having no activity to handle the URI, is caught and logged, and
     * onPackageOpened is then not reported. If getSecureContextForUI returns null, nothing starts
     * but onPackageOpened is still reported.
     */
    private void launchScheme() {
        try {
            if (!TextUtils.isEmpty(popIcon.scheme)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(popIcon.scheme));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final Activity secureContext = getSecureContextForUI();
                if (secureContext != null) {
                    secureContext.startActivity(intent);
                }
                if (listener != null) {
                    listener.onPackageOpened(popIcon.packageName);
                }
            }
        } catch (Exception ignored) {
            Debug.log("PromotionController", "找不到匹配的Activity可以启动");
        }
    }

    private void startDownload() {
        // This path requires the host to be an AbsOperateWebviewActivity, because the context is
        // cast to that type before use.
        AbsOperateWebviewActivity activity = (AbsOperateWebviewActivity) getSecureContextForUI();
        if (activity != null) {
            OperateAdDialog.OperateAdData data = new OperateAdDialog.OperateAdData();
            data.url = popIcon.jumpUrl;
            data.cancelable = true;
            data.downloadPackageName = popIcon.packageName;
            activity.showOperateAdDialog(new OperateAdDialog.DownloadStartListener() {
                @Override
                public void onDownloadStarted() {
                    Debug.log("PromotionController", "onDownloadStart");
                    if (listener != null) {
                        listener.onDownloadStart(popIcon.id);
                    }
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Debug.log("PromotionController", "onDismiss");
                    if (listener != null) {
                        listener.onDismiss2(popIcon.id);
                    }
                }
            }, data);
            // Reported as soon as the dialog is requested; start and dismiss are reported
            // separately through the two dialog callbacks.
            if (listener != null) {
                listener.onShow(popIcon.id);
            }
        }
    }

    /**
     * The icon is hidden when nothing is cached, or when checkInstalled is set and a qualifying
     * version is installed. With checkInstalled false, the icon shows even for an installed app.
     */
    private boolean shouldShowIcon() {
        if (popIcon == null) {
            return false;
        }
        return !(config.checkInstalled && isAppInstalled());
    }

    /**
     * True only for a non-empty package name whose install state is positive and whose version
     * code is at least minAppVersion. The conditions short-circuit, so an empty name is never
     * queried. For example, with minAppVersion 120 and installed version 119 the result is false,
     * and a click leads to the download dialog.
     */
    private boolean isAppInstalled() {
        return !TextUtils.isEmpty(popIcon.packageName)
                && com.mt.util.app.AppUtils.getInstallState(BaseApplication.getApplication(),
                popIcon.packageName) > 0
                && com.mt.util.app.AppUtils.getVersionCode(BaseApplication.getApplication(),
                popIcon.packageName) >= popIcon.minAppVersion;
    }

    @Nullable
    public PopIcon getPopIcon() {
        return popIcon;
    }


    public void loadIcon() {
        View container = findViewById(config.containerId);
        // A missing container ends loading without any onLoaded callback.
        if (container == null) {
            Debug.log("PromotionController", "view container is null!");
            return;
        }
        if (shouldShowIcon()) {
            final View button = findViewById(config.buttonId);
            // A missing button also returns without a callback and leaves the container's
            // visibility unchanged.
            if (button == null) {
                Debug.log("PromotionController", "button is null!");
                return;
            }
            // with() is static, so it is reached through the null reference.
            ImageRequest builder = ((ImageLoader) null)
                    .with(button.getContext())
                    .load(popIcon.iconUrl);
            // circleCrop returns the request to use, so the builder is reassigned.
            if (config.circleCrop) {
                builder = builder.circleCrop(true);
            }
            // Only TextView and ImageView are handled. Any other view type gets no request and no
            // onLoaded callback, and the container keeps its current visibility.
            if (button instanceof TextView){
                final TextView textView = (TextView) button;
                builder.into(new DrawableTextTarget<Drawable>(textView){
                    @Override
                    public void onResource(@Nullable Drawable resource) {
                       showDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The parent puts the error drawable in the left slot before the container
                        // is hidden.
                        super.onLoadFailed(errorDrawable);
                        // 隐藏图标整个图标的container
                        container.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onLoaded(popIcon.id, false);
                        }
                    }

                    // Also receives null during the placeholder, clear and failure phases, which
                    // return early. Visibility, onLoaded and the click listener are therefore set
                    // only for a real drawable.
                    public void showDrawable(@Nullable Drawable drawable) {
                        if(drawable == null){
                            return;
                        }
                        // setCompoundDrawables draws nothing without bounds. iconSize serves as
                        // both width and height, so 48 gives a 48x48 square.
                        drawable.setBounds(0, 0, config.iconSize, config.iconSize);
                        // Values are matched exactly, so a combined value such as Gravity.TOP |
                        // Gravity.CENTER_HORIZONTAL falls to default. In that case no drawable is
                        // placed, yet the container is still shown and success is reported. START
                        // and END are distinct constants from LEFT and RIGHT, which is why each
                        // pair is listed separately. CENTER uses the drawable as the view's
                        // background.
                        switch (config.gravity) {
                            default:
                                break;
                            case Gravity.TOP:
                                textView.setCompoundDrawables(null, drawable, null, null);
                                break;
                            case Gravity.LEFT:
                                textView.setCompoundDrawables(drawable, null, null, null);
                                break;
                            case Gravity.BOTTOM:
                                textView.setCompoundDrawables(null, null, null, drawable);
                                break;
                            case Gravity.RIGHT:
                                textView.setCompoundDrawables(null, null, drawable, null);
                                break;
                            case Gravity.CENTER:
                                ViewCompat.setBackground(textView, drawable);
                                break;
                            case Gravity.END:
                                textView.setCompoundDrawables(null, null, drawable, null);
                                break;
                            case Gravity.START:
                                textView.setCompoundDrawables(drawable, null, null, null);
                                break;
                        }
                        // 显示图标整个图标的container
                        container.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onLoaded(popIcon.id, true);
                        }
                        // The display name replaces the view's text only when it is non-empty;
                        // otherwise the existing text stays.
                        if(!TextUtils.isEmpty(popIcon.iconDisplayName)){
                            textView.setText(popIcon.iconDisplayName);
                        }
                        // Clicks become active only here, after a drawable has actually been
                        // shown.
                        button.setOnClickListener(PromotionController.this);
                    }
                });
            } else if (button instanceof ImageView){
                builder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // 隐藏图标整个图标的container
                        container.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onLoaded(popIcon.id, false);
                        }
                        // Returning true marks the failure as handled, so Glide does not place an
                        // error drawable into the ImageView.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A null drawable is treated like a failure.
                        if (resource != null) {
                            // 显示图标整个图标的container
                            container.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onLoaded(popIcon.id, true);
                            }
                            button.setOnClickListener(PromotionController.this);
                        }else {
                            // 隐藏图标整个图标的container
                            container.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onLoaded(popIcon.id, false);
                            }
                        }
                        // Returning false lets Glide go on to set the drawable into the ImageView
                        // itself.
                        return false;
                    }
                }).into((ImageView) button);
            }
        } else {
            // 隐藏图标整个图标的container
            container.setVisibility(View.GONE);
            if (listener != null) {
                // popIcon can be null on this path, so 0 is reported as the id.
                listener.onLoaded(popIcon == null ? 0 : popIcon.id, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks from config.buttonId are acted on. The install check runs again at click
        // time, so installing or removing the app after loading changes which path runs. onClick2
        // is reported after either path, whatever its outcome.
        int viewId = v.getId();
        if (viewId == config.buttonId) {
            if (isAppInstalled()) {
                launchScheme();
            } else {
                startDownload();
            }
            if (listener != null) {
                listener.onClick2(popIcon.id);
            }
        }
    }


    /**
     * 招商图标事件监听器.
     */
    public static interface PromotionListener {

        /**
         * 招商图标拉取结果.
         */
        void onLoaded(int popId, boolean success);

        /**
         * showDialog.
         */
        void onShow(int popId);

        /**
         * 开始下载APP.
         */
        void onDownloadStart(int popId);

        /**
         * dismiss Dialog.
         */
        void onDismiss2(int popId);

        /**
         * 图标被点击.
         */
        void onClick2(int popId);

        /**
         * 手动开启Activity.
         */
        void onPackageOpened(@Nullable String packageName);
    }

    /**
     * 图标的配置属性信息.
     */
    public static class PromotionConfig {
        /**
         * 图标容器 ID, 根据加载结果显示或隐藏.
         */
        public int containerId;

        /**
         * 用于查找图标配置的 ID.
         */
        public int popId;

        /**
         * 展示图标的 View.
         * 如 TextView.
         */
        public int buttonId;

        /**
         * 图标相对目标控件的显示位置.
         */
        public int gravity;

        /**
         * 是否需要检查APP,如果已经安装,则不显示图标.
         */
        public boolean checkInstalled;

        /**
         * 图标大小
         */
        public int iconSize;

        /**
         * 是否进行圆角剪切.
         */
        public boolean circleCrop;
    }
}
