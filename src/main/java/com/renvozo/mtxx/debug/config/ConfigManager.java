/*
 * Reads the debug panel's options from an XML asset into sections kept in file order. Callers take
 * a Reader from the singleton, open the named asset with it and pass the stream to parse. parse
 * builds one DebugSection per section element and adds each option's text to the most recent
 * section.
 */
package com.renvozo.mtxx.debug.config;

import android.content.Context;
import android.util.Xml;

import com.renvozo.mtxx.settings.debug.model.bean.DebugSection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取调试面板的配置文件（assets 下的 XML）：
 * {@code <config><section name="..."><option>...</option></section>...</config>}
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The application context is passed so the Reader never holds on to an Activity.
     */
    public Reader getReader(Context context) {
        return new Reader(context.getApplicationContext());
    }

    public static class Reader {
        private final Context context;

        Reader(Context context) {
            this.context = context;
        }

        /**
         * 打开 assets 中的配置文件。
         */
        public InputStream open(String fileName) {
            try {
                return context.getAssets().open(fileName);
            } catch (IOException e) {
                // A missing asset becomes an unchecked exception, so callers need no try block.
                throw new IllegalStateException("debug config not found: " + fileName, e);
            }
        }

        /**
         * 解析配置，按文件中的顺序返回各组选项；读完后关闭输入流。
         */
        public List<DebugSection> parse(InputStream in) {
            List<DebugSection> sections = new ArrayList<>();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                DebugSection current = null;
                // Only start tags are acted on. An option before any section is dropped because
                // current is still null, and a section without a name attribute gets null as its
                // name.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("section".equals(parser.getName())) {
                        // Repeated names give separate sections: two sections both named A, the
                        // first holding option x, give two entries, the first with [x].
                        current = new DebugSection(parser.getAttributeValue(null, "name"));
                        sections.add(current);
                    } else if ("option".equals(parser.getName()) && current != null) {
                        // nextText reads the option's text and moves to its end tag, and the loop
                        // continues from there.
                        current.getOptions().add(parser.nextText());
                    }
                }
                in.close();
            } catch (XmlPullParserException | IOException e) {
                throw new IllegalStateException("bad debug config", e);
            }
            return sections;
        }
    }
}
