/*
 * Dialog that downloads the MODULE_WHOLE_BODY module and reports the outcome through
 * ModelDownloadCallback. The download button requires a live owner activity and a network. On wifi
 * it starts right away. On other networks it dismisses itself and shows a confirmation dialog that
 * reopens it and starts the download. startDownload completes at once if the module is already
 * usable. Otherwise it registers a listener whose events are re-posted to the main looper.
 * Progress reaching 100 or a success state reports completion once per download, and a failed
 * state resets the views and reports an error.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvozo.common.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.widget.RoundedProgressView;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

public class ModelDownloadDialog extends AlertDialog implements View.OnClickListener {
    private ModelDownloadCallback callback;
    private View downloadButton;
    /**
     * ModuleManager listener events are posted through this handler, so views and the callback are
     * touched on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards against a second onComplete when both progress 100 and a success state arrive. It is
     * reset at the start of each download.
     */
    private boolean completeReported;
    private RoundedProgressView progressView;
    private TextView statusText;

    /**
     * onCancel comes only from the cancel choice in the non-wifi confirmation; the close button
     * cancels the dialog without calling it.
     */
    public interface ModelDownloadCallback {
        void onCancel();

        void onComplete();

        void onError();
    }

    public ModelDownloadDialog(Context context) {
        super(context, EmbellishResources.Style.MeituCommonDialog);
        // The download button relies on the owner activity; built from a non-Activity context, a
        // click on it does nothing.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Dereferences the views found in onCreate, so it must run after onCreate.
     */
    private void resetState() {
        setProgress(0);
        this.progressView.setVisibility(View.INVISIBLE);
        this.statusText.setVisibility(View.INVISIBLE);
        this.downloadButton.setClickable(true);
    }

    /**
     * The value is clamped to 0..100 and shown as a fraction, e.g. 40 becomes 0.4f and 150 becomes
     * 100, which dismisses the dialog.
     */
    private void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        if (this.progressView != null) {
            this.progressView.setProgress(((float) progress) / 100.0f);
        }
        // Reaching 100 dismisses the dialog and calls onComplete. A later success state does not
        // call onComplete again.
        if (progress == 100) {
            dismiss();
            if (this.callback != null && !this.completeReported) {
                this.completeReported = true;
                this.callback.onComplete();
            }
        }
    }

    private void showProgress() {
        this.progressView.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
    }

    private void startDownload() {
        // An already usable module dismisses the dialog and calls onComplete directly, without
        // touching completeReported.
        if (ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_WHOLE_BODY})) {
            dismiss();
            if (this.callback != null) {
                this.callback.onComplete();
                return;
            }
            return;
        }
        showProgress();
        this.completeReported = false;
        // The button stays disabled until a failed state calls resetState, so one dialog cannot
        // start a second task meanwhile.
        this.downloadButton.setClickable(false);
        ModuleManager.getInstance().addTaskWithDownload(new ModuleListenerAdapter() {
            @Override
            public void onIndexChanged(final int index) {
                ModelDownloadDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener's index is used directly as a percentage.
                        ModelDownloadDialog.this.setProgress(index);
                    }
                });
            }

            @Override
            public void onStateChanged(final boolean success) {
                ModelDownloadDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ModelDownloadDialog.this.callback != null) {
                            // A success state does not dismiss the dialog; only progress reaching
                            // 100 does.
                            if (success) {
                                if (!ModelDownloadDialog.this.completeReported) {
                                    ModelDownloadDialog.this.completeReported = true;
                                    ModelDownloadDialog.this.callback.onComplete();
                                }
                                return;
                            }
                            // With no callback set, a failed state is ignored and the views stay
                            // in their downloading look.
                            ModelDownloadDialog.this.resetState();
                            ModelDownloadDialog.this.callback.onError();
                        }
                    }
                });
            }
        }, new ModuleEnum[]{ModuleEnum.MODULE_WHOLE_BODY});
    }

    public void setCallback(ModelDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == EmbellishResources.Id.btn_close) {
            cancel();
            return;
        }
        if (id == EmbellishResources.Id.btn_download) {
            final Activity ownerActivity = getOwnerActivity();
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
                // Activity.isDestroyed exists only from API 17, so older versions skip that check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !ownerActivity.isDestroyed()) {
                    if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                        // Any network type other than the string "wifi" goes through the
                        // confirmation dialog.
                        if ("wifi".equals(NetworkUtil.getNetworkType(BaseApplication.getApplication()))) {
                            startDownload();
                        } else {
                            FontDownloadManager.createAndShowDialog(ownerActivity, ownerActivity.getString(AppResources.Strings.network_alert), ownerActivity.getString(AppResources.Strings.non_wifi_alert), ownerActivity.getString(AppResources.Strings.continue_download), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ModelDownloadDialog.this.show();
                                    ModelDownloadDialog.this.startDownload();
                                    dialog.dismiss();
                                }
                            }, ownerActivity.getString(AppResources.Strings.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ModelDownloadDialog.this.callback != null) {
                                        ModelDownloadDialog.this.callback.onCancel();
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                            // This dialog is dismissed as soon as the confirmation is shown; the
                            // continue choice shows it again before starting the download.
                            dismiss();
                        }
                    } else {
                        // Without a network, only a toast appears and the dialog stays open.
                        ToastUtil.show(EmbellishResources.Strings.feedback_error_network);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EmbellishResources.Layout.meitu_blur__img_filter_model_download_dialog);
        View closeBtn = findViewById(EmbellishResources.Id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
        this.downloadButton = findViewById(EmbellishResources.Id.btn_download);
        if (this.downloadButton != null) {
            this.downloadButton.setOnClickListener(this);
        }
        this.statusText = (TextView) findViewById(EmbellishResources.Id.tv_downloading);
        this.progressView = (RoundedProgressView) findViewById(EmbellishResources.Id.rounded_progress_view);
        // Touches outside cannot cancel the dialog, and resetState hides the progress views until
        // a download starts.
        setCanceledOnTouchOutside(false);
        resetState();
    }
}
