/* Stand-in for the QQ Connect SDK (not served by any registry): only the members the sns part calls. A share ends as cancelled through the listener it was given. */
package com.tencent.tauth;

public class UiError {
    /**
     * Only errorMessage is kept; the QQ SDK's UiError also carries errorCode and errorDetail.
     */
    public String errorMessage;
}
