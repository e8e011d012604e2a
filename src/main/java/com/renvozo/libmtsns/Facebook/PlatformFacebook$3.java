package com.renvozo.libmtsns.Facebook;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Login callback wrapper. When it finishes, it clears the pendingCallbacks entry stored under
 * fixed key 65537.
 */
class PlatformFacebook$3 extends PlatformFacebook.CallbackWrapper<LoginResult> {
   final PlatformFacebook platform;

   PlatformFacebook$3(PlatformFacebook facebook, FacebookCallback callback) {
      facebook.super(callback);
      this.platform = facebook;
   }

   @Override
   public void beforeCallback() {
      this.platform.pendingCallbacks.remove(65537);
   }
}
