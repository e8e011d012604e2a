/*
 * Keeps a list of hosts whose locally resolved addresses are being rechecked. While a host is
 * listed, applyProfile sets skipLocalIfAllowed on that host's profile. schedule adds the host and
 * hands a check task to the shared TaskExecutor. The task reads the host's cache entry for the
 * current network and, if that entry came from the local service, tries a TCP connect to port 80
 * on each address. The pending list is used by both callers and tasks, so every access locks on
 * the list itself.
 */
package com.renvozo.fastdns.probe;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.address.AddressKey;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.NetworkId;
import com.renvozo.fastdns.service.internal.LocalService;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.util.ArrayUtils;

import java.util.LinkedList;

/**
 * 异常情况下DNS敢于，切换DNS来源。
 *
 */
public class DnsProbeController {

  /**
   * Duplicates are kept: scheduling a host twice lists it twice, and each removePending drops only
   * one copy.
   */
  private LinkedList<String> pending;
  private boolean enabled = true;

  private TaskExecutor executor;
  private AddressLruCache cache;
  private final int timeoutMs;


  public DnsProbeController(AddressLruCache cache, int probeTimeoutMs) {
    this.pending = new LinkedList<>();
    this.cache = cache;
    this.timeoutMs = probeTimeoutMs;
    executor = TaskExecutor.getInstance();
  }

  private boolean isPending(String host) {
    synchronized (pending) {
      return pending.contains(host);
    }
  }

  private void removePending(String host) {
    synchronized (pending) {
      pending.remove(host);
    }
  }

  private Runnable createCheckTask(final String host) {
    return new Runnable() {
      @Override
      public void run() {
        final AddressKey key = new AddressKey(host, NetworkId.getNetworkId());

        CachedAddress cachedAddress = cache.get(key);
        // With no entry or no addresses there is nothing to probe, so the host is simply unlisted.
        if (cachedAddress != null && !ArrayUtils.isEmpty(cachedAddress.addresses)) {
          String source = cachedAddress.addresses[0].source;
          // Only the first address's source decides whether the whole entry counts as locally
          // resolved.
          if (LocalService.getServiceName().equalsIgnoreCase(source)) {
            // 本地地址
            Fastdns.Address[] addresses = new Fastdns.Address[cachedAddress.addresses.length];
            System.arraycopy(cachedAddress.addresses, 0,
                addresses, 0, addresses.length);

            boolean reachable = false;
            ConnectProbe probe = ConnectProbe.Factory.create();
            for (int i = 0; i < addresses.length; i++) {
              Fastdns.Address address = addresses[i];
              // One answering address is enough; with a 500 ms timeout and three dead addresses
              // the loop can block for about 1.5 s.
              if (!probe.isUnreachable(address.ip, 80, timeoutMs)) {
                reachable = true;
                break;
              }
            }

            // When no address answers, the cache entry is dropped and the host stays listed, so
            // applyProfile keeps marking it.
            if (!reachable) {
              // 该域名无法访问。
              cache.remove(key);
            } else {
              removePending(host);
            }
          } else {
            removePending(host);
          }
        } else {
          removePending(host);
        }


      }
    };
  }


  public DnsProfile applyProfile(String host, DnsProfile profile) {
    if (isPending(host)) {
      profile.skipLocalIfAllowed = true;
    }

    return profile;
  }


  public void schedule(String host) {
    if (!enabled) {
      return;
    }

    synchronized (pending) {
      pending.offer(host);
    }

    executor.submit(createCheckTask(host));
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
