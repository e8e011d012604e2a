/*
 * Makes the routing methods final so subclasses get only simple hooks: the network-thread
 * onSuccess leads to postComplete, the main-thread onPostSuccess to onComplete, and onException to
 * onFailure(); list answers use the other overloads and are not routed.
 */
package com.renvozo.pushagent.getui.api;

/**
 * Single-result callback: postComplete runs on the network thread, onComplete afterwards on the
 * main thread; onFailure() reports a transport failure.
 */
public abstract class ApiCallback<T> extends Callback<T> {

    @Override
    public final void onSuccess(int id, T t) {
        postComplete(id, t);
    }

    @Override
    public final void onPostSuccess(int id, T t) {
        onComplete(id, t);
    }

    @Override
    public final void onException() {
        onFailure();
    }

    @Override
    public void onFailure(ErrorBean error) {
        onError(error);
    }

    /**
     * statusCode is the HTTP status that BaseRequest passes as id, e.g. 200.
     */
    public void postComplete(int statusCode, T result) {
    }

    public void onComplete(int statusCode, T result) {
    }

    public void onFailure() {
    }
}
