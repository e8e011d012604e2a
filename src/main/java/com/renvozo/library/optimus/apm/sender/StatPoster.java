/*
 * Sends one stat request carrying the Apm payload and reports the outcome to an optional listener.
 * A reply is parsed into a StatResponse, the caller's result and failure lists are attached to it,
 * and the result is logged. Any exception produces a failed StatResponse carrying the exception
 * message.
 */
package com.renvozo.library.optimus.apm.sender;

import com.renvozo.library.optimus.apm.StatResponse;
import com.renvozo.library.optimus.apm.UploadCallback;
import com.renvozo.library.optimus.apm.UploadFailure;
import com.renvozo.library.optimus.apm.log.ApmLog;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class StatPoster {

    public static void post(final StatSender statSender, HttpRequest request, final byte[] data,
                            final List<JSONObject> files,
                            final List<UploadFailure> failures,
                            UploadCallback listener) {

        // The payload is attached before sending, so a custom StatSender receives it already in
        // the request.
        request.addByteArrayParam("Apm", data);

        try {
            HttpResponse response = statSender.send(request);
            // Without a listener the request is still sent, but the reply is neither parsed nor
            // logged.
            if (listener == null) {
                return;
            }
            // A null response parses like an empty body: both codes stay at -1, so the listener is
            // told the request failed.
            StatResponse statResponse = StatResponse.parse(response == null ? null : response.getBodyString());
            statResponse.setFailures(failures);
            statResponse.setResults(files);

            boolean isSuccess = statResponse == null ? false : statResponse.isSuccess();
            listener.onResult(isSuccess, statResponse);
            ApmLog.info("ApmPost", "error :" +
                    (statResponse == null ? null : statResponse.getErrorText()) +
                    ", response: " +
                    (statResponse == null ? null : statResponse.getRawResponse()));

        } catch (Exception e) {
            if (listener != null) {
                StatResponse statResponse = new StatResponse();
                statResponse.setErrorMessage(e.getMessage());
                statResponse.setFailures(failures);
                statResponse.setResults(files);
                listener.onResult(false, statResponse);
            }
        }
    }
}
