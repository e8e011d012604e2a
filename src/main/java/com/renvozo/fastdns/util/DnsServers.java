/*
 * Finds the device's DNS server addresses, trying three sources in turn. The first is the link
 * properties of networks matching the active network's type, then the net.dns1 to net.dns4 system
 * properties read by reflection, then the output of the getprop command. resolveDnsServers runs
 * that chain and refreshDnsServers stores its result in a static cache. getDnsServers2 fills that
 * cache on first use under a class lock and returns it afterwards. joinServers formats a server
 * list plus extra text as one string.
 */
package com.renvozo.fastdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

/**
 * DNSServers探测器。
 *
 */
public class DnsServers {

  private static final String dnsPropertyKeys[] = {
      "net.dns1",
      "net.dns2",
      "net.dns3",
      "net.dns4"
  };

  /**
   * Null until the first refresh; after that it holds whatever array the last refreshDnsServers
   * produced, possibly an empty one.
   */
  private static String[] cachedServers = null;

  /**
   * Example: servers {"a","b"} with extras "wifi" give "a,b;wifi"; a null or empty list gives
   * ";wifi", and a null extrasInfo is appended as the text null.
   */
  public static String joinServers(String[] servers, String extrasInfo) {
    StringBuilder sb = new StringBuilder();
    if (servers != null && servers.length > 0) {
      for (String server : servers) {
        sb.append(server + ",");
      }

      // remove last ','
    }
    if (sb.length() > 0)
      sb.deleteCharAt(sb.length() - 1);

    sb.append(";" + extrasInfo);

    return sb.toString();
  }

  /**
   * 获取本地DNS地址列表
   */
  public static String[] readGetpropDnsServers() {
    LinkedList<String> dnsServers = new LinkedList<>();
    try {
      // getprop prints each property as [name]: [value]; only lines containing the "]: ["
      // separator are parsed.
      Process process = Runtime.getRuntime().exec("getprop");
      InputStream inputStream = process.getInputStream();
      LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream));
      String line;
      while ((line = lnr.readLine()) != null) {
        int split = line.indexOf("]: [");
        if (split == -1) {
          continue;
        }
        // Strips the leading '[' and the trailing ']': the line [net.dns1]: [x] gives property
        // net.dns1 and value x.
        String property = line.substring(1, split);
        String value = line.substring(split + 4, line.length() - 1);

        // Any property whose name ends in .dns or .dns1 to .dns4 counts, whatever its prefix, and
        // empty values are dropped.
        if ((property.endsWith(".dns")
            || property.endsWith(".dns1")
            || property.endsWith(".dns2")
            || property.endsWith(".dns3")
            || property.endsWith(".dns4")) && !TextUtils.isEmpty(value)) {
          dnsServers.add(value);
        }
      }
    } catch (IOException e) {
    }
    // A read failure ends the scan but keeps the servers already found.
    if (dnsServers.isEmpty()) {
      return new String[0];
    } else {
      return dnsServers.toArray(new String[dnsServers.size()]);
    }
  }

  /**
   * Double-checked: only the first caller that sees a null cache resolves. An empty result still
   * counts as cached, so later calls return the stored array without resolving again.
   */
  public static String[] getDnsServers2(Context context) {
    if (cachedServers == null) {
      synchronized (DnsServers.class) {
        if (cachedServers == null) {
          refreshDnsServers(context);
        }
      }
    }

    return cachedServers;
  }

  public static String[] getPropertyDnsServers() {
    SystemPropertiesAccess.init();
    final LinkedList<String> dnsServers = new LinkedList<>();
    for (String propertyKey : dnsPropertyKeys) {
      String value = SystemPropertiesAccess.getProperty(propertyKey, "");
      if (!TextUtils.isEmpty(value)) {
        dnsServers.add(value);
      }
    }
    return dnsServers.toArray(new String[dnsServers.size()]);
  }

  /**
   * Each call resolves anew and replaces the cache, even with an empty array.
   */
  public static String[] refreshDnsServers(Context context) {
    String[] servers = resolveDnsServers(context);
    cachedServers = servers;

    return servers;
  }

  public static String[] resolveDnsServers(Context context) {
    String[] dnsServers = null;
    // 系统网络地址
    dnsServers = getNetworkDnsServers(context);
    // A fallback runs only when the previous source gave nothing; results from different sources
    // are never merged.
    if (dnsServers == null || dnsServers.length == 0) {
      dnsServers = getPropertyDnsServers();
      if (dnsServers == null || dnsServers.length == 0) {
        dnsServers = readGetpropDnsServers();
      }
    }
    if (dnsServers == null) {
      dnsServers = new String[0];
    }

    return dnsServers;
  }

  /**
   * read system dns
   *
   * @return dns ip string array or new String[0]
   */
  public static String[] getNetworkDnsServers(Context context) {
    final LinkedList<String> dnsList = new LinkedList<>();
    // Below API 21, or with a null context, this source yields an empty array.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
      final ConnectivityManager connectivityManager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        for (Network network : connectivityManager.getAllNetworks()) {
          NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
          // Every network of the same type as the active one contributes servers, so several
          // networks can add entries. Without an active network, none contributes.
          if (activeNetwork != null && networkInfo.getType() == activeNetwork.getType()) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            List<InetAddress> dnsServers = linkProperties.getDnsServers();
            for (InetAddress address : dnsServers) {
              dnsList.add(address.getHostAddress());
            }
          }
        }
      }
    }
    if (dnsList.isEmpty()) {
      return new String[0];
    }
    return dnsList.toArray(new String[dnsList.size()]);
  }


  /**
   * Looks up android.os.SystemProperties by reflection; if that lookup fails, getProperty returns
   * the default for every key.
   */
  private static class SystemPropertiesAccess {
    private static boolean initialized = false;
    private static Method getMethod = null;
    private static Method setMethod = null;

    public static String getProperty(String property, String defaultValue) {
      String value = defaultValue;
      if (getMethod != null) {
        try {
          // The target method is static, so the receiver passed is null.
          value = (String) getMethod.invoke(null, property, defaultValue);
        } catch (Throwable t) {
          value = defaultValue;
        }
      }

      return value;
    }

    public static void init() {
      if (initialized) {
        return;
      }

      // Set before the lookup, so a failed lookup is not retried on later calls.
      initialized = true;

      try {
        Class<?> spClass = Class.forName("android.os.SystemProperties");

        setMethod = spClass.getDeclaredMethod("set", String.class, String.class);
        setMethod.setAccessible(true);

        getMethod = spClass.getDeclaredMethod("get", String.class, String.class);
        getMethod.setAccessible(true);

      } catch (Throwable err) {

      }
    }

  }

}
