/*
 * Bottom-anchored list dialog. A builder collects item labels, a selection listener and an
 * optional negative button. create inflates the layout, binds an adapter over the labels and sizes
 * the window to the full screen width. Choosing an item dismisses the dialog and reports the
 * item's index, while the negative button notifies its listener and then dismisses. show and
 * dismiss log exceptions and swallow them.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 通用列表弹出对话框：
 * 包含取消按钮和列表项
 * 默认底部弹出
 */

public class ItemsDialog extends Dialog {
    public ItemsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are logged and printed, not thrown.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logError(e);
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        try {
            // A failed show is logged and printed in the same way.
            super.show();
        } catch (Exception e) {
            Debug.logError(e);
            e.printStackTrace();
        }
    }

    public static class ItemsDialogBuilder {
        private Context context;
        /**
         * Assigned in create and used by bindList, so create must run before bindList.
         */
        private ListView listView;
        private String[] items;
        private ItemAdapter adapter;
        private String negativeText;
        private boolean cancelable = true;
        /**
         * Unlike the CommonDialog builder, this defaults to true, so a touch outside the dialog
         * cancels it.
         */
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnClickListener negativeListener;
        private OnItemSelectedListener itemClickListener;

        public ItemsDialogBuilder(Context context) {
            this.context = context;
        }

        public ItemsDialogBuilder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public ItemsDialogBuilder setOnItemClickListener(OnItemSelectedListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         */
        public ItemsDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         */
        public ItemsDialogBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public ItemsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ItemsDialog dialog = new ItemsDialog(context, R.style.common_items_dialog);

            View layout = inflater.inflate(R.layout.uxkit_dialog__common_items_dialog_layout, null);

            //set listview
            listView = (ListView) layout.findViewById(R.id.listview_item);

            // set btn
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_negative)).setText(negativeText);
                // Reached for any non-null label, empty ones included; the listener runs before
                // the dialog is dismissed.
                layout.findViewById(R.id.btn_negative).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (negativeListener != null)
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                // A null label removes the button from the layout.
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
            }

            // set items
            if (items != null && items.length > 0) {
                // The list is shown and bound only for a non-empty array; with null or no items
                // the adapter is never set.
                listView.setVisibility(View.VISIBLE);
                bindList(dialog);
            }

            dialog.setCancelable(cancelable);
            // Called after setCancelable, so a touch-outside value of true, the default here, also
            // makes the dialog cancelable even after setCancelable(false).
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Width is the application's screen width and height wraps the content, so with the
            // bottom gravity set below, the dialog spans the full width at the bottom of the
            // screen.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(BaseApplication.getApplication()), ViewGroup.LayoutParams.WRAP_CONTENT)));

            dialog.getWindow().setGravity(Gravity.BOTTOM);

            return dialog;
        }

        public void bindList(final Dialog dialog) {
            // Each call creates a new adapter over the current items array.
            adapter = new ItemAdapter(items);
            listView.setAdapter(adapter);
            // Without a listener no item click handler is set, so tapping a row does nothing and
            // leaves the dialog open.
            if (itemClickListener != null)
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dismisses before notifying, and the listener receives the zero-based
                        // index into items.
                        dialog.dismiss();
                        itemClickListener.onItemSelected(position);
                    }
                });
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's
         * bounds. If setting to true, the dialog is set to be cancelable if not
         * already set.
         *
         * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside
         *                               the window.
         */
        public ItemsDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public interface OnItemSelectedListener {
            public void onItemSelected(int position);
        }


        /**
         * Adapter with one row per label, where each item id is its position; rows are inflated
         * with the application context's LayoutInflater.
         */
        private class ItemAdapter extends BaseAdapter {
            private String[] items;
            private LayoutInflater inflater;

            public ItemAdapter(String[] items) {
                this.items = items;
                inflater = (LayoutInflater) BaseApplication.getApplication().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                // Requires a non-null array; create binds only arrays that have at least one
                // element.
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row already carries its ViewHolder in its tag, so views are looked up
                // only when a row is first inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.uxkit_dialog__common_items_dialog_item, null);
                    ViewHolder holder = new ViewHolder();
                    holder.label = (TextView) convertView.findViewById(R.id.tv_dialog_alert_listview_row);
                    holder.divider = convertView.findViewById(R.id.view_line);
                    convertView.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.label.setText(items[position]);

                // Example: with 3 items, rows 0 and 1 show their divider and row 2 hides it; both
                // branches set the visibility because rows are recycled.
                if (position == items.length - 1)
                    holder.divider.setVisibility(View.GONE);
                else
                    holder.divider.setVisibility(View.VISIBLE);
                return convertView;
            }
        }

        /**
         * Holds a row's label and divider so that getView avoids repeated findViewById calls.
         */
        public class ViewHolder {
            public TextView label;
            public View divider;
        }
    }
}
