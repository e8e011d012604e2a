/*
 * Clears an app invite's pendingCallbacks entry in beforeCallback, the hook from
 * PlatformFacebook.CallbackWrapper, using the result code held by the PendingInviteRequest.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Wraps an app-invite callback and drops its pendingCallbacks entry, keyed by the request's result
 * code, once it finishes, so the map does not keep stale entries.
 */
class InviteCallbackWrapper extends PlatformFacebook.CallbackWrapper<AppInviteDialog.Result> {
   final PlatformFacebook.PendingInviteRequest request;
   final PlatformFacebook platform;

   InviteCallbackWrapper(PlatformFacebook facebook, FacebookCallback callback, PlatformFacebook.PendingInviteRequest request) {
      // CallbackWrapper is an inner class of PlatformFacebook, so its constructor is called
      // through the outer instance.
      facebook.super(callback);
      this.platform = facebook;
      this.request = request;
   }

   @Override
   public void beforeCallback() {
      this.platform.pendingCallbacks.remove(this.request.getResultCode());
   }
}
