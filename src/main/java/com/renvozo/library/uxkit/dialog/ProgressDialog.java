/*
 * Progress dialog with two layouts, chosen by type when it is first created. Type 0 shows a
 * spinner with an optional message; type 1 shows a title, a progress bar, count and percent texts
 * and a negative button. Setters called before creation store their values in fields. onCreate
 * then inflates the views and replays those values through the same setters, which now write
 * straight to the views. Changes to the bar call notifyUpdate, which queues at most one message
 * for ProgressHandler to redraw the count and percent text. dismiss is posted to the main handler
 * and acts only over a showing dialog whose activity is not finishing.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.res.AppResources;
import com.renvozo.library.util.display.DensityUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * 具备进度条的对话框
 *
 */
public class ProgressDialog extends AlertDialog {

    /**
     * This handler and mainHandler both bind to the looper of the thread that constructs the
     * dialog, so it must be built on a looper thread, normally the main thread.
     */
    private Handler updateHandler = new ProgressHandler(this);
    private Handler mainHandler;
    private boolean showing;
    //0: 圆的
    //1:带有进度条的
    private int type = 0;
    /**
     * This and the fields below hold values until the views exist; onCreate replays each one.
     */
    private int max;
    private int progressValue;
    private int secondaryProgressValue;
    /**
     * Increments made before creation add up, e.g. incrementProgress(5) twice stores 10, which is
     * replayed as one increment.
     */
    private int incrementProgressValue;
    private int incrementSecondaryValue;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    private boolean indeterminate;

    private NumberFormat percentFormat;
    private String progressFormat;

    /**
     * Weak, so the dialog alone does not keep the activity reachable; dismiss checks it before
     * acting.
     */
    private WeakReference<Context> contextRef;
    private TextView titleView;
    private View dividerView;
    private ProgressBar progressBar;
    private TextView speedView;
    private TextView progressTextView;
    private TextView negativeButton;
    private TextView messageView;

    /**
     * Title and button settings kept until onCreate, which replays them even when they are null.
     */
    private String pendingTitle;
    private String pendingButtonText;
    private View.OnClickListener pendingButtonListener;

    public ProgressDialog(Context context) {
        this(context, AppResources.style.progressDialog);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        mainHandler = new Handler();
        contextRef = new WeakReference(context);
        init();
    }

