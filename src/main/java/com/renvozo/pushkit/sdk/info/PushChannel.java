/*
 * Maps each push service to its numeric id and back again.
 */
package com.renvozo.pushkit.sdk.info;

/**
 * The push services; the id picks the class com.renvozo.library.pushkit.PushChannel&lt;id&gt; that
 * drives the service's SDK.
 */
public enum PushChannel {
    /**
     * The ids are not consecutive: no constant has 7, so valueOf(7) returns null.
     */
    GE_TUI(1), XIAO_MI(2), MEI_ZU(3), FCM(4), MT_PUSH(5), HUA_WEI(6), OPPO(8), VIVO(9);

    private final int pushChannelId;

    PushChannel(int pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public int getPushChannelId() {
        return pushChannelId;
    }

    public static PushChannel valueOf(int pushChannelId) {
        // Linear scan over the constants. An unknown id gives null instead of the exception that
        // the built-in valueOf(String) throws.
        for (PushChannel channel : values()) {
            if (channel.pushChannelId == pushChannelId) {
                return channel;
            }
        }
        return null;
    }
}
