/*
 * Replaces the map inside the platform's internal address cache, reached by reflection, with a
 * LinkedHashMap subclass. The subclass's get first asks Fastdns for the looked-up hostname and
 * wraps the answers in a freshly built cache entry; otherwise it returns whatever the system
 * stored in the same map. enableInterception installs that map once and afterwards only clears its
 * bypass flag. disableInterception sets the flag so lookups go straight to the inherited map. Only
 * Android versions up to 7.1 are handled.
 */
package com.renvozo.fastdns.hook;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.Reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * InetAddress Injector
 *
 */
class InetAddressInjector {
    /**
     * Created during the first enableInterception and never cleared. Once it is non-null, later
     * enable calls only toggle its bypass flag rather than reinstalling it.
     */
    private volatile DNSCacheInterceptor dnsCacheInterceptor;
    private Reflect.FieldAccessor cacheMapField = null;
    private AddressFieldReader addressFieldReader = new AddressFieldReader();

    /**
     * A String key gives netId 0; any other key is read through its mHostname and mNetId fields.
     * An unreadable hostname comes back as "" and turns into null here, which makes get fall
     * through to the system's entries.
     */
    private DnsCacheKey toCacheKey(Object key) {
        DnsCacheKey cacheKey = new DnsCacheKey();
        if (key instanceof String) {
            cacheKey.hostname = (String) key;
        } else {
            cacheKey.hostname = addressFieldReader.getHostname(key);
            cacheKey.netId = addressFieldReader.getNetId(key);
        }

        if (TextUtils.isEmpty(cacheKey.hostname)) {
            return null;
        }

        return cacheKey;
    }

    private static class DnsCacheKey {
        public String hostname;
        public int netId;

        @Override
        public String toString() {
            return "DNSCacheKey{" +
                    "hostname='" + hostname + '\'' +
                    ", netId=" + netId +
                    '}';
        }
    }

    /**
     * The Field objects are static, so they are resolved from the class of the first non-String
     * key and reused for every later key.
     */
    private static class AddressFieldReader {
        private static Field hostnameField;
        private static Field netIdField;

        private static volatile boolean fieldsInitialized = false;

        private Field findField(Object source, String name) {
            try {
                Field field = source.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                Logger2.warn(e);
                return null;
            }
        }

        /**
         * The lookup runs at most once: fieldsInitialized is set even when both lookups fail, so a
         * missing field stays null and every later read returns its default.
         */
        private boolean ensureInitialized(Object key) {
            synchronized (this) {
                if (!fieldsInitialized) {
                    hostnameField = findField(key, "mHostname");
                    netIdField = findField(key, "mNetId");
                    fieldsInitialized = true;
                }

                return hostnameField != null;
            }
        }

        public String getHostname(Object key) {
            if (!fieldsInitialized) {
                ensureInitialized(key);
            }

            if (hostnameField != null) {
                try {
                    return (String) hostnameField.get(key);
                } catch (Throwable e) {
                    Logger2.warn(e);
                    return "";
                }
            } else {
                return "";
            }
        }

