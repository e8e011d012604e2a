/*
 * Base for title bar looks. bindViews looks up the toolbar, title, back and close views by fixed
 * ids, then applies the background, title colour and both icons. For each of these, a non-zero
 * value from MtbAdSetting wins; otherwise the subclass default is used, and if both are 0 the
 * layout's own value stays. The public setters check their view for null, so calling them when
 * lookup failed does nothing.
 */
package com.renvozo.business.ads.meitu.ui.widget.titlebar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.MtbResources;

public abstract class TitleBarStyle {

    protected static final boolean DEBUG = LogUtils.isEnabled;

    private View toolbarView;

    private ImageButton backButton;

    private TextView titleView;

    private ImageButton closeButton;

    /**
     * Layout inflated by TitleBarFactory into the ViewStub; 0 stops inflation.
     */
    protected abstract int getLayoutResId();

    /**
     * Subclasses return resolved colours (not resource ids), with 0 meaning no colour.
     */
    protected abstract int getBackgroundColor();

    protected abstract int getTitleColor();

    protected abstract int getBackIconRes();

    protected abstract int getCloseIconRes();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindViews(View rootView) {
        try {
            toolbarView = rootView.findViewById(MtbResources.id.tootbar);
            titleView = (TextView) rootView.findViewById(MtbResources.id.tv_toolbar_title);
            backButton = (ImageButton) rootView.findViewById(MtbResources.id.btn_back);
            closeButton = (ImageButton) rootView.findViewById(MtbResources.id.btn_close);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        applyBackground();
        applyTitleColor();
        applyBackIcon();
        applyCloseIcon();
    }

    private void applyBackground() {
        if (toolbarView != null) {
            // Zero means unset, so a fully transparent colour (0x00000000) can never be chosen as
            // an override and falls through to the style default.
            int bg = MtbAdSetting.getInstance().getTitleBarBackgroundColor();
            if (bg != 0) {
                toolbarView.setBackgroundColor(bg);
            } else {
                bg = getBackgroundColor();
                if (bg != 0) {
                    toolbarView.setBackgroundColor(bg);
                }
            }
        }
    }

    private void applyTitleColor() {
        if (titleView != null) {
            int titleColor = MtbAdSetting.getInstance().getTitleBarTitleColor();
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            } else {
                titleColor = getTitleColor();
                if (titleColor != 0) {
                    titleView.setTextColor(titleColor);
                }
            }
        }
    }

    private void applyBackIcon() {
        if (backButton != null) {
            // Resource ids follow the same rule: 0 from the setting falls back to the style's
            // selector drawable.
            int iconRes = MtbAdSetting.getInstance().getTitleBarBackIcon();
            if (iconRes != 0) {
                backButton.setImageResource(iconRes);
            } else {
                iconRes = getBackIconRes();
                if (iconRes != 0) {
                    backButton.setImageResource(iconRes);
                }
            }
        }
    }

    private void applyCloseIcon() {
        if (closeButton != null) {
            int iconRes = MtbAdSetting.getInstance().getTitleBarCloseIcon();
            if (iconRes != 0) {
                closeButton.setImageResource(iconRes);
            } else {
                iconRes = getCloseIconRes();
                if (iconRes != 0) {
                    closeButton.setImageResource(iconRes);
                }
            }
        }
    }

    private static final CharSequence ELLIPSIS = "...";

    public final void setTitleText(CharSequence title) {
        // A null title leaves the current text unchanged instead of clearing it.
        if (titleView == null || title == null) {
            return;
        }
        if (DEBUG) {
            LogUtils.logDebug("TitleBar", "setTitleText title=" + title);
        }
        // For example, a 20-character title becomes its first 18 characters plus "...", so 21
        // characters are shown; a title of exactly 18 characters is shown unchanged.
        if (title.length() > 18) {
            // Long titles are cut to 18 characters and end with an ellipsis
            title = String.valueOf(title.subSequence(0, 18)) + ELLIPSIS;
        }
        titleView.setText(title);
    }

    public final void setToolbarVisibility(int visibility) {
        if (toolbarView != null) {
            toolbarView.setVisibility(visibility);
        }
    }

    public final void setBackClickListener(View.OnClickListener l) {
        if (backButton != null) {
            backButton.setOnClickListener(l);
        }
    }

    public final void setCloseClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    /**
     * Null when the layout has no view with the close button id or lookup failed.
     */
    public final ImageView getCloseButton() {
        return closeButton;
    }
}
