/*
 * LinearLayout whose children are rebuilt from a list of strings on each setTextViews call.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of labels, one text view for each text.
 */
public class MultipleTextViewGroup extends LinearLayout {

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextViews(List<String> texts) {
        // Clearing first means each call replaces the labels instead of adding to them; an empty
        // list leaves the row empty.
        removeAllViews();
        for (String text : texts) {
            TextView label = new TextView(getContext());
            label.setText(text);
            // Padding is in pixels and only on the right, spacing each label from the next.
            label.setPadding(0, 0, 16, 0);
            addView(label);
        }
    }
}
