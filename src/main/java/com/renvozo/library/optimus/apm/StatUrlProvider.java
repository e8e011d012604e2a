/*
 * Picks the stat endpoint: a plain-HTTP preview host, or otherwise the HTTPS host.
 */
package com.renvozo.library.optimus.apm;

public class StatUrlProvider {

    public static String getStatUrl(boolean isPreview) {
        if (isPreview) {
            return "http://pre.stat.apm-service.example/apm/stat";
        }
        return "https://stat.apm-service.example/apm/stat";
    }
}
