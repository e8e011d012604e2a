package com.renvozo.dns;

import android.content.Context;

final class MemberCallback$1 implements Runnable {
   final Context context;
   final String name;
   final boolean flag;
   final MemberCallback.Callback callback;

   MemberCallback$1(Context context, String name, boolean flag, MemberCallback.Callback callback) {
      this.context = context;
      this.name = name;
      this.flag = flag;
      this.callback = callback;
   }

   @Override
   public void run() {
      MemberCallback.execute(this.context, this.name, this.flag, this.callback);
   }
}
