/*
 * Starts a one-shot background fetch of a pickup code and publishes the result through a static
 * field that UploadToServerAcitivity reads when it opens.
 */
package com.renvozo.ibon.utils;

import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.bean.ServerResponse;

/**
 * Fetches a pickup code in the background while the picture is being prepared, so the upload
 * screen can use it without waiting.
 */
public class IbonPullAgent {

    /**
     * Volatile because the worker thread writes it and the main thread reads it.
     */
    private static volatile ServerDataPinCode pinCode;

    public static void pullIbonData() {
        // Cleared first, so an earlier code is never returned while a new pull is in flight; a
        // failed pull leaves it null.
        pinCode = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerResponse<ServerDataPinCode> response = SevenElevenOperationUtils.getPinCodeFromOurServerSync();
                if (response != null && response.isSuccess()) {
                    pinCode = response.getData();
                }
            }
        }).start();
    }

    /**
     * The pulled code, or null if none arrived.
     */
    public static ServerDataPinCode getPinCode() {
        return pinCode;
    }
}
