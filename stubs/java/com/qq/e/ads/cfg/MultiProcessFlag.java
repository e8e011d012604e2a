// Stand-in for the GDT (Tencent) ads SDK's multi-process switch (not served by any registry): the
// setting is accepted and has no effect.
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {

    private MultiProcessFlag() {
    }

    public static void setMultiProcess(boolean multiProcess) {
    }
}
