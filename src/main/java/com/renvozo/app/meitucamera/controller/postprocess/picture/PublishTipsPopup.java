/*
 * Shows a bubble near the publish button with tip text from CommunityPageAction.getTips(2).
 * showTips builds the PopupWindow lazily in createPopup, sets the tip text, and shows the bubble
 * at the window's bottom-end corner. When time is positive, it also schedules dismissTips. Because
 * tipsShown is static and set only after a successful show, the bubble appears at most once across
 * all instances while the class stays loaded. markSharedToCommunity is separate: it only writes a
 * preference flag.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.community.bean.TipsBean;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 发表按钮的提示气泡
 */
public class PublishTipsPopup extends BaseActivityView {

    /**
     * Built once and reused by later calls; stays null until createPopup has a usable context.
     */
    private PopupWindow tipsPopup;

    private TextView tipsText;

    /**
     * Set only after showAtLocation succeeds, so a missing tip or a failed show allows a later
     * call to try again.
     */
    private static boolean tipsShown;

    public PublishTipsPopup(@NonNull Activity activity, SubViewContainer subViewContainer) {
        super(activity, subViewContainer);
    }

    /**
     * Stores true under this key; nothing in this class reads the key.
     */
    public static void markSharedToCommunity() {
        SharedPrefs.putBoolean(BaseApplication.getApplication(),
                "key_has_ever_shared_contents_to_community", true);
    }

    /**
     * Does nothing without a UI context, which leaves tipsPopup and tipsText null; showTips checks
     * both.
     */
    private void createPopup() {
        Context context = getSecureContextForUI();
        if (context != null) {
            View tipView = View.inflate(context, R.layout.meitu_camera__tips_layout, null);
            tipsText = (TextView) tipView.findViewById(R.id.tv_tips);
            // Placeholder text that showTips replaces with the tip content.
            tipsText.setText(R.string.meitu_camera__publish_to_real_tips);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
            // The height is 44 dp converted to pixels, e.g. 132 px at density 3.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, BaseApplication.getApplication().getResources().getDisplayMetrics());
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tipsText.setLayoutParams(layoutParams);
            //调整三角形位置
            ImageView arrowView = (ImageView) tipView.findViewById(R.id.iv_arrow);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
            // Passing 0 clears the centering rule, so the arrow sits 25 dp in from the text's
            // right edge.
            arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            arrowParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_tips);
            arrowParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
            arrowView.setLayoutParams(arrowParams);
            tipsPopup = new PopupWindow(context, null, R.style.meitu_alertdialog);
            tipsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tipsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            tipsPopup.setContentView(tipView);
            tipsPopup.setAnimationStyle(R.style.animationShakeTwiceSlight);
            // Not focusable, so key input stays with the activity. The background drawable
            // together with outside touch lets a tap outside the bubble close it.
            tipsPopup.setFocusable(false);
            tipsPopup.setBackgroundDrawable(new ColorDrawable());
            tipsPopup.setOutsideTouchable(true);
        }
    }

    /**
     * time is in milliseconds. A value of 0 or less leaves the bubble up until dismissTips runs or
     * the user taps outside it.
     */
    public void showTips(int time) {
        if (!tipsShown) {
            TipsBean tipsBean = CommunityPageAction.getTips(2);
            // With no tip or empty content, nothing is shown and tipsShown stays false.
            if (tipsBean != null && !TextUtils.isEmpty(tipsBean.getContent())) {
                if (!tipsShown) {
                    View btnPublish = findViewById(R.id.btn_publish);
                    // Needs both the publish button and a live UI context before building or
                    // showing anything.
                    if (btnPublish != null && getSecureContextForUI() != null) {
                        if (tipsPopup == null) {
                            createPopup();
                        }
                        if (tipsText != null) {
                            tipsText.setText(tipsBean.getContent());
                        }
                        if (tipsPopup != null) {
                            try {
                                // With BOTTOM|END gravity, the offsets are 44 dp from the end edge
                                // and 124 dp from the bottom edge of the window. The anchor view
                                // only supplies the window.
                                tipsPopup.showAtLocation(btnPublish, Gravity.BOTTOM | Gravity.END,
                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, BaseApplication.getApplication().getResources().getDisplayMetrics()),
                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 124, BaseApplication.getApplication().getResources().getDisplayMetrics()));
                                tipsShown = true;
                            } catch (Exception e) {
                                // showAtLocation can throw, for example when the window is already
                                // gone. Returning here skips both the flag and the timed dismiss.
                                Debug.logException(e);
                                return;
                            }
                            if (time > 0) {
                                // Posted on the button so it runs on that view's UI thread.
                                // dismissTips checks isShowing again, so it does no harm if the
                                // bubble is already closed.
                                btnPublish.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissTips();
                                    }
                                }, time);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isTipsShowing() {
        return (getSecureContextForUI() != null && tipsPopup != null && tipsPopup.isShowing());
    }

    /**
     * Does nothing without a UI context, when the popup was never built, or when it is not
     * showing.
     */
    public void dismissTips() {
        if (getSecureContextForUI() != null && tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }
}
