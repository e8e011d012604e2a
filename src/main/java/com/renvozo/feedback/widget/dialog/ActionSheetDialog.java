/*
 * Builds a full-width dialog anchored to the bottom of the screen, whose rows are plain text views
 * stacked in a vertical layout. The Builder collects the items, an optional cancel label and the
 * listeners, and build() turns them into rows. Every row closes the dialog before it calls its
 * listener, so a listener never sees the sheet still showing. The dialog's constructor is private,
 * so the Builder is the only way to get one.
 */
package com.renvozo.feedback.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen with a cancel button under them.
 */
public class ActionSheetDialog extends Dialog {

    private ActionSheetDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Starts as an empty array, so build() adds no item rows if setItems is never called.
         * setItems(null) makes build() throw on items.length.
         */
        private String[] items = new String[0];
        /**
         * A string resource id. The default 0 means no cancel row is added.
         */
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;
        private OnItemClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public ActionSheetDialog build() {
            final ActionSheetDialog dialog = new ActionSheetDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout sheet = new LinearLayout(context);
            sheet.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so that each anonymous listener keeps its own index,
                // because an anonymous class cannot capture the changing loop variable.
                final int position = i;
                addRow(sheet, items[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then reports the row's index in the items array. For
                        // example, tapping the second row calls onItemClick(1).
                        dialog.dismiss();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
            // The cancel row goes last, under the items, and is added only when a text id was set.
            // A listener given without a text id adds nothing.
            if (negativeTextId != 0) {
                addRow(sheet, context.getString(negativeTextId)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            // Reports the tap as the dialog's negative button, so a
                            // DialogInterface.OnClickListener written for other dialogs can be
                            // passed here unchanged.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }
            dialog.setContentView(sheet);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Gravity and width are applied to the window after setContentView. If getWindow
            // returns null, these window settings are skipped.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * Adds a centred, full-width text row with 16dp of padding converted to pixels (a density
         * of 2.0 gives 32px). It returns the row so the caller can attach its click listener.
         */
        private TextView addRow(LinearLayout sheet, String text) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setGravity(Gravity.CENTER);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            sheet.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }
}
