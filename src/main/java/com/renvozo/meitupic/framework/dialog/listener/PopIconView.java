/*
 * Shows a promotional pop icon for one screen, chosen by an int position, and routes taps on it.
 * showIcon looks up the icon for that position, attaches the shared click listener, loads the
 * image with Glide and fades and slides it in once it is ready; analytics events are keyed on the
 * same position. A tap logs a click and gives the interceptor the first say. After that,
 * PopIconCache picks between two paths: the normal path, which may ask to save before opening the
 * icon's scheme, and the special path, which opens it directly.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.analytics.EventLogger;
import com.renvozo.resources.AppResources.MaterialCenterStrings;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.pushagent.bean.PopIcon;
import com.mt.common.util.AppsTool;

import java.lang.ref.WeakReference;

public class PopIconView {
    /**
     * Shared across showIcon calls; it reads popIcon when tapped, so a later showIcon changes what
     * an existing listener acts on.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popIcon == null) {
                return;
            }
            reportClick();
            // An interceptor returning true stops all further handling, after the click has
            // already been reported; with no interceptor the default handling runs.
            if (interceptor == null || !interceptor.intercept(popIcon)) {
                PopIconCache.handleIconClick(popIcon, new PopIconCache.PopIconClickListener() {
                    @Override
                    public void onNormalIconClick(final PopIcon icon) {
                        // On the normal path with the prompt enabled, onClickAction is the save
                        // step and opening the scheme is the follow-up.
                        if (needSaveDialog) {
                            showSaveDialog(new Runnable() {
                                @Override
                                public void run() {
                                    if (onClickAction != null) {
                                        onClickAction.run();
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    CommandDispatcher.dispatchUrlSimple(activity, icon.scheme);
                                }
                            });
                        } else {
                            // Skipping the prompt reuses the special path, so the scheme is opened
                            // at once.
                            onSpecialIconClick(icon);
                        }
                    }

                    @Override
                    public void onSpecialIconClick(PopIcon icon) {
                        CommandDispatcher.dispatchUrlSimple(activity, icon.scheme);
                    }
                });
            }
        }
    };

    /**
     * Null until showIcon finds an icon for position; the report and click methods return early
     * while it is null.
     */
    private PopIcon popIcon;

    /**
     * Selects the analytics events: 1 to 5 for show and click reports, only 1 and 2 for
     * save-choice reports; other values log nothing.
     */
    private int position;

    private ImageView imageView;

    private Activity activity;

    private PopIconInterceptor interceptor;

    /**
     * Runs inside PendingRunTask.doInBackground when the user agrees to save, so it executes off
     * the main thread, before the scheme is opened.
     */
    private Runnable onClickAction;

    /**
     * Starts true and is not reassigned in this class, so normal icons go through the save prompt.
     */
    private boolean needSaveDialog = true;

    /**
     * Holds the latest save task; a new one is created on every Yes, since an AsyncTask instance
     * can execute only once.
     */
    private PendingRunTask saveTask;

    public PopIconView(Activity activity, ImageView imageView, int position) {
        this.activity = activity;
        this.imageView = imageView;
        this.position = position;
    }

    private void reportShow() {
        if (popIcon == null) {
            return;
        }
        switch (position) {
            case 1:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_SHOW_MAIN, "美化主页面", String.valueOf(popIcon.id));
                break;
            case 2:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_SHOW_MAIN, "美容主页面", String.valueOf(popIcon.id));
                break;
            case 3:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_SHOW_BEAUTYING, "icon ID", String.valueOf(popIcon.id));
                break;
            case 4:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_SHOW_SKETCH, "icon ID", String.valueOf(popIcon.id));
                break;
            case 5:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_SHOW_MAKEUP, "icon ID", String.valueOf(popIcon.id));
                break;
        }
    }

    // direction: 1 从左侧滑入, 2 从右侧滑入
    private void animateIn(final View view, final float fromAlpha, final float toAlpha, int direction) {
        // The slide distance is one icon width, 64dp converted to pixels; at density 3.0 that is
        // 192px.
        float popIconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
        final float finalOffset;
        switch (direction) {
            case 1:
                finalOffset = -popIconWidth;
                break;
            case 2:
                finalOffset = popIconWidth;
                break;
            // Any other direction skips the animation entirely, leaving alpha and translation as
            // they are.
            default:
                return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(2000);
        // The 2000ms run uses a strong deceleration, so most of the motion happens early.
        animator.setInterpolator(new DecelerateInterpolator(2.8f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
                // Translation shrinks from 1.1 to 0.1 icon widths as the value goes from 0 to 1;
                // for direction 2 at 192px that is 211.2px at the start and 19.2px at the end, and
                // the negatives of those for direction 1.
                view.setTranslationX(finalOffset * (1.1f - value));
            }
        });
        animator.start();
    }

    /**
     * Yes reports true and hands both actions to a fresh PendingRunTask; No reports false and runs
     * only skipAction; cancelling reports false and runs neither.
     */
    private void showSaveDialog(@Nullable final Runnable saveAction, @Nullable final Runnable skipAction) {
        AppsTool.showSimpleDialog(activity,
                null,
                activity.getString(MaterialCenterStrings.question_need_to_save_photo),
                activity.getString(MaterialCenterStrings.option_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportSaveChoice(true);
                        saveTask = new PendingRunTask(activity);
                        // saveAction goes to doInBackground and skipAction to onPostExecute, so
                        // the scheme opens only after the save step finishes; both are run there
                        // without null checks.
                        saveTask.executeOnExecutor(TaskExecutor.getExecutor(), saveAction, skipAction);
                    }
                },
                activity.getString(MaterialCenterStrings.option_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportSaveChoice(false);
                        if (skipAction != null) {
                            skipAction.run();
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reportSaveChoice(false);
                    }
                },
                false);
    }

    /**
     * The abandon flag selects between the two labelled outcomes; positions other than 1 and 2 log
     * nothing.
     */
    private void reportSaveChoice(boolean abandon) {
        switch (position) {
            case 1:
                if (abandon) {
                    EventLogger.onEvent(AnalyticsConfig.ABANDON_DIALOG_BEAUTIFY, "放弃询问框", "放弃");
                } else {
                    EventLogger.onEvent(AnalyticsConfig.ABANDON_DIALOG_BEAUTIFY, "放弃询问框", "不放弃");
                }
                break;
            case 2:
                if (abandon) {
                    EventLogger.onEvent(AnalyticsConfig.ABANDON_DIALOG_BEAUTY, "放弃询问框", "放弃");
                } else {
                    EventLogger.onEvent(AnalyticsConfig.ABANDON_DIALOG_BEAUTY, "放弃询问框", "不放弃");
                }
                break;
        }
    }

    private void reportClick() {
        if (popIcon == null) {
            return;
        }
        switch (position) {
            case 1:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_CLICK_MAIN, "美化主页面", String.valueOf(popIcon.id));
                break;
            case 2:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_CLICK_MAIN, "美容主页面", String.valueOf(popIcon.id));
                break;
            case 3:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_CLICK_BEAUTYING, "icon ID", String.valueOf(popIcon.id));
                break;
            case 4:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_CLICK_SKETCH, "icon ID", String.valueOf(popIcon.id));
                break;
            case 5:
                EventLogger.onEvent(AnalyticsConfig.POP_ICON_CLICK_MAKEUP, "icon ID", String.valueOf(popIcon.id));
                break;
        }
    }

    public void showIcon(int directionIn) {
        // The icon is looked up again on every call, so a later call can switch icons or, when
        // none is found, return before touching the view.
        popIcon = PopIconCache.getIconForModule(position);
        if (popIcon == null) {
            return;
        }
        // The listener is attached before the activity check, so it stays on the view even when
        // the image load below is skipped.
        imageView.setOnClickListener(clickListener);

        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        GlideHelper.withRetriever(imageView.getContext())
                   .load(popIcon.iconUrl)
                   .listener(new RequestListener<Drawable>() {
                       @Override
                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                           // animateIn starts from alpha 0, so the icon fades in while it slides.
                           animateIn(imageView, 0, 1, directionIn);
                           // Visibility is set only once a drawable is ready, so a failed load
                           // leaves the view's visibility unchanged.
                           imageView.setVisibility(View.VISIBLE);
                           // Returning false lets Glide still place the drawable into imageView.
                           return false;
                       }

                       @Override
                       public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                           return false;
                       }
                   })
                   .into(imageView);

        // The show event is logged as soon as the load is started, whether or not the image
        // arrives.
        reportShow();
    }

    public void setInterceptor(PopIconInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setOnClickAction(@Nullable Runnable onClickAction) {
        this.onClickAction = onClickAction;
    }

    /**
     * 返回true时拦截图标点击，不再执行默认的点击处理
     */
    public interface PopIconInterceptor {
        boolean intercept(PopIcon popIcon);
    }

    /**
     * 后台执行第一个任务，结束后在主线程执行第二个任务，期间显示等待框
     */
    public static final class PendingRunTask extends AsyncTask<Runnable, Void, Runnable> {

        /**
         * Weak so a pending task does not keep the activity reachable; if it is gone by
         * onPreExecute, no waiting dialog is shown.
         */
        private WeakReference<Activity> activityRef;

        private WaitingDialog progressDialog;

        public PendingRunTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Runnable doInBackground(Runnable... runnables) {
            // Expects exactly two runnables in order: the background work first, then the work for
            // the main thread.
            Runnable saveRunnable = runnables[0];
            Runnable mainRunnable = runnables[1];
            saveRunnable.run();
            return mainRunnable;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    progressDialog = new WaitingDialog(activity);
                    // Neither back press nor an outside touch closes it, so it stays up until the
                    // background work finishes.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Runnable mainRunnable) {
            // Dismissed only if still showing; the follow-up runnable then runs on the main thread
            // either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            mainRunnable.run();
        }
    }
}
