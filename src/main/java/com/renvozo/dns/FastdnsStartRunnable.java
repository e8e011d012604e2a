/*
 * Carries the arguments of a delayed fastdns start so MemberCallback.init can queue it on the DNS
 * executor; run forwards them unchanged to MemberCallback.execute.
 */
package com.renvozo.dns;

import android.content.Context;

final class FastdnsStartRunnable implements Runnable {
   final Context context;
   final String appId;
   final boolean isTest;
   final MemberCallback.Callback callback;

   FastdnsStartRunnable(Context context, String appId, boolean isTest, MemberCallback.Callback callback) {
      this.context = context;
      this.appId = appId;
      this.isTest = isTest;
      this.callback = callback;
   }

   @Override
   public void run() {
      // The whole start, callback included, runs on the executor's thread rather than the thread
      // that called init.
      MemberCallback.execute(this.context, this.appId, this.isTest, this.callback);
   }
}
