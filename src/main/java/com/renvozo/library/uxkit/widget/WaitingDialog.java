/*
 * Shows a non-cancelable progress dialog with a spinner layout and an optional title, and can
 * delay either the dialog itself or just its visible content. The layout is inflated in onCreate,
 * which runs on the first show, so a title set earlier is kept in a field and applied there.
 * showDelayed opens the window at once with its content hidden and reveals the content after the
 * delay. dismissDelayed posts a later show that is skipped if a dismiss has succeeded in between.
 * Both posted tasks also give up when the owner activity is finishing or destroyed.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;

public class WaitingDialog extends AlertDialog {

    private static final String TAG = WaitingDialog.class.getSimpleName();

    private View contentView;
    private String title;
    private boolean animated = true;
    private TextView titleView;
    private boolean contentVisible = true;
    /**
     * Records whether the caller chose cancelability before onCreate, so the non-cancelable
     * default is applied only when they have not.
     */
    private boolean cancelableSet = false;
    private boolean cancelOnTouchSet = false;

    /**
     * Set only after super.dismiss returns without error and cleared by dismissDelayed, so a
     * pending delayed show can tell whether a dismiss came after it was scheduled.
     */
    private boolean dismissed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WaitingDialog(Context context) {
        this(context, R.style.progressDialog);
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
        if(context instanceof Activity){
            // Only an Activity context gives the delayed tasks an owner to check; with other
            // contexts those checks are skipped.
            setOwnerActivity(((Activity) context));
        }
    }

    public void showDelayed(long delay) {
        boolean wasContentVisible = contentVisible;
        setContentVisible(false);
        show();
        // Restored right after show so that only this opening starts with hidden content.
        setContentVisible(wasContentVisible);
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getOwnerActivity() != null) {
                        if (getOwnerActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getOwnerActivity().isDestroyed()) {
                            return;
                        }
                    }
                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            }, delay);
        }
    }

    public void setTitleText(String title) {
        if(titleView != null){
            if(!TextUtils.isEmpty(title)){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else{
                titleView.setVisibility(View.GONE);
            }
        }else {
            // Before onCreate there is no title view, so the text is stored and applied once the
            // layout is inflated.
            this.title = title;
        }

    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void dismissDelayed(long delay) {
        dismissed = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getOwnerActivity() != null && (getOwnerActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getOwnerActivity().isDestroyed())){
                    return;
                }
                if(dismissed){
                    return;
                }
                show();
            }
        }, delay);
    }

    public void setContentVisible(boolean visible) {
        this.contentVisible = visible;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            dismissed = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = View.inflate(getContext(), R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout, null);
        titleView = contentView.findViewById(R.id.title);
        setTitleText(title);
        setContentView(contentView);
        if(!animated){
            // When not animated, the loading animation is stopped and removed from layout, leaving
            // the rest of the content.
            LottieAnimationView lottieAnimView = findViewById(R.id.lottie_loading);
            lottieAnimView.cancelAnimation();
            lottieAnimView.setVisibility(View.GONE);
        }

        // Defaults to no cancelling by back press or outside touch unless the caller set these
        // before the first show.
        if(!cancelableSet){
            setCancelable(false);
        }

        if(!cancelOnTouchSet){
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelableSet = true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        cancelOnTouchSet = true;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string through the application's resources rather than the dialog's
        // context.
        setTitleText(BaseApplication.getApplication().getResources().getString(titleId));
    }

    @Override
    public void show() {
        try {
            super.show();
            // super.show runs onCreate on first use, so contentView exists here; its visibility
            // follows contentVisible on every show.
            contentView.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
