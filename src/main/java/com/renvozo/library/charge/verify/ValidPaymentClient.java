/*
 * Validates a purchase by POSTing its purchase data and signature, with the soft id and a fixed
 * pay method, as form fields to the URL from ChargeUrls, then turning the response into a
 * ValidPaymentResult. validate never throws: a null response, a non-200 status, a null parse or
 * any exception each becomes a result with code 40001 and a short message. The request in progress
 * is kept in a volatile field so cancel can reach it from another thread. prepareRequest,
 * sendRequest, readBody and isSuccessful are protected steps a subclass can replace.
 */
package com.renvozo.library.charge.verify;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.charge.config.ChargeUrls;
import com.renvozo.library.charge.model.PurchaseInfo;

public class ValidPaymentClient implements ValidPaymentApi {
    /**
     * Set before the form is filled and cleared in finally, so cancel only reaches a call that
     * validate is still running.
     */
    private volatile HttpRequest activeCall;
    private int softId;

    public ValidPaymentClient(int softId) {
        this.softId = softId;
    }

    private void fillParams(PurchaseInfo data, HttpRequest request) {
        request.addFormParam("softid", String.valueOf(this.softId));
        request.addFormParam("paymethod", "google");
        request.addFormParam("purchaseData", data.getPurchaseData());
        request.addFormParam("sign", data.getSignature());
    }

    @Override
    public ValidPaymentResult validate(PurchaseInfo purchase, String extra) {
        HttpRequest request = new HttpRequest("POST");
        request.setUrl(ChargeUrls.getValidPaymentUrl());
        this.activeCall = request;
        try {
            fillParams(purchase, request);
            prepareRequest(request);
            HttpResponse response = sendRequest(request);
            if (response == null) {
                return new ValidPaymentResult(40001, "http response is null");
            }
            if (response.getStatusCode() != 200) {
                return new ValidPaymentResult(40001, "http response code : " + response.getStatusCode());
            }
            ValidPaymentResult result = ValidPaymentResult.parse(readBody(response));
            if (result == null) {
                return new ValidPaymentResult(40001, "http response parse failed");
            }
            // Accepted mirrors isSuccessful, which by default is true only when the parsed code is
            // 0.
            result.setAccepted(isSuccessful(result));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new ValidPaymentResult(40001, "http request failed");
        } finally {
            this.activeCall = null;
        }
    }

    protected void prepareRequest(HttpRequest request) {
    }

    protected String readBody(HttpResponse response) {
        return response.getBodyString();
    }

    protected boolean isSuccessful(ValidPaymentResult result) {
        int code = result.getCode();
        return code == 0;
    }

    protected HttpResponse sendRequest(HttpRequest request) throws Exception {
        return HttpManager.getInstance().execute(request);
    }

    @Override
    public void cancel() {
        HttpRequest request = this.activeCall;
        if (request != null) {
            request.cancel();
        }
    }
}
