/*
 * Builds the font list shown to users by merging fonts declared in bundled XML resources with an
 * online font list cached as JSON in shared preferences, then marks each online font's download
 * state from the files in FontDownloadManager.FONT_DIR. getFontList drives the flow: getAllFonts
 * calls loadOnlineFonts, which refreshes the cache in the background, parses the previously cached
 * JSON through parseFontItem and sortByLang, prunes unlisted files and stores the result in the
 * static fontList. isFontDownloaded and isFontAvailable read that static list, so they see online
 * fonts only after a list has been loaded. unzipFont extracts a downloaded zip next to itself, one
 * call at a time under the class lock.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.utils.JsonParser;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.res.AppResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

public class FontDownloadManager2 {

    /**
     * Pairs a result code with a file path; unzipFont returns 0 with the extracted path on
     * success, -1 for a missing file and -2 for any other failure, with a null path in both
     * failure cases.
     */
    public static class DownloadResult {
        public DownloadResult(int resultCode, String filePath) {
            this.resultCode = resultCode;
            this.filePath = filePath;
        }

        public int resultCode;
        public String filePath;
    }

    private final static String TAG = FontDownloadManager2.class.getSimpleName();


    /**
     * The in-flight request for the online list; a new request cancels the previous one, and
     * cancelOnlineRequest and both callbacks reset it to null.
     */
    private static HttpRequest downloadTask;

    /**
     * Last online list produced by loadOnlineFonts; it stays empty until cached JSON parses
     * successfully, and isFontDownloaded and isFontAvailable match names against it.
     */
    private static List<FontInfo> fontList = new ArrayList<>();
    /**
     * Cached app version code, read lazily by isVersionInRange; 0 means not read yet, so a failed
     * lookup leaves it at 0 and it is retried on the next call.
     */
    private static int appVersionCode = 0;

    /**
     * @return 字体列表
     */
    public static List<FontInfo> getFontList(Context context) {
        // Every font from the XML and online lists gets its download state set below: 1 when
        // usable, 3 when a partial "_temp.zip" exists, otherwise 0.
        List<FontInfo> allFonts = getAllFonts(context);
        // Partial downloads are recognised by the "_temp.zip" name that parseFontItem gives the
        // download path, e.g. file name "abc" gives FONT_DIR + "abc_temp.zip".
        String downloadDir = FontDownloadManager.FONT_DIR;
        for (FontInfo fontInfo : allFonts) {
            //只有联网的字体才需要判断是否下载
            if (fontInfo.isOnline()) {
                // The preview is looked up before the state checks, so a downloaded preview image
                // is used whether or not the font file itself is present.
                applyBluePreview(fontInfo);
                // isFontFilePresent also repoints the font path from the temp zip to the .ttf or
                // .otf file it finds.
                if (!isFontFilePresent(fontInfo)) {
                    if (new File(downloadDir + fontInfo.getFileName() + "_temp" + ".zip").exists()) {
                        fontInfo.setDownloadState(3);
                    } else {
                        fontInfo.setDownloadState(0);
                    }
                } else {
                    fontInfo.setDownloadState(1);
                    // The display name is read from the font file itself, using the name
                    // FontNameParser reports after loading the path that isFontFilePresent just
                    // set.
                    FontNameParser fontNameParser = new FontNameParser();
                    fontNameParser.load(fontInfo.getFontPath());
                    fontInfo.setDisplayName(fontNameParser.getPostscriptName());
                }
            } else {
                fontInfo.setDownloadState(1);
            }
        }
        return allFonts;
    }

    /**
     * 从xml资源解析字体列表
     *
     * @param xmlId xml资源文件id
     * @return 字体列表
     */
    private static List<FontInfo> parseFontXml(int xmlId) {
        // Walks the parser event by event until END_DOCUMENT; each "font" start tag becomes one
        // FontInfo and other events are skipped by next().
        List<FontInfo> list = new CopyOnWriteArrayList<>();
        Resources resources = BaseApplication.getApplication().getResources();
        XmlResourceParser xmlResourceParser;
        xmlResourceParser = resources.getXml(xmlId);
        try {
            int eventType;
            while ((eventType = xmlResourceParser.getEventType()) != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && xmlResourceParser.getName().equals("font")) {
                    FontInfo fontInfo = new FontInfo();
                    String fontId = xmlResourceParser.getAttributeValue(null, "fontId");
                    if (!TextUtils.isEmpty(fontId)) {
                        fontInfo.setFontId(fontId);
                    }

                    String fontName = xmlResourceParser.getAttributeValue(null, "fontName");
                    if (!TextUtils.isEmpty(fontName)) {
                        fontInfo.setFontName(fontName);
                    }

                    // A missing "online" attribute counts as false, so the entry is treated as
                    // bundled and marked usable right away.
                    boolean isOnline = xmlResourceParser.getAttributeBooleanValue(null, "online", false);
                    fontInfo.setOnline(isOnline);

                    if (!isOnline) {
                        fontInfo.setDownloadState(1);
                    } else {
                        String size = xmlResourceParser.getAttributeValue(null, "size");
                        if (!TextUtils.isEmpty(size)) {
                            fontInfo.setSize(size);
                        }
                        String url = xmlResourceParser.getAttributeValue(null, "url");
                        if (!TextUtils.isEmpty(url)) {
                            fontInfo.setUrl(url);
                        }
                    }

                    String fontPath = xmlResourceParser.getAttributeValue(null, "fontPath");
                    if (!TextUtils.isEmpty(fontPath)) {
                        // Online font paths are stored relative to the download directory, while
                        // bundled fonts keep the path exactly as written.
                        if (isOnline) {
                            fontInfo.setFontPath(FontDownloadManager.FONT_DIR + fontPath);
                        } else {
                            fontInfo.setFontPath(fontPath);
                        }
                    }

                    String thumb = xmlResourceParser.getAttributeValue(null, "thumb");
                    if (!TextUtils.isEmpty(thumb)) {
                        // The thumb attribute is a drawable name resolved in the app package; the
                        // variants are derived by suffix, so "abc" gives "abc_activated",
                        // "abc_gray" and "abc_white".
                        int thumbId = resources.getIdentifier(thumb, "drawable",
                                BaseApplication.getApplication().getPackageName());
                        fontInfo.setThumbResId(thumbId);
                        fontInfo.setSelectedThumb(thumb + "_activated");
                        fontInfo.setDarkThumb(thumb + "_gray");
                        fontInfo.setWhiteThumb(thumb + "_white");
                    }

                    String downloadStatisticsId = xmlResourceParser.getAttributeValue(null, "downloadStatisticsId");
                    if (!TextUtils.isEmpty(downloadStatisticsId)) {
                        fontInfo.setDownloadStatisticsId(downloadStatisticsId);
                    }

                    String useStatisticsId = xmlResourceParser.getAttributeValue(null, "useStatisticsId");
                    if (!TextUtils.isEmpty(useStatisticsId)) {
                        fontInfo.setUseStatisticsId(useStatisticsId);
                    }

                    list.add(fontInfo);
                }
                xmlResourceParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error ends the loop, and the fonts collected up to that point are still
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 加载联网字体
     */
    private static List<FontInfo> loadOnlineFonts(Context context) {
        List<Map<String, Object>> downloadList = new ArrayList<>();
        List<FontInfo> localList = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        final String onlineList = "https://api.fonts.example/update/font_list.json";
        // The cached JSON is read before any request is sent, so this call parses the previous
        // response; a fresh response only overwrites the cache for later calls.
        String onlineListStr = SharedPreferencesUtils.getString("setting", "sp_key_online_list", "");
        if (NetworkUtil.isNetworkAvailable(context)) {
            //有网络时从网络获取最新的字体配置，存到sp中
            if (downloadTask != null) {
                // Cancelling first means at most one list request is in flight at a time.
                downloadTask.cancel();
            }
            synchronized (onlineList) {
                downloadTask = new HttpRequest();
                downloadTask.setUrl(AppSettings.isTestEnvironment() ?
                        "https://api.test.fonts.example/update/font_list_test.json" :
                        "https://api.fonts.example/update/font_list.json");
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, Map<String, List<String>> headers, String data) {
                        // Only a 200 response replaces the cache; other codes and failures leave
                        // the old list in place.
                        if (code == 200) {
                            SharedPreferencesUtils.putString("setting", "sp_key_online_list", data);
                        }
                        downloadTask = null;
                    }

                    @Override
                    public void onFailure(HttpRequest req, Exception e) {
                        downloadTask = null;
                    }
                };
                HttpManager.getInstance().enqueue(downloadTask, callback);
            }
        }
        // An empty cache or a parse result other than "success" returns null, which getAllFonts
        // treats as no online fonts.
        if (!TextUtils.isEmpty(onlineListStr)) {
            if (jsonParser.parseJsonArray(downloadList, onlineListStr).equals("success")) {
                for (Map<String, Object> item : downloadList) {
                    FontInfo fontInfo = parseFontItem(context, item);
                    // parseFontItem returns null for items outside the app's version range, so
                    // those fonts are left out.
                    if (fontInfo != null)
                        localList.add(fontInfo);
                }
                // sortByLang keeps only items whose lang is "zh", "en" or "tw", so items with
                // other languages are dropped here and their files are then removed by
                // deleteStaleFiles.
                List<FontInfo> fontInfoList = sortByLang(localList);
                fontInfoList = new ArrayList<>(fontInfoList);
                // Files are pruned against the sorted list, so any file whose base name is not a
                // listed font's file name is deleted.
                deleteStaleFiles(fontInfoList);
                fontList = fontInfoList;
                return fontInfoList;
            }
        }
        return null;
    }

    /**
     * 清理不在列表中的字体文件
     *
     * @param fontList 字体列表
     */
    private static void deleteStaleFiles(List<FontInfo> fontList) {
        String fontDir = FontDownloadManager.FONT_DIR;
        File directory = new File(fontDir);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        ArrayList<String> sourceList = collectFontNames(fontList);
        for (File f : files) {
            String fileName = f.getName();
            String substring;
            // Both suffixes are 9 characters long, so "abc_temp.zip" and "abc_blue.png" reduce to
            // "abc"; other files lose their last 4 characters, e.g. "abc.ttf" becomes "abc".
            if (fileName.contains("_temp.zip") || fileName.contains("_blue.png")) {
                substring = fileName.substring(0, fileName.length() - 9);
            } else {
                substring = fileName.substring(0, fileName.length() - 4);//其他的字体文件一般以ttf,otf结尾
            }
            if (!sourceList.contains(substring)) {
                f.delete();
            }
        }
    }

    /**
     * map转fontInfo实体类
     *
     * @param map 待转换的实体
     */
    private static FontInfo parseFontItem(Context context, Map<String, Object> map) {
        FontInfo retFontInfo = new FontInfo();
        // Version limits arrive as strings and are parsed to ints; a missing limit rejects the
        // item before any other field is read.
        String minVersion = (String) map.get("minversion");
        String maxVersion = (String) map.get("maxversion");
        if (minVersion == null || maxVersion == null || !isVersionInRange(context, Integer.parseInt(minVersion),
                Integer.parseInt(maxVersion)))
            return null;

        String fontLang = (String) map.get("lang");
        if (!TextUtils.isEmpty(fontLang)) {
            retFontInfo.setLang(fontLang);
        }

        String fontName = (String) (map.get("fontName"));
        if (!TextUtils.isEmpty(fontName)) {
            retFontInfo.setFontName(fontName);
        }

        // fontId, order and size are cast straight to int, so the parsed JSON map must hold
        // integer values for these keys; 0 is treated as absent.
        int fontId = (int) (map.get("fontId"));
        if (fontId != 0) {
            retFontInfo.setFontId(String.valueOf(fontId));
        }

        int order = (int) (map.get("order"));
        if (order != 0) {
            retFontInfo.setOrder(order);
        }

        retFontInfo.setOnline(true);

        int size = (int) (map.get("size"));
        if (size != 0) {
            retFontInfo.setSize(formatSize(size));
        }

        String url = (String) (map.get("url"));
        if (!TextUtils.isEmpty(url)) {
            // The file name is the last URL segment without ".zip", e.g. ".../abc.zip" gives
            // "abc"; the path starts at the temp zip and getFontList repoints it once a .ttf or
            // .otf file exists.
            String fontPath = url.substring(url.lastIndexOf("/") + 1).replace(".zip", "");
            retFontInfo.setUrl(url);
            retFontInfo.setFileName(fontPath);
            retFontInfo.setFontPath(FontDownloadManager.FONT_DIR + retFontInfo.getFileName() + "_temp" + ".zip");
        }

        String selectIcon = (String) map.get("thumbnail_blue");
        if (!TextUtils.isEmpty(selectIcon)) {
            retFontInfo.setSelectedThumb(selectIcon);
        }

        // 映射黑色和白色
        String blackIcon = (String) map.get("thumbnail_black");
        if (!TextUtils.isEmpty(blackIcon)) {
            retFontInfo.setDarkThumb(blackIcon);
        }

        String whiteIcon = (String) map.get("thumbnail_white");
        if (!TextUtils.isEmpty(whiteIcon)) {
            retFontInfo.setWhiteThumb(whiteIcon);
        }

        return retFontInfo;
    }

    /**
     * int转String类型的文件大小
     *
     * @return 格式化后的数据大小
     */
    public static String formatSize(int size) {
        // Megabytes keep one decimal, e.g. 1572864 gives "1.5M"; kilobytes are truncated, e.g.
        // 2560 gives "2K"; below 1024 the raw count is used, e.g. 500 gives "500B".
        if (size >= 1024 * 1024) {
            float mb = (float) size / 1024F / 1024F;
            DecimalFormat df = new DecimalFormat(".0");
            String M = df.format(mb);
            return M + "M";
        } else if (size >= 1024) {
            float kb = (float) size / 1024;
            int f = (int) kb;
            return String.valueOf(f) + "K";
        } else {
            return String.valueOf(size) + "B";
        }
    }

    /**
     * ZH的字体排在HK字体前面，再排列EN字体；英文环境下顺序相反
     *
     * @param list 原始顺序的字体列表
     * @return 处理后的字体列表
     */
    private static List<FontInfo> sortByLang(List<FontInfo> list) {
        List<FontInfo> zhList = new ArrayList<>();
        List<FontInfo> enList = new ArrayList<>();
        List<FontInfo> hkList = new ArrayList<>();
        List<FontInfo> retList = new ArrayList<>();

        // Each language bucket keeps the input order, so only the group order changes.
        for (FontInfo font : list) {
            String lang = font.getLang();
            if (lang.equals("zh")) {
                zhList.add(font);
            } else if (lang.equals("en")) {
                enList.add(font);
            } else if (lang.equals("tw")) {
                hkList.add(font);
            }
        }

        int language = AppSettings.getInstance().getLanguage(BaseApplication.getApplication(), true);
        // When the language setting returns 3, the group order is reversed to en, tw, zh; any
        // other value gives zh, tw, en.
        if (language == 3) {
            retList.addAll(enList);
            retList.addAll(hkList);
            retList.addAll(zhList);
        } else {
            retList.addAll(zhList);
            retList.addAll(hkList);
            retList.addAll(enList);
        }

        return retList;
    }

    /**
     * 判断应用版本号是否在显示字体版本号的需求
     *
     * @return 判断的结果
     */
    private static boolean isVersionInRange(Context context, int minVersion, int maxVersion) {
        if (appVersionCode == 0) {
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                int versionCode = packageInfo.versionCode;
                appVersionCode = versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Both limits are exclusive: with version code 500, min 499 and max 501 pass, but min 500
        // or max 500 fails.
        return ((compareInts(appVersionCode, minVersion) > 0) && (compareInts(maxVersion, appVersionCode) > 0));
    }

    /**
     * 比较两个int
     */
    private static int compareInts(int val1, int val2) {
        // Returns -1, 0 or 1 for less, equal or greater.
        return val1 < val2 ? -1 : val1 > val2 ? 1 : 0;
    }

    /**
     * 判断字体文件是否存在，存在就将infos的filePath指向其地址，并返回true；不存在返回false
     *
     * @param font 输入的字体实体
     */
    private static boolean isFontFilePresent(FontInfo font) {
        String ttfPath = FontDownloadManager.FONT_DIR + font.getFileName() + ".ttf";
        String otfPath = FontDownloadManager.FONT_DIR + font.getFileName() + ".otf";
        // The .ttf file is checked first, so when both exist the path points to the .ttf file.
        if (new File(ttfPath).exists()) {
            font.setFontPath(ttfPath);
            return true;
        }
        if (new File(otfPath).exists()) {
            font.setFontPath(otfPath);
            return true;
        }
        return false;
    }


    public static void cancelOnlineRequest() {
        if (downloadTask != null) {
            downloadTask.cancel();
            // Clearing the field keeps the next loadOnlineFonts from cancelling a request that is
            // already cancelled.
            downloadTask = null;
        }
    }

    private static void applyBluePreview(FontInfo fontInfo) {
        String selectIconPath = FontDownloadManager.FONT_DIR + fontInfo.getFileName() + "_blue" + ".png";
        File f = new File(selectIconPath);
        // When no downloaded preview exists the preview path is left as it was.
        if (f.exists()) {
            fontInfo.setPreviewPath(selectIconPath);
        }
    }

    /**
     * 解压字体zip包
     *
     * @param path 待解压的zip路径
     */
    public static DownloadResult unzipFont(String path) {
        // Locking on the class lets only one extraction run at a time.
        synchronized (FontDownloadManager2.class) {
            Debug.d("FontDownloadManager", "开始解压字体zip包");

            InputStream in = null;
            FileOutputStream targetFile = null;
            ZipFile zipFile = null;
            File file = new File(path);

            try {
                zipFile = new ZipFile(path);
                // Only the first entry of the zip is extracted, into the zip's own directory.
                ZipEntry zipEntry = (ZipEntry) zipFile.entries().nextElement();
                String targetPath = file.getParent() + "/" + zipEntry.getName();
                File f = new File(targetPath);
                String baseDirPath = new File(String.valueOf(file.getParent())).getCanonicalPath();
                // The entry's canonical path must lie inside the zip's directory, so an entry name
                // such as "../x.ttf" raises an IOException and yields result -2.
                if (!f.getCanonicalPath().startsWith(baseDirPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                in = zipFile.getInputStream(zipEntry);
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                }
                targetFile = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                int len;
                // Copies the entry in 1024-byte chunks until the stream reports end of data.
                while ((len = in.read(buffer)) != -1) {
                    targetFile.write(buffer, 0, len);
                }
                //解压完成，删除原始zip文件
                if (new File(path).exists()) {
                    new File(path).delete();
                }
                return new DownloadResult(0, targetPath);
            } catch (FileNotFoundException fileNotFoundException) {
                Debug.e("FontDownloadManager", "FileNotFountException: " + fileNotFoundException.toString());
                fileNotFoundException.printStackTrace();

                return new DownloadResult(-1, null);
            } catch (IOException ioException) {
                Debug.e("FontDownloadManager", "IOException: " + ioException.toString());
                ioException.printStackTrace();
                return new DownloadResult(-2, null);
            } catch (Exception e) {
                e.printStackTrace();
                return new DownloadResult(-2, null);
            } finally {
                if (targetFile != null) {
                    try {
                        targetFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The zip is deleted here whether extraction succeeded or failed.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 判断是否有合法名字的字体文件是否被下载
     *
     * @return 是否存在
     */
    public static boolean isFontDownloaded(String fontName) {
        // Uses the static list from the last loadOnlineFonts, so before any list is loaded the
        // name is checked only as a file name.
        int count = fontList.size();
        String sureFontName = "";
        for (int i = 0; i < count; i++) {
            // The name is matched against the font name or the preview path. When several fonts
            // match, the last match's file name is used; when none match, or the match has no file
            // name, the input is used as the file name itself.
            if (fontList.get(i).getFontName().equals(fontName) || fontList.get(i).getPreviewPath().toLowerCase().contains(fontName.toLowerCase())) {
                sureFontName = fontList.get(i).getFileName();
            }
        }
        if (!TextUtils.isEmpty(sureFontName)) {
            fontName = sureFontName;
        }
        String fonNameWithTtfExt = FontDownloadManager.FONT_DIR + fontName + ".ttf";
        // The .otf file is checked before the .ttf file, and either one counts as downloaded.
        return (new File(FontDownloadManager.FONT_DIR + fontName + ".otf").exists() || new File(fonNameWithTtfExt).exists());
    }


    public static boolean isFontReady(List<FontInfo> fontList, String fontName) {
        // An empty name or a null list returns false without searching.
        if (!TextUtils.isEmpty(fontName))
            if (fontList != null) {
                for (FontInfo fontInfo : fontList) {
                    if (fontInfo.getFontName().equals(fontName)
                            || fontInfo.getPreviewPath().toLowerCase().contains(fontName.toLowerCase())) {
                        // The first matching font decides the answer, and only download state 1
                        // counts as ready.
                        return fontInfo.getDownloadState() == 1;
                    }
                }
            }
        return false;
    }

    /**
     * 判断字体是否可用(包括默认字体)
     *
     * @param fontName      字体名
     * @return 是否可用
     */
    public static boolean isFontAvailable(String fontName) {
        // Bundled fonts from all three XML lists, including the hidden list, count as available by
        // exact name and need no file check.
        List<FontInfo> list = new ArrayList<>();
        list.addAll(parseFontXml(AppResources.xml.asset_font_default_english));
        list.addAll(parseFontXml(AppResources.xml.asset_font_default));
        list.addAll(parseFontXml(AppResources.xml.asset_font_hide));
        for (FontInfo fontInfo : list) {
            if (fontInfo.getFontName().equals(fontName)) {
                return true;
            }
        }
        // With a null name or no loaded online list, a name that is not bundled is reported
        // unavailable.
        if (fontName != null && fontList != null && fontList.size() != 0) {
            // 联网字体取第一个匹配项的文件名
            String sureFontName = "";
            for (FontInfo fontInfo : fontList) {
                if (fontInfo.getFontName().equals(fontName)
                        || fontInfo.getPreviewPath().toLowerCase().contains(fontName.toLowerCase())) {
                    sureFontName = fontInfo.getFileName();
                    break;
                }
            }
            if (!TextUtils.isEmpty(sureFontName)) {
                fontName = sureFontName;
            }
            String fonNameWithTtfExt = FontDownloadManager.FONT_DIR + fontName + ".ttf";
            return (new File(FontDownloadManager.FONT_DIR + fontName + ".otf").exists() || new File(fonNameWithTtfExt).exists());
        }
        return false;
    }


    /**
     * 拼装联网字体文件列表
     *
     * @return 文件名ArrayList
     */
    private static ArrayList<String> collectFontNames(List<FontInfo> fontInfoList) {
        ArrayList<String> retList = new ArrayList<>();
        if (fontInfoList == null) {
            // A null list yields null; deleteStaleFiles only passes the non-null list built in
            // loadOnlineFonts.
            return null;
        }
        int count = fontInfoList.size();
        for (int i = 0; i < count; i++) {
            FontInfo item = fontInfoList.get(i);
            // Names are added in list order, and duplicates are kept.
            retList.add(item.getFileName());
        }
        return retList;
    }

    private static List<FontInfo> getAllFonts(Context context) {
        List<FontInfo> fontInfoList = new ArrayList<>();
        // The online list is loaded first, which also starts the background refresh of the cached
        // JSON.
        List<FontInfo> onlineList = loadOnlineFonts(context);
        // Fonts from the default XML list always come first, ahead of the online and English
        // default fonts.
        fontInfoList.addAll(parseFontXml(AppResources.xml.asset_font_default));
        int language = AppSettings.getInstance().getLanguage(BaseApplication.getApplication(), true);
        //英文环境下英文默认字体排在联网字体之前
        if (language == 3) {
            fontInfoList.addAll(parseFontXml(AppResources.xml.asset_font_default_english));
            if (onlineList != null) {
                fontInfoList.addAll(onlineList);
            }
        } else {
            if (onlineList != null) {
                fontInfoList.addAll(onlineList);
            }
            fontInfoList.addAll(parseFontXml(AppResources.xml.asset_font_default_english));
        }

        return fontInfoList;
    }

    /**
     * 判断选中的字体是否为默认字体
     *
     * @param fontName 字体名字
     * @return 默认字体返回true，否则返回false
     */
    public static boolean isDefaultFont(String fontName) {
        List<FontInfo> list = new ArrayList<>();
        // Unlike isFontAvailable, the hidden font list is not consulted, so a font that appears
        // only in the hidden list is not a default font.
        list.addAll(parseFontXml(AppResources.xml.asset_font_default_english));
        list.addAll(parseFontXml(AppResources.xml.asset_font_default));
        // The XML is parsed again on every call, and only an exact font name match counts.
        for (FontInfo fontInfo : list) {
            if (fontInfo.getFontName().equals(fontName)) {
                return true;
            }
        }
        return false;
    }
}
