/*
 * Drops this login's entry from the platform's pendingCallbacks in beforeCallback, the hook
 * PlatformFacebook.CallbackWrapper gives its subclasses.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Login callback wrapper like the one above, but it clears the entry stored under fixed key 6009.
 */
class AuthorizePublishCallbackWrapper extends PlatformFacebook.CallbackWrapper<LoginResult> {
   final PlatformFacebook platform;

   AuthorizePublishCallbackWrapper(PlatformFacebook facebook, FacebookCallback callback) {
      // CallbackWrapper is an inner class of PlatformFacebook, so its constructor needs the outer
      // instance through facebook.super.
      facebook.super(callback);
      this.platform = facebook;
   }

   @Override
   public void beforeCallback() {
      this.platform.pendingCallbacks.remove(6009);
   }
}
