/*
 * Maps a push uri host to a protocol constant and to the numeric base that Notifier adds list
 * sizes to when it forms notification ids.
 */
package com.renvozo.externalpush;

/**
 * 外推跳转到app的协议
 */
public enum PushProtocol {
    UNKNOWN(-1, "unknown"),
    OPEN_COMMUNITY_FOLLOWER(1000, "community_follower"),
    OPEN_COMMUNITY_LIKE(2000, "community_like"),
    OPEN_COMMUNITY_COMMENT(3000, "community_comment"),
    OPEN_COMMUNITY_LETTER(4000, "community_letter"),
    OPEN_COMMUNITY_FEED(5000, "community_feed"),
    OPEN_COMMUNITY(6000, "community_enable"),
    COMMUNITY_PROTOCOL(200, "community"),
    OPEN_FEEDBACK(100, "feedBack"),
    OPENAPP(7000, "openapp");

    private int mId;
    private String mHost;

    PushProtocol(int id, String host) {
        this.mId = id;
        this.mHost = host;
    }

    /**
     * Only looks up: returns the constant whose host equals the given one exactly, case included,
     * and UNKNOWN for null or any other host; "feedBack" matches but "feedback" does not.
     */
    public static PushProtocol setHost(String host) {
        for (PushProtocol protocol : PushProtocol.values()) {
            if (protocol.mHost.equals(host)) {
                return protocol;
            }
        }
        return UNKNOWN;
    }

    public String getHost() {
        return mHost;
    }

    public int getId() {
        return mId;
    }
}
