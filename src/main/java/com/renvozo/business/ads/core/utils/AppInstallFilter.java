/*
 * Maintains a code describing which installed packages on the device also appear in a daily list
 * from the server, all held in the shared INSTANCE. The local set is read once from PackageManager
 * by addInstalledPackages and then kept current by addPackage and removePackage, each of which
 * runs on a new thread. The server list arrives through addExpectedPackages, or is read back from
 * preferences after saveTodayList stored it under today's date. Every change goes through
 * applyChange, which holds the object's lock, intersects the two lists by package name and turns
 * the server indexes of the matches into a hexadecimal bit string. Callers read the result through
 * applyCodeFilter, which can rewrite it first.
 */
package com.renvozo.business.ads.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.core.data.cache.preference.PreferenceUtils;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 已安装app列表过滤
 */
public class AppInstallFilter {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Hexadecimal bit string from InstallAppsList.toLongDecimal, or an empty string when a single
     * change leaves no match; null until first computed.
     */
    private String filterCode;// 16进制压缩的匹配列表编码

    /**
     * Local packages, each stored with index -1, so they never set a bit themselves.
     */
    private InstallAppsList installedPackages;// 当前设备已安装包名列表
    /**
     * Entries here are taken from the server list, so they carry the server index that picks the
     * bit positions.
     */
    private InstallAppsList matchedPackages; // 与设备完全匹配的包名列表（当前+后台返回进行求交运算）

    /**
     * Held weakly; once the callback is collected, results are simply not reported.
     */
    private WeakReference<CodeCallback> callbackRef;

    public static AppInstallFilter INSTANCE = new AppInstallFilter();// 单例

    private AppInstallFilter() {
    }

