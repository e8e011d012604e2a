/*
 * Dialog with an optional title, message, positive and negative buttons, close button, image and
 * custom content, built through a chained builder. Builder setters only store values. create
 * inflates one of two layouts, fills or hides each view according to what was set, wires click
 * handlers that call the caller's listener and then dismiss, and passes the back-press listener to
 * the dialog. show and dismiss log exceptions instead of throwing them.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.res.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 显示通用对话框，包含按钮，有返回键监听器
 */

public class CommonDialog extends Dialog {
    /**
     * Set only by the builder, and called after the default back handling in onBackPressed.
     */
    private OnBackPressedListener backPressedListener;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is logged as a warning and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logWarning(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, cancelling the dialog when it is cancelable, and the
        // listener is notified afterwards in either case.
        super.onBackPressed();
        if (backPressedListener != null) {
            backPressedListener.onBackPressed2();
        }
    }

    @Override
    public void show() {
        try {
            // A failed show is printed and logged as an error, and the caller gets no exception.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.logError(e);
        }
    }


    /**
     * Collects options and produces a CommonDialog in create, with each setter returning the
     * builder for chaining. The defaults are cancelable, not cancelled by an outside touch,
     * dismissed after a positive click and no close button.
     */
    public static class CommonDialogBuilder {
        private Context context;
        private String title;
        private String message;
        /**
         * Message size in dp, where 0 leaves the layout's own size.
         */
        private int messageTextSize = 0;
        private String positiveText;
        private String negativeText;
        private boolean cancelable = true;
        /**
         * Defaults to false, unlike the ItemsDialog builder.
         */
        private boolean canceledOnTouchOutside = false;
        private OnBackPressedListener backPressedListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private float reservedFloat = 0;
        private int reservedInt = 0;
        private View customView;
        private View.OnClickListener closeListener;
        /**
         * Drawable resource for the image view; 0 means no image is decoded.
         */
        private int imageResId = 0;
        private boolean showCloseButton = false;
        /**
         * When false, the positive button calls its listener but leaves the dialog open.
         */
        private boolean dismissOnPositive = true;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setMessageTextSize(int textSizeDp) {
            this.messageTextSize = textSizeDp;
            return this;
        }

        public CommonDialogBuilder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // getString drops any styling from the resource text, since the label is stored as a
            // String.
            this.positiveText = context.getString(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public CommonDialogBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }


        public CommonDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public CommonDialogBuilder setBackPressedListener(OnBackPressedListener backPressedListener) {
            this.backPressedListener = backPressedListener;
            return this;
        }

        public CommonDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }


