/*
 * Clears a graph request's pendingCallbacks entry in beforeCallback, using the key stored with the
 * request, so a finished request leaves nothing behind in the map.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Wraps a callback for a graph request and removes its pendingCallbacks entry, keyed by the
 * request's result code, when it finishes.
 */
class GraphRequestCallbackWrapper extends PlatformFacebook.CallbackWrapper<Sharer.Result> {
   final PlatformFacebook.PendingGraphRequest request;
   final PlatformFacebook platform;

   GraphRequestCallbackWrapper(PlatformFacebook facebook, FacebookCallback callback, PlatformFacebook.PendingGraphRequest request) {
      // Qualified super call, required because CallbackWrapper is an inner class of
      // PlatformFacebook.
      facebook.super(callback);
      this.platform = facebook;
      this.request = request;
   }

   @Override
   public void beforeCallback() {
      // Removing a key that is already gone leaves the map unchanged.
      this.platform.pendingCallbacks.remove(this.request.getResultCode());
   }
}
