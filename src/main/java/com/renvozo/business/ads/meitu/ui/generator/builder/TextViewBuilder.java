/*
 * Renders a text element into a TextView with no padding and no font padding. The element's
 * asset_type decides between one vertically centred line and up to two lines, and both cases are
 * ellipsized at the end. Font size is read as dip. Text and background colours are applied only
 * when parsing does not return -4352.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class TextViewBuilder extends ViewBuilder {
    private static final boolean DEBUG = LogUtils.DEBUG;

    protected void bindTextView(TextView textView, final BuildParams params) {
        RenderInfoBean.ElementsBean element = params.getElement();
        // With no element, the view is left unstyled; the DEBUG log is the only trace.
        if (element == null) {
            if (DEBUG) {
                LogUtils.info("TextViewBuilder", "currGenerateElementBean is null");
            }
            return;
        }
        final String text = element.text;
        final int font_size = element.font_size;
        final int text_color = ScreenUtils.parseColorSafe(element.text_color);
        final int background_color = ScreenUtils.parseColorSafe(element.background_color);
        textView.setPadding(0, 0, 0, 0);
        // Only logs the current line spacing in DEBUG builds; the getters it calls exist from API
        // 16 on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (DEBUG) {
                LogUtils.warning("TextViewBuilder",
                        "LineSpacingMultiplier : " + textView.getLineSpacingMultiplier() + "\n"
                                + "getLineSpacingExtra : " + textView.getLineSpacingExtra());
            }
        }
        // Elements with asset_type 3 are forced to one line. The other types allow two lines, and
        // ellipsizing at the end cuts anything longer.
        if (element.asset_type == 3) {
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            textView.setMaxLines(2);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        // The unit is given explicitly as dip, so a font_size of 14 gives 14 density-independent
        // pixels. The user's font scale does not apply, unlike ButtonBuilder, which uses
        // setTextSize(float).
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        if (text_color != -4352) {
            textView.setTextColor(text_color);
        }
        if (background_color != -4352) {
            textView.setBackgroundColor(background_color);
        }
    }

    @Override
    protected View createView(BuildParams params) {
        return createTextView(params);
    }

    @Override
    protected void bindView(View v, BuildParams params) {
        bindTextView((TextView) v, params);
    }

    protected TextView createTextView(BuildParams params) {
        //纯文字类型
        TextView textView = new TextView(params.getGroup().getContext());
        //去除字体内边距
        textView.setIncludeFontPadding(false);
        return textView;
    }
}
