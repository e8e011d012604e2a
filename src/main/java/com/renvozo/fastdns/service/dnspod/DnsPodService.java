/*
 * Resolves a hostname with a single HTTP GET to a public HTTP DNS endpoint. lookup puts the
 * hostname into the query parameters, opens the connection, reads the whole body, decrypts it with
 * the same key and parses it into an Answer. When both an account id and a secret key are set, the
 * hostname is DES-encrypted and hex-encoded first. Failures along the way are logged and turned
 * into error answers rather than thrown. Subclasses can change the endpoint handling through the
 * protected connection, URL and response helpers.
 */
package com.renvozo.fastdns.service.dnspod;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns.Address;
import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.Fastdns.DnsService;
import com.renvozo.fastdns.FastdnsUtils;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.DnsServers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DnsPodService implements DnsService {
    protected static String apiUrl = "http://119.29.29.29/d";

    protected int accountId = 0;
    protected String secretKey = "";

    public DnsPodService() {
    }

    public DnsPodService(int accountId, String secretKey) {
        this.accountId = accountId;
        this.secretKey = secretKey;
    }

    /**
     * Maps an uppercase hex digit to 0 to 15; any other character makes indexOf return -1.
     */
    private static byte hexDigitValue(char digit) {
        return (byte) "0123456789ABCDEF".indexOf(digit);
    }

    /**
     * Writes each byte as two lowercase hex digits, padding single digits with 0; byte 0x0A gives
     * "a", which is padded to "0a". Null or empty input returns null.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hv);
        }
        return buffer.toString();
    }

    /**
     * Upper-cases the input first so lowercase digits match the table; each pair of characters
     * becomes one byte, so "a1" gives 0xA1. Null or empty input returns null.
     */
    private static byte[] hexToBytes(String hexString) {
        byte[] bytes;
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos + 1]));
        }

        return bytes;
    }

    /**
     * A missing or non-numeric value gives -1, which parseAnswer treats the same as an absent TTL.
     */
    private int parseTtl(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.valueOf(s);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Expects semicolon-separated IPs, optionally followed by a comma and a TTL in seconds;
     * "x;y,120" gives two slots with TTL 120. A missing or non-positive TTL falls back to 30.
     */
    private Answer parseAnswer(String hostname, String response) {
        try {
            Answer answer = new Answer();
            String[] split = response.split(",");
            String[] ips = split[0].split(";");
            int ttlSeconds;
            if (split.length < 2 || (ttlSeconds = parseTtl(split[1])) <= 0) {
                ttlSeconds = 30;
            }
            answer.addresses = new Address[ips.length];
            for (int i = 0; i < ips.length; i++) {
                if (FastdnsUtils.isIpAddress(ips[i])) {
                    Address address = new Address(ips[i], serviceName(),
                            ttlSeconds, hostname, "");
                    answer.addresses[i] = address;
                }
            }
            // Records the endpoint and this service's name as the source of the answer.
            answer.dnsServers = DnsServers.joinServers(new String[]{"119.29.29.29"}, "http");
            answer.closedService = serviceName();
            return answer;
        } catch (Throwable e) {
            return errorAnswer("Parse DNSPod response failed!");
        }
    }

    protected Answer errorAnswer(String msg) {
        return Answer.ofError(msg, serviceName());
    }

    protected String serviceName() {
        return "DNSPodService";
    }

    /**
     * Encryption needs both a non-empty key and a non-zero account id; otherwise both the hostname
     * and the response pass through unchanged.
     */
    private boolean isEncryptionEnabled() {
        return !TextUtils.isEmpty(secretKey) && accountId != 0;
    }

    /**
     * If the cipher fails, the error is logged and the plain hostname is sent instead.
     */
    private String encryptHostname(String hostname) {
        if (!isEncryptionEnabled()) {
            return hostname;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes("utf-8"), "DES");
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = c.doFinal(hostname.getBytes("utf-8"));
            hostname = toHex(encryptedBytes);
        } catch (Exception e) {
            Logger2.error(e, "Encode hostname for DNSPod.");
        }
        return hostname;
    }

    /**
     * Decrypts the hex body with DES/ECB and the given key. On failure it logs and returns an
     * empty string, which lookup then reports as an empty response.
     */
    protected String decrypt(String inputData, String secreKey) {
        if (TextUtils.isEmpty(inputData) || !isEncryptionEnabled()) {
            return inputData;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(secreKey.getBytes("utf-8"), "DES");
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] clearByte = c.doFinal(hexToBytes(inputData));
            return new String(clearByte);
        } catch (Exception e) {
            Logger2.warn("Decode DNSPod failed! reason: \r\n %s", e.getMessage());
        }
        return "";
    }

    /**
     * Returns null when the URL cannot be built or opened; nothing is sent until readResponse
     * connects. The connect timeout is 2 s and the read timeout is 1 s.
     */
    protected URLConnection openConnection(String apiUrl, Map<String, String> params) {
        URLConnection openConnection = null;
        try {
            final String url = buildUrl(apiUrl, params);
            openConnection = new URL(url).openConnection();
            openConnection.setUseCaches(false);
            openConnection.setDoInput(true);
            openConnection.setConnectTimeout(2000);
            openConnection.setReadTimeout(1000);
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return openConnection;
    }

    protected void disconnect(URLConnection connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * Joins params as key=value pairs separated by ampersands and drops the trailing one. Values
     * are appended as given, and HashMap iteration means the parameter order can vary.
     */
    protected String buildUrl(String apiUrl, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(apiUrl);
        if (params != null && !params.isEmpty()) {
            urlBuilder.append("?");
            for (Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Entry<String, String> entry = it.next();
                urlBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        return urlBuilder.toString();
    }

    /**
     * A non-200 status or a connect or I/O failure is logged and yields an empty string. Lines are
     * concatenated without separators.
     */
    protected String readResponse(URLConnection openConnection) {
        try {
            openConnection.connect();
            InputStream is = openConnection.getInputStream();
            if (openConnection instanceof HttpURLConnection) {
                HttpURLConnection connect = (HttpURLConnection) openConnection;
                if (connect.getResponseCode() != 200) {
                    throw new Exception("DNSPod response code != 200");
                }
            }

            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Throwable e) {
                Logger2.error(e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

            return builder.toString();
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return "";
    }

    @Override
    public Answer lookup(String hostname) {
        Map<String, String> params = new HashMap<>();
        params.put("dn", encryptHostname(hostname));
        // The account id is sent only together with an encrypted hostname, since both follow
        // isEncryptionEnabled.
        params.put("ttl", "1");
        if (isEncryptionEnabled()) {
            params.put("id", String.valueOf(accountId));
        }

        URLConnection openConnection = openConnection(apiUrl, params);
        if (openConnection == null) {
            return errorAnswer("Open DNSPod connection failed!");
        }
        String response = readResponse(openConnection);
        // The body has been fully read at this point, so the connection is released before
        // decrypting and parsing.
        disconnect(openConnection);
        String responseJson = decrypt(response, secretKey);

        if (!TextUtils.isEmpty(responseJson)) {
            return parseAnswer(hostname, responseJson);
        } else {
            return errorAnswer("Response is empty!");
        }
    }
}
