// Stand-in for the closed request-signing library. It computes no signature: sig is empty,
// sigTime is the current time and sigVersion says "0" (the stand-in).
package com.renvozo.secret;

import android.content.Context;

public class SigEntity {

    public String sig = "";
    public String sigTime = String.valueOf(System.currentTimeMillis());
    public String sigVersion = "0";

    public static SigEntity generatorSig(String path, String[] params, String appId) {
        return new SigEntity();
    }

    public static SigEntity generatorSig(String path, String[] params, String appId, Context context) {
        return new SigEntity();
    }
}