    private void init() {
        // The digits are field widths, not argument positions: 5 of 100 prints 5/100, and 5 of 9
        // prints "5/ 9".
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // No decimals, so 0.456 prints as 46% in the default locale's percent style.
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * 通知界面刷新进度
     */
    private void notifyUpdate() {
        // Only the type 1 layout has the count and percent views that the handler writes.
        if (type != 1) {
            return;
        }
        // Skipping while a refresh is queued merges bursts of updates; that single refresh reads
        // the bar's latest values when it runs.
        if (updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 设置当前的进度
     *
     * @param value
     */
    public void setProgress(int value) {
        // Keyed on progressBar, like the other setters, so a value set before the views exist is
        // stored and replayed by onCreate.
        if (progressBar != null) {
            progressBar.setProgress(value);
            notifyUpdate();
        } else {
            this.progressValue = value;
        }
    }

    /**
     * 设置进度的样式
     *
     * @param drawable
     */
    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        } else {
            progressDrawable = drawable;
        }
    }

    /**
     * 设置标题。或不显示标题。
     * 不显示标题时，要把分隔线也隐藏。
     *
     * @param title
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            // Null or empty hides both the title and the divider. onCreate always calls this with
            // the pending title, so a dialog given no title shows none.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
                if (dividerView != null) {
                    dividerView.setVisibility(View.GONE);
                }
            }
        } else {
            pendingTitle = title;
        }
    }

    /**
     * 取消按钮的事件
     *
     * @param text
     * @param onClickListener
     */
    public void setNegativeAction(String text, View.OnClickListener
            onClickListener) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setOnClickListener(onClickListener);
        } else {
            // In type 0 the button is never found, so every call, including the onCreate replay,
            // only updates these fields.
            pendingButtonText = text;
            pendingButtonListener = onClickListener;
        }
    }

    /**
     * 是否是不定进度条
     *
     * @param indeterminate
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * 设置次要进度条
     *
     * @param secondaryProgress
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyUpdate();
        } else {
            secondaryProgressValue = secondaryProgress;
        }
    }

    /**
     * 设置不定进度条的样式
     *
     * @param indeterminateDrawable
     */
    public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        } else {
            this.indeterminateDrawable = indeterminateDrawable;
        }
    }

    /**
     * 设置进度条的最大值
     *
     * @param max
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyUpdate();
        } else {
            this.max = max;
        }
    }

    /**
     * 增加进度
     *
     * @param diff
     */
    public void incrementProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            notifyUpdate();
        } else {
            this.incrementProgressValue += diff;
        }
    }

    @Override
    public void dismiss() {
        // Posted so dismiss can be called from any thread; the checks run when the post executes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A context that is not an Activity, or one that is finishing, leaves the
                    // dialog open. Errors thrown by dismissal are printed, not rethrown.
                    if (isShowing() && contextRef != null && contextRef.get() != null &&
                            contextRef.get() instanceof Activity) {

                        Activity activity = (Activity) contextRef.get();
                        if (activity != null) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            // Calls AlertDialog's dismiss directly; calling this class's dismiss
                            // would post again instead of closing.
                            ProgressDialog.super.dismiss();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 增加次要进度
     *
     * @param diff
     */
    public void incrementSecondaryProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            notifyUpdate();
        } else {
            incrementSecondaryValue += diff;
        }
    }

    /**
     * 设置对话框的类型，默认是0。
     * 0：表示是圆的。
     * 1:带有进度条的。
     *
     * @param type
     */
    public void setType(int type) {
        // onCreate reads this when it builds the layout once on first show, so set it before
        // showing. notifyUpdate and setMessage also read it on every call.
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (type == 1) {
            View dialogLayout = inflater.inflate(AppResources.layout.uxkit_dialog__common_progress_dialog,
                    null);
            titleView = (TextView) dialogLayout.findViewById(AppResources.id.title);
            dividerView = dialogLayout.findViewById(AppResources.id.title_divider);
            progressBar = (ProgressBar) dialogLayout.findViewById(AppResources.id.progress);
            speedView = (TextView) dialogLayout.findViewById(AppResources.id.tvw_speed);
            progressTextView = (TextView) dialogLayout.findViewById(AppResources.id.tvw_progress);
            negativeButton = (Button) dialogLayout.findViewById(AppResources.id.btn_negative);
            // Fixed 300 dp width with wrapped height; DensityUtils.dip2px converts the width to
            // pixels.
            this.setContentView(dialogLayout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(DensityUtils.dip2px(300.0f), ViewGroup.LayoutParams.WRAP_CONTENT)));
        } else {
            View dialogLayout = inflater.inflate(AppResources.layout.uxkit_dialog__spinning_balls_wait_dialog_layout,
                    null);
            messageView = (TextView) dialogLayout.findViewById(AppResources.id.title);
            this.setContentView(dialogLayout);
        }

        // Max is replayed first because the bar clamps progress to its max, which is 100 by
        // default. For example, max 500 with progress 300 would end at 100 in the other order.
        // Only positive values are replayed, so a stored 0 leaves the bar's default.
        if (max > 0) {
            setMax(max);
        }
        if (progressValue > 0) {
            setProgress(progressValue);
        }
        if (secondaryProgressValue > 0) {
            setSecondaryProgress(secondaryProgressValue);
        }
        // Increments apply after the absolute values whatever the call order, e.g. setProgress(10)
        // and incrementProgress(5) before showing end at 15.
        if (incrementProgressValue > 0) {
            incrementProgress(incrementProgressValue);
        }
        if (incrementSecondaryValue > 0) {
            incrementSecondaryProgress(incrementSecondaryValue);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        // These three run unconditionally. With nothing stored, in type 1 they hide the title,
        // clear the button text and listener, and turn indeterminate mode off.
        setTitleText(pendingTitle);
        setNegativeAction(pendingButtonText, pendingButtonListener);
        setIndeterminate(indeterminate);
        // One refresh so the count and percent text match the replayed values.
        notifyUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // showing tracks start/stop.
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Type 1 sends the message to AlertDialog's own message area. Type 0 uses the spinner
        // layout's text view, which is hidden when the message is null.
        if (type == 1) {
            super.setMessage(message);
            return;
        } else {
            if (messageView != null) {
                if (message != null) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(message);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            } else {
                this.message = message;
            }
        }
    }

    /**
     * Static with a weak reference, so messages still in the queue do not keep a dismissed dialog
     * alive.
     */
    private static final class ProgressHandler extends Handler {

        private WeakReference<ProgressDialog> ref;

        public ProgressHandler(ProgressDialog dialog) {
            ref = new WeakReference(dialog);
        }


        @Override
        public void handleMessage(Message msg) {
            ProgressDialog dialog = ref.get();
            if (dialog == null) {
                return;
            }

            // A message without obj comes from notifyUpdate and redraws both texts from the bar; a
            // String obj sets the texts directly.
            if (msg.obj == null) {
                int progress = dialog.progressBar.getProgress();
                int max = dialog.progressBar.getMax();

                if (dialog.progressFormat != null) {
                    String format = dialog.progressFormat;
                    dialog.speedView.setText(String.format(format, progress, max));
                } else {
                    dialog.speedView.setText("");
                }
                if (dialog.percentFormat != null) {
                    // For example, progress 30 of max 200 gives 0.15, shown in bold as 15%.
                    double percent = (double) progress / (double) max;
                    String percentStr = dialog.percentFormat.format(percent);
                    SpannableString percentStrValue;
                    percentStrValue = new SpannableString(percentStr);
                    percentStrValue.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            percentStrValue.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.progressTextView.setText(percentStrValue);
                } else {
                    dialog.progressTextView.setText("");
                }
            } else {
                String message = (String) msg.obj;
                if (!TextUtils.isEmpty(message)) {
                    // The text before -- goes to the percent view and the part after it to the
                    // speed view, e.g. "12%--3 MB/s".
                    String[] msgs = message.split("--");
                    if (msgs.length > 0) {
                        dialog.progressTextView.setText(msgs[0]);
                    }
                    if (msgs.length > 1) {
                        dialog.speedView.setText(msgs[1]);
                    }
                }
            }
        }
    }
}
