/*
 * Shares an image file, a text, or both to the Line app through an ACTION_SEND intent aimed at its
 * package. doExecute checks the context and passes ShareParams on to execute. execute checks the
 * input, checks that Line is installed, reports success, and only then builds and starts the
 * intent. Notifications go through notifyStatus tagged with result code 4001, and the lifecycle
 * and callback hooks are empty.
 */
package com.renvozo.libmtsns.Line;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.util.AppUtils;

import java.io.File;

public class PlatformLine extends Platform {
    public PlatformLine(Activity activity) {
        super(activity);
    }

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        if (!isContextValid())
            return;
        if (params instanceof ShareParams) {
            ShareParams realParams = (ShareParams) params;
            execute(realParams);
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFailure2(int reqCode) {
    }

    @Override
    public boolean isValidated() {
        return true;
    }


    @Override
    protected ErrorInfo getError(int code) {
        return null;
    }

    @Override
    protected void onCallback(Callback callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void execute(ShareParams params) {
        File tmpFile = null;
        if (!TextUtils.isEmpty(params.imagePath)) {
            tmpFile = new File(params.imagePath);
        }

        // Fails with -1004 only when there is neither an existing file at imagePath nor a text;
        // either one alone is enough.
        if ((tmpFile == null || !tmpFile.exists()) && TextUtils.isEmpty(params.text)) {
            ErrorInfo error = ErrorInfo.create(getActivity(), -1004);
            notifyStatus(params.getResultCode(), error, params.listener);
            return;
        }

        // Any result other than 1 counts as not installed. With showErrorToast, the default, only
        // a toast is shown and the listener hears nothing; otherwise the listener gets -1006.
        if (!(AppUtils.checkPackageInstalled(getActivity(), "jp.naver.line.android") == 1)) {
            if (TextUtils.isEmpty(params.uninstalledTips)) {
                params.uninstalledTips = getActivity().getString(LineResources.Strings.share_uninstalled_line);
            }
            if (params.showErrorToast) {
                Toast.makeText(getActivity(), params.uninstalledTips, Toast.LENGTH_SHORT).show();
                return;
            }
            ErrorInfo error = new ErrorInfo(-1006, params.uninstalledTips);
            notifyStatus(params.getResultCode(), error, params.listener);
            return;
        }

        // Success is reported before the intent is built, so an exception below is only printed
        // and the listener has already received -1001.
        ErrorInfo error = new ErrorInfo(-1001, "");
        notifyStatus(params.getResultCode(), error, params.listener);

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("jp.naver.line.android");
            if (tmpFile != null && tmpFile.exists()) {
                shareIntent.setType("image/*");
                AppUtils.addFileToIntent(getActivity(), shareIntent, tmpFile);
            } else {
                shareIntent.setType("text/plain");
            }

            if (!TextUtils.isEmpty(params.text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, params.text);
            }
            getActivity().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads imagePath and text from PlatformParams. execute may fill uninstalledTips with the
     * default message.
     */
    public static class ShareParams extends PlatformParams {
        public String uninstalledTips;
        public boolean showErrorToast = true;

        @Override
        protected int getResultCode() {
            return 4001;
        }
    }
}
