/*
 * An EditText that keeps selection changes inside the text and turns exceptions during touch
 * handling into an unconsumed event.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextView extends EditText {
    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        // With null text nothing happens, not even the base call.
        if (text != null) {
            int length = text.length();
            // An out-of-range selection is moved to the end of the text instead of being passed
            // on; for example, start 7 in a 5-character text becomes a caret at 5.
            if (selStart < 0 || selStart > length || selEnd < 0 || selEnd > length) {
                setSelection(length >= 0 ? length : 0);
            } else {
                super.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            // Any exception from the base handling is dropped, and the event is reported as not
            // consumed.
            return false;
        }
    }
}
