/*
 * Sends one encrypted stats payload as an HTTP POST that a CancelSignal can stop. send() registers
 * this call on the signal while StatPoster.post runs, so cancelling the signal cancels the
 * request, and then detaches it.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.optimus.apm.sender.StatPoster;
import com.renvozo.library.optimus.apm.sender.StatSender;
import com.renvozo.library.optimus.apm.log.ApmLog;

import java.util.List;

import org.json.JSONObject;

public class ApmHttpCall implements Cancelable {
    private StatSender tracker;
    private volatile boolean canceled = false;
    private HttpRequest request;

    public ApmHttpCall(StatSender tracker) {
        this.tracker = tracker;
    }

    public void send(DeviceInfo2 info, CancelSignal signal, byte[] encryptData, List<JSONObject> logList,
            UploadCallback callback) {
        if (signal.isCanceled()) {
            return;
        }

        request = new HttpRequest("POST");
        request.setUrl(info.getUrl());
        // Registered only after the request exists, so a cancel arriving during the post can reach
        // request.cancel().
        signal.setCancelable(this);
        StatPoster.post(tracker, request, encryptData, logList, signal.getItems(), callback);
        signal.detach();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        // Repeat calls do nothing, so the request is cancelled at most once.
        if (canceled) {
            return;
        }
        ApmLog.log("Apm", "ApmHttpCall cancel !");
        canceled = true;
        if (request != null) {
            request.cancel();
        }
    }
}
