/*
 * Reads optional test settings from ConfigForMTB.xml in the external storage root and pushes each
 * recognized value into the runtime configuration. The file is scanned with a pull parser. When a
 * start tag's first attribute value names a known setting, the element's text is parsed and
 * applied through SettingsManager, ReportConfig or AdDataConfig, or stored in debugModel. Nothing
 * is read when storage is removed or unmounted or the file is absent, and a bad value skips only
 * that setting. One shared instance is built lazily by the holder class.
 */
package com.renvozo.business.ads.core.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.renvozo.business.ads.analytics.common.ReportConfig;
import com.renvozo.business.ads.core.data.config.AdDataConfig;
import com.renvozo.business.ads.core.data.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功 能：自动化测试工具
 *
 */
@SuppressLint({"LogUtilsNotUsed", "LogWrongUsed"})
public class AutoTestConfig {

    // Set from the DebugModel entry; once it is true, entries later in the same file are logged.
    public static boolean debugModel = false;// 是否开启测试模式

    private AutoTestConfig() {
    }

    public static AutoTestConfig getInstance() {
        return SingletonHolder.instance;
    }

    // debug only turns on logging of applied values; it does not change what is applied.
    public void loadConfig(boolean debug) {
        FileInputStream fileInputStream = null;
        try {
            // 判断是否插入SD卡
            String state = Environment.getExternalStorageState();
            // 获取内存卡路径
            String mSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String filePath = mSDCardPath + File.separator + "ConfigForMTB.xml";
            // Only these two states stop the read; any other state still goes on to the file
            // check.
            if (state.equals("removed") || state.equals("unmounted")) {
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }

            fileInputStream = new FileInputStream(filePath);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the document itself.
            xmlPullParser.setInput(fileInputStream, null);
            try {
                int findEventType = xmlPullParser.getEventType();
                while (findEventType != XmlPullParser.END_DOCUMENT) {
                    switch (findEventType) {
                        case XmlPullParser.START_TAG:
                            // Matching uses the value of the first attribute, whatever that
                            // attribute is named; nextText throws if the element holds child tags,
                            // which the outer handler catches, ending the scan.
                            if ((xmlPullParser.getAttributeCount() > 0)
                                    && "DebugModel".equals(xmlPullParser.getAttributeValue(0))) {
                                String string = xmlPullParser.nextText();
                                try {
                                    // parseBoolean does not throw; any text other than "true",
                                    // ignoring case, gives false.
                                    debugModel = Boolean.parseBoolean(string);
                                    if (debugModel || debug) {
                                        Log.i("AutoTestConfig", "debugModel = [" + string + "]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((xmlPullParser.getAttributeCount() > 0)
                                    && "HotStartupTime".equals(xmlPullParser.getAttributeValue(0))) {
                                String string = xmlPullParser.nextText();
                                try {
                                    // Integer.parseInt throws on non-numeric text, which is caught
                                    // below so only this setting is skipped.
                                    SettingsManager.getSettingsCache().setHotStartTime(Integer.parseInt(string));
                                    if (debugModel || debug) {
                                        Log.i("AutoTestConfig", "hotStartupTime = [" + Integer.parseInt(string) + "]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((xmlPullParser.getAttributeCount() > 0)
                                    && "AliveTime".equals(xmlPullParser.getAttributeValue(0))) {
                                String string = xmlPullParser.nextText();
                                try {
                                    SettingsManager.getSettingsCache().setAliveTime(Integer.parseInt(string));
                                    if (debugModel || debug) {
                                        Log.i("AutoTestConfig", "aliveTime = [" + Integer.parseInt(string) + "]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((xmlPullParser.getAttributeCount() > 0)
                                    && "ReportTime".equals(xmlPullParser.getAttributeValue(0))) {
                                String string = xmlPullParser.nextText();
                                try {
                                    ReportConfig.setReportTime(Integer.parseInt(string));
                                    if (debugModel || debug) {
                                        Log.i("AutoTestConfig", "ReportTime = [" + Integer.parseInt(string) + "]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((xmlPullParser.getAttributeCount() > 0)
                                    && "MaterialCache".equals(xmlPullParser.getAttributeValue(0))) {
                                String string = xmlPullParser.nextText();
                                try {
                                    int materialCache = Integer.parseInt(string);
                                    if (materialCache > 0) {
                                        // MaterialCache is given in megabytes, so 50 becomes
                                        // 52428800 bytes; zero or negative values are ignored but
                                        // still logged.
                                        AdDataConfig.setMaxCacheSize(materialCache * 1024 * 1024);
                                    }
                                    if (debugModel || debug) {
                                        Log.i("AutoTestConfig", "MaterialCache = [" + materialCache + "]");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // A parse error here ends the loop, while values already applied stay in
                    // effect.
                    findEventType = xmlPullParser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            xmlPullParser.nextTag();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; the early returns happen before the stream opens, so it is still
            // null there.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Holder class defers building the instance until getInstance first runs; class initialization
    // ensures it is built only once, even with concurrent calls.
    private static class SingletonHolder {
        private static AutoTestConfig instance = new AutoTestConfig();
    }
}
