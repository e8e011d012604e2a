/*
 * Maps an environment index to a name, base URL and debug flag through three parallel arrays,
 * where entry i of each array describes the same environment. Valid indexes are 0 to 5; any other
 * index throws ArrayIndexOutOfBoundsException. Indexes 1 to 3 all return the name "pre" but differ
 * in URL and debug flag, so the name alone does not identify an environment.
 */
package com.renvozo.business.ads.core.data.net.server;

/**
 * api 的环境配置表，线上服务 or 测试服务，按环境下标取值
 */
public final class ServerEnvironment {

    private static final String[] ENV_NAMES = {
            "test",
            "pre",
            "pre",
            "pre",
            "produce",
            "stable"
    };
    private static final String[] ENV_URLS = {
            "http://localhost:18090",
            "http://pre.ads.example",
            "http://fe.ads.example",
            "http://qa1.ads.example",
            "https://ads.example",
            "http://stable-app.ads.example"
    };
    private static final boolean[] ENV_DEBUG = {
            true,
            false,
            true,
            true,
            false,
            true
    };

    public static String getEnvUrl(int evn) {
        return ENV_URLS[evn];
    }

    public static boolean isDebug(int env) {
        return ENV_DEBUG[env];
    }

    public static String getEnvName(int env) {
        return ENV_NAMES[env];
    }
}