        public CommonDialogBuilder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public CommonDialogBuilder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        /**
         * Creates a {@link CommonDialog} with the arguments supplied to this builder.
         */
        @SuppressWarnings("deprecation")
        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context, R.style.MeituCommonDialog);
            View layout;
            // A custom view selects a different layout from the plain alert one. Each view looked
            // up below may be missing from the chosen layout, hence the null checks.
            if (customView != null) {
                layout = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.uxkit_dialog__common_dialog__single_button_with_close_btn_layout, null);
            } else {
                layout = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.uxkit_common_dialog_alert, null);
            }

            // A null or empty label hides its button, and an empty title or message hides its
            // view, so the layout shows only what was set.
            final TextView btn_positive = (TextView) layout.findViewById(R.id.btn_positive);
            final TextView btn_negative = (TextView) layout.findViewById(R.id.btn_negative);
            TextView dialog_title = (TextView) layout.findViewById(R.id.tv_dialog_title);
            TextView dialog_message = (TextView) layout.findViewById(R.id.tv_dialog_message);

            // set btn_negative text
            if (TextUtils.isEmpty(negativeText)) {
                if (btn_negative != null)
                    btn_negative.setVisibility(View.GONE);
            } else {
                if (btn_negative != null)
                    btn_negative.setText(negativeText);
            }
            // set btn_positive text
            if (TextUtils.isEmpty(this.positiveText)) {
                if (btn_positive != null)
                    btn_positive.setVisibility(View.GONE);
            } else {
                if (btn_positive != null)
                    btn_positive.setText(this.positiveText);
            }
            if (dialog_title != null) {
                if (TextUtils.isEmpty(title))
                    dialog_title.setVisibility(View.GONE);
                else
                    dialog_title.setText(title);
            }
            if (dialog_message != null) {
                if (TextUtils.isEmpty(message))
                    dialog_message.setVisibility(View.GONE);
                else {
                    dialog_message.setText(message);
                    // Applied in dp, and only when a non-zero size was given and the message is
                    // shown.
                    if (messageTextSize != 0) {
                        dialog_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
                    }
                }
            }

            // A negative click always dismisses after notifying its listener, whatever
            // dismissOnPositive is set to.
            if (btn_negative != null) {
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before the dialog is dismissed.
                        if (negativeListener != null)
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
            if (btn_positive != null) {
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        // With dismissOnPositive false the dialog stays up after the listener
                        // returns, and dismissing it is left to the caller.
                        if (dismissOnPositive)
                            dialog.dismiss();
                    }
                });
            }
            dialog.setCancelable(cancelable);
            // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable. Because it
            // is called after setCancelable, a touch-outside value of true overrides a cancelable
            // value of false.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Passes the builder's listener, which may be null, to the dialog; the dialog calls it
            // after its own back handling.
            dialog.setBackPressedListener(backPressedListener);

            // When neither way of cancelling is allowed, this key listener returns true and so
            // consumes every key, back included. Keys then can neither cancel the dialog nor reach
            // onBackPressed and its listener.
            if (!cancelable && !canceledOnTouchOutside) {
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }

            //update btn_negative layout
            if (!TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(this.positiveText)) {
                // Reached only when both labels are non-empty. If either label measured with its
                // button's paint is wider than 160 dp, the negative button is placed below the
                // positive one and aligned right. The cast requires the negative button's parent
                // to be a RelativeLayout.
                if (btn_negative.getPaint().measureText(negativeText) > DensityUtils.dip2px(160)
                        || btn_positive.getPaint().measureText(this.positiveText) > DensityUtils.dip2px(160)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_negative.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_positive);
                    btn_negative.setLayoutParams(layoutParams);
                }
            }
            // bind close button listener
            if ((TextUtils.isEmpty(negativeText) && showCloseButton) || customView != null) {
                // The close button is shown when there is no negative label and showCloseButton
                // was set, or whenever a custom view is used. A click on it cancels the dialog,
                // which fires any cancel listener, and then calls closeListener with the button.
                final View closeBtn = layout.findViewById(R.id.btn_close);
                if (closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            if (closeListener != null) {
                                closeListener.onClick(closeBtn);
                            }
                        }
                    });
                }
            }

            // bind meitu family image
            ImageView imageView = (ImageView) layout.findViewById(R.id.img_meitu_family);
            // Runs only when the layout has the image view and a non-zero resource was set. The
            // image is shown only if the decoded bitmap passes isBitmapValid, and an exception
            // during decoding hides the view.
            if (imageView != null && imageResId != 0) {
                try {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imageResId);
                    if (BitmapUtil.isBitmapValid(bmp)) {
                        imageView.setImageBitmap(bmp);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Debug.logError("decode meitu family resource error" + e);
                    imageView.setVisibility(View.GONE);
                }

            }
            // update dialog position if needed
            if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                // A visible image centers the window and lowers its y offset by 40 dp, which moves
                // the dialog upward.
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                dialog.getWindow().setGravity(Gravity.CENTER);
                wl.y -= DensityUtils.dip2px(40);
                dialog.getWindow().setAttributes(wl);
            }
            // bind customer view
            if (customView != null) {
                // The custom view fills the content container, and it is not added if that
                // container is missing.
                ViewGroup contentLayout = (ViewGroup) layout.findViewById(R.id.ll_dialog_content);
                if (contentLayout != null) {
                    contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog
         * is pressed.
         *
         * @param negativeButtonText The text to display in the negative button
         * @param listener           The {@link android.content.DialogInterface.OnClickListener}
         *                           to use.
         */
        public CommonDialogBuilder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the title displayed in the {@link android.app.Dialog}.
         */
        public CommonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog
         * is pressed.
         *
         * @param negativeButtonText The text to display in the negative button
         * @param listener           The {@link android.content.DialogInterface.OnClickListener}
         *                           to use.
         */
        public CommonDialogBuilder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * default is true
         */
        public CommonDialogBuilder setDismissOnPositive(boolean dismissOnPositive) {
            this.dismissOnPositive = dismissOnPositive;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         */
        public CommonDialogBuilder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the title using the given resource id.
         */
        public CommonDialogBuilder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         */
        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's
         * bounds. If setting to true, the dialog is set to be cancelable if not
         * already set.
         *
         * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside
         *                               the window.
         */
        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 参数未使用, 等同于{@link #create()}.
         */
        public CommonDialog create(int unused) {
            return create();
        }
    }

    /**
     * Receives the back presses that reach the dialog's onBackPressed.
     */
    public interface OnBackPressedListener {
        public void onBackPressed2();
    }
}
