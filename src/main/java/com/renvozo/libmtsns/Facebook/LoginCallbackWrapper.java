/*
 * Clears the login entry from the platform's pendingCallbacks in beforeCallback, the hook
 * PlatformFacebook.CallbackWrapper calls.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Login callback wrapper. When it finishes, it clears the pendingCallbacks entry stored under
 * fixed key PlatformFacebook.LOGIN_CODE.
 */
class LoginCallbackWrapper extends PlatformFacebook.CallbackWrapper<LoginResult> {
   final PlatformFacebook platform;

   LoginCallbackWrapper(PlatformFacebook facebook, FacebookCallback callback) {
      // Qualified super call, needed because CallbackWrapper is an inner class of
      // PlatformFacebook.
      facebook.super(callback);
      this.platform = facebook;
   }

   @Override
   public void beforeCallback() {
      this.platform.pendingCallbacks.remove(PlatformFacebook.LOGIN_CODE);
   }
}
