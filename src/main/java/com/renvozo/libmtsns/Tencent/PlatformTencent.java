/*
 * Turns each request type into a QQ SDK Bundle and sends it through one Tencent instance that is
 * created on first use. Friend and image-only shares go to shareToQQ, and QZone shares go to
 * shareToQzone. Every request reports -1001 before the SDK is called, then one final status from
 * the SDK listener under the request's result code. The image-only path checks for the QQ package
 * first. When QQ is absent it ends with -1006 and never calls the SDK. isValidated always returns
 * true, so launch never runs a login before a share.
 */
package com.renvozo.libmtsns.Tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.Tencent.listener.TencentUiListener;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.libmtsns.framwork.util.AppUtils;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares to QQ friends and QZone through the QQ SDK: a link card to friends (FriendShare) or to
 * QZone (ZoneShare), or a local image alone (FallbackShare), which needs the QQ app.
 */
public class PlatformTencent extends Platform {

    /**
     * Created on the first doExecute with the configured app key and the application context, then
     * reused for every later share.
     */
    private Tencent tencent;

    public PlatformTencent(Activity activity) {
        super(activity);
    }

    /**
     * A link card to a friend; getResultCode 1001 tags every status of this request, just as
     * ZoneShare uses 1002 and FallbackShare 1003.
     */
    public static class FriendShare extends PlatformParams {
        public String content;
        public String title;
        public String targetUrl;
        public int shareType;

        @Override
        protected int getResultCode() {
            return 1001;
        }
    }

    public static class ZoneShare extends PlatformParams {
        public String content;
        public String title;
        public String targetUrl;
        /**
         * Sent as a string list under imageUrl, whereas the friend share sends only the single
         * local imagePath.
         */
        public ArrayList<String> imageUrls;

        @Override
        protected int getResultCode() {
            return 1002;
        }
    }

    /**
     * shareType 1 sends the image to a friend, 2 opens QZone with it.
     */
    public static class FallbackShare extends PlatformParams {
        public String title;
        public String targetUrl;
        /**
         * Shown in the toast and carried by the -1006 status when QQ is missing; null or empty
         * falls back to the library's default message.
         */
        public String uninstalledTips;
        public int shareType;

        @Override
        protected int getResultCode() {
            return 1003;
        }
    }

    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        // A missing or finishing activity drops the request without any status.
        if (!isContextValid()) {
            return;
        }
        if (tencent == null) {
            tencent = Tencent.createInstance(getPlatformConfig().getAppKey(), getActivity().getApplicationContext());
        }
        Bundle bundle = new Bundle();
        if (params instanceof FallbackShare) {
            FallbackShare share = (FallbackShare) params;
            // Only the image-only path checks for the QQ app; the link shares go to the SDK
            // without this check.
            if (AppUtils.checkPackageInstalled(getActivity(), "com.tencent.mobileqq") != 1) {
                String tips = share.uninstalledTips;
                if (TextUtils.isEmpty(tips)) {
                    tips = getActivity().getString(TencentResources.Strings.share_uninstalled_qq);
                }
                Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                notifyStatus(share.getResultCode(), new ErrorInfo(-1006, tips), share.listener);
                return;
            }
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", share.imagePath);
            // Any shareType other than 2 leaves cflag unset, so 0 and 1 both take the friend
            // route.
            if (share.shareType == 2) {
                bundle.putInt("cflag", 1);
            }
            share(share.getResultCode(), share.listener, bundle, false);
        } else if (params instanceof FriendShare) {
            FriendShare share = (FriendShare) params;
            bundle.putInt("req_type", 1);
            bundle.putString("title", share.title);
            bundle.putString("summary", share.content);
            bundle.putString("targetUrl", share.targetUrl);
            bundle.putString("imageLocalUrl", share.imagePath);
            share(share.getResultCode(), share.listener, bundle, false);
        } else if (params instanceof ZoneShare) {
            ZoneShare share = (ZoneShare) params;
            bundle.putInt("req_type", 1);
            bundle.putString("title", share.title);
            bundle.putString("summary", share.content);
            bundle.putString("targetUrl", share.targetUrl);
            bundle.putStringArrayList("imageUrl", share.imageUrls);
            share(share.getResultCode(), share.listener, bundle, true);
        }
    }

    /**
     * Wraps the request's listener in an SDK listener: complete maps to 0, cancel to -1008, and
     * error to -1011 with the SDK's own message. Every status goes to requestListener, or to the
     * platform listener when that is null.
     */
    private void share(final int code, final PlatformListener requestListener, Bundle bundle, boolean toZone) {
        TencentUiListener listener = new TencentUiListener() {
            @Override
            public void onComplete(Object response) {
                super.onComplete(response);
                notifyStatus(code, ErrorInfo.create(getActivity(), 0), requestListener);
            }

            @Override
            public void onCancel() {
                notifyStatus(code, ErrorInfo.create(getActivity(), -1008), requestListener);
            }

            @Override
            public void onError(UiError error) {
                notifyStatus(code, new ErrorInfo(-1011, error.errorMessage), requestListener);
            }
        };
        // The processing status goes out before the SDK call, so a listener sees -1001 before the
        // outcome.
        notifyStatus(code, new ErrorInfo(-1001, ""), requestListener);
        if (toZone) {
            tencent.shareToQzone(getActivity(), bundle, listener);
        } else {
            tencent.shareToQQ(getActivity(), bundle, listener);
        }
    }

    @Override
    public boolean isValidated() {
        // Shares need no login, so launch calls doExecute directly even when requireValidation is
        // true.
        return true;
    }

    @Override
    protected ErrorInfo getError(int code) {
        // No code is mapped here; each status is built where it occurs.
        return null;
    }

    @Override
    protected void onCallback(Callback callback) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
