/*
 * Builds a white bar holding an EditText. show adds an OK button and a change watcher, then docks
 * the bar at the bottom of the container given through setContainer, so setContainer must be
 * called first. Every edit goes to onTextChange; OK reports the final text, removes the bar and
 * reports dismissal.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Edits the text of a text patch in a bar laid over the patch's container: every change is
 * reported, OK finishes the edit and closes the bar.
 */
public class TextEditorDialog {

    public interface TextEditCallback {
        void onClear();

        void onFinish(String text);

        void onDismiss();

        void onTextChange(String text);
    }

    private final LinearLayout bar;
    private final EditText editText;
    /**
     * Must be set before show, which adds the bar to it; the OK button removes the bar again.
     */
    private FrameLayout container;

    /**
     * A maxCount of 0 or less puts no limit on the length.
     */
    public TextEditorDialog(Context context, String text, int maxCount) {
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFFFFFFF);
        editText = new EditText(context);
        // The filter is installed before the initial text, so setText already cuts that text to
        // maxCount characters.
        if (maxCount > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        }
        // Set before any watcher exists, so the initial text reports no change.
        editText.setText(text);
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Each call adds another OK button and another watcher, so a second call doubles every
     * callback.
     */
    public void show(final TextEditCallback callback) {
        Button ok = new Button(bar.getContext());
        ok.setText(android.R.string.ok);
        // On OK the final text is reported first, then the bar leaves the container, then
        // dismissal is reported.
        ok.setOnClickListener(v -> {
            callback.onFinish(getText());
            container.removeView(bar);
            callback.onDismiss();
        });
        bar.addView(ok);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including later setText calls.
                callback.onTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Focus is requested only after the bar is attached to the container.
        editText.requestFocus();
    }
}
