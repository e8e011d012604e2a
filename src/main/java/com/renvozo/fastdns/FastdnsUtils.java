/*
 * Decides by pattern alone whether a string is an IP literal.
 */
package com.renvozo.fastdns;

import java.util.regex.Pattern;

public class FastdnsUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]+");

    /**
     * True for an IPv4 or IPv6 literal; a host name is never resolved here.
     */
    public static boolean isIpAddress(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        if (IPV4.matcher(text).matches()) {
            return true;
        }
        return text.indexOf(':') >= 0 && IPV6.matcher(text).matches();
    }
}