        /**
         * Falls back to 0 when the field is absent or unreadable; Field.get boxes the int, so the
         * Integer cast unboxes it.
         */
        public int getNetId(Object key) {
            if (!fieldsInitialized) {
                ensureInitialized(key);
            }

            if (netIdField != null) {
                try {
                    return (Integer) netIdField.get(key);
                } catch (Throwable e) {
                    Logger2.warn(e);
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Builds instances of the platform's AddressCache$AddressCacheEntry through its one-Object
     * constructor, which is looked up on first use and cached. On any failure it returns null, and
     * get then returns that null instead of consulting its own entries.
     */
    private static class AddressCacheEntryFactory {
        private static Constructor entryConstructor;

        private static Object createCacheEntry(InetAddress[] addresses) {
            try {
                if (entryConstructor == null) {
                    Class<?> entryClass = Class.forName("java.net.AddressCache$AddressCacheEntry");
                    entryConstructor = entryClass.getDeclaredConstructor(Object.class);
                    entryConstructor.setAccessible(true);
                }
                // The array is wrapped in an Object[] so that newInstance passes it as the single
                // argument instead of spreading it as varargs.
                return entryConstructor.newInstance(new Object[]{addresses});
            } catch (Throwable t) {
                Logger2.error(t);
                return null;
            }
        }
    }

    /**
     * Converts each ip string with InetAddress.getByName and skips the ones that throw. Null or
     * empty input gives null, and if every conversion fails the result is an empty array; get
     * treats both as a miss.
     */
    private static InetAddress[] resolveAddresses(Fastdns.Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        List<InetAddress> elements = new LinkedList<InetAddress>();
        for (int i = 0; i < addresses.length; i++) {
            try {
                elements.add(InetAddress.getByName(addresses[i].ip));
            } catch (Throwable t) {
                Logger2.error(t);
            }
        }
        return (elements.toArray(new InetAddress[elements.size()]));
    }

    /**
     * Sits in place of the system cache's map: reads go through the overridden get, while writes
     * use the inherited LinkedHashMap storage.
     */
    private class DNSCacheInterceptor extends LinkedHashMap<Object, Object> {
        private volatile boolean bypassCache = false;
        private Fastdns fastdns;

        public DNSCacheInterceptor(Fastdns fastdns) {
            this.fastdns = fastdns;
        }

        public void setBypass(boolean bypass) {
            this.bypassCache = bypass;
        }

        /**
         * While bypass is off, a hostname that Fastdns knows is answered with a new entry on every
         * call, and that entry is never stored. An exception, a missing hostname or an empty
         * Fastdns result falls through to super.get.
         */
        @Override
        public Object get(Object key) {
            if (!bypassCache) {
                Logger2.debug("InetAddress get: %s", String.valueOf(key));
                try {
                    DnsCacheKey cacheKey = toCacheKey(key);
                    if (cacheKey != null) {
                        Fastdns.Address[] addresses = fastdns.getAllByHost(cacheKey.hostname);
                        if (addresses != null && addresses.length > 0) {
                            InetAddress[] inetAddresses = resolveAddresses(addresses);
                            if (inetAddresses != null && inetAddresses.length > 0) {
                                return AddressCacheEntryFactory.createCacheEntry(inetAddresses);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.debug(t);
                }
            }

            Logger2.debug("InetAddress go system!!!");

            return super.get(key);
        }
    }

    /**
     * Refuses SDKs above 7.1. On 7.0 and 7.1 the static addressCache is taken from
     * Inet6AddressImpl, earlier from InetAddress; the chain addressCache → cache → map then yields
     * an accessor for the map field.
     */
    private Reflect.FieldAccessor resolveCacheMapField() throws Throwable {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            throw new IllegalArgumentException("We don't support the version high than android 7.1!");
        }
        Class<?> clz;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clz = Class.forName("java.net.Inet6AddressImpl");
        } else {
            clz = InetAddress.class;
        }
        return Reflect.forClass(clz)
                .field("addressCache").wrapValue()
                .field("cache").wrapValue()
                .field("map");
    }

    /**
     * Only flips the flag, so the interceptor stays installed. Returns true even when nothing was
     * ever installed.
     */
    public boolean disableInterception() {
        try {
            if (dnsCacheInterceptor != null) {
                dnsCacheInterceptor.setBypass(true);
            }

            return true;
        } catch (Throwable t) {
            Logger2.error(t);
            return false;
        }
    }

    /**
     * The first call resolves the field, creates the interceptor and swaps it in unless it is
     * already there. Later calls just clear the bypass flag, so their Fastdns argument is ignored.
     * Returns false if resolution or the swap throws, e.g. on an SDK above 7.1.
     */
    public boolean enableInterception(Fastdns fastdns) {
        try {
            if (dnsCacheInterceptor != null) {
                dnsCacheInterceptor.setBypass(false);
            } else {
                if (cacheMapField == null) {
                    cacheMapField = resolveCacheMapField();
                }
                if (dnsCacheInterceptor == null) {
                    dnsCacheInterceptor = new DNSCacheInterceptor(fastdns);
                }

                Object rawValue = cacheMapField.getValue();
                if (rawValue == dnsCacheInterceptor) {
                    return true;
                }

                cacheMapField.setValue(dnsCacheInterceptor);
            }
            return true;
        } catch (Throwable t) {
            Logger2.error(t);
            return false;
        }
    }
}