    /**
     * 加载今日缓存的特征列表
     */
    private InstallAppsList loadTodayList() {
        // The key is today's date formatted by InstallPackageEntity.FORMAT, so a list saved on an
        // earlier day is not found; any exception while parsing yields null, which later paths
        // treat as having no server list.
        String string = PreferenceUtils.get("table_af", InstallPackageEntity.FORMAT.format(new Date()), null);
        try {
            return JsonResolver.INSTALL_APPS_PARSER.parse(string);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 集合的交运算
     */
    private InstallAppsList intersect(InstallAppsList list1, InstallAppsList list2) {
        InstallAppsList matched = new InstallAppsList();
        if (list2 != null) {
            // Iterates the server list so that matched entries keep their server index; contains
            // compares by package name through PackageChange.equals, and a null list1 gives an
            // empty result.
            for (PackageChange change : list2) {
                if (list1 != null && list1.contains(change)) {
                    matched.add(change);
                }
            }
        }
        return matched;
    }

    /**
     * 用本地已安装列表与后台列表求交，更新编码并回调
     * @param todayList 后台匹配列表
     */
    private void updateFilterCode(InstallAppsList todayList) {
        // installedPackages is already non-null when reached through applyChange, so failure in
        // practice means no server list; filterCode keeps its previous value.
        if (todayList == null || installedPackages == null) {
            if (callbackRef != null && callbackRef.get() != null) {
                if (DEBUG) {
                    LogUtils.d("AppInstallFilter", "update hex code failure");
                }
                callbackRef.get().onFailure();
            }
            return;
        }

        // 修改后匹配的列表：本地已安装与后台当天过滤结果的交运算
        // 如果后台过滤的列表为空，则交集也为空
        matchedPackages = intersect(installedPackages, todayList);
        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "update hex code: old " + filterCode);
        }
        // An empty intersection encodes as "0" here, whereas the single-change path stores an
        // empty string.
        filterCode = matchedPackages.toLongDecimal();

        if (callbackRef != null && callbackRef.get() != null) {
            // The callback runs on the calling thread while applyChange still holds the lock.
            callbackRef.get().onSuccess(filterCode);
        }

        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "update hex code: new " + filterCode);
        }
    }

    /**
     * 更新匹配的列表：本地实际已安装列表 与 后台过滤列表 的交运算，求交结果包名在从InstallAppsList中获取其所在index
     *
     * @param pc      参数是null的时候，转用集合操作
     * @param todayList 为null时从缓存加载今日列表
     */
    private void applyChange(PackageChange pc, InstallAppsList todayList) {
        // Orders the threads started by addPackage and removePackage against the full
        // recomputation.
        synchronized (this) {
            if (installedPackages == null) {
                installedPackages = new InstallAppsList();
            }

            if (matchedPackages == null) {
                matchedPackages = new InstallAppsList();
            }

            // With no list passed in, today's cached list is used; it may still be null, and the
            // single-change path then only updates installedPackages.
            if (todayList == null) {
                todayList = loadTodayList();
            }

            // 单个包的安装或移除
            if (pc != null) {
                switch (pc.action) {
                    case 1:
                        installedPackages.add(pc);
                        if (todayList != null) {
                            // 判断该安装的package是否在今日特征列表中
                            if (todayList.contains(pc)) {
                                // Stores the server's entry rather than pc, because pc has index
                                // -1 and would set no bit; indexOf finds it by package name.
                                matchedPackages.add(todayList.get(todayList.indexOf(pc)));
                            }
                        }

                        break;
                    case 2:
                        // Both removals match by package name through equals and remove the first
                        // equal entry.
                        installedPackages.remove(pc);
                        matchedPackages.remove(pc);
                        break;
                }
                if (DEBUG) {
                    LogUtils.d("AppInstallFilter", "single update hex code: old " + filterCode);
                }
                if (matchedPackages.size() == 0) {
                    filterCode = "";
                } else {
                    filterCode = matchedPackages.toLongDecimal();
                }

                if (DEBUG) {
                    LogUtils.d("AppInstallFilter", "single update hex code: new " + filterCode);
                }
            } else {// 参数为null时改用集合操作
                updateFilterCode(todayList);
            }
        }
    }

    /**
     * 获取当前本地已安装应用列表
     */
    private static List<ApplicationInfo> getInstalledApplications2(Context ctx) {
        if (ctx == null) {
            return null;
        }

        PackageManager pckManager = ctx.getPackageManager();
        // Flag 0 asks for the basic ApplicationInfo of each package, with no extra metadata.
        List<ApplicationInfo> packageInfo = pckManager.getInstalledApplications(0);

        return packageInfo;
    }

    /**
     * 对此次的十六进制字符串进行一次再过滤
     */
    public String applyCodeFilter(CodeFilter filter) {
        if (filter != null) {
            // The filter receives the current code, possibly null, and its result replaces the
            // stored code for all later calls too.
            String tempCode = filter.apply(filterCode);
            if (!TextUtils.equals(tempCode, filterCode)) {
                filterCode = tempCode;
            }
        }
        // Null means no code has been computed yet, so callers get an empty string instead.
        if (filterCode == null) {
            return "";
        }
        return filterCode;
    }

    /**
     * 加载本地已安装应用列表，仅在列表为空时执行
     */
    @WorkerThread
    public void addInstalledPackages(Context context) {
        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "add app installed package with " + context);
        }
        if (context == null) {
            return;
        }

        // Loads only while the list is empty; later changes arrive through addPackage and
        // removePackage. If PackageManager returns null the list stays as it was, yet the
        // recomputation below still runs.
        if (installedPackages == null || installedPackages.size() == 0) {
            List<ApplicationInfo> installed = getInstalledApplications2(context);

            if (installed != null) {
                installedPackages = new InstallAppsList();
                Iterator<ApplicationInfo> it = installed.iterator();
                while (it.hasNext()) {
                    ApplicationInfo next = it.next();
                    // Index -1 marks a local entry with no server position.
                    PackageChange nPc = new PackageChange(-1, PackageChange.INSTALL, next.packageName);
                    installedPackages.add(nPc);
                }
            }
            // Recomputes against today's cached list and reports to any callback left by an
            // earlier addExpectedPackages.
            applyChange(null, null);
        }
    }

    /**
     * 处理从服务端拿到的期望安装列表
     *
     * @param expected 期望安装列表
     */
    @WorkerThread
    public void addExpectedPackages(InstallAppsList expected, CodeCallback callback) {
        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "add expected packages from server");
        }
        if (DEBUG && expected != null) {
            if (filterCode != null && !filterCode.isEmpty()) {
                LogUtils.d("AppInstallFilter", "add expected packages from server expected = [" + expected + "], mBinaryCode = [" + filterCode + "]");
            }
        }

        // Replaces any earlier callback; updateFilterCode invokes it on this same thread.
        callbackRef = new WeakReference<>(callback);
        // A null expected list falls back to today's cached list.
        applyChange(null, expected);
    }

    /**
     * 保存今日取得的特征列表
     */
    public void saveTodayList(String jsonCache) {
        // Stored under today's date, the same key loadTodayList reads, so jsonCache must be text
        // that INSTALL_APPS_PARSER can parse.
        PreferenceUtils.put("table_af", InstallPackageEntity.FORMAT.format(new Date()), jsonCache);
    }

    @UiThread
    public void removePackage(Context context, final String packageName) {
        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "remove a package:" + packageName);
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Work runs off the UI thread; applyChange's lock keeps updates from interleaving, though
        // separate threads may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyChange(new PackageChange(-1, PackageChange.UNINSTALL, packageName), null);
            }
        }, "mtb-thread--appfilter").start();
    }

    @UiThread
    public void addPackage(Context context, final String packageName) {
        if (DEBUG) {
            LogUtils.d("AppInstallFilter", "add a package:" + packageName);
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                applyChange(new PackageChange(-1, PackageChange.INSTALL, packageName), null);
            }
        }, "mtb-thread--appfilter").start();
    }

    /**
     * Hook passed to applyCodeFilter to rewrite the stored code.
     */
    public interface CodeFilter {
        String apply(String code);
    }

    /**
     * onSuccess receives the recomputed code; onFailure fires when no server list is available.
     */
    public interface CodeCallback {
        void onSuccess(String filterCode);

        void onFailure();
    }

    public static final class PackageChange extends PackageItemInfo {
        static final int INSTALL = 1;
        static final int UNINSTALL = 2;

        /**
         * Server position counted from 1, mapped to bit index-1 of the code; -1 for packages read
         * from the device.
         */
        final int index;
        /**
         * INSTALL or UNINSTALL; for any other value applyChange changes no list but still
         * recomputes the code.
         */
        final int action;

        public PackageChange(int index, int action, String packageName) {
            this.index = index;
            this.action = action;
            this.packageName = packageName;
        }

        /**
         * Equality uses only packageName, so device and server entries compare equal whatever
         * their index or action; the receiver's packageName must be non-null.
         */
        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof PackageChange && packageName.equals(
                    ((PackageChange) obj).packageName);
        }

        @Override
        public String toString() {
            return "{" +
                    packageName + ":" +
                    index + ":" +
                    action +
                    "}";
        }
    }

    public static final class InstallAppsList extends ArrayList<PackageChange> {
        private static final long serialVersionUID = -4253064367610919537L;

        /**
         * An index above this limit makes getMaxIndex return 0, which encodes as "0".
         */
        private static final int MAX = 500;
        /**
         * Largest index seen so far; it never drops between calls unless it is reset for exceeding
         * MAX.
         */
        int maxIndex = 0;

        private int getMaxIndex() {
            for (PackageChange p : this) {
                if (p.index > maxIndex) {
                    maxIndex = p.index;
                }
            }
            // Example: an entry with index 600 resets maxIndex to 0, so no bits are encoded.
            if (maxIndex > MAX) {
                maxIndex = 0;
            }
            return maxIndex;
        }

        /**
         * 由已安装应用列表生成InstallAppsList
         */
        static InstallAppsList transform(List<ApplicationInfo> installed) {
            // Returns null for a null input; every entry gets index -1 and INSTALL.
            InstallAppsList installedPackages = null;
            if (installed != null) {
                installedPackages = new InstallAppsList();
                Iterator<ApplicationInfo> it = installed.iterator();
                ApplicationInfo next;
                while (it.hasNext()) {
                    next = it.next();
                    PackageChange nPc = new PackageChange(-1, PackageChange.INSTALL, next.packageName);
                    installedPackages.add(nPc);
                }
            }
            return installedPackages;
        }

        /**
         * 将列表中的index编码为位集合，返回16进制字符串
         */
        public String toLongDecimal() {
            BigInteger bg = BigInteger.valueOf(0L);
            int listSize = size();

            int maxIndex = getMaxIndex();
            if (maxIndex > MAX) {
                return "0";
            }

            PackageChange tempPc = null;
            int tempIndex = 0;
            // For each bit i from 0 to maxIndex-1, scans for an entry whose index is i+1 and sets
            // bit i if one exists. Example: indexes 1 and 3 give maxIndex 3 and bits 0 and 2,
            // value 5, returned as "5"; a lone index 12 sets bit 11 and gives "800".
            for (int i = 0; i < maxIndex; i++) {
                for (tempIndex = 0; tempIndex < listSize; tempIndex++) {
                    tempPc = get(tempIndex);

                    if (i + 1 == tempPc.index) {
                        break;
                    }
                }
                BigInteger operand1 = BigInteger.valueOf(1L);
                // tempIndex reaches listSize only when the scan found no entry.
                if (tempIndex < listSize) {
                    bg = operand1.shiftLeft(i).or(bg);
                }
            }
            // Base-16 text without leading zeros; a list with no encodable index gives "0".
            return bg.toString(16);
        }
    }
}
