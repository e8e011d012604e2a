/*
 * Clears a share request's pendingCallbacks entry in beforeCallback, using the result code the
 * PendingShareRequest carries.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Wraps a share callback and removes its entry from pendingCallbacks, keyed by the request's
 * result code, once it finishes.
 */
class ShareCallbackWrapper extends PlatformFacebook.CallbackWrapper<Sharer.Result> {
   final PlatformFacebook.PendingShareRequest request;
   final PlatformFacebook platform;

   ShareCallbackWrapper(PlatformFacebook facebook, FacebookCallback callback, PlatformFacebook.PendingShareRequest request) {
      // CallbackWrapper is an inner class, so its constructor is reached through the
      // PlatformFacebook instance.
      facebook.super(callback);
      this.platform = facebook;
      this.request = request;
   }

   @Override
   public void beforeCallback() {
      this.platform.pendingCallbacks.remove(this.request.getResultCode());
   }
}
