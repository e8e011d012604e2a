/*
 * Adds audio fields to the Weibo SDK's BaseMediaObject; the URLs stay null and duration 0 until
 * set.
 */
package com.renvozo.libmtsns.SinaWeibo.base;

import com.sina.weibo.sdk.api.BaseMediaObject;

/**
 * Music card shared to Weibo: the page it links to and the audio it plays.
 */
public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
