/*
 * Pairs a status code with a user message. create looks up the library's standard message for a
 * code, while the constructor takes any code and text as given.
 */
package com.renvozo.libmtsns.framwork.model;

import android.content.Context;

import com.renvozo.libmtsns.SNSResources;

/**
 * Result of a platform action: 0 is success, the negative library codes below are failures, and
 * platform errors may carry the platform's own code.
 */
public class ErrorInfo {

    private final int errorCode;
    private final String message;

    public ErrorInfo(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds the result for a library code with its standard message.
     */
    public static ErrorInfo create(Context context, int errorCode) {
        // Unlisted codes, -1006 among them, get the unknown-error message but keep their own code.
        int res;
        switch (errorCode) {
            case 0:
                res = SNSResources.StringIds.share_success;
                break;
            case -1001:
                res = SNSResources.StringIds.share_processing;
                break;
            case -1002:
                res = SNSResources.StringIds.login_again;
                break;
            case -1003:
                res = SNSResources.StringIds.login_first;
                break;
            case -1004:
                res = SNSResources.StringIds.share_error_params;
                break;
            case -1005:
                res = SNSResources.StringIds.share_error_connect;
                break;
            case -1008:
                res = SNSResources.StringIds.share_cancel;
                break;
            case -1011:
                res = SNSResources.StringIds.share_fail;
                break;
            default:
                res = SNSResources.StringIds.share_error_unknow;
                break;
        }
        // A null context gives an empty message instead of failing.
        return new ErrorInfo(errorCode, context == null ? "" : context.getString(res));
    }
}
