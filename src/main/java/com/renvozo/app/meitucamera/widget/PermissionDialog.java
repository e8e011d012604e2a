/*
 * Builds a centered dialog that lists string items vertically under an optional message. Each item
 * is a 40 dp row that closes the dialog and then reports its zero-based index to the listener.
 * Builder.create inflates the layout, fills in the message and rows only when items are set, and
 * sizes the scroll area for short lists. It then applies the cancel flags, the fixed width and a
 * zero background dim. dismiss logs any exception the platform throws instead of passing it on.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources.DimenIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.CameraResources.LayoutIds;
import com.renvozo.app.meitucamera.CameraResources.StyleIds;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

public class PermissionDialog extends Dialog {

    public PermissionDialog(final Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // A failure in the base dismiss is logged and swallowed, so the item click handler still
        // goes on to notify its listener.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 竖着排列
     */
    public static class Builder {
        /**
         * item 个数小于该值的时候，调整Scrollview的大小
         */
        private final int scrollThreshold = 5;

        private String[] items;
        private Context context;
        private String message;
        /**
         * These defaults are applied in create: the back key cancels the dialog, but touches
         * outside it do not.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;

        private ItemClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int message) {
            // The resource id is resolved to text straight away with the builder's context.
            this.message = context.getString(message);
            return this;
        }

        public Builder setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public interface ItemClickListener {
            /**
             * @param index 从0 开始
             */
            void onItemClick(int index);
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public PermissionDialog create() {
            final int dialogWidth = BaseApplication.getApplication().getResources().getDimensionPixelOffset(DimenIds.meitu_camera__common_camera_permission_dialog_width);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PermissionDialog dialog = new PermissionDialog(context, StyleIds.meitu_camera__updateDialog);
            View layout = inflater.inflate(LayoutIds.meitu_camera__dialog_permission_vertical_items, null);

            // When items is null, the message is not set either, and the inflated layout is shown
            // with no rows added.
            if (items != null) {
                final TextView tvMessage = (TextView) layout.findViewById(IdIds.tv_message);
                if (!TextUtils.isEmpty(message)) {
                    tvMessage.setText(message);
                }

                // Short lists with fewer than 5 items get a scroll area as wide as the dialog that
                // wraps its content. For example, 3 items give a height of 3 rows. Lists of 5 or
                // more keep the size set in the layout.
                if ((items.length < scrollThreshold)) {
                    final ScrollView sview = (ScrollView) layout.findViewById(IdIds.scrollview_item);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sview.getLayoutParams();
                    params.width = dialogWidth;
                    params.height = LayoutParams.WRAP_CONTENT;
                    sview.setLayoutParams(params);
                }

                final LinearLayout llayout = (LinearLayout) layout.findViewById(IdIds.llayout_item);

                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    final View itemView = inflater.inflate(LayoutIds.meitu_camera__dialog_permission_vertical_item, null);
                    // Each row fills the width and has a fixed height of 40 dp, converted to
                    // pixels for the current density.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(BaseApplication.getApplication(), 40)));

                    final TextView tvTitle = (TextView) itemView.findViewById(IdIds.tv_dialog_item);
                    tvTitle.setText(item);

                    if (itemClickListener != null) {
                        // Copies the loop index into a final variable so each row's handler
                        // reports its own position. The dialog is dismissed before the listener
                        // runs.
                        final int index = i;
                        itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                itemClickListener.onItemClick(index);
                            }
                        });
                    }

                    llayout.addView(itemView);
                }
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // The content is as wide as the dialog-width resource, and its height wraps the
            // message and rows.
            LayoutParams params = new LayoutParams(new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout, params);
            final Window dialogWindow = dialog.getWindow();

            // A dim amount of 0 leaves the screen behind the dialog undarkened.
            dialogWindow.setDimAmount(0.f);
            dialogWindow.setGravity(Gravity.CENTER);
            return dialog;
        }
    }
}
