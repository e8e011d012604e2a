/*
 * Reads debug, hijack and test switches, plus a test JSON string, from a properties file at the
 * root of external storage. Each getter reopens and reparses the whole file through readProperty,
 * so edits to the file take effect on the next call. A missing file, a missing key, an empty value
 * or a read error gives false or an empty string, never an exception.
 */
package com.renvozo.dns;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DnsConfig {
    /**
     * Returns null when the file is absent or cannot be opened or parsed. The finally block closes
     * the stream whether or not loading succeeded.
     */
    private static String readProperty(String key) {
        File file = DnsConfig.getConfigFile();
        if (file != null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                Properties properties = new Properties();
                properties.load(in);

                return properties.getProperty(key);
            } catch (Throwable te) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        return null;
    }

    public static boolean isDebugOpen() {
        try {
            String value = readProperty("openDebug");
            // Sends missing and empty values into the catch, so both fall back to false.
            if(value == null || value.isEmpty()) {
                throw new IllegalArgumentException("value is null or empty!");
            }

            // Boolean.valueOf ignores case and treats anything other than "true" as false. For
            // example, "TRUE" gives true and "yes" gives false.
            return Boolean.valueOf(value);
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static boolean isHijackOpen() {
        try {
            String value = readProperty("openHijack");
            if(value == null || value.isEmpty()) {
                throw new IllegalArgumentException("value is null or empty!");
            }

            return Boolean.valueOf(value);
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static boolean isTestOpen() {
        try {
            String value = readProperty("openTest");
            if(value == null || value.isEmpty()) {
                throw new IllegalArgumentException("value is null or empty!");
            }

            return Boolean.valueOf(value);
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static String getTestJson() {
        try {
            String value = readProperty("testJson");
            if(value == null || value.isEmpty()) {
                throw new IllegalArgumentException("value is null or empty!");
            }
            return value;
        } catch (Throwable ignore) {
            return "";
        }
    }


    private static File getConfigFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "mt_dns_config");
        if (file.exists()) {
            return file;
        }
        return null;
    }
}
