/*
 * Builds the list of library names that identify the WebView engine. It starts from a fixed list
 * and moves the name found in the running WebView's native library paths to the front. The paths
 * come from WebViewFactory by reflection, with different calls for 5.x–6.x and 7.x, and any
 * failure leaves the fixed order. The result is computed on the first getLibraries call and
 * cached.
 */
package com.renvozo.fastdns.hook;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.Reflect;

import java.util.Collection;
import java.util.LinkedList;

class WebViewLibraries {

    private static final String[] webviewLibraryNames = {
            "libmttwebview.so",
            "WebViewGoogle.apk",           //google webview
            "libwebviewchromium.so",       //google webview
            "libchromium_net.so",
    };

    /**
     * Filled lazily without a lock, so two threads may each compute it; the last write is kept.
     */
    private static volatile String[] cachedLibraries = null;

    /**
     * 返回给定模式中指定对象最后出现的索引,以搜索从指定索引开始。
     *
     * @param pattern   模式
     * @param k         要找寻的字符
     * @param fromIndex 开始索引值 (从后向前找)
     * @return 指定对象中最后出现的索引, 范围从0到遍历字符串长度, 如果pattern是null或者没有找到，则为-1。
     */
    private static int lastIndexOfChar(String pattern, char k, int fromIndex) {
        // Scans strictly before fromIndex. For example, "a/b.apk!" with fromIndex 3 checks indices
        // 2 and 1 and returns 1; when the character is absent the loop ends with pos -1.
        if (pattern == null || pattern.length() <= fromIndex) {
            return -1;
        }
        int pos = fromIndex;
        while (--pos >= 0) {
            if (pattern.charAt(pos) == k) {
                break;
            }
        }
        return pos;
    }

    /**
     * 根据 webview 路径 匹配当前 webview 内核中的有效名称
     *
     * @return 有效的名称， 如果不存在 或者 null 则返回空字符串
     */
    private static String extractLibraryName(String[] libraryFullNames) {
        // Only the first path is examined. Inside an APK, e.g.
        // /data/app/pkg/base.apk!/lib/arm/libwebviewchromium.so, the name is "base.apk"; otherwise
        // it is the text after the last '/', or "" if there is none.
        if (libraryFullNames == null || libraryFullNames.length == 0) {
            return "";
        }

        String libraryName;
        String libraryPath = libraryFullNames[0];
        int index = libraryPath.indexOf(".apk!");
        if (index == -1) {
            int lastSeparatorIndex = libraryPath.lastIndexOf('/');
            if (lastSeparatorIndex != -1) {
                libraryName = libraryPath.substring(lastSeparatorIndex + 1);
            } else {
                libraryName = "";
            }
        } else {
            libraryName = libraryPath.substring(lastIndexOfChar(libraryPath, '/', index) + 1, index + 4);
        }

        return libraryName.trim();
    }

    private static void addAllTo(Collection<String> destination, String[] source) {
        if (source == null || destination == null) {
            return;
        }

        for (String element : source) {
            destination.add(element);
        }
    }

    /**
     * 返回所有 使用 webview 的 dll(库文件)<br/>
     * 该方法的返回值不能做任何操作，避免同步的麻烦。
     *
     * @return 使用 webview 的 dll
     */
    public static String[] getLibraries() {
        if (cachedLibraries == null) {
            cachedLibraries = computeLibraries();
        }
        return cachedLibraries;
    }

    /**
     * Order matters because injectFirstLibrary stops at the first success. Detecting
     * libwebviewchromium.so yields libwebviewchromium.so, libmttwebview.so, WebViewGoogle.apk,
     * libchromium_net.so, and an unlisted name is simply added in front.
     */
    public static String[] computeLibraries() {
        LinkedList<String> elements = new LinkedList<String>();
        addAllTo(elements, webviewLibraryNames);
        String foundLibraryName = findWebViewLibrary();
        if (foundLibraryName != null && !foundLibraryName.isEmpty()) {
            elements.remove(foundLibraryName);
            elements.addFirst(foundLibraryName);
        }

        return elements.toArray(new String[elements.size()]);
    }

    /**
     * 在内存中查找 webview 路径并提取，该方法不做缓存
     *
     * @return webview library name
     */
    private static String findWebViewLibrary() {
        // Below Lollipop libraryNames stays null, and above 7.1 it is empty; both make
        // extractLibraryName return "", which keeps the fixed order.
        String[] libraryNames = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                libraryNames = fetchNativeLibraryPathsWithInfo();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                libraryNames = fetchNativeLibraryPaths();
            }
        } else {
            libraryNames = new String[0];
        }
        String libraryName = extractLibraryName(libraryNames);

        Logger2.debug("Webview library in memory: %s", String.valueOf(libraryName));

        return libraryName;
    }

    /**
     * sdk >= 21 (LOLLIPOP)
     */
    private static String[] fetchNativeLibraryPaths() {
        // Calls the static, argument-free getWebViewNativeLibraryPaths; any reflection failure
        // gives an empty array.
        try {
            return (String[]) Reflect.forName("android.webkit.WebViewFactory")
                    .methodLookup("getWebViewNativeLibraryPaths")
                    .method(new Class[0])
                    .invoke(new Object[0]);
        } catch (Throwable throwable) {
            Logger2.error(throwable);
            return new String[0];
        }
    }

    /**
     * sdk >= 24 (N)
     */
    private static String[] fetchNativeLibraryPathsWithInfo() {
        // On 7.x the method takes the WebView PackageInfo, read from the static sPackageInfo
        // field. A null field or any reflection failure gives an empty array.
        try {
            PackageInfo packageInfo = (PackageInfo) Reflect.forName("android.webkit.WebViewFactory")
                    .field("sPackageInfo")
                    .getValue();
            if (packageInfo == null) {
                Logger2.debug("Could not find PackageInfo!");
                return new String[0];
            } else {
                return (String[]) Reflect.forName("android.webkit.WebViewFactory")
                        .method("getWebViewNativeLibraryPaths", new Class[]{PackageInfo.class})
                        .invoke(packageInfo);
            }
        } catch (Throwable throwable) {
            Logger2.debug(throwable);
            return new String[0];
        }
    }

}
