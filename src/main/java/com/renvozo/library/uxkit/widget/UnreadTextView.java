/*
 * AppCompat text view with no added behaviour; it gives unread-count badges their own type for
 * layouts and styles.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Badge showing an unread count.
 */
public class UnreadTextView extends AppCompatTextView {

    public UnreadTextView(Context context) {
        super(context);
    }

    public UnreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
