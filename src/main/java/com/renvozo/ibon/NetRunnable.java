/*
 * Gets a pin code and uses it to upload a picture and request a QR code. A pin code passed in is
 * reused while its deadline is still ahead of the current time; otherwise a new one is fetched
 * from the server. The outcome is posted as an UpLoadFileAndGetQRcode event on the default
 * EventBus, but only while the activity held weakly is still reachable.
 */
package com.renvozo.ibon;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.bean.ServerResponse;
import com.renvozo.ibon.utils.SevenElevenOperationUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

class NetRunnable implements Runnable {
    private WeakReference<Activity> mActivityRef;
    private String mPicturePath;
    private ServerDataPinCode mServerDataPinCodeResused;

    public NetRunnable(Activity activity, String picturePath, ServerDataPinCode serverDataPinCode) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mPicturePath = picturePath;
        this.mServerDataPinCodeResused = serverDataPinCode;
    }

    /**
     * Reuse needs a non-empty pin code and a deadline that, parsed as epoch milliseconds, is later
     * than now. For example, a deadline of 1000 with now at 2000 fetches a new code. A non-numeric
     * deadline makes parseLong throw, which counts as not reusable.
     */
    private boolean isPinCodeShouldReused() {
        boolean isShouldReused = false;
        if (this.mServerDataPinCodeResused != null && !TextUtils.isEmpty(this.mServerDataPinCodeResused.getPincode()) && !TextUtils.isEmpty(this.mServerDataPinCodeResused.getDeadline())) {
            try {
                long dateLine = Long.parseLong(this.mServerDataPinCodeResused.getDeadline());
                long currentTimeMills = System.currentTimeMillis();
                if (dateLine > currentTimeMills) {
                    isShouldReused = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return isShouldReused;
    }

    @Override // java.lang.Runnable
    public void run() {
        ServerResponse<ServerDataPinCode> response;
        UpLoadFileAndGetQRcode uploadFileGetQRCode = new UpLoadFileAndGetQRcode();
        if (isPinCodeShouldReused()) {
            // The reused pin code is wrapped in a fresh response, so both branches go on through
            // the same checks below.
            response = new ServerResponse<>();
            response.setData(this.mServerDataPinCodeResused);
        } else {
            response = SevenElevenOperationUtils.getPinCodeFromOurServerSync();
        }
        // The pin code data is attached even if a later step fails, so the receiver gets it on
        // failure too. It is null only when the fetch returned no response.
        uploadFileGetQRCode.mServerDataPinCode = response != null ? response.getData() : null;
        // The && chain stops at the first failing step. The upload is skipped on an unsuccessful
        // response, and the QR request is skipped when the upload fails; isSuccess then stays
        // false.
        if (response != null && response.isSuccess() && SevenElevenOperationUtils.uploadPictureFileSync(response.getData(), this.mPicturePath) && SevenElevenOperationUtils.getQRCode(response.getData().getPincode())) {
            uploadFileGetQRCode.isSuccess = true;
        }
        // The weak reference lets the activity be collected while this work runs, and no event is
        // posted once it is gone.
        if (this.mActivityRef != null && this.mActivityRef.get() != null) {
            EventBus.getDefault().post(uploadFileGetQRCode);
        }
    }
}
